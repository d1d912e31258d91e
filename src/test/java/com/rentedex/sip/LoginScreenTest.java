/*
 * Checks the login flow that Main reaches once the activated setting is true: a license dialog,
 * then user name and password entry, then the hand-off to DialerActivity. openFromMain builds
 * Main, asserts that the intent it started targets LoginScreen, and builds LoginScreen with that
 * same intent. Results are read back from the app settings, the SIP engine, the application
 * context and the shadows of started or finishing activities.
 */
package com.rentedex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.sip.dialer.DialerActivity;
import com.rentedex.sip.settings.SettingsEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private SettingsEditor settings;

	@Before
	public void activate() {
		settings = VippieApplication.getSettings();
		// Without the activated flag Main hands on to SerialInput instead, and openFromMain's
		// class check fails.
		settings.getSetting("settings_key_activated").set(true);
	}

	private static Intent startMain() {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		return shadowOf(main).getNextStartedActivity();
	}

	private static LoginScreen openFromMain() {
		Intent next = startMain();
		assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginScreen.class, next).setup().get();
	}

	@Test
	public void acceptLicenseLoginAndGoOnToDialer() {
		LoginScreen login = openFromMain();
		assertFalse(VippieApplication.getSipEngine().isRegistered());
		AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(license.isShowing());
		assertTrue(((TextView) license.findViewById(android.R.id.message)).getText().toString()
				.startsWith("License agreement"));
		// Accepting the license must close the dialog but leave the login screen running.
		license.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(license.isShowing());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.login_username)).setText(" alice ");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_button_continue).performClick();

		assertEquals("alice", settings.getUser());
		assertEquals("secret", settings.getPassword());
		// One click on continue is expected to store both fields, register the engine and clear
		// the login-required flag. It must also start the dialer with ACTION_NO_SPLASH and
		// FLAG_ACTIVITY_CLEAR_TOP, then finish.
		assertTrue(VippieApplication.getSipEngine().isRegistered());
		assertFalse(VippieApplication.getAppContext().isLoginRequired());
		Intent dialer = shadowOf(login).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), dialer.getComponent().getClassName());
		assertEquals("ACTION_NO_SPLASH", dialer.getAction());
		assertTrue((dialer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.isFinishing());

		// After a successful login, a fresh Main goes straight to DialerActivity.
		assertEquals(DialerActivity.class.getName(), startMain().getComponent().getClassName());
	}

	@Test
	public void keyboardActionSubmitsAndBackMovesTaskBack() {
		// With the license setting false, no license dialog appears.
		settings.getSetting("settings_key_license").set(false);
		LoginScreen login = openFromMain();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Back moves the task to the background instead of finishing the screen.
		login.onBackPressed();
		assertTrue(shadowOf(login).isTaskMovedToBack());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.login_username)).setText("bob");
		// The keyboard's done action on the password field submits just as the continue button
		// does.
		login.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("bob", settings.getUser());
		assertTrue(login.isFinishing());
	}

	@Test
	public void closeLicenseClosesApp() {
		LoginScreen login = openFromMain();
		assertTrue(VippieApplication.isSipReady());
		// Declining the license must finish the screen, clear SIP readiness and require login
		// again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());
		assertFalse(VippieApplication.isSipReady());
		assertTrue(VippieApplication.getAppContext().isLoginRequired());
	}
}
