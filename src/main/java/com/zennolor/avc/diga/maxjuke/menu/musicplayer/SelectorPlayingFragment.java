/*
 * Runs a playback screen for a player reached over a Bluetooth SPP link. It shows the selected
 * source, the file name, the play state and the repeat/shuffle state, and it turns button presses
 * and volume keys into remote-control payloads. Replies from the Bluetooth service come in through
 * two listeners and become Handler messages keyed by payload byte 1, and handlerMessageAction
 * handles them on the Handler's thread. Each resume sends a general-status request, and only when
 * its selector matches the one taken from the parent TopFragment does the screen subscribe to
 * latest-condition notifications, which then keep the fields and views current. In demonstration
 * mode nothing is sent and the views are filled from the parent fragment.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.app.Activity;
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
 * Click events from play, prev, next and both volume buttons come here, and long clicks from prev,
 * next and both volume buttons. The repeat and random buttons get their own anonymous listeners in
 * addLinstener.
 */
public class SelectorPlayingFragment extends MaxFragment implements
        View.OnClickListener, View.OnLongClickListener, WaitDialogFragment.OnWaitDialogListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "SelectorPlayingFragment";

    protected MaxApplication mMaxApplication;
    private String mCurrentFileName;
    private ImageButton mRepeatBtn;
    private ImageButton mRandamBtn;
    private ImageButton mPrevBtn;
    private ImageButton mPlaybtn;
    private ImageButton mNextBtn;
    private TextView mTextTopTitle;
    private TextView mTextViewTitle;
    private TextView mTextViewSelector;
    private ImageButton mVolumeDownBtn;
    private ImageButton mVolumeUpBtn;

    /**
     * Prefix for the top title, set in onCreate; when empty, setTitleName shows only the selector
     * title.
     */
    private String mModelName = "";

    /**
     * Picks which payload variant RemoconButtonItem.getPayload returns; fixed once in onCreate
     * from model index and region.
     */
    private int mRemoconType = 0;

    /**
     * Compared in handler case 153 with the result byte taken from an event-status reply; any
     * other value counts as failure.
     */
    private static final int RET_SUCCESS = 0;
    private static final int RET_FAIL = 1;

    /**
     * These five fields copy the device state from status replies, and requestSetEventStatus packs
     * them in this order: play mode, volume, selector, play status, repeat.
     */
    private int mCurrentPlayMode;
    private int mCurrentRepeat;
    /**
     * isPlaying treats 0 as playing, and notifyPlayStatusRemconCode maps 0, 1, 4, 5, 6 and 7 to
     * remote items.
     */
    private int mCurrentPlaystatus;
    private int mCurrentVolume;
    private int mCurrentSelector;
    /**
     * Holds one alert at a time: each new alert dismisses the previous one, and a positive click
     * clears the reference.
     */
    private AlertDialogFragment mAlertDialog;

    protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";

    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    protected WaitDialogFragment mGetDeviceStatusWaitDialog;

    protected AlertDialogFragment mTimeOutAlertDialog;
    protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";

    protected static final String TAG_CONNECT_WAIT_DIALOG = "GuestReConnectDialog";
    protected WaitDialogFragment mReConnectWaitDialog;
    /**
     * Command to replay once the SPP link is back; requestReconnectCommand acts only on codes 1
     * and 25.
     */
    protected CommandData mReConnectLastCommand;

    protected static final String TAG_DEMO_WAIT_DIALOG = "DemoWaitDialog";
    protected static final String TAG_RE_CONNECT_FAIL_DIALOG = "ReConnectFailDialog";


    /**
     * Records a command code plus zero to five int arguments so that a request made while
     * disconnected can be rebuilt later.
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
         * An index at or past the argument count gives -1, so getArgument(2) on two-argument data
         * returns -1.
         */
        public int getArgument(int n) {
            if (n >= mmArguments.length) {
                return -1;
            }
            return mmArguments[n];
        }
    }

    /**
     * Volume-up is sent only while mCurrentVolume is below this; at 50 the press is dropped.
     */
    private static final int MAX_VOLUME = 50;

    private static final int VOLUME_DOWN = -1;
    private static final int VOLUME_UP = 1;

    /**
     * Combined repeat/shuffle state from 0 to 5: 0–2 have shuffle off and 3–5 have shuffle on.
     * Modes 1 and 3 show plain repeat-all, 2 and 4 show highlighted repeat-all, and 0 and 5 show
     * highlighted repeat-one.
     */
    private int mPlaySetMode;

    /**
     * Replaced in onCreate; a no-argument Handler binds to the looper of the thread that creates
     * it, which is the main thread for lifecycle callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the model index and region once; they decide the title prefix and the remote type.
        mMaxApplication = (MaxApplication) getActivity().getApplication();
        int modelName = mMaxApplication.getModelName();
        int region = mMaxApplication.getRegion();
        mModelName = mMaxApplication.getModelNameString(modelName);
        // Maps the model index, and for some models the region, to a remote type. For example,
        // model 32 gives 8 in region 3, 13 in region 13 and 7 elsewhere, and any index not listed
        // gives 0.
        switch (modelName) {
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
            case 20:
            case 27:
            case 35:
                mRemoconType = 2;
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
            case 32:
                if (region == 3) {
                    mRemoconType = 8;
                } else if (region == 13) {
                    mRemoconType = 13;
                } else {
                    mRemoconType = 7;
                }
                break;
            case 40:
            case 41:
                // Models 40 and 41 use type 10 in regions 3, 14, 1, 8 and 2, and type 11 in every
                // other region.
                if (region == 3 || region == 14 || region == 1 || region == 8 || region == 2) {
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
            case 46:
            // Models 46, 47, 49 and 50 share type 14 with 45 and 48, except in region 3, where
            // they use 15.
            case 47:
            case 49:
            case 50:
                if (region == 3) {
                    mRemoconType = 15;
                } else {
                    mRemoconType = 14;
                }
                break;
            default:
                mRemoconType = 0;
                break;
        }

        // Messages queued by sendHandlerMessage are dropped once getActivity() returns null.
        // Runnables passed to post or postDelayed run directly and skip this check.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                handlerMessageAction(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners are attached on each onResume through addLinstener
        // and removed in onDestroy.
        View v = inflater.inflate(R.layout.playinfo_selector, container, false);
        mPlaybtn = (ImageButton) v.findViewById(R.id.ImageButtonPlayControlPlay);
        mPrevBtn = (ImageButton) v.findViewById(R.id.ImageButtonPlayControlRew);
        mNextBtn = (ImageButton) v.findViewById(R.id.ImageButtonPlayControlFf);
        mRepeatBtn = (ImageButton) v.findViewById(R.id.ButtonRepeat);
        mRandamBtn = (ImageButton) v.findViewById(R.id.ButtonRandam);
        mTextTopTitle = (TextView) v.findViewById(R.id.TextViewTopTitle);
        mTextViewTitle = (TextView) v.findViewById(R.id.TextViewTitle);
        mTextViewSelector = (TextView) v.findViewById(R.id.selector_text);
        mVolumeDownBtn = (ImageButton) v.findViewById(R.id.ImageButtonVolumeDown);
        mVolumeUpBtn = (ImageButton) v.findViewById(R.id.ImageButtonVolumeUp);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the key and Bluetooth-state listeners with MainActivity. The latest-condition
        // listener is added later, only after a matching general-status reply.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

        TopFragment topFragment = (TopFragment) getParentFragment();

        // Routes general and event status replies to receiveGeneralStatus and receiveEventStatus,
        // which turn them into Handler messages.
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
            mBluetoothManagerService.setMaxSppProtocolEventStatusListener(maxSppProtocolEventStatusListener);
        }
        // getSelectorId turns the parent's last selector title into 2, 3 or 4; an unknown title
        // gives 2.
        mCurrentSelector = getSelectorId(topFragment.getLastSelector());
        // In demo mode the screen is filled locally: selector text, play status 0, mode 1. Message
        // 159 with null is then posted so that the handler's demo branch sets the demo file name
        // from TopFragment.
        if (mMaxApplication.isDemonstration()) {
            setTitleName();
            if (topFragment.getLastSelector().equals(getString(R.string.im))) {
                mTextViewSelector.setText(getString(R.string.im));
            } else {
                mTextViewSelector.setText(getString(R.string.usb));
            }
            mCurrentPlaystatus = 0;
            setPlayButton();
            mPlaySetMode = 1;
            setRepeatTxtAndImageWithPlayMode();

            // Does nothing in demo mode, because both progress methods check isDemonstration
            // first.
            showNotifyLatestConditionWaitProgressBar();
            sendHandlerMessage(159, null);
        }

    }

    /**
     * Hands raw event-status payloads to receiveEventStatus; its result reaches handler case 153.
     */
    MaxBluetoothManagerService.IMaxSppProtocolEventStatusListener maxSppProtocolEventStatusListener =
            new MaxBluetoothManagerService.IMaxSppProtocolEventStatusListener() {
                @Override
                public void retEventStatus(byte[] payload) {
                    receiveEventStatus(payload);
                }
            };

    /**
     * Hands raw general-status payloads to receiveGeneralStatus; its result reaches handler case
     * 151.
     */
    MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener =
            new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
                @Override
                public void retGeneralStatus(byte[] payload) {
                    receiveGeneralStatus(payload);
                }
        };

    /**
     * Checks the callback data only for null, then sends the application's stored latest-condition
     * data, which may itself be null, with code 159.
     */
    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener =
            new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {
                @Override
                public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData data) {
                    if (data == null) {
                        MyLog.d(DEBUG, TAG, "notifyLatestCondition : invalid argument");
                        return;
                    }
                    if (mMaxApplication != null) {
                        RetNotifyLatestConditionData latestConditionData = mMaxApplication.getNotifyLatestConditionData();
                        sendHandlerMessage(159, latestConditionData);
                    }
                }

                @Override
                public void onNotifyMaxLatestConditionEndFragmentAction() {
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are re-attached on every resume, so a click during a paused period is not lost
        // after resume.
        addLinstener();
        Defines.setControlAct(true);
        // Outside demo mode each resume starts the general-status exchange that ends in handler
        // case 151.
        if ((mMaxApplication != null) && !mMaxApplication.isDemonstration()) {
            requestGetGeneralStatus();
        }

        showNotifyLatestConditionWaitProgressBar();
    }

    /**
     * In demo mode this posts 151 with null, and handler case 151 does nothing in demo mode.
     */
    protected void requestGetGeneralStatus() {
        if (mBluetoothManagerService == null) {
            return;
        }

        if (!mMaxApplication.isDemonstration()) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
        } else {
            sendHandlerMessage(151, null);
        }
    }

    protected void requestGetDeviceStatus() {
        if (mBluetoothManagerService == null) {
            return;
        }

        // With the link down, the request is saved as command 1 and connectDevice is posted;
        // requestReconnectCommand can replay it afterwards.
        if (!mBluetoothManagerService.isConnectedSpp()) {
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

        dismissGetDeviceStatusWaitDialog();
        // Dismisses any earlier wait dialog first so only one is tracked. A 15000 ms timeout leads
        // to onTimeoutWaitDialog showing the cannot-get-status alert.
        mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false,
                15000L, this);
        mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
    }


    /**
     * Sends the five current state values as one byte each; the cast keeps the low 8 bits, so
     * volume 20 goes as byte 20. In demo mode 153 with null is posted instead, and the handler's
     * demo branch only refreshes the views.
     */
    protected void requestSetEventStatus() {
        if (!mMaxApplication.isDemonstration()) {
            if (mBluetoothManagerService == null) {
                return;
            }

            if (!mBluetoothManagerService.isConnectedSpp()) {
                dismissLastCommandDialog();
                // Saves the same five values as arguments so that command 25 can be rebuilt after
                // reconnecting.
                mReConnectLastCommand = new CommandData(25, mCurrentPlayMode,
                        mCurrentVolume, mCurrentSelector, mCurrentPlaystatus, mCurrentRepeat);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice();
                    }
                });
                return;
            }
            dismissGetDeviceStatusWaitDialog();
            mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false,
                    15000L, this);
            mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);

            // Byte order must match the layout shown: play mode, volume, selector, play status,
            // repeat.
            byte[] payload = new byte[5];
            payload[0] = (byte) mCurrentPlayMode;
            payload[1] = (byte) mCurrentVolume;
            payload[2] = (byte) mCurrentSelector;
            payload[3] = (byte) mCurrentPlaystatus;
            payload[4] = (byte) mCurrentRepeat;
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetEventStatus, payload);

        } else {
            sendHandlerMessage(153, null);
        }
    }

    /**
     * Safe to call when no dialog is shown; clears the reference so that a later dismiss is a
     * no-op.
     */
    protected void dismissGetDeviceStatusWaitDialog() {
        if (mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the title-bar indicator and removes all three MainActivity listeners, including
        // the latest-condition one added by case 151.
        hideNotifyLatestConditionWaitProgressBar();

        ((MainActivity) getActivity()).removeFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
    }

    @Override
    public void onDestroy() {
        MyLog.i(DEBUG, TAG, "onDestroy start");
        super.onDestroy();
        // Unhooks the button listeners; any exception is caught and printed so that onDestroy
        // still reaches its end log.
        try {

            mPrevBtn.setOnLongClickListener(null);
            mNextBtn.setOnLongClickListener(null);
            mPrevBtn.setOnClickListener(null);
            mNextBtn.setOnClickListener(null);
            mRepeatBtn.setOnClickListener(null);
            mRandamBtn.setOnClickListener(null);
            mPlaybtn.setOnClickListener(null);
            mVolumeDownBtn.setOnLongClickListener(null);
            mVolumeUpBtn.setOnLongClickListener(null);
            mVolumeDownBtn.setOnClickListener(null);
            mVolumeUpBtn.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.i(DEBUG, TAG, "onDestroy end");
    }

    protected void receiveGeneralStatus(byte[] payload) {
        if (payload == null) {
            MyLog.d(DEBUG, TAG, "receiveGeneralStatus : invalid argument");
            return;
        }

        // Uses payload byte 1 as the message code, read unsigned: a byte of -105 becomes 151 and
        // reaches the general-status case.
        RetGeneralStatus generalStatus = new RetGeneralStatus(payload);
        sendHandlerMessage(payload[1] & 0xff, generalStatus);
    }

    protected void receiveEventStatus(byte[] payload) {
        if (payload == null) {
            MyLog.d(DEBUG, TAG, "receiveGeneralStatus : invalid argument");
            return;
        }
        // Uses byte 1 as the code and byte 4, unsigned and boxed as an Integer, as the object;
        // case 153 reads that Integer as the result.
        sendHandlerMessage(payload[1] & 0xff, payload[4] & 0xff);
    }

    /**
     * Uses only byte 1 of the payload. The data sent is the application's stored latest-condition
     * record, and nothing is sent when that record is null.
     */
    protected void receiveLatestCondition(byte[] payload) {
        if (payload == null) {
            MyLog.d(DEBUG, TAG, "receiveGeneralStatus : invalid argument");
            return;
        }

        if (mMaxApplication != null) {
            RetNotifyLatestConditionData latestConditionData = mMaxApplication.getNotifyLatestConditionData();
            if (latestConditionData != null) {
                sendHandlerMessage(payload[1] & 0xff, latestConditionData);
            }
        }
    }

    /**
     * Queues the event on mHandler, so handling always runs on the Handler's thread no matter
     * which thread calls this; events are dropped while mHandler is null.
     */
    protected synchronized void sendHandlerMessage(int event, Object object) {
        if (mHandler == null) {
            return;
        }

        Message message = new Message();
        message.what = event;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    /**
     * Codes handled are 153 (event-status result), 151 (general status) and 159 (latest
     * condition); every other code is ignored.
     */
    protected synchronized void handlerMessageAction(Message msg) {
        switch (msg.what) {
            case 153: {
                if (!mMaxApplication.isDemonstration()) {
                    // Unboxes the result that receiveEventStatus stored, the unsigned payload byte
                    // 4.
                    int result = ((Integer) msg.obj);
                    if (result == RET_SUCCESS) {
                        dismissGetDeviceStatusWaitDialog();
                        updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                        setRepeatTxtAndImageWithPlayMode();
                        setPlayButton();
                    } else {
                        // Any non-zero result sends the device-status request again, which opens a
                        // fresh 15 s wait dialog or reconnects first.
                        requestGetDeviceStatus();
                    }
                } else {
                    // In demo mode 153 comes with a null object, so the views are refreshed from
                    // the current fields without reading a result.
                    updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                    setRepeatTxtAndImageWithPlayMode();
                    setPlayButton();
                }

                break;
            }

            case 151: {
                if (!mMaxApplication.isDemonstration()) {
                    RetGeneralStatus generalStatus = (RetGeneralStatus) msg.obj;

                    int newSelector = generalStatus.getSelector();
                    int selector = this.mCurrentSelector;
                    String title = null;
                    String message = null;

                    // Removes any earlier alert so that at most one of these dialogs is showing.
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }

                    // A one-pass block: break after a jukebox or no-USB dialog skips the state
                    // copy and the notify subscription, while the progress hide after the loop
                    // still runs.
                    do {
                        if (newSelector == selector) {
                            // The jukebox check comes before the USB check, so a reply with
                            // jukebox 1 shows only the jukebox dialog.
                            if (generalStatus.getJukeBox() == 1) {
                                title = getString(R.string.ms_6_1_jukebox_status_title);
                                message = getString(R.string.ms_6_1_jukebox_status);
                                mAlertDialog = AlertDialogFragment.newInstance(title, message,
                                        0, this);
                                mAlertDialog.show(getFragmentManager(), TAG_JUKEBOX_STATUS_DIALOG);
                                break;
                            } else if (generalStatus.getUSB() == 0) {
                                // The no-USB alert applies only to selectors 3 and 4; with
                                // selector 2, USB 0 does not stop the update.
                                if ((selector == 3) || (selector == 4)) {
                                    message = getString(R.string.ms_6_1_genral_status_no_device);
                                    mAlertDialog = AlertDialogFragment.newInstance(title, message, 0, this);
                                    mAlertDialog.show(getFragmentManager(), TAG_NO_USB_DIALOG);
                                    break;
                                }
                            }
                            // Copies six values from the reply; these fields are the source later
                            // used by requestSetEventStatus and the UI refresh.
                            this.mCurrentSelector = generalStatus.getSelector();
                            this.mCurrentPlayMode = generalStatus.getPlayMode();
                            this.mCurrentRepeat = generalStatus.getRepeat();
                            this.mCurrentFileName = generalStatus.getFileName();
                            this.mCurrentPlaystatus = generalStatus.getPlayStatus();
                            this.mCurrentVolume = generalStatus.getVolume();

                            setTitleName();

                            // Selector text is the im string for selector 2 and the usb string for
                            // every other selector.
                            if (getTitle(mCurrentSelector).equals(getString(R.string.im))) {
                                mTextViewSelector.setText(getString(R.string.im));
                            } else {
                                mTextViewSelector.setText(getString(R.string.usb));
                            }
                            mTextViewTitle.setText(mCurrentFileName);
                            updatePlayMode(this.mCurrentPlayMode, this.mCurrentRepeat);
                            setRepeatTxtAndImageWithPlayMode();
                            setPlayButton();

                            ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                            // The latest-condition listener is registered just before this start
                            // command is sent, so notifications produced in reply find it in
                            // place.
                            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
                        } else {
                            // A selector other than the one chosen in TopFragment gets a dialog
                            // with no title; its positive button leads to the selector screen.
                            message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                            mAlertDialog = AlertDialogFragment.newInstance(title, message, 0, this);
                            mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);

                        }

                    } while (false);
                    hideNotifyLatestConditionWaitProgressBar();
                }
                break;
            }

            case 159: {

                // updateMusicInfo may show a dialog and return early, and the mode and play button
                // are then redrawn from the unchanged fields.
                if (!mMaxApplication.isDemonstration()) {
                    hideNotifyLatestConditionWaitProgressBar();
                    updateMusicInfo((RetNotifyLatestConditionData) msg.obj);
                    updatePlayMode(mCurrentPlayMode, mCurrentRepeat);
                    setRepeatTxtAndImageWithPlayMode();
                    setPlayButton();
                } else {
                    hideNotifyLatestConditionWaitProgressBar();
                    // Demo mode reads the file name from TopFragment instead of the null message
                    // object.
                    TopFragment topFragment = (TopFragment) getParentFragment();
                    mTextViewTitle.setText(topFragment.getDemoNowPlayingFileName());

                }
                // Runs in both branches, so a pending 15 s device-status wait ends on any
                // latest-condition message.
                dismissGetDeviceStatusWaitDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows title-bar part 3 while a reply is awaited; cases 151 and 159 and onDestroyView hide it
     * again.
     */
    protected void showNotifyLatestConditionWaitProgressBar() {
        if (!mMaxApplication.isDemonstration()) {
            ((MainActivity) getActivity()).showPartsOnTitleBar(3);
        }
    }

    protected void hideNotifyLatestConditionWaitProgressBar() {
        if (!mMaxApplication.isDemonstration()) {
            ((MainActivity) getActivity()).hidePartsOnTitleBar(3);
        }
    }

    @Override
    public void onCancelWaitDialog(String tag) {
        // NOP
    }

    /**
     * Only a timeout of the device-status wait dialog raises an alert; a timeout of the reconnect
     * dialog is ignored here.
     */
    @Override
    public void onTimeoutWaitDialog(String tag) {

        if (tag.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG)) {

            dismissTimeoutAlertDialog();
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(
                    null,
                    getString(R.string.ms_6_1_cannot_get_device_status),
                    0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);

        }
    }

    protected void dismissTimeoutAlertDialog() {
        if (mTimeOutAlertDialog != null) {
            mTimeOutAlertDialog.dismiss();
            mTimeOutAlertDialog = null;
        }
    }

    /**
     * Replays the saved command after dismissing its wait dialog. An unknown code returns before
     * the field is cleared, so it stays stored.
     */
    protected void requestReconnectCommand() {
        if (mReConnectLastCommand == null) {
            return;
        }

        dismissLastCommandDialog();
        int cmd = mReConnectLastCommand.getCommand();
        switch (cmd) {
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
     * Only command 1 owns a wait dialog; every case reaches the shared break.
     */
    protected void dismissLastCommandDialog() {

        if (mReConnectLastCommand == null) {
            return;
        }


        switch (mReConnectLastCommand.getCommand()) {
            case 1:
                dismissGetDeviceStatusWaitDialog();
            default:
                break;
        }

    }

    /**
     * Without a service it falls back to disconnectBluetoothSppAction. Otherwise a 60000 ms wait
     * dialog covers the connection attempt.
     */
    protected void connectDevice() {

        if (mBluetoothManagerService == null) {
            disconnectBluetoothSppAction();
            return;
        }
        mReConnectWaitDialog = WaitDialogFragment.newInstance(false,
                60000L, this);
        mReConnectWaitDialog.show(getFragmentManager(), TAG_CONNECT_WAIT_DIALOG);

        // After 1500 ms a device that is already bonded gets connectSpp and any other device gets
        // createBondDevice, both by the target device's address.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may already be detached when this runs after the delay.
                // getActivity() would then be null, and nothing is done.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                MaxBluetoothDevice device = ((MainActivity) activity).getTargetDevice();

                if (mBluetoothManagerService.hasBondedDevice(device.getAddress())) {
                    mBluetoothManagerService.connectSpp(device.getAddress());
                } else {
                    mBluetoothManagerService.createBondDevice(device.getAddress());
                }
            }
        }, 1500);

    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(DEBUG, TAG, "onPause");
        // Clears the control flag that onResume set, so the two stay paired across pause and
        // resume.
        Defines.setControlAct(false);

        // The latest-condition listener is removed here only when stored data exists;
        // onDestroyView removes it in every case.
        if (mMaxApplication.getNotifyLatestConditionData() != null) {
            ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
        }
    }

    /**
     * The five main buttons share this fragment's onClick, four of them also share onLongClick,
     * and repeat and random get their own handlers below.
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

        // Steps the repeat state while keeping shuffle: 1→2→0→1 with shuffle off and 3→4→5→3 with
        // shuffle on, and any other value resets to 1. The image changes before the device
        // confirms.
        mRepeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (mPlaySetMode) {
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
                setRepeatTxtAndImageWithPlayMode();
                if (!mMaxApplication.isDemonstration()) {
                    byte[] payload = null;
                    // The byte sent depends on the repeat image the new mode shows: modes 1 and 3
                    // send 61, 2 and 4 send 63, and 0 and 5 send 65.
                    if (mPlaySetMode == 1 || mPlaySetMode == 3) {
                        payload = new byte[2];
                        payload[0] = 1;
                        payload[1] = 61;
                    } else if (mPlaySetMode == 0 || mPlaySetMode == 5) {
                        payload = new byte[2];
                        payload[0] = 1;
                        payload[1] = 65;
                    } else if (mPlaySetMode == 2 || mPlaySetMode == 4) {
                        payload = new byte[2];
                        payload[0] = 1;
                        payload[1] = 63;
                    }
                    if (payload != null) {
                        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
                        // The progress indicator stays up until the next 159 or 151 message hides
                        // it.
                        showNotifyLatestConditionWaitProgressBar();
                    }
                }
            }
        });

        // Toggles shuffle while keeping the repeat image: 0↔5, 1↔3 and 2↔4, so mode 2 becomes 4
        // and keeps the highlighted repeat-all image.
        mRandamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mPlaySetMode) {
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
                if (!mMaxApplication.isDemonstration()) {

                    byte[] payload = null;
                    // Modes with shuffle off after the toggle send 62, and modes with shuffle on
                    // send 64.
                    if (mPlaySetMode == 1 || mPlaySetMode == 0 || mPlaySetMode == 2) {
                        payload = new byte[2];
                        payload[0] = 1;
                        payload[1] = 62;
                    } else if (mPlaySetMode == 3 || mPlaySetMode == 5 || mPlaySetMode == 4) {
                        payload = new byte[2];
                        payload[0] = 1;
                        payload[1] = 64;
                    }
                    if (payload != null) {
                        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
                        showNotifyLatestConditionWaitProgressBar();
                    }
                }
            }
        });
    }

    /**
     * Volume keys send one volume step on key-down, and both their down and up events return true;
     * every other key returns false.
     */
    @Override
    public boolean receiveDispatchKeyEvent(KeyEvent event) {
        boolean ret = false;


        switch (event.getAction()) {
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
                    default:
                        break;
                }
                break;

            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        ret = true;
                    // Volume-down key-up falls into default's break after setting true, so the
                    // result matches volume-up.
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Turns the device's play mode and repeat values into mPlaySetMode. For example, play mode 1
     * with repeat 2 gives 0, and play mode 3 with repeat 0 gives 3; this mapping never yields 5.
     */
    private void updatePlayMode(int playMode, int repeat) {
        this.mCurrentPlayMode = playMode;
        this.mCurrentRepeat = repeat;
        switch (playMode) {
            case 0:
            case 2:
                if (repeat == 0) {
                    mPlaySetMode = 1;
                } else {
                    mPlaySetMode = 2;
                }
                break;
            case 1:
                if (repeat == 0) {
                    mPlaySetMode = 1;
                } else {
                    mPlaySetMode = 0;
                }
                break;
            case 3:
            case 4:
                if (repeat == 0) {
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
     * Checks three conditions in order and acts on only the first that holds: jukebox 1, a USB
     * selector with USB 0, then a selector other than mCurrentSelector. When none holds it updates
     * the state and views.
     */
    private void updateMusicInfo(RetNotifyLatestConditionData latestConditionData) {
        if (latestConditionData == null) {
            return;
        }
        boolean disconnection = false;
        String title = null;
        String message = null;
        String tag = null;
        int selector = latestConditionData.getSelector();
        if (latestConditionData.getJukeBox() == 1) {
            disconnection = true;
            title = getString(R.string.ms_6_1_jukebox_status_title);
            message = getString(R.string.ms_6_1_jukebox_status);
            tag = TAG_JUKEBOX_STATUS_DIALOG;
        }

        // getTitle makes both selector 3 and selector 4 match here, since 4 maps to either the usb
        // or the usb_b string.
        if (!disconnection && (getTitle(selector).equals(getString(R.string.usb_a))
                || getTitle(selector).equals(getString(R.string.usb_b)) || getTitle(selector).equals(getString(R.string.usb))) && latestConditionData.getUSB() == 0) {
            disconnection = true;
            message = getString(R.string.ms_6_1_genral_status_no_device);
            tag = TAG_NO_USB_DIALOG;

        }
        if (!disconnection && selector != mCurrentSelector) {
            disconnection = true;
            message = getString(R.string.ms_6_1_not_change_selector_mismatch);
            tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;

        }

        // Any stop condition ends notifications and replaces the alert; the early return leaves
        // every field as it was.
        if (disconnection) {
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionEnd, null);
            }

            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
            mAlertDialog = AlertDialogFragment.newInstance(title, message, 0, this);
            mAlertDialog.show(getFragmentManager(), tag);
            return;
        }
        // Applies the mode first, then the selector, file name, play status and volume; the caller
        // redraws the play button afterwards.
        updatePlayMode(latestConditionData.getPlayMode(), latestConditionData.getRepeat());
        setRepeatTxtAndImageWithPlayMode();

        mCurrentSelector = selector;
        if (getTitle(selector).equals(getString(R.string.im))) {
            mTextViewSelector.setText(getString(R.string.im));
        } else {
            mTextViewSelector.setText(getString(R.string.usb));
        }
        mCurrentFileName = latestConditionData.getFileName();

        setTitleName();

        mTextViewTitle.setText(mCurrentFileName);
        mCurrentPlaystatus = latestConditionData.getPlayStatus();
        mCurrentVolume = latestConditionData.getVolume();

    }


    /**
     * Maps a selector code to its display string: 2 gives im, 3 gives usb_a, and 4 gives usb on
     * single-USB models or usb_b otherwise. Any other code gives the music-player string.
     */
    private String getTitle(int status) {
        switch (status) {
            case 2:
                return getString(R.string.im);
            case 3:
                return getString(R.string.usb_a);
            case 4: {
                if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())) {
                    return getString(R.string.usb);
                } else {
                    return getString(R.string.usb_b);
                }
            }
            default:
                return getString(R.string.ms_1_4_music_player);
        }
    }

    /**
     * Reverses getTitle: usb_a gives 3, and usb_b or usb give 4. Im and any unknown title give 2,
     * so getSelectorId(getTitle(4)) is 4 on every model.
     */
    private int getSelectorId(String title) {
        int selector = 2;
        if (getString(R.string.im).equals(title)) {
            return selector;
        } else if (getString(R.string.usb_a).equals(title)) {
            return 3;
        } else if (getString(R.string.usb_b).equals(title) || getString(R.string.usb).equals(title)) {
            return 4;
        } else {
            return selector;
        }
    }

    /**
     * The repeat image follows the position within each group of three modes, and the shuffle
     * image is highlighted only for modes 3–5; any value outside 0–5 only logs.
     */
    private void setRepeatTxtAndImageWithPlayMode() {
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
            default:
                MyLog.e(DEBUG, TAG, "playSetClick err.");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Sets the song-select flag on every click, volume buttons included.
        Defines.setSongSelect(true);

        if (v.getId() == R.id.ImageButtonPlayControlRew) {
            mCurrentPlaystatus = 5;
            notifyPlayStatusRemconCode(5);
        } else if (v.getId() == R.id.ImageButtonPlayControlPlay) {

            // Flips the local state first: not playing becomes 0 (playing), playing becomes 1. The
            // button redraw below happens even in demo mode, where nothing is sent.
            if (!isPlaying()) {
                mCurrentPlaystatus = 0;
            } else {
                mCurrentPlaystatus = 1;
            }

            notifyPlayStatusRemconCode(this.mCurrentPlaystatus);
            setPlayButton();

        } else if (v.getId() == R.id.ImageButtonPlayControlFf) {
            mCurrentPlaystatus = 4;
            notifyPlayStatusRemconCode(4);
        } else if (v.getId() == R.id.ImageButtonVolumeDown) {
            setVolumeValue(VOLUME_DOWN);
        } else if (v.getId() == R.id.ImageButtonVolumeUp) {
            setVolumeValue(VOLUME_UP);
        }
    }

    /**
     * Maps a play status to a remote item. Statuses 0 and 1 both send play/pause and raise the
     * progress indicator, and unknown statuses send nothing. A null payload for the current remote
     * type also sends nothing.
     */
    private void notifyPlayStatusRemconCode(int playStatus) {
        if (mMaxApplication.isDemonstration()) {
            return;
        }

        RemoconButtonItem item = null;
        boolean isNeedProgress = false;
        switch (playStatus) {
            case 4:
                item = RemoconButtonItem.REMOCON_CODE_SKIP_FWD;
                break;
            case 5:
                item = RemoconButtonItem.REMOCON_CODE_SKIP_REW;
                break;
            case 0:
                item = RemoconButtonItem.REMOCON_CODE_PLAY_PAUSE;
                isNeedProgress = true;
                break;
            case 1:
                item = RemoconButtonItem.REMOCON_CODE_PLAY_PAUSE;
                isNeedProgress = true;
                break;
            case 6:
                item = RemoconButtonItem.REMOCON_CODE_SEARCH_FWD;
                break;
            case 7:
                item = RemoconButtonItem.REMOCON_CODE_SEARCH_REW;
                break;
            default:
                return;
        }

        if (item != null) {
            byte[] payload = item.getPayload(mRemoconType);
            if (payload != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
                if (isNeedProgress) {
                    showNotifyLatestConditionWaitProgressBar();
                }
            }
        }
    }

    /**
     * Volume-down is sent whenever mCurrentVolume is zero or more, and volume-up only below
     * MAX_VOLUME. The device's reply updates mCurrentVolume later, through updateMusicInfo.
     */
    private void setVolumeValue(int value) {
        if (mMaxApplication.isDemonstration()) {
            return;
        }
        RemoconButtonItem item = null;

        if (value < 0) {
            if (mCurrentVolume >= 0) {
                item = RemoconButtonItem.REMOCON_CODE_VOLUME_DOWN;
            }
        } else {
            if (mCurrentVolume < MAX_VOLUME) {
                item = RemoconButtonItem.REMOCON_CODE_VOLUME_UP;
            }
        }

        if (item != null) {
            byte[] payload = item.getPayload(mRemoconType);
            if (payload != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
            }
        }
    }

    /**
     * Each long press starts a Runnable that sends its code and reposts itself every 130 ms until
     * the button is no longer pressed. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v == mPrevBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mPrevBtn.isPressed()) {
                        return;
                    }

                    // On 2018 and 2020 devices (isSkipSearchCombine) a held prev repeats skip-back
                    // (5); on other models it repeats search-back (7).
                    if (isSkipSearchCombine(mMaxApplication.getModelName())) {
                        mCurrentPlaystatus = 5;
                    } else {
                        mCurrentPlaystatus = 7;
                    }

                    notifyPlayStatusRemconCode(mCurrentPlaystatus);
                    mHandler.postDelayed(this, 130L);
                }
            });
        } else if (v == mNextBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mNextBtn.isPressed()) {
                        return;
                    }

                    // Held next repeats skip-forward (4) on those same devices and search-forward
                    // (6) on other models.
                    if (isSkipSearchCombine(mMaxApplication.getModelName())) {
                        mCurrentPlaystatus = 4;
                    } else {
                        mCurrentPlaystatus = 6;
                    }

                    notifyPlayStatusRemconCode(mCurrentPlaystatus);
                    mHandler.postDelayed(this, 130L);
                }
            });
        } else if (v == mVolumeDownBtn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mVolumeDownBtn.isPressed()) {
                        return;
                    }
                    setVolumeValue(VOLUME_DOWN);
                    mHandler.postDelayed(this, 130L);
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
                    mHandler.postDelayed(this, 130L);
                }
            });
        }
        return true;
    }

    private void setPlayButton() {
        if (isPlaying()) {
            mPlaybtn.setImageResource(R.drawable.r_pause_skip);
        } else {
            mPlaybtn.setImageResource(R.drawable.r_play);
        }
    }

    /**
     * Only play status 0 counts as playing; every other status shows the play image.
     */
    private boolean isPlaying() {
        return mCurrentPlaystatus == 0 ? true : false;
    }

    /**
     * With model name M and selector 2 the top title reads "M : " followed by the im string; an
     * empty name shows the im string alone.
     */
    private void setTitleName() {

        if (mModelName.isEmpty()) {
            mTextTopTitle.setText(getTitle(mCurrentSelector));
        } else {
            mTextTopTitle.setText(mModelName + " : " + getTitle(mCurrentSelector));

        }
    }

    /**
     * The device-status alert retries the request, mismatch and no-USB alerts open the selector
     * screen, and the jukebox alert opens the jukebox menu. Each of these clears mAlertDialog.
     */
    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);

        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            requestGetDeviceStatus();
            mAlertDialog = null;

        } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) ||
                tag.equals(TAG_NO_USB_DIALOG)) {
            startSelecterChangeFragment();
            mAlertDialog = null;

        } else if (tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
            startJukeboxFragment();
            mAlertDialog = null;

        }
    }

    /**
     * Stores Build.MODEL as both selector and last selector, reinitialises the select-song tab and
     * switches the parent to the tab named "tabSource".
     */
    private void startSelecterChangeFragment() {
        TopFragment topFragment = (TopFragment) getParentFragment();
        topFragment.setSelector(Build.MODEL);
        topFragment.setLastSelector(Build.MODEL);
        topFragment.initSelectSongTab();
        topFragment.setCurrentTab("tabSource");
    }

    /**
     * Hands the current selector title to the parent and switches to its select-song tab.
     */
    private void startSelectSongTab() {
        TopFragment topFragment = (TopFragment) getParentFragment();
        topFragment.setSelector(getTitle(mCurrentSelector));
        topFragment.setLastSelector(getTitle(mCurrentSelector));
        topFragment.switchSelectSongTab();
    }

    /**
     * Creates MusicSourceFragment by reflection with the jukebox menu id and the current selector
     * title as arguments; any exception is printed and nothing is added.
     */
    private void startJukeboxFragment() {
        try {
            Fragment fragment = (Fragment) MusicSourceFragment.class.newInstance();
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", getTitle(mCurrentSelector));
                fragment.setArguments(args);

                ((MainActivity) getActivity()).addContentsFragment(fragment);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True for 2018 or 2020 devices by CheckModelUtil; onLongClick uses it to choose skip codes
     * over search codes.
     */
    private boolean isSkipSearchCombine(int modelName) {
        if (CheckModelUtil.isMaxDevice2018(modelName) || CheckModelUtil.isMaxDevice2020(modelName)) {
            return true;
        }
        return false;
    }

}
