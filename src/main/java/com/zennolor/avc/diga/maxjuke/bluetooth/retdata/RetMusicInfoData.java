/*
 * Parses a music information reply into a list number, a 16-bit music id and five fixed 32-byte
 * UTF-8 text fields: file name, title, artist, album and genre, in that order. Parsing happens
 * once in the constructor and the getters return the stored values.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

public class RetMusicInfoData extends RetData {
    /**
     * Debug flag
     */
    private static boolean DEBUG = false;

    /**
     * TAG name
     */
    private static final String TAG = RetMusicInfoData.class.getSimpleName();
    
    public static final int RESULT_SUCCESS                   = 0;
    public static final int RESULT_INVALID_MEDIA_ID   = 1;
    public static final int RESULT_FAIL                      = 2;
    /**
     * With five blocks of 32 bytes after byte 8, the reply must hold at least 8 + 5 × 32 = 168
     * bytes or setupData throws ArrayIndexOutOfBoundsException.
     */
    private static int INFO_DATA_LENGTH = 32;
    private static int INFO_TYPE_NUMBER = 5;
    
    private int mList;
    private int mMusicId;
    private String mFileName;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mGenre;
    
    public RetMusicInfoData(byte[] data) {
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
        // Fields are read without checking the result constants above, so every reply fills them
        // from whatever bytes it carries.
        mList = data[5] & 0xFF;
        // High byte first: 0x01 0x2C gives 300.
        mMusicId = ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
        
        String info[] = new String[INFO_TYPE_NUMBER];
        
        for (int i = 0; i < INFO_TYPE_NUMBER; i++) {
            byte trg_data[] = new byte[INFO_DATA_LENGTH];
            for (int j = 0; j < INFO_DATA_LENGTH; j++) {
                // Block i starts at byte 8 + 32i: title at 40, artist at 72, album at 104, genre
                // at 136.
                trg_data[j] = data[j + 8 + (i * INFO_DATA_LENGTH)];
            }
            try {
                // Decodes all 32 bytes, so trailing zero padding stays in the string as NUL
                // characters.
                info[i] = new String(trg_data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        mFileName       = info[0];
        mTitle         = info[1];
        mArtist         = info[2];
        mAlbum          = info[3];
        mGenre          = info[4];
    }

    /**
     * <p>Gets list.
     * @return mList
     * </p>
     */
    public int getList() {
        return mList;
    }
    
    /**
     * <p>Gets Music ID.
     * @return mMusicId
     * </p>
     */
    public int getMusicId() {
        return mMusicId;
    }
    
    /**
     * <p>Gets File name.
     * @return mFileName
     * </p>
     */
    public String getFileName() {
        return mFileName;
    }
    
    /**
     * <p>Gets Title.
     * @return mTitle
     * </p>
     */
    public String getTitle() {
        return mTitle;
    }
  
    /**
     * <p>Gets Artist.
     * @return mArtist
     * </p>
     */
    public String getArtist() {
        return mArtist;
    }
    
    /**
     * <p>Gets Album.
     * @return mAlbum
     * </p>
     */
    public String getAlbum() {
        return mAlbum;
    }
  
    /**
     * <p>Gets Genre.
     * @return mGenre
     * </p>
     */
    public String getGenre() {
        return mGenre;
    }

}
