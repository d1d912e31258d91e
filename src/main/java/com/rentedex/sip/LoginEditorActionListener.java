package com.rentedex.sip;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action on the password field submits the login.
 */
final class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final LoginScreen screen;

	LoginEditorActionListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		screen.submitLogin();
		return true;
	}
}
