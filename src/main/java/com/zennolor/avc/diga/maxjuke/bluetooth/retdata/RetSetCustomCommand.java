package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a set custom command reply (0xA8), payload length 1:
 * [4] result (0 accepted, 1 rejected).
 */
public class RetSetCustomCommand extends RetData {

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetSetCustomCommand(byte[] data) {
        super(data);
        // The inherited setupData reads the whole reply, since nothing follows the result.
        setupData(data);
    }
}
