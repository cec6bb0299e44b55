/*
 * Shows one selector's song list for a Bluetooth-connected player and lets the user play a song,
 * view its tags or reserve it, using a byte protocol over SPP. Each request method packs a payload
 * and sends it through the Bluetooth service. Each reply listener parses the bytes and posts them
 * to mHandler, keyed by the reply's second byte, so handlerMessageAction handles every reply on
 * mHandler's thread. A load starts with device and general status checks, then counts folders and
 * tracks, sizes mSongsMusicList, and fetches titles in requests of at most 15 until the wanted
 * range is filled. In demonstration mode the same handler codes are posted with no data, and the
 * built-in demoMusicData table supplies titles and tags instead.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFolderMusicInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFolderMusicListData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetGeneralStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetJBIndexInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicListData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetReservationFolderMusicData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetReservationMusicData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSetFolderMusicPlay;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSetMusicPlay;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetTotalFolder;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetTotalTracksOfFolder;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.JukeboxReserveListFragment;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.SearchPopup;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * Passes itself to every AlertDialogFragment and WaitDialogFragment it creates. Button and timeout
 * callbacks therefore come back to the methods below, where the dialog's tag selects the follow-up
 * action.
 */
public class SongsFragment extends MaxFragment implements
    AlertDialogFragment.OnClickAlertDialogListener,
    WaitDialogFragment.OnWaitDialogListener {

  private static final String TAG = "SongsFragment";
  private static final boolean DEBUG = false;

  /**
   * Largest count sent in one list request: requestGetFolderMusicList caps its count to this. In
   * the list reply cases, a reply carrying exactly this many entries is the sign that more titles
   * may still be wanted.
   */
  protected static final int DEFAULT_REQUEST_NUMBER = 15;
  /**
   * Limit on demo reservations: completeDemoReservation records a new one only while the
   * application's demo request count is below 24.
   */
  public static final int   MAX_REQUEST_MUSIC_NUMBER = 24;
  protected static final int DEFAULT_REQUEST_OFFSET_FOLDER_ID = 0;

  protected static final int DEFAULT_REQUEST_FOLDER__MAX_NUMBER = 799;
  protected static final int DEFAULT_REQUEST_FILE_MAX_NUMBER = 7999;

  /**
   * Starting value of mCurrentSelectorId until setSelectorID maps a title to 2, 3 or 4. That id is
   * sent as the first payload byte of both play commands.
   */
  protected static final int INVALID_SELECTOR = 255;
  protected static final int JUKEBOX_OFF = 0;
  protected static final int JUKEBOX_ON = 1;
  protected static final int JUKEBOX_REQUEST = 1;
  protected static final int SEARCH_KEY_NONE_DATA = -1;

  /**
   * Values of mMenu, chosen in onCreate from the menu argument. MUSIC_PLAYER enables the
   * jukebox-in-use check and sends Back to the folder or source screen; MUSIC_LIST sends Back to
   * the previous fragment instead.
   */
  protected static final int MUSIC_PLAYER = 0;
  protected static final int MUSIC_LIST = 1;
  /**
   * The tag a dialog is shown under is its routing key: onClickAlertDialogPositive and
   * onTimeoutWaitDialog compare it with these strings. A dialog shown under any other tag, or
   * under none, gets no tag-specific follow-up.
   */
  protected static final String TAG_APPEND_RESERVATION_FOLDER_MUSIC_DIALOG = "AppendReservationFolderMusicDialog";
  protected static final String TAG_APPEND_RESERVATION_MUSIC_DIALOG = "AppendReservationMusicDialog";
  protected static final String TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG = "AppendReservationMusicWaitDialog";
  protected static final int RESERVE_LIST = 0;
  protected static final String TAG_GET_MUSIC_LIST_WAIT_DIALOG = "GetMusicListWaitDialog";
  protected static final String TAG_GET_DEVICE_STATUS_DIALOG = "GetDeviceStatusDialog";
  protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
  protected static final String TAG_GET_MUSIC_INFO_WAIT_DIALOG = "GetMusicInfoWaitDialog";
  protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
  protected static final String TAG_RET_READING_STATUS_DIALOG = "SystemBusyDialog";
  protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
  protected static final String TAG_RET_REFRESH_DIALOG = "RefreshDialog";
  protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";
  protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";


  /**
   * Holds MUSIC_PLAYER or MUSIC_LIST. It is also sent as the menu byte of the folder list request.
   */
  protected int mMenu;

  protected int mPosition;

  /**
   * Folder index written as a big-endian pair into every folder-based payload and handed on to
   * FoldersFragment. It defaults to 0.
   */
  protected int mOffsetOfFolderID = DEFAULT_REQUEST_OFFSET_FOLDER_ID;


  protected MaxApplication mMaxApplication;

  protected SongsMusicList mSongsMusicList;
  protected SongsAdapter mSongsAdapter;
  /**
   * Row picked for reservation. The positive button of a reservation confirm dialog sends it as
   * the music offset, and the demo path records that row.
   */
  protected int mRequestItemPosition;
  /**
   * When true, reloads, page fetches and Back use the folder-based commands and screens instead of
   * the whole-selector ones.
   */
  protected boolean mIsFoldersSongsList;
  protected SearchPopup mSearchPopup;

  protected AlertDialogFragment mAlertDialog;
  protected AlertDialogFragment mTimeOutAlertDialog;
  /**
   * Non-null while the device-status alert is open. showGetDeviceStatusDialog checks it so that
   * only one such alert opens at a time.
   */
  protected AlertDialogFragment mAlertGetDeviceStatusDialog = null;
  protected WaitDialogFragment mGetDeviceStatusWaitDialog;
  protected WaitDialogFragment mGetMusicListWaitDialog;
  protected WaitDialogFragment mAppendReservationMusicWaitDialog;
  protected WaitDialogFragment mAppendReservationFolderMusicCompletedDialog;
  protected AlertDialogFragment mAppendReservationMusicOkCancelDialog;
  protected AlertDialogFragment mAppendReservationCompletedDialog;
  protected AlertDialogFragment mShowMusicInfoDialog;
  protected WaitDialogFragment  mGetMusicInfoWaitDialog;

  protected TextView  mTitleTextView;
  protected Handler   mHandler;
  protected ListView  mListView;
  protected TextView  mTextView;

  protected String mSelector;
  protected int mCurrentSelectorId = INVALID_SELECTOR;
  /**
   * mTotalFolder and mTotalTrackCount drive the per-folder counting loop in cases 162 and 163.
   * mTotalTrackCount is the index of the next folder to ask about, and mTotalTrack adds up the
   * tracks reported so far.
   */
  protected int mTotalFolder = 0;
  protected int mTotalTrack = 0;
  protected int mTotalTrackCount = 0;
  /**
   * mMediaIdCache and mCurrentSelectorCache hold the values seen on the previous
   * changeMusicListUpdate call.
   */
  protected int mMediaIdCache;

  /**
   * mVisibleCount is the number of rows on screen and mFirstVisibleItem the top row. Search jumps
   * use them to clamp the fetch start, and updateMusicList scrolls back to mFirstVisibleItem after
   * every redraw.
   */
  protected int mVisibleCount;
  protected int mFirstVisibleItem;
  protected int mLastOffsetOfMusicId;
  protected ArrayAdapter<SongsMusicInfo> mLastSongsMusicAdapter;
  protected int mCurrentSelectorCache;
  /**
   * mWantedOffset and mWantedNumber describe the whole range the caller asked for, while each
   * request carries at most 15 entries; the list reply cases move them forward to fetch the rest.
   * mGetListCount is the page size used for reloads and search jumps.
   */
  protected int mWantedNumber;
  protected int mWantedOffset;
  protected int mGetListCount;
  /**
   * Prefixed to the selector by setTitleName. It stays empty when no application object is found.
   */
  private String mModelName = "";

  /**
   * Every SPP listener below follows one pattern. It ignores a null buffer, parses the bytes into
   * its reply type, and posts the result to mHandler with the reply's second byte as the message
   * code. Parsing runs on the caller's thread; handling runs on mHandler's thread. Case 144 reads
   * this listener's object back as RetFolderMusicListData.
   */
  MaxBluetoothManagerService.IMaxSppProtocolFolderMusicListListener mMaxSppProtocolFolderMusicListListener
          = new MaxBluetoothManagerService.IMaxSppProtocolFolderMusicListListener() {
            @Override
            public void retFolderMusicList(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retFolderMusicList : invalid argument");
                return;
              }
              RetFolderMusicListData getFolderMusiclistStatusData = new RetFolderMusicListData(buf);
              // Masking with 0xff turns the signed byte into 0..255, so a code byte of 0x90
              // becomes 144 rather than -112.
              sendHandlerMessage(buf[1] & 0xff, getFolderMusiclistStatusData);
            }
          };


  /**
   * Folder song info replies. Case 156 casts the posted object to RetFolderMusicInfoData and acts
   * only while an info wait dialog is tracked.
   */
  MaxBluetoothManagerService.IMaxSppProtocolFolderMusicInfoListener maxSppProtocolFolderMusicInfoListener
          = new MaxBluetoothManagerService.IMaxSppProtocolFolderMusicInfoListener() {
            @Override
            public void retFolderMusicInfo(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retFolderMusicInfo : invalid argument");
                return;
              }
              RetFolderMusicInfoData getFolderMusicInfoStatusData = new RetFolderMusicInfoData(buf);
              sendHandlerMessage(buf[1] & 0xff, getFolderMusicInfoStatusData);
            }
          };

  /**
   * Folder play replies, read in case 158. On result 0 that case switches the top screen to the
   * now-playing tab.
   */
  MaxBluetoothManagerService.IMaxSppProtocolFolderMusicPlayListener maxSppProtocolFolderMusicPlayListener
          = new MaxBluetoothManagerService.IMaxSppProtocolFolderMusicPlayListener() {
            @Override
            public void retFolderMusicPlay(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retFolderMusicPlay : invalid argument");
                return;
              }
              RetSetFolderMusicPlay replyStatusData = new RetSetFolderMusicPlay(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * Whole-selector title page replies, read in case 131.
   */
  MaxBluetoothManagerService.IMaxSppProtocolMusicListListener maxSppProtocolMusicListListener
          = new MaxBluetoothManagerService.IMaxSppProtocolMusicListListener() {
            @Override
            public void retMusicList(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retMusicList : invalid argument");
                return;
              }
              RetMusicListData getMusiclistStatusData = new RetMusicListData(buf);
              sendHandlerMessage(buf[1] & 0xff, getMusiclistStatusData );
            }
          };

  /**
   * Song info replies, read in case 133.
   */
  MaxBluetoothManagerService.IMaxSppProtocolMusicInfoListener maxSppProtocolMusicInfoListener
          = new MaxBluetoothManagerService.IMaxSppProtocolMusicInfoListener() {
            @Override
            public void retMusicInfo(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retMusicInfo : invalid argument");
                return;
              }
              RetMusicInfoData getMusicInfoStatusData = new RetMusicInfoData(buf);
              sendHandlerMessage(buf[1] & 0xff, getMusicInfoStatusData);
            }
          };

  /**
   * Play replies for whole-selector songs, read in case 145.
   */
  MaxBluetoothManagerService.IMaxSppProtocolMusicPlayListener maxSppProtocolMusicPlayListener
          = new MaxBluetoothManagerService.IMaxSppProtocolMusicPlayListener() {
            @Override
            public void retMusicPlay(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retMusicPlay : invalid argument");
                return;
              }
              RetSetMusicPlay replyStatusData = new RetSetMusicPlay(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * Folder count replies, read in case 162, which starts the per-folder track counting loop.
   */
  MaxBluetoothManagerService.IMaxSppProtocolTotalFolderListener mMaxSppProtocolTotalFolderListener
          = new MaxBluetoothManagerService.IMaxSppProtocolTotalFolderListener() {
            @Override
            public void retTotalFolder(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retTotalFolder : invalid argument");
                return;
              }
              RetTotalFolder replyStatusData = new RetTotalFolder(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * Per-folder track count replies, read in case 163.
   */
  MaxBluetoothManagerService.IMaxSppProtocolTotalTracksOfFolderListener maxSppProtocolTotalTracksOfFolderListener
          = new MaxBluetoothManagerService.IMaxSppProtocolTotalTracksOfFolderListener() {
            @Override
            public void retTotalTracksOfFolder(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retTotalTracksOfFolder : invalid argument");
                return;
              }
              RetTotalTracksOfFolder replyStatusData = new RetTotalTracksOfFolder(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * Jukebox index replies, read in case 138 to fill the jump targets of the search popup.
   */
  MaxBluetoothManagerService.IMaxSppProtocolJBIndexInfoListener mMaxSppProtocolJBIndexInfoListener
          = new MaxBluetoothManagerService.IMaxSppProtocolJBIndexInfoListener() {
            @Override
            public void retJBIndexInfo(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retJBIndexInfo : invalid argument");
                return;
              }
              RetJBIndexInfoData jbIndexInfoData = new RetJBIndexInfoData(buf);
              sendHandlerMessage(buf[1] & 0xff, jbIndexInfoData);
            }
          };

  /**
   * Folder reservation replies, read in case 157.
   */
  MaxBluetoothManagerService.IMaxSppProtocolAppendReservationFolderMusicListener mMaxSppProtocolAppendReservationFolderMusicListener
          = new MaxBluetoothManagerService.IMaxSppProtocolAppendReservationFolderMusicListener() {
            @Override
            public void retAppendReservationFolderMusic(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retAppendReservationFolderMusic : invalid argument");
                return;
              }
              RetReservationFolderMusicData replyStatusData = new RetReservationFolderMusicData(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * Song reservation replies, read in case 134.
   */
  MaxBluetoothManagerService.IMaxSppProtocolReservationMusicListener mMaxSppProtocolReservationMusicListener
          = new MaxBluetoothManagerService.IMaxSppProtocolReservationMusicListener() {
            @Override
            public void retReservationMusic(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retReservationMusic : invalid argument");
                return;
              }
              RetReservationMusicData replyStatusData = new RetReservationMusicData(buf);
              sendHandlerMessage(buf[1] & 0xff, replyStatusData);
            }
          };

  /**
   * General status replies, read in case 151, which chooses between showing an alert and reloading
   * the list.
   */
  MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener
          = new MaxBluetoothManagerService.IMaxSppProtocolGeneralStatusListener() {
            @Override
            public void retGeneralStatus(byte[] buf) {
              if(buf == null) {
                MyLog.d(DEBUG, TAG, "retGeneralStatus : invalid argument");
                return;
              }
              RetGeneralStatus getGeneralStatusData = new RetGeneralStatus(buf);
              sendHandlerMessage(buf[1] & 0xff, getGeneralStatusData);
            }
          };

  /**
   * Receives latest-condition notices from MainActivity while registered. It is registered in
   * onActivityCreated and after complete list loads in cases 144 and 131, and removed in onPause
   * and onDestroyView.
   */
  protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener
          = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {
            @Override
            public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData notifyLatestConditionData) {
              if(notifyLatestConditionData == null) {
                MyLog.d(DEBUG, TAG, "notifyLatestCondition : invalid argument");
                return;
              }
              if(mMaxApplication != null) {
                // The dialog is built from the copy the application holds, not from the passed
                // argument. The argument only has to be non-null for the dialog to be built.
                RetNotifyLatestConditionData data = mMaxApplication.getNotifyLatestConditionData();
                showNotifyLatestConditionDailog(data);
              }
            }

            @Override
            public void onNotifyMaxLatestConditionEndFragmentAction() {
              // Don't use.
            }
          };

  /**
   * Resolves the application and model name, maps the menu argument to mMenu, creates the reply
   * handler, and resets paging and search state. getArguments() is read without a null check, so
   * the fragment must be created with arguments.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The activity's application is cast without a type check. mModelName is read only when the
    // cast result is non-null.
    mMaxApplication = (MaxApplication)getActivity().getApplication();
    if(mMaxApplication != null) {
      mModelName = mMaxApplication.getModelNameString(mMaxApplication.getModelName());
    }

    Bundle args = getArguments();

    // Only the music player string selects MUSIC_PLAYER. Any other value, including 0 for a
    // missing key, selects MUSIC_LIST.
    int menu = args.getInt("menu");
    if (menu == R.string.ms_1_4_music_player) {
      mMenu = MUSIC_PLAYER;
    } else {
      mMenu = MUSIC_LIST;
    }

    // Created on the thread running onCreate, so every reply posted by sendHandlerMessage is
    // handled on that thread. Messages that arrive while the fragment has no activity are dropped.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if(getActivity() == null) {
          return;
        }
        handlerMessageAction(msg);
      }
    };

    mGetDeviceStatusWaitDialog = null;
    mGetMusicListWaitDialog = null;
    setEnableDetectUpdate(true);

    mWantedNumber = 0;
    mWantedOffset = 0;
    // The reload page size starts equal to the per-request cap, so by default one request covers
    // one reload.
    mGetListCount = DEFAULT_REQUEST_NUMBER;
    mVisibleCount = 0;
    // -1 marks a search key with no jump target. onResume shows the popup only once the first slot
    // holds a real position.
    for(int i = 0; i < mSearchIndex.length; i++) {
      mSearchIndex[i] = -1;
    }
  }

  /**
   * Registers the reply listeners with the Bluetooth service, then the status and key listeners
   * with MainActivity. This runs before onResume sends the first device status request.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The reply listeners and the latest-condition listener are registered only when the service
    // exists. The Bluetooth status and key listeners below are registered either way.
    if(mBluetoothManagerService != null) {
      mBluetoothManagerService.setMaxSppProtocolFolderMusicListListener(mMaxSppProtocolFolderMusicListListener);
      mBluetoothManagerService.setMaxSppProtocolFolderMusicInfoListener(maxSppProtocolFolderMusicInfoListener);
      mBluetoothManagerService.setMaxSppProtocolFolderMusicPlayListener(maxSppProtocolFolderMusicPlayListener);
      mBluetoothManagerService.setMaxSppProtocolMusicListListener(maxSppProtocolMusicListListener);
      mBluetoothManagerService.setMaxSppProtocolMusicInfoListener(maxSppProtocolMusicInfoListener);
      mBluetoothManagerService.setMaxSppProtocolMusicPlayistener(maxSppProtocolMusicPlayListener);
      mBluetoothManagerService.setMaxSppProtocolTotalFolderListener(mMaxSppProtocolTotalFolderListener);
      mBluetoothManagerService.setMaxSppProtocolTotalTracksOfFolderListener(maxSppProtocolTotalTracksOfFolderListener);
      mBluetoothManagerService.setMaxSppProtocolJBIndexInfoListener(mMaxSppProtocolJBIndexInfoListener);
      mBluetoothManagerService.setMaxSppProtocolAppendReservationFolderMusicListener(mMaxSppProtocolAppendReservationFolderMusicListener);
      mBluetoothManagerService.setMaxSppProtocolReservationMusicListener(mMaxSppProtocolReservationMusicListener);
      mBluetoothManagerService.setMaxSppProtocolGeneralStatusListener(maxSppProtocolGeneralStatusListener);
      ((MainActivity)getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
    }
    ((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    ((MainActivity)getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);
  }

  /**
   * Shows the search popup again if an earlier load left jump targets. Outside demo mode it also
   * asks for device status and starts latest-condition notices.
   */
  @Override
  public void onResume() {
    super.onResume();
    // The first slot is the flag that says jump targets exist.
    if (mSearchIndex[0] != -1){
      showSearchPopup();
    }

    if (!mMaxApplication.isDemonstration()) {
      requestGetDeviceStatus();

      if(mBluetoothManagerService != null) {
        // Send request to retrieve latest condition status
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
      }
    }
  }

  /**
   * Hides the popup and stops latest-condition alerts while paused. onResume restarts the notices,
   * but the listener comes back only when a later list reply completes a load.
   */
  @Override
  public void onPause() {
    super.onPause();
    dismissSearchPopup();
    if (!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService != null) {
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
      }
    }
  }

  /**
   * Unregisters the activity listeners and closes the popup and the wait dialogs tied to this
   * view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    dismissSearchPopup();

    ((MainActivity)getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);
    ((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    ((MainActivity)getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);

    dismissGetMusicListWaitDialog();
    dismissGetDeviceStatusWaitDialog();
    dismissAppendReservationMusicWaitDialog();
    dismissGetMusicInfoWaitDialog();
  }

  /**
   * With mHandler null, sendHandlerMessage drops any reply that arrives after destruction.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    mHandler = null;
  }

  /**
   * Routes the positive button by dialog tag. Afterwards it runs the dismiss helpers listed at the
   * end, whichever tag fired.
   */
  @Override
  public void onClickAlertDialogPositive(String tag) {
    super.onClickAlertDialogPositive(tag);
    if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
      requestGetDeviceStatus();
    } else if (tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG)
                 || tag.equals(TAG_NO_USB_DIALOG)) {
      if(mMenu == MUSIC_PLAYER) {
        startSelecterChangeFragment();
      } else {
        ((MainActivity)getActivity()).returnMenuFragment();
      }
    } else if(tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
      startJukeboxFragment();
    } else if( tag.equals(TAG_APPEND_RESERVATION_FOLDER_MUSIC_DIALOG) ) {
      // A confirmed reservation sends the row saved in mRequestItemPosition.
      requestAppendReservationFolderMusic(mRequestItemPosition);
    } else if( tag.equals(TAG_APPEND_RESERVATION_MUSIC_DIALOG) ) {
      requestAppendReservationMusic(mRequestItemPosition);
    } else if (tag.equals(TAG_RET_REFRESH_DIALOG)) {
      refreshFoldersList();
    } else if (tag.equals(TAG_RET_READING_STATUS_DIALOG)) {
      if(mMenu == MUSIC_PLAYER) {
        if (mIsFoldersSongsList) {
          startFoldersFragment();
        } else {
          startMusicSourceFragment();
        }
      } else {
        startJukeboxFragment();
      }
    }
    dismissAlertDialog();
    dismissGetMusicListWaitDialog();
    dismissGetDeviceStatusWaitDialog();
    dismissAppendReservationMusicWaitDialog();
    dismissGetMusicInfoWaitDialog();
    dismissmAppendReservationMusicOkCancelDialog();
    dismissAppendReservationCompletedDialog();
    dismissShowMusicInfoDialog();
    dismissGetDeviceStatusDialog();
  }

  /**
   * Only the device-status dialog has a negative action: go back to the menu and forget the
   * dialog, so that showGetDeviceStatusDialog can open one again later.
   */
  @Override
  public void onClickAlertDialogNegative(String tag) {
    super.onClickAlertDialogNegative(tag);
    if (tag.equals(TAG_GET_DEVICE_STATUS_DIALOG)) {
      ((MainActivity)getActivity()).returnMenuFragment();
      dismissGetDeviceStatusWaitDialog();
      mAlertGetDeviceStatusDialog = null;
    }
  }

  /**
   * Turns an expired wait dialog into a one-button alert chosen by that wait dialog's tag. Any
   * older timeout alert is closed first, so at most one is tracked; tags that match no branch are
   * ignored.
   */
  @Override
  public void onTimeoutWaitDialog(String tag) {
    if (tag.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG)) {
      dismissTimeoutAlertDialog();
      mTimeOutAlertDialog = AlertDialogFragment.newInstance(
                    null
                  , getString(R.string.ms_6_1_cannot_get_device_status)
                  , 0
                  , this);
      mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
    } else if (tag.equals(TAG_GET_MUSIC_LIST_WAIT_DIALOG)) {
      dismissTimeoutAlertDialog();
      mTimeOutAlertDialog = AlertDialogFragment.newInstance(
          null
      , getString(R.string.ms_6_1_cannot_get_music_list)
      , 0
      , this);
      mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
    } else if (tag.equals(TAG_GET_MUSIC_INFO_WAIT_DIALOG)) {
      dismissTimeoutAlertDialog();
      mTimeOutAlertDialog = AlertDialogFragment.newInstance(
          null
      , getString(R.string.ms_6_1_cannot_get_browse_information)
      , 0
      , this);
      mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
    } else if (tag.equals(TAG_APPEND_RESERVATION_FOLDER_MUSIC_DIALOG)) {
      dismissTimeoutAlertDialog();
      mTimeOutAlertDialog = AlertDialogFragment.newInstance(
    		  null
          , getString(R.string.ms_6_1_reservation_failed)
          , 0
          , this);
      mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
    } else if (tag.equals(TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG)) {
      dismissTimeoutAlertDialog();
      mTimeOutAlertDialog = AlertDialogFragment.newInstance(
    		  null
          , getString(R.string.ms_6_1_reservation_failed)
          , 0
          , this);
      mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
    }
  }

  @Override
  public void onCancelWaitDialog(String tag) {
  }

  /**
   * Asks for a page of folder titles. The full wanted range is saved before the count is capped to
   * 15, so that case 144 can request the rest. In demo mode, code 144 is posted with no data and
   * setDemoMusicList fills the list.
   */
  protected void requestGetFolderMusicList(int menu, int offsetOfMusicId, int numberOfList) {
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      mWantedOffset = offsetOfMusicId;
      mWantedNumber = numberOfList;
      // Example: a numberOfList of 40 is recorded as wanted, but only 15 is sent.
      if(numberOfList > DEFAULT_REQUEST_NUMBER) {
        numberOfList = DEFAULT_REQUEST_NUMBER;
      }
      byte[] data = new byte[8];
      // Payload order: media id, current selector, menu, folder index pair, music offset pair,
      // count. Each pair is big-endian, so folder 300 (0x012C) is sent as 0x01, 0x2C; values above
      // 65535 lose their upper bits.
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = (byte)mMaxApplication.getCurrentSelector();
      data[2] = (byte)menu;
      data[3] = (byte)(mOffsetOfFolderID >> 8 & 0xffff);
      data[4] = (byte)(mOffsetOfFolderID & 0x00ff);
      data[5] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[6] = (byte)(offsetOfMusicId & 0x00ff);
      data[7] = (byte)numberOfList;
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetFolderMusicList, data);
    } else {
      // No payload in demo mode. Case 144 checks the demo flag before it touches msg.obj.
      sendHandlerMessage(144, null);
    }
  }

  /**
   * Synchronized, so listener callbacks build and post their messages one at a time. After
   * onDestroy the null handler makes this a no-op.
   */
  protected synchronized void sendHandlerMessage(int what, Object obj){
    if(mHandler == null) {
      return;
    }
    Message msg = new Message();
    msg.what = what;
    msg.obj = obj;
    mHandler.sendMessage(msg);
  }

  /**
   * Shows the 15 s info wait dialog before sending, because case 156 ignores a reply when no info
   * wait dialog is tracked. Payload: media id, a fixed 1, folder index pair, music offset pair. In
   * demo mode the demo row at offsetOfMusicId is shown instead.
   */
  protected void requestGetFolderMusicInfo(int offsetOfMusicId) {
    mGetMusicInfoWaitDialog = WaitDialogFragment.newInstance(
        false, 15000L, this);
    mGetMusicInfoWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_INFO_WAIT_DIALOG);
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[6];
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = (byte)1;
      data[2] = (byte)(mOffsetOfFolderID >> 8 & 0xffff);
      data[3] = (byte)(mOffsetOfFolderID & 0x00ff);
      data[4] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[5] = (byte)(offsetOfMusicId & 0x00ff);
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetFolderMusicInfo, data);
    } else {
      setDemoMusicInfo(offsetOfMusicId);
    }
  }

  /**
   * Plays one folder song. Unlike the info payload, the selector id comes first and the media id
   * second, so mCurrentSelectorId must already have been set by setSelectorID. Demo mode posts
   * 158.
   */
  protected void requestFolderMusicPlay(int offsetOfMusicId) {
    if(mBluetoothManagerService == null) {
      return;
    }
    if(!mMaxApplication.isDemonstration()) {
      byte[] data = new byte[6];
      data[0] = (byte)mCurrentSelectorId;
      data[1] = (byte)mMaxApplication.getMediaId();
      data[2] = (byte)(mOffsetOfFolderID >> 8 & 0xffff);
      data[3] = (byte)(mOffsetOfFolderID & 0x00ff);
      data[4] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[5] = (byte)(offsetOfMusicId & 0x00ff);
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetFolderMusicPlay, data);
    } else {
      sendHandlerMessage(158, null);
    }
  }

  /**
   * Asks for a page of whole-selector titles. mWantedNumber is set to 15 here, and case 131 widens
   * it to mGetListCount when that differs. The count byte is sent as given, without the cap. Demo
   * mode posts 131.
   */
  protected void requestGetMusicList(int menu, int offsetOfMusicId, int numberOfList) {
    if(!mMaxApplication.isDemonstration()) {
      mWantedOffset = offsetOfMusicId;
      mWantedNumber = DEFAULT_REQUEST_NUMBER;
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[4];
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[2] = (byte)(offsetOfMusicId & 0x00ff);
      data[3] = (byte)numberOfList;
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMusicList, data);
    } else {
      sendHandlerMessage(131, null);
    }
  }

  /**
   * Shows the info wait dialog and asks for one song's tags. In demo mode the dialog is closed at
   * once and row offsetOfMusicId of demoMusicData supplies artist, album, title and genre, so the
   * offset must be below 40.
   */
  protected void requestGetMusicInfo(int menu, int offsetOfMusicId) {
    mGetMusicInfoWaitDialog = WaitDialogFragment.newInstance(
        false, 15000L, this);
    mGetMusicInfoWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_INFO_WAIT_DIALOG);
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[4];
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = 1;
      data[2] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[3] = (byte)(offsetOfMusicId & 0x00ff);
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMusicInfo, data);
    } else {
      // The demo answer is immediate, so the wait dialog shown above is closed straight away.
      mGetMusicInfoWaitDialog.dismiss();
      String[][] demoMusicData = this.demoMusicData;
      showMusicInfoDialog(demoMusicData[offsetOfMusicId][1]
          , demoMusicData[offsetOfMusicId][2]
          , demoMusicData[offsetOfMusicId][3]
          , demoMusicData[offsetOfMusicId][4]);
    }
  }

  /**
   * Plays one whole-selector song; the payload is selector id, media id, then the offset pair.
   * Demo mode posts 145.
   */
  protected void requestMusicPlay(int offsetOfMusicId) {
    if(mBluetoothManagerService == null) {
      return;
    }
    if(!mMaxApplication.isDemonstration()) {
      byte[] data = new byte[4];
      data[0] = (byte)mCurrentSelectorId;
      data[1] = (byte)mMaxApplication.getMediaId();
      data[2] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[3] = (byte)(offsetOfMusicId & 0x00ff);
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetMusicPlay, data);
    } else {
      sendHandlerMessage(145, null);
    }
  }

  /**
   * Starts a full reload by counting folders. The 150 s wait dialog is created only if none is
   * tracked. startThreadSelctorMusicListWithCacheCheck reuses a tracked dialog, so one dialog can
   * stay open until the list reply closes it. Demo mode posts 131, which loads the demo list.
   */
  protected void requestGetTotalFolder(int selectorId) {
    if(!mMaxApplication.isDemonstration()) {
      if(mGetMusicListWaitDialog == null) {
        mGetMusicListWaitDialog = WaitDialogFragment.newInstance(
            false, 150000L, this);
        if(getFragmentManager() != null) {
          mGetMusicListWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_LIST_WAIT_DIALOG);
        }
      }
      byte[] data = new byte[1];
      data[0] = (byte)selectorId;
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetTotalFolder, data);
    } else {
      sendHandlerMessage(131, null);
    }
  }

  /**
   * Asks how many tracks one folder holds, sending folderIndex as a big-endian pair. Demo mode
   * posts 144, which loads the demo list.
   */
  protected void requestTotalTracksOfFolder(int selectorId, int folderIndex) {
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[3];
      data[0] = (byte)selectorId;
      data[1] = (byte)(folderIndex >> 8 & 0xffff);
      data[2] = (byte)(folderIndex & 0x00ff);
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetTotalTracksOfFolder, data);
    } else {
      sendHandlerMessage(144, null);
    }
  }

  /**
   * Requests the jukebox index used for search jumps. Demo mode sends nothing, because
   * setDemoMusicList fills the jump table itself.
   */
  protected void requestGetJBIndexInfo() {
    if(mMaxApplication.isDemonstration()) {
      return;
    }
    byte[] data = new byte[1];
    data[0] = (byte)mMaxApplication.getMediaId();
    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetJBIndexInfo, data);
  }

  /**
   * Reserves a folder song. The wait dialog uses the folder reservation tag, so its timeout gives
   * the reservation-failed alert. The payload has the same layout as the folder info request. Demo
   * mode completes at once.
   */
  protected void requestAppendReservationFolderMusic(int offsetOfMusicId) {
    mAppendReservationMusicWaitDialog = WaitDialogFragment.newInstance(
        false, 15000L, this);
    mAppendReservationMusicWaitDialog.show(getFragmentManager(),
            TAG_APPEND_RESERVATION_FOLDER_MUSIC_DIALOG);
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[6];
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = (byte)1;
      data[2] = (byte)(mOffsetOfFolderID >> 8 & 0xffff);
      data[3] = (byte)(mOffsetOfFolderID & 0x00ff);
      data[4] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[5] = (byte)(offsetOfMusicId & 0x00ff);
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetAppendReservationFolderMusic, data);
    } else {
      completeDemoReservation();
    }
  }

  /**
   * Reserves a whole-selector song with media id, a fixed 1 and the offset pair. The reply arrives
   * in case 134.
   */
  protected void requestAppendReservationMusic(int offsetOfMusicId) {
    mAppendReservationMusicWaitDialog = WaitDialogFragment.newInstance(
        false, 15000L, this);
    mAppendReservationMusicWaitDialog.show(getFragmentManager(),
            TAG_APPEND_RESERVATION_MUSIC_WAIT_DIALOG);
    if(!mMaxApplication.isDemonstration()) {
      if(mBluetoothManagerService == null) {
        return;
      }
      byte[] data = new byte[4];
      data[0] = (byte)mMaxApplication.getMediaId();
      data[1] = 1;
      data[2] = (byte)(offsetOfMusicId >> 8 & 0xffff);
      data[3] = (byte)(offsetOfMusicId & 0x00ff);
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_AppendReservationMusic, data);
    } else {
      completeDemoReservation();
    }
  }

  /**
   * Demo reservation outcome. Below 24 stored requests, the row in mRequestItemPosition is
   * recorded and a completed alert is shown; otherwise a full alert is shown. The reservation wait
   * dialog must already exist, since it is dismissed without a null check.
   */
  public void completeDemoReservation() {
    mAppendReservationMusicWaitDialog.dismiss();
    if(mMaxApplication.getJukeBoxDemoRequestCount() < MAX_REQUEST_MUSIC_NUMBER) {
      setJukeBoxDemoRequestIndex(mRequestItemPosition);
      AlertDialogFragment.newInstance(
          null, getString(R.string.ms_6_1_reservation_completed),
          0, this).show(getFragmentManager(), null);
    } else {
      AlertDialogFragment.newInstance(
          null, getString(R.string.ms_6_1_reservation_full),
          0, this).show(getFragmentManager(), null);
    }
  }

  /**
   * Demo mode posts 151, and case 151 returns at once in demo mode.
   */
  protected void requestGetGeneralStatus() {
    if(mBluetoothManagerService == null) {
      return;
    }
    if(!mMaxApplication.isDemonstration()) {
      mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetGeneralStatus, null);
    } else {
      sendHandlerMessage(151, null);
    }
  }

  /**
   * Replaces any running device-status wait dialog with a new 15 s one, then sends the request
   * with no payload. Many failure results in handlerMessageAction come back here to check the
   * device again.
   */
  protected void requestGetDeviceStatus() {
    if(mBluetoothManagerService == null) {
      return;
    }
    dismissGetDeviceStatusWaitDialog();
    mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(
        false, 15000L, this);
    mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);
    mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
  }

  /**
   * Column indexes into each demoMusicData row.
   */
  protected static final int FILENAME_DEMO = 0;
  protected static final int ARTIST_DEMO = 1;
  protected static final int ALBUM_DEMO = 2;
  protected static final int TITLE_DEMO = 3;
  protected static final int GENRE_DEMO = 4;
  /**
   * Forty demo rows of five columns each, addressed by the *_DEMO indexes. Every column of a row
   * holds the same text.
   */
  protected String[][] demoMusicData = new String[][] {
    {"000","000","000","000","000"},{"111","111","111","111","111"},{"222","222","222","222","222"}
    ,{"333","333","333","333","333"},{"444","444","444","444","444"},{"555","555","555","555","555"}
    ,{"666","666","666","666","666"},{"777","777","777","777","777"},{"888","888","888","888","888"}
    ,{"999","999","999","999","999"},{"aaa","aaa","aaa","aaa","aaa"},{"bbb","bbb","bbb","bbb","bbb"}
    ,{"ccc","ccc","ccc","ccc","ccc"},{"ddd","ddd","ddd","ddd","ddd"},{"eee","eee","eee","eee","eee"}
    ,{"fff","fff","fff","fff","fff"},{"ggg","ggg","ggg","ggg","ggg"},{"hhh","hhh","hhh","hhh","hhh"}
    ,{"iii","iii","iii","iii","iii"},{"jjj","jjj","jjj","jjj","jjj"},{"kkk","kkk","kkk","kkk","kkk"}
    ,{"lll","lll","lll","lll","lll"},{"mmm","mmm","mmm","mmm","mmm"},{"nnn","nnn","nnn","nnn","nnn"}
    ,{"ooo","ooo","ooo","ooo","ooo"},{"ppp","ppp","ppp","ppp","ppp"},{"qqq","qqq","qqq","qqq","qqq"}
    ,{"rrr","rrr","rrr","rrr","rrr"},{"sss","sss","sss","sss","sss"},{"ttt","ttt","ttt","ttt","ttt"}
    ,{"uuu","uuu","uuu","uuu","uuu"},{"vvv","vvv","vvv","vvv","vvv"},{"www","www","www","www","www"}
    ,{"xxx","xxx","xxx","xxx","xxx"},{"yyy","yyy","yyy","yyy","yyy"},{"zzz","zzz","zzz","zzz","zzz"}
    ,{"zz1","zz1","zz1","zz1","zz1"},{"zz2","zz2","zz2","zz2","zz2"},{"zz3","zz3","zz3","zz3","zz3"}
    ,{"zz4","zz4","zz4","zz4","zz4"}
  };
  /**
   * Must stay below demoMusicData, because field initializers run in source order. Placed above
   * it, demoMusicData.length would be read while demoMusicData is still null.
   */
  private String[] mDemoMusicTitles = new String[demoMusicData.length];

  protected String[] getDemodata(int index) {
    return demoMusicData[index];
  }

  /**
   * Copies the five columns of one demo row into the application's demo reservation store.
   */
  protected void setJukeBoxDemoRequestIndex(int index) {
    MaxApplication application = (MaxApplication)getActivity().getApplication();
    application.setJukeBoxDemoRequest(getDemodata(index)[FILENAME_DEMO],
                                      getDemodata(index)[ARTIST_DEMO],
                                      getDemodata(index)[ALBUM_DEMO],
                                      getDemodata(index)[TITLE_DEMO],
                                      getDemodata(index)[GENRE_DEMO]);
  }

  /**
   * Fills the list from the demo titles, redraws, builds the search jumps locally and shows the
   * popup. The list wait dialog is closed even when no list exists yet.
   */
  protected void setDemoMusicList() {
    if (mSongsMusicList != null) {
      // Collects column 3, the title, of every demo row.
      for(int i = 0 ; i < demoMusicData.length ; i++){
        mDemoMusicTitles[i] = demoMusicData[i][TITLE_DEMO];
      }
      for(int j = 0 ; j < demoMusicData.length ; j++){
        mSongsMusicList.mergeSelectorMusicInfo(j, mDemoMusicTitles);
      }

      updateMusicList(isWithInfo());

      setDemoSearchIndex(mDemoMusicTitles);
      showSearchPopup();
    }
    dismissGetMusicListWaitDialog();
  }

  /**
   * Closes the info wait dialog if there is one and shows demo row index, columns 1 to 4, as
   * artist, album, title and genre.
   */
  protected void setDemoMusicInfo(int index) {
    if(mGetMusicInfoWaitDialog != null){
      mGetMusicInfoWaitDialog.dismiss();
    }
    String[][] demoMusicData = this.demoMusicData;
    showMusicInfoDialog(demoMusicData[index][1]
        , demoMusicData[index][2]
        , demoMusicData[index][3]
        , demoMusicData[index][4]);
  }

  /**
   * Central reply dispatcher, run on mHandler's thread with the code taken from the reply's second
   * byte. Most cases first close the wait or timeout dialog that covered the request, then branch
   * on the reply's result field. In demo mode several cases arrive with a null object and take a
   * demo branch before any cast.
   */
  protected synchronized void handlerMessageAction(Message msg) {
    switch (msg.what) {
      case 144: // folder music list
        if(mMaxApplication.isDemonstration()){
          setDemoMusicList();
          return;
        }

            // Disable the time out dialog.
            dismissTimeoutAlertDialog();
            dismissGetDeviceStatusWaitDialog();

            RetFolderMusicListData folderMusiclistStatusData = (RetFolderMusicListData)msg.obj;
            int replyFolderMusicListResult = folderMusiclistStatusData.getResult();

            MyLog.d(DEBUG, TAG, "---------------->receive():handlerMessageAction--"
                + folderMusiclistStatusData.getOffsetOfMusicID()
                + "->"
                + folderMusiclistStatusData.getNumberOfList());
            // Result 0 merges the page at its reported offset. A zero return from the merge
            // redraws the list and requests jump indexes; any other return sends the user back to
            // the folder screen.
            if (replyFolderMusicListResult == 0) {
              if(mSongsMusicList != null) {
                  if (mSongsMusicList.mergeSelectorMusicInfo(
                          folderMusiclistStatusData.getOffsetOfMusicID()
                          , folderMusiclistStatusData.getFolderMusicName()) == 0) {
                      // Redraw first, then ask for jump indexes, whose reply is case 138.
                      updateMusicList(isWithInfo());
                      showSearchPopup();
                      requestGetJBIndexInfo();
                  } else {
                      startFoldersFragment();
                  }
              }


              // user scroll and get many music list.
              // For example:  0-15 ==> 15-30
              if(folderMusiclistStatusData.getNumberOfList() == DEFAULT_REQUEST_NUMBER) {
                // When the request recorded the default 15 but reloads use a different page size,
                // the wanted count becomes mGetListCount before the remainder is worked out.
                if(mWantedNumber == DEFAULT_REQUEST_NUMBER && mGetListCount != mWantedNumber) {
                  mWantedNumber = mGetListCount;
                }
                // Example: asked for offset 0 with 40 wanted. A reply at 0 with 15 entries gives
                // nextOffset 15 and a wanted end of 40, so the next fetch is offset 15 for 25
                // entries. A reply with fewer than 15 entries ends the chain.
                int wantedOffest = mWantedOffset + mWantedNumber;
                int nextOffset = folderMusiclistStatusData.getOffsetOfMusicID() + folderMusiclistStatusData.getNumberOfList();
                if(wantedOffest > nextOffset) {
                  mWantedNumber =   wantedOffest - nextOffset;
                  mWantedOffset = nextOffset;
                  MyLog.d(
                        DEBUG,
                        TAG,
                        "startThreadJukeboxMusicListWithCacheCheck():handlerMessageAction--"
                        + mWantedOffset
                        + "->"
                        + mWantedNumber);
                  // A true return means a fetch was scheduled, so the wait dialog stays open and
                  // latest-condition handling waits for the last page. False means the rest is
                  // already cached.
                  if (startThreadSelctorMusicListWithCacheCheck(
                        mWantedOffset, mWantedNumber)) {
                    return;
                  }
                }
              }

              // Send request to get latest condition.
              ((MainActivity)getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
              // Once the range is complete, notices restart and the latest-condition listener
              // removed in onPause is registered again.
              mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
              dismissGetMusicListWaitDialog();

            } else if (replyFolderMusicListResult == 1) {
              // Results 1 and 2 both close the wait dialog and check the device status again.
              dismissGetMusicListWaitDialog();
              requestGetDeviceStatus();

            } else if (replyFolderMusicListResult == 2) {
              dismissGetMusicListWaitDialog();
              requestGetDeviceStatus();

            } else if (replyFolderMusicListResult == 3) {

              // Disable the Wait Progress dialog
              dismissGetMusicListWaitDialog();

              // Dlaog Confirm
              if(mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
              }
              // Result 3 is a selector mismatch. The previous alert is closed so mAlertDialog
              // tracks only the newest, and this tag sends the positive button to selector choice
              // or to the menu.
              mAlertDialog = AlertDialogFragment.newInstance(
                      null
                      , getString(R.string.ms_6_1_not_change_selector_mismatch)
                      , 0
                      , this);
              mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);

            } else if (replyFolderMusicListResult == 4) {

              // Disable the Wait Progress dialog
              dismissGetMusicListWaitDialog();

              // Dlaog Confirm
              if(mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
              }
              // Result 4 means the device is still reading. This tag makes the alert's button
              // leave this screen.
              mAlertDialog = AlertDialogFragment.newInstance(
                      null
                      , getString(R.string.ms_6_1_genral_status_loading)
                      , 0
                      , this);
              mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
            } else {
              // Unknown results only close the wait dialog.
              dismissGetMusicListWaitDialog();
            }
            break;
      // Folder song info. The reply is ignored when no info wait dialog is tracked, for example
      // after onDestroyView has cleared it. Result 0 shows the tags, 1 checks the device again,
      // and 2 opens the device-status alert with a cannot-get message.
      case 156: // folder music info
        // Disable the Wait Progress dialog
        if (mGetMusicInfoWaitDialog == null) {
          return;
        }
        mGetMusicInfoWaitDialog.dismiss();
        dismissTimeoutAlertDialog();

        RetFolderMusicInfoData getFolderMusicInfoStatusData = (RetFolderMusicInfoData)msg.obj;
        int replyFolderMusicInfoResult = getFolderMusicInfoStatusData.getResult();

        // Display Information
        if (replyFolderMusicInfoResult == 0) {
          showMusicInfoDialog(getFolderMusicInfoStatusData.getArtist(),
                  getFolderMusicInfoStatusData.getAlbum(),
                  getFolderMusicInfoStatusData.getTitle(),
                  getFolderMusicInfoStatusData.getGenre());
        } else if (replyFolderMusicInfoResult == 1) {
          requestGetDeviceStatus();
        } else if (replyFolderMusicInfoResult == 2) {
          showGetDeviceStatusDialog(getString(R.string.ms_6_1_cannot_get_music_information));
        }
        break;
        // Folder play. The casts need this fragment to sit in a BaseMusicSourceFragment inside a
        // TopFragment. In demo mode, column 4 of row mPosition is passed as the playing name.
        case 158: // folder music play
          if(mMaxApplication.isDemonstration()){
            TopFragment fragment = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
            fragment.setEnableSelectorNowPlaying(true);
            fragment.setDemoNowPlayingFileName(demoMusicData[mPosition][4]);
            fragment.setCurrentTab("tabSelectorPlaying");
            return;
          }

          RetSetFolderMusicPlay replyStatusData = (RetSetFolderMusicPlay)msg.obj;
          int ReplyStatusResult = replyStatusData.getResult();
          switch (ReplyStatusResult){
            case 0:
              TopFragment fragment = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
              fragment.setEnableSelectorNowPlaying(true);
              fragment.setCurrentTab("tabSelectorPlaying");
              break;

            // Results 1 and 2 check the device again; result 3 raises the selector mismatch alert.
            // Other results do nothing.
            case 1:
              dismissGetMusicListWaitDialog();
              requestGetDeviceStatus();
              break;

            case 2:
              dismissGetMusicListWaitDialog();
              requestGetDeviceStatus();
              break;

            case 3:
              if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
              }
              mAlertDialog = AlertDialogFragment.newInstance(
                      null
                      , getString(R.string.ms_6_1_not_change_selector_mismatch)
                      , 0
                      , this);
              mAlertDialog.show(getFragmentManager(), "SelectorMismatchDialog");
            break;
          }
          break;

      // Whole-selector title page, handled like case 144 with three differences. A non-zero merge
      // return goes to the source screen, result 3 checks the device again instead of showing a
      // mismatch, and notices restart only for models that support selector display.
      case 131: // music list
        if (mMaxApplication.isDemonstration()) {
          setDemoMusicList();
          return;
        }

              // Disable the time out dialog.
              dismissTimeoutAlertDialog();
              dismissGetDeviceStatusWaitDialog();

              RetMusicListData getMusiclistStatusData = (RetMusicListData)msg.obj;
              int replyMusiclistStatusResult = getMusiclistStatusData.getResult();

              MyLog.d(DEBUG, TAG, "---------------->receive():handlerMessageAction--"
                  + getMusiclistStatusData.getOffsetOfMusicID()
                  + "->"
                  + getMusiclistStatusData.getNumberOfList());

              if (replyMusiclistStatusResult == 0) {

                if(mSongsMusicList != null) {
                    if (mSongsMusicList.mergeSelectorMusicInfo(
                            getMusiclistStatusData.getOffsetOfMusicID()
                            , getMusiclistStatusData.getmMusicTitles()) == 0) {
                        updateMusicList(isWithInfo());
                        showSearchPopup();
                        requestGetJBIndexInfo();
                    } else {
                        startMusicSourceFragment();
                    }

                }

                // user scroll and get many music list.
                // For example:  0-15 ==> 15-30
                if(getMusiclistStatusData.getNumberOfList() == DEFAULT_REQUEST_NUMBER) {
                  // Example: with mGetListCount 30, a request from 0 recorded 15 wanted; this
                  // widens it to 30, so a 15-entry reply at 0 leads to a fetch starting at 15.
                  if(mWantedNumber == DEFAULT_REQUEST_NUMBER && mGetListCount != mWantedNumber) {
                    mWantedNumber = mGetListCount;
                  }
                  int wantedOffest = mWantedOffset + mWantedNumber;
                  int nextOffset = getMusiclistStatusData.getOffsetOfMusicID() + getMusiclistStatusData.getNumberOfList();
                  if(wantedOffest > nextOffset) {
                    mWantedNumber = wantedOffest - nextOffset;
                    mWantedOffset = nextOffset;
                    MyLog.d(
                        DEBUG,
                        TAG,
                        "startThreadSelctorMusicListWithCacheCheck():handlerMessageAction--"
                        + mWantedOffset + "->" + mWantedNumber);
                    // As in case 144, a scheduled fetch keeps the wait dialog open.
                    if (startThreadSelctorMusicListWithCacheCheck(
                        mWantedOffset, mWantedNumber)) {
                      return;
                    }
                  }
                }

                // Send request to get latest condition.
                if(CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())){
                  ((MainActivity) getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                  // Only models that report selector display support restart latest-condition
                  // notices here.
                  mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
                }
                dismissGetMusicListWaitDialog();

              } else if (replyMusiclistStatusResult == 1) {
                dismissGetMusicListWaitDialog();
                requestGetDeviceStatus();

              } else if (replyMusiclistStatusResult == 2) {
                dismissGetMusicListWaitDialog();
                requestGetDeviceStatus();

              } else if (replyMusiclistStatusResult == 3) {
                // Unlike case 144, result 3 here checks the device again instead of showing the
                // mismatch alert.
                dismissGetMusicListWaitDialog();
                requestGetDeviceStatus();
              } else if (replyMusiclistStatusResult == 4) {
                dismissGetMusicListWaitDialog();

                // Dlaog Confirm
                if (mAlertDialog != null) {
                  mAlertDialog.dismiss();
                  mAlertDialog = null;
                }
                mAlertDialog = AlertDialogFragment.newInstance(
                        null
                        , getString(R.string.ms_6_1_genral_status_loading)
                        , 0
                      , this);
                mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
              } else {
                dismissGetMusicListWaitDialog();
              }
              break;

      // Song info, handled the same way as case 156.
      case 133: // music info
          // Disable the Wait Progress dialog
          if (mGetMusicInfoWaitDialog == null) {
            return;
          }
          mGetMusicInfoWaitDialog.dismiss();

          dismissTimeoutAlertDialog();

          RetMusicInfoData getMusicInfoStatusData = (RetMusicInfoData)msg.obj;
          int replyMusicInfoResult = getMusicInfoStatusData.getResult();

          // Display Information
          if (replyMusicInfoResult == 0) {
            showMusicInfoDialog(getMusicInfoStatusData.getArtist(),
                    getMusicInfoStatusData.getAlbum(),
                    getMusicInfoStatusData.getTitle(),
                    getMusicInfoStatusData.getGenre());
          } else if (replyMusicInfoResult == 1) {
            requestGetDeviceStatus();
          } else if (replyMusicInfoResult == 2) {
            showGetDeviceStatusDialog(getString(R.string.ms_6_1_cannot_get_music_information));
          }
        break;

      // Play reply, with the same parent-chain requirement and the same results as case 158.
      case 145: // music play
          if (mMaxApplication.isDemonstration()) {
                TopFragment fragment = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
                fragment.setEnableSelectorNowPlaying(true);
                fragment.setDemoNowPlayingFileName(demoMusicData[mPosition][4]);
                fragment.setCurrentTab("tabSelectorPlaying");
            return;
          }

          RetSetMusicPlay replyMusicReturnStatusData = (RetSetMusicPlay)msg.obj;
          int replyStatusMusicResult = replyMusicReturnStatusData.getResult();
          if (replyStatusMusicResult == 0) {
            TopFragment fragment2 = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
            fragment2.setEnableSelectorNowPlaying(true);
            fragment2.setCurrentTab("tabSelectorPlaying");
          } else if (replyStatusMusicResult == 1) {
            dismissGetMusicListWaitDialog();
            requestGetDeviceStatus();
          } else if (replyStatusMusicResult == 2) {
            dismissGetMusicListWaitDialog();
            requestGetDeviceStatus();
          } else if (replyStatusMusicResult == 3) {
            if (mAlertDialog != null) {
              mAlertDialog.dismiss();
              mAlertDialog = null;
            }
            mAlertDialog = AlertDialogFragment.newInstance(
                    null
                    , getString(R.string.ms_6_1_not_change_selector_mismatch)
                    , 0
                    , this);
            mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);
          }
        break;

      // General status decides whether the list may load. The checks run in priority order after
      // any open alert is closed, and only the first match shows an alert: the device's selector
      // differs from the app's, the jukebox is in use while in player mode, a refresh is pending
      // on models supporting refresh, or there is no USB device on selector 3 or 4. On
      // refresh-supporting models, the USB check is not reached even when no refresh is pending.
      case 151: // general status
        if (mMaxApplication.isDemonstration()) {
          return;
        }

        dismissGetDeviceStatusWaitDialog();
        RetGeneralStatus getGeneralStatusData = (RetGeneralStatus)msg.obj;
        int getsel = getGeneralStatusData.getSelector();
        int setSel = mMaxApplication.getCurrentSelector();

        if (mAlertDialog != null) {
          mAlertDialog.dismiss();
          mAlertDialog = null;
        }

        String title = null;
        String manageg = null;
        String tag = null;

        if(getsel != setSel) {
          manageg = getString(R.string.ms_6_1_not_change_selector_mismatch);
          tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
        } else if (isMusicPlayer() && getGeneralStatusData.getJukeBox() == 1) {
          title = getString(R.string.ms_6_1_jukebox_status_title);
          manageg = getString(R.string.ms_6_1_jukebox_status);
          tag = TAG_JUKEBOX_STATUS_DIALOG;
        } else if (CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName()
                                        , mMaxApplication.getRegion()
                                        , isMusicPlayer())) {
          if (getGeneralStatusData.getRefresh() == 1) {
            title = getString(R.string.ms_6_1_jukebox_status_title);
            manageg = getString(R.string.ms_6_1_error_dialog_refresh);
            tag = TAG_RET_REFRESH_DIALOG;
          }
        } else if (getGeneralStatusData.getUSB() == 0
                  && (setSel == 3 || setSel == 4)) {
          manageg = getString(R.string.ms_6_1_genral_status_no_device);
          tag = TAG_NO_USB_DIALOG;
        }

        // No alert means the device is ready. The list menu either counts the tracks of the folder
        // or fetches from the top visible row. The player either counts the folder's tracks or
        // starts the full folder count.
        if(manageg != null && tag != null) {
          mAlertDialog = AlertDialogFragment.newInstance(
              title
              , manageg
              , 0
              , this);
          mAlertDialog.show(getFragmentManager(), tag);
        } else {
          if(mMenu == MUSIC_LIST) {
            if (mIsFoldersSongsList) {
              requestTotalTracksOfFolder(mMaxApplication.getCurrentSelector(), mOffsetOfFolderID);
            } else {
              MyLog.d(
                  DEBUG,
                  TAG,
                  "startThreadSelctorMusicListWithCacheCheck():reloadMaxData--"
                      + mFirstVisibleItem
                      + "->" + mGetListCount);
              startThreadSelctorMusicListWithCacheCheck(
                  mFirstVisibleItem, mGetListCount);
            }
          } else {
            if (mIsFoldersSongsList) {
              initSongsMusicList(0);
              requestTotalTracksOfFolder(getSelectorId(mSelector), mOffsetOfFolderID);
            } else {
              requestGetTotalFolder(getSelectorId(mSelector));
            }
          }
        }
        break;
      // Folder count. Zero folders empties the list, disables now playing and clears search jumps.
      // Otherwise the counting loop starts at folder 0 and mTotalTrackCount becomes 1, the index
      // of the next folder to ask about. Results 1, 2 and 3 give the mismatch alert, a device
      // check and the still-reading alert.
      case 162: // total folder
        RetTotalFolder retTotalFolder = (RetTotalFolder) msg.obj;
        int retTotalFolderResult = retTotalFolder.getResult();
        if(retTotalFolderResult == 0) {
          mTotalFolder = retTotalFolder.getNumberofFolder();

          TopFragment fragment = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
          if(mTotalFolder == 0){
            //Disable Now playing.
            fragment.setEnableSelectorNowPlaying(false);

            dismissGetMusicListWaitDialog();
            if(mSongsMusicList != null) {
              mSongsMusicList.clear();
            }
            updateMusicList(isWithInfo());
            dismissSearchPopup();
            clearSearchIndex();
          }else {
              // Both counters restart, so a new count does not add to totals left from an earlier
              // load.
              mTotalTrackCount = 0;
              mTotalTrack = 0;
              requestTotalTracksOfFolder(getSelectorId(mSelector), mTotalTrackCount);
              // apply next retun.
              mTotalTrackCount++;
          }
        } else if(retTotalFolderResult == 1) {
          dismissGetMusicListWaitDialog();
          if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
          }
          mAlertDialog = AlertDialogFragment.newInstance(
              null
              , getString(R.string.ms_6_1_not_change_selector_mismatch)
              , 0
              , this);
          mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);

        } else if(retTotalFolderResult == 2) {
          dismissGetMusicListWaitDialog();
          requestGetDeviceStatus();

        } else if(retTotalFolderResult == 3) {
          dismissGetMusicListWaitDialog();
          if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
          }
          mAlertDialog = AlertDialogFragment.newInstance(
                  null
                  , getString(R.string.ms_6_1_genral_status_loading)
                  , 0
                  , this);
          mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);

        } else {
          dismissGetMusicListWaitDialog();
        }
        break;

      // Track count per folder. In folder mode a single reply sizes the list. In source mode the
      // counts add up: with three folders holding 5, 0 and 7 tracks, replies ask for folders 1 and
      // 2 in turn. When mTotalTrackCount reaches 3, the list is sized to 12 and fetched from the
      // top visible row.
      case 163: // total tracks of folder
        if(!mMaxApplication.isDemonstration()) {
          dismissGetDeviceStatusWaitDialog();
            RetTotalTracksOfFolder retTotalTracksOfFolder = (RetTotalTracksOfFolder) msg.obj;
            int retTotalTracksOfFolderResult = retTotalTracksOfFolder.getResult();
            if (retTotalTracksOfFolderResult == 0) {
                if (mIsFoldersSongsList) {
                    // In the case of FoldersSonfList
                    mTotalTrack = retTotalTracksOfFolder.getTotalOfTracks();
                    // An empty folder clears the list and the search jumps instead of sizing the
                    // list, since initSongsMusicList does nothing for a count of 0.
                    if (mTotalTrack == 0) {
                        if (mSongsMusicList != null) {
                            mSongsMusicList.clear();
                        }
                        updateMusicList(isWithInfo());
                        dismissSearchPopup();
                        clearSearchIndex();
                    } else {
                        // Sizes the list to the folder's track count and fetches the page at the
                        // top visible row.
                        initSongsMusicList(mTotalTrack);
                        updateMusicList(isWithInfo());
                        startThreadSelctorMusicListWithCacheCheck(
                                mFirstVisibleItem, mGetListCount);
                    }
                } else {
                    //In the case of SourceList
                    mTotalTrack += retTotalTracksOfFolder.getTotalOfTracks();
                    // Request the next folder while folders remain.
                    if (mTotalFolder > mTotalTrackCount) {
                        requestTotalTracksOfFolder(getSelectorId(mSelector), mTotalTrackCount);
                        // apply next retun.
                        mTotalTrackCount++;
                    } else if (mTotalFolder == mTotalTrackCount) {
                        TopFragment fragment = (TopFragment) ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();
                        if (mTotalTrack == 0) {
                            //Disable Now playing.
                            fragment.setEnableSelectorNowPlaying(false);
                            if (mSongsMusicList != null) {
                                mSongsMusicList.clear();
                            }
                            updateMusicList(isWithInfo());
                            dismissSearchPopup();
                            clearSearchIndex();
                        } else {
                            initSongsMusicList(mTotalTrack);
                            updateMusicList(isWithInfo());
                            startThreadSelctorMusicListWithCacheCheck(
                                    mFirstVisibleItem, mGetListCount);
                        }
                    }
                }
            } else if (retTotalTracksOfFolderResult == 1) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                mAlertDialog = AlertDialogFragment.newInstance(
                        null
                        , getString(R.string.ms_6_1_not_change_selector_mismatch)
                        , 0
                        , this);
                mAlertDialog.show(getFragmentManager(), TAG_RET_SELECTOR_MISMATCH_DIALOG);
            } else if (retTotalTracksOfFolderResult == 2) {
                requestGetDeviceStatus();
            } else if (retTotalTracksOfFolderResult == 3) {

                // Disable the Wait Progress dialog
                dismissGetMusicListWaitDialog();

                // Dlaog Confirm
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                mAlertDialog = AlertDialogFragment.newInstance(
                        null
                        , getString(R.string.ms_6_1_genral_status_loading)
                        , 0
                    , this);
                mAlertDialog.show(getFragmentManager(), TAG_RET_READING_STATUS_DIALOG);
            }
        }else{
          // Demo mode skips counting and fetches straight away. The resulting demo list reply
          // fills the list through setDemoMusicList.
          startThreadSelctorMusicListWithCacheCheck(
              mFirstVisibleItem, mGetListCount);
        }
        break;

      // Jukebox index. Each search key's position is kept only if it falls in 0..mTotalTrack-1;
      // otherwise it becomes -1 and the popup ignores that key. With 12 tracks, a position of 12
      // is discarded.
      case 138: // jukebox index info
          RetJBIndexInfoData retJBIndexInfoData = (RetJBIndexInfoData) msg.obj;
          int retJBIndexInfoResult = retJBIndexInfoData.getResult();

          if (retJBIndexInfoResult == 0) {
            for (int i = 0; i < mSearchKey.length; i++) {
              int stamp = retJBIndexInfoData.getMusicIdIndex(mSearchKey[i]);
              if (stamp >= 0 && stamp < mTotalTrack) {
                mSearchIndex[i] = stamp;
              } else {
                mSearchIndex[i] = -1;
              }
              MyLog.d(DEBUG, TAG, "mSearchIndex" + mSearchIndex[i]);
            }
          } else if(retJBIndexInfoResult == 1) {
            requestGetDeviceStatus();
          }
        break;

      // Folder reservation: 0 shows the completed alert and 1 checks the device again. Results 2
      // and 3 show failed or full through the device-status alert, which opens only if none is
      // tracked.
      case 157: // append reservation folder music
        dismissAppendReservationMusicWaitDialog();

        // Disable the time out dialog.
        dismissTimeoutAlertDialog();

        RetReservationFolderMusicData retReservationFolderMusicData = (RetReservationFolderMusicData) msg.obj;
        int retReservationFolderMusicResult = retReservationFolderMusicData.getResult();

        if (retReservationFolderMusicResult == 0) {
          mAppendReservationCompletedDialog = AlertDialogFragment.newInstance(
              null
              , getString(R.string.ms_6_1_reservation_completed)
              , 0
              , this);
          mAppendReservationCompletedDialog.show(getFragmentManager(), null);
        } else if (retReservationFolderMusicResult == 1) {
          requestGetDeviceStatus();
        } else if (retReservationFolderMusicResult == 2) {
          showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_failed));
        } else if (retReservationFolderMusicResult == 3) {
          showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_full));
        }
        break;

      // Song reservation, with the same outcomes as case 157, but an earlier completed alert is
      // closed before the new one is tracked.
      case 134: // append reservation music
        dismissAppendReservationMusicWaitDialog();

        // Disable the time out dialog.
        dismissTimeoutAlertDialog();

        RetReservationMusicData retReservationMusicData = (RetReservationMusicData) msg.obj;
        int retReservationMusicResult = retReservationMusicData.getResult();

        if (retReservationMusicResult == 0) {
          if (mAppendReservationCompletedDialog != null) {
            mAppendReservationCompletedDialog.dismiss();
            mAppendReservationCompletedDialog = null;
          }

          mAppendReservationCompletedDialog = AlertDialogFragment.newInstance(
                  null
                  , getString(R.string.ms_6_1_reservation_completed)
                  , 0
                  , this);
          mAppendReservationCompletedDialog.show(getFragmentManager(), null);
        } else if (retReservationMusicResult == 1) {
          requestGetDeviceStatus();
        } else if (retReservationMusicResult == 2) {
          showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_failed));
        } else if (retReservationMusicResult == 3) {
          showGetDeviceStatusDialog(getString(R.string.ms_6_1_reservation_full));
        }
        break;
    }
  }

  /**
   * Opens at most one device-status alert. The field is cleared by the dismiss helper or by a
   * negative click, after which another alert may open. Its tag makes the positive button request
   * device status again.
   */
  protected void showGetDeviceStatusDialog(String title) {
    if (mAlertGetDeviceStatusDialog != null) {
      // already opened.
      return;
    }
    mAlertGetDeviceStatusDialog = AlertDialogFragment.newInstance(
        null
        , title
        , 0
        , this);
    mAlertGetDeviceStatusDialog.show(
        getFragmentManager(), TAG_GET_DEVICE_STATUS_DIALOG);
  }

  /**
   * Same guard, but passes type 1 where the one-button alerts pass 0. The negative-click handler
   * reacts to this tag by returning to the menu.
   */
  protected void showGetDeviceStatusSelectDialog() {
    if (mAlertGetDeviceStatusDialog != null) {
      // already opened.
      return;
    }
    mAlertGetDeviceStatusDialog = AlertDialogFragment.newInstance(
                                      null
                                    , getString(R.string.ms_6_1_change_request_jukebox_status)
                                    , 1
                                    , this);
    mAlertGetDeviceStatusDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_DIALOG);
  }


  /**
   * Missing tags become empty strings, so they show as blank rather than as "null". Each line of
   * the message reads as label, colon, two spaces, value.
   */
  protected void showMusicInfoDialog(String artist, String album, String title, String genre) {
    String dialogTitle = null;
    String dialogMessage = "";

    if(artist == null) {
      artist = "";
    }
    if(album == null) {
      album = "";
    }
    if(title == null) {
      title = "";
    }
    if(genre == null) {
      genre = "";
    }
    dialogMessage = getString(R.string.ms_3_3_artist)
        + ":  " + artist + "\n"
        + getString(R.string.ms_3_3_album)
        + ":  " + album + "\n"
        + getString(R.string.ms_3_3_title)
        + ":  " + title + "\n"
        + getString(R.string.ms_3_3_genre)
        + ":  " + genre + "\n";

    dialogTitle = getString(R.string.ms_3_2_song_information);

    mShowMusicInfoDialog = AlertDialogFragment.newInstance(dialogTitle
                                    , dialogMessage
                                    , 0
                                    , this);
    mShowMusicInfoDialog.show(getFragmentManager(), null);
  }

  /**
   * Each dismiss helper closes its dialog only if one is tracked, then nulls the field. It can
   * therefore be called more than once, and later null checks treat the dialog as gone.
   */
  protected void dismissAlertDialog(){
    if(mAlertDialog != null){
      mAlertDialog.dismiss();
      mAlertDialog = null;
    }
  }
  protected void dismissGetMusicListWaitDialog(){
    if(mGetMusicListWaitDialog != null) {
      mGetMusicListWaitDialog.dismiss();
      mGetMusicListWaitDialog = null;
    }
  }
  protected void dismissGetDeviceStatusWaitDialog() {
    if (mGetDeviceStatusWaitDialog != null) {
      mGetDeviceStatusWaitDialog.dismiss();
      mGetDeviceStatusWaitDialog = null;
    }
  }

  protected void dismissAppendReservationMusicWaitDialog(){
    if(mAppendReservationMusicWaitDialog != null) {
      mAppendReservationMusicWaitDialog.dismiss();
      mAppendReservationMusicWaitDialog = null;
    }
  }

  protected void dismissGetMusicInfoWaitDialog(){
    if(mGetMusicInfoWaitDialog != null){
      mGetMusicInfoWaitDialog.dismiss();
      mGetMusicInfoWaitDialog = null;
    }
  }
  protected void dismissmAppendReservationMusicOkCancelDialog(){
    if(mAppendReservationMusicOkCancelDialog != null){
      mAppendReservationMusicOkCancelDialog.dismiss();
      mAppendReservationMusicOkCancelDialog = null;
    }
  }
  protected void dismissAppendReservationCompletedDialog(){
    if(mAppendReservationCompletedDialog != null){
      mAppendReservationCompletedDialog.dismiss();
      mAppendReservationCompletedDialog = null;
    }
  }
  protected void dismissShowMusicInfoDialog(){
    if(mShowMusicInfoDialog != null){
      mShowMusicInfoDialog.dismiss();
      mShowMusicInfoDialog = null;
    }
  }

  protected void dismissTimeoutAlertDialog() {
    if (mTimeOutAlertDialog != null) {
      mTimeOutAlertDialog.dismiss();
      mTimeOutAlertDialog = null;
    }
  }
  protected void dismissGetDeviceStatusDialog(){
    if (mAlertGetDeviceStatusDialog != null) {
      mAlertGetDeviceStatusDialog.dismiss();
      mAlertGetDeviceStatusDialog = null;
    }
  }


  /**
   * Replaces this screen with the folder list inside the parent. The menu argument maps back to
   * the string onCreate tests: jukebox for MUSIC_LIST, music player otherwise. The selector title
   * comes from mCurrentSelectorId through getTitle(int). Any exception, such as a parent of
   * another type, is printed and the screen stays as it is.
   */
  protected void startFoldersFragment() {
    try {
      Class<?> clazz = FoldersFragment.class;
      Fragment fragment = (Fragment)clazz.newInstance();
      Bundle args = new Bundle();
      args.putInt("menu", (mMenu == MUSIC_LIST) ? R.string.ms_1_5_jukebox : R.string.ms_1_4_music_player);
      args.putInt("offsetOfFolderMusicID", mOffsetOfFolderID);
      args.putString("selector", getTitle(mCurrentSelectorId).toString());
      fragment.setArguments(args);
      if (fragment != null) {
        ((BaseMusicSourceFragment)getParentFragment()).replaceFlagment(fragment, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Replaces this screen with the source list inside the parent, passing mSelector unchanged.
   */
  protected void startMusicSourceFragment() {
    try {
      Class<?> clazz = MusicSourceFragment.class;
      Fragment fragment = (Fragment)clazz.newInstance();
      if(fragment != null) {
        Bundle args = new Bundle();
        args.putInt("menu", (mMenu == MUSIC_LIST) ? R.string.ms_1_5_jukebox : R.string.ms_1_4_music_player);
        args.putString("selector", mSelector);
        fragment.setArguments(args);
        ((BaseMusicSourceFragment)getParentFragment()).replaceFlagment(fragment, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the source list in jukebox mode as new activity-level content rather than replacing this
   * screen inside the parent.
   */
  protected void startJukeboxFragment() {
    try {
      Fragment fragment;
      Class<?> clazz;
      clazz = MusicSourceFragment.class;
      fragment = (Fragment)clazz.newInstance();
      if(fragment != null) {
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
   * Returns the player to selector choice. The TopFragment two levels up receives Build.MODEL as
   * its current and last selector, rebuilds its select tab and shows the source tab.
   */
  protected void startSelecterChangeFragment() {
    Fragment fragment = ((BaseMusicSourceFragment) getParentFragment()).getParentFragment();

    ((TopFragment) fragment).setSelector(Build.MODEL);
    ((TopFragment) fragment).setLastSelector(Build.MODEL);
    ((TopFragment) fragment).initSelectSongTab();
    ((TopFragment) fragment).setCurrentTab("tabSource");
  }

  /**
   * Any non-zero jukebox status from the application counts as enabled.
   */
  protected boolean isEnabledJukeBoxStatus() {
    return mMaxApplication.getJukeBoxStatus() != 0;
  }

  /**
   * Returns true unconditionally.
   */
  protected boolean isLoadableByScroll(){
    return true;
  }
  /**
   * Eleven jump keys in ascending order; setDemoSearchIndex depends on that order. mSearchIndex
   * holds one list position per key, in the same order.
   */
  protected String[] mSearchKey = {
      "#"
      ,"0"
      ,"A"
      ,"D"
      ,"G"
      ,"J"
      ,"M"
      ,"P"
      ,"S"
      ,"V"
      ,"Y"
  };
  protected int[] mSearchIndex = new int[mSearchKey.length];
  /**
   * Creates the popup once and shows it under mListView, unless it is already showing or the list
   * view is missing. Touches on it are delivered to mPopupHandler.
   */
  protected void showSearchPopup() {
    if(getActivity() == null) {
      return;
    }

    if(mSearchPopup == null) {
      // Create instance of SearchPopup.
      mSearchPopup = new SearchPopup(getActivity(), mListView, mSearchKey);
    }
    if(mSearchPopup != null) {
      // Confirm wherther SearchPoput dialog was not done yet.
      if (mSearchPopup.isShowing()) {
        return;
      }

      // Show SearchPopup as dropdown of mListView.
      if(mListView != null) {
        mSearchPopup.setTouchHandler(mPopupHandler);
        mSearchPopup.show(mListView);
      }
    }
  }

  /**
   * Clears the touch handler before hiding; showSearchPopup sets it again.
   */
  protected void dismissSearchPopup() {
    if(mSearchPopup != null) {
      mSearchPopup.setTouchHandler(null);
      mSearchPopup.hide();
    }
  }

  protected void clearSearchIndex() {
    for(int i = 0; i < mSearchIndex.length; i++) {
      mSearchIndex[i] = -1;
    }
  }

  /**
   * Walks titles and keys together. Each key gets the first title, from the current one on, whose
   * initial sorts at or after it, ignoring case. With the demo titles, "#" and "0" both get 0
   * (title "000"), "A" gets 10 ("aaa"), "D" gets 13 ("ddd"), and "Y" gets 34 ("yyy").
   */
  private void setDemoSearchIndex(String[] musicTitles) {

    int setId = 0;
    for(int i = 0; i < musicTitles.length; i++){
      while (setId < mSearchIndex.length){
        if(mSearchKey[setId].compareToIgnoreCase(musicTitles[i].substring(0,1)) > 0){
          break;
        }
        mSearchIndex[setId] = i;setId++;
      }
    }

    // Keys left over after the last title copy the position of the key before them. This reads
    // setId-1, so the loop above must have filled at least one key, as the demo titles do.
    while (setId < mSearchIndex.length){
      mSearchIndex[setId] = mSearchIndex[setId-1];setId++;
    }
  }

  /**
   * Rebuilds the adapter from an array of mSongsMusicList on every call, then scrolls back to
   * mFirstVisibleItem so a reload keeps the position. flag comes from isWithInfo and is passed to
   * SongsAdapter. mListView must be set by the time a list exists.
   */
  protected void updateMusicList(boolean flag) {
    if(mSongsMusicList == null) {
      return;
    }

    if(mMenu == MUSIC_PLAYER) {
      String title = getString(R.string.ms_1_4_music_player);
      updateTitleBar(title);
    }
    SongsMusicInfo[] songsMusicInfo = mSongsMusicList.toArray(new SongsMusicInfo[mSongsMusicList.size()]);

    ArrayAdapter<SongsMusicInfo> adapter = new SongsAdapter(getActivity(), songsMusicInfo, flag);
    mListView.setAdapter(adapter);
    mLastSongsMusicAdapter = adapter;
    adapter.notifyDataSetChanged();

    mListView.setSelection(mFirstVisibleItem);
  }

  /**
   * Maps a selector title to its id: USB A is 3, USB B or USB is 4, and the im title is 2. Any
   * other title leaves mCurrentSelectorId unchanged.
   */
  protected void setSelectorID(String selectorTitle) {
    if (selectorTitle.equals(getString(R.string.usb_a))) {
      mCurrentSelectorId = 3;
    } else if (selectorTitle.equals(getString(R.string.usb_b))
        || selectorTitle.equals(getString(R.string.usb))) {
      mCurrentSelectorId = 4;
    } else if(selectorTitle.equals(getString(R.string.im))) {
      mCurrentSelectorId = 2;
    }
  }

  /**
   * Picks at most one alert from a latest-condition notice, checking in this order: pending
   * refresh on supporting models, a USB selector with no USB device, a selector other than this
   * screen's, jukebox in use in player mode, and jukebox off in list mode. The last uses type 1
   * and the device-status tag, so its negative button leaves to the menu and its positive button
   * asks for device status again.
   */
  public void showNotifyLatestConditionDailog(RetNotifyLatestConditionData notifyMaxLatestConditionData) {

    if(notifyMaxLatestConditionData == null){
      // no selector latest condition data.
      return;
    }

    int getJukeBox = notifyMaxLatestConditionData.getJukeBox();
    int getUSB = notifyMaxLatestConditionData.getUSB();
    int getSel = notifyMaxLatestConditionData.getSelector();

    String title = null;
    String manageg = null;
    String tag = null;
    int type = 0;
    boolean show = false;

    //1.Request refresh-> refresh()
    if (CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName()
                                  , mMaxApplication.getRegion()
                                  , isMusicPlayer())
        && notifyMaxLatestConditionData.getRefresh() == 1) {
        // when receive refresh response,refresh list.
      title = getString(R.string.ms_6_1_jukebox_status_title);
      manageg = getString(R.string.ms_6_1_error_dialog_refresh);
      tag = TAG_RET_REFRESH_DIALOG;
      show = true;
    }

      //2. USB selector without USB device.
      if (!show
          && (getTitle(getSel).equals(getString(R.string.usb_a)) ||
              getTitle(getSel).equals(getString(R.string.usb_b)) ||
              getTitle(getSel).equals(getString(R.string.usb)))
          && getUSB == 0) {
        manageg = getString(R.string.ms_6_1_genral_status_no_device);
        tag = TAG_NO_USB_DIALOG;
        show = true;
      }

      //3. Received notiflylasteondition from currentSelector and not the same selector -> mismathError.
      if (!show && getSel != getSelectorId(mSelector)){
        manageg = getString(R.string.ms_6_1_not_change_selector_mismatch);
        tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
        show = true;
      }

      //4. Received notiflylasteondition when Another PostJukeBox was used.
      if (!show && isMusicPlayer() && getJukeBox == 1) {
        title = getString(R.string.ms_6_1_jukebox_status_title);
        manageg = getString(R.string.ms_6_1_jukebox_status);
        tag = TAG_JUKEBOX_STATUS_DIALOG;
        show = true;
      }

      if(!show && !isMusicPlayer() && getJukeBox == 0){
          manageg = getString(R.string.ms_6_1_change_request_jukebox_status);
          tag = TAG_GET_DEVICE_STATUS_DIALOG;
          type = 1;
          show = true;
      }

      if (!show) {
        return;
      }

      // In the case of updated, the mAlertDialog goes out.
      if(mAlertDialog != null){
        mAlertDialog.dismiss();
        mAlertDialog = null;
      }

      mAlertDialog = AlertDialogFragment.newInstance(
          title
          , manageg
          , type
          , this);
      mAlertDialog.show(getFragmentManager(), tag);
  }

  /**
   * Returns false without sending anything when mSongsMusicList already caches
   * offset..offset+listCnt, so the caller can simply scroll. Otherwise it shows the list wait
   * dialog if none is tracked, schedules the fetch 30 ms later, and returns true.
   */
  public boolean startThreadSelctorMusicListWithCacheCheck(final int offset, final int listCnt) {
    final int post = offset;
    final int number = listCnt;

    if(mSongsMusicList != null && mSongsMusicList.isCache(offset, listCnt)) {
      MyLog.d(DEBUG, TAG, "-----------------"+">isCahe():startThreadMusicPlayerMusicListWithCacheCheck--" + offset + "->" + listCnt);
      return false;
    }

    if (mGetMusicListWaitDialog == null) {
      mGetMusicListWaitDialog = WaitDialogFragment.newInstance(
          false, 15000L, this);
      if(getFragmentManager() != null) {
        mGetMusicListWaitDialog.show(getFragmentManager(), TAG_GET_MUSIC_LIST_WAIT_DIALOG);
      }
    }
    // A Handler created without arguments uses the calling thread's looper, so the delayed fetch
    // runs on the same thread that asked for it.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        startThreadMusicList(post, number);
      }

    }, 30);
    return true;
  }

    /**
     * Volatile so that callers and workers see a replacement at once. The field also acts as the
     * token that tells a worker it is still the current one.
     */
    protected volatile Thread threadMusicList  = null;
    /**
     * Starts a worker that sends one list request. The field is cleared before the old worker is
     * interrupted, so a superseded worker that has not yet run sees it is no longer current and
     * exits without sending. The worker clears the field after its single request, which ends its
     * loop.
     */
    protected void startThreadMusicList(final int offset, final int listCnt) {
      if (threadMusicList != null) {
        Thread tmp = threadMusicList;
        threadMusicList = null;
        tmp.interrupt();
      }
      if (threadMusicList == null) {
        threadMusicList = new Thread(new Runnable() {
          @Override
          public void run() {
            final Thread thisThread = Thread.currentThread();
            while (threadMusicList == thisThread) {
              if(mIsFoldersSongsList) {
                requestGetFolderMusicList(mMenu, offset, listCnt);
              } else {
                requestGetMusicList(mMenu, offset, listCnt);
              }
              threadMusicList = null;
            }
          }
        });
        threadMusicList.start();
      }
    }

    /**
     * Receives touches from the search popup; what 1 carries the touched key. A key with a known
     * position sets the top row and fetches a page whose start is clamped to the last full screen:
     * with 100 tracks and 10 visible, a jump to 95 fetches from 90 but still selects row 95. When
     * the range is cached, it scrolls at once.
     */
    protected final Handler mPopupHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
        if(getActivity() == null) {
          return;
        }

        // Touch event from the search popup.
        if (message.what == 1) {
          String key = (String)(message.obj);
          MyLog.d(DEBUG, TAG, "WHAT_TOUCH_EVENT : " + key);
          for (int i = 0; i < mSearchKey.length; i++){
            // Keys whose position is -1 are skipped.
            if (key.equals(mSearchKey[i]) && mSearchIndex[i] != -1){
              MyLog.d(DEBUG, TAG, "mSearchIndex[i]" + mSearchIndex[i]);

              mFirstVisibleItem = mSearchIndex[i];
              int searchListCount = mFirstVisibleItem;
              if(mFirstVisibleItem > mTotalTrack - mVisibleCount) {
                searchListCount = mTotalTrack - mVisibleCount;
              }

              MyLog.d(DEBUG, TAG, "startThreadSelctorMusicListWithCacheCheck():reloadMaxData--" + searchListCount + "->" + mGetListCount);
              if(!startThreadSelctorMusicListWithCacheCheck(searchListCount, mGetListCount)) {
                // Set ListView item.
                mListView.setSelection(mFirstVisibleItem);
              }

            }
          }
        }
      }
    };
  
  /**
   * Sets the title and puts the request-list button on the right. That button opens
   * JukeboxReserveListFragment as activity content.
   */
  protected void initTitleBar(String title) {
    updateTitleBar(title);

    int btnId = R.drawable.request_list_state;
    updateTitleBar(btnId, new TitleBarFragment.IButtonRightActionListener() {
      @Override
      public void onClickAction() {
        JukeboxReserveListFragment fragment = new JukeboxReserveListFragment();
        ((MainActivity)getActivity()).addContentsFragment(fragment);
      }
    });
  }
  /**
   * Title for a selector code: 2 is im and 3 is USB A. 4 is USB or USB B depending on the model's
   * single-USB flag. Any other code gives the music player title.
   */
  protected String getTitle(int code) {
    String title = getString(R.string.ms_1_4_music_player);
    switch(code) {
      case 2:
        title = getString(R.string.im);
        break;
      case 3:
        title = getString(R.string.usb_a);
        break;
      case 4:
        if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())){
          title = getString(R.string.usb);
        } else {
          title = getString(R.string.usb_b);
        }
    }
    return title;
  }
  /**
   * Same mapping, applied to the application's current selector, except that unknown codes give
   * the jukebox title.
   */
  protected String getTitle() {
    int currentSelector = mMaxApplication.getCurrentSelector();
    String title = getString(R.string.ms_1_5_jukebox);
    switch(currentSelector) {
      case 2:
        title = getString(R.string.im);
        break;
      case 3:
        title = getString(R.string.usb_a);
        break;
      case 4:
        if (CheckModelUtil.isSingleUsbDevice(mMaxApplication.getModelName())){
          title = getString(R.string.usb);
        } else {
          title = getString(R.string.usb_b);
        }
        break;
      default:
    }
    return title;
  }

  /**
   * Shows "model : selector", or only the selector when no model name was found.
   */
  protected void setTitleName(TextView titleTextView) {
    if(titleTextView != null){
      if(mModelName.isEmpty()){
        titleTextView.setText(mSelector);
      }else{
        titleTextView.setText(mModelName + " : " + mSelector);
      }
    }
  }

  /**
   * Inverse of getTitle(int): im maps to 2, USB A to 3, and USB B or USB to 4; any other text,
   * including null, maps to 2. getSelectorId(getTitle(4)) is therefore 4 for either USB title.
   */
  protected int getSelectorId(String selector){
    int selID;
    if(this.getString(R.string.im).equals(selector)){
      selID = 2;
    }else if(this.getString(R.string.usb_a).equals(selector)){
      selID = 3;
    }else if(this.getString(R.string.usb_b).equals(selector)
            || this.getString(R.string.usb).equals(selector)){
      selID = 4;
    }else{
      selID = 2;
    }
    return selID;
  }

  /**
   * Sizes mSongsMusicList for count tracks, creating it on first use and clearing it otherwise. A
   * count of 0 leaves the existing list untouched, so callers that want it empty call clear()
   * themselves.
   */
  protected void initSongsMusicList(int count) {
    if (count == 0) {
      return;
    }
    if(mSongsMusicList == null) {
      mSongsMusicList = new SongsMusicList();
    } else {
      mSongsMusicList.clear();
    }
    mSongsMusicList.setMax(count);
    mSongsMusicList.initList();
  }

  /**
   * Selector 1 lists titles without extra info; every other selector asks the adapter to show it.
   */
  protected boolean isWithInfo(){
    int currentSelector = mMaxApplication.getCurrentSelector();
    return currentSelector != 1;
  }

  /**
   * Reports whether the selector, the application's total track count or the media id differ from
   * the stored values, then stores the new values, including mTotalTrack. Example: stored selector
   * 3 and current selector 4 returns true; an immediate second call with nothing changed returns
   * false.
   */
  protected boolean changeMusicListUpdate() {
    int currentSelector = mMaxApplication.getCurrentSelector();
    int maxRequestItemIndex = mMaxApplication.getTotalNumberOfMusicId();
    int mediaId = mMaxApplication.getMediaId();


    // the list is changed the case of next condition
    //   selector was changed.
    //   music item max number was changed.
    //   media id was changed.
    boolean retchange = false;
    if(currentSelector != mCurrentSelectorCache) {
      retchange = true;
    }
    if(maxRequestItemIndex != mTotalTrack) {
      retchange = true;
    }
    if(mediaId != mMediaIdCache) {
      retchange = true;
    }
    mMediaIdCache = mediaId;
    mCurrentSelectorCache = currentSelector;
    mTotalTrack = maxRequestItemIndex;
    return retchange;
  }

  /**
   * Back goes to the folder or source screen in player mode and to the previous fragment in list
   * mode. Other keys are reported as unhandled.
   */
  @Override
  public boolean receiveKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if(mMenu == MUSIC_PLAYER){
          if(mIsFoldersSongsList) {
            startFoldersFragment();
          } else {
            startMusicSourceFragment();
          }
        }else{
          ((MainActivity)getActivity()).backFragment();
        }
        return true;
    }
    return false;
  }
  private boolean isMusicPlayer() {
    return (mMenu == MUSIC_PLAYER);
  }

  @Override
  protected void receiveBluetoothStatusChanged(int status, BluetoothDevice bluetoothDevice) {
    super.receiveBluetoothStatusChanged(status, bluetoothDevice);
  }

  /**
   * On models that support refresh, clears the totals, leaves a one-slot list and redraws it, then
   * asks for general status. The case 151 reply then reloads the list.
   */
  private void refreshFoldersList() {
    if(CheckModelUtil.isRefreshListSupport(mMaxApplication.getModelName()
                                , mMaxApplication.getRegion()
                                , isMusicPlayer())){
      mTotalFolder = 0;mTotalTrack = 0;
      initSongsMusicList(1);
      updateMusicList(isWithInfo());
      requestGetGeneralStatus();
    }
  }
}
