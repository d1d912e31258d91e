/*
 * Android Handler that, on a message with what code MSG_WAIT_END, advances the held
 * SendingIndicator's state and logs it.
 */
package com.rentedex.sip.widget;

import android.os.Handler;
import android.os.Message;
import com.voipswitch.util.Logger;

final class SendingIndicatorHandler extends Handler {

    SendingIndicatorHandler(final SendingIndicator sendingIndicator) {
	indicator = sendingIndicator;
    }

    /** Advances the indicator's state when the scheduled message arrives. */
    @Override
    public final void handleMessage(final Message msg) {
	// Any other what code falls through the switch and is ignored.
	switch (msg.what) {
	case MSG_WAIT_END:
	    indicator.changeState();
	    // Logged after changeState so it records the new state.
	    Logger.log("ZMiana stanu na " + indicator.state);
	    break;
	}
    }

    final SendingIndicator indicator;

    /**
     * Private, so only code inside this class can post the one message code handled.
     */
    private static final int MSG_WAIT_END = 1;
}
