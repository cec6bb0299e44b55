/*
 * Shows the jukebox song list screen: a header with a title and a back button over a list, with
 * taps and scrolling wired into state and requests inherited from SongsFragment. Tapping a row
 * whose entry reports isAcp opens a confirmation dialog that names the song, and tapping the
 * track-info button requests that song's info instead. When scrolling stops and the base class
 * allows it, a window of songs is loaded, starting at the first visible row and sized by the
 * largest visible count seen so far. reloadMaxData rebuilds or clears the list whenever the device
 * data changes.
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
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsAdapter;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsFragment;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsMusicInfo;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class JukeboxSongsMusicListFragment extends SongsFragment implements
		WaitDialogFragment.OnWaitDialogListener {
	private static final boolean DEBUG = false;
	private static final String TAG = JukeboxSongsMusicListFragment.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jukebox, container,
				false);

		RelativeLayout relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.header);
		relativeLayout.setVisibility(View.VISIBLE);

		mTextView = (TextView) rootView.findViewById(R.id.title_text);

		mSelector = getTitle();
		setTitleName(mTextView);

		ImageButton backImage = (ImageButton) rootView
				.findViewById(R.id.back_button);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((MainActivity) getActivity()).backFragment();
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.jukebox_list);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aHongLibraryList, View view,
					int position, long id) {
				// The adapter and the tapped position go into inherited fields before either
				// branch runs, so both the dialog path and the info request refer to the same row.
				mSongsAdapter = (SongsAdapter) (aHongLibraryList.getAdapter());
				mRequestItemPosition = position;

				// Only a click whose view carries the track-info button id takes the info branch;
				// any other click on a row may open the send-request dialog.
				if (view.getId() != R.id.ImageButtonTrackInfo) {
					SongsMusicInfo songsMusicInfo = (SongsMusicInfo) mSongsAdapter
							.getItem(position);
					// A row whose entry is still null (not yet loaded) or is not isAcp is ignored,
					// and no dialog appears.
					if (songsMusicInfo != null
							&& songsMusicInfo.isAcp() == true) {
						mAppendReservationMusicOkCancelDialog = AlertDialogFragment
								.newInstance(
										getString(R.string.ms_3_4_message_send_request),
										songsMusicInfo.getTitle(),
										1,
										JukeboxSongsMusicListFragment.this);
						mAppendReservationMusicOkCancelDialog.show(
								getFragmentManager(),
								"AppendReservationMusicDialog");
					}
				} else {
					requestGetMusicInfo(1, position);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
				// ListView reports -1 as the last visible position before its rows are laid out,
				// so counts are not updated until then.
				if (mListView.getLastVisiblePosition() != -1) {

					int visibleCount = mListView.getLastVisiblePosition()
							- mListView.getFirstVisiblePosition() + 1;
					// Both counts only grow: if 8 rows fit and later 10 do, mGetListCount becomes
					// 10 and stays there, even if fewer rows fit afterwards.
					if (mVisibleCount < visibleCount) {
						mVisibleCount = visibleCount;
					}
					if (mGetListCount < visibleCount) {
						mGetListCount = visibleCount;
						MyLog.d(false, TAG, "Change VisibleCount" + mGetListCount);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Loading waits until the scroll settles, so a fling triggers one request for the
				// rows where it stops, not one per frame.
				if (scrollState == SCROLL_STATE_IDLE && isLoadableByScroll()) {
					MyLog.d(false, TAG,
							"startThreadSelctorMusicListWithCacheCheck():ScrollStop--"
									+ mFirstVisibleItem + "->" + mGetListCount);
					startThreadSelctorMusicListWithCacheCheck(
							mFirstVisibleItem, mGetListCount);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When state is being restored, the title setup and the initial requests are skipped.
		if (savedInstanceState != null) {
			return;
		}
		initTitleBar(getString(R.string.ms_1_5_jukebox));
		// In demonstration mode the status and song total come from the local demo data, and the
		// list reloads without asking the device; otherwise the device status is requested only
		// for models without selector display support.
		if (mMaxApplication.isDemonstration() == true) {
			mMaxApplication
					.setJukeBoxStatus(1);
			mMaxApplication.setTotalNumberOfMusicId(demoMusicData.length);
			reloadMaxData();
		} else if (CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName()) == false) {
			requestGetDeviceStatus();
		}
		updateMusicList(isWithInfo());
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsFoldersSongsList = false;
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
		super.reloadMaxData();
		// The device-status wait dialog is closed once updated data has arrived.
		if (isUpdated() == true) {
			dismissGetDeviceStatusWaitDialog();
		}
		if (isEnabledJukeBoxStatus() == true) {
			if (changeMusicListUpdate() == true) {
				// A changed list restarts at the top, so the next window load begins at row 0.
				mFirstVisibleItem = 0;
				if (mMaxApplication.getTotalNumberOfMusicId() == 0) {
					mListView.setAdapter(null);
					dismissSearchPopup();
				} else {
					mSelector = getTitle();
					setTitleName(mTextView);
					initSongsMusicList(mMaxApplication
							.getTotalNumberOfMusicId());
					updateMusicList(isWithInfo());
					// Demo data loads directly from the cache check; a real device is first asked
					// for its general status.
					if (mMaxApplication.isDemonstration() == true) {
						startThreadSelctorMusicListWithCacheCheck(
								mFirstVisibleItem, mGetListCount);
					} else {
						requestGetGeneralStatus();
					}
				}
			}
		} else {
			// When the jukebox status is not enabled, the device-status selection dialog is shown
			// instead of the list.
			showGetDeviceStatusSelectDialog();
		}
	}
}
