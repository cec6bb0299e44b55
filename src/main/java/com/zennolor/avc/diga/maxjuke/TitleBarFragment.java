/*
 * Runs the title bar: title text, left and right buttons with caller-supplied click listeners, a
 * progress bar, a speaker toggle, and demo and tutorial images. Other screens configure it through
 * updateTitleBar and showParts/hideParts using the PARTS_ ids. Switching the speaker toggle on
 * checks bonding, opens a 60-second wait dialog and sends a GetDeviceStatus SPP command.
 * reloadMaxData then either shows a connection-failure alert or calls connect. Bluetooth status
 * events resync the toggle from the actual A2DP connection, and for statuses 0 and 1 they close
 * the wait dialog and show the alert when the target is not connected.
 */
package com.zennolor.avc.diga.maxjuke;

import android.bluetooth.BluetoothDevice;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.tutorial.TutorialDataManager;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;

/**
 * タイトルバーフラグメント<br/>
 */
public class TitleBarFragment extends MaxFragment implements View.OnClickListener, WaitDialogFragment.OnWaitDialogListener {

	/** ログ表示/非表示設定. */
	static boolean DEBUG = false;
	// クラス名を取得
	static final String TAG = TitleBarFragment.class.getSimpleName();
	
    /**
     * Fragment tag used for both places that show the A2DP failure alert.
     */
    private static final String CONNECT_A2DP_FAIL_ALERT_DIALOG = "ConnectA2dpFailAlertDialog";

	/**
	 * Ids accepted by getParts, showParts and hideParts. Any other value maps to no view, and
	 * showing or hiding it changes nothing.
	 */
	public static final int PARTS_TEXT_TITLE          = 0;
    public static final int PARTS_BUTTON_LEFT         = 1;
    public static final int PARTS_BUTTON_RIGHT        = 2;
    public static final int PARTS_PROGRESS_BAR        = 3;
    public static final int PARTS_TOGGLE_BUTTON_SPEAKER = 4;
    public static final int PARTS_IMAGE_DEMO = 5;
    public static final int PARTS_IMAGE_TUTORIAL = 6;
    
    /**
     * Tag of the wait dialog, checked in onTimeoutWaitDialog so only this dialog's timeout cancels
     * the connection.
     */
    private static final String SPEAKER_WAIT_DIALOG = "SpeakerWaitDialog";

    private TextView mTextView;
	private Button   mButtonLeft;
	private Button   mButtonRight;
	private ProgressBar mProgressBar;
	private ToggleButton mToggleButtonSpeaker;
	private ImageView mImageViewDemo;
	private ImageView mImageViewTutorial;
	/**
	 * Set when the toggle is switched on, and cleared when a status event or hideParts dismisses
	 * it.
	 */
	private WaitDialogFragment mWaitDialogFragment;
	private AlertDialogFragment mAlertDialogFragment;
	
	public interface IButtonLeftActionListener {
		public void onClickAction();
	}

	/**
	 * Only replaced when updateTitleBar gets a non-null listener. A hidden left button therefore
	 * keeps its previous listener.
	 */
	private IButtonLeftActionListener mButtonLeftActionListener = null;
	
	public interface IButtonRightActionListener {
		public void onClickAction();
	}
	
