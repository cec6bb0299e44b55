/*
 * Shows the current value of six karaoke effects as text: vocal cancel, echo, key control, tempo,
 * BGM and mic EQ. On creation, renewDisplay has the listener set its defaults and then fills every
 * text view from the stored last status. Each later device reply passed to handlerMessageAction
 * overwrites the texts and stores the reported values. Each value goes through the listener map
 * for its effect. For vocal cancel, BGM and mic EQ, element [0] of the map entry is a string
 * resource id. For echo, key control and tempo, it is an index into one of the local string
 * tables.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetKaraokeEffect;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class CurrentSettingsFragment extends KaraokeEffectBaseFragment {

    private static final String TAG = CurrentSettingsFragment.class.getSimpleName();

    // ボーカルキャンセルデータ表示
    private TextView mVocalCancelData;

    // エコーデータテーブル
    private static final String[] sEchoStringTbl = {
            "0",
            "1",
            "2",
            "3",
            "4",
    };
    /**
     * The echo text comes from sEchoStringTbl, indexed by element [0] of the echo map entry, so
     * that element must lie within 0 to 4.
     */
    private TextView mEchoData;

    // キーコントロールデータテーブル
    private static final String[] sKeyControlStringTbl = {
            "-6",
            "-5",
            "-4",
            "-3",
            "-2",
            "-1",
            "0",
            "+1",
            "+2",
            "+3",
            "+4",
            "+5",
            "+6",
    };
    /**
     * Element [0] of a key control map entry indexes sKeyControlStringTbl (0 to 12). Index 6 shows
     * "0" and index 8 shows "+2".
     */
    private TextView mKeyControlData;

    // テンポデータテーブル
    private static final String[] sTempoStringTbl = {
            "-2",
            "-1",
            "0",
            "+1",
            "+2",
    };
    /**
     * Element [0] of a tempo map entry indexes sTempoStringTbl (0 to 4). Index 0 shows "-2" and
     * index 4 shows "+2".
     */
    private TextView mTempData;

    // ＢＧＭデータ表示
    private TextView mBgmData;

    // マイク音質（イコライザ）データ表示
    private TextView mMicEqData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karaoke_current_settings, container,
                false);

        mVocalCancelData  = rootView.findViewById(R.id.vocal_cancel_data);
        mEchoData         = rootView.findViewById(R.id.echo_data);
        mKeyControlData   = rootView.findViewById(R.id.key_control_data);
        mTempData         = rootView.findViewById(R.id.tempo_data);
        mBgmData          = rootView.findViewById(R.id.bgm_data);
        mMicEqData        = rootView.findViewById(R.id.mic_eq_data);

        // Must run after the six views above are found, because it writes to each of them.
        renewDisplay();

        return rootView;
    }

    @Override
    protected synchronized void handlerMessageAction(RetKaraokeEffect data) {

        int nLastStatus;
        int nLevelID;

        MyLog.d(DEBUG, TAG, "handlerMessageAction()");

        // ボーカルキャンセル 有効 / 無効
        nLastStatus = data.getVocalCancel();
        MyLog.d(DEBUG, TAG, "handlerMessageAction(1) : " + nLastStatus );
        // Vocal cancel is stored even when the reported value has no map entry. The other five
        // effects are stored only when their lookup succeeds.
        mKaraokeEffectStatusListener.setLastVocalCancel(nLastStatus); // ラストステータス設定
        nLevelID = getVocalCancelButtonStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            // Here element [0] is a string resource id, so setText(int) resolves the text from
            // resources.
            mVocalCancelData.setText(nLevelID);
        }

        // エコー
        nLastStatus = data.getEcho();
        nLevelID = getEchoLevelStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            mKaraokeEffectStatusListener.setLastEcho(nLastStatus); // ラストステータス設定
            // For echo, element [0] is a table index, so the string array gives the text instead
            // of resources.
            mEchoData.setText(sEchoStringTbl[nLevelID]);
        }

        // キーコントロール
        nLastStatus = data.getKeyControl();
        nLevelID = getKeyControlLevelStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            mKaraokeEffectStatusListener.setLastKeyControl(nLastStatus); // ラストステータス設定
            mKeyControlData.setText(sKeyControlStringTbl[nLevelID]);
        }

        // テンポ
        nLastStatus = data.getTempo();
        nLevelID = getTempoLevelStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            mKaraokeEffectStatusListener.setLastTempo(nLastStatus); // ラストステータス設定
            mTempData.setText(sTempoStringTbl[nLevelID]);
        }

        // BGM
        nLastStatus = data.getBgm();
        nLevelID = getBgmButtonStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            mKaraokeEffectStatusListener.setLastBgm(nLastStatus); // ラストステータス設定
            mBgmData.setText(nLevelID);
        }

        // マイク音質（イコライザ）
        nLastStatus = data.getMicEq();
        nLevelID = getMicEqButtonStringID(nLastStatus);
        if( nLevelID != INVALID_ID ) {
            mKaraokeEffectStatusListener.setLastMicEq(nLastStatus); // ラストステータス設定
            mMicEqData.setText(nLevelID);
        }
    }
    
    /**
     * Called only from onCreateView, after the views exist. It calls setEachDefaultParameter
     * before reading any last value, so the texts show whatever that call leaves as last status.
     */
    private void renewDisplay() {

        // 一旦未要求（デフォルト）の表示をする
        mKaraokeEffectStatusListener.setEachDefaultParameter();

        int nLastStatus;
        int nLevelID;
        MyLog.d(DEBUG, TAG, "renewDisplay(0)");

        // ボーカルキャンセル 有効 / 無効
        nLastStatus = mKaraokeEffectStatusListener.getLastVocalCancel();
        MyLog.d(DEBUG, TAG, "renew(VocalCancel) :" + nLastStatus );
        // Unlike handlerMessageAction, this path does not check for INVALID_ID, so each last value
        // read here must be a key in its map.
        nLevelID = getVocalCancelButtonStringID(nLastStatus);
        mVocalCancelData.setText(nLevelID);

        // エコー
        nLastStatus = mKaraokeEffectStatusListener.getLastEcho();
        MyLog.d(DEBUG, TAG, "renew(Echo) :" + nLastStatus );
        nLevelID = getEchoLevelStringID(nLastStatus);
        mEchoData.setText(sEchoStringTbl[nLevelID]);

        // キー調整
        nLastStatus = mKaraokeEffectStatusListener.getLastKeyControl();
        MyLog.d(DEBUG, TAG, "renew(KeyControl) :" + nLastStatus );
        nLevelID = getKeyControlLevelStringID(nLastStatus);
        mKeyControlData.setText(sKeyControlStringTbl[nLevelID]);

        // テンポ
        nLastStatus = mKaraokeEffectStatusListener.getLastTempo();
        MyLog.d(DEBUG, TAG, "renew(Tempo) :" + nLastStatus );
        nLevelID = getTempoLevelStringID(nLastStatus);
        mTempData.setText(sTempoStringTbl[nLevelID]);

        // BGM
        nLastStatus = mKaraokeEffectStatusListener.getLastBgm();
        MyLog.d(DEBUG, TAG, "renew(BGM) :" + nLastStatus );
        nLevelID = getBgmButtonStringID(nLastStatus);
        mBgmData.setText(nLevelID);

        // マイク音質（イコライザ）
        nLastStatus = mKaraokeEffectStatusListener.getLastMicEq();
        MyLog.d(DEBUG, TAG, "renew(MicEQ) :" + nLastStatus );
        nLevelID = getMicEqButtonStringID(nLastStatus);
        mMicEqData.setText(nLevelID);
    }
    
    /**
     * Returns element [0] of the vocal cancel map entry for nParam, or INVALID_ID when nParam is
     * not a key. The five lookups below follow the same pattern, each with its own map.
     */
    private int getVocalCancelButtonStringID(int nParam) {

        int nID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapVocalCancel().containsKey(nParam) ) {
            nID =  mKaraokeEffectStatusListener.getMapVocalCancel().get(nParam)[0];
        }
        return nID;
    }
    
    private int getEchoLevelStringID(int nParam) {

        int nStringID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapEcho().containsKey(nParam) ) {
            nStringID =  mKaraokeEffectStatusListener.getMapEcho().get(nParam)[0];
        }
        return nStringID;
    }

    private int getKeyControlLevelStringID(int nParam) {

        int nStringID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapKeyControl().containsKey(nParam) ) {
            nStringID =  mKaraokeEffectStatusListener.getMapKeyControl().get(nParam)[0];
        }
        return nStringID;
    }
    
    private int getTempoLevelStringID(int nParam) {

        int nStringID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapTempo().containsKey(nParam) ) {
            nStringID =  mKaraokeEffectStatusListener.getMapTempo().get(nParam)[0];
        }
        return nStringID;
    }
    
    private int getBgmButtonStringID(int nParam) {

        int nStringID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapBgm().containsKey(nParam) ) {
            nStringID =  mKaraokeEffectStatusListener.getMapBgm().get(nParam)[0];
        }
        return nStringID;
    }
    
    private int getMicEqButtonStringID(int nParam) {

        int nStringID = INVALID_ID;
        if( mKaraokeEffectStatusListener.getMapMicEq().containsKey(nParam) ) {
            nStringID =  mKaraokeEffectStatusListener.getMapMicEq().get(nParam)[0];
        }
        return nStringID;
    }
    
    /**
     * Returns the whole tempo map entry instead of element [0], or null when nParam is not a key.
     */
    private int[] getTempoLevel(int nParam) {
        
        int[] arrayTempo = null;
        if( mKaraokeEffectStatusListener.getMapTempo().containsKey(nParam) ) {
            arrayTempo =  mKaraokeEffectStatusListener.getMapTempo().get(nParam);
        }
        return arrayTempo;
    }

    /**
     * This screen has no seek bar, so progress is returned unchanged.
     */
    @Override
    protected int calcSeekBarPosition(int progress) {

        return progress;
    }
}
