/*
 * Holds one XMPP login made from a user, a password and a host:port server string. connect starts
 * a thread that opens and authenticates a Smack TCP connection and keeps it in a volatile field.
 * sendPresence and disconnect each read that field once and act on whatever connection it holds.
 * Until the login has finished, sendPresence throws XmppException, and disconnect before any
 * connection does nothing.
 */
package com.rentedex.sip.service.xmpp.core;

import com.voipswitch.util.Logger;
import com.rentedex.sip.service.xmpp.XmppException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The app's own XMPP account: the stored user and password on the XMPP server given as host:port.
 * Its presence carries the app's availability values (2 available, 3 away, 5 busy).
 */
public final class XmppAccountConnection implements XmppPresenceSender {

	private final String user;
	private final String password;
	private final String server;
	private volatile XMPPTCPConnection connection;

	public XmppAccountConnection(String user, String password, String server) {
		this.user = user;
		this.password = password;
		this.server = server;
	}

	/**
	 * Connects and logs in off the main thread; a failure is logged.
	 */
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The split is at the last colon, so "host:5222" gives host "host" and port
					// 5222. A server string without a colon makes substring throw, and that error
					// is logged.
					int split = server.lastIndexOf(':');
					String host = server.substring(0, split);
					connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
							.setUsernameAndPassword(user, password).setXmppDomain(host).setHost(host)
							.setPort(Integer.parseInt(server.substring(split + 1)))
							.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
							.setSendPresence(false).build());
					connection.connect().login();
				} catch (Exception e) {
					Logger.error("XMPP login of " + user + " at " + server + " failed", e);
				}
			}
		}).start();
	}

	@Override
	public void sendPresence(int availability, String status) throws XmppException {
		XMPPTCPConnection current = connection;
		if (current == null || !current.isAuthenticated()) {
			throw new XmppException();
		}
		// Maps the app's availability codes to Smack modes: 3 becomes away, 5 becomes dnd, and
		// anything else, including 2, becomes available.
		Presence.Mode mode = availability == 3 ? Presence.Mode.away
				: availability == 5 ? Presence.Mode.dnd : Presence.Mode.available;
		try {
			current.sendStanza(current.getStanzaFactory().buildPresenceStanza().setMode(mode)
					.setStatus(status).build());
		} catch (Exception e) {
			throw (XmppException) new XmppException().initCause(e);
		}
	}

	public void disconnect() {
		XMPPTCPConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}
}
