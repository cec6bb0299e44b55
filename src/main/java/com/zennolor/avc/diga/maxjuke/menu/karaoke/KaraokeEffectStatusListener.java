/*
 * Callbacks the host gives the karaoke effect fragments: sending bytes over SPP, requesting the
 * device's effect status, showing the not-supported dialog, and giving per-effect maps and
 * last-status values. The fragments look up each map by status key and read elements [0] and [1]
 * of the value.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import java.util.HashMap;

interface KaraokeEffectStatusListener {

    void sendByteSpp(int msgId, byte[] value);
    void requestGetKaraokeEffect(int id);

    boolean dispDialogNotSupported(int id);
    void setEachDefaultParameter();

    /**
     * Each map is keyed by device status value. What elements [0] and [1] of the value mean
     * depends on the fragment that reads it.
     */
    HashMap<Integer, int[]> getMapVocalCancel();
    HashMap<Integer, int[]> getMapEcho();
    HashMap<Integer, int[]> getMapKeyControl();
    HashMap<Integer, int[]> getMapTempo();
    HashMap<Integer, int[]> getMapBgm();
    HashMap<Integer, int[]> getMapMicEq();

    int getLastVocalCancel();
    int getLastEcho();
    int getLastKeyControl();
    int getLastTempo();
    int getLastBgm();
    int getLastMicEq();

    void setLastVocalCancel(int nValue);
    void setLastEcho(int nValue);
    void setLastKeyControl(int nValue);
    void setLastTempo(int nValue);
    void setLastBgm(int nValue);
    void setLastMicEq(int nValue);
}
