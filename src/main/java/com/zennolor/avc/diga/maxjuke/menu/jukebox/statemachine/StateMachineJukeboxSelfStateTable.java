/*
 * Builds a fixed lookup from a state id to that state's event table, where each event id maps to a
 * StateTableItem pairing a callback with the next state id. Fourteen states, 0 through 13, are
 * filled in static initializer blocks. These blocks run in textual order once, when the class
 * loads, so the shared map must exist before any block registers into it. From state 1 the tables
 * branch into three chains: 2→3→4→5→6, 7→8→9→10 and 11→12→13. In every state except 0, event 12
 * returns to state 0 through CallbackGoMenu. getEventTable is the only read path into the tables.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox.statemachine;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackAlbumContents;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackAlbums;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtistAlbums;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtistContents;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtists;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpSelect;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpSelectNocheck;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpStart;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackGoMenu;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackGoOut;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackSongs;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackTop;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackTopNext;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.StateMachineBrowsSelfEvent;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.StateMachineBrowsSelfState;
import com.zennolor.avc.diga.maxjuke.util.statemachine.CallbackNop;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineEventTableBase;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineStateTableBase;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateTableItem;

import java.util.HashMap;

/**
 * Every table is a static field, so all instances share the same maps, and creating an instance
 * builds nothing new.
 */
