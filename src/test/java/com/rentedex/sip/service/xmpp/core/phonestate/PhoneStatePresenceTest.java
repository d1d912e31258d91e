package com.rentedex.sip.service.xmpp.core.phonestate;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.service.xmpp.XmppException;
import com.rentedex.sip.service.xmpp.XmppPresenceEntry;
import com.rentedex.sip.service.xmpp.core.XmppPresenceSender;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatePresenceTest {

  private final List<String> sent = new ArrayList<>();
  private boolean failing;

  @Before
  public void setUp() {
    for (int type = 1; type <= 3; type++) {
      final int t = type;
      VippieApplication.getAccountRegistry().getAccounts().put(new XmppPresenceEntry(t),
          (XmppPresenceSender) (availability, status) -> {
            sent.add(t + ":" + availability);
            if (failing) throw new XmppException();
          });
    }
    VippieApplication.getSettings().getSetting("settings_key_user_name").set("alice");
  }

  private void expect(String expected) {
    Collections.sort(sent);
    assertEquals(expected, sent.toString());
    sent.clear();
  }

  private static void callState(int state) {
    shadowOf((TelephonyManager) VippieApplication.getContext()
        .getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5551234");
  }

  @Test
  public void registrationAndCellularCallsSendPresenceUntilExit() {
    VippieApplication.startSip();
    // listen reports the idle call state (2), then the registration sends 5
    expect("[2:2, 2:5, 3:2, 3:5]");
    callState(CALL_STATE_RINGING);
    expect("[2:5, 3:5]");
    callState(CALL_STATE_IDLE);
    expect("[2:2, 3:2]");
    VippieApplication.exitApp();
    VippieApplication.getSipEngine().register("alice", "sip.example");
    callState(CALL_STATE_RINGING);
    expect("[]");
  }

  @Test
  public void failedSendsDoNotStopOthersAndEachEventSendsItsValue() {
    failing = true;
    VippieApplication.startSip();
    sent.clear();
    callState(CALL_STATE_OFFHOOK);
    expect("[2:5, 3:5]");
    VippieApplication.getSipEngine().register("", "");
    expect("[2:2, 3:2]");
    SipEventWatcher calls = new SipEventWatcher(
        new PhoneStatePresence(VippieApplication.getAccountRegistry()));
    sent.clear();
    calls.onCallStarted(null);
    expect("[2:5, 3:5]");
    calls.onCallEstablished(null);
    calls.onCallHold(null);
    expect("[2:5, 3:5]");
    calls.onCallClosed(null);
    expect("[2:2, 3:2]");
  }
}
