/*
 * Takes the activation and operator codes and passes them to the shared activation handler,
 * limiting attempts through two settings: a try count and a lock timestamp kept as a string of
 * milliseconds. startActivation checks those settings, and when allowed attaches a result
 * listener, starts activation and switches the button to a connecting state. The listener is
 * removed again in onPause, so results arriving later do not reach a paused screen. The call key
 * is swallowed on this screen.
 */
package com.rentedex.sip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentedex.sip.activation.ActivationHandler;
import com.rentedex.sip.activation.ActivationSettings;
import com.rentedex.sip.activation.ActivationTrigger;
import com.rentedex.sip.settings.SettingsEditor;

/**
 * SerialInput asks for the activation and operator codes. If the application
 * is already activated this screen is skipped.
 */

public class SerialInput extends Activity {

	private ActivationSettings activationHelper = new ActivationSettings();
	EditText activationCodeField;
	EditText operatorCodeField;
	Button submitButton;
	Handler resultHandler = new SerialInputHandler(this);

	/**
	 * Counts one more activation attempt.
	 */
	static void incrementActivationTryCount() {
		SettingsEditor settings = VippieApplication.getAppContext().getSettings();
		// Reads the stored count, adds one and saves; startActivation itself never raises the
		// count.
		settings.setInt("settings_key_activation_try_count", settings
				.getSetting("settings_key_activation_try_count").getInt() + 1);
		settings.save();
	}

	/**
	 * Starts activation with the entered codes, unless too many attempts were
	 * made; after five attempts activation is locked for 15 minutes.
	 */
	static void startActivation(SerialInput input) {
		String activationCode = input.activationCodeField.getText().toString();
		String operatorCode = input.operatorCodeField.getText().toString();
		SettingsEditor settings = VippieApplication.getAppContext().getSettings();
		boolean allowed;
		// Allowed only after more than 900000 ms since the lock timestamp; with a timestamp of
		// 1000000, attempts pass once the clock exceeds 1900000. The setting must hold a number or
		// parseLong throws.
		if (Long.parseLong(settings.getSetting(
				"settings_key_activation_lock_timestamp").getString()) + 900000L < System
				.currentTimeMillis()) {
			if (settings.getSetting("settings_key_activation_try_count")
					.getInt() < 5) {
				allowed = true;
			} else {
				// Reaching five tries refuses this attempt, stamps the lock time as now and resets
				// the count to 0, so the next fifteen minutes are refused as well.
				settings.getSetting("settings_key_activation_lock_timestamp")
						.set(Long.toString(System.currentTimeMillis()));
				settings.setInt("settings_key_activation_try_count", 0);
				settings.save();
				allowed = false;
			}
		} else {
			allowed = false;
		}
		if (allowed) {
			ActivationHandler activation = VippieApplication.getComponents()
					.getActivationHandler();
			activation.setListener(new ActivationResultListener(input, (byte) 0));
			activation.triggerActivation(ActivationTrigger.ACTIVATION_PAGE,
					activationCode, operatorCode);
			// Disabling the button prevents a second submit while this activation is running.
			input.submitButton.setEnabled(false);
			input.submitButton.setText(R.string.callback_status_connecting);
		} else {
			Toast.makeText(input, R.string.toast_serial_limit_reached,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.serial_input);
		activationCodeField = findViewById(R.id.serial_activation_code);
		operatorCodeField = findViewById(R.id.seria_operator_code);
		submitButton = findViewById(R.id.serial_input_button);

		submitButton.setOnClickListener(new SerialSubmitListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		ActivationHandler activation = VippieApplication.getComponents()
				.getActivationHandler();
		// Detaches the result listener that startActivation set on the shared handler.
		activation.clearListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			// Returning true consumes the call key so its default handling does not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

}
