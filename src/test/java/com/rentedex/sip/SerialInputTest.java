/*
 * Tests the activation screen against a local ProviderServer whose URL plus "activate" becomes the
 * activation URL before each test. submitAndWait fills both code fields and clicks submit. It
 * checks that the button turns disabled and shows the connecting text, then polls until the button
 * is enabled again. The tests follow the stored try counter and lock timestamp through refusals,
 * the lock, and the lock's expiry.
 */
package com.rentedex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.rentedex.sip.settings.SettingsEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class SerialInputTest {

	private ProviderServer server;
	private SettingsEditor settings;

	@Before
	public void pointAtStandIn() throws Exception {
		server = new ProviderServer(getClass().getResourceAsStream("/provider.properties"));
		settings = VippieApplication.getSettings();
		settings.getSetting("settings_key_activation_url").set(server.getUrl() + "activate");
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	private static SerialInput openFromMain() {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Main's next intent is built as SerialInput, which is what Main starts when the activated
		// setting is not true.
		return Robolectric.buildActivity(SerialInput.class, next).setup().get();
	}

	private static void submitAndWait(SerialInput input) throws InterruptedException {
		input.activationCodeField.setText("1234");
		input.operatorCodeField.setText("op");
		input.submitButton.performClick();
		assertFalse(input.submitButton.isEnabled());
		assertEquals(input.getString(R.string.callback_status_connecting), input.submitButton.getText().toString());
		// Up to 500 rounds of 20 ms, about 10 seconds; the assertion after the loop fails the test
		// if the reply never re-enabled the button.
		for (int i = 0; i < 500 && !input.submitButton.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(input.submitButton.isEnabled());
	}

	@Test
	public void fiveRefusalsThenLocked() throws Exception {
		SerialInput input = openFromMain();
		// Each of the first five refusals raises the stored try count by one, from 1 to 5, and
		// restores the button label.
		for (int i = 1; i <= 5; i++) {
			submitAndWait(input);
			assertEquals(input.getString(R.string.activation_refused), ShadowToast.getTextOfLatestToast());
			assertEquals(input.getString(R.string.serial_input_button), input.submitButton.getText().toString());
			assertEquals(i, settings.getSetting("settings_key_activation_try_count").getInt());
		}
		assertFalse(VippieApplication.getComponents().getActivationHandler().isActivated());

		// The sixth click is refused at once without disabling the button. It shows the limit
		// toast, resets the count to 0 and stores a lock timestamp other than "0".
		input.submitButton.performClick();
		assertTrue(input.submitButton.isEnabled());
		assertEquals(input.getString(R.string.toast_serial_limit_reached), ShadowToast.getTextOfLatestToast());
		assertEquals(0, settings.getSetting("settings_key_activation_try_count").getInt());
		assertNotEquals("0", settings.getSetting("settings_key_activation_lock_timestamp").getString());

		// While locked every attempt is refused, even with a count below five.
		ShadowToast.reset();
		input.submitButton.performClick();
		assertTrue(input.submitButton.isEnabled());
		assertEquals(input.getString(R.string.toast_serial_limit_reached), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockExpiresAfterFifteenMinutesAndCallKeyIsSwallowed() throws Exception {
		// A lock time 900001 ms in the past, one millisecond beyond fifteen minutes, must count as
		// expired, so the attempt goes through and the count becomes 1.
		settings.getSetting("settings_key_activation_lock_timestamp")
				.set(Long.toString(System.currentTimeMillis() - 900001L));
		SerialInput input = openFromMain();
		submitAndWait(input);
		assertEquals(1, settings.getSetting("settings_key_activation_try_count").getInt());

		// Returning true means the screen consumes the call key.
		assertTrue(input.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL)));
	}
}
