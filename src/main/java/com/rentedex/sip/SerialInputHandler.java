package com.rentedex.sip;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.rentedex.sip.activation.ActivationHandler;

/**
 * Shows an activation result on the activation screen, on the main thread.
 */
final class SerialInputHandler extends Handler {

	final SerialInput input;

	SerialInputHandler(SerialInput input) {
		super(Looper.getMainLooper());
		this.input = input;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.arg1 == ActivationHandler.RESULT_ACTIVATED) {
			// Goes on the way the app starts: login or the dialer.
			input.startActivity(new Intent(input, Main.class));
			input.finish();
		} else {
			SerialInput.incrementActivationTryCount();
			input.submitButton.setEnabled(true);
			input.submitButton.setText(R.string.serial_input_button);
			Toast.makeText(input, msg.arg1 == ActivationHandler.RESULT_REFUSED
					? R.string.activation_refused : R.string.activation_failed,
					Toast.LENGTH_LONG).show();
		}
	}
}
