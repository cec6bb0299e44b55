package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Reads only the shared result code and maps it to host, guest or not in jukebox mode.
 */
public class RetJBBTDeviceTypeData extends RetData {

    private static boolean DEBUG = false;
    private static final String TAG = RetJBBTDeviceTypeData.class.getSimpleName();
    /**
     * Device type
     */
    private static final int RESULT_HOST_DEVICE = 0;
    private static final int RESULT_GUEST_DEVICE = 1;
    private static final int RESULT_NOT_JUKEBOX_MODE = 2;

    public RetJBBTDeviceTypeData(byte[] data) {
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
    }

    /**
     * <p>judge whether the device is not in jukebox mode.
     * </p>
     */
    public boolean isNotJukeBoxMode() {
        // Each of these tests one result value, so at most one of the three returns true; any
        // other result makes all three false.
        return (mResult == RESULT_NOT_JUKEBOX_MODE) ? true : false;
    }
    
    /**
     * <p>judge device.
     * </p>
     */
    public boolean isMaster() {
        return (mResult == RESULT_HOST_DEVICE) ? true : false;
    }

    public boolean isGuest() {
        return (mResult == RESULT_GUEST_DEVICE) ? true : false;
    }
}
