/*
 * Hosts the app's screens in one activity, swapping fragments into a title-bar container and a
 * contents container under a flag that lets only one change run at a time. On create it binds to a
 * Bluetooth manager service and a music service. Once the Bluetooth binding connects, the activity
 * installs callbacks that turn SPP protocol replies into data objects, cache them in the shared
 * MaxApplication and pass them on to fragments. Fragments subscribe by handing themselves to
 * setFragmentActionListener, which files each one in a list chosen by the callback interface it
 * implements. Key events, A2DP, SPP and bond changes, and service status reach fragments the same
 * way. NFC foreground dispatch and runtime permission requests are set up during creation and
 * resume.
 */
package com.zennolor.avc.diga.maxjuke;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennolor.avc.diga.maxjuke.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetJBBTDeviceTypeData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMainUnitSettingsData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyBatteryStatusData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.MenuFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.MusicService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.RemoteControlReceiver;
import com.zennolor.avc.diga.maxjuke.menu.youtube.YoutubeFragment;
import com.zennolor.avc.diga.maxjuke.nfc.SmartGemini;
import com.zennolor.avc.diga.maxjuke.tutorial.TutorialFragment;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the alert-dialog listener so the terminate dialog shown by showTerminateDialog can
 * close the activity from its positive button.
 */
public class MainActivity extends FragmentActivity implements AlertDialogFragment.OnClickAlertDialogListener {

	//******************************************************************************
	// constants
	//******************************************************************************
	public static final int SERVICE_DISCONNECTED = 0;
	/**
	 * Status codes passed to every registered service-status listener: SERVICE_CONNECTED after the
	 * Bluetooth binding is set up, SERVICE_DISCONNECTED when it drops.
	 */
	public static final int SERVICE_CONNECTED = 1;

	/**
	 * Result codes passed as the requestCode argument to every
	 * IOnBluetoothStatusChangedFragmentActionListener; only the bond codes carry a device, all
	 * others pass null.
	 */
	public static final int BLUETOOTH_A2DP_CONNECT_SUCCEEDED = 0;
	public static final int BLUETOOTH_A2DP_CONNECT_FAILED = 1;
	public static final int BLUETOOTH_A2DP_CONNECTED = 2;
	public static final int BLUETOOTH_A2DP_DISCONNECTED = 3;
	public static final int BLUETOOTH_SPP_CONNECT_SUCCEEDED = 4;
	public static final int BLUETOOTH_SPP_CONNECT_FAILED = 5;
	public static final int BLUETOOTH_SPP_CONNECTED = 6;
	public static final int BLUETOOTH_SPP_DISCONNECTED = 7;
	public static final int BLUETOOTH_BOND_SUCCEEDED = 8;
	public static final int BLUETOOTH_BOND_FAILED = 9;

	/**
	 * Ids accepted by setBaseFragment; any other value matches no case and changes nothing.
	 */
	public static final int FRAGMENT_ID_SPLASH = 0;
	public static final int FRAGMENT_ID_MENU = 1;
	public static final int FRAGMENT_ID_DEVICE_LIST = 2;
	public static final int FRAGMENT_ID_TUTORIAL = 3;

	/**
	 * Request code shared by CheckPermission and onRequestPermissionsResult so the result can be
	 * matched to the request.
	 */
	public final static int MULTIPLE_PERMISSIONS = 100;
	
	/**
	 * Tag the terminate dialog is shown under; onClickAlertDialogPositive compares against it to
	 * decide whether to finish.
	 */
	private static final String TAG_TERMINATE_DIALOG = "TerminateDialog"; 

	//******************************************************************************
	// private variables
	//******************************************************************************
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final boolean DEBUG = false;

    /**
     * Locale seen at creation, compared in onLocationChanged when the activity is destroyed for a
     * locale change.
     */
    private Locale mLocale;

	private MaxApplication mMaxApplication;

	private AudioManager mAudioManager;

	private NfcAdapter mNfcAdapter;
	/**
	 * Built once by setForegroundDispatch and reused on every resume by callForegroundDispatch;
	 * they stay null when NFC dispatch is not set up.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	/**
	 * Set to true when a contents fragment change starts, and checked at the start of each change
	 * method so a second request arriving mid-change is dropped. Within this class it is only ever
	 * set to true, so it stays set until a caller passes false to setIsChangingFragment.
	 */
	private boolean mIsChangingFragment;

	// fragments
	private SplashFragment mSplashFragment;
	/**
	 * A single title-bar instance is created in initializeFragment and reused, so the
	 * updateTitleBar and show/hide helpers always reach the fragment that is on screen.
	 */
	private TitleBarFragment mTitleBarFragment;
	/**
	 * Null until the menu is first shown; a fresh instance is created each time the menu is not
	 * already visible.
	 */
	private MenuFragment mMenuFragment;
	private DeviceListFragment mDeviceListFragment;
	private FragmentManager mFragmentManager;

	/**
	 * Guards doUnbindBluetoothService so unbindService is only called after a bind request has
	 * been made.
	 */
	private boolean mIsBluetoothBound = false;
	// private service to play music
	private IMusicService mMusicService = null;
	private boolean mIsMusicBound = false;

	/**
	 * Device the user chose; its address is compared with the addresses in A2DP state callbacks,
	 * and its mode is copied into the application by setTargetDevice.
	 */
	private MaxBluetoothDevice mTargetDevice = null;
	/**
	 * One list per callback interface, created in initializeFragment before any service is bound.
	 * New listeners go to index 0, so the most recently registered fragment is called first.
	 */
	ArrayList<IOnSerivceStatusChangedFragmentActionListener> mOnSerivceStatusChangedFragmentActionListeners = null;
	ArrayList<IOnBluetoothStatusChangedFragmentActionListener> mOnBluetoothStatusChangedFragmentActionListeners = null;
	ArrayList<IOnKeyDownFragmentActionListener> mOnKeyDownFragmentActionListeners = null;
	ArrayList<IDispatchKeyEventFragmentActionListener> mDispatchKeyEventFragmentActionListeners = null;
	ArrayList<NotifyMaxLatestConditionFragmentActionListener> mOnNotifyMaxLatestConditionFragmentActionListeners = null;
	ArrayList<NotifyBatteryStatusFragmentActionListener> mOnNotifyBatteryStatusFragmentActionListeners = null;
	ArrayList<NotifyMainUnitSettingsFragmentActionListener> mOnNotifyMainUnitSettingsFragmentActionListeners = null;


