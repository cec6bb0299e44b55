/*
 * Shows a list whose first row is the phone's model name, followed by the speaker's USB and
 * internal-memory sources chosen for the connected model, and switches the speaker's playback
 * source when a row is tapped. In normal mode, tapping a speaker source first requests general
 * status over SPP. The status listener updates the parent TopFragment's now-playing button, then
 * sends the selector change command behind a wait dialog. The change listener closes that dialog
 * and either applies the new selector or shows an alert for the result code. In demonstration mode
 * the change is applied locally with no Bluetooth traffic, and mPosition, set on each tap, tells
 * both listeners which row was chosen.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * 共通クラス セレクト変更メニュー処理フラグメント
 */
public class SelecterChangeFragment extends MaxFragment {

    /**
     * Never assigned in this class, so it keeps its default false and every MyLog call here
     * receives false as its flag.
     */
    private static boolean DEBUG;
    private static final String TAG = SelecterChangeFragment.class
            .getSimpleName();

    /** セレクター変更wait dialog    */
    protected WaitDialogFragment mChangeSelectorWaitDialog;
    /** セレクター変更タグ eng: */
    protected static final String TAG_CHANGE_SELECTOR_WAIT_DIALOG = "ChangeSelectorWaitDialog";
    /** セレクター変更AlertDialogタグ eng: */
    protected static final String TAG_SET_SELECTOR_CHANGE_DIALOG = "SetSelectorChangeDialog";

    /** 選択不可セレクター eng: */
    protected static final int INVALID_SELECTOR = 255;

    private ListView mListView;
    protected static final int DEFAULT_REQUEST_FLODER_NUMBER = 15;

    private SelectorListAdapter mSelectorListAdapter;
    /**
     * Built in onActivityCreated with the list position as its index; getSelectorID reads it, so
     * it must exist before any tap or SPP reply arrives.
     */
    private String[] mSelectorStringArray = null;

    /**
     * The three candidate source lists; onActivityCreated picks one by model and region and places
     * it after the phone row.
     */
    private static final int[] mSelectorArrayDefault = { R.string.usb_a, R.string.usb_b, R.string.im };
    private static final int[] mSelectorArrayNoMemory = { R.string.usb_a, R.string.usb_b};
    private static final int[] mSelectorArrayNoMemoryAndSingleUsb = { R.string.usb };

    /** アプリケーションInstance    */
    protected MaxApplication mMaxApplication;

    private AlertDialogFragment mAlertDialog;

    /**
     * Last tapped row. The SPP listeners read it when replies arrive, so a second tap before the
     * reply changes which selector they apply.
     */
    private int mPosition;

    /**
     * Result codes read from byte 4 of the selector change reply; any other value takes the
     * default branch in retSelectorChange.
     */
    private static final int RET_SELECTOR_CHANGE_SUCCESS = 0x00;
    private static final int RET_SELECTOR_CHANGE_NO_DEVICE = 0x01;
    private static final int RET_SELECTOR_CHANGE_RECORDING_IN_PROGRESS = 0x02;
    private static final int RET_SELECTOR_CHANGE_INVALID_SELECTOR = 0x03;
    private static final int RET_SELECTOR_CHANGE_RESULT_PARAM = 4;

    /**
     * MAXLatestCondition通知を受け取るリスナーです。
     */
    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {
        @Override
        public void onNotifyMaxLatestConditionFragmentAction(
                RetNotifyLatestConditionData retNotifyLatestConditionData) {
            // A null notification is only logged; nothing on screen changes.
            if (retNotifyLatestConditionData == null) {
                MyLog.d(DEBUG, TAG,
                        "notifyLatestCondition : invalid argument");
                return;
            }
            if (mMaxApplication != null) {
                RetNotifyLatestConditionData retNotifyLatestConditionDataInApp = mMaxApplication
                        .getNotifyLatestConditionData();
                // USB, the new selector and the current selector are all read from the data stored
                // in the application, not from the argument.
                int USB = retNotifyLatestConditionDataInApp.getUSB();
                String newStartSelector = getTitle(retNotifyLatestConditionDataInApp
                        .getSelector());
                String currentSelector = getTitle(
                        mMaxApplication.getCurrentSelector());
                // && binds tighter than ||, so the button is disabled when the new selector is a
                // USB source and USB is 0, or when the new selector differs from the current one.
                // Example: new USB-A with USB 0 disables it even if nothing changed; new internal
                // memory with current USB-B also disables it.
                if ((newStartSelector.equals(getString(R.string.usb_a))
                        || newStartSelector.equals(getString(R.string.usb_b))
                        || newStartSelector.equals(getString(R.string.usb)))
                        && USB == 0
                        || !newStartSelector
                                .equals(currentSelector)) {

                    // The parent may be absent, so the call is guarded here, unlike in the other
                    // listeners.
                    TopFragment topFragmnet = (TopFragment) getParentFragment();

                    if (topFragmnet != null) {
                        topFragmnet.setEnableSelectorNowPlaying(false);
                    }

                }
            }
        }

        @Override
        public void onNotifyMaxLatestConditionEndFragmentAction() {
        }
    };

