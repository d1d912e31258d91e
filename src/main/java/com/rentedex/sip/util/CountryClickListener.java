package com.rentedex.sip.util;

import android.content.DialogInterface;

/**
 * Listener for the country selection 
 * 
 */
final class CountryClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * The dialog instance, which created this listener
	 */
	final SupportDialog owner;
	
	/**
	 * The numbers of all countries in list order
	 */
	final String[] countries;
	
	/**
	 * Creates a new CountryClickListener and stores the countries for the value
	 * setting of the dialpad
	 * 
	 * @param owner the dialog owner of this listener
	 * @param countries the country numbers 
	 */
	CountryClickListener(SupportDialog owner, String[] countries) {
		this.owner = owner;
		// Must be in the same order as the items passed to setItems, since which is an index into
		// this array.
		this.countries = countries;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Sets the dialpad number, then closes the dialog.
		owner.dialpad.setNumber(countries[which]);	
		dialog.dismiss();
	}
}
