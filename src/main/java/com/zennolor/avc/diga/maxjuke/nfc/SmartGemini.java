/*
 * Reads an NFC tag, or takes a MAC address from the "AppMac" intent extra, checks that the tag
 * holds the expected scheme, type and category data, and turns it into a Bluetooth MAC address
 * that then drives a bound Bluetooth manager service. Control runs onCreate →
 * checkHard/doBindBluetoothService → startTagDetection → onStatusReceived → onTagDetected →
 * onMacDetected. From there it goes to connectBluetooth, or to a disconnect-polling timer when the
 * device is already connected. Service callbacks act only when mBluetoothProcessingState matches
 * the stage they answer. mMacAddress, mNfcMode and mBluetoothManagerService are shared across
 * main-thread callbacks and Timer threads, and doFinish ends every path.
 */
package com.zennolor.avc.diga.maxjuke.nfc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.felicanetworks.mfc.FelicaException;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.BluetoothInfoData;
import com.zennolor.avc.diga.maxjuke.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.gemini.NfcWrapper;
import com.zennolor.gemini.RfidStatusException;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*
 *  NFCタッチのActivity
 */

public class SmartGemini extends Activity implements NfcWrapper.StatusListener, BluetoothManagerService.BluetoothManagerListener {

	private static final String LOG_TAG_NFC = "NFC-Bluetooth_NFC";
	private static final String LOG_TAG_BLUETOOTH = "NFC-Bluetooth_Bluetooth";

	/**
	 * These flags are passed as the first argument of each MyLog call. START and END use DEBUG_T,
	 * MES uses DEBUG_I, and the other log lines use DEBUG_D.
	 */
	private static final boolean DEBUG_T = false;
	private static final boolean DEBUG_TD = false;
	private static final boolean DEBUG_D = false;
	private static final boolean DEBUG_I = false;
	
	/* NFCモード (0:使用不可 1:NFC 2:FeliCa) */
	protected int mNfcMode = 0;
	
	/**
	 * Holds the last toast shown with switchFlag true, so showToast can cancel it before showing
	 * the next one.
	 */
	private Toast mToast = null;
	protected Handler mHandler;
    
    /**
     * Each Bluetooth callback returns early unless the state matches the stage it belongs to:
     * ENABLING, PAIRING or CONNECTING.
     */
    private enum BluetoothProcessingState {NONE, ENABLING, PAIRING, CONNECTING};

	/**
	 * Lets the inner ServiceConnection and the TimerTasks register this activity as the listener
	 * and call finish on it.
	 */
	private SmartGemini mActivity = this;
	private BluetoothProcessingState mBluetoothProcessingState = BluetoothProcessingState.NONE;//Bluetooth接続状態確認用

	//V3レコードのリスト
	private static final int REQUEST_BLUETOOTH_ENABLE = 20;
	private static final String SCHEME_PANA_POSTER_1 = "panasonic.jp/pss/avc/audio/?ac=00";
	private static final String SCHEME_PANA_POSTER_2 = "panasonic.jp/pss/avc/audio/?ac=01";
	/**
	 * Spells the MIME type that isBtsspTag searches for in the first payload read.
	 */
	private static final byte[] RECORD_TYPE_BTSSP = {'a','p','p','l','i','c','a','t','i','o','n','/','v','n','d','.','b','l','u','e','t','o','o','t','h','.','e','p','.','o','o','b'};
	/**
	 * Ten bytes of device name are copied from offset MAX_DEVICENAME_POSTION (13) of the 32-byte
	 * read at 0x30, so they cover offsets 13 to 22.
	 */
	private static final int MAX_DEVICENAME_SIZE = 10;
	//MAX
	private static final String AVC_CATEGORY_ID_STRING_1 = "SC-0001";
	private static final String AVC_CATEGORY_ID_STRING_2 = "SC-0002";
	private static final String AVC_CATEGORY_ID_STRING_3 = "SC-0003";
	private static final int MAC_ADDR = 0x00b0;
	private static final int MAC_ADDR_BTSSP = 0x0030;
	/**
	 * The six MAC bytes start at this offset (5) in the 32-byte read, so they cover offsets 5 to
	 * 10.
	 */
	private static final int MAC_ADDR_BTSSP_OFFSET = 0x0005;
	private static final int MAX_DEVICENAME_POSTION = 0x000d;
	
