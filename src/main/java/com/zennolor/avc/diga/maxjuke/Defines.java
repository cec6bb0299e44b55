/*
 * Holds process-wide static state and constants shared between the app's screens. This includes
 * the chosen system type, renderer volume, mute and transport status, the current track URI and
 * the shared list of DMS browse results. It also holds playback flags and ids, the Handlers that
 * browse and music-control screens register to receive notifications, and codes for play modes,
 * messages, codec priority and play results. Some values are read and written under their own lock
 * object, while others are plain statics. A notification only reaches a screen after that screen
 * has registered its Handler through the matching setter.
 */
package com.zennolor.avc.diga.maxjuke;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Defines {
 	
 	//****************************************
    // Const
    //****************************************
	
	public static final int SYSTEM_TYPE_NONE = 0;		// 未選択
	public static final int SYSTEM_TYPE_DMC = 1;		// MaxJuke DMC
	public static final int SYSTEM_TYPE_DMR = 2;		// Renderer
	public static final int SYSTEM_TYPE_DMP = 3;		// MusicControl
	public static final int SYSTEM_TYPE_DMS = 4;		// Server
	
	/**
	 * Starts at 0, the SYSTEM_TYPE_NONE value, until setLastSystemType is called.
	 */
	private static int lastSystemType;

	//****************************************
    // Renderer Info
    //****************************************
	public static int volumeRender;			// 現在の音量
	private static int muteRender;			// ミュート状態 TRUE または FALES
	
	public static void setLastSystemType(int type){
		lastSystemType = type;
	}
	
	public static int getLastSystemType(){
		return lastSystemType;
	}
	
	/**************************************************
	 * Renderer音量バー Start
	**************************************************/
	
	/**
	 * 現在の音量を設定します。
	 * @param volume 音量
	 */
	public static void setVolumeRender(int volume) {
	    volumeRender = volume;
	}
	
	/**
	 * 現在の音量を取得します。
	 */
	public static int getVolumeRender() {
	    return volumeRender;
	}
	
    /**
     * ミュート状態を設定します。
     * @param b TRUEの場合はミュート状態を設定します。FALSEの場合はミュートを解除します。
     */
	public static void setMuteRender(int b) {
		// Mute is kept as an int, and the value passed in is stored unchanged.
		muteRender = b;
	}
	
	/**
	 * ミュート状態を取得します。
	 */
	public static int getMuteRender() {
	    return muteRender;
	}	
	/**************************************************
	 * Renderer音量バー End
	**************************************************/

	/**************************************************
	 * Master Volume & Mute 同期 Start
	**************************************************/
	private static final Object lockRenderarTransportStatus = new Object();
	public static int renderarTransportStatus;
	public static void setRendererTransportStatus(int status) {
		// Both accessors hold lockRenderarTransportStatus, so a value written through the setter
		// on one thread is seen by the getter on another.
		synchronized(lockRenderarTransportStatus) {
			renderarTransportStatus = status;
		}
	}
	public static int getRendererTransportStatus() {
		synchronized(lockRenderarTransportStatus) {
			return renderarTransportStatus;
		}
	}
	/**************************************************
	 * Master Volume & Mute 同期 End
	**************************************************/

	/**************************************************
	 * CurrentTrackURI 照会 Start
	**************************************************/
	private static String CurrentTrackURI = "";
	/**
	 * CurrentTrackURI starts as an empty string rather than null, so callers get a non-null value
	 * before the first set.
	 */
	private static final Object lockCurrentTrackURI = new Object();

	public static String getCurrentTrackURI(){
		synchronized(lockCurrentTrackURI) {
			return CurrentTrackURI;
		}
	}
	public static void setCurrentTrackURI(String currentTrackURI) {
		synchronized(lockCurrentTrackURI) {
			CurrentTrackURI = currentTrackURI;
		}
	}	
	/**************************************************
	 * CurrentTrackURI 照会 End
	**************************************************/

	//**************************************************
	// DMSのブラウズデータ用
	//**************************************************

	// PlayMode
	public static final int PLAY_ALL = 1;
	public static final int PLAY_ALL_REPEAT = 2;
	public static final int PLAY_RANDAM = 3;
	public static final int PLAY_RANDAM_REPEAT = 4;
	public static final int PLAY_RANDAM_ONE = 5;

	/**
	 * Playback starts in PLAY_ALL until another mode is stored.
	 */
	public static int lastPlayMode = Defines.PLAY_ALL;

	// リストデータ
	public static List<BrowseData> dmsContentList = 
        Collections.synchronizedList(new ArrayList< BrowseData>()); 

	// リストデータ生成ロック
	private static final Object lockResBrowseDataUniqueNo = new Object();
	// 生成スレッド済み判断用シリアルNO
	private static int mResBrowseDataUniqueNo;

	// templistBrowse1を送ったHandler
	private static final Object lockNotifiResBrowseDataForBrowseActivity = new Object();
	/**
	 * Null until a screen registers its Handler, and sends made while it is null are silently
	 * dropped; registering null stops delivery.
	 */
	private static Handler mNotifiResBrowseDataForBrowseActivity;
	// templistBrowse1を送ったHandler
	private static final Object lockNotifiResBrowseDataForMusicControlActivity = new Object();
	private static Handler mNotifiResBrowseDataForMusicControlActivity;

	/**
	 * 生成スレッド判断用ユニークNO
	 *  @param uniqueno 
	 */
	public static void setResBrowseDataUniqueNo(int uniqueno) {
		// Guarded by its own lock so that the number stored by one thread is the one later
		// returned to another.
		synchronized(lockResBrowseDataUniqueNo) {
			mResBrowseDataUniqueNo = uniqueno;
		}
	}
	public static int getResBrowseDataUniqueNo() {
		synchronized(lockResBrowseDataUniqueNo) {
			return mResBrowseDataUniqueNo;
		}
	}
	// リストデータ生成ロック(end)

	/**
	 * templistBrowse1を送ったHandler通知
	 *  @param notifihandler 
	 */
	public static void setNotifiResBrowseDataForBrowseActivity(Handler notifihandler) {
		synchronized(lockNotifiResBrowseDataForBrowseActivity) {
			mNotifiResBrowseDataForBrowseActivity = notifihandler;
		}
	}
	public static void sendNotifiResBrowseDataForBrowseActivity(Message msg) {
		synchronized(lockNotifiResBrowseDataForBrowseActivity) {
			// The null check and the send run under the same lock that the setter takes, so the
			// handler cannot be swapped out between the check and sendMessage.
			if (mNotifiResBrowseDataForBrowseActivity != null) {
				mNotifiResBrowseDataForBrowseActivity.sendMessage(msg);
			}
		}
	}

	// MusicControlActivityに通知
	public static void setNotifiResBrowseDataForMusicControlActivity(Handler notifihandler) {
		synchronized(lockNotifiResBrowseDataForMusicControlActivity) {
			mNotifiResBrowseDataForMusicControlActivity = notifihandler;
		}
	}
	public static void sendNotifiResBrowseDataForMusicControlActivity(Message msg) {
		synchronized(lockNotifiResBrowseDataForMusicControlActivity) {
			if (mNotifiResBrowseDataForMusicControlActivity != null) {
				mNotifiResBrowseDataForMusicControlActivity.sendMessage(msg);
			}
		}
	}

	/* MessageWhat */
	public static final int MESSAGE_WHAT_TOP_TO_MCA = 1;
	public static final int MESSAGE_WHAT_BA_TO_MCA = 2;
	public static final int MESSAGE_WHAT_CP_TO_TOP = 1;
	public static final int MESSAGE_WHAT_TOP_TO_BA = 1;
	public static final int MESSAGE_WHAT_MCA_TO_BA = 2;
	/* MessageArg1 */
	public static final int MESSAGE_ARG1_BROWSE_NON = 1;
	public static final int MESSAGE_ARG1_BROWSE_COMP = 2;
	public static final int MESSAGE_ARG1_BROWSE_ERROR = 9;

	// Preference保存仕様(BrowseActivityを復帰したとき)
	public static final int SELF_FOLDER_ARTIST = 0;
	public static final int SELF_FOLDER_ALBUM = 1;
	public static final int SELF_FOLDER_SONG = 2;

	// MusicControlActivityに通知
	public static final int MESSAGE_ARG1_MAKE_RANDAM_POS = 1;
	public static final int MESSAGE_ARG1_REFRESH_LIST_VIEW = 2;
	/**
	 * Sends what = MESSAGE_WHAT_TOP_TO_MCA (1) with the caller's arg1 and arg2 to the
	 * music-control Handler; nothing is sent if no Handler is registered.
	 */
	public static void sendMakeContentListForMusicControlActivity(int arg1, int arg2) {
		synchronized(lockNotifiResBrowseDataForMusicControlActivity) {
			if (mNotifiResBrowseDataForMusicControlActivity != null) {
				// ContentListの作成
				Message msg = new Message();
				msg.what = Defines.MESSAGE_WHAT_TOP_TO_MCA;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				mNotifiResBrowseDataForMusicControlActivity.sendMessage(msg);
			}
		}
	}
	/**
	 * Sends what 2 with arg1 MESSAGE_ARG1_MAKE_RANDAM_POS (1), and no arg2, to the music-control
	 * Handler.
	 */
	public static void sendMakeRandamPosForMusicControlActivity() {
		synchronized(lockNotifiResBrowseDataForMusicControlActivity) {
			if (mNotifiResBrowseDataForMusicControlActivity != null) {
				// ランダム再生位置の作成
				Message msg = new Message();
				msg.what = Defines.MESSAGE_WHAT_MCA_TO_BA;
				msg.arg1 = Defines.MESSAGE_ARG1_MAKE_RANDAM_POS;
				mNotifiResBrowseDataForMusicControlActivity.sendMessage(msg);
			}
		}
	}
	/**
	 * Same what as the random-position message, with arg1 MESSAGE_ARG1_REFRESH_LIST_VIEW (2) to
	 * tell the two requests apart.
	 */
	public static void sendRefreshListViewForMusicControlActivity() {
		synchronized(lockNotifiResBrowseDataForMusicControlActivity) {
			if (mNotifiResBrowseDataForMusicControlActivity != null) {
				// リスト表示の更新
				Message msg = new Message();
				msg.what = Defines.MESSAGE_WHAT_MCA_TO_BA;
				msg.arg1 = Defines.MESSAGE_ARG1_REFRESH_LIST_VIEW;
				mNotifiResBrowseDataForMusicControlActivity.sendMessage(msg);
			}
		}
	}

	// コンテンツID
	private static final Object lockContentListID = new Object();
	private static int contentListID;
	public static int getContentListID() {
		synchronized(lockContentListID) {
			return contentListID;
		}
	}
	
	public static void setContentListID(int contentID) {
		synchronized(lockContentListID) {
			contentListID = contentID;
		}
	}

	// MusicControlActivityの前時間、次時間
	private static long mPrevClickTimeForMCA = 0;
	private static long mNextClickTimeForMCA = 0;
	private static final Object lockClickTimeForMCA = new Object();
	public static void setPrevClickTimeForMCA(long time){
		synchronized(lockClickTimeForMCA) {
			mPrevClickTimeForMCA = time;
		}
	}
	public static long getPrevClickTimeForMCA(){
		synchronized(lockClickTimeForMCA) {
			return mPrevClickTimeForMCA;
		}
	}
	public static void setNextClickTimeForMCA(long time){
		synchronized(lockClickTimeForMCA) {
			mNextClickTimeForMCA = time;
		}
	}
	public static long getNextClickTimeForMCA(){
		synchronized(lockClickTimeForMCA) {
			return mNextClickTimeForMCA;
		}
	}

	// 指定再生ポインタ
	private static int newPlayingPos = -1;
	/**
	 * Static synchronized methods lock on the Defines class object, which is not lockNewPlayingId
	 * or any other lock object here; the position starts at -1 until set.
	 */
	public static synchronized void setNewPlayingPos(int pos) {
		newPlayingPos = pos;
	}
	public static synchronized int getNewPlayingPos() {
		return newPlayingPos;
	}

	private static String newPlayingId = null;
	private static final Object lockNewPlayingId = new Object();
	/**
	 * Both accessors take the class monitor first and then lockNewPlayingId, in the same order, so
	 * the two locks are never taken in opposite orders by these methods.
	 */
	public static synchronized void setNewPlayingId(String id) {
		synchronized(lockNewPlayingId) {
			newPlayingId = id;
		}
	}
	public static synchronized String getNewPlayingId() {
		synchronized(lockNewPlayingId) {
			return newPlayingId;
		}
	}

	/**
	 * This flag and the other boolean flags below are plain statics read and written without a
	 * lock, and each starts false.
	 */
	private static boolean isDispTop = false;
	public static void setBrowseDispTop(boolean type){
		isDispTop = type;
	}
	public static boolean getBrowseDispTop(){
		return isDispTop;
	}
	
	private static boolean isPlayHead = false;
	public static void setPlayHead(boolean type){
		isPlayHead = type;
	}
	public static boolean getPlayHead(){
		return isPlayHead;
	}

	private static boolean isLastWake = false;
	public static void setLastWake(boolean type){
		isLastWake = type;
	}
	public static boolean getLastWake(){
		return isLastWake;
	}

	private static boolean isSongSelect = false;
	public static void setSongSelect( boolean type){
		isSongSelect = type;
	}
	public static boolean getSongSelect(){
		return isSongSelect;
	}

	/**
	 * Starts at -1 until setResNum stores a count.
	 */
	private static int resNum = -1;
	public static void setResNum(int num){
		resNum = num;
	}
	public static int getResNum(){
		return resNum;
	}

	/**
	 * Starts as an empty string rather than null, and is read and written under
	 * lockSelectServerUuid.
	 */
	private static String selectServerUuid = "";
	private static final Object lockSelectServerUuid = new Object();
	public static void setSelectServerUuid(String uuid){
		synchronized(lockSelectServerUuid) {
			selectServerUuid = uuid;
		}
    }
	public static String getSelectServerUuid(){
		synchronized(lockSelectServerUuid) {
			return selectServerUuid;
		}
	}

	private static boolean isControlAct = false;
	public static void setControlAct(boolean type){
		isControlAct = type;
	}
	public static boolean getControlAct(){
		return isControlAct;
	}
	
	private static boolean dialogDisable = false;
	public static void setDialogDisable(boolean disable){
		dialogDisable = disable;
	}
	public static boolean getDialogDisable(){
		return dialogDisable;
	}

	// コーデック優先
	public static final String[] CodecPriority = {
		"audio/alac",
		"audio/x-alac", // (ALACコンテナ)
		"audio/flac",
		"audio/x-flac",	// (FLACコンテナ)
		"audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM",  // (RIFFなしData)
		"audio/L16;rate=48000;channels=2:DLNA.ORG_PN=LPCM",  // (RIFFなしData)
		"audio/L16;rate=44100;channels=1:DLNA.ORG_PN=LPCM",  // (RIFFなしData)
		"audio/L16;rate=48000;channels=1:DLNA.ORG_PN=LPCM",  // (RIFFなしData)
		"audio/L16",
		"audio/wav",	// (RIFF付きData)
		"audio/x-wav",	// (RIFF付きData)
		// ここからHEとLE
		"audio/aac",
		"audio/x-aac",
		"audio/vnd.dlna.adts:DLNA.ORG_PN=AAC_ADTS_320",
		"audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4",
		"audio/x-ms-wma:DLNA.ORG_PN=WMAFULL",
		"audio/x-ms-wma:DLNA.ORG_PN=WMABASE",
		"audio/x-ms-wma",
		"audio/mpeg"
	};
	
	// DMSで使用可能なコンテントの優先順位11
	public static final String[] SelfCodecPriority11 = {
		"audio/wav",
		"audio/x-wav",
		"audio/aac",
		"audio/x-aac",
		"audio/ogg",
		"audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4",
		"audio/m4a",
		"audio/x-m4a",
		"audio/mpeg",
		"audio/mp3",
		"audio/midi"
	};
	
	// DMSで使用可能なコンテントの優先順位12
	public static final String[] SelfCodecPriority12 = {
		"audio/flac",
		"audio/x-flac",
		"audio/wav",
		"audio/x-wav",
		"audio/aac",
		"audio/x-aac",
		"audio/ogg",
		"audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4:DLNA.ORG_PN=AAC_ISO_320",
		"audio/mp4",
		"audio/m4a",
		"audio/x-m4a",
		"audio/mpeg",
		"audio/mp3",
		"audio/midi"
	};

	//再生成功
	public static final int PLAY_SUCC = 1;

	//対象アイテムが存在しない
	public static final int PLAY_NOT_ITEM = 0;

	//再生タイムアウト
	public static final int PLAY_AVT_ERR = -2;

	//再生不可コーデック
	public static final int PLAY_CODEC_ERR = -3;

	//DMRから情報が取得できなかった
	public static final int PLAY_NO_INFO = -4;

	//その他
	public static final int PLAY_ERR = -1;

	// FelicaButton アプリ終了判断用
	private static boolean isFelicaButton = false; 
	
	/**
	 * Records whether the app was started through the FeliCa button, which the existing comment
	 * ties to deciding how the app ends.
	 */
	public static void setUseFelicaButton(boolean set) {
	    isFelicaButton  = set;
	}

	public static boolean isUsedFelicaButton() {
	    return isFelicaButton ;
	}
	
	// 機能分岐用
	public static final int SEARCH_TYPE_RENDERER = 0;
	/**
	 * Two branch codes, 0 for renderer search and 1 for server search.
	 */
	public static final int SEARCH_TYPE_SERVER = 1;
	
	// スマートアプリ MAC
	private static String smartAppMac;
	/**
	 * No lock and no default value, so getSmartAppMac returns null until a MAC is set.
	 */
	public static void setSmartAppMac(String mac) { smartAppMac = mac; }
	public static String getSmartAppMac() {
		return smartAppMac;
	}
	
	
	/**
	 * Six DMC action codes numbered 0 to 5.
	 */
	public static final int DMC_FIRST_PLAY = 0;
	public static final int DMC_PREV = 1;
	public static final int DMC_PLAY_AGAIN = 2;
	public static final int DMC_FF = 3;
	public static final int DMC_CHANGE = 4;
	public static final int DMC_STOP = 5;
	  
	// 再生状態
	public static final int STOPPED = 0;
	/**
	 * PLAY_ONE_REPEAT shares the value 0 with STOPPED, so which one is meant depends on where the
	 * value is used.
	 */
	public static final int PAUSED_PALYBACK = 1;
	public static final int PLAYING = 2;
	public static final int PLAY_ONE_REPEAT = 0;

	// スピーカーモード [manual]
	public static int speakerModeAudo = 0; 
	/**
	 * Neither speaker-mode value is final, so code elsewhere can change either one at runtime.
	 */
	public static int speakerModeManual = 1;

}
