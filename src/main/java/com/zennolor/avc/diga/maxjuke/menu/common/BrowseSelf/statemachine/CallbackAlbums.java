/*
 * Sets up the top-level album list. execute sets the first selection to 1, takes the title from a
 * string resource, and queries the albums table sorted by lower-cased album name with the artist,
 * album and mime keys all cleared. It stores the result as the saved album cursor. complete shows
 * that cursor in the fragment's album view and, unlike the content states, leaves it in place.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.provider.MediaStore;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

/**
 *
 * ブラウズ・セルフの状態：アルバム
 *
 */
public class CallbackAlbums extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackAlbums";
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

        getParamater().setFirstSelect(1);
		getParamater().setTitlePattern(0);
		getParamater().setTitleString(getActivity().getResources().getString(R.string.ms_2_2_album));

		getParamater().setContentUri(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
		// Sorting on lower(album) orders names alike whatever their case.
		getParamater().setContentSortOrder("lower(album)");

		getParamater().setContentArtistKey(null);
		getParamater().setContentAlbumKey(null);
		getParamater().setContentMimeKey(null);
		// The result goes into the album cursor rather than the current cursor, so the
		// album-content states can fall back to it when the current cursor is null.
		getParamater().setAlbumCursor(getCursor(getParamater()));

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

		getFragment().dispAlbums(getParamater().getTitleString(), getParamater().getAlbumCursor());

		return false;
	}
}
