/*
 * Shows one folder's songs on the jukebox screen. onCreateView inflates the list layout and wires
 * the back button, row taps and scroll tracking. onActivityCreated reads the folder offset
 * argument and then either loads demo data or asks the device for its status before refreshing the
 * list. Tapping a loaded row opens an OK/cancel dialog to send it as a request. When scrolling
 * stops, the rows in view are fetched. reloadMaxData resets the list when it has changed and then
 * issues the next status request.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsAdapter;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsFragment;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsMusicInfo;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * フォルダ楽曲リスト画面
 *
 */

public class JukeboxFolderMusicFragment extends SongsFragment implements AlertDialogFragment.OnClickAlertDialogListener {

	private static boolean DEBUG;
	private final static String TAG = "JukeboxFolderMusicFragment";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jukebox, container, false);
		final RelativeLayout header = (RelativeLayout)view.findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		mTextView = (TextView)view.findViewById(R.id.title_text);
		mSelector = getTitle();
		setTitleName(mTextView);
		
		final ImageButton mButtonBack = (ImageButton)view.findViewById(R.id.back_button);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)JukeboxFolderMusicFragment.this.getActivity()).backFragment();
			}
		});
		
		mListView = (ListView)view.findViewById(R.id.jukebox_list);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The adapter and position go into shared fields before branching, so both
				// branches act on the tapped row.
				mSongsAdapter = (SongsAdapter)parent.getAdapter();
				mRequestItemPosition = position;
				
				// If the tap's view is the track-info button, that item's folder info is fetched.
				// Any other tap offers the song as a request.
				if(itemView.getId()!=R.id.ImageButtonTrackInfo){
					SongsMusicInfo info = (SongsMusicInfo)mSongsAdapter.getItem(mRequestItemPosition);
					// Null entries, and entries whose title has not been loaded yet (acp false),
					// are ignored.
					if(info != null && info.isAcp()){
		 				mAppendReservationMusicOkCancelDialog = AlertDialogFragment.newInstance(
		 						getString(R.string.ms_3_4_message_send_request), info.getTitle(),
		 						1,JukeboxFolderMusicFragment.this);
		 				mAppendReservationMusicOkCancelDialog.show(getFragmentManager(), "AppendReservationFolderMusicDialog");
					} 
				} else {
					requestGetFolderMusicInfo(position);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView listView, int firstvisibleitem, int visibleitemcount, int totalitemcount) {
				mFirstVisibleItem = firstvisibleitem;

				// After  make note about visibility of the list   
				if(mListView.getLastVisiblePosition()==-1){
					// Not yet instantiated 
				} else {
					// For example, if positions 3 to 12 are visible, vc is 10. Both counts only
					// grow, so the fetch window never shrinks.
					int vc = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() + 1;
					if(mVisibleCount < vc) mVisibleCount = vc;
					if(mGetListCount < vc) {
						mGetListCount = vc;
						MyLog.d(DEBUG,TAG,"Change VisibleCount"+mGetListCount);
					}
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollstate) {
				// Loading waits for the scroll to stop, so only the resting window is requested:
				// mGetListCount rows starting at mFirstVisibleItem.
				if(scrollstate == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoadableByScroll()){
					MyLog.d(DEBUG,TAG,"startThreadSelctorMusicListWithCacheCheck():ScrollStop--"+mFirstVisibleItem+"->"+mGetListCount);
					startThreadSelctorMusicListWithCacheCheck(mFirstVisibleItem,mGetListCount);
				}
		    }
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() returns null when no bundle was set, so the fragment must be created with
		// one that holds this key.
		mOffsetOfFolderID = getArguments().getInt("OffsetOfFolderMusicID");
		
		initTitleBar(getString(R.string.ms_1_5_jukebox));
		// In demo mode, the status is forced to 1 and the list is built from the demo array.
		// Otherwise, device status is requested only for models that fail
		// isSelectorDisplaySupport.
		if(mMaxApplication.isDemonstration()){
			mMaxApplication.setJukeBoxStatus(1);
			mTotalTrack = demoMusicData.length;
			initSongsMusicList(mTotalTrack);
			reloadMaxData();
		} else if(!CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())){
			requestGetDeviceStatus();
		}
		updateMusicList(isWithInfo());
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsFoldersSongsList = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void reloadMaxData() {
		if(isUpdated()){
			dismissGetDeviceStatusWaitDialog();
		}

		// If the jukebox status is not enabled, the user gets a dialog instead of a refresh.
		if(isEnabledJukeBoxStatus()){
			if(changeMusicListUpdate()){
				mFirstVisibleItem = 0;
				// A changed list restarts from row 0. With no tracks, the adapter is detached and
				// the search popup closed; otherwise the title is rebuilt.
				if(mTotalTrack == 0){
					mListView.setAdapter(null);
					dismissSearchPopup();
				} else {
					mSelector = this.getTitle();
					setTitleName(mTextView);
				}
			}
			
			// Demo mode asks for the folder's track total using the current selector and folder
			// offset.
			if (mMaxApplication.isDemonstration()) {
				// Demonstration Mode
				requestTotalTracksOfFolder(mMaxApplication.getCurrentSelector(), mOffsetOfFolderID);
			} else {
				requestGetGeneralStatus();
			}
		} else{
			showGetDeviceStatusSelectDialog();
		}
	}	
}
