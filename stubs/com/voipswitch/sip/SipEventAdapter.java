// Stand-in for the com.voipswitch SIP library: a listener of SIP events whose handlers do nothing until overridden.
package com.voipswitch.sip;

public class SipEventAdapter {

	public void onCallEstablished(SipCallEvent e) {
	}

	public void onCallStarted(SipCallEvent e) {
	}

	public void onCallHold(SipCallEvent e) {
	}

	public void onCallClosed(SipCallEvent e) {
	}

	public void onRegistered(SipRegistrationEvent e) {
	}

	public void onRegistrationFailed(SipRegistrationEvent e) {
	}
}
