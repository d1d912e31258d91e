/*
 * Shows and edits the app's settings through Android's preference framework, using the default
 * SharedPreferences as a working copy of the app's SettingsEditor store. onCreate copies the store
 * into the shared preferences, builds the screens, hides several entries and wires up the PBX and
 * call-through lists. onSharedPreferenceChanged records what kind of change happened and refreshes
 * the summaries. onPause copies the edits back, saves them and applies at most one follow-up
 * action.
 */
package com.rentedex.sip.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.voipswitch.audio.bluetooth.BluetoothSupport;
import com.voipswitch.sip.SipEngine;
import com.voipswitch.util.Logger;
import com.rentedex.sip.R;
import com.rentedex.sip.VippieApplication;
import com.rentedex.sip.contacts.PresenceSubscriptions;
import com.rentedex.sip.util.CallThruPreferences;
import com.rentedex.sip.util.PbxNumberPreferenceHelper;
import com.rentedex.sip.util.StringUtils;

/**
 * Serves as its own listener for preference changes and for clicks. Clicks come from the
 * subscriptions screen, the PBX list and, through ScreenClickListener, the call-through lists.
 */
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Set when the user name, password, server, port or display name changes; it makes onPause
	 * unregister and then register again.
	 */
	private boolean accountChanged;
	/**
	 * Set by the presence availability or status keys; onPause then pushes the stored presence to
	 * the engine's presence manager.
	 */
	private boolean presenceChanged;

	/**
	 * Set by transport, NAT, port, QoS, video and timer keys; it makes onPause stop and start the
	 * whole engine.
	 */
	private boolean needsReconnect;

	private PbxNumberPreferenceHelper pbxHelper;
	/**
	 * Package-private so that ScreenClickListener can create and store it. It is used by the
	 * call-through branch of onSharedPreferenceChanged.
	 */
	CallThruPreferences callThruHelper;

	@Override
	protected void onCreate(final Bundle bundle) {

		// Runs before inflation so that the preferences added next show the values from the app's
		// store, which onPause later reads back.
		VippieApplication.getSettings().getPreferenceStore()
				.writeTo(PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(bundle);
		addPreferencesFromResource(R.layout.settings);

		final PreferenceScreen rootScreen = getPreferenceScreen();

		// Each call looks the key up from the root screen but removes it from the SIP sub-screen;
		// see removePreferenceFromScreen.
		removePreferenceFromScreen("settings_key_category_sip_server",
				"settings_screen_sip", rootScreen);
		removePreferenceFromScreen("settings_key_category_sip_advanced",
				"settings_screen_sip", rootScreen);
		removePreferenceFromScreen("settings_key_category_sip_nat_traversal",
				"settings_screen_sip", rootScreen);
		removePreferenceFromScreen("settings_key_auto_answer_audio",
				"settings_screen_sip", rootScreen);
		removePreferenceFromScreen("settings_key_auto_answer_video",
				"settings_screen_sip", rootScreen);

		PreferenceScreen xmppPreferenceScreen = (PreferenceScreen) rootScreen
				.findPreference("settings_screen_xmpp");
		if (xmppPreferenceScreen != null)
			rootScreen.removePreference(xmppPreferenceScreen);

		// The codecs category is found from the root but removed from the audio screen, where it
		// is expected to sit.
		PreferenceScreen audioScreen = (PreferenceScreen) rootScreen
				.findPreference("settings_screen_audio");
		PreferenceCategory codecsCategory = (PreferenceCategory) rootScreen
				.findPreference("settings_screen_codecs");
		if (audioScreen != null) {
			audioScreen.removePreference(codecsCategory);
		}

		if (!BluetoothSupport.isSupported()) {
			if (rootScreen != null) {
				Preference bluetoothPreference = rootScreen
						.findPreference("settings_key_bluetooth");
				if (bluetoothPreference != null)
					rootScreen.removePreference(bluetoothPreference);
			}
		}

		PreferenceScreen subscription = (PreferenceScreen) rootScreen
				.findPreference("settings_screen_presence_subscriptions");
		if (subscription != null) {
			subscription.setOnPreferenceClickListener(this);
		}

		// Because this is a non-empty constant, the isEmpty check below always passes and the PBX
		// setup always runs.
		String pbxUrl = "https://www.voip-provider.example/uc/gservices.asmx/get_pbxnumbers?username=@user@&password=@password@";

		if (!StringUtils.isEmpty(pbxUrl)) {

			pbxHelper = new PbxNumberPreferenceHelper(getPreferenceScreen().getEditor());

			final PreferenceScreen featuresScreen = (PreferenceScreen) rootScreen
					.findPreference("settings_main");
			ListPreference pbxPreference = (ListPreference) featuresScreen
					.findPreference("settings_key_pbx_number");

			// The PBX list is filled from the network only when the app is online and registered.
			// Otherwise the helper initialises it without loading.
			if (featuresScreen != null && pbxPreference != null) {
				if (VippieApplication.isOnline()
						&& VippieApplication.getSipEngine().isRegistered()) {

					pbxPreference.setOnPreferenceClickListener(this);
					pbxHelper.loadPbxNumbers(pbxPreference, this);
				} else
					pbxHelper.initPbxPreference(pbxPreference);
			}
		}

		final PreferenceScreen callThruScreen = (PreferenceScreen) rootScreen
				.findPreference("settings_screen_callthrou");
		if (callThruScreen != null) {

			// The call-through lists are not prepared here. ScreenClickListener prepares them on
			// each click of their screen.
			callThruScreen
					.setOnPreferenceClickListener(new ScreenClickListener(this,
							callThruScreen));
		}

		// Sets the initial summaries and the STUN server's enabled state from the copied values.
		updateSummaries();
		updateStunState();
		// Start with no pending work. The change listener is registered only in onResume, so the
		// setup above cannot set these flags.
		accountChanged = false;
		needsReconnect = false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only while the activity is in the foreground; this pairs with the unregister in
		// onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		// Copies the edited shared preferences back into the app's store and saves it, which
		// reverses the copy made in onCreate.
		final SettingsEditor settings = VippieApplication.getSettings()
				.getPreferenceStore();
		settings.readFrom(getPreferenceScreen().getSharedPreferences());
		settings.save();

		try {
			final SipEngine engine = VippieApplication.getSipEngine();
			try {
				// Codecs are reinitialised on every pause. A failure is only logged, so the flag
				// handling below still runs.
				engine.getCodecManager().initCodecs();
			} catch (final Exception e) {
				Logger.warn("SettingsActivity call initCodecs: " + e);
			}

			// Only one action runs: an engine restart takes precedence over re-registration, which
			// takes precedence over a presence update. The flags are cleared afterwards, so a later
			// pause of the same activity acts only on new changes.
			if (needsReconnect) {
				engine.stop();
				engine.start();
			} else if (accountChanged) {
				Logger.info("SettingsActivity onPause() reregistering");

				VippieApplication.unregister();
				Logger.info("Register triggered by settings activity close");
				VippieApplication.register();

			} else if (presenceChanged) {
				final int availability = VippieApplication.getSettings()
						.getPresenceAvailability();
				final String status = VippieApplication.getSettings()
						.getPresenceStatus();

				VippieApplication.getSipEngine().getPresenceManager()
						.setPresence(availability, status);
			}
			needsReconnect = accountChanged = presenceChanged = false;
		} catch (final Exception e) {
			// When the engine calls throw, the flags are not cleared, so the next pause tries the
			// same action again.
			Logger.exception(e);

		}
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		// This test is separate from the else-if chain below. For settings_key_user_name,
		// accountChanged becomes true, no branch below matches, and only the summaries are
		// refreshed.
		if (key.equals("settings_key_user_name")
				|| key.equals("settings_key_password")
				|| key.equals("settings_key_sip_server")
				|| key.equals("settings_key_sip_port")
				|| key.equals("settings_key_display_name")) {
			accountChanged = true;
		}
		// At most one branch of this chain runs for a given key.
		if (key.equals("settings_key_outbound_proxy")
				|| key.equals("settings_key_transport")
				|| key.equals("settings_key_call_security_mode")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_stun_mode")) {
			// The STUN mode also decides whether the STUN server entry can be edited, so that
			// state is refreshed right away.
			updateStunState();
			needsReconnect = true;
		} else if (key.equals("settings_key_stun_server")
				|| key.equals("settings_key_enabled_ice")
				|| key.equals("settings_key_enabled_turn")
				|| key.equals("settings_key_turn_realm")
				|| key.equals("settings_key_turn_server")
				|| key.equals("settings_key_turn_username")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_sip_presence_publish_method")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_local_port")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_enabled_qos")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_video_bps")
				|| key.equals("settings_key_video_res")
				|| key.equals("settings_key_video_fps")) {
			needsReconnect = true;
		} else if (key.equals("settings_key_sip_presence_status")
				|| key.equals("settings_key_sip_presence")) {
			presenceChanged = true;
		} else if (key
				.equals("settings_key_t1_timeout")) {
			needsReconnect = true;
		} else if (key
				.equals("settings_key_callthru_country")) {
			// Only when online does a country change refresh the number list, through the helper
			// set by ScreenClickListener.
			if (VippieApplication.isOnline()) {

				final PreferenceScreen rootScreen = getPreferenceScreen();
				final ListPreference countryPreference = (ListPreference) rootScreen
						.findPreference("settings_key_callthru_country");
				final ListPreference numberPreference = (ListPreference) rootScreen
						.findPreference("settings_key_callthru_number");
				callThruHelper.updateCallThruSelection(countryPreference,
						numberPreference);
			}

		} else if (key
				.equals("settings_key_callthru_number")) {
			final ListPreference numberPreference = (ListPreference) getPreferenceScreen()
					.findPreference("settings_key_callthru_number");
			// A static call, so the number summary is updated even without the helper.
			CallThruPreferences.setSummaryFromEntry(numberPreference);

		} else if (key.equals("settings_key_pbx_number")) {
			// Only when online, and only if the PBX list exists, does the helper apply the new
			// selection.
			if (VippieApplication.isOnline()) {
				final ListPreference pbxPreference = (ListPreference) getPreferenceScreen()
						.findPreference("settings_key_pbx_number");
				if (pbxPreference != null)
					pbxHelper.updatePbxSelection(pbxPreference);
			}

		}
		// Runs for every key, including keys that match no branch.
		updateSummaries();
	}

	/**
	 * Reads the stored STUN mode as text and parses it. A missing or non-numeric value is logged
	 * and leaves stunMode at 0, which disables the server entry. Does nothing if the entry is not
	 * on the screen.
	 */
	private void updateStunState() {
		final Preference stunServer = getPreferenceScreen().findPreference(
				"settings_key_stun_server");
		if (stunServer != null) {
			int stunMode = 0;
			try {
				stunMode = Integer.parseInt(getPreferenceScreen()
						.getSharedPreferences().getString(
								"settings_key_stun_mode", ""));
			} catch (final Exception e) {
				Logger.exception(e);
			}
			// the STUN server can only be edited in STUN mode 2
			stunServer.setEnabled((stunMode == 2));
		}
	}

	/**
	 * Refreshes the summary of each known preference. A text entry shows its stored value, or its
	 * default summary string resource when the value is empty. A list entry shows the label of its
	 * selected entry. For example, an empty settings_key_sip_port shows the
	 * settings_key_sip_port_summary string, while a stored 5060 shows 5060. Entries removed from
	 * the screen are skipped by the null checks.
	 */
	private void updateSummaries() {
		final PreferenceScreen rootScreen = getPreferenceScreen();
		final SharedPreferences sharedPreferences = rootScreen
				.getSharedPreferences();

		final String userName = sharedPreferences.getString(
				"settings_key_user_name", "");
		final Preference userNamePref = rootScreen
				.findPreference("settings_key_user_name");
		if (userNamePref != null)
			userNamePref.setSummary(isNullOrEmpty(userName) ? getString(R.string.settings_key_user_name_summary) : userName);

		final String displayName = sharedPreferences.getString(
				"settings_key_display_name", "");
		final Preference displayNamePref = rootScreen
				.findPreference("settings_key_display_name");
		if (displayNamePref != null)
			displayNamePref.setSummary(isNullOrEmpty(displayName) ? getString(R.string.settings_key_display_name_summary) : displayName);

		final String serverName = sharedPreferences.getString(
				"settings_key_sip_server", "");
		final Preference serverNamePref = rootScreen
				.findPreference("settings_key_sip_server");
		if (serverNamePref != null)
			serverNamePref.setSummary(isNullOrEmpty(serverName) ? getString(R.string.settings_key_server_summary) : serverName);

		final String serverPort = sharedPreferences.getString(
				"settings_key_sip_port", "");
		final Preference serverPortPref = rootScreen
				.findPreference("settings_key_sip_port");
		if (serverPortPref != null)
			serverPortPref.setSummary(isNullOrEmpty(serverPort) ? getString(R.string.settings_key_sip_port_summary) : serverPort);

		final ListPreference stunPref = (ListPreference) rootScreen
				.findPreference("settings_key_stun_mode");
		if (stunPref != null)
			stunPref.setSummary(stunPref.getEntry());

		final String stunServer = sharedPreferences.getString(
				"settings_key_stun_server", "");
		final Preference stunServerPref = rootScreen
				.findPreference("settings_key_stun_server");
		if (stunServerPref != null)
			stunServerPref.setSummary(isNullOrEmpty(stunServer) ? getString(R.string.settings_key_stun_server_summary) : stunServer);

		final String localPort = sharedPreferences.getString(
				"settings_key_local_port", "");
		final Preference localPortPref = rootScreen
				.findPreference("settings_key_local_port");
		if (localPortPref != null)
			localPortPref.setSummary(isNullOrEmpty(localPort) ? getString(R.string.settings_key_local_port_summary) : localPort);

		final String turnServer = sharedPreferences.getString(
				"settings_key_turn_server", "");
		final Preference turnServerPref = rootScreen
				.findPreference("settings_key_turn_server");
		if (turnServerPref != null)
			turnServerPref.setSummary(isNullOrEmpty(turnServer) ? getString(R.string.settings_key_turn_server_summary) : turnServer);

		final String turnRealm = sharedPreferences.getString(
				"settings_key_turn_realm", "");
		final Preference turnRealmPref = rootScreen
				.findPreference("settings_key_turn_realm");
		if (turnRealmPref != null)
			turnRealmPref.setSummary(isNullOrEmpty(turnRealm) ? getString(R.string.settings_key_turn_realm_summary) : turnRealm);

		final String turnUser = sharedPreferences.getString(
				"settings_key_turn_username", "");
		final Preference turnUserPref = rootScreen
				.findPreference("settings_key_turn_username");
		if (turnUserPref != null)
			turnUserPref.setSummary(isNullOrEmpty(turnUser) ? getString(R.string.settings_key_turn_user_summary) : turnUser);

		final String turnPass = sharedPreferences.getString(
				"settings_key_turn_password", "");
		final Preference turnPassPref = rootScreen
				.findPreference("settings_key_turn_password");
		if (turnPassPref != null)
			turnPassPref.setSummary(isNullOrEmpty(turnPass) ? getString(R.string.settings_key_turn_pass_summary) : turnPass);

		final ListPreference presencePreference = (ListPreference) rootScreen
				.findPreference("settings_key_sip_presence");
		if (presencePreference != null)
			presencePreference.setSummary(presencePreference.getEntry());

		final String presenceStatus = sharedPreferences.getString(
				"settings_key_sip_presence_status", "");
		rootScreen
				.findPreference("settings_key_sip_presence_status")
				.setSummary(isNullOrEmpty(presenceStatus) ? getString(R.string.settings_key_sip_presence_status_summary) : presenceStatus);

		final ListPreference publishPreference = (ListPreference) rootScreen
				.findPreference("settings_key_sip_presence_publish_method");
		if (publishPreference != null)
			publishPreference.setSummary(publishPreference.getEntry());

		final String voice = sharedPreferences.getString(
				"settings_key_voice", "");
		final Preference voicePreference = rootScreen
				.findPreference("settings_key_voice");
		if (voicePreference != null)
			voicePreference.setSummary(isNullOrEmpty(voice) ? getString(R.string.settings_key_voice_summary) : voice);

		final ListPreference defaultCallPreference = (ListPreference) rootScreen
				.findPreference("settings_key_default_call");
		if (defaultCallPreference != null)
			defaultCallPreference.setSummary(defaultCallPreference.getEntry());

		final ListPreference videoBPSPreference = (ListPreference) rootScreen
				.findPreference("settings_key_video_bps");
		if (videoBPSPreference != null)
			videoBPSPreference.setSummary(videoBPSPreference.getEntry());

		final ListPreference videoResPreference = (ListPreference) rootScreen
				.findPreference("settings_key_video_res");
		if (videoResPreference != null)
			videoResPreference.setSummary(videoResPreference.getEntry());

		final ListPreference videoFPSPreference = (ListPreference) rootScreen
				.findPreference("settings_key_video_fps");
		if (videoFPSPreference != null)
			videoFPSPreference.setSummary(videoFPSPreference.getEntry());

		final ListPreference callModePreference = (ListPreference) rootScreen
				.findPreference("settings_key_native_call_mode");
		if (callModePreference != null)
			callModePreference.setSummary(callModePreference.getEntry());
	}

	/**
	 * findPreference on a group also searches nested screens, so the child can sit at any depth.
	 * It is removed only from the named parent, and nothing happens when the root or parent is
	 * missing.
	 */
	private static void removePreferenceFromScreen(final String key,
			final String parent, final PreferenceScreen rootScreen) {
		if (rootScreen != null) {
			final PreferenceScreen parentScreen = (PreferenceScreen) rootScreen
					.findPreference(parent);
			if (parentScreen != null) {
				parentScreen.removePreference(rootScreen.findPreference(key));
			}
		}
	}

	/**
	 * Only null and the zero-length string count as empty, so a value made of spaces is shown as
	 * it is.
	 */
	private static boolean isNullOrEmpty(final String value) {
		return (value == null || value.equals(""));
	}

	/**
	 * Only the subscriptions screen starts an activity. Clicks on the PBX or call-through lists
	 * fall through. Returning false lets the framework's default click handling run as well.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("settings_screen_presence_subscriptions".equals(preference
				.getKey())) {
			startActivity(new Intent(this, PresenceSubscriptions.class));
		}
		return false;
	}
}
