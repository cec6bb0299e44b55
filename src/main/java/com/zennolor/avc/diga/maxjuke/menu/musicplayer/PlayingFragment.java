/*
 * Playback screen built on MusicControlFragment. findView binds the text views, the album art and
 * the two panels, and setListener routes touches on the art and both panels to onTouch. onResume
 * fills the screen from the Defines.dmsContentList entry at Defines.getNewPlayingPos().
 * setPlayDisp and setStopDisp refresh the same views from the values passed in. Album art is found
 * with two MediaStore queries: the audio row by _ID gives ALBUM_KEY, and the album row gives
 * ALBUM_ART. Art that is missing, or whose file does not exist, falls back to r_play_illust.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.File;

/**
 * 音楽再生-再生画面
 */
public class PlayingFragment extends MusicControlFragment implements View.OnTouchListener
{
	private static final String TAG = PlayingFragment.class.getSimpleName();
	private static final boolean DEBUG = false;

	// ローカル-再生中タイトルバー
	private TextView mTextTopTitle;
	// 再生再生情報
	private TextView mTextViewTitle;
	// アーティスト情報
	private TextView mTextViewArtist;
	// アルバムアート
	private ImageView mImageViewArt;

	// 再生状態表示
	private LinearLayout mStatusLinear;
	// 操作ボタン群
	private LinearLayout mButtonLinear;

	// 操作パネルがタッチされたか
	private boolean mLinearTouchFlag = false;

	@Override
	protected void findView(View view)
	{
		super.findView(view);

		mTextTopTitle = (TextView) view.findViewById(R.id.TextViewTopTitle);
		mTextViewTitle = (TextView) view.findViewById(R.id.TextViewTitle);
		mTextViewArtist = (TextView) view.findViewById(R.id.TextViewArtist);
		mImageViewArt = (ImageView) view.findViewById(R.id.ImageViewAlbum);

		mStatusLinear = (LinearLayout) view.findViewById(R.id.play_status_linear);
		mButtonLinear = (LinearLayout) view.findViewById(R.id.play_button_linear);

	}

	@Override
	protected void setListener()
	{
		super.setListener();

		// All three views share this listener, and onTouch tells them apart by view id.
		mImageViewArt.setOnTouchListener(this);
		mStatusLinear.setOnTouchListener(this);
		mButtonLinear.setOnTouchListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setSongInfo();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// A failure while clearing the listeners is printed and swallowed, so onDestroy still
		// returns normally.
		try
		{
			mImageViewArt.setOnTouchListener(null);
			mStatusLinear.setOnTouchListener(null);
			mButtonLinear.setOnTouchListener(null);

		}catch(Exception e)
		{
			e.printStackTrace();
		}


	}


	/**
	 * 楽曲情報をグローバル変数から取得する
	 */
	private void setSongInfo() {

		// 再生楽曲グローバル変数
		int pos = Defines.getNewPlayingPos();
		// A negative position leaves every view unchanged.
		if(pos < 0) {
			MyLog.e(DEBUG, TAG, "<<setSongInfo>> pos is err");
			return;
		}

		if(Defines.dmsContentList.isEmpty()) {
			MyLog.e(DEBUG, TAG, "<<setSongInfo>> dmsContentList.isEmpty");
			return;
		}
		// get requires pos to be below the list size. Only the negative and empty cases are
		// checked above.
		BrowseData data = Defines.dmsContentList.get(pos);

		StringBuilder sb = new StringBuilder();
		// The top title reads as the device model, then " : ", then the stored last content title.
		sb.append(Build.MODEL);
		sb.append(" : ");
		sb.append(getPreferencesLastContentTitle());
		mTextTopTitle.setText(sb.toString());

		// タイトル
		mTextViewTitle.setText(data.getName());

		// アルバム・アーティスト
		String artistAlbum = getAlbumArtist(data.getAlbum(),  data.getArtist());
		// A null result leaves the earlier artist text in place.
		if(null != artistAlbum) {
			mTextViewArtist.setText(artistAlbum);
		}

		String uri = getAlbumArtWithMediaId(data.getId());
		File file = null;
		if(null != uri) {
			file = new File(uri);
			// A path whose file no longer exists is treated the same as having no art.
			if(!file.exists()) {
				uri = null;
			}
		}

		if((null == uri) || (uri.length() == 0)) {
			// アルバムアートなし
			mImageViewArt.setImageResource(R.drawable.r_play_illust);
		}else {
			mImageViewArt.setImageURI(Uri.parse(uri));
			// The view is invalidated after the URI is set.
			mImageViewArt.invalidate();
		}
	}


