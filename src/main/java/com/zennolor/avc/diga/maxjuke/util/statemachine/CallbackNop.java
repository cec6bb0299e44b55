/*
 * A callback that does nothing: execute returns false, so a table entry using it takes its
 * transition.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

import android.app.Activity;

public class CallbackNop implements StateMachineCallback {

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        return false;
    }

    @Override
    public boolean complete() {
        return false;
    }
}
