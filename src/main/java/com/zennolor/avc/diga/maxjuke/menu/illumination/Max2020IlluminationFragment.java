/*
 * Lets the user pick a light colour by touching a colour-wheel bitmap and sends illumination
 * commands to the connected speaker over Bluetooth SPP. A touch is sampled into an averaged RGB
 * value and sent as a type-2 SetIllumParam payload. Buttons send a return-colour request (type 0),
 * a music-sync update (type 4) or a separate illumination-off remote code. Only one SetIllumParam
 * request is in flight at a time: each send sets mSendStatus to SENDING, and either the device
 * reply through SendCheckIllumination or a 1000 ms timer sets it back to NORMAL and calls reSend.
 * Requests made while a send is in flight are kept as reserved flags until then.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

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

public class Max2020IlluminationFragment extends MaxFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "Max2020IlluminationFragment";
    private static boolean DEBUG;

    private byte[] mBytes = new byte[82];
    private MaxApplication mMaxApplication;
    private ImageView mColorPickerView;
    private Bitmap mColorPickerBitmap;

    private static final byte[] mPayloadIlluminationOff = {0x01, 0x7e, };
    // re-enable sending and resend reserved data if no reply received from MAX after sending data
    private Timer mSendingTimeout = null;
    /**
     * Delay handed to Timer.schedule in startSendingTimeout; if no reply arrives within it,
     * sending reopens anyway.
     */
    private static final int SENDING_TIMEOUT = 1000;// unit:ms
    // send data not complete, wait sending previous data be completed.
    private boolean mIsType0Reserved = false;
    private boolean mIsType1Reserved = false;
    private boolean mIsType2Reserved = false;
    private boolean mIsType3Reserved = false;
    private boolean mIsType4Reserved = false;
    private boolean mIsType5Reserved = false;
    private SendCheckIllumination sendIllumiCheck;
    private CheckBox mCheckBox;
    private Button btn_illum_off;
    private ImageButton mReturnColorButton;
    private enum DATA_SEND_STATUS { NORMAL, SENDING }
    /**
     * NORMAL means a new SetIllumParam request may go out now. Every send method switches this to
     * SENDING, and only retIllumParam or the timeout callback switch it back.
     */
    private DATA_SEND_STATUS mSendStatus = DATA_SEND_STATUS.NORMAL;
    /**
     * Last accepted touch colour. reSend reads these fields, so a reserved type-2 request sends
     * the newest colour touched, not the one current when it was reserved.
     */
    private int mTouchRed = 0;
    private int mTouchGreen = 0;
    private int mTouchBlue = 0;
    private int mPreviousRed = 0;
    private int mPreviousGreen = 0;
    private int mPreviousBlue = 0;
    private AlertDialogFragment mAlertDialog;
    /**
     * Type-2 length of 14 is one type byte, three RGB bytes, nine 0xff filler bytes and one
     * music-sync byte.
     */
    private static final int REQUEST_TYPE2_PAYLOAD_LENGTH = 14;
    private static final int REQUEST_TYPE3_PAYLOAD_LENGTH = 3;
    private static final int REQUEST_TYPE4_PAYLOAD_LENGTH = 2;
    private static final int REQUEST_TYPE5_PAYLOAD_LENGTH = 6;
    private static final int COLOR_DATA_LENGTH = 82;
    private int mModelName;
    /**
     * Bound to the looper of the thread that creates the fragment, so work posted from the Timer
     * thread runs there instead.
     */
    private Handler mProgressHandler = new Handler();
    private boolean isClick = false;

    private TMAXIlluminationControl mDJIllumImage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxApplication = (MaxApplication) getActivity().getApplication();
        mModelName = ((MaxApplication)getActivity().getApplication()).getModelName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_illumination_max2020, container, false);
        sendIllumiCheck = new SendCheckIllumination();
        mColorPickerView = (ImageView)v.findViewById(R.id.image);
        // Recycle a bitmap left from an earlier view creation to free its memory before decoding
        // the picker image again.
        if (mColorPickerBitmap != null) {
            mColorPickerBitmap.recycle();
            mColorPickerBitmap = null;
            mColorPickerView.setImageDrawable(null);
        }
        mColorPickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ca_00);
        mColorPickerView.setImageBitmap(mColorPickerBitmap);
        // Touches on the picker go to onTouch, which returns true so that MOVE events keep
        // arriving after DOWN.
        mColorPickerView.setOnTouchListener(this);
        mCheckBox = (CheckBox)v.findViewById(R.id.musicSyncCheckBox);
        mCheckBox.setOnClickListener(this);
        // The checkbox starts from the app-wide music-sync setting that getMusicSyncValue also
        // reads.
        mCheckBox.setChecked(mMaxApplication.getMusicSync());
        btn_illum_off = (Button)v.findViewById(R.id.btn_illumination_off);
        btn_illum_off.setOnClickListener(this);
        mReturnColorButton = (ImageButton)v.findViewById(R.id.returnColor);
        mReturnColorButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pure red (255, 0, 0) is the starting current and previous colour.
        mTouchRed = 255;
        mTouchGreen = 0;
        mTouchBlue = 0;
        mPreviousRed = 255;
        mPreviousGreen = 0;
        mPreviousBlue = 0;
        updateTitleBar(getString(R.string.ms_1_8_dj_illumination));
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBluetoothManagerService != null) {
            // The reply listener is registered again on each resume.
            mBluetoothManagerService.setMaxSppProtocolIllumParamListener(sendIllumiCheck);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDJIllumImage != null) {
            mDJIllumImage.cleanAllBitmap();
        }
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onDestroy() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        // Cancelling here keeps a pending timeout from calling reSend after the fragment is
        // destroyed.
        if (mSendingTimeout != null) {
            mSendingTimeout.cancel();
            mSendingTimeout = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and MOVE sample a colour; other actions are still consumed because the method
        // returns true.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        MyLog.v(DEBUG, TAG, "Touch x=" + x + ",y=" + y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int color = findColor(mColorPickerView, mColorPickerBitmap, x, y);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                    // A colour counts only if one channel is above 200. A dark border pixel such
                    // as (40, 40, 40), or the black that findColor returns on a partial sample, is
                    // ignored; (230, 120, 10) is accepted.
                    if(red > 200 || green > 200 || blue > 200){
                    mTouchRed = red;
                    mTouchGreen = green;
                    mTouchBlue = blue;
                    // If a send is in flight this only reserves type 2, but the fields were set
                    // first, so the later resend carries this colour.
                    sendDataType2(mTouchRed, mTouchGreen, mTouchBlue);
                    mPreviousRed = mTouchRed;
                    mPreviousGreen = mTouchGreen;
                    mPreviousBlue = mTouchBlue;
                }
                break;
        }
        return true;
    }

    /**
     * Scales view coordinates to bitmap coordinates. For example, with a 600 px wide bitmap shown
     * in a 300 px wide view, a touch at x = 100 reads bitmap column 200.
     */
    public static int findColor(ImageView image, Bitmap bitmap, int x, int y) throws NullPointerException {
        int xTrans = (int) ((double)x * (bitmap.getWidth() / (double)image.getWidth()));
        int yTrans = (int) ((double)y * (bitmap.getHeight() / (double)image.getHeight()));
        int r = 0, g = 0, b = 0, rSum = 0, gSum = 0, bSum = 0, count = 0;
        // average the 3x3 pixels around the touched point
        for (int i=xTrans-1; i<=xTrans+1; i++) {
            for (int j=yTrans-1; j<=yTrans+1; j++) {
                // getPixel throws for coordinates outside the bitmap; the exception is caught and
                // that pixel is not counted.
                try {
                    int color = bitmap.getPixel(i, j);
                    rSum += Color.red(color);
                    gSum += Color.green(color);
                    bSum += Color.blue(color);
                    count++;
                } catch (Exception ex) {
                    MyLog.v(DEBUG, TAG, "error: Error picking color!");
                }
            }
        }
        // If any of the nine pixels lies outside the bitmap, for example when touching the edge,
        // count is below 9 and the result stays black (0, 0, 0).
        if (count == 9) {
            r = rSum/count;
            g = gSum/count;
            b = bSum/count;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Clears every other reserved flag so that return-colour replaces whatever was queued. While a
     * send is in flight, only the type-0 flag is set.
     */
    private void sendReturnColor() {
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
            mIsType0Reserved = false;
            // pressing button "return" , payload is 0
            byte[] bytes = new byte[] { 0x00 };
            MyLog.d(DEBUG,TAG, "retrurn");
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, bytes);
            }
            // The timeout starts even without a service, so the status still returns to NORMAL
            // after one second.
            startSendingTimeout();
        }
    }

    private void sendDataType2(int r, int g, int b) {
        // Reserving a colour drops a reserved music-sync request, because the type-2 payload
        // already carries the music-sync byte.
        if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
            mIsType2Reserved = true;
            mIsType4Reserved = false;
            return;
        } else {
            // Black is never sent; it is what findColor returns when the sample was incomplete.
            if (r == 0 && g == 0 && b == 0) {
                return;
            }
            mSendStatus = DATA_SEND_STATUS.SENDING;
            mIsType2Reserved = false;
            mIsType4Reserved = false;
            byte[] bytes = new byte[REQUEST_TYPE2_PAYLOAD_LENGTH];
            bytes[0] = 0x02;
            // The byte cast keeps the low eight bits, so 255 becomes -1 in Java but goes out as
            // 0xff.
            bytes[1] = (byte) r;
            bytes[2] = (byte) g;
            bytes[3] = (byte) b;
            int offset = 4;
            // The filler fills indices 4 to 12, which leaves index 13 for the music-sync byte.
            for (int index = 0; index < 9; ++index) {
                bytes[offset++] = (byte) 0xff;
            }
            bytes[offset] = (byte) getMusicSyncValue();
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, bytes);
            }
            startSendingTimeout();
        }
    }

    private void sendDataType3(int colorPattern) {
        if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
            mIsType3Reserved = true;
            mIsType4Reserved = false;
            return;
        } else {
            mSendStatus = DATA_SEND_STATUS.SENDING;
            mIsType3Reserved = false;
            mIsType4Reserved = false;
            byte[] bytes = new byte[REQUEST_TYPE3_PAYLOAD_LENGTH];
            bytes[0] = 0x03;
            // Patterns 1 to 3 are sent as they are; any other value is sent as 0.
            switch (colorPattern) {
                case 1:
                    bytes[1] = (byte) 0x01;
                    break;
                case 2:
                    bytes[1] = (byte) 0x02;
                    break;
                case 3:
                    bytes[1] = (byte) 0x03;
                    break;
                default:
                    bytes[1] = (byte) 0x00;
                    break;
            }
            bytes[2] = (byte) getMusicSyncValue();
            if (mBluetoothManagerService != null) {
                mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, bytes);
            }
            startSendingTimeout();
        }
    }

    /**
     * Reserving type 4 leaves the other flags untouched, so reSend still prefers a pending type 0,
     * 3 or 2.
     */
    private void sendDataType4() {
        if (mSendStatus != DATA_SEND_STATUS.NORMAL) {
            mIsType4Reserved = true;
            return;
        }
        mSendStatus = DATA_SEND_STATUS.SENDING;
        mIsType4Reserved = false;
        byte[] bytes = new byte[] { 0x04, (byte) getMusicSyncValue() };
        if (mBluetoothManagerService != null) {
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetIllumParam, bytes);
        }
        startSendingTimeout();
    }

    private void sendDataType5(int r, int g, int b) {
    }

    /**
     * Maps the app music-sync boolean to the payload byte: 1 when on, 0 when off.
     */
    private int getMusicSyncValue() {
        int musicSyncValue = 0x00;
        if (mMaxApplication.getMusicSync()) {
            musicSyncValue = 0x01;
        }
        return musicSyncValue;
    }

    /**
     * This starts the reply-timeout window for the send just made. After
     * SENDING_TIMEOUT ms with no reply, sending is re-enabled and reserved requests go out.
     */
    private void startSendingTimeout() {

        // make sure only one timer is working
        if (mSendingTimeout != null) {
            mSendingTimeout.cancel();
            mSendingTimeout = null;
        }

        mSendingTimeout = new Timer();
        // Keeps this timer in a local so the posted runnable can compare it with the field. cancel
        // cannot withdraw a runnable that was already posted to the handler.
        final Timer timer = mSendingTimeout;
        // set alarm after 1000ms
        mSendingTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on its own thread; posting moves the status change and reSend
                // onto the handler's thread, where clicks and touches also run.
                mProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ignore a timeout whose timer was already replaced or cancelled
                        if (mSendingTimeout != timer) {
                            return;
                        }
                        // turnon send function
                        mSendStatus = DATA_SEND_STATUS.NORMAL;
                        mSendingTimeout.cancel();
                        mSendingTimeout = null;
                        reSend();
                    }
                });
            }
        }, SENDING_TIMEOUT);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.returnColor:
                sendReturnColor();
                // Return-colour also turns music sync on, in the app setting and in the checkbox,
                // without sending a type-4 request.
                mMaxApplication.setmMusicSync(true);
                mCheckBox.setChecked(true);
                break;
            case R.id.musicSyncCheckBox:
                // The new checkbox state is stored first because sendDataType4 reads it back
                // through getMusicSyncValue.
                mMaxApplication.setmMusicSync(mCheckBox.isChecked());
                sendDataType4();
                break;
            case R.id.btn_illumination_off:
                // Illumination-off uses a different command and does not go through mSendStatus or
                // the timeout.
                sendIlluminationOff();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the device's replies to SetIllumParam requests from the Bluetooth service once it
     * is registered in onResume.
     */
    private class SendCheckIllumination implements MaxBluetoothManagerService.IMaxSppProtocolIllumParamListener {

        @Override
        public void retIllumParam(byte[] data) {
            // Any reply reopens sending and cancels the timeout, whether or not the device
            // accepted the request.
            mSendStatus = DATA_SEND_STATUS.NORMAL;
            MyLog.d(DEBUG,TAG, "receive");
            if (mSendingTimeout != null) {
                mSendingTimeout.cancel();
                mSendingTimeout = null;
            }
            // A value of 1 at index 4 of the reply is treated as not sent. Any earlier dialog is
            // dismissed so that only one is shown.
            if (data[4] == 0x01) {
                // display information dialog if could not be send
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_could_not_be_sent), 0, Max2020IlluminationFragment.this);
                mAlertDialog.show(getFragmentManager(), null);
            }

            // Sends a reserved request at once rather than waiting for the timer.
            reSend();
        }

    }

    /**
     * Called only after mSendStatus was set to NORMAL, so the chosen send method really sends and
     * sets SENDING again. Only one request goes out per call. For example, if types 3 and 2 are
     * both reserved, type 3 is sent now and type 2 waits for the next reply or timeout.
     */
    private void reSend() {
        // exisit data need to send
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
     * Posts the change of title-bar part 3 to the handler thread. Nothing happens if the fragment
     * has no activity by the time it runs.
     */
    private void TitleBarProgressShow(final boolean isShow) {
        mProgressHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null){
                    return ;
                }
                if (isShow) {
                    activity.showPartsOnTitleBar(3);
                } else {
                    activity.hidePartsOnTitleBar(3);
                }
            }
        });
    }

    private void sendIlluminationOff() {
        if (mPayloadIlluminationOff != null) {
            // Sends the fixed two-byte remote-code payload, then pauses the calling thread for 130
            // ms.
            mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, mPayloadIlluminationOff);
            try{
                Thread.sleep(130);
            }catch(InterruptedException e){

            }
        }


    }


}
