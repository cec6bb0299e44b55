/*
 * Shows the top source menu for one playback source and keeps it in line with the connected
 * device's state over Bluetooth SPP, in either a music-player mode or a jukebox mode chosen by the
 * "menu" argument. On setup it titles the screen from the application's current selector, sends a
 * device-status request behind a wait dialog, and builds a list whose rows open folder, song or
 * browse fragments. The general-status, jukebox and latest-condition listeners compare the
 * reported USB state, selector and jukebox flag with this screen. On a mismatch they raise an
 * alert whose tag decides what its positive or negative button does. Shared state lives in
 * MaxApplication (selector, jukebox status, demonstration flag) and in the tracked alert and
 * wait-dialog fields.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSetJukeBox;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetTotalFolder;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.BrowseSelfFragment;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.JukeboxSongsMusicListFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.BrowseSongsMusicFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;

/**
 * Fragment for selecting folders / songs
 */
public class MusicSourceFragment extends MaxFragment implements AlertDialogFragment.OnClickAlertDialogListener {

    private static final String TAG = "MusicSourceFragment";
    private static final boolean DEBUG = false;
    /**
     * Dialog tags also act as keys in the button callbacks: onClickAlertDialogPositive and
     * onClickAlertDialogNegative branch on these strings, so a dialog shown with a new tag needs
     * matching branches there.
     */
    protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";
    protected static final String TAG_GET_DEVICE_STATUS_NEW_DIALOG = "GetDeviceStatusNewDialog";
    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";
    protected static final String TAG_NEW_JUKEBOX_STATUS_DIALOG = "NewJukeboxStatusDialog";
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    protected static final String TAG_SPP_DISCONNECT_DIALOG = "SppDisconnectDialog";
    protected static final String TAG_NO_PERMISSION_DIALOG = "NoPermissionDialog";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_INVALID_MEDIA_ID = 1;
    public static final int RESULT_FAIL = 2;

	/**
	 * Runs the deferred reconnect work; onDestroy clears every pending callback on it, so a queued
	 * connectDevice runnable cannot fire after the fragment is gone.
	 */
	private Handler mHandler = new Handler();

    protected MaxApplication mMaxApplication;
    /**
     * One status wait dialog is tracked at a time; it is replaced before each request and
     * dismissed by the response listeners through dismissGetDeviceStatusWaitDialog.
     */
    protected WaitDialogFragment mGetDeviceStatusWaitDialog;
    /**
     * Dismissed in guest mode when Bluetooth status 4 or 5 arrives; status 5 produces the
     * disconnect alert only if this dialog was still showing.
     */
    protected WaitDialogFragment mReConnectWaitDialog;
    /**
     * While set, connectDevice returns without scheduling a connection; the Bluetooth status
     * handler clears it together with mReConnectWaitDialog.
     */
    private boolean mGuestNowReConnetting;

    /**
     * Row indices into the list built by initList, matching the order rows are added there, so
     * reordering rows means updating these and the click switch. Rows 2 to 6 exist only in jukebox
     * mode on FTP-supported models with selector 2 or 4.
     */
    protected static final int POSITION_SELECTOR_FOLDERS = 0;
    protected static final int POSITION_SELECTOR_SONGS = 1;
    protected static final int POSITION_BLANK = 2;
    protected static final int POSITION_SECTION_MODEL = 3;
    protected static final int POSITION_ARTISTS = 4;
    protected static final int POSITION_ALBUMS = 5;
    protected static final int POSITION_SONGS = 6;

    /**
     * Labels for the rows built in initList.
     */
    private static final int STRING_ID_SLECTOR_FOLDERS = R.string.ms_folders;
    private static final int STRING_ID_SLECTOR_SONGS = R.string.ms_songs;
    private static final int STRING_ID_SONGS = R.string.ms_2_3_songs;
    private static final int STRING_ID_ARTISTS = R.string.ms_2_1_artist;
    private static final int STRING_ID_ALBUMS = R.string.ms_2_2_album;

    /**
     * String resource id from the "menu" argument; comparing it with R.string.ms_1_4_music_player
     * is what selects music-player mode versus jukebox mode throughout this class.
     */
    private int mMenuId;
    private TopListAdapter mTopListAdapter;
    private ListView mListView;
    private TextView mTitleTextView;

    /**
     * Holds a selector label such as the R.string.im, usb_a, usb_b or usb text; getSelectorId
     * turns it back into a numeric id, mapping any unrecognized label to 2.
     */
    private String mSelector;
    private ArrayList<ListDataInfo> mListData;

