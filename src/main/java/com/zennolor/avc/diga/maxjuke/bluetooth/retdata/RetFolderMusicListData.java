package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

/**
 * Parses a folder music list reply (0x90):
 * [4] result (0 success, 1..2 state changed, 3 selector mismatch, 4 loading), [5-6] offset of the
 * first music in the folder (big-endian), [7] number of names n (at most 15), [8+32i] name of
 * music i, 32 bytes UTF-8 each (padding kept), so payload length 4 + 32n. With any other result
 * only [4] is read, and the payload may be that byte alone.
 */
public class RetFolderMusicListData extends RetData {

    public static final int RESULT_SUCCESS = 0;
    private static final int NAME_START_ADDR = 8;
    private static final int NAME_DATA_LENGTH = 32;

    private int mOffsetOfMusicID;
    private int mNumberOfList;
    private String[] mFolderMusicNames;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetFolderMusicListData(byte[] data) {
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
        mOffsetOfMusicID = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
        mNumberOfList = data[7] & 0xFF;
        mFolderMusicNames = new String[mNumberOfList];
        for (int i = 0; i < mNumberOfList; i++) {
            try {
                mFolderMusicNames[i] = new String(data, NAME_START_ADDR + (i * NAME_DATA_LENGTH),
                        NAME_DATA_LENGTH, "UTF-8");
            } catch (UnsupportedEncodingException e) {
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

    public String[] getFolderMusicName() {
        return mFolderMusicNames;
    }
}
