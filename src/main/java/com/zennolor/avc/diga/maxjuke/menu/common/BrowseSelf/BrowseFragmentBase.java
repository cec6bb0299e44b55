/*
 * Shows a browsable list of top items, artists, albums or songs, and lets the user select songs
 * and send them to a connected Bluetooth device. A state machine built from the subclass's table
 * receives numbered events from the back key, the back button, list clicks and the lifecycle. The
 * public disp methods install a matching adapter into the list. The transfer path runs
 * startFtpConfirmation, then a background precheck, its completion callback, a confirmation
 * dialog, event 8, startFtp, and finally the send listener, which shows a result and sends event 9
 * or 10. mLastAdapter, mFtpSelects, mBluetoothFtpSend and mIsForeground are shared by all of these
 * steps, and onCreate must run before any of them.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.StateMachineBrowsSelfParam;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.PreferFragment;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.FlexibleStateMachine;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineStateTableBase;

/**
 * Subclasses supply the state table through getTable and may override the protected hooks
 * (onStateChanged, onItemClick, onCheckedChanged, isFtpSupported, the message-id and dialog-text
 * getters) to change behaviour without touching the flow here.
 */
public abstract class  BrowseFragmentBase extends PreferFragment implements WaitDialogFragment.OnWaitDialogListener {
	private static final String TAG = "BrowseFragmentBase";
    private static final boolean DEBUG = false;
    /**
     * Created in onCreate, so every call that sends an event or reads the state depends on
     * onCreate having run.
     */
    private FlexibleStateMachine mStateMachine;
    /**
     * The transfer-bar views are looked up in onCreateView and stay null until then; setTitle
     * switches their visibility.
     */
    protected LinearLayout mFtpLayout = null;
    protected ImageButton mFtpFileTransferButtonView;
    protected ImageButton mFtpSongRecButtonView;
    protected TextView mFtpMemory;
    protected TextView mFtpTime;
    protected LinearLayout mFtpSelectLayout = null;
    
    
	/**
	 * Drops the selection container and forgets the adapter, so the next disp call builds a new
	 * adapter instead of returning early because one of the same type exists.
	 */
	public void initAdapter(){
    	MyLog.v(DEBUG, TAG, "initAdapter:");
    	if(mFtpSelects != null){
    		clearFtpSelects();
    	}
        mLastAdapter = null;
	}
	
	/**
	 * Clears the container and also removes it from the param, so the param never keeps send data
	 * for a container that is gone; a second call finds null and does nothing.
	 */
	protected void clearFtpSelects(){
    	MyLog.v(DEBUG, TAG, "clearFtpSelects:");
    	if(mFtpSelects != null){
	        mFtpSelects.clear();
	        mFtpSelects = null;
	        mFSMParam.setFtpSendData(null);
    	}
	}

    /**
     * Relies on getActivity() being non-null, so it must not run after the fragment is detached.
     */
    protected MaxApplication getApplication() {
    	return (MaxApplication) (getActivity().getApplication());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyLog.v(DEBUG, TAG, "onCreate:");
        super.onCreate(savedInstanceState);
        // The table comes from the subclass, and init runs before the listener is attached.
        // mFSMParam does not exist until the next lines, so no event may be sent from inside this
        // setup.
        mStateMachine = new FlexibleStateMachine(getActivity(), getTable());
        mStateMachine.init();
        mStateMachine.setFlexibleStateMachineStateChangeLitener(mStateChangeListener);
        mFSMParam = new StateMachineBrowsSelfParam(this);
        // This is the same listener instance that startFtp later passes to each BluetoothFtpSend,
        // so transfer results reach this fragment either way.
        mFSMParam.setBluetoothFtpSendListener(mBluetoothFtpSendListener);
    }
    
    /**
     * Called once, in onCreate, to build the state machine.
     */
    protected abstract StateMachineStateTableBase getTable();
    
    protected void onStateChanged(int nextState){};
    /**
     * Forwards state changes to the overridable hook; onDestroy detaches it so no hook runs after
     * destruction.
     */
    private FlexibleStateMachine.FlexibleStateMachineStateChangeLitener mStateChangeListener = new FlexibleStateMachine.FlexibleStateMachineStateChangeLitener() {
		@Override
		public void onStateChanged(int nextState) {
	    	MyLog.v(DEBUG, TAG, "onStateChanged:");
	    	BrowseFragmentBase.this.onStateChanged(nextState);
		}
    };
    private ImageButton mBackButton;
    
    /**
     * The adapter now shown, or one kept from a previous view. Its class decides whether a disp
     * call reuses it or builds a new one, and several FTP helpers act only when it is a
     * BrowseSongAdapter.
     */
    protected BaseAdapter mLastAdapter;
    /**
     * Saved in onPause as the first visible row; the next disp call that builds an adapter scrolls
     * back to it and then resets it to 0.
     */
    private int mLastRowPosition;
    protected ListView mListView;
    private TextView mTitleTextView;
    protected StateMachineBrowsSelfParam mFSMParam;
    
    public int getCurrentState() {
    	MyLog.v(DEBUG, TAG, "getCurrentState:");
        return mStateMachine.getCurrentState();
    }
    
    /**
     * Drops the event when isVaild is false, so callers can pass a condition instead of wrapping
     * the call in an if.
     */
    public void sendEvent(int event, StateMachineParamBase param, boolean isVaild) {
    	MyLog.v(DEBUG, TAG, "sendEvent:");
    	if(!isVaild){
        	return;
        }
        mStateMachine.sendEvent(event, param);
    }
    
