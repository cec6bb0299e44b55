package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a total folder reply (0xA2), payload length 3:
 * [4] result (0 success, 1 selector mismatch, 2 state changed, 3 loading),
 * [5-6] number of folders (big-endian). With any other result only [4] is read, and the payload
 * may be that byte alone.
 */
public class RetTotalFolder extends RetData {

    public static final int RESULT_SUCCESS = 0;

    private int mNumberofFolder;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetTotalFolder(byte[] data) {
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
        // On failure the count stays 0, which looks the same as no folders. Check the result
        // first.
        if (mResult != RESULT_SUCCESS) {
            return;
        }
        // Big-endian, so 0x01 0x00 gives 256. The largest possible count is 65535.
        mNumberofFolder = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
    }

    public int getNumberofFolder() {
        return mNumberofFolder;
    }
}
