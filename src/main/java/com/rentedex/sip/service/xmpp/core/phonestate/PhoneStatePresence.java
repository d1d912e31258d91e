/*
 * Turns phone and SIP call activity into XMPP presence. The constructor registers a
 * SipEventWatcher with the SIP engine's event dispatcher and a CallStateWatcher with the
 * TelephonyManager. Both watchers call back into updatePresence with an availability number, which
 * is then sent to each registered account whose type is 2 or 3. The constructor needs the SIP
 * engine and the application context to be available already. stop removes both listeners, and
 * until it is called they keep sending presence.
 */
package com.rentedex.sip.service.xmpp.core.phonestate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.voipswitch.sip.SipEventDispatcher;
import com.voipswitch.util.Logger;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.service.xmpp.XmppException;
import com.rentedex.sip.service.xmpp.XmppPresenceEntry;
import com.rentedex.sip.service.xmpp.core.XmppAccountRegistry;
import com.rentedex.sip.service.xmpp.core.XmppPresenceSender;

import java.util.Map;

public final class PhoneStatePresence {

  private final XmppAccountRegistry accounts;

  private SipEventWatcher callWatcher = null;
  private CallStateWatcher phoneWatcher = null;

  private SipEventDispatcher dispatcher;
  private TelephonyManager telephony;

  public PhoneStatePresence(final XmppAccountRegistry accountRegistry) {
    accounts = accountRegistry;
    // Both watchers hold this object as their owner, so updatePresence can be called from either
    // event source at any time after registration.
    callWatcher = new SipEventWatcher(this);

    this.dispatcher = VippieApplication.getSipEngine().getEventDispatcher();
    dispatcher.addListener(callWatcher);

    this.telephony = (TelephonyManager) VippieApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    phoneWatcher = new CallStateWatcher(this);
    this.telephony.listen(phoneWatcher, PhoneStateListener.LISTEN_CALL_STATE);
  }

  /**
   * Accounts of other types are skipped. A failed send is logged and the loop carries on, so one
   * failing sender does not block the rest. The status text is always passed as null.
   */
  final void updatePresence(final int availability) {
    for(final Map.Entry<XmppPresenceEntry, XmppPresenceSender> acc : accounts.getAccounts().entrySet()) {
      switch(acc.getKey().getType()) {
        case 2:
        case 3:
          try {
          	acc.getValue().sendPresence(availability, null);
          } catch(final XmppException exception) {
            Logger.error("PhoneStatePresence.updatePresence Problem with sending presence", exception);
          }
      }
    }
  }

  /**
   * Undoes both registrations made in the constructor; LISTEN_NONE stops call-state callbacks for
   * this listener.
   */
  public final void stop() {
    dispatcher.removeListener(callWatcher);
    telephony.listen(phoneWatcher, PhoneStateListener.LISTEN_NONE);
  }

}
