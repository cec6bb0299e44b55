/*
 * Drives the illumination screen. It shows color-pattern and speaker-section controls according to
 * the model number, turns touches on a color control into Bluetooth SetIllumParam requests, and
 * sends up/down remote codes when that control is rotated. Only one SetIllumParam request is kept
 * in flight: mSendStatus marks it SENDING, and a request made meanwhile only sets its
 * mIsTypeNReserved flag. When the device answers through SendCheckIllumination, or the one-second
 * timer fires first, the status returns to NORMAL and reSend sends one reserved request, reading
 * the touch color, stored pattern and music-sync flag as they are at that moment.
 */
package com.zennolor.avc.diga.maxjuke.menu.illumination;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.widget.TMAXIlluminationControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 照明のカラー選択と明るさ調整
 */
public class TMaxIlluminationFragment extends MaxFragment implements View.OnClickListener {
	
	private static boolean DEBUG;
	private static final String TAG = "TMaxIlluminationFragment";
	
	/**
	 * NORMAL means no SetIllumParam request awaits an answer; SENDING means one was sent and
	 * neither a reply nor the timeout has arrived yet.
	 */
	private static enum DATA_SEND_STATUS {
		NORMAL, SENDING
	}

	/**
	 * Layout variants picked by checkTMAXIllumType from the model number: 61 maps to 01, 62 to 02,
	 * 63 to 03, and anything else to NONE.
	 */
	private static final int TMAX_ILLUM_TYPE_NONE = 0;
	private static final int TMAX_ILLUM_TYPE_01   = 1;
	private static final int TMAX_ILLUM_TYPE_02   = 2;
	private static final int TMAX_ILLUM_TYPE_03   = 3;
	
	/**
	 * Rotation directions reported by the color control; NORMAL sends nothing, UP picks the up
	 * payload, and DOWN or any other nonzero value picks the down payload.
	 */
	private static final int DIRECTION_NORMAL = 0;
	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_DOWN = -1;
	
	private static final int COLOR_DATA_LENGTH = 82;
	/**
	 * Byte counts of the payloads built by sendDataType2, 3 and 4; the type 5 payload is written
	 * as a six-byte literal and the return-color payload is a single byte.
	 */
	private static final int REQUEST_TYPE2_PAYLOAD_LENGTH = 14;
	private static final int REQUEST_TYPE3_PAYLOAD_LENGTH = 3;
	private static final int REQUEST_TYPE4_PAYLOAD_LENGTH = 2;
	private static final int REQUEST_TYPE5_PAYLOAD_LENGTH = 6;
	/**
	 * Milliseconds startSendingTimeout waits for a reply before treating the request as finished
	 * and resending any reserved request.
	 */
	private static final int SENDING_TIMEOUT = 1 * 1000;
	
	/**
	 * Two-byte payloads sent with COMMAND_ID_NotifyRemconCode when the color control is rotated;
	 * the second byte is what the log line prints.
	 */
	private static final byte[] mPayloadIllumUp = {0x00, 0x0B};
	private static final byte[] mPayloadIllumDown = {0x00, 0x0C};

	private int mModelName;
	
	private AlertDialogFragment mAlertDialog;
	
	private ImageButton mButtonSpeakerTop;
	private ImageButton mButtonSpeakerBottom;
	private ImageButton mButtonSpeakerBoth;
	private ImageButton mColorPatternButton1;
	private ImageButton mColorPatternButton2;
	private ImageButton mColorPatternButton3;
	private ImageButton mReturnColorButton;

	private TextView mColorAreaTextView;
	private TextView mColorPatternTextView;
	private Bitmap mColorPickerBitmap;
	private CheckBox mCheckBox;
	
	private byte[] mBytes = new byte[COLOR_DATA_LENGTH];
	
	private MaxApplication mMaxApplication;

	private Timer mSendingTimeout = null;
	
	/**
	 * Pending-request flags, one per SetIllumParam kind (0 is the return-color request); set when
	 * a send is attempted while mSendStatus is SENDING and consumed by reSend in the order 0, 3,
	 * 2, 4, 5.
	 */
	private boolean mIsType0Reserved = false;
	private boolean mIsType1Reserved = false;
	private boolean mIsType2Reserved = false;
	private boolean mIsType3Reserved = false;
	private boolean mIsType4Reserved = false;
	private boolean mIsType5Reserved = false;
	
