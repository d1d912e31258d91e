package com.rentedex.sip;

import com.rentedex.sip.settings.SettingsEditor;

/**
 * The application's state as the screens see it.
 */
public final class AppContext {

	private final SettingsEditor settings;

	AppContext(SettingsEditor settings) {
		this.settings = settings;
	}

	public SettingsEditor getSettings() {
		return settings;
	}

	/**
	 * Login is required until the login screen clears the first-run flag.
	 */
	public boolean isLoginRequired() {
		return settings.getSetting("settings_key_first_run").getBoolean();
	}
}