public class StateMachineJukeboxSelfStateTable 
		implements StateMachineStateTableBase, StateMachineBrowsSelfState, StateMachineBrowsSelfEvent {
	
	// state id -> event table; each event table maps event id -> (callback, next state id)
	private static final HashMap<Integer, StateMachineEventTableBase> mStateTable;
	static {
		// This block must stay above every block that calls mStateTable.put. If it moves below
		// them, class initialization fails with a NullPointerException, surfacing as an
		// ExceptionInInitializerError.
		mStateTable = new HashMap<Integer, StateMachineEventTableBase>();
	}
	
	private static final StateMachineEventTableBase mStateStart;
	static {
		// State 0 is the entry state. Event 0 runs CallbackTop and lands in state 1. Events 1, 4,
		// 5 and 6 jump straight to states 1, 2, 7 and 11 with CallbackNop, so they change state
		// without the work the matching state-1 transitions do. For example, event 5 here reaches
		// state 7 without running CallbackAlbums.
		mStateStart = new StateMachineEventTableBase();
		mStateStart.put(0,	new StateTableItem(new CallbackTop(),			1));
		mStateStart.put(1,	new StateTableItem(new CallbackNop(),			1));
		mStateStart.put(4,	new StateTableItem(new CallbackNop(),			2));
		mStateStart.put(5,	new StateTableItem(new CallbackNop(),			7));
		mStateStart.put(6,	new StateTableItem(new CallbackNop(),			11));
		mStateTable.put(0, mStateStart);
	}
	private static final StateMachineEventTableBase mStateTop;
	static {
		// Events 4, 5 and 6 open the three chains at states 2, 7 and 11. Event 3 stays in state 1
		// but runs CallbackTopNext. Events 2 and 11 leave to state 0 through CallbackGoOut.
		mStateTop = new StateMachineEventTableBase();
		mStateTop.put(3,	new StateTableItem(new CallbackTopNext(),		1));
		mStateTop.put(4,	new StateTableItem(new CallbackArtists(),		2));
		mStateTop.put(5,	new StateTableItem(new CallbackAlbums(),		7));
		mStateTop.put(6,	new StateTableItem(new CallbackSongs(),			11));
		mStateTop.put(0,	new StateTableItem(new CallbackTop(),			1));
		mStateTop.put(2,	new StateTableItem(new CallbackGoOut(),			0));
		mStateTop.put(11,	new StateTableItem(new CallbackGoOut(),			0));
		mStateTop.put(12,	new StateTableItem(new CallbackGoMenu(),		0));
		mStateTable.put(1, mStateTop);
	}
	private static final StateMachineEventTableBase mStateArtists;
	static {
		// In this state and the other list states, event 0 reruns the callback that entered the
		// state and keeps the state. Event 3 moves one level down, and events 1, 2 and 11 leave to
		// state 0.
		mStateArtists = new StateMachineEventTableBase();
		mStateArtists.put(3,		new StateTableItem(new CallbackArtistAlbums(),	3));
		mStateArtists.put(0,		new StateTableItem(new CallbackArtists(),		2));
		mStateArtists.put(2,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtists.put(1,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtists.put(11,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtists.put(12,		new StateTableItem(new CallbackGoMenu(),		0));
		mStateTable.put(2, mStateArtists);
	}
	private static final StateMachineEventTableBase mStateArtistAlbums;
	static {
		// Here event 2 steps back one level to state 2 by rerunning CallbackArtists, unlike state
		// 2, where event 2 leaves to state 0.
		mStateArtistAlbums = new StateMachineEventTableBase();
		mStateArtistAlbums.put(3,		new StateTableItem(new CallbackArtistContents(),4));
		mStateArtistAlbums.put(0,		new StateTableItem(new CallbackArtistAlbums(),	3));
		mStateArtistAlbums.put(2,		new StateTableItem(new CallbackArtists(),		2));
		mStateArtistAlbums.put(1,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtistAlbums.put(11,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtistAlbums.put(12,		new StateTableItem(new CallbackGoMenu(),		0));		
		mStateTable.put(3, mStateArtistAlbums);
	}
	private static final StateMachineEventTableBase mStateArtistContents;
	static {
		// Events 3 and 7 both run CallbackFtpSelect and move to state 5. Event 2 steps back to
		// state 3.
		mStateArtistContents = new StateMachineEventTableBase();
		mStateArtistContents.put(3,		new StateTableItem(new CallbackFtpSelect(),	5));
		mStateArtistContents.put(0,		new StateTableItem(new CallbackArtistContents(),	4));
		mStateArtistContents.put(7,		new StateTableItem(new CallbackFtpSelect(),	5));
		mStateArtistContents.put(2,		new StateTableItem(new CallbackArtistAlbums(),		3));
		mStateArtistContents.put(1,		new StateTableItem(new CallbackGoOut(),			0));
		mStateArtistContents.put(11,	new StateTableItem(new CallbackGoOut(),			0));
		mStateArtistContents.put(12,	new StateTableItem(new CallbackGoMenu(),		0));		
		mStateTable.put(4, mStateArtistContents);
	}
	private static final StateMachineEventTableBase mStateArtistsFtp;
	static {
		// This table has no entry for event 1, unlike states 2 through 4. Event 0 drops back to
		// state 4 rather than staying in 5. Event 13 skips two levels back to state 3 by rerunning
		// CallbackArtistAlbums. Event 8 runs CallbackFtpStart and moves to state 6.
		mStateArtistsFtp = new StateMachineEventTableBase();
		mStateArtistsFtp.put(8,				new StateTableItem(new CallbackFtpStart(),	6));
		mStateArtistsFtp.put(0,				new StateTableItem(new CallbackArtistContents(),	4));
		mStateArtistsFtp.put(2,				new StateTableItem(new CallbackArtistAlbums(),		3));
		mStateArtistsFtp.put(11,			new StateTableItem(new CallbackGoOut(),			0));
		mStateArtistsFtp.put(12,			new StateTableItem(new CallbackGoMenu(),		0));		
		mStateArtistsFtp.put(13,			new StateTableItem(new CallbackArtistAlbums(),	3));
		mStateTable.put(5, mStateArtistsFtp);
	}
	private static final StateMachineEventTableBase mStateArtistsFtpSend;
	static {
		// State 6 has no entries for events 0, 1 or 11. Events 2, 9 and 10 all return to state 5
		// through CallbackFtpSelectNocheck rather than CallbackFtpSelect. Only events 12 and 13
		// leave for states above state 5.
		mStateArtistsFtpSend = new StateMachineEventTableBase();
		mStateArtistsFtpSend.put(2,		new StateTableItem(new CallbackFtpSelectNocheck(),	5));
		mStateArtistsFtpSend.put(9,		new StateTableItem(new CallbackFtpSelectNocheck(),	5));
		mStateArtistsFtpSend.put(10,	new StateTableItem(new CallbackFtpSelectNocheck(),	5));
		mStateArtistsFtpSend.put(12,	new StateTableItem(new CallbackGoMenu(),	0));		
		mStateArtistsFtpSend.put(13,	new StateTableItem(new CallbackArtistAlbums(),	3));
		mStateTable.put(6, mStateArtistsFtpSend);
	}
	private static final StateMachineEventTableBase mStateAlbums;
	static {
		// This chain matches the 2→4→5→6 chain with one level fewer: 7 leads to contents state 8,
		// then to 9, then to 10.
		mStateAlbums = new StateMachineEventTableBase();
		mStateAlbums.put(3,			new StateTableItem(new CallbackAlbumContents(), 8));
		mStateAlbums.put(0,			new StateTableItem(new CallbackAlbums(),		7));
		mStateAlbums.put(2,			new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbums.put(1,			new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbums.put(11,		new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbums.put(12,		new StateTableItem(new CallbackGoMenu(),		0));
		mStateTable.put(7, mStateAlbums);
	}
	private static final StateMachineEventTableBase mStateAlbumsContents;
	static {
		// Events 3 and 7 lead to state 9 through CallbackFtpSelect. Event 2 returns to state 7 by
		// rerunning CallbackAlbums.
		mStateAlbumsContents = new StateMachineEventTableBase();
		mStateAlbumsContents.put(3,		new StateTableItem(new CallbackFtpSelect(),	9));
		mStateAlbumsContents.put(0,		new StateTableItem(new CallbackAlbumContents(),	8));
		mStateAlbumsContents.put(7,		new StateTableItem(new CallbackFtpSelect(),	9));
		mStateAlbumsContents.put(2,		new StateTableItem(new CallbackAlbums(),		7));
		mStateAlbumsContents.put(1,		new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbumsContents.put(11,	new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbumsContents.put(12,	new StateTableItem(new CallbackGoMenu(),		0));		
		mStateTable.put(8, mStateAlbumsContents);
	}
	private static final StateMachineEventTableBase mStateAlbumsFtp;
	static {
		// Event 0 drops back to state 8, and event 8 runs CallbackFtpStart toward state 10. Event
		// 13 returns to state 7 through CallbackAlbums, the same target as event 2 here.
		mStateAlbumsFtp = new StateMachineEventTableBase();
		mStateAlbumsFtp.put(8,			new StateTableItem(new CallbackFtpStart(),	10));
		mStateAlbumsFtp.put(0,			new StateTableItem(new CallbackAlbumContents(),	8));
		mStateAlbumsFtp.put(2,			new StateTableItem(new CallbackAlbums(),		7));
		mStateAlbumsFtp.put(11,			new StateTableItem(new CallbackGoOut(),			0));
		mStateAlbumsFtp.put(12, new StateTableItem(new CallbackGoMenu(),		0));
		mStateAlbumsFtp.put(13, new StateTableItem(new CallbackAlbums(),		7));
		mStateTable.put(9, mStateAlbumsFtp);		
	}
	private static final StateMachineEventTableBase mStateAlbumsFtpSend;
	static {
		// Events 2, 9 and 10 return to state 9 through CallbackFtpSelectNocheck, and event 13 goes
		// to state 7. There are no entries for events 0, 1 or 11.
		mStateAlbumsFtpSend = new StateMachineEventTableBase();
		mStateAlbumsFtpSend.put(2,			new StateTableItem(new CallbackFtpSelectNocheck(),	9));
		mStateAlbumsFtpSend.put(9,			new StateTableItem(new CallbackFtpSelectNocheck(),	9));
		mStateAlbumsFtpSend.put(10,			new StateTableItem(new CallbackFtpSelectNocheck(),	9));
		mStateAlbumsFtpSend.put(12,			new StateTableItem(new CallbackGoMenu(),	0));		
		mStateAlbumsFtpSend.put(13,			new StateTableItem(new CallbackAlbums(),	7));
		mStateTable.put(10, mStateAlbumsFtpSend);
	}
	private static final StateMachineEventTableBase mStateSongs;
	static {
		// The songs chain has no intermediate contents level: events 3 and 7 go from state 11
		// directly to state 12 through CallbackFtpSelect.
		mStateSongs = new StateMachineEventTableBase();
		mStateSongs.put(3,			new StateTableItem(new CallbackFtpSelect(), 	12));
		mStateSongs.put(0,			new StateTableItem(new CallbackSongs(),			11));
		mStateSongs.put(7,			new StateTableItem(new CallbackFtpSelect(), 	12));
		mStateSongs.put(2,			new StateTableItem(new CallbackGoOut(),			0));
		mStateSongs.put(1,			new StateTableItem(new CallbackGoOut(),			0));
		mStateSongs.put(11,			new StateTableItem(new CallbackGoOut(),			0));
		mStateSongs.put(12,			new StateTableItem(new CallbackGoMenu(),		0));				
		mStateTable.put(11, mStateSongs);
	}	
	private static final StateMachineEventTableBase mStateSongsFtp;
	static {
		// Unlike states 5 and 9, event 13 here leaves to state 0 through CallbackGoOut rather than
		// to a list state. Event 0 drops back to state 11.
		mStateSongsFtp = new StateMachineEventTableBase();
		mStateSongsFtp.put(8,				new StateTableItem(new CallbackFtpStart(),	13));
		mStateSongsFtp.put(0,				new StateTableItem(new CallbackSongs(),		11));
		mStateSongsFtp.put(2,				new StateTableItem(new CallbackGoOut(),			0));
		mStateSongsFtp.put(11,				new StateTableItem(new CallbackGoOut(),			0));
		mStateSongsFtp.put(12,				new StateTableItem(new CallbackGoMenu(),		0));		
		mStateSongsFtp.put(13,				new StateTableItem(new CallbackGoOut(),			0));
		mStateTable.put(12, mStateSongsFtp);
	}
	private static final StateMachineEventTableBase mStateSongsFtpSend;
	static {
		// Events 2, 9 and 10 loop back to state 12 through CallbackFtpSelectNocheck. Event 13
		// leaves to state 0 through CallbackGoOut, matching state 12.
		mStateSongsFtpSend = new StateMachineEventTableBase();
		mStateSongsFtpSend.put(2,			new StateTableItem(new CallbackFtpSelectNocheck(),	12));
		mStateSongsFtpSend.put(9,			new StateTableItem(new CallbackFtpSelectNocheck(),	12));
		mStateSongsFtpSend.put(10,			new StateTableItem(new CallbackFtpSelectNocheck(),	12));
		mStateSongsFtpSend.put(12,			new StateTableItem(new CallbackGoMenu(),	0));		
		mStateSongsFtpSend.put(13,			new StateTableItem(new CallbackGoOut(),	0));
		mStateTable.put(13, mStateSongsFtpSend);
	}
	
	/**
	 * Looks up the shared static map, boxing the int key to an Integer. Ids 0 through 13 return
	 * the tables registered above; any other id returns null because HashMap.get yields null for
	 * an absent key. The returned table is the shared instance, not a copy.
	 */
	@Override
	public StateMachineEventTableBase getEventTable(int state){
		return mStateTable.get(state);
	}
}
