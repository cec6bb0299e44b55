/*
 * Parses a reply frame whose track info is a two-byte big-endian value after the first four bytes.
 * The constructor passes the bytes to the base class and then to setupData. setupData records
 * whether the declared length fits the array. isValidate combines that result with the base
 * checksum and the command id.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

public class RetTrackInfoData extends RetData {

    private static final String TAG = RetTrackInfoData.class.getSimpleName();
    private static boolean DEBUG = false;

    private final static int RET_COMMAND_ID = 155;
    private static final int DATA_FORMAT_LENGTH = 2;

    private boolean mIsValidateDataLength = true;

    private int mDeviceTrackInfo = 0;

    public RetTrackInfoData(byte[] data) {
        super(data);
        setupData(data);
    }

    @Override
    protected void setupData(byte[] data) {
        mResult = 0;

        // The declared payload plus four bytes must fit in the array, so a declared length of 2
        // needs at least 6 bytes.
        if (getLength() + 4 <= data.length) {
            mIsValidateDataLength = true;
        } else {
            mIsValidateDataLength = false;
        }

        // Reads big-endian from bytes 4 and 5 whatever the length check found, when the array holds
        // them; 0x01,0x02 gives 258.
        if (data.length >= 4 + DATA_FORMAT_LENGTH) {
            mDeviceTrackInfo = ((data[4] & 0xff) << 8) + (data[5] & 0xff);
        }
    }

    public int getDeviceTrackInfo() {
        return this.mDeviceTrackInfo;
    }

    public boolean isValidate() {
        // Accepts only command 155 whose declared payload is exactly two bytes and fits inside the
        // array.
        return isValidateCheckSum()
                && getCommandId() == RET_COMMAND_ID
                && mIsValidateDataLength
                && getLength() == DATA_FORMAT_LENGTH
                ;
    }

}
