/*
 * Abstract Android service that controls the Bluetooth adapter, bonding, A2DP and HFP connections
 * and an SPP serial link. It reports results to the listener on top of a stack through a handler
 * created in onCreate. connect() stores the target device and starts CONNECT polling, where one
 * ConnectTimerTask per supported profile retries, times out or confirms every 100 ms.
 * finishConnectProcess then posts the result and switches to RELOAD polling, which refreshes and
 * compares the bonded A2DP list each second. A broadcast receiver turns adapter and bond changes
 * into callbacks, SppHandler turns SPP state and data into connect results, pending sends and
 * readMessageSpp, and onCreate must run first.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全Bluetooth関連、または一部Bluetooth関連サービスのベースとなります<br>
 * 抽象クラスのため、アプリケーションのBluetooth関連サービスとして利用する場合は、継承して利用してください<br>
 * <br>
 * Bluetooth接続・切断やSPP(シリアル通信)を行います<br>
 * Manifestファイルでサービスとして登録する場合は、実装クラスを登録してください<br>
 * <br>
 *
 * このサービスは、以下のような機能を提供します<br>
 * ・Bluetooth有効状態を調べる<br>
 * ・Bluetooth有効／無効にする<br>
 * ・Bondedデバイスがペアリングされているかを調べる<br>
 * ・Bondedデバイスのペアリング・ペアリング解除を行う<br>
 * ・Bondedデバイスの接続・全切断を行う<br>
 * ・全Bondedデバイスのリストを取得・更新する<br>
 * ・SPP接続・切断・データ送信を行う<br>
 * <br>
 *
 * 結果はBluetoothManagerListenerで通知します<br>
 * <br>
 *
 * このアプリでは　A2DP(再生用)とHFP(発着信用)の2つのプロファイルを利用しています。<br>
 */
public abstract class BluetoothManagerService extends Service {

    /**
     * ログ用フラグ
     */
    private static final boolean DEBUG = false;

    /**
     * ログ用 TAG
     */
    private static final String TAG = BluetoothManagerService.class
            .getSimpleName();

    /**
     * Bluetoothの有効／無効が切り替わった
     */
    private static final int MESSAGE_ENABLE_STATE_CHANGED = 1;

    /**
     * ペアリング状態が変化した
     */
    private static final int MESSAGE_BOND_STATE_CHANGED = 2;

    /**
     * 接続処理が終了した
     */
    private static final int MESSAGE_FINISH_CONNECT = 3;

    /**
     * SPPの接続処理が終了した
     */
    private static final int MESSAGE_FINISH_CONNECT_SPP = 4;

    /**
     * A2DPのデバイスリストの状態が変化した<br>
     * BluetoothInfoDataの配列、接続された端末または切断された端末のMACアドレスを渡します<br>
     */
    private static final int MESSAGE_GET_STATE_A2DP = 5;

    /**
     * SPPが指定した状態になった場合に、このメッセージを送信します。
     */
    private static final int MESSAGE_GET_STATE_SPP = 6;

    /**
     * プロファイルの接続状態<br>
     * <br>
     * STATE_DISCONNECTED = 0 切断<br>
     * STATE_CONNECTING = 1 接続中<br>
     * STATE_CONNECTED = 2 接続済み<br>
     * STATE_DISCONNECTING = 3 切断中<br>
     * <br>
     */
    @SuppressLint("InlinedApi")
    private static final int STATE_DISCONNECTED = 0;

    /**
     * These values are compared against every getConnectionState result from the wrappers. They
     * follow the BluetoothProfile numbering, so 0 to 3 read the same as STATE_DISCONNECTED through
     * STATE_DISCONNECTING.
     */
    @SuppressLint("InlinedApi")
    private static final int STATE_CONNECTING = 1;

    @SuppressLint("InlinedApi")
    private static final int STATE_CONNECTED = 2;

    @SuppressLint("InlinedApi")
    private static final int STATE_DISCONNECTING = 3;

    /**
     * BluetoothA2dpを利用
     */
    private IBluetoothWrapper mA2dp;

    /**
     * BluetoothHfpを利用
     */
    private BluetoothHfpWrapper mHfp;

    /**
     * Default adapter captured in onCreate. Bonded-device scans, enable and disable calls and
     * remote-device lookups go through it, so the public methods need onCreate to have run.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * コールバックの通知先リスナー
     */
    private BluetoothManagerListener mListener;
    /**
     * セットされたリスナーをスタックで保存します
     * 削除時に一つ前のリスナーを復帰させるために利用します
     */
    private Stack<BluetoothManagerListener> mListenerStack;
    /**
     * リスナーへのコールバックを行うハンドラ<br>
     */
    private Handler mCallbackHandler;
    /**
     * Sppからのメッセージを処理するハンドラ<br>
     * Sppからのデータをサービス実装側で処理します<br>
     */
    private Handler mSppHandler;
    /**
     * BluetoothのSerialPortを使った通信を扱うクラス<br>
     */
    private BluetoothSppService mSpp;

    /**
     * 接続処理のスケジューリングの列挙<br>
     */
    enum PollingType {
        /**
         * RELOAD refreshes the device list once a second on mTimerA2dp. CONNECT drives one
         * ConnectTimerTask per supported profile every 100 ms.
         */
        RELOAD, CONNECT
    }

    /**
     * Current polling mode. stopPolling resets it to RELOAD and only startPolling(CONNECT) sets
     * CONNECT, so isScheduleConnect reports whether a connection attempt has been started and not
     * yet ended.
     */
    private PollingType mScheduleType = PollingType.RELOAD;

    /**
     * Bluetooth関連処理用・タイマー<br>
     * 接続後は停止<br>
     */
    private Timer mTimerA2dp;
    /**
     * Used for the HFP ConnectTimerTask in CONNECT mode. startPolling creates it in both modes and
     * stopPolling cancels it.
     */
    private Timer mTimerHfp;

    /**
     * リロードが許可されているかを示します<br>
     * true -> 停止 : false -> 許可<br>
     * 初期値 -> true:許可されていない<br>
     */
    private boolean mReloadStop = true;

    /**
     * Gate for MESSAGE_GET_STATE_SPP, switched by startOnGetStateSpp and stopOnGetStateSpp.
     * SppHandler still tracks and decodes state changes while it is false.
     */
    private boolean mActiveOnGetStateSpp = false;

    /**
     * 次の接続デバイス用変数
     */
    private BluetoothDevice mNextDevice = null;

    /**
     *
     * 前回のデバイスリストを保持し、変化を確認します
     */
    private BluetoothInfoData[] mPrevInfoData = null;

    /**
     * 送信待ちデータ<br>
     * 送信後にnullにします<br>
     */
    private byte[] mSendByteData;
    /**
     * 送信後に切断するか
     */
    private boolean mSendByteLast;
    /**
     * 送信時接続要求していた場合(true)にのみ切断します
     */
    private boolean mCalledConnect;

