/*
 * Shows a scrollable list of songs for the selector passed in the fragment arguments and reacts to
 * taps on it. onCreateView builds the list and its listeners, onActivityCreated reads the
 * arguments and starts loading, and reloadMaxData redraws the list each time fresh device data
 * arrives. The scroll listener and the idle-load request share mFirstVisibleItem and
 * mGetListCount, and both are inherited from SongsFragment. A row tap either asks for track info
 * or plays the row. Play is refused with a dialog when the latest condition data reports
 * getJukeBox() == 1, and the same dialog is also shown from reloadMaxData.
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

public class BrowseSongsMusicFragment extends SongsFragment implements AlertDialogFragment.OnClickAlertDialogListener{
    @SuppressWarnings("unused")
	private static final String TAG = BrowseSongsMusicFragment.class.getSimpleName();
    @SuppressWarnings("unused")
	private static boolean DEBUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browse_list, container, false);
        mTitleTextView = (TextView) view.findViewById(R.id.browse_text);
        mListView = (ListView) view.findViewById(R.id.browse_list);
        
        // If mLastSongsMusicAdapter is non-null, it is attached right away, so its rows show
        // before any new load.
        if(mLastSongsMusicAdapter!=null) {
        	mListView.setAdapter(mLastSongsMusicAdapter);
        }

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	startMusicSourceFragment();
            }
        });
        btnBack.setVisibility(View.VISIBLE);

        mListView.setScrollingCacheEnabled(false);
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load is requested only after scrolling comes to rest and isLoadableByScroll()
                // allows it. A fling therefore sends one request for the window that starts at
                // mFirstVisibleItem, not one request per frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                		isLoadableByScroll()) {
                	MyLog.d(DEBUG, TAG, "startThreadJukeboxMusicListWithCacheCheck():ScrollStop--"+mFirstVisibleItem+"->"+mGetListCount );
                    startThreadSelctorMusicListWithCacheCheck(mFirstVisibleItem, mGetListCount);
                }
            }


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
			
				// getLastVisiblePosition() returns -1 before the list has laid out any rows, so
				// rows are not counted then.
				if ( mListView.getLastVisiblePosition() != -1){
					// For example, first visible 10 and last visible 17 give 17 - 10 + 1 = 8 rows
					// on screen.
					int number = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() + 1;
					// Both counts only grow. If 8 rows were once visible and now 6 are,
					// mGetListCount stays 8, so each idle load asks for at least the largest
					// screenful seen.
					if (mVisibleCount < number )
						mVisibleCount = number;
					if (mGetListCount < number){
						mGetListCount = number; 
						MyLog.d(DEBUG, TAG, "Change VisibleCount" + mGetListCount);
					}
				}
			}
        	
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// mPosition is recorded only when isDemonstration() is true.
            	if( mMaxApplication.isDemonstration() ){
            		mPosition = position;
            	}
            	// The clicked view's own id is compared, so a click that reports
            	// ImageButtonTrackInfo asks for info on that position instead of playing it.
            	if(view.getId() == R.id.ImageButtonTrackInfo){
            		requestGetMusicInfo(1, position);
            	}else{
            		// Play is blocked only outside demonstration, with condition data present, and
            		// with getJukeBox() equal to 1. Null condition data, or demonstration, goes
            		// straight to requestMusicPlay.
            		if( !mMaxApplication.isDemonstration() ){
            			if( mMaxApplication.getNotifyLatestConditionData() != null ){
            				if( mMaxApplication.getNotifyLatestConditionData().getJukeBox() == 1 ){
            					// The earlier dialog is dismissed before a new one is made, so
            					// mAlertDialog never refers to more than one shown dialog.
            					if(mAlertDialog != null){
            						mAlertDialog.dismiss();
            						mAlertDialog = null;
            					}
            					mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_6_1_jukebox_status_title), getString( R.string.ms_6_1_jukebox_status ), 0, BrowseSongsMusicFragment.this);
    							mAlertDialog.show(getFragmentManager(), "JukeboxStatusDialog");
            				}else{
            					requestMusicPlay(position);
            				}
            			}else{
            				requestMusicPlay(position);
            			}
            		}else{
            			requestMusicPlay(position);
            		}
            		
            	}
            }
        });
        
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null. A missing "offsetOfFolderMusicID" reads as 0 and a
        // missing "selector" reads as null.
        mSelector = getArguments().getString("selector");
        mOffsetOfFolderID = getArguments().getInt("offsetOfFolderMusicID");

        setSelectorID(mSelector);
        setTitleName(mTitleTextView);
        updateTitleBar(getString( R.string.ms_1_4_music_player ));

        // In demonstration, the total count and the list size are both set to
        // demoMusicData.length, and the whole range from 0 is requested before updateMusicList
        // runs.
        if (mMaxApplication.isDemonstration()) {
        	mMaxApplication.setTotalNumberOfMusicId(demoMusicData.length);
            initSongsMusicList(demoMusicData.length);
            requestGetMusicList( 0, 0,  demoMusicData.length);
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
    	// mIsFoldersSongsList is cleared on every resume, not only on the first one.
    	mIsFoldersSongsList = false;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void reloadMaxData(){
		super.reloadMaxData();
		
		if( isUpdated() ){
			dismissGetDeviceStatusWaitDialog();
		}
		
		// Here the dialog opens whenever jukebox status is 1, dismissing an earlier
		// mAlertDialog first.
		if( mMaxApplication.getJukeBoxStatus() == 1 ){
			if(mAlertDialog != null){
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
			mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_6_1_jukebox_status_title), getString( R.string.ms_6_1_jukebox_status ), 0, BrowseSongsMusicFragment.this);
			mAlertDialog.show(getFragmentManager(), "JukeboxStatusDialog");
		}
		
    	// When the list has changed, the scroll origin is reset to 0 so the next idle load starts
    	// from the top.
    	if( changeMusicListUpdate() ){
    		
    		mFirstVisibleItem = 0;
    		
    		setTitleName(mTitleTextView);
    		// With zero tracks the adapter is detached and the search popup is dismissed.
    		// Otherwise the list is rebuilt for mTotalTrack rows.
    		if( mTotalTrack == 0 ){
    			mListView.setAdapter(null);
    			dismissSearchPopup();
    		}else{
    			initSongsMusicList(mTotalTrack);
    			updateMusicList( isWithInfo() );
    		}
    		
    		// General status is requested in both branches, after the list has been rebuilt or
    		// cleared.
    		requestGetGeneralStatus();
    	}
	}
}
