/*
 * Shows a grid of preset-equalizer buttons for the connected speaker and keeps one of them
 * highlighted as the current preset. onCreateView builds the buttons from the model- and
 * region-specific remote-code list, picks a default highlight and creates the Handler. Clicking a
 * button sends that entry's remote code over Bluetooth SPP. On each resume the fragment asks the
 * device for its sound settings, and the reply travels listener → receiveSoundset → Handler →
 * handlerMessageAction, where the preset number is mapped to a label and matched against button
 * text. mLastSelectButton is the single shared highlight, and it is cleared before it is replaced.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetSoundSet;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;

/**
 * 「PRESET EQ」フラグメントクラス
 */
public class PresetEQFragment extends MaxFragment implements View.OnClickListener{
	/**
	 * デバッグタグ
	 */
	private static final String TAG = "DbassFragment";

	/**
	 * デバッグ用フラグ
	 */
	private static boolean DEBUG = false;

	/**
	 * 無効なIDを扱う定数
	 */
	private static final int INVALID_ID = -1;

	/**
	 * リモコンボタンの配列
	 */
	private int[] mButtonIdArray = {
				R.id.preseteqButton1, R.id.preseteqButton2, R.id.preseteqButton3,
		        R.id.preseteqButton4, R.id.preseteqButton5, R.id.preseteqButton6,
		        R.id.preseteqButton7, R.id.preseteqButton8, R.id.preseteqButton9,
		        R.id.preseteqButton10, R.id.preseteqButton11, R.id.preseteqButton12,
		        R.id.preseteqButton13, R.id.preseteqButton14, R.id.preseteqButton15,
		        R.id.preseteqButton16, R.id.preseteqButton17
	};

    /**
     * Viewマップ
     */
	private View mView;

	/**
	 * PresetEQリモコンコードデータクラス
	 */
	private SoundControlRemocon mPresetEQRemocon;

	/**
	 * Assigned only in onActivityCreated; onResume and onClick read it, so they depend on that
	 * callback having run first.
	 */
	protected MaxApplication mMaxApplication;
	/**
	 * The one button shown as selected; every path that moves the highlight deselects this button
	 * before reassigning it.
	 */
	private Button mLastSelectButton;

