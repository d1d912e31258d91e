package com.rentedex.sip;

/**
 * Hands an activation result to the activation screen's result handler.
 */
public final class ActivationResultListener {

	final SerialInput input;
	final byte what;

	ActivationResultListener(SerialInput input, byte what) {
		this.input = input;
		this.what = what;
	}

	/**
	 * @param result one of the ActivationHandler RESULT_ values
	 */
	public final void onActivationResult(int result) {
		input.resultHandler.obtainMessage(what, result, 0).sendToTarget();
	}
}
