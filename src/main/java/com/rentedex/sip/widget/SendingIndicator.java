package com.rentedex.sip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows that something is being sent: a row of dots that grows by one after each wait.
 */
public class SendingIndicator extends TextView {

	private static final int MSG_WAIT_END = 1;
	private static final long WAIT_MILLIS = 500;
	private static final int STATES = 3;

	private final SendingIndicatorHandler handler = new SendingIndicatorHandler(this);

	/** The number of dots shown, less one. */
	int state;

	public SendingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(".");
		handler.sendEmptyMessageDelayed(MSG_WAIT_END, WAIT_MILLIS);
	}

	final void changeState() {
		state = (state + 1) % STATES;
		setText("...".substring(0, state + 1));
		if (isShown()) {
			handler.sendEmptyMessageDelayed(MSG_WAIT_END, WAIT_MILLIS);
		}
	}
}
