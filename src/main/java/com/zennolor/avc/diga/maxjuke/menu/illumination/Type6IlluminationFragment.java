/*
 * Controls a connected unit's illumination over Bluetooth through ten pattern buttons, a
 * music-sync checkbox, an on/off checkbox and a colour control, each building a short
 * SetIllumParam payload whose first byte is the request kind (2, 4, 6 or 7). Only one such request
 * is outstanding at a time: while mSendStatus is SENDING, new requests just set a reserved flag,
 * and the reply listener or the 1000 ms timeout reopens the gate and calls reSend. On resume the
 * fragment asks for the main-unit settings. That reply, and later notifications, go through
 * mMessageHandler to handlerMessageAction, which copies illumination state into MaxApplication and
 * redraws the widgets.
 */
package com.zennolor.avc.diga.maxjuke.menu.illumination;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMainUnitSettingsData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.widget.TMAXIlluminationControl;

import java.util.Timer;
import java.util.TimerTask;

public class Type6IlluminationFragment extends MaxFragment implements View.OnClickListener {

	private static final String TAG = Type6IlluminationFragment.class.getSimpleName();
	private static boolean DEBUG = false;

	private static final int COLOR_DATA_LENGTH = 82;

	private static final int SENDING_TIMEOUT = 1000;
	/**
	 * Payload sizes include the leading request-kind byte, so type 2 is 1 kind byte + 3 colour
	 * bytes + 9 filler bytes + 1 music-sync byte = 14.
	 */
	private static final int REQUEST_TYPE2_PAYLOAD_LENGTH = 14;
	private static final int REQUEST_TYPE3_PAYLOAD_LENGTH = 3;
	private static final int REQUEST_TYPE4_PAYLOAD_LENGTH = 2;
	private static final int REQUEST_TYPE6_PAYLOAD_LENGTH = 2;

	private static final int ILLUM_TOTAL_NUMBER_OF_PATTERN = 10;

	private MaxApplication mMaxApplication;
	private AlertDialogFragment mAlertDialog;
	/**
	 * Index i holds the button for pattern i + 1, so UpdateDisplay looks up pattern p at index p -
	 * 1.
	 */
	private int[] mButtonIdArray = { R.id.btn_pattern1, R.id.btn_pattern2,
			R.id.btn_pattern3, R.id.btn_pattern4, R.id.btn_pattern5,
			R.id.btn_pattern6, R.id.btn_pattern7, R.id.btn_pattern8,
			R.id.btn_pattern9, R.id.btn_pattern10 };

	private Button mPatternButton;
	/**
	 * Button currently marked selected; UpdateDisplay unselects it before marking the new one, so
	 * onCreateView seeds it with the first button to keep it non-null.
	 */
	private Button mSelectedPattern;
	private CheckBox mCheckBox;
	private Button mReturnColorButton;
	private CheckBox mCheckIllumOnOff;
	private SendCheckIllumination sendIllumiCheck; 
	
	private byte[] mBytes= new byte[COLOR_DATA_LENGTH];

	@SuppressWarnings("unused")
	private TextView mColorPatternTextView;
	@SuppressWarnings("unused")
	private TextView mColorAreaTextView;

	@SuppressWarnings("unused")
	private Bitmap mColorPickerBitmap;

	/**
	 * Send gate: mSendStatus stays SENDING from a send until a reply or timeout, and the four
	 * reserved flags record requests that arrived meanwhile.
	 */
	private Timer mSendingTimeout = null;
	private boolean mIsType2Reserved = false;
	private boolean mIsType4Reserved = false;
	private boolean mIsType6Reserved = false;
	private boolean mIsType7Reserved = false;
	private DATA_SEND_STATUS mSendStatus = DATA_SEND_STATUS.NORMAL;

	/**
	 * Last colour picked on the control; reSend replays these values when a colour request was
	 * reserved.
	 */
	private int mTouchRed = 0;
	private int mTouchGreen = 0;
	private int mTouchBlue = 0;

	/**
	 * Copy of the last colour passed to sendDataType2 outside demonstration mode.
	 */
	private int mPreviousRed = 0;
	private int mPreviousGreen = 0;
	private int mPreviousBlue = 0;

