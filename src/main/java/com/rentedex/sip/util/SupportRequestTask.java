package com.rentedex.sip.util;

import android.content.Context;

import com.rentedex.sip.command.Command;
import com.rentedex.sip.command.CommandResult;
import com.rentedex.sip.command.CommandTask;
import com.rentedex.sip.command.CommandType;
import com.rentedex.sip.command.ResponseParser;
import com.rentedex.sip.command.ResultStatus;

/**
 * Starts the support request for the support dialog
 * 
 */
final class SupportRequestTask extends CommandTask {
	
	/**
	 * The dialog which started this request
	 */
	final SupportDialog owner;
	
	/**
	 * The context to show the country dialog
	 */
	final Context context;

	/**
	 * Creates a new SupportRequestTask with the context
	 * 
	 * @param context the context to display the progress dialog
	 */
	SupportRequestTask(SupportDialog owner, Context context, Context dialogContext) {
		super(true, context);
		
		this.owner = owner;
		// context goes to the base task; dialogContext is kept to show the country dialog.
		this.context = dialogContext;
	}
	
	@Override
	public final Command getCommand() {
		return CommandType.Support;
	}
	
	@Override
	public final void onResult(CommandResult result) {
		
		if (ResultStatus.OK.equals(result.getStatus())) {
			String response = null;
			String[] responseLines = result.getLines();
			
			// Only the last response line is kept; earlier lines are overwritten.
			for(String line : responseLines) {
				response = line;
			}
			
			// With no lines or an empty last line, nothing is shown or stored.
			if (!StringUtils.isEmpty(response)) {
				ResponseParser parser = new ResponseParser();
				
				owner.countryNumbers = parser.parseCountryNumbers(response);

				String[] country = new String[owner.countryNumbers.countries.length];

				for (int i = 0; i < owner.countryNumbers.countries.length; i++) {
					country[i] = owner.countryNumbers.countries[i] + ": "
							+ owner.countryNumbers.numbers[i];
				}

				owner.showCountryDialog(country, owner.countryNumbers.numbers, context);
				
				// Storing lets showSupportDialog offer the same list later without a new request.
				SupportDialog.storeCountries(owner.countryNumbers.countries, owner.countryNumbers.numbers);
			}
		}
	}
}
