/*
 * Passes a click on the license dialog's decline button to the login screen's closeApp, ignoring
 * the dialog and the button.
 */
package com.rentedex.sip;

import android.content.DialogInterface;

/**
 * Declining the license closes the application.
 */
final class DeclineLicenseListener implements DialogInterface.OnClickListener {

	final LoginScreen screen;

	DeclineLicenseListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screen.closeApp();
	}
}