    /**
     * SPPからの結果を受け取るリスナー
     */
    MaxBluetoothManagerService.IMaxSppProtocolSelectorChangeListener mMaxSppProtocolSelectorChangeListener = new MaxBluetoothManagerService.IMaxSppProtocolSelectorChangeListener() {

        @Override
        public void retSelectorChange(byte[] value) {
            String msg = "";
            // The wait dialog is closed before the result is examined, so it goes away on success
            // and on every error code.
            dismissChangeSelectorWaitDialog();
            //結果コードを取得
            int result = value[4] & 0xff;

            // The result code is byte 4 of the reply, masked to 0–255 so a high byte is not read
            // as negative.
            switch (result) {
            case RET_SELECTOR_CHANGE_SUCCESS:
                MyLog.d(DEBUG, TAG, "Selector Change");
                TopFragment topFragmnet = (TopFragment) getParentFragment();
                // The stored current selector is updated only when TopFragment's title differs
                // from the tapped row's title, but TopFragment is always given the new title and
                // switched to the song tab.
                if (mMaxApplication != null
                        && !topFragmnet.getSelector().equals(
                        getTitle(getSelectorID(mPosition)))) {
                    mMaxApplication
                            .setCurrentSelector(getSelectorID(mPosition));
                }
                topFragmnet.setSelector(getTitle(getSelectorID(mPosition)));
                topFragmnet.switchSelectSongTab();
                ((MainActivity) getActivity()).setSpeakerButtonOnTitleBarSelectorChange(false);
                // Success returns here so that no alert is shown.
                return;

            case RET_SELECTOR_CHANGE_NO_DEVICE:
                MyLog.d(DEBUG,
                        TAG, "Select chage error no divice 0x01");
                msg = getString(R.string.ms_6_1_genral_status_no_device);
                break;

            case RET_SELECTOR_CHANGE_RECORDING_IN_PROGRESS:
                MyLog.d(DEBUG,
                        TAG, "Select chage error recoding in prgress 0x02");
                msg = getString(R.string.ms_6_1_not_change_selector_during_rec);
                break;

            case RET_SELECTOR_CHANGE_INVALID_SELECTOR:
                MyLog.d(DEBUG,
                        TAG, "Select chage error invalid selctor 0x03");
                msg = getString(R.string.ms_6_1_not_change_selector);
                break;

            // Unknown codes share the invalid-selector message.
            default:
                MyLog.d(DEBUG, TAG, "Invalid result");
                msg = getString(R.string.ms_6_1_not_change_selector);
                break;

            }

            // Any earlier result alert is dismissed first, so at most one is held under this tag.
            if(mAlertDialog!=null){
                mAlertDialog.dismiss();
                mAlertDialog=null;
            }
            // The alert has no title; its positive button is handled in
            // onClickAlertDialogPositive, which drops this reference.
            mAlertDialog = AlertDialogFragment.newInstance(null, msg,
                    0, SelecterChangeFragment.this);
            mAlertDialog.show(
                    getFragmentManager(),
                    TAG_SET_SELECTOR_CHANGE_DIALOG);

        }
    };

    /**
     * SPPの結果を受け取るリスナー
     */
    MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {

        @Override
        public void retGeneralStatus(byte[] value) {
            RetGeneralStatus retGeneralStatus = new RetGeneralStatus(value);
            //選択されたセレクター
            int myselect = getSelectorID(mPosition);
            //現在のセレクター
            int selector = retGeneralStatus.getSelector();
            TopFragment topFragmnet = (TopFragment) getParentFragment();

            // If the speaker is already on the tapped source and its play status is not 2, the
            // now-playing button is enabled; otherwise it is disabled. In both cases the change
            // command is sent next.
            if ((myselect == selector) && retGeneralStatus.getPlayStatus() != 2) {
                // 自局と再生情報のセレクターが一緒だったら
                topFragmnet.setEnableSelectorNowPlaying(true);
            } else {
                //セレクター変更するのでセレクター再生中ボタンは戻す その場合Speaker有効表示
                topFragmnet.setEnableSelectorNowPlaying(false);
            }
            //セレクター変更に移行
            sendSetSelectorChange(getSelectorID(mPosition));

        }

    };



