// Stand-in for the com.voipswitch logging library: the static calls this app makes, written to android.util.Log.
package com.voipswitch.util;

import android.util.Log;

public final class Logger {

	private static final String TAG = "VoipSwitch";

	private Logger() {
	}

	public static void log(String message) {
		Log.v(TAG, message);
	}

	public static void debug(Object message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void info(Object message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void info(String message, Throwable t) {
		Log.i(TAG, message, t);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable t) {
		Log.e(TAG, message, t);
	}

	public static void exception(Throwable t) {
		Log.e(TAG, "Exception", t);
	}
}