    /**
     * 一方のプロファイルの接続が先に終了したか
     */
    private boolean mIsOtherFinished;
    /**
     * Extra keys for the Intents that serve only as payload containers in Message.obj, passed from
     * mReceiver and reloadDeviceList to CallbackHandler. They are not broadcast.
     */
    private static final String KEY_BOND_RESULT = "KEY_BOND_RESULT";
    private static final String KEY_BOND_DEVICE = "KEY_BOND_DEVICE";
    private static final String KEY_GET_A2DP_DEVICE = "KEY_GET_A2DP_DEVICE";
    private static final String KEY_GET_A2DP_CONNECT_MAC = "KEY_GET_A2DP_CONNECT_MAC";
    private static final String KEY_GET_A2DP_DISCONNECT_MAC = "KEY_GET_A2DP_DISCONNECT_MAC";

    /**
     * ACTION_SEND_BYTEの際に送るデータ(byte[])のキー
     */
    public static final String KEY_SEND_BYTE_DATA = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_DATA";
    /**
     * ACTION_SEND_BYTEの際に送った後に切断するかどうかのキー
     */
    public static final String KEY_SEND_BYTE_LAST = "com.zennolor.avc.diga.musicstreaming.key.SEND_BYTE_LAST";
    /**
     * Intentで設定した場合にdisconnectAllとdisconnectSppを呼び出します.
     */
    public static final String ACTION_DISCONNECT_ALL = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT";
    /**
     * Intentで設定した場合にdisconnectSppを呼び出します.
     */
    public static final String ACTION_DISCONNECT_SPP = "com.zennolor.avc.diga.musicstreaming.action.DISCONNECT_SPP";
    /**
     * Intentで設定した場合にsendByteSppを呼び出します.
     */
    public static final String ACTION_SEND_BYTE = "com.zennolor.avc.diga.musicstreaming.action.SEND_BYTE";

    /**
     * Everything else depends on what is built here: the adapter, both profile wrappers, both
     * handlers, the SPP service and the listener stack. The handlers are created on the thread
     * running onCreate, so every listener callback, SPP message and readMessageSpp call is handled
     * on that thread's looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Getting the Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth関連処理
        // ....Bluetoothプロファイルサービスのインスタンス化
        mA2dp = BluetoothA2dpWrapperFactory.createBluetoothA2dpWrapper(this);
        mHfp = new BluetoothHfpWrapper(this);

		/*
         * mCallbackHandlerは用途別に利用するため、mSppHandlerを別で用意
		 * 通常のハンドラはBluetoothAdapterのイベント取得に利用
		 * mSpp用のハンドラはSPPのイベント取得に利用
		 */
        mCallbackHandler = new CallbackHandler(this);

        mSppHandler = new SppHandler(this);

        // The SPP service reports to mSppHandler, and SppHandler decodes what 1 as a state change
        // and what 2 as received data.
        mSpp = new BluetoothSppService(this, mSppHandler);

