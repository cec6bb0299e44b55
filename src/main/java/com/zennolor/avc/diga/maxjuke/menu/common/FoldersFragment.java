/*
 * Shows a pageable list of folders read from a connected speaker over a Bluetooth SPP link, for
 * either the jukebox menu or the music-player menu, as chosen by the "menu" argument. Replies from
 * the Bluetooth service are parsed, turned into Handler messages keyed by byte 1 of the reply, and
 * handled on the main thread in handlerMessageAction. The usual chain is: general status request,
 * reply 151 (checks that may raise an alert), total-folder request, reply 162 (sizes the
 * FolderList cache), then folder-list requests in pages of at most 15, with replies 143 merged
 * into the cache until the visible range is covered. In guest mode a command that cannot be sent
 * because SPP is down is kept in mReConnectLastCommand and replayed once the link comes back. In
 * demonstration mode a fixed array of six folder names replaces device replies, and fake 151 and
 * 143 messages drive the same handler.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFolderListData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetTotalFolder;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.JukeboxFolderMusicFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.BrowseFolderMusicFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * Lint null warnings are suppressed because getActivity(), getArguments() and the parent fragments
 * are dereferenced directly throughout without null checks.
 */
@SuppressWarnings("ConstantConditions")
public class FoldersFragment extends MaxFragment implements AlertDialogFragment.OnClickAlertDialogListener,WaitDialogFragment.OnWaitDialogListener{

	/**
	 * Application object cast in onCreate; it holds the demonstration flag, mode, current
	 * selector, jukebox status, media id and model name that this fragment reads and, in demo
	 * mode, writes.
	 */
	protected MaxApplication mMaxApplication;
	private static final String TAG = FoldersFragment.class.getSimpleName();
	private static boolean DEBUG = false;
    protected static final boolean DEBUG_GET_FOLDERLIST = false;
    protected TextView mTextView;
	/**
	 * String resource id passed as the "menu" argument; isMusicPlayer compares it with
	 * ms_1_4_music_player to switch every branch between the music-player and jukebox behaviour.
	 */
	private int mMenuId;
	/**
	 * Display name of the current source; getSelectorId maps it back to selector 2, 3 or 4 for
	 * protocol payloads, and getTitle rewrites it from the application selector after a data
	 * change.
	 */
	private String mSelector;
	protected ListView mFolderListView;
	/**
	 * Kept so onCreateView can reattach the last list contents when the view is rebuilt without
	 * sending a new request.
	 */
	protected FoldersAdapter mLastFolderAdapter;
	protected WaitDialogFragment mReConnectWaitDialog;
	/**
	 * Command that could not be sent while SPP was down in guest mode; requestReconnectCommand
	 * replays it after state 4 (connected) and dismissLastCommandDialog uses it to close the
	 * matching wait dialog.
	 */
	protected CommandData mReConnectLastCommand;
	/**
	 * Checked by connectDevice to skip a new connection attempt; reset to false whenever a
	 * reconnect wait dialog is closed.
	 */
	private boolean mGuestNowReConnetting;
	protected AlertDialogFragment mTimeOutAlertDialog;
	/**
	 * Main-thread handler created in onCreate and set to null in onDestroy, after which
	 * sendHandlerMessage silently drops replies.
	 */
	protected Handler mHandler;
	/**
	 * Folder cache sized to the device's total folder count; pages from 143 replies are merged
	 * into it at their offsets, and isCache lets scrolling skip ranges already held.
	 */
	protected FolderList mFolderList;
	/**
	 * Total folder count, written by the 162 reply, by demo setup and by refreshFoldersList, and
	 * compared by chengeFolderListUpdate.
	 */
	private int mNumberofFolder;
	protected static final int DEFAULT_REQUEST_FOLDER__MAX_NUMBER = 799;
    /**
     * Largest page sent in one folder-list command; requestGetFolderList clamps bigger requests to
     * it, and the 143 handler treats a full 15-entry reply as a sign that more of the wanted range
     * may remain.
     */
    protected static final int DEFAULT_REQUEST_FOLDER_NUMBER = 15;
	protected static final int DEFAULT_REQUEST_OFFSET_FOLDER_ID=0;
	protected static final int DEFAULT_REQUEST_FILE_MAX_NUMBER=999;

    protected WaitDialogFragment mGetFoldersListWaitDialog;
	/**
	 * Offset and size of the range the screen still needs; requestGetFolderList sets them before
	 * clamping, and the 143 handler moves the offset forward and shrinks the size after each page
	 * until the range is covered.
	 */
	protected int mWantedNumber;
	protected int mWantedOffset;
	/**
	 * Rows to ask for when scrolling stops; starts at 15 and onScroll only ever raises it to the
	 * number of rows that fit on screen.
	 */
	protected int mGetListCount;
	protected int mFirstVisibleItem;
	protected int mVisibleCount;
	/**
	 * Values seen by the last chengeFolderListUpdate call, used to detect that the selector,
	 * folder total or media id changed.
	 */
	private int mTotalNumberOfFoldersId;
	private int mMediaIdCache;
	private int mCurrentSelectorCache;
    /**
     * One shared alert; every path that shows it first dismisses and clears the previous one so
     * only one is open at a time.
     */
    private AlertDialogFragment mAlertDialog;

    /**
     * These strings serve both as fragment tags and as dialog identities:
     * onClickAlertDialogPositive, onClickAlertDialogNegative and onTimeoutWaitDialog branch on
     * them.
     */
    protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";
	protected static final String TAG_CONNECT_WAIT_DIALOG = "GuestReConnectDialog";
	protected static final String TAG_SPP_DISCONNECT_DIALOG = "SppDisconnectDialog";

    protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";
    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    protected static final String TAG_RET_REFRESH_DIALOG = "RefreshDialog";
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_RET_READING_STATUS_DIALOG = "SystemBusyDialog";
    protected static final String TAG_GET_FOLDER_LIST_WAIT_DIALOG = "GetFolderListWaitDialog";

    /**
     * While non-null, showGetDeviceStatusSelectDialog will not open a second copy; it is cleared
     * only when a button of that dialog is clicked.
     */
    private AlertDialogFragment mAlertGetDeviceStatusDialog = null;
    /**
     * Starts empty so the header shows just the selector name until a model name is read from the
     * application.
     */
    private String mModelName ="";

