/*
 * Drives the speaker volume from a dial widget over the Bluetooth SPP link. The dial's listener
 * records a target level from 0 to 50 and, unless demonstration mode is on, starts one worker
 * thread that moves a local current level toward the target one step every 60 ms, sending one
 * command per step. Speaker replies arrive through two protocol listeners, are wrapped and posted
 * to mHandler, and handlerMessageAction then resyncs the current level and the dial. For
 * new-module models a wait flag and the dial's hold state block further input until a sound-set
 * reply arrives.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSetCustomCommand;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSoundSet;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.widget.VolumeControl;

public class VolumeControlFragment extends MaxFragment {
	private static final byte[] mPayloadVolumeUp = new byte[] { 0x00, 0x20 };	// Volume UP
	private static final byte[] mPayloadVolumeDown = new byte[] { 0x00, 0x21 };	// Volume DOWN
	/**
	 * Posts title-bar changes from the worker thread to the thread that constructed the fragment.
	 */
	private Handler mProgressHandler = new Handler();
	private VolumeControl mVolumeImage = null;
	/**
	 * Level the speaker is believed to be at; the worker moves it one step per command and
	 * sound-set replies overwrite it.
	 */
	private int mCurrentVolume = 0;
	/**
	 * Level last chosen on the dial; the worker reads it on every pass, so it can change while
	 * stepping is under way.
	 */
	private int mTargetVolume = 0;
	/*New Bluetooth Module対応*/
    private int mModelName;
    protected Handler mHandler;
    protected MaxApplication mMaxApplication;
    /**
     * Level confirmed by the last sound-set reply on new-module models; a custom-command reply
     * with result 1 rolls the dial back to it.
     */
    private int mSavedVolume = 0;
    /**
     * True once the dial reports a finished gesture; lets the worker request a sound-set after it
     * reaches the target.
     */
    private boolean mIsVolumeCompleted = true;
    /**
     * Non-null while a worker runs; the listener never starts a second worker while it is set.
     */
    private Thread mSendingRemconCodeThread = null;
    private View mView;
    /**
     * Set after a finished gesture on a new-module model and cleared by the next sound-set reply;
     * while set, no worker is started.
     */
    private boolean bReqWait = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remocon_volume_control, container, false);
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		/*New Bluetooth Module対応*/
		mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();
		mVolumeImage = (VolumeControl) view.findViewById(R.id.image);
		/*New Bluetooth Module対応*/
		if(CheckModelUtil.isNewBTModuleModel(mModelName)){
			mVolumeImage.SetisNewBTModel(CheckModelUtil.isNewBTModuleModel(mModelName));
			mVolumeImage.SetVolumeHold(false);
		}
		mVolumeImage.setOnVolumeChangeListener(new VolumeControl.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(boolean finish, int volume) {
				// ignore illegal value
				if ((0 > volume) || (50 < volume)) {
					return;
				}

				mIsVolumeCompleted = finish;
				mTargetVolume = volume;

				// If a worker is already running, only mTargetVolume changes here and the running
				// loop follows the new target.
				if (mCurrentVolume != mTargetVolume) {
					if (!mMaxApplication.isDemonstration() && mSendingRemconCodeThread == null) {
						if(bReqWait && CheckModelUtil.isNewBTModuleModel(mModelName)){
							return;
						}
						mSendingRemconCodeThread = new Thread(new Runnable() {
							@Override
							public void run() {
								byte[] payload;
								// New-module command body: byte 0 is set to 0x01, byte 1 holds the
								// level after this step, byte 2 the direction (1 down, 0 up).
								byte[] volume = new byte[3];
								volume[2] = 0;
								TitleBarProgressShow(true);

								// Example: current 10, target 13 sends three up steps (11, 12,
								// 13), about 180 ms; if the dial moves to 12 after the first step,
								// the loop stops at 12.
								while (mTargetVolume != mCurrentVolume) {
									if (mTargetVolume < mCurrentVolume) {
										payload = mPayloadVolumeDown;
										volume[2] = 1;
										mCurrentVolume--;

									} else {
										payload = mPayloadVolumeUp;
										volume[2] = 0;
										mCurrentVolume++;
									}

									if(CheckModelUtil.isNewBTModuleModel(mModelName)){
										volume[0] = 0x01;
										volume[1] = (byte)mCurrentVolume;
										/*New Bluetooth Module対応*/
										mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetCustomCommand, volume);
									}else{
										mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, payload);
									}
									// The interrupt set by onPause is checked after the step is
									// sent, so that step's command still goes out.
									if (mSendingRemconCodeThread.isInterrupted()) {
										break;
									}

									try {
										Thread.sleep(60);
									} catch (InterruptedException e) {
									}

								}
								// After a finished gesture, old-model speakers get a sound-set
								// request so the dial is corrected from the reported level;
								// Thread.interrupted() also clears the interrupt flag.
								if (mIsVolumeCompleted) {
									Thread currentThread = mSendingRemconCodeThread;
									if (!Thread.interrupted()) {
										if(!CheckModelUtil.isNewBTModuleModel(mModelName)){
											// request getsoundset
											requestGetSoundset();
										}
										mIsVolumeCompleted = false;
									}
								}
								// Clearing the field lets the next dial change start a new worker.
								mSendingRemconCodeThread = null;
								TitleBarProgressShow(false);
							}
						});
						mSendingRemconCodeThread.start();
					}
				} else {
					// Dial released on a level already reached: ask for the real level now, and on
					// new-module models hold the dial until the reply arrives.
					if (finish) {
						requestGetSoundset();
						mIsVolumeCompleted = false;
						/*New Bluetooth Module対応*/
						if(CheckModelUtil.isNewBTModuleModel(mModelName) && !mMaxApplication.isDemonstration()){
							bReqWait  = true;
							mVolumeImage.SetVolumeHold(true);
						}
					}
				}
			}
		});

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Replies can arrive after the fragment detaches; they are dropped then.
				if(VolumeControlFragment.this.getActivity() == null){
					return;
				}
				handlerMessageAction(msg);
			}
		};

		mView = view;
		return view;
	}

	/**
	 * Shows title-bar part 3 while stepping runs; it goes through mProgressHandler because the
	 * worker thread calls it.
	 */
	private void TitleBarProgressShow(final boolean show) {
		mProgressHandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity activity = (MainActivity) VolumeControlFragment.this.getActivity();
				if(activity == null){
					return;
				}
				if (show) {
					activity.showPartsOnTitleBar(3);
				} else {
					activity.hidePartsOnTitleBar(3);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitleBar(getString(R.string.ms_7_8_volumecontrol));
		/*New Bluetooth Module対応*/
		if(mBluetoothManagerService != null){
			// Routes raw replies into receiveSoundset and receiveCustomSet.
			mBluetoothManagerService.setMaxSppProtocolSoundsetListener(maxSppProtocolSoundsetListener);
			mBluetoothManagerService.setMaxSppProtocolCustomCommandListener(maxSppProtocolCustomCommandListener);
		}
		/*New Bluetooth Module対応*/
		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onResume() {
		// Asks for the current level on each resume so the dial starts from the speaker's reported
		// value.
		super.onResume();
		// request getsoundset
		requestGetSoundset();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Interrupts a running worker and hides its title-bar part at once instead of waiting for
		// the worker's own hide call.
		if (mSendingRemconCodeThread != null) {
			mSendingRemconCodeThread.interrupt();
			((MainActivity)getActivity()).hidePartsOnTitleBar(3);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mVolumeImage != null){
			mVolumeImage.cleanAllBitmap();
		}
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		destroyView(mView);
	}

	/**
	 * Wraps a reply in a Message whose what is the reply's command id; nothing is posted before
	 * onCreateView creates the handler.
	 */
	protected synchronized void sendHandlerMessage(int what, Object obj) {
		if(mHandler == null){
			return;
		}

		Message backgroundMsg = new Message();
		backgroundMsg.what = what;
		backgroundMsg.obj = obj;
		mHandler.sendMessage(backgroundMsg);
	}

	protected synchronized void handlerMessageAction(Message msg) {
		switch (msg.what) {
		// 148 and 168 are the what codes taken from byte 1 of the replies that receiveSoundset and
		// receiveCustomSet post.
		case 148:
			// soundset
			RetSoundSet soundSet = (RetSoundSet) msg.obj;
			int volume = soundSet.getVolume();
			// Out-of-range levels leave both the current level and the dial untouched.
			if(0 <= volume && 50 >= volume)
			{
				mCurrentVolume = volume;
				mVolumeImage.setVolume(volume);
			}
			/*New Bluetooth Module対応*/
			if(CheckModelUtil.isNewBTModuleModel(mModelName)){
				// On new-module models the reply saves the level for rollback and releases the
				// hold set by the listener.
				mSavedVolume = mCurrentVolume;
				bReqWait = false;
				mVolumeImage.SetVolumeHold(false);
			}
			break;

		case 168:
			// custom command result
			RetSetCustomCommand customCommand = (RetSetCustomCommand) msg.obj;
			int result = customCommand.getResult();
			// Result 1 after stepping ends rolls back; example: saved 20, dial stepped to 25,
			// reply 1 sets both the level and the dial back to 20.
			if(1  == result)
			{
				if(mCurrentVolume == mTargetVolume){
					mCurrentVolume = mSavedVolume;
					mVolumeImage.setVolume(mCurrentVolume);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <b>SPP Protocol</b>: Request GETSOUNDSET
	 */
	protected void requestGetSoundset() {
		// Sends GETSOUNDSET with no body; in demonstration mode nothing is sent, so the dial is
		// not resynced.
		if (!mMaxApplication.isDemonstration()) {
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetSoundset, null);
		}
	}

	/**
	 * <b>SPP Protocol</b>: receive SOUNDSET
	 *
	 * @param data
	 */
	protected void receiveSoundset(byte[] data) {
		if (data == null) {
			return;
		}

		RetSoundSet retData = new RetSoundSet(data);
		// Byte 1 of the reply becomes the message code, so data must hold at least two bytes.
		sendHandlerMessage(data[1] & 0xFF, retData);
	}
	/**
	 * <b>SPP Protocol</b>: receive CUSTOMSET
	 *
	 * @param data
	 */
	protected void receiveCustomSet(byte[] data) {
		if (data == null) {
			return;
		}

		RetSetCustomCommand retData = new RetSetCustomCommand(data);
		sendHandlerMessage(data[1] & 0xFF, retData);
	}

	/**
	 * Called by the Bluetooth service with raw reply bytes; going through mHandler moves handling
	 * onto the thread that created it in onCreateView.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener maxSppProtocolSoundsetListener = new MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener() {
		@Override
		public void retSoundset(byte[] data) {
			receiveSoundset(data);
		}
	};

	MaxBluetoothManagerService.IMaxSppProtocolCustomCommandListener maxSppProtocolCustomCommandListener = new MaxBluetoothManagerService.IMaxSppProtocolCustomCommandListener(){

		@Override
		public void retCustomCommand(byte[] data){
			receiveCustomSet(data);
		}
	};
}
