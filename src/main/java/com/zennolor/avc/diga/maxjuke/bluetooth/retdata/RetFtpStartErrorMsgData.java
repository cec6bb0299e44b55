package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses an FTP start reply (0x96), payload length 1:
 * [4] result (0 success, 1 recording, 2 send error, 3 destination error, 4 jukebox request full,
 * 5 FTP not supported, 6 transfer error).
 */
public class RetFtpStartErrorMsgData extends RetData {

    /**
     * Command id
     */
    private static final int RET_COMMAND_ID = 0x96;

    /**
     * Data format length
     */
    private static final int DATA_FORMAT_LENGTH = 1;

    /**
     * Flag to make sure that length of data is correct or incorrect.
     */
    private boolean mIsValidateDataLength = true;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetFtpStartErrorMsgData(byte[] data) {
        super(data);
        setupData(data);
    }

    /**
     * <p>Sets up byte to format.
     * @param data
     * </p>
     */
    @Override
    protected void setupData(byte[] data) {
        super.setupData(data);
        // The frame must hold the payload and the checksum after it.
        mIsValidateDataLength = (getLength()+5 <= data.length) ? true : false;
    }

    /**
     * <p>Judges the received data format is correct or not
     * @return true or false
     * </p>
     */
    public boolean isValidate() {
        if (isValidateCheckSum()
                && (getCommandId() == RET_COMMAND_ID)
                && mIsValidateDataLength && (getLength() == DATA_FORMAT_LENGTH)) {
            return true;
        }
        return false;
    }
}
