package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a latest condition notification (0x9F), which carries the same fields as a general
 * status reply, payload length 40, no result byte:
 * [4] play mode, [5] volume, [6] selector, [7] play status, [8] repeat, [9] refresh,
 * [10] jukebox, [11] USB, [12-43] file name (32 bytes UTF-8, padding kept).
 */
public class RetNotifyLatestConditionData extends RetGeneralStatus {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetNotifyLatestConditionData(byte[] data) {
        // Adds no parsing. The fields and getters come from RetGeneralStatus, so both share one
        // layout.
        super(data);
    }
}
