package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a sound set reply (0x94), payload length 8, no result byte:
 * [4] preset EQ 0..32, [5] bass, [6] middle, [7] treble (each 0..8 for -4..+4),
 * [8] surround (1 on), [9] D.Bass 0..6, [10] D.Bass beat (1 on), [11] volume 0..50.
 */
public class RetSoundSet extends RetData {

    private int mPreset;
    private int mBass;
    private int mMid;
    private int mTreble;
    private int mSurround;
    private int mDBass;
    private int mDBassBeat;
    private int mVolume;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetSoundSet(byte[] data) {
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
        // There is no result byte, so the fields start at [4] and all eight are always read. An
        // array shorter than 12 bytes throws ArrayIndexOutOfBoundsException.
        mPreset    = data[4] & 0xFF;
        // The raw 0..8 is kept here and for middle and treble. Subtract 4 for the level, so 6
        // means +2.
        mBass      = data[5] & 0xFF;
        mMid       = data[6] & 0xFF;
        mTreble    = data[7] & 0xFF;
        mSurround  = data[8] & 0xFF;
        mDBass     = data[9] & 0xFF;
        mDBassBeat = data[10] & 0xFF;
        mVolume    = data[11] & 0xFF;
    }

    public int getPreset() {
        return mPreset;
    }

    public int getBass() {
        return mBass;
    }

    public int getMid() {
        return mMid;
    }

    /**
     * Returns the treble value despite the spelling of the name.
     */
    public int getTeble() {
        return mTreble;
    }

    public int getSurround() {
        return mSurround;
    }

    public int getDBass() {
        return mDBass;
    }

    public int getDBassBeat() {
        return mDBassBeat;
    }

    public int getVolume() {
        return mVolume;
    }
}
