// Stand-in for the com.voipswitch SIP library: a call's event, as handed to SipEventAdapter.
package com.voipswitch.sip;

public class SipCallEvent {
}