	private int mTempRed = 0;
	private int mTempGreen = 0;
	private int mTempBlue = 0;

	private int mButton1 = 0;
	private int mButton2 = 0;
	private int mButton3 = 0;
	private int mSelector1 = 0;
	private int mSelector2 = 0;
	private int mSelector3 = 0;

	private Handler mMessageHandler;
	/**
	 * Bound to the looper of the thread that constructs the fragment; used to move timer callbacks
	 * and title-bar changes onto that thread.
	 */
	private Handler mProgressHandler = new Handler();

	private boolean isClick = false;
	/**
	 * Non-null while a rotate command thread runs; rotate requests are dropped until the thread
	 * clears this itself.
	 */
	private Thread mSendingRemconCodeThread = null;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		mModelName = ((MaxApplication)getActivity().getApplication()).getModelName();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_illumination_type6,
				container, false);
		sendIllumiCheck = new SendCheckIllumination();
		mColorPickerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_ca_00_inner);

		// Labels the buttons 1 to 10 and routes their clicks to onClick.
		for (int i = 0; i < ILLUM_TOTAL_NUMBER_OF_PATTERN; i++) {
			mPatternButton = (Button) view.findViewById(mButtonIdArray[i]);
			mPatternButton.setText(Integer.toString(i + 1));
			mPatternButton.setOnClickListener(this);

		}
		mSelectedPattern = (Button) view.findViewById(mButtonIdArray[0]);

		mColorPatternTextView = (TextView) view
				.findViewById(R.id.colorPatternText);
		mColorPatternTextView.setText(R.string.ms_5_14_pattern);

		mCheckBox = (CheckBox) view.findViewById(R.id.musicSyncCheckBox);
		mCheckBox.setOnClickListener(this);
		mCheckBox.setChecked(mMaxApplication.getMusicSync());

		mCheckIllumOnOff = (CheckBox) view.findViewById(R.id.illumonoffCheckBox);
		mCheckIllumOnOff.setOnClickListener(this);
		mCheckIllumOnOff.setChecked(mMaxApplication.getIllumiOnOff());

		mDJIllumImage = (TMAXIlluminationControl) view.findViewById(R.id.djillum_colorpicker);
		mDJIllumImage.setOnDJIllumChangeListener(new TMAXIlluminationControl.OnDJIllumChangeListener() {
			@Override
			public void sendRotateCommand(final int direction) {
				// Rotation is ignored in demonstration mode and while the previous command's
				// thread still runs, so at most one command is in flight, spaced by the 130 ms
				// pause.
				if ((mMaxApplication.isDemonstration())
						|| mSendingRemconCodeThread != null) {
					return;

				}

				if (direction == DIRECTION_NORMAL) {
					return;
				}

				// The send runs off the UI thread; the sleep keeps the thread alive, and so blocks
				// further rotate commands, for 130 ms after each send.
				mSendingRemconCodeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						byte[] payload = null;
						if (direction == DIRECTION_UP) {
							payload = mPayloadIllumUp;
						} else {
							payload = mPayloadIllumDown;
						}
						if (payload != null) {
							MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + payload[1]);
							mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
							try {
								Thread.sleep(130L);
							} catch (InterruptedException e) {
							}
						}
						mSendingRemconCodeThread = null;
					}
				});
				mSendingRemconCodeThread.start();
			}

			@Override
			public void sendIllumColor(int color) {
				mTouchRed = Color.red(color);
				mTouchGreen = Color.green(color);
				mTouchBlue = Color.blue(color);
				// Only colours with at least one channel above 200 are acted on; for example
				// 255,0,0 is sent, while 150,180,120 is ignored.
				if ((mTouchRed > 200) || (mTouchGreen > 200) || (mTouchBlue > 200)) {
					if (mMaxApplication.isDemonstration()) {
						// In demonstration mode a colour pick only clears the pattern: pattern 0
						// makes UpdateDisplay leave every button unselected.
						mMaxApplication.setColorPattern(0);
						UpdateDisplay();
					} else {
						sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
						mPreviousRed = mTouchRed;
						mPreviousGreen = mTouchGreen;
						mPreviousBlue = mTouchBlue;
					}
				}
			}
		});

		// Replies posted through sendHandlerMessage run on this handler's thread; messages
		// arriving once the fragment has no activity are dropped.
		mMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				handlerMessageAction(msg);
			}
		};
		mDJIllumImage.SetSupportRotation(CheckRotationSupport(mModelName));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts at pure red, so a reserved colour request replayed before any touch sends
		// 255,0,0.
		mTouchRed = 255;
		mTouchGreen = 0;
		mTouchBlue = 0;
		mPreviousRed = 255;
		mPreviousGreen = 0;
		mPreviousBlue = 0;

		updateTitleBar(getString(R.string.ms_1_8_dj_illumination));

		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity) getActivity()).setFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers the reply listeners for illumination requests and main-unit settings; with a
		// null service they are not set and replies do not reach this fragment.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolIllumParamListener(sendIllumiCheck);
			mBluetoothManagerService.setMaxSppProtocolGetMainUnitSettingListener(maxSppProtocolGetMainUnitSettingListener);
		}

		if (mMaxApplication.isDemonstration()) {
			UpdateDisplay();
		} else {
			if (!mMaxApplication.isDemonstration()) {
				// The reply comes back through maxSppProtocolGetMainUnitSettingListener and ends
				// in handlerMessageAction, which then turns illumination notifications on.
				requestGetMainUnitSettings();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mDJIllumImage != null) {
			mDJIllumImage.cleanAllBitmap();
		}
		
		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity) getActivity()).removeFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);
		// Turns illumination notifications off again, pairing the request sent after the settings
		// reply.
		if (!mMaxApplication.isDemonstration()) {
			requestSetNotifyIllumStatus(false);
		}
	}

	@Override
	public void onDestroy() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		// Cancelling the timer stops a pending timeout from calling reSend after the fragment is
		// gone.
		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}
		super.onDestroy();

	}

	/**
	 * Builds the colour request: kind 2, red, green, blue, nine 0xFF bytes, then the music-sync
	 * flag; red 255 gives 2, -1, 0, 0, nine -1 bytes, then 0 or 1.
	 */
	private void sendDataType2(int red, int green, int blue) {
		byte[] payload = new byte[REQUEST_TYPE2_PAYLOAD_LENGTH];

		// The gate is checked before the colour, so any colour arriving during a send is reserved
		// and later replayed from mTouchRed, mTouchGreen and mTouchBlue.
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType2Reserved = true;
			return;
		}
		// An all-zero colour is not sent, and unlike the other exits it leaves the status NORMAL
		// and starts no timeout.
		if ((red == 0) && (green == 0) && (blue == 0)) {
			return;
		}

		mSendStatus = DATA_SEND_STATUS.SENDING;
		mIsType2Reserved = false;

		payload[0] = 2;

		payload[1] = (byte) red;
		payload[2] = (byte) green;
		payload[3] = (byte) blue;

		for (int i = 4, n = 0; n < 9; i++, n++) {
			payload[i] = (byte) 0xFF;
		}

		payload[REQUEST_TYPE2_PAYLOAD_LENGTH - 1] = (byte) getMusicSyncValue();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}

		startSendingTimeout();
	}

	/**
	 * Music-sync request: kind 4 followed by 1 or 0 from MaxApplication's stored flag.
	 */
	private void sendDataType4() {
		byte[] payload = new byte[REQUEST_TYPE4_PAYLOAD_LENGTH];

		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType4Reserved = true;
			return;
		}
		mSendStatus = DATA_SEND_STATUS.SENDING;
		mIsType4Reserved = false;

		payload[0] = 4;
		payload[REQUEST_TYPE4_PAYLOAD_LENGTH - 1] = (byte) getMusicSyncValue();
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Pattern request: kind 6 and the pattern number stored in MaxApplication, so callers store
	 * the pattern before calling.
	 */
	private void sendDataType6() {
		byte[] payload = new byte[REQUEST_TYPE6_PAYLOAD_LENGTH];

		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType6Reserved = true;
			return;
		}
		mSendStatus = DATA_SEND_STATUS.SENDING;
		mIsType6Reserved = false;

		payload[0] = 6;
		payload[REQUEST_TYPE6_PAYLOAD_LENGTH - 1] = (byte) mMaxApplication.getColorPattern();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * On/off request: kind 7 and 1 or 0 from MaxApplication's illumination flag, in the same
	 * two-byte layout as type 6.
	 */
	private void sendDataType7() {
		byte[] payload = new byte[REQUEST_TYPE6_PAYLOAD_LENGTH];

		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType7Reserved = true;
			return;
		}
		mSendStatus = DATA_SEND_STATUS.SENDING;
		mIsType7Reserved = false;

		payload[0] = 7;
		payload[REQUEST_TYPE6_PAYLOAD_LENGTH - 1] = (byte) getIllumiOnOff();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	private int getMusicSyncValue() {
		if (mMaxApplication.getMusicSync()) {
			return 1;
		} else {
			return 0;
		}
	}

    private int getIllumiOnOff() {
        if (mMaxApplication.getIllumiOnOff()) {
            return 1;
        } else {
            return 0;
        }
    }

	/**
	 * This starts a fresh 1000 ms timeout after every send. If no reply arrives
	 * in time, the status returns to NORMAL and the reserved commands are retried, so a lost reply
	 * cannot block sending forever.
	 */
	private void startSendingTimeout() {
		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}
		// The local reference lets the posted check tell this timer apart from any later one.
		final Timer timer = new Timer();
		mSendingTimeout = timer;
		mSendingTimeout.schedule(new TimerTask() {
			@Override
			public void run() {
				// Handed to the UI thread, which owns these fields; a timeout whose timer was
				// already replaced or cancelled is ignored.
				mProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mSendingTimeout != timer) {
							return;
						}
						mSendStatus = DATA_SEND_STATUS.NORMAL;

						timer.cancel();
						mSendingTimeout = null;
						reSend();
					}
				});
			}
		}, SENDING_TIMEOUT);
	}

	/**
	 * Each control first stores its new value in MaxApplication, then sends the matching request;
	 * UpdateDisplay runs after every click, so the widgets show the stored values even when the
	 * send was only reserved.
	 */
	@Override
	public void onClick(View viewArg) {

		switch (viewArg.getId()) {

		case R.id.btn_pattern1:
			mMaxApplication.setColorPattern(1);
			sendDataType6();
			break;
		case R.id.btn_pattern2:
			mMaxApplication.setColorPattern(2);
			sendDataType6();
			break;
		case R.id.btn_pattern3:
			mMaxApplication.setColorPattern(3);
			sendDataType6();
			break;
		case R.id.btn_pattern4:
			mMaxApplication.setColorPattern(4);
			sendDataType6();
			break;
		case R.id.btn_pattern5:
			mMaxApplication.setColorPattern(5);
			sendDataType6();
			break;
		case R.id.btn_pattern6:
			mMaxApplication.setColorPattern(6);
			sendDataType6();
			break;
		case R.id.btn_pattern7:
			mMaxApplication.setColorPattern(7);
			sendDataType6();
			break;
		case R.id.btn_pattern8:
			mMaxApplication.setColorPattern(8);
			sendDataType6();
			break;
		case R.id.btn_pattern9:
			mMaxApplication.setColorPattern(9);
			sendDataType6();
			break;
		case R.id.btn_pattern10:
			mMaxApplication.setColorPattern(10);
			sendDataType6();
			break;
		case R.id.musicSyncCheckBox:
			mMaxApplication.setmMusicSync(mCheckBox.isChecked());
			sendDataType4();
			break;
		case R.id.illumonoffCheckBox:
			mMaxApplication.setmIllumiOnOff(mCheckIllumOnOff.isChecked());
			sendDataType7();
			break;
		default:
			break;
		}
		UpdateDisplay();
	}

	/**
	 * Sends at most one reserved request per call, in the order colour, music sync, pattern,
	 * on/off; if colour and pattern were both reserved, the pattern waits for the colour reply or
	 * timeout, which calls reSend again.
	 */
	private void reSend() {
		if (mIsType2Reserved) {
			sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
			mIsType2Reserved = false;
		} else if (mIsType4Reserved) {
			sendDataType4();
			mIsType4Reserved = false;
		} else if (mIsType6Reserved) {
			sendDataType6();
			mIsType6Reserved = false;
		} else if (mIsType7Reserved) {
			sendDataType7();
			mIsType7Reserved = false;
		}

	}

	private enum DATA_SEND_STATUS {
		NORMAL, SENDING
	};

	/**
	 * Reply to any SetIllumParam request: reopens the gate, stops the timeout, shows a
	 * could-not-be-sent dialog when byte 4 of the reply is 1, then sends the next reserved
	 * request.
	 */
	private class SendCheckIllumination implements
			MaxBluetoothManagerService.IMaxSppProtocolIllumParamListener {

		@Override
		public void retIllumParam(byte[] payload) {

			mSendStatus = DATA_SEND_STATUS.NORMAL;

			MyLog.d(DEBUG, TAG, "receive");

			if (mSendingTimeout != null) {
				mSendingTimeout.cancel();
				mSendingTimeout = null;
			}

			if (payload[4] == 0x01) {
				// Any earlier dialog is dismissed first, so only one is shown at a time.
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}

				mAlertDialog = AlertDialogFragment.newInstance(null,
						getString(R.string.ms_6_1_could_not_be_sent), 0,
						Type6IlluminationFragment.this);
				mAlertDialog.show(getFragmentManager(), null);
			}
			reSend();

		}

	}

	/**
	 * Pattern 0 leaves all buttons unselected, and values of 10 or more select the last button, so
	 * 12 maps to index 9.
	 */
	private void UpdateDisplay() {
		int colorPattern = mMaxApplication.getColorPattern();
		mSelectedPattern.setSelected(false);

		if (colorPattern != 0) {
			if (colorPattern >= ILLUM_TOTAL_NUMBER_OF_PATTERN) {
				colorPattern = ILLUM_TOTAL_NUMBER_OF_PATTERN;	
			}
			mSelectedPattern = (Button) view.findViewById(mButtonIdArray[colorPattern - 1]);	
			mSelectedPattern.setSelected(true);	
		}

		mCheckBox.setChecked(mMaxApplication.getMusicSync());
		mCheckIllumOnOff.setChecked(mMaxApplication.getIllumiOnOff());
	}

	/**
	 * Sends request type 1 in the single payload byte; handlerMessageAction copies settings only
	 * when the reply reports request type 1.
	 */
	protected void requestGetMainUnitSettings() {
		if (mMaxApplication.isDemonstration() == false) {
			MyLog.d(DEBUG, TAG, "requestGetMainUnitSettings");
			byte[] payload = new byte[1];
			//requestType
			payload[0] = 1;
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMainUnitSetting, payload);
		}
	}

	/**
	 * Tells MainActivity and the unit whether illumination notifications are wanted; the payload
	 * is kind 2, then 1 for on or 0 for off.
	 */
	protected void requestSetNotifyIllumStatus(boolean mode) {
		//create payload
		byte[] payload = new byte[2];

		((MainActivity) getActivity()).setNotifyCommandOnOff(mode);

		payload[0] = 2;

		if (mode == false) {
			payload[1] = 0;
		} else {
			payload[1] = 1;
		}

		MyLog.d(DEBUG, TAG, "requestSetNotifyDeviceSetting)");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetNotifyCommandOnOff, payload);

	}

	/**
	 * Runs on whatever thread the service calls it from; receiveMainUnitSettings hands the data to
	 * mMessageHandler's thread.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener maxSppProtocolGetMainUnitSettingListener = new MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener() {

		@Override
		public void retGetMainUnitSetting(byte[] payload) {
			MyLog.d(DEBUG, TAG, "RetGetMainUnitSettings() received.");

			receiveMainUnitSettings(payload);
		}
	};

	/**
	 * Notification path: the argument is only null-checked, then the settings held by
	 * MaxApplication are posted under message id 174, so handlerMessageAction redraws without
	 * re-enabling notifications.
	 */
	protected MainActivity.NotifyMainUnitSettingsFragmentActionListener mNotifyMainUnitSettingsFragmentActionListener = new MainActivity.NotifyMainUnitSettingsFragmentActionListener() {

		@Override
		public void onNotifyCommandOnOffFragmentAction() {
		}

		@Override
		public void onNotifyMainUnitSettingsFragmentAction(
				RetMainUnitSettingsData retMainUnitSettingsData) {

			if (retMainUnitSettingsData == null) {
				MyLog.d(DEBUG, TAG,
						"notifyBatteryStatus : invalid argument");
				return;
			}

			if (mMaxApplication == null) {
				return;
			}

			RetMainUnitSettingsData retNotifyMainUnitSettingsData = mMaxApplication
					.getNotifyMainUnitSettingsData();

			sendHandlerMessage(174, retNotifyMainUnitSettingsData);

		}
	};

	protected void receiveMainUnitSettings(byte[] payload) {

		if (payload == null) {
			MyLog.d(DEBUG, TAG, "receiveMainUnitSettings : invalid argument");
			return;
		}
		MyLog.d(DEBUG, TAG, "receiveMainUnitSettings");
		RetMainUnitSettingsData retMainUnitSettingsData = new RetMainUnitSettingsData(
				payload);
		// Byte 1 of the raw reply, read as unsigned 0 to 255, becomes the message id, so only
		// replies whose byte 1 is 173 or 174 change anything.
		sendHandlerMessage(payload[1] & 0xFF, retMainUnitSettingsData);

	}

	/**
	 * Before onCreateView has created the handler, messages are skipped.
	 */
	protected synchronized void sendHandlerMessage(int messageId, Object obj) {

		if (mMessageHandler == null) {
			return;
		}

		Message message = new Message();
		message.what = messageId;
		message.obj = obj;
		mMessageHandler.sendMessage(message);

	}

	/**
	 * Id 173 comes from the settings reply and, after applying it, enables illumination
	 * notifications; id 174 comes from notifications and only applies and redraws. Values are
	 * copied only for request type 1, but the display is refreshed either way.
	 */
	protected synchronized void handlerMessageAction(Message msg) {

		RetMainUnitSettingsData retMainUnitSettingsData = (RetMainUnitSettingsData) msg.obj;

		if (mMaxApplication.isDemonstration()) {
			return;
		}
		switch (msg.what) {
		case 173:
			if (retMainUnitSettingsData.getRequestType() == 1) {
				mMaxApplication.setmIllumiOnOff(retMainUnitSettingsData.getIllumStatus());
				mMaxApplication.setmMusicSync(retMainUnitSettingsData.getMusicSync());
				mMaxApplication.setColorPattern(retMainUnitSettingsData.getPatternMode());
			}
			UpdateDisplay();
			requestSetNotifyIllumStatus(true);
			break;
		case 174:

			if (retMainUnitSettingsData
					.getRequestType() == 1) {

				mMaxApplication.setmIllumiOnOff(retMainUnitSettingsData.getIllumStatus());
				mMaxApplication.setmMusicSync(retMainUnitSettingsData.getMusicSync());
				mMaxApplication.setColorPattern(retMainUnitSettingsData.getPatternMode());
			}
			UpdateDisplay();
			break;

		default:
			break;
		}
	}

	private TMAXIlluminationControl mDJIllumImage = null;
	/**
	 * Fixed two-byte remote-code payloads for up and down rotation; the debug log prints their
	 * second byte.
	 */
	private static final byte[] mPayloadIllumUp = new byte[] { 1, -117 };
	
	private static final byte[] mPayloadIllumDown = new byte[] { 1, -116 };
	/**
	 * Directions reported by the illumination control; DIRECTION_NORMAL sends nothing.
	 */
	private static final int DIRECTION_NORMAL = 0;
	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_DOWN = -1;
	private int mModelName;
	
	// No model supports rotation on this screen.
	private boolean CheckRotationSupport(int modelName) {
		return false;
	}

	/**
	 * Shows or hides title-bar part 3 on the handler's thread, doing nothing if the fragment no
	 * longer has an activity.
	 */
	private void TitleBarProgressShow(final boolean isShow) {
		mProgressHandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity == null) {
					return;
				}
				if (isShow) {
					mainActivity.showPartsOnTitleBar(3);
				} else {
					mainActivity.hidePartsOnTitleBar(3);
				}
			}
		});
	}
}
