package com.rentedex.sip.service.xmpp;

/**
 * A failure of an XMPP account's connection.
 */
public class XmppException extends Exception {
}
