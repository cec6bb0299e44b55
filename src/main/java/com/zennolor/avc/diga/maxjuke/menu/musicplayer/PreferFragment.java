/*
 * Stores and reads the music player's modes and the details of the last-played content in one
 * private SharedPreferences file. Each setter opens that file through the hosting activity, writes
 * a single key with an editor and calls apply(). Each getter reads the same key back and returns a
 * fixed default when the key is absent. Setters and getters pair up through the shared key
 * constants. Every call goes through getActivity(), so the fragment must be attached to an
 * activity when any of them runs.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * 設定保持用Fragment<br>
 * 
 * 以下のデータ保持
 * ・プレイヤーモード、システムモード<br>
 * ・最終再生データのID、タイトル、タイプ<br>
 * ・最終再生データの上位情報のID、タイトル<br>
 */
public class PreferFragment extends MaxFragment{

	// デバッグ用
	private static final boolean DEBUG = false;
	private static final String TAG = PreferFragment.class.getSimpleName(); 

	// プリファレンス名
	public final static String WS_PREFERENCES = "WSPrefer";

	//====================== パラメータKEY
	// システムモード
	public final static String WS_PREFERENCES_SYSTEM_MODE = "SystemMode";
	// プレイヤーモード
	public final static String WS_PREFERENCES_PLAY_MODE = "PlayerMode";
	// 最終再生データId
	public final static String WS_PREFERENCES_LAST_CONTENT_ID = "LastContentId";
	// 最終再生データタイプ
	public final static String WS_PREFERENCES_LAST_CONTENT_TYPE = "LastContentType";
	// 最終再生最終アルバムID
	public final static String WS_PREFERENCES_LAST_CONTENT_ALBUM_KEY = "LastContentAlbumKey";
	// 最終再生最終アーティストID
	public final static String WS_PREFERENCES_LAST_CONTENT_ARTIST_KEY = "LastContentArtistKey";
	// 最終再生データタイトル
	public final static String WS_PREFERENCES_LAST_CONTENT_TITLE = "LastContentTitle";

	/**
	 * システムモード保存
	 * @param mode システムモード
	 */
	public void setPreferencesSystemMode(int mode) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a getter called straight afterwards already sees the new value.
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(WS_PREFERENCES_SYSTEM_MODE, mode);
		editor.apply();
	}

	/**
	 * システムモード取得
	 * @return システムモード
	 */
	public int getPreferencesSystemMode(){
		// Returns 0 when no system mode has been stored yet.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getInt(WS_PREFERENCES_SYSTEM_MODE, 0);
	}

	/**
	 * プレイヤーモード保存
	 * @param mode プレイヤーモード
	 */
	public void setPreferencesPlayMode(int mode) {
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(WS_PREFERENCES_PLAY_MODE, mode);
		editor.apply();
	}

	/**
	 * プレイヤーモード取得
	 * @return プレイヤーモード
	 */
	public int getPreferencesPlayMode(){
		// Unlike the system mode, the player mode defaults to 1 when nothing has been stored.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getInt(WS_PREFERENCES_PLAY_MODE, 1);
	}

	/**
	 * 最終再生データID保存
	 * @param contentId 最終再生データID
	 */
	public void setPreferencesLastContentId(String contentId) {
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		MyLog.d(DEBUG, TAG, "<<setPreferencesLastContentId>> contentId:" + contentId);
		editor.putString(WS_PREFERENCES_LAST_CONTENT_ID, contentId);
		editor.apply();
	}

	/**
	 * 最終再生データID取得
	 * @return 最終再生データID
	 */
	public String getPreferencesLastContentId(){
		// Returns null until setPreferencesLastContentId has stored a value, so callers must
		// handle null.
		String contentId = getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getString(WS_PREFERENCES_LAST_CONTENT_ID, null);
		MyLog.d(DEBUG, TAG, "<<getPreferencesLastContentId>> contentId:" + contentId);
		return contentId;
	}

	/**
	 * 最終再生データタイプ保存
	 * @param contentType 最終再生データタイプ
	 */
	public void setPreferencesLastContentType(int contentType) {
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(WS_PREFERENCES_LAST_CONTENT_TYPE, contentType);
		editor.apply();
	}

	/**
	 * 最終再生データタイプ取得
	 * @return 最終再生データタイプ
	 */
	public int getPreferencesLastContentType(){
		// Defaults to 1 when no content type has been stored.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getInt(WS_PREFERENCES_LAST_CONTENT_TYPE, 1);
	}

	/**
	 * アルバムID保存
	 * @param albumKey アルバムID
	 */
	public void setPreferencesLastContentAlbumKey(String albumKey) {
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WS_PREFERENCES_LAST_CONTENT_ALBUM_KEY, albumKey);
		editor.apply();
	}

	/**
	 * アルバムID取得
	 * @return アルバムID
	 */
	public String getPreferencesLastContentAlbumKey(){
		// Returns null when no album key has been stored.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getString(WS_PREFERENCES_LAST_CONTENT_ALBUM_KEY, null);
	}

	/**
	 * 最終再生データのアーティストID保存
	 * @param artistKey 最終再生データのアーティストID
	 */
	public void setPreferencesLastContentArtistKey(String artistKey){
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WS_PREFERENCES_LAST_CONTENT_ARTIST_KEY, artistKey);
		editor.apply();
	}

	/**
	 * 最終再生データのアーティストID取得
	 * @return 最終再生データのアーティストID
	 */
	public String getPreferencesLastContentArtistKey(){
		// Returns null when no artist key has been stored.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getString(WS_PREFERENCES_LAST_CONTENT_ARTIST_KEY, null);
	}

	/**
	 * 最終再生データタイトル保存
	 * @param contentTitle 最終再生データタイトル
	 */
	public void setPreferencesLastContentTitle(String contentTitle) {
		SharedPreferences prefs = getActivity().getSharedPreferences(WS_PREFERENCES,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(WS_PREFERENCES_LAST_CONTENT_TITLE, contentTitle);
		editor.apply();
	}

	/**
	 * 最終再生データタイトル取得
	 * @return 最終再生データタイトル
	 */
	public String getPreferencesLastContentTitle(){
		// Returns null when no title has been stored.
		return getActivity().getSharedPreferences(WS_PREFERENCES, Context.MODE_PRIVATE).getString(WS_PREFERENCES_LAST_CONTENT_TITLE, null);
	}

	/**
	 * Nothing is saved on pause, because each setter has already applied its value when it was
	 * called.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

}
