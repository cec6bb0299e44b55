/*
 * Shows seven vocal cancel buttons, highlights the one matching the stored vocal cancel index, and
 * keys one remote code to each button id. In demonstration mode a click moves the highlight and
 * stores the choice immediately. Otherwise the clicked button waits in mNextSelectButton while a
 * karaoke effect read is requested. handlerMessageAction then moves the highlight, sends that
 * button's code over SPP and stores its index 0..6. The button order is shared by the code list,
 * the switch in sendRemoconCode and selectVocalCancelButton.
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

public class VocalCancelFragment extends KaraokeEffectBaseFragment {

  /** クラス名（ログ用タグ） */
  private static final String TAG = "VocalCancelFragment";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_karaoke_vocal_cancel, container, false);
    // All seven buttons route to onClick, which tells them apart by id.
    v.findViewById(R.id.vocal_cancel_button1).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button2).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button3).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button4).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button5).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button6).setOnClickListener(this);
    v.findViewById(R.id.vocal_cancel_button7).setOnClickListener(this);

    // The stored index selects a map entry whose element [1] is the id of the button to highlight;
    // with no entry, nothing starts highlighted.
    int[] vocalCancelInfo = mKaraokeEffectStatusListener.getMapVocalCancel().get(mKaraokeEffectStatusListener.getLastVocalCancel());
    if (vocalCancelInfo != null) {
      mLastSelectButton = (Button) v.findViewById(vocalCancelInfo[1]);
      mLastSelectButton.setSelected(true);
    }

    // The list position of each code must match the case for that button in sendRemoconCode, so
    // reordering these adds changes which code each button sends.
    mRemoconData = new ArrayList<>();
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button1, (byte)0x01, (byte)0x53));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button2, (byte)0x01, (byte)0x54));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button3, (byte)0x01, (byte)0x55));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button4, (byte)0x01, (byte)0x56));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button5, (byte)0x01, (byte)0x57));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button6, (byte)0x01, (byte)0x58));
    mRemoconData.add(getRemoconData(R.id.vocal_cancel_button7, (byte)0x01, (byte)0x7F));

    return v;
  }

  /**
   * リモコンコード送信処理
   */
  @Override
  protected synchronized void handlerMessageAction(final RetKaraokeEffect result) {
    int selectId;
    MyLog.e(DEBUG, TAG, "handlerMessageAction(0)");
    // The code below runs only when dispDialogNotSupported returns false for the vocal cancel
    // button.
    if(!mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectVocalCancelButton)) {

      // The pending button is null until a non-demonstration click, and then nothing is
      // highlighted or sent.
      if (mNextSelectButton != null) {
        // The old button is cleared before the new one is marked and takes its place, so the next
        // change clears the correct button.
        mLastSelectButton.setSelected(false);
        mNextSelectButton.setSelected(true);
        mLastSelectButton = mNextSelectButton;
        sendRemoconCode(mNextSelectButton.getId());
      }

      // When mNextSelectButton is null this returns -1 and the stored setting is left unchanged.
      selectId = selectVocalCancelButton(mNextSelectButton);
      if (selectId != -1) {
        mKaraokeEffectStatusListener.setLastVocalCancel(selectId);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Views other than the seven buttons give -1 and are ignored.
    int selectId = selectVocalCancelButton(v);
    if (selectId != -1) {
      if (mMaxApplication.isDemonstration()) {
        mLastSelectButton.setSelected(false);
        mLastSelectButton = (Button) v;
        mLastSelectButton.setSelected(true);
        // 前回操作時に記憶させる変数を上書き（デモ用）
        mKaraokeEffectStatusListener.setLastVocalCancel(selectId);
      } else {
        // The pending button is kept until handlerMessageAction applies it.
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
    // Translates a button id into its list position 0..6; an unknown id leaves sendbyte null, so
    // nothing is sent.
    switch (id) {
      case R.id.vocal_cancel_button1:
        sendbyte = mRemoconData.get(0).code;
        break;
      case R.id.vocal_cancel_button2:
        sendbyte = mRemoconData.get(1).code;
        break;
      case R.id.vocal_cancel_button3:
        sendbyte = mRemoconData.get(2).code;
        break;
      case R.id.vocal_cancel_button4:
        sendbyte = mRemoconData.get(3).code;
        break;
      case R.id.vocal_cancel_button5:
        sendbyte = mRemoconData.get(4).code;
        break;
      case R.id.vocal_cancel_button6:
        sendbyte = mRemoconData.get(5).code;
        break;
      case R.id.vocal_cancel_button7:
        sendbyte = mRemoconData.get(6).code;
        break;
    }

    if(sendbyte != null) {
      MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + sendbyte[1]);
      mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, sendbyte);
    }
  }

  private int selectVocalCancelButton(View v) {
    // Button1..button7 map to 0..6 in order; null or any other id gives -1.
    Button button = (Button) v;
    if (button != null) {
      switch (button.getId()) {
        case R.id.vocal_cancel_button1:
          return 0;
        case R.id.vocal_cancel_button2:
          return 1;
        case R.id.vocal_cancel_button3:
          return 2;
        case R.id.vocal_cancel_button4:
          return 3;
        case R.id.vocal_cancel_button5:
          return 4;
        case R.id.vocal_cancel_button6:
          return 5;
        case R.id.vocal_cancel_button7:
          return 6;
      }
    }
    return -1;
  }

  @Override
  protected int calcSeekBarPosition(int rawValue) {
    // ボイスキャンセルでは使用しないメソッドのため、rawValueをそのまま返す
    return rawValue;
  }
}
