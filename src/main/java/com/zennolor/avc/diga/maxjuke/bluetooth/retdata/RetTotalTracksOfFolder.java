package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a total tracks of folder reply (0xA3), payload length 3:
 * [4] result (0 success, 1 selector mismatch, 2 state changed, 3 loading),
 * [5-6] number of tracks in the folder (big-endian). With any other result only [4] is read, and
 * the payload may be that byte alone.
 */
public class RetTotalTracksOfFolder extends RetData {

    public static final int RESULT_SUCCESS = 0;

    private int mTotalOfTracks;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetTotalTracksOfFolder(byte[] data) {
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
        if (mResult != RESULT_SUCCESS) {
            return;
        }
        mTotalOfTracks = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
    }

    public int getTotalOfTracks() {
        return mTotalOfTracks;
    }
}
