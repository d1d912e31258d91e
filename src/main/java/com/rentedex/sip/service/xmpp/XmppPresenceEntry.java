package com.rentedex.sip.service.xmpp;

import com.voipswitch.settings.SettingsBase;

/**
 * An XMPP account as the presence side sees it: its type decides which presence it gets. The type
 * is the availability that the user chose, read when asked.
 */
public final class XmppPresenceEntry {

	private final SettingsBase settings;

	public XmppPresenceEntry(SettingsBase settings) {
		this.settings = settings;
	}

	public int getType() {
		return settings.getPresenceAvailability();
	}
}
