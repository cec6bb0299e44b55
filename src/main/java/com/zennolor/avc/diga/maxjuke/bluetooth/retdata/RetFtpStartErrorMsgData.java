package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses an FTP start reply (0x96), in the layout of RetFtpErrorMsgData, payload length 1:
 * [4] result (0 success, 1 recording, 2 send error, 3 destination error, 4 jukebox request full,
 * 5 FTP not supported, 6 transfer error).
 */
public class RetFtpStartErrorMsgData extends RetFtpErrorMsgData {

    /**
     * Command id
     */
    private static final int RET_COMMAND_ID = 0x96;

    public RetFtpStartErrorMsgData(byte[] data) {
        super(data);
    }

    /**
     * Only the command id differs from RetFtpErrorMsgData. All parsing of the result byte is
     * inherited unchanged.
     */
    @Override
    protected int getRetCommandId() {
        return RET_COMMAND_ID;
    }
}