	/**
	 * Receives the device-status reply and starts the chain that ends with the mode being set and
	 * fragments being told to reload.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolDeviceStatusListener mMaxSppProtocolDeviceStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolDeviceStatusListener() {
		@Override
		public void retDeviceStatus(byte[] data) {
			receiveRetDeviceStatus(data);
		}
	};

	/**
	 * Receives the reply to the device-type request sent from receiveRetDeviceStatus.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolJBBTDeviceTypeListener mMaxSppProtocolJBBTDeviceTypeListener = new MaxBluetoothManagerService.IMaxSppProtocolJBBTDeviceTypeListener() {
		@Override
		public void retJBBTDeviceType(byte[] data) {
			receiveRetJBBTDeviceType(data);
		}
	};

	/**
	 * When true, battery on/off replies are ignored and battery listeners stay registered; when
	 * false, each reply calls every battery listener's on/off callback and then unregisters it.
	 */
	private boolean mNotifyBatteryOnOff;
	private boolean mNotifyCommandOnOff;

	/**
	 * Implemented by fragments that need to know when the Bluetooth service binding connects or
	 * drops; resultCode is SERVICE_CONNECTED or SERVICE_DISCONNECTED.
	 */
	public interface IOnSerivceStatusChangedFragmentActionListener {
		void onSerivceStatusChangedFragmentAction(int resultCode);
	}

	/**
	 * The condition callback may fire many times; the end callback fires once, after which the
	 * listener is removed from the list.
	 */
	public interface NotifyMaxLatestConditionFragmentActionListener {
		void onNotifyMaxLatestConditionFragmentAction(RetNotifyLatestConditionData retNotifyLatestConditionData);
		void onNotifyMaxLatestConditionEndFragmentAction();
	}

	/**
	 * The status callback can repeat; the on/off callback is one-shot, because the listener is
	 * removed right after it runs.
	 */
	public interface NotifyBatteryStatusFragmentActionListener {
		void onNotifyBatteryStatusFragmentAction(RetNotifyBatteryStatusData retNotifyBatteryStatusData);
		void onNotifyBatteryStatOnOffFragmentAction();
	}

	/**
	 * Parses the raw reply, stores it in the application so screens opened later can read the last
	 * known condition, then hands the same object to every subscribed fragment.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolNotifyLatestConditionListener maxSppProtocolNotifyLatestConditionListener = new MaxBluetoothManagerService.IMaxSppProtocolNotifyLatestConditionListener() {
		@Override
		public void notifyLatestCondition(byte[] data) {
			RetNotifyLatestConditionData notifyLatestConditionData = new RetNotifyLatestConditionData(data);

			//状態情報保持
			if (mMaxApplication != null) {
				mMaxApplication.setNotifyLatestConditionData(notifyLatestConditionData);
			}

			// Iterates the live list, unlike the end and on/off handlers below, which iterate
			// copies because they unregister listeners as they go.
			for (NotifyMaxLatestConditionFragmentActionListener notifyMaxLatestConditionFragmentActionListener : mOnNotifyMaxLatestConditionFragmentActionListeners) {
				notifyMaxLatestConditionFragmentActionListener.onNotifyMaxLatestConditionFragmentAction(notifyLatestConditionData);
			}
		}
	};

	MaxBluetoothManagerService.IMaxSppProtocolNotifyBatteryStatusListener maxSppProtocolNotifyBatteryStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolNotifyBatteryStatusListener() {
		@Override
		public void notifyBatteryStatus(byte[] data) {
			// Same flow as the latest-condition handler: parse, cache in the application, then
			// notify battery listeners with the shared object.
			RetNotifyBatteryStatusData notifyBatteryStatusData = new RetNotifyBatteryStatusData(data);

			//状態情報保持
			if (mMaxApplication != null) {
				mMaxApplication.setNotifyBatteryStatusData(notifyBatteryStatusData);
			}

			for (NotifyBatteryStatusFragmentActionListener notifyBatteryStatusFragmentActionListener : mOnNotifyBatteryStatusFragmentActionListeners) {
				notifyBatteryStatusFragmentActionListener.onNotifyBatteryStatusFragmentAction(notifyBatteryStatusData);
			}
		}
	};

	/**
	 * After one end reply every latest-condition listener has had its end callback and been
	 * unregistered, so the list stays empty until fragments subscribe again.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolNotifyLatestConditionEndListener  maxSppProtocolNotifyLatestConditionEndListener = new MaxBluetoothManagerService.IMaxSppProtocolNotifyLatestConditionEndListener() {
		@Override
		public void retNotifyLatestConditionEnd(byte[] data) {
			// iterate over a copy because listeners are removed while notifying
			for (NotifyMaxLatestConditionFragmentActionListener listener : new ArrayList<NotifyMaxLatestConditionFragmentActionListener>(mOnNotifyMaxLatestConditionFragmentActionListeners)) {
				listener.onNotifyMaxLatestConditionEndFragmentAction();
				removeFragmentActionListener(listener);
			}
		}
	};

	MaxBluetoothManagerService.IMaxSppProtocolBatteryStatOnOffListener  maxSppProtocolBatteryStatOnOffListener = new MaxBluetoothManagerService.IMaxSppProtocolBatteryStatOnOffListener() {
		@Override
		public void retBatteryStatOnOff(byte[] data) {
			// Example: after setBatteryOnOff(true) a reply returns here with listeners untouched;
			// after setBatteryOnOff(false) two subscribed fragments each get one callback and both
			// are removed.
			if(getBatteryOnOff()){
				return;
			}
			for (NotifyBatteryStatusFragmentActionListener listener : new ArrayList<NotifyBatteryStatusFragmentActionListener>(mOnNotifyBatteryStatusFragmentActionListeners)) {
				listener.onNotifyBatteryStatOnOffFragmentAction();
				removeFragmentActionListener(listener);
			}
		}
	};

	MaxBluetoothManagerService.IMaxSppProtocolSetNotifyCommandOnOffListener  maxSppProtocolSetNotifyCommandOnOffListener = new MaxBluetoothManagerService.IMaxSppProtocolSetNotifyCommandOnOffListener() {
		@Override
		public void retNotifyCommandOnOff(byte[] data) {
			// Mirrors the battery on/off handler, but for main-unit-settings listeners and gated
			// by the notify-command flag set through setNotifyCommandOnOff.
			if(getNotifyCommandOnOff()){
				return;
			}
			for (NotifyMainUnitSettingsFragmentActionListener listener : new ArrayList<NotifyMainUnitSettingsFragmentActionListener>(mOnNotifyMainUnitSettingsFragmentActionListeners)) {
				listener.onNotifyCommandOnOffFragmentAction();
				removeFragmentActionListener(listener);
			}
		}
	};


	/**
	 * As with battery status, the settings callback can repeat while the command on/off callback
	 * is one-shot and is followed by removal.
	 */
	public interface NotifyMainUnitSettingsFragmentActionListener {
		void onNotifyMainUnitSettingsFragmentAction(RetMainUnitSettingsData retNotifyMainUnitSettingsData);
		void onNotifyCommandOnOffFragmentAction();
	}


