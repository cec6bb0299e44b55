package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * Bluetoothプロファイル(A2DP・HFP)のプロキシを扱うラッパーです<br>
 */
public interface IBluetoothWrapper {

    /**
     * @return 接続状態(BluetoothProfile.STATE_*)、プロファイルに未接続の間はSTATE_DISCONNECTED
     */
    int getConnectionState(BluetoothDevice device);

    /**
     * 接続を要求します(結果はgetConnectionStateで確認します)
     */
    boolean connect(BluetoothDevice device);

    /**
     * 切断を要求します
     */
    boolean disconnect(BluetoothDevice device);

    /**
     * @return プロファイルのUUID(BluetoothProfileCheck.isA2dpで判定します)
     */
    ParcelUuid getUuid();

    /**
     * プロファイルのプロキシを解放します
     */
    void close();
}
