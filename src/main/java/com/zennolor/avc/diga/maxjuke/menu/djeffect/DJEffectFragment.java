/*
 * Shows the DJ effect screen: six effect buttons, an Off button and a rotary control that reflect
 * and change the speaker's DJ effect state over Bluetooth SPP. Each button press, rotary stop or
 * resume first records the pending operation in mJudgeDJEffect and asks the device for its status.
 * The reply travels from the SPP listener through receiveDjEffect and mHandler into
 * handlerMessageAction. That method may send the remote-control code chosen by mRemoconPos, then
 * redraws button highlights and the rotary value. Rotary turns with a direction send UP/DOWN codes
 * from a background thread, and demonstration mode only toggles highlights locally without any
 * Bluetooth traffic.
 */
package com.zennolor.avc.diga.maxjuke.menu.djeffect;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetDjEffect;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.widget.DJEffectControl;

import java.util.ArrayList;

public class DJEffectFragment extends MaxFragment implements
		View.OnClickListener {

	private View mView;
	private MaxApplication mMaxApplication;

	protected Handler mHandler;
	private Handler mProgressHandler = new Handler();

	private DJEffectControl mDJEffectImage = null;

    private int mCurrentValue = 0;
	/**
	 * Index of the effect shown on the rotary control, set by SetCurrentValue: 0 for none, 1 to 6
	 * in button order from Phaser to Harmonizer.
	 */
	private int mCurrentEffect = 0;
	private int mTargetEffect = 0;
	/**
	 * Range of the rotary control for the current effect: 0..9 for the first four effects, 0..24
	 * for pitch shifter, harmonizer or none.
	 */
	private int mMinEffectVal = 0;
	private int mMaxEffectVal = 0;

	// rotate control
	private Thread	mSendingRemconCodeThread = null;
	/**
	 * Last completion flag reported by the rotary control's change listener.
	 */
	private boolean	mIsVolumeCompleted = true;

    /**
     * Pairs a key with the two-byte code sent by COMMAND_ID_NotifyRemconCode; entries live in
     * mRemoconData at the index equal to their key.
     */
    private static class DJEffectCommandCode {
        int mTextId;
        byte[] mCode;

        private DJEffectCommandCode(int textId, byte[] code) {
            mTextId = textId;
            mCode = code;

        }
    }

	private static final int INVALID_VALUE = -1;

	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_DOWN = -1;
	private static final int DIRECTION_NORMAL = 0;

	/**
	 * Index into mRemoconData of the code to send after the next status reply; -1 means none
	 * pending, and sendRemoconCode resets it to -1 after use.
	 */
	private byte mRemoconPos = -1;

    private static final int START_OPERATAION = 0xffffffff;
	private enum receiveOperation{
		NOP,
		ONLY_GET_DJ_EFFECT,
		DJ_EFFECT_OFF,
		SELECT_EFFECT,
		ROTARY_OPERATION
	}

	/**
	 * Pending operation that decides how handlerMessageAction treats the next status reply; set
	 * before each status request and reset to NOP after the reply.
	 */
	private receiveOperation mJudgeDJEffect = receiveOperation.NOP;

	// DJ Effect
	private int	mvalDJEffect;
	private boolean misEnablePhaser;
	private boolean misEnableFilter;
	private boolean misEnableSoundChopper;
	private boolean misEnableElectroEcho;
	private boolean misEnablePitchShifter;
	private boolean misEnableHarmonizer;

	// DJ Effect Value
	private int	mvalPhaser;
	private int	mvalFilter;
	private int	mvalSoundChopper;
	private int	mvalElectroEcho;
	private int	mvalPitchShifter;
	private int	mvalHarmonizer;

	// display effect control
	private Button mDjEffectOffButton;
	private Button DjEffectPhaserButton;
	private Button DjEffectFilterButton;
	private Button DjEffectSoundChopperButton;
	private Button DjEffectElectroEchoButton;
	private Button DjEffectPitchShifterButton;
	private Button DjEffectHarmonizerButton;

	// keep current selected effect
	private Button mCurrentButton;
	/**
	 * Button from the latest click, and the button whose highlight demonstration mode and the
	 * not-supported path toggle.
	 */
	private Button mSelectedButton;
	private Button mLastButton;

	ArrayList<DJEffectCommandCode> mRemoconData;

	// DEBUGGING
	protected static boolean DEBUG = true;
	private static final String TAG = "DJEffectFragment";
    public static final String TAG_GET_DJ_EFFECT_STATUS_WAIT_DIALOG = "WaittoGetDJEffectStatus";
    protected static final String TAG_GET_DJ_EFFECT_NOT_SUPPORTED_DIALOG = "DJStatus_NotSupported";

	private WaitDialogFragment mGetDJEffectReceiveWaitDialog;
	protected AlertDialogFragment mAlertGetDJEffectDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onClick, requestGetDjEffect and the rotary listener all check
		// isDemonstration().
		mMaxApplication = (MaxApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dj_effect_top, container, false);

		mDjEffectOffButton = (Button) mView.findViewById(R.id.DjEffectOffButton);
        mDjEffectOffButton.setOnClickListener(this);

		DjEffectPhaserButton = (Button) mView.findViewById(R.id.DjEffectPhaserButton);
		DjEffectPhaserButton.setOnClickListener(this);

		DjEffectFilterButton = (Button) mView.findViewById(R.id.DjEffectFilterButton);
		DjEffectFilterButton.setOnClickListener(this);

		DjEffectSoundChopperButton = (Button) mView.findViewById(R.id.DjEffectSoundChopperButton);
		DjEffectSoundChopperButton.setOnClickListener(this);

		DjEffectElectroEchoButton = (Button) mView.findViewById(R.id.DjEffectElectroEchoButton);
		DjEffectElectroEchoButton.setOnClickListener(this);

		DjEffectPitchShifterButton = (Button) mView.findViewById(R.id.DjEffectPitchShifterButton);
		DjEffectPitchShifterButton.setOnClickListener(this);

		DjEffectHarmonizerButton = (Button) mView.findViewById(R.id.DjEffectHarmonizerButton);
		DjEffectHarmonizerButton.setOnClickListener(this);

        // Both start on Off so the first demonstration-mode click has a button to clear.
        mLastButton = (Button) mView.findViewById(R.id.DjEffectOffButton);
		mSelectedButton = (Button) mView.findViewById(R.id.DjEffectOffButton);

        mvalDJEffect = 0;
        misEnablePhaser = false;
        misEnableFilter = false;
        misEnableSoundChopper = false;
        misEnableElectroEcho = false;
        misEnablePitchShifter = false;
        misEnableHarmonizer = false;

        mJudgeDJEffect = receiveOperation.NOP;
        mRemoconPos = -1;

		setDefaultParameter();

		mDJEffectImage = (DJEffectControl) mView.findViewById(R.id.djeffectimage);
		// Rotary callback: a zero direction asks for fresh status with ROTARY_OPERATION, so the
		// reply only redraws and sends no code. A nonzero direction sends one UP or DOWN code on a
		// worker thread.
		mDJEffectImage.setOnDJEffectChangeListener(new DJEffectControl.OnDJEffectChangeListener() {
			@Override
			public void onDJEffectChanged(boolean isCompleted, int targetEffect,
										  final int direction) {
				mTargetEffect = targetEffect;
				mIsVolumeCompleted = isCompleted;

				// A non-null thread means a send is still running, so rotary events in the
				// meantime are dropped rather than queued.
				if(!mMaxApplication.isDemonstration() && (mSendingRemconCodeThread == null)) {

					mJudgeDJEffect = receiveOperation.ROTARY_OPERATION;
					if(direction == DIRECTION_NORMAL) {
						requestGetDjEffect();
					}
					else {
						mSendingRemconCodeThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// TitleBarProgressShow posts to mProgressHandler, so it is
								// callable from this worker thread.
								TitleBarProgressShow(true);

								if (direction == DIRECTION_UP) {
									// Positions 7 and 8 of mRemoconData hold the UP and DOWN
									// codes.
									mRemoconPos = 7;
								} else {
									mRemoconPos = 8;
								}
								byte[] code = mRemoconData.get(mRemoconPos).mCode;
								// Codes are sent only while the last status reply showed some
								// effect enabled.
								if (code != null && isEffectEnable()) {
									MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + code[1]);

									mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
									try {
										// Keeps the 130 ms gap after each code before the next
										// rotary send can start.
										Thread.sleep(130);
									} catch (InterruptedException e) {
									}
								}
								// Clearing the reference re-opens the rotary listener for the next
								// send.
								mSendingRemconCodeThread = null;

								TitleBarProgressShow(false);
							}
						});
						mSendingRemconCodeThread.start();
					}
				}
			}
		});
		// Created here, so handleMessage runs on the thread that builds the view; the
		// getActivity() check drops replies arriving after the fragment is detached.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				// what comes from the reply's second byte, so only replies whose second byte is
				// 167 update the screen.
				if (msg.what == 167) {
					RetDjEffect retObj = (RetDjEffect) msg.obj;
					setEnableStatus(retObj);
					handlerMessageAction(retObj);
				}
			}
		};

		setDJEffectCodeData();

		return mView;
	}

	/**
	 * Posts the show or hide of title bar part 3 through mProgressHandler, so the title bar is
	 * updated on that handler's thread even from the rotary worker.
	 */
	private void TitleBarProgressShow(final boolean isShow)
	{
		mProgressHandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity activity = (MainActivity) getActivity();
				if (activity == null) {
					return;
				}
				if(isShow) {
					activity.showPartsOnTitleBar(3);
				}
				else {
					activity.hidePartsOnTitleBar(3);
				}
			}
		});
	}

	/**
	 * When the reported DJ effect value is 2, shows the not-supported alert and returns true so
	 * handlerMessageAction skips sending a code.
	 */
	private boolean dispDialogKaraokeStatus_NotSupported() {
		if (mvalDJEffect == 2) {
			mAlertGetDJEffectDialog = AlertDialogFragment.newInstance(null,
					getString(R.string.ms_D_1_1_dialog_dj_effect_not_supported) , 0, this);
			mAlertGetDJEffectDialog.show(getFragmentManager(),
					TAG_GET_DJ_EFFECT_NOT_SUPPORTED_DIALOG);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The SPP listener is registered here, so status replies arrive only after the activity is
		// created.
		mMaxApplication = (MaxApplication) getActivity().getApplication();

		super.onActivityCreated(savedInstanceState);

		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolDJEffectListener(maxSppProtocolDJEffectListener);
		}
		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		updateTitleBar(getString(R.string.ms_1_12_dj_effect));
	}

	@Override
	public void onResume() {
		super.onResume();
		// ONLY_GET_DJ_EFFECT makes the reply refresh the display without sending any
		// remote-control code.
		mJudgeDJEffect = receiveOperation.ONLY_GET_DJ_EFFECT;
		requestGetDjEffect();
	}
	/**
	 * onClick event 
	 */
	@Override
	public void onClick(View v) {

		// checkValidButton also sets mRemoconPos, which sendRemoconCode uses once the status reply
		// arrives.
		mJudgeDJEffect = checkValidButton(v);
		mSelectedButton = (Button) v;
		if (mMaxApplication.isDemonstration()) {
			// Demonstration mode: Off clears the highlight but keeps mLastButton, while an effect
			// button moves the highlight to itself.
			if(mSelectedButton.getId() == R.id.DjEffectOffButton) {
				mLastButton.setSelected(false);
			}
			else {
				mLastButton.setSelected(false);
				mLastButton = mSelectedButton;
				mLastButton.setSelected(true);
			}
			return;
		}

		// The code itself is sent from handlerMessageAction after the device answers this status
		// request.
		if(mJudgeDJEffect != receiveOperation.NOP) {
			requestGetDjEffect();
		}

	}

	@Override
	public void onClickAlertDialogPositive(String tag) {
		// Only the not-supported alert is handled here; other tags go to the base class.
		if(tag.equals(TAG_GET_DJ_EFFECT_NOT_SUPPORTED_DIALOG)) {
			dismissDJEffectAlertDialog();
		}
		else {
			super.onClickAlertDialogPositive(tag);
		}
	}

	@Override
	public void onClickAlertDialogNegative(String tag) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the rotary control's bitmaps and any open alert along with the view.
		if (mDJEffectImage != null) {
			mDJEffectImage.cleanAllBitmap();
		}

		dismissDJEffectAlertDialog();

		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	/**
	 * Post a message to the handler
	 */
	protected synchronized void sendHandlerMessage(int what, Object obj) {
		// Replies arriving before onCreateView has built mHandler are dropped.
		if (mHandler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Handler Message Action
	 */
	protected synchronized void handlerMessageAction(RetDjEffect retObj) {
		MyLog.d(DEBUG, TAG, "handlerMessageAction()");
		// Path for a reply: ONLY_GET_DJ_EFFECT only redraws, a not-supported status clears
		// highlights and resets values, and button operations send the pending code.
		// ROTARY_OPERATION sends nothing because its codes go from the rotary thread.
		dismissGetDJEffectReceiveWaitDialog();

		setEnableStatus(retObj);

		if(mJudgeDJEffect == receiveOperation.ONLY_GET_DJ_EFFECT) {
			MyLog.e(DEBUG, TAG, "handlerMessageAction() - GET DJ ONLY");
		}
		else if (dispDialogKaraokeStatus_NotSupported()) {
			mLastButton.setSelected(false);
			mSelectedButton.setSelected(false);
			// After the not-supported alert, mLastButton follows the pressed button and
			// mJudgeDJEffect becomes NOP, so UpdateDJEffectFragment highlights whatever the device
			// reports.
			mLastButton = mSelectedButton;
			setDefaultParameter();
			mJudgeDJEffect = receiveOperation.NOP;
		}
		else if(mJudgeDJEffect != receiveOperation.ROTARY_OPERATION) {
			// OFF, PHASER, FILTER, SOUND_CHOPPER, ELECTRO_ECHO, PITCH, HARMONIZER
			sendRemoconCode();
		}

		UpdateDJEffectFragment();
		// The rotary control gets the value of the first enabled effect and its range, e.g. pitch
		// shifter enabled at 12 gives setEffect(12, 0, 24, true).
		mCurrentValue = SetCurrentValue(retObj);
		mDJEffectImage.setEffect(mCurrentValue, mMinEffectVal, mMaxEffectVal, isEffectEnable());

		mJudgeDJEffect = receiveOperation.NOP;
	}

	/**
	 * request DJ EFFECT
	 */
	protected void requestGetDjEffect() {
		// Rotary requests skip the wait dialog so turning the control does not pop a dialog on
		// each stop.
		if(!mMaxApplication.isDemonstration()) {
			MyLog.d(DEBUG, TAG, "requestDJKaraokeEffect(0)");
			if(mJudgeDJEffect != receiveOperation.ROTARY_OPERATION) {
				dispGetDJEffectReceiveWaitDialog();
			}
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDJEffect, null);
		}
	}

	/**
	 * Receive DJ Effect
	 * 
	 * @param data
	 * get receives data
	 */

	protected void receiveDjEffect(byte[] data) {
		// data must hold at least two bytes, since data[1] picks the message code.
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveDjEffect : invalid argument");
			return;
		}
		MyLog.d(DEBUG, TAG, "receiveKaraokeEffect(1)");
		dismissGetDJEffectReceiveWaitDialog();

		RetDjEffect retObj = new RetDjEffect(data);
		// Masking gives the unsigned byte value, so a second byte of 0xA7 becomes what 167 instead
		// of a negative number.
		sendHandlerMessage(data[1] & 0xFF, retObj);
	}

	/**
	 * display wait method
	 */
    public void dispGetDJEffectReceiveWaitDialog() {
		// Dismissing first keeps at most one wait dialog open.
		dismissGetDJEffectReceiveWaitDialog();

		// create wait dialog instance
        mGetDJEffectReceiveWaitDialog = WaitDialogFragment.newInstance(false,
                15000L, getTargetFragment());
        mGetDJEffectReceiveWaitDialog.show(getFragmentManager(),
                TAG_GET_DJ_EFFECT_STATUS_WAIT_DIALOG);
    }

	/**
	 * dismiss wait method
	 */
    public void dismissGetDJEffectReceiveWaitDialog() {
		MyLog.d(DEBUG, TAG, "dismissGetKaraokeEffectReceiveWaitDialog(0)");
        if (mGetDJEffectReceiveWaitDialog != null) {
			MyLog.d(DEBUG, TAG, "dismissGetKaraokeEffectReceiveWaitDialog(1)");
            mGetDJEffectReceiveWaitDialog.dismiss();
            mGetDJEffectReceiveWaitDialog = null;
        }
    }

	/**
	 * set DJ effect to default
	 */
	private void setDefaultParameter() {
		mvalDJEffect = 0;
		mvalPhaser = 0;
		mvalFilter = 0;
		mvalSoundChopper = 0;
		mvalElectroEcho = 0;
		// Pitch shifter and harmonizer default to 12, the midpoint of their 0..24 range, while the
		// others default to 0.
		mvalPitchShifter = 12;
		mvalHarmonizer = 12;
	}

	/**
	 * set enable status
	 * @param retObj
	 * status buffer
	 */
	private void setEnableStatus(RetDjEffect retObj) {
		// Only the overall value, the phaser value and the six enable flags are cached;
		// SetCurrentValue reads the other effect values straight from retObj.
		mvalDJEffect = retObj.getDjEffect();
		mvalPhaser = retObj.getPhaser();

		misEnablePhaser = retObj.isEnablePhaser();
		misEnableFilter = retObj.isEnableFilter();
		misEnableSoundChopper = retObj.isEnableSoundChopper();
		misEnableElectroEcho = retObj.isEnableElectroEcho();
		misEnablePitchShifter = retObj.isEnablePitchShifter();
		misEnableHarmonizer = retObj.isEnableHarmonizer();
	}

	/**
	 * set current display value to rotate controller
	 * @param retObj
	 * status buffer
	 */
	private int SetCurrentValue(RetDjEffect retObj) {

		int value = 0;
		mCurrentEffect = 0;

		// Flags are checked in button order, so if several are set the earliest wins, matching the
		// choice in UpdateDJEffectFragment.
		if(misEnablePhaser) {
			value = retObj.getPhaser();
			mCurrentEffect = 1;
			mMinEffectVal = 0;
			mMaxEffectVal = 9;
		}
		else if(misEnableFilter){
			value = retObj.getDjFilter();
			mCurrentEffect = 2;
			mMinEffectVal = 0;
			mMaxEffectVal = 9;
		}
		else if(misEnableSoundChopper){
			value = retObj.getSoundChopper();
			mCurrentEffect = 3;
			mMinEffectVal = 0;
			mMaxEffectVal = 9;
		}
		else if(misEnableElectroEcho){
			value = retObj.getElectroEcho();
			mCurrentEffect = 4;
			mMinEffectVal = 0;
			mMaxEffectVal = 9;
		}
		else if(misEnablePitchShifter){
			value = retObj.getPitchShifter();
			mCurrentEffect = 5;
			mMinEffectVal = 0;
			mMaxEffectVal = 24;
		}
		else if(misEnableHarmonizer){
			value = retObj.getHarmonizer();
			mCurrentEffect = 6;
			mMinEffectVal = 0;
			mMaxEffectVal = 24;
		}
		else {
			value = 0;
			mMinEffectVal = 0;
			mMaxEffectVal = 24;
		}

		return value;
	}

	private boolean isEffectEnable() {
		return (misEnablePhaser || misEnableFilter || misEnableSoundChopper
				|| misEnableElectroEcho || misEnablePitchShifter || misEnableHarmonizer);
	}

	/**
	 * check Valid Button
	 *
	 */
	private receiveOperation checkValidButton(View v) {
		Button button = (Button) v;

		receiveOperation receiveOprationDJEffect = receiveOperation.NOP;
		// An unknown id returns NOP and leaves mRemoconPos unchanged, so onClick then sends no
		// request.
		if (button != null) {
			switch (button.getId()) {
				case R.id.DjEffectOffButton:
					// Positions 0 to 6 match the Off-through-Harmonizer entries built in
					// setDJEffectCodeData.
					mRemoconPos = 0;
					receiveOprationDJEffect = receiveOperation.DJ_EFFECT_OFF;
					break;
				case R.id.DjEffectPhaserButton:
					mRemoconPos = 1;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				case R.id.DjEffectFilterButton:
					mRemoconPos = 2;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				case R.id.DjEffectSoundChopperButton:
					mRemoconPos = 3;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				case R.id.DjEffectElectroEchoButton:
					mRemoconPos = 4;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				case R.id.DjEffectPitchShifterButton:
					mRemoconPos = 5;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				case R.id.DjEffectHarmonizerButton:
					mRemoconPos = 6;
					receiveOprationDJEffect = receiveOperation.SELECT_EFFECT;
					break;
				default:
					break;
			}
		}

		return receiveOprationDJEffect;
	}

	/**
	 * update DJ EFFECT Info
	 */
	private void UpdateDJEffectFragment() {

		// The Off button is never highlighted here; only the six effect buttons are cleared and
		// possibly re-selected.
		DjEffectPhaserButton.setSelected(false);
		DjEffectFilterButton.setSelected(false);
		DjEffectSoundChopperButton.setSelected(false);
		DjEffectElectroEchoButton.setSelected(false);
		DjEffectPitchShifterButton.setSelected(false);
		DjEffectHarmonizerButton.setSelected(false);

		Button btn = null;
		if(misEnablePhaser) {
			btn = DjEffectPhaserButton;
		} else if(misEnableFilter) {
			btn = DjEffectFilterButton;
		} else if(misEnableSoundChopper) {
			btn = DjEffectSoundChopperButton;
		} else if(misEnableElectroEcho) {
			btn = DjEffectElectroEchoButton;
		} else if(misEnablePitchShifter) {
			btn = DjEffectPitchShifterButton;
		} else if(misEnableHarmonizer) {
			btn = DjEffectHarmonizerButton;
		}

		Button onButton = null;
		// The reply describes the state from before the code just sent. Pressing the
		// already-active effect therefore leaves nothing highlighted, and pressing another effect
		// highlights the pressed button.
		if (mJudgeDJEffect == receiveOperation.SELECT_EFFECT) {
			if (mSelectedButton != btn) {
				onButton = mSelectedButton;
			}
		} else if (mJudgeDJEffect != receiveOperation.DJ_EFFECT_OFF) {
			onButton = btn;
		}

		if(onButton != null) {
			onButton.setSelected(true);
		}
	}

	protected void sendRemoconCode() {

		// mRemoconPos is a byte, so the -1 sentinel is compared as (byte)0xFF.
		if (mRemoconPos == (byte)0xFF) {
			return;
		}

		byte[] code = mRemoconData.get(mRemoconPos).mCode;

		if (code != null) {
			MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + code[1]);
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
			try {
				// Blocks the calling thread 130 ms after the send, the same gap the rotary thread
				// keeps.
				Thread.sleep(130);
			} catch (InterruptedException e) {
			}
		}

		// Clearing the position stops a later reply from resending the same code.
		mRemoconPos = -1;
	}

    private void setDJEffectCodeData() {
        // Nine entries, added in key order so the list index equals the key: 0 is Off, 1 to 6 are
        // the effects, 7 is UP and 8 is DOWN.
        mRemoconData = new ArrayList<DJEffectCommandCode>();
        setRemoconData(0, (byte)0x01, (byte)0x82);	// OFF
        setRemoconData(1, (byte)0x01, (byte)0x85);	// Phaser
        setRemoconData(2, (byte)0x01, (byte)0x86);	// Filter
        setRemoconData(3, (byte)0x01, (byte)0x87);	// Sound Chopper
        setRemoconData(4, (byte)0x01, (byte)0x88);	// Electro Echo
        setRemoconData(5, (byte)0x01, (byte)0x89);	// Pitch Shifter
        setRemoconData(6, (byte)0x01, (byte)0x8A);	// Harmonizer
        setRemoconData(7, (byte)0x01, (byte)0x83);	// UP
        setRemoconData(8, (byte)0x01, (byte)0x84);	// DOWN

    }

    private void setRemoconData(int key, byte mode, byte code) {

        // Each code is two bytes, mode first, and the log lines print the second.
        byte[] buf = new byte[]{mode, code};
        DJEffectCommandCode remoconCommand = new DJEffectCommandCode(key, buf);
        mRemoconData.add(remoconCommand);
    }

	@Override
	protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
		MyLog.e(DEBUG, TAG, "receiveBluetoothStatusChanged()");
		super.receiveBluetoothStatusChanged(status,device);
		// A Bluetooth status change also closes any pending wait dialog so the screen is not left
		// waiting.
		dismissGetDJEffectReceiveWaitDialog();
	}

	/**
	 * MaxSppProtocolDJEffectListener
	 */
	MaxBluetoothManagerService.IMaxSppProtocolDJEffectListener maxSppProtocolDJEffectListener = new MaxBluetoothManagerService.IMaxSppProtocolDJEffectListener() {
		@Override
		public void retDJEffect(byte[] data) {
			// Entry point for status data from the SPP service; receiveDjEffect hands it to
			// mHandler for the UI work.
			MyLog.d(DEBUG, TAG, "retDJEffect()");

			receiveDjEffect(data);
		}
	};

	private void dismissDJEffectAlertDialog() {
		// Null-safe, and clearing the reference lets later calls be no-ops.
		if(mAlertGetDJEffectDialog != null) {
			mAlertGetDJEffectDialog.dismiss();
			mAlertGetDJEffectDialog = null;
		}
	}
}
