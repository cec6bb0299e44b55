package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses an append reservation folder music reply (0x9D), payload length 1:
 * [4] result (0 done, 1 state changed, 2 failed, 3 reservation list full).
 */
public class RetReservationFolderMusicData extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetReservationFolderMusicData(byte[] data) {
        super(data);
        // There is no setupData override here, so only the inherited parsing runs.
        setupData(data);
    }
}
