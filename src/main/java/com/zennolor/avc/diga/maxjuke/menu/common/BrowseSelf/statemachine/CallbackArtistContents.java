/*
 * Lists one artist's tracks on one album. execute takes the album name, album key and row id from
 * the current cursor, or from the saved album cursor, and keeps the artist key that the
 * artist-albums state left in the parameters. It then queries the media table filtered by both
 * keys and sorted by lower-cased title. As in the album contents state, it builds a browse list
 * and an optional FTP container and fills them from the new cursor. complete passes everything to
 * the song view and clears the current cursor.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpDataContainer;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MediaStoreAudioBrowsUtil;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

import java.util.ArrayList;

/**
 *
 * ブラウズ・セルフの状態：アーティスト内曲目
 *
 */
public class CallbackArtistContents extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackArtistContents";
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

		// Cursor から次画面への必要情報を取得する
		Cursor lastCursor = getParamater().getCursor();
		// Falls back to the saved album cursor; execute returns true if that is null as well.
		if (lastCursor == null) {
			// 保存済みのアルバム一覧のCursorを使う
			lastCursor = getParamater().getAlbumCursor();
			if (lastCursor == null) {
				return true;
			}
		}
		getParamater().setAlbumCursor(lastCursor);
		getParamater().setTitlePattern(0);

		int titileID = lastCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		getParamater().setTitleString(lastCursor.getString(titileID));

		// The artist key is read before the keys are rewritten; it holds whatever the previous
		// state stored.
		String APArtist = getParamater().getContentArtistKey();
		int albumKeyID = lastCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY);
		String APAlbum = lastCursor.getString(albumKeyID);
		
        // The album row's _id becomes mId, replacing the artist id that the artist-albums state
        // had stored there.
        String media_id = lastCursor.getString(lastCursor.getColumnIndex("_id"));

		// Cursorを再検索する 
		getParamater().setContentUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		// The sort is by lower-cased title, not by track number as in the album contents state.
		getParamater().setContentSortOrder("lower(title)");
		getParamater().setContentArtistKey(APArtist);
		getParamater().setContentAlbumKey(APAlbum);
		getParamater().setmId(media_id);
		
		getParamater().setCursor(getCursor(getParamater()));
		lastCursor = null;

		ArrayList<BrowseData> browseData = new ArrayList<BrowseData>();
		MaxFtpDataContainer ftpSendData = null;
		// The FTP container is created only for supported models; otherwise null is stored and
		// passed on.
		if (isFtpSupported()) {
			ftpSendData = new MaxFtpDataContainer();
        }
		
		getParamater().setBrowseData(browseData);
		getParamater().setFtpSendData(ftpSendData);

		MediaStoreAudioBrowsUtil.getItemList(getParamater().getCursor(), getParamater().getBrowseData(), getParamater().getFtpSendData());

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

		getFragment().dispSongs(getParamater().getTitleString(),
								getParamater().getCursor(),
								getParamater().getFtpSendData());
		getParamater().setCursor(null);

		return false;
	}

    /**
     * ＦＴＰ対応か否かを判定する
     * @return ＦＴＰ対応の場合true
     */
    protected boolean isFtpSupported() {
        return CheckModelUtil.isFtpSupported(getParamater().getMaxApplication().getModelName(),
                                             getParamater().getMaxApplication().getRegion(),
                                             getParamater().getMaxApplication().getCurrentSelector());
    }
}