	/**
	 * Changed by every send method, by the reply listener and by the timeout on the handler; a
	 * SetIllumParam payload only goes out while this is NORMAL.
	 */
	private DATA_SEND_STATUS mSendStatus = DATA_SEND_STATUS.NORMAL;
	
	/**
	 * reSend reads mTouch* for reserved type 2 and 5 requests, so a retry sends the most recently
	 * touched color.
	 */
	private int mTouchRed = 0;
	private int mTouchGreen = 0;
	private int mTouchBlue = 0;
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
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the fragment; the timeout and title-bar helpers use it to leave their own threads.
	 */
	private Handler mProgressHandler = new Handler();
	
	private boolean isClick = false;
	
	/**
	 * Non-null while a remote-code thread runs; sendRotateCommand drops rotations until the thread
	 * clears it after its 130 ms pause.
	 */
	private Thread mSendingRemconCodeThread = null;
	
	/**
	 * Created in onCreateView and registered with the Bluetooth service in onResume when the
	 * service is present.
	 */
	private SendCheckIllumination sendIllumiCheck;
	private TMAXIlluminationControl mDJIllumImage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		
		// The model number decides the layout in onCreateView and the payload kind chosen in
		// sendIllumColor.
		mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_illumination_tmax, container, false);
		
		sendIllumiCheck = new SendCheckIllumination();
		
		mButtonSpeakerTop = (ImageButton) root.findViewById(R.id.speaker_top);
		mButtonSpeakerTop.setOnClickListener(this);
		mButtonSpeakerBoth = (ImageButton) root.findViewById(R.id.speaker_both);
		mButtonSpeakerBoth.setOnClickListener(this);
		mButtonSpeakerBottom = (ImageButton) root.findViewById(R.id.speaker_bottom);
		mButtonSpeakerBottom.setOnClickListener(this);
		
		mColorPickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ca_00_inner);
		
		mColorPatternButton1 = (ImageButton) root.findViewById(R.id.pattern1);
		mColorPatternButton1.setOnClickListener(this);
		mColorPatternButton2 = (ImageButton) root.findViewById(R.id.pattern2);
		mColorPatternButton2.setOnClickListener(this);
		mColorPatternButton3 = (ImageButton) root.findViewById(R.id.pattern3);
		mColorPatternButton3.setOnClickListener(this);
		
		mColorPatternButton1.setImageResource(R.drawable.color_pattern_red_select_2);
		mColorPatternButton2.setImageResource(R.drawable.color_pattern_green_select_2);
		mColorPatternButton3.setImageResource(R.drawable.color_pattern_blue_select_2);		
		mButtonSpeakerTop.setImageResource(R.drawable.btn_illum_spkr_top);
		mButtonSpeakerBottom.setImageResource(R.drawable.btn_illum_spkr_bottom);
		mButtonSpeakerBoth.setImageResource(R.drawable.btn_illum_spkr_both);
		mColorAreaTextView = (TextView) root.findViewById(R.id.colorAreaText);
		mColorPatternTextView = (TextView) root.findViewById(R.id.colorPatternText);
		
		mColorAreaTextView.setText(R.string.ms_5_7_speaker);
		mColorPatternTextView.setText(R.string.ms_5_8_main_unit);
		
		// The checkbox starts from the stored music-sync setting; clicking it stores the new state
		// and sends a type 4 request.
		mCheckBox = (CheckBox) root.findViewById(R.id.musicSyncCheckBox);
		mCheckBox.setOnClickListener(this);
		mCheckBox.setChecked(mMaxApplication.getMusicSync());
		
		mReturnColorButton = (ImageButton) root.findViewById(R.id.returnColor);
		mReturnColorButton.setOnClickListener(this);
		mDJIllumImage = (TMAXIlluminationControl) root.findViewById(R.id.djillum_colorpicker);
		
		// mDJIllumImage must already be found, because checkTMAXIllumType also turns rotation
		// support off on it. For model 63 (TYPE_03) the patterns and speaker buttons are shown
		// with top preselected, so type 5 payloads start with speaker byte 1.
		int modelType = checkTMAXIllumType(mModelName);
		switch(modelType){
		case TMAX_ILLUM_TYPE_01:
			mColorPatternButton1.setVisibility(View.GONE);
			mColorPatternButton2.setVisibility(View.GONE);
			mColorPatternButton3.setVisibility(View.GONE);
			mColorPatternTextView.setVisibility(View.GONE);
			mButtonSpeakerTop.setVisibility(View.GONE);
			mButtonSpeakerBoth.setVisibility(View.GONE);
			mButtonSpeakerBottom.setVisibility(View.GONE);
			break;
		case TMAX_ILLUM_TYPE_02:
			mColorPatternButton1.setVisibility(View.VISIBLE);
			mColorPatternButton2.setVisibility(View.VISIBLE);
			mColorPatternButton3.setVisibility(View.VISIBLE);
			mColorPatternTextView.setVisibility(View.VISIBLE);
			mButtonSpeakerTop.setVisibility(View.GONE);
			mButtonSpeakerBoth.setVisibility(View.GONE);
			mButtonSpeakerBottom.setVisibility(View.GONE);
			break;
		case TMAX_ILLUM_TYPE_03:
			mColorPatternButton1.setVisibility(View.VISIBLE);
			mColorPatternButton2.setVisibility(View.VISIBLE);
			mColorPatternButton3.setVisibility(View.VISIBLE);
			mColorPatternTextView.setVisibility(View.VISIBLE);
			mButtonSpeakerTop.setVisibility(View.VISIBLE);
			mButtonSpeakerBoth.setVisibility(View.VISIBLE);
			mButtonSpeakerBottom.setVisibility(View.VISIBLE);
			mButtonSpeakerTop.setSelected(true);
			mButtonSpeakerBoth.setSelected(false);
			mButtonSpeakerBottom.setSelected(false);
			break;
		case TMAX_ILLUM_TYPE_NONE:
		default:
			mColorPatternButton1.setVisibility(View.GONE);
			mColorPatternButton2.setVisibility(View.GONE);
			mColorPatternButton3.setVisibility(View.GONE);
			mColorPatternTextView.setVisibility(View.GONE);
			mButtonSpeakerTop.setVisibility(View.GONE);
			mButtonSpeakerBoth.setVisibility(View.GONE);
			mButtonSpeakerBottom.setVisibility(View.GONE);			
			break;
		}
		
		// Both callbacks return at once in demonstration mode, so nothing reaches the device.
		mDJIllumImage.setOnDJIllumChangeListener(new TMAXIlluminationControl.OnDJIllumChangeListener() {
			@Override
			public void sendRotateCommand(int direction){
				if(mMaxApplication.isDemonstration()){
					// デモモード
					return;
				}
				if (mSendingRemconCodeThread != null) {		// 送信処理中なら何もしない
					return;
				}
				
				switch (direction) {
				case DIRECTION_NORMAL:
					break;
				default:
					// 別スレッドで送信する
					mSendingRemconCodeThread = new Thread(new Runnable() {
						@Override
						public void run() {
							
							byte[] payload;
							if (direction == DIRECTION_UP) {
								payload = mPayloadIllumUp;
							} else {
								payload = mPayloadIllumDown;
							}
							
							if (payload != null) {
								MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + payload[1]);
								mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
								
								try {
									Thread.sleep(130);
								} catch (InterruptedException e) {
								}
							}
							// Clearing the field re-enables sendRotateCommand; this runs even if
							// the sleep was interrupted.
							mSendingRemconCodeThread = null;
						}
					});
					mSendingRemconCodeThread.start();
					break;
				}
			}
			@Override
			public void sendIllumColor(int color){
				if(mMaxApplication.isDemonstration()){
					// デモモード
					return;
				}
				// Color.red, green and blue extract 0–255 channels from the packed ARGB int.
				mTouchRed = Color.red(color);
				mTouchGreen = Color.green(color);
				mTouchBlue = Color.blue(color);
				// Only a color with some channel above 200 is sent: (180, 210, 40) goes out
				// because green is 210, while (150, 150, 150) only updates mTouch*. Models 61 and
				// 62 use the 14-byte type 2 payload, 63 the 6-byte type 5 payload with the speaker
				// choice; other models send nothing but still record mPrevious*.
				if((mTouchRed > 200) || (mTouchGreen > 200) || (mTouchBlue > 200)){
					switch (mModelName) {
						case 61:
						case 62:
							sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
							break;
						case 63:
							sendDataType5(mTouchRed, mTouchGreen, mTouchBlue);
							break;
						default:
							break;
					}
					mPreviousRed = mTouchRed;
					mPreviousGreen = mTouchGreen;
					mPreviousBlue = mTouchBlue;
				}
				
		
			}
		});

		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 初期値設定
		mTouchRed = 255;
		// Touch and previous colors start as pure red (255, 0, 0).
		mTouchGreen = 0;
		mTouchBlue = 0;
		mPreviousRed = 255;
		mPreviousGreen = 0;
		mPreviousBlue = 0;
		
		// The Bluetooth-status listener registered next is removed again in onDestroyView.
		updateTitleBar(getString(R.string.ms_1_8_dj_illumination));
		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// If the service is null here, SendCheckIllumination is not registered, and only the
		// timeout can return mSendStatus to NORMAL.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService
					.setMaxSppProtocolIllumParamListener(sendIllumiCheck);
		}

	}
	
	/**
	 * 他の画面へ移動時に、Bitmapがある場合は開放する
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Frees the control's bitmaps when the view goes away; the null check covers a view that
		// was never built.
		if(mDJIllumImage != null){
			mDJIllumImage.cleanAllBitmap();
		}
		
		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}
	
	@Override
	public void onDestroy() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		// Cancelling stops a pending timeout from resending after destruction; a timeout already
		// posted to the handler then sees mSendingTimeout changed and returns.
		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 色指定解除コマンドの送信
	 */
	private void sendReturnColor() {
		// Every other pending kind is dropped first, so after a busy period only requests made
		// after this call can follow the return-color request.
		mIsType1Reserved = false;
		mIsType2Reserved = false;
		mIsType3Reserved = false;
		mIsType4Reserved = false;
		mIsType5Reserved = false;
		
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType0Reserved = true;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType0Reserved = false;
		// This single 0x00 byte carries no music-sync flag, unlike every other payload.
		final byte[] payload = {(byte) 0x00};
		
		MyLog.d(DEBUG, TAG,"retrurn");
		
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		
		startSendingTimeout();
	}
	
	
	
	/**
	 * 色指定データの送信
	 */
	private void sendDataType2(int red, int group, int blue) {
		// While busy, a type 2 request replaces any pending type 4 because its own payload carries
		// the music-sync flag too. Pure black (0, 0, 0) is dropped without sending or changing the
		// status.
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType2Reserved = true;
			mIsType4Reserved = false;
			return;
		// 黒の場合は何もしない
		} else if ((red == 0x00) && (group == 0x00) && (blue == 0x00)) {
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType2Reserved = false;
		mIsType4Reserved = false;
		
		
		// Layout: [0]=0x02, [1..3]=red, green, blue, [4..12]=0xFF, [13]=music sync. For example
		// (255, 128, 0) with sync on gives 02 FF 80 00, nine FF bytes, then 01. Channels above 127
		// become negative Java bytes but keep the same bit pattern.
		byte[] payload = new byte[REQUEST_TYPE2_PAYLOAD_LENGTH];
		payload[0] = (byte) 0x02;
		
		payload[1] = (byte) red;
		payload[2] = (byte) group;
		payload[3] = (byte) blue;
		
		// 残りの9バイトは0xFFで埋める
		int index = 4;		// 書き込み始めの位置
		for (int i=0; i<9; i++) {
			payload[index] = (byte) 0xff;
			index++;
		}
		payload[index] = (byte) getMusicSyncValue();	// 音楽とシンクロフラグ
		
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		
		startSendingTimeout();
	}
	
	/**
	 * Sends a color pattern as [0]=0x03, [1]=sender when it is 1 to 3 and 0 otherwise, [2]=music
	 * sync. A busy call reserves it and drops a pending type 4, as type 2 does; reSend passes the
	 * pattern stored in the application, so onClick stores it before calling.
	 */
	private void sendDataType3(int sender) {
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType3Reserved = true;
			mIsType4Reserved = false;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType3Reserved = false;
		mIsType4Reserved = false;
		
		
		byte[] payload = new byte[REQUEST_TYPE3_PAYLOAD_LENGTH];
		payload[0] = (byte) 0x03;
		
		switch(sender) {
			case 1:
				payload[1] = (byte) 0x01;
				break;
			case 2:
				payload[1] = (byte) 0x02;
				break;
			case 3:
				payload[1] = (byte) 0x03;
				break;
			default:
				payload[1] = (byte) 0x00;
				break;
		}
		
		payload[2] = (byte) getMusicSyncValue();	// 音楽とシンクロフラグ
		
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		
		startSendingTimeout();
	}
	
	/**
	 * Sends only the music-sync flag as {0x04, sync}; a type 2 or 3 request clears this
	 * reservation because those payloads already carry the flag.
	 */
	private void sendDataType4() {
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType4Reserved = true;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType4Reserved = false;
	
		byte[] payload = new byte[REQUEST_TYPE4_PAYLOAD_LENGTH];
		payload[0] = (byte) 0x04;
		payload[1] = (byte) getMusicSyncValue();	// 音楽とシンクロフラグ
		
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		
		startSendingTimeout();
	}
	
	/**
	 * 色指定データの送信(TypeIII タイプ)
	 */
	private void sendDataType5(int red, int group, int blue) {
		// Unlike types 2 and 3, a busy type 5 request leaves a pending type 4 in place.
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType5Reserved = true;
			return;
		// 黒の場合は何もしない
		} else if ((red == 0x00) && (group == 0x00) && (blue == 0x00)) {
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType5Reserved = false;
		
		// Layout {0x05, speaker, red, green, blue, sync}: with bottom selected, (10, 220, 30) and
		// sync off gives 05 02 0A DC 1E 00.
		byte[] payload = {
							(byte) 0x05,
							(byte) checkSelectedSpeaker(),
							(byte) red,
							(byte) group,
							(byte) blue,
							(byte) getMusicSyncValue()
						};
		
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		
		startSendingTimeout();
	}
	
	/**
	 * Maps the stored music-sync setting to 1 (on) or 0 (off), the last byte of every payload
	 * except return color.
	 */
	private int getMusicSyncValue() {
		int result = 0;
		if (mMaxApplication.getMusicSync()) {
			result = 1;
		}
		return result;
	}
	
	/**
	 * タイマーの準備
	 */
	private void startSendingTimeout() {
		// An earlier timer is cancelled so only the newest request's timeout can fire; the
		// identity check below covers a task already queued when it was cancelled.
		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}
		final Timer timer = new Timer();
		mSendingTimeout = timer;
		
		mSendingTimeout.schedule(
		new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread; posting moves the status change
				// and resend onto the handler's thread.
				mProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						// A timeout whose timer was already replaced or cancelled is ignored.
						if (mSendingTimeout != timer) {
							return;
						}
						mSendStatus = DATA_SEND_STATUS.NORMAL;
						timer.cancel();
						mSendingTimeout = null;

						// Because the timeout also calls reSend, a lost reply delays a reserved
						// request by at most one SENDING_TIMEOUT.
						reSend();
					}
				});
			}
		}, SENDING_TIMEOUT);
	}
	
	@Override
	public void onClick(View target) {
		int id = target.getId();
		switch (id) {
			// Speaker buttons only change selection; checkSelectedSpeaker reads it when the next
			// type 5 color is built.
			case R.id.speaker_top:
				mButtonSpeakerTop.setSelected(true);
				mButtonSpeakerBoth.setSelected(false);
				mButtonSpeakerBottom.setSelected(false);
				break;
			case R.id.speaker_both:
				mButtonSpeakerTop.setSelected(false);
				mButtonSpeakerBoth.setSelected(true);
				mButtonSpeakerBottom.setSelected(false);
				break;
			case R.id.speaker_bottom:
				mButtonSpeakerTop.setSelected(false);
				mButtonSpeakerBoth.setSelected(false);
				mButtonSpeakerBottom.setSelected(true);
				break;
				
			case R.id.pattern1:
				// The pattern is stored before sending so that a reserved request resent later by
				// reSend reads this value.
				mMaxApplication.setColorPattern(1);
				sendDataType3(1);
				break;
			case R.id.pattern2:
				mMaxApplication.setColorPattern(2);
				sendDataType3(2);
				break;
			case R.id.pattern3:
				mMaxApplication.setColorPattern(3);
				sendDataType3(3);
				break;
			case R.id.returnColor:
				sendReturnColor();
				// アプリ側も音楽とシンクロのlocal変数もtrueにしておく
				mMaxApplication.setmMusicSync(true);
				mCheckBox.setChecked(true);
				break;
				
			case R.id.musicSyncCheckBox:
				// The checkbox state is stored before sendDataType4 because its payload reads the
				// setting back through getMusicSyncValue.
				mMaxApplication.setmMusicSync(mCheckBox.isChecked());
				
				// 音楽とシンクロフラグ更新のみのコマンドを用意
				sendDataType4();
				break;
			default:
				break;
		}
	}
	
	/**
	 * BTから応答があった場合の処理
	 * 一旦requestを発行した後、応答があった場合に再度送る
	 */
	private class SendCheckIllumination implements
			MaxBluetoothManagerService.IMaxSppProtocolIllumParamListener {

		@Override
		public void retIllumParam(byte[] Param) {
			// Any reply ends the outstanding request, whatever its content; the timer is cancelled
			// so it cannot trigger a second resend.
			mSendStatus = DATA_SEND_STATUS.NORMAL;
			MyLog.d(DEBUG, TAG, "receive");
			if (mSendingTimeout != null) {
				mSendingTimeout.cancel();
				mSendingTimeout = null;
			}

			// Byte 4 equal to 1 shows the could-not-be-sent dialog, replacing one already showing;
			// the reply must therefore hold at least five bytes.
			if (Param[4] == 0x01) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_could_not_be_sent), 0, TMaxIlluminationFragment.this);
				mAlertDialog.show(getFragmentManager(), null);
			}

			// The resend also runs after a failure report, so pending requests still go out.
			reSend();
		}

	}
	
	/**
	 * 保留中のコマンドを再送する
	 */
	private void reSend() {
		// Only the first pending kind in the order 0, 3, 2, 4, 5 is sent; others stay reserved and
		// go out one per later reply or timeout. Each branch clears its flag after the call, which
		// also discards a black color the send method ignored, and types 3 and 2 clear type 4 as
		// well since they carry the sync flag.
		if (mIsType0Reserved) {
			sendReturnColor();
			mIsType0Reserved = false;
		} else if (mIsType3Reserved) {
			sendDataType3(mMaxApplication.getColorPattern());
			mIsType3Reserved = false;
			mIsType4Reserved = false;
		} else if (mIsType2Reserved) {
			sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
			mIsType2Reserved = false;
			mIsType4Reserved = false;
		} else if (mIsType4Reserved) {
			sendDataType4();
			mIsType4Reserved = false;
		} else if (mIsType5Reserved) {
			sendDataType5(mTouchRed, mTouchGreen, mTouchBlue);
			mIsType5Reserved = false;
		}
	}
	
	/**
	 * Besides mapping the model number, every call turns off rotation support on the color
	 * control, whatever the model.
	 */
	private int checkTMAXIllumType(int modelName){
		int modelType;
		
		switch(modelName){
		case 61:
			modelType = TMAX_ILLUM_TYPE_01;
			break;
		case 62:
			modelType = TMAX_ILLUM_TYPE_02;
			break;
		case 63:
			modelType = TMAX_ILLUM_TYPE_03;
			break;
		default:
			modelType = TMAX_ILLUM_TYPE_NONE;
			break;
		}
		mDJIllumImage.SetSupportRotation(false);
		return modelType;
	}
	
	/**
	 * Returns 1 for top, 2 for bottom and 0 otherwise, which covers the both button or no
	 * selection; top wins if several are selected.
	 */
	private int checkSelectedSpeaker() {
		int buttonType;
		buttonType = 0;
		if (mButtonSpeakerTop.isSelected())
			buttonType = 1;
		else if (mButtonSpeakerBottom.isSelected())
			buttonType = 2;

		return buttonType;
	}
	
	/**
	 * Posts to the handler so the title bar changes on its thread; when getActivity() returns null
	 * nothing happens.
	 */
	private void TitleBarProgressShow(boolean isShow){
		mProgressHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MainActivity mainAct = (MainActivity) getActivity();
				if(mainAct == null){
					return;
				}
				if(isShow){
					mainAct.showPartsOnTitleBar(3);
				}else{
					mainAct.hidePartsOnTitleBar(3);
				}
			}
		});
	}
}