	MaxBluetoothManagerService.IMaxSppProtocolNotifyMainUnitSettingListener maxSppProtocolNotifyMainUnitSettingListener = new MaxBluetoothManagerService.IMaxSppProtocolNotifyMainUnitSettingListener() {
		@Override
		public void notifyMainUnitSetting(byte[] data) {
			// Parses the settings reply, caches it in the application, then passes it to every
			// settings listener in registration order, newest first.
			RetMainUnitSettingsData retNotifyMainUnitSettingsData = new RetMainUnitSettingsData(data);

			//状態情報保持
			if (mMaxApplication != null) {
				mMaxApplication.setNotifyMainUnitSettingsData(retNotifyMainUnitSettingsData);
			}

			for (NotifyMainUnitSettingsFragmentActionListener notifyMainUnitSettingsFragmentActionListener : mOnNotifyMainUnitSettingsFragmentActionListeners) {
				notifyMainUnitSettingsFragmentActionListener.onNotifyMainUnitSettingsFragmentAction(retNotifyMainUnitSettingsData);
			}
		}
	};

	private boolean getBatteryOnOff(){
		return mNotifyBatteryOnOff;
	}
	/**
	 * Controls whether later battery on/off replies are acted on; see the handler above.
	 */
	public void setBatteryOnOff(boolean notifyOnOff){
		mNotifyBatteryOnOff = notifyOnOff;
	}
	private boolean getNotifyCommandOnOff(){
		return mNotifyCommandOnOff;
	}
	/**
	 * Controls whether later notify-command on/off replies are acted on.
	 */
	public void setNotifyCommandOnOff(boolean notifyOnOff){
		mNotifyCommandOnOff = notifyOnOff;
	}


	/**
	 * requestCode is one of the BLUETOOTH_ constants; device is only non-null for bond results.
	 */
	public interface IOnBluetoothStatusChangedFragmentActionListener {
		void onBluetoothStatusChangedFragmentAction(int requestCode, BluetoothDevice device);
	}

	/**
	 * Returning true consumes the key, so listeners registered earlier and the activity's default
	 * handling do not see it.
	 */
	public interface IOnKeyDownFragmentActionListener {
		boolean onKeyDownFragmentAction(int keyCode, KeyEvent event);
	}

	/**
	 * Returning true stops dispatch before later listeners and the framework's own dispatch.
	 */
	public interface IDispatchKeyEventFragmentActionListener {
		boolean dispatchKeyEventFragmentAction(KeyEvent event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** ロケーション変化の有無をチェックして再初期化 */
	private void onLocationChanged() {

		MyLog.d(DEBUG, TAG, "onLocationChanged");

		Locale currentOSLocale = Locale.getDefault();
		if (mLocale != currentOSLocale) {
			// Resets all cached device data in the application, because strings built for the old
			// locale would otherwise remain.
			mMaxApplication.initializeAllData();
			mLocale = currentOSLocale;
			((MaxApplication)this.getApplication()).setLocaleConfigurationChanged(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After a locale change the saved state is discarded by passing null, so fragments are
		// rebuilt fresh rather than restored; the flag is cleared so later recreations restore
		// normally.
		if(((MaxApplication)this.getApplication()).getLocaleConfigurationChanged())
		{
			super.onCreate(null);
			((MaxApplication)this.getApplication()).setLocaleConfigurationChanged(false);
		}
		else
		{
			super.onCreate(savedInstanceState);
		}

		MyLog.d(DEBUG, TAG, "onCreate");

		// The title feature must be requested before setContentView, which Android rejects once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_menu);

		// The application object holds cached device data and the current mode that the SPP
		// handlers write to.
		mMaxApplication = (MaxApplication) getApplication();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mLocale = Locale.getDefault();

		// Must run before either service is bound: the connection callbacks iterate the listener
		// lists, and those lists are created here.
		initializeFragment();

		//Bluetoothサービス開始
		doBindBluetoothService();

		// The music service is started as well as bound, so it keeps running independently of the
		// binding until stopMusicService is called in onDestroy.
		startMusicService();
		doBindMusicService();

		// NFC setup happens only on API 11 and above, on devices with the NFC feature, and only
		// when the FeliCa button option is off; onResume repeats the same test before enabling
		// dispatch.
		if (Build.VERSION.SDK_INT > 10) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) &&
					Defines.isUsedFelicaButton() != true) {
				setForegroundDispatch();
			}
		}


		// Runtime permission prompts exist from API 23, so older versions skip the check.
		if (Build.VERSION.SDK_INT >= 23) {
			CheckPermission();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.d(DEBUG, TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.d(DEBUG, TAG, "onResume");

		// Foreground dispatch may only be enabled while the activity is in the foreground, so it
		// is re-enabled on every resume rather than once in onCreate.
		if (Build.VERSION.SDK_INT > 10) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) &&
					Defines.isUsedFelicaButton() != true) {
				callForegroundDispatch();
			}
		}
		// Media button events are routed to RemoteControlReceiver only while an SPP link is up;
		// the service may still be unbound here, hence the null check.
		if(mBluetoothManagerService != null && mBluetoothManagerService.isConnectedSpp()){
			mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this.getPackageName(), RemoteControlReceiver.class.getName()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.d(DEBUG, TAG, "onPause");

		// Notify Latest Condition
		if (mMaxApplication.getNotifyLatestConditionData() != null && mBluetoothManagerService != null) {
			// If latest-condition data has been received, command 33 is sent on pause; this
			// is skipped while the Bluetooth service is not bound.
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyLatestConditionEnd, null);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		MyLog.d(DEBUG, TAG, "onDestroy");

		//ロケーション設定変更を検出(言語設定変更のチェックだけを行う)
		if ((this.getChangingConfigurations() & ActivityInfo.CONFIG_LOCALE) == ActivityInfo.CONFIG_LOCALE)
		{
			// Only a locale change triggers a data reset; other configuration changes that destroy
			// the activity leave the cached data alone.
			onLocationChanged();
		}

		// Undoes the registrations made on resume, on service connection and on SPP connect.
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.getPackageName(), RemoteControlReceiver.class.getName()));
		// Unbinding comes before stopService so the music service is no longer bound when it is
		// asked to stop.
		doUnbindMusicService();
		stopMusicService();
		//Bluetoothサービス中止
		doUnbindBluetoothService();

