/*
 * Lets the user set bass, mid and treble in nine steps from -4 to +4 and switch surround on or
 * off, sending each change to the device as a two-byte code through the Bluetooth manager service.
 * When a seek bar is released, its progress is snapped to a level, the bar is moved to that
 * level's position, and a code from the table goes out only if the level differs from the last one
 * stored. On each resume the current sound set is requested; the reply comes in through the
 * listener, is wrapped in a RetSoundSet and is posted to the handler, which moves the bars and
 * updates the stored levels. In demonstration mode nothing is sent.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSoundSet;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;

public class ManualEQFragment extends MaxFragment implements
		View.OnClickListener {

	private static final String TAG = "ManualEQFragment";
	private static boolean DEBUG = false;
	
	private static final int BASS_INDEX = 0;
	private static final int MID_INDEX = 1;
	private static final int TREBLE_INDEX = 2;
	
	/**
	 * Returned by getLevel for a raw value missing from mMap; it lies outside -4..4, so it can
	 * never be mistaken for a real level.
	 */
	private static final int INVALID_ID = -100;
	
	private SeekBar mSeekbarBass;
	private SeekBar mSeekbarMid;
	private SeekBar mSeekbarTreble;
	private CheckBox mSurrondSwitch;
	
	/**
	 * Last known level per band (-4..4), used to avoid sending the same code twice; because they
	 * start at 0, releasing a bar at the middle step before any reply arrives sends nothing.
	 */
	private int mLastBassParam = 0;
	private int mLastMidParam = 0;
	private int mLastTrebleParam = 0;
	protected Handler mHandler;
	protected MaxApplication mMaxApplication;
	
	/**
	 * Filled by setMap in onCreateView; turns the device's raw values 0..8 into levels -4..4.
	 */
	private HashMap<Integer, Integer> mMap = new HashMap<Integer, Integer>();
	
	/**
	 * Indexed as [type][level + 4], with type being BASS_INDEX, MID_INDEX or TREBLE_INDEX; each
	 * band has nine two-byte entries.
	 */
	private static final byte[][][] MANUAL_EQ_REMOCON_CODE_TABLE = {
		{ // Bass
			{0x01, 0x08}, // -4
			{0x01, 0x07}, // -3
			{0x01, 0x06}, // -2
			{0x01, 0x05}, // -1
			{0x01, 0x04}, // 0
			{0x01, 0x03}, // +1
			{0x01, 0x02}, // +2
			{0x01, 0x01}, // +3
			{0x01, 0x00}  // +4
		},
		{ // Mid
			{0x01, 0x11}, // -4
			{0x01, 0x10}, // -3
			{0x01, 0x0F}, // -2
			{0x01, 0x0E}, // -1
			{0x01, 0x0D}, // 0
			{0x01, 0x0C}, // +1
			{0x01, 0x0B}, // +2
			{0x01, 0x0A}, // +3
			{0x01, 0x09}, // +4
		},
		{ // Treble
			{0x01, 0x1A}, // -4
			{0x01, 0x19}, // -3
			{0x01, 0x18}, // -2
			{0x01, 0x17}, // -1
			{0x01, 0x16}, // 0
			{0x01, 0x15}, // +1
			{0x01, 0x14}, // +2
			{0x01, 0x13}, // +3
			{0x01, 0x12}, // +4
		}
	};
	
	/**
	 * onClick uses row 0 when the checkbox ends up checked and row 1 when it ends up unchecked.
	 */
	private static final byte[][] SURROUND_REMOCON_CODE_TABLE = {
		{0x01, 0x1B},
		{0x01, 0x1C}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remocon_manual_eq, container, false);
		
		mSeekbarBass = (SeekBar) view.findViewById(R.id.SeekBar01);
		mSeekbarMid = (SeekBar) view.findViewById(R.id.SeekBar02);
		mSeekbarTreble = (SeekBar) view.findViewById(R.id.SeekBar03);
		
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.surround_setting);
		// Set here and read by the send, request and demonstration checks, so onCreateView must
		// run before any of them.
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		boolean isNotSupport = CheckModelUtil
				.isSurroundNotSupport(mMaxApplication.getModelName());
		if (isNotSupport) {
			ll.setVisibility(View.GONE); // surround not visible
		} else {
			ll.setVisibility(View.VISIBLE); // surround visible
			// When surround is not supported, mSurrondSwitch stays null, which is why
			// handlerMessageAction checks it.
			mSurrondSwitch = (CheckBox)view.findViewById(R.id.surround_switch);
			mSurrondSwitch.setOnClickListener(this);
		}
		
		mSeekbarBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Example: progress 37 gives level 0, the bar snaps to 40, and the mid-band code
				// is sent only if the stored bass level was not already 0.
				int progress = mSeekbarBass.getProgress();
				int position = calcSeekBarPosition(progress);
				setSeekbar(mSeekbarBass, position, BASS_INDEX);
				changeColorOfBackGroundOfBarView(position, BASS_INDEX);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		
		mSeekbarMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int progress = mSeekbarMid.getProgress();
				int position = calcSeekBarPosition(progress);
				setSeekbar(mSeekbarMid, position, MID_INDEX);
				changeColorOfBackGroundOfBarView(position, MID_INDEX);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		
		mSeekbarTreble.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				int progress = mSeekbarTreble.getProgress();
				int position = calcSeekBarPosition(progress);
				setSeekbar(mSeekbarTreble, position, TREBLE_INDEX);
				changeColorOfBackGroundOfBarView(position, TREBLE_INDEX);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		
		// A no-argument Handler binds to the Looper of the thread running onCreateView, so the UI
		// updates in handlerMessageAction run there; messages that arrive after the fragment is
		// detached are dropped.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(getActivity() == null) return;
				handlerMessageAction(msg);
			}
		};
		
		setMap();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the inherited service is null, no listener is registered and sound set replies are
		// never received.
		if(mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolSoundsetListener(maxSppProtocolSoundsetListener);
		}
		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reply comes back asynchronously through maxSppProtocolSoundsetListener, not as a
		// return value.
		requestGetSoundset();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}
	
	/**
	 * Records the level for the band and sends that band's code when the level has changed; an
	 * unknown type leaves isModified false, so nothing is sent.
	 */
	private void changeColorOfBackGroundOfBarView(final int level, int type) {
		if (mMaxApplication.isDemonstration()) { // demonstration mode
			return;
		}
		
		// Keeps level + 4 inside 0..8 for the table lookup; values passed through unchanged by
		// calcSeekBarPosition stop here.
		if (level < -4 || level > 4) return;
		
		boolean isModified = false;
		switch (type) {
		case BASS_INDEX: {
			if (mLastBassParam != level) {
				isModified = true;
			}
			// The level is stored even when it has not changed.
			mLastBassParam = level;
			break;
		}
		case MID_INDEX: {
			if (mLastMidParam != level) {
				isModified = true;
			}
			mLastMidParam = level;
			break;
		}
		case TREBLE_INDEX: {
			if (mLastTrebleParam != level) {
				isModified = true;
			}
			mLastTrebleParam = level;
			break;
		}
		default:
			break;
		}
		
		// send remocon code
		byte[] param = null; // flag(1byte) + code(1byte)
		if (isModified) {
			param = new byte[2];
			// Example: bass level +2 reads row 0, entry 6.
			param[0] = MANUAL_EQ_REMOCON_CODE_TABLE[type][level + 4][0];
			param[1] = MANUAL_EQ_REMOCON_CODE_TABLE[type][level + 4][1];
		}
		
		if(param!=null){
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, param);
		}
	}
	
	@Override
	public void onClick(View v) {
		// send remocon code
		byte[] param = null; // flag(1byte) + code(1byte)
		int id = v.getId();
		switch (id) {
		case R.id.surround_switch: {
			CheckBox cb = (CheckBox) v;
			final boolean check = cb.isChecked();
			// isChecked already shows the state after the click, so index 0 goes with turning
			// surround on.
			int index = check ? 0 : 1;
			param = new byte[2];
			param[0] = SURROUND_REMOCON_CODE_TABLE[index][0];
			param[1] = SURROUND_REMOCON_CODE_TABLE[index][1];
			break;
		}
		}
		
		// The code is built first but dropped here in demonstration mode.
		if (mMaxApplication.isDemonstration()) { // demonstration mode
			return;
		}
		
		if(param != null){
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, param);
		}
	}
	
	/**
	 * Messages are dropped while mHandler is still null, that is, before onCreateView has run.
	 */
	protected synchronized void sendHandlerMessage(int what, Object obj) {
		if (mHandler == null)
			return;
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	protected synchronized void handlerMessageAction(Message msg) {
		// 148 is the what value that receiveSoundset takes from param[1]; any other value is
		// ignored.
		if (msg.what == 148) {
			RetSoundSet rec = (RetSoundSet)msg.obj;
			
			// Bass
			int level = getLevel(rec.getBass());
			if (level != INVALID_ID) {
				// Storing the level first means a later release at the same step will not resend
				// it; setSeekbar only moves the bar and sends nothing.
				mLastBassParam = level;
				setSeekbar(mSeekbarBass, level, BASS_INDEX);
			}
			
			// Middle
			level = getLevel(rec.getMid());
			if (level != INVALID_ID) {
				mLastMidParam = level;
				setSeekbar(mSeekbarMid, level, MID_INDEX);
			}
			
			// Treble
			level = getLevel(rec.getTeble());
			if (level != INVALID_ID) {
				mLastTrebleParam = level;
				setSeekbar(mSeekbarTreble, level, TREBLE_INDEX);
			}
			
			if(mSurrondSwitch!=null){
				// setChecked does not fire the OnClickListener, so updating from a reply does not
				// send a surround code back.
				boolean isChecked = isEnableSurrondSet(rec.getSurround());
				mSurrondSwitch.setChecked(isChecked);
			}
		} 
	}
	
	protected void requestGetSoundset() {
		if (mMaxApplication.isDemonstration()) { // demonstration mode
			return;
		}
		
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetSoundset, null);
	}

	MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener maxSppProtocolSoundsetListener = new MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener() {
		@Override
		public void retSoundset(byte[] param) {
			receiveSoundset(param);
		}
	};

	protected void receiveSoundset(byte[] param) {
		if(param == null) {
			MyLog.d(DEBUG,TAG, "receiveSoundset : invalid argument");
			return;
		}
		RetSoundSet data = new RetSoundSet(param);
		// param must hold at least two bytes; param[1] is read as unsigned (0..255) to become the
		// message's what.
		sendHandlerMessage(param[1]&0xFF, data);
	}
	
	/**
	 * Example: getLevel(6) returns 2, while getLevel(9) returns INVALID_ID.
	 */
	private int getLevel(int index) {
		int ret = INVALID_ID;
		if (mMap.containsKey(index)) {
			ret = mMap.get(index);
		}
		return ret;
	}

	/**
	 * All three type branches set progress the same way; an unknown type leaves the bar as it is.
	 */
	private void setSeekbar(SeekBar seekBar, int level, int type) {
		if (seekBar == null) return;
		
		int progress = setProgressAgain(level);
		switch (type) {
		case BASS_INDEX: {
			seekBar.setProgress(progress);
			break;
		}
		case MID_INDEX: {
			seekBar.setProgress(progress);
			break;
		}
		case TREBLE_INDEX: {
			seekBar.setProgress(progress);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Raw value n maps to level n - 4.
	 */
	private void setMap(){
		mMap.put(0, -4);
		mMap.put(1, -3);
		mMap.put(2, -2);
		mMap.put(3, -1);
		mMap.put(4, 0);
		mMap.put(5, 1);
		mMap.put(6, 2);
		mMap.put(7, 3);
		mMap.put(8, 4);
	}
	
	/**
	 * Splits progress 0..80 into nine bands ten wide, each centred on a multiple of 10, with
	 * shorter bands at both ends: 0-4 gives -4, 37 gives 0, and 75-80 gives 4. Values outside
	 * 0..80 are returned unchanged.
	 */
	private int calcSeekBarPosition(int progress) {
		int ret = progress;
		if (progress >= 0 && progress < 5) {
			ret = -4;
		} else if (progress >= 5 && progress < 15) {
			ret = -3;
		} else if (progress >= 15 && progress < 25) {
			ret = -2;
		} else if (progress >= 25 && progress < 35) {
			ret = -1;
		} else if (progress >= 35 && progress < 45) {
			ret = 0;
		} else if (progress >= 45 && progress < 55) {
			ret = 1;
		} else if (progress >= 55 && progress < 65) {
			ret = 2;
		} else if (progress >= 65 && progress < 75) {
			ret = 3;
		} else if (progress >= 75 && progress <= 80) {
			ret = 4;
		}
		return ret;
	}
	
	/**
	 * Only raw value 1 means on; any other value unchecks the switch.
	 */
	private boolean isEnableSurrondSet(int id){
		return (id == 1); // ON:1
	}
	
	/**
	 * The reverse of calcSeekBarPosition: progress equals level * 10 + 40, so -4 gives 0 and +4
	 * gives 80; any other level also gives 0.
	 */
	private int setProgressAgain(int level) {
		int progress = 0;
		switch (level) {
		case -4: // minimum
			break;
		case -3:
			progress = 10;
			break;
		case -2:
			progress = 20;
			break;
		case -1:
			progress = 30;
			break;
		case 0:
			progress = 40;
			break;
		case 1:
			progress = 50;
			break;
		case 2:
			progress = 60;
			break;
		case 3:
			progress = 70;
			break;
		case 4:
			progress = 80; // maximum
			break;
		}
        return progress;
	}
}
