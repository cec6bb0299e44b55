/*
 * Binds BluetoothProfileWrapper to the HEADSET profile proxy and tags it with the handsfree UUID,
 * so BluetoothProfileCheck.isA2dp returns false for it.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * HFP(発着信用、BluetoothProfile.HEADSET)のラッパーです<br>
 */
public class BluetoothHfpWrapper extends BluetoothProfileWrapper {

    public BluetoothHfpWrapper(Context context) {
        super(context, BluetoothProfile.HEADSET, BluetoothProfileCheck.UUID_HANDSFREE);
    }
}
