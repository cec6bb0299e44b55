/*
 * State callback that starts playback. execute only checks its inputs, and complete hands the
 * whole parameter object to the fragment's playMusic.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackPlayMusic extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackPlayMusic";
    private static final boolean DEBUG = false;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        boolean result = false;

        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        // Returns true when the activity, param, parameter object or fragment is missing, and
        // false otherwise. Nothing else is set up here.
        if(activity == null || param == null
                || getParamater() == null
                || getFragment() == null) {
            result = true;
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

        // The parameter object is passed whole, not as single fields.
        getFragment().playMusic(getParamater());

        return false;
    }
}
