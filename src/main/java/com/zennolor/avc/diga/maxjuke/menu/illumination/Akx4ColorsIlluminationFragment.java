/*
 * Runs an illumination screen where a round image is split into four quadrants. A touch inside its
 * inscribed circle focuses the quadrant's button while the finger is down and sends that color
 * over Bluetooth when it lifts. An off button and a music sync check box send further commands,
 * and each send then pauses the thread for 130 ms. Each sender can build a SetIllumParam payload
 * or a two-byte remote code picked by list position; isUseRemoconCode returns false, so the shown
 * paths send SetIllumParam payloads. In demonstration mode touches only move focus and clicks do
 * nothing.
 */
package com.zennolor.avc.diga.maxjuke.menu.illumination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.Timer;

/**
 * イルミネーション設定画面
 */

public class Akx4ColorsIlluminationFragment extends MaxFragment implements
        View.OnTouchListener, View.OnClickListener {
    private static boolean DEBUG;
    private static final String TAG = "Akx4ColorsIlluminationFragment";

    /**
     * Payload sizes for the two SetIllumParam forms: type 4 is [0x04, sync] and type 6 is [0x06,
     * color type, sync].
     */
    private static final int REQUEST_TYPE4_PAYLOAD_LENGTH = 2;
    private static final int REQUEST_TYPE6_PAYLOAD_LENGTH = 3;

    private Timer mSendingTimeout = null;

    private ImageView m4ColorButton1;
    private ImageView m4ColorButton2;
    private ImageView m4ColorButton3;
    private ImageView m4ColorButtonAuto;
    private Button mIlluminationOffButton;
    private CheckBox m4ColorCheckBox;
    private View mImage;
    private AlertDialogFragment mAlertDialog;
    ArrayList<ColorCommandCode> mRemoconData;
    private MaxApplication mMaxApplication;
    /**
     * 機種情報
     */
    private int mModelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMaxApplication = (MaxApplication) getActivity().getApplication();
        mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illumination_akx4colors, container, false);

        mImage = view.findViewById(R.id.image);
        mImage.setOnTouchListener(this);
        m4ColorButton1 = (ImageView) view.findViewById(R.id.four_colors_1);
        m4ColorButton2 = (ImageView) view.findViewById(R.id.four_colors_2);
        m4ColorButton3 = (ImageView) view.findViewById(R.id.four_colors_3);
        m4ColorButtonAuto = (ImageView) view.findViewById(R.id.four_colors_auto);

        mIlluminationOffButton = (Button) view.findViewById(R.id.four_colors_illuminationOff);
        mIlluminationOffButton.setOnClickListener(this);
        m4ColorCheckBox = (CheckBox) view.findViewById(R.id.four_colors_musicSyncCheckBox);
        m4ColorCheckBox.setOnClickListener(this);
        // The sync state lives in the application object, so the box starts from it each time the
        // view is created.
        m4ColorCheckBox.setChecked(mMaxApplication.getMusicSync());

        setColorCodeData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity listener registered below is removed in onDestroyView, so the activity
        // drops it when the view goes away.
        updateTitleBar(getString(R.string.ms_1_8_dj_illumination));

        ((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

    }

    @Override
    public void onDestroy() {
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
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        MyLog.v(DEBUG, TAG,
                "Touch x=" + x + ",y=" + y);
        // Touch coordinates are relative to the image this listener is attached to, so halving its
        // size gives the center in the same space.
        int iX = mImage.getWidth();
        int iY = mImage.getHeight();

        // (iX, iY) becomes the center of the image
        iX = iX / 2;
        iY = iY / 2;
        // Checking both half sizes keeps only touches inside the circle of radius min(width,
        // height)/2. Example: on a 400 by 300 image the center is (200,150); a touch at (380,150)
        // is 180 away, above 150, so focus is cleared and nothing is sent.
        final double R1 = dist(iX, iY, x, y);

        // stay within the buttons
        if (R1 > iY || R1 > iX) {
            if (m4ColorButton1.isFocused()) {
                m4ColorButton1.clearFocus();
            } else if (m4ColorButton2.isFocused()) {
                m4ColorButton2.clearFocus();
            } else if (m4ColorButton3.isFocused()) {
                m4ColorButton3.clearFocus();
            } else if (m4ColorButtonAuto.isFocused()) {
                m4ColorButtonAuto.clearFocus();
            }
            return true;
        }

        // compute angle in degrees (the right is 0, the top is 90,
        // the left is 180/-180 and the bottom is -90)
        final double theta = (Math.atan2((y - iY), (x - iX)) / (Math.PI / 180))
                * -1;

        // Quadrants by theta: (-90,0] below-right is button 1, (-180,-90] below-left button 2,
        // (90,180] above-left button 3, (0,90] above-right auto. A touch 50 px right and 50 px
        // below center gives atan2 45, negated to -45, so button 1. The exact center gives -0.0
        // and also picks button 1, while a point exactly left of center on the horizontal line
        // gives -180 and matches no range.
        switch (action) {
            // Down and move only focus the quadrant's button, so focus follows the finger while it
            // stays inside the circle.
            case MotionEvent.ACTION_DOWN:
                if (theta <= 0 && theta > -90) {
                    m4ColorButton1.requestFocus();
                } else if (theta <= -90 && theta > -180) {
                    m4ColorButton2.requestFocus();
                } else if (theta <= 180 && theta > 90) {
                    m4ColorButton3.requestFocus();
                } else if (theta <= 90 && theta > 0) {
                    m4ColorButtonAuto.requestFocus();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (theta <= 0 && theta > -90) {
                    m4ColorButton1.requestFocus();
                } else if (theta <= -90 && theta > -180) {
                    m4ColorButton2.requestFocus();
                } else if (theta <= 180 && theta > 90) {
                    m4ColorButton3.requestFocus();
                } else if (theta <= 90 && theta > 0) {
                    m4ColorButtonAuto.requestFocus();
                }
                return true;
            // Cancel is handled like a lift, so a cancelled gesture still sends the command for
            // the quadrant under the cancel position.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMaxApplication != null
                        && !mMaxApplication.isDemonstration()) {
                    // Color types per quadrant: button 1 sends 2, button 2 sends 3, button 3 sends
                    // 4 and auto sends 1, while the off button uses 0; remote indices 0 to 3
                    // follow the same quadrant order.
                    if (theta <= 0 && theta > -90) {
                        if (isUseRemoconCode()) {
                            sendRemocondata(0);
                        } else {
                            sendIllumColorData((byte) 2);
                        }
                        m4ColorButton1.clearFocus();
                    } else if (theta <= -90 && theta > -180) {
                        if (isUseRemoconCode()) {
                            sendRemocondata(1);
                        } else {
                            sendIllumColorData((byte) 3);
                        }
                        m4ColorButton2.clearFocus();
                    } else if (theta <= 180 && theta > 90) {
                        if (isUseRemoconCode()) {
                            sendRemocondata(2);
                        } else {
                            sendIllumColorData((byte) 4);
                        }
                        m4ColorButton3.clearFocus();
                    } else if (theta <= 90 && theta > 0) {
                        if (isUseRemoconCode()) {
                            sendRemocondata(3);
                        } else {
                            sendIllumColorData((byte) 1);
                        }
                        m4ColorButtonAuto.clearFocus();
                    }
                } else if (mMaxApplication.isDemonstration()) {
                    // In demonstration mode focus is cleared but no command is sent.
                    if (theta <= 0 && theta > -90) {
                        m4ColorButton1.clearFocus();
                    } else if (theta <= -90 && theta > -180) {
                        m4ColorButton2.clearFocus();
                    } else if (theta <= 180 && theta > 90) {
                        m4ColorButton3.clearFocus();
                    } else if (theta <= 90 && theta > 0) {
                        m4ColorButtonAuto.clearFocus();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onClick(View view) {
        if (mMaxApplication == null || mMaxApplication.isDemonstration()) {
            return;
        }

        switch (view.getId()) {

            // イルミネーションOFF
            case R.id.four_colors_illuminationOff:
                if (isUseRemoconCode()) {
                    sendRemocondata(4);
                } else {
                    sendIllumColorData((byte) 0);
                }
                break;
            // ﾐｭｰｼﾞｯｸｼﾝｸ(ﾁｪｯｸ)
            case R.id.four_colors_musicSyncCheckBox:
                // The new check state is stored first because getMusicSyncValue reads the
                // application flag, not the box; remote index 6 is used when sync is on and 5 when
                // off.
                mMaxApplication.setmMusicSync(m4ColorCheckBox.isChecked());
                if (isUseRemoconCode()) {
                    if (getMusicSyncValue() == 1) {
                        sendRemocondata(6);
                    } else {
                        sendRemocondata(5);
                    }
                } else {
                    sendIllumSyncData();
                }
                break;
            default:
                break;
        }
    }

    private static double dist(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * イルミネーション色コマンド送信
     *
     * @param illumtype : コマンドタイプ
     */
    private void sendIllumColorData(byte illumtype) {
        // Example: the button 2 quadrant with music sync on builds [0x06, 3, 1] and sends it as
        // SetIllumParam.
        byte[] command = new byte[REQUEST_TYPE6_PAYLOAD_LENGTH];
        command[0] = 0x06;
        command[1] = illumtype;
        command[2] = (byte) getMusicSyncValue();
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, command);

        // Blocks the calling thread for 130 ms after the send, so commands sent back to back are
        // spaced at least that far apart.
        try {
            Thread.sleep(130);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    /**
     * ﾐｭｰｼﾞｯｸｼﾝｸコマンド送信
     **/
    private void sendIllumSyncData() {
        byte[] command = new byte[REQUEST_TYPE4_PAYLOAD_LENGTH];
        command[0] = 0x04;
        command[1] = (byte) getMusicSyncValue();
        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, command);

        try {
            Thread.sleep(130);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    /**
     * リモコンコマンド送信
     *
     * @param index : コマンドインデックス
     */
    private void sendRemocondata(int index) {
        // The index is a list position laid down in setColorCodeData; a value outside 0 to 6
        // throws IndexOutOfBoundsException, and a null code sends nothing.
        byte[] mCode = mRemoconData.get(index).mCode;
        if (mCode == null) {
            return;
        }

        mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, mCode);

        try {
            Thread.sleep(130);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    /**
     * リモコンコマンドdata
     */
    private void setColorCodeData() {
        // Order matters: positions 0 to 3 are the quadrants, 4 is off, 5 is sync off and 6 is sync
        // on. The last two share the check box id, so lookup must go by position rather than id.
        // Each entry is a two-byte code of type 1 followed by one payload byte.
        mRemoconData = new ArrayList<ColorCommandCode>();
        // Bluetoothリモコンコマンドコード定義
        setRemoconData(R.id.four_colors_1, (byte) 1, (byte) 118);
        setRemoconData(R.id.four_colors_2, (byte) 1, (byte) 119);
        setRemoconData(R.id.four_colors_3, (byte) 1, (byte) 120);
        setRemoconData(R.id.four_colors_auto, (byte) 1, (byte) 125);
        setRemoconData(R.id.four_colors_illuminationOff, (byte) 1, (byte) 126);
        setRemoconData(R.id.four_colors_musicSyncCheckBox, (byte) 1, (byte) -128);
        setRemoconData(R.id.four_colors_musicSyncCheckBox, (byte) 1, (byte) -127);
    }

    /**
     * リモコンコマンドセット
     *
     * @param id : ID
     **/
    private void setRemoconData(int id, byte type, byte payloadByte ) {
        ColorCommandCode code = new ColorCommandCode(id, new byte[]{type, payloadByte});
        mRemoconData.add(code);
    }

    /**
     * ﾐｭｰｼﾞｯｸｼﾝｸ有効無効設定
     *
     * @return int
     */
    private int getMusicSyncValue() {
        // Maps the application's sync flag to the byte placed in every payload: 1 when on, 0 when
        // off.
        if (mMaxApplication.getMusicSync()) {
            return 1;
        }
        return 0;
    }

    private boolean isUseRemoconCode() {
        return false;
    }

    /**
     * Pairs a view id with the bytes sent for it; sending reads only mCode.
     */
    private class ColorCommandCode {
        int mTextId;
        byte[] mCode;

        private ColorCommandCode(int textId, byte[] code) {
            mTextId = textId;
            mCode = code;
        }
    }
}
