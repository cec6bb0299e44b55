package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remote device names kept in the preferences, by device address.
 */
public class BluetoothFtpPreference {
	private static final String NAME_PREFERENCE = "btftp_names";

	private static BluetoothFtpPreference sInstance;

	private final SharedPreferences mNamePreference;

	private BluetoothFtpPreference(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		mNamePreference = context.getApplicationContext().getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static synchronized BluetoothFtpPreference getInstance(Context context) {
		// The first caller's Context creates the instance. Later contexts are ignored.
		if (sInstance == null) {
			sInstance = new BluetoothFtpPreference(context);
		}
		return sInstance;
	}

	/**
	 * @return the stored name, or null when none is stored
	 */
	public String getName(BluetoothDevice remoteDevice) {
		return mNamePreference.getString(remoteDevice.getAddress(), null);
	}
}
