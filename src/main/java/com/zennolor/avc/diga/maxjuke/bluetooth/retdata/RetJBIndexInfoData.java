/*
 * Turns a jukebox index reply into 28 music ids, one per leading-character slot, and finds the id
 * for a search character. setupData reads a 32-bit presence mask and then the ids it marks, and
 * getMusicIdIndex maps a character to a slot, falling back to the nearest earlier filled slot.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class RetJBIndexInfoData extends RetData {

    /**
     * Debug flag
     */
    private static boolean DEBUG = false;

    /**
     * TAG name
     */
    private static final String TAG = RetJBIndexInfoData.class.getSimpleName();

    public static final int RESULT_SUCCESS          = 0;
    public static final int RESULT_INVALID_MEDIA_ID = 1;

    private static final int INDEX_INFO_START_ADDR = 5;
    private static final int MUSIC_ID_START_ADDR = 9;
    public static final int RET_INDEX_NON_DATA = -1;
    private int mIndexInfo;
    private int [] mMusicIdIndex = new int[28];

    public RetJBIndexInfoData(byte[] data) {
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
        // An invalid media id leaves the mask and the table at their initial values.
        if (mResult == RESULT_INVALID_MEDIA_ID) {
            return;
        }

        mIndexInfo = 0;
        // Bytes 5 to 8 are joined most significant first, so byte 8 supplies bits 0 to 7; only
        // bits 0 to 27 are read below.
        for (int i = INDEX_INFO_START_ADDR; i < MUSIC_ID_START_ADDR; i++) {
            mIndexInfo <<= 8;
            mIndexInfo |= (data[i] & 0xFF);
        }

        for (int i = 0; i < mMusicIdIndex.length; i++) {
            // Bit i equal to 1 means slot i has an id at bytes 9+2i and 10+2i, high byte first;
            // for slot 3 that is bytes 15 and 16, and 0x01 0x2C gives 300.
            if (((mIndexInfo >> i) & 0x01) == RESULT_INVALID_MEDIA_ID) {
                //dataInfo exists
                mMusicIdIndex[i] = (data[(i * 2) + MUSIC_ID_START_ADDR] & 0xFF );
                mMusicIdIndex[i] <<= 8;
                mMusicIdIndex[i] |= (data[(i * 2) + MUSIC_ID_START_ADDR + 1] & 0xFF);
            } else {
                //dataInfo not correct(don't exist)
                mMusicIdIndex[i] = RET_INDEX_NON_DATA;
            }
            MyLog.d(DEBUG, TAG, "mMusicIdIndex[" + i + "] = " + mMusicIdIndex[i]);
        }
    }
    
    public int getMusicIdIndex(String searchString) {
        int pos = 0;
        char [] capitalA = {'A'};
        char [] capitalZ = {'Z'};
        char capitalAChar = capitalA[0];
        char capitalZChar = capitalZ[0];
        // Only the first character counts, and it is read before any check, so an empty string
        // throws.
        char c = (searchString.toCharArray())[0];
        
        if (searchString.equals("#")) {
            pos = 0;
        } else if (searchString.equals("0")){
            pos = 1;
        } else if (c <= capitalZChar){
            // index slots: '#' = 0, '0' = 1, 'A'..'Z' = 2..27
            int offset = c - capitalAChar;
            // Characters before 'A', such as '1' to '9', and any after 'Z', including lowercase,
            // have no slot and give -1.
            if (offset < 0) {
                return -1;
            }
            pos = offset + 2;
        } else {
            return -1;
        }
        
        // For "C" (slot 4) with slots 4 and 3 empty and slot 2 holding 17, this returns 17; with
        // every slot down to 0 empty, 0 is returned.
        while (mMusicIdIndex[pos] == -1 && pos > 0) {
            pos--;
        }
        if (pos == 0 && mMusicIdIndex[pos] == -1) {
            pos = 0;
        } else {
            pos = mMusicIdIndex[pos];
        }
        MyLog.d(DEBUG, TAG, "searchString:" + searchString + " pos:" + pos);
        return pos;
    }
}
