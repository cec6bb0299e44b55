/*
 * Jukebox browsing screen that shows artist, album or song lists through a state machine driven by
 * sendEvent, and lets the user pick one song to send as a request to the connected device.
 * onCreate chooses the first state event from the bundle argument. onResume and reloadMaxData
 * subscribe to latest-condition notifications, and onPause unsubscribes. A notification reporting
 * no USB (for selector 4), a changed selector or jukebox off raises an alert. If a transfer is
 * running, the reason is instead parked in mFtpSendingNotify and shown after the transfer error
 * dialog is confirmed. Picking a song opens an FTP confirmation, and the send callbacks turn
 * results into message string ids.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseFragmentBase;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpDataContainer;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.statemachine.StateMachineJukeboxSelfStateTable;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineStateTableBase;
import com.zennolor.avc.diga.maxjuke.widget.ToggleButton;

public class BrowseSelfFragment extends BrowseFragmentBase implements  AlertDialogFragment.OnClickAlertDialogListener{
    private static final boolean DEBUG = false;
    private static final String TAG = BrowseSelfFragment.class.getSimpleName();
    
    public static final String BUNDLE_KEY_SELECT_ITEM = "SelectItem";
    
    protected static final String TAG_GET_DEVICE_STATUS_WAIT_DIALOG = "GetDeviceStatusWaitDialog";
    protected static final String TAG_NO_USB_DIALOG = "NoUSBDialog";
    protected static final String TAG_RET_SELECTOR_MISMATCH_DIALOG = "SelectorMismatchDialog";
    protected static final String TAG_TIMEOUT_ALERT_DIALOG = "TimeoutAlertDialog";
    protected static final String TAG_JUKEBOX_STATUS_DIALOG = "JukeboxStatusDialog";

    private static final int NO_ERROR = 0;
    private static final int NO_USB_DEVICE = 1;
    private static final int MISMATCH_SELSCTOR = 2;

    /**
     * Holds NO_ERROR, NO_USB_DEVICE or MISMATCH_SELSCTOR; written by the notification listener
     * when a transfer is in progress, read when "TransferNotifyErrorDialog" is confirmed.
     */
    private int mFtpSendingNotify = NO_ERROR;
    
    /**
     * Captured once in onCreate from the application; compared with each notification's selector
     * and with 4 to choose USB-specific messages.
     */
    protected int mSelector;

    
    protected MaxApplication mMaxApplication;
    /**
     * Item id of the song being confirmed; set in onCheckedChanged and used after a demo-mode send
     * to copy that song's path, artist, album and title.
     */
    protected int mSendId;
    /**
     * Title of the selected song; it becomes the body of the FTP confirmation dialog.
     */
    protected String mSendTitle;
    protected WaitDialogFragment mGetDeviceStatusWaitDialog;
    protected AlertDialogFragment mTimeOutAlertDialog;
    
    //******************************************************************************
    // タイトルバー描画メソッド
    //******************************************************************************
    private void drawTitleBar(String title){
        MyLog.v(DEBUG, TAG, "drawTitleBar:");
        updateTitleBar(title);
    }
    /**
     * Used only for the song list, which besides the title gets a right-hand button opening the
     * reserve list screen.
     */
    private void drawRqTitleBar(String title){
        MyLog.v(DEBUG, TAG, "drawRqTitleBar:");

        updateTitleBar(title);
        
        //リクエストリストボタン
        updateTitleBar(R.drawable.request_list_state, new TitleBarFragment.IButtonRightActionListener() {
            @Override
            public void onClickAction() {
                ((MainActivity)getActivity()).addContentsFragment(new JukeboxReserveListFragment());
            }

        });
    }
    
    //*********************************************************
    // 各画面からのイベント
    //*********************************************************
    
    @Override
    public void reloadMaxData() {
        super.reloadMaxData();
        // 再びこのFragmentに戻ってきたてもよいようにするための処理
        dismissGetDeviceStatusWaitDialog();
        // Clears any leftover selection so returning to this screen starts with every toggle
        // unchecked.
        if (mFtpSelects != null) {
            mFtpSelects.clearSelect();
        }
        // In demonstration mode no device commands are sent and no jukebox dialog is shown.
        if (!mMaxApplication.isDemonstration()) {
            if ( mBluetoothManagerService != null ) {
                ((MainActivity)getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                // The listener is set before the start command is sent so that notifications
                // caused by that command have a receiver.
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
            }
            
            // Only a jukebox status of exactly 1 sends event 0; any other value shows the dialog
            // below.
            if ( mMaxApplication.getJukeBoxStatus() == 1 ) {
                // JUKEBOX=onの場合, 「MAX Data接続中」を取得する
                sendEvent(0, mFSMParam);
                
            } else {
                // JUKEBOX=on以外なら（＝offなら）、「MAXからデータ取得不可の旨を表示」表示させる
                
                mAlertDialog = AlertDialogFragment.newInstance( 
                        null, // title
                        getString(R.string.ms_6_1_change_request_jukebox_status), // message
                        1,
                        this );
                // Under this tag a positive click re-requests the device status, and a negative
                // click sends event 12.
                mAlertDialog.show(getFragmentManager(), TAG_JUKEBOX_STATUS_DIALOG);
                
            }
        }
    }
    
    
    //*********************************************************
    // Fragmentライフサイクル
    //*********************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(DEBUG,TAG, "onCreate:");

        mMaxApplication = (MaxApplication)getActivity().getApplication();
        mSelector = mMaxApplication.getCurrentSelector();
        
        // JukeboxMainFragmentから遷移時に渡されたどのリストを表示するかのパラメータを設定する
        Bundle args = getArguments();
        // Without arguments no initial event is sent here.
        if( args != null ) {
            // getInt returns 0 for a missing key, so a bundle without BUNDLE_KEY_SELECT_ITEM takes
            // case 0, not the default branch.
            int item = args.getInt(BUNDLE_KEY_SELECT_ITEM);
            switch( item ){
            case 0:
                // アーティスト一覧表示イベント
                sendEvent( 4, mFSMParam);
                break;                    
            case 1:
                // アルバム一覧表示イベント
                sendEvent( 5, mFSMParam);
                break;                    
            case 2:
                // リクエストリスト表示イベント
                sendEvent( 6, mFSMParam);
                break;
            default:
                // 何もなければ rootリスト
                sendEvent( 1, mFSMParam);
                break;                    
            }
        }
        // Dialog references start cleared so the dismiss helpers treat them as not shown.
        mGetDeviceStatusWaitDialog = null;
        mAlertDialog = null;
        mTimeOutAlertDialog = null;
        
        setEnableDetectUpdate(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Repeats the subscription done in reloadMaxData each time the fragment resumes.
        if ( !mMaxApplication.isDemonstration() ){
            // デモでなければ処理：MAXからの「Data更新」通知を受け取る、処理を登録する
            if ( mBluetoothManagerService != null ) {
                ((MainActivity)getActivity()).setFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionStart, null);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Only the listener is removed here; a later onResume registers it again.
        if ( !mMaxApplication.isDemonstration() ){
            // デモでなければ処理：MAXからの「Data更新」通知を受け取る、処理を登録を解除する
            if ( mBluetoothManagerService != null ) {
                ((MainActivity)getActivity()).removeFragmentActionListener(mNotifyMaxLatestConditionFragmentActionListener);
            }
        }
    }


    //*********************************************************
    // ステートマシン関連メソッド
    //*********************************************************
    @Override
    protected StateMachineStateTableBase getTable(){
        // A fresh table is built on each call.
        return new StateMachineJukeboxSelfStateTable();
    }

    
    //***********************************************************************
    // リスト表示メソッド
    //***********************************************************************

    @Override
    public void dispArtists(String path, Cursor cursor){
        MyLog.v(DEBUG,TAG, "dispArtists:");

        super.dispArtists(path,cursor);
        drawTitleBar(getString(R.string.ms_1_5_jukebox));
    
        // After the list is drawn, a model, region and selector without FTP support sends event 11
        // instead of continuing.
        if ( !isFtpSupported() ) {
            sendEvent(11, mFSMParam);
            return;
        }
        
    }
    
    @Override
    public void dispAlbums(String path, Cursor cursor){
        MyLog.v(DEBUG,TAG, "dispAlbums:");
        super.dispAlbums(path, cursor);
        drawTitleBar(getString(R.string.ms_1_5_jukebox));
        
        if ( !isFtpSupported() ) {
            sendEvent(11, mFSMParam);
            return;
        }
        
    }
    
    @Override
    public void dispSongs(String path, Cursor cursor, MaxFtpDataContainer param){
        MyLog.v(DEBUG,TAG, "dispSongs:");
        super.dispSongs(path,cursor, param);
        
        drawRqTitleBar(getString(R.string.ms_1_5_jukebox));
        
        if ( !isFtpSupported() ) {
            sendEvent(11, mFSMParam);
            return;
        }
        // Event 7 is sent only for the song list and only when FTP is supported.
        sendEvent(7, mFSMParam);
        
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d(DEBUG,TAG, "onItemClick:");
        super.onItemClick(parent, view, position, id);
    }
    
    
    //******************************************************************************
    // 送信関係、メソッド
    //******************************************************************************

    @Override
    protected void onCheckedChanged(int itemId) {
        MyLog.d(DEBUG,TAG, "onCheckedChanged:");
        
        // A confirmation starts only when none is open and exactly one item is selected. Example:
        // a toggle changed while the dialog is up, making the count 2, is deselected again, and
        // the buttons are re-enabled.
        if( mFtpConfirmationDialog == null && mFtpSelects.getCountSelect() == 1){
            mSendId = itemId;
            mSendTitle = mFtpSelects.get(mSendId).getTitle();
            startFtpConfirmation();
        } else {
            mFtpSelects.select(itemId,false);
            setFtpSelectButtonEnable(true);
        }
    }
    
    @Override
    protected boolean onFtpConfirmationCancelButtonClick() {
        // Clearing the selection alone would leave checked toggles on screen, so the adapter is
        // refreshed before event 0 is sent.
        mFtpSelects.clearSelect();
        if ( mLastAdapter != null ) {
            mLastAdapter.notifyDataSetChanged();
        }
        sendEvent(0, mFSMParam);
        return true;
    }

    @Override
    protected int onBluetoothFtpSendFinished(int resultCode, int messageId) {
        // RQ送信完了をFtp共通メソッドに知らせる、正常終了時、処理を継続する
        
        //送信終了
        
        if ( mFtpSelects != null ) {
            // The selection is cleared for both success and failure, before the result is
            // examined.
            mFtpSelects.clearSelect();
        }
        
        // A resultCode of 0 counts as success; any other value passes the caller's messageId
        // through unchanged.
        if ( resultCode == 0 ) {
            // 成功する場合のみ送信完了メッセージ表示
            
            if ( getApplication().isDemonstration() ) {
                // In demo mode the request is stored in the application using the song at mSendId.
                getApplication().setJukeBoxDemoRequest(
                        mFtpSelects.get(mSendId).getPath(),
                        mFtpSelects.get(mSendId).getArtist(),
                        mFtpSelects.get(mSendId).getAlbum(),
                        mFtpSelects.get(mSendId).getTitle(),
                        null);
            }
            // On success the completion message replaces whatever id was passed in.
            messageId = R.string.ms_6_1_reservation_completed;
        }
        
        // ここでの戻り値指定だと、MaxFragmentの共通処理にて、AlertDialog表示される。
        return messageId;
    }
    
    @Override
    protected String getFtpConfirmationTitle() {
        return getResources().getString(R.string.ms_3_4_message_send_request);
    }

    @Override
    protected String getFtpConfirmationMessage() {
        return mSendTitle;
    }
    
    
    /**
     * MAXからの最新状態通知を受け取るリスナー
     */
    protected MainActivity.NotifyMaxLatestConditionFragmentActionListener mNotifyMaxLatestConditionFragmentActionListener = new MainActivity.NotifyMaxLatestConditionFragmentActionListener() {
        @Override
        public void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData data){
            String message;
            String tag;
            int buttonType = 0;
            
            // The argument is only null-checked; the decision below uses the latest data stored in
            // the application.
            if ( data == null ) {
                // 本来起こりえない
                MyLog.d(DEBUG, TAG, "notifyLatestCondition : invalid argument");
                return;
            }
            
            if ( mMaxApplication == null ) {
                return;
            }
            RetNotifyLatestConditionData lastData = mMaxApplication.getNotifyLatestConditionData();
            if ( lastData == null ) {
                return;
            }
            
            // Reset first so a reason from an earlier notification is never shown later.
            mFtpSendingNotify = NO_ERROR;
            
            // Checks run in order: USB gone (selector 4), then selector mismatch, then jukebox
            // off. In the first two cases an active send, or an open "TransferNotifyErrorDialog",
            // means the reason is only recorded and no dialog appears.
            if ( mSelector == 4 && lastData.getUSB() == 0 ) {
                // USBが選択時、USBがなくなった場合
                if ( getBluetoothFtpSendInstance() != null
                        || ( mAlertDialog != null
                        && mAlertDialog.getTag() != null
                        && mAlertDialog.getTag().equals("TransferNotifyErrorDialog"))) {
                    // 送信キャンセルの通知が来た場合、送信処理中エラーは判断が最優先
                    mFtpSendingNotify = NO_USB_DEVICE;
                    return;
                }
                message = getString(R.string.ms_6_1_genral_status_no_device);
                tag = TAG_NO_USB_DIALOG;
            } else if ( lastData.getSelector() != mSelector ) {
                // 送信中の確認
                if ( getBluetoothFtpSendInstance() != null
                        || ( mAlertDialog != null
                        && mAlertDialog.getTag() != null
                        && mAlertDialog.getTag().equals("TransferNotifyErrorDialog"))) {
                    // 送信キャンセルの通知が来た場合、送信処理中エラーは判断が最優先
                    mFtpSendingNotify = MISMATCH_SELSCTOR;
                    return;
                }
                message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                tag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
            } else {
                // Any non-zero jukebox value means nothing to report.
                if ( lastData.getJukeBox() != 0 ){
                    return;
                }
                //JUKEBOX=OFFなら、設定を変えるように、アラート表示する
                message = getString(R.string.ms_6_1_change_request_jukebox_status);
                tag = TAG_JUKEBOX_STATUS_DIALOG;
                buttonType = 1;
            }
            
            showNotifyLatestConditionDailog(message, tag, buttonType);
        }
        @Override
        public void onNotifyMaxLatestConditionEndFragmentAction(){
        }
    };


    /**
     * Sends the notify-end command, replaces any current alert and keeps the new one in
     * mAlertDialog, so later tag checks see this dialog.
     */
    private void showNotifyLatestConditionDailog(String message, String tag, int type){
        if (mBluetoothManagerService != null){
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionEnd, null);
        }
        dismissAlertDialog();
        mAlertDialog = AlertDialogFragment.newInstance(
                null,
                message,
                type,
                this);
        mAlertDialog.show(getFragmentManager(), tag);
    }

    
    /**
     * Max端末から選択状態を取得する。
     * 
     */
    protected void requestGetDeviceStatus() {
        // Without a Bluetooth service neither the wait dialog nor the request is issued.
        if ( mBluetoothManagerService == null ) {
            return;
        }

        dismissGetDeviceStatusWaitDialog();
        // The wait dialog is created non-cancelable with a 15000 timeout; when it expires,
        // onTimeoutWaitDialog receives this tag.
        mGetDeviceStatusWaitDialog = WaitDialogFragment.newInstance(false,
                15000L,
                this );
        mGetDeviceStatusWaitDialog.show(getFragmentManager(), TAG_GET_DEVICE_STATUS_WAIT_DIALOG);

        // Bluetooth2Antenna側へ GET DEVICE STATUS REQUEST 送信
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
    }
    
    /**
     * Nulling the field after dismissing makes repeated calls no-ops.
     */
    protected void dismissGetDeviceStatusWaitDialog() {
        if ( mGetDeviceStatusWaitDialog != null) {
            mGetDeviceStatusWaitDialog.dismiss();
            mGetDeviceStatusWaitDialog = null;
        }
    }
    
    protected void dismissTimeoutAlertDialog() {
        if ( mTimeOutAlertDialog != null ) {
            mTimeOutAlertDialog.dismiss();
            mTimeOutAlertDialog = null;
        }
    }
    
    @Override
	public void onTimeoutWaitDialog(String tag){
        super.onTimeoutWaitDialog(tag);

        // Only the device status wait dialog leads to the timeout alert; other tags get just the
        // base handling.
        if ( tag.equals(TAG_GET_DEVICE_STATUS_WAIT_DIALOG) ) {
            dismissTimeoutAlertDialog();
            mTimeOutAlertDialog = AlertDialogFragment.newInstance(
                    null,//title
                    getString(R.string.ms_6_1_cannot_get_device_status),//context
                    0,
                    this);
            mTimeOutAlertDialog.show(getFragmentManager(), TAG_TIMEOUT_ALERT_DIALOG);
        }
    }
	   
    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);

        // Confirming the jukebox prompt closes the dialogs and asks the device for its status
        // again.
        if( tag.equals(TAG_JUKEBOX_STATUS_DIALOG) ) {
            dismissAlertDialog();
            dismissFtpDialog();
            
            requestGetDeviceStatus();
            mAlertDialog = null;
        } else if( tag.equals(TAG_RET_SELECTOR_MISMATCH_DIALOG) || tag.equals(TAG_NO_USB_DIALOG)) {
            dismissAlertDialog();
            dismissFtpDialog();
            
            ((MainActivity)getActivity()).returnMenuFragment();
            mAlertDialog = null;
        } else if (tag.equals("TransferNotifyErrorDialog")) {
            dismissAlertDialog();
            dismissFtpDialog();
            String message = null;
            String newTag = null;
            if ( mFtpSendingNotify == NO_USB_DEVICE ) {
                message = getString(R.string.ms_6_1_genral_status_no_device);
                newTag = TAG_NO_USB_DIALOG;
            } else if ( mFtpSendingNotify == MISMATCH_SELSCTOR ) {
                // 選択が切り替わった
                message = getString(R.string.ms_6_1_not_change_selector_mismatch);
                newTag = TAG_RET_SELECTOR_MISMATCH_DIALOG;
            }
            
            if ( message != null && newTag != null ){
                showNotifyLatestConditionDailog(message, newTag, 0);
            }
        } 
    }

    @Override
    public void onClickAlertDialogNegative(String tag) {
        // Only the jukebox status dialog reacts to the negative button, by closing the dialogs and
        // sending event 12.
        if(tag.equals(TAG_JUKEBOX_STATUS_DIALOG)) {
            dismissGetDeviceStatusWaitDialog();
            dismissAlertDialog();
            dismissFtpDialog();

            sendEvent(12, mFSMParam);
            mAlertDialog = null;
        }
    }
    
    //トグルボタンの選択状態を独自のTouch処理で切り替える
    @Override
    protected View.OnTouchListener getFtpSelectButtonOnTouchListener(){
    	// Toggling is done here instead of by the button's own click handling, so only one pointer
    	// can change a selection at a time.
    	return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            // Views that are not this ToggleButton consume the event without any effect.
	            if ( v == null || !(v instanceof ToggleButton) ) {
	                return true;
	            }

                final int act = event.getAction();
                // For ACTION_DOWN and ACTION_UP the index bits are 0, so pointerIndex is 0.
                // Secondary-pointer actions such as ACTION_POINTER_UP match no case below and
                // return false.
                final int pointerIndex = (act & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                
                MyLog.d(DEBUG, TAG,"action event:"+event.getAction());
				switch (act & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				    if ( !isFtpSelectButtonEnable() ) {
				        return true;
				    }
				    // Records the first pointer and disables all select buttons, so other buttons
				    // ignore touches until this gesture ends.
				    mActivePointerId = event.getPointerId(0);
				    //すべてのチェック状態を非活性化する
				    setFtpSelectButtonEnable(false);
					break;
				case MotionEvent.ACTION_UP:
                    // Only the pointer that started the gesture toggles the button, setting it to
                    // the opposite of the item's current selection state.
                    if ( mActivePointerId == pointerId) {
                        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                        ToggleButton button = (ToggleButton) v;
                        int buttonNum = button.getButtonNumberInteger();
                        button.setChecked(!mFtpSelects.get(buttonNum).isFtpSelect());
                        return true;
                    } else {
                        // An up event from another pointer is consumed while the buttons are
                        // disabled.
                        if (!isFtpSelectButtonEnable()) {
                            return true;
                        }
                    }
	                    break;
				case MotionEvent.ACTION_MOVE:
	                break;
				// A cancelled gesture re-enables the buttons because no up event will do it.
				case MotionEvent.ACTION_CANCEL:
                    if ( mActivePointerId == pointerId) {
                        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                        //すべてのチェック状態を活性化する
                        setFtpSelectButtonEnable(true);
                    }
	                return true;
				}
	            // Returning false lets the view's normal touch handling continue.
	            return false;
			}
		};
    }
    /**
     * Static, so the tracked pointer is shared by every instance and outlives the fragment.
     */
    private static int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    protected boolean isFtpSupported(){
        // Support depends on the model name, the region and the selector captured in onCreate.
        return(CheckModelUtil.isFtpSupported(getApplication().getModelName(), getApplication().getRegion(), mSelector));
    }
    
    @Override
    protected int onBluetoothFtpSendSizeOver() {
        int messageId;
        // The four listed model families get a capacity message that depends on whether the
        // selector is 4; all other models get one generic message. The selection is cleared in
        // every case.
        if(CheckModelUtil.isMaxDevice2016(getApplication().getModelName())
                || CheckModelUtil.isMaxDevice2018(getApplication().getModelName())
                || CheckModelUtil.isMaxDevice2019(getApplication().getModelName())
                || CheckModelUtil.isMaxDevice2020(getApplication().getModelName())) {
            // MAX2016, MAX2018, MAX2019, MAX2020
            messageId = R.string.ms_6_1_cannot_do_file_transfer_memory_size_over;
            if ( mSelector == 4 ) {
                messageId = R.string.ms_6_1_cannot_do_file_transfer_usb_size_over;
            }
        } else {
            // 上記以外
            messageId = R.string.ms_6_1_memoryinsufficientunselectsomesongs;
        }
        mFtpSelects.clearSelect();
        return messageId;
    }
    
    @Override
    protected int onBluetoothFtpSendCountMax() {
        int messageId;
        
        // The count-limit message also depends only on whether the selector is 4, and the
        // selection is cleared before it is returned.
        messageId = R.string.ms_6_1_cannot_do_file_transfer_maximum_memory;
        if ( mSelector == 4 ) {
            messageId = R.string.ms_6_1_cannot_do_file_transfer_maximum_usb;
        }
        mFtpSelects.clearSelect();
        return messageId;
    }

    //******************************************************************************
    //　ログ採取用メソッド。
    //******************************************************************************
    @Override
    public int getCurrentFunctionMode() {
        // Fixed function mode reported for log collection.
        return 2;
    }
}
