package com.rentedex.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

/**
 * Starts the app: the launcher activity Main, then each screen it hands on to, and prints the
 * screen that came up. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ProviderServer server = new ProviderServer(getClass().getResourceAsStream("/provider.properties"));
		// The web service URL is the bare server URL, and the activation URL adds "activate". Both
		// are saved before Main starts.
		VippieApplication.getSettings().getSetting("settings_key_web_service_url").set(server.getUrl());
		VippieApplication.getSettings().getSetting("settings_key_activation_url").set(server.getUrl() + "activate");
		VippieApplication.getSettings().save();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(VippieApplication.getContext(), Main.class);
		Activity activity = Robolectric.buildActivity(Main.class, intent).setup().get();
		// Each finishing activity is taken to have handed on, and the intent it started is built
		// as the next screen. The loop stops at the first screen that stays open.
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The component's class name is loaded by reflection; asSubclass throws
			// ClassCastException if it is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		print(activity.findViewById(android.R.id.content), "  ");
		server.stop();
	}

	private static void print(View view, String indent) {
		// Views without an id print no id part; all others print "#" followed by their resource
		// entry name.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		// Each level of the view tree is indented two more spaces than its parent.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