        // Bluetooth状態変化受信レシーバ登録
        IntentFilter intentFilter = new IntentFilter();
        // Adapter on/off and bond-state broadcasts both go to mReceiver, which converts them into
        // MESSAGE_ENABLE_STATE_CHANGED and MESSAGE_BOND_STATE_CHANGED. onDestroy unregisters it.
        intentFilter
                .addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);

        // リスナーを記録するスタックを用意
        mListenerStack = new Stack<BluetoothManagerService.BluetoothManagerListener>();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 再バインド時にonRebind()が呼ばれるようにする
        return true;
    }

    /**
     * Handles the three public actions sent with startService. A null intent or null action does
     * nothing beyond the superclass call. With ACTION_SEND_BYTE, data is written at once when SPP
     * is connected (state 2). Otherwise an SPP link is opened to the current A2DP device and the
     * data waits in mSendByteData until SppHandler sees the link reach state 2.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG)
            MyLog.d(DEBUG, TAG, "### onStartCommand");
        if (intent != null) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "action:" + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_SEND_BYTE)) {
                    // Replaces any earlier pending payload, so only one payload can wait for a
                    // connection at a time.
                    mSendByteData = intent.getByteArrayExtra(KEY_SEND_BYTE_DATA);
                    mSendByteLast = intent.getBooleanExtra(KEY_SEND_BYTE_LAST, false);
                    if (mSendByteData != null) {
                        // SPP接続状態(2)でない場合
                        if (mSpp.getState() != 2) {
                            //SPPではなく、A2DPで接続していたら接続する
                            BluetoothDevice device = getConnectedDeviceA2dp();
                            if (device != null) {
                                // Marks that this service opened the SPP link for a send. On the
                                // already-connected path, only a set flag lets a later send with
                                // KEY_SEND_BYTE_LAST close the link.
                                mCalledConnect = true;
                                mSpp.connect(device);
                            } else {
                                // No A2DP device to open SPP to, so the payload is dropped without
                                // any callback.
                                mSendByteData = null;
                            }
                        } else {
                            sendByteSpp(mSendByteData);
                            // Example: a first intent finds SPP down, connects with mCalledConnect
                            // true, and the data goes out from SppHandler. A second intent with
                            // KEY_SEND_BYTE_LAST true then finds state 2, sends, stops SPP and
                            // clears the flag.
                            if (mCalledConnect && mSendByteLast) {
                                disconnectSpp();
                                mCalledConnect = false;
                            }
                            mSendByteData = null;
                        }
                    }
                } else if (action.equals(ACTION_DISCONNECT_ALL)) {
                    // Profile links are dropped first, and that also aborts a running connect
                    // attempt. The SPP link is stopped afterwards.
                    disconnectAll();
                    disconnectSpp();
                } else if (action.equals(ACTION_DISCONNECT_SPP)) {
                    disconnectSpp();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * リスナーへのコールバックを行うハンドラ
     */
    @SuppressLint("HandlerLeak")
    private static class CallbackHandler extends Handler {
        /**
         * The weak reference lets the service be collected while messages are still queued.
         * Messages handled after that are dropped.
         */
        private final WeakReference<BluetoothManagerService> mmService;

        public CallbackHandler(BluetoothManagerService service) {
            mmService = new WeakReference<BluetoothManagerService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothManagerService service = mmService.get();
            // サービスが既に破棄されている場合
            if (service == null) {
                if (DEBUG)
                    MyLog.d(DEBUG, TAG, "!!!!!!!service is null");
                return;
            }
            // リスナーが設定されていない場合
            if (service.mListener == null) {
                // Messages handled while no listener is set are discarded, not held for a later
                // setListener. The listener is read at delivery time, not at posting time.
                return;
            }
            switch (msg.what) {

                case MESSAGE_ENABLE_STATE_CHANGED:
                    callEnableStateChanged(msg, service.mListener);
                    break;
                case MESSAGE_BOND_STATE_CHANGED:
                    callBondStateChanged(msg, service.mListener);
                    break;
                case MESSAGE_FINISH_CONNECT:
                    callFinishConnect(msg, service.mListener);
                    break;
                case MESSAGE_FINISH_CONNECT_SPP:
                    callFinishConnectSpp(msg, service.mListener);
                    break;
                case MESSAGE_GET_STATE_A2DP:
                    callGetStateA2dp(msg, service.mListener);
                    break;
                case MESSAGE_GET_STATE_SPP:
                    callGetStateSpp(msg, service.mListener);
                    break;
                default:
                    break;
            }
        }

        private void callEnableStateChanged(Message msg,
                                            BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callEnableStateChanged");
            // msg.obj is the Boolean boxed by obtainMessage(what, true or false), and the cast
            // unboxes it, so senders of this code must always pass a Boolean.
            listener.onEnableStateChanged((boolean) msg.obj);
        }

        private void callBondStateChanged(Message msg,
                                          BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callBondStateChanged");
            // Result and device travel inside an Intent used as a container. A missing
            // KEY_BOND_RESULT reads as false.
            Intent intent = (Intent) msg.obj;
            listener.onBondStateChanged(
                    intent.getBooleanExtra(KEY_BOND_RESULT, false),
                    (BluetoothDevice) intent.getParcelableExtra(KEY_BOND_DEVICE));
        }

        private void callFinishConnect(Message msg,
                                       BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callFinishConnect");
            // Unboxes the Boolean posted by finishConnectProcess, connect, cancelConnect or
            // startPolling.
            listener.onFinishConnect((boolean) msg.obj);
        }

        private void callFinishConnectSpp(Message msg,
                                          BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callFinishConnectSpp");
            // Unboxes the Boolean posted by SppHandler on a connecting-to-connected or
            // connecting-to-none transition.
            listener.onFinishConnectSpp((boolean) msg.obj);
        }

        private void callGetStateA2dp(Message msg,
                                      BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callGetStateA2dp");
            Intent intent = (Intent) msg.obj;
            // The array holds the A2DP state of every bonded device. The two MACs are the devices
            // that changed to connected or disconnected on this refresh, and either may be null.
            listener.onGetStateA2dp(
                    (BluetoothInfoData[]) intent.getSerializableExtra(KEY_GET_A2DP_DEVICE),
                    intent.getStringExtra(KEY_GET_A2DP_CONNECT_MAC),
                    intent.getStringExtra(KEY_GET_A2DP_DISCONNECT_MAC));
        }

        private void callGetStateSpp(Message msg,
                                     BluetoothManagerListener listener) {
            if (DEBUG)
                MyLog.d(DEBUG, TAG, "本物のハンドラ callGetStateSpp: " + (int) msg.obj);
            // The value is the SPP state boxed as an Integer by SppHandler, only ever 0, 1 or 2.
            listener.onGetStateSpp((int) msg.obj);

        }

    }

    /**
     * Sppからのメッセージを処理するハンドラ
     * Sppからのデータをサービス実装側に処理させる
     */
    @SuppressLint("HandlerLeak")
    private static class SppHandler extends Handler {
        private final WeakReference<BluetoothManagerService> mmService;

        //前回の状態取得を格納するための変数
        private int mmPrevState = 0;

        public SppHandler(BluetoothManagerService service) {
            mmService = new WeakReference<BluetoothManagerService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothManagerService service = mmService.get();
            // サービスが既に破棄されている場合
            if (service == null) {
                if (DEBUG)
                    MyLog.d(DEBUG, TAG, "!!!!!!!service is null");
                return;
            }
            // what 1 carries the new state in arg1. what 2 carries the received buffer in obj and
            // its byte count in arg1. Other codes are ignored.
            switch (msg.what) {
                // 状態変化
                case 1:
                    messageStateChange(service, msg.arg1);
                    break;
                // データ受信
                case 2:
                    // Data goes straight to the subclass on this handler's thread, with no
                    // buffering in the base class.
                    service.readMessageSpp((byte[]) msg.obj, msg.arg1);
                    break;
                default:
                    break;
            }

        }

        /**
         * SPPの状態変化を処理します<br>
         * state: 0 -> 未接続, 1 -> 接続中, 2 -> 接続済み<br>
         */
        private void messageStateChange(BluetoothManagerService service,
                                        int state) {
            // The previous state gives a new state its meaning: 1 then 2 is a successful connect,
            // 1 then 0 a failed connect, and 2 then 0 a plain disconnect with no finish callback.
            // Example: states 0, 1, 2 yield one onFinishConnectSpp(true), while 0, 1, 0 yield
            // onFinishConnectSpp(false).
            switch (state) {
                // 接続済み
                case 2:
                    if (DEBUG)
                        MyLog.d(DEBUG, TAG, "changeState: CONNECTED");

                    // A direct change to 2 from any state other than 1 posts no finish callback
                    // and sends no pending data.
                    switch (mmPrevState) {
                        // 接続成功
                        case 1:
                            if (DEBUG)
                                MyLog.d(DEBUG, TAG,
                                        ":connectThread→CONNECTED遷移完了");
                            // コールバックを呼び出す
                            service.mCallbackHandler.obtainMessage(
                                    MESSAGE_FINISH_CONNECT_SPP, true)
                                    .sendToTarget();

                            // 接続待ちだった送信データを送信
                            if (service.mSendByteData != null) {
                                if (DEBUG)
                                    MyLog.d(DEBUG, TAG,
                                            "/////////connectedThreadで接続に付随した送信処理");
                                // The success callback is only queued on mCallbackHandler, so the
                                // pending data is written before the listener hears of the
                                // connection.
                                service.sendByteSpp(service.mSendByteData);
                                // Only the last flag is checked here because the payload can still
                                // be pending only when onStartCommand itself started this
                                // connection.
                                if (service.mSendByteLast) {
                                    service.disconnectSpp();
                                    service.mCalledConnect = false;
                                }
                                // Clearing the payload keeps it from being sent again on a later
                                // 1-to-2 transition.
                                service.mSendByteData = null;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // 接続中
                case 1:
                    if (DEBUG)
                        MyLog.d(DEBUG, TAG, "changeState: STATE_CONNECTING");
                    break;
                // 接続失敗・切断
                case 0:
                    if (DEBUG)
                        MyLog.d(DEBUG, TAG, "changeState: STATE_NONE");
                    switch (mmPrevState) {
                        // 接続失敗
                        case 1:
                            // コールバックを呼び出す
                            service.mCallbackHandler.obtainMessage(
                                    MESSAGE_FINISH_CONNECT_SPP, false)
                                    .sendToTarget();

                            // 接続待ちだった送信データを破棄
                            if (service.mSendByteData != null) {
                                // On a failed connect the pending payload is discarded, not
                                // retried.
                                if (service.mSendByteLast) {
                                    service.mCalledConnect = false;
                                }
                                service.mSendByteData = null;
                            }
                            break;
                        // 切断
                        case 2:
                            break;
                    }
                    break;
                // それ以外の状態は通知も記録もしない
                default:
                    // States other than 0, 1 and 2 return here, so they neither reach the listener
                    // nor become mmPrevState.
                    return;
            }
            // mmPrevState below is updated whether or not these notifications are on, so success
            // and failure decoding stays correct either way.
            if (service.mActiveOnGetStateSpp) {
                service.mCallbackHandler.obtainMessage(MESSAGE_GET_STATE_SPP, state).sendToTarget();
            }
            // 現在の状態を記録
            mmPrevState = state;
        }

    }

    /**
     * 接続処理を行い、接続状態を監視するタイマータスク
     */
    private class ConnectTimerTask extends TimerTask {
        /**
         * startPolling(CONNECT) creates a new task, so these counters start fresh for every
         * attempt. mIsFirstConnect forces the first pass into the connect branch even if the
         * device already reads connected.
         */
        private boolean mIsFirstConnect = true;
        /**
         * Counts 100 ms runs spent not connected: 250 runs is about 25 seconds and 500 about 50.
         */
        private int mRunCnt = 0;
        /**
         * Counts consecutive runs in which every bonded device reads disconnected on this profile.
         * Ten of them, about one second, are needed before a retry.
         */
        private int mDisconnectedCnt = 0;
        /**
         * Counts consecutive connected runs. It is reset to 0 whenever a run is not connected.
         */
        private int mConnectedCnt = 0;

        /**
         * Profile this task drives, A2DP or HFP, fixed when the task is built.
         */
        private IBluetoothWrapper mmWrapper;

        public ConnectTimerTask(IBluetoothWrapper wrapper) {
            super();
            mmWrapper = wrapper;
        }

        /**
         * Runs on the Timer's own background thread. Results reach the listener only through
         * mCallbackHandler.
         */
        @Override
        public void run() {

            MyLog.d(DEBUG, TAG, "Connect");

            // No ReloadTimerTask runs during CONNECT polling, so the list refresh happens here
            // every 100 ms when reload is allowed. With both profile tasks active it happens twice
            // per period.
            if (!mReloadStop) { // 許可されているかチェック
                reloadDeviceList();
            }

            // mNextDevice is the device chosen by connect().
            int state = mmWrapper.getConnectionState(mNextDevice);

            /*
             * Playing状態も接続とみなす
             * 未接続状態、または初回は接続処理を行う
             */
            if ((state != STATE_CONNECTED && !isStatePlay(mmWrapper, state))
                    || mIsFirstConnect) {
                // 接続時のカウントを0に
                mConnectedCnt = 0;
                // 全BONDEDデバイスの状態がDISCONNECTEDを10回分継続したか
                if (isStateDisconnectedAll(mmWrapper)) {
                    // First pass example: if every device already reads disconnected, the count
                    // jumps to 10 and connect is issued on this very run. If something is still
                    // disconnecting, the count resets to 0 and mIsFirstConnect keeps this branch
                    // active until all read disconnected.
                    mDisconnectedCnt++;
                    if (mIsFirstConnect) {
                        mDisconnectedCnt = 10;
                    }
                } else {
                    mDisconnectedCnt = 0;
                }
                MyLog.d(DEBUG, TAG, "DISCONNECTED 連続 " + mDisconnectedCnt +"回");
                // After the first connect call, a retry needs 10 consecutive all-disconnected
                // runs. Example: a device that stays in connecting keeps the count at 0, so no new
                // connect is issued and only the 500-run limit ends the attempt.
                if (mDisconnectedCnt >= 10) {
                    mDisconnectedCnt = 0;

                    // スケジュール時間は100ms
                    // 25秒経過
                    if (mRunCnt >= 250) {
                        // The 25-second limit is checked only when a retry is due. At mRunCnt 250
                        // or more the attempt fails instead of connecting again.
                        finishConnectProcess(mmWrapper, false);
                        MyLog.d(DEBUG, TAG, "25秒以上なので、タイムアウト");
                        return;
                    } else {
                        // This starts a profile connection on the wrapper. Success is judged later
                        // by polling getConnectionState, not from this call.
                        mmWrapper.connect(mNextDevice);
                        mIsFirstConnect = false;
                        MyLog.d(DEBUG, TAG, "25秒以内なので、connect()");
                    }
                } else {
					/*
					 * 切断状態が続かないまま50秒経過した場合はタイムアウト
					 */
                    if (mRunCnt > 500) {
                        // Without a retry point the task keeps polling until 500 runs, about 50
                        // seconds, then fails.
                        finishConnectProcess(mmWrapper, false);
                        MyLog.d(DEBUG, TAG, "異常状態  50秒以上でタイムアウト");
                        return;
                    }
                }
                // 接続されていない間の稼働回数を加算
                mRunCnt++;
                // Returning here skips connected counting for this run.
                return;
            }

            // CONNECTED状態のカウント
            mConnectedCnt++;
            // Success needs 13 consecutive connected runs, about 1.3 seconds, on Android 4.2 and
            // later, and 3 runs on older versions. A single not-connected run in between resets
            // the count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 接続判定[Android 4.2以上]
                if (mConnectedCnt > 12) {
                    finishConnectProcess(mmWrapper, true);
                    MyLog.d(DEBUG, TAG, "CONNECTEDで終了");
                }
            } else {
                // 接続判定[Android 4.2未満]
                if (mConnectedCnt > 2) {
                    finishConnectProcess(mmWrapper, true);
                    MyLog.d(DEBUG, TAG, "CONNECTEDで終了");
                }
            }

        }

        /**
         * Only A2DP has a playing state, so any other profile returns false. Below Honeycomb any
         * state of 4 or more counts as playing. Later versions need exactly
         * BluetoothA2dp.STATE_PLAYING.
         */
        @SuppressLint("InlinedApi")
        private boolean isStatePlay(IBluetoothWrapper wrapper, int state) {
            if (!BluetoothProfileCheck.isA2dp(wrapper.getUuid())) {
                return false;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return state >= 4;
            }
            return state == BluetoothA2dp.STATE_PLAYING;
        }

        /**
         * 接続処理終了時に結果を通知します
         *
         * @param isSuccess true:成功 false:失敗
         */
        private void finishConnectProcess(IBluetoothWrapper wrapper,
                                          boolean isSuccess) {

            // HFPも接続対象の場合は両方のプロファイルの結果を待つ
            if (BluetoothProfileCheck.isSupportedHfp(mNextDevice)
                    && hasTelephoneNumber(BluetoothManagerService.this)) {
                // 接続失敗
                if (!isSuccess) {
                    // When both profiles are driven, one failure fails the whole attempt.
                    // disconnectAll sees CONNECT mode and restarts RELOAD polling, which cancels
                    // the other profile's timer as well.
                    disconnectAll();
                    mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT,
                            false).sendToTarget();
                    // 接続成功
                } else {
                    // もう一方のプロファイルが先に終了していたとき
                    if (mIsOtherFinished) {
                        // ServiceHandlerに結果を送信
                        mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT,
                                true).sendToTarget();
                        // Second success: report success once and return to reloading. The restart
                        // cancels whatever timers remain.
                        startPolling(PollingType.RELOAD);
                        // 初回時
                    } else {
                        // 先に終わったという情報
                        mIsOtherFinished = true;
                        // 完成したプロファイルを特定
                        if (BluetoothProfileCheck.isA2dp(wrapper.getUuid())) {
                            // The first profile to succeed stops only its own timer and reports
                            // nothing, and mIsOtherFinished, cleared at each CONNECT start, lets
                            // the second success report. Example: A2DP reaches 13 connected runs
                            // first and its timer stops, then HFP gets there and posts
                            // onFinishConnect(true). Cancelling a Timer from its own task lets the
                            // current run finish and stops further runs.
                            if (mTimerA2dp != null) {
                                mTimerA2dp.cancel();
                                mTimerA2dp = null;
                            }
                        } else {
                            if (mTimerHfp != null) {
                                mTimerHfp.cancel();
                                mTimerHfp = null;
                            }
                        }
                    }
                }
            } else {
                // ServiceHandlerに結果を送信
                mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT,
                        isSuccess).sendToTarget();
                // With one profile the result, success or failure, is posted directly and polling
                // goes back to RELOAD.
                startPolling(PollingType.RELOAD);
            }

        }
    }

    /**
     * リストの定期更新
     *
     */
    private class ReloadTimerTask extends TimerTask {
        /**
         * Runs every second on mTimerA2dp in RELOAD mode. Once stopReload sets the flag, the next
         * run cancels both timers, and only startReload or a new startPolling restarts polling.
         */
        @Override
        public void run() {
            if (mReloadStop) {
                stopPolling();
            } else {
                reloadDeviceList();
                MyLog.d(DEBUG, TAG, "Reload");
            }
        }
    }

    /**
     * Bluetoothの状態変化・接続結果・SPPの状態等が通知されるListener<br>
     * Activity等でこのListenerを実装して処理を記述してください<br>
     */
    public interface BluetoothManagerListener {

        /**
         * ACTION_STATE_CHANGEDを受信しました ※ENABLE変化のみ
         *
         * @param isEnabled true/false
         */
        void onEnableStateChanged(boolean isEnabled);

        /**
         *
         * @param isBonded true/false
         * @param device device
         */
        void onBondStateChanged(boolean isBonded, BluetoothDevice device);

        /**
         * ペアリングしているデバイスへの接続の終了を通知します<br>
         * <br>
         * 代入パラメータ:成功/失敗の情報
         *
         * @param isSuccess true/false
         */
        void onFinishConnect(boolean isSuccess);

        /**
         * SPP接続の終了を通知します<br>
         * <br>
         * 代入パラメータ:成功/失敗の情報
         *
         * @param isSuccess true/false
         */
        void onFinishConnectSpp(boolean isSuccess);

        /**
         * ペアリング済みデバイスのA2DP状態・接続された端末・切断された端末のMACを返します<br>
         */
        void onGetStateA2dp(BluetoothInfoData[] data,
                            String connectMAC, String disconnectMAC);

        /**
         * SPP状態変更時
         *
         * @param state SPPの状態
         */
        void onGetStateSpp(int state);

    }

    /**
     * リスナーを設定し、リスナースタックに保存します<br>
     *
     * @param listener リスナー
     */
    public void setListener(BluetoothManagerListener listener) {
        // The new listener is active at once. Pushing the same object twice adds two entries, each
        // needing its own deleteListener. Example: set A, set B, delete gives A; delete again
        // gives null.
        mListener = listener;
        mListenerStack.push(listener);
    }

    /**
     * リスナースタックの一番上を削除し、一つ前のリスナーを復帰させます<br>
     */
    public void deleteListener() {
        // An empty stack is not popped, so extra deleteListener calls just leave mListener null.
        if (!mListenerStack.empty()) {
            mListenerStack.pop();
        }
        if (mListenerStack.empty()) {
            mListener = null;
        } else {
            mListener = mListenerStack.peek();
        }
    }

    /**
     * Bluetooth有効状態の取得
     *
     * @return true -> 有効 : false -> 無効
     */
    @SuppressLint("NewApi")
    public boolean isEnabledBluetooth() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Bluetoothの有効化<br>
     */
    @SuppressLint("NewApi")
    public void enableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts the switch. Completion arrives later through mReceiver as
            // onEnableStateChanged(true), after the wrappers are rebuilt.
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Bluetoothの無効化<br>
     */
    @SuppressLint("NewApi")

    public void disableBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            // Completion arrives through mReceiver as onEnableStateChanged(false).
            mBluetoothAdapter.disable();
        }
    }

    public boolean hasBondedDevice(String deviceMac) {
        // MACs are compared case-insensitively against the current bonded set. A null deviceMac
        // matches nothing, since equalsIgnoreCase(null) returns false.
        for (BluetoothDevice bondedDevice : mBluetoothAdapter.getBondedDevices()) {
            if (bondedDevice.getAddress().equalsIgnoreCase(deviceMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ペアリングを設定します<br>
     * <br>
     * 失敗時は再試行してください<br>
     */
    public boolean createBondDevice(String nextMac) {
        // A malformed address makes getRemoteDevice throw IllegalArgumentException, which is not
        // caught here.
        BluetoothDevice bondCandidate = mBluetoothAdapter.getRemoteDevice(nextMac);

        // ペアリングされていない
        if (bondCandidate.getBondState() == BluetoothDevice.BOND_NONE) {

            // ペアリング処理の呼び出し
            //API　にこのメソッドはないが反射を利用して利用
            boolean isBonded = false;
            // createBond is reached through reflection, and any reflection failure or exception
            // inside it returns false. True only means bonding was started; the outcome arrives
            // later as onBondStateChanged. Any bond state other than BOND_NONE, including bonding
            // in progress, skips this block and returns true.
            try {
                Method createBond = bondCandidate.getClass().getMethod("createBond");
                // The cast unboxes createBond's Boolean result.
                isBonded = (Boolean) createBond.invoke(bondCandidate);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return false;
            }
            if (!isBonded) {
                return false;
            }
            // ペアリング開始済み
            return true;
        }
        // ペアリング済み
        return true;
    }

    @SuppressLint("InlinedApi")
    public boolean removeBondDevice(String currentMac) {
        // Same pattern as createBondDevice, using removeBond. It returns true when removal was
        // started or the device is not bonded (including while bonding), and false on a reflection
        // failure or a false result.
        BluetoothDevice releaseCandidate = mBluetoothAdapter.getRemoteDevice(currentMac);

        if (releaseCandidate.getBondState() == BluetoothDevice.BOND_BONDED) {
            // ペアリング解除発行
            // 結果はACTION_BOND_STATE_CHANGEDでmReceiverに通知される

            boolean isReleased = false;
            try {
                // 反射を利用してペアリング解除をコール
                Method removeBond = releaseCandidate.getClass().getMethod("removeBond");
                // The outcome is delivered as onBondStateChanged(false, device) once the broadcast
                // reports BOND_NONE.
                isReleased = (Boolean) removeBond.invoke(releaseCandidate);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return false;
            }
            if (!isReleased) {
                return false;
            }
            // ペアリング解除発行済み
            return true;
        }
        // ペアリング済みではない
        return true;
    }

    /**
     * 指定したペアリング済みデバイスへの接続処理を開始します<br>
     * 結果はonFinishConnect()で通知します<br>
     *
     * @param mac MAC
     *
     */
    public void connect(String mac) {
        // Only a bonded device can be connected, matched case-insensitively. A match sets
        // mNextDevice and starts CONNECT polling, which first disconnects every bonded device on
        // both profiles. An unknown MAC posts onFinishConnect(false) at once.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {

            if (device.getAddress().equalsIgnoreCase(mac)) {

                mNextDevice = device;
                // The result comes later from ConnectTimerTask. Calling connect again restarts the
                // attempt with new tasks and fresh counters.
                startPolling(PollingType.CONNECT);
                return;
            }
        }

        mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT, false)
                .sendToTarget();
        if (DEBUG)
            MyLog.d(DEBUG, TAG, "ペアリングされていないのでペアリンダイアログを表示させてね");
    }

    /**
     * 指定したデバイスを切断します<br>
     *
     * @return 指定したデバイスがペアリング済みだった場合true
     */
    public boolean disconnect(String mac) {

        // 接続処理中であれば中断してリロードに戻す
        if (isScheduleConnect()) {
            // Ending the attempt first stops a ConnectTimerTask from issuing connect again for the
            // device being dropped.
            startPolling(PollingType.RELOAD);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equalsIgnoreCase(mac)) {
                disconnect(mA2dp, device);
                disconnect(mHfp, device);
                // True means the MAC is bonded, not that anything was connected. The disconnect
                // requests complete asynchronously.
                return true;
            }
        }
        return false;
    }

    /**
     * Links already disconnected or disconnecting (0 or 3) are skipped. Connecting and connected
     * links get a disconnect call.
     */
    private void disconnect(IBluetoothWrapper wrapper, BluetoothDevice device) {
        int state = wrapper.getConnectionState(device);
        if (state == STATE_DISCONNECTED || state == STATE_DISCONNECTING) {
            return;
        }

        wrapper.disconnect(device);
    }

    /**
     * 全端末を切断します<br>
     *
     */
    public void disconnectAll() {
        if (DEBUG)
            MyLog.d(DEBUG, TAG, "disconnectAll()");

        // 接続処理中であれば中断してリロードに戻す
        if (isScheduleConnect()) {
            startPolling(PollingType.RELOAD);
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // Every bonded device gets a disconnect request on both A2DP and HFP.
        for (BluetoothDevice device : pairedDevices) {
            disconnect(mA2dp, device);
            disconnect(mHfp, device);
        }
    }

    /**
     * True when any bonded device is in a state other than disconnected, connecting or
     * disconnecting, so connected and playing both count.
     */
    public boolean isConnectedA2dp() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            int state = mA2dp.getConnectionState(device);
            if (state != STATE_DISCONNECTED
                    && state != STATE_DISCONNECTING
                    && state != STATE_CONNECTING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test for one MAC. An unbonded MAC returns false.
     */
    public boolean isConnectedA2dp(String macAddress) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (!device.getAddress().equalsIgnoreCase(macAddress)) {
                continue;
            }
            int state = mA2dp.getConnectionState(device);
            if (state == STATE_DISCONNECTED
                    || state == STATE_DISCONNECTING
                    || state == STATE_CONNECTING) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Looser than isConnectedA2dp: a connecting device also counts, and only states 0 and 3 give
     * false.
     */
    public boolean isNotDisconnectA2dp(String macAddress) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (!device.getAddress().equalsIgnoreCase(macAddress)) {
                continue;
            }
            int state = mA2dp.getConnectionState(device);
            if (state == STATE_DISCONNECTED
                    || state == STATE_DISCONNECTING) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True only for an exact state of 0 on a bonded MAC. An unbonded MAC or a disconnecting device
     * gives false.
     */
    public boolean isDisconnectedA2dp(String macAddress) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (!device.getAddress().equalsIgnoreCase(macAddress)) {
                continue;
            }
            int state = mA2dp.getConnectionState(device);
            if (state == STATE_DISCONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * SPPが接続完了しているかを調べます
     * @return true-接続 false-未接続
     */
    public boolean isConnectedSpp() {
        // SPP接続状態は2
        return mSpp.getState() == 2;
    }


    /**
     * リロード・接続フローのタイマーをセット
     *
     * @param type
     */
    private synchronized void startPolling(PollingType type) {
        // Synchronized because it is reached both from main-thread calls and from ConnectTimerTask
        // on timer threads. Both timers are torn down first, so the mode reads RELOAD while the
        // new one is set up. Example: connect() during reloading cancels the reload timer before
        // the connect tasks start.
        stopPolling();

        mTimerA2dp = new Timer();
        mTimerHfp = new Timer();

        switch (type) {
            case RELOAD:
                mScheduleType = PollingType.RELOAD;
                // First refresh runs immediately, then once per second.
                mTimerA2dp.schedule(new ReloadTimerTask(), 0, 1000);
                break;

            case CONNECT:
                // disconnectAll runs while the mode is still RELOAD, just set by stopPolling. Its
                // own isScheduleConnect check is therefore false and it does not re-enter
                // startPolling.
                disconnectAll();
                mScheduleType = PollingType.CONNECT;
                mIsOtherFinished = false;
                MyLog.d(DEBUG, TAG, "ConnectPolling(DeviceSupportCheck)");

                // 機器がA2DPをサポートしている場合
                int count = 0;
                // A device supporting A2DP gets a task on mTimerA2dp. With HFP support and a phone
                // number present it also gets one on mTimerHfp. The HFP condition is the same one
                // finishConnectProcess uses to decide whether to wait for two results.
                if (BluetoothProfileCheck.isSupportedA2dp(mNextDevice)) {
                    // 接続を試みる.タイマーをセット
                    count++;
                    MyLog.d(DEBUG, TAG, "ConnectPolling(A2DP Start)");
                    // First run immediately, then every 100 ms.
                    mTimerA2dp.schedule(new ConnectTimerTask(mA2dp), 0, 100);
                }
                if (BluetoothProfileCheck.isSupportedHfp(mNextDevice) && hasTelephoneNumber(this)) {
                    // 接続を試みる.タイマーをセット
                    count++;
                    MyLog.d(DEBUG, TAG, "ConnectPolling(HFP Start)");
                    mTimerHfp.schedule(new ConnectTimerTask(mHfp), 0, 100);
                }

                // どちらも対応していない場合
                if (count == 0) {
                    MyLog.d(DEBUG, TAG, "ConnectPolling(DeviceNonSupport)");
                    // With no profile to drive, failure is posted right away and no task is
                    // scheduled.
                    mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT, false)
                            .sendToTarget();
                }
                break;
        }
    }

    private void stopPolling() {
        // Cancels both timers and sets RELOAD mode without starting a new reload. Null timers are
        // skipped.
        mScheduleType = PollingType.RELOAD;

        if (mTimerA2dp != null) {
            mTimerA2dp.cancel();
            mTimerA2dp = null;
        }
        if (mTimerHfp != null) {
            mTimerHfp.cancel();
            mTimerHfp = null;
        }
    }

    /**
     * 機器からデバイスの状態のリロードをスタート<br>
     */
    public void startReload() {
        // Clearing mPrevInfoData makes the next refresh report the full list even if nothing
        // changed. During a connect attempt the refresh runs inside ConnectTimerTask instead, so
        // only the flag and snapshot change.
        mReloadStop = false;
        mPrevInfoData = null;

        if (!isScheduleConnect()) {
            startPolling(PollingType.RELOAD);
        }
    }

    /**
     * 実行中の接続をキャンセル<br>
     * 接続待機中に使用
     */
    public void cancelConnect() {
        // Does nothing outside CONNECT mode. Otherwise it reports onFinishConnect(false),
        // re-enables reload with a full first report, and returns to RELOAD polling. Links already
        // made are not disconnected here.
        if (!isScheduleConnect()) {
            return;
        }
        // 停止後もリロードは再開
        mPrevInfoData = null;
        mReloadStop = false;
        mCallbackHandler.obtainMessage(MESSAGE_FINISH_CONNECT, false)
                .sendToTarget();
        startPolling(PollingType.RELOAD);
    }

    private boolean isScheduleConnect() {
        return mScheduleType == PollingType.CONNECT;
    }

    /**
     * リロードを停止します<br>
     */
    public void stopReload() {
        // Only sets the flag. The reload timer stops itself on its next run, and ConnectTimerTask
        // stops refreshing.
        mReloadStop = true;
    }

    /**
     * Called from timer threads. It builds one BluetoothInfoData per bonded device with its A2DP
     * state, compares it with the previous snapshot by MAC, and posts MESSAGE_GET_STATE_A2DP only
     * when something changed or no snapshot existed.
     */
    private void reloadDeviceList() {
        if (mReloadStop) {
            return;
        }

        String connectMac = null;
        String disconnectMac = null;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        BluetoothInfoData[] dataArray = new BluetoothInfoData[pairedDevices.size()];
        int index = 0;
        boolean isUpdate = false;
        for (BluetoothDevice device : pairedDevices) {

            BluetoothInfoData data = new BluetoothInfoData(device.getName(),
                    device.getAddress(),
                    mA2dp.getConnectionState(device));

            dataArray[index] = data;
            // 前回情報が存在していて、
            // 同じ端末で
            // 接続状態に変化があったとき
            if (mPrevInfoData != null) {
                for (BluetoothInfoData prev : mPrevInfoData) {
                    // Only MACs present in both snapshots are compared.
                    if (prev.getDeviceMac().equals(data.getDeviceMac())
                            && prev.getDeviceState() != data.getDeviceState()) {
                        // Example: a device at 1 last time and 2 now sets connectMac, while 2 then
                        // 0 sets disconnectMac. With several changes in one pass, the last device
                        // iterated wins. A change to another state, such as 3, still posts an
                        // update but sets neither MAC.
                        if (data.getDeviceState() == BluetoothProfile.STATE_CONNECTED) {
                            connectMac = data.getDeviceMac();
                        }
                        if (data.getDeviceState() == BluetoothProfile.STATE_DISCONNECTED) {
                            disconnectMac = data.getDeviceMac();
                        }
                        isUpdate = true;
                    }
                }
            }
            index++;
        }

        //前回のデータがnullの場合は更新する
        if (mPrevInfoData == null) {
            // With no snapshot, as after startReload or cancelConnect, the whole list is reported.
            isUpdate = true;
        }

        // 前回情報の更新
        mPrevInfoData = dataArray;

        // The snapshot is replaced even when nothing is posted, so each comparison is against the
        // previous run.
        if (isUpdate) {

            // 全件デバイス情報をコールバックメッセージに詰める
            Intent intent = new Intent();
            // The array is stored as a Serializable extra and read back with getSerializableExtra
            // in callGetStateA2dp.
            intent.putExtra(KEY_GET_A2DP_DEVICE, dataArray);
            intent.putExtra(KEY_GET_A2DP_CONNECT_MAC, connectMac);
            intent.putExtra(KEY_GET_A2DP_DISCONNECT_MAC, disconnectMac);
            mCallbackHandler.obtainMessage(MESSAGE_GET_STATE_A2DP,
                    intent).sendToTarget();
        }
    }

    /**
     * チェック用
     * 全端末が切断状態だったか
     *
     * @return true : 全端末が切断状態だった false : 接続・接続待ちの端末があった
     */
    private boolean isStateDisconnectedAll(IBluetoothWrapper wrapper) {
        // Any state other than 0 on any bonded device, including connecting or disconnecting,
        // returns false. An empty bonded set returns true.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : pairedDevices) {
            if (wrapper.getConnectionState(device) != STATE_DISCONNECTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * SPPで接続します
     *
     * @param mac MAC
     */
    public void connectSpp(String mac) {
        // SPP接続状態(2)なら何もしない
        if (mSpp.getState() == 2) {
            return;
        }
        // Unlike connect, the device does not have to be bonded here. A malformed MAC makes
        // getRemoteDevice throw, and the outcome arrives through SppHandler as onFinishConnectSpp.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        mSpp.connect(device);
    }

    /**
     * SPP操作で通信を停止します
     */
    public void disconnectSpp() {
        if (DEBUG)
            MyLog.d(DEBUG, TAG, "disconnectSpp()");
        // SppHandler then sees a change to state 0. Coming from state 2 this produces no finish
        // callback.
        mSpp.stop();
    }

    /**
     * 文字列をSPPで送信します
     *
     * @param string [文字列]を送信します<br>
     */
    public void sendStringSpp(String string) {
        // SPP接続状態(2)でなければ送信しない
        if (mSpp.getState() != 2) {
            return;
        }
        // Empty strings are skipped and the string must not be null. getBytes uses the platform
        // default charset.
        if (string.length() > 0) {
            // 送信文字列
            byte[] send = string.getBytes();
            // 送信
            mSpp.write(send);
        }
    }

    /**
     * {@link #sendStringSpp(String)}のbyte[]版
     *
     * @param bytes 送信するバイト列
     */
    public void sendByteSpp(byte[] bytes) {
        // SPP接続状態(2)でなければ送信しない
        if (mSpp.getState() != 2) {
            return;
        }
        // Writes are dropped without error when not connected. bytes must not be null, and
        // zero-length arrays are skipped.
        if (bytes.length > 0) {
            // 送信
            mSpp.write(bytes);
        }
    }

    /**
     * SPPで受信したデータをサービス実装側で処理します<br>
     *
     * @param buffer 受信データ
     * @param bytes  byte数
     */
    protected abstract void readMessageSpp(byte[] buffer, int bytes);

    public void startOnGetStateSpp() {
        // Enables onGetStateSpp for each later SPP change to 0, 1 or 2.
        mActiveOnGetStateSpp = true;
    }

    public void stopOnGetStateSpp() {
        mActiveOnGetStateSpp = false;
    }

    /**
     * BluetoothWrapperのリセット
     * Bluetoothが有効になった際に呼び出します
     */
    private void resetBluetoothWrapper() {
        // Called when the adapter reports STATE_ON. Both wrappers are closed and the fields
        // replaced with new instances, so later calls go to the new ones.
        mA2dp.close();
        mA2dp = BluetoothA2dpWrapperFactory.createBluetoothA2dpWrapper(this);

        mHfp.close();
        mHfp = new BluetoothHfpWrapper(this);
    }

    /**
     * 現在接続しているデバイスのMAC(A2DP)を返します<br>
     *
     * @return 現在接続しているデバイスのMac：接続デバイスがいない場合はnull
     */
    public String getConnectedDeviceMacA2dp() {
        // Returns the first bonded device, in the set's iteration order, that isConnectedA2dp
        // accepts. The bonded set is scanned again for each candidate.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (isConnectedA2dp(device.getAddress())) {
                return device.getAddress();
            }
        }
        return null;
    }

    /**
     * Same search, returning the device. onStartCommand uses it as the SPP target for pending
     * sends.
     */
    public BluetoothDevice getConnectedDeviceA2dp() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (isConnectedA2dp(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    /**
     * 電話番号があるかどうか<br>
     * trueならHFPも含めて接続を行う<br>
     */

    private static boolean hasTelephoneNumber(Context context) {
        // HFP is driven only when this returns true. A null or empty line number returns false.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // まず電話番号の取得
        String telNum = telephonyManager.getLine1Number();
        if (DEBUG)
            MyLog.d(DEBUG, TAG, "telNum(hfp):" + telNum);
        return telNum != null && !telNum.equals("");
    }

    /**
     * Bluetoothの状態遷移イベントを受信します<br>
     *
     * (ACTION:)android.bluetooth.adapter.action.STATE_CHANGED<br>
     * (ACTION:)BluetoothDevice.ACTION_BOND_STATE_CHANGED<br>
     *
     *
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Delay in milliseconds before a successful bond is reported.
        private static final int PAIRING_AFTER_TIME = 1000;
        // Created inside onReceive, so the delayed report is posted back to the receiver's thread
        // from the timer thread.
        private Handler mmHandler;
        private Timer mmTimerBtWait;
        private BluetoothDevice mmDevice;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            int state;
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                MyLog.d(DEBUG, TAG,
                        "### onReceive() ACTION_STATE_CHANGED state = " + state);
                switch (state) {

                    case BluetoothAdapter.STATE_ON:
                        // Wrappers are rebuilt before the listener hears that the adapter is on.
                        resetBluetoothWrapper();
                        mCallbackHandler.obtainMessage(
                                MESSAGE_ENABLE_STATE_CHANGED, true)
                                .sendToTarget();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        mCallbackHandler.obtainMessage(
                                MESSAGE_ENABLE_STATE_CHANGED, false)
                                .sendToTarget();
                        break;
                    // Turning-on and turning-off states are ignored.
                    default:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothAdapter.ERROR);
                mmDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MyLog.d(DEBUG, TAG,
                        "### onReceive() ACTION_BOND_STATE_CHANGED state = "
                                + state + " device = " + mmDevice.getAddress());

                boolean isPaired;
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        isPaired = true;
                        break;
                    case BluetoothDevice.BOND_NONE:
                        isPaired = false;
                        break;
                    // ペアリング中
                    case BluetoothDevice.BOND_BONDING:
                    // Bonding in progress and unknown states return without notifying.
                    default:
                        return;
                }
                // ペアリング成功時は少し待ってから通知する
                if (isPaired) {
                    // A successful bond is reported about one second later through a one-shot
                    // Timer. BOND_NONE is reported immediately in the else branch.
                    mmHandler = new Handler();
                    mmTimerBtWait = new Timer();
                    mmTimerBtWait.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    mmHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.putExtra(KEY_BOND_RESULT, true);
                                            intent.putExtra(KEY_BOND_DEVICE, mmDevice);
                                            mCallbackHandler.obtainMessage(
                                                    MESSAGE_BOND_STATE_CHANGED, intent)
                                                    .sendToTarget();
                                        }
                                    });
                                    // Cancelling after the single run ends the timer's thread.
                                    mmTimerBtWait.cancel();
                                }
                            },
                            PAIRING_AFTER_TIME
                    );
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(KEY_BOND_RESULT, false);
                    resultIntent.putExtra(KEY_BOND_DEVICE, mmDevice);
                    mCallbackHandler.obtainMessage(
                            MESSAGE_BOND_STATE_CHANGED, resultIntent)
                            .sendToTarget();
                }
            }
        }

    };

    /**
     * サービス破棄時にリソースを解放します<br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the wrappers are closed. Running timers and the SPP
        // link are stopped here as well.
        unregisterReceiver(mReceiver);
        stopPolling();
        mSpp.stop();
        // Wrappers are closed only after the timers that use them have been cancelled.
        mA2dp.close();
        mHfp.close();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
