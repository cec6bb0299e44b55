/*
 * Shows a seek bar for the key level and restores its position from the listener's stored key
 * control when the view is created. It also builds a list of thirteen remote codes whose list
 * position equals the level. When a drag ends outside demonstration mode, only a karaoke effect
 * read is requested here. handlerMessageAction, which receives a RetKaraokeEffect, then turns the
 * seek bar progress into a level, sends that level's code over SPP if it differs from the stored
 * level, and records it. In demonstration mode nothing is requested or sent, and the level is only
 * stored.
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

public class KeyControlFragment extends KaraokeEffectBaseFragment {


  /** クラス名（ログ用タグ） */
  private static final String TAG = "KeyControlFragment";

  /** キーコントロールシークバーの値単位 */
  public static final int KEY_CONTROL_PROGRESS_BASE_UNIT = 10;

  /** キーコントロールレベルを設定するシークバー */
  private SeekBar mSeekbarKeyControl;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_karaoke_key_control, container, false);
    mSeekbarKeyControl = (SeekBar) v.findViewById(R.id.key_control_seekbar);
    mSeekbarKeyControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // seekbarPosition is the progress rounded to the nearest multiple of 10; only the
        // demonstration branch uses it.
        final int progress = mSeekbarKeyControl.getProgress();
        final int seekbarPosition = calcSeekBarPosition(progress);
        // Nothing is sent from this callback; sending happens in handlerMessageAction, which reads
        // the seek bar again.
        if (!mMaxApplication.isDemonstration()) {
          // 設定読み出しリクエスト
          mKaraokeEffectStatusListener.requestGetKaraokeEffect(R.id.key_control_seekbar);
        } else {
          // 前回操作時に記憶させる変数を上書き（デモ用）
          mKaraokeEffectStatusListener.setLastKeyControl(seekbarPosition / KEY_CONTROL_PROGRESS_BASE_UNIT);
          setSeekbar(mSeekbarKeyControl, progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }
    });

    // mProgressMax bounds both calcSeekBarPosition and sendRemoconCode.
    mProgressMax = getContext().getResources().getInteger(R.integer.karaoke_effect_key_control_progress_max);

    // Element [1] of the looked-up entry is used as the progress; on null the seek bar keeps its
    // layout position.
    int[] keyControlInfo = getKeyControlLevelInfo(mKaraokeEffectStatusListener.getLastKeyControl());
    if (keyControlInfo != null) {
      setSeekbar(mSeekbarKeyControl, keyControlInfo[1]);
    }

    // The order of these adds must match the levels, because sendRemoconCode fetches a code with
    // get(level).
    mRemoconData = new ArrayList<>();
    mRemoconData.add(getRemoconData(0x00, (byte)0x01, (byte)0x5E));
    mRemoconData.add(getRemoconData(0x01, (byte)0x01, (byte)0x5F));
    mRemoconData.add(getRemoconData(0x02, (byte)0x01, (byte)0x60));
    mRemoconData.add(getRemoconData(0x03, (byte)0x01, (byte)0x61));
    mRemoconData.add(getRemoconData(0x04, (byte)0x01, (byte)0x62));
    mRemoconData.add(getRemoconData(0x05, (byte)0x01, (byte)0x63));
    mRemoconData.add(getRemoconData(0x06, (byte)0x01, (byte)0x64));
    mRemoconData.add(getRemoconData(0x07, (byte)0x01, (byte)0x65));
    mRemoconData.add(getRemoconData(0x08, (byte)0x01, (byte)0x66));
    mRemoconData.add(getRemoconData(0x09, (byte)0x01, (byte)0x67));
    mRemoconData.add(getRemoconData(0x0A, (byte)0x01, (byte)0x68));
    mRemoconData.add(getRemoconData(0x0B, (byte)0x01, (byte)0x69));
    mRemoconData.add(getRemoconData(0x0C, (byte)0x01, (byte)0x6A));

    return v;
  }

  /*
   * リモコンコード送信処理
   */
  @Override
  protected synchronized void handlerMessageAction(final RetKaraokeEffect result) {
    // The code below runs only when dispDialogNotSupported returns false for the key control
    // button.
    if(!mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectKeyControlButton)) {
      int progress = mSeekbarKeyControl.getProgress();
      setSeekbar(mSeekbarKeyControl, progress);
      // The progress is re-read after setSeekbar, and integer division gives the level: both 50
      // and 59 give 5.
      int i = mSeekbarKeyControl.getProgress() / KEY_CONTROL_PROGRESS_BASE_UNIT;
      sendRemoconCode(i);

      mKaraokeEffectStatusListener.setLastKeyControl(i);
    }
  }

  @Override
  protected int calcSeekBarPosition(int absoluteValue) {
    // Example: 47 gives (47 + 5) / 10 * 10 = 50, and 44 gives 40; values below 0 or above
    // mProgressMax fall back to element [1] of entry 6 in the key control map.
    return (absoluteValue >= 0 && absoluteValue <= mProgressMax) ?
        ((absoluteValue + (KEY_CONTROL_PROGRESS_BASE_UNIT / 2)) / KEY_CONTROL_PROGRESS_BASE_UNIT) * KEY_CONTROL_PROGRESS_BASE_UNIT
        : mKaraokeEffectStatusListener.getMapKeyControl().get(6)[1];
  }

  /**
   * 送信リモコンコード決定処理
   */
  private void sendRemoconCode(int id) {

    // A level outside 0..mProgressMax is ignored and nothing is sent.
    if ((id >= 0)&&(id <= mProgressMax)) {
      // The stored level is updated before sending, so repeated calls with the same level send the
      // code only once.
      if (mKaraokeEffectStatusListener.getLastKeyControl() != id) {
        // 直前の選択と異なるキーコントロールなら
        mKaraokeEffectStatusListener.setLastKeyControl(id);
        byte[] sendbyte = mRemoconData.get(id).code;
        MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + sendbyte[1]);
        mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, sendbyte);
      }
    }
  }
}
