/*
 * Defines the integer ids 1 through 13 for the browse state machine: a top state, then artist,
 * album and song branches, each with FTP selection and FTP send states, with artists and albums
 * also having content-list states.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineStateBase;

public interface StateMachineBrowsSelfState extends StateMachineStateBase {

	public static final int STATE_TOP = 1;
	public static final int STATE_ARTISTS = 2;
	public static final int STATE_ARTISTS_ALBUMS = 3;
	public static final int STATE_ARTISTS_CONTENTS = 4;
    public static final int STATE_ARTISTS_FTP = 5;
    public static final int STATE_ARTISTS_FTP_SEND = 6;
	public static final int STATE_ALBUMS = 7;
	public static final int STATE_ALBUMS_CONTENTS = 8;
    public static final int STATE_ALBUMS_FTP = 9;
    public static final int STATE_ALBUMS_FTP_SEND = 10;
	public static final int STATE_SONGS = 11;
    public static final int STATE_SONGS_FTP = 12;
    public static final int STATE_SONGS_FTP_SEND = 13;

}
