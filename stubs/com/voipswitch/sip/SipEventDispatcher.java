// Stand-in for the com.voipswitch SIP library: hands the engine's events to the listeners added to it.
package com.voipswitch.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipEventDispatcher {

	private final List<SipEventAdapter> listeners = new CopyOnWriteArrayList<SipEventAdapter>();

	public void addListener(SipEventAdapter listener) {
		listeners.add(listener);
	}

	public void removeListener(SipEventAdapter listener) {
		listeners.remove(listener);
	}

	void fireRegistered(SipRegistrationEvent event) {
		for (SipEventAdapter listener : listeners) {
			listener.onRegistered(event);
		}
	}

	void fireRegistrationFailed(SipRegistrationEvent event) {
		for (SipEventAdapter listener : listeners) {
			listener.onRegistrationFailed(event);
		}
	}
}
