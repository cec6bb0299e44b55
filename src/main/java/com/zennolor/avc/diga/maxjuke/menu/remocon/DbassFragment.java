/*
 * Drives a D.Bass screen for a Bluetooth speaker: level buttons (off plus 1–6, or just off/on on
 * some models) and an optional beat on/off row, chosen per model in onCreateView. A tap maps the
 * button id to a two-byte remote code from mRemoconData and asks the device for its sound set. The
 * reply comes through maxSppProtocolSoundsetListener, is posted to mHandler, and
 * handlerMessageAction highlights the buttons that match the reported state. Where
 * isNewSequenceDbass holds, the code waits in payload and is sent only after that reply is
 * handled; otherwise it is sent at once. In demonstration mode nothing is sent and the highlight
 * changes locally.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSoundSet;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DbassFragment extends MaxFragment implements View.OnClickListener {
    private View mView;
    protected MaxApplication mMaxApplication;
    private static final String TAG = DbassFragment.class.getSimpleName();
    private static boolean DEBUG = false;
    private int mModelName;
    private static final int INVALID_ID = -1;
    /**
     * Remote code waiting to be sent. Set in onClick; on new-sequence models it is sent and
     * cleared in handlerMessageAction, or dropped when the alert is shown.
     */
    private byte[] payload = null;
    /**
     * Maps the D.Bass level in a sound-set reply (0–6) to the button view id to highlight;
     * mMapDbassBeat does the same for beat 0/1.
     */
    private HashMap<Integer, Integer> mMapDbass = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> mMapDbassBeat = new HashMap<Integer, Integer>();
    /**
     * Nine entries filled by setMap in this order: off, levels 1–6, beat on, beat off. onClick
     * reads them by index, so this order must not change.
     */
    ArrayList<SoundControlRemoconData> mRemoconData;
    protected Handler mHandler;
    /**
     * Buttons currently shown as selected; each update deselects the old one before replacing it.
     */
    private Button mLastSelectDBassButton;
    private Button mLastSelectBeatButton;
    private AlertDialogFragment mAlertDialog;
    /**
     * On new-sequence models, the button just tapped and still waiting for the device reply.
     * onResume and each new tap reset it.
     */
    private Button mSelectedDbassButton;
    private Button mSelectedBeatButton;

    class SoundControlRemoconData {
        int mTextId;
        byte mCode[];

        /**
         * mTextId receives a button view id from setRemoconData; only mCode is read by onClick.
         */
        public SoundControlRemoconData(int text, byte[] code) {
            mTextId = text;
            mCode = code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_remocon_dbass, container, false);
        MaxApplication app = (MaxApplication)(getActivity().getApplication());
        mModelName = app.getModelName();
        LinearLayout beatLayout = (LinearLayout) mView.findViewById(R.id.beat_setting);
        // On/off-only models use the off and on buttons and hide the six level buttons and the
        // whole beat row.
        if(CheckModelUtil.isDbassOnOffOnlySupport(mModelName)){
            (mView.findViewById(R.id.dbassoffButton)).setOnClickListener(this);
            (mView.findViewById(R.id.dbassonButton)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass1Button)).setVisibility(View.GONE);
            (mView.findViewById(R.id.dbass2Button)).setVisibility(View.GONE);
            (mView.findViewById(R.id.dbass3Button)).setVisibility(View.GONE);
            (mView.findViewById(R.id.dbass4Button)).setVisibility(View.GONE);
            (mView.findViewById(R.id.dbass5Button)).setVisibility(View.GONE);
            (mView.findViewById(R.id.dbass6Button)).setVisibility(View.GONE);
            beatLayout.setVisibility(View.GONE);
        }else {
            (mView.findViewById(R.id.dbass1Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass2Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass3Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass4Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass5Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbass6Button)).setOnClickListener(this);
            (mView.findViewById(R.id.dbassoffButton)).setOnClickListener(this);
            (mView.findViewById(R.id.dbassonButton)).setVisibility(View.GONE);
            if (CheckModelUtil.isDbassBeatNotSupport(mModelName)) {
                beatLayout.setVisibility(View.GONE);
            }else{
                beatLayout.setVisibility(View.VISIBLE);
                (mView.findViewById(R.id.BeatOnButton)).setOnClickListener(this);
                (mView.findViewById(R.id.BeatOffButton)).setOnClickListener(this);
            }
        }
        // setMap must run before any tap, because it creates mRemoconData, which onClick indexes.
        initParameter(mView);
        setMap();
        // Created in onCreateView, so messages are handled on the looper of the thread that builds
        // the view. Messages that arrive after the fragment has left its activity are dropped.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                handlerMessageAction(msg);
            }
        };
        return mView;
    }

    /**
     * Picks the default highlight: off for on/off-only models, and level 3 with beat off for the
     * others. The level models are marked at once only when they are not new-BT-module models; the
     * rest wait for a device reply, or for demonstration mode in onActivityCreated.
     */
    private void initParameter(View v){
        if(CheckModelUtil.isDbassOnOffOnlySupport(mModelName)){
            mLastSelectDBassButton = (Button)v.findViewById(R.id.dbassoffButton);
            mLastSelectBeatButton = (Button)v.findViewById(R.id.BeatOffButton);
        }else{
            mLastSelectDBassButton = (Button)v.findViewById(R.id.dbass3Button);
            mLastSelectBeatButton = (Button)v.findViewById(R.id.BeatOffButton);
            if(!CheckModelUtil.isNewBTModuleModel(mModelName)){
                mLastSelectDBassButton.setSelected(true);
                mLastSelectBeatButton.setSelected(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Routes sound-set replies to receiveSoundset when the service is available.
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.setMaxSppProtocolSoundsetListener(maxSppProtocolSoundsetListener);
        }
        mMaxApplication = (MaxApplication)(getActivity().getApplication());
        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

        // In demonstration mode no reply ever arrives, so the defaults that initParameter left
        // unmarked are highlighted here.
        if(mMaxApplication.isDemonstration() &&
                (CheckModelUtil.isNewBTModuleModel(mModelName) || CheckModelUtil.isDbassOnOffOnlySupport(mModelName))) {
            mLastSelectDBassButton.setSelected(true);
            mLastSelectBeatButton.setSelected(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears taps left over from before the pause, so the fresh reply is not overridden by a
        // stale choice.
        mSelectedDbassButton = null;
        mSelectedBeatButton = null;
        requestGetSoundset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onClick(View v) {
        // New sequence: only remember the tapped button; the highlight waits for the device reply.
        // Any button that is not a D.Bass button counts as a beat tap.
        if (isNewSequenceDbass(mModelName) && !mMaxApplication.isDemonstration()) {
            mSelectedDbassButton = null;
            mSelectedBeatButton = null;
            if (isSelectDbassButton(v)) {
                mSelectedDbassButton = (Button)v;
            }else {
                mSelectedBeatButton = (Button)v;
            }
        } else {
        // Old sequence and demonstration mode: move the highlight immediately.
        if (isSelectDbassButton(v)) {
            mLastSelectDBassButton.setSelected(false);
            mLastSelectDBassButton = (Button)v;
            mLastSelectDBassButton.setSelected(true);
            } else{
            mLastSelectBeatButton.setSelected(false);
            mLastSelectBeatButton = (Button)v;
            mLastSelectBeatButton.setSelected(true);
            }
        }
        if((mMaxApplication != null) && !mMaxApplication.isDemonstration()) {
            payload = null;
            switch (v.getId()) {
                case R.id.dbassoffButton:
                    payload = mRemoconData.get(0).mCode;
                    break;
                case R.id.dbass1Button:
                    payload = mRemoconData.get(1).mCode;
                    break;
                case R.id.dbass2Button:
                    payload = mRemoconData.get(2).mCode;
                    break;
                case R.id.dbass3Button:
                    payload = mRemoconData.get(3).mCode;
                    break;
                case R.id.dbass4Button:
                    payload = mRemoconData.get(4).mCode;
                    break;
                case R.id.dbass5Button:
                    payload = mRemoconData.get(5).mCode;
                    break;
                case R.id.dbass6Button:
                    payload = mRemoconData.get(6).mCode;
                    break;
                // The on button sends the same code as level 6.
                case R.id.dbassonButton:
                    payload = mRemoconData.get(6).mCode;
                    break;
                case R.id.BeatOnButton:
                    // On older models the alert is shown when beat is turned on while D.Bass is
                    // off, but the beat-on code is still sent below.
                    if(!isNewSequenceDbass(mModelName) && isSupportDbassError(mModelName) && mLastSelectDBassButton.getId() == R.id.dbassoffButton) {
                        showAlert();
                    }
                    payload = mRemoconData.get(7).mCode;
                    break;
                case R.id.BeatOffButton:
                    payload = mRemoconData.get(8).mCode;
                    break;
                default:
                    break;
            }
            // Old sequence sends at once and then sleeps 130 ms on the calling thread, which
            // spaces this send from the GetSoundset request that follows.
            if(!isNewSequenceDbass(mModelName) && payload != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);//to send code
                try {
                    Thread.sleep(130);
                } catch (InterruptedException e) { }
            }
            requestGetSoundset();
        }
    }
    /**
     * Dismisses any alert already open, so only one is shown at a time.
     */
    private void showAlert() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_7_58_dbass_turn_on), 0, this);
        mAlertDialog.show(getFragmentManager(), null);
    }
    /**
     * Can be called off the UI thread from the Bluetooth listener; posting through mHandler keeps
     * the view updates on the handler's thread. Before onCreateView has run, the message is
     * dropped.
     */
    protected synchronized void sendHandlerMessage(int status, Object data){
        if(mHandler == null){
            return;
        }
        Message msg = new Message();
        msg.what = status;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    protected synchronized void handlerMessageAction(final Message msg){
        if (isNewSequenceDbass(mModelName)) {
            Button dbassoffbutton = (Button)mView.findViewById(R.id.dbassoffButton);
        switch(msg.what){
            // 148 is the message code taken from byte 1 of the reply in receiveSoundset; any other
            // value is ignored.
            case 148:
                RetSoundSet soundSet = (RetSoundSet)msg.obj;
                // A beat tap while the device reports D.Bass 0 on these models shows the alert and
                // drops the pending code, leaving the highlight unchanged.
                if (soundSet.getDBass() == 0 && isSupportDbassError(mModelName)&& mSelectedBeatButton != null) {
                    showAlert();
                    payload = null;
                    break;
                }
                mLastSelectDBassButton.setSelected(false);
                int dbassId = getDbassButtonViewID(soundSet.getDBass());
                if (dbassId != INVALID_ID) {
                    mLastSelectDBassButton = (Button)mView.findViewById(dbassId);
                    // If the user tapped a different level from the one reported, the tapped one
                    // is highlighted, because its code is sent just below. Example: device reports
                    // 3, user tapped 5, so 5 is highlighted and 5's code is sent.
                    if (mSelectedDbassButton != null && mLastSelectDBassButton != mSelectedDbassButton) {
                        mLastSelectDBassButton = mSelectedDbassButton;
                        mSelectedDbassButton = null;
                    }
                    mLastSelectDBassButton.setSelected(true);
                }
                mLastSelectBeatButton.setSelected(false);
                int dbassBeatId = getDbassBeatButtonViewID(soundSet.getDBassBeat());
                if (dbassBeatId != INVALID_ID) {
                    mLastSelectBeatButton = (Button)mView.findViewById(dbassBeatId);
                    if (mSelectedBeatButton != null && mLastSelectBeatButton != mSelectedBeatButton) {
                        mLastSelectBeatButton = mSelectedBeatButton;
                        mSelectedBeatButton = null;
                    }else if (mLastSelectDBassButton == dbassoffbutton) {
                        mLastSelectBeatButton = (Button) mView.findViewById(R.id.BeatOffButton);
                    }
                    mLastSelectBeatButton.setSelected(true);
                }
                // The pending code goes out only after the display reflects it. No new GetSoundset
                // follows, so the highlight set above stands until the next refresh.
                if (payload != null) {
                    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
                    try {
                        Thread.sleep(130);
                    } catch (InterruptedException e) { }
                    payload = null;
                }
                break;
            default:
                break;
        }
        }else {
            switch(msg.what) {
                case 148:
                    RetSoundSet soundSet = (RetSoundSet)msg.obj;
                    mLastSelectDBassButton.setSelected(false);
                    int dbassId = getDbassButtonViewID(soundSet.getDBass());
                    if (dbassId != INVALID_ID) {
                        mLastSelectDBassButton = (Button) mView.findViewById(dbassId);
                        mLastSelectDBassButton.setSelected(true);
                    }
                    // Models without beat support leave the beat row untouched.
                    if (!(CheckModelUtil.isDbassBeatNotSupport(mModelName))) {
                        mLastSelectBeatButton.setSelected(false);
                        int dbassBeatId = getDbassBeatButtonViewID(soundSet.getDBassBeat());
                        if (dbassBeatId != INVALID_ID) {
                            mLastSelectBeatButton = (Button) mView.findViewById(dbassBeatId);
                            mLastSelectBeatButton.setSelected(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Asks the device for its current sound set; the answer arrives asynchronously through the
     * listener.
     */
    protected void requestGetSoundset() {
        if (!mMaxApplication.isDemonstration()) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetSoundset, null);
        }
    }
    protected void receiveSoundset(byte[] pData) {
        if (pData == null) {
            MyLog.d(DEBUG, TAG, "receiveSoundset : invalid argument");
            return ;
        }
        RetSoundSet data = new RetSoundSet(pData);
        // The mask reads the byte as unsigned, so (byte)0x94, which is -108 in Java, becomes 148
        // and matches the handler's case.
        int what = pData[1] & 0x00ff;
        sendHandlerMessage(what, data);
    }

    MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener maxSppProtocolSoundsetListener =
            new MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener() {

                @Override
                public void retSoundset(byte[] data) {
                    receiveSoundset(data);
                }
            };
    /**
     * An unknown level returns INVALID_ID. For example, level 7 gives -1, so the caller leaves the
     * previous button deselected and nothing highlighted.
     */
    private int getDbassButtonViewID(int id) {
        return mMapDbass.containsKey(id)?mMapDbass.get(id):INVALID_ID;
    }
    private int getDbassBeatButtonViewID(int id) {
        return mMapDbassBeat.containsKey(id)?mMapDbassBeat.get(id):INVALID_ID;
    }
    /**
     * Each remote code is the two bytes {up, down}; here up is always 1 and the second byte picks
     * the action.
     */
    private void setRemoconData(int resid, byte up, byte down) {
        SoundControlRemoconData remoconData = new SoundControlRemoconData(resid, new byte[] { up, down });
        mRemoconData.add(remoconData);
    }
    private void setMap() {
        mMapDbass.put(0, R.id.dbassoffButton);
        mMapDbass.put(1, R.id.dbass1Button);
        mMapDbass.put(2, R.id.dbass2Button);
        mMapDbass.put(3, R.id.dbass3Button);
        mMapDbass.put(4, R.id.dbass4Button);
        mMapDbass.put(5, R.id.dbass5Button);
        // On on/off-only models a reported level 6 lights the on button, matching onClick, which
        // sends the level-6 code for it.
        if(CheckModelUtil.isDbassOnOffOnlySupport(mModelName)){
            mMapDbass.put(6, R.id.dbassonButton);
        }else{
            mMapDbass.put(6, R.id.dbass6Button);
        }
        mMapDbassBeat.put(0, R.id.BeatOffButton);
        mMapDbassBeat.put(1, R.id.BeatOnButton);

        mRemoconData = new ArrayList<SoundControlRemoconData>();
        setRemoconData(R.id.dbassoffButton, (byte)1, (byte)0x36);
        setRemoconData(R.id.dbass1Button,  (byte)1, (byte)0x37);
        setRemoconData(R.id.dbass2Button,  (byte)1, (byte)0x38);
        setRemoconData(R.id.dbass3Button,  (byte)1, (byte)0x39);
        setRemoconData(R.id.dbass4Button,  (byte)1, (byte)0x3a);
        setRemoconData(R.id.dbass5Button,  (byte)1, (byte)0x3b);
        setRemoconData(R.id.dbass6Button,  (byte)1, (byte)0x3c);
        setRemoconData(R.id.BeatOnButton,  (byte)1, (byte)0x42);
        setRemoconData(R.id.BeatOffButton,  (byte)1, (byte)0x43);
    }
    /**
     * Returns true for the off, 1–6 and on buttons; the beat buttons and any other view return
     * false.
     */
    private boolean isSelectDbassButton(View v) {
        Button soundcontrolButton = (Button)v;
        if (soundcontrolButton != null) {
            switch(soundcontrolButton.getId()) {
                case R.id.dbassoffButton:
                case R.id.dbass1Button:
                case R.id.dbass2Button:
                case R.id.dbass3Button:
                case R.id.dbass4Button:
                case R.id.dbass5Button:
                case R.id.dbass6Button:
                case R.id.dbassonButton:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
    /**
     * Models for which beat-on with D.Bass off triggers the alert.
     */
    private boolean isSupportDbassError(int modelName) {
        return (CheckModelUtil.isMaxDevice2018(modelName) || CheckModelUtil.isMaxDevice2019(modelName)
                || CheckModelUtil.isMaxDevice2020(modelName));
    }
    /**
     * Models that defer sending the code until the sound-set reply is handled.
     */
    private boolean isNewSequenceDbass(int modelName) {
        return (CheckModelUtil.isMaxDevice2019(modelName) || CheckModelUtil.isMaxDevice2020(modelName));
    }
}
