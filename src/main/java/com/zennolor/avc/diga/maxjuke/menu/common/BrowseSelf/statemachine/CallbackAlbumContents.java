/*
 * Shows the tracks of one album. execute reads the album name and album key from the current row
 * of the previous cursor, or from the saved album-list cursor when no current cursor is set, and
 * saves that cursor back as the album cursor. It then queries the media table for that album,
 * sorted by track number. It also builds an empty browse list, plus an FTP container when the
 * connected model supports file transfer, and fills both from the new cursor. complete passes the
 * title, cursor and FTP data to the fragment's song view and clears the current cursor.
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
 * ブラウズ・セルフの状態：アルバム内容
 *
 */
public class CallbackAlbumContents extends CallbackBrowsSelfBase {
	private static final String TAG	= "CallbackAlbumContents";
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
		
		getParamater().setTitlePattern(0);

		// Cursor から次画面への必要情報を取得する
		Cursor lastCursor = getParamater().getCursor();
		// complete() leaves the current cursor null, so the saved album-list cursor stands in for
		// it; with neither cursor there is nothing to read, and execute returns true early.
		if (lastCursor == null) {
			// 保存済みのアルバム一覧のCursorを使う
			lastCursor = getParamater().getAlbumCursor();
			if (lastCursor == null) {
				return true;
			}
		}

		// アルバム一覧のCursorを保存
		getParamater().setAlbumCursor(lastCursor);

		// Reads from the cursor's current position, which is the row that was picked; the album
		// name becomes the screen title.
		int titileID = lastCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		getParamater().setTitleString(lastCursor.getString(titileID));
		
		int albumKeyID = lastCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY);
		// The album key, not the album name, filters the track query below.
		String APAlbum = lastCursor.getString(albumKeyID);

		// Cursorを再検索する
		getParamater().setContentUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		getParamater().setContentSortOrder(MediaStore.Audio.Media.TRACK);
		// Clearing the artist key makes album the only key filter for this query.
		getParamater().setContentArtistKey(null);
		getParamater().setContentAlbumKey(APAlbum);

		// getCursor runs the query with the fields just set and records the result as the last
		// cursor; the new cursor replaces the one read above.
		getParamater().setCursor(getCursor(getParamater()));
		lastCursor = null;

		ArrayList<BrowseData> browseData = new ArrayList<BrowseData>();
		MaxFtpDataContainer ftpSendData = null;
		// The container stays null when the model does not support transfer, and getItemList then
		// receives null for it.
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
        // Support is decided from the application's model name, region and current selector.
        return CheckModelUtil.isFtpSupported(getParamater().getMaxApplication().getModelName(),
                                             getParamater().getMaxApplication().getRegion(),
                                             getParamater().getMaxApplication().getCurrentSelector());
    }
}
