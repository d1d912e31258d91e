package com.rentedex.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentedex.sip.activation.ActivationHandler;
import com.rentedex.sip.activation.ActivationTrigger;
import com.rentedex.sip.dialer.DialerActivity;
import com.rentedex.sip.util.IntentUtils;

/**
 * Activity which don't have any graphics resources, only logically combines
 * Activation, Login and Dialer into a linear flow.
 */
public class Main extends Activity {

	private ActivationHandler activationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean activationShown;
		// The finally block finishes Main on every path, even if a start call throws, so it never
		// stays in the back stack.
		try {
			if (activationManager == null) {
				activationManager = VippieApplication.getComponents()
						.getActivationHandler();
			}

			if (activationManager.isActivated()) {
				// Already activated but SIP not ready: fire the app-start trigger, then continue
				// to login or the dialer.
				if (!VippieApplication.isSipReady()) {
					activationManager
							.onTrigger(ActivationTrigger.ON_APP_START);
				}
				activationShown = false;
			} else {
				Intent activationIntent = new Intent(this, SerialInput.class);
				startActivity(activationIntent);
				activationShown = true;
			}
			// activationShown is true only when the activation screen was launched, which skips
			// login and the dialer.
			if (!activationShown) {
				boolean loginShown = false;
				if (VippieApplication.getAppContext().isLoginRequired()) {
					Intent loginIntent = new Intent(this, LoginScreen.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
					loginShown = true;
				}
				if (!loginShown) {

					// --- Start dialer with correct flags and extras...

					Intent dialerIntent = new Intent(this, DialerActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Extras from the launching intent are passed on to the dialer.
					IntentUtils.copyExtras(getIntent(), dialerIntent);
					startActivity(dialerIntent);
				}
			}
		} finally {

			finish();
		}

	}
}
