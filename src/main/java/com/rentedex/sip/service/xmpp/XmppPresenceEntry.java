package com.rentedex.sip.service.xmpp;

/**
 * An XMPP account as the presence side sees it: its type decides which presence it gets.
 */
public final class XmppPresenceEntry {

	private final int type;

	public XmppPresenceEntry(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
