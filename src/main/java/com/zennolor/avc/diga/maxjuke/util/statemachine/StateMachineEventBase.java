/*
 * EVENT_UNKNOWN is both the fallback key and init's first event.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

public interface StateMachineEventBase {
    public static final int EVENT_UNKNOWN = Integer.MAX_VALUE; //★ 未定義イベント
}
