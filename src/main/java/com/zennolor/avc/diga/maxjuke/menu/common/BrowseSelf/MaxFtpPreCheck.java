/*
 * Runs a chain of Bluetooth SPP queries to decide whether a file transfer to the device may start
 * and, if it may, how much room the device has. checkFtp checks the mode and the service, arms a
 * 30-second timer, then asks for general status. Each listener handles one reply, detaches itself
 * on success and sends the next request, in the order general status, FTP start, memory size,
 * track info. A failure stores a string resource id in mError and ends the chain through
 * checkFinished, which posts the caller's Runnable on the main thread. The caller then reads the
 * getters, and in demo mode each step fills fixed values without sending anything.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFtpStartErrorMsgData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMemorySizeData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetTrackInfoData;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class MaxFtpPreCheck {
    private static final String TAG = "MaxFtpPreCheck";
    private static final boolean DEBUG = false;
    /*************************************************************************
     * Constants for timeout
     *************************************************************************/
    private static final long TIMEOUT_PERIOD = 30000;

    /*************************************************************************
     * Constants for function mode
     *************************************************************************/
    public static final int FUNCTION_MODE_UNKNOWN = 0;
    /**
     * checkFtp accepts only this mode and FUNCTION_MODE_JUKEBOX_REQUEST; any other value,
     * including FUNCTION_MODE_UNKNOWN, is rejected before any command is sent.
     */
    public static final int FUNCTION_MODE_MUSIC_PLAYER = 1;
    public static final int FUNCTION_MODE_JUKEBOX_REQUEST = 2;

    /*************************************************************************
     * Constants for Error Message
     *************************************************************************/
    public static final int ERROR_MESSAGE_FTP_NOT_SUPPORTED = R.string.ms_6_1_file_transfer_not_supported;
    public static final int ERROR_MESSAGE_FTP_TRANSFER = R.string.ms_6_1_transfererror;
    private static final int ERROR_MESSAGE_FTP_IN_RECORDING_PROGRESS = R.string.ms_6_1_recording_in_progress;
    /**
     * Set by the timeout task, so the caller sees this message whenever the chain does not finish
     * within TIMEOUT_PERIOD.
     */
    private static final int ERROR_MESSAGE_FTP_SYSTEM_BUSY = R.string.ms_6_1_genral_reading_status;
    public static final int ERROR_MESSAGE_FTP_USB_NO_DEVICE = R.string.ms_6_1_genral_status_no_device;
    private static final int ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER = R.string.ms_6_1_cannot_do_file_transfer;
    private static final int ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER_JUKE_ON = R.string.ms_6_1_cannot_do_file_transfer_juke_on;
    public static final int ERROR_MESSAGE_FTP_JUKEBOX_REQUEST_FULL = R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full;
    /**
     * Used when the device reports a selector other than 2 or 4 while a jukebox request is
     * checked.
     */
    private static final int ERROR_MESSAGE_FTP_SELECTOR_MISMATCH = R.string.ms_6_1_error_selector_mismatch;

    /*************************************************************************
     * Properties
     *************************************************************************/
    private MaxBluetoothManagerService mBluetoothManagerService;
    private int mFunctionMode;
    private int mModelName;
    private int mRegionCode;
    private boolean mIsDemoMode;
    /**
     * Message id chosen per model in checkFtp and used for every generic rejection in the chain.
     */
    private int mErrorMessageFtpCannotDoFileTransfer = ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER;
    private Runnable mCallback;
    /**
     * Created for each check and cancelled and set to null by checkFinished, so null means no
     * timeout is pending.
     */
    private Timer mTimeout = null;

    // for result
    private long mMaxRemainingMemorySize;
    private int mMaxRegistrationSongsCount;
    /**
     * Source reported by the device in its general status, or fixed in demo mode (2 or 4, as in
     * getGeneralStatus). It is sent as the single parameter byte of the memory-size request.
     */
    private int mSelector;
    /**
     * Zero when the chain completes without a rejection, otherwise the string resource id of the
     * message to show.
     */
    private int mError = 0;

    /*************************************************************************
     * Getter
     *************************************************************************/
    public long getMaxRemainingMemorySize() {
        return mMaxRemainingMemorySize;
    }

    public int getMaxRegistrationSongsCount() {
        return mMaxRegistrationSongsCount;
    }

    public int getError() {
        return mError;
    }

    public int getSelector() {
        return mSelector;
    }

    public int getFunctionMode() {
        return mFunctionMode;
    }

    /*************************************************************************
     * functions
     *************************************************************************/

    public void checkFtp(MaxBluetoothManagerService bluetoothManagerService, boolean isDemoMode, int functionMode,
                         int modelName, int regionCode, Runnable callback) {
        // Every later step reads these fields, so they are stored before any request is sent.
        mBluetoothManagerService = bluetoothManagerService;
        mIsDemoMode = isDemoMode;
        mFunctionMode = functionMode;
        mModelName = modelName;
        mRegionCode = regionCode;
        // Choose the "cannot do file transfer" message by model generation.
        if(CheckModelUtil.isMaxDevice2015(mModelName) || CheckModelUtil.isMaxDeviceBefore2014(mModelName)) {
            mErrorMessageFtpCannotDoFileTransfer = ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER;
        } else if(CheckModelUtil.isMaxDevice2016(mModelName) || CheckModelUtil.isMaxDevice2018(mModelName)|| CheckModelUtil.isMaxDevice2019(mModelName)|| CheckModelUtil.isMaxDevice2020(mModelName)) {
            mErrorMessageFtpCannotDoFileTransfer = ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER_JUKE_ON;
        } else {
            mErrorMessageFtpCannotDoFileTransfer = ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER_JUKE_ON;
        }
        mCallback = callback;

        // An unsupported mode ends the check before the timer exists, so checkFinished finds
        // mTimeout null and only posts the callback.
        if((mFunctionMode != FUNCTION_MODE_MUSIC_PLAYER) && (mFunctionMode != FUNCTION_MODE_JUKEBOX_REQUEST)) {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            checkFinished();
            return;
        }

        if(mBluetoothManagerService == null) {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            checkFinished();
            return;
        }

        // The timer runs on its own thread, so the timeout path can reach checkFinished from a
        // thread other than the Bluetooth reply thread.
        mTimeout = new Timer();
        mTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Detaches the memory-size and track-info listeners, the two steps that retry in a
                // loop, before reporting the busy message.
                mError = ERROR_MESSAGE_FTP_SYSTEM_BUSY;
                mBluetoothManagerService.setMaxSppProtocolMemorySizeListener(null);
                mBluetoothManagerService.setMaxSppProtocolTrackInfoListener(null);
                checkFinished();
            }
        }, TIMEOUT_PERIOD);

        // Starts the chain. Every later request is sent from inside the reply listener of the step
        // before it.
        getGeneralStatus();
    }

    /**
     * Cancels the timeout first so it cannot report a second time, then posts the callback to the
     * main looper. The callback therefore runs on the UI thread whether the timer, a reply
     * listener or checkFtp itself ended the check.
     */
    private void checkFinished() {
        if(mTimeout != null) {
            mTimeout.cancel();
            mTimeout = null;
        }
        new Handler(Looper.getMainLooper()).post(mCallback);
    }

    /**
     * Third step, reached only after general status passes. The reply arrives in
     * mFtpStartListener.
     */
    private void checkFtpStart() {
        MyLog.d(DEBUG, TAG, "checkFtpStart: ");
        if(mIsDemoMode) {
            getDeviceMemorySize();
        } else {
            mBluetoothManagerService.setMaxSppProtocolFtpStartListener(mFtpStartListener);
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetFtpStart, new byte[]{(byte) 0x00, (byte) 0x00});
            MyLog.d(DEBUG, TAG, "checkFtpStart: COMMAND_ID_SetFtpStart");
        }
    }

    /**
     * First step. In demo mode it picks the selector from model and region and moves straight on
     * without contacting the device.
     */
    private void getGeneralStatus() {
        if(mIsDemoMode) {
            // demo selector: 4 = USB, 2 = internal memory
            if(CheckModelUtil.isNoSupportInternalMemory(mModelName, mRegionCode)) {
                mSelector = 4;
            } else {
                mSelector = 2;
            }
            checkFtpStart();
        } else {
            // checkFtp has already rejected a null service before calling this, so this return is
            // not reached from checkFtp.
            if(mBluetoothManagerService == null) {
                return;
            }
            // The listener is registered before the command is sent so that the reply is not
            // missed.
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(mGeneralStatusListener);
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
            MyLog.d(DEBUG, TAG, "getGeneralStatus: COMMAND_ID_GetGeneralStatus");
        }
    }

    /**
     * Checks for 2015 models: only music-player mode is allowed, the jukebox must not be 1, and
     * the play status passed in must be 2 or 3. For example, jukeBox 0 with status 2 passes, and
     * status 1 sets the generic error.
     */
    private boolean checkGeneralStatusModel2015(int jukeBox, int reservationStatus) {

        if(mFunctionMode != FUNCTION_MODE_MUSIC_PLAYER) {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            return false;
        }

        if(jukeBox == 1) {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            return false;
        }

        if((reservationStatus == 2) ||
                (reservationStatus == 3)) {
            return true;
        } else {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            return false;
        }
    }

    /**
     * Checks for 2016 to 2020 models. Music-player mode passes unless the jukebox is 1. A jukebox
     * request passes only if FTP is supported for the selector, the jukebox is not 0, the selector
     * is 2 or 4, and USB reads 1 when the selector is 4. For example, jukeBox 1, selector 4 and
     * usb 0 gives the USB no-device message.
     */
    private boolean checkGeneralStatusModel2016(int jukeBox, int usb) {
        if(mFunctionMode == FUNCTION_MODE_MUSIC_PLAYER) {
            if(jukeBox == 1) {
                mError = mErrorMessageFtpCannotDoFileTransfer;
                return false;
            } else {
                return true;
            }
        }


        if(! CheckModelUtil.isFtpSupported(mModelName, mRegionCode, mSelector)) {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            return false;
        }

        if(mFunctionMode == FUNCTION_MODE_JUKEBOX_REQUEST) {
            if(jukeBox == 0) {
                mError = mErrorMessageFtpCannotDoFileTransfer;
                return false;
            }
        } else {
            mError = mErrorMessageFtpCannotDoFileTransfer;
            return false;
        }

        if((mSelector != 2) && (mSelector != 4)) {
            mError = ERROR_MESSAGE_FTP_SELECTOR_MISMATCH;
            return false;
        }

        if(mSelector == 4) {
            if(usb != 1) {
                mError = ERROR_MESSAGE_FTP_USB_NO_DEVICE;
                return false ;
            }
        }

        return true;
    }


    private MaxBluetoothManagerService.IMaxSppProtocolFtpStartListener mFtpStartListener = new MaxBluetoothManagerService.IMaxSppProtocolFtpStartListener() {
        @Override
        public void retFtpStart(byte[] param) {
            MyLog.d(DEBUG, TAG, "retFtpStart: ");

            // Parses the device's answer to SetFtpStart. Only result codes 1, 4, 5 and 6 map to an
            // error; any other code leaves mError unchanged.
            RetFtpStartErrorMsgData ftpStartData = new RetFtpStartErrorMsgData(param);

            // Detached before acting, so only the first FTP-start reply is handled.
            mBluetoothManagerService.setMaxSppProtocolFtpStartListener(null);

            int result = ftpStartData.getResult();
            switch (result) {
                case 1 :
                    mError = ERROR_MESSAGE_FTP_IN_RECORDING_PROGRESS;
                    break;
                case 4 :
                    mError = ERROR_MESSAGE_FTP_JUKEBOX_REQUEST_FULL;
                    break;
                case 5 :
                    mError = ERROR_MESSAGE_FTP_NOT_SUPPORTED;
                    break;
                case 6 :
                    mError = ERROR_MESSAGE_FTP_TRANSFER;
                    break;
            }

            // mError is still 0 here unless a code above set it, so zero continues to the
            // memory-size step.
            if(mError != 0) {
                checkFinished();
            } else {
                getDeviceMemorySize();
            }
        }
    };

    private MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener mGeneralStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
        @Override
        public void retGeneralStatus(byte[] param) {
            MyLog.d(DEBUG, TAG, "retGeneralStatus: ");

            RetGeneralStatus data = new RetGeneralStatus(param);
            // Stored before the model checks because checkGeneralStatusModel2016 passes it to
            // isFtpSupported, and the memory-size request later sends it.
            mSelector = data.getSelector();

            int usb = data.getUSB();


            // The model decides which rule set applies. 2015 models pass the play status as the
            // reservation status.
            if(CheckModelUtil.isMaxDevice2015(mModelName)) {
                if(!checkGeneralStatusModel2015(data.getJukeBox(), data.getPlayStatus())) {
                    checkFinished();
                    return;
                }

            } else if(CheckModelUtil.isMaxDevice2016(mModelName) || CheckModelUtil.isMaxDevice2018(mModelName)|| CheckModelUtil.isMaxDevice2019(mModelName)|| CheckModelUtil.isMaxDevice2020(mModelName)) {
                if(!checkGeneralStatusModel2016(data.getJukeBox(), usb )) {
                    checkFinished();
                    return;
                }
            } else {
                // Models outside both groups are rejected with the generic message.
                mError = mErrorMessageFtpCannotDoFileTransfer;
                checkFinished();
                return;
            }

            // On a passing status the listener is detached before the chain moves on to the FTP
            // start step.
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(null);

            checkFtpStart();
        }

    };

    private void getDeviceMemorySize() {
        if(mIsDemoMode) {
            // Fixed demo value used in place of a device reply.
            mMaxRemainingMemorySize = 2147483648L;
            getDeviceTrackInfo();
        } else {
            byte[] param = new byte[1];
            // The selector is narrowed to one byte as the only parameter of the request.
            param[0] = (byte)mSelector;
            mBluetoothManagerService.setMaxSppProtocolMemorySizeListener(mMemorySizeListener);
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMemorySize, param);
            MyLog.d(DEBUG, TAG, "getGeneralStatus: COMMAND_ID_GetMemorySize");
        }
    }

    private MaxBluetoothManagerService.IMaxSppProtocolMemorySizeListener mMemorySizeListener = new MaxBluetoothManagerService.IMaxSppProtocolMemorySizeListener() {
        @Override
        public void retMemorySize(byte[] param) {
            MyLog.d(DEBUG, TAG, "retMemorySize: ");
            // A null reply ends the check with the generic message instead of retrying.
            if(param == null) {
                mError = mErrorMessageFtpCannotDoFileTransfer;
                checkFinished();
                return;
            }

            RetMemorySizeData memorySizeData = new RetMemorySizeData(param);

            // Reset before checking validity, so an invalid reply leaves the size at 0 while the
            // request is retried.
            mMaxRemainingMemorySize = 0;

            MyLog.d(DEBUG, TAG, "retMemorySize: Result='" + memorySizeData.getResult() + "'");

            if(memorySizeData.isValidate() && (memorySizeData.getResult() == 0)) {
                mMaxRemainingMemorySize = memorySizeData.getDeviceMemorySize();

                mBluetoothManagerService.setMaxSppProtocolMemorySizeListener(null);
                MyLog.v(DEBUG, TAG,
                        "mMemorySizeListener.retMemorySize: mMaxRemainingMemorySize='" + mMaxRemainingMemorySize + "'");
                getDeviceTrackInfo();
            }  else {
                // Blocks the thread that delivered the reply for 200 ms, then resends the same
                // request. The listener stays registered, so the next reply comes back here; the
                // loop ends on a valid result of 0 or when the timeout fires.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Nothing
                }

                MyLog.d(DEBUG, TAG, "retMemorySize: retry !");
                byte[] param2 = new byte[1];
                param2[0] = (byte)mSelector;
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMemorySize, param2);
            }
        }
    };

    private void getDeviceTrackInfo() {
        if(mIsDemoMode) {
            // Fixed demo count. Demo mode ends the chain here with mError forced to 0.
            mMaxRegistrationSongsCount = 512;
            mError = 0;
            checkFinished();
        } else {
            mBluetoothManagerService.setMaxSppProtocolTrackInfoListener(mTrackInfoListener);
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetTrackInfo, null);
            MyLog.d(DEBUG, TAG, "getDeviceTrackInfo: COMMAND_ID_GetTrackInfo");
        }
    }

    private MaxBluetoothManagerService.IMaxSppProtocolTrackInfoListener mTrackInfoListener = new MaxBluetoothManagerService.IMaxSppProtocolTrackInfoListener() {
        @Override
        public void retTrackInfo(byte[] param) {
            MyLog.d(DEBUG, TAG, "retTrackInfo: ");

            // A null reply ends the check with the generic message.
            if(param == null){
                mError = mErrorMessageFtpCannotDoFileTransfer;
                checkFinished();
                return;
            }

            RetTrackInfoData trackInfoData = new RetTrackInfoData(param);

            // Reset first so an invalid reply leaves 0 while the request is retried.
            mMaxRegistrationSongsCount = 0;

            if(trackInfoData.isValidate()) {
                mMaxRegistrationSongsCount = trackInfoData.getDeviceTrackInfo();
                mBluetoothManagerService.setMaxSppProtocolTrackInfoListener(null);
                MyLog.v(DEBUG, TAG, "IMaxSppProtocolTrackInfoListener.retTrackInfo: mMaxRegistrationSongsCount='" + mMaxRegistrationSongsCount + "'");
                checkFinished();
            }  else {
                // Same retry as the memory-size step: wait 200 ms, then resend with the listener
                // still registered, until a valid reply arrives or the timeout fires.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Nothing
                }
                MyLog.d(DEBUG, TAG, "retTrackInfo: retry !");
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetTrackInfo, null);
            }
        }
    };
}