	/**
	 * isGemini accepts only these two values at offset AVC_CHECK_TYPE_OFFS of its 64-byte read.
	 */
	private static final byte AVC_TYPE_1 = 0x0c;
	private static final byte AVC_TYPE_2 = 0x0d;
	/**
	 * writeTimeWithTunnelMode writes its 16 bytes to this address.
	 */
	private static final int TIME_ADDR = 0x4000;  //Block 1024
	private static final int BLOCK1_ADDR = 0x0010;  //Block 1
	private static final int BEFORE_MAC_SIZE = 6;
	private static final int TIME_SIZE = 16;
	private static final int AVC_CONNECT_ID_SIZE = 20;
	/**
	 * Both offsets are relative to DataAddrTop: byte 48 is the type, and characters 16 to 35 are
	 * the connect id.
	 */
	private static final int AVC_CHECK_TYPE_OFFS = 48;
	private static final int AVC_CHECK_CONNECT_ID_OFFS = 16;

	private NfcWrapper mNfcWrapper;
		
	protected String mMacAddress;
	/* Bluetooth */
	private BluetoothManagerService mBluetoothManagerService;
	/**
	 * Ticks every 10 ms until the service is bound or about 100 attempts have passed.
	 */
	private Timer mBluetoothServiceWait;
	/**
	 * Polls A2DP every 500 ms after a disconnect request; it is cancelled by its own task.
	 */
	private Timer mBluetoothDisconnectTimer;//MAXで使うのはdisconnect時
	private BluetoothConnection mBluetoothConnection;

	/**
	 * Set when the first pairing attempt starts and reset to 0 on success or timeout, so retries
	 * measure from the first attempt.
	 */
	private long mPairingStartTime;
	private Timer mPairingRetryTimer;
    /**
     * Value in milliseconds, compared with System.currentTimeMillis differences.
     */
    private static final int BT_PAIRING_TIMEOUT = 10000;//Bluetooth Pairingのタイムアウト時間

	/**
	 * Either takes the MAC from the intent and jumps straight to onMacDetected, or probes NFC and
	 * starts tag detection only when checkHard has set mode 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// タイトルバーを非表示にする
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Created on the main thread; showPostToast posts through it, so toasts requested from
		// Timer threads still show on the UI thread.
		mHandler = new Handler();

		mBluetoothConnection = null;
		mMacAddress = null;
		mToast = null;
		mPairingStartTime = 0;
		
		START();

		//NFCWrapper初期化
		mNfcWrapper = new NfcWrapper(this);
		// The listener is registered statically, so onStatusReceived receives tag-detection and
		// FeliCa status codes for this activity.
		NfcWrapper.setStatusListener(this);

		mNfcMode = 0;

		//MACアドレスが取れているか
		String mSmartMac = null;
		// Expected as exactly 12 characters, for example "a1b2c3d4e5f6", which becomes
		// "A1:B2:C3:D4:E5:F6".
		mSmartMac = getIntent().getStringExtra("AppMac");//NFCアプリからのIntent引数
		if(mSmartMac != null) {
			//NFCアプリ側でMACとれてればMACを引数で取得
			MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "SmartApp get MAC:" + mSmartMac);
			mMacAddress = changeByteToMacString(mSmartMac);
			// A malformed extra finishes at once, but super.onCreate must still run before
			// returning, because Activity requires it.
			if(mMacAddress == null) {
				doFinish();
				super.onCreate(savedInstanceState);
				return;
			}
			showToast("MAC Address<" + mMacAddress + ">", false);
			// Binding completes later on the main thread, so at this point the service is still
			// null and onMacDetected starts the polling wait.
			doBindBluetoothService();
			onMacDetected();
		} else {
			//どのハードが使えるかチェック
			checkHard();
			//Bluetoothサービスに接続
			doBindBluetoothService();
			
			//TagDetection実行
			if (mNfcMode == 1) {
				// Mode 2 (FeliCa) is never set here; it arrives later through status 20 in
				// onStatusReceived.
				startTagDetection();
			}
		}

		END();
		super.onCreate(savedInstanceState);
	}
	
	protected void checkHard(){
		// A return of 10 selects mode 1; any other value leaves mNfcMode at 0, which disables the
		// NFC pause, disconnect and tunnel-write steps.
		if(mNfcWrapper.checkNfcAvailability(false) == 10) {
			mNfcMode = 1;
			showToast("NFC use OK", false);
		}
	}
	
	/**
	 * Any new intent delivered while this activity is running simply ends it.
	 */
	@Override

    public void onNewIntent(Intent intent) {
		START();
		doFinish();
		END();
	}

	@Override
	protected void onResume() {
		START();
		super.onResume();
		
		// The static listener is set again on each resume before the wrapper gets the resume
		// event.
		NfcWrapper.setStatusListener(this);
		mNfcWrapper.dispatchOnResume(this);

		// In NFC mode, the launching intent is forwarded to the wrapper only if it carries an
		// action.
		if (mNfcMode == 1) {
			Intent intent = getIntent();
			if (intent.getAction() != null && mNfcWrapper != null) {
				mNfcWrapper.dispatchOnNewIntent(intent);
			}
		}
		END();
	}

