/*
 * Shared base for the karaoke effect fragments. The host must pass in a
 * KaraokeEffectStatusListener before the view is built, because subclasses read its maps and last
 * values in onCreateView. Subclasses fill mRemoconData, track the selection in mNextSelectButton
 * and mLastSelectButton, and supply calcSeekBarPosition, which setSeekbar applies to every
 * progress it sets. mMaxApplication is taken in onActivityCreated, which runs after onCreateView,
 * so code in onCreateView cannot use it.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetKaraokeEffect;

import java.util.ArrayList;

public abstract class KaraokeEffectBaseFragment extends Fragment implements View.OnClickListener {

    protected static final String TAG = KaraokeEffectBaseFragment.class.getSimpleName();

    /**
     * Subclasses pass this flag to each MyLog call.
     */
    protected static boolean DEBUG = true;

    // リモコンコードデータテーブルのインデックス値無効用
    protected static final int INVALID_ID = -1;

    protected MaxApplication mMaxApplication;

    // リモコンコードデータテーブル（ステータス番号に対するコードのテーブル）
    class KaraokeEffectRemoconData {
        /**
         * Key for the code: a button view id in BgmFragment and an echo level in EchoFragment.
         */
        int textId;
        byte[] code;
        KaraokeEffectRemoconData(int textId, byte[] code) {
            this.textId = textId;
            this.code = code;
        }
    }
    protected ArrayList<KaraokeEffectRemoconData> mRemoconData;
    // 要求させた、前のボタン、現在のボタン
    protected Button mNextSelectButton = null;
    /**
     * mNextSelectButton holds a clicked button that is waiting for the device reply.
     * mLastSelectButton is the button currently shown as selected.
     */
    protected Button mLastSelectButton = null;

    protected int mProgressMax;

    protected KaraokeEffectStatusListener mKaraokeEffectStatusListener;

    // 各シーク値計算処理
    protected abstract int calcSeekBarPosition(int progress);

    // *** 各シーク値セットの前のメッセージ処理関数
    protected abstract void handlerMessageAction(RetKaraokeEffect data);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMaxApplication = (MaxApplication)getActivity().getApplication();
    }

    /**
     * Does nothing by default. Subclasses with buttons override it.
     */
    @Override
    public void onClick(View v) {

    }

    public void setKaraokeEffectControlListener(KaraokeEffectStatusListener karaokeEffectStatusListener) {
        mKaraokeEffectStatusListener = karaokeEffectStatusListener;
    }

    /**
     * Puts the two bytes into a new array in the order given, under key nId.
     */
    protected KaraokeEffectRemoconData getRemoconData(int nId, byte byte1, byte byte2) {
        return new KaraokeEffectRemoconData(nId, new byte[]{byte1, byte2});
    }

    /**
     * Returns the whole map entry for nStatus, or null when it is not a key. The next two methods
     * differ only in which listener map they read.
     */
    protected int[] getEchoLevelInfo(int nStatus) {

        int[] arrayInfo = null;
        if( mKaraokeEffectStatusListener.getMapEcho().containsKey(nStatus) ) {
            arrayInfo = mKaraokeEffectStatusListener.getMapEcho().get(nStatus);
        }
        return arrayInfo;
    }

    protected int[] getKeyControlLevelInfo(int nStatus) {

        int[] arrayInfo = null;
        if( mKaraokeEffectStatusListener.getMapKeyControl().containsKey(nStatus) ) {
            arrayInfo = mKaraokeEffectStatusListener.getMapKeyControl().get(nStatus);
        }
        return arrayInfo;
    }

    protected int[] getTempoLevelInfo(int nStatus) {

        int[] arrayInfo = null;
        if( mKaraokeEffectStatusListener.getMapTempo().containsKey(nStatus) ) {
            arrayInfo = mKaraokeEffectStatusListener.getMapTempo().get(nStatus);
        }
        return arrayInfo;
    }

    /**
     * A null seek bar is ignored. The progress goes through the subclass's calcSeekBarPosition
     * before it is set.
     */
    protected void setSeekbar(SeekBar seekBar, int nProgress) {
        if( seekBar != null ) {
            seekBar.setProgress(calcSeekBarPosition(nProgress));
        }
    }
}
