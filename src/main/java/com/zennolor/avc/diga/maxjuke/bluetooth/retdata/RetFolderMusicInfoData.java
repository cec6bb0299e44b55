package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

/**
 * Parses a folder music info reply (0x9C), payload length 129:
 * [4] result (0 success, 1 state changed, 2 cannot get info), then four 32-byte UTF-8 fields
 * (padding kept): [5-36] title, [37-68] artist, [69-100] album, [101-132] genre.
 * With any other result only [4] is read, and the payload may be that byte alone.
 */
public class RetFolderMusicInfoData extends RetData {

    public static final int RESULT_SUCCESS = 0;
    private static final int INFO_START_ADDR = 5;
    private static final int INFO_DATA_LENGTH = 32;
    private static final int INFO_TYPE_NUMBER = 4;

    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mGenre;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetFolderMusicInfoData(byte[] data) {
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
        // Any non-zero result leaves all four strings null, so the getters can return null.
        if (mResult != RESULT_SUCCESS) {
            return;
        }
        String info[] = new String[INFO_TYPE_NUMBER];
        // Field i starts at 5 + 32i, so the genre spans 101..132 and a success frame needs at
        // least 133 bytes.
        for (int i = 0; i < INFO_TYPE_NUMBER; i++) {
            try {
                // The whole 32 bytes are decoded, so any padding stays in the string as trailing
                // characters.
                info[i] = new String(data, INFO_START_ADDR + (i * INFO_DATA_LENGTH),
                        INFO_DATA_LENGTH, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this catch is not reached in practice.
                e.printStackTrace();
            }
        }
        mTitle  = info[0];
        mArtist = info[1];
        mAlbum  = info[2];
        mGenre  = info[3];
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getGenre() {
        return mGenre;
    }
}
