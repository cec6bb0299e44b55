/*
 * Sets up the top-level artist list. execute sets the first selection to 0, takes the title from a
 * string resource, and queries the artists table sorted by lower-cased artist name with every
 * filter key cleared. It stores the result as the saved artist cursor. complete shows that cursor
 * in the fragment's artist view and does not clear it.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.provider.MediaStore;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

/**
 *
 * ブラウズ・セルフの状態：アーティスト
 *
 */
public class CallbackArtists extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackArtists";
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

        // The artist list uses 0 here, where the album list uses 1.
        getParamater().setFirstSelect(0);

		getParamater().setTitlePattern(0);
		getParamater().setTitleString(getActivity().getResources().getString(R.string.ms_2_1_artist));

		getParamater().setContentUri(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
		// Sorting on lower(artist) orders names alike whatever their case.
		getParamater().setContentSortOrder("lower(artist)");

		getParamater().setContentArtistKey(null);
		getParamater().setContentAlbumKey(null);
		getParamater().setContentMimeKey(null);
		// Stored as the artist cursor so that the artist-albums state can fall back to it.
		getParamater().setArtistCursor(getCursor(getParamater()));
		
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

		getFragment().dispArtists(getParamater().getTitleString(), getParamater().getArtistCursor());

		return false;
	}
}
