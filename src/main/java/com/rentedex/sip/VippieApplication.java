package com.rentedex.sip;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.voipswitch.sip.SipEngine;
import com.rentedex.sip.service.xmpp.XmppPresenceEntry;
import com.rentedex.sip.service.xmpp.core.XmppAccountConnection;
import com.rentedex.sip.service.xmpp.core.XmppAccountRegistry;
import com.rentedex.sip.service.xmpp.core.XmppPresenceSender;
import com.rentedex.sip.service.xmpp.core.phonestate.PhoneStatePresence;
import com.rentedex.sip.settings.SettingsEditor;

/**
 * The application: holds the settings store, the SIP engine, the XMPP account registry and the
 * components that every screen reaches through these statics.
 */
public class VippieApplication extends Application {

	private static VippieApplication instance;
	private static SettingsEditor settings;
	private static SipEngine sipEngine;
	private static AppContext appContext;
	private static Components components;
	private static XmppAccountRegistry accountRegistry;
	private static PhoneStatePresence phoneStatePresence;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new SettingsEditor(this);
		sipEngine = new SipEngine();
		appContext = new AppContext(settings);
		components = new Components();
		accountRegistry = new XmppAccountRegistry();
		phoneStatePresence = null;
	}

	public static Context getContext() {
		return instance;
	}

	public static AppContext getAppContext() {
		return appContext;
	}

	public static Components getComponents() {
		return components;
	}

	public static SettingsEditor getSettings() {
		return settings;
	}

	public static SipEngine getSipEngine() {
		return sipEngine;
	}

	public static XmppAccountRegistry getAccountRegistry() {
		return accountRegistry;
	}

	/**
	 * SIP is ready once the engine has been started.
	 */
	public static boolean isSipReady() {
		return sipEngine.isStarted();
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Starts the SIP engine with the phone-state presence of the XMPP accounts, then registers
	 * the stored account.
	 */
	public static void startSip() {
		sipEngine.start();
		if (phoneStatePresence == null) {
			phoneStatePresence = new PhoneStatePresence(accountRegistry);
		}
		register();
	}

	/**
	 * Replaces the app's XMPP account with one for the stored user (none while it is empty) and
	 * connects it, then registers the stored account with the SIP server.
	 */
	public static void register() {
		disconnectXmpp();
		if (settings.getUser().length() > 0) {
			XmppAccountConnection account = new XmppAccountConnection(settings.getUser(),
					settings.getPassword(), settings.getSetting("settings_key_xmpp_server").getString());
			accountRegistry.getAccounts().put(new XmppPresenceEntry(settings), account);
			account.connect();
		}
		sipEngine.register(settings.getUser(),
				settings.getSetting("settings_key_sip_server").getString());
	}

	private static void disconnectXmpp() {
		for (XmppPresenceSender account : accountRegistry.getAccounts().values()) {
			((XmppAccountConnection) account).disconnect();
		}
		accountRegistry.getAccounts().clear();
	}

	public static void unregister() {
		sipEngine.unregister();
	}

	/**
	 * Stops what the application started: the phone-state presence, the XMPP account and the SIP
	 * engine.
	 */
	public static void exitApp() {
		if (phoneStatePresence != null) {
			phoneStatePresence.stop();
			phoneStatePresence = null;
		}
		disconnectXmpp();
		sipEngine.stop();
	}
}