	/**
	 * Created in onCreateView; until then sendHandlerMessage silently drops replies.
	 */
	protected Handler mHandler;
    private int mModelName;
	/**
	 * Maps a preset number reported by the device to the string resource of the matching button
	 * label; filled by setMap.
	 */
	private HashMap<Integer, Integer> mMap = new HashMap<Integer, Integer>();

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_remocon_preset_eq, container, false);

		// プリセットイコライザーデータの初期化
    	initRemoconCode();

		// ボタン
    	int i = 0;
    	// Entry i of the remote-code list goes to mButtonIdArray[i], so the list can hold at most
    	// 17 entries; i carries over to the hiding loop, e.g. 5 entries show buttons 1–5 and hide
    	// 6–17.
    	for(int size = mPresetEQRemocon.mRemoconData.size(); i < size; i++) {
    		final Button button = (Button)mView.findViewById(mButtonIdArray[i]);
            button.setText(getString(mPresetEQRemocon.mRemoconData.get(i).mTextId));
            button.setOnClickListener(this);
            // Width is half of the container's width as measured at this moment.
            button.setWidth(container.getWidth() / 2);
            button.setVisibility(View.VISIBLE);
    	}
    	// 使用しない残りのボタンは非表示
    	for(; i < mButtonIdArray.length; i++) {
    		final Button button = (Button)mView.findViewById(mButtonIdArray[i]);
    		button.setVisibility(View.GONE);
    	}

        // Read before initParameter, which needs it to decide whether to highlight the default at
        // once.
        mModelName = ((MaxApplication) getActivity().getApplication()).getModelName();

	    // Must follow the labelling loop because initParameter matches buttons by their text;
	    // setMap runs before the Handler exists so replies can always be looked up.
	    initParameter(mView);
		setMap();
		// Handler
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				// Replies that arrive after the fragment is detached are dropped, since
				// handlerMessageAction calls getString, which needs an attached activity.
				if (getActivity() == null){
					return;
				}
				handlerMessageAction(message);
			}
		};

		return mView;
    }

	/**
	 * プリセットEQのリモコンコードを初期化する.
	 */
	private void initRemoconCode() {
		// The resulting mRemoconData list, which fixes button count, labels and codes, depends on
		// the model and region.
		mPresetEQRemocon = new SoundControlRemocon(
				((MaxApplication)getActivity().getApplication()).getModelName(),
				((MaxApplication)getActivity().getApplication()).getRegion(),
				1);
	}

    /**
     * ユーザーの設定情報を読み込む.
     * @param view Viewマップ
     */
    private void initParameter(View view) {
    	// デフォルト値の読込
    	int defaultPos = mPresetEQRemocon.getEqDefaultFocus();
    	int buttonId;
    	// The default-focus index uses its own numbering, unlike mMap: 0 → flat, 1 → heavy, 2 →
    	// malaypop, 4 → music, and 3 or any other value → rock.
    	switch(defaultPos) {
    		case 0 : buttonId = R.string.ms_7_28_flat; break;
    		case 1 : buttonId = R.string.ms_7_35_heavy; break;
    		case 2 : buttonId = R.string.ms_7_34_malaypop; break;
    		case 4 : buttonId = R.string.ms_7_51_music; break;
    		default: buttonId = R.string.ms_7_15_rock; break;
    	}
    	// Buttons are matched by label rather than position because button order depends on the
    	// model's list; the first match wins.
    	for(int i = 0; i < mButtonIdArray.length; i++) {
    		final Button button = (Button)mView.findViewById(mButtonIdArray[i]);
    		if(button.getText().equals(getString(buttonId))) {
    			mLastSelectButton = button;
        		// On new-module models the default is not highlighted here; the highlight appears
        		// in demo mode through onActivityCreated, or otherwise when the device replies.
        		if (!CheckModelUtil.isNewBTModuleModel(mModelName)) {
        			mLastSelectButton.setSelected(true);
        		}
    			break;
    		}
    	}
    }

	/* (非 Javadoc)
	 * フラグメントの状態とバインドされているアクティビティの状態が作成されたことを伝える.
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The reply listener is registered only when the service exists; without it no sound-set
		// replies reach this fragment.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService.setMaxSppProtocolSoundsetListener(maxSppProtocolSoundsetListener);
		}
        // Bluetooth接続情報の変更通知
		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

		// MAXアプリケーション
		mMaxApplication = (MaxApplication)getActivity().getApplication();

		// デモモードの場合は、設定済みの状態に変更する
		if(mMaxApplication.isDemonstration() &&
				CheckModelUtil.isNewBTModuleModel(mModelName)) {
			// In demo mode no device reply will arrive, so the default chosen in initParameter is
			// shown as set.
			mLastSelectButton.setSelected(true);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see com.zennolor.avc.diga.maxjuke.MaxFragment#onResume()
	 */
	@Override
	public void onResume() {
		// Asking on every resume lets the highlight follow preset changes made on the device while
		// this screen was hidden.
		super.onResume();

		// ＭＡＸ（Bluetooth）から本機情報を取得
		requestGetSoundset();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Bluetooth接続情報の変更通知を除外
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The highlight moves even in demo mode; only the send is skipped there.
		mLastSelectButton.setSelected(false);
		mLastSelectButton = (Button) view;

		byte[] sendData = null;
		// デモモードの場合は無処理
		if (!mMaxApplication.isDemonstration()) {
			// 押下されたボタンに対応するリモコンコードを取得
			switch (mLastSelectButton.getId()) {
				// Button k sends entry k-1, which mirrors the creation loop; buttons beyond the
				// list are GONE and cannot be clicked.
				case R.id.preseteqButton1 :  sendData = mPresetEQRemocon.mRemoconData.get(0).mCode; break;
				case R.id.preseteqButton2 :  sendData = mPresetEQRemocon.mRemoconData.get(1).mCode; break;
				case R.id.preseteqButton3 :  sendData = mPresetEQRemocon.mRemoconData.get(2).mCode; break;
				case R.id.preseteqButton4 :  sendData = mPresetEQRemocon.mRemoconData.get(3).mCode; break;
				case R.id.preseteqButton5 :  sendData = mPresetEQRemocon.mRemoconData.get(4).mCode; break;
				case R.id.preseteqButton6 :  sendData = mPresetEQRemocon.mRemoconData.get(5).mCode; break;
				case R.id.preseteqButton7 :  sendData = mPresetEQRemocon.mRemoconData.get(6).mCode; break;
				case R.id.preseteqButton8 :  sendData = mPresetEQRemocon.mRemoconData.get(7).mCode; break;
				case R.id.preseteqButton9 :  sendData = mPresetEQRemocon.mRemoconData.get(8).mCode; break;
				case R.id.preseteqButton10 : sendData = mPresetEQRemocon.mRemoconData.get(9).mCode; break;
				case R.id.preseteqButton11 : sendData = mPresetEQRemocon.mRemoconData.get(10).mCode; break;
				case R.id.preseteqButton12 : sendData = mPresetEQRemocon.mRemoconData.get(11).mCode; break;
				case R.id.preseteqButton13 : sendData = mPresetEQRemocon.mRemoconData.get(12).mCode; break;
				case R.id.preseteqButton14 : sendData = mPresetEQRemocon.mRemoconData.get(13).mCode; break;
				case R.id.preseteqButton15 : sendData = mPresetEQRemocon.mRemoconData.get(14).mCode; break;
				case R.id.preseteqButton16 : sendData = mPresetEQRemocon.mRemoconData.get(15).mCode; break;
				case R.id.preseteqButton17 : sendData = mPresetEQRemocon.mRemoconData.get(16).mCode; break;
			}
			// sendData stays null only when the clicked id matched no case, and then nothing is
			// sent.
			if(sendData != null) {
				mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, sendData);
			}
		}
		mLastSelectButton.setSelected(true);

	}

	/**
	 * Bluetoothイベント受信リスナ.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener maxSppProtocolSoundsetListener
												= new MaxBluetoothManagerService.IMaxSppProtocolSoundsetListener() {
		@Override
		public void retSoundset(byte[] data) {
			// Forwards the raw reply; receiveSoundset posts it through mHandler so the buttons are
			// changed on the Handler's thread.
			receiveSoundset(data);
		}
	};

    /**
     * HandlerにMessageを送信する.
     * @param message メッセージ識別子
     * @param obj データ
     */
    protected synchronized void sendHandlerMessage(int message, Object obj) {
    	// Null before onCreateView has run, so an early reply is discarded instead of queued.
    	if (mHandler == null) {
    		return;
    	}
    	Message msg = new Message();
    	msg.what = message;
    	msg.obj = obj;
    	mHandler.sendMessage(msg);
    }

	/**
	 * Handlerから受信したMessageを処理する.
	 * @param message Handlerから受信したMessage
	 */
	protected synchronized void handlerMessageAction(Message message) {
		switch (message.what) {
		// message.what is the second byte of the reply, set in receiveSoundset; only this value is
		// handled and other replies are ignored.
		case 148:
			// Example: preset 12 maps to the malaypop string, and the button whose text equals it
			// becomes selected; a preset outside 0–32 gives INVALID_ID and the highlight is left
			// unchanged.
			int buttonId = getbuttonStringId(((RetSoundSet)message.obj).getPreset());
			if (buttonId != INVALID_ID){
		    	for(int i = 0; i < mButtonIdArray.length; i++) {
		    		final Button button = (Button)mView.findViewById(mButtonIdArray[i]);
		    		if(button.getText().equals(getString(buttonId))) {
		    			mLastSelectButton.setSelected(false);
		    			mLastSelectButton = button;
		    			button.setSelected(true);
		    			break;
		    		}
		    	}
			}
			break;
		}
	}

	/**
	 * Only sends the query; the answer comes back asynchronously through
	 * maxSppProtocolSoundsetListener.
	 */
	protected void requestGetSoundset() {
		// デモモードの場合は無返信の問い合わせ応答処理を行わない
		if (!mMaxApplication.isDemonstration()) {
			// 本機に問い合わせ
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetSoundset, null);
		}
	}

	/**
	 * Bluetooth 受信I/F（本機状態）.
	 * @param data 受信データ
	 */
	protected void receiveSoundset(byte[] data) {
		// A null reply is logged and dropped, so no Handler message is posted.
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveSoundset : invalid argument");
			return;
		}
		// The full byte array is wrapped so the handler can read the preset through getPreset.
		RetSoundSet bean = new RetSoundSet(data);
		// 問い合わせコマンドを識別用に使用
		sendHandlerMessage((data[1] & 0xff), bean);
	}

	/**
	 * Returns -1, the same value as INVALID_ID, for presets missing from mMap.
	 */
	private int getbuttonStringId(int preset) {
		if (mMap.containsKey(preset)) {
			return mMap.get(preset);
		} else {
			return -1;
		}
	}
	/**
	 * Fills numbers 0 to 32 with no gaps; the label strings must equal the button texts set from
	 * mRemoconData, or handlerMessageAction finds no button.
	 */
	private void setMap() {
	    mMap.put( 0, R.string.ms_7_35_heavy  );
	    mMap.put( 1, R.string.ms_7_36_soft  );
	    mMap.put( 2, R.string.ms_7_37_clear  );
	    mMap.put( 3, R.string.ms_7_38_vocal  );
	    mMap.put( 4, R.string.ms_7_28_flat  );
	    mMap.put( 5, R.string.ms_7_15_rock  );
	    mMap.put( 6, R.string.ms_7_16_pop  );
	    mMap.put( 7, R.string.ms_7_29_afrobeat  );
	    mMap.put( 8, R.string.ms_7_30_arabic  );
	    mMap.put( 9, R.string.ms_7_31_persian  );
	    mMap.put( 10, R.string.ms_7_32_indiabass  );
	    mMap.put( 11, R.string.ms_7_33_dangdut  );
	    mMap.put( 12, R.string.ms_7_34_malaypop  );
	    mMap.put( 13, R.string.ms_7_17_electronica  );
	    mMap.put( 14, R.string.ms_7_18_reggaeton  );
	    mMap.put( 15, R.string.ms_7_20_salsa  );
	    mMap.put( 16, R.string.ms_7_23_samba  );
	    mMap.put( 17, R.string.ms_7_19_cumbia  );
	    mMap.put( 18, R.string.ms_7_21_forro  );
	    mMap.put( 19, R.string.ms_7_22_funk  );
	    mMap.put( 20, R.string.ms_7_24_sertanejo  );
	    mMap.put( 21, R.string.ms_7_25_axe  );
	    mMap.put( 22, R.string.ms_7_26_mpb  );
	    mMap.put( 23, R.string.ms_7_27_football  );
	    mMap.put( 24, R.string.ms_7_46_karaoke  );
	    mMap.put( 25, R.string.ms_7_49_voice_ex1  );
	    mMap.put( 26, R.string.ms_7_51_music  );
	    mMap.put( 27, R.string.ms_7_52_bgm  );
	    mMap.put( 28, R.string.ms_7_53_cinema  );
	    mMap.put( 29, R.string.ms_7_54_night  );
	    mMap.put( 30, R.string.ms_7_55_sports  );
	    mMap.put( 31, R.string.ms_7_56_tv  );
	    mMap.put( 32, R.string.ms_7_57_standard  );
	}
}
