package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a device status reply (0x81), payload length 12, no result byte:
 * [4] protocol version, [5] model name index, [6] region, [7] current selector,
 * [8] media id, [9] jukebox status, [10-11] total number of music ids,
 * [12-13] number of reserved music, [14-15] currently playing music id.
 * Single bytes are unsigned; the 2-byte values are big-endian.
 */
public class RetDeviceStatusData extends RetData {

    private int mProtocolVersion;
    private int mModelName;
    private int mRegion;
    private int mCurrentSelector;
    private int mMediaId;
    private int mJukeBoxStatus;
    private int mTotalNumberOfMusicId;
    private int mNumberOfReservedMusic;
    private int mCurrentPlayingMusicId;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetDeviceStatusData(byte[] data) {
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
        // data[4] is also stored as the result, so getResult equals the protocol version. The
        // reads need a frame of at least 16 bytes, or ArrayIndexOutOfBoundsException is thrown.
        super.setupData(data);
        mProtocolVersion        = data[4] & 0xFF;
        mModelName              = data[5] & 0xFF;
        mRegion                 = data[6] & 0xFF;
        mCurrentSelector        = data[7] & 0xFF;
        mMediaId                = data[8] & 0xFF;
        mJukeBoxStatus          = data[9] & 0xFF;
        // For example, 0x01 0x2C gives 300. The '+' acts like '|' because the low byte never
        // overlaps the shifted high byte, and the maximum is 65535.
        mTotalNumberOfMusicId   = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        mNumberOfReservedMusic  = ((data[12] & 0xFF) << 8) + (data[13] & 0xFF);
        mCurrentPlayingMusicId  = ((data[14] & 0xFF) << 8) + (data[15] & 0xFF);
    }

    public int getProtocolVersion() {
        return mProtocolVersion;
    }

    public int getModelName() {
        return mModelName;
    }

    public int getRegion() {
        return mRegion;
    }

    public int getCurrentSelector() {
        return mCurrentSelector;
    }

    public int getMediaId() {
        return mMediaId;
    }

    public int getJukeBoxStatus() {
        return mJukeBoxStatus;
    }

    public int getTotalNumberOfMusicId() {
        return mTotalNumberOfMusicId;
    }

    public int getNumberOfReservedMusic() {
        return mNumberOfReservedMusic;
    }

    public int getCurrentPlayingMusicId() {
        return mCurrentPlayingMusicId;
    }
}
