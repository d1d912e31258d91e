// Stand-in for the com.voipswitch SIP library: a registration's event, as handed to SipEventAdapter.
package com.voipswitch.sip;

public class SipRegistrationEvent {
}
