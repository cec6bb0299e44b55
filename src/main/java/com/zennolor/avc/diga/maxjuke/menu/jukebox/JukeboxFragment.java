/*
 * Base for JUKE BOX list screens. It builds the header and song ListView and sends music-list,
 * music-info and device-status requests over Bluetooth SPP. Each reply is routed through mHandler
 * to the subclass's handlerMessageAction, keyed by the reply's second byte. When scrolling stops,
 * a worker thread runs requestGetMusicList under a wait dialog, unless JukeboxMusicList already
 * caches that range. In guest mode, a request made while SPP is down is stored as a CommandData, a
 * reconnect starts, and status 4 replays the request. Latest-condition notifications, requested in
 * onResume, are checked for a missing USB device, a selector mismatch or a JUKE BOX status of
 * zero.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicListData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.common.MusicSourceFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * JUKE BOXメニューひな形クラス
 */
public abstract class JukeboxFragment extends MaxFragment implements AlertDialogFragment.OnClickAlertDialogListener,
        WaitDialogFragment.OnWaitDialogListener {

    private static final String TAG = JukeboxFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Passed as the first argument of the MyLog.d calls that trace list fetching; subclasses share
     * it.
     */
    protected static final boolean DEBUG_GET_MUSICLIST = false;

    // タグ
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    /**
     * Tag of the device-status alert: its positive click re-requests the status and its negative
     * click returns to the previous menu.
     */
    protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";
    /**
     * The selector-mismatch and no-USB alerts share one positive action, which is returning to the
     * previous menu.
     */
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    protected static final String TAG_GET_MUSIC_LIST_WAIT_DIALOG = "GetMusicListWaitDialog";
    protected static final String TAG_GET_MUSIC_INFO_WAIT_DIALOG = "GetMusicInfoWaitDialog";
    /**
     * Timeout alerts for all three wait dialogs share this tag, so one positive branch dismisses
     * whichever alert is showing.
     */
    protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";
    // 再接続時ダイアログ
    protected static final String TAG_RE_CONNECT_FAIL_DIALOG = "ReConnectFailDialog";
    /**
     * Tag of the wait dialog, created with a 60000 timeout value, that connectDevice shows while a
     * guest reconnect runs.
     */
    protected static final String TAG_CONNECT_WAIT_DIALOG = "GuestReConnectDialog";

    // デモデータの項目index
    protected static final int TITLE_DEMO = 3;
    /**
     * Column indexes into a demoMusicData row; setJukeBoxDemoRequestIndex passes columns 0 to 4 in
     * that order.
     */
    protected static final int ALBUM_DEMO = 2;
    protected static final int ARTIST_DEMO = 1;
    protected static final int FILENAME_DEMO = 0;
    protected static final int GENRE_DEMO = 4;

    /**
     * Largest request size; 24 fits in the single count byte that sendGetMusicList writes.
     */
    public static final int MAX_REQUEST_MUSIC_NUMBER = 24;
    /**
     * Starting value of mGetListCount; the scroll listener raises it when more rows than this are
     * on screen.
     */
    protected static final int DEFAULT_REQUEST_MUSIC_NUMBER = 15;

    // MAX
    protected MaxApplication mMaxApplication;

    // ハンドラ
    protected Handler mHandler;
    // JUKE BOXリスト表示リスト
    protected ListView mJukeboxListView;
    // JUKE BOXリスト表示リスト:一番上のindex
    protected int mFirstVisibleItem;
    // 表題表示
    protected TextView mTextView;
    // JUKE BOX音楽リスト
    protected JukeboxMusicList mJukeboxMusics;
    // 最後に呼出した音楽リクエストの最大
    protected int mLastOffsetOfMusicId;
    // 待機表示ダイアログ
    protected WaitDialogFragment mGetDeviceStatusWaitDialog;
    protected WaitDialogFragment mGetMusicListWaitDialog;
    protected WaitDialogFragment mGetMusicInfoWaitDialog;
    /**
     * Set by connectDevice and cleared on status 4 or 5; receiveBluetoothStatusChanged acts on
     * those statuses only while it is set.
     */
    protected WaitDialogFragment mReConnectWaitDialog;
    // 接続待ちからタイムアウト画面表示
    protected AlertDialogFragment mTimeOutAlertDialog;
    // ゲスト再接続
    private boolean mGuestNowReConnetting;
    // 最後に送信したコマンド
    protected CommandData mReConnectLastCommand;
    // 現在取得している件数
    protected int mGetListCount;
    // 最大表示可能個数
    protected int mVisibleCount;
    // 表示中一群の先頭に表示
    protected int mWantedNumber;
    // 取得要求を出す先頭
    protected int mWantedOffset;

    /**
     * Condition alert from showNotifyLatestConditionDailog, kept so that a newer alert replaces it
     * and dismissAlertDialog can close it.
     */
    private AlertDialogFragment mAlertDialog;

    /**
     * Prepares the state that needs no view: the application reference, the reply handler, update
     * detection and the list-size counters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application holds the selector, mode, model name and media id that every request and
        // title reads.
        mMaxApplication = (MaxApplication)this.getActivity().getApplication();

        // ハンドラの生成
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply arriving after the fragment has left its activity is dropped here
                // instead of reaching handlerMessageAction.
                if (getActivity() == null)
                    return;

                handlerMessageAction(msg);
            }
        };

        // 表示中の待機ダイアログ表示を初期化
        mGetDeviceStatusWaitDialog = null;
        mGetMusicListWaitDialog = null;

        // リスナーを登録
        setEnableDetectUpdate(true);

        mWantedNumber = 0;
        mWantedOffset = 0;
        // 15 rows are requested per fetch until the scroll listener sees more rows than that on
        // screen.
        mGetListCount= DEFAULT_REQUEST_MUSIC_NUMBER;
        mVisibleCount = 0; // 表示可能数

    }

    /**
     * Inflates the list layout and titles it with the model name plus getTitle. The back button is
     * wired to MainActivity.backFragment, and the scroll listener that drives paged fetching is
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jukebox, container, false);

        RelativeLayout rl_header = (RelativeLayout)view.findViewById(R.id.header);
        rl_header.setVisibility(View.VISIBLE);

        // モデル名と選択中のAVソースを設定
        mTextView = (TextView)view.findViewById(R.id.title_text);
        mTextView.setText(mMaxApplication.getModelNameString(mMaxApplication.getModelName()) + " : " + getTitle());

        ImageButton ib_back = (ImageButton)view.findViewById(R.id.back_button);
        ib_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity)getActivity()).backFragment();
            }
        });

        // リストビューを作ってリスト（配列）と関連付け
        mJukeboxListView = (ListView)view.findViewById(R.id.jukebox_list);
        mJukeboxListView.setScrollingCacheEnabled(false);
        mJukeboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // スクロール中の処理
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 表示中のTOPアイテムを保存
                mFirstVisibleItem = firstVisibleItem;
                // 表示数が増えた場合に表示可能数と取得個数を更新
                if (mJukeboxListView.getLastVisiblePosition() != -1) {
                    // Visible rows are counted inclusively: first 3 and last 20 give 18.
                    // mVisibleCount and mGetListCount only grow, so with 18 rows visible the next
                    // fetch asks for 18 instead of 15.
                    int visibleCount = mJukeboxListView.getLastVisiblePosition() - mJukeboxListView.getFirstVisiblePosition() + 1;
                    if(mVisibleCount < visibleCount) {
                        mVisibleCount = visibleCount;
                    }
                    if( mGetListCount < visibleCount ) {
                        mGetListCount = visibleCount;
                        MyLog.d(DEBUG_GET_MUSICLIST, TAG, "Change VisibleCount" + mGetListCount);
                    }
                }
            }

            // スクロール状態が変化した場合の処理
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // A fetch starts only once scrolling has come to rest and the subclass allows it,
                // from the top visible row for mGetListCount rows. The cache check skips the
                // request when those rows are already held.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (isLoadableByScroll())) {
MyLog.d(DEBUG_GET_MUSICLIST, TAG, "startThreadJukeboxMusicListWithCacheCheck():ScrollStop--" + mFirstVisibleItem + "->" + mGetListCount);
                    startThreadJukeboxMusicListWithCacheCheck(mFirstVisibleItem, mGetListCount);
                }
            }
        });

        return view;
    }

    /**
     * Maps the current selector to its menu title. Values 2, 3 and 4 get their own strings, with 4
     * depending on whether CheckModelUtil reports a single-USB model; any other value gets the
     * generic JUKE BOX title. getSelectorId reverses this mapping, so the two must stay in step.
     */
    private String getTitle() {
        String title;
        switch (mMaxApplication.getCurrentSelector()) {
        case 2:
            title = getString(R.string.im);
            break;
        case 3:
            title = getString(R.string.usb_a);
            break;
        case 4:
            if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())) {
                title = getString(R.string.usb);
            } else {
                title = getString(R.string.usb_b);
            }
            break;
        default:
            title = getString(R.string.ms_1_5_jukebox);
        }

        return title;
    }

    /**
     * Clears any stored reconnect command and, outside demonstration mode, registers the
     * music-info and Bluetooth-status listeners. It then draws the list once; that draw does
     * nothing unless initJukeBoxMusicList has already created mJukeboxMusics.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mReConnectLastCommand = null;
        // 再接続中フラグ
        mGuestNowReConnetting = false;

        if (!mMaxApplication.isDemonstration()) {
            if(mBluetoothManagerService != null) {
                mBluetoothManagerService.setMaxSppProtocolMusicInfoListener(mMaxSppProtocolMusicInfoListener);
            }
            // Bluetooth状態変化リスナの設定
            ((MainActivity)this.getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        }

        // 1回目のリスト表示
        updateMusicList(isWithInfo());
    }

    /**
     * Removes the listeners that onActivityCreated and onResume put on MainActivity, under the
     * same demonstration and model conditions they were added with.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!mMaxApplication.isDemonstration()) {
            // Bluetooth状態変化リスナの削除
            ((MainActivity)this.getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
            if (CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())) {
                // 最新状態通知リスナの削除
                ((MainActivity)this.getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
            }
        }
    }

    /**
     * With mHandler null, sendHandlerMessage drops replies that arrive after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // ハンドラの削除
        mHandler = null;
    }

    /**
     * Outside demonstration mode, on models with selector display, registers the latest-condition
     * listener and asks the device to start that notification. Each notification leads to
     * showNotifyLatestConditionDailog, which sends the end command when it raises a warning.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!mMaxApplication.isDemonstration()
                && CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())) {
            // 最新状態通知リスナの設定
            ((MainActivity)this.getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
            // 最新状態通知の要求
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
        }
    }

    /**
     * Receives every reply posted by sendHandlerMessage, on the thread that created mHandler in
     * onCreate; msg.what is the reply's second byte and msg.obj the parsed data.
     */
    protected abstract void handlerMessageAction(Message msg);

    /**
     * Consulted each time scrolling stops; returning false keeps the scroll listener from starting
     * a fetch.
     */
    protected abstract boolean isLoadableByScroll();

    /**
     * JUKE BOXが有効な状態かどうかのチェック
     */
    protected boolean isEnabledJukeBoxStatus() {
        // JUKE BOXなし、JUKE BOX現在の状態を取得
        if (mMaxApplication.getJukeBoxStatus() == 0) {
            // A JUKE BOX status of 0 counts as disabled; any other value counts as enabled.
            return false;
        }
        return true;
    }

    /**
     * ハンドラにメッセージを送信
     */
    protected synchronized void sendHandlerMessage(int msgid, Object retdata) {
        // After onDestroy the handler is null, and the reply is dropped without error.
        if (mHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = msgid;
        msg.obj = retdata;
        mHandler.sendMessage(msg);
    }

    /**
     * 音楽リストを指定件数で初期化
     */
    protected void initJukeBoxMusicList(int maxMusic) {

        // A size of 0 leaves any existing list untouched. Otherwise the list object is reused,
        // cleared, given its new maximum and filled by initList.
        if (maxMusic == 0) {
            return;
        }

        if (mJukeboxMusics == null) {
            mJukeboxMusics = new JukeboxMusicList();
        }
        else {
            mJukeboxMusics.clear();
        }

        mJukeboxMusics.setMax(maxMusic);
        mJukeboxMusics.initList();
    }

    /**
     * リストビューを更新
     */
    protected void updateMusicList(boolean withInfo) {
        // Nothing is drawn until initJukeBoxMusicList has created the list.
        if (mJukeboxMusics == null) {
            return;
        }
        // listViewにTextViewを利用してデータを入れる
        JukeboxMusicInfo[] listdata = mJukeboxMusics.toArray(new JukeboxMusicInfo[mJukeboxMusics.size()]);
        // A new adapter is built from a snapshot array on each call, so later changes to
        // mJukeboxMusics show only after the next updateMusicList.
        ArrayAdapter<JukeboxMusicInfo> adapter = new JukeboxAdapter(getActivity(), listdata, withInfo);
        mJukeboxListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Returns the view to the top row recorded by the scroll listener once the adapter has
        // been replaced.
        mJukeboxListView.setSelection(mFirstVisibleItem);
    }

    /**
     * Selector 1 draws rows without the extra info; every other selector draws them with it.
     */
    protected boolean isWithInfo() {
        if (mMaxApplication.getCurrentSelector() == 1) {
			return false;
		}
		return true;
    }

    /**
     * 音楽リスト取得スレッドを開始（実行中のスレッドは中断）
     */
    private volatile Thread threadJukeboxMusicList = null;
    /**
     * Cancels any earlier fetch thread and starts a new one that calls requestGetMusicList. The
     * earlier thread is removed from the field before it is interrupted, so if it has not yet
     * reached its loop check it exits without sending.
     */
    private void startThreadJukeboxMusicList(final int offset, final int size) {
        if (threadJukeboxMusicList != null) {
            Thread thread = threadJukeboxMusicList;
            threadJukeboxMusicList = null;
            thread.interrupt();
        }
        // The field was cleared just above, so a fresh thread is created here.
        if (threadJukeboxMusicList == null) {
            threadJukeboxMusicList = new Thread(new Runnable() {
                public void run() {
                    final Thread finalThread = Thread.currentThread();
                    // The loop runs only while this thread is still the current one, and clearing
                    // the field after the request ends it, so each thread sends at most one
                    // request.
                    while (threadJukeboxMusicList == finalThread) {
                        requestGetMusicList(offset, size);
                        threadJukeboxMusicList = null;
                    }
                }
            });
            threadJukeboxMusicList.start();
        }
    }

    /**
     * 表示中のダイアログを消去
     */
    protected void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * 表示中のダイアログを消去
     */
    private AlertDialogFragment mAlertGetDeviceStatusDialog = null;
    /**
     * Closes the dialog from showGetDeviceStatusDialog or showGetDeviceStatusSelectDialog;
     * clearing the field lets either one show again.
     */
    protected void dismissGetDeviceStatusDialog() {
        if (mAlertGetDeviceStatusDialog != null) {
            mAlertGetDeviceStatusDialog.dismiss();
            mAlertGetDeviceStatusDialog = null;
        }
    }

    /**
     * 表示中のダイアログを消去
     */
    protected void dismissGetMusicListWaitDialog() {
        if (mGetMusicListWaitDialog != null) {
            mGetMusicListWaitDialog.dismiss();
            mGetMusicListWaitDialog = null;
        }
    }

    /**
     * キャッシュになければ音楽リストを取得するリクエストを送信
     */
    private int mPrevPost=-1;
    /**
     * Returns false and sends nothing when the range is cached. Otherwise it shows the list wait
     * dialog if none is up, schedules the fetch 30 ms later on a Handler of the calling thread,
     * and returns true. A timeout of that wait dialog becomes the cannot-get-music-list alert in
     * onTimeoutWaitDialog.
     */
    public boolean startThreadJukeboxMusicListWithCacheCheck(final int post, final int size) {
        // チェック後に、処理開始
        if( (mJukeboxMusics != null) && (mJukeboxMusics.isCache(post, size)) ) {
            MyLog.d(DEBUG_GET_MUSICLIST, TAG, "----------------->isCahe():startThreadJukeboxMusicListWithCacheCheck--" + post + "->" + size);
            return false;
        }

        if (mGetMusicListWaitDialog == null) {
            mGetMusicListWaitDialog = WaitDialogFragment.newInstance(false, 15000, this);
            // Without a FragmentManager the dialog object is still kept but never shown, so later
            // calls do not create another.
            if (getFragmentManager() != null) {
                mGetMusicListWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_LIST_WAIT_DIALOG);
            }
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startThreadJukeboxMusicList(post, size);
            }
        }, 30);
        return true;
    }

    /**
     * デバイス状態要求
     */
    protected void requestGetDeviceStatus() {
        // Without the service, nothing is sent and no dialog appears.
        if (mBluetoothManagerService == null) {
            return;
        }

        // 接続確認
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp()) {
            // In guest mode with SPP down, the pending command's wait dialog is closed and command
            // 1 is stored for requestReconnectCommand. The reconnect is then posted to mHandler
            // instead of the request being sent now.
            dismissLastCommandDialog();
            mReConnectLastCommand = new CommandData(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
            return;
        }

        // 待機ダイアログ表示
        dismissGetDeviceStatusWaitDialog();
        // Any earlier status wait dialog is closed first, so only one timeout can fire for this
        // request.
        mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false, 15000, this);
        mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);

        // リクエスト送信
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
    }

    /**
     * デバイス状態要求の待機ダイアログを消去
     */
    protected void dismissGetDeviceStatusWaitDialog() {
        if (mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }

    /**
     * 　音楽リスト要求
     */
    protected void sendGetMusicList(int commandCode,int post, int number) {
        if (mBluetoothManagerService == null) {
            return;
        }

        // 接続確認
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp()) {
            // Same reconnect path as requestGetDeviceStatus. It keeps the command code with the
            // position and count, so the replay sends the identical request.
            dismissLastCommandDialog();
            mReConnectLastCommand = new CommandData(commandCode, post, number);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
            return;
        }
        // The four-byte parameter is the media id, the start position as big-endian 16 bits, then
        // the count. Position 300 becomes 0x01, 0x2C, and a count of 24 is 0x18; the byte casts
        // drop any higher bits.
        byte parameter[] = new byte[4];
        parameter[0] = (byte)mMaxApplication.getMediaId();
        parameter[1] = (byte) ((post >> 8) & 0xff);
        parameter[2] = (byte) (post & 0xff);
        parameter[3] =(byte) number;

        // リクエスト送信
        mBluetoothManagerService.sendByteSpp(commandCode, parameter);
    }

    /**
     * MUSIC LIST取得
     */
    protected void receiveRetMusicList(byte data[]) {
        // The reply must hold at least two bytes; the second, read unsigned, picks the handler
        // message, so 0x85 arrives as msg.what 133.
        if (data == null) {
            MyLog.d(DEBUG, TAG, "receiveRetMusicList : invalid argument");
            return;
        }
        RetMusicListData retdata = new RetMusicListData(data);
        sendHandlerMessage(data[1] & 0xff, retdata);
    }

    /**
     * 音楽リストリクエスト
     */
    protected abstract void requestGetMusicList(int post, int size);

    /**
     * デモ用の曲情報を設定
     */
    protected abstract void setDemoMusicInfo(int offset);

    /**
     * MusicInfo要求
     */
    protected void requestGetMusicInfo(int category, int offset) {
        // 待機ダイアログ表示
        mGetMusicInfoWaitDialog = WaitDialogFragment.newInstance(false, 15000, this);
        // The wait dialog appears in both modes; in demonstration mode the subclass's
        // setDemoMusicInfo supplies the data instead of a device request.
        mGetMusicInfoWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_INFO_WAIT_DIALOG);

        if (!mMaxApplication.isDemonstration()) {
            sendGetMusicInfo(category, offset);
        }
        else {
            setDemoMusicInfo(offset);
        }
    }

    /**
     * 　曲情報リクエスト
     */
    protected void sendGetMusicInfo(int category, int offset) {
        if (mBluetoothManagerService == null) {
            return;
        }

        // 接続確認
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp()) {
            dismissLastCommandDialog();
            // Command 5 with category and offset lets requestReconnectCommand resend this exact
            // request.
            mReConnectLastCommand = new CommandData(5, category, offset);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
            return;
        }
        // The field order differs from the list request: media id, category, then the offset as
        // big-endian 16 bits, so offset 258 becomes 0x01, 0x02.
        byte parameter[] = new byte[4];
        parameter[0] = (byte)mMaxApplication.getMediaId();
        parameter[1] =(byte) category;
        parameter[2] =(byte) ((offset >> 8) & 0xff);
        parameter[3] =(byte) (offset & 0xff);

        // リクエスト送信
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMusicInfo, parameter);
    }

    /**
     * MUSIC INFO取得
     */
    private void receiveRetMusicInfo(byte data[]) {
        if (data == null) {
            MyLog.d(DEBUG, TAG, "receiveRetMusicInfo : invalid argument");
            return;
        }
        RetMusicInfoData retdata = new RetMusicInfoData(data);
        // Routed like list replies: the reply's second byte becomes msg.what.
        sendHandlerMessage(data[1] & 0xff, retdata);
    }

    /**
     * 曲情報受信リスナー
     */
    MaxBluetoothManagerService.IMaxSppProtocolMusicInfoListener mMaxSppProtocolMusicInfoListener = new MaxBluetoothManagerService.IMaxSppProtocolMusicInfoListener() {
        // Registered on the service in onActivityCreated outside demonstration mode; it passes raw
        // info replies to receiveRetMusicInfo.
        @Override
        public void retMusicInfo(byte data[]) {
            JukeboxFragment.this.receiveRetMusicInfo(data);
        }
    };

    /**
     * Jukeboxの現在のデバイスステータス取得中ダイアログ
     */
    protected void showGetDeviceStatusDialog(String message) {
        // Only one status dialog shows at a time: while one is up, later calls are ignored. This
        // method and the select variant share the field and the tag.
        if (mAlertGetDeviceStatusDialog != null) {
            return;
        }
        mAlertGetDeviceStatusDialog = AlertDialogFragment.newInstance(null, message, 0, this);
        mAlertGetDeviceStatusDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_DIALOG);
    }

    /**
     * Jukeboxの現在のデバイスステータス取得後、選択ダイアログ
     */
    protected void showGetDeviceStatusSelectDialog() {
        if (mAlertGetDeviceStatusDialog != null) {
            return;
        }
        // Same guard and tag as showGetDeviceStatusDialog, but built with type 1; the tag's
        // positive click re-requests the status and its negative click returns to the menu.
        mAlertGetDeviceStatusDialog = AlertDialogFragment.newInstance(null,
                getString(R.string.ms_6_1_change_request_jukebox_status), 1, this);
        mAlertGetDeviceStatusDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_DIALOG);
    }

    protected AlertDialogFragment mShowMusicInfoDialog;
    /**
     * Null fields show as empty text. The message lists artist, album, title and genre, one
     * "label: value" per line, and the dialog is shown without a tag.
     */
    protected void showMusicInfoDialog(String artist, String album, String title, String genre) {
        String message = "";
        if (artist == null) {
            artist = "";
        }
        if (album == null) {
            album = "";
        }
        if (title == null) {
            title = "";
        }
        if (genre == null) {
            genre = "";
        }
        message += getString(R.string.ms_3_3_artist) + ":  " + artist + "\n";
        message += getString(R.string.ms_3_3_album) + ":  " + album + "\n";
        message += getString(R.string.ms_3_3_title) + ":  " + title + "\n";
        message += getString(R.string.ms_3_3_genre) + ":  " + genre + "\n";
        mShowMusicInfoDialog = AlertDialogFragment.newInstance(getString(R.string.ms_3_2_song_information), message, 0, this);
        mShowMusicInfoDialog.show(getFragmentManager(), null);
    }

    /**
     * Creates MusicSourceFragment by reflection, with the JUKE BOX menu id and the current
     * selector title as arguments, and adds it through MainActivity.addContentsFragment. Any
     * exception is printed, and the screen stays as it is.
     */
    private void startJukeboxFragment() {
        try {
            Class classFragment = MusicSourceFragment.class;
            Fragment f = (Fragment) classFragment.newInstance();
            if (f != null) {
                Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", getTitle());
                f.setArguments(args);

                ((MainActivity)this.getActivity()).addContentsFragment(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request recorded while a guest reconnect is pending: a command code (1 status, 2 or 3 list,
     * 5 info in this class) plus up to three int arguments. The code-only constructor leaves the
     * argument array unset, so only getCommand applies to such a record.
     */
    protected static class CommandData {
        private int mmCommand;
        private int[] mmArguments;

        public CommandData(int command) {
            mmCommand = command;
        }
        public CommandData(int command, int arg1) {
            mmCommand = command;
            mmArguments = new int[1];
            mmArguments[0] = arg1;
        }
        public CommandData(int command, int arg1, int arg2) {
            mmCommand = command;
            mmArguments = new int[2];
            mmArguments[0] = arg1;
            mmArguments[1] = arg2;
        }
        public CommandData(int command, int arg1, int arg2, int arg3) {
            mmCommand = command;
            mmArguments = new int[3];
            mmArguments[0] = arg1;
            mmArguments[1] = arg2;
            mmArguments[2] = arg3;
        }

        public int getCommand() {
            return mmCommand;
        }
        public int getArgumetCount() {
            return mmArguments.length;
        }
        /**
         * An index past the stored arguments gives -1 instead of an exception.
         */
        public int getArgument(int no) {
            if (no >= mmArguments.length) {
                return -1;
            }
            return mmArguments[no];
        }
    }

    /**
     * After the tag-specific action, all three tracked dialogs are dismissed whatever the tag.
     */
    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            // デバイス状態を再要求
            requestGetDeviceStatus();
        } else if (tag.equals(TAG_TIMEOUT_ALERT_DIALOG)) {
            dismissTimeoutAlertDialog();
        } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) || tag.equals(TAG_NO_USB_DIALOG)) {
            // ひとつ前のメニューに戻る
            ((MainActivity)getActivity()).returnMenuFragment();
        }
        dismissAlertDialog();
        dismissGetDeviceStatusDialog();
        dismissGetMusicListWaitDialog();
    }

    /**
     * Declining the status dialog leaves for the previous menu, followed by the same dismissals as
     * the positive case.
     */
    @Override
    public void onClickAlertDialogNegative(String tag) {
        super.onClickAlertDialogNegative(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            // ひとつ前のメニューに戻る
            ((MainActivity)getActivity()).returnMenuFragment();
        }
        dismissAlertDialog();
        dismissGetDeviceStatusDialog();
        dismissGetMusicListWaitDialog();
    }

    /**
     * Turns a timed-out wait dialog into the matching error alert, replacing any earlier timeout
     * alert. Only the status, list and info wait-dialog tags produce an alert.
     */
    @Override
    public void onTimeoutWaitDialog(String tag) {
        if (tag.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            // 待機ダイアログタイムアウト
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_cannot_get_device_status), 0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
        else if (tag.equals(TAG_GET_MUSIC_LIST_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            // 待機ダイアログタイムアウト
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_cannot_get_music_list), 0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
        else if (tag.equals(TAG_GET_MUSIC_INFO_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            // 待機ダイアログタイムアウト
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_cannot_get_browse_information), 0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
    }


    @Override
    public void onCancelWaitDialog(String tag) {
        // やめるボタンなし
    }

    protected void dismissTimeoutAlertDialog() {
        if (mTimeOutAlertDialog != null) {
            mTimeOutAlertDialog.dismiss();
            mTimeOutAlertDialog = null;
        }
    }

    /**
     * Outside guest mode, the base class handles every status. In guest mode, statuses 4 and 5 act
     * only while a reconnect wait dialog is up: 4 closes it and replays the stored command, and 5
     * closes it, drops the command and reports failure. Status 7 is ignored, and other values go
     * to the base class.
     */
    @Override
    protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
        if (!isGuestMode()) {
            super.receiveBluetoothStatusChanged(status, device);
            return;
        }
        MyLog.e(DEBUG, TAG,"receiveBluetoothStatusChanged : " + status);
        switch(status) {
        case 4:
            // 再接続成功
            if (mReConnectWaitDialog != null) {
                mReConnectWaitDialog.dismiss();
                mReConnectWaitDialog = null;
                mGuestNowReConnetting = false;

                requestReconnectCommand();
            }
            break;
        case 5:
            // 再接続待機中なら失敗として扱う
            if (mReConnectWaitDialog != null) {
                mReConnectWaitDialog.dismiss();
                mReConnectWaitDialog = null;
                mGuestNowReConnetting = false;

                dismissLastCommandDialog();
                mReConnectLastCommand = null;

                // エラーダイアログを出す
                MaxBluetoothDevice targetDevice = ((MainActivity)getActivity()).getTargetDevice();
                MaxApplication application = (MaxApplication)getActivity().getApplication();
                String message = getString(R.string.ms_6_1_bluetooth_cannot_connect);
                // Without a device name the generic cannot-connect text is kept; with one, the
                // name goes before the message in Japanese mode and after it otherwise.
                if (targetDevice != null && targetDevice.getName() != null) {
                    // 日本語表示時は語順が異なる
                    if (application.isMaxLocaleJapaneseMode()) {
                        message = targetDevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected) + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
                    }
                    else {
                        message = getString(R.string.ms_6_1_bluetooth_sppdisconnected) + " " + targetDevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
                    }
                }
                AlertDialogFragment.newInstance(null, message, 0, this)
                .show(getFragmentManager(), TAG_RE_CONNECT_FAIL_DIALOG);
            }
            break;
        case 7:
            // 何もしない
            break;
        default:
            super.receiveBluetoothStatusChanged(status, device);
        }
    }

    /**
     * Returns one row of demoMusicData, which has 40 rows of five strings, so index must be 0 to
     * 39.
     */
    protected String[] getDemodata(int index) {
        return demoMusicData[index];
    }

    /**
     * Passes the five columns of the chosen row in column order 0 to 4.
     */
    protected void setJukeBoxDemoRequestIndex(int index) {
        mMaxApplication.setJukeBoxDemoRequest(getDemodata(index)[0], getDemodata(index)[1], getDemodata(index)[2], getDemodata(index)[3], getDemodata(index)[4]);
    }

    /**
     * Only mode 2 counts as guest mode, which turns on the reconnect-before-send path in each
     * request method.
     */
    protected boolean isGuestMode() {
        if (mMaxApplication.getMode() != 2) {
            return false;
        }
        return true;
    }

    /**
     * 接続実行
     */
    protected void connectDevice() {
        // A reconnect already under way is not restarted; mGuestNowReConnetting is cleared when
        // status 4 or 5 arrives.
        if (mGuestNowReConnetting) {
            return;
        }
        if (mBluetoothManagerService == null) {
            // Without the service, disconnectBluetoothSppAction is called instead of starting a
            // connection.
            disconnectBluetoothSppAction();
            return;
        }
        // The wait dialog and the flag are set before the delayed connect, so repeated calls
        // during the next 1500 ms return early.
        mReConnectWaitDialog = WaitDialogFragment.newInstance(false, 60000, this);
        mReConnectWaitDialog.show(getFragmentManager(), TAG_CONNECT_WAIT_DIALOG);
        mGuestNowReConnetting = true;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is done when the fragment has left its activity before the delay expires.
                if (getActivity() == null) {
                    return;
                }
                MaxBluetoothDevice device = ((MainActivity)getActivity()).getTargetDevice();
                // This assumes getTargetDevice is non-null when the delay expires.
                if (mBluetoothManagerService.hasBondedDevice(device.getAddress())) {
                    // A bonded device is connected over SPP directly; otherwise bonding is
                    // started.
                    mBluetoothManagerService.connectSpp(device.getAddress());
                }
                else {
                    mBluetoothManagerService.createBondDevice(device.getAddress());
                }
            }

        }, 1500);
    }

    /**
     * Closes the stored request's wait dialog, resends the request by its code with the stored
     * arguments, then clears it. An unknown code returns early and leaves the command stored.
     */
    protected void requestReconnectCommand() {
        if (mReConnectLastCommand == null) {
            return;
        }
        dismissLastCommandDialog();

        switch (mReConnectLastCommand.getCommand()) {
        case 1:
            requestGetDeviceStatus();
            break;
        case 2:
            sendGetMusicList(2, mReConnectLastCommand.getArgument(0), mReConnectLastCommand.getArgument(1));
            break;
        case 3:
            sendGetMusicList(3, mReConnectLastCommand.getArgument(0), mReConnectLastCommand.getArgument(1));
            break;
        case 5:
            sendGetMusicInfo(mReConnectLastCommand.getArgument(0), mReConnectLastCommand.getArgument(1));
            break;
        default:
            return;
        }
        mReConnectLastCommand = null;
    }

    /**
     * Maps a stored command to its wait dialog: 1 to the status dialog, 2 and 3 to the list
     * dialog, 5 to the info dialog.
     */
    protected void dismissLastCommandDialog() {
        if (mReConnectLastCommand == null) {
            return;
        }
        switch (mReConnectLastCommand.getCommand()) {
        case 1:
            dismissGetDeviceStatusWaitDialog();
            break;
        case 2:
        case 3:
            dismissGetMusicListWaitDialog();
            break;
        case 5:
            if (mGetMusicInfoWaitDialog != null) {
                mGetMusicInfoWaitDialog.dismiss();
            }
            break;
        }
    }

    /**
     * 最新の本体状態から、起動画面からの誤操作の場合に注意喚起ダイアログ
     * @param data 最新状態情報を含むデータ
     */
    public void showNotifyLatestConditionDailog(RetNotifyLatestConditionData data) {
        // Null data shows nothing and leaves notifications running.
        if (data == null) {
            return;
        }
        String message = null;
        String tag = null;
        int type = 0;

        int usb = data.getUSB();
        int selector = data.getSelector();
        int jukeBox = data.getJukeBox();

        // The checks run in priority order and stop at the first failure: no USB device when the
        // title is a USB one, then a selector differing from getSelectorId(getTitle()), then a
        // JUKE BOX status of 0. For example, title USB-A with usb 0 gives the no-USB alert, whose
        // positive click returns to the menu.
        boolean check = true;
        // 優先は、USB無し->非対応ソース->JUKE BOX設定の順
        if (getTitle().equals(getString(R.string.usb_a)) || getTitle().equals(getString(R.string.usb_b)) || getTitle().equals(getString(R.string.usb))) {
            if (usb == 0 ) {
                message = getString(R.string.ms_6_1_genral_status_no_device);
                tag = TAG_NO_USB_DIALOG;
                check = false;
            }
        }
        if (check == true) {
            if (selector != getSelectorId(getTitle())) {
                message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
                check = false;
            }
        }
        if (check == true) {
            if (jukeBox == 0) {
                message = getString(R.string.ms_6_1_change_request_jukebox_status);
                tag = TAG_GET_DEVICE_STATUS_DIALOG;
                // Only the JUKE BOX prompt uses type 1, the same type as
                // showGetDeviceStatusSelectDialog.
                type = 1;
                check = false;
            }
        }

        // Any failed check stops latest-condition notifications, then replaces the previous
        // condition alert with a new one under the chosen tag, which the click handlers use to
        // pick their action.
        if (check == false) {
            if(mBluetoothManagerService!= null) {
                // 最新状態通知の停止
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionEnd, null);
            }
            // ダイアログ表示
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            mAlertDialog = AlertDialogFragment.newInstance(null, message, type, this);
            mAlertDialog.show(getFragmentManager(), tag);
        }
    }

    /**
     * Reverse of getTitle, matched on the localized title strings; any unmatched title, including
     * the generic JUKE BOX one, gives 2. So with current selector 1 the expected id is 2, and a
     * device reporting selector 1 raises the mismatch alert.
     */
    private int getSelectorId( String title) {
        int selectorId ;
        if (getString(R.string.im).equals(title)) {
            // IM
            selectorId = 2;
        }
        else if (getString(R.string.usb_a).equals(title)) {
            // USB-A
            selectorId = 3;
        }
        else if (getString(R.string.usb_b).equals(title) || getString(R.string.usb).equals(title)) {
            // USB-B, singleのUSB
            selectorId = 4;
        }
        else {
            // その他はIM扱い
            selectorId = 2;
        }
        return selectorId;
    }

    /**
     * ジュークメニュー選択時初期ダイアログ判定後の処理
     */
    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {

        @Override
        public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData data) {
            // The passed data is only null-checked; the dialog check reads the copy held by
            // MaxApplication, and if that copy is null nothing is shown.
            if (data == null) {
                MyLog.d(DEBUG,TAG,"notifyLatestCondition : invalid argument");
                return;
            }

            if (mMaxApplication != null) {
                RetNotifyLatestConditionData retData = mMaxApplication.getNotifyLatestConditionData();
                // ダイアログチェック及び表示
                showNotifyLatestConditionDailog(retData);
            }
        }

        @Override
        public void onNotifyMaxLatestConditionEndFragmentAction() {
            //            　何もするものなし
        }
    };

    // デモ用の曲データ
    protected String demoMusicData[][] = { {"000","000","000","000","000"},
                                        {"111","111","111","111","111"},
                                        {"222","222","222","222","222"},
                                        {"333","333","333","333","333"},
                                        {"444","444","444","444","444"},
                                        {"555","555","555","555","555"},
                                        {"666","666","666","666","666"},
                                        {"777","777","777","777","777"},
                                        {"888","888","888","888","888"},
                                        {"999","999","999","999","999"},

                                        {"aaa","aaa","aaa","aaa","aaa"},
                                        {"bbb","bbb","bbb","bbb","bbb"},
                                        {"ccc","ccc","ccc","ccc","ccc"},
                                        {"ddd","ddd","ddd","ddd","ddd"},
                                        {"eee","eee","eee","eee","eee"},
                                        {"fff","fff","fff","fff","fff"},
                                        {"ggg","ggg","ggg","ggg","ggg"},
                                        {"hhh","hhh","hhh","hhh","hhh"},
                                        {"iii","iii","iii","iii","iii"},
                                        {"jjj","jjj","jjj","jjj","jjj"},

                                        {"kkk","kkk","kkk","kkk","kkk"},
                                        {"lll","lll","lll","lll","lll"},
                                        {"mmm","mmm","mmm","mmm","mmm"},
                                        {"nnn","nnn","nnn","nnn","nnn"},
                                        {"ooo","ooo","ooo","ooo","ooo"},
                                        {"ppp","ppp","ppp","ppp","ppp"},
                                        {"qqq","qqq","qqq","qqq","qqq"},
                                        {"rrr","rrr","rrr","rrr","rrr"},
                                        {"sss","sss","sss","sss","sss"},
                                        {"ttt","ttt","ttt","ttt","ttt"},

                                        {"uuu","uuu","uuu","uuu","uuu"},
                                        {"vvv","vvv","vvv","vvv","vvv"},
                                        {"www","www","www","www","www"},
                                        {"xxx","xxx","xxx","xxx","xxx"},
                                        {"yyy","yyy","yyy","yyy","yyy"},
                                        {"zzz","zzz","zzz","zzz","zzz"},
                                        {"zz1","zz1","zz1","zz1","zz1"},
                                        {"zz2","zz2","zz2","zz2","zz2"},
                                        {"zz3","zz3","zz3","zz3","zz3"},
                                        {"zz4","zz4","zz4","zz4","zz4"},
                                        };
}
