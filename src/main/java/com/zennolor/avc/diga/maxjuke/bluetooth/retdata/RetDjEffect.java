package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a DJ effect reply (0xA7), payload length 8, no result byte:
 * [4] DJ effect (0 off, 1 on, 2 not supported), [5] phaser 0..9, [6] filter 0..9,
 * [7] sound chopper 0..9, [8] electro echo 0..9, [9] pitch shifter 0..24, [10] harmonizer 0..24,
 * [11] active effect mask, bits 0 to 5 = phaser, filter, sound chopper, electro echo,
 * pitch shifter, harmonizer.
 */
public class RetDjEffect extends RetData {

    private int mDjEffect;
    private int mPhaser;
    private int mDjFilter;
    private int mSoundChopper;
    private int mElectroEcho;
    private int mPitchShifter;
    private int mHarmonizer;
    private int mEnable;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetDjEffect(byte[] data) {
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
        // data[4] is also stored as the result, so getResult equals the DJ effect state. The reads
        // need a frame of at least 12 bytes.
        super.setupData(data);
        mDjEffect     = data[4] & 0xFF;
        mPhaser       = data[5] & 0xFF;
        mDjFilter     = data[6] & 0xFF;
        mSoundChopper = data[7] & 0xFF;
        mElectroEcho  = data[8] & 0xFF;
        mPitchShifter = data[9] & 0xFF;
        mHarmonizer   = data[10] & 0xFF;
        // For example, a mask of 0x21 enables the phaser and the harmonizer only.
        mEnable       = data[11] & 0xFF;
    }

    public int getDjEffect() {
        return mDjEffect;
    }

    public int getPhaser() {
        return mPhaser;
    }

    public int getDjFilter() {
        return mDjFilter;
    }

    public int getSoundChopper() {
        return mSoundChopper;
    }

    public int getElectroEcho() {
        return mElectroEcho;
    }

    public int getPitchShifter() {
        return mPitchShifter;
    }

    public int getHarmonizer() {
        return mHarmonizer;
    }

    /**
     * Bits above 0x20 are read but ignored by every getter.
     */
    public boolean isEnablePhaser() {
        return ((mEnable & 0x01) != 0) ? true : false;
    }

    public boolean isEnableFilter() {
        return ((mEnable & 0x02) != 0) ? true : false;
    }

    public boolean isEnableSoundChopper() {
        return ((mEnable & 0x04) != 0) ? true : false;
    }

    public boolean isEnableElectroEcho() {
        return ((mEnable & 0x08) != 0) ? true : false;
    }

    public boolean isEnablePitchShifter() {
        return ((mEnable & 0x10) != 0) ? true : false;
    }

    public boolean isEnableHarmonizer() {
        return ((mEnable & 0x20) != 0) ? true : false;
    }
}
