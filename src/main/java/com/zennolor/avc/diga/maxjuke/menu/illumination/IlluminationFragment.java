/*
 * Lets the user pick a colour on an image and sends illumination settings for it over Bluetooth
 * SPP, choosing the payload layout by model number through CheckModelUtil. A touch samples the
 * bitmap with findColor. A bright colour goes either to sendDataType1, which joins a per-model
 * time table, a colour sequence from makeColorPattern, a PWM table and a lighting time into one
 * 191-byte payload, or to sendDataType2, which sends the raw RGB. The pattern buttons, the
 * music-sync check box and the return button drive the same send methods. Only one request is in
 * flight at a time: mSendStatus stays SENDING until retIllumParam gets a reply or a one-second
 * timer fires, and requests made meanwhile set reservation flags that reSend replays from the
 * current fields.
 */
package com.zennolor.avc.diga.maxjuke.menu.illumination;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class IlluminationFragment extends MaxFragment implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Gate passed as the first argument of every MyLog call in this class.
	 */
	private static boolean DEBUG = false;
	/**
	 * Milliseconds startSendingTimeout waits for a reply before it frees the send slot and calls
	 * reSend.
	 */
	private static final int SENDING_TIMEOUT = 1000;

	private AlertDialogFragment mAlertDialog;

	private static final String TAG = "IlluminationFragment";

	/**
	 * Payload sizes include the leading type byte. Type 4 is the type plus the sync flag, and type
	 * 3 adds a pattern byte. Type 2 is the type, RGB, nine 0xFF bytes and the sync flag: 1 + 3 + 9
	 * + 1 = 14.
	 */
	private static final int REQUEST_TYPE4_PAYLOAD_LENGTH = 2;
	private static final int REQUEST_TYPE3_PAYLOAD_LENGTH = 3;
	private static final int REQUEST_TYPE2_PAYLOAD_LENGTH = 14;
	/**
	 * Type 1 is 1 type byte + 82 time bytes + 82 colour bytes + 23 PWM bytes + 2 lighting-time
	 * bytes + 1 index byte = 191. The tables must keep those lengths, or the copy in sendDataType1
	 * overruns the array or leaves zeros at the end.
	 */
	private static final int REQUEST_TYPE1_PAYLOAD_LENGTH = 191;
	/**
	 * Length of each colour sequence built by makeColorPattern and of mBytes; every time table in
	 * this class also holds 82 bytes.
	 */
	private static final int COLOR_DATA_LENGTH = 82;

	private ImageView mColorPickerView;
	private ImageButton mColorPatternButton1;
	private ImageButton mColorPatternButton2;
	private ImageButton mColorPatternButton3;
	private CheckBox mCheckBox;
	private Bitmap mColorPickerBitmap;
	/**
	 * Last colour sequence built for a type 1 send, which reSend reuses. onCreate sets byte 0 to
	 * 0x40, the same lead byte every generated sequence carries.
	 */
	private byte[] mBytes = new byte[COLOR_DATA_LENGTH];
	/**
	 * NORMAL means a new request may go out now; SENDING means one is waiting for a reply or the
	 * timeout.
	 */
	private enum DATA_SEND_STATUS {
		NORMAL, SENDING
	}

	private ImageButton mReturnColorButton;
	private static final byte NEXT_COLOR_DATA = 0;
	/**
	 * Listener registered with the Bluetooth service in onResume; it receives the replies to the
	 * requests sent from here.
	 */
	private SendCheckIllumination sendIllumiCheck;
	/**
	 * Model number read once in onCreate; it selects the tables, the sequence builder and which
	 * send types the UI uses.
	 */
	private int mModelName;
	/**
	 * Timer of the request in flight, or null when there is none. Each send replaces it, and a
	 * reply or onDestroy cancels it.
	 */
	private Timer mSendingTimeout = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the timeout posts its work
	 * here instead of running it on the Timer thread.
	 */
	private Handler mProgressHandler = new Handler();
	/**
	 * Reservation flags, set when a request of that type arrives while another is in flight so
	 * that reSend can replay it later. Type 0 is the return-colour request.
	 */
	private boolean mIsType0Reserved = false;
	private boolean mIsType1Reserved = false;
	private boolean mIsType2Reserved = false;
	private boolean mIsType3Reserved = false;
	private boolean mIsType4Reserved = false;
	private MaxApplication mMaxApplication;
	private DATA_SEND_STATUS mSendStatus = DATA_SEND_STATUS.NORMAL;

	/**
	 * Colour of the latest touch that passed the brightness test. Type 2 resends and
	 * checkbox-triggered type 1 sends read these values.
	 */
	private int mTouchRed = 0;
	private int mTouchGreen = 0;
	private int mTouchBlue = 0;
	/**
	 * Colour of the touch before the current one, stored after each sent touch and passed to
	 * makeColorPattern as r2, g2 and b2.
	 */
	private int mPreviousRed = 0;
	private int mPreviousGreen = 0;
	private int mPreviousBlue = 0;

	private TextView mColorAreaTextView;
	private TextView mColorPatternTextView;
	/**
	 * Drawable ids for the selected button (mButtonN) and resource ids for the unselected ones
	 * (mSelectorN), filled by decideColorPatternButtonResorce.
	 */
	private int mButton1 = 0;
	private int mButton2 = 0;
	private int mButton3 = 0;
	private int mSelector1 = 0;
	private int mSelector2 = 0;
	private int mSelector3 = 0;

	/**
	 * Parts of the last type 1 request, kept so reSend can rebuild the same payload. mPwmBytes
	 * stays null until the first bright touch or checkbox click.
	 */
	private byte[] mTimeBytes = null;
	private byte[] mPwmBytes = null;
	private byte[] mLightingTimeBytes = null;

	// MAX770用
	private static final byte[] PWM_BYTE_MAX770 = {0x6, 0x77, (byte) 0xEE, (byte) 0xDC, (byte) 0xF9, (byte) 0xF1, (byte) 0xE3, 0x7, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
	
	/**
	 * Each _SYNC table is chosen instead of its plain one when music sync is on; every PWM table
	 * holds 23 bytes.
	 */
	private static final byte[] PWM_BYTE_MAX770_SYNC = {0x6, 0x77, (byte) 0xEE, (byte) 0xDC, (byte) 0xF9, (byte) 0xF1, (byte) 0xE3, 0x7, 0x0, 0x0, 0x0, 0x0,
			0x77, (byte) 0xEE, (byte) 0xDC, (byte) 0xF9, (byte) 0xF1, (byte) 0xE3, 0x7, 0x0, 0x0, 0x0, 0x0};

	private static final byte[] PWM_BYTE_MAX370 = {0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xF9, (byte) 0xF3, (byte) 0xE7, 0xF, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0};
	
	private static final byte[] PWM_BYTE_MAX370_SYNC = {0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xF9, (byte) 0xF3, (byte) 0xE7, 0xF, 0x0, 0x0, 0x0, 0x0,
			0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xF9, (byte) 0xF3, (byte) 0xE7, 0xF, 0x0, 0x0, 0x0, 0x0};

	// MAX6000
	private static final byte[] PWM_BYTE_MAX6000 = {0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9, (byte) 0xF3, (byte) 0xE7, (byte) 0xCF, (byte) 0x9C, 0x19, 0x33, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0};
	
	private static final byte[] PWM_BYTE_MAX6000_SYNC = {0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9, (byte) 0xF3, (byte) 0xE7, (byte) 0xCF, (byte) 0x9C, 0x19, 0x33, 0x0, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9, (byte) 0xF3, (byte) 0xE7, (byte) 0xCF, (byte) 0x9C, 0x19, 0x33, 0x0};

	// MAX8000 PWMデータ
	private static final byte[] PWM_BYTE_MAX8000 = { 0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9, (byte) 0xF3, (byte) 0xE7, (byte) 0xCF,
			(byte) 0x9C, 0x19, 0x33, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0 };

	private static final byte[] PWM_BYTE_MAX8000_SYNC = { 0x6, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9, (byte) 0xF3, (byte) 0xE7, (byte) 0xCF,
			(byte) 0x9C, 0x19, 0x33, 0x0, 0x7F, (byte) 0xFE, (byte) 0xFC, (byte) 0xD9,
			(byte) 0xF3, (byte) 0xE7, (byte) 0xCF, (byte) 0x9C, 0x19, 0x33, 0x0 };

	// MAX770 P1,P2
	private static final byte[] TIME_BYTE_MAX770_P1_P2 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, 0x0, 0x0,
			(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	// MAX770 P3
	private static final byte[] TIME_BYTE_MAX770_P3 = { (byte) 0x91,
			0x21, (byte) 0xF1, 0x61, 0x0, 0x21, (byte) 0xF1, 0x61, 0x0, 0x0,
			0x21, (byte) 0xF1, 0x61, 0x0, 0x21, (byte) 0xF1, 0x61, 0x0, 0x0,
			0x21, (byte) 0xF1, 0x61, 0x0, 0x21, (byte) 0xF1, 0x61, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x61, (byte) 0xF1, 0x21, 0x61, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x61, (byte) 0xF1, 0x21, 0x61, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x61, (byte) 0xF1, 0x21, 0x61, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	// MAX370 P1,P2
	private static final byte[] TIME_BYTE_MAX370_P1_P2 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	// MAX370 P3
	private static final byte[] TIME_BYTE_MAX370_P3 = { (byte) 0x91,
			(byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x21, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x21, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x21, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x0, (byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x0, (byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x0, 0x0,
			(byte) 0xF1, 0x21, 0x0, (byte) 0xF1, 0x21, (byte) 0xF1, 0x21, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	
	// MAX6000 P1,P2
	private static final byte[] TIME_BYTE_MAX6000_P1_P2 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF0, 0x0, 0x0 };

	// MAX6000 P3
	private static final byte[] TIME_BYTE_MAX6000_P3 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF0, (byte) 0xF0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF0, 0x0, 0x0 };

	// MAX8000 P1,P2
	private static final byte[] TIME_BYTE_MAX8000_P1_P2 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, 0x0, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			0x0, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x0, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, 0x0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0 };

	// MAX8000 P3
	private static final byte[] TIME_BYTE_MAX8000_P3 = { (byte) 0x91,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, 0x0, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			0x0, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, 0x0, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, (byte) 0xF1, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			(byte) 0xF1, (byte) 0xF1, 0x0, 0x0, (byte) 0xF1, (byte) 0xF1, 0x0, 0x0, 0x0 };
	
	// 1sec
	private static final byte[] LIGHTING_TIME_BYTES_1000 = { (byte) 0xE8, 0x03 };

	/**
	 * Picks the PWM table by model and sync state. Models 15, 13, and 3 or 0 have their own
	 * tables, the three listed model groups get null, and every other number falls through to the
	 * MAX370 tables. Example: model 13 with isChecked true gives PWM_BYTE_MAX8000_SYNC.
	 */
	private byte[] getPwmByte(int modelName, boolean isChecked) {
		byte[] pwmByte = null;

		if (modelName == 15) {
			if (isChecked) {
				pwmByte = PWM_BYTE_MAX6000_SYNC;
			} else {
				pwmByte = PWM_BYTE_MAX6000;
			}
		} else if (modelName == 13) {
			if (isChecked) {
				pwmByte = PWM_BYTE_MAX8000_SYNC;
			} else {
				pwmByte = PWM_BYTE_MAX8000;
			}
		} else if (modelName == 3 || modelName == 0) {
			if (isChecked) {
				pwmByte = PWM_BYTE_MAX770_SYNC;
			} else {
				pwmByte = PWM_BYTE_MAX770;
			}
		} else if (modelName == 68 || modelName == 29 || modelName == 30 || modelName == 49 || modelName == 50) {

		} else if (modelName == 4 || modelName == 5 || modelName == 6 || modelName == 7 || modelName == 8 || modelName == 9 || modelName == 10
				|| modelName == 11 || modelName == 12 || modelName == 16 || modelName == 17 || modelName == 18 || modelName == 19 || modelName == 20
				|| modelName == 21 || modelName == 22 || modelName == 23 || modelName == 24 || modelName == 25 || modelName == 26 || modelName == 27) {

		} else if (modelName == 35 || modelName == 36 || modelName == 37 || modelName == 38 || modelName == 39) {

		} else {
			if (isChecked) {
				pwmByte = PWM_BYTE_MAX370_SYNC;
			} else {
				pwmByte = PWM_BYTE_MAX370;
			}
		}
		return pwmByte;
	}

	/**
	 * Uses the same model grouping as getPwmByte. Pattern 3 gets the P3 table, and any other
	 * pattern value, including 0, gets the P1_P2 table; the listed model groups get null.
	 */
	private byte[] getTimeByte(int modelName, int pattern) {
		byte[] timeByte = null;

		if (modelName == 15) {
			if (pattern == 3) {
				timeByte = TIME_BYTE_MAX6000_P3;
			} else {
				timeByte = TIME_BYTE_MAX6000_P1_P2;
			}
		} else if (modelName == 13) {
			if (pattern == 3) {
				timeByte = TIME_BYTE_MAX8000_P3;
			} else {
				timeByte = TIME_BYTE_MAX8000_P1_P2;
			}
		} else if (modelName == 3 || modelName == 0) {
			if (pattern == 3) {
				timeByte = TIME_BYTE_MAX770_P3;
			} else {
				timeByte = TIME_BYTE_MAX770_P1_P2;
			}
		} else if (modelName == 68 || modelName == 29 || modelName == 30 || modelName == 49 || modelName == 50) {

		} else if (modelName == 4 || modelName == 5 || modelName == 6 || modelName == 7 || modelName == 8 || modelName == 9 || modelName == 10
				|| modelName == 11 || modelName == 12 || modelName == 16 || modelName == 17 || modelName == 18 || modelName == 19 || modelName == 20
				|| modelName == 21 || modelName == 22 || modelName == 23 || modelName == 24 || modelName == 25 || modelName == 26 || modelName == 27) {

		} else if (modelName == 35 || modelName == 36 || modelName == 37 || modelName == 38 || modelName == 39) {

		} else {
			if (pattern == 3) {
				timeByte = TIME_BYTE_MAX370_P3;
			} else {
				timeByte = TIME_BYTE_MAX370_P1_P2;
			}
		}
		return timeByte;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the host activity's Application to be a MaxApplication, or the cast throws.
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		mModelName = mMaxApplication.getModelName();
		int pattern = mMaxApplication.getColorPattern();
		// Prepares the time table so a type 1 resend has data even before the first touch.
		mTimeBytes = getTimeByte(mModelName, pattern);
		mBytes[0] = 0x40;
		// {0xE8, 0x03} read low byte first is 1000, matching the constant's name and its 1sec
		// comment.
		mLightingTimeBytes = LIGHTING_TIME_BYTES_1000;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illumination, container, false);
		// A new listener is made on each view creation; onResume registers whichever one is
		// current.
		sendIllumiCheck = new SendCheckIllumination();

		mColorPickerView = (ImageView) view.findViewById(R.id.image);
		// If the view is recreated while an old bitmap is still held, the old one is recycled
		// first, so only one decoded picker bitmap is kept.
		if (mColorPickerBitmap != null) {
			mColorPickerBitmap.recycle();
			mColorPickerBitmap = null;
			mColorPickerView.setImageDrawable(null);
		}
		// findColor samples this bitmap, so it must stay alive while touches can arrive;
		// onDestroyView recycles it.
		mColorPickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ca_00);

		mColorPickerView.setImageBitmap(mColorPickerBitmap);

		mColorPickerView.setOnTouchListener(this);

		mColorPatternButton1 = (ImageButton) view.findViewById(R.id.pattern1);
		mColorPatternButton1.setOnClickListener(this);

		mColorPatternButton2 = (ImageButton) view.findViewById(R.id.pattern2);
		mColorPatternButton2.setOnClickListener(this);

		mColorPatternButton3 = (ImageButton) view.findViewById(R.id.pattern3);
		mColorPatternButton3.setOnClickListener(this);

		// patternによってボタンイメージ変更
		if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
			// Highlights the stored pattern so the buttons match what later touches will send.
			int pattern = mMaxApplication.getColorPattern();
			colorPatternView(pattern);
		}

		// Type 2 models use the three buttons as fixed red, green and blue images and relabel the
		// two text views; colorPatternView is not used for them.
		if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
			mColorPatternButton1.setImageResource(R.drawable.color_pattern_red_select);
			mColorPatternButton2.setImageResource(R.drawable.color_pattern_green_select);
			mColorPatternButton3.setImageResource(R.drawable.color_pattern_blue_select);

			mColorAreaTextView = (TextView) view.findViewById(R.id.colorAreaText);
			mColorPatternTextView = (TextView) view.findViewById(R.id.colorPatternText);

			mColorAreaTextView.setText(R.string.ms_5_7_speaker);
			mColorPatternTextView.setText(R.string.ms_5_8_main_unit);
		}

		mCheckBox = (CheckBox) view.findViewById(R.id.musicSyncCheckBox);
		mCheckBox.setOnClickListener(this);
		// setChecked does not fire the OnClickListener, so restoring the stored sync state here
		// sends nothing.
		mCheckBox.setChecked(mMaxApplication.getMusicSync());

		mReturnColorButton = (ImageButton) view.findViewById(R.id.returnColor);
		mReturnColorButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Seeds both the current and previous colours with pure red, so a checkbox toggle before
		// any touch still has a colour to send.
		mTouchRed = 255;
		mTouchGreen = 0;
		mTouchBlue = 0;
		mPreviousRed = 255;
		mPreviousGreen = 0;
		mPreviousBlue = 0;

		updateTitleBar(getString(R.string.ms_1_8_dj_illumination));

		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered on each resume so this fragment's listener receives the replies; skipped
		// while the inherited service field is null.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolIllumParamListener(sendIllumiCheck);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycles the picker bitmap together with the view; onCreateView decodes a fresh one.
		if (mColorPickerBitmap != null) {
			mColorPickerBitmap.recycle();
			mColorPickerBitmap = null;
			mColorPickerView.setImageDrawable(null);
		}

		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onDestroy() {

		// Dismisses any open alert and cancels a pending timeout. A timeout runnable that was
		// already posted then sees mSendingTimeout changed and returns without calling reSend.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		MyLog.v(DEBUG, TAG, "Touch x=" + x + ",y=" + y);

		// Each DOWN and MOVE event may trigger a send. While one is in flight, further moves only
		// set a reservation, so after the reply the device gets the newest colour.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int touchColor = findColor(mColorPickerView, mColorPickerBitmap, x, y);
			mTouchRed = Color.red(touchColor);
			mTouchGreen = Color.green(touchColor);
			mTouchBlue = Color.blue(touchColor);
			// Dark picks are ignored, including the black that findColor returns near the bitmap
			// edge: at least one channel must exceed 200. Example: (210, 40, 40) is sent and (180,
			// 180, 180) is not.
			if (mTouchRed > 200 || mTouchGreen > 200 || mTouchBlue > 200) { // 明るい色をタッチ
				if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
					// The tables are rebuilt on every touch because the pattern and sync state can
					// change between touches.
					mTimeBytes = getTimeByte(mModelName, mMaxApplication.getColorPattern());
					mBytes = makeColorPattern(mModelName, mMaxApplication.getColorPattern(), mTouchRed, mTouchGreen, mTouchBlue, mPreviousRed,
							mPreviousGreen, mPreviousBlue);
					mPwmBytes = getPwmByte(mModelName, mMaxApplication.getMusicSync());

					sendDataType1(mTimeBytes, mBytes, mPwmBytes, mLightingTimeBytes, NEXT_COLOR_DATA);
				} else if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
					sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
				}

				// The previous colour advances only for colours that were actually passed on to a
				// send.
				mPreviousRed = mTouchRed;
				mPreviousGreen = mTouchGreen;
				mPreviousBlue = mTouchBlue;
			}
		}
		// Consumes every event so that MOVE events keep arriving after DOWN.
		return true;
	}

	/**
	 * Maps view coordinates to bitmap coordinates by the ratio of their sizes and averages the 3x3
	 * block of pixels around that point. Example: a 600-pixel-wide view over a 300-pixel bitmap
	 * maps x = 101 to 50.5, truncated to 50, and reads columns 49 to 51. getPixel throws for
	 * points outside the bitmap; each failure is logged and not counted.
	 */
	public static int findColor(ImageView i, Bitmap bm, int x, int y) throws NullPointerException {
		int xc;
		int yc;
		int sr = 0, sg = 0, sb = 0, c = 0;

		int sc;
		int color = 0;

		xc = (int) ((double) x * ((double) bm.getWidth() / (double) i.getWidth()));
		yc = (int) ((double) y * ((double) bm.getHeight() / (double) i.getHeight()));

		for (int xi = xc - 1; xi <= xc + 1; xi++) {
			for (int yi = yc - 1; yi <= yc + 1; yi++) {
				try {
					sc = bm.getPixel(xi, yi);
					sr += Color.red(sc);
					sg += Color.green(sc);
					sb += Color.blue(sc);
					c++;
				} catch (Exception e) {
					MyLog.v(DEBUG, TAG, "error: Error picking color!");
				}
			}
		}
		// Average only when all 9 surrounding pixels were read, otherwise black
		if (c == 9) {
			// Each channel sum is at most 9 * 255 = 2295, so integer division yields a value from
			// 0 to 255.
			sr /= c;
			sg /= c;
			sb /= c;
		} else {
			sr = 0;
			sg = 0;
			sb = 0;
		}
		color = Color.rgb(sr, sg, sb);
		return color;
	}

	/**
	 * Dispatches on model number like getTimeByte, but every number other than 15, 13, 3 and 0
	 * uses the MAX370 builder, so there is no null case. The result always has COLOR_DATA_LENGTH
	 * bytes with 0x40 first.
	 */
	public static byte[] makeColorPattern(int modelName, int pattern, int r, int g, int b, int r2, int g2, int b2) {
		byte[] colors;

		if (modelName == 15) {
			colors = makeColorPattern_MAX6000(pattern, r, g, b, r2, g2, b2);
		} else if (modelName == 13) {
			colors = makeColorPattern_MAX8000(pattern, r, g, b, r2, g2, b2);
		} else if (modelName == 3 || modelName == 0) {
			colors = makeColorPattern_MAX770(pattern, r, g, b, r2, g2, b2);
		} else {
			colors = makeColorPattern_MAX370(pattern, r, g, b, r2, g2, b2);
		}

		return colors;
	}

	/**
	 * Derives three colour variants (suffixes 1, 2 and 4) from the touched colour according to the
	 * pattern and places them in fixed slots of an 82-byte sequence. A pattern other than 1, 2 or
	 * 3 matches no case and leaves every colour slot zero.
	 */
	public static byte[] makeColorPattern_MAX770(int pattern, int r, int g, int b, int r2, int g2, int b2) {
		byte[] sequence;
		int red1 = 0;
		int green1 = 0;
		int blue1 = 0;
		int red2 = 0;
		int green2 = 0;
		int blue2 = 0;
		int red4 = 0;
		int green4 = 0;
		int blue4 = 0;

		switch (pattern) { // カラーパターン
		case 1:
			red1 = r;
			green1 = g;
			blue1 = b;
			red2 = r;
			green2 = g;
			blue2 = b;
			red4 = r;
			green4 = g;
			blue4 = b;
			break;
		// Pattern 2 rotates channels: variant 1 takes (g, b, r), variant 2 takes (b, r, g) and
		// variant 4 keeps the touched colour. Example: (255, 0, 0) gives variant 1 = (0, 0, 255)
		// and variant 2 = (0, 255, 0).
		case 2:
			red1 = g;
			green1 = b;
			blue1 = r;
			red2 = b;
			green2 = r;
			blue2 = g;
			red4 = r;
			green4 = g;
			blue4 = b;
			break;
		// Pattern 3 dims the colour, with variant 1 at 40% and variant 2 at 10%, truncated toward
		// zero. Example: r = 255 gives red1 = 102 and red2 = 25.
		case 3:
			red1 = (int) (r * 0.4);
			green1 = (int) (g * 0.4);
			blue1 = (int) (b * 0.4);
			red2 = (int) (r * 0.1);
			green2 = (int) (g * 0.1);
			blue2 = (int) (b * 0.1);
			red4 = r;
			green4 = g;
			blue4 = b;
			break;
		}

		sequence = new byte[COLOR_DATA_LENGTH];
		sequence[0] = 0x40;

		// Each nine-byte row carries one channel. The cast keeps the low eight bits, so 255 is
		// stored as the byte -1, bit pattern 0xFF.
		sequence[1] = (byte) red2;
		sequence[2] = (byte) red4;
		sequence[3] = (byte) red1;
		sequence[4] = 0;
		sequence[5] = (byte) red2;
		sequence[6] = (byte) red4;
		sequence[7] = (byte) red1;
		sequence[8] = 0;
		sequence[9] = 0;

		sequence[10] = (byte) green2;
		sequence[11] = (byte) green4;
		sequence[12] = (byte) green1;
		sequence[13] = 0;
		sequence[14] = (byte) green2;
		sequence[15] = (byte) green4;
		sequence[16] = (byte) green1;
		sequence[17] = 0;
		sequence[18] = 0;

		sequence[19] = (byte) blue2;
		sequence[20] = (byte) blue4;
		sequence[21] = (byte) blue1;
		sequence[22] = 0;
		sequence[23] = (byte) blue2;
		sequence[24] = (byte) blue4;
		sequence[25] = (byte) blue1;
		sequence[26] = 0;
		sequence[27] = 0;

		sequence[28] = (byte) red4;
		sequence[29] = (byte) red2;
		sequence[30] = (byte) red1;
		sequence[31] = (byte) red4;
		sequence[32] = (byte) red2;
		sequence[33] = (byte) red1;
		sequence[34] = 0;
		sequence[35] = 0;
		sequence[36] = 0;

		sequence[37] = (byte) green4;
		sequence[38] = (byte) green2;
		sequence[39] = (byte) green1;
		sequence[40] = (byte) green4;
		sequence[41] = (byte) green2;
		sequence[42] = (byte) green1;
		sequence[43] = 0;
		sequence[44] = 0;
		sequence[45] = 0;

		sequence[46] = (byte) blue4;
		sequence[47] = (byte) blue2;
		sequence[48] = (byte) blue1;
		sequence[49] = (byte) blue4;
		sequence[50] = (byte) blue2;
		sequence[51] = (byte) blue1;
		sequence[52] = 0;
		sequence[53] = 0;
		sequence[54] = 0;

		// new byte[] already zero-fills bytes 55 to 81, so these stores only spell out the layout.
		sequence[55] = 0;
		sequence[56] = 0;
		sequence[57] = 0;
		sequence[58] = 0;
		sequence[59] = 0;
		sequence[60] = 0;
		sequence[61] = 0;
		sequence[62] = 0;
		sequence[63] = 0;
		sequence[64] = 0;
		sequence[65] = 0;
		sequence[66] = 0;
		sequence[67] = 0;
		sequence[68] = 0;
		sequence[69] = 0;
		sequence[70] = 0;
		sequence[71] = 0;
		sequence[72] = 0;
		sequence[73] = 0;
		sequence[74] = 0;
		sequence[75] = 0;
		sequence[76] = 0;
		sequence[77] = 0;
		sequence[78] = 0;
		sequence[79] = 0;
		sequence[80] = 0;
		sequence[81] = 0;

		return sequence;
	}

	/**
	 * Uses the same scheme as makeColorPattern_MAX770 with variants 1, 3 and 4 and its own slot
	 * layout, which also fills the last row (73 to 81) with red values.
	 */
	public static byte[] makeColorPattern_MAX8000(int pattern, int r, int g, int b, int r2, int g2, int b2) {
		byte[] sequence;
		int red1 = 0;
		int green1 = 0;
		int blue1 = 0;
		int red3 = 0;
		int green3 = 0;
		int blue3 = 0;
		int red4 = 0;
		int green4 = 0;
		int blue4 = 0;

		switch (pattern) { // カラーパターン
		case 1:
			red1 = r;
			green1 = g;
			blue1 = b;
			red3 = r;
			green3 = g;
			blue3 = b;
			red4 = r;
			green4 = g;
			blue4 = b;
			break;
		// In pattern 2, variant 1 keeps (r, g, b), variant 3 takes (b, r, g) and variant 4 takes
		// (g, b, r).
		case 2:
			red1 = r;
			green1 = g;
			blue1 = b;
			red3 = b;
			green3 = r;
			blue3 = g;
			red4 = g;
			green4 = b;
			blue4 = r;
			break;
		// In pattern 3, variant 1 is full strength, variant 4 is 40% and variant 3 is 10%.
		// Example: g = 200 gives green4 = 80 and green3 = 20.
		case 3:
			red1 = r;
			green1 = g;
			blue1 = b;
			red4 = (int) (r * 0.4);
			green4 = (int) (g * 0.4);
			blue4 = (int) (b * 0.4);
			red3 = (int) (r * 0.1);
			green3 = (int) (g * 0.1);
			blue3 = (int) (b * 0.1);
			break;
		}

		sequence = new byte[COLOR_DATA_LENGTH];
		sequence[0] = 0x40;

		sequence[1] = (byte) red3;
		sequence[2] = (byte) red1;
		sequence[3] = (byte) red4;
		sequence[4] = 0;
		sequence[5] = 0;
		sequence[6] = (byte) green1;
		sequence[7] = 0;
		sequence[8] = 0;
		sequence[9] = 0;

		sequence[10] = (byte) green3;
		sequence[11] = (byte) green1;
		sequence[12] = (byte) green4;
		sequence[13] = 0;
		sequence[14] = (byte) green3;
		sequence[15] = 0;
		sequence[16] = 0;
		sequence[17] = 0;
		sequence[18] = 0;

		sequence[19] = (byte) blue3;
		sequence[20] = (byte) blue1;
		sequence[21] = (byte) blue4;
		sequence[22] = 0;
		sequence[23] = (byte) blue3;
		sequence[24] = (byte) blue1;
		sequence[25] = 0;
		sequence[26] = 0;
		sequence[27] = 0;

		sequence[28] = 0;
		sequence[29] = (byte) green3;
		sequence[30] = 0;
		sequence[31] = (byte) red1;
		sequence[32] = (byte) red3;
		sequence[33] = (byte) red4;
		sequence[34] = 0;
		sequence[35] = 0;
		sequence[36] = 0;

		sequence[37] = (byte) green1;
		sequence[38] = 0;
		sequence[39] = 0;
		sequence[40] = (byte) green1;
		sequence[41] = (byte) green3;
		sequence[42] = (byte) green4;
		sequence[43] = 0;
		sequence[44] = 0;
		sequence[45] = 0;

		sequence[46] = (byte) blue1;
		sequence[47] = (byte) blue3;
		sequence[48] = 0;
		sequence[49] = (byte) blue1;
		sequence[50] = (byte) blue3;
		sequence[51] = (byte) blue4;
		sequence[52] = 0;
		sequence[53] = 0;
		sequence[54] = 0;

		sequence[55] = 0;
		sequence[56] = 0;
		sequence[57] = 0;
		sequence[58] = 0;
		sequence[59] = 0;
		sequence[60] = 0;
		sequence[61] = 0;
		sequence[62] = 0;
		sequence[63] = 0;
		sequence[64] = 0;
		sequence[65] = 0;
		sequence[66] = 0;
		sequence[67] = 0;
		sequence[68] = 0;
		sequence[69] = 0;
		sequence[70] = 0;
		sequence[71] = 0;
		sequence[72] = 0;

		sequence[73] = (byte) red1;
		sequence[74] = (byte) red3;
		sequence[75] = 0;
		sequence[76] = 0;
		sequence[77] = (byte) red3;
		sequence[78] = (byte) red1;
		sequence[79] = 0;
		sequence[80] = 0;
		sequence[81] = 0;
		return sequence;
	}

	/**
	 * Only two variants are built. In patterns 2 and 3 each variant mixes channels from different
	 * sources, and rows 55 to 81 stay zero.
	 */
	public static byte[] makeColorPattern_MAX370(int pattern, int r, int g, int b, int r2, int g2, int b2) {
		byte[] sequence;
		int red1 = 0;
		int green1 = 0;
		int blue1 = 0;
		int red2 = 0;
		int green2 = 0;
		int blue2 = 0;

		switch (pattern) { // カラーパターン
		case 1:
			red1 = r;
			green1 = g;
			blue1 = b;
			red2 = r;
			green2 = g;
			blue2 = b;
			break;
		// Pattern 2 example: a touch of (255, 100, 0) gives variant 1 = (255, 255, 0) and variant
		// 2 = (0, 100, 100).
		case 2:
			red1 = r;
			green1 = r;
			blue1 = b;
			red2 = b;
			green2 = g;
			blue2 = g;
			break;
		// Pattern 3 dims one channel of variant 1 (green) and two of variant 2 (red and blue) to
		// 10%. Example: (200, 200, 200) gives variant 1 = (200, 20, 200) and variant 2 = (20, 200,
		// 20).
		case 3:
			red2 = (int) (r * 0.1);
			green1 = (int) (g * 0.1);
			blue2 = (int) (b * 0.1);
			red1 = r;
			green2 = g;
			blue1 = b;
			break;
		}

		sequence = new byte[COLOR_DATA_LENGTH];
		sequence[0] = 0x40;

		sequence[1] = (byte) red1;
		sequence[2] = (byte) red2;
		sequence[3] = (byte) red1;
		sequence[4] = (byte) red2;
		sequence[5] = (byte) red2;
		sequence[6] = (byte) red1;
		sequence[7] = 0;
		sequence[8] = 0;
		sequence[9] = 0;

		sequence[10] = (byte) green2;
		sequence[11] = (byte) green1;
		sequence[12] = (byte) green2;
		sequence[13] = (byte) green1;
		sequence[14] = (byte) green1;
		sequence[15] = (byte) green2;
		sequence[16] = 0;
		sequence[17] = 0;
		sequence[18] = 0;

		sequence[19] = (byte) blue1;
		sequence[20] = (byte) blue2;
		sequence[21] = (byte) blue1;
		sequence[22] = (byte) blue2;
		sequence[23] = (byte) blue2;
		sequence[24] = (byte) blue1;
		sequence[25] = 0;
		sequence[26] = 0;
		sequence[27] = 0;

		sequence[28] = (byte) red1;
		sequence[29] = (byte) red2;
		sequence[30] = 0;
		sequence[31] = (byte) red1;
		sequence[32] = (byte) red2;
		sequence[33] = (byte) red1;
		sequence[34] = (byte) red2;
		sequence[35] = 0;
		sequence[36] = 0;

		sequence[37] = (byte) green2;
		sequence[38] = (byte) green1;
		sequence[39] = 0;
		sequence[40] = (byte) green2;
		sequence[41] = (byte) green1;
		sequence[42] = (byte) green2;
		sequence[43] = (byte) green1;
		sequence[44] = 0;
		sequence[45] = 0;

		sequence[46] = (byte) blue1;
		sequence[47] = (byte) blue2;
		sequence[48] = 0;
		sequence[49] = (byte) blue1;
		sequence[50] = (byte) blue2;
		sequence[51] = (byte) blue1;
		sequence[52] = (byte) blue2;
		sequence[53] = 0;
		sequence[54] = 0;

		sequence[55] = 0;
		sequence[56] = 0;
		sequence[57] = 0;
		sequence[58] = 0;
		sequence[59] = 0;
		sequence[60] = 0;
		sequence[61] = 0;
		sequence[62] = 0;
		sequence[63] = 0;
		sequence[64] = 0;
		sequence[65] = 0;
		sequence[66] = 0;
		sequence[67] = 0;
		sequence[68] = 0;
		sequence[69] = 0;
		sequence[70] = 0;
		sequence[71] = 0;
		sequence[72] = 0;

		sequence[73] = 0;
		sequence[74] = 0;
		sequence[75] = 0;
		sequence[76] = 0;
		sequence[77] = 0;
		sequence[78] = 0;
		sequence[79] = 0;
		sequence[80] = 0;
		sequence[81] = 0;
		return sequence;
	}

	/**
	 * Six named values carry the colour, and unlike the other builders this layout also fills rows
	 * 55 to 81.
	 */
	public static byte[] makeColorPattern_MAX6000(int pattern, int r, int g, int b, int r2, int g2, int b2) {
		byte[] sequence;
		int red1 = 0;
		int green2 = 0;
		int blue2 = 0;
		int green3 = 0;
		int blue3 = 0;
		int red4 = 0;

		switch (pattern) { // カラーパターン
		case 1:
			red1 = r;
			red4 = r;
			green2 = g;
			green3 = g;
			blue2 = b;
			blue3 = b;
			break;
		// Pattern 2 example: a touch of (255, 100, 0) gives red1 = 255, red4 = 100, green2 = 100,
		// green3 = 0, blue2 = 255 and blue3 = 0.
		case 2:
			red1 = r;
			red4 = g;
			green2 = g;
			green3 = b;
			blue2 = r;
			blue3 = b;
			break;
		// Pattern 3 keeps red1, green2 and blue3 at full strength and takes 10% of the touched
		// channel for red4, green3 and blue2.
		case 3:
			red4 = (int) (r * 0.1);
			green3 = (int) (g * 0.1);
			blue2 = (int) (b * 0.1);
			red1 = r;
			green2 = g;
			blue3 = b;
			break;
		}

		sequence = new byte[COLOR_DATA_LENGTH];
		sequence[0] = 0x40;

		sequence[1] = (byte) red1;
		sequence[2] = (byte) red4;
		sequence[3] = (byte) red4;
		sequence[4] = (byte) red1;
		sequence[5] = (byte) blue2;
		sequence[6] = (byte) green2;
		sequence[7] = 0;
		sequence[8] = 0;
		sequence[9] = 0;

		sequence[10] = (byte) green2;
		sequence[11] = (byte) green3;
		sequence[12] = (byte) green3;
		sequence[13] = (byte) green2;
		sequence[14] = (byte) green3;
		sequence[15] = (byte) blue2;
		sequence[16] = 0;
		sequence[17] = 0;
		sequence[18] = 0;

		sequence[19] = (byte) blue3;
		sequence[20] = (byte) blue2;
		sequence[21] = (byte) blue2;
		sequence[22] = (byte) blue3;
		sequence[23] = (byte) blue2;
		sequence[24] = (byte) blue3;
		sequence[25] = 0;
		sequence[26] = 0;
		sequence[27] = 0;

		sequence[28] = (byte) blue3;
		sequence[29] = (byte) green3;
		sequence[30] = 0;
		sequence[31] = (byte) red1;
		sequence[32] = (byte) red4;
		sequence[33] = (byte) red1;
		sequence[34] = (byte) red4;
		sequence[35] = 0;
		sequence[36] = 0;

		sequence[37] = (byte) green2;
		sequence[38] = (byte) blue3;
		sequence[39] = 0;
		sequence[40] = (byte) green2;
		sequence[41] = (byte) green3;
		sequence[42] = (byte) green2;
		sequence[43] = (byte) green3;
		sequence[44] = 0;
		sequence[45] = 0;

		sequence[46] = (byte) blue3;
		sequence[47] = (byte) blue2;
		sequence[48] = 0;
		sequence[49] = (byte) blue3;
		sequence[50] = (byte) blue2;
		sequence[51] = (byte) blue3;
		sequence[52] = (byte) blue2;
		sequence[53] = 0;
		sequence[54] = 0;

		sequence[55] = (byte) green2;
		sequence[56] = (byte) green2;
		sequence[57] = 0;
		sequence[58] = 0;
		sequence[59] = (byte) green3;
		sequence[60] = (byte) green3;
		sequence[61] = 0;
		sequence[62] = 0;
		sequence[63] = 0;

		sequence[64] = (byte) red1;
		sequence[65] = (byte) red1;
		sequence[66] = 0;
		sequence[67] = 0;
		sequence[68] = (byte) red4;
		sequence[69] = (byte) red4;
		sequence[70] = 0;
		sequence[71] = 0;
		sequence[72] = 0;

		sequence[73] = (byte) red1;
		sequence[74] = (byte) red4;
		sequence[75] = 0;
		sequence[76] = 0;
		sequence[77] = (byte) red4;
		sequence[78] = (byte) red1;
		sequence[79] = 0;
		sequence[80] = 0;
		sequence[81] = 0;
		return sequence;
	}

	/**
	 * Builds and sends a type 1 request, or only reserves it when another request is in flight.
	 * The payload is the byte 1, then colorTime, timing, pwmbyte and lightingTime copied in that
	 * order, then index. Callers pass the time table as colorTime and the colour sequence as
	 * timing.
	 */
	public void sendDataType1(byte[] colorTime, byte[] timing, byte[] pwmbyte, byte[] lightingTime, byte index) {
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			// Reserving type 1 drops a pending return-colour reservation, so the newer colour
			// request is the one replayed.
			mIsType1Reserved = true;
			mIsType0Reserved = false;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType0Reserved = false;
		mIsType1Reserved = false;
		int index2 = 0;
		// With 82 + 82 + 23 + 2 bytes of parts, the index byte lands at position 190, the last
		// slot. All four arrays must be non-null.
		byte[] payload = new byte[REQUEST_TYPE1_PAYLOAD_LENGTH];
		payload[index2] = 1;
		index2++;

		MyLog.d(DEBUG, TAG, "sending");

		for (int i = 0; i < colorTime.length; i++) {
			byte dat = colorTime[i];
			payload[index2] = dat;
			index2++;
		}
		for (int i = 0; i < timing.length; i++) {
			byte dat = timing[i];
			payload[index2] = dat;
			index2++;
		}
		for (int i = 0; i < pwmbyte.length; i++) {
			byte dat = pwmbyte[i];
			payload[index2] = dat;
			index2++;
		}
		for (int i = 0; i < lightingTime.length; i++) {
			byte dat = lightingTime[i];
			payload[index2] = dat;
			index2++;
		}
		payload[index2] = index;
		// Without a service the request is not sent, but the timer still starts, so the slot frees
		// again after SENDING_TIMEOUT.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Sends the one-byte type 0 request. It clears every other reservation first, so after this
	 * call only the return request can be replayed, and it reserves itself if the slot is busy.
	 */
	private void sendReturnColor() {
		mIsType1Reserved = false;
		mIsType2Reserved = false;
		mIsType3Reserved = false;
		mIsType4Reserved = false;
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType0Reserved = true;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType0Reserved = false;

		byte[] payload = new byte[1];
		payload[0] = 0;

		MyLog.d(DEBUG, TAG, "retrurn");

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Type 2 carries the raw touched colour. Example: (255, 128, 0) gives 02 FF 80 00, then nine
	 * FF bytes, then 01 if music sync is on. A pending type 4 reservation is cleared because this
	 * payload already holds the sync flag.
	 */
	private void sendDataType2(int r, int g, int b) {
		if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
			mIsType2Reserved = true;
			mIsType4Reserved = false;
			return;
		} else {
			mSendStatus = DATA_SEND_STATUS.SENDING;
		}
		mIsType2Reserved = false;
		mIsType4Reserved = false;

		int index = 0;
		byte[] payload = new byte[REQUEST_TYPE2_PAYLOAD_LENGTH];
		payload[index] = 2;
		index++;
		payload[index] = (byte) r;
		index++;
		payload[index] = (byte) g;
		index++;
		payload[index] = (byte) b;
		index++;

		for (int i = 0; i < 9; i++) {
			payload[index] = (byte) 0xFF;
			index++;
		}
		payload[index] = (byte) getMusicSyncValue();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Type 3 sends the pattern number 1 to 3, or 0 for any other value, plus the sync flag. It
	 * also clears a reserved type 4, whose flag this payload already carries.
	 */
	private void sendDataType3(int pattern) {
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
		payload[0] = 3;
		switch (pattern) {
		case 1:
			payload[1] = 1;
			break;
		case 2:
			payload[1] = 2;
			break;
		case 3:
			payload[1] = 3;
			break;
		default:
			payload[1] = 0;
			break;
		}
		payload[2] = (byte) getMusicSyncValue();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Type 4 carries only the music-sync flag; it never clears other reservations.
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
		payload[0] = 4;
		payload[1] = (byte) getMusicSyncValue();

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, payload);
		}
		startSendingTimeout();
	}

	/**
	 * Reads the stored setting at build time, so a replayed request carries the current value
	 * rather than the one from when it was reserved.
	 */
	private int getMusicSyncValue() {
		if (mMaxApplication.getMusicSync()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Handles each reply. It frees the send slot, stops the timeout, shows an alert when byte 4 of
	 * the reply equals 1, and replays any reservation.
	 */
	private class SendCheckIllumination implements MaxBluetoothManagerService.IMaxSppProtocolIllumParamListener {

		@Override
		public void retIllumParam(byte[] data) {
			// Freed first so that reSend below can send at once.
			mSendStatus = DATA_SEND_STATUS.NORMAL;
			MyLog.d(DEBUG, TAG, "receive");
			if (mSendingTimeout != null) {
				mSendingTimeout.cancel();
				mSendingTimeout = null;
			}

			// The reply must be at least five bytes long, or this index throws.
			if (data[4] == 1) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				// An earlier dialog is dismissed first, so mAlertDialog tracks at most one.
				mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_could_not_be_sent), 0, IlluminationFragment.this);
				mAlertDialog.show(getFragmentManager(), null);
			}

			reSend();
		}

	}

	/**
	 * This re-arms the send timeout. Any previous timer is cancelled and a new
	 * one is scheduled. The task hands its work to the UI thread, which calls reSend there.
	 */
	private void startSendingTimeout() {
		if (mSendingTimeout != null) {
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}
		final Timer timer = new Timer();
		mSendingTimeout = timer;

		mSendingTimeout.schedule(new TimerTask() {
			@Override
			public void run() {
				mProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						// A timeout whose timer a reply or a later send already replaced is ignored.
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
	 * For type 1 models the pattern buttons only store the pattern and update the images; the new
	 * pattern reaches the device with the next bright touch or checkbox click. Type 2 models send
	 * it at once as type 3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pattern1:
			mMaxApplication.setColorPattern(1);
			if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
				colorPatternView(1);
			} else if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
				sendDataType3(1);
			}
			break;

		case R.id.pattern2:
			mMaxApplication.setColorPattern(2);
			if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
				colorPatternView(2);
			} else if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
				sendDataType3(2);
			}
			break;

		case R.id.pattern3:
			mMaxApplication.setColorPattern(3);
			if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
				colorPatternView(3);
			} else if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
				sendDataType3(3);
			}
			break;

		case R.id.musicSyncCheckBox:
			// Type 1 models resend the whole request built from the last touched colour with the
			// new PWM table; type 2 models send only the flag.
			mMaxApplication.setmMusicSync(mCheckBox.isChecked());
			if (CheckModelUtil.isMaxDeviceWithIlluminationType1(mModelName)) {
				mTimeBytes = getTimeByte(mModelName, mMaxApplication.getColorPattern());
				mBytes = makeColorPattern(mModelName, mMaxApplication.getColorPattern(), mTouchRed, mTouchGreen, mTouchBlue, mPreviousRed, mPreviousGreen,
						mPreviousBlue);
				mPwmBytes = getPwmByte(mModelName, mMaxApplication.getMusicSync());
				sendDataType1(mTimeBytes, mBytes, mPwmBytes, mLightingTimeBytes, NEXT_COLOR_DATA);
			} else if (CheckModelUtil.isMaxDeviceWithIlluminationType2(mModelName)) {
				sendDataType4();
			}
			break;

		case R.id.returnColor:
			// The return request carries no sync byte; afterwards sync is forced on in storage and
			// in the check box, and setChecked fires no click, so nothing more is sent.
			sendReturnColor();
			mMaxApplication.setmMusicSync(true);
			mCheckBox.setChecked(true);
			break;
		}

	}

	/**
	 * Shows the chosen button with its mButtonN image and the other two with their mSelectorN
	 * resources; a pattern outside 1 to 3 changes nothing.
	 */
	public void colorPatternView(int pattern) {
		decideColorPatternButtonResorce();
		if (pattern == 1) {
			mColorPatternButton1.setImageResource(mButton1);
			mColorPatternButton2.setImageResource(mSelector2);
			mColorPatternButton3.setImageResource(mSelector3);
		} else if (pattern == 2) {
			mColorPatternButton1.setImageResource(mSelector1);
			mColorPatternButton2.setImageResource(mButton2);
			mColorPatternButton3.setImageResource(mSelector3);
		} else if (pattern == 3) {
			mColorPatternButton1.setImageResource(mSelector1);
			mColorPatternButton2.setImageResource(mSelector2);
			mColorPatternButton3.setImageResource(mButton3);
		}
	}

	/**
	 * Chooses between two sets of ids by is3LedModel for the current model; it runs again on every
	 * colorPatternView call.
	 */
	public void decideColorPatternButtonResorce() {
		if (is3LedModel(mModelName)) {
			mButton1 = R.drawable.btn_cp_f_01;
			mButton2 = R.drawable.btn_cp_f_02;
			mButton3 = R.drawable.btn_cp_f_04;
			mSelector1 = R.layout.color_pattern_select;
			mSelector2 = R.layout.color_pattern_select2;
			mSelector3 = R.layout.color_pattern_select3;
		} else {
			mButton1 = R.drawable.bt_cp_01_renka_f;
			mButton2 = R.drawable.bt_cp_02_renka_f;
			mButton3 = R.drawable.bt_cp_03_renka_f;
			mSelector1 = R.layout.color_pattern_select_2;
			mSelector2 = R.layout.color_pattern_select2_2;
			mSelector3 = R.layout.color_pattern_select3_2;
		}
	}

	/**
	 * True for every model number except 15 (0x0F), 1 and 2.
	 */
	private static boolean is3LedModel(int modelName) {
		return modelName != 0x0F && modelName != 1 && modelName != 2;
	}

	/**
	 * Replays at most one reserved request, in the order return colour, type 1, type 3, type 2,
	 * type 4. Any others stay reserved for the next reply or timeout. Each replay builds from the
	 * current fields, so only the newest state goes out.
	 */
	private void reSend() {
		if (mIsType0Reserved) {
			sendReturnColor();
			mIsType0Reserved = false;
		} else if (mIsType1Reserved) {
			sendDataType1(mTimeBytes, mBytes, mPwmBytes, mLightingTimeBytes, NEXT_COLOR_DATA);
			mIsType1Reserved = false;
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
		}
	}
}
