package com.rentedex.sip.service.xmpp.core;

import com.rentedex.sip.service.xmpp.XmppPresenceEntry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The XMPP accounts of the app: each XmppPresenceEntry with its XmppPresenceSender.
 */
public final class XmppAccountRegistry {

	private final Map<XmppPresenceEntry, XmppPresenceSender> accounts =
			new ConcurrentHashMap<XmppPresenceEntry, XmppPresenceSender>();

	public Map<XmppPresenceEntry, XmppPresenceSender> getAccounts() {
		return accounts;
	}
}
