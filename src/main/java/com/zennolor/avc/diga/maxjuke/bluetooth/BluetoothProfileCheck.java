/*
 * Decides whether a remote device supports A2DP playback or HFP/HSP calls, and whether a wrapper
 * is the A2DP one. Support is judged from the device's cached service UUIDs, where either of two
 * UUIDs per profile counts. The class-of-device service bit is used only when no UUIDs are cached
 * yet.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * ラッパーのプロファイルと、機器が対応しているプロファイルを判定します<br>
 */
public class BluetoothProfileCheck {

    /** A2DP Audio Sink */
    static final ParcelUuid UUID_A2DP_SINK =
            ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    /** A2DP Advanced Audio Distribution */
    static final ParcelUuid UUID_ADV_AUDIO_DIST =
            ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
    /** HFP Handsfree */
    static final ParcelUuid UUID_HANDSFREE =
            ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    /** HSP Headset */
    static final ParcelUuid UUID_HSP =
            ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");

    /**
     * @param uuid IBluetoothWrapper.getUuid()
     * @return A2DPのラッパーか
     */
    public static boolean isA2dp(ParcelUuid uuid) {
        // Compared with equals, so a wrapper tagged with any other UUID, such as the handsfree
        // one, yields false; a null uuid also yields false.
        return UUID_A2DP_SINK.equals(uuid);
    }

    public static boolean isSupportedA2dp(BluetoothDevice device) {
        return isSupported(device, UUID_A2DP_SINK, UUID_ADV_AUDIO_DIST,
                BluetoothClass.Service.RENDER);
    }

    public static boolean isSupportedHfp(BluetoothDevice device) {
        return isSupported(device, UUID_HANDSFREE, UUID_HSP, BluetoothClass.Service.AUDIO);
    }

    /**
     * 機器のサービスUUIDで判定します<br>
     * UUIDをまだ取得していない場合はBluetoothClassのサービスで判定します<br>
     */
    private static boolean isSupported(BluetoothDevice device, ParcelUuid uuid1,
                                       ParcelUuid uuid2, int service) {
        // getUuids returns null while the service UUIDs have not been fetched; then the
        // class-of-device service bit is the only evidence, and a missing class counts as
        // unsupported.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            return bluetoothClass != null && bluetoothClass.hasService(service);
        }
        // An empty array does not fall back to the class bit; it simply ends in false.
        for (ParcelUuid uuid : uuids) {
            if (uuid1.equals(uuid) || uuid2.equals(uuid)) {
                return true;
            }
        }
        return false;
    }
}
