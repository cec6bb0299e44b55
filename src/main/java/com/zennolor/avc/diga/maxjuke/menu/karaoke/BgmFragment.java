/*
 * Lets the user pick one of four BGM buttons and passes the choice to the device. A click maps the
 * button to a status index from 0 to 3. In demonstration mode the highlight and the last status
 * change at once. Otherwise the button is held in mNextSelectButton and a status request goes out.
 * The device reply reaches handlerMessageAction, which moves the highlight, sends the button's
 * two-byte remote code over SPP and stores the index.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetKaraokeEffect;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;

public class BgmFragment extends KaraokeEffectBaseFragment {

    private static final String TAG = BgmFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karaoke_bgm, container, false);

        rootView.findViewById(R.id.bgm_button1).setOnClickListener(this);
        rootView.findViewById(R.id.bgm_button2).setOnClickListener(this);
        rootView.findViewById(R.id.bgm_button3).setOnClickListener(this);
        rootView.findViewById(R.id.bgm_button4).setOnClickListener(this);

        int[] arrayIdData;
        // Element [1] of the BGM map entry holds a button view id. A last status that is not a key
        // gives null and leaves no button selected.
        arrayIdData = mKaraokeEffectStatusListener.getMapBgm().get(mKaraokeEffectStatusListener.getLastBgm());
        if (arrayIdData != null) {
            mLastSelectButton = rootView.findViewById(arrayIdData[1]);
            mLastSelectButton.setSelected(true);
        }

        // Each entry is keyed by button view id, and the list order must match the indexes 0 to 3
        // that sendRemoconCode reads.
        mRemoconData = new ArrayList<>();
        mRemoconData.add(getRemoconData(R.id.bgm_button1, (byte)0x01, (byte)0x70));
        mRemoconData.add(getRemoconData(R.id.bgm_button2, (byte)0x01, (byte)0x71));
        mRemoconData.add(getRemoconData(R.id.bgm_button3, (byte)0x01, (byte)0x72));
        mRemoconData.add(getRemoconData(R.id.bgm_button4, (byte)0x01, (byte)0x73));

        return rootView;
    }

    @Override
    protected synchronized void handlerMessageAction(RetKaraokeEffect data) {

        MyLog.e(DEBUG, TAG, "handlerMessageAction()");

        // 非対応時の処理実行、処理がされたらリターン
        if( mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectBgmButton) ) {
            return;
        }

        // Only a click outside demonstration mode sets mNextSelectButton, so a reply that arrives
        // before any such click changes nothing.
        if( mNextSelectButton != null) {
            // mLastSelectButton is null when onCreateView found no button for the last BGM value.
            if (mLastSelectButton != null) {
                mLastSelectButton.setSelected(false);
            }
            mNextSelectButton.setSelected(true);
            mLastSelectButton = mNextSelectButton;

            // The code is looked up by the button's view id, and it is sent before the last status
            // is stored.
            sendRemoconCode(mNextSelectButton.getId());

            // ラストステータス設定
            int nLastStatus = selectBgmButton(mNextSelectButton);
            // selectBgmButton returns INVALID_ID only for a view outside the four buttons, and
            // then the stored status stays as it was.
            if(nLastStatus != INVALID_ID) {
                mKaraokeEffectStatusListener.setLastBgm(nLastStatus);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int nLastStatus = selectBgmButton(v);
        if(nLastStatus != INVALID_ID) {

            // No device round trip happens in demonstration mode, so the highlight and last status
            // are set here instead of in handlerMessageAction.
            if( mMaxApplication.isDemonstration() ) {
                // There may be no prior selection when the last value was unmapped.
                if (mLastSelectButton != null) {
                    mLastSelectButton.setSelected(false);
                }
                mLastSelectButton = (Button)v;
                mLastSelectButton.setSelected(true);
                mKaraokeEffectStatusListener.setLastBgm(nLastStatus);
            }
            else {
                // Held until the device reply reaches handlerMessageAction, which then applies and
                // sends this choice.
                mNextSelectButton = (Button)v;

                // 機器へ現在の設定値を要求
                mKaraokeEffectStatusListener.requestGetKaraokeEffect(v.getId());
            }
        }
    }

    /**
     * Looks up the two-byte code for a button view id. Any other id leaves code null, and nothing
     * is sent.
     */
    protected void sendRemoconCode(int id) {
        byte[] code = null;
        switch(id) {
            case R.id.bgm_button1:
                code = mRemoconData.get(0).code;
                break;
            case R.id.bgm_button2:
                code = mRemoconData.get(1).code;
                break;
            case R.id.bgm_button3:
                code = mRemoconData.get(2).code;
                break;
            case R.id.bgm_button4:
                code = mRemoconData.get(3).code;
                break;
        }

        if( code != null ) {
            MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + code[1]);
            mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
        }

    }

    /**
     * Maps a button to its status index, for example bgm_button3 gives 2. The view must be a
     * Button, and null or an unknown id gives INVALID_ID.
     */
    private int selectBgmButton(View v) {

        Button button = (Button)v;

        if( button != null ) {
            switch(button.getId()) {
                case R.id.bgm_button1:
                    return 0;
                case R.id.bgm_button2:
                    return 1;
                case R.id.bgm_button3:
                    return 2;
                case R.id.bgm_button4:
                    return 3;
            }
        }
        return INVALID_ID;
    }

    /**
     * This screen has no seek bar, so progress is returned unchanged.
     */
    @Override
    protected int calcSeekBarPosition(int progress) {
        return progress;
    }
}
