package com.rentedex.sip;

import android.content.DialogInterface;

/**
 * Accepting the license closes its dialog; the login screen stays.
 */
final class AcceptLicenseListener implements DialogInterface.OnClickListener {

	final LoginScreen screen;

	AcceptLicenseListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
