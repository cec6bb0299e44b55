/*
 * Shows the now-playing screen for a Bluetooth speaker's internal-memory or USB source, sends
 * transport, volume and play-mode commands over SPP, and redraws from the status the speaker
 * reports back. Replies arrive on listener callbacks as byte arrays or stored application data;
 * sendHandlerMessage turns each into a Message whose what is a command id, and
 * handlerMessageAction handles it on the main thread (151 general status, 153 event status result,
 * 159 latest condition). onResume asks for general status, and a matching 151 reply registers the
 * latest-condition listener and sends NotifyLatestConditionStart, so later 159 messages keep the
 * view current. In demonstration mode no device traffic is sent: volume lives in DemoVolume and
 * the file name comes from the parent TopFragment. When SPP is down, the pending command is stored
 * in mReConnectLastCommand, connectDevice reconnects, and requestReconnectCommand replays it.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.common.MusicSourceFragment;
import com.zennolor.avc.diga.maxjuke.menu.remocon.RemoconButtonItem;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * Acts as the click and long-click listener for the transport and volume buttons, and as the
 * wait-dialog listener so that wait timeouts come back to onTimeoutWaitDialog.
 */
public class SelectorPlayingFragmentNew extends MaxFragment implements View.OnClickListener, View.OnLongClickListener, WaitDialogFragment.OnWaitDialogListener {

    /**
     * Passed as the first argument to every MyLog call in this class.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = SelectorPlayingFragmentNew.class.getSimpleName();

    /**
     * VOLUME_UP and VOLUME_DOWN are the pType values for setVolumeValue; any other value is
     * handled as up by its switch default.
     */
    private static final int VOLUME_UP = 1;
    private static final int VOLUME_DOWN = -1;
    /**
     * Upper bound for both mCurrentVolume and DemoVolume; the lower bound is 0, enforced in
     * setVolumeValue.
     */
    private static final int MAX_VOLUME = 50;
    /**
     * Volume shown and stepped locally in demonstration mode; set to 25 in onCreate and never sent
     * to the device.
     */
    private int DemoVolume;
    /**
     * Prefix for the top title; when empty, setTitleName shows the source title alone.
     */
    private String mModelName = "";
    protected MaxApplication mMaxApplication;
    /**
     * Index handed to RemoconButtonItem.getPayload to choose the remote-code payload for this
     * model; chosen from model id and region in onCreate.
     */
    private int mRemoconType = 0; /* Remocon Type */

    private ImageButton mPlaybtn;

    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private TextView mTextTopTitle;
    private TextView mTextViewTitle;
    private TextView mTextViewSelector;
    private TextView mTextVolumeValue;
    private ImageButton mVolumeDownBtn;
    private ImageButton mVolumeUpBtn;
    private ImageButton mPlayModeBtn;

    private ImageButton mRepeatBtn;
    private ImageButton mRandamBtn;
    private String mCurrentFileName;

    /**
     * The one alert slot used by this screen; each new alert or the play mode list dismisses
     * whatever is held here first.
     */
    private AlertDialogFragment mAlertDialog;
    private AlertDialogFragment mAlertDialong;

    /**
     * Selector id 2, 3 or 4 as produced by getSelectorId; compared with the selector the device
     * reports to detect a mismatch.
     */
    private int mCurrentSelector;
    /**
     * 0 means playing (see isPlaying); 1 is the paused state set by onClick, and 4 to 7 are skip
     * and search codes mapped in notifyPlayStatusRemconCode.
     */
    private int mCurrentPlaystatus;
    /**
     * Derived from the raw play mode and repeat flag in updatePlayMode; onActivityCreated sets it
     * to 1 for demonstration mode.
     */
    private int mPlaySetMode;

    /**
     * Items of the play mode dialog. The chosen index is stored directly as mCurrentNewPlayMode,
     * so the order of R.array.playmode_list has to match the DEFINE_PLAY_MODE constants 0 to 9.
     */
    private String[] playmodelist;

    /**
     * Combined play-mode index used by the dialog and the mode icon; getPlaymodeNewFormat builds
     * it from the device's raw mode plus repeat flag, and requestSetMainUnitSetting converts it
     * back.
     */
    private static final int DEFINE_PLAY_MODE_ALL = 0;
    private static final int DEFINE_PLAY_MODE_1TRACK = 1;
    private static final int DEFINE_PLAY_MODE_1TRACK_REPEAT = 2;
    private static final int DEFINE_PLAY_MODE_1ALBUM = 3;
    private static final int DEFINE_PLAY_MODE_1ALBUM_RANDOM = 4;
    private static final int DEFINE_PLAY_MODE_1ALBUM_REPEAT = 5;
    private static final int DEFINE_PLAY_MODE_1ALBUM_RANDOM_REPEAT = 6;
    private static final int DEFINE_PLAY_MODE_ALL_RANDOM = 7;
    private static final int DEFINE_PLAY_MODE_ALL_REPEAT = 8;
    private static final int DEFINE_PLAY_MODE_ALL_RANDOM_REPEAT = 9;
    /**
     * mCurrentPlayMode and mCurrentRepeat hold the device's raw values: mode 0 to 4 and a repeat
     * flag where 0 is off.
     */
    private int mCurrentPlayMode;
    private int mCurrentRepeat;
    /**
     * Mirrored device volume in the 0 to 50 range; changed locally by setVolumeValue and
     * overwritten by each general status or latest condition report.
     */
    private int mCurrentVolume;
    private int mCurrentNewPlayMode;

