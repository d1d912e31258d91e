package com.rentedex.sip.service.xmpp.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The XMPP accounts of the app: each XmppPresenceEntry with its XmppPresenceSender.
 */
public final class XmppAccountRegistry {

	private final Map accounts = new ConcurrentHashMap();

	public Map getAccounts() {
		return accounts;
	}
}
