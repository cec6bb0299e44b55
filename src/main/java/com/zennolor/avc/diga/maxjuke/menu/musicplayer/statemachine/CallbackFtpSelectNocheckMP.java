/*
 * Extends the no-check FTP selection callback. It runs the parent's execute, sets title pattern 2
 * when CheckModelUtil reports FTP support for the model code and region, and returns false. It
 * returns true only when the parameter is null.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpSelectNocheck;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackFtpSelectNocheckMP extends CallbackFtpSelectNocheck {
	private static final String TAG = "CallbackFtpSelect";
	private static final boolean DEBUG = false;

	@Override
	public boolean execute(Activity activity, StateMachineParamBase param) {
		// The parent's return value is not used here, so only a null parameter makes this method
		// return true.
		super.execute(activity, param);
		MyLog.d(DEBUG, TAG, "execute:");

		if (getParamater() == null) {
			return true;
		}

		boolean isFtpSupported = CheckModelUtil.isFtpSupported(getParamater().getMaxModelCode(), getParamater().getMaxApplication()
				.getRegion());

		if (isFtpSupported) {
			// 選択用タイトル
			getParamater().setTitlePattern(2);
		}

		return false;
	}
}
