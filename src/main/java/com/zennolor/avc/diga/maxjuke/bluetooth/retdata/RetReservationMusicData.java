package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses an append reservation music reply (0x86), payload length 1:
 * [4] result (0 done, 1 state changed, 2 failed, 3 reservation list full).
 */
public class RetReservationMusicData extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetReservationMusicData(byte[] data) {
        super(data);
        // Without an override this calls RetData's setupData. The reply has no other fields.
        setupData(data);
    }
}
