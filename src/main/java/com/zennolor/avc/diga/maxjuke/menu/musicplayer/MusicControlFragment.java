package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.Funcs;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.Timer;
import java.util.TimerTask;

// ////////////////////////////////////////////////////////////////
/// 共通機能定義フラグメント.
/// タブ基底フラグメント（テンプレート)を定義します.
/// タブ毎の再生・一時停止、音量・再生位置通知、再生モードを制御します.
/// MusicService の音楽再生アプリのテンプレートを定義します
// ////////////////////////////////////////////////////////////////
public abstract class MusicControlFragment extends PreferFragment implements View.OnClickListener, View.OnLongClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "MusicControlFragment";
    // --------------------------------------------------------------------------------------
    // 定数
    // --------------------------------------------------------------------------------------
    // 前の曲ボタンをクリックしてから次の処理に渡すまでのディレイ時間
    private static final long    PREV_CLICK_DELAY = 500;       // ０．５秒
    // 次の曲ボタンをクリックしてから次の処理に渡すまでのディレイ時間
    private static final long    NEXT_CLICK_DELAY = 500;       // ０．５秒

    // --------------------------------------------------------------------------------------
    // メンバー変数
    // --------------------------------------------------------------------------------------
    private AudioManager mAudioManager = null; // 音量操作用

    // 再生・一時停止ボタン
    private ImageButton mPlaybtn;
    // 前の曲ボタン
    private ImageButton mPrevBtn;
    // 次の曲ボタン
    private ImageButton mNextBtn;

    // 再生位置の表示
    private TextView mPostxt;
    // 曲の長さ
    private TextView mLasttxt;

    // 曲全体の進捗を表示
    private SeekBar mSeekbarPlayStatus;
    // 音量シークバー
    private SeekBar mSeekbarVolumeStatus;

    // 再生位置監視Timer
    private Timer mWatcherPosition = null;

    // 現在の再生位置
    private int mLocalPosition = 0;

    // progress比率計算用（1progressあたりのミリ秒）
    private float mDt;

    // リピート、ランダムボタン
    private ImageButton     mRepeatBtn;
    private ImageButton     mRandamBtn;
    /**
     * Current play mode from 0 to 5, loaded from preferences in onResume and saved on each repeat
     * or shuffle click; modes 0 and 5 show repeat-one highlighted, 1 and 3 show repeat-all plain,
     * 2 and 4 show repeat-all highlighted, and shuffle is highlighted only in 3, 4 and 5.
     */
    private int             mPlaySetMode;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; service
     * callbacks, the position timer and the long-press repeats all send their view work through
     * it.
     */
    private Handler mHandler = new Handler();

    // アラートダイアログ
    private AlertDialogFragment mAlertDialog;

    //----------------------------------------------------------------------------------------
    // MusicService：再生サービス
    //----------------------------------------------------------------------------------------
    private IMusicService mMusicPlayer = null;
    // サービス：生成したかどうか
    private boolean mIsMusicBound = false;

    /**
     * Set first thing in onDestroy so that an updateView callback already queued on mHandler
     * returns from update without touching views that are being torn down.
     */
    private boolean isEndFlg = false;

    // ////////////////////////////////////////////////////////////////
    /// フラグメントが生成されたときに呼び出されます.
    /// 引数
    /// @param savedInstanceState フラグメントが復帰したときにその状態値
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.i(DEBUG, TAG, "onCreate start");

        // Kept for the whole fragment life: volume keys, the volume seek bar and Bluetooth status
        // changes all read or write STREAM_MUSIC through it.
        mAudioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);

        // Binding is asynchronous; mMusicPlayer stays null until mConnection.onServiceConnected
        // runs, so the service helpers below check for null first.
        doBindMusicService();
        MyLog.i(DEBUG, TAG, "onCreate end");
    }

    // ////////////////////////////////////////////////////////////////
    /// タブごとのレイアウトを生成します.
    /// 引数
    /// @param inflater フラグメント
    /// 
    /// IDで一意に特定されたXML文書からView階層を説明したオブジェクトを作成
    /// @param container createViewするViewGroup(親)
    /// XMLレイアウトで使用された外因性レイアウトパラメータルート許容範囲
    /// @param savedInstanceState onSaveInstanceStateによる前回の再生が保存された場合
    /// 値が存在します.
    /// リターン時のUIを表示する、savedInstanceState保存状態からの再構築
    /// 戻り値
    /// View Viewオブジェクト
    // ////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters; the
        // fragment manager adds the returned view itself.
        View view = inflater.inflate(getLayout(), container, false);
        // findView must run before setListener, which dereferences the buttons it fills; an
        // override of findView that skips the super call leaves these fields null.
        findView(view);
        setListener();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The two listeners registered here are removed in onDestroyView, so volume keys and
        // Bluetooth status reach this fragment only while its view exists.
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity())
                .setFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    // ////////////////////////////////////////////////////////////////
    /// アプリに復帰すると実行されます.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        MyLog.i(DEBUG, TAG, "onResume start");
        // The seek bar, volume bar, long-press and mode-button listeners are attached on every
        // resume because onDestroy clears them; attaching again just replaces the previous
        // listener.
        addLinstener();
        // Static flag shared with other code; it stays true from here until onPause clears it.
        Defines.setControlAct(true);

        // Reloads the stored mode so the images match even if the mode changed while this fragment
        // was paused.
        mPlaySetMode = getPreferencesPlayMode();
        setRepeatTxtAndImageWithPlayMode();
        // The volume can change while paused, so the bar's maximum and position are read again
        // from the stream.
        updateVolumeSeekbar();

        setPlayButton();
        // If the service is not yet bound, playContent and renewDispInfo return early on a null
        // mMusicPlayer; onServiceConnected calls them again once binding completes.
        playContent();
        renewDispInfo();

        // 再生中の場合
        try {
            // The timer is started only when the service is already playing; if playback starts
            // later, update starts it from the service callback.
            if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                // 再生位置監視
                startWatchPosition();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        MyLog.i(DEBUG, TAG, "onResume end");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity) getActivity())
                .removeFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onDestroy() {
        MyLog.i(DEBUG, TAG, "onDestroy start");

        isEndFlg = true;

        super.onDestroy();
        // The callback is unregistered before unbinding so the service stops calling into this
        // fragment.
        doUnbindMusicService();

        // Stops the timer so no position task posts view work after destruction.
        cancelWatchPosition();
        // Each listener cleared here is set again by addLinstener in onResume; the catch keeps
        // teardown going if a view field was never assigned.
        try {
            mPrevBtn.setOnLongClickListener(null);
            mNextBtn.setOnLongClickListener(null);
            mSeekbarPlayStatus.setOnSeekBarChangeListener(null);
            mSeekbarVolumeStatus.setOnSeekBarChangeListener(null);
            mRepeatBtn.setOnClickListener(null);
            mRandamBtn.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.i(DEBUG, TAG, "onDestroy end");
    }

    // ////////////////////////////////////////////////////////////////
    /// 抽象メソッド.
    ///１．タブの種別によってそのフラグメント用のレイアウトを取得します.
    /// ２．setPlayContentで各ボタンを押下された際の動きを定義してください.
    /// ３．findViewで各ボタンを定義し、buttonClickで各ボタンクリック時の操作を設定してください.
    // ////////////////////////////////////////////////////////////////
    protected abstract int getLayout();

    /**
     * Called from renewDispInfo with the MediaStore or DMS-list fields of the current track; any
     * of the four strings may be null, and art is the album-art path from getAlbumArtWithMediaId
     * or the DMS entry.
     */
    protected abstract void setPlayDisp(String nativeAlbum, String nativeTitle,
                                        String nativeArtist, String nativeArt);

    protected abstract void setStopDisp(String nativeAlbum, String nativeTitle,
                                        String nativeArtist, String nativeArt);

    // ////////////////////////////////////////////////////////////////
    /// タブの再生先の始点.
    /// 引数
    /// (自端末、オールの場合は使用)
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void openDBSelfContent() {
        // The stored content type decides which track list the service opens: 1 opens one album, 0
        // opens an artist together with the album key, 2 opens everything; any other value makes
        // no open call.
        int type = getPreferencesLastContentType();
        String album = getPreferencesLastContentAlbumKey();
        String artist = getPreferencesLastContentArtistKey();

        try {
            if (type == 1) {
                // アルバム単位
                mMusicPlayer.openAlbum(album);
            } else if (type == 0) {
                // アーティスト単位
                mMusicPlayer.openArtist(artist, album);
            } else if (type == 2) {
                // 全件単位
                mMusicPlayer.openAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////
    /// タブの再生先の始点.
    /// 引数
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void playSelfContent() {
        // The position comes from the shared Defines value, which renewDispInfo sets whenever it
        // finds the playing media id in dmsContentList.
        int newplaypos = Defines.getNewPlayingPos();
        try {
            MyLog.d(DEBUG, TAG, "<<jugeTabForModeNone>> play pos:" + newplaypos);
            mMusicPlayer.playWithPos(newplaypos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////
    /// タブに応じて再生を始めます.
    /// 引数
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void playContent() {

        // Called from both onResume and onServiceConnected, and it does work only while Defines'
        // play-head or last-wake flag is set; both flags are false after one run, so the other
        // call returns without starting playback a second time.
        if (mMusicPlayer == null) {
            return;
        }

        // 既に曲を再生したかどうか & BT接続されたか
        if (Defines.getPlayHead() == false && Defines.getLastWake() == false) {
            MyLog.d(DEBUG, TAG, "<<playContent>> getPlayHead is false.");
            return;
        }
        //再生済を設定する
        Defines.setPlayHead(false);

        // Resets the stored playback position before the track list is reopened; the position
        // timer overwrites it on its next tick while playing.
        mLocalPosition = 0;
        //タブに応じた再生先の変更
        openDBSelfContent();

        // Read from preferences; only modes 3 and 4 ask the service to build a random order before
        // a start position is applied.
        int setPlayMode = getPreferencesPlayMode();

        // ランダムの場合
        if (setPlayMode == 3
                || setPlayMode == 4) {
            try {
                mMusicPlayer.makeRandamPos();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // After a last-wake, playback is resumed rather than restarted: a playing service replays
        // from its own getPosition, and a stopped one receives setWithPos with Defines' new
        // playing position instead of playWithPos.
        if (Defines.getLastWake()) {
            Defines.setLastWake(false);
            try {
                // 再生中のとき
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.playWithPos(mMusicPlayer.getPosition());
                }
                // 停止中のとき
                else {
                    mMusicPlayer.setWithPos(Defines.getNewPlayingPos());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            // Normal path: starts the list just opened at Defines' new playing position.
            playSelfContent();
        }
    }

    // ////////////////////////////////////////////////////////////////
    /// 音量シークバーを操作し、端末の音量を操作します.
    /// 引数
    /// @param vol 音量
    /// 
    /// 1:音量UPボタン
    /// -1:音量DOWNボタン
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void setVolumeSeekValue(int vol) {
        // 音量
        int nowvol = 0;
        // 最大音量
        int maxvol = mSeekbarVolumeStatus.getMax();

        // Starts from the stream's real volume rather than the bar, so the step also applies to
        // changes made outside the app; e.g. volume 15 with max 15 and vol +1 gives 16, clamped to
        // 15; volume 0 with vol -1 gives -1, clamped to 0; vol 0 writes the current value back
        // unchanged.
        nowvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        nowvol = nowvol + vol;
        if (nowvol > maxvol) {
            nowvol = maxvol;
        }
        if (nowvol < 0) {
            nowvol = 0;
        }

        MyLog.d(DEBUG, TAG, "volume :" + nowvol + "max :" + maxvol);
        // Flags 0 passes no FLAG_SHOW_UI, so no system volume panel is shown; the setProgress that
        // follows does not write the stream again because the bar's listener acts only on user
        // changes.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowvol, 0);
        mSeekbarVolumeStatus.setProgress(nowvol);
    }

    // ////////////////////////////////////////////////////////////////
    /// アプリを離れて、全フラグをオフにします.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        // Mirrors onResume: the control flag goes false and the timer stops, so no position task
        // runs while the fragment is hidden; onResume restarts it if the service is playing.
        super.onPause();
        // 音楽コントロール画面のフラグオフ
        Defines.setControlAct(false);
        // 再生位置監視停止
        cancelWatchPosition();
    }

    // ////////////////////////////////////////////////////////////////
    /// 音楽サービスを起動します.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void doBindMusicService() {
        // BIND_AUTO_CREATE creates the service if needed; mIsMusicBound is set right away, before
        // any connection arrives, so doUnbindMusicService unbinds even if onServiceConnected never
        // ran.
        getActivity().bindService(new Intent(getActivity(), MusicService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        mIsMusicBound = true;
    }

    // ////////////////////////////////////////////////////////////////
    /// 音楽サービスを終了します.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void doUnbindMusicService() {
        // The flag keeps unbindService from running without a prior bind or a second time for the
        // same bind.
        if (mIsMusicBound) {
            try {
                if (mMusicPlayer != null) {
                    // Unregistering needs the live interface; after a service disconnect
                    // mMusicPlayer is null and only the unbind happens.
                    mMusicPlayer.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            getActivity().unbindService(mConnection);
            mIsMusicBound = false;
        }
    }

    // ////////////////////////////////////////////////////////////////
    /// XMLレイアウトとして読み込んだレイアウトに対して各ボタンを関連づけます.
    /// 引数
    /// @param view View
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    protected void findView(View view) {
        // findViewById returns null for an id missing from the subclass layout, and later listener
        // calls on that field then throw.
        mPlaybtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlPlay);
        mPrevBtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlRew);
        mNextBtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlFf);
        mPostxt = (TextView) view.findViewById(R.id.TextViewPlayStatusPassTime);
        mLasttxt = (TextView) view.findViewById(R.id.TextViewPlayStatusDuration);
        mSeekbarPlayStatus = (SeekBar) view.findViewById(R.id.SeekBarPlayStatus);
        mSeekbarVolumeStatus = (SeekBar) view.findViewById(R.id.SeekBarPlayControlVolume);
        mRepeatBtn = (ImageButton) view.findViewById(R.id.ButtonRepeat);
        mRandamBtn = (ImageButton) view.findViewById(R.id.ButtonRandam);
    }

    // ////////////////////////////////////////////////////////////////
    /// 各ボタンに対してリスナーを設置します.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    protected void setListener() {
        // Only the three transport buttons are wired here, once per view; the other listeners come
        // from addLinstener on each resume.
        mPlaybtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    // ////////////////////////////////////////////////////////////////
    /// 各操作ボタンが押された場合にシーク・バーの動きを定義します.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    private void addLinstener() {
        // Long clicks on previous and next start the repeating rew and ff loop in onLongClick.
        mPrevBtn.setOnLongClickListener(this);
        mNextBtn.setOnLongClickListener(this);

        // 再生位置監視をつけるシーク
        mSeekbarPlayStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 追尾停止時
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Converts progress back to milliseconds with mDt from the last renewDispInfo;
                // e.g. a 240000 ms track gives mDt 240, so releasing the thumb at 500 stores
                // 120000 ms.
                mLocalPosition = (int) (mSeekbarPlayStatus.getProgress() * mDt);

                // seek repeats the same progress times mDt conversion before calling the service.
                seek(mSeekbarPlayStatus.getProgress());

                // Updates the elapsed label at once instead of waiting for the next timer tick.
                Funcs.setText(mPostxt, Funcs.makeTimeStringCheck(getActivity(),
                        mLocalPosition), Layout.Alignment.ALIGN_NORMAL);

            }

            // 追尾開始時
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // 値の更新
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        // 音量表示
        mSeekbarVolumeStatus
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // 値を変えたとき(ユーザ操作のみ
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags write the stream; setProgress calls from
                        // setVolumeSeekValue arrive with fromUser false and are ignored here.
                        if (fromUser) {
                            mAudioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }

                    }

                    // 追尾開始時
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // 追尾停止時
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        // リピートボタン
        mRepeatBtn.setOnClickListener(new View.OnClickListener() {
            // 1回押すごとにリピートテキストおよび各ボタンの画像を変更する
            public void onClick(View v) {
                // 現在の再生モードをセットする。
                switch (mPlaySetMode) {
                    // The repeat button cycles within the same shuffle state: 0, 1, 2 and back to
                    // 0 without shuffle, and 3, 4, 5 and back to 3 with it; an unknown mode
                    // becomes 1.
                    case 0:
                        mPlaySetMode = 1;
                        break;
                    case 1:
                        mPlaySetMode = 2;
                        break;
                    case 2:
                        mPlaySetMode = 0;
                        break;
                    case 3:
                        mPlaySetMode = 4;
                        break;
                    case 4:
                        mPlaySetMode = 5;
                        break;
                    case 5:
                        mPlaySetMode = 3;
                        break;
                    default:
                        mPlaySetMode = 1;
                        break;
                }

                // Images change first, then the mode is saved so that onResume and playContent
                // read it back from preferences.
                setRepeatTxtAndImageWithPlayMode();

                setPreferencesPlayMode(mPlaySetMode);
            }
        });

        // ランダムボタン
        mRandamBtn.setOnClickListener(new View.OnClickListener() {
            // 1回押すごとにランダムテキストおよび各ボタンの画像を変更する
            public void onClick(View v) {
                // 現在の再生モードをセットする。
                switch (mPlaySetMode) {
                    // The shuffle button toggles shuffle and keeps the repeat image by swapping 0
                    // with 5, 1 with 3 and 2 with 4, so two clicks return to the starting mode;
                    // e.g. mode 2 (repeat-all highlighted) becomes 4, which shows the same repeat
                    // image with shuffle highlighted.
                    case 0:
                        mPlaySetMode = 5;
                        break;
                    case 1:
                        mPlaySetMode = 3;
                        break;
                    case 2:
                        mPlaySetMode = 4;
                        break;
                    case 3:
                        mPlaySetMode = 1;
                        break;
                    case 4:
                        mPlaySetMode = 2;
                        break;
                    case 5:
                        mPlaySetMode = 0;
                        break;
                    default:
                        mPlaySetMode = 1;
                        break;
                }

                setRepeatTxtAndImageWithPlayMode();

                setPreferencesPlayMode(mPlaySetMode);
            }
        });
    }

    // 各フラグメントにおいて再生中画面でのKEY_EVENTキャッチ
    public boolean receiveDispatchKeyEvent(KeyEvent event) {

        // Both the down and the up event of the volume keys return true, marking them handled;
        // only down events change the volume, one step each, so auto-repeat while a key is held
        // keeps stepping. Any other key or action returns false.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        setVolumeSeekValue(1);
                        return true;

                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        setVolumeSeekValue(-1);
                        return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * 再生モードに応じて、テキストおよび各ボタンの画像を変更する。
     *
     * @category メソッド
     */
    private void setRepeatTxtAndImageWithPlayMode() {

        // リピートおよびランダムの画像を切り替える
        switch (mPlaySetMode) {
            case 0:
                mRepeatBtn.setImageResource(R.drawable.r_repeat1_highlight);
                mRandamBtn.setImageResource(R.drawable.r_shuffle);
                break;
            case 1:
                mRepeatBtn.setImageResource(R.drawable.r_repeatall);
                mRandamBtn.setImageResource(R.drawable.r_shuffle);
                break;
            case 2:
                mRepeatBtn.setImageResource(R.drawable.r_repeatall_highlight);
                mRandamBtn.setImageResource(R.drawable.r_shuffle);
                break;
            case 3:
                mRepeatBtn.setImageResource(R.drawable.r_repeatall);
                mRandamBtn.setImageResource(R.drawable.r_shuffle_highlight);
                break;
            case 4:
                mRepeatBtn.setImageResource(R.drawable.r_repeatall_highlight);
                mRandamBtn.setImageResource(R.drawable.r_shuffle_highlight);
                break;
            case 5:
                mRepeatBtn.setImageResource(R.drawable.r_repeat1_highlight);
                mRandamBtn.setImageResource(R.drawable.r_shuffle_highlight);
                break;
            // An unknown mode only logs and leaves both button images as they were.
            default:
                MyLog.e(DEBUG, TAG, "playSetClick err.");
                break;
        }
    }

    /**
     * 前の曲ボタン連打対策<br>
     * 前の曲ボタンのクリックイベントかどうか判断する
     *
     * @return true:前の曲ボタンのイベント<br>
     * false: 前の曲ボタンのイベント以外<br>
     *
     */
    private boolean isPrevClickEvent() {
        // The time of the last accepted click is kept in Defines; e.g. with a click accepted at
        // 1000 ms, a click at 1300 ms is 300 ms later, below 500, and is dropped, while one at
        // 1600 ms is accepted and becomes the new reference.
        long now = System.currentTimeMillis();
        if (now - Defines.getPrevClickTimeForMCA() < PREV_CLICK_DELAY) {
            // 前の曲ボタンのイベント以外
            return false;
        }
        // 前の曲ボタンのイベント
        Defines.setPrevClickTimeForMCA(now);
        // Zeroing the other button's time lets next be pressed right after previous without being
        // dropped.
        Defines.setNextClickTimeForMCA(0);
        return true;
    }

    /**
     * 次の曲ボタン連打対策<br>
     * 次の曲ボタンのクリックイベントかどうか判断する
     *
     * @return true:次の曲ボタンのイベント<br>
     * false: 次の曲ボタンのイベント以外<br>
     *
     */
    private boolean isNextClickEvent() {
        long now = System.currentTimeMillis();
        // Same 500 ms window as isPrevClickEvent, kept in the separate next-click time.
        if (now - Defines.getNextClickTimeForMCA() < NEXT_CLICK_DELAY) {
            // 次の曲ボタンのイベント以外
            return false;
        }
        Defines.setNextClickTimeForMCA(now);
        // Zeroing the previous-button time lets previous be pressed right after next.
        Defines.setPrevClickTimeForMCA(0);
        // 次の曲ボタンのイベント
        return true;
    }

    // ////////////////////////////////////////////////////////////////
    /// 各操作ボタンが押された場合の処理を行います.
    /// 引数
    /// なし
    /// 戻り値
    /// なし
    // ////////////////////////////////////////////////////////////////
    public void onClick(View v) {
        //選曲画面でのダイアログ表示時
        if (Defines.getDialogDisable()) {
            // While the dialog-disable flag is set, all three transport buttons are ignored.
            MyLog.d(DEBUG, TAG, "<<onClickButton>> DialogDisable() == true");
            return;
        }


        MyLog.i(DEBUG, TAG, "<<onClickButton>> setSongSelete true!");
        // Set before the button is identified, so it becomes true even when a debounced click is
        // then dropped.
        Defines.setSongSelect(true);

        if (v.getId() == R.id.ImageButtonPlayControlRew) {
            // 前の曲ボタン連打対策
            if (!isPrevClickEvent()) {
                return;
            }

            prev();

            MyLog.d(DEBUG, TAG, "onClickButton:prev");
        } else if (v.getId() == R.id.ImageButtonPlayControlPlay) {
            // Play or pause is chosen from the service state at click time; the button image is
            // changed by setPlayButton, which runs from update and onResume, not here.
            if (mMusicPlayer == null){
                return;
            }
            if (!isPlaying()) {
                play();
                MyLog.d(DEBUG, TAG, "<<onClickButton>>play!!!");
            } else {
                pause();
                MyLog.d(DEBUG, TAG, "<<onClickButton>>pause");
            }
        } else if (v.getId() == R.id.ImageButtonPlayControlFf) {
            // 次の曲ボタン連打対策
            if (!isNextClickEvent()) {
                return;
            }
            next();

            MyLog.d(DEBUG, TAG, "!!!onClickButton:next");
        }

    }

    /**
     * Android delivers both connection callbacks on the main thread.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect every service helper sees null and does nothing until a new
            // connection arrives.
            mMusicPlayer = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {

            MyLog.d(DEBUG, TAG, "<<onServiceConnected>> success");

            // asInterface returns a binder proxy, or the service's own implementation when it runs
            // in the same process.
            mMusicPlayer = IMusicService.Stub.asInterface(service);

            // サービスの実装が問題を起こすとnullとなる
            if(mMusicPlayer == null){
                return;
            }

            // バインダ登録
            try {
                // A failed registration is only logged; setup goes on, but updateView and
                // notifyErr then never arrive from the service.
                mMusicPlayer.registerCallback(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Covers the case where onResume ran before binding completed and skipped this work.
            playContent();
            renewDispInfo();
        }
    };


    private void setPlayButton() {

        try {
            // Shows pause while playing and play otherwise; a RemoteException leaves the image as
            // it was.
            if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                // 一時停止ボタン
                mPlaybtn.setImageResource(R.drawable.r_pause_skip);
                MyLog.d(DEBUG, TAG, "button:自端末再生中：停止ボタン");
            } else {
                // 再生ボタン
                mPlaybtn.setImageResource(R.drawable.r_play);
                MyLog.d(DEBUG, TAG, "button:停止ボタン");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////////////
    /// サービスからのコールバック：表示更新・再生エラー通知を受け取ります.
    // ////////////////////////////////////////////////////////////////
    private IMusicServiceCallback.Stub mCallback = new IMusicServiceCallback.Stub() {

        public void updateView() throws RemoteException {
            // Callbacks can arrive on a binder thread, so the view work is posted to mHandler.
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        MyLog.d(DEBUG, TAG, "<<updateView>> receive update");
                        update();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void notifyErr() throws RemoteException {
            mHandler.post(new Runnable() {
                public void run() {
                    // Stops the position timer, then shows the cannot-play dialog with this
                    // fragment as its listener so that OK reaches onClickAlertDialogPositive, then
                    // redraws track info and the play button.
                    cancelWatchPosition();
                    mAlertDialog = AlertDialogFragment.newInstance(null,
                            getString(R.string.ms_6_1_can_not_play_song),
                            0, MusicControlFragment.this);
                    mAlertDialog.show(getFragmentManager(), null);
                    renewDispInfo();
                    setPlayButton();
                }
            });
        }
    };

    // ////////////////////////////////////////////////////////////////
    /// 再生中の曲情報・再生位置・再生時間の表示を更新します.
    // ////////////////////////////////////////////////////////////////
    private void renewDispInfo() {
        // Track info has two sources: a MediaStore row found by the service's media key, or, when
        // that key is null, the dmsContentList entry at Defines' new playing position.
        MyLog.d(DEBUG, TAG, "renewDispInfo");

        // 1曲もDMSコンテント情報がない場合
        if (Defines.dmsContentList.isEmpty()
                || Defines.dmsContentList.size() <= 0) {
            // Nothing is redrawn while the shared content list is empty.
            MyLog.i(DEBUG, TAG, "<<renewDispInfo>> dmsContentlist is null. don't renew");
            return;
        }

        if (mMusicPlayer == null) {
            MyLog.e(DEBUG, TAG, "mMusicPlayer == null");
            return;
        }

        // Cursor取得用
        Cursor cursor = null;
        // dmsPos is recomputed in whichever branch runs below.
        int dmsPos = 0;

        String album = null;
        String title = null;
        String artist = null;
        String art = null;
        long duration = 0;

        int curpos = 0;
        String mediaId = null;

        try {
            // The key is saved to preferences and to Defines even when it is null.
            mediaId = mMusicPlayer.getMediaKey();

            // IDを保存
            setPreferencesLastContentId(mediaId);

            Defines.setNewPlayingId(mediaId);
            MyLog.d(DEBUG, TAG, "mediaKey:" + mediaId);

            // 取得したmediaIdからタグ情報を取得する
            if (mediaId != null) {
                // _ID identifies a single row, so the title ordering does not change what this
                // query returns.
                cursor = getActivity().getContentResolver().query(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, android.provider.MediaStore.Audio.Media._ID + " = ?",
                        new String[] {mediaId},
                        "lower(" + android.provider.MediaStore.Audio.Media.TITLE + ")");

            }
            // mediaIdが取得できない場合は、コンテント情報から取得
            else {
                // 現在のコンテント位置を取得
                dmsPos = Defines.getNewPlayingPos();
                MyLog.d(DEBUG, TAG, "<<setPlayDisp>> err!!!: dmsPos:" + dmsPos);
                // A position of -1 blanks both labels and resets the bar so old values are not
                // left on screen.
                if (Defines.dmsContentList.isEmpty() || dmsPos == -1) {
                    mPostxt.setText("");
                    mLasttxt.setText("");
                    mSeekbarPlayStatus.setProgress(0);
                    return;
                }

                // ローカル領域で保持するコンテント情報を取得する
                BrowseData data = Defines.dmsContentList.get(dmsPos);

                // ART(AlbumArtUri)を求めている
                art = data.getArt();
                album = data.getAlbum();
                // タイトル曲
                title = data.getName();
                // 演奏者
                artist = data.getArtist();

                // In this branch duration stays 0, so the length label shows --:-- and the bar
                // ends at progress 0.
                if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                    curpos = mMusicPlayer.getCurrentPosition();
                }

            }

            // 検索があった場合のみ
            if (cursor != null && cursor.getCount() > 0) {

                // Linear search for the list entry with the same id; if none matches, the loop
                // ends with dmsPos equal to the list size, and that value is what gets stored.
                for (dmsPos = 0; dmsPos < Defines.dmsContentList.size(); dmsPos++) {
                    if (Defines.dmsContentList.get(dmsPos).getId().equals(mediaId)) {
                        MyLog.e(DEBUG, TAG, "<<renewDispInfo>> setPlayPos" + dmsPos);
                        break;
                    }
                }

                // newPlayingPosの設定
                Defines.setNewPlayingPos(dmsPos);

                // 検索があった場合
                cursor.moveToFirst();

                // アルバム情報
                album = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // タイトル曲
                title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                // 演奏者
                artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));


                // ART(AlbumArtUri)を求めている
                art = getAlbumArtWithMediaId(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID)));
                curpos = mMusicPlayer.getCurrentPosition();
                // Funcs.getDURATION reads the length from the MediaStore row; when it gives 0, the
                // DMS entry's duration text is parsed with Funcs.makeTimeLong instead.
                duration = Funcs.getDURATION(cursor);
                //再生時間が設定されていない場合には、DMSコンテント情報から取得する
                if(duration == 0) {
                    duration = Funcs.makeTimeLong(getActivity(),Defines.dmsContentList.get(dmsPos).getDuration());
                }
            } else if (mediaId != null) {
                // mediaIdに該当する曲が見つからない場合は表示を更新しない
                MyLog.e(DEBUG, TAG, "setPlayDisp(): cursor is null.");
                // A key with no MediaStore row leaves the display as it was; the finally block
                // still closes the cursor.
                return;
            }
        } catch (Exception e) {
            // Any exception is only logged; the method then goes on to display whatever fields
            // were filled before it.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside the try.
            if (cursor != null) {
                //カーソルの開放
                cursor.close();
                cursor = null;
            }
        }

        // アルバム・タイトル・アーチストをセットする
        setPlayDisp(album, title, artist, art);

        // 現在の再生時間をセット
        Funcs.setText(mPostxt, Funcs.makeTimeStringCheck(getActivity(), curpos),
                Layout.Alignment.ALIGN_NORMAL);

        // A zero duration shows --:-- rather than a formatted zero time.
        if (duration == 0) {
            // 再生時間をセット
            Funcs.setText(mLasttxt, "--:--",
                    Layout.Alignment.ALIGN_OPPOSITE);
        } else {
            // 再生時間をセット
            Funcs.setText(mLasttxt,
                    Funcs.makeTimeStringCheck(getActivity(), duration),
                    Layout.Alignment.ALIGN_OPPOSITE);
        }

        //曲の再生時間を1000分割し、1progressあたりの時間をmDtに格納する
        mDt = (float) duration / 1000;

        //mDtがzero時は計算されない
        int progress = 0;
        // The bar always has 1000 steps; e.g. duration 240000 ms gives mDt 240, and curpos 60000
        // gives progress 250. With duration 0, mDt is 0, the division is skipped and progress
        // stays 0.
        if (mDt != 0)
            progress = (int) ((float) curpos / mDt);

        //上限を1000に設定する
        mSeekbarPlayStatus.setMax(1000);
        mSeekbarPlayStatus.setProgress(progress);

        MyLog.d(DEBUG, TAG, "cur :" + curpos + " dur :" + duration + " mDt :" + mDt
                + " Prog :" + progress);
    }

    // ////////////////////////////////////////////////////////////////
    /// 曲IDからアルバムアートを取得します.
    ///
    // /戻り値
    // / アルバムアート（取得できない場合はnull）
    // ////////////////////////////////////////////////////////////////
    private String getAlbumArtWithMediaId(String id) {
        // Two lookups: the media row gives the album key, and the albums row with that key gives
        // the art path; null is returned when either lookup finds nothing.
        Cursor cursor = getActivity().getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Audio.Media._ID + " = ?",
                new String[]{id}, null);

        String art = null;

        // The cursor is closed before the early return so it is not left open.
        if (cursor == null || cursor.getCount() <= 0) {
            MyLog.e(DEBUG, TAG, "gotoMusicPlayInfo() with albumkey: cursor is null.");
            if (cursor != null) {
                cursor.close();
            }
            return art;
        }

        // 検索があった場合
        cursor.moveToFirst();

        // アルバムキー情報
        String albumkey = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY));

        // The first cursor is closed before the variable is reused for the albums query.
        cursor.close();
        cursor = null;

        // アルバムキーからアートを取得する
        cursor = getActivity()
                .getContentResolver()
                .query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        null,
                        android.provider.MediaStore.Audio.Albums.ALBUM_KEY
                                + " = ?", new String[] {albumkey}, null);

        if (cursor == null || cursor.getCount() <= 0) {
            MyLog.e(DEBUG, TAG,"getArtWithPos() with albumkey: cursor is null.");
            if (cursor != null) {
                cursor.close();
            }
            return art;
        }

        // 検索があった場合
        if (cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return art;
        }

        cursor.moveToFirst();

        // ART(AlbumArtUri)を求めている
        art = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
        cursor.close();
        cursor = null;

        return art;
    }


    // ////////////////////////////////////////////////////////////////
    /// 再生位置をプログレスシーク位置に合わせます.
    ///
    //
    // /戻り値
    // / なし
    // ////////////////////////////////////////////////////////////////
    private void seek(int progress) {
        // The cast truncates toward zero; e.g. progress 250 with mDt 240 gives 60000 ms.
        int msec = (int) (progress * mDt);
        if (mMusicPlayer != null) {
            try {
                MyLog.d(DEBUG, TAG, "<<seek>> msec:" + msec);
                mMusicPlayer.seek(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void play() {
        if (mMusicPlayer != null) {
            try {
                // Resumes at the service's own getPosition rather than at the seek bar position.
                mMusicPlayer.playWithPos(mMusicPlayer.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's result, or false when unbound or when the call throws; rew, ff and
     * next follow the same pattern.
     */
    private boolean prev() {
        if (mMusicPlayer != null) {
            try {
                return mMusicPlayer.prev();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called once a second by the long-press runnable while the previous button stays pressed.
     */
    private boolean rew() {
        if (mMusicPlayer != null) {
            try {
                return mMusicPlayer.rew();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called once a second by the long-press runnable while the next button stays pressed.
     */
    private boolean ff() {
        if (mMusicPlayer != null) {
            try {
                return mMusicPlayer.ff();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean next() {
        if (mMusicPlayer != null) {
            try {
                return mMusicPlayer.next();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void pause() {
        if (mMusicPlayer != null) {
            try {
                mMusicPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for updateView; it does nothing after onDestroy has begun or without a service.
     */
    private void update() throws RemoteException {

        // 終了処理中は更新しない
        if(isEndFlg){
            MyLog.d(DEBUG, TAG, "<<update>> is End state");
            return;
        }

        if(mMusicPlayer == null){
            return;
        }
        // 情報更新
        renewDispInfo();

        // ボタン画像変更
        setPlayButton();

        // startWatchPosition does nothing when a timer already exists, so repeated updates do not
        // stack timers.
        if (isPlaying()) {
            // 再生位置監視
            startWatchPosition();
        }
    }

    /**
     * A missing service or a failed call counts as not playing, so onClick then chooses play.
     */
    private boolean isPlaying() {
        if (mMusicPlayer != null) {
            try {
                return mMusicPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyLog.d(DEBUG, TAG, "isPlaying:false");
        return false;
    }

    // ////////////////////////////////////////////////////////////////
    /// 再生位置を監視するTimerです.
    // ////////////////////////////////////////////////////////////////
    private class timerTaskWatchPosition extends TimerTask {

        /**
         * Runs on the Timer's background thread once a second; it only queries the service and
         * MediaStore there and posts the view changes to mHandler.
         */
        @Override
        public void run() {
            String key = null;
            Cursor cursor = null;
            long duration = 0;

            final long pduration;

            if(mMusicPlayer != null) {
                try {
                    // While paused the tick does nothing, so the bar and label stay where playback
                    // stopped.
                    if (!mMusicPlayer.isPlaying()) {
                        return;
                    }
                    // Shared with the seek bar listener; if the call throws, the previous value is
                    // used for this tick.
                    mLocalPosition = mMusicPlayer.getCurrentPosition();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Final copy for the posted runnable, since mLocalPosition can change before it runs.
            final int ppos = mLocalPosition;

            //制御ライブラリからkeyを取得する
            try {
                if(mMusicPlayer != null) {
                    key = mMusicPlayer.getMediaKey();
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            //取得できた場合
            if (key != null) {
                // Only the duration is taken from this row, to tell whether the track has a known
                // length; the bar scale still comes from mDt set in renewDispInfo.
                cursor = getActivity().getContentResolver().query(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Audio.Media._ID + " = ?",
                        new String[]{key},
                        "lower(" + android.provider.MediaStore.Audio.Media.TITLE + ")");

                // With no matching row this tick is skipped entirely, including the label.
                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }

                // 検索があった場合
                cursor.moveToFirst();

                //再生時間をカーソルから取得する
                duration = Funcs.getDURATION(cursor);
                cursor.close();
            }

            // ダイアログ出ている場合は表示しない
            if (Defines.getDialogDisable()) {
                // While a dialog has the disable flag set, the display is not advanced.
                return;
            }

            //ローカル変数
            pduration = duration;
            // The view changes only when the computed progress differs from the bar, and the
            // elapsed label is inside that check: with mDt 240 each one-second tick moves progress
            // by about 4, so every tick redraws, while a 2000000 ms track gives mDt 2000 and the
            // label changes only every second tick.
            mHandler.post(new Runnable() {
                public void run() {
                    // 今回の再生時刻/初期化時に格納したmDT＝現在変わるべきprogress
                    int progress = (int) ((float) ppos / mDt);

                    //現在のprogress(設定値)と変わるべきprogressが異なるとき
                    if (mSeekbarPlayStatus.getProgress() != progress) {

                        //再生位置の表示
                        Funcs.setText(mPostxt,
                                Funcs.makeTimeStringCheck(getActivity(), ppos),
                                Layout.Alignment.ALIGN_NORMAL);

                        //再生時刻が0の時、progressを0
                        if (pduration == 0) {
                            // With no known length, or no media key, the bar stays at 0 while the
                            // elapsed label still advances.
                            mSeekbarPlayStatus.setProgress(0);
                        }
                        //SeekBarのタップ処理で変更される途中progressはセットしないようにする
                        else if (!mSeekbarPlayStatus.isPressed()) {
                            // While the user holds the thumb, the timer leaves the bar alone so
                            // the drag position is not overwritten.
                            mSeekbarPlayStatus.setProgress(progress);
                        }
                    }
                }
            });
        }
    }

    private void startWatchPosition() {
        if (mWatcherPosition == null) {
            // The Timer thread is a daemon; a new Timer is made on each start because a cancelled
            // Timer cannot schedule again. The first run is immediate, then every 1000 ms.
            mWatcherPosition = new Timer(true);

            mWatcherPosition.schedule(new timerTaskWatchPosition(), 0, 1000);
        }
    }

    private void cancelWatchPosition() {
        if (mWatcherPosition != null) {
            // Nulling the field lets startWatchPosition create a fresh Timer later.
            mWatcherPosition.cancel();
            mWatcherPosition = null;
        }
    }

    // 前の曲、次の曲ボタン長押し実装
    public boolean onLongClick(View v) {

        // Each long press posts a self-repeating runnable that calls rew or ff at once and then
        // every 1000 ms, ending on the first run that finds the button released; returning true
        // consumes the long click, so the release does not also deliver onClick's prev or next.
        if (v == mPrevBtn) {
            mHandler.post(new Runnable() {

                public void run() {
                    boolean isPressed = mPrevBtn.isPressed();
                    if (isPressed) {
                        rew();
                        mHandler.postDelayed(this, 1000);
                    }

                }
            });

        } else if (v == mNextBtn) {
            mHandler.post(new Runnable() {

                public void run() {
                    boolean isPressed = mNextBtn.isPressed();
                    if (isPressed) {
                        ff();
                        mHandler.postDelayed(this, 1000);
                    }

                }
            });
        }

        return true;
    }

    private void updateVolumeSeekbar() {
        // 最大音量の設定
        int maxvol = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The bar's maximum equals the stream maximum, so progress maps one to one onto volume
        // steps; the setVolumeSeekValue(0) that follows rereads the current volume, clamps it and
        // sets the bar.
        mSeekbarVolumeStatus.setMax(maxvol);

        //音量を再セットする
        setVolumeSeekValue(0);
    }

    // ////////////////////////////////////////////////////////////////
    /// アラートダイアログのOKボタン押下時のイベント.
    ///
    //
    // /戻り値
    // / なし
    // ////////////////////////////////////////////////////////////////
    @Override
    public void onClickAlertDialogPositive(String tag) {
        // Clearing mAlertDialog allows the Bluetooth disconnect dialog again, which is skipped
        // while a dialog is held.
        super.onClickAlertDialogPositive(tag);
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
        // Status 0 refreshes the volume bar at once, 3 refreshes it after 1000 ms, and 7 stops
        // playback and shows the disconnect dialog; other values are ignored.
        switch (status) {
            case 0:
                updateVolumeSeekbar();
                break;
            case 7:
                // デモモード時は何もしない
                if (((MaxApplication)getActivity().getApplicationContext()).isDemonstration()) return;
                //既にダイアログを出していたらこのメソッドを無視する
                if (mAlertDialog != null) {
                    return;
                }
                //再生を止める
                IMusicService service = ((MainActivity)getActivity()).getMusicService();
                if (service != null) {
                    try {
                        if (service.isPlaying() == true) {
                            service.stop();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                //接続が切れた旨のメッセージを作成する
                MaxBluetoothDevice bluedevice = ((MainActivity)getActivity()).getTargetDevice();
                MaxApplication maxapp = (MaxApplication)getActivity().getApplication();
                // Three message forms: without a device or a device name, the cannot-connect text;
                // in Japanese locale mode, the name, the disconnected text and the trailing text;
                // otherwise the disconnected text, a space, the name and the trailing text.
                String mes = ((bluedevice == null) || (bluedevice.getName() == null) ? getString(R.string.ms_6_1_bluetooth_cannot_connect)
                        : (maxapp.isMaxLocaleJapaneseMode()) ? bluedevice.getName()
                        + getString(R.string.ms_6_1_bluetooth_sppdisconnected)
                        + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear) : getString(R.string.ms_6_1_bluetooth_sppdisconnected)
                        + " " +bluedevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear));

                // Kept in mAlertDialog so later status-7 events are ignored until OK clears it in
                // onClickAlertDialogPositive.
                mAlertDialog = AlertDialogFragment.newInstance(null, mes, 0,this);

                mAlertDialog.show(getFragmentManager(),
                        "SppDisconnectDialog");
                break;
            case 3:
                // Refreshes the volume bar after a 1000 ms delay instead of at once.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        updateVolumeSeekbar();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }
}
