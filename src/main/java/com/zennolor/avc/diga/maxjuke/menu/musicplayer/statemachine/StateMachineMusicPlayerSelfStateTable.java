/*
 * Builds, once when the class loads, a table that maps integer state keys to per-state event
 * tables for the music player browse menu, and hands those tables out through getEventTable. Each
 * event table maps an integer event to a StateTableItem that pairs a callback object with a state
 * key, and every key used in an item is one of the keys 0 to 13 registered in mStateTable. From
 * the top table (key 1) there are three branches: artists (keys 2, 3, 4), albums (7, 8) and all
 * songs (11). Each branch ends in a two-step chain (5–6, 9–10, 12–13) that event 7 opens from its
 * contents table. Because every table is static, all instances share the same data.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer.statemachine;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackAlbums;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtistAlbums;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackArtists;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackFtpStart;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackGoOut;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.CallbackPlayMusic;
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
 * 状態遷移テーブルクラス
 */
public class StateMachineMusicPlayerSelfStateTable implements StateMachineStateTableBase,StateMachineBrowsSelfState,StateMachineBrowsSelfEvent {


	/**
	 * Keyed by state number and filled only in the static block, so it is complete before any
	 * getEventTable call, and this class does not change it afterwards.
	 */
	private static final HashMap<Integer, StateMachineEventTableBase> mStateTable = new HashMap<Integer, StateMachineEventTableBase>();
	/**
	 * One event table per state; each is put into mStateTable exactly once, under the key given at
	 * the end of its block in the static initializer.
	 */
	private static final StateMachineEventTableBase mStateStart = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateTop = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateArtists = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateArtistAlbums = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateArtistContents = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateArtistsFtp = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateArtistsFtpSend = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateAlbums = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateAlbumsContents = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateAlbumsFtp = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateAlbumsFtpSend = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateSongs = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateSongsFtp = new StateMachineEventTableBase();
	private static final StateMachineEventTableBase mStateSongsFtpSend = new StateMachineEventTableBase();

	
	static{
		// The start table (key 0) holds a no-op entry under Integer.MAX_VALUE beside event 0,
		// which runs CallbackTop paired with key 1, the top table.
		mStateStart.put(Integer.MAX_VALUE, new StateTableItem( new CallbackNop(),	1) );
		mStateStart.put(0, 					new StateTableItem( new CallbackTop(),	1) );	// 上段へ
		mStateTable.put(0, mStateStart);

		// トップカテゴリ
		mStateTop.put(3, 			new StateTableItem( new CallbackTopNext(),	1)		);
		// Events 4, 5 and 6 open the three branches: 4 pairs with key 2 (artists), 5 with key 7
		// (albums) and 6 with key 11 (songs), while event 3 keeps key 1.
		mStateTop.put(4,	new StateTableItem( new CallbackArtists(),	2)		);	// アーティスト
		mStateTop.put(5,		new StateTableItem( new CallbackAlbums(),	7)		);	// アルバム
		mStateTop.put(6,		new StateTableItem( new CallbackSongsMP(),	11)		);	// 曲
		mStateTop.put(0,			new StateTableItem( new CallbackTop(),		1)		);	// 自分へ
		mStateTop.put(2,				new StateTableItem( new CallbackGoOut(),	0)		);
		// Event 11 runs CallbackGoOut with key 0 in every table except the start table, so it
		// leaves the menu from any depth; event 2 does the same only here at the top.
		mStateTop.put(11,			new StateTableItem( new CallbackGoOut(),	0)		);
		mStateTable.put(1, mStateTop);

		// アーティスト
		mStateArtists.put(3,		new StateTableItem( new CallbackArtistAlbums(), 3)	);	// 次のカテゴリへ
		mStateArtists.put(0,					new StateTableItem( new CallbackArtists(),		2)		);	// 自分へ
		// Events 1 and 2 both pair CallbackTop with key 1 at this first level. In deeper tables
		// only event 1 still reaches key 1, and event 2 steps back one level.
		mStateArtists.put(2,						new StateTableItem( new CallbackTop(),			1)			);	// 上段へ
		mStateArtists.put(1,						new StateTableItem( new CallbackTop(),			1)			);	// 上段へ
		mStateArtists.put(11,					new StateTableItem( new CallbackGoOut(),		0)		);
		mStateTable.put(2, mStateArtists);

		// アーティスト選択中
		mStateArtistAlbums.put(3,	new StateTableItem( new CallbackArtistContentsMP(),4)	);	// 次のカテゴリへ
		mStateArtistAlbums.put(0,				new StateTableItem( new CallbackArtistAlbums(),	3)	);	// 自分へ
		// Event 2 steps back one level: key 3 returns to key 2 and re-runs CallbackArtists.
		mStateArtistAlbums.put(2,					new StateTableItem( new CallbackArtists(),		2)		);
		mStateArtistAlbums.put(1,					new StateTableItem( new CallbackTop(),			1)			);	// 上段へ
		mStateArtistAlbums.put(11,			new StateTableItem( new CallbackGoOut(),		0)		);
		mStateTable.put(3, mStateArtistAlbums);

		// アーティスト -> アルバム選択中
		mStateArtistContents.put(3, 						new StateTableItem( new CallbackPlayMusic(),		4)	);	// 再生
		// Event 7 opens this branch's two-step chain: key 4 pairs CallbackFtpSelectMP with key 5.
		mStateArtistContents.put(7, 		new StateTableItem( new CallbackFtpSelectMP(),	5)	);	// 追加先選択
		mStateArtistContents.put(0,								new StateTableItem( new CallbackArtistContentsMP(),4)	);	// 自分へ
		mStateArtistContents.put(2,								new StateTableItem( new CallbackArtistAlbums(),	3)	);
		mStateArtistContents.put(1,								new StateTableItem( new CallbackTop(),			1)			);	// 上段へ
		mStateArtistContents.put(11,							new StateTableItem( new CallbackGoOut(),		0)		);
		mStateTable.put(4, mStateArtistContents);

		// アーティスト -> アルバム -> 選択中 -> ヒエラルキー選択中
		mStateArtistsFtp.put(8,						new StateTableItem( new CallbackFtpStart(),			6)	);
		mStateArtistsFtp.put(0,							new StateTableItem( new CallbackArtistContentsMP(),	4)	);
		mStateArtistsFtp.put(2,							new StateTableItem( new CallbackArtistContentsMP(),	4)	);
		mStateArtistsFtp.put(1,							new StateTableItem( new CallbackTop(),				1)			);	// 上段へ
		mStateArtistsFtp.put(11,						new StateTableItem( new CallbackGoOut(),			0)		);
		mStateArtistsFtp.put(13,				new StateTableItem( new CallbackArtistContentsMP(),	4)	);
		mStateTable.put(5, mStateArtistsFtp);

		// アーティスト -> アルバム -> 選択中 -> ヒエラルキー選択中 -> 保存中
		mStateArtistsFtpSend.put(2,							new StateTableItem( new CallbackArtistContentsMP(),		4)	);
		mStateArtistsFtpSend.put(9,					new StateTableItem( new CallbackArtistContentsMP(),		4)	);
		mStateArtistsFtpSend.put(10,							new StateTableItem( new CallbackFtpSelectNocheckMP(),	5)	);
		mStateArtistsFtpSend.put(11,				new StateTableItem( new CallbackGoOut(),				0)		);
		mStateArtistsFtpSend.put(13,			new StateTableItem( new CallbackArtistContentsMP(),		4)	);
		mStateTable.put(6, mStateArtistsFtpSend);

		// アルバム
		mStateAlbums.put(3,		new StateTableItem( new CallbackAlbumContentsMP(), 	8)	);	// 次のカテゴリへ
		// The album branch mirrors the artist branch without the per-artist step: from key 7,
		// event 3 goes straight to the contents table, key 8.
		mStateAlbums.put(0,					new StateTableItem( new CallbackAlbums(),			7)		);	// 自分へ
		mStateAlbums.put(2,					new StateTableItem( new CallbackTop(),				1)			);	// 上段へ
		mStateAlbums.put(1,					new StateTableItem( new CallbackTop(),				1)			);	// 上段へ
		mStateAlbums.put(11,				new StateTableItem( new CallbackGoOut(),			0)		);
		mStateTable.put(7, mStateAlbums);

		// アルバム選択中
		mStateAlbumsContents.put(3, 					new StateTableItem( new CallbackPlayMusic(),		8)	);	// 再生
		mStateAlbumsContents.put(7, 	new StateTableItem( new CallbackFtpSelectMP(),	9)	);	// 追加先選択
		mStateAlbumsContents.put(0,							new StateTableItem( new CallbackAlbumContentsMP(),	8)	);	// 自分へ
		mStateAlbumsContents.put(2,							new StateTableItem( new CallbackAlbums(),			7)	);
		mStateAlbumsContents.put(1,							new StateTableItem( new CallbackTop(),				1)	);	// 上段へ
		mStateAlbumsContents.put(11,						new StateTableItem( new CallbackGoOut(),			0)	);
		mStateTable.put(8, mStateAlbumsContents);


		// アルバム -> 選択中 -> ヒエラルキー選択中
		mStateAlbumsFtp.put(8,						new StateTableItem( new CallbackFtpStart(),				10)	);
		mStateAlbumsFtp.put(0,							new StateTableItem( new CallbackAlbumContentsMP(),		8)	);
		mStateAlbumsFtp.put(2,								new StateTableItem( new CallbackAlbumContentsMP(),		8)	);
		mStateAlbumsFtp.put(1,								new StateTableItem( new CallbackTop(),					1)				);	// 上段へ
		mStateAlbumsFtp.put(11,						new StateTableItem( new CallbackGoOut(),				0)			);
		mStateAlbumsFtp.put(13,					new StateTableItem( new CallbackAlbumContentsMP(),		8)	);
		mStateTable.put(9, mStateAlbumsFtp);

		// アルバム -> 選択中 -> ヒエラルキー選択中 -> 保存中
		mStateAlbumsFtpSend.put(2,							new StateTableItem( new CallbackAlbumContentsMP(), 				8)	);
		mStateAlbumsFtpSend.put(9,					new StateTableItem( new CallbackAlbumContentsMP(), 				8)	);
		mStateAlbumsFtpSend.put(10,							new StateTableItem( new CallbackFtpSelectNocheckMP(),			9)	);
		mStateAlbumsFtpSend.put(11,					new StateTableItem( new CallbackGoOut(),						0)			);
		mStateAlbumsFtpSend.put(13,			new StateTableItem( new CallbackAlbumContentsMP(),				8)	);
		mStateTable.put(10, mStateAlbumsFtpSend);

		// 全曲選択中
		mStateSongs.put(3, 						new StateTableItem( new CallbackPlayMusic(),	11)									);	// 再生
		mStateSongs.put(7, 		new StateTableItem( new CallbackFtpSelectMP(),	12)			);	// 追加先選択
		mStateSongs.put(0,								new StateTableItem( new CallbackSongsMP(),			11)	);	// 自分へ
		mStateSongs.put(2,									new StateTableItem( new CallbackTop(),				1)		);	// 上段へ
		mStateSongs.put(1,									new StateTableItem( new CallbackTop(),				1)		);	// 上段へ
		mStateSongs.put(11,							new StateTableItem( new CallbackGoOut(),			0)	);
		mStateTable.put(11, mStateSongs);


		// 全曲 -> ヒエラルキー選択中
		mStateSongsFtp.put(8,						new StateTableItem( new CallbackFtpStart(),	13)		);
		mStateSongsFtp.put(0,						new StateTableItem( new CallbackSongsMP(),	11)					);
		mStateSongsFtp.put(2,							new StateTableItem( new CallbackSongsMP(),	11)	);
		mStateSongsFtp.put(1,							new StateTableItem( new CallbackTop(),		1)						);	// 上段へ
		mStateSongsFtp.put(11,					new StateTableItem( new CallbackGoOut(),	0)					);
		mStateSongsFtp.put(13,				new StateTableItem( new CallbackSongsMP(),	11)	);
		mStateTable.put(12, mStateSongsFtp);

		// 全曲 -> ヒエラルキー選択中 -> 保存中
		mStateSongsFtpSend.put(2,							new StateTableItem( new CallbackSongsMP(),				11)	);
		mStateSongsFtpSend.put(9,					new StateTableItem( new CallbackSongsMP(),				11)	);
		mStateSongsFtpSend.put(10,							new StateTableItem( new CallbackFtpSelectNocheckMP(),	12)		);
		mStateSongsFtpSend.put(11,					new StateTableItem( new CallbackGoOut(),				0)					);
		mStateSongsFtpSend.put(13,				new StateTableItem( new CallbackSongsMP(),				11)		);
		mStateTable.put(13, mStateSongsFtpSend);

	}

	/**
	 * 指定された状態のイベントテーブルを返す
	 * @param incomestatetype 状態テーブルの配列インデクス値
	 * @return 状態に対応するイベントテーブルのインスタンス
	 */
	@Override
	public StateMachineEventTableBase getEventTable(int incomestatetype) {
		// Returns the shared static table for the key. HashMap.get gives null for any key other
		// than 0 to 13, so callers must handle null for out-of-range values.
		return mStateTable.get(incomestatetype);
	}
}
