/*
 * Lists the albums of one artist. execute reads the artist name, artist key and row id from the
 * current cursor, or from the saved artist-list cursor when none is set, and saves that cursor as
 * the artist cursor. It then queries the per-artist albums URI built from that id, with no
 * explicit sort. The artist key stays in the shared parameters, where the artist-contents state
 * reads it later. complete shows the albums and clears the current cursor.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

/**
 *
 * ブラウズ・セルフの状態：アーティスト・アルバム
 *
 */
public class CallbackArtistAlbums extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackArtistAlbums";
	private static final boolean DEBUG = false;

	@Override
	public boolean execute(Activity activity, StateMachineParamBase paramater) {
		super.execute(activity, paramater);
		MyLog.d(DEBUG, TAG, "execute:");
		if (activity == null || paramater == null
				|| getParamater() == null || getFragment() == null) {
			// バックグランドでアプリが破棄されてから本処理に遷移
			return true;
		}

		// アーティスト一覧のCursorを元に詳細情報を取得するためのキーとなる情報を取得する
		Cursor lastCursor = getParamater().getCursor();
		// Same fallback as the album states, but to the artist-list cursor saved by the artist
		// list state; if both are null, execute returns true.
		if (lastCursor == null) {
			// 保存済みのアーティスト一覧のCursorを使う
			lastCursor = getParamater().getArtistCursor();
			if (lastCursor == null) {
				return true;
			}
		}

		getParamater().setArtistCursor(lastCursor);

		// Ｂブロックの取得と表示
		getParamater().setTitlePattern(0);
		int titileID = lastCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
		getParamater().setTitleString(lastCursor.getString(titileID));

		int artistKeyID = lastCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
		String APArtist = lastCursor.getString(artistKeyID);
		
		int idID = lastCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
		long artistId = lastCursor.getLong(idID);

        // The URI is scoped to one artist on the external volume: artist id 42 gives an albums URI
        // for artist 42 only. The artist key below is also passed to the query.
        Uri uriAlbums = MediaStore.Audio.Artists.Albums.getContentUri( "external", artistId);

		getParamater().setContentUri(uriAlbums);
		// A null sort order leaves the row order to the provider's default.
		getParamater().setContentSortOrder(null);

		getParamater().setContentArtistKey(APArtist);
		getParamater().setContentAlbumKey(null);
		getParamater().setContentMimeKey(null);
		// The artist id is stored as a string because getCursor passes getmId to the query.
		getParamater().setmId(Long.toString(artistId));

		getParamater().setCursor(getCursor(getParamater()));
		lastCursor = null;

		return false;

	}

	@Override
	public boolean complete() {
		super.complete();
		MyLog.d(DEBUG, TAG, "complete:");
		if (getActivity() == null || getParamater() == null
				|| getParamater() == null || getFragment() == null) {
			// バックグランドでアプリが破棄されてから本処理に遷移
			return true;
		}

		getFragment().dispAlbums(getParamater().getTitleString(),
								 getParamater().getCursor());

		// Clearing the current cursor means the next state that needs a row falls back to its
		// saved list cursor.
		getParamater().setCursor(null);

		return false;
	}
}
