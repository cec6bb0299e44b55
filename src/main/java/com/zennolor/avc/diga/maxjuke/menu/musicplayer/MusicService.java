/*
 * Plays tracks from the device's external media store through one MediaPlayer and exposes the
 * controls to bound clients through an IMusicService stub. A client opens a track list into the
 * shared Cursor, then plays a position; reqStart loads the cursor's current row by its _ID,
 * prepares it synchronously and starts it, while mPlayerState tracks the player. When a track
 * ends, or fails while no song is selected, completeForNone picks what follows from the
 * "PlayerMode" preference, using a shuffled index array in the random modes. Each change ends in
 * reqUpdate, which calls updateView on every registered callback, and playback holds a foreground
 * notification.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.Funcs;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.IOException;

/**
 * Acts as its own completion, prepared and error listener, so every player made by
 * createMediaPlayer reports back here; all playback state lives in these fields and is changed
 * from binder calls, broadcast receivers, the phone listener, the focus listener and player
 * callbacks alike.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MusicService";
    private static final boolean DEBUG = false;
    /**
     * Milliseconds the stop-key handler blocks between pausing and rewinding to the start.
     */
    private static final int MEDIA_STOP_WAIT_TIME = 500;

    // 音楽再生器の状態
    private static final int MP_STATUS_ERR = -1;
    /**
     * INIT is set by reqSetWithPos when a row is chosen without loading it; getCurrentPosition
     * then reports 0 and reqPlayWithPos reloads rather than resumes.
     */
    private static final int MP_STATUS_INIT = 0;
    private static final int MP_STATUS_STOP = 1;
    /**
     * While PREPARE holds, reqSeek stores its target in mAfterSeek and reqStart only flags
     * mStatePrapare instead of loading.
     */
    private static final int MP_STATUS_PREPARE = 2;
    private static final int MP_STATUS_PLAY = 3;
    /**
     * RETRY marks a second setDataSource attempt after an IllegalStateException; failing again
     * while in RETRY hands over to errProc.
     */
    private static final int MP_STATUS_RETRY = 4;

    /**
     * reqStart and onPrepared set PLAY, reqPause and reqStop set STOP, errProc sets ERR,
     * reqSetWithPos sets INIT.
     */
    private int mPlayerState = MP_STATUS_STOP;

    /**
     * Registered client callbacks; reqUpdate and reqDispErr broadcast to them, and
     * RemoteCallbackList drops a client whose process dies.
     */
    private final RemoteCallbackList<IMusicServiceCallback> mCallbackList = new RemoteCallbackList<>();

    /**
     * Created lazily by createMediaPlayer; reqRelease sets it to null, so most methods check for
     * null before touching it.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Rows of the currently opened track list; its position is the current track, reported to
     * clients by getPosition. Each reqOpen* call replaces it and leaves it before the first row.
     */
    private Cursor mCursor;
    private AudioManager mAudioManager = null;

    /**
     * Set when a ringing call paused a playing track, so returning to idle resumes only playback
     * that this service paused itself.
     */
    private Boolean mIsPauseofTelephon = false;

    // ランダム再生
    private int[] mRandamPlayOder = null;
    /**
     * Index into mRandamPlayOder for random modes 3 and 4; values below 0 are treated as random
     * play not yet begun.
     */
    private int mRandamPlayPos = 0;
    /**
     * Reset to -1 by errProc and clearDmsPostion, and returned by getDmsPosition outside the
     * random modes.
     */
    private int mDmsPlayPos = -1;

    // 再生モード（SharedPreferencesの"PlayerMode"）
    private int mPlayMode = 1;
    /**
     * A seek asked for while in PREPARE, applied after onPrepared starts the player; -1 means none
     * is pending.
     */
    private int mAfterSeek = -1;

    /**
     * Set by reqStart when asked to load while in PREPARE; onPrepared then resets the player and
     * loads the cursor's row again.
     */
    private boolean mStatePrapare = false;
    private SharedPreferences mSharedPreferences;

    /**
     * Keeps mPlayMode in step with the "PlayerMode" preference. A new random order is built only
     * on a switch from a non-random mode into 3 or 4, sized by Defines.dmsContentList and passed
     * Defines.getNewPlayingPos(); moving between 3 and 4 keeps the existing order and position.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            MyLog.d(DEBUG, TAG, "onSharedPreferenceChanged key: " + key);
            int playingPos = Defines.getNewPlayingPos();
            // Reacts only to this service's own preferences file; equalsIgnoreCase also accepts
            // other casings of the key.
            if (key.equalsIgnoreCase("PlayerMode") && sharedPreferences.equals(mSharedPreferences)) {
                // SharedPreferencesからplayModeを更新する
                int playMode = mSharedPreferences.getInt("PlayerMode", 1);
                MyLog.d(DEBUG, TAG, "onSharedPreferenceChanged mPlaymode: " + mPlayMode + "playMode: " + playMode);
                // Example: going from mode 1 to 3 rebuilds the order and resets mRandamPlayPos to
                // 0, while going from 3 to 4 leaves both as they are.
                if (mPlayMode != 3 && mPlayMode != 4) {
                    if (playMode == 3 || playMode == 4) {
                        mRandamPlayPos = 0;
                        mRandamPlayOder = Funcs.reqMakeRandamPos(Defines.dmsContentList.size(), playingPos);
                    }
                }
                mPlayMode = playMode;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intnet) {
        // Every bound client receives the same stub, whose methods forward to the req* methods of
        // this service.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes to call state so that ringing can pause playback and idle can resume it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mTelListener, PhoneStateListener.LISTEN_CALL_STATE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mSharedPreferences = getSharedPreferences("WSPrefer", Context.MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mListener);
        // Read once here; later changes arrive through mListener.
        mPlayMode = mSharedPreferences.getInt("PlayerMode", 1);

        // Media keys reach this service as a custom broadcast carrying an int "keyCode" extra,
        // handled by mRemoteControlReceiver2nd.
        IntentFilter f = new IntentFilter();
        f.addAction("com.zennolor.avc.diga.maxjuke.actionMediaButton");
        registerReceiver(mRemoteControlReceiver2nd, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and media-button registrations, frees the player and cursor, gives
        // up audio focus and leaves the foreground, in that order.
        unregisterReceiver(mRemoteControlReceiver2nd);
        mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), RemoteControlReceiver.class.getName()));
        reqRelease();
        reqCursorClose();
        releaseAudioResource();
        notifyOff();
        MyLog.e(DEBUG, TAG, "<<onDestroy>>");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MyLog.d(DEBUG, TAG, "<<onCompletion>>");
        // A completion after the player was released has nothing to advance from.
        if (mPlayer == null) {
            MyLog.e(DEBUG, TAG, "onCmpletion: mPlayer is null.");
            return;
        }
        notifyOff();
        MyLog.i(DEBUG, TAG, "<<onComplete>> setSongSelete false!");
        // Clearing the selected flag means a later load failure skips ahead in errProc instead of
        // broadcasting an error.
        Defines.setSongSelect(false);
        completeForNone();
    }

    /**
     * Chooses what follows a finished or failed track by mPlayMode: 0 and 5 replay it, 1 plays the
     * list once and then rests on the first row, 2 repeats the list, 3 walks the random order once
     * and 4 repeats it. Returns without notifying clients when no list is open, the mode is
     * unknown, or mode 2 finds the cursor empty.
     */
    private void completeForNone() {
        if (mCursor == null) {
            return;
        }
        switch (mPlayMode) {
            case 0:
            case 5:
                MyLog.d(DEBUG, TAG, "次の曲/一曲リピ・ランダム：再生位置先頭へ戻る、再生");
                // The completed player is started again without reloading, so the same track
                // replays from its beginning.
                mPlayer.start();
                notifyOn();
                break;
            case 1:
                // 曲終了/全曲再生：ラスト曲なら先頭曲へ遷移、再生しなくていい
                if (mCursor.moveToNext()) {
                    // 次の曲へ
                    MyLog.d(DEBUG, TAG, "曲終了/全曲再生：次の曲へ");
                    reqStart(true);
                } else {
                    // ラスト曲なので先頭へ遷移
                    MyLog.d(DEBUG, TAG, "曲終了/全曲再生：ラスト曲なので先頭曲へ遷移、再生しなくていい");
                    // After the last row the cursor returns to the first row while the finished
                    // player is only rewound and left stopped, so nothing plays until the user
                    // asks.
                    mCursor.moveToFirst();
                    mPlayer.seekTo(0);
                }
                break;
            case 2:
                if (mCursor.moveToNext()) {
                    // 次の曲へ
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：次の曲へ");
                    reqStart(true);

                } else if (mCursor.moveToFirst()) {
                    // ラスト曲なので先頭で遷移
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：ラスト曲なので先頭曲で遷移");
                    // The player is reset so the first track can be set as a new data source.
                    reqReset();
                    reqStart(true);

                } else {
                    // 不明
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：不明");
                    return;
                }
                break;
            case 3:
                MyLog.d(DEBUG, TAG, "曲終了/ランダム再生： mRandamPlayPos: " + mRandamPlayPos);
                // Example with 5 tracks: at positions 0 to 3 the next order entry plays; at
                // position 4 (count - 1) the position wraps to 0, the cursor moves to that entry
                // and nothing starts.
                if (mRandamPlayPos < 0) {
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：今からランダム再生");
                    mRandamPlayPos = 0;
                    // reqPlayWithPos moves the cursor to the ordered row and loads it.
                    reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                } else if (mRandamPlayPos >= mCursor.getCount() - 1) {
                    // ラスト曲で
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：ラスト曲なのでランダム順の先頭へ遷移 再生しなくていい");
                    mRandamPlayPos = 0;
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    mPlayer.seekTo(0);
                } else {
                    // 中途半端
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：次の曲へ");
                    mRandamPlayPos++;
                    MyLog.d(DEBUG, TAG, "completeForNone: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                    reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                }
                break;
            case 4:
                // Same walk as mode 3, except that after the last entry the first entry of the
                // order is played, so random play repeats.
                if (mRandamPlayPos < 0) {
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：今からランダム再生");
                    mRandamPlayPos = 0;
                    reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                } else if (mRandamPlayPos >= mCursor.getCount() - 1) {
                    // ラスト曲で
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：ラスト曲なのでランダムの先頭曲へ遷移");
                    mRandamPlayPos = 0;
                    reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                } else {
                    // 中途半端
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：ランダムの次の曲へ");
                    mRandamPlayPos++;
                    MyLog.d(DEBUG, TAG, "completeForNone: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                    reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                }
                break;
            default:
                return;
        }
        // Clients redraw after every handled mode; the early returns above skip this.
        reqUpdate();
    }

    /**
     * Handles the previous button: modes 0 and 5 restart the track; other modes rewind to 0 once
     * more than 3000 ms have played, otherwise step back one row or random entry, wrapping from
     * the first to the last. Returns false when no list is open, the mode is unknown or the cursor
     * cannot move.
     */
    public boolean reqPrev() {
        if (mCursor == null) {
            return false;
        }

        if (mPlayer == null) {
            // Makes sure a player exists for the position checks and seeks below.
            createMediaPlayer();
        }

        switch (mPlayMode) {
            case 0:
            case 5:
                mPlayer.start();
                mPlayer.seekTo(0);
                MyLog.d(DEBUG, TAG, "前の曲/一曲リピ：再生位置先頭へ戻る");
                break;
            case 1:
                // Example: at 3500 ms the track restarts at 0; at 2000 ms the previous row loads.
                // In ERR the position check is skipped and the previous row loads.
                if (mPlayer.getCurrentPosition() > 3000 && mPlayerState != MP_STATUS_ERR) {
                    // 3秒判定
                    MyLog.d(DEBUG, TAG, "前の曲/全曲再生：3秒越え、再生位置先頭へ戻る");
                    // The previous-click time kept in Defines is set to 0 whenever the press only
                    // rewinds.
                    Defines.setPrevClickTimeForMCA(0L);
                    mPlayer.seekTo(0);
                } else {
                    // moveToPrevious fails on the first row, so the moveToLast fallback wraps
                    // round; it fails as well only on an empty cursor.
                    if (mCursor.moveToPrevious()) {
                        // 前の曲へ
                        MyLog.d(DEBUG, TAG, "前の曲/全曲再生：一曲前");
                        reqReset();
                        reqStart(true);

                    } else if (mCursor.moveToLast()) {
                        // 前の曲なく逆末尾へ遷移する
                        MyLog.d(DEBUG, TAG, "前の曲/全曲再生：先頭曲なのでラストへ遷移");
                        reqReset();
                        reqStart(true);

                    } else {
                        // 不明な場合は何もしない
                        MyLog.d(DEBUG, TAG, "前の曲/全曲再生：不明");
                        return false;
                    }
                }
                break;
            case 2:
                if (mPlayer.getCurrentPosition() > 3000 && mPlayerState != MP_STATUS_ERR) {
                    // 3秒判定
                    MyLog.d(DEBUG, TAG, "前の曲/全曲リピ：3秒越え、位置");
                    Defines.setPrevClickTimeForMCA(0L);
                    mPlayer.seekTo(0);
                } else {
                    if (mCursor.moveToPrevious()) {
                        // 前の曲へ
                        MyLog.d(DEBUG, TAG, "前の曲/全曲リピ：一曲前");
                        reqReset();
                        reqStart(true);

                    } else if (mCursor.moveToLast()) {
                        // 前の曲なく逆末尾へ遷移する
                        MyLog.d(DEBUG, TAG, "前の曲/全曲リピ：先頭曲なのでラストへ遷移");
                        reqReset();
                        reqStart(true);

                    } else {
                        // 不明な場合は何もしない
                        MyLog.d(DEBUG, TAG, "前の曲/全曲リピ：不明");
                        return false;
                    }
                }
                break;
            case 3:
                // 3秒判定
                if (mPlayer.getCurrentPosition() > 3000 && mPlayerState != MP_STATUS_ERR) {
                    // 3秒以上の場合は再生位置先頭へ戻る
                    MyLog.d(DEBUG, TAG, "前の曲/ランダム再生：3秒越え、再生位置先頭へ戻る");
                    Defines.setPrevClickTimeForMCA(0L);
                    mPlayer.seekTo(0);
                } else {

                    // 一曲前
                    if (mRandamPlayPos <= 0) {
                        // ランダム再生でランダムの先頭曲またはランダムがまだ開始してない場合はラスト曲で
                        MyLog.d(DEBUG, TAG, "前の曲/ランダム再生：先頭曲かまだ始まってないのでラスト曲へ戻る");
                        // Example with 5 tracks: from position 0 or below the position becomes 4,
                        // the last entry of the order.
                        mRandamPlayPos = mCursor.getCount() - 1;
                        reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                    } else {
                        // その他の場合は1曲前
                        if (mRandamPlayPos > mCursor.getCount()) {
                            //ラスト曲
                            mRandamPlayPos = mCursor.getCount();
                        }
                        // Positions above the count are first clamped to the count, so after the
                        // decrement the index is at most count - 1; for example 7 becomes 5, then
                        // 4.
                        MyLog.d(DEBUG, TAG, "前の曲/ランダム再生：一曲前");
                        mRandamPlayPos--;
                        MyLog.d(DEBUG, TAG, "reqPrev: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                        reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                    }
                }
                break;
            case 4:
                // 3秒判定
                if (mPlayer.getCurrentPosition() > 3000 && mPlayerState != MP_STATUS_ERR) {
                    // 3秒以上の場合は再生位置先頭へ戻る
                    MyLog.d(DEBUG, TAG, "前の曲/ランダムリピ：3秒越え、再生位置先頭へ戻る");
                    Defines.setPrevClickTimeForMCA(0L);
                    mPlayer.seekTo(0);
                } else {
                    // 一曲前
                    if (mRandamPlayPos <= 0) {
                        // ランダム再生でランダムの先頭曲またはランダムがまだ開始してない場合はランダムラスト曲へ
                        MyLog.d(DEBUG, TAG, "前の曲/ランダムリピ：先頭曲かまだ始まってないので、ランダムラストへ遷移");
                        // Same wrap as mode 3: the first entry, or random play not yet begun,
                        // steps back to the last entry.
                        mRandamPlayPos = mCursor.getCount() - 1;
                        MyLog.d(DEBUG, TAG, "reqPrev: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                        reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                    } else {
                        // その他の場合は1曲前
                        if (mRandamPlayPos > mCursor.getCount()) {
                            //ラスト曲
                            mRandamPlayPos = mCursor.getCount();
                        }
                        MyLog.d(DEBUG, TAG, "前の曲/ランダムリピ：一曲前");
                        mRandamPlayPos--;
                        MyLog.d(DEBUG, TAG, "reqPrev: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                        reqPlayWithPos(mRandamPlayOder[mRandamPlayPos]);
                    }
                }
                break;
            default:
                return false;
        }

        // Reached only when a branch handled the press; clients redraw and true is returned.
        reqUpdate();
        return true;
    }

    /**
     * Handles the next button, from the media-key receiver and the binder's next. Unlike
     * completeForNone, modes 1 and 3 wrap past the last track and start playing, and the player is
     * reset before each load.
     */
    private boolean reqNext() {
        if (mCursor == null) {
            return false;
        }

        if (mPlayer == null) {
            createMediaPlayer();
        }

        switch (mPlayMode) {
            case 0:
            case 5:
                MyLog.d(DEBUG, TAG, "次の曲/一曲リピ：再生位置先頭へ戻る");
                // start followed by seekTo(0) replays the current track from its beginning whether
                // it was playing, paused or finished.
                mPlayer.start();
                mPlayer.seekTo(0);
                break;
            case 1:
                if (mCursor.moveToNext()) {
                    // 次の曲へ
                    MyLog.d(DEBUG, TAG, "曲終了/全曲再生：次の曲へ");
                    reqReset();
                    reqStart(true);

                } else if (mCursor.moveToFirst()) {
                    // ラスト曲なので先頭で遷移
                    MyLog.d(DEBUG, TAG, "次の曲/全曲再生：ラスト曲なので先頭曲へ遷移 ×" + mPlayer.getDuration());
                    reqReset();
                    reqStart(true);

                } else {
                    // 不明
                    MyLog.d(DEBUG, TAG, "次の曲/全曲再生：不明");
                    return false;
                }
                break;
            case 2:
                if (mCursor.moveToNext()) {
                    // 次の曲へ
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：次の曲へ");
                    reqReset();
                    reqStart(true);

                } else if (mCursor.moveToFirst()) {
                    // ラスト曲なので先頭で遷移
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：ラスト曲なので先頭曲で遷移");
                    reqReset();
                    reqStart(true);

                } else {
                    // 不明
                    MyLog.d(DEBUG, TAG, "曲終了/全曲リピ：不明");
                    return false;
                }
                break;
            case 3:
                MyLog.d(DEBUG, TAG, "曲終了/ランダム再生： mRandamPlayPos: " + mRandamPlayPos);
                if (mRandamPlayPos < 0) {
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：今からランダム再生");
                    mRandamPlayPos = 0;
                    // The player is cleared before the cursor moves to the entry that reqStart
                    // then loads.
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                } else if (mRandamPlayPos >= mCursor.getCount() - 1) {
                    // ラスト曲で
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：ラスト曲なのでランダム順の先頭へ遷移");
                    mRandamPlayPos = 0;
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                } else {
                    // 中途半端
                    MyLog.d(DEBUG, TAG, "曲終了/ランダム再生：次の曲へ");
                    mRandamPlayPos++;
                    MyLog.d(DEBUG, TAG, "reqNext: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                }
                break;
            case 4:
                if (mRandamPlayPos < 0) {
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：今からランダム再生");
                    mRandamPlayPos = 0;
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                } else if (mRandamPlayPos >= mCursor.getCount() - 1) {
                    // ラスト曲で
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：ラスト曲なのでランダムの先頭曲へ遷移");
                    mRandamPlayPos = 0;
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                } else {
                    // 中途半端
                    MyLog.d(DEBUG, TAG, "曲終了/ランダムリピ：ランダムの次の曲へ");
                    mRandamPlayPos++;
                    MyLog.d(DEBUG, TAG, "reqNext: playpos: " + mRandamPlayPos + "playOder: " + mRandamPlayOder[mRandamPlayPos]);
                    reqReset();
                    mCursor.moveToPosition(mRandamPlayOder[mRandamPlayPos]);
                    reqStart(true);
                }
                break;
            default:
                return false;
        }
        reqUpdate();
        return true;
    }

    /**
     * Replaces the track list with the album's tracks ordered by track number, releasing the
     * player first so nothing keeps playing from the old list. Returns false when the query yields
     * no cursor.
     */
    public boolean reqOpenAlbum(String album_key) {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        reqRelease();
        mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.AudioColumns.ALBUM_KEY + " = ?", new String[]{album_key},
                MediaStore.Audio.AudioColumns.TRACK);
        if (mCursor == null) {
            MyLog.e(DEBUG, TAG, "reqOpenAlbum cursor in null.");
            return false;
        }
        // Position -1 means no track is current; reqGetMediaKey returns null until a play or set
        // call chooses a row.
        mCursor.moveToPosition(-1);
        return true;
    }

    /**
     * Builds the random order from the open cursor's count and Defines.getNewPlayingPos() without
     * resetting mRandamPlayPos; a list must be open before calling.
     */
    public void reqMakeRandamPos() {
        int playingPos = Defines.getNewPlayingPos();
        mRandamPlayOder = Funcs.reqMakeRandamPos(mCursor.getCount(), playingPos);
        MyLog.i(DEBUG, TAG, "reqMakeRandamPos end");
    }

    /**
     * Opens the tracks matching both keys, ordered by lower-cased title. The selection arguments
     * follow the selection's order, album key first, though the method takes the artist key first.
     */
    public boolean reqOpenArtist(String artist_key, String album_key) {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        reqRelease();
        mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.AudioColumns.ALBUM_KEY + " = ? AND " + MediaStore.Audio.AudioColumns.ARTIST_KEY + " = ?", new String[]{album_key, artist_key},
                "lower(title)");
        if (mCursor == null) {
            MyLog.e(DEBUG, TAG, "reqOpenArtist cursor in null.");
            return false;
        }
        mCursor.moveToPosition(-1);
        return true;
    }

    /**
     * Opens every track in the external media store, ordered by lower-cased title, with the same
     * release and positioning as the album query.
     */
    public boolean reqOpenAll() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        reqRelease();
        mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null,
                "lower(title)");
        if (mCursor == null) {
            MyLog.e(DEBUG, TAG, "reqOpenAll cursor in null.");
            return false;
        }
        mCursor.moveToPosition(-1);
        return true;
    }

    public boolean reqRew() {
        // Returns false when no player exists; rewinding never changes the current track.
        if (mPlayer == null) {
            return false;
        }

        // 3秒以上再生済みなら3秒戻す、それ以外は先頭へ
        if (mPlayer.getCurrentPosition() >= 3000) {
            // Example: at 7500 ms it seeks to 4500; at 2000 ms it seeks to 0, so the target never
            // goes below zero.
            mPlayer.seekTo(mPlayer.getCurrentPosition() - 3000);
        } else {
            mPlayer.seekTo(0);
        }
        reqUpdate();
        return true;
    }

    /**
     * Reloads and starts whatever row the cursor is on, then notifies clients; the cursor must be
     * on a valid row because reqStart reads its _ID.
     */
    public void reqPlayWithUri(String str_uri) {
        reqReset();
        reqStart(true);
        reqUpdate();
    }

    /**
     * Requests lasting focus on the music stream with mAudioFocusListener, which pauses on loss,
     * and returns whether focus was granted.
     */
    private boolean getAudioResource() {
        int ret = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        boolean isSuccess = false;
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {//成功
            isSuccess = true;
        }
        MyLog.d(DEBUG, "debug", "#####Focus Get ret = " + isSuccess);
        return isSuccess;
    }

    /**
     * Abandons focus held for the same listener; called from onDestroy.
     */
    private boolean releaseAudioResource() {
        int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
        boolean isSuccess = false;
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {//成功
            isSuccess = true;
        }
        MyLog.d(DEBUG, TAG, "#####Focus Release");
        return isSuccess;
    }

    /**
     * Plays the row at pos. When pos is already the current row and a track is loaded, it resumes
     * instead of reloading, except in modes 1 and 3 with the player at 0 ms. Otherwise it resets,
     * moves to pos and loads. Does nothing when no list is open or the list is empty.
     */
    public void reqPlayWithPos(int pos) {
        if (mCursor == null || mCursor.getCount() <= 0) {
            MyLog.e(DEBUG, TAG, "reqPlayWithPos.mCursor is null");
            return;
        }
        if (mCursor.getPosition() >= 0) {
            if (pos == mCursor.getPosition() && (mPlayerState != MP_STATUS_ERR && mPlayerState != MP_STATUS_INIT))
            {
                // Example: in mode 2 a track paused at 42000 ms resumes there; in mode 1, after
                // the end of the list left the cursor on the first row and the old player at 0,
                // play loads that first row instead of resuming the old track.
                if ((mPlayMode != 3 && mPlayMode != 1) || mPlayer.getCurrentPosition() != 0) {
                    reqStart(false);
                    reqUpdate();
                    return;
                }
            }
        }

        reqReset();
        // A negative position, such as -1 from a cursor still before its first row, plays row 0.
        if (pos < 0) {
            mCursor.moveToPosition(0);
        } else {
            mCursor.moveToPosition(pos);
        }
        reqStart(true);
        reqUpdate();
    }

    /**
     * Selects a row without loading it: INIT makes position queries report 0 and makes a later
     * reqPlayWithPos on the same row reload instead of resume. A list must be open; a player is
     * created but left idle.
     */
    public void reqSetWithPos(int pos) {
        mPlayerState = MP_STATUS_INIT;
        if (pos < 0) {
            mCursor.moveToPosition(0);
        } else {
            mCursor.moveToPosition(pos);
        }

        if (mPlayer == null) {
            createMediaPlayer();
        }
    }


    public boolean reqFf() {
        if (mPlayer == null) {
            return false;
        }

        // Example: at 10000 ms this seeks to 13000.
        mPlayer.seekTo(mPlayer.getCurrentPosition() + 3000);
        reqUpdate();
        return true;
    }

    //再生停止
    public void reqRelease() {
        // Stops and frees the player and nulls it so the next reqStart creates a fresh one;
        // mPlayerState is left as it was.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }
        }
        // The notification is removed even when there was no player.
        notifyOff();
    }

    /**
     * Keeps the player but stops it; a stopped MediaPlayer cannot start again until it is prepared
     * anew, so playback afterwards needs a load.
     */
    public void reqStop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (Exception e) {
            }
        }
        mPlayerState = MP_STATUS_STOP;
        notifyOff();
        reqUpdate();
    }

    //指定位置から再生
    public void reqSeek(int msec) {
        // While in PREPARE the seek is deferred to onPrepared through mAfterSeek; in ERR or with
        // no player it is dropped.
        if (mPlayer != null && mPlayerState != MP_STATUS_ERR) {
            switch (mPlayerState) {
                case MP_STATUS_PREPARE:
                    mAfterSeek = msec;
                    MyLog.d(DEBUG, TAG, "<<reqSeek>> wait.");
                    break;
                default:

                    MyLog.d(DEBUG, TAG, "<<reqSeek>> mPlayer:" + mPlayerState + " seekTo msec:" + msec);
                    mPlayer.seekTo(msec);
                    break;
            }
        }
    }

    /**
     * In ERR it returns at once, leaving state and notification untouched; otherwise STOP is
     * recorded even when there was no player, and clients are told.
     */
    public void reqPause() {
        if (mPlayer != null) {
            try {
                if (mPlayerState == MP_STATUS_ERR) {
                    return;
                }
                mPlayer.pause();
            } catch (Exception e) {
            }
        }
        mPlayerState = MP_STATUS_STOP;
        notifyOff();
        reqUpdate();
    }

    /**
     * Resumes the loaded track without reloading and without changing mPlayerState, the
     * notification or clients; a failing start is ignored.
     */
    public void reqStartAfterPause() {
        if (mPlayer != null && mPlayerState != MP_STATUS_ERR) {
            try {
                mPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the player to the idle state so a new data source can be set, and removes the
     * notification; the cursor position and mPlayerState are kept.
     */
    public void reqReset() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.reset();
            } catch (Exception e) {
            }
        }
        notifyOff();
        reqUpdate();
    }

    /**
     * The same reset without the stop, the notification change or the client update.
     */
    public void reqResetOnly() {
        if (mPlayer != null) {
            try {
                mPlayer.reset();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when a player already exists; a new one reports completion, preparation and
     * errors to this service and never loops, so repeats are done by completeForNone.
     */
    private void createMediaPlayer() {
        if (mPlayer != null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setLooping(false);
    }

    /**
     * @param loadSource カーソル位置の曲をデータソースに設定してから再生する場合はtrue
     */
    public void reqStart(boolean loadSource) {
        // A newly created player also sets the state to STOP, so the load below is not taken for a
        // PREPARE or RETRY of an older player.
        if (mPlayer == null) {
            createMediaPlayer();
            mPlayerState = MP_STATUS_STOP;
        }

        // Focus is requested on every start; losing it later reaches reqPause through the focus
        // listener.
        getAudioResource();

        if (loadSource) {

            // The row's _ID appended to the media-store URI addresses the track; the cursor must
            // be on a valid row here.
            String videoId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, videoId);


            if (uri == null) {
                return;
            }

            mStatePrapare = false;
            // In PREPARE the load is only flagged; onPrepared later resets and calls back in with
            // RETRY.
            switch (mPlayerState) {
                case MP_STATUS_PREPARE:
                    mStatePrapare = true;
                    break;

                default:
                    try {
                        // Example of the retry: setDataSource on a player that still holds a track
                        // throws IllegalStateException, so the player is reset, the state becomes
                        // RETRY and the load runs once more; if it throws again while in RETRY,
                        // errProc takes over.
                        mPlayer.setDataSource(getApplicationContext(), uri);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        mPlayer.reset();
                        switch (mPlayerState) {
                            case MP_STATUS_RETRY:
                                errProc();
                                return;
                            default:
                                mPlayerState = MP_STATUS_RETRY;
                                reqStart(true);
                                return;
                        }
                    } catch (IOException e) {
                        // An unreadable source is handled as a playback error, which can move on
                        // to another track.
                        e.printStackTrace();
                        errProc();
                        return;
                    }
                    try {
                        // prepare blocks until the source is ready, so the start right after can
                        // play it.
                        mPlayer.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mPlayer.start();
                    // The state becomes PLAY, the notification shows the cursor's album and title,
                    // and clients redraw.
                    mPlayerState = MP_STATUS_PLAY;
                    notifyOn();
                    reqUpdate();
                    break;
            }
        } else {
            // Without loading, the track already in the player is simply started.
            mPlayer.start();
            mPlayerState = MP_STATUS_PLAY;
            notifyOn();
            reqUpdate();
        }

    }

    /**
     * Blocks the calling thread for up to msec ms on this service's monitor; an interrupt ends the
     * wait early and is ignored.
     */
    public synchronized void sleep(long msec) {
        try {
            wait(msec);
        } catch (InterruptedException e) {
        }
    }

    public String reqGetMediaKey() {
        // Returns the current row's _ID string, or null when no list is open, no player exists or
        // no row is chosen yet.
        if (mCursor == null || mPlayer == null || mCursor.getPosition() < 0) {
            return null;
        }
        return mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
    }

    public void reqUpdate() {
        // beginBroadcast and finishBroadcast must pair; a client throwing RemoteException is
        // skipped so the rest still receive updateView.
        final int maxlength = mCallbackList.beginBroadcast();
        for (int i = 0; i < maxlength; i++) {
            try {
                mCallbackList.getBroadcastItem(i).updateView();
            } catch (RemoteException e) {
            }
        }
        mCallbackList.finishBroadcast();
    }

    public void reqDispErr() {
        // The same broadcast with notifyErr, sent by errProc when a selected song fails.
        final int maxlength = mCallbackList.beginBroadcast();
        for (int i = 0; i < maxlength; i++) {
            try {
                mCallbackList.getBroadcastItem(i).notifyErr();
            } catch (RemoteException e) {
            }
        }
        mCallbackList.finishBroadcast();
    }

    public void reqCursorClose() {
        // Afterwards play calls and completeForNone do nothing, and reqPrev and reqNext return
        // false, until a reqOpen* call opens a list.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    //Listeners

    @Override
    public void onPrepared(MediaPlayer mp) {
        MyLog.d(DEBUG, TAG, "<<onPrepared>>");
        // A load asked for during PREPARE is carried out now: the player is reset and reqStart
        // reloads the cursor's row in RETRY.
        if (mStatePrapare) {
            mPlayer.reset();
            mPlayerState = MP_STATUS_RETRY;
            reqStart(true);
            return;
        }
        // Events from a player other than the current one are ignored; a pending seek is applied
        // after start and then cleared.
        if (mp == mPlayer) {
            mPlayer.start();
            MyLog.d(DEBUG, TAG, "onPrepared ok!!!");
            mPlayerState = MP_STATUS_PLAY;
            if (mAfterSeek != -1) {
                mPlayer.seekTo(mAfterSeek);
                mAfterSeek = -1;
            }
            notifyOn();
            reqUpdate();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MyLog.e(DEBUG, TAG, "onError!");
        // Every player error goes through errProc, which replaces the player and then reports or
        // moves on.
        errProc();

        return false;
    }

    /**
     * Marks ERR and swaps the current player for a fresh one, so mPlayer must be non-null here.
     * When Defines.getSongSelect() is true clients get notifyErr; otherwise the track is treated
     * as finished. ERR makes getCurrentPosition report 0, isPlaying report false and reqPrev skip
     * its rewind check until a later load sets PLAY.
     */
    private void errProc() {
        notifyOff();
        mPlayerState = MP_STATUS_ERR;
        mDmsPlayPos = -1;
        mPlayer.release();
        mPlayer = null;
        createMediaPlayer();
        if (Defines.getSongSelect()) {
            MyLog.i(DEBUG, TAG, "<<errProc>> 曲指定の時エラー出す");
            reqDispErr();
        } else {
            completeForNone();
        }
    }


    /**
     * Puts the service in the foreground with an ongoing notification showing album/title of the
     * current row, whose tap intent targets TopFragment. On API 26 and above a channel named after
     * the app, with no importance, is created first.
     */
    public void notifyOn() {
        if (mCursor == null) {
            MyLog.e(DEBUG, TAG, "<<notifyOn>> curosur null. no info.");
            return;
        }
        // The cursor must be on a valid row; these reads fail on a cursor before its first row.
        String albumStr = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String titleStr = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, TopFragment.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = null;
        if (Build.VERSION.SDK_INT >= 26) {
            String id = getString(R.string.app_name);
            String channelDescription = getString(R.string.channel_desc);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // NotificationChannelのインスタンス生成
            NotificationChannel notificationChannel =
                    new NotificationChannel(id /*ChannelId*/, channelDescription, NotificationManager.IMPORTANCE_NONE);
            // channelId, チャンネル名, 重要度を渡す
            notificationManager.createNotificationChannel(notificationChannel);
            n = new NotificationCompat.Builder(this, id).setContentIntent(intent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setTicker(titleStr)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(albumStr + "/" + titleStr)
                    .build();

            // Ongoing and no-clear flags stop the notification from being swiped away while
            // playing.
            n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            startForeground(2, n);
        } else {
            n = new NotificationCompat.Builder(this).setContentIntent(intent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setTicker(titleStr)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(albumStr + "/" + titleStr)
                    .build();

            n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        startForeground(R.string.app_name, n);
    }

    public void notifyOff() {
        // Leaves the foreground and removes its notification; called whenever playback stops,
        // pauses, resets or fails.
        stopForeground(true);
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++*/
    /*+ Listener ++++++++++++++++++++++++++++++++++++++*/
    /*+++++++++++++++++++++++++++++++++++++++++++++++++*/
    private PhoneStateListener mTelListener = new PhoneStateListener() {
        // Pauses on ringing only when a track is playing and remembers that; on idle it resumes
        // that track without reloading. Off-hook changes nothing, so a call that is answered stays
        // paused until idle.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    MyLog.d(DEBUG, TAG, "PhoneStateListener: IDLE");
                    if (mIsPauseofTelephon) {

                        if (mPlayer != null) {
                            try {
                                if (mPlayerState == MP_STATUS_ERR) {
                                    // In ERR the flag stays set, so a later idle tries to resume
                                    // again.
                                    return;
                                }
                                reqStart(false);
                            } catch (Exception e) {
                            }
                        }
                        mIsPauseofTelephon = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MyLog.d(DEBUG, TAG, "PhoneStateListener: OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    MyLog.d(DEBUG, TAG, "PhoneStateListener: RINGING");
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        // reqPause records STOP and removes the notification; reqStart(false) on
                        // idle restores PLAY and the notification.
                        reqPause();
                        mIsPauseofTelephon = true;
                    }
                    break;
            }
        }
    };

    /**
     * Pauses on lasting or transient focus loss; gains and duckable losses change nothing, so
     * playback does not resume by itself when focus returns.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		/**
		 *
		 * onAudioFocusChange()
		 *
		 * フォーカスを失った場合の処理をここに記述
		 *
		 */
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    reqPause();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps re-broadcast media keys, read from the "keyCode" extra, to player actions; keys other
     * than the six handled are ignored, and nothing happens while no player exists.
     */
    private BroadcastReceiver mRemoteControlReceiver2nd = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int keyCode = 0;
            if (action.equals("com.zennolor.avc.diga.maxjuke.actionMediaButton")) {
                keyCode = intent.getIntExtra("keyCode", 0);
                if (mPlayer == null) {
                    return;
                }
                switch (keyCode) {

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        // Stop pauses, blocks 500 ms on the receiving thread, then rewinds to 0,
                        // so the track stays loaded; mPlayerState is not changed.
                        if (mPlayerState != MP_STATUS_INIT && mPlayerState != MP_STATUS_ERR) {
                            mPlayer.pause();
                            try {
                                Thread.sleep(MEDIA_STOP_WAIT_TIME);
                            } catch (InterruptedException e) {
                            }
                            mPlayer.seekTo(0);
                            notifyOff();
                            reqUpdate();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        reqNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        reqPrev();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (!mPlayer.isPlaying()) {
                            // Play goes through reqPlayWithPos, which resumes or reloads the
                            // current row; a cursor before its first row plays row 0.
                            reqPlayWithPos(mCursor.getPosition());
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (!mPlayer.isPlaying()) {
                            return;
                        }
                        reqPause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // The toggle follows the player's own isPlaying, not mPlayerState.
                        if (mPlayer.isPlaying()) {
                            reqPause();
                        } else {
                            reqPlayWithPos(mCursor.getPosition());
                        }

                        break;
                }
            }
        }
    };
    /*+++++++++++++++++++++++++++++++++++++++++++++++++*/
    /*+ インターフェース ++++++++++++++++++++++++++++++*/
    /*+++++++++++++++++++++++++++++++++++++++++++++++++*/
    private IMusicService.Stub mBinder = new IMusicService.Stub() {

        // Each call forwards to the matching req* method, so clients follow the same rules as the
        // media keys.
        @Override
        public boolean openAlbum(String album_key) throws RemoteException {
            return reqOpenAlbum(album_key);
        }

        @Override
        public boolean openArtist(String artist_key, String album_key) throws RemoteException {
            return reqOpenArtist(artist_key, album_key);
        }

        @Override
        public boolean openAll() throws RemoteException {
            return reqOpenAll();
        }

        @Override
        public boolean rew() throws RemoteException {
            return reqRew();
        }

        @Override
        public void playWithPos(int pos) throws RemoteException {
            reqPlayWithPos(pos);
        }

        @Override
        public void setWithPos(int pos) throws RemoteException {
            reqSetWithPos(pos);
        }

        @Override
        public void playWithUri(String str_uri) throws RemoteException {
            reqPlayWithUri(str_uri);
        }

        @Override
        public boolean ff() throws RemoteException {
            return reqFf();
        }

        @Override
        public void seek(int msec) throws RemoteException {
            reqSeek(msec);
        }

        @Override
        public void stop() throws RemoteException {
            reqStop();
        }

        @Override
        public void pause() throws RemoteException {
            reqPause();
        }

        @Override
        public void start() throws RemoteException {
            // Only resumes a loaded track; it neither reloads nor updates mPlayerState.
            reqStartAfterPause();
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            // With no player, or in ERR or INIT, there is no usable source, so 0 is reported instead
            // of querying it.
            if (mPlayer == null || mPlayerState == MP_STATUS_ERR || mPlayerState == MP_STATUS_INIT) {
                return 0;
            }
            return mPlayer.getCurrentPosition();
        }

        @Override
        public int getPosition() throws RemoteException {
            // The cursor row, or -1 when no list is open or no row is chosen yet.
            int rc = -1;
            if (mCursor != null) {
                rc = mCursor.getPosition();
            } else {
                MyLog.e(DEBUG, TAG, "<<getPostion>> mCursor is null");
            }
            return rc;
        }

        @Override
        public int getDmsPosition() throws RemoteException {
            // Outside the random modes this returns mDmsPlayPos; in modes 3 and 4 it returns the
            // order entry at mRandamPlayPos. Example: with 4 items in Defines.dmsContentList and a
            // position of 4, the position is reset to 0 and -1 is returned.
            MyLog.d(DEBUG, TAG, "<<getDmsPosition>> mPlayemode: " + mPlayMode);
            int curPos = mDmsPlayPos;
            if (mPlayMode == 3 || mPlayMode == 4) {
                MyLog.d(DEBUG, TAG, "<<getDmsPosition>> is randam mode mDmsPlayPos:" + mDmsPlayPos);
                if (mRandamPlayPos >= Defines.dmsContentList.size()) {
                    mRandamPlayPos = 0;
                    curPos = -1;
                } else {
                    curPos = mRandamPlayOder[mRandamPlayPos];
                }
            }
            return curPos;
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            if (mPlayer != null) {
                // A player in ERR is reported as not playing without asking it.
                if (mPlayerState == MP_STATUS_ERR) {
                    return false;
                }
                return mPlayer.isPlaying();
            }
            return false;
        }

        @Override
        public String getMediaKey() throws RemoteException {
            return reqGetMediaKey();
        }

        @Override
        public void registerCallback(IMusicServiceCallback callback) throws RemoteException {
            mCallbackList.register(callback);
            // A newly registered client redraws at once when a track is playing, without waiting
            // for the next broadcast.
            if (isPlaying()) {
                callback.updateView();
            }
        }

        @Override
        public void unregisterCallback(IMusicServiceCallback callback) throws RemoteException {
            mCallbackList.unregister(callback);
        }

        @Override
        public void makeRandamPos() throws RemoteException {
            reqMakeRandamPos();
        }

        @Override
        public int[] getPlayOder() throws RemoteException {
            // Returns the current random order, or null before one has been built.
            if (mRandamPlayOder != null) {
                return mRandamPlayOder;
            }
            return null;
        }

        @Override
        public void setNotifyOn() throws RemoteException {
            notifyOn();
        }

        @Override
        public void setNotifyOff() throws RemoteException {
            notifyOff();
        }

        @Override
        public boolean prev() throws RemoteException {
            return reqPrev();
        }

        @Override
        public boolean next() throws RemoteException {
            return reqNext();
        }

        @Override
        public void reset() throws RemoteException {
            reqReset();
        }

        @Override
        public void cursorClose() throws RemoteException {
            reqCursorClose();
        }

        @Override
        public int getRandamPlayPos() throws RemoteException {
            // This is the index into the random order, not a cursor row.
            MyLog.d(DEBUG, TAG, "<<getRandamPlayPos>> mRandamPlayPos:" + mRandamPlayPos);
            return mRandamPlayPos;
        }

        @Override
        public void clearDmsPostion() throws RemoteException {
            // Clears only the stored position; the random order and mRandamPlayPos are kept.
            mDmsPlayPos = -1;
        }

    };

}
