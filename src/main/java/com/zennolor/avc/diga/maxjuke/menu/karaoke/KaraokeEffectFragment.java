/*
 * Runs the karaoke-effect screen: a row of tab buttons over a container that holds one
 * KaraokeEffectBaseFragment child at a time, plus an all-effects-off button. Outside demonstration
 * mode, each tab switch, the all-off action and every resume first send a GetKaraokeEffect request
 * over the Bluetooth service and show a wait dialog. The reply arrives through the SPP listener,
 * is wrapped in a RetKaraokeEffect and posted to a Handler. The handler stores support flags and
 * parameters, then either switches tabs or passes the reply to the current child.
 * mJudgeKaraokeEffect and mOperationResourceId carry the pending operation from request to reply,
 * and the last-known parameter values and value maps are shared with each child through the
 * listener set in setKaraokeEffectListener.
 */
package com.zennolor.avc.diga.maxjuke.menu.karaoke;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.WaitDialogFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetKaraokeEffect;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;

public class KaraokeEffectFragment extends MaxFragment implements
		View.OnClickListener {

	/**
	 * Passed as the first argument to every MyLog call here; it is static and not final, so
	 * changing it affects all instances.
	 */
	protected static boolean DEBUG = true;
	private static final String TAG = "KaraokeEffectFragment";

	/**
	 * Sentinel id meaning no particular tab: requestGetKaraokeEffect treats it as a plain status
	 * read, changeFragment maps it to the current-settings tab, and setParameter updates all six
	 * parameters with it because it matches none of the excluded button ids.
	 */
	private static final int START_OPERATAION = -1;

	/**
	 * Tag shared by both not-supported alerts; onClickAlertDialogPositive compares against it to
	 * fall back to the current-settings tab.
	 */
	protected static final String TAG_GET_KARAOKE_EFFECT_NOT_SUPPORTED_DIALOG = "KaraokeStatus_NotSupported";
	/**
	 * Tag under which the wait dialog is shown while a GetKaraokeEffect reply is pending.
	 */
	public static final String TAG_GET_KARAOKE_EFFECT_STATUS_WAIT_DIALOG = "WaittoGetKaraokeEffectStatus";

	private Button mCurrentSettingsButton;
	private Button mVolcalChangeButton;
	private Button mEchoButton;
	private Button mKeyControlButton;
	private Button mTempoButton;
	private Button mBgmButton;
	private Button mMicEqButton;

	private Handler mHandler;

	/**
	 * Kind of operation that the next reply should complete; the handler resets it to NOP after
	 * each reply with message code 164.
	 */
	private enum receiveOperation {
		NOP, // 待ち合わせ状態
		ONLY_GET_KARAOKE_EFFECT, // Get状態を取得するのみの操作
		ALL_EFFECT_OFF, // エフェクトオフ設定操作
		SELECT_TAB, // タブの切り替え操作
		EACH_PARAMETER_CHANGE, // 各タブでのパラメーター変更操作
	}

	/**
	 * Set before a request is sent and read by the handler when the reply arrives.
	 * requestGetKaraokeEffect only overwrites it while it is NOP, so SELECT_TAB or ALL_EFFECT_OFF
	 * set by a caller survives that call.
	 */
	private receiveOperation mJudgeKaraokeEffect = receiveOperation.NOP;
	/**
	 * View id of the most recent request target; handlerMessageAction passes it to changeFragment,
	 * and dispDialogNotSupported reads it to decide whether the status-2 check applies.
	 */
	protected int mOperationResourceId = START_OPERATAION;

	/**
	 * Each map is filled once in mappingAllItem; its key set is the range of accepted values, and
	 * the setLast... methods ignore any value that is not a key.
	 */
	private HashMap<Integer, int[]> mMapKaraokeEffect = new HashMap<Integer, int[]>();
	private HashMap<Integer, int[]> mMapVocalCancel = new HashMap<Integer, int[]>();
	private HashMap<Integer, int[]> mMapEcho = new HashMap<Integer, int[]>();
	private HashMap<Integer, int[]> mMapKeyControl = new HashMap<Integer, int[]>();
	private HashMap<Integer, int[]> mMapTempo = new HashMap<Integer, int[]>();
	private HashMap<Integer, int[]> mMapBgm = new HashMap<Integer, int[]>();
	private HashMap<Integer,int[]>mMapMicEq = new HashMap<Integer,int[]>();

	private WaitDialogFragment mGetKaraokeEffectReceiveWaitDialog;
	protected AlertDialogFragment mAlertGetKaraokeEffectDialog;

	/**
	 * Child currently in the container; it receives replies while the operation is
	 * EACH_PARAMETER_CHANGE.
	 */
	private KaraokeEffectBaseFragment mSelectFragment;

	/**
	 * Two-byte payload that sendRemoconCode sends with COMMAND_ID_NotifyRemconCode during
	 * all-effects-off.
	 */
	private static final byte[] KARAOKE_EFFECT_REMOCON_CODE_TABLE = { 0x01,
			0x52,};

	/**
	 * After onCreateView this holds only 1 or 2, because setLastKaraokeEffect rejects other
	 * values; status 2 triggers the generic not-supported dialog and a full reset in
	 * setEachDefaultParameter.
	 */
	private int mLastKaraokeEffectStatus;
	/**
	 * Per-effect support flags from the latest reply; all start true in onCreateView, so every tab
	 * can be tried before the first reply.
	 */
	private boolean mIsSupportVocalCancel;
	private boolean mIsSupportEcho;
	private boolean mIsSupportKeyControl;
	private boolean mIsSupportTempo;
	private boolean mIsSupportBgm;
	private boolean mIsSupportMicEq;

	/**
	 * Last known value of each parameter, read by children through the listener getters; each is
	 * either a key of its map or its default.
	 */
	private int mLastVocalCancel;
	private int mLastEchoParam;
	private int mLastKeyControlParam;
	private int mLastTempoParam;
	private int mLastBgm;
	private int mLastMicEq;

	protected MaxApplication mMaxApplication;

	/**
	 * Each default is itself a key of the matching map, e.g. key control 6 within 0..12 and tempo
	 * 2 within 0..4, so a reset leaves a value the children can look up.
	 */
	protected static final int VOCAL_CANCEL_DEFAULT = 0;
	protected static final int ECHO_DEFAULT = 0;
	protected static final int KEY_CONTROL_DEFAULT = 6;
	protected static final int TEMPO_DEFAULT = 2;
	protected static final int BGM_DEFAULT = 0;
	protected static final int MIC_EQ_DEFAULT = 0;


	/**
	 * Builds the tab row and resets cached state to status 1, with all effects supported and
	 * default parameters. It shows CurrentSettingsFragment in the container and creates the
	 * Handler that processes replies. No request is sent here; onResume does that.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_karaoke_effect_top,
				container, false);

		mCurrentSettingsButton = (Button) view
				.findViewById(R.id.KaraokeEffectCurrentSettingsButton);
		mCurrentSettingsButton.setOnClickListener(this);

		mVolcalChangeButton = (Button) view
				.findViewById(R.id.KaraokeEffectVocalCancelButton);
		mVolcalChangeButton.setOnClickListener(this);

		mEchoButton = (Button) view.findViewById(R.id.KaraokeEffectEchoButton);
		mEchoButton.setOnClickListener(this);

		mKeyControlButton = (Button) view
				.findViewById(R.id.KaraokeEffectKeyControlButton);
		mKeyControlButton.setOnClickListener(this);

		mTempoButton = (Button) view
				.findViewById(R.id.KaraokeEffectTempoButton);
		mTempoButton.setOnClickListener(this);

		mBgmButton = (Button) view.findViewById(R.id.KaraokeEffectBgmButton);
		mBgmButton.setOnClickListener(this);

		mMicEqButton = (Button) view
				.findViewById(R.id.KaraokeEffectMicEqButton);
		mMicEqButton.setOnClickListener(this);

		// Assume status 1 and full support until the first reply overwrites these.
		mLastKaraokeEffectStatus = 1;
		mIsSupportVocalCancel = true;
		mIsSupportEcho = true;
		mIsSupportKeyControl = true;
		mIsSupportTempo = true;
		mIsSupportBgm = true;
		mIsSupportMicEq = true;

		setDefaultParameter();

		// The first child is added to the container here; later switches replace it in
		// changeFragment.
		mCurrentSettingsButton.setSelected(true);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		CurrentSettingsFragment currentSettingsFragment = new CurrentSettingsFragment();
		fragmentTransaction.add(R.id.KaraokeEffectContainer,
				currentSettingsFragment);
		fragmentTransaction.commit();
		// Wire the child to this fragment's shared state right after creating it, so it can read
		// parameters and maps.
		setKaraokeEffectListener(currentSettingsFragment);
		// 全エフェクトオフボタン
		Button allEffectsOffButton = (Button) view
				.findViewById(R.id.AllEffectsOffButton);
		// Keeps the all-off button label's case on API 21 and above.
		if(Build.VERSION.SDK_INT >= 21){
			allEffectsOffButton.setAllCaps(false);
		}
		allEffectsOffButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In demonstration mode no request is sent: parameters reset locally and
						// the view returns to current settings.
						if (mMaxApplication.isDemonstration()) {
							setDefaultParameter();
							changeFragment(R.id.KaraokeEffectCurrentSettingsButton);
						} else {
							// The operation is marked before requesting, so the reply sends the
							// remote code and resets parameters unless the status is 2.
							mOperationResourceId = R.id.AllEffectsOffButton;
							mJudgeKaraokeEffect = receiveOperation.ALL_EFFECT_OFF;
							requestGetKaraokeEffect(R.id.AllEffectsOffButton);
						}
					}
				});

		// Maps must be filled before any reply reaches the setLast... methods, which test values
		// against their keys.
		mappingAllItem();

		// Created on the thread that runs onCreateView, so handleMessage runs there even when the
		// Bluetooth listener delivers data on another thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Drops replies that arrive after the fragment has left its activity, since the
				// handling below shows dialogs and commits fragment transactions.
				if (getActivity() == null){
					return;
				}
				// Only message code 164, taken from the second byte of the received data, is
				// handled; other codes are dropped and leave the pending operation as it was.
				if (msg.what == 164){
					RetKaraokeEffect retKaraokeEffectData = (RetKaraokeEffect) msg.obj;
					setSuppotedStatus(retKaraokeEffectData);
					// Status and support flags are already stored at this point, so both the child
					// and handlerMessageAction see the new values.
					if (mJudgeKaraokeEffect == receiveOperation.EACH_PARAMETER_CHANGE){
						// UIに反映させるのは各フラグメント
						mSelectFragment.handlerMessageAction(retKaraokeEffectData);
					} else {
						handlerMessageAction(retKaraokeEffectData);
					}
					// Cleared after every handled reply, so the next requestGetKaraokeEffect call
					// can choose a new operation.
					mJudgeKaraokeEffect = receiveOperation.NOP;
				}
			}
		};

		return view;
	}

	/**
	 * 各エフェクトのサポート状態を取得
	 * @param retKaraokeEffectData
	 */
	private void setSuppotedStatus(RetKaraokeEffect retKaraokeEffectData) {

		// エフェクトのオンオフ状態を保持
		setLastKaraokeEffect(retKaraokeEffectData.getKaraokeEffect());

		// 各エフェクトのサポート状態を保持
		mIsSupportVocalCancel = retKaraokeEffectData.isEnableVocalCancel();
		mIsSupportEcho = retKaraokeEffectData.isEnableEcho();
		mIsSupportKeyControl = retKaraokeEffectData.isEnableKeyControl();
		mIsSupportTempo = retKaraokeEffectData.isEnableTempo();
		mIsSupportBgm = retKaraokeEffectData.isEnableBgm();
		mIsSupportMicEq = retKaraokeEffectData.isEnableMicEq();

	}

	/**
	 * Resets all six parameters to their defaults; used by both all-off paths and by
	 * setEachDefaultParameter when the status is 2.
	 */
	protected void setDefaultParameter() {
		mLastVocalCancel = VOCAL_CANCEL_DEFAULT;
		mLastEchoParam = ECHO_DEFAULT;
		mLastKeyControlParam = KEY_CONTROL_DEFAULT;
		mLastTempoParam = TEMPO_DEFAULT;
		mLastBgm = BGM_DEFAULT;
		mLastMicEq = MIC_EQ_DEFAULT;
	}

	/**
	 * Handles a reply for every operation except EACH_PARAMETER_CHANGE. All parameters are stored
	 * first, and the method then acts only if the status is 1 or 2. ONLY_GET_KARAOKE_EFFECT just
	 * shows the target tab, and SELECT_TAB may stop at a not-supported dialog. ALL_EFFECT_OFF may
	 * stop at the status-2 dialog; otherwise it sends the remote code and resets parameters before
	 * switching. Any other status leaves the tab unchanged.
	 */
	protected synchronized void handlerMessageAction(RetKaraokeEffect data) {

		MyLog.e(DEBUG, TAG, "handlerMessageAction(0)");

		// データ保持
		setParameter(data, START_OPERATAION);

		int karaokeEffectStatus = data.getKaraokeEffect();
		MyLog.d(DEBUG,TAG,"handlerMessageAction(): " + karaokeEffectStatus);
		if (mMapKaraokeEffect.containsKey(karaokeEffectStatus)) {
			//Fragment切り替え処理
			MyLog.e(DEBUG, TAG, "handlerMessageAction(1)");

			if (mJudgeKaraokeEffect != receiveOperation.ONLY_GET_KARAOKE_EFFECT){

				if (mJudgeKaraokeEffect == receiveOperation.SELECT_TAB) {
					if (dispDialogNotSupported(mOperationResourceId)){
						return;
					}
				} else if (mJudgeKaraokeEffect == receiveOperation.ALL_EFFECT_OFF) {
					if (dispDialogKaraokeStatus_NotSupported()) {
						return;
					}
					MyLog.e(DEBUG, TAG, "handlerMessageAction(3)");
					// Send the code, then reset the cached values to match, then changeFragment
					// shows current settings through its AllEffectsOffButton case.
					sendRemoconCode();
					setDefaultParameter();

				}
			}
			changeFragment(mOperationResourceId);
		}
	}

	/**
	 * Shows the generic not-supported alert and returns true when the last status is 2; otherwise
	 * returns false with no UI change.
	 */
	private boolean dispDialogKaraokeStatus_NotSupported() {

		if (mLastKaraokeEffectStatus == 2){
			mAlertGetKaraokeEffectDialog = AlertDialogFragment.newInstance(null,
					getString(R.string.ms_C_1_1_dialog_karaoke_effect_not_supported), 0,
					this);
			mAlertGetKaraokeEffectDialog.show(getFragmentManager(), TAG_GET_KARAOKE_EFFECT_NOT_SUPPORTED_DIALOG);
			return true;
		}

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// requestGetKaraokeEffect and both click handlers read mMaxApplication, so they depend on
		// this assignment; onResume, which sends the first request, comes later in the lifecycle.
		mMaxApplication = (MaxApplication) getActivity().getApplication();

		super.onActivityCreated(savedInstanceState);

		// Registers the SPP listener that feeds receiveKaraokeEffect; without a service, no
		// replies reach this fragment.
		if (mBluetoothManagerService != null) {
			mBluetoothManagerService
					.setMaxSppProtocolKaraokeEffectListener(maxSppProtocolKaraokeEffectListener);
		}

		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);

		updateTitleBar(getString(R.string.ms_1_11_karaoke_effect));

	}

	/**
	 * Each resume clears any pending operation and reads the status with the sentinel id, so the
	 * reply is handled as ONLY_GET_KARAOKE_EFFECT and the current-settings tab is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mJudgeKaraokeEffect = receiveOperation.NOP;
		requestGetKaraokeEffect(START_OPERATAION);
	}

	/**
	 * Clicks that checkChangeFragment rejects do nothing. Demonstration mode switches at once;
	 * otherwise the switch waits for the reply, with SELECT_TAB set so that support is checked
	 * first.
	 */
	@Override
	public void onClick(View v) {
		if (checkChangeFragment(v.getId())) {
			if (mMaxApplication.isDemonstration()) {
				changeFragment(v.getId());
			} else {
				mJudgeKaraokeEffect = receiveOperation.SELECT_TAB;
				requestGetKaraokeEffect(v.getId());
			}
		}
	}

	/**
	 * Returns false for the tab that is already selected and for any unknown id, so re-clicking
	 * the active tab sends no request; AllEffectsOffButton always passes.
	 */
	private boolean checkChangeFragment(int viewId) {

		switch (viewId) {
		case R.id.AllEffectsOffButton: {
		}
			break;
		case R.id.KaraokeEffectCurrentSettingsButton: {
			if (mCurrentSettingsButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectVocalCancelButton: {
			if (mVolcalChangeButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectEchoButton: {
			if (mEchoButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectKeyControlButton: {
			if (mKeyControlButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectTempoButton: {
			if (mTempoButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectBgmButton: {
			if (mBgmButton.isSelected()) {
				return false;
			}
		}
			break;
		case R.id.KaraokeEffectMicEqButton: {
			if (mMicEqButton.isSelected()) {
				return false;
			}
		}
		break;
		default: {
			return false;
		}
		}

		return true;
	}

	/**
	 * Shows the child for viewId and leaves only its tab button selected; the sentinel, all-off
	 * and current-settings ids all lead to CurrentSettingsFragment. An unknown id returns before
	 * any button or fragment changes, and each call creates a new child instance.
	 */
	private void changeFragment(int viewId) {

		KaraokeEffectBaseFragment selectFragment = null;
		Button selectButton = null;

		switch (viewId) {
		case START_OPERATAION:
		case R.id.AllEffectsOffButton:
		case R.id.KaraokeEffectCurrentSettingsButton: {
			selectFragment = new CurrentSettingsFragment();
			selectButton = mCurrentSettingsButton;
		}
			break;
		case R.id.KaraokeEffectVocalCancelButton: {
			selectFragment = new VocalCancelFragment();
			selectButton = mVolcalChangeButton;
		}
			break;
		case R.id.KaraokeEffectEchoButton: {
			selectFragment = new EchoFragment();
			selectButton = mEchoButton;
		}
			break;
		case R.id.KaraokeEffectKeyControlButton: {
			selectFragment = new KeyControlFragment();
			selectButton = mKeyControlButton;
		}
			break;
		case R.id.KaraokeEffectTempoButton: {
			selectFragment = new TempoFragment();
			selectButton = mTempoButton;
		}
			break;
		case R.id.KaraokeEffectBgmButton: {
			selectFragment = new BgmFragment();
			selectButton = mBgmButton;
		}
			break;
		case R.id.KaraokeEffectMicEqButton: {
			selectFragment = new MicEqFragment();
			selectButton = mMicEqButton;
		}
		break;
		default: {
			return;
		}
		}

		// ボタン状態変更
		mCurrentSettingsButton.setSelected(false);
		mVolcalChangeButton.setSelected(false);
		mEchoButton.setSelected(false);
		mKeyControlButton.setSelected(false);
		mTempoButton.setSelected(false);
		mBgmButton.setSelected(false);
		mMicEqButton.setSelected(false);
		// Clearing all seven buttons first leaves a single selected button, which
		// checkChangeFragment relies on.
		selectButton.setSelected(true);

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.KaraokeEffectContainer,
				selectFragment);
		fragmentTransaction.commit();
		// Re-wire after replace, so mSelectFragment always points at the child now in the
		// container.
		setKaraokeEffectListener(selectFragment);
	}

	/**
	 * Accepts only keys of mMapKaraokeEffect (1 or 2); e.g. a reply with status 3 keeps the
	 * previous value.
	 */
	private void setLastKaraokeEffect(int data) {

		if (mMapKaraokeEffect.containsKey(data)) {

			mLastKaraokeEffectStatus = data;
		}

	}

	/**
	 * Same guard in each setter below: vocal cancel accepts 0..6, echo 0..4, key control 0..12,
	 * tempo 0..4, BGM 0..3, mic EQ 0..1; e.g. vocal cancel 7 is ignored and the old value kept.
	 */
	private void setLastVocalCancel(int data) {

		if (mMapVocalCancel.containsKey(data)) {

			mLastVocalCancel = data;
		}
	}

	private void setLastEcho(int data) {

		if (mMapEcho.containsKey(data)) {

			mLastEchoParam = data;
		}
	}

	private void setLastKeyControl(int data) {

		if (mMapKeyControl.containsKey(data)) {

			mLastKeyControlParam = data;
		}
	}

	private void setLastTempo(int data) {

		if (mMapTempo.containsKey(data)) {

			mLastTempoParam = data;
		}
	}

	private void setLastBgm(int data) {

		if (mMapBgm.containsKey(data)) {

			mLastBgm = data;
		}
	}

	public void setLastMicEq(int data) {
		if (mMapMicEq.containsKey(data)) {

			mLastMicEq = data;
		}
	}

	/**
	 * カラオケエフェクトのステータスを取得
	 * ・エフェクト選択タブのクリック
	 * ・Fragmentの表示
	 */
	public void requestGetKaraokeEffect(int viewId) {
		MyLog.d(DEBUG,TAG,"requestGetKaraokeEffect(0) : " + viewId);
		// Does nothing in demonstration mode, leaving mOperationResourceId and the operation
		// untouched.
		if (!mMaxApplication.isDemonstration()) {
			mOperationResourceId = viewId;

			// With no operation pending, the sentinel means a plain read and any tab id means a
			// child's parameter change; a caller that set SELECT_TAB or ALL_EFFECT_OFF beforehand
			// keeps its value.
			if (viewId == START_OPERATAION){
				if (mJudgeKaraokeEffect == receiveOperation.NOP) {
					mJudgeKaraokeEffect = receiveOperation.ONLY_GET_KARAOKE_EFFECT;
				}
			} else {
				if (mJudgeKaraokeEffect == receiveOperation.NOP) {
					MyLog.d(DEBUG,TAG,"requestGetKaraokeEffect(o)");
					mJudgeKaraokeEffect = receiveOperation.EACH_PARAMETER_CHANGE;
				}
			}
			// The wait dialog is shown before sending; receiveKaraokeEffect or a Bluetooth status
			// change dismisses it.
			dispGetKaraokeEffectReceiveWaitDialog();
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetKaraokeEffect, null);
		}
	}

	/**
	 * Dismisses any earlier wait dialog first, so at most one is tracked; 15000L and the target
	 * fragment are passed to WaitDialogFragment unchanged.
	 */
	public void dispGetKaraokeEffectReceiveWaitDialog() {
		dismissGetKaraokeEffectReceiveWaitDialog();
		mGetKaraokeEffectReceiveWaitDialog = WaitDialogFragment.newInstance(
				false, 15000L, getTargetFragment());
		mGetKaraokeEffectReceiveWaitDialog.show(getFragmentManager(),
				TAG_GET_KARAOKE_EFFECT_STATUS_WAIT_DIALOG);
	}

	/**
	 * The reference is cleared after dismissing, so repeated calls do nothing.
	 */
	public void dismissGetKaraokeEffectReceiveWaitDialog() {
		MyLog.d(DEBUG, TAG, "dismissGetKaraokeEffectReceiveWaitDialog(0)");

		if (mGetKaraokeEffectReceiveWaitDialog != null) {
			MyLog.d(DEBUG, TAG, "dismissGetKaraokeEffectReceiveWaitDialog(1)");
			mGetKaraokeEffectReceiveWaitDialog.dismiss();
			mGetKaraokeEffectReceiveWaitDialog = null;
		}

	}

	/**
	 * 各チェリーピッカーの取得値を設定
	 * @param data
	 */
	public void setParameter(RetKaraokeEffect data, int viewId) {

		MyLog.d(DEBUG,TAG,"setParameter(0) :" + viewId);

		// The parameter of the tab named by viewId is left untouched and the others come from the
		// reply; e.g. the echo button id keeps mLastEchoParam while the other five update. With
		// the sentinel, all six update through their range-checked setters.
		if (viewId != R.id.KaraokeEffectVocalCancelButton) {
			setLastVocalCancel(data.getVocalCancel());
		}
		if (viewId != R.id.KaraokeEffectEchoButton) {
			setLastEcho(data.getEcho());
		}
		if (viewId != R.id.KaraokeEffectKeyControlButton) {
			setLastKeyControl(data.getKeyControl());
		}
		if (viewId != R.id.KaraokeEffectTempoButton) {
			setLastTempo(data.getTempo());
		}
		if (viewId != R.id.KaraokeEffectBgmButton) {
			setLastBgm(data.getBgm());
		}
		if (viewId != R.id.KaraokeEffectMicEqButton) {
			setLastMicEq(data.getMicEq());
		}
	}

	/**
	 * Shows an alert and returns true when the target cannot be opened. The status-2 check uses
	 * mOperationResourceId, not resourceId, and is skipped for the current-settings tab. After
	 * that, resourceId picks one support flag, and ids without a case, such as current settings,
	 * count as supported.
	 */
	private boolean dispDialogNotSupported(int resourceId) {

		if (mOperationResourceId != R.id.KaraokeEffectCurrentSettingsButton){
			if (dispDialogKaraokeStatus_NotSupported()){
				return true;
			}
		}

		boolean isSupported = true;
		int messageId = 0;

		switch (resourceId) {
			case R.id.KaraokeEffectVocalCancelButton:{
				if (!mIsSupportVocalCancel) {
					messageId = R.string.ms_C_2_0_vocal_cancel;
					isSupported = false;
				}
			}
				break;
			case R.id.KaraokeEffectEchoButton:{
				if (!mIsSupportEcho) {
					messageId = R.string.ms_C_3_0_echo;
					isSupported = false;
				}
			}
				break;
			case R.id.KaraokeEffectKeyControlButton: {
				if (!mIsSupportKeyControl) {
					messageId = R.string.ms_C_4_0_key_control;
					isSupported = false;
				}
			}
			break;
			case R.id.KaraokeEffectTempoButton:{
				if (!mIsSupportTempo) {
					messageId = R.string.ms_C_5_0_tempo;
					isSupported = false;
				}
			}
				break;
			case R.id.KaraokeEffectBgmButton:{
				if (!mIsSupportBgm) {
					messageId = R.string.ms_C_6_0_bgm;
					isSupported = false;
				}
			}
				break;
			case R.id.KaraokeEffectMicEqButton: {
				if (!mIsSupportMicEq) {
					messageId = R.string.ms_C_7_0_mic_eq;
					isSupported = false;
				}
			}
				break;
		}
		if (!isSupported){
			// Alert text is the effect's name string followed by the shared not-supported suffix.
			String msg = getString(messageId) + getString(R.string.ms_C_1_1_dialog_not_supported);
			mAlertGetKaraokeEffectDialog = AlertDialogFragment.newInstance(null,
					msg, 0,
					this);
			mAlertGetKaraokeEffectDialog.show(getFragmentManager(), TAG_GET_KARAOKE_EFFECT_NOT_SUPPORTED_DIALOG);
			return true;
		}
		return false;
	}

	/**
	 * 通知
	 *
	 * @param data
	 *            カラオケエフェクト内容
	 */
	private void receiveKaraokeEffect(byte[] data) {

		// A null array is logged and ignored, and the wait dialog stays up.
		if (data == null) {
			MyLog.d(DEBUG, TAG, "receiveKaraokeEffect : invalid argument");
			return;
		}

		MyLog.d(DEBUG, TAG, "receiveKaraokeEffect(1)");

		dismissGetKaraokeEffectReceiveWaitDialog();

		RetKaraokeEffect retKaraokeEffect = new RetKaraokeEffect(data);

		// Message型式でハンドラへ通知
		int command = 0xff & data[1];
		// The second byte, masked to 0..255, becomes the Message code that the handler filters on,
		// so data needs at least two bytes.
		sendHandlerMessage(command, retKaraokeEffect);
	}

	/**
	 * Returns quietly if onCreateView has not created the handler yet; otherwise posts the reply
	 * so it is handled on the handler's thread.
	 */
	private synchronized void sendHandlerMessage(int command, Object data) {
		MyLog.d(DEBUG, TAG, "sendHandlerMessage()");
		if (mHandler == null) {
			return;
		}
		// Message型式でハンドラへ通知
		Message mess = new Message();
		mess.what = command;
		mess.obj = data;
		mHandler.sendMessage(mess);
	}

	/**
	 * Given to the Bluetooth service in onActivityCreated; forwards each received array to
	 * receiveKaraokeEffect.
	 */
	MaxBluetoothManagerService.IMaxSppProtocolKaraokeEffectListener maxSppProtocolKaraokeEffectListener = new MaxBluetoothManagerService.IMaxSppProtocolKaraokeEffectListener() {

		@Override
		public void retKaraokeEffect(byte[] daBytes) {
			MyLog.d(DEBUG, TAG, "retKaraokeEffect()");
			receiveKaraokeEffect(daBytes);
		}
	};

	/**
	 * Stores the child and gives it a listener for reading and writing this fragment's parameters,
	 * reading the value maps, showing support dialogs, requesting status and sending raw SPP
	 * commands. The getters return the same map objects this fragment holds.
	 */
	private void setKaraokeEffectListener(KaraokeEffectBaseFragment fragment) {

		mSelectFragment = fragment;
		mSelectFragment
				.setKaraokeEffectControlListener(new KaraokeEffectStatusListener() {

					@Override
					public void setLastVocalCancel(int data) {
						// Child writes go through the same range checks as replies.
						KaraokeEffectFragment.this.setLastVocalCancel(data);
					}

					@Override
					public void setLastEcho(int data) {
						KaraokeEffectFragment.this.setLastEcho(data);
					}

					@Override
					public void setLastKeyControl(int data) {
						KaraokeEffectFragment.this.setLastKeyControl(data);
					}

					@Override
					public void setLastTempo(int data) {
						KaraokeEffectFragment.this.setLastTempo(data);
					}

					@Override
					public void setLastBgm(int data) {
						KaraokeEffectFragment.this.setLastBgm(data);
					}

					@Override
					public void setLastMicEq(int data) {
						KaraokeEffectFragment.this.setLastMicEq(data);
					}

					@Override
					public int getLastVocalCancel() {
						return mLastVocalCancel;
					}

					@Override
					public int getLastEcho() {
						return mLastEchoParam;
					}

					@Override
					public int getLastKeyControl() {
						return mLastKeyControlParam;
					}

					@Override
					public int getLastTempo() {
						return mLastTempoParam;
					}

					@Override
					public int getLastBgm() {
						return mLastBgm;
					}

					@Override
					public int getLastMicEq() {
						return mLastMicEq;
					}

					@Override
					public HashMap<Integer, int[]> getMapVocalCancel() {
						return mMapVocalCancel;
					}

					@Override
					public HashMap<Integer, int[]> getMapEcho() {
						return mMapEcho;
					}

					@Override
					public HashMap<Integer, int[]> getMapKeyControl() {
						return mMapKeyControl;
					}

					@Override
					public HashMap<Integer, int[]> getMapTempo() {
						return mMapTempo;
					}

					@Override
					public HashMap<Integer, int[]> getMapBgm() {
						return mMapBgm;
					}

					@Override
					public HashMap<Integer, int[]> getMapMicEq() {
						return mMapMicEq;
					}

					@Override
					public boolean dispDialogNotSupported(int resourceId) {
						return KaraokeEffectFragment.this.dispDialogNotSupported(resourceId);
					}

					@Override
					public void requestGetKaraokeEffect(int viewId) {
						KaraokeEffectFragment.this.requestGetKaraokeEffect(viewId);
					}

					@Override
					public void setEachDefaultParameter() {
						// With status 2 every parameter returns to its default; otherwise only
						// unsupported effects are reset, and supported ones keep their last
						// values.
						if (KaraokeEffectFragment.this.mLastKaraokeEffectStatus == 2){
							KaraokeEffectFragment.this.setDefaultParameter();
						} else {
							if (!mIsSupportVocalCancel){
								mLastVocalCancel = VOCAL_CANCEL_DEFAULT;
							}
							if (!mIsSupportEcho){
								mLastEchoParam = ECHO_DEFAULT;
							}
							if (!mIsSupportKeyControl){
								mLastKeyControlParam = KEY_CONTROL_DEFAULT;
							}
							if (!mIsSupportTempo){
								mLastTempoParam = TEMPO_DEFAULT;
							}
							if (!mIsSupportBgm){
								mLastBgm = BGM_DEFAULT;
							}
							if (!mIsSupportMicEq){
								mLastMicEq = MIC_EQ_DEFAULT;
							}
						}
					}

					@Override
					public void sendByteSpp(int command, byte[] data) {
						// Sends through the service directly, with no wait dialog or pending
						// operation.
						mBluetoothManagerService.sendByteSpp(command, data);
						}
				});
	}

	/**
	 * カラオケエフェクトレベル設定情報
	 */
	private void mappingAllItem() {

		// カラオケエフェクト情報
		mMapKaraokeEffect.put(1, new int[] { 0, 1 });// DATA: KARAOKE EFFECT
														// ON
		mMapKaraokeEffect.put(2, new int[] { 0, 2 });// DATA: KARAOKE EFFECT
														// OFF

		// BUTTON: ボーカルキャンセル
		mMapVocalCancel.put(0, new int[] { R.string.ms_C_2_1_off,
				R.id.vocal_cancel_button1 });
		// Vocal cancel, BGM and mic EQ values map to {label string, button id} pairs, so a child
		// can find the button and text for a value.
		mMapVocalCancel.put(1, new int[] { R.string.ms_C_2_1_vocal_cancel1,
				R.id.vocal_cancel_button2 });
		mMapVocalCancel.put(2, new int[] { R.string.ms_C_2_1_vocal_cancel2,
				R.id.vocal_cancel_button3 });
		mMapVocalCancel.put(3, new int[] { R.string.ms_C_2_1_vocal_cancel3,
				R.id.vocal_cancel_button4 });
		mMapVocalCancel.put(4, new int[] { R.string.ms_C_2_1_l,
				R.id.vocal_cancel_button5 });
		mMapVocalCancel.put(5, new int[] { R.string.ms_C_2_1_r,
				R.id.vocal_cancel_button6 });
		mMapVocalCancel.put(6, new int[] { R.string.ms_C_2_1_lr,
				R.id.vocal_cancel_button7 });

		// BUTTON: エコーレベル
		mMapEcho.put(0, new int[] { 0, 0 });
		// Echo steps map to {step, step × 20}, e.g. 3 -> {3, 60}.
		mMapEcho.put(1, new int[] { 1, 20 });
		mMapEcho.put(2, new int[] { 2, 40 });
		mMapEcho.put(3, new int[] { 3, 60 });
		mMapEcho.put(4, new int[] { 4, 80 });

		// BUTTON: キーコントロール
		mMapKeyControl.put(0, new int[] { 0, 0 });
		// Key control steps map to {step, step × 10}, e.g. 12 -> {12, 120}.
		mMapKeyControl.put(1, new int[] { 1, 10 });
		mMapKeyControl.put(2, new int[] { 2, 20 });
		mMapKeyControl.put(3, new int[] { 3, 30 });
		mMapKeyControl.put(4, new int[] { 4, 40 });
		mMapKeyControl.put(5, new int[] { 5, 50 });
		mMapKeyControl.put(6, new int[] { 6, 60 });
		mMapKeyControl.put(7, new int[] { 7, 70 });
		mMapKeyControl.put(8, new int[] { 8, 80 });
		mMapKeyControl.put(9, new int[] { 9, 90 });
		mMapKeyControl.put(10, new int[] { 10, 100 });
		mMapKeyControl.put(11, new int[] { 11, 110 });
		mMapKeyControl.put(12, new int[] { 12, 120 });

		// BUTTON: テンポ
		mMapTempo.put(0, new int[] { 0, 0 });
		// Tempo uses the same {step, step × 20} pattern as echo, e.g. 4 -> {4, 80}.
		mMapTempo.put(1, new int[] { 1, 20 });
		mMapTempo.put(2, new int[] { 2, 40 });
		mMapTempo.put(3, new int[] { 3, 60 });
		mMapTempo.put(4, new int[] { 4, 80 });

		// BUTTON: BGM
		mMapBgm.put(0, new int[] { R.string.ms_C_6_1_off, R.id.bgm_button1 });
		mMapBgm.put(1, new int[] { R.string.ms_C_6_1_bgm1, R.id.bgm_button2 });
		mMapBgm.put(2, new int[] { R.string.ms_C_6_1_bgm2, R.id.bgm_button3 });
		mMapBgm.put(3, new int[] { R.string.ms_C_6_1_bgm3, R.id.bgm_button4 });

		// BUTTON:Mic EQ
		mMapMicEq.put(0, new int[] {R.string.ms_C_7_1_singing, R.id.mic_eq_button1});
		mMapMicEq.put(1, new int[] {R.string.ms_C_7_1_speech, R.id.mic_eq_button2});

	}

	/**
	 * Closes any open not-supported alert and unregisters the action listener added in
	 * onActivityCreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissKaraokeEffectAlertDialog();
		((MainActivity) getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	/**
	 * For the not-supported tag, closes the alert and returns to the current-settings tab, since
	 * the requested tab was not opened; other tags go to MaxFragment.
	 */
	@Override
	public void onClickAlertDialogPositive(String tag) {

		if (tag.equals(TAG_GET_KARAOKE_EFFECT_NOT_SUPPORTED_DIALOG)){
			dismissKaraokeEffectAlertDialog();
			changeFragment(R.id.KaraokeEffectCurrentSettingsButton);
		} else {
			super.onClickAlertDialogPositive(tag);
		}
	}

	/**
	 * Copies both bytes of KARAOKE_EFFECT_REMOCON_CODE_TABLE into a new array and sends it; only
	 * the ALL_EFFECT_OFF reply path calls this.
	 */
	private void sendRemoconCode() {
		MyLog.d(DEBUG, TAG, "sendRemoconCode(-->)");
		byte[] data = new byte[2];
		data[0] = KARAOKE_EFFECT_REMOCON_CODE_TABLE[0];
		data[1] = KARAOKE_EFFECT_REMOCON_CODE_TABLE[1];
		mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, data);
	}

	/**
	 * Any Bluetooth status change closes a pending wait dialog after MaxFragment's own handling.
	 */
	@Override
	protected void receiveBluetoothStatusChanged(int status,
												 BluetoothDevice connectedDevice) {
		MyLog.e(DEBUG, TAG, "receiveBluetoothStatusChanged()");
		super.receiveBluetoothStatusChanged(status, connectedDevice);
		dismissGetKaraokeEffectReceiveWaitDialog();
	}

	private void dismissKaraokeEffectAlertDialog(){
		if (mAlertGetKaraokeEffectDialog != null) {
			mAlertGetKaraokeEffectDialog.dismiss();
			mAlertGetKaraokeEffectDialog = null;
		}
	}

	/**
	 * Negative button presses take no action on this screen.
	 */
	@Override
	public void onClickAlertDialogNegative(String tag) {
	}
}
