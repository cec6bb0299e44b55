/*
 * Shows the songs of one chosen folder as a list and turns list gestures into requests for the
 * rows and actions behind them. The view is built in onCreateView, and onActivityCreated then
 * reads the "selector" and "OffsetOfFolderMusicID" arguments, so those arguments must be set
 * before the fragment is attached. Scroll callbacks record the first visible row and the largest
 * visible row count. When scrolling stops, they request that many rows from that position. A row
 * tap plays the track, shows a jukebox-status dialog, or asks for track info. reloadMaxData
 * rebuilds the list when the inherited state reports a change.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.SongsFragment;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * こちらはフォルダよりリストを選択後のFragment
 */

public class BrowseFolderMusicFragment extends SongsFragment implements AlertDialogFragment.OnClickAlertDialogListener {

    private static final boolean	DEBUG			= false;
    private static final String		TAG				= "BrowseFolderMusicFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vFolder_list = inflater.inflate(R.layout.browse_list, container, false);
        mTitleTextView = (TextView)vFolder_list.findViewById(R.id.browse_text);
        mListView = (ListView)vFolder_list.findViewById(R.id.browse_list);
        // A recreated view keeps the adapter already held by the fragment, so rows loaded before
        // are shown again without a new request.
        if (mLastSongsMusicAdapter != null) {
            mListView.setAdapter(mLastSongsMusicAdapter);
        }

        ImageButton mButtonFlist = (ImageButton) vFolder_list.findViewById(R.id.back_button);
        mButtonFlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFoldersFragment();
            }
        });
        mButtonFlist.setVisibility(View.VISIBLE);

        mListView.setScrollingCacheEnabled(false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // This position is the start offset of the request made when scrolling stops.
                mFirstVisibleItem = firstVisibleItem;	//Scrollした位置を保存

                if ((mListView.getLastVisiblePosition() != AbsListView.INVALID_POSITION)) {
                    // With rows 3 to 12 on screen this gives 12 - 3 + 1 = 10. The guard skips
                    // layouts with no last visible row.
                    int nowVisibleCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() + 1;
                    // Both counts only grow here, so a later shorter screen never shrinks the
                    // request size.
                    if(mVisibleCount < nowVisibleCount){
                        mVisibleCount = nowVisibleCount;
                    }
                    if(mGetListCount < nowVisibleCount){
                        //VisibleCountのインクリメントを記録
                        mGetListCount = nowVisibleCount;
                        MyLog.d(DEBUG, TAG, "Change VisibleCount" + mGetListCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load is started only when scrolling has fully stopped and isLoadableByScroll
                // allows it. With mFirstVisibleItem 20 and mGetListCount 10, this asks for 10 rows
                // starting at 20.
                if(scrollState == SCROLL_STATE_IDLE
                        && isLoadableByScroll()) {
                    MyLog.d(DEBUG, TAG, "startThreadSelctorMusicListWithCacheCheck():ScrollStop--" + mFirstVisibleItem + "->" + mGetListCount);
                    startThreadSelctorMusicListWithCacheCheck
                            (mFirstVisibleItem, mGetListCount);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mMaxApplication.isDemonstration()) {
                    // The tapped position is kept only in demonstration mode.
                    mPosition = position;
                }
                // A tapped view whose id is the track-info button asks for info instead of
                // playback.
                if (view.getId() != R.id.ImageButtonTrackInfo) {
                    if (!mMaxApplication.isDemonstration()) {
                        if (mMaxApplication.getNotifyLatestConditionData() != null) {
                            // When the latest condition data reports jukebox value 1, a status
                            // dialog replaces playback. Any earlier dialog is dismissed first, so
                            // only one is held. With no condition data, or in demonstration mode,
                            // the track is played directly.
                            if (mMaxApplication.getNotifyLatestConditionData().getJukeBox() == 1) {
                                if (mAlertDialog != null) {
                                    mAlertDialog.dismiss();
                                    mAlertDialog = null;
                                }
                                mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_6_1_jukebox_status_title),
                                        getString(R.string.ms_6_1_jukebox_status)
                                        , 0, BrowseFolderMusicFragment.this);
                                mAlertDialog.show(getFragmentManager(), "JukeboxStatusDialog");
                            } else {
                                requestFolderMusicPlay(position);
                            }
                        } else {
                            requestFolderMusicPlay(position);
                        }
                    } else {
                        requestFolderMusicPlay(position);
                    }
                } else {
                    requestGetFolderMusicInfo(position);
                }
            }
        });
        return vFolder_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSelector = this.getArguments().getString("selector");
        setTitleName(mTitleTextView);
        // Bundle.getInt yields 0 when the key is absent.
        mOffsetOfFolderID = this.getArguments().getInt("OffsetOfFolderMusicID");
        setSelectorID(mSelector);
        updateTitleBar(getString(R.string.ms_1_4_music_player));
        // Demonstration mode sizes the list to the demo array and requests all of it from row 0.
        // updateMusicList still runs in both modes.
        if (mMaxApplication.isDemonstration()) {
            mMaxApplication.setTotalNumberOfMusicId(demoMusicData.length);
            initSongsMusicList(demoMusicData.length);
            requestGetFolderMusicList(0, 0, demoMusicData.length);
        }
        updateMusicList(isWithInfo());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set again on every resume.
        mIsFoldersSongsList = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the data from the max.
     */
    @Override
    public void reloadMaxData() {
        super.reloadMaxData();
        // The wait dialog is closed once the inherited state says the data is updated.
        if(isUpdated()) {
            dismissGetDeviceStatusWaitDialog();
        }

        if(mMaxApplication.getJukeBoxStatus() == 1) {
            mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_6_1_jukebox_status_title),
                    getString(R.string.ms_6_1_jukebox_status)
                    , 0, this);
            mAlertDialog.show(getFragmentManager(), "JukeboxStatusDialog");
        }
        // When the list changed, scrolling restarts at the top and the title is refreshed. Zero
        // tracks clears the adapter; otherwise the list is rebuilt. General status is requested in
        // both cases.
        if(changeMusicListUpdate()) {
            mFirstVisibleItem = 0;
            setTitleName(mTitleTextView);
            if (mTotalTrack == 0) {
                mListView.setAdapter(null);
            } else {
                initSongsMusicList(mTotalTrack);
                updateMusicList(isWithInfo());
            }
            requestGetGeneralStatus();
        }
    }
}
