package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

/**
 * Parses a reserve list (0x82) or music list (0x83) reply:
 * [4] result (0 success, 1..3 state changed, 4 loading), [5-6] offset of the first music id
 * (big-endian), [7] number of titles n (at most 15), [8+32i] title i, 32 bytes UTF-8 each
 * (padding kept), so payload length 4 + 32n. With any other result only [4] is read, and the
 * payload may be that byte alone.
 */
public class RetMusicListData extends RetData {

    public static final int RESULT_SUCCESS = 0;
    private static final int TITLE_START_ADDR = 8;
    private static final int TITLE_DATA_LENGTH = 32;

    private int mOffsetOfMusicID;
    private int mNumberOfList;
    private String[] mMusicTitles;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetMusicListData(byte[] data) {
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
        // On any other result, offset and count stay 0 and the titles array stays null, so callers
        // must check the result before reading them.
        if (mResult != RESULT_SUCCESS) {
            return;
        }
        // A big-endian 16-bit id, so bytes 0x01 0x2C give 300. The range is 0..65535.
        mOffsetOfMusicID = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
        mNumberOfList = data[7] & 0xFF;
        mMusicTitles = new String[mNumberOfList];
        for (int i = 0; i < mNumberOfList; i++) {
            try {
                // Title i spans bytes 8+32i to 39+32i, so i=2 covers 72..103. A payload shorter
                // than 8+32n throws IndexOutOfBoundsException.
                mMusicTitles[i] = new String(data, TITLE_START_ADDR + (i * TITLE_DATA_LENGTH),
                        TITLE_DATA_LENGTH, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this does not run. If it did, that entry
                // would stay null.
                e.printStackTrace();
            }
        }
    }

    public int getOffsetOfMusicID() {
        return mOffsetOfMusicID;
    }

    public int getNumberOfList() {
        return mNumberOfList;
    }

    public String[] getmMusicTitles() {
        return mMusicTitles;
    }
}
