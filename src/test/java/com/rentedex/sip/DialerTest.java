/*
 * Drives the dialer's support and settings buttons under Robolectric against a local
 * ProviderServer. Its URL, the user name and the password are written into the app settings before
 * the activity is built, so the dialer reads them from its first setup. pressSupport clicks and
 * then polls the main looper until a dialog shows. The tests check the dialog's items or its
 * failure text, the number sent to the dialpad, and that a wrong password gives no dialog at all.
 */
package com.rentedex.sip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.rentedex.sip.dialer.DialerActivity;
import com.rentedex.sip.dialer.widget.Dialpad;
import com.rentedex.sip.settings.SettingsActivity;
import com.rentedex.sip.settings.SettingsEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	private ProviderServer server;
	private DialerActivity dialer;

	@Before
	public void openDialer() throws Exception {
		server = new ProviderServer(getClass().getResourceAsStream("/provider.properties"));
		SettingsEditor settings = VippieApplication.getSettings();
		// The service path "uc/gservices.asmx/" is appended to the server's base URL.
		settings.getSetting("settings_key_web_service_url").set(server.getUrl() + "uc/gservices.asmx/");
		settings.getSetting("settings_key_user_name").set("alice");
		settings.getSetting("settings_key_password").set("secret");
		dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) dialer.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the connectivity manager report no network, which
		// is how these tests go offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private AlertDialog pressSupport() throws InterruptedException {
		ShadowAlertDialog.reset();
		dialer.findViewById(R.id.dialer_support_button).performClick();
		// Up to 500 rounds of 20 ms, about 10 seconds: the sleep lets other threads progress and
		// idle() runs what they posted to the main looper. The method returns null if no dialog
		// showed in time.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void supportNumbersOnlineThenFromStore() throws Exception {
		String[] items = { "Berlin: 0301234", "Paris: 015678" };
		AlertDialog dialog = pressSupport();
		assertArrayEquals(items, shadowOf(dialog).getItems());
		// Choosing item 1, "Paris: 015678", must put only the number part into the dialpad.
		shadowOf(dialog).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("015678", ((Dialpad) dialer.findViewById(R.id.dialer_dialpad)).getText().toString());

		// Offline, the same two items must come back, so the earlier online answer has to be kept
		// and reused.
		goOffline();
		assertArrayEquals(items, shadowOf(pressSupport()).getItems());
	}

	@Test
	public void offlineWithNothingStoredShowsFailure() throws Exception {
		goOffline();
		AlertDialog dialog = pressSupport();
		assertEquals(dialer.getString(R.string.callback_status_faild), shadowOf(dialog).getTitle());
		assertEquals(dialer.getString(R.string.message_type_dialog_support), shadowOf(dialog).getMessage());
	}

	@Test
	public void wrongPasswordShowsNothingAndSettingsOpen() throws Exception {
		VippieApplication.getSettings().getSetting("settings_key_password").set("wrong");
		ShadowAlertDialog.reset();
		dialer.findViewById(R.id.dialer_support_button).performClick();
		// This is a fixed wait rather than polling, because the expected outcome is that no dialog
		// ever appears.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		dialer.findViewById(R.id.dialer_settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
	}
}
