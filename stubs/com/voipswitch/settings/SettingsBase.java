// Stand-in for the com.voipswitch settings library: the account and presence values the SIP side reads.
package com.voipswitch.settings;

public interface SettingsBase {

	String getUser();

	String getPassword();

	int getPresenceAvailability();

	String getPresenceStatus();
}
