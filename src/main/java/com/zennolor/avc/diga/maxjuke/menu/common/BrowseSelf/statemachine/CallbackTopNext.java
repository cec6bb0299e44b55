/*
 * Turns a choice on the top screen into the next browse event. execute only resets the title
 * pattern. complete reads the select id and sends the artists, albums or songs event to the
 * fragment, with the parameter object attached.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

public class CallbackTopNext extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackTopNext";
    private static final boolean DEBUG = false;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        boolean result = false;

        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        if(activity == null || param == null || getParamater() == null ||
                getFragment() == null) {
            MyLog.d(DEBUG, TAG, "execute: param is null.");
            result = true;
        } else {
            getParamater().setTitlePattern(0);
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

        //次のイベント送信
        int selectID = getParamater().getSelectId();
        // Id 0 selects artists and 1 selects albums. Every other value, including a negative or
        // out-of-range id, falls to songs. For example, an id of 2 or 7 both send
        // EVENT_SELECT_SONGS.
        switch (selectID) {
            case 0:
                getFragment().sendEvent(
                        StateMachineBrowsSelfEvent.EVENT_SELECT_ARTISTS, getParamater());
                break;
            case 1:
                getFragment().sendEvent(
                        StateMachineBrowsSelfEvent.EVENT_SELECT_ALBUMS, getParamater());
                break;
            default:
                getFragment().sendEvent(
                        StateMachineBrowsSelfEvent.EVENT_SELECT_SONGS, getParamater());
                break;
        }

        return true;
    }
}