    public void sendEvent(int event, StateMachineParamBase param) {
    	MyLog.v(DEBUG, TAG, "sendEvent:");
        mStateMachine.sendEvent(event, param);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	MyLog.v(DEBUG, TAG, "onCreateView:");
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.browse_list, container, false);
        
        mTitleTextView = (TextView)rootView.findViewById(R.id.browse_text);
        mListView = (ListView)rootView.findViewById(R.id.browse_list);
        // Scrolling cache is turned off for this list before any adapter is attached.
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(mListItemClick);
        
        // A kept adapter is reattached to the new list and then forgotten. The next disp call
        // therefore always builds a fresh adapter, which also restores the saved row position.
        if(mLastAdapter != null){
            mListView.setAdapter(mLastAdapter);
            mLastAdapter = null;
        }
        mFtpLayout = (LinearLayout)rootView.findViewById(R.id.ftp_layout);
        mFtpSelectLayout = (LinearLayout)rootView.findViewById(R.id.ftp_select_linear);
        mBackButton = (ImageButton)rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(mBackButtonListener);
        mFtpFileTransferButtonView =  (ImageButton)rootView.findViewById(R.id.ftp_file_transfer_button);
        mFtpSongRecButtonView = (ImageButton)rootView.findViewById(R.id.ftp_song_rec_button);
        mFtpMemory = (TextView)rootView.findViewById(R.id.ftp_size_text);
        mFtpTime = (TextView)rootView.findViewById(R.id.ftp_time_text);
        ((MainActivity)getActivity()).setFragmentActionListener(mBtStatusChangedListener);
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	MyLog.v(DEBUG, TAG, "onActivityCreated:");
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setFragmentActionListener(mDispatchKeyEventFragmentActionListener);
        ((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }
    
    /**
     * True between onResume and onPause. The disp methods and selectFtp return early while it is
     * false, and showMessage shows nothing.
     */
    protected boolean mIsForeground = false;
    @Override
    public void onResume() {
    	MyLog.v(DEBUG, TAG, "onResume:");
        super.onResume();
        mIsForeground = true;
        // The param gets the Bluetooth manager service again on every resume, before any event is
        // sent with it.
        mFSMParam.setBluetoothManagerService(mBluetoothManagerService);
    	// An unfinished transfer is reopened instead of restarting the flow. Otherwise event 0 is
    	// sent only in demonstration mode or while SPP is connected.
    	if(mBluetoothFtpSend != null){
    		mBluetoothFtpSend.reopen();
    	}else{
    		if(getApplication().isDemonstration() || mBluetoothManagerService.isConnectedSpp()){
	        	sendEvent(0, mFSMParam);
    		}
    	}
    }
    
    @Override
    public void onPause() {
    	MyLog.v(DEBUG, TAG, "onPause:");
        super.onPause();
        mIsForeground = false;
        // A pending transfer is cancelled only outside demonstration mode when SPP has dropped,
        // but it is finished in every case.
        if(mBluetoothFtpSend != null){
        	if(!getApplication().isDemonstration() && mBluetoothManagerService != null && !mBluetoothManagerService.isConnectedSpp()){
                mBluetoothFtpSend.onCancelled();
        	}
            mBluetoothFtpSend.finish();
        }
    	mLastRowPosition = mListView.getFirstVisiblePosition();
    }
    
    @Override
    public void onDestroyView() {
    	MyLog.v(DEBUG, TAG, "onDestroyView:");
        super.onDestroyView();
        ((MainActivity)getActivity()).removeFragmentActionListener(mBtStatusChangedListener);
        ((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity)getActivity()).removeFragmentActionListener(mDispatchKeyEventFragmentActionListener);
    }

    @Override
    public void onDestroy() {
    	MyLog.v(DEBUG, TAG, "onDestroy:");
        super.onDestroy();
        // The last cursor is closed and cleared before event 11 is sent. After that the listener
        // is detached and the machine finished, so the event is still delivered with a live
        // listener.
        if(mFSMParam.getLastCursor() != null){
            mFSMParam.getLastCursor().close();
            mFSMParam.setLastCursor(null);
        }
        sendEvent(11, mFSMParam);
        
        mStateMachine.setFlexibleStateMachineStateChangeLitener(null);
        mStateMachine.finish();
        // Dropping the sender lets a later instance pass the startFtpConfirmation guard.
        mBluetoothFtpSend = null;
    }

    @Override
    public boolean receiveDispatchKeyEvent(KeyEvent event) {
    	MyLog.v(DEBUG, TAG, "receiveDispatchKeyEvent:");
        // Only the back key is handled here; any other key returns false so it continues through
        // normal dispatch.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Down actions are let through, so each press sends event 2 once, on the non-down action
        // such as release, and that action is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        sendEvent(2, mFSMParam);
        return true;
    }
    
    private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyLog.v(DEBUG, TAG, "mBackButtonListener.onClick:");
            // The on-screen back button sends the same event 2 as the back key.
            sendEvent(2, mFSMParam);
        }
    };
    
    private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Only in state 1 on API 23 and later, the click is stopped with an OK-only dialog
        	// when storage access is missing, and no event is sent.
        	if(mStateMachine.getCurrentState() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	{
        		if(!IsPermissionGranted())
        		{
            		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            		dlg.setMessage(getString(R.string.ms_6_1_function_no_permission_error));
            		dlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dlg.show();
                    return;
                }
        	}

            MyLog.v(DEBUG, TAG, "mListItemClick.onItemClick:");
            // The position is stored first. For a CursorAdapter, getItem returns the cursor moved
            // to that row, which is kept in the param. The subclass hook then runs before event 3,
            // so it can still change the param that the event carries.
            mFSMParam.setSelectId(position);
            if(mLastAdapter instanceof CursorAdapter) {
            	mFSMParam.setCursor((Cursor)mLastAdapter.getItem(position));
            }
            BrowseFragmentBase.this.onItemClick(parent, view, position, id);
            sendEvent(3, mFSMParam);
        }
    };
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id){};
    
    private MainActivity.IOnBluetoothStatusChangedFragmentActionListener mBtStatusChangedListener = new MainActivity.IOnBluetoothStatusChangedFragmentActionListener() {
		public void onBluetoothStatusChangedFragmentAction(int state,	BluetoothDevice device) {
		   	MyLog.v(DEBUG, TAG, "mBtStatusChangedListener.onBluetoothStatusChangedFragmentAction:");
			// Ignored in demonstration mode; for state 7 the pending transfer is cancelled and
			// dropped, which also lets a new precheck start later.
			if(getApplication().isDemonstration()){
				return;
			}
			switch(state) {
			case 7:
				// cancel the FTP data send when disconnected
				if(mBluetoothFtpSend != null){
					mBluetoothFtpSend.onCancelled();
					mBluetoothFtpSend = null;
				}
				break;
			}
		}
	};

	/**
	 * Empty hook, called after a pattern-2 title is set and after a transfer finishes, but only
	 * while in the foreground.
	 */
	protected void setFtpSizeTimeText(){
    	MyLog.v(DEBUG, TAG, "setFtpSizeTimeText:");
	}
    
    protected void showMessage(int msgId){
    	showMessage(msgId, null);
    }
    
    protected AlertDialogFragment mAlertDialog;
    /**
     * Any previous alert is dismissed first, so at most one is shown. msgId 0 means no message. In
     * the background the new message is logged and lost. The tag chooses what
     * onClickAlertDialogPositive does when OK is pressed.
     */
    protected void showMessage(int msgId, String tag){
    	dismissAlertDialog();
    	if(mIsForeground && (msgId != 0) ){
	    	mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_6_1_message), getString(msgId), 0, this);
	    	mAlertDialog.show(getFragmentManager(), tag);
    	}else{
        	MyLog.v(DEBUG, TAG, "showMessage: no display.");
    	}
    }
    
    protected void dismissAlertDialog(){
    	if(mAlertDialog != null){
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    }
    
    protected AlertDialog mFtpConfirmationDialog;
    /**
     * Besides closing the confirmation dialog, this also finishes any pending sender, so calling
     * it ends a transfer.
     */
    protected void dismissFtpDialog(){
    	if(mFtpConfirmationDialog != null){
    		mFtpConfirmationDialog.dismiss();
    		mFtpConfirmationDialog = null;
    	}
    	if(mBluetoothFtpSend != null){
    		mBluetoothFtpSend.finish();
    	}
    }
    
    private int getTitlePattern(){
    	return mFSMParam.getTitlePattern();
    }
    
    /**
     * Pattern 1 shows the transfer bar with only the file-transfer button, but only when FTP is
     * supported and the container holds at least one mp3. Pattern 2 shows the select bar and the
     * song-rec button whenever FTP is supported. Every other case, including pattern 1 with zero
     * mp3s, falls back to the plain title. The pattern-1 check reads mFtpSelects, so a container
     * must be set when FTP is supported.
     */
    protected void setTitle(String title) {
    	MyLog.v(DEBUG, TAG, "setTitle:");
    	
    	boolean isTitle = true;
    	boolean isFtp = isFtpSupported();
    	switch(getTitlePattern()){
    		case 1:
    			if(isFtp && mFtpSelects.getMp3Count() > 0){
    				isTitle = false;
    				mTitleTextView.setVisibility(View.GONE);
    				mFtpLayout.setVisibility(View.VISIBLE);
    				mFtpSelectLayout.setVisibility(View.GONE);
	    			mFtpFileTransferButtonView.setVisibility(View.VISIBLE);
			        mFtpSongRecButtonView.setVisibility(View.GONE);
    			}
    			break;
    		case 2:
    			if(isFtp){
    				isTitle = false;
    				mTitleTextView.setVisibility(View.GONE);
    				mFtpLayout.setVisibility(View.VISIBLE);
    				mFtpSelectLayout.setVisibility(View.VISIBLE);
	    			mFtpFileTransferButtonView.setVisibility(View.GONE);
			        mFtpSongRecButtonView.setVisibility(View.VISIBLE);
			        if(mIsForeground){
			        	setFtpSizeTimeText();
			        }
    			}
    			break;
    		default:
    			break;
    	}
		if(isTitle){
        	mFtpSelectLayout.setVisibility(View.GONE);
        	mFtpLayout.setVisibility(View.GONE);
	        mFtpFileTransferButtonView.setVisibility(View.VISIBLE);
	        mFtpSongRecButtonView.setVisibility(View.GONE);
	        mTitleTextView.setVisibility(View.VISIBLE);
	        if(mIsForeground){
		        String str;
		        // Prefixes the device model unless the title already equals it. With the model
		        // "X", title "Rock" becomes "X : Rock" and title "X" stays "X". The title must not
		        // be null.
		        if(title.equals(Build.MODEL)){
		        	str = title;
		        }else{
		        	str = Build.MODEL + " : " +title;
		        }
		        mTitleTextView.setText(str);
	        }
		}
        // The back button is hidden only in state 1.
        if( mStateMachine.getCurrentState() == 1 ){
        	mBackButton.setVisibility(View.GONE);
        }else{
            mBackButton.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Selections are cleared even when the activity is gone and no navigation can happen.
     */
    public void requestFinish() {
    	MyLog.v(DEBUG, TAG, "requestFinish:");
        clearFtpSelects();
        if(getActivity() == null) {
            return;
        }
        ((MainActivity)getActivity()).backFragment();
    }
    
    public void requestGoMenu(){
    	MyLog.v(DEBUG, TAG, "requestGoMenu:");
    	clearFtpSelects();
        if(this.getActivity() == null) {
            return;
        }
        ((MainActivity)this.getActivity()).returnMenuFragment();
    }
    
    /**
     * Clears selections, returns in the background, and sets the title. If an adapter of the same
     * type is already shown it returns early, and the new data is not applied. Otherwise it builds
     * the adapter, restores the saved row and resets it to 0.
     */
    public void dispTop(String title, BrowseData[] data) {
    	MyLog.v(DEBUG, TAG, "dispTop:");
    	clearFtpSelects();
    	if(mIsForeground == false){
    		return;
    	}
    	setTitle(title);
        if(mLastAdapter != null && mLastAdapter instanceof BrowseAdapter){
            return;
        }
        BrowseAdapter adapter = new BrowseAdapter(getActivity(), data);
        mListView.setAdapter(adapter);
        mLastAdapter = adapter;
        mListView.setSelection(mLastRowPosition);
        mLastRowPosition = 0;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Same pattern as dispTop, with an artist adapter over the given cursor; when an artist
     * adapter is already shown, the cursor passed in is not attached.
     */
    public void dispArtists(String title, Cursor cursor) {
    	MyLog.v(DEBUG, TAG, "dispArtists:");
    	clearFtpSelects();
    	if(mIsForeground == false){
    		return;
    	}
    	setTitle(title);
        if(mLastAdapter != null && mLastAdapter instanceof BrowseArtistAdapter){
            return;
        }
        BrowseArtistAdapter adapter = new BrowseArtistAdapter(getActivity(), cursor);
        mListView.setAdapter(adapter);
        mLastAdapter = adapter;
        mListView.setSelection(mLastRowPosition);
        mLastRowPosition = 0;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Same pattern as dispTop, with an album adapter over the given cursor.
     */
    public void dispAlbums(String title, Cursor cursor) {
    	MyLog.v(DEBUG, TAG, "dispAlbums:");
    	clearFtpSelects();
    	if(mIsForeground == false){
    		return;
    	}
        setTitle(title);
        if(mLastAdapter != null && mLastAdapter instanceof BrowseAlbumAdapter){
            return;
        }
        BrowseAlbumAdapter adapter = new BrowseAlbumAdapter(getActivity(), cursor);
        mListView.setAdapter(adapter);
        mLastAdapter = adapter;
        mListView.setSelection(mLastRowPosition);
        mLastRowPosition = 0;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Unlike the other disp methods, this keeps the selection container. A song adapter that is
     * already shown is only taken out of FTP mode, retitled and has its selection marks cleared.
     */
    public void dispSongs(String title, Cursor cursor, MaxFtpDataContainer ftpSelects) {
    	MyLog.v(DEBUG, TAG, "dispSongs:");
    	if(mIsForeground == false){
    		return;
    	}

    	// Always false here, so song lists always open outside FTP mode; selectFtp switches the
    	// mode on later.
    	boolean changeFtpFlg = false;
        if(mLastAdapter != null && mLastAdapter instanceof BrowseSongAdapter){
			((BrowseSongAdapter)mLastAdapter).setFtpMode(changeFtpFlg);
	        setTitle(title);
	        if(mFtpSelects != null){
		        mFtpSelects.clearSelect();
	        }
            return;
        }
        BrowseSongAdapter adapter;
        // mFtpSelects is assigned before setTitle at the end because setTitle's pattern-1 branch
        // reads it. Without FTP support the adapter gets no container or listeners.
        if(isFtpSupported()){
	        mFtpSelects = ftpSelects;
	        adapter = new BrowseSongAdapter(getActivity(), cursor, mFtpSelects, mFtpSelectListener, getFtpSelectButtonOnTouchListener());
        }else{
	        adapter = new BrowseSongAdapter(getActivity(), cursor, null, null, null);
        }
        adapter.setFtpMode(changeFtpFlg);
        mListView.setAdapter(adapter);
        mLastAdapter = adapter;
        mListView.setSelection(mLastRowPosition);
        mLastRowPosition = 0;
        adapter.notifyDataSetChanged();
        setTitle(title);
    }
        
    public void playMusic(StateMachineBrowsSelfParam fsmParam) {
    	MyLog.v(DEBUG, TAG, "playMusic:");
    }

    public void selectFtp(String title, int msgId) {
    	MyLog.v(DEBUG, TAG, "selectFtp:");
    	if(mIsForeground == false){
    		return;
    	}
        setTitle(title);
    	// The "full" message is shown untagged and clears the selection, yet FTP mode is still
    	// switched on afterwards. Any other nonzero id uses the precheck-error tag and stops, so
    	// pressing OK later sends event 13.
    	if(msgId == R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full) {
            showMessage(msgId, null);
            mFtpSelects.clearSelect();
    	}else{
    		if(msgId != 0){
    			showMessage(msgId, TAG_FTP_PRECHECK_ERROR_DIALOG);
    			return;
    		}
    	}
        if(mLastAdapter != null && mLastAdapter instanceof BrowseSongAdapter){
			((BrowseSongAdapter)mLastAdapter).setFtpMode(true);
        }
    }
    
    /**
     * Guards run in order: no FTP support, nothing selected, a precheck message, then a transfer
     * already running. Each one re-enables the select buttons, and the first and last also send
     * event 2. Only when all pass is a new sender created and started. The bar text uses the USB
     * message when sourceBarMessageId is 4, and the recording-memory message otherwise.
     */
    public void startFtp(int FtpSelectSourceCount, int msgId, long registrationSongCapacity, int registrationSongCount, int sourceBarMessageId) {
    	MyLog.v(DEBUG, TAG, "startFtp:");
    	if(isFtpSupported() == false){
    		setFtpSelectButtonEnable(true);
            sendEvent(2, mFSMParam);
    		return;
    	}
    	
    	if(mFtpSelects.getCountSelect() <= 0){
    		setFtpSelectButtonEnable(true);
    		return;
    	}
        
    	if(msgId != 0){
    		setFtpSelectButtonEnable(true);
    		showMessage(msgId, TAG_FTP_PRECHECK_ERROR_DIALOG);
    		return;
    	}
        

    	MyLog.v(DEBUG, TAG, "startFtp: FtpSelectSourceCount=" + mFtpSelects.getCountSelect()
    			+ ", FtpSelectSourceSize=" + mFtpSelects.getSizeSelect()
    			+ ", selector=" + sourceBarMessageId);
    	if(mBluetoothFtpSend != null && mBluetoothFtpSend.isFtpSending()){
    		//already sending
    		setFtpSelectButtonEnable(true);
            sendEvent(2, mFSMParam);
    		return;
    	}

    	String msgbar; 
    	if(sourceBarMessageId == 4)
    	{
    		msgbar = getResources().getString(MESSAGE_FTP_FILE_TRANSFER_USB);
    	}
    	else
    	{
    		msgbar = getResources().getString(MESSAGE_FTP_RECORDING_MEMORY);	
    	}
    	
    	mBluetoothFtpSend = new BluetoothFtpSend((MainActivity)getActivity(), mBluetoothFtpSendListener);
    	mBluetoothFtpSend.startFtpSend(mFtpSelects, registrationSongCapacity, registrationSongCount, msgbar);
    }
    
    /**
     * Any previous wait dialog is dismissed first. The new one is stored even when no fragment
     * manager exists to show it, so a later dismiss still reaches it.
     */
    public void showWaitDialog(String tag, int maxTimeMilliSecond){
    	MyLog.v(DEBUG, TAG, "showWaitDialog:");
    	dismissWaitDialog();
    	mWaitDialogFragment = WaitDialogFragment.newInstance(false, maxTimeMilliSecond, this);
    	if(getFragmentManager() != null) {
    		mWaitDialogFragment.show(getFragmentManager(), tag);
    	}
    }
    
    public void dismissWaitDialog(){
    	MyLog.v(DEBUG, TAG, "dismissWaitDialog:");
    	if(mWaitDialogFragment != null){
    		mWaitDialogFragment.dismiss();
    		mWaitDialogFragment = null;
    	}
    }
    
    @Override
    public void onCancelWaitDialog(String tag) {
    	MyLog.v(DEBUG, TAG, "onCancelWaitDialog:");
    }
    
    public void onTimeoutWaitDialog(String tag){
    	MyLog.v(DEBUG, TAG, "onTimeoutWaitDialog:");
    	// Only the precheck wait dialog reacts to a timeout, by sending event 2; other tags are
    	// ignored.
    	if(tag.equals(getWaitDialogTagFtpPreCheck())){
    		sendEvent(2, mFSMParam);
    	}
    }
    
    protected WaitDialogFragment mWaitDialogFragment = null;
    
    /**
     * Has an effect only while a song adapter is shown; isFtpSelectButtonEnable reports false for
     * any other adapter or none.
     */
    protected void setFtpSelectButtonEnable(boolean enable){
    	BaseAdapter adp = mLastAdapter;
        if(adp != null && adp instanceof BrowseSongAdapter){
        	((BrowseSongAdapter)adp).setSelectButtonEnable(enable);
        }
    }
    
    protected boolean isFtpSelectButtonEnable(){
    	BaseAdapter adp = mLastAdapter;
        if(adp != null && adp instanceof BrowseSongAdapter){
        	return ((BrowseSongAdapter)adp).isSelectButtonEnable();
        }
        return false;
    }
    
    /**
     * Set by dispSongs when FTP is supported and cleared by clearFtpSelects; the FTP methods read
     * it without a null check, so they assume a song list with FTP support.
     */
    protected MaxFtpDataContainer mFtpSelects = null;
	/**
	 * Created by startFtp and set back to null when a send finishes, on disconnect and in
	 * onDestroy. While non-null it blocks a new precheck.
	 */
	private BluetoothFtpSend mBluetoothFtpSend = null;
    private BrowseSongAdapter.OnCheckedChangeListener mFtpSelectListener = new BrowseSongAdapter.OnCheckedChangeListener() {
		public void onCheckedChanged(int view_id) {
			MyLog.v(DEBUG, TAG, "mFtpSelectListener.onCheckedChanged:");
			BrowseFragmentBase.this.onCheckedChanged(view_id);
		}
    };
        
    protected void onCheckedChanged(int view_id){};
    
//FTP start
    private MaxFtpPreCheck mMaxFtpPreCheck = null;
    /**
     * Needs at least one selected song. It returns silently while a precheck or a transfer exists.
     * The wait dialog is tagged with the precheck tag, so its 30000 ms (30 s) timeout sends event
     * 2. The precheck runs on a new thread named by that tag and reports through
     * mStartFtpConfirmationCheckComplete.
     */
    protected void startFtpConfirmation(){
    	MyLog.v(DEBUG, TAG, "startFtpConfirmation:");
    	if(mFtpSelects.getCountSelect() <= 0){
    		setFtpSelectButtonEnable(true);
    		showMessage(R.string.ms_6_1_pleaseselectsong);
    		return;
    	}
    	
    	if(mMaxFtpPreCheck != null || mBluetoothFtpSend != null){
        	MyLog.v(DEBUG, TAG, "startFtpConfirmation: (mMaxFtpPreCheck != null || mBluetoothFtpSend != null)");
        	return;
        }
        final String tag = getWaitDialogTagFtpPreCheck();
        showWaitDialog(tag, 30000);
        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.v(DEBUG, TAG, "Thread.run:");
				mMaxFtpPreCheck = new MaxFtpPreCheck();
				mMaxFtpPreCheck.checkFtp(mBluetoothManagerService,
						getApplication().isDemonstration(),
						getCurrentFunctionMode(),
						getApplication().getModelName(),
						getApplication().getRegion(),
						mStartFtpConfirmationCheckComplete);
			}
		}, tag);
        thread.start();
    }
    
    private Runnable mStartFtpConfirmationCheckComplete = new Runnable() {
		@Override
		public void run() {
	    	MyLog.v(DEBUG, TAG, "mStartFtpConfirmationCheckComplete.run:");
			// The results are read before the precheck is dropped, and dropping it is what lets
			// the next startFtpConfirmation pass its guard.
			int retId = mMaxFtpPreCheck.getError();
			long registrationSongCapacity = mMaxFtpPreCheck.getMaxRemainingMemorySize();
			int registrationSongCount = mMaxFtpPreCheck.getMaxRegistrationSongsCount();
	    	mMaxFtpPreCheck = null;
	    	dismissWaitDialog();
        	// The "full" result clears every selection and shows an untagged message, so OK only
        	// dismisses it. Any other error uses the precheck tag, whose OK sends event 13.
        	if(retId == R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full){
	            mFtpSelects.clearSelect();
	            setFtpSelectButtonEnable(true);
        		showMessage(retId);
                if(mLastAdapter != null && mLastAdapter instanceof BrowseSongAdapter){
                    mLastAdapter.notifyDataSetChanged();
                }
        		return;
        	}
        	if(retId != 0){
        		setFtpSelectButtonEnable(true);
                showMessage(retId, TAG_FTP_PRECHECK_ERROR_DIALOG);
                return;
            }
            mFSMParam.setMaxRemainingMemorySize(registrationSongCapacity);
            mFSMParam.setMaxRegistrationSongsCount(registrationSongCount);

            // The count check and the size check can both fail; the size check assigns last and
            // wins. For example, capacity 1000 with 1200 selected gives -200, which is below 0, so
            // the size-over message is shown whatever the count check found.
            if( (registrationSongCount + mFtpSelects.getCountSelect()) > StateMachineBrowsSelfParam.getMaxContentCount()) {
                retId = onBluetoothFtpSendCountMax();
            }
            long RemainingMemorySize = registrationSongCapacity - mFtpSelects.getSizeSelect();
            if( RemainingMemorySize < 0 ) {
                retId = onBluetoothFtpSendSizeOver();
            }

            if(retId != 0){
	    		setFtpSelectButtonEnable(true);
                showMessage(retId);
                if(mLastAdapter != null && mLastAdapter instanceof BrowseSongAdapter){
                    mLastAdapter.notifyDataSetChanged();
                }
                return;
            }
            // Reached only with retId 0, after both limits pass, so the confirmation dialog always
            // gets 0.
            showFtpConfirmationDialog(retId);
		}
	};
	
    /**
     * Overridable message ids, used both by the precheck limits and by the -5 and -4 send results.
     */
    protected int onBluetoothFtpSendSizeOver(){
    	return R.string.ms_6_1_memoryinsufficientunselectsomesongs;
    }
    
    protected int onBluetoothFtpSendCountMax(){
    	return R.string.ms_6_1_only8000songsselected;
    }
    
    /**
     * Only one confirmation dialog exists at a time. It cannot be cancelled, so the user must
     * press accept or cancel, and each of those clears the field.
     */
    protected void showFtpConfirmationDialog(int msgId){
    	MyLog.v(DEBUG, TAG, "showFtpConfirmationDialog:");
    	if(mFtpConfirmationDialog != null){
    		// already showing
    		return;
    	}
    	String title = getFtpConfirmationTitle();
    	String message = getFtpConfirmationMessage();
	    String accept  = getResources().getString(R.string.ms_6_1_ok);
	    String cancel  = getResources().getString(R.string.ms_6_1_cancel);
	    mFtpConfirmationDialog = new AlertDialog.Builder(getActivity())
	             .setCancelable(false)
	             .setTitle(title)
	             .setMessage(message)
	             .setPositiveButton(accept, mFtpConfirmationAcceptButtonClickListener)
	             .setNegativeButton(cancel, mFtpConfirmationCancelButtonClickListener)
	             .create();
		mFtpConfirmationDialog.show();
    }
    
    private DialogInterface.OnClickListener mFtpConfirmationAcceptButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The field is cleared first so a later confirmation can show. If the hook returns
			// true, event 8 is sent; if false, the select buttons are re-enabled instead.
			mFtpConfirmationDialog = null;
    		if(onFtpConfirmationAcceptButtonClick()){
    			sendEvent(8, mFSMParam);
    		}else{
        		setFtpSelectButtonEnable(true);
    		}
		}
    };
    
    protected boolean onFtpConfirmationAcceptButtonClick(){
    	return true;
    }
    
    private DialogInterface.OnClickListener mFtpConfirmationCancelButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
    		// Cancelling re-enables the buttons and clears the dialog field; the hook's return
    		// value is not used.
    		setFtpSelectButtonEnable(true);
			mFtpConfirmationDialog = null;
    		onFtpConfirmationCancelButtonClick();
		}
    };
    
    protected boolean onFtpConfirmationCancelButtonClick(){
    	return true;
    }
    
    /**
     * Default 0, passed to the precheck; subclasses override it to report their own mode.
     */
    public int getCurrentFunctionMode(){
    	return 0;
    }
    
    protected String getFtpConfirmationTitle(){
    	return getResources().getString(R.string.ms_6_1_message);
    }

    protected String getFtpConfirmationMessage(){
    	return getResources().getString(R.string.ms_6_1_rectomemory);
    }
    
    private BluetoothFtpSend.BluetoothFtpSendListener mBluetoothFtpSendListener = new BluetoothFtpSend.BluetoothFtpSendListener() {
        @Override
        public void onBluetoothFtpSendFinished(int resultCode) {
            MyLog.d(DEBUG, TAG, "onBluetoothFtpSendFinished: ErrorCode='" + resultCode + "'");
            // Whatever the result, size text is refreshed while in the foreground, buttons are
            // re-enabled and the sender is dropped. Code 0 clears the selections, shows the
            // completion message and sends event 9. Every other code sends event 10. Both -999 and
            // -1 show nothing, and only -999 clears the selections. Unknown codes fall back to the
            // transfer-error message with the error tag.
            if(mIsForeground) {
                setFtpSizeTimeText();
            }
            setFtpSelectButtonEnable(true);
            mBluetoothFtpSend = null;
    		int retId;
    		String tag;
    		int cmdId;
    		switch(resultCode){
    			case -999: 
        			mFtpSelects.clearSelect();
    				retId = 0;
    				tag = TAG_FTP_ERROR_DIALOG;
    				cmdId = 10;
    				break;
    			
	            case -4:
	            	retId = onBluetoothFtpSendCountMax();
    				tag = TAG_FTP_ERROR_DIALOG;
	                cmdId = 10;
	                break;
	            case -5:
	            	retId = onBluetoothFtpSendSizeOver();
    				tag = TAG_FTP_ERROR_DIALOG;
	                cmdId = 10;
	                break;
	            case -3:
	                retId = R.string.ms_6_1_pleaseselectsong;
	                tag = TAG_FTP_ERROR_DIALOG;
	                cmdId = 10;
	                break;
	            case -1:
	                retId = 0;
	                tag = null;
	                cmdId = 10;
	                break;
	            case -2:
	            case -7:
	            case -8:
	            case -13:
	                retId = R.string.ms_6_1_transfererror;
	                tag = TAG_FTP_ERROR_DIALOG;
	                cmdId = 10;
	                break;
	            case -10:
	            	retId = R.string.ms_6_1_recording_in_progress;
					tag = TAG_FTP_ERROR_DIALOG;
	            	cmdId = 10;
	                break;
	            case -11:
	            	retId = R.string.ms_6_1_cannot_do_file_transfer_jukebox_request_full;
					tag = null;
	            	cmdId = 10;
	                break;
	            case -12:
	            	retId = R.string.ms_6_1_file_transfer_not_supported;
					tag = TAG_FTP_ERROR_DIALOG;
	            	cmdId = 10;
	                break;
	            case -9:
	            	retId = R.string.ms_6_1_destination_error;
					tag = TAG_FTP_ERROR_DIALOG;
	            	cmdId = 10;
	                break;
	            case -6:
	            	retId = R.string.ms_6_1_genral_reading_status;
					tag = TAG_FTP_ERROR_DIALOG;
	            	cmdId = 10;
	                break;
	            case 0:
        			mFtpSelects.clearSelect();
	                retId = R.string.ms_6_1_filereccompleted;
	                tag = null;
                    cmdId = 9;
	                break;
	            default:
	            	MyLog.d(DEBUG, TAG, "onBluetoothFtpSendFinished: Unknown Error. ErrorCode='" + resultCode + "'");
	                retId = R.string.ms_6_1_transfererror;
	                tag = TAG_FTP_ERROR_DIALOG;
	                cmdId = 10;
	                break;
    		}
            if(mLastAdapter != null && mLastAdapter instanceof BrowseSongAdapter){
                mLastAdapter.notifyDataSetChanged();
            }

            // The subclass may replace the chosen message id; 0 suppresses the dialog, but the
            // event is still sent.
            retId = BrowseFragmentBase.this.onBluetoothFtpSendFinished(resultCode, retId);
            
            if(retId != 0){
                showMessage(retId, tag);
            }
            sendEvent(cmdId, mFSMParam);
        }
    };
    
    protected int onBluetoothFtpSendFinished(int resultCode, int resultId){
		return resultId;
    }
    
    /**
     * Final, so the tag used to show the wait dialog and the tag compared on timeout always match.
     */
    public final String getWaitDialogTagFtpPreCheck(){
    	return TAG_FTP_PRE_CHECK_WAIT_DIALOG;
    }
    
    protected boolean isFtpSupported(){
    	return true;
    }
    
    /**
     * onClickAlertDialogPositive compares against these tags to pick the follow-up action; the
     * error-notify tag has no branch there and only dismisses.
     */
    private static final String TAG_FTP_PRE_CHECK_WAIT_DIALOG = "MaxFtpPreCheck";
    protected static final String TAG_FTP_PRECHECK_ERROR_DIALOG = "TransferPrecheckErrorDialog";
    protected static final String TAG_FTP_ERROR_DIALOG          = "TransferNotifyErrorDialog";
    protected static final String TAG_FTP_BLUETOOTH_ERROR_DIALOG= "TransferBlueToothErrorDialog";
    protected static final String TAG_FTP_CONTENTS_COUNT_ERROR_DIALOG= "TransferCountErrorDialog";
    
    
    /**
     * startFtp picks one of these two as the progress-bar text.
     */
    protected static final int MESSAGE_FTP_RECORDING_MEMORY = R.string.ms_6_1_recordingtomemory;
    protected static final int MESSAGE_FTP_FILE_TRANSFER_USB = R.string.ms_6_1_file_transfer_usb;
    protected BluetoothFtpSend getBluetoothFtpSendInstance(){
    	return mBluetoothFtpSend;
    }  
    
    
    @Override
	protected void receiveBluetoothStatusChanged(final int btEvent, BluetoothDevice device) {
		// Only event 7 is handled, and not in demonstration mode or while an SPP dialog is already
		// set. Playback is stopped first; a RemoteException is printed and the handler continues.
		// With a sender present, a transfer-error dialog is shown whose OK later opens the
		// disconnect dialog; otherwise the disconnect dialog is shown at once.
		if( btEvent == 7)
		{
	  		MaxApplication app = (MaxApplication)getActivity().getApplicationContext();

        	if(app.isDemonstration()){
        	    return;
        	}

			if(mSppAlertDialog != null){
				return;
			}
			IMusicService mMusicService = ((MainActivity)getActivity()).getMusicService();

	        if(mMusicService != null){
	            try {
	                if(mMusicService.isPlaying()) {
	                    mMusicService.stop();
	                }
	            } catch (RemoteException e) {
	                e.printStackTrace();
	            }
	        }


	        if(mBluetoothFtpSend != null)
	        {
	         mSppAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_transfererror), 0, this);
	         mSppAlertDialog.show(getFragmentManager(), TAG_FTP_BLUETOOTH_ERROR_DIALOG);

	        }
	        else{   
	        	showSppDisConnectDailog();
	        }
        }
	}

    @Override
    public void onClickAlertDialogPositive(String tag) {
        super.onClickAlertDialogPositive(tag);
        if(tag.equals(TAG_FTP_PRECHECK_ERROR_DIALOG)){
            //Precheck Error
            sendEvent(13, mFSMParam);
    	}else if(tag.equals(TAG_FTP_BLUETOOTH_ERROR_DIALOG)){
        	showSppDisConnectDailog();
            }
    	else if(tag.equals(TAG_FTP_CONTENTS_COUNT_ERROR_DIALOG)){
            BaseAdapter adp = mLastAdapter;
            if(adp != null && adp instanceof BrowseSongAdapter){
                adp.notifyDataSetChanged();
                }
            }
        dismissAlertDialog();
        dismissFtpDialog();     	
    }
	
    //BluetoothDisconnect Dialog
	void showSppDisConnectDailog() {
       	MaxApplication app = (MaxApplication)getActivity().getApplication();
		MaxBluetoothDevice targetDevice = ((MainActivity) getActivity()).getTargetDevice();
		String messageStr = null;
		if( targetDevice != null && targetDevice.getName() != null) {
			if( app.isMaxLocaleJapaneseMode()) {
				messageStr = targetDevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected) + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
			}
			else {
				messageStr=getString(R.string.ms_6_1_bluetooth_sppdisconnected) + " " + targetDevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
			}
		} else {
			messageStr=getString(R.string.ms_6_1_bluetooth_cannot_connect);
		}
        mSppAlertDialog = AlertDialogFragment.newInstance(null, messageStr, 0, this);
		mSppAlertDialog.show(getFragmentManager(), "SppDisconnectDialog");
		}


	/**
	 * Default null, so the song adapter gets no touch listener unless a subclass supplies one.
	 */
	protected View.OnTouchListener getFtpSelectButtonOnTouchListener(){
		return null;
	}

    /**
     * The storage permissions that list clicks in state 1 require; both must be granted.
     */
    String[] mPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns false at the first permission that is not granted, and true only when all are.
     */
    private boolean IsPermissionGranted()
	{
		for(String permission : mPermissions) {
			if(ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}

		return true;
	}

}
