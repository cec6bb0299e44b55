/*
 * Shows the jukebox track list of the connected player and lets the user jump through it by
 * initial letter, read a track's details and add a track to the request queue. Bluetooth SPP
 * replies arrive through three listeners, which turn the raw bytes into data objects and post them
 * to the handler. handlerMessageAction then dispatches on the reply's command byte: it merges
 * track-title pages, updates the letter-to-index table and reports reservation or track-info
 * results. Demonstration mode feeds the same paths from demoMusicData instead of the device.
 * Fetching is paged at 15 titles per request, and continuation state is carried in mWantedOffset,
 * mWantedNumber and mIsNextPage between replies.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetJBIndexInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicListData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetReservationMusicData;
import com.zennolor.avc.diga.maxjuke.menu.common.MusicSourceFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class JukeboxMusicListFragment extends JukeboxFragment implements
        WaitDialogFragment.OnWaitDialogListener {

    private static final boolean DEBUG = false;
    @SuppressWarnings("unused")
    private static final boolean DEBUG_DUMMY_RECEIVE = false;
    private static final String TAG = JukeboxMusicListFragment.class
            .getSimpleName();

    /**
     * Adapter taken from the list on the last item click, so getItem(position) resolves against
     * the rows actually shown.
     */
    protected JukeboxAdapter mJukeboxAdapter;

    private AlertDialogFragment mAlertDialog;
    protected AlertDialogFragment mAppendReservationMusicOkCancelDialog;
    protected AlertDialogFragment mAppendReservationCompletedDialog;
    protected WaitDialogFragment mAppendReservationMusicWaitDialog;
    /**
     * Track position chosen for a reservation; kept between the confirm dialog and its positive
     * click, then sent as the 16-bit track index.
     */
    protected int mRequestItemPosition;
    private static final String TAG_APPEND_RESERVATION_MUSIC_DIALOG = "AppendReservationMusicDialog";
    private static final String TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG = "AppendReservationMusicWaitDialog";
    private static final String TAG_RET_READING_STATUS_DIALOG = "SystemBusyDialog";


    /**
     * Media id, selector and track total seen on the last reloadMaxData; changeMusicListUpdate
     * compares against them to decide whether the list must be rebuilt.
     */
    protected int mMediaIdCache;
    protected int mCurrentSelectorCache;
    protected int mTotalNumberOfMusicId;
    /**
     * True while a continuation page request issued by the 131 reply handler is outstanding, so
     * the next reply is not treated as a first page.
     */
    private boolean mIsNextPage;


    /**
     * Each listener only forwards the raw reply; the receive methods parse it and hop onto the
     * handler thread via sendHandlerMessage.
     */
    MaxBluetoothManagerService.IMaxSppProtocolMusicListListener mMaxSppProtocolMusicListListener = new MaxBluetoothManagerService.IMaxSppProtocolMusicListListener() {
        @Override
        public void retMusicList(byte[] serializedData) {
            receiveRetMusicList(serializedData);
        }
    };

    MaxBluetoothManagerService.IMaxSppProtocolReservationMusicListener mMaxSppProtocolReservationMusicListener = new MaxBluetoothManagerService.IMaxSppProtocolReservationMusicListener() {
        @Override
        public void retReservationMusic(byte[] sData) {
            receiveRetReservationMusic(sData);
        }
    };

    MaxBluetoothManagerService.IMaxSppProtocolJBIndexInfoListener mMaxSppProtocolJBIndexInfoListener = new MaxBluetoothManagerService.IMaxSppProtocolJBIndexInfoListener(){

        @Override
        public void retJBIndexInfo(byte[] sData) {
            receiveRetJBIndexInfo(sData);
        }
    };

    // popup search
    private SearchPopup mSearchPopup;
    /**
     * Marks a search key for which no track index is known; such keys are ignored on touch.
     */
    private final static int SEARCH_KEY_NONE_DATA = -1;

    /**
     * Parallel to mSearchIndex: entry i holds the first track index for key i, filled from device
     * index info or setDemoSearchIndex.
     */
    private String[] mSearchKey = { "#", "0", "A", "D", "G", "J", "M", "P",
            "S", "V", "Y" };
    private int[] mSearchIndex = new int[mSearchKey.length];

    /**
     * Receives touches from SearchPopup; message 1 carries the touched key string. Keys are
     * unique, so at most one entry matches.
     */
    private final Handler mPopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String key = (String) msg.obj;
                    MyLog.d(DEBUG, TAG, "WHAT_TOUCH_EVENT : " + key);
                    for (int i = 0; i < mSearchKey.length; i++) {
                        if (key.equals(mSearchKey[i])
                                && mSearchIndex[i] != SEARCH_KEY_NONE_DATA) {
                            MyLog.d(DEBUG, TAG, "mSearchIndex[i]"
                                    + mSearchIndex[i]);
                            // The jump target is clamped so the last page stays full, e.g. 100
                            // tracks, 10 visible, key index 95 gives displayOffset 90, while
                            // mFirstVisibleItem stays 95.
                            mFirstVisibleItem = mSearchIndex[i];
                            int displayOffset = mFirstVisibleItem;
                            if (mFirstVisibleItem > (mTotalNumberOfMusicId - mVisibleCount)) {
                                displayOffset = mTotalNumberOfMusicId- mVisibleCount;
                            }

                            MyLog.d(DEBUG, TAG, "startThreadJukeboxMusicListWithCacheCheck():reloadMaxData--" + displayOffset + "->" + mGetListCount);
                            // When this call returns false no fetch is started, so the list is
                            // scrolled to the key's first track right away.
                            if (!startThreadJukeboxMusicListWithCacheCheck(displayOffset, mGetListCount)) {
                                mJukeboxListView.setSelection(mFirstVisibleItem);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reusable buffer for demo titles, sized to the demo table and refilled on every demo list
     * reply.
     */
    private String[] mDemoMusicTitles = new String[demoMusicData.length];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key starts with no index until the device or demo data provides one.
        for (int i = 0; i < mSearchIndex.length; ++i) {
            mSearchIndex[i] = SEARCH_KEY_NONE_DATA;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A tap on the track-info button asks for track details in mode 1; a tap elsewhere on a
        // row whose item reports isAcp opens the reservation confirm dialog, whose positive click
        // is handled by onClickAlertDialogPositive.
        mJukeboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                mJukeboxAdapter = (JukeboxAdapter) parent.getAdapter();
                mRequestItemPosition = position;

                if(view.getId() == R.id.ImageButtonTrackInfo){
                    requestGetMusicInfo(1, position);
                }else{
                    JukeboxMusicInfo info = mJukeboxAdapter.getItem(position);
                    if (info != null && info.isAcp()) {
                        mAppendReservationMusicOkCancelDialog = AlertDialogFragment.newInstance(
                                getString(R.string.ms_3_4_message_send_request),
                                info.getTitle(),
                                1,
                                JukeboxMusicListFragment.this);
                        mAppendReservationMusicOkCancelDialog.show(getFragmentManager(),
                                TAG_APPEND_RESERVATION_MUSIC_DIALOG);

                        mRequestItemPosition = position;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are registered only when the service is bound; without it no list, reservation
        // or index replies reach this fragment.
        if(mBluetoothManagerService != null){
            mBluetoothManagerService.setMaxSppProtocolMusicListListener(
                    mMaxSppProtocolMusicListListener);
            mBluetoothManagerService.setMaxSppProtocolReservationMusicListener(
                    mMaxSppProtocolReservationMusicListener);
            mBluetoothManagerService.setMaxSppProtocolJBIndexInfoListener(mMaxSppProtocolJBIndexInfoListener);
        }

        // Demo mode fakes an enabled jukebox with the demo track count and builds the list at
        // once; otherwise the list is built after the device status reply.
        if (mMaxApplication.isDemonstration()) {
            initTitleBar(getString(R.string.ms_1_5_jukebox));
            mMaxApplication.setJukeBoxStatus(1);
            mMaxApplication.setTotalNumberOfMusicId(demoMusicData.length);
            reloadMaxData();
        }else {
            initTitleBar(getString(R.string.ms_1_5_jukebox));
            requestGetDeviceStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The popup is shown again only if an index table was loaded earlier; the first key serves
        // as the check.
        if (mSearchIndex[0] != SEARCH_KEY_NONE_DATA) {
            showSearchPopup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing also detaches the touch handler, so no jump messages arrive while paused.
        dismissSearchPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reloadMaxData() {
        super.reloadMaxData();

        if (isUpdated()) {
            dismissGetDeviceStatusWaitDialog();
        }

        // The list is rebuilt only when the jukebox is enabled and the selector, media or track
        // total has changed; an unchanged state leaves the current list and scroll position alone.
        if (isEnabledJukeBoxStatus()) {
            if (changeMusicListUpdate()) {
                mFirstVisibleItem = 0;

                if (mMaxApplication.getTotalNumberOfMusicId() == 0) {
                    // Không có bản nhạc nào ở thẻ nhớ hoặc Thiết bị USB
                    mJukeboxListView.setAdapter(null);
                    dismissSearchPopup();
                } else {
                    mTextView.setText(mMaxApplication.getModelNameString(mMaxApplication.getModelName())+" : "+getTitle());
                    initJukeBoxMusicList(mMaxApplication.getTotalNumberOfMusicId());
                    updateMusicList(isWithInfo());
                    MyLog.d(DEBUG, TAG, "startThreadJukeboxMusicListWithCacheCheck():reloadMaxData--" +mFirstVisibleItem+"->"+mGetListCount);
                    // Requests the first page from the top; replies come back as message 131.
                    startThreadJukeboxMusicListWithCacheCheck(mFirstVisibleItem, mGetListCount);
                }
            }
        } else {
            // trạng thái bất thường
            showGetDeviceStatusSelectDialog();
        }

    }

    private void initTitleBar(String titleString) {
        updateTitleBar(titleString);
        // The right title-bar button opens the reserved-track list on top of this one.
        updateTitleBar(R.drawable.request_list_state, new TitleBarFragment.IButtonRightActionListener() {

            @Override
            public void onClickAction() {
                ((MainActivity) getActivity()).addContentsFragment(new JukeboxReserveListFragment());
            }
        });
    }

    /**
     * Always overwrites the caches, so a second call with unchanged values returns false. The
     * caches start at 0, so a first call with selector, total and media id all 0 reports no
     * change.
     */
    private boolean changeMusicListUpdate() {
        int selector = mMaxApplication.getCurrentSelector();
        int totalNumberOfMusic = mMaxApplication.getTotalNumberOfMusicId();
        int mediaId = mMaxApplication.getMediaId();

        boolean isUpdateList = (selector != mCurrentSelectorCache)
                || (totalNumberOfMusic != mTotalNumberOfMusicId)
                || (mediaId != mMediaIdCache);

        mMediaIdCache = mediaId;
        mCurrentSelectorCache = selector;
        mTotalNumberOfMusicId = totalNumberOfMusic;
        return isUpdateList;
    }

    /**
     * Creates the popup lazily on first use and does nothing when it is already visible or the
     * activity is gone.
     */
    private void showSearchPopup() {
        if (getActivity() == null) {
            return;
        }
        if(mSearchPopup == null) {
            mSearchPopup = new SearchPopup(getActivity(), mJukeboxListView, mSearchKey);
        }
        if (mSearchPopup != null) {
            if(mSearchPopup.isShowing()){
                return;
            }else {
                if(mJukeboxListView != null){
                    mSearchPopup.setTouchHandler(mPopupHandler);
                    mSearchPopup.show(mJukeboxListView);
                }
            }
        }
    }

    private void dismissSearchPopup() {
        if (mSearchPopup != null) {
            mSearchPopup.setTouchHandler(null);
            mSearchPopup.hide();
        }
    }

    /**
     * Maps the current selector to a source label: 2, 3 and 4 have their own strings, with 4
     * depending on whether the model has a single USB port; any other value falls back to the
     * jukebox title.
     */
    private String getTitle() {
        int selector = mMaxApplication.getCurrentSelector();
        switch (selector) {
            case 2:
                return getString(R.string.im);
            case 3:
                return getString(R.string.usb_a);
            case 4:
                if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())) {
                    return getString(R.string.usb);
                } else {
                    return getString(R.string.usb_b);
                }
            default:
                return getString(R.string.ms_1_5_jukebox);
        }
    }

    // region Bluetooth section
    @Override
    protected synchronized void handlerMessageAction(Message msg) {
        switch (msg.what) {
            // Reservation reply: 0 shows a completed dialog, replacing any previous one; 1
            // re-queries device status; 2 and 3 show failure and queue-full messages. Other values
            // only close the wait dialog.
            case 134:
                mAppendReservationMusicWaitDialog.dismiss();
                dismissTimeoutAlertDialog();

                RetReservationMusicData data = (RetReservationMusicData) msg.obj;
                int result = data.getResult();
                if (result == 0) {
                    if(mAppendReservationCompletedDialog != null){
                        mAppendReservationCompletedDialog.dismiss();
                        mAppendReservationCompletedDialog = null;
                    }
                    mAppendReservationCompletedDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_reservation_completed),
                                    0,this);
                    mAppendReservationCompletedDialog.show(getFragmentManager(), null);
                } else if (result == 1) {
                    requestGetDeviceStatus();
                } else if (result == 3) {
                    showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_full));
                } else if (result == 2) {
                    showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_failed));
                }
                break;
            case 133:
                // Track-info reply; it is ignored when no track-info wait dialog exists, meaning
                // no request is pending from this screen.
                if(mGetMusicInfoWaitDialog == null){
                    break;
                }else {
                    mGetMusicInfoWaitDialog.dismiss();
                }
                dismissTimeoutAlertDialog();

                RetMusicInfoData musicInfo = (RetMusicInfoData) msg.obj;
                result = musicInfo.getResult();
            if (result == 0) {
                showMusicInfoDialog(musicInfo.getArtist(),musicInfo.getAlbum(),musicInfo.getTitle(),musicInfo.getGenre());
            } else if (result == 1) {
                requestGetDeviceStatus();
            } else if (result == 2) {
                showGetDeviceStatusDialog(getString(R.string.ms_6_1_cannot_get_music_information));
            }
            break;
            // Index-info reply: each key keeps its index only if it lies in 0 to total minus one,
            // so stale or out-of-range values become SEARCH_KEY_NONE_DATA.
            case 138:
                RetJBIndexInfoData indexInfoData = (RetJBIndexInfoData) msg.obj;
                result = indexInfoData.getResult();

                if(result == 0){
                    for(int i = 0;i<mSearchKey.length;i++) {
                        int musicItem = indexInfoData.getMusicIdIndex(mSearchKey[i]);

                        if (musicItem >= 0 && musicItem < mTotalNumberOfMusicId) {
                            mSearchIndex[i] = musicItem;
                        } else {
                            mSearchIndex[i] = SEARCH_KEY_NONE_DATA;
                        }
                        MyLog.d(DEBUG, TAG, "mSearchIndex"+mSearchIndex[i]);
                    }
                }else if (result == 1) {
                    requestGetDeviceStatus();
                    break;
                }
                break;
            // Track-list page reply. In demo mode the reply object is null and the demo titles are
            // used instead.
            case 131:
                if (mMaxApplication.isDemonstration()) {
                    // Demo
                    setDemoMusicList();
                } else {
                    dismissTimeoutAlertDialog();
                    RetMusicListData musicListData = (RetMusicListData) msg.obj;
                    result = musicListData.getResult();
                    // The flag is read and cleared before any branch, so a failed or final page
                    // cannot leave a continuation marked as pending.
                    boolean isNextPage = mIsNextPage;
                    mIsNextPage = false;
                    MyLog.d(DEBUG, TAG, "---------------->receive():handlerMessageAction--" + musicListData.getOffsetOfMusicID()+"->"+musicListData.getNumberOfList());
                    if (result == 0) {
                        if (mJukeboxMusics != null) {
                            // Titles are merged at the offset the device reports, so pages can
                            // arrive for any range; each merge also refreshes the popup and asks
                            // for a fresh index table.
                            mJukeboxMusics.mergeJukeboxMusicInfo(musicListData.getOffsetOfMusicID(), musicListData.getmMusicTitles());
                            updateMusicList(isWithInfo());
                            showSearchPopup();
                            sendGetJBIndexInfo();
                        }
                        // A full 15-title page means more may remain. Example: request offset 0
                        // for 40 sends 15; the reply 0+15 is below 40, so 25 are requested from
                        // 15; the reply 15+15 leaves 10 from 30; a 10-title reply ends the chain.
                        if(musicListData.getNumberOfList() == 15){// còn GET tiếp
                            // On a first page that arrives with 15 as the wanted count, the total
                            // is widened to mGetListCount so paging continues up to a full
                            // screen's worth.
                            if(!isNextPage && mWantedNumber == 15 && mGetListCount != mWantedNumber){//lần đầu tiên
                                mWantedNumber = mGetListCount;
                            }
                            int preWantedNumberOFMusicId = mWantedOffset + mWantedNumber;
                            int nowNumberOFMusicId = musicListData.getOffsetOfMusicID() + musicListData.getNumberOfList();
                            if(preWantedNumberOFMusicId > nowNumberOFMusicId) {
                                //request next
                                mWantedNumber = preWantedNumberOFMusicId - nowNumberOFMusicId;
                                mWantedOffset = nowNumberOFMusicId;
                                MyLog.d(DEBUG, TAG, "startThreadJukeboxMusicListWithCacheCheck():handlerMessageAction--" + mWantedOffset + "->"+mWantedNumber);
                                mIsNextPage = true;
                                // While a continuation is started, the wait dialog stays open and
                                // is dismissed only after the final page.
                                if(startThreadJukeboxMusicListWithCacheCheck(mWantedOffset, mWantedNumber))
                                {
                                    break;
                                }
                                mIsNextPage = false;
                            }
                        }
                        dismissGetMusicListWaitDialog();
                    }
                    else if (result == 1 || result == 2 || result == 3) {
                        dismissGetMusicListWaitDialog();
                        requestGetDeviceStatus();
                    }
                    else if (result == 4) {
                        dismissGetMusicListWaitDialog();
                        if (mAlertDialog != null) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        mAlertDialog = AlertDialogFragment.newInstance(null,
                                getString(R.string.ms_6_1_genral_status_loading),
                                0, this);
                        mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
                    } else {
                        dismissGetMusicListWaitDialog();
                    }
                }
                break;
        }
    }

    /**
     * Demo titles come from column 3 of demoMusicData and are merged from index 0 in one step, so
     * no paging happens in demo mode.
     */
    private void setDemoMusicList() {
        if (mJukeboxMusics != null) {
            for (int i = 0; i < demoMusicData.length; i++) {
                mDemoMusicTitles[i] = demoMusicData[i][3];
            }
            mJukeboxMusics.mergeJukeboxMusicInfo(0, mDemoMusicTitles);
            updateMusicList(isWithInfo());

            setDemoSearchIndex(mDemoMusicTitles);
            showSearchPopup();
        }
        dismissGetMusicListWaitDialog();
    }

    @Override
    protected void setDemoMusicInfo(int position) {
        mGetMusicInfoWaitDialog.dismiss();
        showMusicInfoDialog(demoMusicData[position][1],demoMusicData[position][2],demoMusicData[position][3],demoMusicData[position][4]);
    }

    /**
     * Demo reservations are recorded locally; up to 24 are accepted and later ones show the
     * queue-full message.
     */
    private void completeDemoReservation() {
        mAppendReservationMusicWaitDialog.dismiss();
        if (mMaxApplication.getJukeBoxDemoRequestCount() < 24) {
            setJukeBoxDemoRequestIndex(mRequestItemPosition);
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_reservation_completed),
                    0,this);
            alertDialog.show(getFragmentManager(), null);
        } else {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_reservation_full),
                    0,this);
            alertDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    protected void requestGetMusicList(int offset , int number) {
        if (!mMaxApplication.isDemonstration()) {
            mWantedOffset = offset;
            mWantedNumber = number;
            sendGetMusicList(3,offset,number > 15 ? 15 : number);
        } else {
            // Demo
            sendHandlerMessage(131, null);
        }
    }

    private void sendGetJBIndexInfo() {

        if (mMaxApplication.isDemonstration()) {
            return;
        }

        // In guest mode without an SPP link, the request is stored as command 10 and a reconnect
        // is posted; requestReconnectCommand sends it again once connected.
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp ()) {
            dismissLastCommandDialog();
            mReConnectLastCommand = new JukeboxFragment.CommandData (10);
            mHandler.post (new Runnable () {

                @Override
                public void run () {
                    connectDevice ();
                }
            });
            return;
        }

        // The request payload is a single byte holding the current media id.
        byte[] data = new byte[1];
        data[0] = (byte) mMaxApplication.getMediaId();
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetJBIndexInfo,
                data);
    }


    /**
     * Assumes the titles are sorted. Each key receives the index of the first title whose first
     * character is not below it, ignoring case. Example: titles Apple, Beat, Dance give #, 0 and A
     * index 0 and D index 2, and every later key copies the last set index, here 2.
     */
    private void setDemoSearchIndex(String[] demoMusicTitles) {

        int keyIndex = 0;

        for (int i = 0; i < demoMusicTitles.length; i++) {
            while(keyIndex < mSearchIndex.length) {
                String firstCharTitle = demoMusicTitles[i].substring(0, 1);
                String firstCharKey = mSearchKey[keyIndex];

                if(firstCharKey.compareToIgnoreCase(firstCharTitle) <= 0){
                    mSearchIndex[keyIndex] = i;
                }else{
                    break;
                }
                keyIndex++;
            }
        }

        while(keyIndex < mSearchIndex.length) {
            mSearchIndex[keyIndex] = mSearchIndex[keyIndex - 1];
            keyIndex++;
        }
    }

    @Override
    protected void requestGetMusicInfo(int mode, int position) {
        super.requestGetMusicInfo(mode,position);
    }

    protected void requestAppendReservationMusic(int position) {
        // The wait dialog times out after 15 seconds, and onTimeoutWaitDialog then shows a
        // reservation failure for this tag.
        mAppendReservationMusicWaitDialog = WaitDialogFragment.newInstance(false, 15 * 1000L,
                this);
        mAppendReservationMusicWaitDialog.show(getFragmentManager(),
                TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG);

        if (!mMaxApplication.isDemonstration()) {
            sendAppendReservationMusic(position);
        } else {
            completeDemoReservation();
        }
    }

    private void sendAppendReservationMusic(int position) {
        if(mBluetoothManagerService == null) {
            return;
        }

        // Without an SPP link in guest mode, the reservation is stored as command 6 with its
        // position and replayed after reconnection.
        if (isGuestMode() && !mBluetoothManagerService.isConnectedSpp()) {
            dismissLastCommandDialog();
            mReConnectLastCommand = new JukeboxFragment.CommandData(
                    6, position);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    connectDevice();
                }
            });
            return;
        }

        // Payload: media id, a fixed 1, then the position as a big-endian 16-bit value; e.g.
        // position 300 gives 0x01 and 0x2C. Positions above 65535 lose their high bits.
        byte[] data = new byte[4];
        data[0] = (byte) mMaxApplication.getMediaId();
        data[1] = 1;
        data[2] = (byte) ((position >> 8) & 0xFF);
        data[3] = (byte) (position & 0xFF);
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_AppendReservationMusic,
                data);
    }

    /**
     * The second reply byte is the command id, and it selects the case in handlerMessageAction.
     */
    private void receiveRetReservationMusic(byte[] aData) {

        if (aData == null) {
            MyLog.d(DEBUG, TAG, "receiveRetReservationMusic : invalid argument");
            return;
        }

        RetReservationMusicData data = new RetReservationMusicData(
                aData);
        sendHandlerMessage (aData[1] & 0xff, data);
    }

    private void receiveRetJBIndexInfo(byte[] sData) {
        if (sData == null) {
            MyLog.d(DEBUG, TAG, "receiveRetJBIndexInfo : invalid argument");
            return;
        }

        RetJBIndexInfoData data = new RetJBIndexInfoData(sData);
        sendHandlerMessage (sData[1] & 0xff, data);

    }

    // endregion

    // region Dialog listener section

    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);
        // The confirm dialog sends the stored position; the loading-status dialog leaves for the
        // source menu and clears its reference.
        if (tag.equals(TAG_APPEND_RESERVATION_MUSIC_DIALOG)) {
            requestAppendReservationMusic(mRequestItemPosition);
        } else if (tag.equals(TAG_RET_READING_STATUS_DIALOG)) {
            startJukeboxFragment();
            mAlertDialog = null;
        }
    }

    @Override
    public void onClickAlertDialogNegative(String tag) {
        super.onClickAlertDialogNegative(tag);
    }

    @Override
    public void onCancelWaitDialog(String tag) {
        super.onCancelWaitDialog(tag);
    }

    @Override
    public void onTimeoutWaitDialog(String tag) {
        super.onTimeoutWaitDialog(tag);
        // Only the reservation wait dialog gets a failure message on timeout here; other tags are
        // left to the superclass.
        if (tag.equals(TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_reservation_failed),
                    0, this);
            mTimeOutAlertDialog.show(getFragmentManager(), "TimeoutAlertDialog");
        }
    }

    // endregion

    @Override
    protected void requestReconnectCommand() {

        super.requestReconnectCommand();

        // Replays the stored command after reconnection and then clears it; unknown commands
        // return early and stay stored.
        if (mReConnectLastCommand == null) {
            return;
        }
        switch (mReConnectLastCommand.getCommand()) {
            case 10:
                sendGetJBIndexInfo ();
                break;
            case 6:
                sendAppendReservationMusic (mReConnectLastCommand.getArgument (0));
                break;
            default:
                return;
        }
        mReConnectLastCommand = null;

    }

    @Override
    protected void dismissLastCommandDialog() {
        super.dismissLastCommandDialog();

        if (mReConnectLastCommand == null) {
            return;
        }
        // For a pending reservation the wait dialog is closed as well, since its request is being
        // deferred until reconnection.
        switch (mReConnectLastCommand.getCommand()) {
            case 6:
                if (mAppendReservationMusicWaitDialog != null) {
                    mAppendReservationMusicWaitDialog.dismiss();
                }
                break;
            default:
                return;
        }
    }

    /**
     * Opens the source menu with the jukebox menu id and the current source label; any failure to
     * create or add the fragment is only printed.
     */
    private void startJukeboxFragment() {
        try {
            Fragment fragment = MusicSourceFragment.class.newInstance();
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putInt("menu",
                        R.string.ms_1_5_jukebox);
                args.putString("selector", getTitle());
                fragment.setArguments(args);

                ((MainActivity)getActivity()).addContentsFragment(fragment);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the base fragment fetch further pages as the list is scrolled.
     */
    @Override
    protected boolean isLoadableByScroll() {
        return true;
    }

}