	private Handler mHandler;
	/**
	 * Always replaced by the right-button updateTitleBar, including with null.
	 */
	private IButtonRightActionListener mButtonRightActionListener = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_title_bar, container, false);

		// タイトル
		mTextView = (TextView)rootView.findViewById(R.id.textViewTitle);
		
		// 左ボタン
		mButtonLeft = (Button)rootView.findViewById(R.id.buttonLeft);
		// The buttons, toggle and tutorial image all route to this fragment's onClick, which
		// dispatches on the view id.
		mButtonLeft.setOnClickListener(this);

		// 右ボタン
		mButtonRight = (Button)rootView.findViewById(R.id.buttonRight);
		mButtonRight.setOnClickListener(this);
		
		// プログレスバー
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		// スピーカーボタン
		mToggleButtonSpeaker = (ToggleButton)rootView.findViewById(R.id.toggleButtonSpeaker);
		mToggleButtonSpeaker.setOnClickListener(this);

		mImageViewDemo = (ImageView)rootView.findViewById(R.id.imageViewDemo);
		
		mImageViewTutorial= (ImageView)rootView.findViewById(R.id.imageViewTutorial);
		mImageViewTutorial.setOnClickListener(this);
		
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler is created here, after the views exist; onDestroyView checks it for null
		// before clearing it.
		super.onActivityCreated(savedInstanceState);

	    // Handlerの生成
	    mHandler = new Handler();
	    
	 	// BT状態イベント監視リスナー設定
		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The toggle state is only recomputed when the toggle is shown, because the check queries
		// the service and the target device.
		if (mToggleButtonSpeaker.getVisibility() == View.VISIBLE) {
			updateSpeakerButtonIcon();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		if (mHandler != null) {
			// Drops the delayed alert runnable from receiveBluetoothStatusChanged, so it cannot
			// show a dialog after the view is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	 	// BT状態イベント監視リスナー削除
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);		
	}

	
	@Override
	public void onClick(View v) {
		IButtonLeftActionListener listener;
		IButtonRightActionListener listenerRight;
		switch(v.getId()) {
			case R.id.buttonLeft:
				listener = mButtonLeftActionListener;
				if (listener != null) listener.onClickAction();
			break;
	
			case R.id.buttonRight:
				listenerRight = mButtonRightActionListener;
				if (listenerRight != null) listenerRight.onClickAction();
			break;
			
			// Tutorial image switches the activity to base fragment 3.
			case R.id.imageViewTutorial:
				MainActivity activity = (MainActivity)getActivity();
				if (activity != null) activity.setBaseFragment(3);
			break;
			
			case R.id.toggleButtonSpeaker:
				// In demonstration mode the toggle is forced back off and no Bluetooth action is
				// taken.
				if (((MaxApplication)getActivity().getApplication()).isDemonstration()) {
					mToggleButtonSpeaker.setChecked(false);
				} else {
					clickToggleButtonSpeaker();
				}
			break;
		}
	}
	
	/**
	 * スピーカーボタン押下
	 */
	private void clickToggleButtonSpeaker() {
		MaxBluetoothDevice device = ((MainActivity)getActivity()).getTargetDevice();
		// A ToggleButton flips its checked state before onClick runs, so this reads the state the
		// user just chose.
		if (mToggleButtonSpeaker.isChecked())
		{
			if (!mBluetoothManagerService.hasBondedDevice(device.getAddress())) {
				// An unbonded target cannot connect, so the toggle is reset to the real A2DP
				// state.
				updateSpeakerButtonIcon();
				return;
			} else {
				setEnableDetectUpdate(true);
				// The dialog is not cancelable, times out after 60000 ms, and reports to this
				// fragment. setEnableDetectUpdate(true) here and setEnableDetectUpdate(false) in
				// reloadMaxData bracket the status request.
				mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60000, this);
				mWaitDialogFragment.show(getFragmentManager(), SPEAKER_WAIT_DIALOG);
				mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
			}
		}
		else
		{
			// Switching off disconnects the target's address directly, without a dialog.
			mBluetoothManagerService.disconnect(device.getAddress());
		}
	}
	
	@Override
	public void reloadMaxData() {
		super.reloadMaxData();
	
		MainActivity activity = (MainActivity)getActivity();
		MaxBluetoothDevice device = activity.getTargetDevice();
		setEnableDetectUpdate(false);
		// Connects only when CheckModelUtil reports a pre-2014 model or the current selector is 5.
		// For example, a newer model with selector 3 gets the failure alert, the wait dialog
		// closes, and the toggle resyncs.
		if (!(CheckModelUtil.isMaxDeviceBefore2014(((MaxApplication)activity.getApplication()).getModelName())
				|| ((MaxApplication)activity.getApplication()).getCurrentSelector() == 5)) {
			mAlertDialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_connect_a2dp_fail), 0, this);
			mAlertDialogFragment.show(getFragmentManager(), CONNECT_A2DP_FAIL_ALERT_DIALOG);
			mWaitDialogFragment.dismiss();
			updateSpeakerButtonIcon();
		} else {
			mBluetoothManagerService.connect(device.getAddress());
		}
	}
	
	/**
	 * タイトルテキスト更新
	 * @param titleText	更新後のタイトル名
	 * @param buttonLeftBackgroundResource	更新後の左ボタンリソース
	 * @param buttonLeftActionListener		左ボタンListener
	 * @param buttonRightBackgroundResource	更新後の右ボタンリソース
	 * @param buttonRightActionListener		右ボタンListener
	 */
	public void updateTitleBar(String titleText, int buttonLeftBackgroundResource,
			IButtonLeftActionListener buttonLeftActionListener,
			int buttonRightBackgroundResource, IButtonRightActionListener buttonRightActionListener) {
		
		// Returns without changes if called before onCreateView has created the views.
		if (mTextView == null) return;
		if (mButtonLeft == null) return;
		
		MaxApplication app = (MaxApplication)getActivity().getApplication();
        boolean isDemo = app.isDemonstration();
        // タイトルテキスト
		mTextView.setText(titleText);
		mTextView.setTextColor(Color.WHITE);
		
		// Titles over 19 characters, or any title in demo mode, use 16dip; otherwise 18dip. A
		// 20-character title gives 16, and a 19-character one gives 18.
		if (titleText.length() > 19 || isDemo) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} else {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		
		// 左ボタン
		if (buttonLeftActionListener == null) {
			// A missing listener makes the left button INVISIBLE, keeping its space, whereas the
			// right button uses GONE.
			mButtonLeft.setVisibility(View.INVISIBLE);
		} else {
			mButtonLeft.setVisibility(View.VISIBLE);
			mButtonLeft.setBackgroundResource(buttonLeftBackgroundResource);
			mButtonLeftActionListener = buttonLeftActionListener;
		}
		
        // Must follow the text-size choice above, because a visible device list forces the size
        // back to 18dip.
        updateDemoIcon(isDemo);
		// 右ボタン
		updateTitleBar(buttonRightBackgroundResource, buttonRightActionListener);
	}

	/**
	 * 右ボタン更新
	 * @param resId	更新後のリソースID
	 * @param actionListener	更新後ボタンListener
	 */
	@Override
	public void updateTitleBar(int resId, IButtonRightActionListener actionListener) {
		// 右ボタン
		if (actionListener == null) {
			mButtonRight.setVisibility(View.GONE);
		} else {
			mButtonRight.setVisibility(View.VISIBLE);
			mButtonRight.setBackgroundResource(resId);
		}
		mButtonRightActionListener = actionListener;
	}


	private void updateDemoIcon(boolean isDemo) {
		// The demo image is always hidden while the device list is visible, even in demo mode.
		if (((MainActivity)getActivity()).isVisibleDeviceList()) {
			hideParts(TitleBarFragment.PARTS_IMAGE_DEMO);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		} else if (isDemo) {
			showParts(TitleBarFragment.PARTS_IMAGE_DEMO);
		} else {
			hideParts(TitleBarFragment.PARTS_IMAGE_DEMO);
		}
	}

	/**
	 * スピーカーボタン状態更新
	 */
	public void updateSpeakerButtonIcon() {
		
		if (mToggleButtonSpeaker == null) return;
		
		boolean isOn = false;
		
		// The toggle is checked exactly when the target device is the current A2DP connection.
		if (isConnectedA2dpTargetDevice()) {
			isOn = true;
		}
		mToggleButtonSpeaker.setChecked(isOn);
	}
	
	/**
	 * 各エリアのパーツの取得
	 * @param partsId パーツID
	 */
	private View getParts(int partsId) {
		View parts = null;
		
		switch(partsId) {
		case PARTS_TEXT_TITLE:
			parts = mTextView;
			break;
		case PARTS_BUTTON_LEFT:
			parts = mButtonLeft;
			break;
		case PARTS_BUTTON_RIGHT:
			parts = mButtonRight;
			break;
		case PARTS_PROGRESS_BAR:
			parts = mProgressBar;
			break;
		case PARTS_TOGGLE_BUTTON_SPEAKER:
			parts = mToggleButtonSpeaker;
			break;
		case PARTS_IMAGE_DEMO:
			parts = mImageViewDemo;
			break;
		case PARTS_IMAGE_TUTORIAL:
			parts = mImageViewTutorial;
			break;
		}

		// Null for an id outside the PARTS_ constants.
		return parts;
	}
	
	/**
	 * 表示
	 * @param partsId パーツID
	 */
	public void showParts(int partsId) {
		View parts = getParts(partsId);
		if (parts != null) {
			if (partsId == PARTS_IMAGE_TUTORIAL) {
				MainActivity activity = (MainActivity)getActivity();
				// The tutorial image is shown only for models TutorialDataManager accepts;
				// otherwise it keeps its current visibility.
				if (!TutorialDataManager.isTargetModel(activity)) return;
			}
			parts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 非表示
	 * @param partsId パーツID
	 */
	public void hideParts(int partsId) {
		View parts = getParts(partsId);
		if (parts != null) {
			parts.setVisibility(View.GONE);
		}
		// Hiding the speaker toggle also closes any open wait dialog or failure alert.
		if (partsId == PARTS_TOGGLE_BUTTON_SPEAKER){
			if (mWaitDialogFragment != null) {
				mWaitDialogFragment.dismiss();
				mWaitDialogFragment = null;
			}
			if (mAlertDialogFragment != null) {
				mAlertDialogFragment.dismiss();
				mAlertDialogFragment = null;			
			}
		}
	}
	
	/**
	 * MaxBluetoothServiceからのBT状態の変化受信
	 * スピーカーボタンの表示を更新し、必要に応じて接続失敗ダイアログを表示する。
	 */
	@Override
	protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
		// Statuses 2 and 3 only resync the toggle. Statuses 0 and 1 also close the wait dialog and
		// show the failure alert if the target is not A2DP-connected, checked after 1000 ms for
		// status 0 and on the next loop turn for status 1. The alert can appear even when no wait
		// dialog was open.
		switch (status) {
			case 2:
			case 3:
				updateSpeakerButtonIcon();
				break;
			case 0:
			case 1:
				updateSpeakerButtonIcon();
				int delay = status == 0 ? 1000 :0;
				mHandler.postDelayed(new Runnable(){
					public void run(){
						if (mWaitDialogFragment != null) {
							mWaitDialogFragment.dismiss();
							mWaitDialogFragment = null;
						}
						if (!isConnectedA2dpTargetDevice()) {
							mAlertDialogFragment = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_connect_a2dp_fail), 0, TitleBarFragment.this);
							mAlertDialogFragment.show(getFragmentManager(), CONNECT_A2DP_FAIL_ALERT_DIALOG);
						}
					}
				}, delay);
				break;
				
		}

	}

	/**
	 * 選択されたデバイスと接続中のデバイスが同じかチェック
	 */
	private boolean isConnectedA2dpTargetDevice() {
		// Returns false when there is no A2DP connection or no target; otherwise the addresses are
		// compared ignoring case.
		String deviceIdA2dp = mBluetoothManagerService.getConnectedDeviceMacA2dp();
		if (deviceIdA2dp == null) {
			return false;
		}
		MaxBluetoothDevice deviceTarget = ((MainActivity)getActivity()).getTargetDevice();
		if (deviceTarget == null) {
			return false;
		}

		if (deviceTarget.getAddress().equalsIgnoreCase(deviceIdA2dp)) {
			return true;
		}
		return false;
	}

	@Override
	public void onTimeoutWaitDialog(String tag) {
		// On timeout the toggle resyncs to the real state and the service's pending connection is
		// cancelled.
		if (tag.equals(SPEAKER_WAIT_DIALOG)) {
			updateSpeakerButtonIcon();
			mBluetoothManagerService.cancelConnect();
		}
	}

	@Override
	public void onCancelWaitDialog(String tag) {
	}

	public void setSpeakerButton(boolean on) {
		// The toggle always starts unchecked. Turning it off also disconnects the target, and
		// hideParts closes any dialogs.
		mToggleButtonSpeaker.setChecked(false);
		if(on) {
			showParts(TitleBarFragment.PARTS_TOGGLE_BUTTON_SPEAKER);
		} else {
			MaxBluetoothDevice device = ((MainActivity)getActivity()).getTargetDevice();
			mBluetoothManagerService.disconnect(device.getAddress());
			hideParts(TitleBarFragment.PARTS_TOGGLE_BUTTON_SPEAKER);
		}
	}
}