    /* Dialog */
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    /**
     * Dialog tags passed to show(); onClickAlertDialogPositive compares them to decide what the
     * positive button does.
     */
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";
    protected static final String TAG_PLAYMODE_DIALOG = "Play Mode Dialog";
    protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";
    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    /**
     * Compared with the result byte carried by an event status message (what 153); any other value
     * counts as failure.
     */
    private static final int RET_SUCCESS = 0;
    private static final int RET_FAIL = 1;
    /**
     * Replaced in onCreate by a handler that drops messages once the fragment is detached; the
     * no-argument Handler binds to the looper of the creating thread, the main thread here.
     */
    private Handler mHandler = new Handler();
    /** IMaxSppProtocolEventStatusListener参照変数 */
    MaxBluetoothManagerService.IMaxSppProtocolEventStatusListener maxSppProtocolEventStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolEventStatusListener() {
        @Override
        public void retEventStatus(byte[] data) {
            receiveEventStatus(data);
        }
    };
    /** IMaxSppProtocolGeneralStatusListener参照変数 */
    MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
        @Override
        public void retGeneralStatus(byte[] data) {
            receiveGeneralStatus(data);
        }
    };
    //-----------------------------------------------------------------------------
    // Member to recover device status
    //-----------------------------------------------------------------------------

    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {

        // Registered only after a matching general status reply (what 151) and removed in onPause
        // and onDestroyView. The notified object is only null-checked; what gets posted as message
        // 159 is the copy re-read from MaxApplication, so the handler sees the application's
        // stored latest condition.
        @Override
        public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData retNotifyLatestConditionData) {
            // check parameters
            if (retNotifyLatestConditionData == null) {
                MyLog.d(DEBUG, TAG,
                        "notifyLatestCondition : invalid argument");
                return;
            }

            if (retNotifyLatestConditionData != null) {
                if (mMaxApplication != null) {
                    RetNotifyLatestConditionData retData
                            = mMaxApplication.getNotifyLatestConditionData();
                    sendHandlerMessage(159, retData);
                }
            }
        }


        // End of latest-condition notifications needs no action on this screen.
        @Override
        public void onNotifyMaxLatestConditionEndFragmentAction() {
        }
    };

    /**
     * Caches the application, the model name and the remote type, and installs the main-thread
     * handler; needs an attached activity, since getActivity() is dereferenced directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxApplication = (MaxApplication) getActivity().getApplication();
        int modelId = mMaxApplication.getModelName();
        int regionId = mMaxApplication.getRegion();
        mModelName = mMaxApplication.getModelNameString(modelId);

        //Remocon Type
        switch (modelId) {
            // Model id to remote type table; ids not listed fall to the default of 0. Ids 32,
            // 40/41 and 46/47/49/50 also depend on the region.
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
                mRemoconType = 0;
                break;

            case 3:
            case 5:
                mRemoconType = 1;
                break;

            case 8:
            case 20:
            case 27:
            case 35:
                mRemoconType = 2;
                break;

            case 9:
                mRemoconType = 3;
                break;

            case 10:
            case 11:
            case 12:
                mRemoconType = 4;
                break;

            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 36:
            case 37:
            case 38:
            case 39:
            case 51:
            case 53:
                mRemoconType = 5;
                break;

            case 28:
            case 29:
            case 30:
                mRemoconType = 6;
                break;

            case 31:
            case 33:
            case 34:
            case 42:
            case 43:
            case 52:
            case 54:
            case 55:
            case 56:
            case 59:
            case 64:
                mRemoconType = 9;
                break;

            // Example: model 32 with region 3 gives type 8, with region 13 gives 13, and any other
            // region gives 7.
            case 32:
                if (regionId == 3) {
                    mRemoconType = 8;
                } else if (regionId == 13) {
                    mRemoconType = 13;
                } else {
                    mRemoconType = 7;
                }
                break;

            // Regions 3, 14, 1, 8 and 2 use type 10; all other regions use 11.
            case 40:
            case 41:
                if (regionId == 3 || regionId == 14 || regionId == 1 || regionId == 8 || regionId == 2) {
                    mRemoconType = 10;
                } else {
                    mRemoconType = 11;
                }
                break;

            case 44:
                mRemoconType = 16;
                break;

            case 45:
            case 48:
                mRemoconType = 14;
                break;

            // Same as models 45 and 48 (type 14) except in region 3, which uses 15.
            case 46:
            case 47:
            case 49:
            case 50:
                if (regionId == 3) {
                    mRemoconType = 15;
                } else {
                    mRemoconType = 14;
                }
                break;

            default:
                mRemoconType = 0;
                break;
        }

        // Messages that arrive after the fragment has left its activity are dropped, because
        // handlerMessageAction reads resources and views and shows dialogs through the activity.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                /* UI更新処理 */
                handlerMessageAction(msg);
            }
        };
        // Demo volume starts at 25, inside the 0 to 50 range that setVolumeValue enforces.
        DemoVolume = 25;
    }

    /**
     * Only looks up the views; their listeners are attached in onResume by addLinstener and
     * detached in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playinfo_selector_new, container,
               false);

        mPlaybtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlPlay);
        mPrevBtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlRew);
        mNextBtn = (ImageButton) view.findViewById(R.id.ImageButtonPlayControlFf);

        mTextTopTitle = (TextView) view.findViewById(R.id.TextViewTopTitle);
        mTextViewTitle = (TextView) view.findViewById(R.id.TextViewTitle);
        mTextViewSelector = (TextView) view.findViewById(R.id.selector_text);
        mVolumeDownBtn = (ImageButton) view.findViewById(R.id.ImageButtonVolumeDown);
        mVolumeUpBtn = (ImageButton) view.findViewById(R.id.ImageButtonVolumeUp);
        mTextVolumeValue = (TextView) view.findViewById(R.id.txt_volume_value);

        playmodelist = getResources().getStringArray(R.array.playmode_list);

        mPlayModeBtn = (ImageButton) view.findViewById(R.id.btn_playmode);

        return view;
    }

    /**
     * Registers the key-event and Bluetooth-status listeners with MainActivity and the two SPP
     * listeners with the manager service, then takes the source from the parent's last selector
     * string.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

        // The parent fragment must be a TopFragment; any other parent makes this cast throw.
        TopFragment topFragment = (TopFragment)getParentFragment();

        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
            mBluetoothManagerService.setMaxSppProtocolEventStatusListener(maxSppProtocolEventStatusListener);
        }
        // Unknown selector strings map to 2 (see getSelectorId).
        mCurrentSelector = getSelectorId(topFragment.getLastSelector());

        // Demonstration setup: play status 0 shows the pause icon, combined mode 0 shows the off
        // icon, and the 159 posted with a null object takes the handler's demo branch, which fills
        // the title from the parent.
        if(mMaxApplication.isDemonstration()){
            setTitleName();
            if(topFragment.getLastSelector().equals(getString(R.string.im))){
                mTextViewSelector.setText(getString(R.string.im));
            }else{
                mTextViewSelector.setText(getString(R.string.usb));
            }

            mCurrentPlaystatus = 0;
            setPlayButton();
            mPlaySetMode = 1;
            mCurrentNewPlayMode = 0;
            setRepeatTxtAndImageWithPlayMode();
            showNotifyLatestConditionWaitProgressBar();
            sendHandlerMessage(159, null);
        }
    }

    /**
     * Each resume reattaches the button listeners and sets Defines.setControlAct(true), which
     * onPause sets back to false.
     */
    @Override
    public void onResume() {
        super.onResume();


        addLinstener();
        Defines.setControlAct(true);

        // Outside demonstration mode the reply comes back later as message 151; in demonstration
        // mode only the volume text is refreshed here.
        if(mMaxApplication != null && !mMaxApplication.isDemonstration()){
            requestGetGeneralStatus();
        }else if(mMaxApplication.isDemonstration()){
            setVolumeDisplay();
        }
        // The title-bar progress is hidden again when message 151 or 159 is handled; in
        // demonstration mode this call does nothing.
        showNotifyLatestConditionWaitProgressBar();

    }

    /**
     * Undoes the MainActivity registrations; the latest-condition listener is removed here even
     * when onPause skipped it because no data was stored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        hideNotifyLatestConditionWaitProgressBar();

        ((MainActivity) getActivity()).removeFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
    }

    /**
     * Detaches all button listeners; the try block keeps a missing view reference (view never
     * created) from failing onDestroy, and the exception is only printed.
     */
    @Override
    public void onDestroy() {
        MyLog.i(DEBUG, TAG, "onDestroy start");
        super.onDestroy();

        try {
        mPrevBtn.setOnLongClickListener(null);
        mNextBtn.setOnLongClickListener(null);

        mPrevBtn.setOnClickListener(null);
        mNextBtn.setOnClickListener(null);
        mPlaybtn.setOnClickListener(null);
        mVolumeDownBtn.setOnLongClickListener(null);
        mVolumeUpBtn.setOnLongClickListener(null);
        mVolumeDownBtn.setOnClickListener(null);
        mVolumeUpBtn.setOnClickListener(null);
        mPlayModeBtn.setOnClickListener(null);

        } catch(Exception e) {
            e.printStackTrace();
        }

        MyLog.i(DEBUG, TAG, "onDestroy end");
    }

    /**
     * update view
     * @param data
     */
    protected void receiveGeneralStatus(byte[] data) {
        // check parameters
        if (data == null) {
            MyLog.d(DEBUG,TAG,
                    "receiveGeneralStatus : invalid argument");
            return;
        }

        
        // Byte 1, read unsigned through & 0xFF, is the command id used as the message what;
        // handlerMessageAction casts the object of what 151 to RetGeneralStatus. A payload shorter
        // than two bytes throws here.
        RetGeneralStatus retData = new RetGeneralStatus(data);

        sendHandlerMessage((data[1] & 0xFF),retData);
    }

    /**
     * update view
     * @param data
     */
    protected void receiveEventStatus(byte[] data) {
        // check parameters
        if (data == null) {
            MyLog.d(DEBUG,TAG,
                    "receiveGeneralStatus : invalid argument");
            return;
        }


        // Byte 1 is the command id and byte 4 (unsigned) the result code, boxed as Integer for
        // case 153; example: data[4] = 0x00 is success, while 0xFF becomes 255 and triggers
        // requestGetDeviceStatus. Needs at least five bytes.
        sendHandlerMessage((data[1] & 0xFF),((int)data[4] & 0xFF));
    }

    /**
     * update view
     * @param data
     */
    protected void receiveLatestCondition(byte[] data) {
        // check parameters
        if (data == null) {
            MyLog.d(DEBUG, TAG,
                    "receiveGeneralStatus : invalid argument");
            return;
        }

        // Like the listener, this posts the application's stored latest condition rather than
        // parsing data; nothing is posted when no condition is stored.
        if (mMaxApplication != null) {
            RetNotifyLatestConditionData retData
                    = mMaxApplication.getNotifyLatestConditionData();

            if (retData != null) {
                sendHandlerMessage((data[1] & 0xFF), retData);
            }
        }
    }

    /**
     * Synchronized so callers on Bluetooth threads enqueue one at a time; the message is handled
     * later on the handler's thread in the order sent. A null handler drops the message.
     */
    protected synchronized void sendHandlerMessage(int commandId, Object arg) {
        if (mHandler == null) {
            return;
        }

        Message message = new Message();
        message.what = commandId;
        message.obj = arg;
        mHandler.sendMessage(message);
    }

    /**
     * Synchronized on the fragment, the same lock as sendHandlerMessage; each case refreshes
     * fields and views from the message object.
     */
    protected synchronized void handlerMessageAction(Message msg) {
        switch(msg.what) {
            // General status reply. Checks run in this order: selector mismatch, jukebox active,
            // USB source without a USB device; the first hit shows an alert and leaves the cached
            // state alone. The demonstration guard also keeps the null object posted by
            // requestGetGeneralStatus from being dereferenced.
            case 151:
            if(!mMaxApplication.isDemonstration()) {
                RetGeneralStatus retGeneralStatus = (RetGeneralStatus) msg.obj;
                int checkSelector = retGeneralStatus.getSelector();
                String tag = new String("");
                String title = null;
                String message = null;
                int selectorType = mCurrentSelector;
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }

                // Mismatch wins over the jukebox and USB checks, so a mismatched reply shows only
                // the mismatch alert.
                if (checkSelector != selectorType) {
                    message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                    tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;

                } else if (retGeneralStatus.getJukeBox() == 1) {

                    title = getString(R.string.ms_6_1_jukebox_status_title);
                    message = getString(R.string.ms_6_1_jukebox_status);
                    tag = TAG_JUKEBOX_STATUS_DIALOG;

                } else if (retGeneralStatus.getUSB() == 0 && (selectorType == 3
                        || selectorType == 4)) {

                    // Reached when the selectors match and jukebox is not 1; a USB value of 0
                    // while the source is USB (selector 3 or 4) means no device.
                    message = getString(R.string.ms_6_1_genral_status_no_device);
                    tag = TAG_NO_USB_DIALOG;

                } else {

                    // Success path: adopt the device's state, redraw, then start latest-condition
                    // notifications.
                    mCurrentSelector = retGeneralStatus.getSelector();

                    mCurrentPlayMode = retGeneralStatus.getPlayMode();
                    mCurrentRepeat = retGeneralStatus.getRepeat();
                    mCurrentFileName = retGeneralStatus.getFileName();


                    mCurrentPlaystatus = retGeneralStatus.getPlayStatus();
                    mCurrentVolume = retGeneralStatus.getVolume();
                    setTitleName();

                    // USB A, USB B and single USB all show the same usb label; only the internal
                    // memory has its own label.
                    if (getTitle(mCurrentSelector).equals(getString(R.string.im))) {
                        mTextViewSelector.setText(getString(R.string.im));
                    } else {
                        mTextViewSelector.setText(getString(R.string.usb));
                    }
                    mTextViewTitle.setText(mCurrentFileName);

                    // updatePlayMode must run before setRepeatTxtAndImageWithPlayMode, because it
                    // derives the mCurrentNewPlayMode that the icon is chosen from.
                    updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                    setRepeatTxtAndImageWithPlayMode();
                    setPlayButton();

                    // Volume text is refreshed only when the reported USB value is non-zero.
                    if (retGeneralStatus.getUSB() != 0) {
                        setVolumeDisplay();
                    }
                    ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                    // The listener is registered before Start is sent, so the first notification
                    // is not missed.
                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
                }


                // A null message means the success path ran and no alert is needed.
                if (message != null) {
                    mAlertDialog = AlertDialogFragment.newInstance(title, message, 0 ,this);
                    mAlertDialog.show(getFragmentManager(), tag);
                }

                // The progress indicator is hidden on every non-demo outcome, alert or not.
                hideNotifyLatestConditionWaitProgressBar();
            }
                break;

            // Event status result. On success the view is redrawn from the cached fields; on
            // failure device status is requested again. In demonstration mode the object is null
            // and is never read.
            case 153:
                if(!mMaxApplication.isDemonstration()) {
                    if (((Integer) msg.obj).intValue() == RET_SUCCESS) {
                        dismissGetDeviceStatusWaitDialog();
                        updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                        setRepeatTxtAndImageWithPlayMode();
                        setPlayButton();
                        setVolumeDisplay();
                    } else {
                        requestGetDeviceStatus();
                    }
                }else {
                    updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                    setRepeatTxtAndImageWithPlayMode();
                    setPlayButton();
                    setVolumeDisplay();
                }
                    break;

            // Latest condition. Outside demonstration mode updateMusicInfo either shows an alert
            // or refreshes the cached fields, and the redraw calls that follow use those fields.
            // Both branches close any device-status wait dialog.
            case 159:
                if(!mMaxApplication.isDemonstration()) {
                    hideNotifyLatestConditionWaitProgressBar();
                    updateMusicInfo((RetNotifyLatestConditionData) msg.obj);
                    updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                    setRepeatTxtAndImageWithPlayMode();
                    setPlayButton();
                    setVolumeDisplay();

                }else {
                    hideNotifyLatestConditionWaitProgressBar();
                    TopFragment topFragment = (TopFragment)getParentFragment();
                    mTextViewTitle.setText(topFragment.getDemoNowPlayingFileName());
                }

                dismissGetDeviceStatusWaitDialog();
                break;

            default:
                break;
        }
    }

    /**
     * General Statusを要求
     */
    protected void requestGetGeneralStatus() {
        // Without the manager service nothing is requested and no 151 message follows.
        if (mBluetoothManagerService == null) {
            return;
        }
        if(!mMaxApplication.isDemonstration()) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
        }else {
            // Demonstration mode posts 151 with a null object, which the handler's guard ignores.
            sendHandlerMessage(151, null);
        }
    }

    /**
     * Device Status取得要求
     */
    protected void requestGetDeviceStatus() {
        // Without the manager service neither a reconnect nor a request is attempted.
        if (mBluetoothManagerService == null) {
            return;
        }

        // While SPP is down, command 1 is remembered for requestReconnectCommand to replay after
        // reconnecting, and connectDevice is queued on mHandler so that it runs after this call
        // returns.
        if (!mBluetoothManagerService.isConnectedSpp()) {
            // Reconnect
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
        // When the dialog times out after 15000 ms, onTimeoutWaitDialog shows the
        // cannot-get-device-status alert.
        dismissGetDeviceStatusWaitDialog();
        mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false,
                15000L, this);
        mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
    }


    /**
     * Event Status設定要求
     */
    protected void requestSetEventStatus() {
        // Sends the five cached values in this order: play mode, volume, selector, play status,
        // repeat; the byte casts keep only the low 8 bits of each.
        if(!mMaxApplication.isDemonstration()) {
            if (mBluetoothManagerService == null) {
                return;
            }
            if (!mBluetoothManagerService.isConnectedSpp()) {
                // Reconnect
                dismissLastCommandDialog();
                // The five values are stored with command 25, but requestReconnectCommand replays
                // by calling this method again, which rebuilds the payload from the fields as they
                // are then.
                mReConnectLastCommand = new CommandData(25, mCurrentPlayMode, mCurrentVolume, mCurrentSelector, mCurrentPlaystatus, mCurrentRepeat);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice();
                    }
                });
                return;
            }
            dismissGetDeviceStatusWaitDialog();
            mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false, 15000L, this);
            mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
            byte[] arg = new byte[]{(byte) mCurrentPlayMode, (byte) mCurrentVolume, (byte) mCurrentSelector, (byte) mCurrentPlaystatus, (byte) mCurrentRepeat};
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetEventStatus, arg);
        }else {
            // Demonstration mode skips the device and goes straight to the 153 redraw.
            sendHandlerMessage(153, null);
        }
    }

    /**
     * Null-safe and clears the reference, so calling it twice is harmless.
     */
    protected void dismissGetDeviceStatusWaitDialog() {
        if (mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }

    //-----------------------------------------------------------------------------
    // Member to control Notify Latest Condition
    //-----------------------------------------------------------------------------
    /**
     * Notify Max Latest Condition読み込み表示
     */
    protected void showNotifyLatestConditionWaitProgressBar() {
        // Both show and hide pass index 3 to MainActivity's title bar and do nothing in
        // demonstration mode.
        if(!mMaxApplication.isDemonstration()) {
            ((MainActivity) getActivity()).showPartsOnTitleBar(3);
        }
    }

    /**
     * Notify Max Latest Condition読み込み非表示
     */
    protected void hideNotifyLatestConditionWaitProgressBar() {
        if(!mMaxApplication.isDemonstration()) {
            ((MainActivity) getActivity()).hidePartsOnTitleBar(3);
        }
    }

    /* ------------
     * WaitDialogFragment timeout
     * ------------
     */
    protected WaitDialogFragment mGetDeviceStatusWaitDialog;

    /**
     * Only the device-status wait dialog is handled; timeouts of other wait dialogs, such as the
     * reconnect one, fall through with no action. Any earlier timeout alert is replaced.
     */
    @Override
    public void onTimeoutWaitDialog(String tagName) {
        if (tagName.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_cannot_get_device_status),
                    0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
    }

    /**
     * Cancelling a wait dialog needs no action here.
     */
    @Override
    public void onCancelWaitDialog(String tagName) {

    }

    /**
     * Null-safe and clears the reference so the next timeout alert starts from an empty slot.
     */
    protected void dismissTimeoutAlertDialog() {
        if (mTimeOutAlertDialog != null) {
            mTimeOutAlertDialog.dismiss();
            mTimeOutAlertDialog = null;
        }
    }

    //------------------------------------------------------------------------------
    // Recover communication
    //------------------------------------------------------------------------------
    //ダイアログメンバ変数,コンストラクタ
    protected AlertDialogFragment mTimeOutAlertDialog;
    protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";
    /**
     * Tag of the 60-second wait dialog shown while connectDevice reconnects.
     */
    protected static final String TAG_CONNECT_WAIT_DIALOG = "GuestReConnectDialog";
    protected static final String TAG_RE_CONNECT_FAIL_DIALOG = "ReConnectFailDialog";
    protected static final String TAG_DEMO_WAIT_DIALOG = "DemoWaitDialog";

    /**
     * A command id and up to five int arguments kept for replay after reconnecting; this class
     * uses id 1 (get device status) and 25 (set event status).
     */
    protected static class CommandData {
        private int mmCommand = 0;
        private int[] mmArguments = null;

        /**
         * With this constructor mmArguments stays null, so no arguments may be read back from such
         * a command.
         */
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

        public CommandData(int command, int arg1, int arg2, int arg3, int arg4, int arg5) {
            mmCommand = command;
            mmArguments = new int[5];
            mmArguments[0] = arg1;
            mmArguments[1] = arg2;
            mmArguments[2] = arg3;
            mmArguments[3] = arg4;
            mmArguments[4] = arg5;
        }

        public int getCommand() {
            return mmCommand;
        }

        public int getArgumetCount() {
            return mmArguments.length;
        }

        /**
         * An index at or past the end returns -1; example: with five arguments, index 5 gives -1.
         * A negative index is not checked.
         */
        public int getArgument(int index) {
            if (index >= mmArguments.length) {
                return -1;
            }
            return mmArguments[index];
        }
    }
    /**
     * Pending command replayed by requestReconnectCommand; set only while SPP was found
     * disconnected.
     */
    protected CommandData mReConnectLastCommand;
    /**
     * Wait dialog with a 60000 ms timeout shown while reconnecting.
     */
    protected WaitDialogFragment mReConnectWaitDialog;
    /**
     * Only command 1 owns a dialog to close (the device-status wait dialog); any other id leaves
     * dialogs alone.
     */
    protected void dismissLastCommandDialog() {
        if (mReConnectLastCommand == null) {
            return;
        }
        int command = mReConnectLastCommand.getCommand();

        switch (command) {
            case 1:
                dismissGetDeviceStatusWaitDialog();
                break;
        }
    }
    /**
     * デバイス接続処理
     */
    protected void connectDevice() {
        // With no manager service the fragment falls back to disconnectBluetoothSppAction instead
        // of trying to reconnect.
        if (mBluetoothManagerService == null) {
            disconnectBluetoothSppAction();
            return;
        }
        mReConnectWaitDialog = WaitDialogFragment.newInstance(
                false, 60000L, this);
        mReConnectWaitDialog.show(getFragmentManager(), TAG_CONNECT_WAIT_DIALOG);

        // After a 1500 ms delay, a device that is already bonded gets an SPP connect and one that
        // is not gets a bond request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is done when the fragment has left its activity before the delay expires.
                if (getActivity() == null) {
                    return;
                }
                MaxBluetoothDevice device = ((MainActivity)getActivity()).getTargetDevice();
                if (mBluetoothManagerService.hasBondedDevice(device.getAddress())) {
                    mBluetoothManagerService.connectSpp(device.getAddress());
                }else {
                    mBluetoothManagerService.createBondDevice(device.getAddress());
                }
            }
        }, 1500);

    }

    /**
     * Replays the stored command and then forgets it; an unknown id returns early, so that command
     * stays stored.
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

            case 25:
                requestSetEventStatus();
                break;

            default:
                return;
        }
        mReConnectLastCommand = null;
    }


    /**
     * Sets Defines.setControlAct(false), undoing onResume, and unregisters the latest-condition
     * listener only when the application holds stored condition data.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(DEBUG, TAG, "onPause");
        Defines.setControlAct(false);
        RetNotifyLatestConditionData data = mMaxApplication.getNotifyLatestConditionData();
        if (data != null) {
            ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
        }
    }

    /**
     * Runs on every resume; setting a listener again replaces the previous one, so listeners are
     * not stacked. The play mode button gets its own listener that opens the dialog.
     */
    private void addLinstener() {
        mPlaybtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mPrevBtn.setOnLongClickListener(this);
        mNextBtn.setOnLongClickListener(this);
        mVolumeDownBtn.setOnClickListener(this);
        mVolumeUpBtn.setOnClickListener(this);
        mVolumeDownBtn.setOnLongClickListener(this);
        mVolumeUpBtn.setOnLongClickListener(this);
        mPlayModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayModeDialog();
            }
        });
    }

    /* MainActivity.Fragment action listener */
    @Override
    public boolean receiveDispatchKeyEvent(KeyEvent event) {
        // Volume keys change the volume once per ACTION_DOWN (key repeats included) and return
        // true for both down and up; every other key returns false.
        boolean ret = false;
        switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        setVolumeValue(VOLUME_UP);
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        setVolumeValue(VOLUME_DOWN);
                        ret = true;
                        break;
                }
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        ret =true;
                        break;
                }
                break;
        }
        return ret;
    }
    /*************************************************************************
     * Selector Menu ALert Dialog
     ***************************************************************************/


    private String getTitle(int selector){

        // Maps selector ids to display strings: 2 internal memory, 3 USB A, 4 USB or USB B
        // depending on whether the model has a single USB port; any other id gives the music
        // player title.
        switch (selector){
            case 2:
                return getString(R.string.im);
            case 3:
                return getString(R.string.usb_a);
            case 4:
                if(CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())){
                    return getString(R.string.usb);
                }else {
                    return getString(R.string.usb_b);
                }
            default:
                break;
        }

        return getString(R.string.ms_1_4_music_player);
    }
    /**
     * Checks run in this order: jukebox active, USB source without a device, selector mismatch
     * (mismatch comes first in case 151). On an error, notifications are stopped and an alert
     * shown; otherwise fields are updated and the caller draws play state and volume.
     */
    private void updateMusicInfo(RetNotifyLatestConditionData retNotifyLatestConditionData) {
        // check parameters
        if (retNotifyLatestConditionData == null) {
            return;
        }

        String message = null;
        String title = null;
        String tag = null;

        int errorCode = 0;
        int jukeBox = retNotifyLatestConditionData.getJukeBox();
        int usb = retNotifyLatestConditionData.getUSB();
        int selector = retNotifyLatestConditionData.getSelector();



        if (jukeBox == 1) {
            title = getString(R.string.ms_6_1_jukebox_status_title);
            message = getString(R.string.ms_6_1_jukebox_status);
            tag = TAG_JUKEBOX_STATUS_DIALOG;
            errorCode = 1;
        }

        // The USB test compares title strings: selector 3 gives usb_a and selector 4 gives usb or
        // usb_b, so only those two selectors with a USB value of 0 match.
        if (errorCode == 0 && (getTitle(selector).equals(getString(R.string.usb_a))|| getTitle(selector).equals(getString(R.string.usb_b))||
                getTitle(selector).equals(getString(R.string.usb)))&&usb == 0) {
            message = getString(R.string.ms_6_1_genral_status_no_device);
            tag = TAG_NO_USB_DIALOG;
            errorCode = 1;
        }

        // Mismatch is checked last and only when no earlier error was found.
        if(errorCode == 0 && selector != mCurrentSelector){
            message = getString(R.string.ms_6_1_not_change_selector_mismatch);
            tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
            errorCode = 1;
        }



        // NotifyLatestConditionEnd is sent before the alert so that no further 159 messages redraw
        // underneath it.
        if (errorCode == 1) {
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionEnd, null);
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            mAlertDialog = AlertDialogFragment.newInstance(title, message, 0 ,this);
            mAlertDialog.show(getFragmentManager(), tag);
        }else {

            updatePlayMode(retNotifyLatestConditionData.getPlayMode(), retNotifyLatestConditionData.getRepeat());
            setRepeatTxtAndImageWithPlayMode();

            // The reported selector becomes current, so later reports are compared against it.
            mCurrentSelector = selector;


            if (getTitle(selector).equals(getString(R.string.im))) {
                mTextViewSelector.setText(getString(R.string.im));
            } else {
                mTextViewSelector.setText(getString(R.string.usb));
            }

            mCurrentFileName = retNotifyLatestConditionData.getFileName();
            setTitleName();
            mTextViewTitle.setText(mCurrentFileName);

            // Stored only; case 159 draws them right after this returns.
            mCurrentPlaystatus = retNotifyLatestConditionData.getPlayStatus();
            mCurrentVolume = retNotifyLatestConditionData.getVolume();
        }
    }
    /**
     * Returns 2 when no string matches, including null, since the comparison calls equals on the
     * resource string; usb and usb_b both give 4.
     */
    private int getSelectorId(String selector) {
        int id = 2;
        if (getString(R.string.im).equals(selector)) {
            id = 2;
        } else if (getString(R.string.usb_a).equals(selector)) {
            id = 3;
        } else if (getString(R.string.usb_b).equals(selector)||getString(R.string.usb).equals(selector)) {
            id = 4;
        }
        return id;
    }


    /**
     * Shows the icon for mCurrentNewPlayMode; a value outside 0 to 9 leaves the current icon
     * unchanged.
     */
    private void setRepeatTxtAndImageWithPlayMode(){


        switch(mCurrentNewPlayMode){
            case DEFINE_PLAY_MODE_1TRACK:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1track_play);
                break;
            case DEFINE_PLAY_MODE_1TRACK_REPEAT:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1track_repeat);
                break;
            case DEFINE_PLAY_MODE_1ALBUM:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1album_play);
                break;
            case DEFINE_PLAY_MODE_1ALBUM_RANDOM:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1album_random);
                break;
            case DEFINE_PLAY_MODE_1ALBUM_REPEAT:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1album_repeat);
                break;
            case DEFINE_PLAY_MODE_1ALBUM_RANDOM_REPEAT:
                mPlayModeBtn.setImageResource(R.drawable.playmode_1album_random_repeat);
                break;
            case DEFINE_PLAY_MODE_ALL_RANDOM:
                mPlayModeBtn.setImageResource(R.drawable.playmode_all_random);
                break;
            case DEFINE_PLAY_MODE_ALL_REPEAT:
                mPlayModeBtn.setImageResource(R.drawable.playmode_all_repeat);
                break;
            case DEFINE_PLAY_MODE_ALL_RANDOM_REPEAT:
                mPlayModeBtn.setImageResource(R.drawable.playmode_all_random_repeat);
                break;
            case DEFINE_PLAY_MODE_ALL:
                mPlayModeBtn.setImageResource(R.drawable.playmode_off);
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        // Set for every click routed here, including the volume buttons.
        Defines.setSongSelect(true);

        // Rew sends skip back (5) and Ff sends skip forward (4); long presses are handled
        // separately in onLongClick.
        if (v.getId() == R.id.ImageButtonPlayControlRew) {
            mCurrentPlaystatus = 5;
            notifyPlayStatusRemconCode(mCurrentPlaystatus);
        } else if (v.getId() == R.id.ImageButtonPlayControlPlay) {
            // Toggle example: status 0 (playing) becomes 1, the play icon is drawn and the
            // play/pause code is sent; from any other status it becomes 0 and the pause icon
            // shows.
            if (!isPlaying()) {
                mCurrentPlaystatus = 0;
            } else {
                mCurrentPlaystatus = 1;
            }
            notifyPlayStatusRemconCode(mCurrentPlaystatus);

            setPlayButton();
        } else if (v.getId() == R.id.ImageButtonPlayControlFf) {
            mCurrentPlaystatus = 4;
            notifyPlayStatusRemconCode(mCurrentPlaystatus);
        } else if (v.getId() == R.id.ImageButtonVolumeDown) {
            setVolumeValue(VOLUME_DOWN);
        } else if (v.getId() == R.id.ImageButtonVolumeUp) {
            setVolumeValue(VOLUME_UP);
        }
    }

    /**
     * Notify意図した処理へ要求Typeを送る。
     * @param pType Send Datas.
     */
    private void notifyPlayStatusRemconCode(int pType) {
        // Does nothing in demonstration mode. Play (0) and pause (1) both send the same play/pause
        // code and show the progress indicator until a latest condition arrives; 5 and 7 send skip
        // or search back, 4 and 6 skip or search forward. A null payload means this remote type
        // has no such code, and nothing is sent.
        if(!mMaxApplication.isDemonstration()) {
            RemoconButtonItem button = null;
            boolean sendingWaitNotifyLatestCondition = false;

            switch (pType) {
                case 0:
                case 1:
                    button = RemoconButtonItem.REMOCON_CODE_PLAY_PAUSE;
                    sendingWaitNotifyLatestCondition = true;
                    break;

                case 5:
                    button = RemoconButtonItem.REMOCON_CODE_SKIP_REW;
                    break;

                case 7:
                    button = RemoconButtonItem.REMOCON_CODE_SEARCH_REW;
                    break;

                case 4:
                    button = RemoconButtonItem.REMOCON_CODE_SKIP_FWD;
                    break;

                case 6:
                    button = RemoconButtonItem.REMOCON_CODE_SEARCH_FWD;
                    break;

                default:
                    break;
            }

            if (button != null) {
                byte[] cmd = button.getPayload(mRemoconType);
                if (cmd == null) {

                } else {
                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, cmd);
                    if (sendingWaitNotifyLatestCondition) {
                        showNotifyLatestConditionWaitProgressBar();
                    }
                }
            }
        }
    }

    /**
     * Volumeの値を設定する。
     * @param pType Send Datas.
     */
    private void setVolumeValue(int pType) {
        // Outside demonstration mode the cached volume moves by one within 0 to 50 and a code is
        // sent only when it changed; example: at 50, up changes nothing and sends nothing. The
        // display is redrawn in every case.
        if(!mMaxApplication.isDemonstration()) {
            RemoconButtonItem button = null;

            switch (pType) {
                case VOLUME_DOWN:
                    if (mCurrentVolume > 0) {
                        mCurrentVolume = mCurrentVolume - 1;
                        button = RemoconButtonItem.REMOCON_CODE_VOLUME_DOWN;
                    }

                    break;

                case VOLUME_UP:
                default:
                    if (mCurrentVolume < MAX_VOLUME) {
                        mCurrentVolume = mCurrentVolume + 1;
                        button = RemoconButtonItem.REMOCON_CODE_VOLUME_UP;
                    }

                    break;
            }

            if (button != null) {
                byte[] cmd = button.getPayload(mRemoconType);
                if (cmd == null) {

                } else {
                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, cmd);
                }
            }
        }else {
            // Demo volume is clamped to the same 0 to 50 range.
            if (pType ==VOLUME_UP) {
                if(DemoVolume < MAX_VOLUME) {
                    DemoVolume++;
                }
            }else {
                if(DemoVolume > 0) {
                    DemoVolume--;
                }
            }
        }
        setVolumeDisplay();
    }

    @Override
    public boolean onLongClick(View v) {
        // Each branch runs at once via post and reposts itself every 130 ms until the button is no
        // longer pressed. Returning true consumes the long click, so onClick is not called when
        // the button is released.
        if (v == mPrevBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mPrevBtn.isPressed()) {
                        return;
                    }
                    // Models for which isSkipSearchCombine is true repeat the skip code (5 or 4);
                    // other models repeat the search code (7 or 6).
                    if(isSkipSearchCombine(mMaxApplication.getModelName())){
                        mCurrentPlaystatus = 5;
                    }else{
                        mCurrentPlaystatus = 7;
                    }

                    notifyPlayStatusRemconCode(mCurrentPlaystatus);
                    mHandler.postDelayed(this, 130);
                }
            });
        } else if (v == mNextBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mNextBtn.isPressed()) {
                        return;
                    }
                    if(isSkipSearchCombine(mMaxApplication.getModelName())){
                        mCurrentPlaystatus = 4;
                    }else{
                        mCurrentPlaystatus = 6;
                    }

                    notifyPlayStatusRemconCode(mCurrentPlaystatus);
                    mHandler.postDelayed(this, 130);
                }
            });
        } else if (v == mVolumeDownBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mVolumeDownBtn.isPressed()) {
                        return;
                    }
                    // Each repeat moves the volume by one step, about 7.7 steps per second at a
                    // 130 ms interval.
                    setVolumeValue(VOLUME_DOWN);
                    mHandler.postDelayed(this, 130);
                }
            });
        } else if (v == mVolumeUpBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mVolumeUpBtn.isPressed()) {
                        return;
                    }
                    setVolumeValue(VOLUME_UP);
                    mHandler.postDelayed(this, 130);
                }
            });
        }
        return true;
    }

    /**
     * Pause icon while playing (status 0), play icon otherwise.
     */
    private void setPlayButton() {
        if (isPlaying()) {
            mPlaybtn.setImageResource(R.drawable.r_pause_skip);
        } else {
            mPlaybtn.setImageResource(R.drawable.r_play);
        }
    }

    private boolean isPlaying() {
        // Only status 0 counts as playing; the skip and search codes 4 to 7 also read as not
        // playing.
        if (mCurrentPlaystatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: a non-empty model name with selector 2 shows the model name, then " : ", then the
     * internal memory title.
     */
    private void setTitleName(){
        if(mModelName.isEmpty()){
            mTextTopTitle.setText(getTitle(mCurrentSelector));
        }
        else{
            mTextTopTitle.setText(mModelName + " : " + getTitle(mCurrentSelector));
        }
    }
    @Override
    public void onClickAlertDialogPositive(String tag) {
        // The base class runs first; the device-status dialog retries, mismatch and no-USB open
        // the source selection, and jukebox opens the jukebox menu. Other tags only reach the base
        // class.
        super.onClickAlertDialogPositive(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            requestGetDeviceStatus();
            mAlertDialog = null;
        } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) || tag.equals(TAG_NO_USB_DIALOG)) {
            startSelecterChangeFragment();
            mAlertDialog = null;
        } else if (tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
            startJukeboxFragment();
            mAlertDialog = null;
        }
    }

    @Override
    public void onClickAlertDialogList(String tag, int selectedItem) {

            // Any list choice is taken as a play mode, since the play mode dialog is the only list
            // shown here; the icon changes before the device confirms the new mode.
            mCurrentNewPlayMode = selectedItem;
            mAlertDialog.dismiss();
            mAlertDialog = null;
            requestSetMainUnitSetting();
            setRepeatTxtAndImageWithPlayMode();
    }

    private void startSelecterChangeFragment(){
        // The parent's selector and last selector are both set to Build.MODEL, then the song tab
        // is reset and the "tabSource" tab is shown.
        TopFragment parentFragment = (TopFragment)getParentFragment();
        parentFragment.setSelector(Build.MODEL);
        parentFragment.setLastSelector(Build.MODEL);

        parentFragment.initSelectSongTab();
        parentFragment.setCurrentTab("tabSource");
    }

    private void startSelectSongTab(){
        // Passes the current source title to the parent as both its selector and last selector
        // before switching to the song tab.
        TopFragment parentFragment = (TopFragment)getParentFragment();
        parentFragment.setSelector(getTitle(mCurrentSelector));
        parentFragment.setLastSelector(getTitle(mCurrentSelector));

        parentFragment.switchSelectSongTab();
    }

    private void startJukeboxFragment() {
        try {
            // Built by reflection with arguments "menu" (the jukebox string resource id) and
            // "selector" (the current source title); any exception is printed and the screen stays
            // as it is.
            Fragment fragment = MusicSourceFragment.class.newInstance();

            if (fragment != null) {
                Bundle arg = new Bundle();
                arg.putInt("menu", R.string.ms_1_5_jukebox);
                arg.putString("selector",getTitle(mCurrentSelector));
                fragment.setArguments(arg);
                ((MainActivity) getActivity()).addContentsFragment(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVolumeDisplay() {

        // Demonstration mode shows DemoVolume; otherwise the cached device volume.
        if(mMaxApplication.isDemonstration()){
            mTextVolumeValue.setText(Integer.toString(DemoVolume));
        }
        else{
            mTextVolumeValue.setText(Integer.toString(mCurrentVolume));
        }

    }
    /**
     * Play Mode Dialogを表示
     */
    protected void showPlayModeDialog() {
        // Replaces any open alert with the play mode list, with the current combined mode
        // pre-selected.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        mAlertDialog = AlertDialogFragment.newInstance("Play Mode", null,
                3, playmodelist , mCurrentNewPlayMode, this);
        mAlertDialog.show(getFragmentManager(), TAG_PLAYMODE_DIALOG);
    }

    private void updatePlayMode(int playmode, int repet) {
        // Example: raw mode 1 with repeat 1 gives combined mode 2 and mPlaySetMode 0; raw modes
        // outside 0 to 4 give combined mode 0 and mPlaySetMode 1.
        mCurrentPlayMode = playmode;
        mCurrentRepeat = repet;
        getPlaymodeNewFormat(mCurrentPlayMode, mCurrentRepeat);

        switch (mCurrentPlayMode) {
            case 0:
            case 2:
                if (mCurrentRepeat == 0) {
                    mPlaySetMode = 1;
                } else {
                    mPlaySetMode = 2;
                }
                break;
            case 1:
                if (mCurrentRepeat == 0) {
                    mPlaySetMode = 1;
                } else {
                    mPlaySetMode = 0;
                }
                break;
            case 3:
            case 4:
                if (mCurrentRepeat == 0) {
                    mPlaySetMode = 3;
                } else {
                    mPlaySetMode = 4;
                }
                break;
            default:
                mPlaySetMode = 1;
                break;
        }
    }

    /**
     * Raw mode 3 is all-random and 4 is album-random; example: (4, 1) gives
     * DEFINE_PLAY_MODE_1ALBUM_RANDOM_REPEAT, which is 6. Any other raw mode maps to all-play with
     * repeat off.
     */
    private void getPlaymodeNewFormat(int playmode, int repet) {
        mCurrentPlayMode = playmode;
        mCurrentRepeat = repet;

        switch (mCurrentPlayMode) {
            case 0:
                if (mCurrentRepeat == 0) {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_ALL;
                } else {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_ALL_REPEAT;
                }
                break;
            case 1:
                if (mCurrentRepeat == 0) {

                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1TRACK;
                } else {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1TRACK_REPEAT;
                }
                break;
            case 2:
                if (mCurrentRepeat == 0) {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1ALBUM;
                } else {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1ALBUM_REPEAT;
                }
                break;
            case 4:
                if (mCurrentRepeat == 0) {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1ALBUM_RANDOM;
                } else {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_1ALBUM_RANDOM_REPEAT;
                }
                break;
            case 3:
                if (mCurrentRepeat == 0) {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_ALL_RANDOM;
                } else {
                    mCurrentNewPlayMode = DEFINE_PLAY_MODE_ALL_RANDOM_REPEAT;
                }
                break;
            default:
                mCurrentNewPlayMode = DEFINE_PLAY_MODE_ALL;
                break;
        }
    }

    private void requestSetMainUnitSetting() {
        // arg[0] is always 0x04; arg[1] is the raw play mode and arg[2] the repeat flag, the
        // inverse of getPlaymodeNewFormat. Example: combined mode 6 gives {0x04, 0x04, 0x01}. A
        // value outside 0 to 9 leaves both bytes 0, the same as all-play.
        byte[] arg = new byte[3];
        arg[0] = 0x04;
        switch(mCurrentNewPlayMode){
            case DEFINE_PLAY_MODE_1TRACK:
                arg[1] = 0x01;
                arg[2] = 0x00;
                break;
            case DEFINE_PLAY_MODE_1TRACK_REPEAT:
                arg[1] = 0x01;
                arg[2] = 0x01;
                break;
            case DEFINE_PLAY_MODE_ALL:
                arg[1] = 0x00;
                arg[2] = 0x00;
                break;
            case DEFINE_PLAY_MODE_1ALBUM:
                arg[1] = 0x02;
                arg[2] = 0x00;
                break;
            case DEFINE_PLAY_MODE_1ALBUM_RANDOM:
                arg[1] = 0x04;
                arg[2] = 0x00;
                break;
            case DEFINE_PLAY_MODE_1ALBUM_REPEAT:
                arg[1] = 0x02;
                arg[2] = 0x01;
                break;
            case DEFINE_PLAY_MODE_1ALBUM_RANDOM_REPEAT:
                arg[1] = 0x04;
                arg[2] = 0x01;
                break;
            case DEFINE_PLAY_MODE_ALL_RANDOM:
                arg[1] = 0x03;
                arg[2] = 0x00;
                break;
            case DEFINE_PLAY_MODE_ALL_REPEAT:
                arg[1] = 0x00;
                arg[2] = 0x01;
                break;
            case DEFINE_PLAY_MODE_ALL_RANDOM_REPEAT:
                arg[1] = 0x03;
                arg[2] = 0x01;
                break;
        }
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetMainUnitSetting, arg);
        // The progress indicator stays until a latest condition (159) reports the applied mode.
        showNotifyLatestConditionWaitProgressBar();
    }


    /**
     * True for the 2018 and 2020 model groups as judged by CheckModelUtil; it decides whether long
     * presses repeat skip or search codes.
     */
    private boolean isSkipSearchCombine(int modelType){
        if(CheckModelUtil.isMaxDevice2018(modelType)||CheckModelUtil.isMaxDevice2020(modelType)){
            return true;
        }else {
            return false;
        }
    }

}
