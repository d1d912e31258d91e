/*
 * Keeps every setting as a typed Setting in an insertion-ordered map. The map is seeded from
 * DEFAULTS and then overwritten by whatever the private "settings" preferences file holds. Reads
 * go through getSetting, which never returns null, because an unknown key gets an empty Setting
 * added to the map. Changes stay in memory until save writes the whole map back: putString saves
 * at once, but setInt and Setting.set do not. The ApplicationSettings getters derive the user,
 * presence and SIP URIs from fixed keys.
 */
package com.rentedex.sip.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's settings store: every key with its default and type, kept in a private
 * preferences file. SettingsActivity copies it into the preference screen's shared preferences
 * and back.
 */
public final class SettingsEditor implements ApplicationSettings {

	/** Keys and defaults; list and text preferences hold strings. */
	private static final Object[][] DEFAULTS = {
			{ "settings_key_activated", false },
			{ "settings_key_activation_lock_timestamp", "0" },
			{ "settings_key_activation_try_count", 0 },
			{ "settings_key_activation_url", "https://activation.voip-provider.example/activate" },
			{ "settings_key_web_service_url", "https://www.voip-provider.example/uc/gservices.asmx/" },
			{ "settings_key_xmpp_server", "xmpp.voip-provider.example:5222" },
			{ "settings_key_first_run", true },
			{ "settings_key_license", true },
			{ "settings_key_user_name", "" },
			{ "settings_key_password", "" },
			{ "settings_key_display_name", "" },
			{ "settings_key_sip_server", "sip.voip-provider.example" },
			{ "settings_key_sip_port", "5060" },
			{ "settings_key_outbound_proxy", "" },
			{ "settings_key_transport", "0" },
			{ "settings_key_call_security_mode", "0" },
			{ "settings_key_t1_timeout", "500" },
			{ "settings_key_local_port", "" },
			{ "settings_key_enabled_qos", false },
			{ "settings_key_stun_mode", "0" },
			{ "settings_key_stun_server", "" },
			{ "settings_key_enabled_ice", false },
			{ "settings_key_enabled_turn", false },
			{ "settings_key_turn_server", "" },
			{ "settings_key_turn_realm", "" },
			{ "settings_key_turn_username", "" },
			{ "settings_key_turn_password", "" },
			{ "settings_key_auto_answer_audio", false },
			{ "settings_key_auto_answer_video", false },
			{ "settings_key_bluetooth", false },
			{ "settings_key_voice", "" },
			{ "settings_key_sip_presence", "2" },
			{ "settings_key_sip_presence_status", "" },
			{ "settings_key_sip_presence_publish_method", "0" },
			{ "settings_key_default_call", "0" },
			{ "settings_key_native_call_mode", "0" },
			{ "settings_key_video_bps", "256" },
			{ "settings_key_video_res", "0" },
			{ "settings_key_video_fps", "15" },
			{ "settings_key_pbx_number", "" },
			{ "settings_key_pbx_save_numbers", "" },
			{ "settings_key_callthru_enabled", false },
			{ "settings_key_callthru_country", "" },
			{ "settings_key_callthru_number", "" },
			{ "settings_key_callthru_save_numbers", "" },
			{ "settings_key_support_countries", "" },
			{ "settings_key_support_numbers", "" } };

	/**
	 * One stored value.
	 */
	public static final class Setting {

		/**
		 * Holds whatever object was last set: a Boolean, Integer or String from DEFAULTS or the
		 * preferences file, or null for a key that was never set.
		 */
		private Object value;

		Setting(Object value) {
			this.value = value;
		}

		public String getString() {
			return value == null ? null : value.toString();
		}

		public int getInt() {
			// Numbers convert directly, and anything else is parsed as text. The string default
			// "2" yields 2, while null or non-numeric text makes parseInt throw
			// NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getString());
		}

		public boolean getBoolean() {
			// A stored string "true" reads as true in any letter case; null or any other text
			// reads as false.
			return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getString());
		}

		public void set(Object value) {
			this.value = value;
		}
	}

	private final Context context;
	private final SharedPreferences store;
	private final Map<String, Setting> settings = new LinkedHashMap<String, Setting>();

	public SettingsEditor(Context context) {
		this.context = context;
		store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Defaults go in first because readFrom copies only keys already in the map. The stored
		// values then replace those defaults.
		resetDefaults();
		readFrom(store);
	}

	public Setting getSetting(String key) {
		Setting setting = settings.get(key);
		// The entry created for a missing key keeps a null value, so writeTo skips it until
		// something is set.
		if (setting == null) {
			setting = new Setting(null);
			settings.put(key, setting);
		}
		return setting;
	}

	public void setInt(String key, int value) {
		getSetting(key).set(value);
	}

	/**
	 * Sets a text value and saves the store.
	 */
	public void putString(String key, String value) {
		getSetting(key).set(value);
		save();
	}

	public void save() {
		writeTo(store);
	}

	/**
	 * Copies every setting, with its type, into the given preferences.
	 */
	public void writeTo(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			Object value = entry.getValue().value;
			// The type written follows the value's class: a Boolean default stays a boolean
			// preference, and text such as "5060" stays a string. Any other non-null type is
			// written as its toString.
			if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value != null) {
				editor.putString(entry.getKey(), value.toString());
			}
		}
		// commit writes synchronously, so writeTo returns only after the file write has finished.
		editor.commit();
	}

	/**
	 * Copies back every setting that the given preferences hold.
	 */
	public void readFrom(SharedPreferences preferences) {
		Map<String, ?> values = preferences.getAll();
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			// Keys that the preferences hold but the map lacks are skipped, so a preference screen
			// cannot add new settings here.
			if (values.containsKey(entry.getKey())) {
				entry.getValue().set(values.get(entry.getKey()));
			}
		}
	}

	@Override
	public String getUser() {
		return getSetting("settings_key_user_name").getString();
	}

	@Override
	public String getPassword() {
		return getSetting("settings_key_password").getString();
	}

	@Override
	public int getPresenceAvailability() {
		return getSetting("settings_key_sip_presence").getInt();
	}

	@Override
	public String getPresenceStatus() {
		return getSetting("settings_key_sip_presence_status").getString();
	}

	@Override
	public Uri getPrimaryUri() {
		return Uri.parse("sip:" + getUser() + "@" + getSetting("settings_key_sip_server").getString());
	}

	@Override
	public Uri getSecondaryUri() {
		return Uri.parse("sip:" + getUser() + "@" + getSetting("settings_key_outbound_proxy").getString());
	}

	@Override
	public boolean isConfigured() {
		// Both the user name and the SIP server must be non-empty; if either one is empty, the
		// account is not configured.
		return getUser().length() > 0 && getSetting("settings_key_sip_server").getString().length() > 0;
	}

	@Override
	public SettingsEditor getPreferenceStore() {
		return this;
	}

	@Override
	public boolean isTelephonyEnabled() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	@Override
	public void resetDefaults() {
		// Overwrites the values in memory only; the preferences file keeps its old values until
		// save is called.
		for (Object[] setting : DEFAULTS) {
			getSetting((String) setting[0]).set(setting[1]);
		}
	}

	@Override
	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any lookup failure, such as the package not being found, reports version code 0.
			return 0;
		}
	}

	@Override
	public File getStorageDir(Context ctx) {
		return ctx.getFilesDir();
	}
}
