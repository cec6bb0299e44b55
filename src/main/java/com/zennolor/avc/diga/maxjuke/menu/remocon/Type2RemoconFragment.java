/*
 * Remote-control screen that sends commands to the connected unit over Bluetooth SPP through
 * mBluetoothManagerService. Source and transport buttons send a selector change or a two-byte
 * remote code. The volume dial starts a background thread that moves mCurrentVolume one step at a
 * time toward mTargetVolume. Replies from the unit go listener → receiveMainUnitSettings →
 * sendHandlerMessage → mHandler → handlerMessageAction. handlerMessageAction updates the selector,
 * mute and dial state held in MaxApplication. On models with the new BT module, a lock (bReqWait)
 * blocks dial sends from a finished gesture until the settings reply arrives. In demonstration
 * mode nothing is sent, and state changes only locally.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMainUnitSettingsData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSetCustomCommand;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.widget.VolumeControl;

public class Type2RemoconFragment extends MaxFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    // Log
    private static final String TAG = Type2RemoconFragment.class
            .getSimpleName();

    /**
     * Passed to every MyLog.d call as its on/off switch.
     */
    private static boolean DEBUG = false;

    /**
     * Created on the thread that builds the fragment, so the sending thread can post title bar
     * changes back to it.
     */
    private Handler mProgressHandler = new Handler();

    protected MaxApplication mMaxApplication;

    private Button btnBluetooth;
    private Button btnAux;
    private Button btnUsb;
    private Button btnSelectedSelector;
    private Button btnMute;

    private VolumeControl mVolumeImage = null;
    /**
     * Last volume sent by the step loop or reported by the unit; the loop compares it with
     * mTargetVolume.
     */
    private int mCurrentVolume = 0;
    private int mTargetVolume = 0;
    /**
     * Last volume confirmed by the unit on new BT module models; restored when a custom command
     * returns result 1.
     */
    private int mSavedVolume = 0;
    /**
     * Set when the dial reports a finished gesture, so that a single settings request follows the
     * last step.
     */
    private boolean mIsVolumeCompleted = true;
    /**
     * Non-null while a step loop runs; the dial listener starts a new thread only when it is null.
     */
    private Thread mSendingRemconCodeThread = null;

    /**
     * Lock on new BT module models from a finished gesture until updateSettings handles the
     * settings reply; while set, dial moves are not sent.
     */
    private boolean bReqWait = false;

    private View mView;

    // ボタンダウン時のポーリング
    private final Handler mHandlerLongClick = new Handler();
    /**
     * True from a long press until ACTION_UP or ACTION_CANCEL; the repeating runnable in
     * onLongClick stops once it is false.
     */
    private boolean mIsLongClick = false;

    // Bluetooth送信データ
    private static final byte[] mPayloadVolumeUp = {0x00, 0x20};
    private static final byte[] mPayloadVolumeDown = {0x00, 0x21};
    private static final byte[] mPayloadPower = {0x1C, 0x3D};
    private static final byte[] mPayloadSkipRev = {0x1C, 0x49};
    private static final byte[] mPayloadPlayPause = {0x1C, 0x06};
    private static final byte[] mPayloadSkipFF = {0x1C, 0x4A};
    private static final byte[] mPayloadMute = {0x00, 0x32};

    // リモコンの種類
    private int mModelName;

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Fragmentレイアウトの作成
        View view = inflater.inflate(R.layout.fragment_type2_remocon, container, false);

        mMaxApplication = (MaxApplication) getActivity().getApplication();

        // リモコンの種類を取得
        mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();

        ImageButton button;
        // ソース選択用ボタンの取得
        btnBluetooth = (Button) view.findViewById(R.id.btn_bluetooth);
        btnBluetooth.setOnClickListener(this);
        btnUsb = (Button) view.findViewById(R.id.btn_usb);
        btnUsb.setOnClickListener(this);
        btnAux = (Button) view.findViewById(R.id.btn_aux);
        btnAux.setOnClickListener(this);
        btnMute = (Button) view.findViewById(R.id.btn_mute);
        btnMute.setOnClickListener(this);

        // 電源ボタン取得
        button = (ImageButton) view.findViewById(R.id.btn_power);
        button.setOnClickListener(this);

        // 前の曲へボタンの取得
        button = (ImageButton) view.findViewById(R.id.buttonSkipRew);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnTouchListener(this);

        // 再生/一時停止ボタン取得
        button = (ImageButton) view.findViewById(R.id.buttonPlayPause);
        button.setOnClickListener(this);

        // 次の曲へボタン取得
        button = (ImageButton) view.findViewById(R.id.buttonSkipFwd);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnTouchListener(this);

        // デモンストレーションモード時
        if (mMaxApplication.isDemonstration()) {
            // In demo mode no reply from a unit will arrive, so selector 5 (the Bluetooth button
            // in updateDisplay) and unmuted are set locally.
            mMaxApplication.setmSelector(5);
            mMaxApplication.setmMute(false);
            btnBluetooth.setSelected(true);
        }

        // Starts non-null so updateDisplay always has a button to deselect.
        btnSelectedSelector = btnBluetooth;

        // リモコンの種類によって、ボタン表示を変更する
        mVolumeImage = (VolumeControl) view.findViewById(R.id.image);
        int volMask = CheckModelUtil.getRemoteControlType(mModelName);
        mVolumeImage.SetVolumeMask(volMask);

        // 新BTモジュール対応
        if (CheckModelUtil.isNewBTModuleModel(mModelName)) {
            // New BT module models start with the dial unheld; later updateSettings releases the
            // hold once the unit replies.
            mVolumeImage.SetisNewBTModel(CheckModelUtil.isNewBTModuleModel(mModelName));
            mVolumeImage.SetVolumeHold(false);
        }

        mVolumeImage.setOnVolumeChangeListener(new VolumeControl.OnVolumeChangeListener() {

            @Override
            public void onVolumeChanged(boolean isCompleted, int volume) {

                // Volume値はコントロールからの生の値が来るため、範囲チェックする。
                if (volume < 0 || volume > 50) {
                    return;
                }

                mIsVolumeCompleted = isCompleted;
                mTargetVolume = volume;

                // Already at the target: a finished gesture triggers one settings request, and on
                // new BT module models the dial is held until that reply arrives.
                if (mCurrentVolume == mTargetVolume) {
                    if (isCompleted) {
                        requestGetMainUnitSettings();
                        mIsVolumeCompleted = false;

                        // 新BTモジュール対応 (ユーザー操作にロックをかける)
                        // Lock .. 取得中
                        if (CheckModelUtil.isNewBTModuleModel(mModelName) &&
                                !mMaxApplication.isDemonstration()) {
                            bReqWait = true;
                            mVolumeImage.SetVolumeHold(true);
                        }
                    }
                    return;
                }

                // At most one step thread runs at a time. A dial move during a run only updates
                // mTargetVolume, and the running loop picks it up on its next step.
                if (!mMaxApplication.isDemonstration() && mSendingRemconCodeThread == null) {
                    // 新BTモジュール対応 (Lock中のユーザー処理を無視)
                    if (bReqWait && CheckModelUtil.isNewBTModuleModel(mModelName)) {
                        return;
                    }

                    // 距離を詰めるまでRemoconボリューム変更コードを送信
                    mSendingRemconCodeThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // ステータスバーの表示をオンにする
                            TitleBarProgressShow(true);

                            // payload[2] is the direction flag (1 down, 0 up), payload[1] the new
                            // absolute volume, payload[0] is 1 per the volume-control comment
                            // below.
                            byte[] payload = new byte[3];
                            // Steps one unit per pass with a 60 ms pause; e.g. current 10 and
                            // target 13 give three up steps over about 180 ms.
                            while (mTargetVolume != mCurrentVolume) {

                                byte[] b;
                                if (mTargetVolume < mCurrentVolume) {
                                    b = mPayloadVolumeDown;
                                    payload[2] = 1;
                                    mCurrentVolume--;
                                } else {
                                    b = mPayloadVolumeUp;
                                    payload[2] = 0;
                                    mCurrentVolume++;
                                }

                                // New BT module models get the absolute volume as a custom
                                // command; other models get a relative up or down remote code.
                                if (CheckModelUtil.isNewBTModuleModel(mModelName)) {
                                    payload[0] = 1; // Volume制御
                                    payload[1] = (byte) mCurrentVolume;
                                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetCustomCommand, payload);
                                } else {
                                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, b);
                                }

                                Thread t = mSendingRemconCodeThread;
                                // Leaves the loop early when the thread's interrupt flag is set,
                                // as onPause does.
                                if (t.isInterrupted()) {
                                    break;
                                }

                                try {
                                    Thread.sleep(60);
                                } catch (InterruptedException e) {
                                }
                            }

                            // Lock .. 取得完了
                            if (mIsVolumeCompleted) {
                                Thread t = mSendingRemconCodeThread;
                                if (!Thread.interrupted()) {
                                    if (!CheckModelUtil.isNewBTModuleModel(mModelName)) {
                                        requestGetMainUnitSettings();
                                    }
                                    mIsVolumeCompleted = false;
                                }
                            }
                            // Cleared so the next dial change can start a new thread.
                            mSendingRemconCodeThread = null;

                            // ステータスバーの表示をオフにする
                            TitleBarProgressShow(false);
                        }
                    });
                    mSendingRemconCodeThread.start();
                }
            }
        });

        // 受信用のハンドラを取得
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                handlerMessageAction(msg);
            }
        };

        mView = view;
        return view;
    }

    private void TitleBarProgressShow(final boolean isShow) {
        // Called from the step thread, so the title bar change is posted to the handler's thread;
        // part index 3 is shown or hidden.
        mProgressHandler.post(new Runnable() {

            @Override
            public void run() {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }

                if (isShow) {
                    activity.showPartsOnTitleBar(3);
                } else {
                    activity.hidePartsOnTitleBar(3);
                }
            }
        });

    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitleBar(getString(R.string.ms_7_6_remotecontroller));

        // Settings replies reach this fragment only if the service exists when the activity is
        // created.
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.setMaxSppProtocolGetMainUnitSettingListener(maxSppProtocolGetMainUnitSettingListener);
        }
        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the unit for its current settings, so the screen matches the unit.
        if (!mMaxApplication.isDemonstration()) {
            requestGetMainUnitSettings();
        }

    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // 処理中のコード送信を中止
        if (mSendingRemconCodeThread != null) {
            // Stops the step loop; the title bar progress is hidden at once rather than waiting
            // for the thread.
            mSendingRemconCodeThread.interrupt();
            ((MainActivity) getActivity()).hidePartsOnTitleBar(3);
        }

    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {

        // Volumeコントロールのビットマップを破棄する
        super.onDestroyView();
        // Dial bitmaps are released after the base teardown.
        if (mVolumeImage != null) {
            mVolumeImage.cleanAllBitmap();
        }

        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);
        // Turns notifications off on leaving; case 173 turns them on.
        if (!mMaxApplication.isDemonstration()) {
            requestSetNotifyCommandOnOff(false);
        }
        destroyView(mView);
    }

    /**
     * Serviceから受信したデータを処理するハンドラ。
     */
    protected Handler mHandler;

    /**
     * Messages sent before onCreateView builds mHandler are dropped.
     */
    protected synchronized void sendHandlerMessage(int notify, Object data) {
        if (mHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = notify;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    /**
     * mHandlerの処理を行う。絶対にブロックする処理を行わないようにする。
     * 
     * @param msg 受信したServiceからの情報。
     */
    protected synchronized void handlerMessageAction(Message msg) {

        // Demo mode ignores all replies from the unit.
        if (mMaxApplication.isDemonstration()) {
            return;
        }

        int notify = msg.what;
        // The code comes from data[1] of a received settings packet, or is 174 when the activity
        // forwards a notification.
        switch (notify) {
        // メインユニット設定情報コード
            case 173:
                updateSettings((RetMainUnitSettingsData) msg.obj);
                updateDisplay();

                // 新BTモジュール対応
                requestSetNotifyCommandOnOff(true);
                break;

            // メインユニット設定情報通知
            case 174:
                updateSettings((RetMainUnitSettingsData) msg.obj);
                updateDisplay();
                break;

            // カスタムコマンド設定結果
            case 168:
                RetSetCustomCommand data = (RetSetCustomCommand) msg.obj;

                // 新BTモジュール対応
                if (data.getResult() == 1) {
                    // 値の復元
                    if (mCurrentVolume == mTargetVolume) {
                        mCurrentVolume = mSavedVolume;
                        mVolumeImage.setVolume(mCurrentVolume);
                    }
                }

                break;
            default:
                break;
        }
    }
    
    /**
     * Maxメインユニット設定情報を要求する。
     */
    protected void requestGetMainUnitSettings() {
        if (!mMaxApplication.isDemonstration()) {
            byte payload[] = new byte[1];
            // Request type 0x02, the only type updateSettings applies.
            payload[0] = 0x02;
            MyLog.d(DEBUG, TAG, "requestGetMainUnitSettings");
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMainUnitSetting, payload);
        }
    }
    
    // 新BTモジュール対応
    protected void requestSetNotifyCommandOnOff(final boolean isOn) {
        // Payload is 0x03 then 1 for on or 0 for off; MainActivity is told the same state first.
        byte payload[] = new byte[2];

        ((MainActivity)getActivity()).setNotifyCommandOnOff(isOn);

        payload[0] = 0x03;
        if (isOn == false) {
            payload[1] = 0;
        } else {
            payload[1] = 1;
        }

        MyLog.d(DEBUG, TAG, "requestSetNotifyDeviceSetting)");
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetNotifyCommandOnOff, payload);
    }
    
    /**
     * Passed to the service in onActivityCreated; forwards raw settings bytes to
     * receiveMainUnitSettings.
     */
    MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener maxSppProtocolGetMainUnitSettingListener = new MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener() {

        @Override
        public void retGetMainUnitSetting(byte[] data) {
            MyLog.d(DEBUG, TAG, "GetMainUnitSettingsListener()");
            receiveMainUnitSettings(data);
        }
    };

    /**
     * Maxメインユニット設定情報を受信する。
     */
    protected void receiveMainUnitSettings(byte[] data) {
        if (data == null) {
            MyLog.d(DEBUG, TAG, "receiveMainUnitSettings : invalid argument");
            return;
        }
        MyLog.d(DEBUG, TAG, "receiveMainUnitSettings");
        RetMainUnitSettingsData notifyMainUnitSettingsData = new RetMainUnitSettingsData(data);
        // Masking gives the unsigned code, so a byte of -83 becomes 173 and matches the switch in
        // handlerMessageAction.
        sendHandlerMessage(data[1] & 0xFF, notifyMainUnitSettingsData);
    }
    
    protected MainActivity.NotifyMainUnitSettingsFragmentActionListener mNotifyMainUnitSettingsFragmentActionListener = new MainActivity.NotifyMainUnitSettingsFragmentActionListener() {

        @Override
        public void onNotifyMainUnitSettingsFragmentAction(RetMainUnitSettingsData notifyMainUnitSettingsData) {
            // The argument only gates the call; the data sent on is MaxApplication's stored copy,
            // always as code 174.
            if (notifyMainUnitSettingsData == null) {
                MyLog.d(DEBUG, TAG, "notifyBatteryStatus : invalid argument");
                return;
            }
            if (mMaxApplication != null) {
                RetMainUnitSettingsData notifyData = mMaxApplication.getNotifyMainUnitSettingsData();
                sendHandlerMessage(174, notifyData);
            }
        }

        @Override
        public void onNotifyCommandOnOffFragmentAction() {

        }

    };

    /**
     * clickイベントを処理する。
     */
    @Override
    public void onClick(View v) {
        // Selector values 5, 4 and 8 match the cases in updateDisplay. Mute flips the stored state
        // before the code is sent.
        switch (v.getId()) {
            case R.id.btn_bluetooth:
                sendSetSelectorChange(5);
                break;
            case R.id.btn_usb:
                sendSetSelectorChange(4);
                break;
            case R.id.btn_aux:
                sendSetSelectorChange(8);
                break;
            case R.id.btn_mute:
                updateMuteDisplay();
                sendNotifyRemocon(mPayloadMute);
                break;
            case R.id.btn_power:
                sendNotifyRemocon(mPayloadPower);
                break;
            case R.id.buttonPlayPause:
                sendNotifyRemocon(mPayloadPlayPause);
                break;
            case R.id.buttonSkipFwd:
                sendNotifyRemocon(mPayloadSkipFF);
                break;
            case R.id.buttonSkipRew:
                sendNotifyRemocon(mPayloadSkipRev);
                break;
            default:
                break;
        }

        // Runs after every click, so locally changed selector or mute shows before the unit
        // replies.
        updateDisplay();
    }

    /**
     * ボタン長押しイベントを処理する。
     */
    @Override
    public boolean onLongClick(final View v) {
        // 押下状態とする
        mIsLongClick = true;

        // While the finger stays down, the runnable fires performClick about every 130 ms, so
        // onClick sends a skip code on each repeat. Returning false leaves the long press
        // unconsumed.
        mHandlerLongClick.post(new Runnable() {
            @Override
            public void run() {
                // ボタンから指が離されていたら、何もしない
                if (!mIsLongClick) {
                    return;
                }
                // イベントを発行する
                v.performClick();
                // 130m秒後に、再度イベントを発行する
                mHandler.postDelayed(this, 130);
            }
        });
        return false;
    }

    
    /**
     * タッチイベントを処理する。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ダウンの時は何もしない

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 非押下状態とする
            mIsLongClick = false;
        }
        // Returning false lets the button still handle press, click and long click.
        return false;
    }

    /**
     * リモコンコードを送信する。
     */
    private void sendNotifyRemocon(byte[] payload) {
        // Demo mode sends no codes, and a null payload is ignored.
        if (mMaxApplication.isDemonstration()) {
            return;
        }

        if (payload != null) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
        }
    }

    private void sendSetSelectorChange(int newSelectorValue) {

        // Stored first so updateDisplay highlights the new source at once; in demo mode that local
        // update is all that happens.
        mMaxApplication.setmSelector(newSelectorValue);

        if (mMaxApplication.isDemonstration()) {
            updateDisplay();
            return;
        }
        byte[] payload = new byte[1];
        // The selector travels as a single byte.
        payload[0] = (byte) (newSelectorValue & 0xFF);

        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetSelectorChange,
                payload);
    }

    /**
     * ミュートの表示を更新する
     */
    private void updateMuteDisplay() {
        // Only the stored mute flips here; the unit's actual state overwrites it when the next
        // settings reply arrives.
        boolean newMuteValue = !mMaxApplication.getmMute();
        mMaxApplication.setmMute(newMuteValue);
        updateDisplay();
    }
    
    /**
     * 情報を更新する
     */
    private void updateSettings(RetMainUnitSettingsData data) {
        // Only replies of request type 0x02 are applied; others leave state unchanged.
        if (data.getRequestType() == 0x02) {
            mMaxApplication.setmSelector(data.getMainSelector());
            mMaxApplication.setmMute(data.getMainMuteStatus());
            
            int vol = data.getMainVolume();
            // A volume outside 0–50 leaves both mCurrentVolume and the dial untouched.
            if (vol >= 0 && vol <= 50) {
                mCurrentVolume = vol;
                mVolumeImage.setVolume(vol);
            }
            
            // 新BTモジュール対応 (排他的ロックの解除)
            if (CheckModelUtil.isNewBTModuleModel(mModelName)) {
                // On new BT module models the confirmed volume is saved for rollback, and the lock
                // and dial hold are released.
                mSavedVolume = mCurrentVolume;
                bReqWait = false;
                mVolumeImage.SetVolumeHold(false);
            }
        }
    }

    /**
     * 画面表示を更新する
     */
    private void updateDisplay() {
        int selector = mMaxApplication.getmSelector();
        boolean mute = mMaxApplication.getmMute();
        
        // The previous button is deselected and the new one selected; an unknown selector leaves
        // the previous button highlighted.
        btnSelectedSelector.setSelected(false);
        
        switch (selector) {
            case 5:
                btnSelectedSelector = btnBluetooth;
                break;

            case 4:
                btnSelectedSelector = btnUsb;
                break;

            case 8:
                btnSelectedSelector = btnAux;
                break;

            default:
                break;
        }
        
        btnSelectedSelector.setSelected(true);
        btnMute.setSelected(mute);
    }
}
