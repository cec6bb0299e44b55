/*
 * Marker type for event payloads passed to execute; may be null.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

public interface StateMachineParamBase {
}
