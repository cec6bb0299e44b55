/*
 * Extends the FTP selection callback. It runs the parent's execute and returns true on cancel or
 * when the parameter is null. It then sets title pattern 2 when CheckModelUtil reports FTP support
 * for the parameter's model code and region, and returns false.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpSelect;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackFtpSelectMP extends CallbackFtpSelect {
	private static final String TAG = CallbackFtpSelectMP.class.getSimpleName();
	private static final boolean DEBUG = false;

	@Override
	public boolean execute(Activity activity, StateMachineParamBase param) {
		boolean isCancel = super.execute(activity, param);
		if (isCancel) {
			return true;
		}

		MyLog.d(DEBUG, TAG, "execute:");

		if (getParamater() == null) {
			return true;
		}

		// The support check is inline here rather than in an override, and selects pattern 2
		// instead of the browsing pattern 1.
		boolean isFtpSupported = CheckModelUtil.isFtpSupported(getParamater().getMaxModelCode(), getParamater().getMaxApplication()
				.getRegion());

		if (isFtpSupported) {
			// 選択用タイトル
			getParamater().setTitlePattern(2);
		}

		return false;
	}
}
