package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a set jukebox reply (0x84), payload length 1:
 * [4] status (0 success).
 */
public class RetSetJukeBox extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetSetJukeBox(byte[] data) {
        super(data);
        setupData(data);
    }

    /**
     * <p>Gets Status.
     * @return mResult
     * </p>
     */
    public int getStatus() {
        // This is the same byte as mResult. Only 0, success, has a defined meaning here.
        return mResult;
    }
}
