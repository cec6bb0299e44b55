package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a battery status reply (0xA6), payload length 4, no result byte:
 * [4] percent 0..100, [5] mode (1 charging), [6] charge status (1 charging),
 * [7] error (0 none, 1 communication error, 2 temperature error).
 */
public class RetBatteryStatus extends RetData {

    private int mPercent;
    private int mMode;
    private int mChargeStatus;
    private int mError;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetBatteryStatus(byte[] data) {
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
        // super.setupData also stores data[4] as the result, so getResult returns the percent
        // here. Reading [4..7] needs a frame of at least 8 bytes, or
        // ArrayIndexOutOfBoundsException is thrown.
        super.setupData(data);
        mPercent      = data[4] & 0xFF;
        mMode         = data[5] & 0xFF;
        mChargeStatus = data[6] & 0xFF;
        mError        = data[7] & 0xFF;
    }

    public int getPercent() {
        return mPercent;
    }

    public int getMode() {
        return mMode;
    }

    public int getChargeStatus() {
        return mChargeStatus;
    }

    public int getError() {
        return mError;
    }
}