	@Override
	protected void setPlayDisp(String album, String title, String artist, String artUri)
	{
		mTextViewTitle.setText(title);
		String artistAlbum = getAlbumArtist(album, artist);
		// setText runs even when artistAlbum is null, which empties the field rather than keeping
		// the old text.
		mTextViewArtist.setText(artistAlbum);
		MyLog.e(DEBUG, TAG, "album:"+album+" title:"+title);
		MyLog.e(DEBUG, TAG, "artUri["+artUri+"]");
		// Unlike setStopDisp, this checks that the file exists before loading it by URI.
		if((artUri != null) && (! new File(artUri).exists())) {
			artUri = null;
		}
		if(artUri == null) {
			mImageViewArt.setImageResource(R.drawable.r_play_illust);
		}else {
			mImageViewArt.setImageURI(Uri.parse(artUri));
		}
	}

	@Override
	protected void setStopDisp(String album, String title, String artist, String artUri)
	{
		mTextViewTitle.setText(title);
		String artistAlbum = getAlbumArtist(album, artist);
		mTextViewArtist.setText(artistAlbum);

		// Here only null or empty is tested, and the file's existence is not checked.
		if((null != artUri) && (artUri.length() > 0)) {
			mImageViewArt.setImageURI(Uri.parse(artUri));
		}else {
			mImageViewArt.setImageResource(R.drawable.r_play_illust);
		}
	}

	/**
	 * アルバムとアーティストを取得
	 * @param album
	 * @param artist
	 * @return
	 */
	private String getAlbumArtist(String album, String artist) {

		// Examples: ("A", "B") gives "A / B", (null, "B") gives "B", ("A", null) gives "A", and
		// (null, null) gives null.
		if(artist == null){
			if(album == null){
				// album　もartistもない場合はアルバム名：artist名 工程なし
			}else{
				// artist情報なし
				// album名がそのまま入る
			}
		}else {
			if(album == null){
				// album情報なし
				// artist名がそのまま入る
				album = artist;
			}else{
				// album / artist表示
				StringBuilder sb = new StringBuilder(album);
				sb.append(" / ");
				sb.append(artist);
				album = sb.toString();
			}
		}

		return album;
	}

	/**
	 * キー値によるアルバムアートのアドレスを取得
	 *
	 * @param id id
	 * @return	アルバムアートのアドレス
	 */
	private String getAlbumArtWithMediaId(String id) {
		String returnUri = null;

		// id is passed as a selection argument, not concatenated into the SQL.
		Cursor cursor = getActivity().getContentResolver().query(
	    		  android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	    		  null,
	    		  MediaStore.Audio.Media._ID + " = ?",
	    		  new String[]{id},
	    		  null);

		// データなし
		if ((null == cursor) || (cursor.getCount() == 0)){
			MyLog.e(DEBUG, TAG, "gotoMusicPlayInfo() with albumkey: cursor is null.");
			if (null != cursor) {
				cursor.close();
			}
			return returnUri;
		}
		// Only the first matching row is read.
		cursor.moveToFirst();

		// album_keyからアルバム情報を取得
		String albumKey = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY));
		if (albumKey == null) {
			cursor.close();
			return returnUri;
		}
		// The second query looks up the album row that shares the track's ALBUM_KEY.
		Cursor albumCursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
				, null
				, MediaStore.Audio.AudioColumns.ALBUM_KEY + " = ?"
				, new String[]{ albumKey }
				, null);

		// データなし
		if ((null == albumCursor) || (albumCursor.getCount() <= 0)){
			MyLog.e(DEBUG, TAG, "getArtWithPos() with albumkey: cursor is null.");
			if (null != albumCursor) {
				albumCursor.close();
			}
			// Both cursors are closed on every return path.
			cursor.close();
			return returnUri;
		}
		albumCursor.moveToFirst();

		// ALBUM_ART can itself be null, and it is returned as is.
		returnUri = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
		albumCursor.close();
		cursor.close();

		return returnUri;
	};


	/**
	 * ImageView対応
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			// タップで操作パネルを出す
			case R.id.ImageViewAlbum :
				// ACTION_MASK strips the pointer-index bits, so the toggle runs only on the
				// release of the gesture.
				if ((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_UP) {
					if (! mLinearTouchFlag) {
						if (mStatusLinear.getVisibility() == View.INVISIBLE) {
							mStatusLinear.setVisibility(View.VISIBLE);
							mButtonLinear.setVisibility(View.VISIBLE);
						} else {
							mStatusLinear.setVisibility(View.INVISIBLE);
							mButtonLinear.setVisibility(View.INVISIBLE);
						}
					}
				}
				// Any event on the art clears the flag. A panel touch therefore suppresses a
				// toggle only if the art's next event is an ACTION_UP.
				mLinearTouchFlag = false;
				break;
			// 再生状態/操作パネルをタップした際に画像部へのタッチ反応をさせない
			case R.id.play_status_linear :
			case R.id.play_button_linear :
				mLinearTouchFlag = true;
				break;
			default :
				break;
		}

		// Returning true consumes every touch on all three views.
		return true;
	}
	
	@Override
	protected int getLayout(){
		return R.layout.playinfo;
	}
}
