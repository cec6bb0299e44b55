/*
 * Shows the songs already requested on the jukebox device, as a list with a fixed size of 24
 * entries that is fetched over Bluetooth SPP in requests of at most 15 songs. reloadMaxData resets
 * the list, may start the latest-condition notifications, and fetches from offset 0.
 * requestGetMusicList clamps each request and records the wanted range in
 * mWantedOffset/mWantedNumber. handlerMessageAction reads that range to send a follow-up request
 * after a full 15-song reply. In demonstration mode the titles and song details come from the
 * application's demo tables instead of the device.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMusicListData;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * リクエスト済み一覧画面
 *
 */

public class JukeboxReserveListFragment extends JukeboxFragment {

	private static final boolean DEBUG = false;
	private static final String TAG = "JukeboxReserveListFragment";

	public JukeboxReserveListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取得曲数/オフセットを初期化する
		mWantedNumber = 0;
		// Resetting the wanted range means the retry check in handlerMessageAction has no pending
		// range until requestGetMusicList records one.
		mWantedOffset = 0;
		
		// リクエスト曲情報リストの初期化
		initJukeBoxMusicList(24);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout header = (RelativeLayout)view.findViewById(R.id.header);
		// The header is hidden here. isLoadableByScroll also returns false, so this list never
		// loads more songs on scroll.
		header.setVisibility(View.GONE);
		
		// 曲情報ボタン押下時に曲情報を取得するリスナを定義する
		mJukeboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				int id = itemView.getId();
				// Only clicks whose item view carries the track-info button id start a song-info
				// request, and the row position is passed on.
				if(id==R.id.ImageButtonTrackInfo){
					requestGetMusicInfo(0, position);
				}
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment is recreated from saved state, it neither registers the listener nor
		// reloads the data.
		if(savedInstanceState!=null) return;
		
		if(mBluetoothManagerService!=null){
			// Reserve-list payloads from the device are routed into receiveRetMusicList through
			// the listener field declared at the end of the class.
			mBluetoothManagerService.setMaxSppProtocolReserveListListener(mMaxSppProtocolReserveListListener);
		}
		 
