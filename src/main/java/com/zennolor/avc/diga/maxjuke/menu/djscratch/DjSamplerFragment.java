/*
 * Builds the DJ sampler screen: twelve sound buttons, each wrapped in a DjscratchSamplerItem tied
 * to a bundled preset wav name, a second file name and a user file. onCreateView creates the items
 * and sends button clicks to this fragment, which passes each click to the matching item unless
 * recording or a countdown is active. On a fresh creation only, onActivityCreated gives every item
 * a user file in the app's files directory, measures the display and registers an action listener
 * with MainActivity. updateView and the layout listener pass screen and scroll-area sizes to every
 * item. onDestroyView removes that listener, releases all items and drops the array, after which
 * both size paths skip their loops.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.ProgressDialogFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.File;

/**
 * DJスクラッチの機能を提供する画面
 */
public class DjSamplerFragment extends MaxFragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "DjSamplerFragment";

	private static final String TAG_PROGRESS_DIALOG = "ProgressDialog";
	private static final String TAG_STOP_MUSIC_DIALOG = "StopMusicDialog";
	private static final String TAG_START_SENDING_DIALOG = "StartSendingDialog";
	private static final String TAG_NO_PERMISSION_DIALOG = "NoPermissionDialog";
	/**
	 * Created in onCreate with the no-argument constructor, so it posts to the looper of the
	 * thread running onCreate, which is the UI thread for a fragment. updateView does nothing
	 * while this is null.
	 */
	private Handler mHandler;

	private MaxApplication mMaxApplication;

	/** 録音モード */
	private DjscratchCommon.RecordMode mRecordMode = DjscratchCommon.RecordMode.INITIAL_MODE;
	/** 選択中のアイテムNo(録音、送信対象のサンプラーNO) */
	private int mSelectItemNo = -1;
	/** 機種情報 */
	private int mModelName;
	/** Presetユーザ音源切り替えボタン */
	private ImageButton mTabPresetButton;
	/** Presetユーザ音源切り替えボタン */
	private ImageButton mTabUserButton;

	/**
	 * One slot per sound button dj_sound_button1 to 12. onCreateView fills every slot, so the
	 * loops over the array need no per-element null check.
	 */
	private static final int SAMPLER_ITEM_MAX = 12;

	private DjscratchSamplerItem[] mSamplerDataArray;
	/** 保存ディレクトリ */
	private File mSaveDirectory;
	/** 選択しているサンプラーアイテム */
	private DjscratchSamplerItem mSelectedSamplerItem;
	/** 音源を送信するボタン */
	private Button[] mSendButtons;
	/**
	 * Matches the six buttons dj_send_button1 to 6 looked up in onCreateView.
	 */
	private static final int SEND_BUTTON_MAX = 6;
	/** 送信中のサンプラーItemNo(送信対象のサンプラーItemNo) */
	private int mSendItemNo = -1;

	
	/** 録音ボタン */
	private ImageButton mRecordingButton;
	/** リズムランプ */
	private ImageView mLightView;
	/** ボタンのビューレイアウト */
	private View mBaseLayout;

	/** ViewTreeObserver */
	private ViewTreeObserver mViewTreeObserver;

	/** ボタンをスクロールエリア内に納める計算に使うサイズ(幅) */
	private int mDisplaySizeWidth = 0;
	/** ボタンをスクロールエリア内に納める計算に使うサイズ(高さ) */
	private int mDisplaySizeHeight = 0;

	/** サウンドボタンのViewが囲まれるViewGroup */
	private ScrollView mSoundScrollView;

	/** ボタンドラッグの開始されたモード */
	private boolean mButtonDragMode = false;
	/**
	 * Logging switches passed to MyLog. They are all false. RECORDING_DEBUG is also combined with
	 * DEBUG when the save directory is chosen.
	 */
	private static final boolean DEBUG = false;
	private static final boolean DRAG_DEBUG = false;
	
	private static final boolean RECORDING_DEBUG = false;
	
	// Recording.
	/** 録音のカウントダウンのタイマーのテキストView */
	private TextView mCountdownTextView;
	/**
	 * The countdown begins at 4. While mIsCountdown is true, onClick ignores sampler clicks, just
	 * as it does during recording.
	 */
	private static final int COUNTDOWN_START_NUMBER = 4;
	private int mCountdownNum = COUNTDOWN_START_NUMBER;
	private boolean mIsCountdown = false;

	/** 共通ダイアログ */
	private AlertDialogFragment mAlertDialog;

	/** 進捗ダイアログ */
	private ProgressDialogFragment mProgressDialogFragment;

	/** FragmentのViewレイアウト */
	private View mView;

	/** 表示切替時に除外するView */
	private View mExcludingView = null;

	/** ドラッグ中に表示するボタンView */
	private View mDragingView;

	/** 権限のアラートダイアログ */
	protected AlertDialogFragment mAlertNoPermissionDialog;
	private static final boolean SEND_DEBUG = false;

	/** スクロールエリアのサイズが決まったらサンプラーボタンの余白を調整する */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Reads the scroll view's current size on each layout pass and gives it to every item
			// so it can pad its button. The null check covers passes that happen after
			// onDestroyView has dropped the array.
			int width = mSoundScrollView.getWidth();
			int height = mSoundScrollView.getHeight();
			MyLog.v(DEBUG, "ScrollViewSize", "ScrollViewSize in Ovserver :x=" + mSoundScrollView.getWidth() + ",y="
					+ mSoundScrollView.getHeight());
			if (mSamplerDataArray != null) {
				for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
					djscratchSamplerItem.paddingSamplerButton(width, height);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mMaxApplication = (MaxApplication)getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		final View rootView = inflater.inflate(R.layout.fragment_dj_sampler, container, false);

		mSendButtons = new Button[SEND_BUTTON_MAX];
		mSendButtons[0] = (Button)rootView.findViewById(R.id.dj_send_button1);
		mSendButtons[1] = (Button)rootView.findViewById(R.id.dj_send_button2);
		mSendButtons[2] = (Button)rootView.findViewById(R.id.dj_send_button3);
		mSendButtons[3] = (Button)rootView.findViewById(R.id.dj_send_button4);
		mSendButtons[4] = (Button)rootView.findViewById(R.id.dj_send_button5);
		mSendButtons[5] = (Button)rootView.findViewById(R.id.dj_send_button6);

		mSamplerDataArray = new DjscratchSamplerItem[SAMPLER_ITEM_MAX];

		// Each item binds one button to a preset wav name, a second file name, a display label and
		// a letter from A to L. The array index is the button number minus one, which is what
		// getSamplerItemNo returns for that button's id.
		mSamplerDataArray[0] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button1),
				"S01_Scratch_32kHz.wav",
				"SMPLFILE.D00",
				getString(R.string.ms_4_10_preset_scratch),
				"A");
		mSamplerDataArray[1] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button2),
				"S02_Scratch2_32kHz.wav",
				"SMPLFILE.D01",
				getString(R.string.ms_4_10_preset_scratch2),
				"B");
		mSamplerDataArray[2] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button3),
				"S03_Blast_32kHz.wav",
				"SMPLFILE.D02",
				getString(R.string.ms_4_10_preset_blast),
				"C");
		mSamplerDataArray[3] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button4),
				"S04_SpaceSfx_32kHz.wav",
				"SMPLFILE.D03",
				getString(R.string.ms_4_10_preset_space_sfx),
				"D");
		mSamplerDataArray[4] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button5),
				"S05_Horn_c_32kHz.wav",
				"SMPLFILE.D04",
				getString(R.string.ms_4_10_preset_horn),
				"E");
		mSamplerDataArray[5] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button6),
				"S06_Voice_Max_32kHz.wav",
				"SMPLFILE.D05",
				getString(R.string.ms_4_10_preset_voice_max),
				"F");
		mSamplerDataArray[6] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button7),
				"A01_Scratch3_32kHz.wav",
				"SMPLFILE.D12",
				getString(R.string.ms_4_10_preset_scratch3),
				"G");
		mSamplerDataArray[7] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button8),
				"A02_OcheHit_32kHz.wav",
				"SMPLFILE.D13",
				getString(R.string.ms_4_10_preset_orche_hit),
				"H");
		mSamplerDataArray[8] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button9),
				"A03_sfx_Laser_32kHz.wav",
				"SMPLFILE.D14",
				getString(R.string.ms_4_10_preset_sfx_laser),
				"I");
		mSamplerDataArray[9] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button10),
				"A04_Voice_Hah_32kHz.wav",
				"SMPLFILE.D15",
				getString(R.string.ms_4_10_preset_voice_hah),
				"J");
		mSamplerDataArray[10] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button11),
				"A05_Voice_Come On_32kHz.wav",
				"SMPLFILE.D16",
				getString(R.string.ms_4_10_preset_voice_come_on),
				"K");
		mSamplerDataArray[11] = new DjscratchSamplerItem(getActivity().getApplicationContext(),
				(SamplerButton)rootView.findViewById(R.id.dj_sound_button12),
				"A06_Voice_Party_Hard_32kHz.wav",
				"SMPLFILE.D17",
				getString(R.string.ms_4_10_preset_voice_party_hard),
				"L");

		// Every sound button reports its clicks to this fragment's onClick.
		for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
			djscratchSamplerItem.getSamplerButton().setOnClickListener(this);
		}

		// Runs only on a fresh creation, and the work is posted, so it runs after this callback
		// returns. It uses whatever display size the fields hold at that moment, which is 0 until
		// onActivityCreated measures it.
		if (savedInstanceState == null) {
			updateView();
		}

		mModelName = ((MaxApplication)getActivity().getApplication()).getModelName();

		TextView mainUnitView = (TextView)rootView.findViewById(R.id.main_unit);

		mBaseLayout = rootView.findViewById(R.id.dj_base_layout);

		// Kept so onDestroyView can pass the whole hierarchy to destroyView.
		mView = rootView;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On restore from saved state, everything below is skipped: the save directory, the user
		// file names, the display measurement, the title and the action listener. mSaveDirectory
		// therefore stays null on that path.
		if (savedInstanceState != null) {
			return;
		}

		{
			mSaveDirectory = getActivity().getFilesDir();

			// Both flags are false, so this branch is not taken. When enabled, it uses a MaxJuke
			// folder on external storage and falls back to the storage root if the folder can't be
			// created.
			if (RECORDING_DEBUG && DEBUG) {
				{				
				mSaveDirectory = Environment.getExternalStorageDirectory();
				mSaveDirectory = new File(mSaveDirectory, "MaxJuke");
				if ((mSaveDirectory.exists() == false) && (mSaveDirectory.mkdir() == false)) {
					// ディレクトリ作成失敗
					mSaveDirectory = Environment.getExternalStorageDirectory();
				}
				}
			}

			// The counter is incremented before use, so item 0 gets "User1" and item 11 gets
			// "User12".
			int songIndex = 0;
			for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
				songIndex++;
				djscratchSamplerItem.setUserDirectory(mSaveDirectory.getPath(), "User" + songIndex);
				djscratchSamplerItem.checkAndSetEmptyMode();
			}

			// mRecordMode starts as INITIAL_MODE and nothing above changes it, so a fresh screen
			// always goes through changePlayMode here.
			if (mRecordMode == DjscratchCommon.RecordMode.INITIAL_MODE) {
				changePlayMode();
			}

		}

		// Both checks admit API 11 and above, and below that the size fields stay 0. API 13 and
		// above use Display.getSize, while API 11 and 12 use the older getWidth and getHeight.
		if (Build.VERSION.SDK_INT > 10) {
			if (Build.VERSION.SDK_INT >= 11) {
				Point size = new Point();
				Display display = ((WindowManager)getActivity().getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay();

				if (Build.VERSION.SDK_INT >= 13) {
					display.getSize(size);

					mDisplaySizeWidth = size.x;
					mDisplaySizeHeight = size.y;
				} else {
					mDisplaySizeWidth = display.getWidth();
					mDisplaySizeHeight = display.getHeight();
				}

				MyLog.v(DEBUG, "DisplaySize", "DisplaySize:x=" + mDisplaySizeWidth + ",y="
						+ mDisplaySizeHeight);

			}

		}

		updateTitleBar(getString(R.string.ms_1_14_dj_sampler));

		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared on every resume, so the next display switch starts with no view excluded.
		mExcludingView = null;

	}

	private boolean IsPermissionGranted() {
		String WRITE_EXTERNAL_STORAGE = "android.permission.RECORD_AUDIO";

		// Checks the RECORD_AUDIO permission for the hosting activity and returns true only when
		// it is granted.
		return ActivityCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void updateView() {
		
		if (mHandler == null) {
			return;
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Switches every item to preset sounds and passes the display size for laying out
				// its button. The null check covers a run after onDestroyView.
				DjscratchCommon.SoundMode soundMode = DjscratchCommon.SoundMode.PRESET_SOUND_MODE;

				if (mSamplerDataArray != null) {
					for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
						djscratchSamplerItem.setSoundMode(soundMode,
								mDisplaySizeWidth, mDisplaySizeHeight);

					}
				}
			}
		});
	}

	private boolean isMusicPlaying() {
		// Asks MainActivity's music service. A missing service, or any exception from the call,
		// counts as not playing.
		IMusicService musicService = ((MainActivity)getActivity()).getMusicService();
		if (musicService != null) {
			try {
				return musicService.isPlaying();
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
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

		// Both the root view and the button layout go through destroyView before the items are
		// touched.
		destroyView(mView);
		destroyView(mBaseLayout);

		// All items are released before any is cleaned, in two full passes. Nulling the array
		// afterwards makes updateView and the layout listener skip their loops. This loop itself
		// assumes onCreateView ran, since it has no null check.
		for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
			djscratchSamplerItem.release();
		}

		for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
			djscratchSamplerItem.cleanDatData();
		}

		mSamplerDataArray = null;
	}
	
	@Override
	public void onDestroy() {
		// Dialogs are dismissed before super.onDestroy. The progress dialog reference is kept,
		// while dismissAlertDialog also clears its field.
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}

		dismissAlertDialog();

		super.onDestroy();
	}

	private void dismissAlertDialog() {
		// Nulling the field makes repeated calls no-ops.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the view's own handling, so its click and long-click
		// processing still runs.
		return false;
	}

	/** 座標がボタンの矩形範囲内か判定する */
	private boolean isContainView(int x, int y, View target) {
		// Uses on-screen coordinates, so x and y must be on-screen too. Edges count as inside: for
		// a 100×50 view at (20, 30), x = 120 and y = 80 both pass.
		int[] pos = new int[2];
		target.getLocationOnScreen(pos);
		int basePosX = pos[0];
		int basePosY = pos[1];

		int width = target.getWidth();
		int height = target.getHeight();

		if (basePosX <= x && x <= (basePosX + width) && basePosY <= y && y <= (basePosY + height)) {
			return true;
		} else {
			return false;
		}
	}

	/** ドラッグモードの開始 */
	private void startDragingMode() {
		// Needs mSelectedSamplerItem and mDragingView to be set. The real button is hidden while
		// the drag copy is shown in its place.
		mSelectedSamplerItem.getSamplerButton().setVisibility(View.INVISIBLE);
		mDragingView.setVisibility(View.VISIBLE);
		mButtonDragMode = true;
	}

	/** ドラッグモードの終了 */
	private void endDragingMode() {
		mSelectedSamplerItem.getSamplerButton().setVisibility(View.VISIBLE);
		mDragingView.setVisibility(View.INVISIBLE);
		mButtonDragMode = false;
	}

	private int getSamplerItemNo(int resId) {
		// Linear search by view id. The id of dj_sound_button3 gives 2, and an id belonging to no
		// item gives -1.
		for (int i = 0; i < mSamplerDataArray.length; i++) {
			DjscratchSamplerItem samplerItem = mSamplerDataArray[i];
			if (samplerItem.getResId() == resId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onLongClick(View v) {
		MyLog.d(DRAG_DEBUG & DEBUG, TAG, "onLongCilck view:" + v);
		// A drag starts only in PLAYING_MODE, and only when no drag is already active.
		if (mRecordMode != DjscratchCommon.RecordMode.PLAYING_MODE) {
			return false;
		}
		if (mButtonDragMode) {
			return false;
		}

		int Resid = v.getId();

		for (DjscratchSamplerItem djscratchSamplerItem : mSamplerDataArray) {
			if (Resid == djscratchSamplerItem.getResId()) {
				int[] base_pos = new int[2];
				mBaseLayout.getLocationOnScreen(base_pos);

				int posX;
				int posY;

				// モーション開始時の座標を保持する
				int width = v.getWidth();
				int height = v.getHeight();

				{
					int[] start_pos = new int[2];
					v.getLocationOnScreen(start_pos);
					// Places the drag view relative to mBaseLayout. A button at screen (300, 500)
					// with the base layout at (0, 200) gives posX 300 and posY 300, so the copy
					// sits over the button it replaces.
					posX = start_pos[0] - base_pos[0];
					posY = start_pos[1] - base_pos[1];

				}

				mDragingView.layout(posX, posY, (posX + width), (posY + height));

				// The matching item is already known from the loop; this second search only
				// supplies its array index for mSelectItemNo.
				int samplerItemNo = getSamplerItemNo(Resid);
				if (samplerItemNo != -1) {
					mSelectItemNo = samplerItemNo; // 現在
				}
				mSelectedSamplerItem = djscratchSamplerItem;

				// ここでドラッグモード開始になる
				startDragingMode();

				break;
			}
		}

		// Returning false leaves the long click unconsumed, so the button's click can still fire
		// on release.
		return false;
	}

	@Override
	public void onClick(View v) {
		int Resid = v.getId();

		if (mRecordMode == DjscratchCommon.RecordMode.IS_RECORDING || mIsCountdown) {
			// 録音中・カウントダウン中は何もしない
			return;
		} else {
			// PLAYING_MODE 再生状態

			int SampleItemNo = getSamplerItemNo(Resid);

			// A sound button hands the click to its own item and becomes the current selection,
			// which marks the sampler to record or send.
			if (SampleItemNo != -1) {
				// 選択したItemNo
				mSelectItemNo = SampleItemNo;
				mSamplerDataArray[SampleItemNo].onClick();
			} else {
				// Reached by any view whose id matches no sampler item.
				mMaxApplication.getDjScratchSoundMode();
			}
		}
	}

	private void changePlayMode() {
	}

	private void changeRecodeMode() {
	}

	private void changeTouchableButton() {
	}

	private void changeUntouchableButton() {
	}

	private void startSending(byte sendIntId) {
	}

	/**
	 * Dialog Karaoke_Not_Supported
	 */
	private void dispDialogKaraokeStatus_NotSupported() {
	}

	/**
	 * 権限のアラートダイアログを閉じる。
	 */
	private void dismissNoPermissionAlertDialog() {
		// Same clear-after-dismiss pattern as dismissAlertDialog, applied to the permission dialog
		// field.
		if (mAlertNoPermissionDialog != null) {
			mAlertNoPermissionDialog.dismiss();
			mAlertNoPermissionDialog = null;
		}
	}

}
