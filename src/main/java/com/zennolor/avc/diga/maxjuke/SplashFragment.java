/*
 * Shows the splash logo with a fade-in animation, then moves the activity on to either the menu
 * (base fragment 1) or the device list (base fragment 2). onActivityCreated rebuilds the last-used
 * device from the saved address and name, and registers three listeners on MainActivity. Service
 * status 1 starts an SPP connection, Bluetooth status 4 requests device status, status 5 and an
 * unbonded device lead to the device list, and reloadMaxData leads to the menu. Any transition
 * requested while the logo is still fading is recorded in mFragmentId and run from onAnimationEnd.
 * If nothing has happened 3000 ms after the fade ends, a delayed runnable falls back to the device
 * list.
 */
package com.zennolor.avc.diga.maxjuke;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * スプラッシュフラグメント<br/>
 */
public class SplashFragment extends MaxFragment {
	
	static final boolean DEBUG = false;
	static final String TAG = SplashFragment.class.getSimpleName();
	
	/** 接続後の追加処理時間 [ms] */
	private static final int ADDITIONAL_TIME_FOR_CONNECTION = 3000;
	
	private ImageView mImageOpeningSplash;
	
	Handler mHandler;
	
	/**
	 * Null when no address was saved; the fade then ends straight in the device list instead of
	 * waiting for a connection.
	 */
	MaxBluetoothDevice mMaxBluetoothDevice = null;
	
	/**
	 * Transition deferred until the fade ends: 0 means none was requested, 1 means startMenu, 2
	 * means startDeviceList.
	 */
	int mFragmentId = 0;
	
