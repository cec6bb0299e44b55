/*
 * Runs a twelve-pad sound sampler screen: tapping a pad plays or records it, and long-pressing a
 * pad starts a drag that can be dropped on one of six send buttons to upload that pad's sound data
 * to the connected device. The shared state is mRecordMode, which moves between playing, record
 * and recording states and gates every touch and click handler, together with the selected pad
 * index, the send button index and the view that owns the current gesture. onCreateView builds the
 * pads, onActivityCreated wires their storage and listener and reads the display size, and
 * onDestroyView releases them. The upload runs in SendDjSound as stop-and-wait blocks, where each
 * device reply arriving in retDJSampler triggers the next block, a resend or the end of the
 * transfer.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.AlertDialogFragment.OnClickAlertDialogListener;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.ProgressDialogFragment;
import com.zennolor.avc.diga.maxjuke.ProgressDialogFragment.OnProgressDialogListener;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService.IMaxSppProtocolDJSamplerListener;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchCommon.RecordMode;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchCommon.SoundMode;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DjscratchFragment extends MaxFragment implements
		OnTouchListener, OnClickListener, OnLongClickListener, OnClickAlertDialogListener, OnProgressDialogListener {
	private static final String TAG = DjscratchFragment.class.getSimpleName();
	/**
	 * These flags gate the MyLog calls and the external-storage branch in onActivityCreated;
	 * DRAG_DEBUG, RECORDING_DEBUG and SEND_DEBUG only take effect together with DEBUG.
	 */
	private static boolean DEBUG;
	private static boolean DRAG_DEBUG;
	private static boolean RECORDING_DEBUG;
	private static boolean SEND_DEBUG;

	private Handler mHandler;
	private MaxApplication mMaxApplication;
	/**
	 * INITIAL_MODE holds only until onActivityCreated switches to playing. RECORD_MODE means pads
	 * are armed for recording, and IS_RECORDING, set by the item listener, makes onTouch and
	 * onClick ignore all input.
	 */
	private DjscratchCommon.RecordMode mRecordMode = DjscratchCommon.RecordMode.INITIAL_MODE;
	private static final int SAMPLER_ITEM_MAX = 12;
	private static final int SEND_BUTTON_MAX = 6;
	/**
	 * Index into mSamplerDataArray of the pad last tapped or long-pressed, or -1 after a tab
	 * switch; the send dialog and startSending read the pad through it.
	 */
	private int mSelectItemNo = -1;
	/**
	 * Index 0 to 5 of the send button under the finger during a drag. onTouch resets it to -1 on
	 * every event, and its value plus one is the sampler number sent to the device.
	 */
	private int mSendItemNo = -1;
	private DjscratchSamplerItem[] mSamplerDataArray;
	private DjscratchSamplerItem mSelectedSamplerItem;
	private Button[] mSendButtons;

	// Button
	private ImageButton mRecordingButton;
	private ImageButton mTabPresetButton;
	private ImageButton mTabUserButton;
	private View mBaseLayout;
	private ScrollView mSoundScrollView;
	private ViewTreeObserver mViewTreeObserver;
	private View mView;

	/**
	 * Filled in onActivityCreated on API 11 and later and passed to every item by updateView; they
	 * stay 0 on older platforms.
	 */
	private int mDisplaySizeWidth = 0;
	private int mDisplaySizeHeight = 0;
	/**
	 * True from a successful long press until the drag's ACTION_UP or ACTION_OUTSIDE; while set,
	 * onTouch moves the drag image and onLongClick refuses a second drag.
	 */
	private boolean mButtonDragMode = false;
	//拖动时跟随手指移动的视图
	private View mDragingView;
	//拖动到六个按钮上时按钮发光效果
	private ImageView mLightView;

	/**
	 * The countdown timer fires at once and then every second, so starting at 4 the screen shows
	 * 3, 2 and 1, and the fourth tick, three seconds in, reaches 0 and starts recording.
	 */
	private static final int COUNTDOWN_START_NUMBER = 4;
	private int mCountdownNum = COUNTDOWN_START_NUMBER;
	private TextView mCountdownTextView;
	private boolean mIsCountdown = false;

	private SendDjSound mSendDj;
	private ProgressDialogFragment mProgressDialogFragment;

	private static final String TAG_PROGRESS_DIALOG = "ProgressDialog";
	private static final String TAG_STOP_MUSIC_DIALOG = "StopMusicDialog";
	private static final String TAG_START_SENDING_DIALOG = "StartSendingDialog";
	private static final String TAG_NO_PERMISSION_DIALOG = "NoPermissionDialog";
	private AlertDialogFragment mAlertDialog;
	protected AlertDialogFragment mAlertNoPermissionDialog;
	/**
	 * The view that received the current ACTION_DOWN; onTouch swallows events sent to any other
	 * view until that gesture's UP or CANCEL. onResume clears it so a gesture cut off by a pause
	 * cannot block later touches.
	 */
	private View mExcludingView = null;
	private File mSaveDirectory;

	private int mModelName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread that runs onCreate; the countdown timer and updateView post their
		// UI work through it.
		mHandler = new Handler();
		Activity activityContext = getActivity();
		mMaxApplication = (MaxApplication) activityContext.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_djscratch, container, false);
		mRecordingButton = (ImageButton) view.findViewById(R.id.dj_recmode_button);
		mRecordingButton.setOnClickListener(this);
		mRecordingButton.setOnTouchListener(this);

		mTabPresetButton = (ImageButton) view.findViewById(R.id.dj_tab_preset_button);
		mTabPresetButton.setOnClickListener(this);
		mTabPresetButton.setOnTouchListener(this);
		mTabUserButton = (ImageButton) view.findViewById(R.id.dj_tab_usersound_button);
		mTabUserButton.setOnClickListener(this);
		mTabUserButton.setOnTouchListener(this);

		// カウントダウン表示用
		mCountdownTextView = (TextView) view.findViewById(R.id.count_text);
		mCountdownTextView.setVisibility(View.GONE);

		// 送信ボタン
		mSendButtons = new Button[SEND_BUTTON_MAX];
		mSendButtons[0] = (Button) view.findViewById(R.id.dj_send_button1);
		mSendButtons[1] = (Button) view.findViewById(R.id.dj_send_button2);
		mSendButtons[2] = (Button) view.findViewById(R.id.dj_send_button3);
		mSendButtons[3] = (Button) view.findViewById(R.id.dj_send_button4);
		mSendButtons[4] = (Button) view.findViewById(R.id.dj_send_button5);
		mSendButtons[5] = (Button) view.findViewById(R.id.dj_send_button6);

		// Each item pairs a pad button with a sound file name, a data file name, a label string
		// and a letter; a pad's array index is the value that mSelectItemNo and getSamplerItemNo
		// use.
		mSamplerDataArray = new DjscratchSamplerItem[SAMPLER_ITEM_MAX];
		mSamplerDataArray[0] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button1), "S01_Scratch_32kHz.wav",
				"SMPLFILE.D00",
				getString(R.string.ms_4_10_preset_scratch), "A");
		mSamplerDataArray[1] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button2), "S02_Scratch2_32kHz.wav",
				"SMPLFILE.D01",
				getString(R.string.ms_4_10_preset_scratch2), "B");
		mSamplerDataArray[2] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button3), "S03_Blast_32kHz.wav",
				"SMPLFILE.D02",
				getString(R.string.ms_4_10_preset_blast), "C");
		mSamplerDataArray[3] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button4), "S04_SpaceSfx_32kHz.wav",
				"SMPLFILE.D03",
				getString(R.string.ms_4_10_preset_space_sfx), "D");
		mSamplerDataArray[4] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button5), "S05_Horn_c_32kHz.wav",
				"SMPLFILE.D04",
				getString(R.string.ms_4_10_preset_horn), "E");
		mSamplerDataArray[5] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button6), "S06_Voice_Max_32kHz.wav",
				"SMPLFILE.D05",
				getString(R.string.ms_4_10_preset_voice_max), "F");
		mSamplerDataArray[6] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button7), "A01_Scratch3_32kHz.wav",
				"SMPLFILE.D12",
				getString(R.string.ms_4_10_preset_scratch3), "G");
		mSamplerDataArray[7] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button8), "A02_OcheHit_32kHz.wav",
				"SMPLFILE.D13",
				getString(R.string.ms_4_10_preset_orche_hit), "H");
		mSamplerDataArray[8] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button9), "A03_sfx_Laser_32kHz.wav",
				"SMPLFILE.D14",
				getString(R.string.ms_4_10_preset_sfx_laser), "I");
		mSamplerDataArray[9] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button10), "A04_Voice_Hah_32kHz.wav",
				"SMPLFILE.D15",
				getString(R.string.ms_4_10_preset_voice_hah), "J");
		mSamplerDataArray[10] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button11), "A05_Voice_Come On_32kHz.wav",
				"SMPLFILE.D16",
				getString(R.string.ms_4_10_preset_voice_come_on), "K");
		mSamplerDataArray[11] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton) view.findViewById(R.id.dj_sound_button12), "A06_Voice_Party_Hard_32kHz.wav",
				"SMPLFILE.D17",
				getString(R.string.ms_4_10_preset_voice_party_hard), "L");

		// The fragment handles all three events for every pad: a tap plays or records, a long
		// press starts a drag, and touch events drive the drag.
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.getSamplerButton().setOnClickListener(this);
			item.getSamplerButton().setOnLongClickListener(this);
			item.getSamplerButton().setOnTouchListener(this);
		}

		// updateView posts its work to the handler, so the tab images, the pad sound mode and the
		// background are set on a later main-thread pass, not inside this call.
		if (savedInstanceState == null) {
			updateView();
		}

		mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();
		TextView mainUnitView = (TextView) view.findViewById(R.id.main_unit);
		if (CheckModelUtil.isMaxDevice2018(mModelName)) {
			mainUnitView.setVisibility(View.GONE);
		} else {
			mainUnitView.setVisibility(View.VISIBLE);
		}

		mBaseLayout = view.findViewById(R.id.dj_base_layout);
		mSoundScrollView = (ScrollView) view.findViewById(R.id.dj_sound_scrollView);
		mSoundScrollView.setOnTouchListener(this);
		mDragingView = view.findViewById(R.id.dj_draging_button);
		mLightView = (ImageView) view.findViewById(R.id.dj_light_button);

		// View scaling exists only from API 11, so on older platforms the countdown digits keep
		// their layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCountdownTextView.setScaleX(2.0f);
			mCountdownTextView.setScaleY(2.0f);
		}

		// The listener runs after every layout pass and pads each pad to the scroll view's current
		// size; onDestroyView removes it.
		mViewTreeObserver  = mSoundScrollView.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		mView = view;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The send helper, the directory and the item listeners are set up each time the view is
		// made, on a first start and on restore alike.
		mSendDj = new SendDjSound();
		// User recordings go under the app's private files directory unless both DEBUG and
		// RECORDING_DEBUG choose a folder on external storage.
		mSaveDirectory = getActivity().getFilesDir();

		if (DEBUG && RECORDING_DEBUG) {
			mSaveDirectory = Environment.getExternalStorageDirectory();
			mSaveDirectory = new File(mSaveDirectory, "MaxJuke");
			if (!mSaveDirectory.exists()) {
				// If the folder on external storage cannot be created, the external storage root
				// itself is used.
				if (!mSaveDirectory.mkdir()) {
					mSaveDirectory = Environment.getExternalStorageDirectory();
				}
			}
		}

		// The pre-increment names the items' user files User1 to User12 for indexes 0 to 11.
		int index = 0;
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.setUserDirectory(mSaveDirectory.getPath(), "User" + ++index);
			item.setListener(mItemListener);
			item.checkAndSetEmptyMode();
		}

		// The new items get the kept record mode; any other mode, including the initial state on
		// a first start, is switched to playing.
		if (mRecordMode == RecordMode.RECORD_MODE) {
			changeRecodeMode();
		} else {
			changePlayMode();
		}

		// On API 13 and later the size comes from getSize; on API 11 and 12 it comes from the
		// older getWidth and getHeight; below API 11 nothing is read and both values stay 0.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Point size = new Point();
				Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					display.getSize(size);
					mDisplaySizeWidth = size.x;
					mDisplaySizeHeight = size.y;
				} else {
					mDisplaySizeWidth = display.getWidth();
					mDisplaySizeHeight = display.getHeight();
				}
				MyLog.v(DEBUG, "DisplaySize", "DisplaySize:x=" + mDisplaySizeWidth + ",y=" + mDisplaySizeHeight);
			}
		}

		updateTitleBar(getString(R.string.ms_1_6_dj_scratch));
		MainActivity mainActivity = (MainActivity) getActivity();
		// Registers this screen's Bluetooth status listener with the activity; onDestroyView
		// removes it again.
		mainActivity.setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		mExcludingView = null;
	}

	/**
	 * Returns without doing anything if onCreate has not yet made the handler. Otherwise it
	 * refreshes the tabs, the pad sound mode and the record button look from the application's
	 * stored sound mode and from mRecordMode.
	 */
	private void updateView() {
		if (mHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SoundMode mode = mMaxApplication.getDjScratchSoundMode();
				if (mode == SoundMode.USER_SOUND_MODE) {
					mTabUserButton.setImageResource(R.drawable.tab_user_sound_on);
					mTabPresetButton.setImageResource(R.layout.djscratch_tab_preset_selector);
					// The record button is shown only on the user sound tab; in preset mode it is
					// left invisible but keeps its place in the layout.
					mRecordingButton.setVisibility(View.VISIBLE);
				} else {
					mTabUserButton.setImageResource(R.layout.djscratch_tab_user_selector);
					mTabPresetButton.setImageResource(R.drawable.tab_preset_sound_on);
					mRecordingButton.setVisibility(View.INVISIBLE);
				}

				if (mSamplerDataArray != null) {
					for (DjscratchSamplerItem item : mSamplerDataArray) {
						item.setSoundMode(mode, mDisplaySizeWidth, mDisplaySizeHeight);
					}
				}

				// Every state except PLAYING_MODE, including RECORD_MODE and IS_RECORDING, gets
				// the record-style button and background.
				if (mRecordMode == RecordMode.PLAYING_MODE) {
					mRecordingButton.setImageResource(R.layout.djscratch_rec_button_selector);
					mBaseLayout.setBackgroundResource(R.drawable.djscratch_base_play);
				} else {
					mRecordingButton.setImageResource(R.drawable.btn_recmode_on);
					mBaseLayout.setBackgroundResource(R.drawable.djscratch_base_rec);
				}
			}
		});
	}

	/**
	 * Returns false when the activity has no music service bound or when the isPlaying call
	 * throws, so a record request is then not held back by the stop-music dialog.
	 */
	private boolean isMusicPlaying() {
		MainActivity mainActivity = (MainActivity) getActivity();
		IMusicService iBinder = mainActivity.getMusicService();
		if (iBinder != null) {
			try {
				return iBinder.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyLog.d(DEBUG, TAG, "isPlaying:false");
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

		// Must match the listener added in onCreateView; without this the observer would keep
		// calling paddingSamplerButton after the view is gone.
		mSoundScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);

		// Release Views
		destroyView(mView);
		destroyView(mBaseLayout);
		destroyView(mSoundScrollView);
		destroyView(mDragingView);
		destroyView(mLightView);
		destroyView(mRecordingButton);
		destroyView(mTabPresetButton);
		destroyView(mTabUserButton);
		destroyView(mCountdownTextView);

		for(Button btn:mSendButtons){
			destroyView(btn);
		}
		// Every item is released before any item's data is cleaned, because the two steps run in
		// two separate loops.
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.release();
		}
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.cleanDatData();
		}
		// Setting the array to null makes the null checks in changePlayMode, changeRecodeMode, the
		// button toggles, startSending and the layout listener return early for callbacks that
		// arrive after the view is gone.
		mSamplerDataArray = null;
	}

	@Override
	public void onDestroy() {
		// Closes any progress or alert dialog this fragment still shows, so none outlives it.
		if(mProgressDialogFragment!=null)
			mProgressDialogFragment.dismiss();
		dismissAlertDialog();

		super.onDestroy();
	}

	private void dismissAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	private static final int COUNTDOWN_TASK_PERIOD = 1000;
	private static final int COUNTDOWN_TASK_DELAY = 0;

	/**
	 * Callbacks from the pad items. onReadyRecording moves to IS_RECORDING. onFinishRecording goes
	 * back to playing only from that state, then refreshes the view and re-enables the controls
	 * that startCountdown disabled.
	 */
	DjscratchSamplerItem.DjscratchSamplerItemListener mItemListener = new DjscratchSamplerItem.DjscratchSamplerItemListener() {
		@Override
		public void onReadyRecording() {
			mRecordMode = RecordMode.IS_RECORDING;
		}

		@Override
		public void onFinishRecording() {
			if (mRecordMode == RecordMode.IS_RECORDING) {
				changePlayMode();
			}
			updateView();
			changeTouchableButton();
		}

		@Override
		public void startCountdown(final DjscratchSamplerItem item) {
			// The controls are locked and mIsCountdown is set before the timer starts, so onClick
			// ignores taps for the whole countdown.
			changeUntouchableButton();
			mIsCountdown = true;
			mCountdownNum = COUNTDOWN_START_NUMBER;
			mCountdownTextView.setVisibility(View.VISIBLE);
			// Timer(true) runs on a daemon background thread, so each tick is posted to mHandler
			// before it touches views or the item.
			Timer countdownTimer = new Timer(true);
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCountdownNum--;
							if (mCountdownNum < 1) {
								mCountdownTextView.setVisibility(View.GONE);
								item.startRecordingThread();
								mIsCountdown = false;
								// This cancel() resolves to the enclosing TimerTask, which stops
								// further ticks once recording has started.
								cancel();
							} else {
								mCountdownTextView.setText(String.valueOf(mCountdownNum));
							}
						}
					});
				}
			}, COUNTDOWN_TASK_DELAY, COUNTDOWN_TASK_PERIOD);
		}
	};

	OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The scroll view's size is read fresh on each layout pass, so pads are padded again
			// whenever the layout changes.
			int width = mSoundScrollView.getWidth();
			int height = mSoundScrollView.getHeight();
			MyLog.v(DEBUG,
					"ScrollViewSize",
					"ScrollViewSize in Ovserver :x=" + mSoundScrollView.getWidth() + ",y="
							+ mSoundScrollView.getHeight());
			if (mSamplerDataArray != null) {
				for (DjscratchSamplerItem item : mSamplerDataArray) {
					item.paddingSamplerButton(width, height);
				}
			}
		}
	};

	/**
	 * The edge test includes both borders. Example: a view at screen position (100, 200) and 50 by
	 * 40 in size contains raw point (150, 240) but not (151, 240).
	 */
	private boolean isContainView(int rawX, int rawY, View v) {
		int[] vlocation = new int[2];
		v.getLocationOnScreen(vlocation);
		int x = vlocation[0];
		int y = vlocation[1];
		int width = v.getWidth();
		int height = v.getHeight();
		int rectx = x + width;
		int recty = y + height;
		if (x <= rawX && rawX <= rectx && y <= rawY && rawY <= recty) {
			return true;
		}
		return false;
	}

	/**
	 * mSelectedSamplerItem must already be set, as onLongClick does before calling this. The real
	 * pad is hidden while a copy follows the finger.
	 */
	private void startDragingMode() {
		mSelectedSamplerItem.getSamplerButton().setVisibility(View.INVISIBLE);
		mDragingView.setVisibility(View.VISIBLE);
		mButtonDragMode = true;
	}

	private void endDragingMode() {
		mSelectedSamplerItem.getSamplerButton().setVisibility(View.VISIBLE);
		mDragingView.setVisibility(View.INVISIBLE);
		mButtonDragMode = false;
	}

	/**
	 * The return value decides whether the event is consumed: true blocks the view's own handling,
	 * false lets clicks, long clicks and scrolling go ahead.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While one view owns the current gesture, events sent to any other view are consumed and
		// ignored.
		if (mExcludingView != null && !mExcludingView.equals(v)) {
			return true;
		}

		if (mRecordMode == RecordMode.IS_RECORDING) {
			return true;
		}

		int whatAction = event.getAction();
		// ACTION_DOWN makes this view the gesture owner; UP or CANCEL ends ownership so the next
		// gesture can start anywhere.
		if(whatAction == MotionEvent.ACTION_DOWN) {
			mExcludingView  = v;
		} else if(whatAction == MotionEvent.ACTION_UP || whatAction == MotionEvent.ACTION_CANCEL) {
			mExcludingView = null;
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		MyLog.d(DRAG_DEBUG & DEBUG, TAG, "onTouch action:" + whatAction + " x:" + x + " y:" + y + " id:" + v);
		// The value is reset on every event and found again by the hit test below, so at ACTION_UP
		// it holds the button under the finger at the moment of release.
		mSendItemNo = -1;
		if (mRecordMode == RecordMode.IS_RECORDING) {
			if (v.getId() == R.id.dj_sound_scrollView) {
				return true;
			}
		}
		if (mButtonDragMode) {
			int resId = v.getId();
			// During a drag, the tabs and the record button consume their events so they cannot
			// react.
			if(v.equals(mTabPresetButton) || v.equals(mTabUserButton) || v.equals(mRecordingButton)){
				return true;
			}
			int itemNo = getSamplerItemNo(resId);
			// Another pad under the finger consumes DOWN and MOVE but lets UP and CANCEL through.
			// Example: while dragging pad 2, a MOVE over pad 5 gives itemNo 5, which differs from
			// 2, so true is returned.
			if (0 <= itemNo && itemNo != mSelectItemNo) {
				boolean stopEventBubble = true;
				if (whatAction == MotionEvent.ACTION_UP || whatAction == MotionEvent.ACTION_CANCEL) {
					stopEventBubble = false;
				}
				return stopEventBubble;
			}
			// The first send button whose screen rectangle contains the raw finger point becomes
			// the target, and the glow image is shown on it.
			for (int i = 0; i < mSendButtons.length; i++) {
				if (isContainView(x, y, mSendButtons[i])) {
					mSendItemNo = i;
					mLightView.setVisibility(View.VISIBLE);
					break;
				}
			}
			switch (whatAction) {
			case MotionEvent.ACTION_UP:
				// A drop onto a send button asks for confirmation, except in demonstration mode.
				// The dialog's positive answer reaches onClickAlertDialogPositive, which calls
				// startSending with mSendItemNo; the button number shown is index plus one.
				if (0 <= mSendItemNo) {
					if (!((MaxApplication) getActivity().getApplication()).isDemonstration()) {
						String sendtitle = getString(R.string.ms_4_6_send_sound);
						String sendbody = null;
						if (CheckModelUtil.isMaxDevice2018(mModelName)) {
							sendbody = getString(R.string.ms_4_10_send_sound_front)
									+ mSamplerDataArray[mSelectItemNo].getLabelText()
									+ " "
									+ getString(R.string.ms_4_10_send_sound_center)
									+ (mSendItemNo + 1)
									+ " "
									+ getString(R.string.ms_4_10_send_sound_rear);
						} else {
							sendbody = getString(R.string.ms_4_7_send_sound_message_front)
									+ mSamplerDataArray[mSelectItemNo].getLabelText()
									+ " "
									+ getString(R.string.ms_4_7_send_sound_message_center)
									+ (mSendItemNo + 1)
									+ " "
									+ getString(R.string.ms_4_7_send_sound_message_rear);
						}
						dismissAlertDialog();
						mAlertDialog = AlertDialogFragment.newInstance(sendtitle, sendbody, 1, this);
						mAlertDialog.show(getFragmentManager(), TAG_START_SENDING_DIALOG);
					}
				}
				mLightView.setVisibility(View.INVISIBLE);
				endDragingMode();
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Coordinates are converted from screen space into the base layout so the drag
				// image sits centred under the finger. Example: raw x 500, image width 120 and
				// base left 0 give left edge 440.
				int[] baseViewLocation = new int[2];
				mBaseLayout.getLocationOnScreen(baseViewLocation);
				int w = mDragingView.getWidth();
				int h = mDragingView.getHeight();
				x = x - w / 2 - baseViewLocation[0];
				y = y - h / 2 - baseViewLocation[1];
				mDragingView.layout(x, y, x + w, y + h);
				MyLog.d(DRAG_DEBUG & DEBUG, TAG, "x:" + x + " y:" + y + " w:" + mDragingView.getWidth() + " h:"
						+ mDragingView.getHeight());
				if (mSendItemNo != -1) {
					int[] sendViewLocation = new int[2];
					Button sendButton = mSendButtons[mSendItemNo];
					sendButton.getLocationOnScreen(sendViewLocation);

					// The glow is 1.3 times as wide and 1.5 times as tall as the button and
					// centred on it. Example: a 100 by 80 button gives a 130 by 120 glow shifted
					// 15 left and 20 up.
					int lightw = (int) (sendButton.getWidth() * 1.3);
					int lighth = (int) (sendButton.getHeight() * 1.5);
					int wdiff = (lightw - sendButton.getWidth()) / 2;
					int hdiff = (lighth - sendButton.getHeight()) / 2;
					x = sendViewLocation[0] - baseViewLocation[0] - wdiff;
					y = sendViewLocation[1] - baseViewLocation[1] - hdiff;
					mLightView.layout(x, y, x + lightw, y + lighth);
				} else {
					mLightView.setVisibility(View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				endDragingMode();
				break;
			}
			// Only the scroll view consumes drag events, which keeps it from scrolling while a pad
			// is being dragged.
			return (v.getId() == R.id.dj_sound_scrollView);
		}
		// Outside a drag, false lets the view's normal click and long-click handling run.
		return false;
	}

	/**
	 * Linear search over the pads; returns -1 for any other view id, such as a tab or a send
	 * button.
	 */
	private int getSamplerItemNo(int resId) {
		for (int i = 0; i < mSamplerDataArray.length; i++) {
			if (mSamplerDataArray[i].getResId() == resId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onLongClick(View v) {
		MyLog.d(DRAG_DEBUG & DEBUG, TAG, "onLongCilck view:" + v);
		// A drag can start only in plain playing mode and only when no drag is already running.
		if (mRecordMode != RecordMode.PLAYING_MODE) {
			return false;
		}

		if (mButtonDragMode) {
			return false;
		}

		int resId = v.getId();
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			if (resId == item.getResId()) {
				int[] baseViewLocation = new int[2];
				mBaseLayout.getLocationOnScreen(baseViewLocation);
				int w = v.getWidth();
				int h = v.getHeight();
				int[] sendViewLocation = new int[2];
				v.getLocationOnScreen(sendViewLocation);
				// The drag image is first laid over the pressed pad, using base layout
				// coordinates, so it appears to lift the pad itself.
				int x = sendViewLocation[0] - baseViewLocation[0];
				int y = sendViewLocation[1] - baseViewLocation[1];
				mDragingView.layout(x, y, x + w, y + h);
				int sampler = getSamplerItemNo(resId);

				if(sampler != -1){
					mSelectItemNo = sampler;
				}
				mSelectedSamplerItem = item;
				startDragingMode();
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Both tabs and pads are ignored while a recording runs or while its countdown is still
		// counting.
		if (mRecordMode == RecordMode.IS_RECORDING || mIsCountdown) {
			return;
		}
		int id = getSamplerItemNo(viewId);
		// A pad tap records the selection before the item's own onClick plays or records it.
		if (id != -1) {
			mSelectItemNo = id;
			mSamplerDataArray[id].onClick();
			return;
		}

		SoundMode mode = mMaxApplication.getDjScratchSoundMode();

		switch (v.getId()) {
		case R.id.dj_recmode_button:
			// On API 23 and later the microphone permission is checked at run time, and without it
			// only an explanatory dialog is shown.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!IsPermissionGranted()) {
					dispDialogKaraokeStatus_NotSupported();
					break;
				}
			}
			// From playing mode with music on, the stop-music dialog appears and its positive
			// answer enters record mode. With music off on the user tab, record mode is entered at
			// once. Otherwise, for example when already in record mode, the screen returns to
			// playing.
			if (mRecordMode == RecordMode.PLAYING_MODE && isMusicPlaying()) {
				dismissAlertDialog();
				mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_stop_playing_music),
						1, this);
				mAlertDialog.show(getFragmentManager(), TAG_STOP_MUSIC_DIALOG);
				break;
			} else if (mRecordMode == RecordMode.PLAYING_MODE && mode != SoundMode.PRESET_SOUND_MODE) {
				changeRecodeMode();
			} else {
				changePlayMode();
			}
			updateView();
			break;
		// The preset tab always clears the selection and resets to playing. The user tab does this
		// only when it is not already active.
		case R.id.dj_tab_preset_button:
			mSelectItemNo = -1;
			mMaxApplication.setDjScratchSoundMode(SoundMode.PRESET_SOUND_MODE);
			changePlayMode();
			updateView();
			break;
		case R.id.dj_tab_usersound_button:
			if (mode == SoundMode.USER_SOUND_MODE) {
				break;
			}
			mSelectItemNo = -1;
			mMaxApplication.setDjScratchSoundMode(SoundMode.USER_SOUND_MODE);
			changePlayMode();
			updateView();
			break;
		}
	}

	/**
	 * Greys out every pad and makes the record button and both tabs unclickable for the countdown;
	 * changeTouchableButton undoes both.
	 */
	private void changeUntouchableButton() {
		if (null == mSamplerDataArray) {
			return;
		}

		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.getSamplerButton().changeUnpushableImageButton();
		}
		mRecordingButton.setClickable(false);
		mTabPresetButton.setClickable(false);
		mTabUserButton.setClickable(false);
	}

	private void changeTouchableButton() {
		if (null == mSamplerDataArray) {
			return;
		}

		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.getSamplerButton().changePushableImageButton();
		}
		mRecordingButton.setClickable(true);
		mTabPresetButton.setClickable(true);
		mTabUserButton.setClickable(true);
	}

	/**
	 * Switches every item into recording mode; the IS_RECORDING state is set later, through the
	 * item listener.
	 */
	private void changeRecodeMode() {
		if (null == mSamplerDataArray) {
			return;
		}

		mRecordMode = RecordMode.RECORD_MODE;
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.setRecodingMode(true);
		}
		mBaseLayout.setBackgroundResource(R.drawable.djscratch_base_rec);
	}

	private void changePlayMode() {
		if (null == mSamplerDataArray) {
			return;
		}

		mRecordMode = RecordMode.PLAYING_MODE;
		for (DjscratchSamplerItem item : mSamplerDataArray) {
			item.setRecodingMode(false);
		}
		mBaseLayout.setBackgroundResource(R.drawable.djscratch_base_play);
	}

	/**
	 * Uploads one sound to the device over SPP. Each block carries a 5-byte header, and the next
	 * block is sent only after retDJSampler receives the device's reply to the last one.
	 */
	private class SendDjSound implements IMaxSppProtocolDJSamplerListener {

		private byte mSamplerNo;
		private byte[] mReadByte = null;
		private short mCurrentBlock;
		private short mTotalBlock;
		private int mSendBlockLength = 0;
		private int mCurrentPos;
		private int mRetryCount;
		/**
		 * Each block may be sent up to three times: replies count this down and a success restores
		 * it.
		 */
		private static final int RETRY_MAX_COUNT = 3;
		private static final int RET_DATA_OFFSET = 4;
		private boolean mIsSending;
		public static final byte SET_DJ_COMMAND_RESULT_SUCCESS = 0x00;
		public static final byte SET_DJ_COMMAND_RESULT_INVAL_SAMPLER_NO = 0x01;
		public static final byte SET_DJ_COMMAND_RESULT_FAIL = 0x02;
		/**
		 * Payload bytes per block, not counting the 5-byte header.
		 */
		private static final short SEND_MAX_LENGTH = 495;

		/**
		 * Rejects a null stream, sampler numbers outside 1 to 6 and a missing Bluetooth service.
		 * Otherwise the whole stream is copied into memory and the first block is sent. Example:
		 * 1000 bytes give 1000/495 + 1 = 3 blocks of 495, 495 and 10 bytes.
		 */
		public boolean sendSound(InputStream is, byte samplerNo) {
			if (is == null || samplerNo > 6 || samplerNo <= 0) {
				return false;
			}
			if(mBluetoothManagerService == null){
				return false;
			}
			// This object becomes the service's sampler listener, so the device's replies reach
			// retDJSampler.
			mBluetoothManagerService.setMaxSppProtocolDJSamplerListener(this);
			try {
				mReadByte = new byte[is.available()];
				is.read(mReadByte);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mReadByte == null) {
				return false;
			}
			MyLog.d(DEBUG && SEND_DEBUG, TAG, "<sending start> ReadByte[0]="
					+ (mReadByte.length > 0 ? String.valueOf(mReadByte[0]) : "") + "  byte="
					+ mReadByte.length);
			mIsSending = true;
			mSamplerNo = samplerNo;
			mCurrentBlock = 1;
			mCurrentPos = 0;
			// An exact multiple of 495 still adds one block, so 990 bytes give 3 blocks and the
			// last one carries only the header.
			mTotalBlock = (short) ((mReadByte.length / SEND_MAX_LENGTH) + 1);
			MyLog.d(DEBUG && SEND_DEBUG, TAG, "Send Start : totalBlock=" + mTotalBlock);
			mRetryCount = RETRY_MAX_COUNT;
			sendSoundOneBlockLoop();
			return true;
		}

		/**
		 * Clearing mIsSending makes the next device reply dismiss the progress dialog and stop,
		 * without sending further blocks.
		 */
		public void stopSend() {
			mIsSending = false;
			mSamplerNo = 0;
			mCurrentBlock = 1;
			mTotalBlock = 1;
			mSendBlockLength = 0;
			mRetryCount = 0;
		}

		/**
		 * Sends the block numbered mCurrentBlock, taken from offset mCurrentPos. A lost SPP link
		 * ends the transfer and closes the progress dialog.
		 */
		private void sendSoundOneBlockLoop() {
			boolean connet = mBluetoothManagerService.isConnectedSpp();
			if(!connet){
				MyLog.d(DEBUG&SEND_DEBUG, TAG, "SPP Disconnect");
				mIsSending = false;
				mProgressDialogFragment.dismiss();
				return;
			}
			// Progress is computed before the range check; example: block 1 of 3 shows 33 percent.
			int progressPercent = (mCurrentBlock * 100) / ((int) mTotalBlock);
			mProgressDialogFragment.setProgress(progressPercent);
			if (mTotalBlock < mCurrentBlock) {
				return;
			}
			short length = SEND_MAX_LENGTH;
			// The last block carries only the remainder: for 1000 bytes, 1000 % 495 = 10.
			if (mTotalBlock == mCurrentBlock) {
				length = (short) (mReadByte.length % SEND_MAX_LENGTH);
			}
			// 5-byte header: sampler no, total block (2 bytes), current block (2 bytes)
			byte[] blockData = new byte[5 + length];
			// Remembered so that a successful reply can move mCurrentPos past exactly the bytes
			// just sent.
			mSendBlockLength = length;
			System.arraycopy(mReadByte, mCurrentPos, blockData,
					5,
					length);
			MyLog.d(DEBUG && SEND_DEBUG, TAG, "blockData[0]=" + blockData[0] + "  byte=" + length + " currentPos="
					+ mCurrentPos + " currebtBlock=" + mCurrentBlock + " totalBlkock = " + mTotalBlock);

			blockData[0] = mSamplerNo;
			// The block counts are written big-endian, high byte first.
			blockData[1] = (byte) ((mTotalBlock >> 8) & 0xFF);
			blockData[2] = (byte) (mTotalBlock & 0xFF);
			blockData[3] = (byte) ((mCurrentBlock >> 8) & 0xFF);
			blockData[4] = (byte) (mCurrentBlock & 0xFF);
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetDJSampler, blockData);

		}

		/**
		 * The status byte is at offset 4, followed by the total and current block numbers as
		 * big-endian shorts. On success the read position advances past the block just sent, and
		 * the transfer ends when the reply's current block equals its total.
		 */
		@Override
		public void retDJSampler(byte[] data) {
			if (!mIsSending) {
				mProgressDialogFragment.dismiss();
				return;
			}
			// Every reply uses up one retry, and success restores the full count for the next block.
			mRetryCount = mRetryCount - 1;
			byte result = data[RET_DATA_OFFSET];
			// The low byte is masked with 0xFF so a negative byte value does not spread sign bits
			// over the high byte.
			short totalBlock = (short) (((short) data[RET_DATA_OFFSET + 1] << 8) | ((short) data[RET_DATA_OFFSET + 2] & 0xFF));
			short currentBlock = (short) (((short) data[RET_DATA_OFFSET + 3] << 8) | ((short) data[RET_DATA_OFFSET + 4] & 0xFF));
			MyLog.d(DEBUG && SEND_DEBUG, TAG, "BluetoothCallbacked:result=" + result + "  totalBlock=" + totalBlock
					+ " currentBlock=" + currentBlock);

			switch (result) {
			case SET_DJ_COMMAND_RESULT_SUCCESS:
				mCurrentBlock = (short) (mCurrentBlock + 1);
				mCurrentPos += mSendBlockLength;
				mSendBlockLength = 0;
				mRetryCount = RETRY_MAX_COUNT;
				if (totalBlock == currentBlock) {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Send Finish");
					mIsSending = false;
					mProgressDialogFragment.dismiss();
					dismissAlertDialog();
					mAlertDialog = AlertDialogFragment.newInstance(null,
							getString(R.string.ms_6_1_sending_complete), 0,
							DjscratchFragment.this);
					mAlertDialog.show(getFragmentManager(), null);
				} else {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Next Sending");
					sendSoundOneBlockLoop();
				}
				break;
			case SET_DJ_COMMAND_RESULT_FAIL:
			case SET_DJ_COMMAND_RESULT_INVAL_SAMPLER_NO:
				// While retries remain, the same block is sent again, since mCurrentPos has not
				// moved. With three tries, failures bring the count to 2, 1 and then 0, and the
				// third failure falls through to the error path below.
				if (result == SET_DJ_COMMAND_RESULT_FAIL) {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Command FAIL");
				} else {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Invaled Sampler No. Error");
				}
				if (mRetryCount == 0) {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Timed out");
				} else {
					MyLog.d(DEBUG && SEND_DEBUG, TAG, "Retry Sending");
					mSendBlockLength = 0;
					sendSoundOneBlockLoop();
					break;
				}
			// Reached for unknown status codes and for failures with no retries left; it ends the
			// transfer and shows the sending-error dialog.
			default:
				MyLog.d(DEBUG && SEND_DEBUG, TAG, "Error Finish");
				mCurrentBlock = mTotalBlock;
				mIsSending = false;
				mSendBlockLength = 0;
				mRetryCount = 0;
				mProgressDialogFragment.dismiss();
				dismissAlertDialog();
				mAlertDialog = AlertDialogFragment.newInstance(null,
						getString(R.string.ms_6_1_sending_error), 0,
						DjscratchFragment.this);
				mAlertDialog.show(getFragmentManager(), null);
				break;
			}

		}

		@SuppressWarnings("unused")
		public void debugResult(final byte num) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					byte[] data = { 0x00, 0x00, 0x00, 0x00, num, (byte) ((mTotalBlock >> 8) & 0xFF),
							(byte) (mTotalBlock & 0xFF), (byte) ((mCurrentBlock >> 8) & 0xFF),
							(byte) (mCurrentBlock & 0xFF) };
					MyLog.d(DEBUG, TAG, "current:" + mCurrentBlock + " total:" + mTotalBlock);
					retDJSampler(data);
				}
			});
		}
	}

	/**
	 * key is the send button index 0 to 5, and the device gets key + 1. Preset data is read as it
	 * is, while user data is first named for that key.
	 */
	private void startSending(byte key) {
		if (null == mSamplerDataArray) {
			return;
		}

		String itemname = mSamplerDataArray[mSelectItemNo].getLabelText();
		InputStream iss = null;
		if (mMaxApplication.getDjScratchSoundMode() == SoundMode.PRESET_SOUND_MODE) {
			iss = mSamplerDataArray[mSelectItemNo].getPresetDat();
		} else {
			mSamplerDataArray[mSelectItemNo].setUserDatSoundName(key);
			iss = mSamplerDataArray[mSelectItemNo].getUserDat();
		}
		// A missing sound shows the no-contents dialog, and no progress dialog is opened.
		if (iss == null) {
			dismissAlertDialog();
			mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_not_contents),
					0, this);
			mAlertDialog.show(getFragmentManager(), null);
			return;
		}
		if (mSendDj != null) {
			String message = null;
			if (CheckModelUtil.isMaxDevice2018(mModelName)) {
				message = getString(R.string.ms_4_11_sending_sound_front)
						+ itemname
						+ " "
						+ getString(R.string.ms_4_11_sending_sound_center)
						+ (key + 1)
						+ " "
						+ getString(R.string.ms_4_11_sending_sound_rear);
			} else {
				message = getString(R.string.ms_4_9_sending_sound_message_front)
						+ itemname
						+ " "
						+ getString(R.string.ms_4_9_sending_sound_message_center)
						+ (key + 1)
						+ " "
						+ getString(R.string.ms_4_9_sending_sound_message_rear);
			}

			// The progress dialog must exist before sendSound, because the first block's send
			// already updates its progress.
			mProgressDialogFragment = ProgressDialogFragment.newInstance(message, this);
			mProgressDialogFragment.show(getFragmentManager(), TAG_PROGRESS_DIALOG);

			if (!mSendDj.sendSound(iss, (byte) (key + 1))) {
				mProgressDialogFragment.dismiss();
				dismissAlertDialog();
				mAlertDialog = AlertDialogFragment.newInstance(null,
						getString(R.string.ms_6_1_sending_error), 0, this);
				mAlertDialog.show(getFragmentManager(), null);
			}
			// The stream can be closed right after sendSound, since the sound has already been
			// copied into memory for all later blocks.
			try {
				if (iss != null) {
					iss.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClickAlertDialogPositive(String tag) {
		super.onClickAlertDialogPositive(tag);
		if (tag.equals(TAG_START_SENDING_DIALOG)) {
			startSending((byte) mSendItemNo);
		}
		if (tag.equals(TAG_STOP_MUSIC_DIALOG)) {
			Activity activity = getActivity();
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// Requesting permanent audio focus on the music stream asks other players that honor
			// audio focus to stop before recording begins.
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//Focus
			changeRecodeMode();
			updateView();
		}
		if (tag.equals(TAG_NO_PERMISSION_DIALOG)) {
			dismissNoPermissionAlertDialog();
		}
	}

	@Override
	public void onClickAlertDialogNegative(String tag) {
		super.onClickAlertDialogNegative(tag);
		if (tag.equals(TAG_STOP_MUSIC_DIALOG)) {
		}
	}

	@Override
	public void onCancelProgressDialog(String tag) {
		if (tag.equals(TAG_PROGRESS_DIALOG)) {
			mSendDj.stopSend();
		}
	}

	private boolean IsPermissionGranted() {
		// RECORD_AUDIO is the only permission checked before record mode is allowed.
		int ret = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
		return ret == PackageManager.PERMISSION_GRANTED ? true : false;
	}

	/**
	 * Shows the missing-permission notice tagged TAG_NO_PERMISSION_DIALOG, which
	 * onClickAlertDialogPositive recognises when it is confirmed.
	 */
	private void dispDialogKaraokeStatus_NotSupported() {
		dismissAlertDialog();
		mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_function_no_permission_error),
				0, this);
		mAlertDialog.show(getFragmentManager(), TAG_NO_PERMISSION_DIALOG);
	}

	private void dismissNoPermissionAlertDialog() {
		if (mAlertNoPermissionDialog != null) {
			mAlertNoPermissionDialog.dismiss();
			mAlertNoPermissionDialog = null;
		}
	}
}
