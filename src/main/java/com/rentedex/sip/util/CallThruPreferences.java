/*
 * Backs the call-thru country and number list preferences. loadCallThruCountries starts a
 * CallThruTask, which fills numbersByCountry from the server response and then calls
 * updateCallThruSelection, so that method must not run before numbersByCountry is set.
 * updateCallThruSelection lists the selected country's numbers and saves them through the editor
 * as one string. initCallThruPreferences later splits that string to restore the lists without a
 * server request.
 */
package com.rentedex.sip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.settings.SettingsEditor;

import java.util.Arrays;
import java.util.Map;

public final class CallThruPreferences {

	
	/**
	 * Maps each country to its dial numbers; written by CallThruTask and null until a load
	 * succeeds.
	 */
	Map<String, String[]> numbersByCountry;
	
	
	private SettingsEditor settings;
	private SharedPreferences.Editor editor;
	
	
	
	public CallThruPreferences(SharedPreferences.Editor editor) {
		this.editor = editor;
		settings = VippieApplication.getSettings()
			.getPreferenceStore();
	}
	
	
	/**
	 * Loads the call thru countries for the call thru button
	 * 
	 * @param context the context to show the progress dialog
	 */
	public final void loadCallThruCountries(ListPreference countryList,
			ListPreference numberList, Context context) {
		CallThruTask task = new CallThruTask(this, countryList,
				numberList, context);

		task.execute();
	}
	
	
	/**
	 * Fills the number list for the selected country and
	 * saves the numbers of that country
	 */
	public final void updateCallThruSelection(ListPreference countryList,
			ListPreference numberList) {
		
		String number = this.getCallThruNumber();

		String countrySelected = countryList.getValue();

		if (!StringUtils.isEmpty(countrySelected)) {

			if (numbersByCountry.containsKey(countrySelected)) {
				String[] dialNumbers = numbersByCountry.get(countrySelected);
				// Sorts the array held in the map in place, as binarySearch needs, so the save
				// loop below also sees sorted order: {"300","100"} is saved as "100|300|".
				Arrays.sort(dialNumbers);

				numberList.setEntries(dialNumbers);
				numberList.setEntryValues(dialNumbers);
				
				if (!StringUtils.isEmpty(number)) {
					int index = Arrays.binarySearch(dialNumbers, number);

					// A saved number missing from this country's list falls back to the first
					// sorted number; with no saved number the value is left unchanged.
					if (index >= 0) {
						numberList.setValue(number);
					} else {
						numberList.setValue(dialNumbers[0]);
					}
				}
				
				if (!StringUtils.isEmpty(countrySelected)) {

					// Each number gets a trailing pipe; split in initCallThruPreferences drops the
					// final empty piece.
					String dialNumbersJoined = "";

					for (String dialNumber : numbersByCountry.get(countrySelected)) {
						dialNumbersJoined += dialNumber + "|";
					}

					editor.putString(
							"settings_key_callthru_save_numbers", dialNumbersJoined);
					editor.commit();
				}
			}

			CallThruPreferences.updateSummary(countryList);
			CallThruPreferences.setSummaryFromEntry(numberList);
		}
	}
	
	/**
	 * Change summary of preference entry
	 * 
	 * @param pref
	 */
	public static void setSummaryFromEntry(ListPreference pref) {
		pref.setSummary(pref.getEntry());
	}
	
	
	/**
	 * Change summary of preference entry
	 * 
	 * @param pref
	 */
	static void updateSummary(ListPreference pref) {
		
		pref.setSummary(pref.getEntry());
	}
	
	
	public final void initCallThruPreferences(ListPreference countryList,
			ListPreference numberList, Preference button,
			Preference.OnPreferenceClickListener callThruListener) {
		String country = this.getCallThruCountry();
		String number = this.getCallThruNumber();
		String dialNumbers = settings
				.getSetting("settings_key_callthru_save_numbers").getString();
		
		// Restoring needs both a saved country and a saved number string; otherwise the three
		// controls are disabled, but only when all of them are non-null.
		if (!StringUtils.isEmpty(country)
				&& !StringUtils.isEmpty(dialNumbers)) {
			countryList.setOnPreferenceClickListener(callThruListener);
			numberList.setOnPreferenceClickListener(callThruListener);

			countryList.setEntries(new String[] { country });
			countryList.setEntryValues(new String[] { country });

			// The pipe is escaped because split takes a regular expression.
			String[] numbers = dialNumbers.split("\\|");
			numberList.setEntries(numbers);
			numberList.setEntryValues(numbers);

			if (!StringUtils.isEmpty(number)) {
				numberList.setValue(number);
			}
		} else if (countryList != null && numberList != null
				&& button != null) {
			countryList.setEnabled(false);
			numberList.setEnabled(false);
			button.setEnabled(false);
		}

		CallThruPreferences.updateSummary(countryList);
		CallThruPreferences.setSummaryFromEntry(numberList);
	}

	final String getCallThruCountry() {
		return settings.getSetting(
				"settings_key_callthru_country").getString();
	}
	
	private String getCallThruNumber() {
		return settings
				.getSetting("settings_key_callthru_number").getString();
	}
}