    /**
     * The alert raised from status responses; showNotifyLatestConditionDailog and the
     * general-status listener dismiss the previous one before showing another.
     */
    private AlertDialogFragment mAlertDialog;
    private AlertDialogFragment mAlertGetDeviceStatusDialog = null;
    /**
     * When empty the title shows the selector label alone, otherwise "model : selector".
     */
    private String mModelName = "";

    public boolean isJukeBox = false;



    /**
     * Refreshes only when isUpdated() reports a change. In jukebox mode a non-zero stored jukebox
     * status restarts latest-condition notifications and rebuilds the list and title, while a zero
     * status asks for general status and lets that listener choose a prompt. In music-player mode
     * a stored jukebox status of 1 raises an exit prompt or a notice depending on the model; the
     * list and title are then rebuilt and the folder count is requested.
     */
    @Override
    public void reloadMaxData() {
        super.reloadMaxData();

        if (isUpdated()) {
            // Re-reads the label from the application's current selector, which may differ from
            // the one the screen was built with.
            mSelector = getTitle();

            if (!isMusicPlayer()) {
                // Closes the wait dialog opened by requestGetDeviceStatus or requestSetJukeBox
                // before acting on the reloaded state.
                dismissGetDeviceStatusWaitDialog();

                if (isEnabledJukeBoxStatus()) {
                    if (mBluetoothManagerService != null) {
                        ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                        /** MAX最新状態照会要求データ */
                        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
                    }

                    // Rebuilding the list picks up a changed selector, since the browse rows
                    // depend on it.
                    initList();
                    if (mModelName.isEmpty()){
                        mTitleTextView.setText(mSelector);
                    } else {
                        mTitleTextView.setText(mModelName + " : " + mSelector);
                    }
                } else {
                    // The reply reaches maxSppProtocolGeneralStatusListener, which in jukebox mode
                    // with the device reporting jukebox 0 shows a prompt to enter jukebox mode.
                    requestGetGeneralStatus();
                }
            } else {
                if (mMaxApplication.getJukeBoxStatus() == 1) {
                    String title = getString(R.string.ms_6_1_jukebox_status_title);
                    String message = getString(R.string.ms_6_1_jukebox_status);
                    // Auto-jukebox models get the exit prompt with button value 1, which both
                    // callbacks handle; other models get a titled notice whose positive button
                    // opens the jukebox screen.
                    if (CheckModelUtil.isAutoJukeboxMode(mMaxApplication.getModelName())) {
                        mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_exit_jukebox_mode), 1, this);
                        mAlertDialog.show(getFragmentManager(), TAG_NEW_JUKEBOX_STATUS_DIALOG);
                    } else {
                        mAlertDialog = AlertDialogFragment.newInstance(title, message, 0, this);
                        mAlertDialog.show(getFragmentManager(), TAG_JUKEBOX_STATUS_DIALOG);
                    }
                }

                dismissGetDeviceStatusWaitDialog();

                initList();
                if (mModelName.isEmpty()){
                    mTitleTextView.setText(mSelector);
                } else {
                    mTitleTextView.setText(mModelName + " : " + mSelector);
                }

                // Only music-player mode asks for the folder count, which can disable the
                // now-playing selector in TopFragment.
                getTotalFolder();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the application before views exist; onPause, onDestroy and most helpers
        // dereference mMaxApplication without null checks.
        super.onCreate(savedInstanceState);

        mMaxApplication = (MaxApplication) getActivity().getApplication();

        mGetDeviceStatusWaitDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the list and title views that initList and the title updates write to.
        final View view = inflater.inflate(R.layout.fragment_songs_folders, container, false);
        mListView = (ListView) view.findViewById(R.id.listViewTopList);
        mTitleTextView = (TextView)view.findViewById(R.id.title_text);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires an arguments bundle with an int "menu" string id and a "selector" string, since
        // getArguments() is used unchecked. In music-player mode the parent must be a
        // BaseMusicSourceFragment whose own parent is a TopFragment, because of the casts.
        super.onActivityCreated(savedInstanceState);

        mMenuId = getArguments().getInt("menu");
        mSelector = getArguments().getString("selector");

        if (isMusicPlayer()) {
            // TopFragment is reached through two parent levels and receives the selector label as
            // both the current and the last selection.
            TopFragment topFragment = (TopFragment)((BaseMusicSourceFragment)getParentFragment()).getParentFragment();
            topFragment.setSelector(mSelector);
            topFragment.setLastSelector(mSelector);
        }

        // The title bar shows the menu label, while mTitleTextView shows the source selector.
        String title = getString(mMenuId);
        updateTitleBar(title);

        if (mMaxApplication != null) {
            mModelName = mMaxApplication.getModelNameString(mMaxApplication.getModelName());
        }

        // Demonstration mode skips every Bluetooth request, because requestGetDeviceStatus returns
        // at once. The selector and jukebox status are therefore set locally: music-player mode
        // takes the selector from the label with jukebox 0, and jukebox mode takes 4 or 2
        // depending on model support with jukebox 1.
        if (mMaxApplication != null && mMaxApplication.isDemonstration()) {
            if (isMusicPlayer()) {
                mMaxApplication.setCurrentSelector(getSelectorId(mSelector));
                mMaxApplication.setJukeBoxStatus(0);
            } else {
                if (CheckModelUtil.isNoSupportInternalMemory(mMaxApplication.getModelName(), mMaxApplication.getRegion())) {
                    mMaxApplication.setCurrentSelector(4);
                } else {
                    mMaxApplication.setCurrentSelector(2);
                }
                mMaxApplication.setJukeBoxStatus(1);
            }
        }

        // 初回設定
        mSelector = getTitle();
        // The label just derived from the application's current selector replaces the "selector"
        // argument value, so the argument only affects the TopFragment and demonstration setup
        // above.
        if (mModelName.isEmpty()){
            mTitleTextView.setText(mSelector);
        } else {
            mTitleTextView.setText(mModelName + " : " + mSelector);
        }
        // Update detection is enabled before the first status request goes out.
        setEnableDetectUpdate(true);

        // Outside demonstration mode this either posts a guest reconnect or shows the wait dialog
        // and sends the device-status request.
        requestGetDeviceStatus();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListDataInfo dataInfo = (ListDataInfo)mTopListAdapter.getItem(position);
                // Rows reporting isEnable() false ignore clicks.
                if (!dataInfo.isEnable() ) {
                    return;
                }

                //check the permission for API23 and later
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Only the artist, album and song browse rows need storage access. When either
                    // permission is missing the user sees a plain message and nothing opens; no
                    // permission request is made here.
                    if (position == POSITION_ARTISTS || position == POSITION_ALBUMS || position == POSITION_SONGS) {
                        if (!IsPermissionGranted()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.ms_6_1_function_no_permission_error));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            return;
                        }
                    }
                }

                // SelectItem picks the browse category in BrowseSelfFragment: 0 artists, 1 albums,
                // 2 songs. Rows 2 and 3 fall to default and do nothing.
                Bundle args = new Bundle();
                switch(position) {
                case POSITION_SELECTOR_FOLDERS:
                    // Music-player mode swaps content inside the parent BaseMusicSourceFragment,
                    // while jukebox mode pushes a new screen through MainActivity.
                    if (isMusicPlayer()) {
                        startMusicPlayerFoldersFragment();
                    } else{
                        startFoldersFragment();
                    }
                    break;
                case POSITION_SELECTOR_SONGS:
                    if (isMusicPlayer()) {
                        startMusicPlayerSelecterChangeFragment();
                    } else{
                        startJukeboxMusicListFragment();
                    }
                    break;
                case POSITION_ARTISTS:
                    args.putInt("SelectItem", 0);
                    startBrowseSelfFragment(args);
                    break;
                case POSITION_ALBUMS:
                    args.putInt("SelectItem", 1);
                    startBrowseSelfFragment(args);
                    break;
                case POSITION_SONGS:
                    args.putInt("SelectItem", 2);
                    startBrowseSelfFragment(args);
                    break;
                default:
                    break;
                }
            }
        });

        initList();

        if (mBluetoothManagerService != null) {
            // MAX GENERAL STATUSイベント通知の登録
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
            // JUKE BOX設定情報のイベント通知の登録
            mBluetoothManagerService.setMaxSppProtocolJukeBoxListener(maxSppProtocolJukeBoxListener);
        }
        //Bluetoothステータス(ON/OFF)イベント通知のリスナ登録
        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

        /** KeyDown 監視のリスナ登録 */
        ((MainActivity) getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);

        /** 選択箇所をTitle bar に設定  **/
        if (isMusicPlayer() && mSelector.equals(android.os.Build.MODEL)) {
            ((MainActivity) getActivity()).setSpeakerButtonOnTitleBar(true);
            ((MainActivity) getActivity()).updateSpeakerButtonIconOnTitleBar();
        }
    }
    private boolean isMusicPlayer() {
        // Music-player mode is identified solely by the menu id passed in the arguments.
        return (mMenuId == R.string.ms_1_4_music_player);
    }

    private void startMusicPlayerSelecterChangeFragment() {
        // Opens the song browser inside the parent container, forwarding this screen's menu id and
        // selector label; reflection failures are only printed.
        try {
            final Fragment contentFragment = (Fragment)BrowseSongsMusicFragment.class.newInstance();
            if (contentFragment != null) {
                final Bundle args = new Bundle();
                args.putInt("menu", mMenuId);
                args.putString("selector", mSelector);
                contentFragment.setArguments(args);
                ((BaseMusicSourceFragment)getParentFragment()).replaceFlagment(contentFragment, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMusicPlayerFoldersFragment() {
        // Same path as the song browser but opens FoldersFragment in the parent container.
        try {
            final Fragment contentFragment = (Fragment)FoldersFragment.class.newInstance();
            if (contentFragment != null) {
                final Bundle args = new Bundle();
                args.putInt("menu", mMenuId);
                args.putString("selector", mSelector);
                contentFragment.setArguments(args);
                ((BaseMusicSourceFragment)getParentFragment()).replaceFlagment(contentFragment, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startJukeboxMusicListFragment() {
        // The new screen always receives the jukebox menu id, so it runs in jukebox mode whatever
        // mMenuId holds.
        try {
            final Fragment contentFragment = (Fragment)JukeboxSongsMusicListFragment.class.newInstance();
            if (contentFragment != null) {
                final Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", mSelector);
                contentFragment.setArguments(args);
                ((MainActivity) getActivity()).addContentsFragment(contentFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFoldersFragment() {
        // Opens FoldersFragment as a top-level content screen in jukebox mode with the current
        // selector label.
        try {
            final Fragment contentFragment = (Fragment)FoldersFragment.class.newInstance();
            if (contentFragment != null) {
                final Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", mSelector);
                contentFragment.setArguments(args);
                ((MainActivity) getActivity()).addContentsFragment(contentFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBrowseSelfFragment(Bundle args) {
        // The caller-supplied bundle carries only SelectItem.
        try {
            final Fragment contentFragment = (Fragment)BrowseSelfFragment.class.newInstance();
            if (contentFragment != null) {
                contentFragment.setArguments(args);
                ((MainActivity) getActivity()).addContentsFragment(contentFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Each return to the foreground re-registers the latest-condition listener and restarts
        // the notification, so a USB or selector change made while away is caught; onPause removes
        // the listener outside demonstration mode.
        super.onResume();

        ((MainActivity) getActivity()).setIsChangingFragment(false);

        /** USBの状態変更チェックのため MAX最新状態照会要求データ を送信 */
        if (mBluetoothManagerService != null) {
            ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
            /** MAX最新状態照会要求データ */
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In demonstration mode the latest-condition listener stays registered across pauses.
        if (!mMaxApplication.isDemonstration()) {
            if (mBluetoothManagerService != null) {
                /** 「MAX最新状態変化通知」フォーカス切り替え */
                ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the Bluetooth-status and key listeners added in onActivityCreated, tying them to
        // the view's lifetime.
        super.onDestroyView();
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        /**「KeyDown 監視」リスナ削除 */
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including a delayed reconnect from
        // connectDevice.
        mHandler.removeCallbacksAndMessages(null);

        mMaxApplication.clearJukeBoxDemoRequestIndex();
    }

    protected boolean isEnabledJukeBoxStatus() {
        // Any non-zero stored status counts as on.
        return mMaxApplication.getJukeBoxStatus() != 0;
    }

    protected void requestGetGeneralStatus() {
        // Sends nothing without a service or in demonstration mode; the reply is handled by
        // maxSppProtocolGeneralStatusListener.
        if (mBluetoothManagerService == null) {
            return ;
        }
        if (!mMaxApplication.isDemonstration()) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
        }
    }

    protected void requestSetJukeBox(boolean isJukeBoxOn) {
        if (mBluetoothManagerService == null) {
            return ;
        }
        if (!mMaxApplication.isDemonstration()) {
            // The payload is two bytes: the current media id cast to a byte, so only its low 8
            // bits survive, then 1 for on or 0 for off. The wait dialog is shown before sending so
            // maxSppProtocolJukeBoxListener can close it on reply.
            byte data[] = new byte[2];
            data[0] = (byte)mMaxApplication.getMediaId();
            if (isJukeBoxOn) {
                data[1] = (byte)0x01; // JUKEBOX設定「入」
            } else {
                data[1] = (byte)0x00; // JUKEBOX設定「切」
            }

            mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false, 15000L, this);
            mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetJukeBox, data);
        }
    }

    private String getTitle() {
        // Maps the application's current selector to its label: 2 to R.string.im, 3 to usb_a, 4 to
        // usb or usb_b depending on isSingleUsbDevice, and anything else to the jukebox label. For
        // example, selector 4 on a model where isSingleUsbDevice is true yields the usb label,
        // which getSelectorId maps back to 4.
        MaxApplication app = (MaxApplication)getActivity().getApplication();
        int selector = app.getCurrentSelector();
        String title="";
        switch(selector) {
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
                break;
        }
        return title;
    }

    @Override
    public void onClickAlertDialogPositive(String tag) {
        // Dispatches on the tag the alert was shown with, then dismisses and clears the tracked
        // alert. A status retry resends the device-status request. A selector mismatch or missing
        // USB resets the music-player source tab or, in jukebox mode, returns to the menu. The
        // jukebox notice opens a jukebox-mode copy of this fragment, and the auto-jukebox prompts
        // write jukebox off or on.
        super.onClickAlertDialogPositive(tag);

        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            requestGetDeviceStatus();
        } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) || tag.equals(TAG_NO_USB_DIALOG)) {
            if (isMusicPlayer()) {
                startSelecterChangeFragment();
            } else {
                ((MainActivity) getActivity()).returnMenuFragment();
            }
        } else if (tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
            startJukeboxFragment();
        } else if (tag.equals(TAG_NEW_JUKEBOX_STATUS_DIALOG)) {
            // JUKE BOX設定情報書き込み要求(OFF)
            requestSetJukeBox(false);
        } else if (tag.equals(TAG_GET_DEVICE_STATUS_NEW_DIALOG)) {
            // JUKE BOX設定情報書き込み要求(ON)
            requestSetJukeBox(true);
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onClickAlertDialogNegative(String tag) {
        // Handles the tags shown with button value 1: the two jukebox-off prompts and the
        // exit-jukebox prompt. Each returns to the menu, closes the wait dialog and drops the
        // alert reference; other tags get only the base handling.
        super.onClickAlertDialogNegative(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            ((MainActivity) getActivity()).returnMenuFragment();

            dismissGetDeviceStatusWaitDialog();
            mAlertDialog = null;
        }
        if (tag.equals(TAG_GET_DEVICE_STATUS_NEW_DIALOG)) {
            ((MainActivity) getActivity()).returnMenuFragment();

            dismissGetDeviceStatusWaitDialog();
            mAlertDialog = null;
        } else if (tag.equals(TAG_NEW_JUKEBOX_STATUS_DIALOG)) {
            ((MainActivity) getActivity()).returnMenuFragment();

            dismissGetDeviceStatusWaitDialog();
            mAlertDialog = null;
        }
    }

    @Override
    public boolean receiveKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the menu and is consumed; other keys are reported as not handled.
        boolean isKey = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ((MainActivity) getActivity()).returnMenuFragment();
            isKey = true;
            break;
        default:
            break;
        }

        return isKey;
    }

    protected void requestGetDeviceStatus() {
        // Demonstration mode never talks to the device.
        if (mMaxApplication.isDemonstration()) {
            return;
        }

        if (mBluetoothManagerService == null) {
            return ;
        }

        // In guest mode with no SPP link, no request is sent; a reconnect is posted to the handler
        // instead, so it runs after the current call returns. Otherwise any old wait dialog is
        // replaced before the device-status command is sent.
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp()) {
            dismissGetDeviceStatusWaitDialog();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            });
        } else {
            dismissGetDeviceStatusWaitDialog();

            mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false,  15000L, this);
            mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);

            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
        }
    }

    protected void dismissGetDeviceStatusWaitDialog() {
        // Does nothing when no wait dialog is tracked, so every listener can call it
        // unconditionally.
        if (mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }

    protected void connectDevice() {
        // Without a service it falls back to the base disconnect handling. Otherwise it waits 1500
        // ms, then checks that the fragment is still attached and a target device exists. A bonded
        // target is connected over SPP, and an unbonded one is paired first.
        if (mGuestNowReConnetting) {
            return;
        }
        if (mBluetoothManagerService == null) {
            /** Bluetooth切断処理 **/
            disconnectBluetoothSppAction();
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                MaxBluetoothDevice target = ((MainActivity)getActivity()).getTargetDevice();
                if (target == null) {
                    return;
                }
                // 接続先デバイスが接続済みデバイスにあるかどうかチェック
                if (mBluetoothManagerService.hasBondedDevice(target.getAddress())) {
                    mBluetoothManagerService.connectSpp(target.getAddress());
                } else {
                    // 接続先デバイスとBluetoothペアリング
                    mBluetoothManagerService.createBondDevice(target.getAddress());
                }
            }
        }, 1500L);
    }

    @Override
    protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
        // Non-guest mode defers entirely to the base class. In guest mode statuses 4 and 5 end a
        // reconnect attempt, status 7 is ignored, and all others go to the base class.
        if (!isGuestMode()) {
            super.receiveBluetoothStatusChanged(status, device);
            return;
        }
        MyLog.e(false, TAG, "receiveBluetoothStatusChanged : " + status);
        switch (status) {
            case 4:
                if (mReConnectWaitDialog != null) {
                    mReConnectWaitDialog.dismiss();
                    mReConnectWaitDialog = null;
                    mGuestNowReConnetting = false;
                }
                break;
            case 5:
                if (mReConnectWaitDialog != null) {
                    mReConnectWaitDialog.dismiss();
                    mReConnectWaitDialog = null;
                    mGuestNowReConnetting = false;

                    MaxBluetoothDevice target = ((MainActivity) getActivity()).getTargetDevice();
                    String errMsg;
                    MaxApplication app = (MaxApplication)getActivity().getApplication();
                    // Without a device name a generic cannot-connect message is used. Otherwise
                    // the name comes before the text in Japanese locale mode and after it,
                    // separated by a space, elsewhere.
                    if (target == null || target.getName() == null) {
                        // デバイスが取得できていない場合は、接続できませんでしたと表示
                        errMsg = getString(R.string.ms_6_1_bluetooth_cannot_connect);
                    } else {
                        if (app.isMaxLocaleJapaneseMode()) {
                            errMsg = target.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected);
                        } else {
                            errMsg = getString(R.string.ms_6_1_bluetooth_sppdisconnected ) + " " + target.getName();
                        }
                    }

                    // This alert is not stored in mAlertDialog and has no branch in the button
                    // callbacks, so it only informs.
                    AlertDialogFragment.newInstance(null, errMsg, 0, this).show(getFragmentManager(), TAG_SPP_DISCONNECT_DIALOG);
                }
                break;
            case 7:
                break;
            default:
                super.receiveBluetoothStatusChanged(status, device);
                break;
        }
    }

    protected boolean isGuestMode() {
        // Guest mode is application mode 2.
        return (mMaxApplication.getMode() == 2);
    }

    private void getTotalFolder() {
        // Asks for the folder count of the application's current selector, sent as one byte. The
        // listener is set before sending so the reply is handled when it arrives. A success result
        // (0) with zero folders disables the now-playing selector on TopFragment, and the reply is
        // dropped once the fragment has no parent.
        if (mBluetoothManagerService == null) {
            return ;
        }
        byte data[] = new byte[1];
        MaxApplication app = (MaxApplication) getActivity().getApplication();
        data[0] = (byte) app.getCurrentSelector();

        mBluetoothManagerService.setMaxSppProtocolTotalFolderListener(new MaxBluetoothManagerService.IMaxSppProtocolTotalFolderListener() {
            @Override
            public void retTotalFolder(byte[] value) {
                RetTotalFolder retData = new RetTotalFolder(value);
                if (retData.getResult() == 0) {
                    if (getParentFragment() == null) {
                        return;
                    }
                    TopFragment topFragment = (TopFragment)((BaseMusicSourceFragment)getParentFragment()).getParentFragment();
                    if (retData.getNumberofFolder() == 0) {
                        topFragment.setEnableSelectorNowPlaying(false);
                    }
                }
            }
        });
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetTotalFolder, data);
    }

    private void showNotifyLatestConditionDailog(String title, String message, String tag, int button) {
        // Skips showing when the tracked alert already has the same tag, so repeated notifications
        // of one condition raise a single dialog; a different tag replaces the old alert.
        if (mAlertDialog != null) {
            if (mAlertDialog.getTag() != null) {
                if (mAlertDialog.getTag().equals(tag)) {
                    return;
                }
            }
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        mAlertDialog = AlertDialogFragment.newInstance(title, message, button, this);
        mAlertDialog.show(getFragmentManager(), tag);
    }

    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener
            = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {
        // Checks each notification in order: a USB selector with USB absent, a device selector
        // different from this screen's, jukebox on in music-player mode, and jukebox off in
        // jukebox mode. The first match picks the message, tag and button; if none matches nothing
        // is shown.
        public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData data) {
            dismissGetDeviceStatusWaitDialog();

            // The wait dialog is already closed above, so even a null notification clears it.
            if (data == null) {
                MyLog.d(false, TAG, "notifyLatestCondition : invalid argument");
                return;
            }

            int currentJukeBoxStatus = data.getJukeBox();
            int currentUSBStatus = data.getUSB();
            int currentSelector= data.getSelector();
            String message = null;
            String tag = null;
            int button = 0;

            // Stops once detached, since getString below needs an attached fragment.
            if (!isAdded()) {
                return;
            }

            // getTitle(int) turns the device selector into a label that is compared with the USB
            // labels, which in effect matches ids 3 and 4. Example: this screen's label is usb_a
            // (id 3) and the device reports selector 2 with USB 1; the first test fails on the im
            // label and the second finds 2 != 3, giving the mismatch alert.
            if ((getTitle(currentSelector).equals(getString(R.string.usb_a)) ||
                    getTitle(currentSelector).equals(getString(R.string.usb_b)) ||
                    getTitle(currentSelector).equals(getString(R.string.usb))) && currentUSBStatus == 0) {
                // 選択箇所が接続されていない場合
                message = getString(R.string.ms_6_1_genral_status_no_device);
                tag = TAG_NO_USB_DIALOG;
            } else if (currentSelector != getSelectorId(mSelector)) {
                // 選択箇所が変化している場合
                message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
            } else if (isMusicPlayer() && currentJukeBoxStatus == 1){
                // MUSICPLAYER起動中、JUKEBOX機能ON
                if (!CheckModelUtil.isAutoJukeboxMode(mMaxApplication.getModelName())) {
                    message = getString(R.string.ms_6_1_jukebox_status);
                    tag = TAG_JUKEBOX_STATUS_DIALOG;
                } else {
                    message = getString(R.string.ms_6_1_exit_jukebox_mode);
                    tag = TAG_NEW_JUKEBOX_STATUS_DIALOG;
                    button = 1;
                }
            } else if (!isMusicPlayer() && currentJukeBoxStatus == 0){
                // JUKEBOX起動中、JUKEBOX機能OFF
                if (CheckModelUtil.isAutoJukeboxMode(mMaxApplication.getModelName())) {
                    message = getString(R.string.ms_6_1_enter_jukebox_mode);
                    tag = TAG_GET_DEVICE_STATUS_NEW_DIALOG;
                } else {
                    message = getString(R.string.ms_6_1_change_request_jukebox_status);
                    tag = TAG_GET_DEVICE_STATUS_DIALOG;
                }
                // Both jukebox-off prompts use button value 1, so the negative callback can return
                // to the menu.
                button = 1;
            } else {
                return;
            }
            showNotifyLatestConditionDailog(null, message, tag, button);
        }
        // The end of notifications needs no action here.
        public void onNotifyMaxLatestConditionEndFragmentAction() {

        }
    };


    /**
     * Closes the wait dialog and any current alert on each reply, then checks in order: missing
     * USB for this screen's USB selector (3 or 4), a selector different from this screen's,
     * jukebox on in music-player mode, and jukebox off in jukebox mode. The USB check here uses
     * this screen's selector rather than the device's. The music-player case always shows the
     * titled notice.
     */
    MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener =
            new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
                @Override
                public void retGeneralStatus(byte[] value) {
                    String title = null;
                    String message = null;
                    String tag = null;
                    int button = 1;
                    boolean doShowMessage = false;

                    dismissGetDeviceStatusWaitDialog();


                    RetGeneralStatus retData = new RetGeneralStatus(value);
                    int currentSelector = retData.getSelector();
                    int selector = getSelectorId(mSelector);
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                    if (retData.getUSB() == 0 && (selector == 3 || selector == 4)) {
                        message = getString(R.string.ms_6_1_genral_status_no_device);
                        tag = TAG_NO_USB_DIALOG;
                        button = 0;
                        doShowMessage = true;
                    } else if (currentSelector != selector) {
                        message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                        tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
                        button = 0;
                        doShowMessage = true;
                    } else if (isMusicPlayer() && retData.getJukeBox() == 1){
                        title = getString(R.string.ms_6_1_jukebox_status_title);
                        message = getString(R.string.ms_6_1_jukebox_status);
                        tag = TAG_JUKEBOX_STATUS_DIALOG;
                        button = 0;
                        doShowMessage = true;
                    } else if (!isMusicPlayer() && retData.getJukeBox() == 0){
                        if (CheckModelUtil.isAutoJukeboxMode(mMaxApplication.getModelName())) {
                            message = getString(R.string.ms_6_1_enter_jukebox_mode);
                            tag = TAG_GET_DEVICE_STATUS_NEW_DIALOG;
                        } else {
                            message = getString(R.string.ms_6_1_change_request_jukebox_status);
                            tag = TAG_GET_DEVICE_STATUS_DIALOG;
                        }
                        button = 1;
                        doShowMessage = true;
                    }

                    // When no condition matched, the old alert stays dismissed and nothing
                    // replaces it.
                    if (doShowMessage) {
                        mAlertDialog = AlertDialogFragment.newInstance(title, message, button, MusicSourceFragment.this);
                        mAlertDialog.show(getFragmentManager(), tag);
                    }
                }
            };

    /**
     * A successful jukebox write (status 0) is followed by a general-status request so the screen
     * re-checks the device; other statuses only close the wait dialog.
     */
    MaxBluetoothManagerService.IMaxSppProtocolJukeBoxListener maxSppProtocolJukeBoxListener =
            new MaxBluetoothManagerService.IMaxSppProtocolJukeBoxListener() {
                @Override
                public void retJukeBox(byte[] value) {
                    dismissGetDeviceStatusWaitDialog();

                    RetSetJukeBox retData = new RetSetJukeBox(value);
                    /** レスポンスの内容を判断する */
                    if (retData.getStatus() == 0) {
                        requestGetGeneralStatus();
                    }
                }
            };

    private int getSelectorId(String selector) {
        // Inverse of the label mapping: R.string.im gives 2, usb_a gives 3, usb_b or usb gives 4.
        // Any other text, including null or android.os.Build.MODEL, falls back to 2.
        int id = 2;
        if (getString(R.string.im).equals(selector)) {
            id = 2;
        } else if (getString(R.string.usb_a).equals(selector)) {
            id = 3;
        } else if (getString(R.string.usb_b).equals(selector) || getString(R.string.usb).equals(selector) ) {
            id = 4;
        } else {
            id = 2;
        }
        return id;
    }

    private String getTitle(int id) {
        // Same mapping as getTitle() but for an explicit id, with the music-player label as the
        // fallback instead of the jukebox label.
        String title="";
        switch(id) {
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
            title = getString(R.string.ms_1_4_music_player);
            break;
        }
        return title;
    }

    private void startSelecterChangeFragment() {
        // Resets the TopFragment selector to this Android device's model name (Build.MODEL) and
        // shows its source tab. It is reached from the mismatch and no-USB alerts in music-player
        // mode.
        TopFragment topFragment = (TopFragment)((BaseMusicSourceFragment)getParentFragment()).getParentFragment();
        topFragment.setSelector(android.os.Build.MODEL);
        topFragment.setLastSelector(android.os.Build.MODEL);
        topFragment.initSelectSongTab();
        topFragment.setCurrentTab("tabSource");
    }

    private void startJukeboxFragment() {
        // Pushes a fresh MusicSourceFragment in jukebox mode with the current selector label.
        try {
            Fragment contentFragment = (Fragment)MusicSourceFragment.class.newInstance();
            if (contentFragment != null) {
                Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", mSelector);
                contentFragment.setArguments(args);
                ((MainActivity) getActivity()).addContentsFragment(contentFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initList() {
        // Rebuilds the rows from scratch on each call. Folders and songs are always added. A blank
        // row, a Build.MODEL row and the artist, album and song rows are added only in jukebox
        // mode, when the selector is 2 or 4 and isFtpSupported accepts the model, region and
        // selector. A new adapter is set each time, so row positions follow the POSITION_
        // constants.
        mListData = null;
        mTopListAdapter = null;

        mListData = new ArrayList<>();
        mListData.add(new ListDataInfo(getString(STRING_ID_SLECTOR_FOLDERS), false, true));
        mListData.add(new ListDataInfo(getString(STRING_ID_SLECTOR_SONGS), false, true));

        if (!isMusicPlayer()) {
            int currentSelector = mMaxApplication.getCurrentSelector();
            if ((currentSelector == 2) || (currentSelector == 4)) {
                if (CheckModelUtil.isFtpSupported(mMaxApplication.getModelName(), mMaxApplication.getRegion(), currentSelector)) {
                    mListData.add(new ListDataInfo(null, false, false));
                    mListData.add(new ListDataInfo(android.os.Build.MODEL, true, false));
                    mListData.add(new ListDataInfo(getString(STRING_ID_ARTISTS), false, true));
                    mListData.add(new ListDataInfo(getString(STRING_ID_ALBUMS), false, true));
                    mListData.add(new ListDataInfo(getString(STRING_ID_SONGS), false, true));
                }
            }
        }

        mTopListAdapter = new TopListAdapter(getActivity(), mListData);
        mListView.setAdapter(mTopListAdapter);
        mListView.invalidateViews();
    }

    private boolean IsPermissionGranted()
    {
        // Returns true only when every permission in mPermissions is granted; the first missing
        // one ends the check.
        for (String permission : mPermissions){
            int result = ActivityCompat.checkSelfPermission(getActivity(), permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both storage permissions must be granted before the browse rows open.
     */
    String[] mPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
