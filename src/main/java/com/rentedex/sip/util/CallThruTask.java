package com.rentedex.sip.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.ListPreference;

import com.rentedex.sip.R;
import com.rentedex.sip.command.Command;
import com.rentedex.sip.command.CommandResult;
import com.rentedex.sip.command.CommandTask;
import com.rentedex.sip.command.CommandType;
import com.rentedex.sip.command.ResponseParser;
import com.rentedex.sip.command.ResultStatus;

final class CallThruTask extends CommandTask {
		
		/**
		 * Holds the context of the calling instance, to show the progress dialog
		 */
		private Context context;
		
		final CallThruPreferences owner;
		
		/**
		 * The callthru preference which contains the selectable countries
		 */
		private ListPreference countryPreference;
		
		/**
		 * The callthru preference, which contains the selectable numbers
		 */
		private ListPreference numberPreference;
		
		
		/**
		 * Holds the progress dialog reference
		 */
		private ProgressDialog progressDialog;
		
		/**
		 * Creates a new CallThruTask with the countryPreference and numberPreference
		 * 
		 * @param countryPreference the countryPreference to set the server repsonse 
		 * @param numberPreference the numberPreference to set the server repsonse
		 */
		public CallThruTask(CallThruPreferences owner, ListPreference countryPreference, ListPreference numberPreference, Context context) {
			super(true, context);
			
			this.owner = owner;
			this.context = context;
			this.progressDialog = null;
			this.countryPreference = countryPreference;
			this.numberPreference = numberPreference;
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			// Routes the background result to onFinished so the progress dialog is dismissed.
			onFinished((CommandResult)result);
		}
		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Shown before the request runs; onFinished dismisses it.
			progressDialog = ProgressDialog.show(context, context.getText(R.string.callthruget_title),
					context.getText(R.string.callthruget_message));
		}
		
		@Override
		protected final void onFinished(CommandResult result) {
			super.onFinished(result);
			progressDialog.dismiss();
		}

		@Override
		public final Command getCommand() {
			return CommandType.CallThrou;
		}

		@Override
		public final void onResult(CommandResult result) {
			if (ResultStatus.OK.equals(result.getStatus())) {
				String[] responseLines = result.getLines();
				
				// Only the first response line is parsed.
				if(responseLines.length > 0) {
					ResponseParser parser = new ResponseParser();
					
					owner.numbersByCountry = parser.parseResultMap(responseLines[0]);
					
					// Entries follow map order, which is sorted for a TreeMap, e.g. {"De","Fr"}.
					String[] countries = owner.numbersByCountry.keySet().toArray(new String[owner.numbersByCountry.size()]);
					countryPreference.setEntries(countries);
					countryPreference.setEntryValues(countries);

					// Get the saved callthru country if it exist and is in the
					// list of returned countries
					String countrySetting = owner.getCallThruCountry();

					// The saved country is kept only while the server still offers it.
					if (!StringUtils.isEmpty(countrySetting)
							&& owner.numbersByCountry.containsKey(countrySetting)) {
						countryPreference.setValue(countrySetting);
					} else if (!owner.numbersByCountry.isEmpty()) {
						// if country is empty or invalid
						// set country preference to the first entry of the
						// retuned country numbers
						String country = (String)owner.numbersByCountry.keySet().toArray()[0];

						countryPreference.setValue(country);
						numberPreference.setValue(owner.numbersByCountry
								.get(country)[0]);
					}
					
					// Must follow setting numbersByCountry. It fills the number list and persists
					// that country's numbers.
					owner.updateCallThruSelection(countryPreference, numberPreference);
					CallThruPreferences.updateSummary(countryPreference);
					CallThruPreferences.setSummaryFromEntry(numberPreference);
				}				
			}
		}
}
