package com.rentedex.sip.contacts;

import android.app.Activity;

/**
 * The presence subscriptions screen opened from the settings; this build lists none.
 */
public class PresenceSubscriptions extends Activity {
}
