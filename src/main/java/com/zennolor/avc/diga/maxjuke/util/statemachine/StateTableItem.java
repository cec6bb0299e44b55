/*
 * An immutable pairing of the callback run for an event and the state entered when that callback's
 * execute returns false.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

public final class StateTableItem {
    private StateMachineCallback mCallback;
    private int mNextState;

    public StateTableItem(StateMachineCallback cb, int nextState) {
        mCallback = cb;
        mNextState = nextState;
    }

    public StateMachineCallback callback() {
        return mCallback;
    }

    public int nextState() {
        return mNextState;
    }
}
