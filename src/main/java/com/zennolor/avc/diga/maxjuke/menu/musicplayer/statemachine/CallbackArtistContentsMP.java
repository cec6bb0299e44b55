/*
 * Extends the artist-contents callback for the music player. It runs the parent's execute and
 * returns true when the parent cancels or the parameter is null. If CheckModelUtil reports FTP
 * support for the model code and region, it sets title pattern 1. Otherwise it returns false.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtistContents;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackArtistContentsMP extends CallbackArtistContents {
	private static final String TAG = CallbackArtistContentsMP.class.getSimpleName();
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

		if (isFtpSupported()) {
			// ブラウズ用タイトル
			getParamater().setTitlePattern(1);
		}

		return false;
	}

	@Override
	protected boolean isFtpSupported() {
		// execute reaches this only after its null check, so getParamater() is non-null here.
		return CheckModelUtil.isFtpSupported(getParamater().getMaxModelCode(), getParamater().getMaxApplication().getRegion());
	}
}
