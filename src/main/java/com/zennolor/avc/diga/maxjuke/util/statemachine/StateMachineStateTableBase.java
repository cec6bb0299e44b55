/*
 * Supplies each state's event table; exec asks for it on every event.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

public interface StateMachineStateTableBase {
    public StateMachineEventTableBase getEventTable(int state);
}
