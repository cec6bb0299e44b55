package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

/**
 * Parses a folder list reply (0x8F):
 * [4] result (0 success, 1..2 state changed, 3 selector mismatch, 4 loading), [5-6] offset of the
 * first folder (big-endian), [7] number of folders n (at most 15), [8+32i] name of folder i,
 * 32 bytes UTF-8 each (padding kept), so payload length 4 + 32n. With any other result only [4]
 * is read, and the payload may be that byte alone.
 */
public class RetFolderListData extends RetData {

    public static final int RESULT_SUCCESS = 0;
    private static final int NAME_START_ADDR = 8;
    private static final int NAME_DATA_LENGTH = 32;

    private int mOffsetOfFolderID;
    private int mNumberOfList;
    private String[] mFolderNames;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetFolderListData(byte[] data) {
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
        mOffsetOfFolderID = ((data[5] & 0xFF) << 8) + (data[6] & 0xFF);
        mNumberOfList = data[7] & 0xFF;
        mFolderNames = new String[mNumberOfList];
        for (int i = 0; i < mNumberOfList; i++) {
            try {
                mFolderNames[i] = new String(data, NAME_START_ADDR + (i * NAME_DATA_LENGTH),
                        NAME_DATA_LENGTH, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public int getOffsetOfFolderID() {
        return mOffsetOfFolderID;
    }

    public int getNumberOfList() {
        return mNumberOfList;
    }

    public String[] getFolderName() {
        return mFolderNames;
    }
}
