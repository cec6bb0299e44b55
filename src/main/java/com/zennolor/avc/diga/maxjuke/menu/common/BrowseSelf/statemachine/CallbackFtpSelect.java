/*
 * Checks the device's capacity before the file-transfer selection screen. execute resets the
 * error, and in demo mode with a request count of 24 or more it sets an error and returns at once.
 * Otherwise it starts a MaxFtpPreCheck with a completion Runnable and blocks in startLock for up
 * to 30000 ms behind a wait dialog. The Runnable stores the remaining memory and registered-song
 * count, compares them against the selected FTP data, sets a string resource id in mError when the
 * transfer would not fit, and releases the lock. complete passes the title and mError to selectFtp
 * and resets mError to 0.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpPreCheck;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

/**
 *
 * ブラウズ・セルフの状態：本画面
 *
 */
public class CallbackFtpSelect extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackFtpSelect";
	private static final boolean DEBUG = false;

	private MaxFtpPreCheck mPreCheck = null;
	/**
	 * Holds 0 for no error; otherwise the pre-check's own error code or a string resource id.
	 */
	private int mError;
    private Runnable mMaxFtpPreCheckComplete = new Runnable() {
    	
		@Override
		public void run() {
	        mError = mPreCheck.getError();
	        // A pre-check error is passed on unchanged, and the capacity values are not stored.
	        if (mError != 0) {
	            releaseLock();
	            return;
	        }
	        
	        long memorySize = mPreCheck.getMaxRemainingMemorySize();
	        int songsCount = mPreCheck.getMaxRegistrationSongsCount();
	        
	        getParamater().setMaxRemainingMemorySize(memorySize);
	        getParamater().setMaxRegistrationSongsCount(songsCount);
	
	        MyLog.d(DEBUG, TAG, "mMaxFtpPreCheckComplete.run: memorySize=" + memorySize);
	        MyLog.d(DEBUG, TAG, "mMaxFtpPreCheckComplete.run: songsCount=" + songsCount);
	
	        long memorySizeSelect = getParamater().getFtpSendData().getSizeSelect(); 
	        // For example, 500 free and 600 selected gives -100, which is below 0, so the memory
	        // error is chosen.
	        if ((memorySize - memorySizeSelect) < 0) {
	        	
	            //容量が足りない
	            mError = R.string.ms_6_1_memoryinsufficientunselectsomesongs;
	            
	            // For the four listed model generations, a transfer-specific message replaces the
	            // generic one; function mode 2 with selector 4 picks the USB variant.
	            if (CheckModelUtil.isMaxDevice2016(getParamater().getMaxModelCode())
	            		|| CheckModelUtil.isMaxDevice2018(getParamater().getMaxModelCode())
	            		|| CheckModelUtil.isMaxDevice2019(getParamater().getMaxModelCode())
	            		|| CheckModelUtil.isMaxDevice2020(getParamater().getMaxModelCode())) {
	            	mError = R.string.ms_6_1_cannot_do_file_transfer_memory_size_over;
	            	if (mPreCheck.getFunctionMode() == 2
	                        && mPreCheck.getSelector() == 4) {
	                    mError = R.string.ms_6_1_cannot_do_file_transfer_usb_size_over;
	                }
	            }
	            
	        } else if (songsCount > StateMachineBrowsSelfParam.getMaxContentCount() 
	        		|| (songsCount + getParamater().getFtpSendData().getCountSelect()) > StateMachineBrowsSelfParam.getMaxContentCount()) {
	        	
	        	// This branch runs when memory fits but the registered count, alone or plus the
	        	// selected count, exceeds the maximum; with a maximum of 100, 90 registered and 15
	        	// selected gives 105. The message then depends on the function mode.
	        	if (mPreCheck.getFunctionMode() == 1) {
	                //登録可能な曲数を超えている
	                mError = R.string.ms_6_1_only8000songsselected;
	            } else if (mPreCheck.getFunctionMode() == 2) {
	                //登録可能な曲数を超えている（本体メモリ）
	                mError = R.string.ms_6_1_cannot_do_file_transfer_maximum_memory;
	                // Within mode 2, selector 4 picks the USB message instead of the main-memory
	                // message.
	                if (mPreCheck.getSelector() == 4) {
	                    //登録可能な曲数を超えている（USB）
	                    mError = R.string.ms_6_1_cannot_do_file_transfer_maximum_usb;
	                }
                } else {
                	//登録可能な曲数を超えている
                    mError = R.string.ms_6_1_only8000songsselected;
                }
	        }

	        // Every path through the Runnable ends in releaseLock, which wakes the execute thread
	        // waiting in startLock.
	        releaseLock();
		}
	};

	@Override
	public boolean execute(Activity activity, StateMachineParamBase paramater) {
		super.execute(activity, paramater);
		MyLog.d(DEBUG, TAG, "execute:");
		if (activity == null || paramater == null
				|| getParamater() == null || getFragment() == null) {
			// バックグランドでアプリが破棄されてから本処理に遷移
			return true;
		}
		
		getParamater().setTitlePattern(0);
		mError = 0;

		// The demo-mode limit skips both the pre-check and the wait; complete still reports the
		// error.
		if (getParamater().isDemoMode() == true // デモモード
				&& getParamater().getMaxApplication().getJukeBoxDemoRequestCount() >= 24) {
			// ファイル転送登録エラー
			mError = R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full;
			
			return false;
		}
		
		// A new pre-check is made on each execute, so the Runnable reads the one started here.
		mPreCheck = new MaxFtpPreCheck();
		// The Runnable is the completion callback. startLock below blocks until it calls
		// releaseLock or 30000 ms pass, and execute then returns with whatever mError holds at
		// that moment.
		mPreCheck.checkFtp(getParamater().getBluetoothManagerService(),
						   getParamater().isDemoMode(),
						   getFragment().getCurrentFunctionMode(),
						   getParamater().getMaxModelCode(),
						   getParamater().getMaxRegionCode(),
						   mMaxFtpPreCheckComplete
						  );
		
		// 事前チェック中はダイアログを表示、完了待ち
		startLock(getFragment().getWaitDialogTagFtpPreCheck(), 30000);
		
		return false;
	}

	@Override
	public boolean complete() {
		super.complete();
		MyLog.d(DEBUG, TAG, "complete:");
		if (getActivity() == null || getParamater() == null
				|| getParamater() == null || getFragment() == null) {
			// バックグランドでアプリが破棄されてから本処理に遷移
			return true;
		}

        getFragment().selectFtp(getParamater().getTitleString(), mError);
        // Resetting to 0 stops the error from carrying over into the next run of this state.
        mError = 0;

		return false;
	}
}
