/*
 * Checks which XMPP presences the account sends as the phone's call state and SIP events change. A
 * local XmppServer records each presence that "alice" sends. setUp points the app at that server,
 * starts SIP, and repeats a ringing call state until the first presence arrives. received turns
 * the recorded stanzas into a space-separated list of show values, types or "-", and expect polls
 * until that list matches.
 */
package com.rentedex.sip.service.xmpp.core.phonestate;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.rentedex.sip.VippieApplication;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import provider.XmppServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatePresenceTest {

  private XmppServer server;

  @Before
  public void setUp() throws Exception {
    server = new XmppServer(getClass().getResourceAsStream("/provider.properties"));
    set("settings_key_xmpp_server", server.getAddress());
    set("settings_key_user_name", "alice");
    set("settings_key_password", "secret");
    VippieApplication.startSip();
    // sends fail until the account has logged in; the first ring that gets through arrives as dnd
    waitFor(() -> {
      callState(CALL_STATE_RINGING);
      return !server.getPresences("alice").isEmpty();
    });
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  private static void set(String key, String value) {
    VippieApplication.getSettings().getSetting(key).set(value);
  }

  private static void callState(int state) {
    shadowOf((TelephonyManager) VippieApplication.getContext()
        .getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5551234");
  }

  private static void waitFor(BooleanSupplier done) throws Exception {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
    }
  }

  /** Waits for the stand-in to hold the expected presences: each one's show, or its type, or "-". */
  private void expect(String shows) throws Exception {
    // Polls for up to about 10 s, then asserts, so a mismatch reports the exact list that was
    // received.
    waitFor(() -> received().equals(shows));
    assertEquals(shows, received());
  }

  private String received() {
    StringBuilder shows = new StringBuilder();
    for (String presence : server.getPresences("alice")) {
      // Takes the <show> value if present, otherwise the word after "type=" and one quote
      // character, otherwise nothing. A stanza with <show>dnd</show> gives "dnd", one with
      // type='unavailable' gives "unavailable", and a bare presence gives "", which is written as
      // "-".
      String show = presence.replaceAll(".*<show>(\\w+)</show>.*|.*type=.(\\w+).*|.*", "$1$2");
      shows.append(show.isEmpty() ? "-" : show).append(' ');
    }
    // Leading repeated "dnd " entries collapse to one, because setUp may ring more than once
    // before a presence is recorded. For example, "dnd dnd - " becomes "dnd - ". Later repeats
    // stay as they are.
    return shows.toString().replaceAll("^(dnd )+", "dnd ");
  }

  @Test
  public void cellularCallsReachAvailableOrAwayAccountUntilExit() throws Exception {
    callState(CALL_STATE_IDLE);
    set("settings_key_sip_presence", "5");
    callState(CALL_STATE_OFFHOOK);
    set("settings_key_sip_presence", "3");
    callState(CALL_STATE_IDLE);
    VippieApplication.exitApp();
    callState(CALL_STATE_RINGING);
    expect("dnd - - unavailable ");
  }

  @Test
  public void sipEventsSendTheirValue() throws Exception {
    VippieApplication.getSipEngine().register("", "");
    VippieApplication.getSipEngine().register("alice", "sip.example");
    callState(CALL_STATE_IDLE);
    // a second presence: listening reports the idle call state
    SipEventWatcher calls = new SipEventWatcher(
        new PhoneStatePresence(VippieApplication.getAccountRegistry()));
    calls.onCallStarted(null);
    calls.onCallEstablished(null);
    calls.onCallHold(null);
    calls.onCallClosed(null);
    expect("dnd - dnd - - dnd dnd - ");
  }
}
