/*
 * Shows a seek bar for the tempo level, restores it from the listener's stored tempo, and builds
 * five remote codes whose list position equals the level. When a drag ends outside demonstration
 * mode, only a karaoke effect read is requested. handlerMessageAction then converts the progress
 * to a level, sends that level's code over SPP if it changed, and records it. In demonstration
 * mode the level is only stored.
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

public class TempoFragment extends KaraokeEffectBaseFragment {

  /** クラス名（ログ用タグ） */
  private static final String TAG = "TempoFragment";

  /** テンポシークバーの値単位 */
  public static final int TEMPO_PROGRESS_BASE_UNIT = 20;

  /** テンポレベルを設定するシークバー */
  private SeekBar mSeekbarTempo;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_karaoke_tempo, container, false);
    mSeekbarTempo = (SeekBar) v.findViewById(R.id.tempo_seekbar);
    mSeekbarTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        final int progress = mSeekbarTempo.getProgress();
        // The progress is rounded to the nearest multiple of 20; only the demonstration branch
        // uses this value.
        final int seekbarPosition = calcSeekBarPosition(progress);
        if (!mMaxApplication.isDemonstration()) {
          // 設定読み出しリクエスト
          mKaraokeEffectStatusListener.requestGetKaraokeEffect(R.id.tempo_seekbar);
        } else {
          // 前回操作時に記憶させる変数を上書き（デモ用）
          mKaraokeEffectStatusListener.setLastTempo(seekbarPosition / TEMPO_PROGRESS_BASE_UNIT);
          setSeekbar(mSeekbarTempo, progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }
    });

    // mProgressMax sets the range checked by calcSeekBarPosition and, divided by 20, the highest
    // level accepted by sendRemoconCode.
    mProgressMax = getResources().getInteger(R.integer.karaoke_effect_tempo_progress_max);

    // Element [1] is applied as the progress; on null the seek bar keeps its layout position.
    int[] tempoLevelInfo = getTempoLevelInfo(mKaraokeEffectStatusListener.getLastTempo());
    if (tempoLevelInfo != null) {
      setSeekbar(mSeekbarTempo, tempoLevelInfo[1]);
    }

    // These five adds cover levels 0..4, and sendRemoconCode reads them with get(level).
    mRemoconData = new ArrayList<>();
    mRemoconData.add(getRemoconData(0x00, (byte)0x01, (byte)0x6B));
    mRemoconData.add(getRemoconData(0x01, (byte)0x01, (byte)0x6C));
    mRemoconData.add(getRemoconData(0x02, (byte)0x01, (byte)0x6D));
    mRemoconData.add(getRemoconData(0x03, (byte)0x01, (byte)0x6E));
    mRemoconData.add(getRemoconData(0x04, (byte)0x01, (byte)0x6F));

    return v;
  }

  /*
   * リモコンコード送信処理
   */
  @Override
  protected synchronized void handlerMessageAction(final RetKaraokeEffect result) {
    // The code below runs only when dispDialogNotSupported returns false for the tempo button.
    if(!mKaraokeEffectStatusListener.dispDialogNotSupported(R.id.KaraokeEffectTempoButton)) {
      int progress = mSeekbarTempo.getProgress();
      setSeekbar(mSeekbarTempo, progress);
      // The progress is re-read after setSeekbar; for example 40 and 59 both give level 2.
      int i = mSeekbarTempo.getProgress() / TEMPO_PROGRESS_BASE_UNIT;
      sendRemoconCode(i);

      mKaraokeEffectStatusListener.setLastTempo(i);
    }

  }

  @Override
  protected int calcSeekBarPosition(int absoluteValue) {
    // Example: 33 gives (33 + 10) / 20 * 20 = 40, and 29 gives 20; out-of-range values fall back
    // to element [1] of entry 2 in the tempo map.
    return (absoluteValue >= 0 && absoluteValue <= mProgressMax) ?
        ((absoluteValue + (TEMPO_PROGRESS_BASE_UNIT / 2)) / TEMPO_PROGRESS_BASE_UNIT) * TEMPO_PROGRESS_BASE_UNIT
        : mKaraokeEffectStatusListener.getMapTempo().get(2)[1];
  }

  /**
   * 送信リモコンコード決定処理
   */
  private void sendRemoconCode(int id) {

    // Example: with mProgressMax 80 the accepted levels are 0..4; any other level sends nothing.
    if ((id >= 0)&&(id <= mProgressMax / TEMPO_PROGRESS_BASE_UNIT)) {
      // The level is stored before sending, so the same level twice in a row sends only once.
      if (mKaraokeEffectStatusListener.getLastTempo() != id) {
        // 直前の選択と異なるテンポなら
        mKaraokeEffectStatusListener.setLastTempo(id);
        byte[] sendbyte = mRemoconData.get(id).code;
        MyLog.e(DEBUG, TAG, "sendRemoconCode(): " + sendbyte[1]);
        mKaraokeEffectStatusListener.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, sendbyte);
      }
    }
  }
}
