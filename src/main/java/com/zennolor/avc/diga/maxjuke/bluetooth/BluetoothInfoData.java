/*
 * Holds one paired device's name, address and A2DP state as immutable values so an array of them
 * can be passed as an Intent extra.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import java.io.Serializable;

/**
 * ペアリング済みデバイスの名前・MACアドレス・A2DPの接続状態です<br>
 * 配列のままIntentのExtraで受け渡すためSerializableにしています<br>
 */
public class BluetoothInfoData implements Serializable {

    /**
     * Keeping this fixed lets a serialized array be read back as long as the three fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private final String mDeviceName;
    private final String mDeviceMac;
    private final int mDeviceState;

    /**
     * @param name  デバイス名
     * @param mac   MACアドレス
     * @param state A2DPの接続状態(BluetoothProfile.STATE_*)
     */
    public BluetoothInfoData(String name, String mac, int state) {
        mDeviceName = name;
        mDeviceMac = mac;
        mDeviceState = state;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public int getDeviceState() {
        return mDeviceState;
    }
}
