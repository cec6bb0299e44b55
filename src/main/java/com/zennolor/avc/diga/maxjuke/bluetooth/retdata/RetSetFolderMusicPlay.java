package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a set folder music play reply (0x9E), payload length 1:
 * [4] result (0 success, 1..2 state changed, 3 selector mismatch).
 */
public class RetSetFolderMusicPlay extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetSetFolderMusicPlay(byte[] data) {
        super(data);
        // The result codes match RetSetMusicPlay, and both rely on the inherited setupData only.
        setupData(data);
    }
}
