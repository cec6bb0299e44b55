package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a karaoke effect reply: seven setting bytes at offsets 4 to 10 and a support bitmask at
 * offset 11.
 */
public class RetKaraokeEffect extends RetData {
    /**
     * Karaoke Effect
    */
    public static final int RESULT_KARAOKE_EFFECT_NOT_SUPPORTED  = 2;
    public static final int RESULT_KARAOKE_EFFECT_ON                   = 1;

    /**
     * Vocal Cancel
     */
    public static final int RESULT_VOCAL_CANCEL_OFF  = 0;
    public static final int RESULT_VOCAL_CANCEL1             = 1;
    public static final int RESULT_VOCAL_CANCEL2             = 2;
    public static final int RESULT_VOCAL_CANCEL3             = 3;
    public static final int RESULT_VOCAL_CANCEL_L            = 4;
    public static final int RESULT_VOCAL_CANCEL_R            = 5;
    public static final int RESULT_VOCAL_CANCEL_LR   = 6;

    /**
     * Echo
     */
    public static final int RESULT_ECHO_LEVEL_OFF            = 0;
    public static final int RESULT_ECHO_LEVEL_ONE            = 1;
    public static final int RESULT_ECHO_LEVEL_TWO            = 2;
    public static final int RESULT_ECHO_LEVEL_THREE  = 3;
    public static final int RESULT_ECHO_LEVEL_FOUR   = 4;

    /**
     * Key Control
     */
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_SIX               = 0;
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_FIVE      = 1;
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_FOUR      = 2;
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_THREE     = 3;
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_TWO               = 4;
    public static final int RESULT_KEY_CONTROL_LEVEL_MINUS_ONE               = 5;
    public static final int RESULT_KEY_CONTROL_LEVEL_ZERO            = 6;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_ONE                = 7;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_TWO        = 8;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_THREE      = 9;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_FOUR       = 10;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_FIVE       = 11;
    public static final int RESULT_KEY_CONTROL_LEVEL_PLUS_SIX        = 12;

    /**
     * Tempo
     */
    public static final int RESULT_TEMPO_LEVEL_MINUS_TWO     = 0;
    public static final int RESULT_TEMPO_LEVEL_MINUS_ONE             = 1;
    public static final int RESULT_TEMPO_LEVEL_ZERO          = 2;
    public static final int RESULT_TEMPO_LEVEL_PLUS_ONE              = 3;
    public static final int RESULT_TEMPO_LEVEL_PLUS_TWO              = 4;

    /**
     * BGM
     */
    public static final int RESULT_BGM_OFF           = 0;
    public static final int RESULT_BGM1                      = 1;
    public static final int RESULT_BGM2                      = 2;
    public static final int RESULT_BGM3                      = 3;
    public static final int RESULT_BGM4                      = 4;

    /**
     * MIC EQ
     */
    public static final int RESULT_MIC_EQ_SINGING    = 0;
    public static final int RESULT_MIC_EQ_SPEECH             = 1;

    private int mKaraokeEffect;
    private int mVocalCancel;
    private int mEcho;
    private int mKeyControl;
    private int mTempo;
    private int mBgm;
    private int mMicEq;
    private int mSupport;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetKaraokeEffect(byte[] data) {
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

        // All fields are unsigned bytes read with no length check, so an array shorter than 12
        // bytes throws.
        mKaraokeEffect = data[4] & 0xFF;
        mVocalCancel  = data[5] & 0xFF;
        mEcho         = data[6] & 0xFF;
        mKeyControl   = data[7] & 0xFF;
        mTempo        = data[8] & 0xFF;
        mBgm          = data[9] & 0xFF;
        mMicEq        = data[10] & 0xFF;
        // Bits 0 to 5 of this byte flag support for vocal cancel, echo, key control, tempo, BGM
        // and MIC EQ in that order; 0x2D means vocal cancel, key control, tempo and MIC EQ are
        // supported.
        mSupport      = data[11] & 0xFF;
    }

    /**
     * <p>Gets Karaoke Effect.
     * @return mKaraokeEffect
     * </p>
     */
    public int getKaraokeEffect() {
        return mKaraokeEffect;
    }

    /**
     * <p>Gets Vocal Cancel.
     * @return mVocalCancel
     * </p>
     */
    public int getVocalCancel() {
        return mVocalCancel;
    }

    /**
     * <p>Gets Echo(Mic Reverb).
     * @return mEcho
     * </p>
     */
    public int getEcho() {
        return mEcho;
    }

    /**
     * <p>Gets Key Control
     * @return mKeyControl
     * </p>
     */
    public int getKeyControl() {
        return mKeyControl;
    }

    /**
     * <p>Gets Tempo
     * @return mTempo
     * </p>
     */
    public int getTempo() {
        return mTempo;
    }

    /**
     * <p>Gets BGM
     * @return mBgm
     * </p>
     */
    public int getBgm() {
        return mBgm;
    }

    /**
     * <p>Gets MIC EQ
     * @return mMicEq
     * </p>
     */
    public int getMicEq() {
        return mMicEq;
    }

    /**
     * <p>Get whether to support Vocal Cancel or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableVocalCancel() {
        // The support tests are independent of the stored setting values; a feature can report a
        // level even when its bit is clear.
        return ((mSupport & 0x01) != 0) ? true : false;
    }

    /**
     * <p>Get whether to support Echo(Mic Reverb) or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableEcho() {
        return ((mSupport & 0x02) != 0) ? true : false;

    }

    /**
     * <p>Get whether to support Key Control or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableKeyControl() {
        return ((mSupport & 0x04) != 0) ? true : false;
    }

    /**
     * <p>Get whether to support Tempo or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableTempo() {
        return ((mSupport & 0x08) != 0) ? true : false;
    }

    /**
     * <p>Get whether to support BGM or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableBgm() {
        return ((mSupport & 0x10) != 0) ? true : false;
    }

    /**
     * <p>Get whether to support MIC EQ or not
     * @return true if supported
     * </p>
     */
    public boolean isEnableMicEq() {
        return ((mSupport & 0x20) != 0) ? true : false;
    }

}
