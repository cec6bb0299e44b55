/*
 * Shows the speaker's battery level, charging state and error state, fed by two Bluetooth paths.
 * On resume, and when the title-bar refresh button is tapped, it sends a get-battery-status
 * command. The reply comes in through the SPP listener, is parsed into RetBatteryStatus and posted
 * to mHandler with its command byte as the message code; code 166 updates the views and then
 * switches on pushed status notifications. Those notifications arrive through the MainActivity
 * listener as code 170 and update the same views. In demonstration mode no commands are sent and a
 * fixed 50% with charging is shown. Notifications are switched off again in onDestroyView.
 */
package com.zennolor.avc.diga.maxjuke.menu.battery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetBatteryStatus;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyBatteryStatusData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.Timer;

public class BatteryIndicationFragment extends MaxFragment {
    private static final boolean DEBUG = false;
    private static final String TAG = BatteryIndicationFragment.class.getSimpleName();
    private int mModelName;
    private Timer mSendingTimeout = null;
    private TextView txtPercentage, txtCharging, txtError;
    private ImageView imgPercentage, imgCharging, imgError;
    private ImageView m4ColorButtonAuto;
    /**
     * Last percentage shown. It starts at 0, so outside demonstration mode a fresh view shows the
     * lowest icon and "0%" until a reply arrives.
     */
    private Integer ibattpct = 0;
    private MaxApplication mMaxApplication;
    private String strbattpct;
    /**
     * Created in onCreateView; before that it is null and sendHandlerMessage drops every message.
     */
    protected Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxApplication = (MaxApplication) getActivity().getApplication();
        mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_status, container, false);

        txtPercentage = (TextView) view.findViewById(R.id.txtBattVal);
        imgPercentage = (ImageView) view.findViewById(R.id.img_batt_val);

        imgCharging = (ImageView) view.findViewById(R.id.img_ac);
        txtCharging = (TextView) view.findViewById(R.id.text_charging);

        imgError = (ImageView) view.findViewById(R.id.img_error);
        txtError = (TextView) view.findViewById(R.id.text_error);

        imgError.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);

        imgCharging.setVisibility(View.GONE);
        txtCharging.setVisibility(View.GONE);

        // Demonstration mode never asks the device, so a fixed value is shown instead.
        if (mMaxApplication.isDemonstration()) {
            this.ibattpct = 50;
            imgCharging.setVisibility(View.VISIBLE);
            txtCharging.setVisibility(View.VISIBLE);
        }
        setBatteryValueImage(this.ibattpct);

        // A Handler built without a Looper binds to the creating thread, here the main thread.
        // Bluetooth callbacks can therefore post from any thread while view updates run on the UI
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops messages once the fragment has lost its activity, since the update code
                // calls getString and touches views.
                if (null == BatteryIndicationFragment.this.getActivity()) return;
                handlerMessageAction(msg);
            }
        };

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitleBar(getString(R.string.ms_1_13_battery_status));
        updateTitleBar(R.drawable.update_list_state, new TitleBarFragment.IButtonRightActionListener() {
            @Override
            public void onClickAction() {
                if (!mMaxApplication.isDemonstration()) requestGetBatteryStatus();
            }
        });

        // Replies to requestGetBatteryStatus reach receiveBatteryStatus only after this listener
        // is registered; without a service no listener is set.
        if (null != mBluetoothManagerService)
            mBluetoothManagerService.setMaxSppProtocolBatteryStatusListener(maxSppProtocolBatteryStatusListener);

        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).setFragmentActionListener(mNotifyBatteryStatusFragmentActionListener);
    }

    public void onResume() {
        super.onResume();
        if (!mMaxApplication.isDemonstration()) requestGetBatteryStatus();
    }

    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        ((MainActivity) getActivity()).removeFragmentActionListener(mNotifyBatteryStatusFragmentActionListener);
        // Tells the device to stop pushing status, matching the switch-on done after each 166
        // reply.
        if (!mMaxApplication.isDemonstration()) requestSetNotifyBatteryStatus(false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    MaxBluetoothManagerService.IMaxSppProtocolBatteryStatusListener maxSppProtocolBatteryStatusListener = new MaxBluetoothManagerService.IMaxSppProtocolBatteryStatusListener() {
        @Override
        public void retBatteryStatus(byte[] data) {
            MyLog.d(DEBUG, TAG, "retBatteryStatus()");
            receiveBatteryStatus(data);
        }
    };

    /**
     * Byte 1 of the reply is the command id and becomes the message code. The mask makes it
     * unsigned: a byte read as -90 (0xA6) becomes 166, the only reply code handleMessageAction
     * acts on.
     */
    protected void receiveBatteryStatus(byte[] data) {
        final int CMDDATA = 1;

        if (null == data) {
            MyLog.d(DEBUG, TAG, "receiveDjEffect : invalid argument");
            return;
        }

        MyLog.d(DEBUG, TAG, "receiveKaraokeEffect(1)");

        RetBatteryStatus retBatteryStatus = new RetBatteryStatus(data);
        sendHandlerMessage(data[CMDDATA] & 0xff, retBatteryStatus);
    }

    /**
     * Only checks the passed object for null. It then posts the copy held by MaxApplication under
     * code 170.
     */
    protected MainActivity.NotifyBatteryStatusFragmentActionListener mNotifyBatteryStatusFragmentActionListener = new MainActivity.NotifyBatteryStatusFragmentActionListener() {
        @Override
        public void onNotifyBatteryStatOnOffFragmentAction() {
        }

        @Override
        public void onNotifyBatteryStatusFragmentAction(RetNotifyBatteryStatusData retNotifyBatteryStatusBata) {
            if (null == retNotifyBatteryStatusBata) {
                MyLog.d(DEBUG, TAG, "notifyBatteryStatus : invalid argument");
                return;
            }

            if (null != mMaxApplication) {
                RetNotifyBatteryStatusData retData = mMaxApplication.getNotifyBatteryStatusData();
                sendHandlerMessage(170, retData);
            }
        }
    };

    /**
     * Builds a Message with the given code and payload and queues it on mHandler for
     * handlerMessageAction.
     */
    protected synchronized void sendHandlerMessage(int what, Object obj) {
        if (null == mHandler) return;
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Both cases apply the same rule: mode 1 (charging) shows the plug icon, and the charging text
     * shows only when the charge status is also 1. After a 166 reply, notifications are requested
     * on, so every refresh re-sends the switch-on command. Other codes are ignored.
     */
    protected synchronized void handlerMessageAction(Message msg) {
        final int CHARGING = 1;

        int percent, mode, status, errlevel;

        switch (msg.what) {
            case 170:
                if (mMaxApplication.isDemonstration()) {
                } else {
                    RetNotifyBatteryStatusData retData = (RetNotifyBatteryStatusData) msg.obj;
                    this.ibattpct = retData.getPercent();
                    mode = retData.getMode();
                    status = retData.getChargeStatus();
                    errlevel = retData.getError();

                    if (mode == CHARGING) {
                        imgCharging.setVisibility(View.VISIBLE);
                        txtCharging.setVisibility(View.GONE);
                        if (status == 1) txtCharging.setVisibility(View.VISIBLE);
                    } else {
                        imgCharging.setVisibility(View.GONE);
                        txtCharging.setVisibility(View.GONE);
                    }

                    setBatteryValueImage(this.ibattpct);
                    setErrorDisplay(errlevel);
                }
                break;

            case 166:
                RetBatteryStatus retBatteryStatus = (RetBatteryStatus) msg.obj;
                this.ibattpct = retBatteryStatus.getPercent();
                mode = retBatteryStatus.getMode();
                status = retBatteryStatus.getChargeStatus();
                errlevel = retBatteryStatus.getError();

                if (mode == CHARGING) {
                    imgCharging.setVisibility(View.VISIBLE);
                    txtCharging.setVisibility(View.GONE);
                    if (status == 1) txtCharging.setVisibility(View.VISIBLE);
                } else {
                    imgCharging.setVisibility(View.GONE);
                    txtCharging.setVisibility(View.GONE);
                }

                setBatteryValueImage(this.ibattpct);
                setErrorDisplay(errlevel);
                requestSetNotifyBatteryStatus(true);
                break;
        }
    }

    /**
     * The get command carries no payload; the answer comes back asynchronously through
     * maxSppProtocolBatteryStatusListener.
     */
    protected void requestGetBatteryStatus() {
        if (mMaxApplication.isDemonstration()) return;
        MyLog.d(DEBUG, TAG, "requestGetBatteryStatus)");
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetBatteryStatus, null);
    }

    /**
     * NotifyBatteryStatus の送受設定
     *
     * @param sw ON / OFF
     */
    protected void requestSetNotifyBatteryStatus(boolean sw) {
        // One-byte payload, 0x01 for on and 0x00 for off. MainActivity is told the new state
        // before the command is sent.
        byte[] data = new byte[1];
        ((MainActivity) getActivity()).setBatteryOnOff(sw);
        if (sw == false) // OFF
            data[0] = 0x00;
        else             // ON
            data[0] = 0x01;

        MyLog.d(DEBUG, TAG, "requestSetNotifyBatteryStatus)");
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetNotifyBatteryStatOnOff, data);
    }

    /**
     * バッテリー残量表示
     */
    protected void setBatteryValueImage(Integer percent) {
        // Picks one of four icons: 0–25 gives battery_01, 26–50 gives battery_02, 51–75 gives
        // battery_03, and 76 and above give battery_04 (values below 0 also give battery_01). For
        // example, the demonstration value 50 gives battery_02.
        int ib;
        ib = percent;
        if (ib < 26) {
            imgPercentage.setImageResource(R.drawable.battery_01);
        } else if (ib < 51) {
            imgPercentage.setImageResource(R.drawable.battery_02);
        } else if (ib < 76) {
            imgPercentage.setImageResource(R.drawable.battery_03);
        } else {
            imgPercentage.setImageResource(R.drawable.battery_04);
        }

        // The text uses the field ibattpct, not the parameter; every call here passes that field.
        strbattpct = ibattpct + "%";
        txtPercentage.setText(strbattpct);
    }

    private void setErrorDisplay(int level) {

        // Level 1 shows the communication error and level 2 the temperature error; any other level
        // hides both error views.
        switch (level) {
            case 1:
                txtError.setText(getString(R.string.ms_E_3_communication_error));
                imgError.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.VISIBLE);
                break;
            case 2:
                txtError.setText(getString(R.string.ms_E_4_temperature_error));
                imgError.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.VISIBLE);
                break;
            default:
                imgError.setVisibility(View.GONE);
                txtError.setVisibility(View.GONE);
                break;
        }
    }

}
