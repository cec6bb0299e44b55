/*
 * STATE_START is the initial state and the key of the fallback event table.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

public interface StateMachineStateBase {
    public static final int STATE_START = 0; //★ 初期状態
}
