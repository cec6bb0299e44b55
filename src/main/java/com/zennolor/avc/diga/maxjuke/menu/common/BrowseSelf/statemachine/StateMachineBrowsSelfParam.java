/*
 * Holds the shared context and working data for the browse-and-transfer state machine: the hosting
 * browse fragment, the Bluetooth manager service, the query settings and cursors for the artist,
 * album and content lists, the in-memory browse list and FTP send container, and the selection
 * totals and capacity limits. Apart from the title pattern, the setters store values without
 * checks, so states can fill fields in whatever order they need and read them back later.
 * Application-derived values are looked up through the fragment's activity on each call, not
 * cached, and fall back to null, zero or false when the fragment is detached.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BluetoothFtpSend;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseFragmentBase;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpDataContainer;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

import java.util.ArrayList;

public class StateMachineBrowsSelfParam implements StateMachineParamBase {

	private BrowseFragmentBase mFragment;
	private MaxBluetoothManagerService mBluetoothManagerService;
	private int mSelectId;
	private int mFirstSelect;
	private String mTitle;
	private Uri mContentUri;
	private Cursor mCursor;
	private Cursor mLastCursor;
	private String mContentSortOrder;
	private String mContentArtistKey;
	private String mContentAlbumKey;
	private String mContentMimeKey;
	private int mMaxRegistrationSongsCount;
	private String mId;

	/**
	 * Allowed values for mTitlePattern; the constructor starts at TITLE_PATTERN_NORMAL and
	 * setTitlePattern maps any other value to it.
	 */
	public static final int TITLE_PATTERN_NORMAL = 0;
	public static final int TITLE_PATTERN_FTP_SELECT = 1;
	public static final int TITLE_PATTERN_FTP_SEND = 2;
	private int mTitlePattern;
	
	private Cursor mArtistCursor;
	private Cursor mAlbumCursor;
    private ArrayList<BrowseData> mBrowseData;
    private MaxFtpDataContainer mFtpSendData;

	private BluetoothFtpSend.BluetoothFtpSendListener mBluetoothFtpSendListener;

	/**
	 * Totals from a previous selection, carried between states; both stay zero until their setters
	 * are called.
	 */
	private long mPrevTotalSelectSize = 0;
	private int mPrevTotalSelectCount = 0;

	private long mMaxRemainingMemorySize;
	/**
	 * Fixed ceiling read through the static getMaxContentCount(), separate from the
	 * per-destination limits stored by setMaxRemainingMemorySize and setMaxRegistrationSongsCount.
	 */
	private static final int MAX_CONTENT_COUNT = 8000;


	/**
	 * The message constants are string resource ids, so they can go straight to getString or a
	 * dialog; the FTP success and jukebox success entries sit in this group too.
	 */
	public final static int ERROR_MESSAGE_FTP_SUCCESS = R.string.ms_6_1_filereccompleted;
	public final static int ERROR_MESSAGE_FTP_SIZE_OVER = R.string.ms_6_1_memoryinsufficientunselectsomesongs;
	public final static int ERROR_MESSAGE_FTP_MEMORY_SIZE_OVER = R.string.ms_6_1_cannot_do_file_transfer_memory_size_over;
	public final static int ERROR_MESSAGE_FTP_COUNT_OVER_MAX = R.string.ms_6_1_only8000songsselected;
	public final static int ERROR_MESSAGE_FTP_MEMORY_COUNT_OVER_MAX = R.string.ms_6_1_cannot_do_file_transfer_maximum_memory;
	public final static int ERROR_MESSAGE_FTP_USB_SIZE_OVER   = R.string.ms_6_1_cannot_do_file_transfer_usb_size_over;
	public final static int ERROR_MESSAGE_FTP_USB_COUNT_OVER_MAX = R.string.ms_6_1_cannot_do_file_transfer_maximum_usb;
	public final static int ERROR_MESSAGE_FTP_SYSTEM_BUSY = R.string.ms_6_1_genral_reading_status;
	public final static int ERROR_MESSAGE_FTP_DESTINATION_ERROR = R.string.ms_6_1_destination_error;
	public final static int ERROR_MESSAGE_FTP_IN_RECORDING_PROGRESS = R.string.ms_6_1_recording_in_progress;

	public final static int ERROR_MESSAGE_FTP_SELECT_SONG = R.string.ms_6_1_pleaseselectsong;
	public final static int ERROR_MESSAGE_FTP_NOT_SUPPORTED = R.string.ms_6_1_file_transfer_not_supported;
	public final static int ERROR_MESSAGE_FTP_TRANSFER = R.string.ms_6_1_transfererror;
	public final static int ERROR_MESSAGE_FTP_SELECTOR_MISMATCH = R.string.ms_6_1_error_selector_mismatch;

	public final static int ERROR_MESSAGE_FTP_CANNOT_DO_FILE_TRANSFER = R.string.ms_6_1_cannot_do_file_transfer;
	public final static int ERROR_MESSAGE_FTP_JUKEBOX_REQUEST_FULL = R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full;	//request full
	public final static int ERROR_MESSAGE_FTP_JUKEBOX_SUCCESS = R.string.ms_6_1_reservation_completed;

	public final static int MAX_SELECT_COUNT = 500;

	/**
	 * The cast accepts only a BrowseFragmentBase; any other Fragment throws ClassCastException
	 * here, while null passes and makes getMaxApplication return null.
	 */
	public StateMachineBrowsSelfParam(Fragment fragment){
		mFragment = (BrowseFragmentBase)fragment;
		mTitlePattern = TITLE_PATTERN_NORMAL;
	}

	public BrowseFragmentBase getFragment(){
		return mFragment;
	}
	/**
	 * Returns null both when no fragment was given and when the fragment has no activity, so
	 * callers must handle null; the three getters below turn that case into defaults.
	 */
	public MaxApplication getMaxApplication(){
		if(mFragment == null) {
			return null;
		}
		Activity activity = mFragment.getActivity();
		if(activity == null) {
			return null;
		}
		
		return (MaxApplication)activity.getApplication();
	}
	
	/**
	 * Reports the phone's own model from android.os.Build, not the connected unit's model code.
	 */
	public String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * Returns 0 while the fragment is detached, otherwise the model code held by the application
	 * object.
	 */
	public int getMaxModelCode(){
                if (getMaxApplication() == null)
                        return 0;
		return getMaxApplication().getModelName();
	}
	/**
	 * Same fallback pattern: region 0 and demo mode false while detached.
	 */
	public int getMaxRegionCode(){
                if (getMaxApplication() == null)
                        return 0;
		return getMaxApplication().getRegion();
	}
	public boolean isDemoMode(){
                if (getMaxApplication() == null)
                        return false;
		return getMaxApplication().isDemonstration();
	}

	public MaxBluetoothManagerService getBluetoothManagerService(){
		return mBluetoothManagerService;
	}
	public void setBluetoothManagerService(MaxBluetoothManagerService bluetoothManagerService){
		mBluetoothManagerService = bluetoothManagerService;
	}
	public int getTitlePattern() {
		return mTitlePattern;
	}
	/**
	 * Example: passing 5 stores TITLE_PATTERN_NORMAL (0), so the field never holds a value outside
	 * the three constants.
	 */
	public void setTitlePattern(int titlePattern) {
		if(titlePattern == TITLE_PATTERN_NORMAL ||
		   titlePattern == TITLE_PATTERN_FTP_SELECT ||
		   titlePattern == TITLE_PATTERN_FTP_SEND) {
			mTitlePattern = titlePattern;
		}
		else {
			mTitlePattern = TITLE_PATTERN_NORMAL;
		}
	}
	/**
	 * The cursor setters here and below only replace references and never close the cursor they
	 * replace, so closing stays with the caller.
	 */
	public Cursor getCursor() {
		return mCursor;
	}
	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}
	public Cursor getLastCursor() {
		return mLastCursor;
	}
	public void setLastCursor(Cursor cursor) {
		mLastCursor = cursor;
	}

	public Cursor getArtistCursor() {
		return mArtistCursor;
	}
	/**
	 * Setting a new artist cursor clears the album cursor, so set the artist first; the reverse
	 * order leaves the album cursor null.
	 */
	public void setArtistCursor(Cursor cursor) {
		mArtistCursor = cursor;
		mAlbumCursor = null;
	}
	public Cursor getAlbumCursor() {
		return mAlbumCursor;
	}
	public void setAlbumCursor(Cursor cursor) {
		mAlbumCursor = cursor;
	}
	public ArrayList<BrowseData> getBrowseData() {
		return mBrowseData;
	}
	/**
	 * Stores the caller's list reference as given, so later changes to that list are seen here.
	 */
	public void setBrowseData(ArrayList<BrowseData> cursor) {
		mBrowseData = cursor;
	}

	public MaxFtpDataContainer getFtpSendData() {
		return mFtpSendData;
	}
	public void setFtpSendData(MaxFtpDataContainer Data) {
		mFtpSendData = Data;
	}

	public int getSelectId() {
		return mSelectId;
	}
	public void setSelectId(int selectId) {
		mSelectId = selectId;
	}
	public int getFirstSelect() {
		return mFirstSelect;
	}
	public void setFirstSelect(int firstSelect) {
		mFirstSelect = firstSelect;
	}
	public String getTitleString() {
		return mTitle;
	}
	public void setTitleString(String titleString) {
		mTitle = titleString;
	}
	
	public Uri getContentUri() {
		return mContentUri;
	}
	public void setContentUri(Uri uri) {
	    mContentUri = uri;
	}
	public String getContentSortOrder() {
		return mContentSortOrder;
	}
	public void setContentSortOrder(String sortOrder) {
		mContentSortOrder = sortOrder;
	}
	public String getContentArtistKey() {
		return mContentArtistKey;
	}
	public void setContentArtistKey(String artistKey) {
		mContentArtistKey = artistKey;
	}
	public String getContentAlbumKey() {
		return mContentAlbumKey;
	}
	public void setContentAlbumKey(String albumKey) {
		mContentAlbumKey = albumKey;
	}
	public String getContentMimeKey() {
	    return mContentMimeKey;
	}
	public void setContentMimeKey(String mimeKey) {
	    mContentMimeKey = mimeKey;
	}

	public BluetoothFtpSend.BluetoothFtpSendListener getBluetoothFtpSendListener() {
		return mBluetoothFtpSendListener;
	}
	public void setBluetoothFtpSendListener(BluetoothFtpSend.BluetoothFtpSendListener listener) {
		mBluetoothFtpSendListener = listener;
	}
	
	public long getPrevTotalSelectSize() {
		return mPrevTotalSelectSize;
	}
	public void setPrevTotalSelectSize(long size) {
		mPrevTotalSelectSize = size;
	}
	
	public int getPrevTotalSelectCount() {
		return mPrevTotalSelectCount;
	}
	
	public void setPrevTotalSelectCount(int count) {
		mPrevTotalSelectCount = count;
	}
	
	/**
	 * Capacity figures are stored as given; nothing in this class compares selections against
	 * them.
	 */
	public long getMaxRemainingMemorySize() {
		return mMaxRemainingMemorySize;
	}
	
	public void setMaxRemainingMemorySize(long remainingSize) {
		mMaxRemainingMemorySize = remainingSize;
	}
	
	public int getMaxRegistrationSongsCount() {
		return mMaxRegistrationSongsCount;
	}
	
	public void setMaxRegistrationSongsCount(int remainingCount) {
		mMaxRegistrationSongsCount = remainingCount;
	}
	public String getmId() {
		return mId;
	}
	public void setmId(String id) {
		this.mId = id;
	}
	public static int getMaxContentCount() {
		return MAX_CONTENT_COUNT;
	}
}