		// Display the Max item
		reloadMaxData();
	}
	
	@Override
	public void reloadMaxData() {
		super.reloadMaxData();

		// Once isUpdated is true, the status wait dialog is closed and the 24 slots are cleared,
		// so that stale titles are not merged with the new reply.
		if(isUpdated()){
			dismissGetDeviceStatusWaitDialog();
			// リクエスト曲リスト取得の前に曲情報リストを初期化する
			initJukeBoxMusicList(24);
		}

		if(!mMaxApplication.isDemonstration() && 
			CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())){
			// Max Jukeboxの最新コンテンツ情報受信リスナ
			((MainActivity)getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
			// This runs only outside demonstration mode and only for models that support selector
			// display. The start command carries a null payload.
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart,null);
		}

		// リクエスト曲リスト取得
		startThreadJukeboxMusicListWithCacheCheck(0, 24);

		initTitleBar();
	}

	@Override
	protected void updateTitleBar(String title){
		//ヘッダ更新
		((MainActivity)getActivity())
		.updateTitleBar(title,
				R.drawable.btn_back,
				new TitleBarFragment.IButtonLeftActionListener(){
			@Override
			public void onClickAction() {
				((MainActivity)getActivity()).onBackPressed();
			}
		},
		0,
		null);
	}
	
	private void initTitleBar(){
		// ヘッダ更新
		updateTitleBar(getTitle());
		// The right button fetches the list again from offset 0 and does nothing in demonstration
		// mode.
		updateTitleBar(R.drawable.update_list_state,
				new TitleBarFragment.IButtonRightActionListener(){
			@Override
			public void onClickAction() {
				if(!mMaxApplication.isDemonstration()){
					// 曲リスト初期化
					initJukeBoxMusicList(24);
					// 曲リスト更新
					startThreadJukeboxMusicListWithCacheCheck(0, 24);
				}
			}
		});	
	}
	
	private String getTitle(){
		return getString(R.string.ms_3_1_request_list);
	}
	
	// ハンドラメッセージに応じた処理
	@Override
	protected synchronized void handlerMessageAction(Message msg) {
		int msgWhat = msg.what;

		switch( msgWhat ) {
		case 130:
			if(mMaxApplication.isDemonstration()){

				makeDemoRequestList();

			} else {
				dismissGetMusicListWaitDialog();
				dismissTimeoutAlertDialog();
				
				final RetMusicListData rMusicList = (RetMusicListData) msg.obj;
				final int rMusicListResult = rMusicList.getResult();
	
				if (rMusicListResult == 0) {				// リクエスト成功
					// 曲情報リストを更新する
					if(mJukeboxMusics!=null){
						mJukeboxMusics.mergeJukeboxMusicInfo(rMusicList.getOffsetOfMusicID(), rMusicList.getmMusicTitles());
						updateMusicList(isWithInfo());	//曲情報表示
					}
					//リトライの必要性チェック（1回の最大取得数のリストだった場合）
					if(rMusicList.getNumberOfList()==15){
						int retOffset = rMusicList.getOffsetOfMusicID() + rMusicList.getNumberOfList();
						int nextOffset = mWantedOffset + mWantedNumber;
						if(nextOffset > retOffset){
							mWantedNumber = nextOffset - retOffset;
							mWantedOffset = retOffset;
							MyLog.d(DEBUG,TAG,"RetryGetList: retOffset="+rMusicList.getOffsetOfMusicID()+",retNumber="+rMusicList.getNumberOfList());
							MyLog.d(DEBUG,TAG,"RetryGetList: nextOffset="+mWantedOffset+",nextNumber="+mWantedNumber);
							startThreadJukeboxMusicListWithCacheCheck(mWantedOffset, mWantedNumber);
						}
					}
				}
				else if (rMusicListResult == 1) {			// デバイス情報が不正の為の失敗
					// A result of 1 asks for the device status again rather than showing an error.
					requestGetDeviceStatus();
				}
				else {										// 失敗
					showGetDeviceStatusDialog(getString(R.string.ms_6_1_cannot_get_request_list));
				}
			}
			break;
		
		case 133:
			// A music-info reply is ignored when there is no song-info wait dialog.
			if(mGetMusicInfoWaitDialog==null) return;
			
			// 曲情報取得ダイアログを閉じる
			mGetMusicInfoWaitDialog.dismiss();
			dismissTimeoutAlertDialog();
		
			final RetMusicInfoData retMusicInfo = (RetMusicInfoData)msg.obj;
			final int rMusicInfoResult = retMusicInfo.getResult();
			
			if( rMusicInfoResult == 0 ) {
				// 曲情報ダイアログ表示
				showMusicInfoDialog(retMusicInfo.getArtist(),retMusicInfo.getAlbum(),retMusicInfo.getTitle(),retMusicInfo.getGenre());
			}
			else if( rMusicInfoResult == 1 ) {
				// デバイス情報が不正の為の失敗
				requestGetDeviceStatus();
			}
			else {
				showGetDeviceStatusDialog(getString(R.string.ms_6_1_cannot_get_music_information));
			}
			break;
		}		
	}

	private void makeDemoRequestList() {
		int demoRequestCount = mMaxApplication.getJukeBoxDemoRequestCount();
		String[][] demoRequestList = mMaxApplication.getJukeBoxDemoRequest();
		if(demoRequestCount!=0){
			String[] titleArray = new String[demoRequestCount];
			for(int i=0;i<demoRequestCount;i++){
				// Column 3 of each demo row is used as the title. The demo table must hold at
				// least demoRequestCount rows.
				titleArray[i]=demoRequestList[i][3];
			}
			
			if(mJukeboxMusics!=null){
				mJukeboxMusics.mergeJukeboxMusicInfo(0, titleArray);
				updateMusicList(isWithInfo());
			}
		}
		// The wait dialog is closed even when the demo list is empty.
		dismissGetMusicListWaitDialog();
	}

	@Override
	protected void setDemoMusicInfo(int selectMusicID) {
		String[] demoMusicInfo = mMaxApplication.getJukeBoxDemoRequest(selectMusicID);
		mGetMusicInfoWaitDialog.dismiss();
		// Indices 1 to 4 of the demo row are passed as artist, album, title and genre.
		showMusicInfoDialog(demoMusicInfo[1],demoMusicInfo[2],demoMusicInfo[3],demoMusicInfo[4]);
	}

	@Override
	protected void requestGetMusicList(int offset, int number) {
		if(!mMaxApplication.isDemonstration()){
			
			// An offset of 24 or more is dropped without a request, and the recorded wanted range
			// stays unchanged.
			if(offset>=24) {
				return ;
			}
	 		
			this.mWantedOffset = offset; //基準値を更新
			this.mWantedNumber = number; //基準値を更新

			int reqNumber = number;
			//1回の最大取得数とリストの残り件数で取得数を制限する
	 		if(number>15){
	 			reqNumber = 15;
	 		}
	 		// Example: offset 20 and number 15 keep 15 after the first clamp, then this clamp cuts
	 		// it to 24 − 20 = 4.
	 		if((offset+reqNumber)>24){
	 			reqNumber = 24 - offset;
	 		}
		 				
	 		sendGetMusicList(2, offset, reqNumber);
		} else {
			// In demonstration mode a result message is posted with no payload. Its handler takes
			// the demo branch, which never reads msg.obj.
			sendHandlerMessage(130, null);
		}
	}

	@Override
	protected boolean isLoadableByScroll() {
		return false;
	}
	
    MaxBluetoothManagerService.IMaxSppProtocolReserveListListener mMaxSppProtocolReserveListListener =
    		new MaxBluetoothManagerService.IMaxSppProtocolReserveListListener() {
    	@Override
    	public void retReserveList(byte[] payLoadBuff) {
    		receiveRetMusicList(payLoadBuff);
    	}
    };	
		
}
