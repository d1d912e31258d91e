/*
 * Passes a click on the continue button to the login screen's submitLogin, whichever view was
 * clicked.
 */
package com.rentedex.sip;

import android.view.View;

/**
 * The continue button submits the login.
 */
final class LoginClickListener implements View.OnClickListener {

	final LoginScreen screen;

	LoginClickListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View view) {
		screen.submitLogin();
	}
}
