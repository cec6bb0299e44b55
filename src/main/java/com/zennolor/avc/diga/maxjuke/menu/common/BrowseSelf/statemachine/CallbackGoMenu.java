/*
 * State callback that leaves the browse screen for the menu. execute only runs the base setup and
 * returns false. complete calls requestGoMenu on the fragment, or returns true without doing so
 * when the activity, parameter object or fragment is missing.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackGoMenu extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackGoMenu";
    private static final boolean DEBUG = false;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        return false;
    }

    @Override
    public boolean complete() {
        super.complete();
        MyLog.d(DEBUG, TAG, "complete:");
        if(getActivity() == null || getParamater() == null ||
                getFragment() == null) {
            return true;
        }
        getFragment().requestGoMenu();
        return false;
    }
}
