/*
 * The contract for one table entry's work: complete runs on the main thread, and only after
 * execute has returned false.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

import android.app.Activity;

public interface StateMachineCallback {
    /*
        ステートマシンのスレッドで実行されます。
        trueを返した場合は状態遷移しません。
    */
    public abstract boolean execute(Activity activity, StateMachineParamBase param);

    /*
        1) UIの状態変更などをします。
    */
    public abstract boolean complete();
}
