package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a set music play reply (0x91), payload length 1:
 * [4] result (0 success, 1..2 state changed, 3 selector mismatch).
 */
public class RetSetMusicPlay extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetSetMusicPlay(byte[] data) {
        super(data);
        // Parsing is inherited. Only the result byte carries meaning in this reply.
        setupData(data);
    }
}