	/**
	 * Fallback posted after the fade when a saved device exists. startMenu and startDeviceList
	 * both remove it, so it only fires if neither has run within ADDITIONAL_TIME_FOR_CONNECTION.
	 */
	private Runnable mRunnableAdditionTimeForConnection = new Runnable() {
		@Override
		public void run() {
			startDeviceList();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Handlerの生成
	    mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
		
		// ロゴ
        mImageOpeningSplash = (ImageView)rootView.findViewById(R.id.OpeningImg);
        
        // フェードイン
        Animation	fadeAnim  = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_on);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// With mFragmentId 0, no event has asked for a screen yet, so the choice depends
				// on whether a saved device exists.
				if (mFragmentId == 0) {
					if (mMaxBluetoothDevice == null) {
						startDeviceList();
					} else {
						// 接続完了を待って、次の画面へ遷移
						mHandler.postDelayed(mRunnableAdditionTimeForConnection, ADDITIONAL_TIME_FOR_CONNECTION);
					}
				} else if (mFragmentId == 1) {
					startMenu();
				} else if (mFragmentId == 2) {
					startDeviceList();
				}
			}	    		
		});

        mImageOpeningSplash.startAnimation(fadeAnim);
		
		Funcs.setIsFinishing(false);
		return rootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// デバイス状態値の初期化
		MaxApplication app = (MaxApplication)getActivity().getApplication();
		// Status values are reset before the saved device is rebuilt and before the status
		// listeners are registered below.
		app.initializeDeviceStatusOnMaxApplication();
		
		// Both values come from the default SharedPreferences and are null if never saved. Only
		// the address decides whether a device object is built, so the name may still be null.
		String lastDeviceAddress = getLastDeviceAddress();
		String lastDeviceName = getLastDeviceName();
		if (lastDeviceAddress != null) {
			// 接続済みデバイス情報をMaxBluetoothDeviceインスタンスに格納
			mMaxBluetoothDevice = new MaxBluetoothDevice(0, 
							lastDeviceName,
							lastDeviceAddress );
		}
		
        ((MainActivity)getActivity()).setFragmentActionListener(mOnSerivceStatusChangedFragmentActionListener);
	 	// BT状態イベント監視リスナー追加
        ((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	 	// onKeyDownリスナー追加
        ((MainActivity)getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).removeFragmentActionListener(mOnSerivceStatusChangedFragmentActionListener);
	 	// BT状態イベント監視リスナー削除
        ((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		// onKeyDownリスナー削除
        ((MainActivity)getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);
		
		// Drops the pending fallback, so startDeviceList cannot run against a detached fragment.
		mHandler.removeCallbacks(mRunnableAdditionTimeForConnection);
		
		// アニメーションキャンセル
		cancelAnimation();
	}
	
	@Override
	protected void receiveServiceStatusChanged(int status) {
		super.receiveServiceStatusChanged(status);

		switch(status) {
		case 1:
			// Paired with startOnGetStateSpp in startMenu, which turns this back on once the menu
			// is reached.
			mBluetoothManagerService.stopOnGetStateSpp();
			startConnectDevice();
			break;
		}
	}
	
	@Override
	protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
		MyLog.e(DEBUG,TAG, "receiveBluetoothStatusChanged : " + status);
		switch (status) {			
			case 4:
				// Asks the device for its status over SPP through the service's GetDeviceStatus
				// command.
				mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
				break;
			case 5:
				// Goes to the device list at once, or after the fade if it is still running.
				startDeviceListWithCheckAnimationEnded();
				break;
		}

	}
	
	@Override
	public void reloadMaxData() {
		super.reloadMaxData();
		// Goes to the menu at once, or after the fade if it is still running.
		startMenuWithCheckAnimationEnded();

	}

	@Override
	protected boolean receiveKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as handled without acting on it, so key presses do nothing on the
		// splash screen.
		return true;
	}
	
	
	// 機能ーーーーーーーーーーーーーーーーーーーーーーーーーー
	
	// アニメーションのキャンセル
	private void cancelAnimation() {
		Animation animation = mImageOpeningSplash.getAnimation();
		// The listener is cleared before the animation is cleared, so onAnimationEnd cannot start
		// a deferred transition while the view is torn down.
		if (animation != null && !animation.hasEnded()) {
			animation.setAnimationListener(null);
			mImageOpeningSplash.clearAnimation();
		}
	}
	
	// 最終接続済みデバイスのアドレスを取得
	private String getLastDeviceAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return pref.getString(DeviceListFragment.KEY_LAST_DEVICE_ADDRESS, null);
	}
	
	// 最終接続済みデバイス名を取得
	private String getLastDeviceName() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return pref.getString(DeviceListFragment.KEY_LAST_DEVICE_NAME, null);
	}
	
	// デバイス接続処理
	private void startConnectDevice() {
		// Does nothing when either the service or the saved device is missing.
		if (mBluetoothManagerService != null && mMaxBluetoothDevice != null) {
			// A bonded address gets an SPP connection, posted to the handler so it runs after the
			// current status callback returns. An address the adapter no longer knows leads to the
			// device list.
			if (mBluetoothManagerService.hasBondedDevice(mMaxBluetoothDevice.getAddress())) {
				// 接続済みリストにあった場合
				//接続開始
				mHandler.post(new Runnable(){
					public void run(){
						mBluetoothManagerService.connectSpp(mMaxBluetoothDevice.getAddress());
					}
				});
			} else {
				startDeviceListWithCheckAnimationEnded();
			}
		}
	}
	
	// メニュー画面への遷移
	private void startMenu() {
		// Handler からコールバックを削除
		mHandler.removeCallbacks(mRunnableAdditionTimeForConnection);
			
		// Also removes the fallback above, so a later timeout cannot override the menu transition.
		mBluetoothManagerService.startOnGetStateSpp();
    	
    	if (((MainActivity)getActivity()) != null) {
            MaxApplication app = (MaxApplication)getActivity().getApplication();
    		// The application's current mode is copied onto the device before it is handed to the
    		// activity as the target.
    		mMaxBluetoothDevice.setMode(app.getMode());
    		((MainActivity)getActivity()).setTargetDevice(mMaxBluetoothDevice);
    		((MainActivity)getActivity()).setBaseFragment(1);
    	}
	}
	
	private void startMenuWithCheckAnimationEnded() {
		// For example, if reloadMaxData arrives 500 ms into the fade, mFragmentId becomes 1 and
		// onAnimationEnd calls startMenu. After the fade, the menu opens at once.
		Animation animation = mImageOpeningSplash.getAnimation();
	    if (animation != null && !animation.hasEnded()) {
	    	mFragmentId = 1;
	    } else {
	    	startMenu();
	    }
	}
	
	// デバイスリスト画面遷移処理
	private void startDeviceList() {
		
		if (mBluetoothManagerService != null) {
			// Any SPP link is dropped before the device list is shown.
			mBluetoothManagerService.disconnectSpp();
		}
	
		// Handler からコールバックを削除
		mHandler.removeCallbacks(mRunnableAdditionTimeForConnection);
		
	    if (((MainActivity)getActivity()) != null) {
	    	((MainActivity)getActivity()).setBaseFragment(2);
	    }
	}
	
	private void startDeviceListWithCheckAnimationEnded() {
		Animation animation = mImageOpeningSplash.getAnimation();
	    if (animation != null && !animation.hasEnded()) {
	    	mFragmentId = 2;
	    } else {
	    	startDeviceList();
	    }
	}
	
}
