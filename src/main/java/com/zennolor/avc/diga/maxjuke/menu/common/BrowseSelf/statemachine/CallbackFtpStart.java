/*
 * Runs an FTP pre-check on the selected songs, then gives the result to the fragment to start the
 * transfer. execute clears the error, starts a MaxFtpPreCheck with device, mode, model and region
 * data and the mMaxFtpPreCheckComplete Runnable, and holds a wait lock for up to 30 seconds. The
 * Runnable stores the remaining memory and the registered count in the parameter object, checks
 * the selection against them, picks an error and releases the lock. complete passes that error,
 * the stored values and the selector to startFtp.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpPreCheck;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackFtpStart extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackFtpStart";
    private static final boolean DEBUG = false;

    /**
     * 0 means no error; otherwise it holds the pre-check's error code or a string resource id
     * picked in the Runnable, and complete reads it.
     */
    private int mError;
    /**
     * Overwritten only when the pre-check reports function mode 2, and never reset in execute, so
     * it keeps its last value between runs.
     */
    private int mSelector = 2; //Default Memory

    private MaxFtpPreCheck mPreCheck = null;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        boolean result;

        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        // If the context is missing, it returns true without starting a pre-check or a lock.
        if(activity == null || param == null || getParamater() == null ||
                getFragment() == null) {
            result = true;

        } else {
            getParamater().setTitlePattern(0);

            // Error ステート用のチェック
            mError = 0;

            // イベント受信 初期化
            mPreCheck = new MaxFtpPreCheck();

            mPreCheck.checkFtp(
                    getParamater().getBluetoothManagerService(),
                    getParamater().isDemoMode(),
                    getFragment().getCurrentFunctionMode(),
                    getParamater().getMaxModelCode(),
                    getParamater().getMaxRegionCode(),
                    mMaxFtpPreCheckComplete);

            //wait
            String tag; int delayMillisonds;
            tag = getFragment().getWaitDialogTagFtpPreCheck();
            delayMillisonds = 30 * 1000;    //TIMEOUT:30sec
            // Every path through mMaxFtpPreCheckComplete.run ends in releaseLock, whether it hits
            // an error or not.
            startLock(tag, delayMillisonds);

            result = false;
        }

        return result;
    }

    @Override
    public boolean complete() {
        super.complete();
        MyLog.d(DEBUG, TAG, "complete:");

        if(getActivity() == null || getParamater() == null ||
                getFragment() == null) {
            return true;
        }

        getFragment().startFtp(getParamater().getMaxModelCode(),
                mError,
                getParamater().getMaxRemainingMemorySize(),
                getParamater().getMaxRegistrationSongsCount(),
                mSelector);

        // Reset so a later complete does not reuse this run's error.
        mError = 0; //Clear

        return false;
    }

    private Runnable mMaxFtpPreCheckComplete = new Runnable() {
        @Override
        public void run() {
            mError = mPreCheck.getError();

            // A nonzero pre-check error skips the size and count checks and stays in mError.
            if (mError != 0) {
                releaseLock();
                return;
            }

            if (mPreCheck.getFunctionMode() == 2) {
                mSelector = mPreCheck.getSelector();
            }

            long memorySize = mPreCheck.getMaxRemainingMemorySize();
            int  songsCount = mPreCheck.getMaxRegistrationSongsCount();

            getParamater().setMaxRemainingMemorySize(memorySize);
            getParamater().setMaxRegistrationSongsCount(songsCount);

            MyLog.d(DEBUG, TAG, "mMaxFtpPreCheckComplete.run: memorySize=" + memorySize);
            MyLog.d(DEBUG, TAG, "mMaxFtpPreCheckComplete.run: songsCount=" + songsCount);

            // Memory is checked first, and the count only if memory fits. For example, 500
            // remaining minus 600 selected gives -100, so the memory error wins even if the count
            // would also overflow.
            if(memorySize - getParamater().getFtpSendData().getSizeSelect() < 0){
                mError = R.string.ms_6_1_memoryinsufficientunselectsomesongs;

                // 2016y-2020y機種はエラー表示を変更する
                if(CheckModelUtil.isMaxDevice2016(getParamater().getMaxModelCode())||
                   CheckModelUtil.isMaxDevice2018(getParamater().getMaxModelCode())||
                   CheckModelUtil.isMaxDevice2019(getParamater().getMaxModelCode())||
                   CheckModelUtil.isMaxDevice2020(getParamater().getMaxModelCode()) ) {
                    // The 2016 to 2020 model checks replace the generic message, and function mode
                    // 2 with selector 4 takes the USB variant.
                    mError = R.string.ms_6_1_cannot_do_file_transfer_memory_size_over;
                    if(mPreCheck.getFunctionMode() == 2){
                        if(mPreCheck.getSelector() == 4){
                            mError = R.string.ms_6_1_cannot_do_file_transfer_usb_size_over;
                        }
                    }
                }

            } else if(songsCount + getParamater().getFtpSendData().getCountSelect()  > StateMachineBrowsSelfParam.getMaxContentCount()) {
                // Reached when registered plus selected exceeds the maximum, and equal passes. For
                // example, 100 + 5 = 105 > 104. Mode 1 and modes other than 2 share one message.
                if(mPreCheck.getFunctionMode() == 1) {
                    mError = R.string.ms_6_1_only8000songsselected;
                } else if(mPreCheck.getFunctionMode() == 2) {
                    mError = R.string.ms_6_1_cannot_do_file_transfer_maximum_memory;
                    if(mPreCheck.getSelector() == 4){
                        mError = R.string.ms_6_1_cannot_do_file_transfer_maximum_usb;
                    }
                } else {
                    mError = R.string.ms_6_1_only8000songsselected;
                }
            }

            releaseLock();
        }
    };

}
