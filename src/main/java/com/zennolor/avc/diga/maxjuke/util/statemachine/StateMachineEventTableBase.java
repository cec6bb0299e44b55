/*
 * Maps event ids to entries for one state. put replaces an earlier entry with the same id, and
 * getItem returns null when an id is absent.
 */
package com.zennolor.avc.diga.maxjuke.util.statemachine;

import java.util.HashMap;

public class StateMachineEventTableBase {
    protected HashMap<Integer, StateTableItem> mStateTable = new HashMap<>();
    public void put(int eventId, StateTableItem tableItem) {
        mStateTable.put(eventId, tableItem);
    }

    public StateTableItem getItem(int event) {
        return mStateTable.get(event);
    }
}