    protected WaitDialogFragment mGetDeviceStatusWaitDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxApplication = (MaxApplication)getActivity().getApplication();
		// Bluetooth replies are posted here so list and dialog work runs on the main thread;
		// messages arriving after the fragment has left its activity are ignored.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(getActivity() == null) {
					return;
				}
				handlerMessageAction(msg);
			}
		};

		setEnableDetectUpdate(true);
		// Nothing is wanted yet, paging starts at folder offset 0, and each request uses 15 rows
		// until onScroll measures the screen.
		mWantedNumber = 0;
		mWantedOffset = DEFAULT_REQUEST_OFFSET_FOLDER_ID;
		mGetListCount = DEFAULT_REQUEST_FOLDER_NUMBER;
		mVisibleCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_folders, container, false);
		mFolderListView = (ListView)rootView.findViewById(R.id.listViewFoldersList);
        mTextView = (TextView) rootView.findViewById(R.id.title_text);
		// Reattaching the previous adapter keeps already loaded rows visible when the view is
		// recreated.
		if (mLastFolderAdapter != null) {
			mFolderListView.setAdapter(mLastFolderAdapter);
		}
		mFolderListView.setScrollingCacheEnabled(false);

		ImageButton button = (ImageButton) rootView.findViewById(R.id.back_button);
		button.setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // In the music player the back button returns to the source list inside
                        // the parent container; in the jukebox menu the activity pops this
                        // fragment.
                        if (isMusicPlayer()) {
                            startMusicSourceFragment();
                        } else {
                            ((MainActivity)getActivity()).backFragment();
                        }
					}
				}
        );

		mFolderListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // Fetching only when scrolling settles sends one request for the resting
                        // position instead of one per scroll event; the cache check then skips it
                        // when those rows are already loaded.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (isLoadableByScroll()) {
                                MyLog.d(DEBUG_GET_FOLDERLIST, TAG, "startThreadFolderListWithCacheCheck():ScrollStop--" + mFirstVisibleItem + "->" + mGetListCount);
                                startThreadFolderListWithCacheCheck(mFirstVisibleItem, mGetListCount);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        mFirstVisibleItem = firstVisibleItem;
                        if (mFolderListView.getLastVisiblePosition() != ListView.INVALID_POSITION) {
                            // Rows currently on screen, e.g. first visible 10 and last visible 24
                            // give 24 - 10 + 1 = 15.
                            int lastVisibleCont = mFolderListView.getLastVisiblePosition() - mFolderListView.getFirstVisiblePosition() + 1;
                            if (mVisibleCount < lastVisibleCont) {
                                mVisibleCount = lastVisibleCont;
                            }
                            // mGetListCount grows but never shrinks: 18 visible rows raise it from
                            // 15 to 18, and requestGetFolderList then sends 15 rows with the 143
                            // handler fetching the remaining 3.
                            if (mGetListCount < lastVisibleCont) {
                                mGetListCount = lastVisibleCont;
                                MyLog.d(DEBUG, TAG, "Change VisibleCount" + mGetListCount);
                            }
                        }
                    }
                }
        );

		mFolderListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// Rows whose folder has not loaded yet, or whose info is not marked acp,
						// ignore taps; the folder id is passed on as the folder offset for the
						// track list.
						FoldersAdapter adapter = ((FoldersAdapter)adapterView.getAdapter());
						FolderInfo item = adapter.getItem(i);
						if (item != null && item.isAcp()) {
                            if(isMusicPlayer()) {
                                startBrowseFloderMusicFragment(item.getId(), item.getTitle());
                            } else {
                                startJukeboxFolderMusicFragment(item.getId());
                            }
						}
					}
				}
		);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must carry "menu" and "selector"; getArguments() is used without a null
		// check.
		mMenuId = getArguments().getInt("menu");
		mSelector = getArguments().getString("selector");
		// In the music player the grandparent TopFragment records this selector as both the
		// current and the last selector.
		if(isMusicPlayer()) {
			((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).setSelector(mSelector);
			((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).setLastSelector(mSelector);
		}
        // Registers the reply listeners so folder-list, total-folder and general-status replies
        // reach the receive methods below.
        if(mBluetoothManagerService != null){
            mBluetoothManagerService.setMaxSppProtocolFolderListListener(mMaxSppProtocolFolderListListener);
            mBluetoothManagerService.setMaxSppProtocolTotalFolderListener(mMaxSppProtocolTotalFolderListener);
            mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
        }

        updateTitleBar(getString(mMenuId));

        // Demo setup: the jukebox menu forces jukebox status on and picks selector 4 on models
        // without internal memory, otherwise 2; the music player keeps the selector from its
        // argument.
        if(mMaxApplication.isDemonstration()) {
            if (!isMusicPlayer()) {
                mMaxApplication.setJukeBoxStatus(1);

                if(CheckModelUtil.isNoSupportInternalMemory(mMaxApplication.getModelName(), mMaxApplication.getRegion())){
                    mMaxApplication.setCurrentSelector(4);
                }else {
                    mMaxApplication.setCurrentSelector(2);
                }
            }else {
                mMaxApplication.setCurrentSelector(getSelectorId(mSelector));
            }
            // Setting the total to the six demo names makes chengeFolderListUpdate report a
            // change, so reloadMaxData rebuilds the list and starts the fake 151 reply.
            setTotalNumberOfFolderId(demoFolderNameData.length);
            reloadMaxData();
            mSelector = getTitle();
        }
        if(mMaxApplication != null){
            mModelName = mMaxApplication.getModelNameString(mMaxApplication.getModelName());
        }
        // The header reads "model : selector", or only the selector when no model name is known.
        if(mModelName.isEmpty()) {
            mTextView.setText(mSelector);
        } else {
            mTextView.setText(mModelName + " : "+mSelector);
        }
        ((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);//接続切断をさせるため
		((MainActivity)getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);//戻るボタンを処理するため
        // Shows whatever the cache already holds; does nothing while mFolderList is still null.
        updateFolderList();
	}

	@Override
	public void reloadMaxData(){
		super.reloadMaxData();
        // Once the base class reports an update, the device-status wait dialog is no longer
        // needed.
        if(isUpdated()){
            dismissGetDeviceStatusWaitDialog();
        }
		// Folder browsing needs a non-zero jukebox status in the jukebox menu; the music player
		// skips that check, and otherwise the user is asked to turn the jukebox on.
		if(isEnabledJukeBoxStatus() || isMusicPlayer()) {
			// Only a change of selector, folder total or media id rebuilds the list: the header is
			// renamed, the scroll position is reset, and the cache is reset to one slot until
			// reply 162 gives the real total.
			if(chengeFolderListUpdate()){//データ取得
				mSelector = getTitle();
                if(mModelName.isEmpty()) {
                    mTextView.setText(mSelector);
                } else {
                    mTextView.setText(mModelName + " : "+mSelector);
                }
                mFirstVisibleItem = 0;
                initFolderList(1);
                updateFolderList();
			}
            // Sent on every reload, even with no change, so reply 151 re-checks the device state
            // and continues to the total-folder request.
            requestGetGeneralStatus();
		}else{
            showGetDeviceStatusSelectDialog();
		}
	}

    /**
     * Opens the jukebox track list for one folder on the activity's content stack, passing the
     * menu id and the folder id; a failing reflective instantiation is only logged.
     */
    private void startJukeboxFolderMusicFragment(int offsetOfFolderMusicId) {
        try {
            Class<?> mFragmentClass = JukeboxFolderMusicFragment.class;
            final Fragment fragment = (Fragment) mFragmentClass.newInstance();
            if (null != fragment) {
                Bundle args = new Bundle();
                args.putInt("menu", mMenuId);
                args.putInt("OffsetOfFolderMusicID", offsetOfFolderMusicId);//フォルダIDを送る
                fragment.setArguments(args);
                ((MainActivity)getActivity()).addContentsFragment(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the folder's track list inside the parent music-source container, passing menu id,
     * folder id, folder name and selector so the next screen can show and request the same source.
     */
    private void startBrowseFloderMusicFragment(int offsetOfFolderMusicId,String folderName) {
        try {
            Class<?> mFragmentClass = BrowseFolderMusicFragment.class;
            final Fragment fragment = (Fragment) mFragmentClass.newInstance();
            if (null != fragment) {
                Bundle args = new Bundle();
                args.putInt("menu", mMenuId);
                args.putInt("OffsetOfFolderMusicID", offsetOfFolderMusicId);//フォルダIDを送る
                args.putString("folderName", folderName);//フォルダ名を送る
                args.putString("selector", mSelector);
                fragment.setArguments(args);
                ((BaseMusicSourceFragment) getParentFragment()).replaceFlagment(fragment,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns to the source-selection screen inside the parent container, passing the menu id and
     * current selector.
     */
    private void startMusicSourceFragment() {
        try {
            Class<?> mFragmentClass = MusicSourceFragment.class;
            final Fragment fragment = (Fragment) mFragmentClass.newInstance();

            if (null != fragment) {
                Bundle args = new Bundle();
                args.putInt("menu",mMenuId);
                args.putString("selector", mSelector);
                fragment.setArguments(args);
                ((BaseMusicSourceFragment) getParentFragment()).replaceFlagment(fragment, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for every reply; msg.what is the reply code taken from byte 1 of the
     * raw data, and synchronized shares the fragment lock with sendHandlerMessage.
     */
    synchronized protected void handlerMessageAction(Message msg) {
        switch (msg.what) {
            case 162://フォルダ総数の応答
				RetTotalFolder totalFolder = (RetTotalFolder) msg.obj;
				int result = totalFolder.getResult();

                                // Result codes of the total-folder reply: 0 success, 1 selector
                                // mismatch alert, 2 re-request device status, 3
                                // device-still-loading alert, anything else only closes the folder
                                // wait dialog.
                                if (result == 0) {
                	mNumberofFolder = totalFolder.getNumberofFolder();
                    TopFragment topFragment =null;
                    if(isMusicPlayer()) {
                        topFragment = (TopFragment) (((BaseMusicSourceFragment) getParentFragment()).getParentFragment());
                    }
                    // With zero folders the list is cleared and, in the music player, the
                    // now-playing selector in TopFragment is turned off.
                    if (mNumberofFolder == 0) {
                        if(isMusicPlayer() && topFragment!=null){
                            topFragment.setEnableSelectorNowPlaying(false);
                        }
                        mFolderListView.setAdapter(null);
                    } else {
                		// A non-zero total sizes the cache, shows empty rows at once, then
                		// requests the first page from the current scroll position.
                		setTotalNumberOfFolderId(mNumberofFolder);
                        initFolderList(mNumberofFolder);
                        updateFolderList();
						//取得を開始する
                        startThreadFolderListWithCacheCheck(mFirstVisibleItem, mGetListCount);
                    }
                } else if (result == 1) {
                	if(mAlertDialog != null){
                		mAlertDialog.dismiss();
                		mAlertDialog = null;
                	}
                    mAlertDialog = AlertDialogFragment.newInstance
                            (null, getString(R.string.ms_6_1_not_change_selector_mismatch), 0, FoldersFragment.this);
                    mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);
                } else if(result == 2)	{
                    // Result 2 re-runs the device-status request instead of showing an alert.
                    dismissGetFolderListWaitDialog();
                    requestGetDeviceStatus();//端末状態取得
				} else if(result == 3){
					dismissGetFolderListWaitDialog();
                	if(mAlertDialog != null){
                		mAlertDialog.dismiss();
                		mAlertDialog = null;
                	}
                    mAlertDialog = AlertDialogFragment.newInstance
                            (null, getString(R.string.ms_6_1_genral_status_loading), 0, FoldersFragment.this);
                    mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
				} else {
					dismissGetFolderListWaitDialog();
				}
                break;
			case 151://ジェネラルステータスの応答
				// Demo mode has no status to check and goes straight to the total-folder step.
				if(mMaxApplication.isDemonstration()) {
					requestGetTotalFolder(getSelectorId(mSelector));
				}else {
	                dismissGetDeviceStatusWaitDialog();
					RetGeneralStatus models = (RetGeneralStatus) msg.obj;
					int selectorData = models.getSelector();
					int selector = getSelectorId(mSelector);
					String title=null,message=null,tag=null;
                    if(mAlertDialog != null){
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
	                // Checks in priority order: a selector mismatch, then an active jukebox while
	                // in the music player, then either a pending refresh on models that support
	                // refresh, or no USB device while selector 3 or 4 is in use. E.g. the device
	                // reports 3 while mSelector names internal memory (2): the mismatch alert is
	                // shown.
	                if(selectorData != selector){
                        title = null;
                        message=getString(R.string.ms_6_1_not_change_selector_mismatch);
                        tag=TAG_RET_SELECTOR_MISMATCH_DIALOG;
	                }else if(isMusicPlayer() &&  models.getJukeBox() == 1){
                        title = getString(R.string.ms_6_1_jukebox_status_title);
                        message=getString(R.string.ms_6_1_jukebox_status);
                        tag=TAG_JUKEBOX_STATUS_DIALOG;
	                }else {
                        if(CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName(),mMaxApplication.getRegion(),isMusicPlayer())) {
                            if (models.getRefresh() == 1) {
                                title = getString(R.string.ms_6_1_jukebox_status_title);
                                message = getString(R.string.ms_6_1_error_dialog_refresh);
                                tag = TAG_RET_REFRESH_DIALOG;
                            }else{
                                title = null;
                                message = null;
                                tag = null;
                            }
                        }else {
                            if (models.getUSB() == 0 &&
                                    (selector == 3 || selector == 4)) {
								title = null;
                                message = getString(R.string.ms_6_1_genral_status_no_device);
                                tag = TAG_NO_USB_DIALOG;
                            }else{
                                title = null;
				                message=null;
	                        	tag=null;
                            }
                        }
                    }
	                // Any alert halts the chain at this point; without one the total-folder
	                // request follows and leads to reply 162.
	                if(message != null && tag != null) {
                        mAlertDialog = AlertDialogFragment.newInstance
                                (title, message, 0, FoldersFragment.this);
                        mAlertDialog.show(getFragmentManager(), tag);
	                }else {
						requestGetTotalFolder(getSelectorId(mSelector));
	                }
				}
				break;
            case 143://フォルダリストの応答
				// The demo folder-list reply carries no object; the fixed names are merged
				// instead.
				if(mMaxApplication.isDemonstration()) {
					setDemoFolderList();
				}else {
					// A folder-list reply closes any timeout alert and the status wait dialog
					// before the result is examined.
					dismissTimeoutAlertDialog();
		            dismissGetDeviceStatusWaitDialog();
					RetFolderListData models = (RetFolderListData) msg.obj;
					result = models.getResult();
					MyLog.d(DEBUG_GET_FOLDERLIST, TAG, "---------------->receive():handlerMessageAction--" + models.getOffsetOfFolderID()+"->"+models.getNumberOfList());
					if (result == 0) {
						if(mFolderList != null) {//データショウメツしたら
							mFolderList.mergeFolderList(models.getOffsetOfFolderID(), models.getFolderName());//データマージ
							updateFolderList(); //リストビュー更新
						}
	                    if(models.getNumberOfList()== DEFAULT_REQUEST_FOLDER_NUMBER) {//15件の時だけ判定
		                    if(mWantedNumber == DEFAULT_REQUEST_FOLDER_NUMBER && mGetListCount != mWantedNumber){//リクエストしたのが初回のリクエストで、コール後に表示件数に変更があった場合
	                            mWantedNumber = mGetListCount;
	                        }
	                        //要求した表示されているリスト数の最後と、今回受信したデータの最後を比較
	                        int lastFolderCount = mWantedOffset + mWantedNumber;
	                        int getLastFolderCount = models.getOffsetOfFolderID() + models.getNumberOfList();
	                        // E.g. wanted offset 0 and size 18, reply offset 0 with 15 entries: 18
	                        // > 15, so the next page asks offset 15 with 3 entries; a reply
	                        // shorter than 15 rows skips this and ends the paging.
	                        if (lastFolderCount > getLastFolderCount) {
	                            //まだ画面に表示できるぶんがあるので次を呼ぶ
	                            mWantedNumber = lastFolderCount - getLastFolderCount;
	                            mWantedOffset = getLastFolderCount;
	                            MyLog.d(false, TAG, "startThreadJukeboxMusicListWithCacheCheck():handlerMessageAction--" + mWantedOffset + "->" + mWantedNumber);
	                            // Returns to wait for the next page; when those rows are already
	                            // cached, no request is sent and the paging is treated as
	                            // finished.
	                            if(startThreadFolderListWithCacheCheck(mWantedOffset, mWantedNumber)){
	                                return;
	                            }
	                        }
	                    }
	                    ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
						mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);//最新ステータス通知を依頼する
						dismissGetFolderListWaitDialog();
						dismissGetDeviceStatusWaitDialog();
	                } else if (result == 1 || result == 2) {
						dismissGetFolderListWaitDialog();
	                    requestGetDeviceStatus();//端末状態取得
					} else if (result == 3) {
						dismissGetFolderListWaitDialog();
	                	if(mAlertDialog != null){
	                		mAlertDialog.dismiss();
	                		mAlertDialog = null;
	                	}
                        mAlertDialog = AlertDialogFragment.newInstance
                                (null, getString(R.string.ms_6_1_not_change_selector_mismatch), 0, FoldersFragment.this);
						mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);
					} else if(result == 4){
						dismissGetFolderListWaitDialog();
	                	if(mAlertDialog != null){
	                		mAlertDialog.dismiss();
	                		mAlertDialog = null;
	                	}
                        mAlertDialog = AlertDialogFragment.newInstance
                                (null, getString(R.string.ms_6_1_genral_status_loading), 0, FoldersFragment.this);
                        mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
                    } else {
						dismissGetFolderListWaitDialog();
					}
				}
            	break;
            default:
                break;
        }
	}

	/**
	 * Display name for the application's current selector: 2 internal memory, 3 USB A, 4 plain USB
	 * on single-port models or USB B otherwise; any other value gives the jukebox label.
	 */
	private String getTitle() {
		switch(((MaxApplication)(getActivity()).getApplication()).getCurrentSelector()){
		case 2:
			return getString(R.string.im);
		case 3:
			return getString(R.string.usb_a);
		case 4:
            if(CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())) {
                return getString(R.string.usb);
            }else {
                return getString(R.string.usb_b);
            }
		default:
			return getString(R.string.ms_1_5_jukebox);
		}
	}

    /**
     * Any non-zero jukebox status counts as enabled.
     */
    protected boolean isEnabledJukeBoxStatus(){
        int jukeboxStatus = mMaxApplication.getJukeBoxStatus();
        boolean ret = false;
        if(jukeboxStatus != 0){
            ret = true;
        }
        return ret;
    }


	/**
	 * Compares selector, folder total and media id with the values cached on the previous call,
	 * then stores the current ones, so a repeat call with nothing changed returns false. The first
	 * call always returns true because getSelectorId yields 2, 3 or 4 while the cache starts at 0.
	 */
	private boolean chengeFolderListUpdate() {
        boolean ret = false;
        int selector = getSelectorId(mSelector);
        int totalNumberOfFolderId = getTotalNumberOfFolderId();
        int mediaId = mMaxApplication.getMediaId();
        if(selector != mCurrentSelectorCache ||
                        totalNumberOfFolderId != mTotalNumberOfFoldersId ||
                        mediaId != mMediaIdCache
                ){
            ret = true;
        }
        mMediaIdCache = mediaId;
        mCurrentSelectorCache = selector;
        mTotalNumberOfFoldersId = totalNumberOfFolderId;
        return ret;
	}

	private void setTotalNumberOfFolderId(int numberofFilem3u){
		mNumberofFolder = numberofFilem3u;
	}
	private int getTotalNumberOfFolderId(){
		return mNumberofFolder;
	}

	/**
	 * A count of zero is ignored so an existing cache survives; otherwise the one FolderList
	 * object is reused, cleared and resized.
	 */
	protected  void initFolderList(int number){
		if (number == 0) return;
		if (mFolderList == null) {
            mFolderList =new FolderList();
        } else {
            mFolderList.clear();
        }

        mFolderList.setMax(number);
        mFolderList.initList();
	}

    /**
     * Builds a fresh adapter from an array snapshot of the cache on every call, then restores the
     * scroll position saved in mFirstVisibleItem so the list does not jump back to the top.
     */
    protected void updateFolderList(){
		FolderList list=mFolderList;
        if(list==null) return;
        FolderInfo[] folderList = list.toArray(new FolderInfo[list.size()]);
        FoldersAdapter adapter = new FoldersAdapter(getActivity(), folderList);
        mFolderListView.setAdapter(adapter);
        mLastFolderAdapter = adapter;
        adapter.notifyDataSetChanged();
        mFolderListView.setSelection(mFirstVisibleItem);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
		dismissGetFolderListWaitDialog();
        dismissGetDeviceStatusWaitDialog();
		if(mReConnectWaitDialog != null){
			mReConnectWaitDialog.dismiss();
			mReConnectWaitDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    	// With the handler gone, replies arriving after destruction are dropped by
    	// sendHandlerMessage.
    	mHandler = null;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Outside demo mode the music player asks for device status only while SPP is connected;
        // the jukebox menu always asks, which in guest mode starts a reconnect when the link is
        // down.
        if(!mMaxApplication.isDemonstration()) {
            if (isMusicPlayer()) {
                if(mBluetoothManagerService.isConnectedSpp()) {
                    requestGetDeviceStatus();//端末状態取得
                }
            } else {
                requestGetDeviceStatus();//端末状態取得
            }
        }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Command id with zero, one or two int arguments, stored so a request can be replayed after a
	 * guest reconnect.
	 */
	protected static class CommandData{
		private int mmCommand;
		private int[] mmArguments;

		public CommandData(int command){
			mmCommand = command;
		}
		public CommandData(int command ,int arg){
			mmCommand = command;
			mmArguments = new int[1];
			mmArguments[0] = arg;
		}
		public CommandData(int command,int arg1,int arg2){
			mmCommand = command;
			mmArguments = new int[2];
			mmArguments[0] = arg1;
			mmArguments[1] = arg2;
		}
		public int getCommand(){
			return mmCommand;
		}
		public int getArgumetCount(){
			return mmArguments.length;
		}
		/**
		 * Positions past the stored arguments return -1, e.g. CommandData(34, 3).getArgument(1) is
		 * -1.
		 */
		public int getArgument(int argPos){
			if(argPos >= mmArguments.length){
                return -1;
			}else{
				return mmArguments[argPos];
			}
		}

	}

	/**
	 * Not guest and not connected: nothing is sent. Guest and not connected: a reconnect starts
	 * and no command is recorded. Otherwise the wait dialog is shown, whose timeout
	 * onTimeoutWaitDialog answers with an alert, and the device-status command is sent.
	 */
	protected void requestGetDeviceStatus() {

		if(mBluetoothManagerService == null) return;

		if(!isGuestMode() && !mBluetoothManagerService.isConnectedSpp()){
			return;
		}
		if(isGuestMode() && !mBluetoothManagerService.isConnectedSpp()){
			dismissGetDeviceStatusWaitDialog();
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					connectDevice();
				}});
			return;
		}
		dismissGetDeviceStatusWaitDialog();
        mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false, 15000, FoldersFragment.this);
        mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
	}

    /**
     * In demo mode a 151 message with no object is posted; the demo branch of handlerMessageAction
     * never reads it.
     */
    protected void requestGetGeneralStatus() {
        if (mBluetoothManagerService == null) return;
		if(mMaxApplication.isDemonstration()) {
			sendHandlerMessage(151, null);
		}else {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
		}
	}

	@Override
	protected void receiveBluetoothStatusChanged(int state, BluetoothDevice device) {

		if(!isGuestMode()){
			super.receiveBluetoothStatusChanged(state, device);
			return;
		}
		MyLog.e(DEBUG, TAG, "receiveBluetoothStatusChanged : " +state);
        switch (state) {
            case 5://SPP切断
                if (mReConnectWaitDialog != null) {
				mReConnectWaitDialog.dismiss();
				mReConnectWaitDialog = null;
				mGuestNowReConnetting = false;
				// The wait dialog of the pending command is closed and the command dropped, since
				// the link is gone and it will not be replayed.
				dismissLastCommandDialog();
				mReConnectLastCommand = null;
				MaxBluetoothDevice target = ((MainActivity)getActivity()).getTargetDevice();
				MaxApplication app = (MaxApplication) getActivity().getApplication();
                    String message;
                    if (target == null || target.getName() == null) {
                        message = getString(R.string.ms_6_1_bluetooth_cannot_connect);
                    } else {
                        // In Japanese locale the device name precedes the disconnect text; in
                        // other locales it follows after a space.
                        if (app.isMaxLocaleJapaneseMode()) {
                            message = target.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected);
                        } else {
                            message = getString(R.string.ms_6_1_bluetooth_sppdisconnected) + " " + target.getName();
                        }
                    }

                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, message,
                        0, this);
                dialog.show(getFragmentManager(), TAG_SPP_DISCONNECT_DIALOG);
                }
                break;
            case 4://SPP接続
                if (mReConnectWaitDialog != null) {
                mReConnectWaitDialog.dismiss();
                mReConnectWaitDialog = null;
                mGuestNowReConnetting = false;
                requestReconnectCommand();//前回切れた原因となったコマンドを再実行
                }
                break;
            case 7:
                break;
            default:
                super.receiveBluetoothStatusChanged(state, device);
                break;
		}
	}

    protected void dismissGetDeviceStatusWaitDialog(){
        if (mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }

    protected void dismissTimeoutAlertDialog(){
        if(mTimeOutAlertDialog != null){
            mTimeOutAlertDialog.dismiss();
            mTimeOutAlertDialog = null;
        }
    }

	/**
	 * Replays by command id: 15 resends the folder-list page with its offset and count, 1
	 * re-requests device status, 34 resends the total-folder request with its selector. An unknown
	 * id returns early and leaves the command stored.
	 */
	protected void requestReconnectCommand(){
		if(mReConnectLastCommand == null) return;
		dismissLastCommandDialog();
		switch(mReConnectLastCommand.getCommand()){
        case 15:
			sendGetFolderList(15,
                    mReConnectLastCommand.getArgument(0),
                    mReConnectLastCommand.getArgument(1));
            break;
        case 1:
			requestGetDeviceStatus();
            break;
        case 34:
			sendTotalFolder(34,mReConnectLastCommand.getArgument(0));
            break;
        default:
            return;
		}
		mReConnectLastCommand = null;
	}

	/**
	 * Closes the wait dialog that belongs to the pending command; command 34 has none.
	 */
	protected void dismissLastCommandDialog(){
		if(mReConnectLastCommand == null) return;
		switch(mReConnectLastCommand.getCommand()){
		case 1:
            dismissGetDeviceStatusWaitDialog();
			break;
        case 15:
			dismissGetFolderListWaitDialog();
            break;
		}
	}

	/**
	 * Application mode 2 is guest mode.
	 */
	protected boolean isGuestMode(){
		if(mMaxApplication.getMode() == 2 ){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * After 1500 ms, connects SPP to the activity's target device when it is already bonded,
	 * otherwise starts bonding; no call is made if the activity or target is gone by then.
	 */
	protected void connectDevice(){
		if(mGuestNowReConnetting) return;
		if(mBluetoothManagerService == null ){
			disconnectBluetoothSppAction();
			return;
		}
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                MaxBluetoothDevice target = activity.getTargetDevice();
                if (target == null) return;
                if (mBluetoothManagerService.hasBondedDevice(target.getAddress())) {
                	mBluetoothManagerService.connectSpp(target.getAddress());
                }else{
                	mBluetoothManagerService.createBondDevice(target.getAddress());
                }
			}}, 1500);
	}

	/**
	 * Builds a new Message per call so each reply object reaches the handler intact; nothing is
	 * sent once mHandler is null.
	 */
	synchronized protected void sendHandlerMessage(int what , Object obj) {
		if (mHandler == null) return;
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

    /**
     * Slot for the single folder-list worker; volatile so the worker's loop check sees the main
     * thread replacing or clearing it.
     */
    private volatile Thread threadFolderList = null;
	/**
	 * Any running worker is interrupted and its slot cleared, then a new worker sends one
	 * folder-list request off the main thread. The loop body runs at most once, since it clears
	 * the slot after the request.
	 */
	private void startThreadFolderList(final int offsetOfID,final int numberOfMusic ){
        if (threadFolderList != null) {
            Thread thread = threadFolderList;
            threadFolderList = null;
            thread.interrupt();
        }
        if (threadFolderList == null) {
            threadFolderList = new Thread(new Runnable() {
                public void run() {
                    Thread thread = Thread.currentThread();
                    while (threadFolderList == thread) {
                        requestGetFolderList(offsetOfID, numberOfMusic);
                        threadFolderList = null;
                    }
                }
            });
            threadFolderList.start();
        }
    }

    protected void dismissGetFolderListWaitDialog() {
        if (mGetFoldersListWaitDialog != null) {
            mGetFoldersListWaitDialog.dismiss();
            mGetFoldersListWaitDialog = null;
        }
    }

    protected void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    protected void dismissGetDeviceStatusDialog() {
        if (mAlertGetDeviceStatusDialog != null) {
            mAlertGetDeviceStatusDialog.dismiss();
        }
    }

    /**
     * Returns false without sending when the cache already holds the range, true once a request is
     * scheduled. The wait dialog is created only if none is open, so consecutive pages share one
     * dialog, and the worker starts 30 ms later from a handler on the calling thread.
     */
    public boolean startThreadFolderListWithCacheCheck(final int offsetOfID, final int numberOfMusic) {
		if (mFolderList != null && mFolderList.isCache(offsetOfID, numberOfMusic)) {
			MyLog.d(false, TAG, "----------------->isCahe():startThreadFolderListWithCacheCheck--" + offsetOfID + "->" + numberOfMusic);
			return false;
		}
        if (mGetFoldersListWaitDialog == null) {
            mGetFoldersListWaitDialog = WaitDialogFragment.newInstance(false, 15000, FoldersFragment.this);
            if (getFragmentManager() != null) {
                mGetFoldersListWaitDialog.show(getFragmentManager(), TAG_GET_FOLDER_LIST_WAIT_DIALOG);
            }
        }
        final int delayTime = 30;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startThreadFolderList(offsetOfID, numberOfMusic);
            }
        }, delayTime);
		return true;
	}

	  /**
	   * The unclamped range is kept for the 143 handler before the count is cut to 15, e.g. 18
	   * wanted sends 15. Demo mode posts a fake 143 reply instead.
	   */
	  protected void requestGetFolderList(int offsetOfID, int numberOfMusic) {
		  if(!mMaxApplication.isDemonstration()){
			  mWantedOffset = offsetOfID;
			  mWantedNumber = numberOfMusic;
			  numberOfMusic=numberOfMusic > DEFAULT_REQUEST_FOLDER_NUMBER?DEFAULT_REQUEST_FOLDER_NUMBER:numberOfMusic;//15件以内にする。
			  sendGetFolderList(15,offsetOfID,numberOfMusic);
		  }else{
			  sendHandlerMessage(143, null);
		  }
	  }

	  /**
	   * In demo mode the cache is sized to the six demo names before the fake folder-list reply
	   * fills it.
	   */
	  protected void requestGetTotalFolder(int currentSelector){
		  if(!mMaxApplication.isDemonstration()){
			  sendTotalFolder(34, currentSelector);
		  }else{
			  initFolderList(demoFolderNameData.length);
			  sendHandlerMessage(143, null);
		  }
	  }

	/**
	 * In guest mode with SPP down the request is stored with its offset and count for replay and a
	 * reconnect is started. Otherwise a 6-byte payload is sent: selector, jukebox status, media
	 * id, offset high byte, offset low byte, count. E.g. offset 300 becomes 0x01, 0x2C, so offsets
	 * must fit in 16 bits and counts in one byte.
	 */
	protected void sendGetFolderList(int cmd,int offsetOfID, int numberOfMusic) {
		if(mBluetoothManagerService == null) return;

		if(isGuestMode() && !mBluetoothManagerService.isConnectedSpp()){
			dismissLastCommandDialog();
			mReConnectLastCommand = new CommandData(cmd,offsetOfID,numberOfMusic);
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					connectDevice();
				}});
			return;
		}
        int max = getSelectorId(mSelector);
		byte[] data = new byte[6];
        data[0] = (byte) max;
		data[1] = (byte) mMaxApplication.getJukeBoxStatus();
		data[2] = (byte) mMaxApplication.getMediaId();
		data[3] = (byte) (offsetOfID >> 8 & 0xff);
		data[4] = (byte) (offsetOfID & 0xff);
		data[5] = (byte) (numberOfMusic);
		mBluetoothManagerService.sendByteSpp(cmd, data);
	}

	/**
	 * Same guest reconnect handling as sendGetFolderList; the payload is the selector as one byte.
	 */
	protected void sendTotalFolder(int cmd, int currentSelector){
		if(mBluetoothManagerService == null) return;

		if(isGuestMode() && !mBluetoothManagerService.isConnectedSpp()){
			dismissLastCommandDialog();
			mReConnectLastCommand = new CommandData(cmd,currentSelector);
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					connectDevice();
				}});
			return;
		}
		byte[] data = new byte[1];
		data[0] = (byte) currentSelector;
		mBluetoothManagerService.sendByteSpp(cmd, data);
	}

    /**
     * Parses the raw reply and hands it to the handler; byte 1 is the reply code used as the
     * message what, so data must hold at least two bytes.
     */
    protected void receiveRetFolderList(byte[] data) {
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveRetMusicList : invalid argument");
			return;
		}
		RetFolderListData model = new RetFolderListData(data);
		sendHandlerMessage(data[1] & 0xff, model);
	}

    protected void receiveTotalFolder(byte[] data){
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveTotalFolder_trackNo : invalid argument");
			return;
		}
		RetTotalFolder model = new RetTotalFolder(data);
        sendHandlerMessage(data[1] & 0xff, model);
	}

    protected void receiveGeneralStatus(byte[] data){
        if(data == null){
            MyLog.d(DEBUG, TAG, "receiveGeneralStatus : invalid argument");
            return ;
        }
        RetGeneralStatus model = new RetGeneralStatus(data);
        sendHandlerMessage(data[1] & 0xff, model);
    }


    /**
     * These listeners are registered with the Bluetooth service in onActivityCreated and only
     * forward raw reply bytes to the receive methods above.
     */
    MaxBluetoothManagerService.IMaxSppProtocolFolderListListener mMaxSppProtocolFolderListListener = new MaxBluetoothManagerService.IMaxSppProtocolFolderListListener() {
        public void retFolderList(byte[] data) {
        	receiveRetFolderList(data);
        }
    };


    MaxBluetoothManagerService.IMaxSppProtocolTotalFolderListener mMaxSppProtocolTotalFolderListener = new MaxBluetoothManagerService.IMaxSppProtocolTotalFolderListener() {
        public void retTotalFolder(byte[] data) {
        	receiveTotalFolder(data);
        }
    };

    /**
     * Six folder names used as the whole folder list in demonstration mode.
     */
    private String[] demoFolderNameData = {"000","001","002","aaa","bbb","ccc"};

   /**
    * The demo names fill the cache from offset 0, which matches the six slots set by
    * requestGetTotalFolder.
    */
   private void setDemoFolderList() {
        if(mFolderList != null){
            mFolderList.mergeFolderList(0, demoFolderNameData);
            updateFolderList();
        }
        dismissGetFolderListWaitDialog();
    }
    MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
        public void retGeneralStatus(byte[] data) {
            receiveGeneralStatus(data);
        }
    };

   /**
    * Dialog type 1 asks the user to turn the jukebox on; a positive answer re-requests device
    * status and a negative one returns to the menu.
    */
   protected void showGetDeviceStatusSelectDialog(){
        if(mAlertGetDeviceStatusDialog != null) return;
       mAlertGetDeviceStatusDialog = AlertDialogFragment.newInstance
                (null, getString(R.string.ms_6_1_change_request_jukebox_status), 1, FoldersFragment.this);
        mAlertGetDeviceStatusDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_DIALOG);
    }

    /**
     * Handles the positive button of each alert by its tag, then always closes the shared alert,
     * the jukebox-status dialog, the folder wait dialog and the timeout alert.
     */
    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            requestGetDeviceStatus();//端末状態取得
            mAlertGetDeviceStatusDialog = null;
        } else if (tag.equals(TAG_TIMEOUT_ALERT_DIALOG)) {
			dismissTimeoutAlertDialog();
        } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) ||
                tag.equals(TAG_NO_USB_DIALOG)) {
            // A selector mismatch or missing USB device sends the music player back to the source
            // tab and the jukebox menu back to the main menu.
            if(isMusicPlayer()) {
                startSelecterChangeFragment();
            }else {
                ((MainActivity) getActivity()).returnMenuFragment();
            }
        } else if (tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
				startJukeboxFragment();
        } else if (tag.equals(TAG_RET_REFRESH_DIALOG)) {
            refreshFoldersList();
        } else if (tag.equals(TAG_RET_READING_STATUS_DIALOG)) {
            if (isMusicPlayer()) {
                startMusicSourceFragment();
            } else {
                ((MainActivity)getActivity()).backFragment();
            }
        }
        dismissAlertDialog();
        dismissGetDeviceStatusDialog();
        dismissGetFolderListWaitDialog();
        dismissTimeoutAlertDialog();
    }

    /**
     * Sets the grandparent TopFragment's selector and last selector to the handset model string,
     * reinitialises the song tab, and switches to the source tab.
     */
    private void startSelecterChangeFragment(){
            ((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).setSelector(Build.MODEL);
            ((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).setLastSelector(Build.MODEL);
            ((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).initSelectSongTab();
            ((TopFragment)(((BaseMusicSourceFragment) getParentFragment()).getParentFragment())).setCurrentTab("tabSource");
    }

    /**
     * Opens the source screen on the activity's content stack under the jukebox menu id, keeping
     * the current selector.
     */
    private void startJukeboxFragment(){
        try {
            Class<?> cl = MusicSourceFragment.class;
            final Fragment fragment = (Fragment) cl.newInstance();

            if (null != fragment) {
                Bundle args = new Bundle();
                args.putInt("menu", R.string.ms_1_5_jukebox);
                args.putString("selector", mSelector);
                fragment.setArguments(args);
                ((MainActivity)getActivity()).addContentsFragment(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Declining the jukebox-status request returns to the menu and clears the field so the dialog
     * can be shown again later.
     */
    @Override
    public void onClickAlertDialogNegative(String tag) {
        super.onClickAlertDialogNegative(tag);
        if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
            ((MainActivity) getActivity()).returnMenuFragment();
            dismissGetDeviceStatusWaitDialog();
            mAlertGetDeviceStatusDialog = null;
        }
    }

    /**
     * Only the device-status wait dialog raises an alert on timeout; a timed-out folder-list wait
     * dialog gets no response here.
     */
    @Override
    public void onTimeoutWaitDialog(String tag) {
        if (tag.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG)) {
            dismissTimeoutAlertDialog();
            mTimeOutAlertDialog = AlertDialogFragment.newInstance
                    (null, getString(R.string.ms_6_1_cannot_get_device_status), 0, FoldersFragment.this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
    }

    @Override
    public void onCancelWaitDialog(String tag) {

    }

    /**
     * Back is consumed (returns true) with the same action as the on-screen back button; other
     * keys return false so they pass through.
     */
    @Override
    public boolean receiveKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isMusicPlayer()) {
                    startMusicSourceFragment();
                } else {
                    ((MainActivity)getActivity()).backFragment();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Protected hook that lets subclasses turn off fetching on scroll stop; this class always
     * allows it.
     */
    protected boolean isLoadableByScroll() {
        return true;
    }

    private boolean isMusicPlayer() {
        return mMenuId == R.string.ms_1_4_music_player;
    }

    /**
     * The end notification needs no action. A condition notification checks only that its argument
     * is non-null, then evaluates the copy stored in the application.
     */
    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {


		@Override
		public void onNotifyMaxLatestConditionEndFragmentAction() {
		}

		@Override
		public void onNotifyMaxLatestConditionFragmentAction(
				RetNotifyLatestConditionData retData) {
        if(retData == null){
            MyLog.d(DEBUG, TAG, "notifyLatestCondition : invalid argument");
            return ;
        }
			if (mMaxApplication != null) {
				RetNotifyLatestConditionData data = mMaxApplication.getNotifyLatestConditionData();
			showNotifyLatestConditionDailog(data);
			}
		}
    };

	/**
	 * Checks in priority order and shows only the first match: a pending refresh on supported
	 * models, no USB device while a USB selector is active, a selector mismatch, an active jukebox
	 * in the music player, and a jukebox turned off outside the music player, which gets dialog
	 * type 1.
	 */
	private void showNotifyLatestConditionDailog(RetNotifyLatestConditionData data){
		 if(data == null){
	            return ;
	        }
		 int jukeboxStatus = data.getJukeBox();
		 int selector =data.getSelector();
		 int usbStatus = data.getUSB();
		 String title=null,message=null,tag=null;
		 boolean isDialog=false;
		 int dialogType = 0;
		//リフレッシュ
		 if(CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName(), mMaxApplication.getRegion(),isMusicPlayer())){
             if(data.getRefresh() == 1){
                 title = getString(R.string.ms_6_1_jukebox_status_title);
                 message = getString(R.string.ms_6_1_error_dialog_refresh);
                 tag = TAG_RET_REFRESH_DIALOG;
                 isDialog=true;
             }
         }
         // getTitle(int) returns a USB label only for selectors 3 and 4, so this condition amounts
         // to selector 3 or 4 with USB status 0.
         if(!isDialog && ((
				getTitle(selector).equals(getString(R.string.usb_a)) ||
                 getTitle(selector).equals(getString(R.string.usb_b)) ||
                 getTitle(selector).equals(getString(R.string.usb))
        ) && usbStatus == 0)){
			 message = getString(R.string.ms_6_1_genral_status_no_device);
			 tag = TAG_NO_USB_DIALOG;
			 isDialog=true;
		 }
		  if(!isDialog && selector != getSelectorId(mSelector)){
                      message = getString(R.string.ms_6_1_not_change_selector_mismatch);
			  tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
			  title = null;
			  isDialog=true;
		  }
         if (!isDialog && isMusicPlayer() && jukeboxStatus == 1) {
             title = getString(R.string.ms_6_1_jukebox_status_title);
             message = getString(R.string.ms_6_1_jukebox_status);
             tag = TAG_JUKEBOX_STATUS_DIALOG;
             isDialog = true;
         }
		// ジュークボックスがOFFの場合
         if (!isDialog && !isMusicPlayer() && jukeboxStatus == 0) {
			 message = getString(R.string.ms_6_1_change_request_jukebox_status);
             tag = TAG_GET_DEVICE_STATUS_DIALOG;
             dialogType = 1;
             isDialog = true;
		 }
		 if(isDialog){
			 if(mAlertDialog != null){
             mAlertDialog.dismiss();
             mAlertDialog = null;
         }

             mAlertDialog = AlertDialogFragment.newInstance
                     (title, message, dialogType, FoldersFragment.this);
			 mAlertDialog.show(getFragmentManager(), tag);
		 }
	}

    /**
     * Same mapping as getTitle() but driven by the given selector, with the music-player label as
     * the default.
     */
    private String getTitle(int currentSelector) {
        switch (currentSelector) {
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
                return getString(R.string.ms_1_4_music_player);
        }
    }

    /**
     * Maps a display name back to a selector: internal memory 2, USB A 3, USB B or plain USB 4; an
     * unknown or null name also gives 2.
     */
    private int getSelectorId(String source) {
        int currentSelector;

        if (getString(R.string.im).equals(source)) {
            currentSelector = 2;
        } else if (getString(R.string.usb_a).equals(source)) {
            currentSelector = 3;
        } else if (getString(R.string.usb_b).equals(source) || getString(R.string.usb).equals(source)) {
            currentSelector = 4;
        } else {
            currentSelector = 2;
        }
        return currentSelector;
    }

    /**
     * Only on models that support refresh: the total is zeroed so the next reload sees a change;
     * the music player asks for the total again directly, while the jukebox menu re-runs the
     * general-status check first.
     */
    private void refreshFoldersList(){
        if(CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName(),mMaxApplication.getRegion(),isMusicPlayer())) {
            setTotalNumberOfFolderId(0);
            if (isMusicPlayer()) {
                requestGetTotalFolder(getSelectorId(mSelector));
            } else {
                requestGetGeneralStatus();
            }
        }
    }
}
