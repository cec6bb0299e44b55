package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a memory size reply: an 8-byte big-endian size at offsets 5 to 12.
 */
public class RetMemorySizeData extends RetData {
    /**
     * Debug flag
     */
    private static boolean DEBUG = false;

    /**
     * TAG name
     */
    private static final String TAG = RetMemorySizeData.class.getSimpleName();

    /**
     * Command Id
     */
    private static final int RET_COMMAND_ID = 0x95;

    /**
     * Data format length
     */
    private static final int DATA_FORMAT_LENGTH = 9;

    public static final int RESULT_SUCCESS                   = 0;
    public static final int RESULT_RECORDING_ON_PROGRESS     = 1;
    public static final int RESULT_DELETION_IN_PROGRESS      = 2;
    public static final int RESULT_DESTINATION_ERROR         = 3;

    /**
     * Flag to make sure that length of data is correct or incorrect.
     */
    private boolean mIsValidateDataLength = true;

    /**
     * Device memory size
     */
    private long mDeviceMemorySize = 0;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetMemorySizeData(byte[] data) {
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
        // Adds 5 to the payload length, one more byte than RetGeneralStatus adds, before comparing
        // with the array size.
        mIsValidateDataLength = (getLength()+5 <= data.length) ? true : false;

        mDeviceMemorySize = 0;
        // Reads eight bytes, most significant first, when the array holds them; 00 00 00 00 00 10
        // 00 00 gives 1048576. A top byte of 0x80 or more makes the long negative.
        if (data.length >= 4 + DATA_FORMAT_LENGTH) {
            for (int i = 5; i < 13; i++) {
                mDeviceMemorySize <<= 8;
                mDeviceMemorySize += (data[i] & 0xFF);
            }
        }
    }

    /**
     * <p>Gets Device Memory size.
     * @return mDeviceMemorySize
     * </p>
     */
    public long getDeviceMemorySize() {
        return mDeviceMemorySize;
    }

    /**
     * <p>Judges the received data format is correct or not
     * @return true or false
     * </p>
     */
    public boolean isValidate() {
        // Requires command id 0x95 and a payload length of exactly 9, along with the checksum and
        // length checks.
        if (isValidateCheckSum()
                && (getCommandId() == RET_COMMAND_ID)
                && mIsValidateDataLength && (getLength() == DATA_FORMAT_LENGTH)) {
            return true;
        }
        return false;
    }
}
