/*
 * Reads the activated flag from the settings, starts SIP when told the app is starting, and runs
 * activation on a worker thread. triggerActivation starts a thread that calls activate, which
 * makes one HTTP GET to the configured activation URL with both codes URL-encoded as query
 * parameters. An HTTP 200 answer sets and saves the activated flag. The result code goes to
 * whichever listener is set when the request ends, so a listener set after that point, or cleared
 * before it, gets nothing.
 */
package com.rentedex.sip.activation;

import com.voipswitch.util.Logger;
import com.rentedex.sip.ActivationResultListener;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.settings.SettingsEditor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Activates the application with the activation server, whose address is a setting, and acts on
 * the app's start.
 */
public final class ActivationHandler {

	public static final int RESULT_ACTIVATED = 0;
	public static final int RESULT_REFUSED = 1;
	public static final int RESULT_ERROR = 2;

	/**
	 * Volatile because the worker thread reads it while screens set and clear it on the main
	 * thread.
	 */
	private volatile ActivationResultListener listener;

	public boolean isActivated() {
		return VippieApplication.getSettings().getSetting("settings_key_activated").getBoolean();
	}

	public void onTrigger(ActivationTrigger trigger) {
		if (trigger == ActivationTrigger.ON_APP_START) {
			VippieApplication.startSip();
		}
	}

	public void setListener(ActivationResultListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		listener = null;
	}

	/**
	 * Sends the codes to the activation server off the main thread; the result reaches the
	 * listener, when one is set.
	 */
	public void triggerActivation(ActivationTrigger trigger, final String activationCode,
			final String operatorCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = activate(activationCode, operatorCode);
				// Read once into a local, so a clearListener between the null check and the call
				// cannot null it out.
				ActivationResultListener current = listener;
				if (current != null) {
					current.onActivationResult(result);
				}
			}
		}).start();
	}

	private static int activate(String activationCode, String operatorCode) {
		SettingsEditor settings = VippieApplication.getSettings();
		try {
			URL url = new URL(settings.getSetting("settings_key_activation_url").getString()
					+ "?activation_code=" + URLEncoder.encode(activationCode, "UTF-8")
					+ "&operator_code=" + URLEncoder.encode(operatorCode, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				return RESULT_REFUSED;
			}
			settings.getSetting("settings_key_activated").set(true);
			settings.save();
			return RESULT_ACTIVATED;
		} catch (Exception e) {
			Logger.error("Activation failed", e);
			return RESULT_ERROR;
		}
	}
}