    /**
     * セレクター変更コマンド
     */
    public void sendSetSelectorChange(int selector) {
        // Without the service the method returns before any dialog is shown, so nothing is left
        // waiting.
        if (mBluetoothManagerService == null) {
            return;
        }

        WaitDialogFragment waitDialog;
        byte[] data = new byte[1];
        // The selector ID is sent as a single byte; IDs 2, 3, 4 and 255 all fit unchanged.
        data[0] = (byte) (selector & 0xff);

        // A previous wait dialog is dismissed, so the field only ever tracks the newest one.
        dismissChangeSelectorWaitDialog();
        waitDialog = WaitDialogFragment.newInstance(false, 15000L, this);
        mChangeSelectorWaitDialog = waitDialog;
        // The dialog is shown before the command is sent, so it is already tracked when
        // retSelectorChange dismisses it.
        waitDialog.show(getFragmentManager(), TAG_CHANGE_SELECTOR_WAIT_DIALOG);
        // The reply arrives in mMaxSppProtocolSelectorChangeListener.
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetSelectorChange,
                data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onActivityCreated and the listeners read the model, region and selector
        // state from it.
        mMaxApplication = (MaxApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_selector_menu, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listViewSecltorList);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both SPP listeners are registered here and set back to null in onDestroyView.
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.setMaxSppProtocolSelectorChangeListener(mMaxSppProtocolSelectorChangeListener);
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
        }
        int[] selectorArray;
        // The single-USB check comes first, then the no-internal-memory check, and the default
        // holds all three. Example: a single-USB model gets the rows [Build.MODEL, usb].
        if(CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())){
            selectorArray = mSelectorArrayNoMemoryAndSingleUsb;
        }else if (CheckModelUtil.isNoSupportInternalMemory(mMaxApplication.getModelName(),mMaxApplication.getRegion())){
            selectorArray = mSelectorArrayNoMemory;
        }else{
            selectorArray = mSelectorArrayDefault;
        }
        // One extra slot for the phone row at position 0, so list positions line up with array
        // indexes.
        mSelectorStringArray = new String[selectorArray.length+1];
        mSelectorStringArray[0] = Build.MODEL;
        for (int i = 0; i < selectorArray.length; i++) {
            mSelectorStringArray[i+1] = getString(selectorArray[i]);
        }

        mSelectorListAdapter = new SelectorListAdapter(getActivity(), mSelectorStringArray);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position is stored before branching because the SPP listeners read it later.
                mPosition = position;
                if (position != 0) {
                    if (mMaxApplication.isDemonstration()) {
                        //ListViewItemをクリックした時の処理
                        TopFragment topFragmnet = (TopFragment) getParentFragment();
                        // The demo now-playing file name is cleared only when the tapped source
                        // differs from the one shown.
                        if (!getTitle(getSelectorID(position)).equals(topFragmnet.getSelector())) {
                            topFragmnet.setDemoNowPlayingFileName(null);
                        }
                        topFragmnet.setSelector(getTitle(getSelectorID(position)));
                        mMaxApplication.setCurrentSelector(getSelectorID(position));
                        topFragmnet.switchSelectSongTab();
                        ((MainActivity) getActivity()).setSpeakerButtonOnTitleBarSelectorChange(false);
                    } else {
                        // Without the service the tap has no effect.
                        if (mBluetoothManagerService != null) {
                            // 結果はGeneralStatusリスナーで受け取り、セレクター変更に移行する
                            mBluetoothManagerService.sendByteSpp(
                                    MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
                        }
                    }
                }else {
                    //MAXのセレクターが選択された場合
                    TopFragment topFragmnet = (TopFragment) getParentFragment();
                    //セレクターの変更をする
                    topFragmnet.setSelector(Build.MODEL);
                    //セレクター作成済みなのでセレクター再生中画面に切り替える
                    topFragmnet.switchSelectSongTab();
                    ((MainActivity) getActivity()).setSpeakerButtonOnTitleBar(true);
                    ((MainActivity) getActivity()).updateSpeakerButtonIconOnTitleBar();
                }

            }

        });
        mListView.setAdapter(mSelectorListAdapter);
        // Callers must pass arguments holding a string resource ID under key "menu"; it becomes
        // the title bar text.
        Bundle bundle = getArguments();
        int title = bundle.getInt("menu");

        updateTitleBar(getString(title));
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnKeyDownFragmentActionListener);
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).setSpeakerButtonOnTitleBar(true);
        ((MainActivity) getActivity()).updateSpeakerButtonIconOnTitleBar();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setIsChangingFragment(false);
        // In demonstration mode no notification listener is registered and no condition request is
        // sent; onPause checks the same condition before removing the listener.
        if (!mMaxApplication.isDemonstration()) {
            if (mBluetoothManagerService != null) {
                //NotifyMaxLatestCondition通知リスナー登録
                ((MainActivity) getActivity())
                        .setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                //RetLatestCondition更新リクエスト
                mBluetoothManagerService.sendByteSpp(
                        MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart,
                        null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the condition in onResume, so removal happens only when registration could have
        // happened.
        if (!mMaxApplication.isDemonstration() && mBluetoothManagerService != null) {
            //NotifyMaxLatestCondition通知リスナー削除
            ((MainActivity) getActivity())
                .removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selector change and general status listeners set in onActivityCreated are cleared
        // here.
        if (mBluetoothManagerService != null) {
            // Set to null so that replies after the view is gone do not reach this fragment.
            mBluetoothManagerService.setMaxSppProtocolSelectorChangeListener(null);
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(null);
        }
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnKeyDownFragmentActionListener);
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * リスト位置からセレクターIDに変換
     *
     * @param selector リスト位置
     * @return int セレクターID
     */
    private int getSelectorID(int selector) {
        // Matches the row's label against the string resources: usb_a gives 3, usb_b or usb gives
        // 4, and im gives 2. Example: row 0 holds Build.MODEL, matches none of them and gives 255.
        int selectorid = INVALID_SELECTOR;
        if (mSelectorStringArray[selector].equals(getString(R.string.usb_a))) {
            selectorid = 3;
        } else if (mSelectorStringArray[selector]
                .equals(getString(R.string.usb_b))
                || mSelectorStringArray[selector]
                        .equals(getString(R.string.usb))) {
            selectorid = 4;
        } else if (mSelectorStringArray[selector]
                .equals(getString(R.string.im))) {
            selectorid = 2;
        } else {
            selectorid = INVALID_SELECTOR;
        }
        return selectorid;
    }

    /**
     * 再生中用文字変換
     *
     * @param selectorID   セレクターID
     * @return String セレクター文字列
     */
    private String getTitle(int selectorID) {
        String title;
        // Inverse of getSelectorID. ID 4 gives usb on single-USB models and usb_b otherwise,
        // matching the list labels; any other ID, including 255, gives the jukebox string.
        switch (selectorID) {
        case 3:
            title = getString(R.string.usb_a);
            break;
        case 4:
            if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName()))
                title = getString(R.string.usb);
            else
                title = getString(R.string.usb_b);
            break;
        case 2:
            title = getString(R.string.im);
            break;
        default:
            title = getString(R.string.ms_1_5_jukebox);
            break;
        }
        return title;
    }

    @Override
    public void onClickAlertDialogNegative(String tag) {
    }

    @Override
    public void onClickAlertDialogPositive(String tag) {

        super.onClickAlertDialogPositive(tag);

        // Only the selector result alert is handled here; the reference is cleared so the next
        // result creates a new alert.
        if (tag.equals(TAG_SET_SELECTOR_CHANGE_DIALOG)) {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }

    }

    @Override
    public boolean receiveKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the menu fragment; every other key is also reported as consumed.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ((MainActivity) getActivity()).returnMenuFragment();
            return true;
        default:
            return true;
        }
    }

    /**
     * 選択結果待ちダイアログを消します。
     */
    private void dismissChangeSelectorWaitDialog() {
        // The field is cleared after dismissal, so repeated calls do nothing.
        if (mChangeSelectorWaitDialog != null) {
            mChangeSelectorWaitDialog.dismiss();
            mChangeSelectorWaitDialog = null;
        }
    }

}
