/*
 * Checks where the launcher activity Main routes on start. start builds Main with the given
 * intent, asserts that it finished, and returns the intent it started next. A fresh install goes
 * to SerialInput with SIP not ready. An activated account starts and registers SIP, then opens
 * LoginScreen; once first run is set false, it opens DialerActivity instead.
 */
package com.rentedex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.sip.dialer.DialerActivity;
import com.rentedex.sip.settings.SettingsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static Intent start(Intent launch) {
		Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// Main must finish itself after handing on, whichever screen it picks.
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void freshInstallOpensActivation() {
		Intent next = start(new Intent());
		assertEquals(SerialInput.class.getName(), next.getComponent().getClassName());
		assertFalse(VippieApplication.isSipReady());
	}

	@Test
	public void activatedStartsSipThenLoginThenDialer() {
		SettingsEditor settings = VippieApplication.getSettings();
		settings.getSetting("settings_key_activated").set(true);
		settings.getSetting("settings_key_user_name").set("alice");

		Intent next = start(new Intent());
		assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(VippieApplication.isSipReady());
		assertTrue(VippieApplication.getSipEngine().isRegistered());

		settings.getSetting("settings_key_first_run").set(false);
		// The "number" extra must be copied onto the dialer intent, together with
		// FLAG_ACTIVITY_CLEAR_TOP.
		next = start(new Intent().putExtra("number", "5551234"));
		assertEquals(DialerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("5551234", next.getStringExtra("number"));
	}
}
