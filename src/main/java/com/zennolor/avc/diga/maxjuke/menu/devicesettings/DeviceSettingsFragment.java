/*
 * Shows and edits the connected unit's settings (APD, BT standby, AUX input level, firmware
 * version) over the Bluetooth SPP link. On resume it requests the current settings; the reply
 * arrives through a manager-service listener and is posted to a Handler keyed by its second byte.
 * On the handler the reply is applied to the application object and the views, and then change
 * notifications are switched on. Later notifications from MainActivity take the same handler path
 * with what 174. User changes are stored in the application object and sent at once; in demo mode
 * no request goes out and the display uses stored values.
 */
package com.zennolor.avc.diga.maxjuke.menu.devicesettings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMainUnitSettingsData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class DeviceSettingsFragment extends MaxFragment implements View.OnClickListener{

	private static final String TAG = DeviceSettingsFragment.class.getSimpleName();
	private static boolean DEBUG = false;

	private CheckBox mCheckBoxAPD;
	private CheckBox mCheckBoxBTStandby;
	private int mModelName;
	private String strVersion;
	private MaxApplication mMaxApplication;
	private TextView txtFWVersion;
	private TextView txtAuxLevel;
	private ImageButton img_auxlevel;
	private String[] listauxlevel;

	/**
	 * AUX level as the unit reports it: 0 shows the low label, any other value the high label.
	 */
	private int iauxlevel;

	protected static final String TAG_SET_AUX_LEVEL_DIALOG = "GetDeviceStatusDialog";
	private AlertDialogFragment mAlertDialog;

	protected Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; later methods use mMaxApplication without a null check.
		mMaxApplication = (MaxApplication) getActivity().getApplication();
		mModelName = ((MaxApplication)getActivity().getApplication()).getModelName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_device_settings, container,false);

    	mCheckBoxAPD = (CheckBox)view.findViewById(R.id.apdCheckBox);
    	mCheckBoxAPD.setOnClickListener(this);
    	// Initial check states come from values cached in the application object, so the screen
    	// shows the last known settings until the unit replies.
    	mCheckBoxAPD.setChecked(mMaxApplication.getmAPD());

    	mCheckBoxBTStandby = (CheckBox)view.findViewById(R.id.btstandbyCheckBox);
    	mCheckBoxBTStandby.setOnClickListener(this);
    	mCheckBoxBTStandby.setChecked(mMaxApplication.getmBTStandby());

    	mCheckBoxBTStandby = (CheckBox)view.findViewById(R.id.btstandbyCheckBox);
		strVersion="";
		txtFWVersion = (TextView)view.findViewById(R.id.text_fwversion);

		txtAuxLevel = (TextView)view.findViewById(R.id.text_auxlevel_value);
		txtAuxLevel.setOnClickListener(this);

		img_auxlevel = (ImageButton)view.findViewById(R.id.img_aux_arrow);
		img_auxlevel.setOnClickListener(this);

		listauxlevel = this.getResources().getStringArray(R.array.aux_level_list);

        // Replies and notifications pass through this handler so view updates run on the thread
        // that created it; messages arriving after the fragment loses its activity are dropped.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                handlerMessageAction(msg);
            }
        };

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitleBar(getString(R.string.ms_1_15_device_settings));

		// The lifecycle runs this before onResume, so the settings request sent there already has
		// a listener for its reply; with a null service no listener is registered.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolGetMainUnitSettingListener(maxSppProtocolGetMainUnitSettingListener);
			mBluetoothManagerService.setMaxSppProtocolSetMainUnitSettingListener(maxSppProtocolSetMainUnitSettingListener);
		}

		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).setFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// In demo mode only the stored AUX level is copied into iauxlevel before redrawing, so
		// showAuxLevelDialog preselects the matching row.
		if(!mMaxApplication.isDemonstration()){
			requestGetMainUnitSettings();
		}else{
			iauxlevel = mMaxApplication.getmAuxLevel();
			updateDisplay();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).removeFragmentActionListener(mNotifyMainUnitSettingsFragmentActionListener);

		// Turns off the notifications that handlerMessageAction enabled after the settings reply.
		if(!mMaxApplication.isDemonstration()){
			requestSetNotifyDeviceSetting(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The checkbox has already toggled when onClick runs, so isChecked() is the new value,
		// which is stored and sent as is.
		switch (v.getId()) {
        case R.id.apdCheckBox:
        	mMaxApplication.setmAPD(mCheckBoxAPD.isChecked());
        	requestSetAPD(mCheckBoxAPD.isChecked());
            break;
        case R.id.btstandbyCheckBox:
        	mMaxApplication.setmBTStandby(mCheckBoxBTStandby.isChecked());
        	requestSetBTStandby(mCheckBoxBTStandby.isChecked());
            break;
		case R.id.img_aux_arrow:
		case R.id.text_auxlevel_value:
			showAuxLevelDialog();
			break;
		default:
		}
	}

	protected void	receiveMainUnitSettings(byte[] command){
		if(command == null){
			MyLog.d(DEBUG, TAG, "receiveMainUnitSettings : invalid argument");
			return;
		}
		MyLog.d(DEBUG, TAG, "receiveMainUnitSettings");

		RetMainUnitSettingsData retMainUnitSettingsData  = new RetMainUnitSettingsData(command);

        // The reply's second byte becomes msg.what, matched against 173 and 174 in
        // handlerMessageAction, so command must hold at least two bytes.
        sendHandlerMessage(command[1] & 0xff, retMainUnitSettingsData);
	}
	/**
	 * Before onCreateView creates mHandler, data passed here is dropped.
	 */
	protected synchronized void sendHandlerMessage(int arg, Object obj){
		if(mHandler == null){
            return;
        }
		Message msg = new  Message();
		msg.what = arg;
		msg.obj = obj;
        mHandler.sendMessage(msg);
	}

	/**
	 * Demo mode discards every message, so unit data never overwrites the cached demo values.
	 */
	protected synchronized void handlerMessageAction(Message msg) {
		if(mMaxApplication.isDemonstration()) {
            return;
        }

        switch (msg.what){
        	case 173:
        		// reply to the settings request: apply it, then turn on notifications
        		RetMainUnitSettingsData retMainUnitSettingsData = (RetMainUnitSettingsData)msg.obj;
        		updateSettings(retMainUnitSettingsData);
    			updateDisplay();
        		requestSetNotifyDeviceSetting(true);
        		break;
        	case 174:
        		// settings change notified by the main unit
        		RetMainUnitSettingsData notifyMainUnitSettingsData = (RetMainUnitSettingsData)msg.obj;
        		updateSettings(notifyMainUnitSettingsData);
    			updateDisplay();
        		break;
        	default:
        		break;
        }

	}

    MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener maxSppProtocolGetMainUnitSettingListener = new MaxBluetoothManagerService.IMaxSppProtocolGetMainUnitSettingListener() {
		@Override
		public void retGetMainUnitSetting(byte[] command) {
			MyLog.d(DEBUG, TAG, "GetMainUnitSettingsListener()");
			receiveMainUnitSettings(command);
		}
    };

    MaxBluetoothManagerService.IMaxSppProtocolSetMainUnitSettingListener maxSppProtocolSetMainUnitSettingListener = new MaxBluetoothManagerService.IMaxSppProtocolSetMainUnitSettingListener() {
		@Override
		public void retSetMainUnitSetting(byte[] command) {
		}
    };

	/**
	 * The passed data is only null-checked; the message carries
	 * mMaxApplication.getNotifyMainUnitSettingsData() instead, and nothing is sent while
	 * mMaxApplication is null.
	 */
	protected MainActivity.NotifyMainUnitSettingsFragmentActionListener mNotifyMainUnitSettingsFragmentActionListener = new MainActivity.NotifyMainUnitSettingsFragmentActionListener(){
		@Override
        public void onNotifyMainUnitSettingsFragmentAction(RetMainUnitSettingsData notifyMainUnitSettingsData) {
			if (notifyMainUnitSettingsData == null) {
				MyLog.d(DEBUG, TAG, "notifyBatteryStatus : invalid argument");
				return;
			}
			if (mMaxApplication != null) {
				notifyMainUnitSettingsData = mMaxApplication.getNotifyMainUnitSettingsData();
				sendHandlerMessage(174, notifyMainUnitSettingsData);
			}
        }
		@Override
		public void onNotifyCommandOnOffFragmentAction(){
		}

	};

	protected void requestGetMainUnitSettings(){
		if(mMaxApplication.isDemonstration()) {
            return;
        }
		// One-byte payload 0x02 under the get command id; updateSettings applies only replies
		// whose request type is 2.
		byte[] sendData = new byte[1];
		sendData[0] = 0x02;
		MyLog.d(DEBUG, TAG, "requestGetMainUnitSettings");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetMainUnitSetting, sendData);
	}

	/**
	 * Records the on/off state in MainActivity first, then sends 0x03 followed by 1 for on or 0
	 * for off.
	 */
	protected void requestSetNotifyDeviceSetting(boolean on_off){
		byte[] sendData = new byte[2];

		((MainActivity)getActivity()).setNotifyCommandOnOff(on_off);
		sendData[0] = 0x03;
		if(!on_off){
			sendData[1] = 0x00;
		}else{
			sendData[1] = 0x01;
		}
		MyLog.d(DEBUG, TAG, "requestSetNotifyDeviceSetting)");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetNotifyCommandOnOff, sendData);
	}

	/**
	 * The three set requests share COMMAND_ID_SetMainUnitSetting and differ only in the first byte
	 * (1 APD, 2 BT standby, 3 AUX level); the second byte is 1 for on or 0 for off.
	 */
	protected void requestSetAPD(boolean on_off){
		byte[] sendData = new byte[2];

		mMaxApplication.setmAPD(on_off);
		sendData[0] = 0x01;
		if(!on_off){
			sendData[1] = 0x00;
		}else{
			sendData[1] = 0x01;
		}
		MyLog.d(DEBUG, TAG, "requestSetMainUnitSetting (APD)");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetMainUnitSetting, sendData);
	}
	protected void requestSetBTStandby(boolean on_off){
		byte[] sendData = new byte[2];

		mMaxApplication.setmBTStandby(on_off);
		sendData[0] = 0x02;
		if(!on_off){
			sendData[1] = 0x00;
		}else{
			sendData[1] = 0x01;
		}
		MyLog.d(DEBUG, TAG, "requestSetMainUnitSetting (BT Standby)");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetMainUnitSetting, sendData);
	}
	/**
	 * Collapses the level to one bit: 0 sends 0 and any other value sends 1, so a level of 2 goes
	 * out as 1. Unlike the APD and standby requests, the caller stores the value in the
	 * application object.
	 */
	protected void	requestSetAUXInputLevel(int nlevel){
		byte[] sendData = new byte[2];

		sendData[0] = 0x03;
		if(nlevel == 0){
			sendData[1] = 0;
		}
		else{
			sendData[1] = 1;
		}
		MyLog.d(DEBUG, TAG, "requestSetMainUnitSetting (AUX Input Level)");
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetMainUnitSetting, sendData);
	}

	protected void updateSettings(RetMainUnitSettingsData retMainUnitSettingsData) {
            // Other request types are ignored and leave views and cached values unchanged; the
            // firmware version lives only in strVersion until updateDisplay writes it.
            if (retMainUnitSettingsData.getRequestType() == 2) {
            	mMaxApplication.setmAPD(retMainUnitSettingsData.getAPD());
            	mCheckBoxAPD.setChecked(retMainUnitSettingsData.getAPD());
            	mMaxApplication.setmBTStandby(retMainUnitSettingsData.getBTStandby());
            	mCheckBoxBTStandby.setChecked(retMainUnitSettingsData.getBTStandby());
            	iauxlevel = retMainUnitSettingsData.getAuxLevel();
            	mMaxApplication.setmAuxLevel(iauxlevel);
            	strVersion = retMainUnitSettingsData.getFWVersion();
            }
	}

	/**
	 * Redraws from the application object's cached values, not from the last reply, so
	 * updateSettings must run first for a reply to show. In demo mode the firmware field shows the
	 * fixed text "0.05" built below.
	 */
	protected void updateDisplay(){
		mMaxApplication.isDemonstration();

		mCheckBoxAPD.setChecked(mMaxApplication.getmAPD());
		mCheckBoxBTStandby.setChecked(mMaxApplication.getmBTStandby());

		if(mMaxApplication.getmAuxLevel() == 0)
			txtAuxLevel.setText(getString(R.string.ms_F_6_aux_level_low));
		else
			txtAuxLevel.setText(getString(R.string.ms_F_5_aux_level_high));

		if(mMaxApplication.isDemonstration()){
			StringBuilder build = new StringBuilder(7);
			build.append(0).append('.').append('0').append(5);
			txtFWVersion.setText(build.toString());
		}else{
			txtFWVersion.setText(strVersion);
		}
	}

	protected void showAuxLevelDialog()
	{
		// Dismisses any earlier dialog so only one is shown.
		if(mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		// List rows run opposite to the level value: row 0 stands for level 1 and row 1 for level
		// 0, so level 0 preselects row 1.
		int iCheck = 0;
		if(iauxlevel == 0)
		{
			iCheck = 1;
		}else{
			iCheck = 0;
		}

		mAlertDialog = AlertDialogFragment.newInstance(getString(R.string.ms_F_2_aux_level),null,
				3, listauxlevel,
				iCheck, this);
		mAlertDialog.show(getFragmentManager(), TAG_SET_AUX_LEVEL_DIALOG);
	}

	@Override
	public void onClickAlertDialogList(String tag, int which) {
		// Maps the chosen row back with the same inversion; any other index keeps the previous
		// level, which is still stored and sent. This relies on mAlertDialog still being the
		// dialog opened by showAuxLevelDialog.
		if(which == 0)
			iauxlevel = 1;
		else if(which == 1)
			iauxlevel = 0;

		mMaxApplication.setmAuxLevel(iauxlevel);
		requestSetAUXInputLevel(iauxlevel);

		updateDisplay();

		mAlertDialog.dismiss();
		mAlertDialog = null;
	}
}
