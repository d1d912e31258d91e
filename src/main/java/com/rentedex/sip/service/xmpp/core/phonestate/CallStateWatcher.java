/*
 * Listens for Android call-state changes and forwards each one to the owning PhoneStatePresence.
 * Idle sends availability 2, and ringing or off-hook sends 5. Any other state is ignored.
 */
package com.rentedex.sip.service.xmpp.core.phonestate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateWatcher extends PhoneStateListener {

  final PhoneStatePresence owner;

  CallStateWatcher(final PhoneStatePresence pres) {
    super();

    owner = pres;
  }

  @Override
  public final void onCallStateChanged(final int state, final String incomingNumber) {
    super.onCallStateChanged(state, incomingNumber);

    switch(state) {
      case TelephonyManager.CALL_STATE_IDLE: owner.updatePresence(2); break;
      case TelephonyManager.CALL_STATE_RINGING:
      case TelephonyManager.CALL_STATE_OFFHOOK: owner.updatePresence(5); break;
    }
  }

}
