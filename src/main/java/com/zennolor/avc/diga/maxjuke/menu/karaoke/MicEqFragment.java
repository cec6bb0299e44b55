/*
 * Shows two mic EQ buttons, highlights the one matching the stored mic EQ index, and keys one
 * remote code to each button id. In demonstration mode a click moves the highlight and stores the
 * choice at once. Otherwise the clicked button is kept in mNextSelectButton and a karaoke effect
 * read is requested. handlerMessageAction then moves the highlight, sends that button's code over
 * SPP and stores the choice as index 0 or 1.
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

public class MicEqFragment extends KaraokeEffectBaseFragment {


  /** クラス名（ログ用タグ） */
  private static final String TAG = "MicEqFragment";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_karaoke_mic_eq, container, false);
    v.findViewById(R.id.mic_eq_button1).setOnClickListener(this);
    v.findViewById(R.id.mic_eq_button2).setOnClickListener(this);

    // The stored index selects a map entry whose element [1] is the id of the button to highlight;
    // with no entry, no button starts highlighted.
    int[] micEqInfo = mKaraokeEffectStatusListener.getMapMicEq().get(mKaraokeEffectStatusListener.getLastMicEq());
    if (micEqInfo != null) {
      mLastSelectButton = (Button) v.findViewById(micEqInfo[1]);
      mLastSelectButton.setSelected(true);
    }

    // Entries are keyed by button id, and sendRemoconCode maps each id to list position 0 or 1, so
    // this order must stay in step with that switch.
    mRemoconData = new ArrayList<>();
    mRemoconData.add(getRemoconData(R.id.mic_eq_button1, (byte)0x01, (byte)0x74));
    mRemoconData.add(getRemoconData(R.id.mic_eq_button2, (byte)0x01, (byte)0x75));

    return v;
  }

  /**
   * リモコンコード送信処理
   */
  @Override
  protected synchronized void handlerMessageAction(final RetKaraokeEffect result) {
    MyLog.e(DEBUG, TAG, "handlerMessageAction()");
    if(!mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectMicEqButton)) {
      // mNextSelectButton is null until a non-demonstration click; in that case nothing moves or
      // is sent, and selectMicEqButton returns -1, so nothing is stored.
      if (mNextSelectButton != null) {
        mLastSelectButton.setSelected(false);
        mNextSelectButton.setSelected(true);
        mLastSelectButton = mNextSelectButton;
        sendRemoconCode(mNextSelectButton.getId());
      }

      int selectId = selectMicEqButton(mNextSelectButton);
      if (selectId != -1) {
        mKaraokeEffectStatusListener.setLastMicEq(selectId);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Any view other than the two buttons gives -1 and the click is ignored.
    int selectId = selectMicEqButton(v);
    if (selectId != -1) {
      if (mMaxApplication.isDemonstration()) {
        mLastSelectButton.setSelected(false);
        mLastSelectButton = (Button) v;
        mLastSelectButton.setSelected(true);
        // 前回操作時に記憶させる変数を上書き（デモ用）
        mKaraokeEffectStatusListener.setLastMicEq(selectId);
      } else {
        // The clicked button is kept so that handlerMessageAction knows which button to activate.
        mNextSelectButton = (Button) v;
        // 設定読み出しリクエスト
        mKaraokeEffectStatusListener.requestGetKaraokeEffect(v.getId());
      }
    }
  }

  /**
   * 送信リモコンコード決定処理
   */
  protected void sendRemoconCode(int id) {

    byte[] sendbyte = null;
    // An id other than the two buttons leaves sendbyte null, and nothing is sent.
    switch (id) {
      case R.id.mic_eq_button1:
        sendbyte = mRemoconData.get(0).code;
        break;
      case R.id.mic_eq_button2:
        sendbyte = mRemoconData.get(1).code;
        break;
    }

    if(sendbyte != null) {
      MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + sendbyte[1]);
      mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, sendbyte);
    }
  }

  /**
   * Maps button1 to 0 and button2 to 1; null or any other id gives -1, the value callers test to
   * skip storing.
   */
  private int selectMicEqButton(View v) {
    Button button = (Button) v;
    if (button != null) {
      switch (button.getId()) {
        case R.id.mic_eq_button1:
          return 0;
        case R.id.mic_eq_button2:
          return 1;
      }
    }
    return -1;
  }

  @Override
  protected int calcSeekBarPosition(int rawValue) {
    // マイクイコライザでは使用しないメソッドのため、rawValueをそのまま返す
    return rawValue;
  }
}
