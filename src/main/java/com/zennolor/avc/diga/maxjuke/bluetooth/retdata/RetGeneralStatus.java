package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

import java.io.UnsupportedEncodingException;

/**
 * Parses a general status reply: one unsigned byte per field from offset 4, then a fixed 32-byte
 * file name field from offset 12.
 */
public class RetGeneralStatus extends RetData {
    /**
     * Debug flag
     */
    private static boolean DEBUG = false;

    /**
     * TAG name
     */
    private static final String TAG = RetGeneralStatus.class.getSimpleName();

    /**
     * Command id
     */
    private static final int RET_COMMAND_ID = 0x97;
    /**
     * Data format length
     */
    private static final int DATA_FORMAT_LENGTH = 39;
    /**
     * File name data length
     */
    private static final int FILE_NAME_DATA_LENGTH = 32;

    /**
     * Play mode
     */
    public static final int PLAYMODE_OFF_PLAYMODE    = 0;
    public static final int PLAYMODE_ONE_TRACK       = 1;
    public static final int PLAYMODE_ONE_ALBUM       = 2;
    public static final int PLAYMODE_RANDOM          = 3;
    public static final int PLAYMODE_ONE_ALBUM_RANDOM        = 4;
    /**
     * Playback status
     */
    public static final int PLAYSTATUS_PLAY          = 0;
    public static final int PLAYSTATUS_PAUSE         = 1;
    public static final int PLAYSTATUS_STOP          = 2;
    public static final int PLAYSTATUS_RESUME        = 3;
    public static final int PLAYSTATUS_SKIP_FORWARD  = 4;
    public static final int PLAYSTATUS_SKIP_REVERSE  = 5;
    public static final int PLAYSTATUS_SEARCH_FORWARD        = 6;
    public static final int PLAYSTATUS_SEARCH_REVERSE        = 7;
    /**
     * Repeat
     */
    public static final int REPEAT_OFF               = 0;
    public static final int REPEAT_ON        	     = 1;
    /**
     * Refresh
     */
    public static final int REFRESH_OFF              = 0;
    public static final int REFRESH_ON               = 1;
    /**
     * Jukebox
     */
    public static final int JUKEBOX_OFF              = 0;
    public static final int JUKEBOX_ON               = 1;
    /**
     * USB
     */
    public static final int USB_NO_DEVICE            = 0;
    public static final int USB_HAVE_DEVICE          = 1;

    /**
     * Flag to make sure that length of data is correct or incorrect.
     */
    private boolean mIsValidateDataLength = true;

    /**
     * Play mode info
     */
    private int mPlayMode = 0;

    /**
     * Volume info
     */
    private int mVolume = 0;

    /**
     * Selector
     */
    private int mSelector = 0;

    /**
     * Playback status
     */
    private int mPlayStatus = 0;

    /**
     * Repeat status
     */
    private int mRepeat = 0;

    /**
     * Refresh status
     */
    private int mRefresh = 0;

    /**
     * Jukebox status
     */
    private int mJukeBox = 0;

    /**
     * USB status
     */
    private int mUSB = 0;

    /**
     * File name
     */
    private String mFileName = null;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetGeneralStatus(byte[] data) {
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
        // The length field counts the payload only, so 4 is added for the bytes before it; a
        // shorter array marks the reply invalid, and parsing stops if it cannot hold every field.
        mIsValidateDataLength = (getLength()+4 <= data.length) ? true : false;
        if (data.length < 12 + FILE_NAME_DATA_LENGTH) {
            mIsValidateDataLength = false;
            return;
        }
        // Each field is read as an unsigned byte, so values range 0 to 255 and a wire byte 0xFF
        // becomes 255, not -1.
        mPlayMode       = makeIntFromByte(data, 4);
        mVolume         = makeIntFromByte(data, 5);
        mSelector             = makeIntFromByte(data, 6);
        mPlayStatus     = makeIntFromByte(data, 7);
        mRepeat         = makeIntFromByte(data, 8);
        mRefresh        = makeIntFromByte(data, 9);
        mJukeBox        = makeIntFromByte(data, 10);
        mUSB            = makeIntFromByte(data, 11);
        // The name always spans 32 bytes (offsets 12 to 43); trailing padding bytes stay in the
        // decoded string.
        mFileName       = makeString(data, 12, FILE_NAME_DATA_LENGTH);
    }

    /**
     * <p>Gets an int data from byte array.
     * @param targetBytes
     * @param pos
     * @return data
     * </p>
     */
    protected int makeIntFromByte(byte[] targetBytes, int pos) {
        // Masking with 0xFF turns the signed Java byte into 0..255; for example byte -1 gives 255.
        return targetBytes[pos] & 0xFF;
    }

    /**
     * <p>Gets an string data from byte array.
     * @param targetBytes
     * @param pos
     * @return data
     * </p>
     */
    protected String makeString(byte[] targetBytes, int pos, int length) {
        // Copies exactly length bytes starting at pos; a source array shorter than pos plus length
        // throws ArrayIndexOutOfBoundsException.
        String result = null;
        byte subBytes[] = new byte[length];
        for (int i = 0; i < subBytes.length; i++) {
            subBytes[i] = targetBytes[pos + i];
        }
        try {
            // UTF-8 is always present in Java, so the catch does not run in practice; if it did,
            // null would be returned.
            result = new String(subBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * <p>Gets Play mode.
     * @return mPlayMode
     * </p>
     */
    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * <p>Gets Volume.
     * @return mVolume
     * </p>
     */
    public int getVolume() {
        return mVolume;
    }

    /**
     * <p>Gets Selector.
     * @return mSelector
     * </p>
     */
    public int getSelector() {
        return mSelector;
    }

    /**
     * <p>Gets Playback status.
     * @return mPlayStatus
     * </p>
     */
    public int getPlayStatus() {
        return mPlayStatus;
    }

    /**
     * <p>Gets Repeat status.
     * @return mRepeat
     * </p>
     */
    public int getRepeat() {
        return mRepeat;
    }

    /**
     * <p>Gets Refresh status.
     * @return mRefresh
     * </p>
     */
    public int getRefresh() {
        return mRefresh;
    }

    /**
     * <p>Gets Jukebox status.
     * @return mJukeBox
     * </p>
     */
    public int getJukeBox() {
        return mJukeBox;
    }

    /**
     * <p>Gets USB status.
     * @return mUSB
     * </p>
     */
    public int getUSB() {
        return mUSB;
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
     * <p>Judges the received data format is correct or not
     * @return true or false
     * </p>
     */
    public boolean isValidate() {
        // All four checks must pass: checksum, command id 0x97, the array holding the declared
        // length, and a payload length of exactly 39.
        if (isValidateCheckSum()
                && (getCommandId() == RET_COMMAND_ID)
                && mIsValidateDataLength && (getLength() == DATA_FORMAT_LENGTH)) {
            return true;
        }
        return false;
    }
}
