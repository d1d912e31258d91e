// Stand-in for the com.voipswitch Bluetooth audio library: tells whether the device has a Bluetooth adapter.
package com.voipswitch.audio.bluetooth;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothSupport {

	private BluetoothSupport() {
	}

	public static boolean isSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}
}
