package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a battery status notification (0xAA), laid out as a battery status reply, payload
 * length 4, no result byte:
 * [4] percent 0..100, [5] mode (1 charging), [6] charge status (1 charging),
 * [7] error (0 none, 1 communication error, 2 temperature error).
 */
public class RetNotifyBatteryStatusData extends RetBatteryStatus {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetNotifyBatteryStatusData(byte[] data) {
        // Adds no parsing. Every field comes from RetBatteryStatus, so a change to that layout
        // changes this notification too.
        super(data);
    }
}
