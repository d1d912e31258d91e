package com.rentedex.sip.service.xmpp.core;

import com.rentedex.sip.service.xmpp.XmppException;

/**
 * An XMPP account's connection, handed in by the XMPP side.
 */
public interface XmppPresenceSender {

	void sendPresence(int availability, String status) throws XmppException;
}
