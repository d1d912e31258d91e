package com.rentedex.sip.util;

import android.app.AlertDialog;
import android.content.Context;

import com.rentedex.sip.R;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.dialer.widget.Dialpad;
import com.rentedex.sip.settings.SettingsEditor;

/**
 * Displays the support dialog with selectable countries 
 * 
 */
public final class SupportDialog {

	/**
	 * The country cities and numbers.
	 */
	CountryNumbers countryNumbers;
	
	/**
	 * Receives the number picked in the country dialog.
	 */
	Dialpad dialpad;

	/**
	 * Store the countries in the preference manager
	 * 
	 * @param countries the countries for the cities
	 * @param numbers the numbers for the cities
	 */
	static void storeCountries(String[] countries, String[] numbers) {
		// Each value gets a trailing "|", e.g. {"A","B"} -> "A|B|". numbers must be at least as
		// long as countries. A "|" inside a value would split it when read back.
		SettingsEditor settings = VippieApplication.getSettings().getPreferenceStore();

		String savedCountries = "";
		String savedNumbers = "";

		for (int i = 0; i < countries.length; i++) {
			savedCountries += countries[i] + "|";
			savedNumbers += numbers[i] + "|";
		}
		
		settings.putString(
				"settings_key_support_countries", savedCountries);
		settings.putString(
				"settings_key_support_numbers", savedNumbers);
	}

	/**
	 * Creates a new dialog class with a reference to the dialer
	 * 
	 * @param dialpad the dialpad to set the number
	 */
	public SupportDialog(Dialpad dialpad) {
		this.dialpad = dialpad;
	}
	
	/**
	 * Loads the support countries for the support button
	 * 
	 * @param context the context to show the progress dialog
	 */
	public final void loadSupportCountries(Context context) {
		// The same context is used for the task's progress display and for the later country
		// dialog.
		SupportRequestTask task = new SupportRequestTask(this, context, context);

		task.execute();
	}

	/**
	 * Shows the support dialog with the selectable countries
	 * 
	 * @param context the app context
	 */
	public final void showSupportDialog(Context context) {
		SettingsEditor settings = VippieApplication.getSettings().getPreferenceStore();
		String savedCountries = settings.getSetting(
				"settings_key_support_countries").getString();
		String savedNumbers = settings.getSetting(
				"settings_key_support_numbers").getString();

		// Build the citylist
		if (!StringUtils.isEmpty(savedCountries)
				&& !StringUtils.isEmpty(savedNumbers)) {

			// split drops the trailing empty piece, so "A|B|" -> {"A","B"}. Fewer numbers than
			// countries throws in the loop below.
			String[] countries = savedCountries.split("\\|");
			String[] numbers = savedNumbers.split("\\|");
			String[] country = new String[countries.length];

			for (int i = 0; i < countries.length; i++) {
				country[i] = countries[i] + ": " + numbers[i];
			}

			this.showCountryDialog(country, numbers, context);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);

			builder.setTitle(context.getResources().getString(
					R.string.callback_status_faild));
			builder.setMessage(context.getResources().getString(
					R.string.message_type_dialog_support));

			builder.setPositiveButton(context.getResources()
					.getString(R.string.button_ok), null);

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Shows the country selection dialog
	 * 
	 * @param countries 
	 * @param numbers
	 * @param context
	 */
	final void showCountryDialog(String[] countries,
			String[] numbers, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Make your selection");

		// The listener gets the bare numbers, not the "country: number" labels, so the clicked
		// index maps straight to a dialable number.
		CountryClickListener ccl = new CountryClickListener(this, numbers);

		builder.setItems(countries, ccl);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
