/*
 * Controls the echo level with a seek bar whose progress snaps to multiples of
 * ECHO_PROGRESS_BASE_UNIT, one step per level. Releasing the bar either requests the device status
 * or, in demonstration mode, stores the level at once. The device reply reaches
 * handlerMessageAction, which snaps the bar and derives the level. It sends that level's two-byte
 * remote code over SPP only when the level differs from the stored last echo, then stores it.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetKaraokeEffect;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;

public class EchoFragment extends KaraokeEffectBaseFragment {

    private static final String TAG = EchoFragment.class.getSimpleName();

    /**
     * Progress units per echo level, so the level is progress / 20 and progress 40 is level 2.
     */
    public static final int ECHO_PROGRESS_BASE_UNIT = 20;
    private SeekBar mSeekbarEcho;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karaoke_echo, container, false);

        mSeekbarEcho = rootView.findViewById(R.id.echo_seekbar);
        mSeekbarEcho.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = mSeekbarEcho.getProgress();
                // プログレス値の丸め込み
                int nModEcho = calcSeekBarPosition(progress);

                // Outside demonstration mode the rounded value is not used here.
                // handlerMessageAction reads the bar's progress again when the reply arrives.
                if( !mMaxApplication.isDemonstration() ) {
                    mKaraokeEffectStatusListener.requestGetKaraokeEffect(R.id.echo_seekbar);
                }
                else {
                    // For example, a release at 29 gives nModEcho 20, so level 1 is stored and the
                    // bar snaps to 20.
                    mKaraokeEffectStatusListener.setLastEcho(nModEcho / ECHO_PROGRESS_BASE_UNIT);
                    setSeekbar(mSeekbarEcho, progress);
                }
            }
        });

        // Must be read before setSeekbar below, because calcSeekBarPosition checks progress
        // against mProgressMax.
        mProgressMax = getResources().getInteger(R.integer.karaoke_effect_echo_progress_max);

        int[] arrayIdData = getEchoLevelInfo(mKaraokeEffectStatusListener.getLastEcho());
        if (arrayIdData != null) {
            // Element [1] of the echo map entry is the progress value for that level. An unmapped
            // last echo leaves the bar where the layout put it.
            setSeekbar(mSeekbarEcho, arrayIdData[1]);
        }

        mRemoconData = new ArrayList<>();
        // Entries are keyed by level, so the list index equals the echo level passed to
        // sendRemoconCode.
        mRemoconData.add(getRemoconData(0, (byte)0x01, (byte)0x59));
        mRemoconData.add(getRemoconData(1, (byte)0x01, (byte)0x5A));
        mRemoconData.add(getRemoconData(2, (byte)0x01, (byte)0x5B));
        mRemoconData.add(getRemoconData(3, (byte)0x01, (byte)0x5C));
        mRemoconData.add(getRemoconData(4, (byte)0x01, (byte)0x5D));

        return rootView;
    }

    @Override
    protected synchronized void handlerMessageAction(RetKaraokeEffect data) {

        // 非対応時の処理実行、処理がされたらリターン
        if( mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectEchoButton) ) {
            return;
        }

        MyLog.e(DEBUG, TAG, "handlerMessageAction(1)");
        // ステータスを受け取ってきたので処理をする
        int progress = mSeekbarEcho.getProgress();
        setSeekbar(mSeekbarEcho, progress);
        // Dividing the snapped progress gives the level, for example 60 becomes 3. sendRemoconCode
        // compares the level with the stored last echo, so the level must be stored after that
        // call; stored first, it would always match and no code would go out.
        int nLastStatus = mSeekbarEcho.getProgress() / ECHO_PROGRESS_BASE_UNIT;

        // リモコンコード送信
        sendRemoconCode(nLastStatus);

        // ラストステータス設定
        mKaraokeEffectStatusListener.setLastEcho(nLastStatus);
    }

    @Override
    protected int calcSeekBarPosition(int progress) {
        if( progress >= 0 && progress<=mProgressMax ) {
            // Rounds to the nearest multiple of 20, with halves going up: 29 gives 20 and 30 gives
            // 40.
            return ((progress + (ECHO_PROGRESS_BASE_UNIT / 2))/ECHO_PROGRESS_BASE_UNIT)*ECHO_PROGRESS_BASE_UNIT;
        }
        // Progress outside 0 to mProgressMax falls back to element [1] of the echo map entry for
        // status 0.
        return mKaraokeEffectStatusListener.getMapEcho().get(0)[1];
    }

    private void sendRemoconCode(int position) {
        // A level below 0 or above mProgressMax / 20 sends nothing. A level equal to the stored
        // last echo also sends nothing.
        if( position >= 0 && position <= mProgressMax / ECHO_PROGRESS_BASE_UNIT ) {
            if( mKaraokeEffectStatusListener.getLastEcho() != position ) {
                mKaraokeEffectStatusListener.setLastEcho(position);
                byte[] code = mRemoconData.get(position).code;
                MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + code[1]);
                mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
            }
        }
    }
}
