/*
 * Turns SIP engine events into presence updates on the owning PhoneStatePresence. Call start, hold
 * and successful registration send availability 5. Call close and failed registration send 2. An
 * established call changes nothing, and every other event keeps SipEventAdapter's inherited
 * handler.
 */
package com.rentedex.sip.service.xmpp.core.phonestate;

import com.voipswitch.sip.SipCallEvent;
import com.voipswitch.sip.SipEventAdapter;
import com.voipswitch.sip.SipRegistrationEvent;

final class SipEventWatcher extends SipEventAdapter {

  final PhoneStatePresence owner;

  SipEventWatcher(final PhoneStatePresence pres) {
    super();

    owner = pres;
  }

  @Override
  public final void onCallEstablished(final SipCallEvent e) {
    // presence is left unchanged here
  }

  @Override
  public final void onCallStarted(final SipCallEvent e) {
    owner.updatePresence(5);
  }

  @Override
  public final void onCallHold(final SipCallEvent e) {
    owner.updatePresence(5);
  }

  @Override
  public final void onCallClosed(final SipCallEvent e) {
    owner.updatePresence(2);
  }

  @Override
  public final void onRegistered(final SipRegistrationEvent e) {
    owner.updatePresence(5);
  }

  @Override
  public final void onRegistrationFailed(final SipRegistrationEvent e) {
    owner.updatePresence(2);
  }

}
