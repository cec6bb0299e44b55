/*
 * Event codes for the browse state machine, numbered in sequence from 0x0000 to 0x000D. Each is
 * distinct, and CallbackTopNext sends the three select events through the fragment's sendEvent.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineEventBase;

public interface StateMachineBrowsSelfEvent extends StateMachineEventBase {
    int EVENT_REFRESH = 0x0000;
    int EVENT_TOP = 0x0001;
    int EVENT_BACK = 0x0002;
    int EVENT_SELECT_ITEM = 0x0003;

    int EVENT_SELECT_ARTISTS = 0x0004;
    int EVENT_SELECT_ALBUMS = 0x0005;
    int EVENT_SELECT_SONGS = 0x0006;

    int EVENT_SELECT_FTP = 0x0007;
    int EVENT_FTP_SEND   = 0x0008;
    int EVENT_FTP_SEND_COMPLETE = 0x0009;
    int EVENT_FTP_SEND_CANCEL = 0x000A;
    int EVENT_FINISH = 0x000B;
    int EVENT_GO_MENU = 0x000C;
    int EVENT_ERROR_BUCK = 0x000D;
}
