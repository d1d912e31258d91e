// Stand-in for the com.voipswitch SIP stack and its server: no SIP traffic. Registering succeeds when
// the user name and the SIP server are set and fails otherwise; the dispatcher tells its listeners.
// Like a real SIP stack it keeps its account across a restart: start() registers again the account it
// was last asked to register.
package com.voipswitch.sip;

import com.voipswitch.util.Logger;

public class SipEngine {

	private final SipEventDispatcher dispatcher = new SipEventDispatcher();
	private final CodecManager codecManager = new CodecManager();
	private final PresenceManager presenceManager = new PresenceManager();
	private volatile boolean started;
	private volatile boolean registered;
	private String[] account;

	public void start() {
		started = true;
		Logger.info("SipEngine started");
		if (account != null) {
			register(account[0], account[1]);
		}
	}

	public void stop() {
		started = false;
		registered = false;
		Logger.info("SipEngine stopped");
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void register(String user, String server) {
		account = new String[] { user, server };
		registered = user != null && user.length() > 0 && server != null && server.length() > 0;
		Logger.info("SipEngine register " + user + "@" + server + ": " + registered);
		if (registered) {
			dispatcher.fireRegistered(new SipRegistrationEvent());
		} else {
			dispatcher.fireRegistrationFailed(new SipRegistrationEvent());
		}
	}

	public void unregister() {
		registered = false;
	}

	public SipEventDispatcher getEventDispatcher() {
		return dispatcher;
	}

	public CodecManager getCodecManager() {
		return codecManager;
	}

	public PresenceManager getPresenceManager() {
		return presenceManager;
	}

	public static final class CodecManager {

		public void initCodecs() {
			Logger.debug("SipEngine codecs initialised");
		}
	}

	public static final class PresenceManager {

		private int availability;
		private String status;

		public void setPresence(int availability, String status) {
			this.availability = availability;
			this.status = status;
			Logger.info("SipEngine presence " + availability + " " + status);
		}

		public int getAvailability() {
			return availability;
		}

		public String getStatus() {
			return status;
		}
	}
}
