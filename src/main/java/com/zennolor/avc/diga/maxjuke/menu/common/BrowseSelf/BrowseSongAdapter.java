/*
 * Binds MediaStore song rows from a cursor to the song_row layout: title, album and artist text,
 * duration, album art and a marker for the song matching Defines.getNewPlayingId. In FTP mode each
 * MP3 row also shows a select toggle numbered with the song id. Its state is read from and written
 * to the shared MaxFtpDataContainer, and mSelectCheckedChangeListener relays each change to the
 * controller's listener. setFtpMode switches the mode, makes isEnabled refuse every row and
 * rebinds the rows.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.Funcs;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.ImageCacheExternal;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.ImageCacheForResource;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.LoadTaskExternal;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.widget.ToggleButton;

import java.util.concurrent.RejectedExecutionException;

/**
 * 曲のリストを表示するデータアダプタ。
 */
public class BrowseSongAdapter extends CursorAdapter{

	private static final String TAG = BrowseSongAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	private LayoutInflater mInflater = null;
	/**
	 * When true, bindView shows select toggles and isEnabled returns false for every row.
	 */
	private boolean isFtpMode = false;
	private boolean isSelectButtonEnable = true;

	private View.OnTouchListener mOnTouchListener = null;


	/**
	 * Selection state keyed by song id, passed in by the caller; bindView and the relay listener
	 * both read and write it.
	 */
	private MaxFtpDataContainer mFtpSelects = null;
	/***
	 * AdapterからのOnCheckedChangedイベント通知用リスナー
	 */
	private OnCheckedChangeListener mCheckedChangeListener = null;
	/***
	 * SongRowから上がってくるOnCheckedChangedイベントの転送用中継リスナー
	 */
	CompoundButton.OnCheckedChangeListener mSelectCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean checked) {
			Boolean select = checked;
			// The button number is the song id set in bindView, so it is the key into mFtpSelects.
			Integer id = ((ToggleButton)v).getButtonNumberInteger();
			MaxFtpDataContainer.FtpSelectInfo info = mFtpSelects.get(id);
			// The flag is set on the entry, which is then put back under the same id, replacing it
			// at its existing position.
			info.setFtpSelect(select);
			mFtpSelects.put(id, info);
			if (mCheckedChangeListener != null) {
				// コントローラに通知する。
				mCheckedChangeListener.onCheckedChanged(id);
			}
		}
	};

	/**
	 * @param context
	 * @param cursor
	 * @param container
	 * @param l CompoundButtonのステート変更通知を受けとるリスナー
	 * @param listener	選択ボタンのタッチリスナー
	 */
	public BrowseSongAdapter(Context context, Cursor cursor, MaxFtpDataContainer container,
			OnCheckedChangeListener l, View.OnTouchListener listener) {
		super(context, cursor,true);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFtpSelects = container;
		mCheckedChangeListener = l;
		mOnTouchListener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if(cursor==null || cursor.getCount()<=0){
			return;
		}

		String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		if (isFtpMode) {
			Boolean isSelect = false;
			ToggleButton button = (ToggleButton)view.findViewById(R.id.song_ftpselect);
			// Hidden by default and shown only for entries whose MIME type is audio/mpeg or
			// audio/mp3, so other songs get no toggle; INVISIBLE keeps its space.
			button.setVisibility(View.INVISIBLE);
			if(mFtpSelects != null && mFtpSelects.size() > 0) {
				Integer buttonNum = Integer.valueOf(id);	// 曲ID
				if(mFtpSelects.get(buttonNum).getMimeType().equals("audio/mpeg") ||
				   mFtpSelects.get(buttonNum).getMimeType().equals("audio/mp3")){
					button.setVisibility(View.VISIBLE);
					isSelect = mFtpSelects.get(buttonNum).isFtpSelect();
					button.setButtonNumber(buttonNum);
					// An entry whose flag is still null is treated as unselected and stored as
					// false, so later reads see a value.
					if (isSelect == null) {
						MaxFtpDataContainer.FtpSelectInfo info = mFtpSelects.get(buttonNum);
						isSelect = false;
						info.setFtpSelect(isSelect);
						mFtpSelects.put(buttonNum, info);
					}
					if (mOnTouchListener != null)
					{
						button.setOnTouchListener(mOnTouchListener);
					}
					button.setOnCheckedChangeListener(mSelectCheckedChangeListener);
					// A recycled row may carry another song's button state, so the button is
					// brought in line with this song's stored flag.
					if(button.isChecked() != isSelect)
						button.setChecked(isSelect);
				}
			}
		} else {
			view.findViewById(R.id.song_ftpselect).setVisibility(View.GONE);
		}

		// row を構成するオブジェクト群取り出し
		ImageView songstateView = (ImageView) view.findViewById(R.id.songstate_image);
		ImageView playNowView = (ImageView) view.findViewById(R.id.play_now_image);
		TextView titleView = (TextView) view.findViewById(R.id.title_text);
		TextView artistView = (TextView) view.findViewById(R.id.artist_text);
		TextView durationView = (TextView) view.findViewById(R.id.duration_text);


		// 再生時間、アーチスト名、アルバム名等はcursorから直接取得
		String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		String albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
		// A missing artist, album or album key becomes a single space, so later string use and the
		// cache lookup get a non-null value.
		if(artist==null){
			artist = " ";
		}
		if(album==null){
			album = " ";
		}
		if(albumArt==null){
			albumArt = " ";
		}


		// 再生時間 ms
		long duration = Funcs.getDURATION(cursor);
		MyLog.i(false, TAG, "cursor pos:" + cursor.getPosition());

		// 新着用IDが一致した行は「NEW」アイコンを表示し、一致しない行は非表示としている。
		String mediaId_cursor = id;				// アダプタで保持している曲ID
		String mediaId_newplay = Defines.getNewPlayingId();	// 新着のメディアID
		if( mediaId_newplay!=null && mediaId_cursor.equals(mediaId_newplay) ){
			playNowView.setVisibility(View.VISIBLE);
		}else{
			playNowView.setVisibility(View.INVISIBLE);
		}

		// アルバムアート
		// キャッシュ利用
		if( ImageCacheExternal.containsKey( albumArt ) ){
			songstateView.setTag("");
			Bitmap image = ImageCacheExternal.getImage(albumArt);
			if(image==null){
				image = ImageCacheForResource.getImage(context.getResources(), R.drawable.r_output_music);
			}
			songstateView.setImageBitmap(image);

		}else{
			songstateView.setImageResource(R.drawable.r_output_music);
			// On a miss the music placeholder is shown and the view is tagged with the key of the
			// background load started next.
			songstateView.setTag(albumArt);
		 	// アルバムアート取得/表示
			LoadTaskExternal loadTask = new LoadTaskExternal(context.getResources(), songstateView, R.drawable.r_output_music);
			try {
				loadTask.execute(albumArt);
			} catch (RejectedExecutionException e) {
				// A refused task is only logged, leaving the placeholder in place.
				MyLog.d(DEBUG, TAG, "LoadTaskExternal RejectedExecutionException");
			}
		}


		// タイトル
		titleView.setText(title);

		// アーチストー＆アルバム
		String artisteText;
		// Because album and artist were already replaced by a space when null, the combined form
		// results; for example, album null with artist "Foo" gives a blank album followed by " /
		// Foo".
		if(album==null){
			if(artist==null){
				artisteText = album; // 両方NULL
			}else{
				artisteText = artist; // アルバムNULLの場合はアルバムを表示しない。アーチストだけ表示する。
			}
		}else{
			if(artist==null){
				artisteText = album; // アーチストNULLの場合はアルバムだけ表示
			}else{
				artisteText = album + " / " + artist;
			}
		}
		if(artisteText!=null){
			artistView.setText(artisteText);
		}

		// 再生時間
		if(duration==0){
			durationView.setText("--:--");
		}else{
			// Durations of an hour or more use makeTimeString2: 3,600,000 ms gives 3600 s, which
			// is above 3599, while 3,599,999 ms gives 3599 s and uses makeTimeString.
			if((duration/1000)>3599){
				durationView.setText(Funcs.makeTimeString2(null,duration));
			}else{
				durationView.setText(Funcs.makeTimeString(null,duration));
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled in FTP mode, so list clicks do not act on rows and selection goes
		// through the toggles.
		if(isFtpMode){
			return false;
		} else {
			return true;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.song_row, parent, false);
	}

	/**
	 * Indicate whether the list is in ftp mode or not.
	 * @param enable if enable, {@code true}. otherwise {@code false}.
	 */
	public void setFtpMode(boolean enable) {
		isFtpMode = enable;
		// Entering FTP mode resets the select-button flag to true; leaving it keeps the flag as it
		// was.
		if(enable){
			setSelectButtonEnable(true);
		}
		// Rebinds the shown rows so toggles appear or disappear for the new mode.
		notifyDataSetChanged();
	}

	public void setSelectButtonEnable(boolean enable) {
		MyLog.d(DEBUG, TAG, "setSelectButtonEnable:" + enable);
		isSelectButtonEnable = enable;
	}

	public boolean isSelectButtonEnable() {
		MyLog.d(DEBUG, TAG, "isSelectButtonEnable:" + isSelectButtonEnable);
		return isSelectButtonEnable;
	}

	/**
	 * Receives the song id whose toggle changed, after the container already holds the new state.
	 */
	public static interface OnCheckedChangeListener {
		void onCheckedChanged(int buttonNumber);
	}
}