		System.gc();
	}

	/**
	 * Copies the device's mode into the application; clearing the target with null resets the mode
	 * to 0.
	 */
	public void setTargetDevice(MaxBluetoothDevice device) {
		mTargetDevice = device;

		if (device != null) {
			((MaxApplication) this.getApplication()).setMode(mTargetDevice.getMode());
		} else {
			((MaxApplication) this.getApplication()).setMode(0);
		}
	}

	public MaxBluetoothDevice getTargetDevice() {
		return mTargetDevice;
	}

	private boolean isChangingFragment() {
		return mIsChangingFragment;
	}

	/**
	 * Callers use this to clear the flag once a fragment change has finished, which lets the next
	 * change through.
	 */
	public void setIsChangingFragment(boolean isChangingFragment) {
		mIsChangingFragment = isChangingFragment;
	}

	/**
	 * Creates every listener list, the single instances of the splash, title-bar and device-list
	 * fragments, and then shows the splash screen.
	 */
	private void initializeFragment() {
		mOnSerivceStatusChangedFragmentActionListeners = new ArrayList<IOnSerivceStatusChangedFragmentActionListener>();
		mOnBluetoothStatusChangedFragmentActionListeners = new ArrayList<IOnBluetoothStatusChangedFragmentActionListener>();
		mOnKeyDownFragmentActionListeners = new ArrayList<IOnKeyDownFragmentActionListener>();
		mDispatchKeyEventFragmentActionListeners = new ArrayList<IDispatchKeyEventFragmentActionListener>();
		mOnNotifyMaxLatestConditionFragmentActionListeners = new ArrayList<NotifyMaxLatestConditionFragmentActionListener>();
		mOnNotifyBatteryStatusFragmentActionListeners = new ArrayList<NotifyBatteryStatusFragmentActionListener>();
		mOnNotifyMainUnitSettingsFragmentActionListeners = new ArrayList<NotifyMainUnitSettingsFragmentActionListener>();
		mFragmentManager = getSupportFragmentManager();
		mSplashFragment = new SplashFragment();
		mTitleBarFragment = new TitleBarFragment();
		mDeviceListFragment = new DeviceListFragment();
		setBaseFragment(FRAGMENT_ID_SPLASH);
	}

	/**
	 * Entry point fragments use to move between the top-level screens.
	 */
	public void setBaseFragment(int fragmentId) {
		switch (fragmentId) {
		case FRAGMENT_ID_SPLASH:
			setSplashFragment();
			break;
		case FRAGMENT_ID_MENU:
			setMenuFragment();
			break;
		case FRAGMENT_ID_DEVICE_LIST:
			setDeviceListFragment();
			break;
		case FRAGMENT_ID_TUTORIAL:
			setTutorialFragment();
			break;
		}
	}

	/**
	 * Replaces the fragment in the given container, tagging it with its class's simple name so
	 * findFragment and the back-stack lookup in notifyUpdateToFragment can find it again. Only a
	 * TutorialFragment is put on the back stack, so Back returns from the tutorial to the previous
	 * screen.
	 */
	private void replaceFragment(int containerViewId, Fragment fragment) {

		// A change already in progress wins; this request is dropped, not queued.
		if (isChangingFragment()) {
			return;
		}
		// Title-bar swaps do not set the flag. setMenuFragment and setDeviceListFragment replace
		// the title bar and then the contents in one call; if the first replace set the flag, the
		// second would return early and the contents would never change.
		if (!fragment.getClass().getSimpleName().equals(mTitleBarFragment.getClass().getSimpleName())) {
			setIsChangingFragment(true);
		}

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (fragment instanceof TutorialFragment) {
			transaction.addToBackStack(null);
		}
		transaction.replace(containerViewId, fragment, fragment.getClass().getSimpleName());
		// Allows the commit even after the activity state has been saved, because service
		// callbacks can trigger screen changes at any time.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Works only for fragments added through replaceFragment or addContentsFragment, which use the
	 * class's simple name as the tag.
	 */
	private Fragment findFragment(Class<?> cls) {
		return getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
	}

	/**
	 * A fragment counts as shown only if it is found, visible and not detached, so a detached
	 * instance still in the manager does not block a new replace.
	 */
	private boolean isVisibleFragment(Class<?> cls) {
		Fragment f = findFragment(cls);
		return f != null && f.isVisible() && !f.isDetached();
	}

	private void setSplashFragment() {
		replaceFragment(R.id.fragmentContents, mSplashFragment);
	}

	private void setTitleBarFragment() {
		replaceFragment(R.id.fragmentTitleBar, mTitleBarFragment);
	}

	/**
	 * The title bar is always set first; the contents are replaced only when the list is not
	 * already showing, and any stacked screens are cleared first so Back cannot return to them.
	 */
	private void setDeviceListFragment() {
		setTitleBarFragment();
		if (!isVisibleFragment(DeviceListFragment.class)) {
			// clear the back stack
			if (mFragmentManager.getBackStackEntryCount() != 0) {
				mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			replaceFragment(R.id.fragmentContents, mDeviceListFragment);
		}
	}

	private void setMenuFragment() {
		String methodName = "setMenuFragment";

		setTitleBarFragment();
		MyLog.d(DEBUG, TAG, methodName);
		if (!isVisibleFragment(MenuFragment.class)) {
			MyLog.d(DEBUG, TAG, methodName + " : replaceFragment");
			// A new menu instance is created for each replace, and the field is updated so
			// notifyUpdateToFragment reaches the instance that is on screen.
			mMenuFragment = new MenuFragment();
			replaceFragment(R.id.fragmentContents, mMenuFragment);
		}
	}

	private void setTutorialFragment() {
		String methodName = "setTutorialFragment";
		MyLog.d(DEBUG, TAG, methodName);
		// Only the contents are replaced; the title bar is left as it is.
		if (!isVisibleFragment(TutorialFragment.class)) {
			MyLog.d(DEBUG, TAG, methodName + " : replaceFragment");
			Fragment fragment = new TutorialFragment();
			replaceFragment(R.id.fragmentContents, fragment);
		}
	}

	/**
	 * Pops one entry synchronously. The flag is set here as well, so another change requested
	 * before it is cleared is ignored.
	 */
	public void backFragment() {
		if (isChangingFragment()) {
			return;
		}
		setIsChangingFragment(true);
		mFragmentManager.popBackStackImmediate();
	}

	/**
	 * Pops back to and including the first back-stack entry, leaving the screen that was showing
	 * before anything was stacked.
	 */
	public void returnMenuFragment() {
		if (isChangingFragment()) {
			return;
		}
		setIsChangingFragment(true);
		// getBackStackEntryAt(0) requires at least one entry on the back stack.
		mFragmentManager.popBackStack(mFragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Both overloads forward to the one title-bar instance; calls made before that fragment's view
	 * exists depend on how TitleBarFragment handles them.
	 */
	public void updateTitleBar(String title, int leftIconResourceId, TitleBarFragment.IButtonLeftActionListener iLeftActionListener, int rightIconResourceId, TitleBarFragment.IButtonRightActionListener iRightActionListener) {
		mTitleBarFragment.updateTitleBar(title, leftIconResourceId, iLeftActionListener, rightIconResourceId, iRightActionListener);
	}

	public void updateTitleBar(int rightIconResourceId, TitleBarFragment.IButtonRightActionListener iRightActionListener) {
		mTitleBarFragment.updateTitleBar(rightIconResourceId, iRightActionListener);
	}

	public void showPartsOnTitleBar(int titleBarPartsResourceId) {
		mTitleBarFragment.showParts(titleBarPartsResourceId);
	}

	public void hidePartsOnTitleBar(int titleBarPartsResourceId) {
		mTitleBarFragment.hideParts(titleBarPartsResourceId);
	}

	/**
	 * Turning the speaker off stops playback and clears the playing id, so the next play starts
	 * over instead of resuming.
	 */
	public void setSpeakerButtonOnTitleBar(boolean isChecked) {
		if (!isChecked && mMusicService != null) {
			try {
				if (mMusicService.isPlaying()) {
					mMusicService.stop();
					Defines.setNewPlayingId(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mTitleBarFragment.setSpeakerButton(isChecked);
	}
	/**
	 * Unlike setSpeakerButtonOnTitleBar, this pauses and keeps the playing id, so playback can
	 * resume after a selector change. Errors from the remote music service are printed and the
	 * button state is still updated.
	 */
	public void setSpeakerButtonOnTitleBarSelectorChange(boolean isChecked) {
		if (!isChecked && mMusicService != null) {
			try {
				if (mMusicService.isPlaying()) {
					mMusicService.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mTitleBarFragment.setSpeakerButton(isChecked);
	}

	public void updateSpeakerButtonIconOnTitleBar() {
		mTitleBarFragment.updateSpeakerButtonIcon();
	}

	/**
	 * Replaces the contents and records the change on the back stack under the fragment's class
	 * simple name. notifyUpdateToFragment looks up that name as a tag, so each fragment stacked
	 * this way must extend MaxFragment.
	 */
	public void addContentsFragment(Fragment fragment) {
		if (isChangingFragment()) {
			return;
		}
		setIsChangingFragment(true);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.fragmentContents, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Clears the whole back stack before adding the YouTube screen, so it is the only stacked
	 * entry and Back from it returns to the base screen.
	 */
	public void addYoutubeFragment() {
		mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		addContentsFragment(new YoutubeFragment());
	}

	/**
	 * Sorts the object into one list by the first interface it matches, in the order of the checks
	 * below; an object implementing two of these interfaces is registered only for the first. Null
	 * is ignored and duplicates are skipped.
	 */
	public void setFragmentActionListener(Object actionListener) {

		if (actionListener == null) {
			return;
		}
		// Add SerivceStatusChangedFragmentActionListener
		if (actionListener instanceof IOnSerivceStatusChangedFragmentActionListener) {
			if (!mOnSerivceStatusChangedFragmentActionListeners.contains(actionListener)) {
				// Inserting at index 0 means the newest subscriber is called first and, for key
				// events, gets the first chance to consume them.
				mOnSerivceStatusChangedFragmentActionListeners.add(0, (IOnSerivceStatusChangedFragmentActionListener) actionListener);
			}
		}
		else if (actionListener instanceof IOnBluetoothStatusChangedFragmentActionListener) {
			if (!mOnBluetoothStatusChangedFragmentActionListeners.contains(actionListener)) {
				mOnBluetoothStatusChangedFragmentActionListeners.add(0, (IOnBluetoothStatusChangedFragmentActionListener) actionListener);
			}
		}
		else if (actionListener instanceof IOnKeyDownFragmentActionListener) {
			if (!mOnKeyDownFragmentActionListeners.contains(actionListener)) {
				mOnKeyDownFragmentActionListeners.add(0, (IOnKeyDownFragmentActionListener) actionListener);
			}
		}
		else if (actionListener instanceof IDispatchKeyEventFragmentActionListener) {
			if (!mDispatchKeyEventFragmentActionListeners.contains(actionListener)) {
				mDispatchKeyEventFragmentActionListeners.add(0, (IDispatchKeyEventFragmentActionListener) actionListener);
			}
		}else if (actionListener instanceof NotifyMaxLatestConditionFragmentActionListener) {
			if (!mOnNotifyMaxLatestConditionFragmentActionListeners.contains(actionListener)) {
				mOnNotifyMaxLatestConditionFragmentActionListeners.add(0, (NotifyMaxLatestConditionFragmentActionListener) actionListener);
			}
		}else if(actionListener instanceof NotifyBatteryStatusFragmentActionListener) {
			if (!mOnNotifyBatteryStatusFragmentActionListeners.contains(actionListener)) {
				mOnNotifyBatteryStatusFragmentActionListeners.add(0, (NotifyBatteryStatusFragmentActionListener) actionListener);
			}
		}else if(actionListener instanceof NotifyMainUnitSettingsFragmentActionListener) {
			if (!mOnNotifyMainUnitSettingsFragmentActionListeners.contains(actionListener)) {
				mOnNotifyMainUnitSettingsFragmentActionListeners.add(0, (NotifyMainUnitSettingsFragmentActionListener) actionListener);
			}
		}
	}

	/**
	 * Uses the same first-match order as setFragmentActionListener, so an object is removed from
	 * the list it was added to; objects not present are ignored.
	 */
	public void removeFragmentActionListener(Object actionListener) {
		if (actionListener == null) {
			return;
		}
		// Remove SerivceStatusChangedFragmentActionListener
		if (actionListener instanceof IOnSerivceStatusChangedFragmentActionListener) {
			if (mOnSerivceStatusChangedFragmentActionListeners.contains(actionListener)) {
				mOnSerivceStatusChangedFragmentActionListeners.remove(actionListener);
			}
		}
		else if (actionListener instanceof IOnBluetoothStatusChangedFragmentActionListener) {
			if (mOnBluetoothStatusChangedFragmentActionListeners.contains(actionListener)) {
				mOnBluetoothStatusChangedFragmentActionListeners.remove(actionListener);
			}
		}
		else if (actionListener instanceof IOnKeyDownFragmentActionListener) {
			if (mOnKeyDownFragmentActionListeners.contains(actionListener)) {
				mOnKeyDownFragmentActionListeners.remove(actionListener);
			}
		}
		else if (actionListener instanceof IDispatchKeyEventFragmentActionListener) {
			if (mDispatchKeyEventFragmentActionListeners.contains(actionListener)) {
				mDispatchKeyEventFragmentActionListeners.remove(actionListener);
			}
		}else if (actionListener instanceof NotifyMaxLatestConditionFragmentActionListener) {
			if (mOnNotifyMaxLatestConditionFragmentActionListeners.contains(actionListener)) {
				mOnNotifyMaxLatestConditionFragmentActionListeners.remove(actionListener);
			}
		}else if(actionListener instanceof NotifyBatteryStatusFragmentActionListener) {
			if (mOnNotifyBatteryStatusFragmentActionListeners.contains(actionListener)) {
				mOnNotifyBatteryStatusFragmentActionListeners.remove(actionListener);
			}
		}else if(actionListener instanceof NotifyMainUnitSettingsFragmentActionListener) {
			if (mOnNotifyMainUnitSettingsFragmentActionListeners.contains(actionListener)) {
				mOnNotifyMainUnitSettingsFragmentActionListeners.remove(actionListener);
			}
		}
	}

	/**
	 * For each known fragment that accepts updates, the updated flag is raised, the fragment
	 * reloads device data only if it is visible and attached, and then the flag is lowered. Hidden
	 * fragments therefore see the flag only during this call.
	 */
	private void notifyUpdateToFragment(){

		// Unlike the other fragments, the splash screen is not checked for isEnableDetectUpdate.
		if (mSplashFragment != null) {
			mSplashFragment.setUpdated(true);
			if (mSplashFragment.isVisible() && !mSplashFragment.isDetached()) {
				mSplashFragment.reloadMaxData();
			}
			mSplashFragment.setUpdated(false);
		}

		if (mMenuFragment != null && mMenuFragment.isEnableDetectUpdate()) {
			mMenuFragment.setUpdated(true);
			if (mMenuFragment.isVisible() && !mMenuFragment.isDetached()) {
				mMenuFragment.reloadMaxData();
			}
			mMenuFragment.setUpdated(false);
		}

		if (mTitleBarFragment != null && mTitleBarFragment.isEnableDetectUpdate()) {
			mTitleBarFragment.setUpdated(true);
			if (mTitleBarFragment.isVisible() && !mTitleBarFragment.isDetached()) {
				mTitleBarFragment.reloadMaxData();
			}
			mTitleBarFragment.setUpdated(false);
		}

		if (mDeviceListFragment != null && mDeviceListFragment.isEnableDetectUpdate()) {
			mDeviceListFragment.setUpdated(true);
			if (mDeviceListFragment.isVisible() && !mDeviceListFragment.isDetached()) {
				mDeviceListFragment.reloadMaxData();
			}
			mDeviceListFragment.setUpdated(false);
		}

		// Also covers screens stacked by addContentsFragment, found through the back-stack entry
		// name, which is their tag.
		int fragmentCount = mFragmentManager.getBackStackEntryCount();
		for (int i = 0; i < fragmentCount; i++) {
			String fragmentTag = mFragmentManager.getBackStackEntryAt(i).getName();
			// Entries whose name matches no fragment give null and are skipped.
			MaxFragment fm = (MaxFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);

			if(fm != null && fm.isEnableDetectUpdate()){
				fm.setUpdated(true);
				if (fm.isVisible() && !fm.isDetached()) {
					fm.reloadMaxData();
				}
				fm.setUpdated(false);
			}
		}
	}

	/**
	 * First step of the status chain: store the raw status, then ask the device for its type,
	 * whose reply arrives in receiveRetJBBTDeviceType.
	 */
	private void receiveRetDeviceStatus(byte[] data) {
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveRet : invalid argument");
			return;
		}
		mMaxApplication.updateDeviceStatusOnMaxApplication(data);
		// Fragments are not notified here; they are notified only after the type reply has set the
		// mode.
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetJBBTDeviceType, null);
	}

	private void receiveRetJBBTDeviceType(byte[] data) {
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveRet : invalid argument");
			return;
		}
		RetJBBTDeviceTypeData retJBBTDeviceTypeData = new RetJBBTDeviceTypeData(data);
		// Mode 1 when the device reports master or not jukebox mode, mode 2 otherwise. Example: a
		// device that is not master but is in jukebox mode gets mode 2. Fragments are then told to
		// reload with the new mode.
		if (retJBBTDeviceTypeData.isMaster() || retJBBTDeviceTypeData.isNotJukeBoxMode()) {
			mMaxApplication.setMode(1);
		}
		else {
			mMaxApplication.setMode(2);
		}

		//各リスナーに結果を通知
		this.notifyUpdateToFragment();
	}

	/**
	 * Each listener is tried newest first; the first to return true ends the search, and the
	 * activity's default handling runs only if none does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (IOnKeyDownFragmentActionListener actionListener : mOnKeyDownFragmentActionListeners) {
			if (actionListener.onKeyDownFragmentAction(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (IOnKeyDownFragmentActionListener actionListener : mOnKeyDownFragmentActionListeners) {
			if (actionListener != null) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs before any view or onKeyDown sees the event, so a listener returning true here
		// hides the key from the rest of the activity.
		for (IDispatchKeyEventFragmentActionListener actionListener : mDispatchKeyEventFragmentActionListeners) {
			if (actionListener.dispatchKeyEventFragmentAction(event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// ---------------------------------------------------------------------------------------------
	// Music Service
	// ---------------------------------------------------------------------------------------------
	public IMusicService getMusicService() {
		// Null until the binding connects and again after it drops, so callers must check before
		// use.
		return mMusicService;
	}

	/**
	 * Started by onCreate and stopped by onDestroy, which also unbinds first.
	 */
	private void startMusicService() {
		Intent service = new Intent(this, MusicService.class);
		startService(service);
	}

	private void stopMusicService() {
		Intent service = new Intent(this, MusicService.class);
		stopService(service);
	}

	/**
	 * Holds the service reference only while bound; a disconnect clears it so callers see null.
	 */
	private ServiceConnection mMusicServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder into an IMusicService proxy, so calls on it go to the service
			// and may throw.
			mMusicService = IMusicService.Stub.asInterface(service);
		}

	};

	/**
	 * The bound flag is set as soon as binding is requested, and doUnbindMusicService checks it to
	 * unbind only once.
	 */
	private void doBindMusicService() {
		bindService(new Intent(this, MusicService.class), mMusicServiceConnection, Context.BIND_AUTO_CREATE);
		mIsMusicBound = true;
	}

	/**
	 * Clearing the flag makes a second call do nothing.
	 */
	private void doUnbindMusicService() {
		if (mIsMusicBound) {
			unbindService(mMusicServiceConnection);
			mIsMusicBound = false;
		}
	}


	// ---------------------------------------------------------------------------------------------
	// Bluetooth Service
	// ---------------------------------------------------------------------------------------------
	private MaxBluetoothManagerService mBluetoothManagerService;

	/**
	 * Null until the binding connects and after it drops; fragments must check before sending
	 * commands.
	 */
	public MaxBluetoothManagerService getBluetoothManagerService() {
		return mBluetoothManagerService;
	}

	private void startBluetooshService() {
		Intent service = new Intent(this, MaxBluetoothManagerService.class);
		startService(service);
	}

	private void stopBluetoothService() {
		Intent service = new Intent(this, MaxBluetoothManagerService.class);
		stopService(service);
	}

	/**
	 * On disconnect the reference is cleared before listeners are told, so a listener reading
	 * getBluetoothManagerService during the callback gets null.
	 */
	private ServiceConnection mBluetoothConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothManagerService = null;
			for (IOnSerivceStatusChangedFragmentActionListener actionListener : mOnSerivceStatusChangedFragmentActionListeners) {
				actionListener.onSerivceStatusChangedFragmentAction(SERVICE_DISCONNECTED);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Expects the binder to be the service's local binder, so the service object is used
			// directly rather than through IPC.
			mBluetoothManagerService = ((MaxBluetoothManagerService.MaxBluetoothManagerServiceLocalBinder) service).getService();
			if (mBluetoothManagerService == null) {
				return;
			}
			// Listeners are installed only once a non-null service is obtained; every SPP reply
			// handler in this activity depends on these calls.
			mBluetoothManagerService.startReload();
			mBluetoothManagerService.setListener(mBluetoothManagerListener);
			mBluetoothManagerService.setMaxSppProtocolDeviceStatusListener(mMaxSppProtocolDeviceStatusListener);
			mBluetoothManagerService.setMaxSppProtocolJBBTDeviceTypeListener(mMaxSppProtocolJBBTDeviceTypeListener);
			mBluetoothManagerService.setMaxSppProtocolNotifyLatestConditionListener(maxSppProtocolNotifyLatestConditionListener);
			mBluetoothManagerService.setMaxSppProtocolNotifyBatteryStatusListener(maxSppProtocolNotifyBatteryStatusListener);
			mBluetoothManagerService.setMaxSppProtocolNotifyLatestConditionEndListener(maxSppProtocolNotifyLatestConditionEndListener);
			mBluetoothManagerService.setMaxSppProtocolBatteryStatOnOffListener(maxSppProtocolBatteryStatOnOffListener);
			mBluetoothManagerService.setMaxSppProtocolSetNotifyCommandOnOffListener(maxSppProtocolSetNotifyCommandOnOffListener);
			mBluetoothManagerService.setMaxSppProtocolNotifyMainUnitSettingListener(maxSppProtocolNotifyMainUnitSettingListener);
			// Fragments are told the service is ready only after all protocol listeners are in
			// place, so commands they send in response have their replies handled.
			for (IOnSerivceStatusChangedFragmentActionListener actionListener : mOnSerivceStatusChangedFragmentActionListeners) {
				actionListener.onSerivceStatusChangedFragmentAction(SERVICE_CONNECTED);
			}
			// If an SPP link already existed before binding, media buttons are routed right away
			// instead of waiting for the next resume.
			if(mBluetoothManagerService.isConnectedSpp()){
				mAudioManager.registerMediaButtonEventReceiver(new ComponentName(MainActivity.this.getPackageName(), RemoteControlReceiver.class.getName()));
			}
		}
	};

	/**
	 * Permissions checked on API 23 and above; only those not yet granted are requested.
	 */
	String[] mPermissions =
	{
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * The flag is set as soon as binding is requested, so doUnbindBluetoothService unbinds even if
	 * the connection never completed.
	 */
	private void doBindBluetoothService() {
		bindService(new Intent(this, MaxBluetoothManagerService.class), mBluetoothConnection, Context.BIND_AUTO_CREATE);
		mIsBluetoothBound = true;
	}

	/**
	 * If the service is connected, SPP is disconnected and its listeners removed before unbinding,
	 * so no reply arrives after the activity is gone.
	 */
	private void doUnbindBluetoothService() {

		if (mIsBluetoothBound) {
			if (mBluetoothManagerService != null) {
				//Bluetooth Spp切断
				mBluetoothManagerService.disconnectSpp();
				mBluetoothManagerService.deleteListener();
			}
			// Clearing the flag after unbinding makes a repeated call do nothing.
			unbindService(mBluetoothConnection);
			mIsBluetoothBound = false;
		}
	}

	// Bluetooth Service callbacks
	private BluetoothManagerService.BluetoothManagerListener mBluetoothManagerListener = new BluetoothManagerService.BluetoothManagerListener() {

		// Maps the A2DP connect result to BLUETOOTH_A2DP_CONNECT_SUCCEEDED or
		// BLUETOOTH_A2DP_CONNECT_FAILED for every Bluetooth listener.
		@Override
		public void onFinishConnect(boolean isConnectSuccess) {
			int resultCode = !isConnectSuccess ? BLUETOOTH_A2DP_CONNECT_FAILED : BLUETOOTH_A2DP_CONNECT_SUCCEEDED;
			for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
				actionListener.onBluetoothStatusChangedFragmentAction(resultCode, null);
			}
		}

		@Override
		public void onGetStateA2dp(BluetoothInfoData[] bluetoothInfoDatas, String generatingDeviceAddress, String generatorDeviceAddress) {
			// Only events about the chosen target device are passed on; without a target, every
			// A2DP state callback is ignored.
			if (mTargetDevice != null) {
				if (generatingDeviceAddress != null && generatingDeviceAddress.equals(mTargetDevice.getAddress())) {
					for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
						actionListener.onBluetoothStatusChangedFragmentAction(BLUETOOTH_A2DP_CONNECTED, null);
					}
				}
				// Checked independently of the previous test, so if both addresses equal the
				// target, listeners get CONNECTED followed by DISCONNECTED.
				if (generatorDeviceAddress != null && generatorDeviceAddress.equals(mTargetDevice.getAddress())) {
					for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
						actionListener.onBluetoothStatusChangedFragmentAction(BLUETOOTH_A2DP_DISCONNECTED, null);
					}
				}
			}

		}

		@Override
		public void onFinishConnectSpp(boolean isConnectSuccess) {
			int resultCode;
			// On success media buttons are routed before listeners hear the result, so a listener
			// that starts playback already has button control.
			if (isConnectSuccess) {
				resultCode = BLUETOOTH_SPP_CONNECT_SUCCEEDED;
				onBluetoothSppConnectCommon();
			}
			else {
				resultCode = BLUETOOTH_SPP_CONNECT_FAILED;
			}

			for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
				actionListener.onBluetoothStatusChangedFragmentAction(resultCode, null);
			}
		}

		// Any state other than 0 is ignored. On disconnect media routing is removed and playback
		// stopped before listeners are told.
		@Override
		public void onGetStateSpp(int state) {
			// 0: SPP disconnected
			if (state == 0) {
				onBluetoothSppDisconnectCommon();
				for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
					actionListener.onBluetoothStatusChangedFragmentAction(BLUETOOTH_SPP_DISCONNECTED, null);
				}
			}
		}

		@Override
		public void onEnableStateChanged(boolean isEnableBluetooth) {
		}

		@Override
		public void onBondStateChanged(boolean isBonded, BluetoothDevice device) {
			// Both outcomes carry the device whose bond state changed, so listeners can tell which
			// device it was.
			if (isBonded) {
				for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
					actionListener.onBluetoothStatusChangedFragmentAction(BLUETOOTH_BOND_SUCCEEDED, device);
				}
			}
			else {
				for (IOnBluetoothStatusChangedFragmentActionListener actionListener : mOnBluetoothStatusChangedFragmentActionListeners) {
					actionListener.onBluetoothStatusChangedFragmentAction(BLUETOOTH_BOND_FAILED, device);
				}
			}
		}

	};

	// ---------------------------------------------------------------------------------------------
	// NFC
	// ---------------------------------------------------------------------------------------------

	private void setForegroundDispatch() {
		// The default adapter is null on devices without NFC, and callForegroundDispatch checks
		// for that.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		Intent intent = new Intent(getApplicationContext(), SmartGemini.class);
		// NFC intents caught while this activity is in front are delivered to SmartGemini instead
		// of going through the normal dispatch.
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		// Catches NDEF messages whose MIME type is the Bluetooth out-of-band pairing type.
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			filter.addDataType("application/vnd.bluetooth.ep.oob");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		mFilters = new IntentFilter[] {
			filter
		};

		// A tag matches if it supports every technology in any one inner array, so a tag with NfcB
		// or with NfcF is enough.
		mTechLists = new String[][] {
			new String[] {
				NfcB.class.getName()
			},
			new String[] {
				NfcF.class.getName()
			}
		};
	}

	private void callForegroundDispatch() {
		// Dispatch is enabled only when NFC is present and switched on; otherwise tags are handled
		// by normal system dispatch.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	//----------------------------------------------------------------------------------------------
	//	AlertDialogListener
	//----------------------------------------------------------------------------------------------
	

	@Override
	public void onClickAlertDialogPositive(String tag) {
		// Other dialog tags are ignored, so only the terminate dialog's positive button closes the
		// activity.
		if (tag.equals(TAG_TERMINATE_DIALOG)) {
			finish();
		}
	}

	@Override
	public void onClickAlertDialogList(String tag, int which) {
	}

	@Override
	public void onClickAlertDialogNegative(String tag) {
	}
	
	// ---------------------------------------------------------------------------------------------
	// common function
	// ---------------------------------------------------------------------------------------------
	
	public boolean isVisibleDeviceList(){
		// False when the list fragment has not been created or is not on screen.
		if(mDeviceListFragment == null){
			return false;
		}
		if(mDeviceListFragment.isVisible()){
			return true;
		}else{
			return false;
		}
	}
	
	
	public void showTerminateDialog(){
		// Shown under TAG_TERMINATE_DIALOG so that choosing its positive button calls finish in
		// onClickAlertDialogPositive.
		AlertDialogFragment newFragment = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_exit_application), 1, null);
		newFragment.show(getSupportFragmentManager(), TAG_TERMINATE_DIALOG);
	}

	/**
	 * The receiver is identified by package and class name, so the matching unregister uses an
	 * equal ComponentName.
	 */
	private void onBluetoothSppConnectCommon(){
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this.getPackageName(), RemoteControlReceiver.class.getName()));
	}

	/**
	 * Besides dropping media button routing, it stops any playing track and clears the playing id,
	 * because the speaker link is gone; failures from the music service are only logged.
	 */
	private void onBluetoothSppDisconnectCommon(){
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.getPackageName(), RemoteControlReceiver.class.getName()));
		try{
			if(mMusicService != null && mMusicService.isPlaying()){
				mMusicService.stop();
				Defines.setNewPlayingId(null);
			}
		}
		catch (Exception e) {
			MyLog.i(DEBUG, TAG, "onBluetoothSppDisconnectCommon:", e);
		}

	}
	
	
	// 必要なパーミッションがあるかどうかを確認する。
	// 無い場合は、パーミッション画面を表示する。
	private boolean CheckPermission()
	{
		// Collects only permissions not yet granted and asks for them in one request; returns true
		// only when nothing was missing.
		List<String> listPermissionsNeeded = new ArrayList<>();

		for (String p:mPermissions)
		{
			int result = ContextCompat.checkSelfPermission(this, p);
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				listPermissionsNeeded.add(p);
			}
		}

		// The request is answered asynchronously through onRequestPermissionsResult with
		// MULTIPLE_PERMISSIONS as the code.
		if (!listPermissionsNeeded.isEmpty())
		{
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the code used by CheckPermission is matched, and the grant results change no state
		// here.
		switch (requestCode)
		{
			case MULTIPLE_PERMISSIONS:
			{
				if (grantResults.length > 0)
				{
					int permissionResult = grantResults[0];
					return;
				}
			}
		}
	}
	/**
	 * Ends the task's activities where supported, falling back to finishing only this activity on
	 * older versions.
	 */
	private void CloseNow()
	{
		// From Android 4.1, finishAffinity finishes this activity and the activities below it in
		// the task that share its affinity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// 4.1 higher
			finishAffinity();
		}
		else
		{
			// 4.1 lower
			finish();
		}
	}

}
