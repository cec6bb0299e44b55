/*
 * Builds the A2DP wrapper as a BluetoothProfileWrapper bound to the A2DP proxy and tagged with the
 * audio sink UUID, which BluetoothProfileCheck.isA2dp recognizes.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * A2DP(再生用)のラッパーを作ります<br>
 */
public class BluetoothA2dpWrapperFactory {

    public static IBluetoothWrapper createBluetoothA2dpWrapper(Context context) {
        return new BluetoothProfileWrapper(context, BluetoothProfile.A2DP,
                BluetoothProfileCheck.UUID_A2DP_SINK);
    }
}