	@Override
	protected void onPause() {
		super.onPause();
		START();

		
		// NFC使用不可能の場合はパスする
		if(mNfcMode != 0) {
			mNfcWrapper.dispatchOnPause(this);
		}
			
		END();
	}

	@Override
    protected void onDestroy() {
		START();
		
		// This does nothing if doFinish already unbound, because doUnbindBluetoothService checks
		// mBluetoothConnection.
		doUnbindBluetoothService();
		
		END();
		super.onDestroy();
	}

	/**
	 * Clearing mMacAddress makes any later connectBluetooth call, for example from a pending retry
	 * timer, return at once. This method is also called from Timer threads.
	 */
	protected void doFinish() {
		START();

		//アクティビティの終了
		mMacAddress = null;
		doUnbindBluetoothService();
		nfcDisconnect();
		MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "Felica disconect End");
		mActivity.finish();

		END();
	}
	
	/**
	 * mBluetoothConnection acts as the "bound" flag, so repeated calls bind only once. Binding
	 * goes through the application context, which is why unbinding uses getApplication() too.
	 */
	private void doBindBluetoothService() {
		//Bluetoothサービスに接続
		if(mBluetoothConnection == null){
			START();
			Intent intent = new Intent(this, MaxBluetoothManagerService.class);
			
			mBluetoothConnection = new BluetoothConnection();
			getApplication().bindService(intent, mBluetoothConnection, Context.BIND_AUTO_CREATE);
			END();
		}
	}

	/**
	 * The service listener is removed first so no more callbacks reach this activity; the field is
	 * then nulled, which makes the method safe to call twice.
	 */
	private void doUnbindBluetoothService() {
		// Bluetooth Service終了処理
		if(mBluetoothConnection != null){
			START();
			mBluetoothConnection.closeService();
			getApplication().unbindService(mBluetoothConnection);
			mBluetoothConnection = null;
			END();
		}	
	}
	
	/**
	 * Publishes the bound service into mBluetoothManagerService, which
	 * connectPollingBluetoothService polls.
	 */
	private class BluetoothConnection implements ServiceConnection{

		public void closeService(){
			if (mBluetoothManagerService != null){
				START();
				mBluetoothManagerService.deleteListener();
				mBluetoothManagerService = null;
				END();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			START();
			closeService();
			END();
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			START();
			MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "onServiceConnect");
			// サービスとのコネクション確立
			mBluetoothManagerService = ((MaxBluetoothManagerService.MaxBluetoothManagerServiceLocalBinder)binder).getService();
			mBluetoothManagerService.setListener(mActivity);
			END();
		}
	}
	
	/* コールバック */
	@Override
	public void onEnableStateChanged(boolean result) {
		MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "### " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result);
		if(mBluetoothProcessingState != BluetoothProcessingState.ENABLING)
			return;

		if(result) {
			connectBluetooth();
		} else {
			showPostToast(getString(R.string.ms_B_1_error), true);//ERR が返ってきた時
			doFinish();
		}
	}

	@Override
	public void onBondStateChanged(boolean result, BluetoothDevice device) {
		START();
		MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "### " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result + " device = " + device.getAddress());
		if(mBluetoothProcessingState != BluetoothProcessingState.PAIRING)
			return;

		String deviceAddress = device.getAddress();
		if(!deviceAddress.equals(mMacAddress))
			return;

		mToast.cancel();
		if(result) {
			connectBluetooth();
		} else {
			// A failed bond within 10 s of the first attempt schedules another createBond through
			// setPairingRetryTimer instead of failing.
			if(!isOverPairingTimeout(mPairingStartTime)) {
				setPairingRetryTimer();
				return;
			}

			//タイムアウトしたらエラー終了
			mPairingStartTime = 0;
			showPostToast(getString(R.string.ms_B_3_error), true);
			doFinish();
		}
		END();
	}

	/**
	 * Example: with startTime 1000 and a current time of 11000, the difference is 10000, which is
	 * at least 10000, so it returns true. With startTime 0 the whole epoch time is the difference,
	 * so it also returns true.
	 */
	boolean isOverPairingTimeout(long startTime) {
		boolean ret = false;

		if((System.currentTimeMillis() - startTime) >= BT_PAIRING_TIMEOUT)
			ret = true;

		return ret;
	}

	@Override
	public void onGetStateSpp(int state) {}

	@Override
	public void onFinishConnectSpp(boolean result) {}

	@Override
	public void onGetStateA2dp(BluetoothInfoData[] a2dpList, String mac, String state0) {
	}

	@Override
	public void onFinishConnect(boolean result) {
		START();
		MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "###  A2DP Finsh " + Thread.currentThread().getStackTrace()[2].getMethodName() + " result = " + result);

		if(mBluetoothProcessingState != BluetoothProcessingState.CONNECTING) {
			doFinish();
			return;
		}

		if(!result) {//エラー
			showPostToast(getString(R.string.ms_B_6_error), true);
		} else {
			showPostToast(getString(R.string.ms_B_5_state_connected), true);
		}

		doFinish();
		END();
	}

	@Override
	public void onStatusReceived(int status) {
		START();

		MES(Integer.toHexString(status));

		// Any status other than the two handled codes shows an NFC error and finishes.
		switch (status) {
		case 0://タグ検出
			MyLog.i(false, LOG_TAG_NFC, "Detected tag!!");
			showToast(getString(R.string.ms_A_2_state_nfc), true);
			onTagDetected();
			break;
		case 20://FeliCa使用可
			showToast("FeliCa use OK", false);
			mNfcMode = 2;
			break;
		default:
			showToast(getString(R.string.ms_A_1_error), true);
			doFinish();
			break;
		}

		END();
	}

	/**
	 * Writes a fixed 16-byte pattern to TIME_ADDR. Exceptions are handled here and not rethrown,
	 * so onMacDetected continues whether or not the write succeeded.
	 */
	private void writeTimeWithTunnelMode () {
		byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 
						0x09, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16};
		try {
			mNfcWrapper.transmitWriteCommand(TIME_ADDR, data, 5);
		} catch (RfidStatusException e) {
			handleRfidStatusException(e);
		} catch (IOException e) {
			handleIOException(e);
		} catch (FelicaException e) {
			handleFelicaException(e);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
	}
	
	/**
	 * Reads 64 bytes at DataAddrTop. Both checks must pass: the type byte must equal one of the
	 * two AVC types, and the connect-id slice must contain one of the three category ids. Read
	 * errors propagate to the handlers in onTagDetected.
	 */
	private boolean isGemini(int DataAddrTop) throws Exception {
		byte[] tArray = mNfcWrapper.transceiveReadCommand(DataAddrTop, 64, 4);
		
		byte check_type = tArray[AVC_CHECK_TYPE_OFFS];                         // TYPEを比較
		String check_connectId = new String(tArray).subSequence(AVC_CHECK_CONNECT_ID_OFFS, 
												AVC_CHECK_CONNECT_ID_OFFS+AVC_CONNECT_ID_SIZE).toString();  // 認識用コードを比較
		boolean isnt_avc = false;
		if(((check_type != AVC_TYPE_1)&&(check_type != AVC_TYPE_2)))
		{
			showToast(getString(R.string.ms_A_7_error), true);
			MyLog.d(DEBUG_D, LOG_TAG_NFC, "err = Type");
			isnt_avc = true;
		} else if(!check_connectId.matches(".*"+AVC_CATEGORY_ID_STRING_1+".*") && 
				!check_connectId.matches(".*"+AVC_CATEGORY_ID_STRING_2+".*") &&
				!check_connectId.matches(".*"+AVC_CATEGORY_ID_STRING_3+".*")) {
			showToast(getString(R.string.ms_A_7_error), true);
			MyLog.d(DEBUG_D, LOG_TAG_NFC, "err = AVC_CATEGORY ID");
			isnt_avc = true;
		}

		MyLog.d(DEBUG_D, LOG_TAG_NFC, "-------------------------Check End : " + !isnt_avc);

		return !isnt_avc;//返り値は見つかったらtrue
	}
	
	/**
	 * True when the decoded payload contains either poster scheme string anywhere.
	 */
	private boolean isPanaScheme(byte[] payload) {
		String message = new String(payload);
		int index1 = message.indexOf(SCHEME_PANA_POSTER_1);
		int index2 = message.indexOf(SCHEME_PANA_POSTER_2);
		return index1 != -1 || index2 != -1;
	}

	/**
	 * True when the MIME type string appears anywhere in the decoded payload.
	 */
	private boolean isBtsspTag(byte[] payload) {
		String message = new String(payload);
		int index = message.indexOf(new String(RECORD_TYPE_BTSSP));
		return index != -1;
	}

	private void onTagDetected() {
		// Cleared first so that only the BTSSP branch below can supply an address.
		mMacAddress = null;

		START();

		try {		
			// Reads the 16-byte header, whose bytes 3 and 4 hold the block address, and the next
			// 48 bytes, which are searched for the record type and scheme.
			byte[] tArray = mNfcWrapper.transceiveReadCommand(0, 16, 4);
			byte[] payload = mNfcWrapper.transceiveReadCommand(16, 48, 4);

			boolean isBtssp = isBtsspTag(payload);
			if (isBtssp) {
				//payloadの位置を再計算する
				int payloadIndex = payload[1] + 19 + payload[2];//現在の読み込み場所、payload(mime)
				payload = mNfcWrapper.transceiveReadCommand(payloadIndex, 48, 4);
			}

			if(!isPanaScheme(payload)) {
				nfcDisconnect();
				showToast(getString(R.string.ms_A_7_error), true);
				doFinish();
				return;
			}

			//NFCTagTouchとしてあげるブロックアドレスの算出
			//ブロックアドレスは、上位8bit*256 + 下位8bit
			int BLOCK_ADDR = (tArray[3] << 8) + (tArray[4] & 0xFF);
			//アドレスに変換(1 block = 16 byte)
			int DataAddrTop = (BLOCK_ADDR + 1) * 16;
			if(!isGemini(DataAddrTop)) {
				nfcDisconnect();
				showToast(getString(R.string.ms_A_7_error), true);
				doFinish();
				return;
			}

			if(isBtssp) {
				//BTSSP MACアドレス取得
				//deviceNameまでカバーできるように、32byte分読み込み
				int macAddressPoint = 0x30;
				// A single 32-byte read from 0x30 covers both the MAC bytes (offsets 5 to 10) and
				// the device name (offsets 13 to 22).
				tArray = mNfcWrapper.transceiveReadCommand(macAddressPoint, 32, 4);
				byte[] data;

				//deviceName部分抜き出し
				data = new byte[MAX_DEVICENAME_SIZE];
				System.arraycopy(tArray, MAX_DEVICENAME_POSTION, data, 0, MAX_DEVICENAME_SIZE);

				String deviveName=new String(data);
				boolean isSuccess = false;
				showToast("DeviceName <" + deviveName + ">", false);

				// The name passes if it contains any prefix from MaxApplication.PREFIX_MAX_DEVICE.
				for(String prefix_device : MaxApplication.PREFIX_MAX_DEVICE){//MAXに含まれるか調べる
					int check_index = deviveName.indexOf(prefix_device);
					if(check_index != -1){
						isSuccess = true;
						break;
					}
				}
				if(!isSuccess){
					nfcDisconnect();
					showToast(getString(R.string.ms_A_7_error), true);
					doFinish();
					return;
				}

				//connect用のmacアドレスはlittle-endian→big-endian の変換を行う
				byte[] tmp = new byte[BEFORE_MAC_SIZE];
				for(int i = 0; i < BEFORE_MAC_SIZE; i++){
					tmp[5-i] = tArray[i+MAC_ADDR_BTSSP_OFFSET];
				}
				MyLog.d(DEBUG_D, LOG_TAG_NFC, NfcWrapper.toHexString(tmp));
				mMacAddress = changeByteToMacString(tmp);
			}

			// A tag that is not BTSSP reaches here with mMacAddress still null, so it ends with
			// the error toast.
			if(mMacAddress == null){
				nfcDisconnect();
				showToast(getString(R.string.ms_A_7_error), true);
				doFinish();
				return;
			}

			showToast("MAC Address<" + mMacAddress + ">", false);//ここまで来たら，connectできる(Bluetooth)
			onMacDetected();
		} catch (RfidStatusException e) {
			handleRfidStatusException(e);
			nfcDisconnect();
			showToast(getString(R.string.ms_A_3_error), true);
			doFinish();
		} catch (IOException e) {
			handleIOException(e);
			nfcDisconnect();
			showToast(getString(R.string.ms_A_4_error), true);
			doFinish();
		} catch (FelicaException e) {
			handleFelicaException(e);
			nfcDisconnect();
			showToast(getString(R.string.ms_A_5_error), true);
			doFinish();
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
			nfcDisconnect();
			showToast(getString(R.string.ms_A_6_error), true);
			doFinish();
		}

		END();
	}

	private void nfcDisconnect() {
		// Skipped in mode 0 because NFC was never started.
		if(mNfcWrapper != null && mNfcMode != 0){
			START();
			mNfcWrapper.disconnect();
			END();
		}
	}
	
	/**
	 * May be re-entered on the Timer thread through onConnectBluetoothService once the service is
	 * bound. An already-connected device is disconnected in NFC mode, but is simply reported as
	 * connected when the MAC came from the intent.
	 */
	private void onMacDetected() {
		START();
		
		if(!connectPollingBluetoothService()) {
			return;
		}

		boolean connect_now = mBluetoothManagerService.isConnectedA2dp(mMacAddress);
		// 接続状態確立後の処理
		MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "Now connect = " + connect_now);
		
		if(mNfcMode != 0) {
			MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "WriteTunnelMode");
			writeTimeWithTunnelMode();
			if(connect_now)
				mBluetoothManagerService.disconnect(mMacAddress);
		} else if(connect_now) {
			showPostToast(getString(R.string.ms_B_5_state_connected), true);
			doFinish();
			return;
		}
		
		if(connect_now) {
			showPostToast(getString(R.string.ms_B_9_state_disconnecting), true);
			
			mBluetoothDisconnectTimer = new Timer();
            // Worked trace: the countdown starts at 3000 and drops by 500 per tick, so with no
            // disconnect seen the task finishes on the seventh tick, about 3 s in. The first
            // detected disconnect resets the countdown to 5000 once. A null service forces an
            // immediate finish with the error toast.
            final TimerTask obj = new TimerTask() {
            	private int mmRetrytime = 3000; // タイムアウトを3秒に設定
            	private boolean mmDisconnected = false; // 切断されたかどうか

				@Override
				public void run() {

					//サービスが解放されている場合は次の処理を行わない
					if(mBluetoothManagerService == null) {
						mmRetrytime = 0;
						mmDisconnected = false;
					} else if (mBluetoothManagerService.isDisconnectedA2dp(mMacAddress)) {
						//切断を検出したら待ち時間を5秒にし直す
						if(!mmDisconnected) {
							mmRetrytime = 5000;
						}
						mmDisconnected = true;
					}

					if(mmRetrytime <= 0){
                		//表示切替
                		// [1][disconnectedの場合]
                		if(mmDisconnected){
                			//再度切断状態を確認
                			if(mBluetoothManagerService.isDisconnectedA2dp(mMacAddress))
                				showPostToast(getString(R.string.ms_B_7_state_disconnected), true);
                		}
                		// [2]Timeoutで本当にConnectedの場合
                		else {
                			//TimeoutでA2DP接続を検出ということで、想定ではあり得ない現象ということ
                			showPostToast(getString(R.string.ms_B_8_error), true);
                		}

                		doFinish();
                		mBluetoothDisconnectTimer.cancel();
                		mBluetoothDisconnectTimer = null;
                		return;
					}
					mmRetrytime -= 500;
				}
			};
			// The first check runs at once, then repeats every 500 ms.
			mBluetoothDisconnectTimer.schedule(obj, 0, 500);//500msec間隔でA2DPの切断状態を確認
				

		} else {
			// The connection is queried again rather than reusing connect_now before choosing
			// between reporting "connected" and connecting.
			if(mBluetoothManagerService.isConnectedA2dp(mMacAddress)) {//接続済みシナリオ
				showPostToast(getString(R.string.ms_B_5_state_connected), true);
				doFinish();
			} else {//接続シナリオ
				MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "MAC Bluetooth Connect!!");
				connectBluetooth();
			}
		}
		END();
	}

	/**
	 * Returns true when the service is already bound. Otherwise it starts a 10 ms polling timer
	 * and returns false, and onConnectBluetoothService resumes the flow once the service appears
	 * or after more than 100 attempts (about one second).
	 */
	private boolean connectPollingBluetoothService() {
		if(mBluetoothManagerService == null) {
			mBluetoothServiceWait = new Timer();
			final TimerTask obj = new TimerTask() {
				int attempts = 0;

				public void run() {
					if(mBluetoothManagerService != null || attempts > 100) {
						mBluetoothServiceWait.cancel();
						mBluetoothServiceWait = null;
						onConnectBluetoothService();
					}
					attempts++;
				}
			};
			mBluetoothServiceWait.schedule(obj, 0,10);//10msec間隔でBluetoothサービスの接続を待つ
			return false;
		}

		return true;
	}

	/**
	 * Runs on the polling Timer's thread and finishes when the service never arrived.
	 */
	private void onConnectBluetoothService() {
		START();
		if(mBluetoothManagerService != null)
			onMacDetected();
		else
			doFinish();//Bluetoothサービスが起動できなかったとき
		END();
	}

	/**
	 * Runs in three stages, and each call advances at most one of them: turn Bluetooth on, bond
	 * with the device, then connect A2DP. Callbacks and retry timers call it again to move
	 * forward.
	 */
	public void connectBluetooth() {
		START();

		if(mMacAddress == null) return;

		if(!mBluetoothManagerService.isEnabledBluetooth()) {
			// On API 33 and newer, the user is asked through the system enable dialog; older
			// versions ask the service to enable Bluetooth directly. Both set ENABLING so that
			// onEnableStateChanged continues the flow.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mBluetoothProcessingState = BluetoothProcessingState.ENABLING;
				Intent btenable_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(btenable_intent, REQUEST_BLUETOOTH_ENABLE);
			} else {
				mBluetoothProcessingState = BluetoothProcessingState.ENABLING;
				MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "Bluetooth Enable");
				mBluetoothManagerService.enableBluetooth();
			}
		} else if(!mBluetoothManagerService.hasBondedDevice(mMacAddress)) {
			mBluetoothProcessingState = BluetoothProcessingState.PAIRING;
			showPostToast(getString(R.string.ms_B_2_state_pairing), true);
			MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "Pairing Start");
			// Only the first attempt stamps the start time, so retries share one 10 s window.
			if(mPairingStartTime == 0)
				mPairingStartTime = System.currentTimeMillis();
			if(!mBluetoothManagerService.createBondDevice(mMacAddress))
				setPairingRetryTimer();
		} else {
			mPairingStartTime = 0;
			// A device that is bonded but not disconnected is reported as an error instead of
			// being connected again.
			if(!mBluetoothManagerService.isDisconnectedA2dp(mMacAddress)) {
				mBluetoothProcessingState = BluetoothProcessingState.NONE;
				showPostToast(getString(R.string.ms_B_6_error), true);
				doFinish();
			} else {
				showPostToast(getString(R.string.ms_B_4_state_connecting), true);
				mBluetoothProcessingState = BluetoothProcessingState.CONNECTING;
				MyLog.d(DEBUG_D, LOG_TAG_BLUETOOTH, "Connect A2DP");
				mBluetoothManagerService.connect(mMacAddress);
			}
		}

		END();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_BLUETOOTH_ENABLE:
			if(resultCode != Activity.RESULT_OK)
				doFinish();
				break;
			default:
				break;
		}
	}

	/**
	 * The task cancels its own timer on its first run, so despite the 100 ms period it performs
	 * one immediate check: either a timeout error with finish, or one connectBluetooth retry.
	 */
	private void setPairingRetryTimer() {
		mPairingRetryTimer = new Timer();

		final TimerTask obj = new TimerTask() {
			public void run() {
				if(isOverPairingTimeout(mPairingStartTime)) {
					showPostToast(getString(R.string.ms_B_3_error), true);
					mPairingRetryTimer.cancel();
					mPairingRetryTimer = null;
					doFinish();
				} else {
					mPairingRetryTimer.cancel();
					mPairingRetryTimer = null;
					connectBluetooth();//リトライ
				}
			}
		};
		mPairingRetryTimer.schedule(obj, 0,100);
	}

	/**
	 * Uses only the first six bytes and returns null for fewer. Example:
	 * {0x0A,0x1B,0x2C,0x3D,0x4E,0x5F} gives "0A:1B:2C:3D:4E:5F", with uppercase hex and the
	 * trailing colon removed.
	 */
	private String changeByteToMacString(byte[] byteArray) {
		if(byteArray == null) return null;
		if(byteArray.length < 6) return null;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 6; i++){
	        sb.append(String.format("%02X", byteArray[i] & 0xFF));
	        sb.append(":");
	    }
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Needs exactly 12 characters. Colons are inserted from the right at positions 10, 8, 6, 4 and
	 * 2, so earlier insertions do not shift later ones.
	 */
	private String changeByteToMacString(String strArray) {
		if(strArray == null) return null;
		if(strArray.length() != 12) return null;
		StringBuffer sb = new StringBuffer(strArray.toUpperCase(Locale.getDefault()));
		for(int i = sb.length()-2; i > 0; i -= 2) {
			sb.insert(i,":");
		}

		return sb.toString();
	}

	/**
	 * NFCエラーハンドリング
	 */
	private void handleRfidStatusException(RfidStatusException e) {
		MyLog.d(DEBUG_D, "Debug", "error=" + e.getStatusCode());
		e.getStatusCode();
	}

	/**
	 * FeliCaエラーハンドリング
	 * @param e FeliCaException
	 */
	private void handleFelicaException(FelicaException e) {
		if(e.getID() == 3) {
			e.getType();
		}
	}

	/**
	 * IOエラーハンドリング
	 * @param e 発生したException
	 */
	@SuppressWarnings("unused")
	private void handleIOException(IOException e) {
	}

	/**
	 * Exceptionエラーハンドリング
	 * @param e 発生したException
	 */
	protected void handleException(Exception e) {
	}
	
	/**
	 * NFCやFelicaへの書き込み可能状態にする。
	 */
	protected void startTagDetection(){
		START();
		MES(Integer.toHexString(mNfcMode));
		switch (mNfcMode) {
		case 1:
			showToast("Tag detection start (NFC)", false);
			mNfcWrapper.startTagDetection(true);
			break;
		case 2:
			showToast("Tag detection start (FeliCa)", false);
			mNfcWrapper.startTagDetection(false);
			break;
		default:
			showToast("Tag detection error", false);
			doFinish();
			return;
		}
		
		END();
	}

	/**
	 * Toast表示
	 * @param message 表示メッセージ
	 * @param switchFlag 即表示の是非
	 */
	protected void showToast(String message, boolean switchFlag) {
		MyLog.d(DEBUG_D, LOG_TAG_NFC, "showToast: msg=" + message);
		if(switchFlag) {
			if(mToast != null) {
				View view = mToast.getView();
				if(view != null) {
					if(view.getWindowVisibility() == View.VISIBLE) {
						mToast.cancel();
						mToast = null;
					}
				}
			}
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * Used from service callbacks and Timer threads so the toast is shown through the main-thread
	 * Handler.
	 */
	private void showPostToast(final String message, final boolean switchFlag) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showToast(message, switchFlag);
			}
		});
	}
	
	@SuppressWarnings("unused")
	private void showLogNfcData(int startAddr, int endAddr) {
		if((endAddr - startAddr) < 16) endAddr = startAddr + 16;
		for(int add = startAddr; add < endAddr; add+=16) {
			try {
				byte[] tArray = mNfcWrapper.transceiveReadCommand(add, 16, 4);
				String title = "" + makeHex4String(add);
				title = title + " - ";
				title = title + makeHex4String(add + 15);
				MyLog.d(DEBUG_D, "NFC_DATA", NfcWrapper.toHexString(tArray) + "    " + title);
				MyLog.d(DEBUG_D, "NFC_DATA", "    ");

			} catch(Exception e) {
				break;
			}
		}
	}
	
	@SuppressWarnings("unused")
	private boolean writeNfcData(int startAddr, byte[] data, boolean[] mask) {
		int dataPoint = 0;
		
		if(data.length != mask.length) {
			MyLog.d(DEBUG_D, "NFC_DATA", "writeNfcData() argment 1 and 2 length not equals");
			return false;
		}

		int addrBlock = (startAddr >> 4) << 4;
		int blockPoint = 0;
		blockPoint = startAddr - addrBlock;
		int addrEndBlock = ((startAddr + data.length) >> 4) - (startAddr >> 4) + 1;// ブロック単位で書き込むため、終了が15で終わっていても16byteで書き込む
		for(int add = 0; add < addrEndBlock; add++, addrBlock+=16) {
			try {
				byte[] tArray = mNfcWrapper.transceiveReadCommand(addrBlock, 16, 4);
				
				for(; blockPoint < 16 && dataPoint < data.length; blockPoint++, dataPoint++) {
					if(mask[dataPoint]) {
						MyLog.d(DEBUG_D, "NFC_DATA", "" + makeHex4String(startAddr + dataPoint) + " : " + 
																makeHex4String(tArray[blockPoint]) + " --> " +
																makeHex4String(data[dataPoint]));
						tArray[blockPoint] = data[dataPoint];
					}
				}
				blockPoint = 0;
				
				mNfcWrapper.transmitWriteCommand(addrBlock, tArray, 5);
			} catch(Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pads with one zero for each power 0x1000, 0x100 and 0x10 that num is below. Example: 0x2A is
	 * below 0x1000 and 0x100 but not 0x10, which gives "0x002a".
	 */
	private String makeHex4String(int num) {
		StringBuilder sb = new StringBuilder();
		sb.append("0x");
		for(int i = 0x1000; i > 0x01; i = i / 16) {
			if(num < i)
				sb.append("0");
		}
		String hex = Integer.toHexString(num);
		sb.append(hex);
		
		return sb.toString();
	}
	
	/**
	 * Logs an entry marker named after a method frame read from the current stack trace; output is
	 * gated by DEBUG_T.
	 */
	private void START() {
		MyLog.d(DEBUG_T, "SmartGemini", "<<< (SmartGemini)" + Thread.currentThread().getStackTrace()[3].getMethodName() + " START >>>\n");
	}

	private void MES(String msg) {
		MyLog.d(DEBUG_I, "SmartGemini", "<<< (SmartGemini)" + Thread.currentThread().getStackTrace()[3].getMethodName() + " MES:" + msg + " >>>\n");
	}

	private void END() {
		MyLog.d(DEBUG_T, "SmartGemini", "<<< (SmartGemini)" + Thread.currentThread().getStackTrace()[3].getMethodName() + " END >>>\n");
	}
}
