/*
 * Same selection state but with no capacity pre-check: execute sets the title pattern and clears
 * the error, and complete calls selectFtp with the title and an error of 0.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

/**
 *
 * ブラウズ・セルフの状態：本画面
 *
 * このクラスはＦＴＰの事前チェックを省略する。
 */
public class CallbackFtpSelectNocheck extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackFtpSelect";
	private static final boolean DEBUG = false;
	
	/**
	 * Only ever set to 0 in this class, so selectFtp always receives 0.
	 */
	private int mError;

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

        // The fragment receives the same arguments as in the pre-checked state, minus any capacity
        // error.
        getFragment().selectFtp(getParamater().getTitleString(), mError);
        mError = 0;

		return false;
	}
}
