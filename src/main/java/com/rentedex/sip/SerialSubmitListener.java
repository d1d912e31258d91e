package com.rentedex.sip;

import android.view.View;

/**
 * Starts activation with the codes entered on the activation screen.
 */
final class SerialSubmitListener implements View.OnClickListener {

	final SerialInput input;

	SerialSubmitListener(SerialInput input) {
		this.input = input;
	}

	@Override
	public final void onClick(View view) {
		SerialInput.startActivation(input);
	}
}
