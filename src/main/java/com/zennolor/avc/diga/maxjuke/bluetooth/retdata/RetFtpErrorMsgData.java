package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses an FTP error message reply (0x93), payload length 1:
 * [4] result (0 no error, 1 or 8 parameter error, 2 count over, 3 destination error, 4 size over,
 * 5 wrong selector, 7 recording; other values are send errors).
 */
public class RetFtpErrorMsgData extends RetData {

    /**
     * Command id
     */
    private static final int RET_COMMAND_ID = 0x93;

    /**
     * The command id this reply must carry.
     */
    protected int getRetCommandId() {
        // This is protected so that a subclass can reuse isValidate for a reply with another
        // command id.
        return RET_COMMAND_ID;
    }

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
    public RetFtpErrorMsgData(byte[] data) {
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
        // The checksum test runs first and already fails for a frame too short to hold the
        // checksum. The result byte is not checked here, so a valid reply can still carry an error
        // code.
        if (isValidateCheckSum()
                && (getCommandId() == getRetCommandId())
                && mIsValidateDataLength && (getLength() == DATA_FORMAT_LENGTH)) {
            return true;
        }
        return false;
    }
}
