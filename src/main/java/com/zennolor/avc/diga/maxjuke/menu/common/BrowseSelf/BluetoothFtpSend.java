/*
 * Sends the selected entries of a MaxFtpDataContainer to the activity's target Bluetooth device
 * and reports a single status to a BluetoothFtpSendListener when the run ends. startFtpSend
 * filters and checks the selection and shows a horizontal progress dialog. It then either runs a
 * timed simulation thread in demonstration mode, or drives a command chain: initialize, an SPP
 * start command carrying the item count, a push of the item ids, and end process. Before each
 * step, executeCommand records which command follows on success and which on failure. The FTP API
 * callbacks, the SPP reply listeners and the timeouts pick one of these, until COMMAND_UNKNOWN
 * calls endFtpSend, which passes mErrorCode to the listener.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothFtpApi;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFtpErrorMsgData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetFtpStartErrorMsgData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives the FTP API results through the observer callbacks below, each of which advances the
 * command chain.
 */
public class BluetoothFtpSend
implements MaxBluetoothFtpApi.MaxBluetoothFtpApiObserver
{
	private static final boolean DEBUG = false;
	private static final String TAG = "BluetoothFtpSend";

	/**
	 * Status values handed to onBluetoothFtpSendFinished: zero is success and every failure code
	 * is negative.
	 */
	public static final int STATUS_SUCCESS					= 0; 

	public static final int STATUS_USER_CANCEL				= -1;
	public static final int STATUS_ERROR_PARAM				= -2;
	public static final int STATUS_ERROR_COUNT_UNDER_ZERO	= -3;
	public static final int STATUS_ERROR_COUNT_OVER_MAX		= -4;
	public static final int STATUS_ERROR_SIZE_OVER			= -5;
	public static final int STATUS_ERROR_SERVER_BUSY		= -6;
	public static final int STATUS_ERROR_FTP_SEND			= -7;
	public static final int STATUS_ERROR_WRONGSELECTOR		= -8;
	public static final int STATUS_ERROR_DESTINATION_ERROR  = -9;
	public static final int STATUS_ERROR_IN_RECORDING_PROGRESS = -10;
	public static final int STATUS_ERROR_JUKEBOX_REQUEST_FULL_ERROR = -11;
	public static final int STATUS_ERROR_FTP_NOT_SUPPORTED = -12;
	public static final int STATUS_ERROR_TRANSFER_ERROR = -13;
	public static final int STATUS_ERROR_NOT_SUPPORTED		= -999; 
	
	/**
	 * Steps understood by executeCommand; a normal run goes INITIALIZE, START, PUSH_CONTENTS,
	 * END_PROCESS, and UNKNOWN means finish and report.
	 */
	private static final int COMMAND_UNKNOWN = 0;
	private static final int COMMAND_FTP_INITIALIZE = 1;
	private static final int COMMAND_FTP_END_PROCESS = 2;
	private static final int COMMAND_FTP_START = 3;
	private static final int COMMAND_PUSH_CONTENTS = 4;
	private static final int COMMAND_CANCEL  = 5;
	
	/**
	 * Divisor from bytes to progress units, so that byte totals fit the int range of the dialog;
	 * 2,500,000 bytes gives a maximum of 2500.
	 */
	private static final int PROGRESS_CONFFICIENT_VALUE = 1000;
	/**
	 * Song limit on the destination: with 7990 songs already present, preCheckSendData accepts at
	 * most 10 selected items.
	 */
	private static final int MAX_CONTENT_COUNT = 8000;
	private BluetoothFtpSendListener mListener = null;
	private MainActivity mActivity;
	/**
	 * Each timeout handler is non-null only while an SPP reply is awaited; the reply listener or
	 * the timeout callback cancels it and nulls it.
	 */
	private Handler mStartCommandTimeoutHandler = null;
	private Handler mErrorCommandTimeoutHandler = null;	
	
	private static final int TIMEOUT_START_COMMAND = 15000;
	private static final int TIMEOUT_ERROR_COMMAND = 15000;
	/**
	 * Successor commands, rewritten by executeCommand before each step and read by the callbacks
	 * that finish that step.
	 */
	private int mNextCommandSuccess = COMMAND_UNKNOWN;
	private int mNextCommandFail = COMMAND_UNKNOWN;

	private Context mContext;

	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mCancelDialog = null;
	private long mFtpDeviceMemorySize = 0; 
	private int mFtpDevceSongsCount = 0 ; 
	private int mTotalCount = 0;
	private long mTotalSize = 0;
	private String mMessage = null;
	/**
	 * Caller's container; entries that were sent have their selection cleared here.
	 */
	private MaxFtpDataContainer mOrgFtpSendData = null;
	/**
	 * Only the selected entries, rebuilt by preCheckSendData; mTargetData holds their ids in the
	 * same order, for pushContents.
	 */
	private MaxFtpDataContainer mTargetSendData = null;
	private ArrayList<Long> mTargetData = null;
	private MaxBluetoothFtpApi mMaxBluetoothFtpApi = null;
	private MaxBluetoothDevice mMaxBluetoothDevice = null;
	private MaxBluetoothManagerService mBluetoothManagerService = null;

	/**
	 * Outcome of the current run; it is reported by endFtpSend.
	 */
	private int mErrorCode = STATUS_SUCCESS;	

	private MaxApplication mAplication;
	private boolean isDemoMode = false;
	private Thread mDemoThread = null;
	/**
	 * Set by the cancel button, read by reopen to restore the cancelling dialog, cleared by
	 * endFtpSend.
	 */
	private boolean isCancelled = false;
	/**
	 * Created on the constructing thread; the demo thread posts its UI work through it.
	 */
	private Handler mDemoModeHandler = new Handler();

	public interface BluetoothFtpSendListener {
		
		public void onBluetoothFtpSendFinished(int status);
	}

	/**
	 * FTP送信クラスのコンストラクタ
	 * 
	 * @param activity
	 *            呼び出し元のアクティビティ
	 * @param listener
	 *            送信終了を通知するリスナー
	 */
	public BluetoothFtpSend(MainActivity activity, BluetoothFtpSendListener listener) {
		// The activity also serves as the Context for the dialogs and for the FTP API object.
		mActivity = activity;
		mContext = mActivity;		
		mListener = listener;
		mAplication = (MaxApplication) mActivity.getApplication();
		// The demonstration flag is read once here, so a change made after construction does not
		// affect this sender.
		isDemoMode = mAplication.isDemonstration();
		mMaxBluetoothDevice = activity.getTargetDevice();
		mBluetoothManagerService = activity.getBluetoothManagerService();
	}
	
	public void reopen() {
		// Rebuilds the dialog that matches the current state: progress while a send runs,
		// otherwise the cancelling spinner if the user has cancelled.
		if (isFtpSending() == true) {
			showProgressDialog();
		}
		else if (isCancelled == true) {
			showCancelDialog();
		}
	}

	public void finish() {
		dismissProgressDialog();
		dismissCancelDialog();
	}
	
	/**
	 * Simulates a transfer on a background thread, with progress paced by sleeps and without any
	 * Bluetooth traffic. Cancellation arrives as an interrupt from onCancelled.
	 */
	protected void executeDemoMode() {
		mActivity.showPartsOnTitleBar(3);
		
		mDemoThread = new Thread(
				new Runnable() {
					private int mmStatus = STATUS_SUCCESS;

					@Override
					public void run() {
						long withinSize = 0;
						
						// 少し待ってからタイトルバーのプログレス表示を消す
						try { 
							// Short pause, then the title bar part is hidden through
							// mDemoModeHandler, because views must be touched on the UI thread.
							Thread.sleep(500); 
						} catch (InterruptedException e) {
						}
						
						mDemoModeHandler.post(
								new Runnable() {
									@Override
									public void run() {
										mActivity.hidePartsOnTitleBar(3);
									}
								}	
							);
						try {
							Thread.sleep(3000); 
							
							Iterator<Integer> keys = mTargetSendData.keySet().iterator();
							
							// 送信を模擬してプログレスを進める
							for ( Iterator<Integer> iterator = keys; iterator.hasNext(); ) {
								Integer key = iterator.next();
								MaxFtpDataContainer.FtpSelectInfo selectInfo = mTargetSendData.get(key);
								// A null entry counts as one byte, so its inner loop still runs
								// once.
								long size = 1;

								if (selectInfo != null) {
									size = selectInfo.getSize().intValue();
								}
								// One 4096-byte step every 100 ms: a size of 10000 gives ticks at
								// 0, 4096 and 8192, so progress is offset plus those values.
								for (long j = 0; j < size; j+=4096) {
									Thread.sleep(100); 
									if (j > size) {
										j = size;
									}
									onProgressUpdate(withinSize + j);
								}

								withinSize += size;
																
								if (selectInfo != null) {
									// Clears the selection in the caller's container, as
									// pushContentsFinished does for items that really were sent.
									selectInfo.setFtpSelect(false);
									mOrgFtpSendData.put(key, selectInfo);
								}
							}

						} catch (InterruptedException e) {
							// An interrupt from onCancelled ends the simulation here; user cancel
							// is reported after a further 2 s pause.
							mmStatus = STATUS_USER_CANCEL;
							MyLog.d(DEBUG,TAG, "executeDemoMode.Thread.run: Interrupted !");
							try { 
								Thread.sleep(2000); 
							} catch (InterruptedException ie) {
							}	
						}
						// Posted back to the UI thread; nulling mDemoThread there makes
						// isFtpSending false again.
						mDemoModeHandler.post(
								new Runnable() {
									@Override
									public void run() {
										
										mErrorCode = mmStatus;
										endFtpSend();
										mDemoThread = null;
									}
								}	
							);
					}
				}			
			);
		mDemoThread.start();
	}

	/**
	 * FTP送信中か判断します<br>
	 * FTP送信中の場合はtrueを、そうでない場合はfalseを返します
	 */
	public boolean isFtpSending() {
		// A run counts as active while the FTP API object exists (created in ftpConnect, nulled in
		// endFtpSend) or while the demo thread is set.
		boolean result = (mMaxBluetoothFtpApi != null) || (mDemoThread != null);
		
		MyLog.d(DEBUG,TAG, "isFtpSending: " + result);
		
		return result;
	}

	/**
	 * FTP送信を開始します
	 * 
	 * @param ftpSendData
	 *            送信候補のデータ
	 * @param ftpDeviceMemorySize
	 * 			  送信先の空き容量
	 * @param ftpDevceSongsCount
	 * 			  送信先の曲数
	 * @param message
	 *            プログレスダイアログに表示するメッセージ
	 */
	public void startFtpSend(MaxFtpDataContainer ftpSendData, long ftpDeviceMemorySize, int ftpDevceSongsCount, String message) {
		
		// A second request does not disturb the active run: it only makes sure the progress dialog
		// is visible and reports server busy to the listener.
		if (isFtpSending() == true) {
			if (mProgressDialog == null) {
				showProgressDialog();
			}
			
			// 現在送信中なのでサーバービジーにしてリターンする。
			mListener.onBluetoothFtpSendFinished(STATUS_ERROR_SERVER_BUSY);
			return;
		}

		mFtpDeviceMemorySize = ftpDeviceMemorySize;
		mFtpDevceSongsCount = ftpDevceSongsCount;
		mOrgFtpSendData = ftpSendData;
		mMessage = message;
		
		// On a failed check, endFtpSend reports the mErrorCode chosen by preCheckSendData; no
		// progress dialog has been shown yet.
		if (preCheckSendData(ftpSendData) != true) {
			endFtpSend();
			return;
		}
		
		showProgressDialog();

		if (isDemoMode) {
			executeDemoMode();
		}
		else {
			MyLog.d(DEBUG,TAG, "startFtpSend: ftpConnect");

			// Clears any failure successor left from an earlier run before the chain starts.
			mNextCommandFail = COMMAND_UNKNOWN;
			ftpConnect();
		}
	}
	
	/**
	 * Builds the target set and id list from the selected entries and totals their sizes. It
	 * returns false with mErrorCode set when nothing usable is selected or when the destination
	 * lacks room.
	 */
	private boolean preCheckSendData(MaxFtpDataContainer ftpSendData) {
		if (ftpSendData == null) {
			mErrorCode = STATUS_ERROR_NOT_SUPPORTED;	
			return false;
		}
		
		mTargetSendData = new MaxFtpDataContainer();

		mTargetData = new ArrayList<Long>();
		mTargetSendData.clear();
		mTotalSize = 0L;
		
		for ( Integer key : ftpSendData.keySet() ) {
			MaxFtpDataContainer.FtpSelectInfo selectInfo = ftpSendData.get(key);

			if ((selectInfo != null) && 
				(selectInfo.isFtpSelect() == true)) 
			{
				// FTP選択中のアイテムのみ
				mTargetSendData.put(key, selectInfo);
				mTargetData.add(selectInfo.getId());
				mTotalSize += selectInfo.getSize().intValue();
			}		
		}
		mTotalCount = mTargetSendData.size();
		
		// An empty selection, or selected items whose sizes add up to zero or less, is reported as
		// COUNT_UNDER_ZERO.
		if (mTargetSendData.size() == 0 || mTotalSize <= 0) { 
			MyLog.e(DEBUG,TAG, "preCheckSendData: select item <= 0.");
			mErrorCode = STATUS_ERROR_COUNT_UNDER_ZERO;

			return false;
		}

		// Both limits report COUNT_OVER_MAX; for example 5,000,000 selected bytes against
		// 4,000,000 free fails, and so do 20 items when 7990 songs are present.
		if ((mTotalSize > mFtpDeviceMemorySize) ||
			(mTotalCount > (MAX_CONTENT_COUNT-mFtpDevceSongsCount))) {
			
			MyLog.e(DEBUG,TAG, "preCheckSendData: select item Over max.");
			mErrorCode = STATUS_ERROR_COUNT_OVER_MAX;
			
			return false;
		}
		
		return true;
	}

	/**
	 * Asks the device for its error detail with an empty GetFtpErrorMsg payload. The reply or the
	 * 15 s timeout then sets mErrorCode and follows a successor command.
	 */
	private void sendFtpErrorCommand() {

		MyLog.d(DEBUG, TAG, "sendFtpErrorCommand: ");

		if (isDemoMode) {
			endFtpSend();
		}
		else {
			byte[] data = new byte[0];

			mBluetoothManagerService.setMaxSppProtocolFtpErrorMsgListener(
										new MaxBluetoothManagerService.IMaxSppProtocolFtpErrorMsgListener() {	
											@Override
											public void retFtpErrorMsg(byte[] response) {
												RetFtpErrorMsgData retFtpErrorMsg = new RetFtpErrorMsgData(response);
												
												// The timer is stopped first, so that the timeout
												// callback cannot also act on this step.
												if (mErrorCommandTimeoutHandler != null) {
													mErrorCommandTimeoutHandler.removeCallbacks(mErrorCommandTimeoutCallback); // タイマーを停止する。
													mErrorCommandTimeoutHandler = null;
												}

												// Unregistering the listener stops a later reply
												// from being handled a second time.
												mBluetoothManagerService.setMaxSppProtocolFtpErrorMsgListener(null);
												mActivity.hidePartsOnTitleBar(3);

												MyLog.d(DEBUG, TAG, "sendFtpErrorCommand: retFtpErrorMsg=`" + retFtpErrorMsg.getResult() + "`");
												if (retFtpErrorMsg.isValidate() != true) {
													mErrorCode = STATUS_ERROR_FTP_SEND;
													executeCommand(mNextCommandFail);
												} else {
													int value = retFtpErrorMsg.getResult();
													
													// A device result of zero follows the success path
													// only if no error was recorded earlier; a nonzero
													// result is mapped by convertErrorCode and follows
													// the failure path.
													if (value == 0) {
														if (mErrorCode == STATUS_SUCCESS) {
															executeCommand(mNextCommandSuccess);
														} else {														
															executeCommand(mNextCommandFail);
														}
													} else {
														mErrorCode = convertErrorCode(retFtpErrorMsg.getResult());
														executeCommand(mNextCommandFail);
													}
												}
											}
									});
			
			mActivity.showPartsOnTitleBar(3);
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetFtpErrorMsg, data);
					
			// Armed after sending; if no reply comes, mErrorCommandTimeoutCallback fails the step
			// with FTP_SEND.
			mErrorCommandTimeoutHandler = new Handler();
			mErrorCommandTimeoutHandler.postDelayed(mErrorCommandTimeoutCallback, TIMEOUT_ERROR_COMMAND);		
		}
	}

	/**
	 * Sets the successors before starting each step, so its callback knows where to go; for
	 * example, a successful START leads to PUSH_CONTENTS and a failed one leads to END_PROCESS.
	 */
	private void executeCommand(int command) {
		
		MyLog.d(DEBUG, TAG, "executeCommand: command='" + command + "'");

		switch(command) {
		case COMMAND_FTP_INITIALIZE:
			mNextCommandSuccess = COMMAND_FTP_START;
			// A failed initialize goes through sendFtpErrorCommand to UNKNOWN, which ends the run
			// without END_PROCESS.
			mNextCommandFail = COMMAND_UNKNOWN;

			mMaxBluetoothFtpApi.initialize(mMaxBluetoothDevice, BluetoothFtpSend.this);
			break;
		case COMMAND_FTP_START:
			mNextCommandSuccess = COMMAND_PUSH_CONTENTS;
			mNextCommandFail = COMMAND_FTP_END_PROCESS;

			sendFtpStartCommand(mTotalCount);
			break;
		case COMMAND_PUSH_CONTENTS:
			mNextCommandSuccess = COMMAND_FTP_END_PROCESS;
			mNextCommandFail = COMMAND_FTP_END_PROCESS;

			mMaxBluetoothFtpApi.pushContents(mTargetData);
			break;
		case COMMAND_FTP_END_PROCESS:
			mNextCommandSuccess = COMMAND_UNKNOWN;
			mNextCommandFail = COMMAND_UNKNOWN;

			mMaxBluetoothFtpApi.endProcess();
			break;
		case COMMAND_CANCEL:
			// After a cancel, a success callback also takes the failure successor; during START,
			// for instance, a successful reply leads to END_PROCESS instead of pushing.
			mNextCommandSuccess = mNextCommandFail;

			mMaxBluetoothFtpApi.cancel();
			break;
		case COMMAND_UNKNOWN:
			endFtpSend();
			break;
		default:
			break;
		}
	}

	/**
	 * @brief FTP送信の開始
	 *
	 */
	private void ftpConnect() {
		
		MyLog.d(DEBUG, TAG, "ftpConnect: ");

		// Resets the outcome and creates the API object; from then on, isFtpSending reports true.
		mErrorCode = STATUS_SUCCESS;
		
		mMaxBluetoothFtpApi = new MaxBluetoothFtpApi(mContext);

		executeCommand(COMMAND_FTP_INITIALIZE);
	}

	@Override
	public void initializeFinished(int status) {

		MyLog.d(DEBUG, TAG, "initializeFinished: result='" + status + "'");

		// On failure, any earlier error is kept and the device is asked for its error detail.
		if (status != 0) {
			if (mErrorCode == STATUS_SUCCESS) {
				mErrorCode = convertFtpErrorCode(status);
			}
			sendFtpErrorCommand();
		}
		else {
			executeCommand(mNextCommandSuccess);
		}
	}

	/**
	 * Sends the item count as two big-endian bytes; 300 items gives 0x01, 0x2C. The reply decides
	 * whether pushing proceeds.
	 */
	private void sendFtpStartCommand(int totalCount) {
		
		MyLog.d(DEBUG, TAG, "sendFtpStartCommand: ");

		if (isDemoMode) {
			endFtpSend();
		}
		else {
			byte[] data = new byte[2];
			
			data[0] = (byte) ((totalCount >> 8 ) & 0xff);
			data[1] = (byte)  (totalCount        & 0xff);

			mBluetoothManagerService.setMaxSppProtocolFtpStartListener(
										new MaxBluetoothManagerService.IMaxSppProtocolFtpStartListener() {	
											@Override
											public void retFtpStart(byte[] response) {
												RetFtpStartErrorMsgData retFtpStartErrorMsg = new RetFtpStartErrorMsgData(response);
												
												if (mStartCommandTimeoutHandler != null) {
													mStartCommandTimeoutHandler.removeCallbacks(mStartCommandTimeoutCallback); // タイマーを停止する。
													mStartCommandTimeoutHandler = null;
												}

												mBluetoothManagerService.setMaxSppProtocolFtpStartListener(null);
												mActivity.hidePartsOnTitleBar(3);

												// An error recorded earlier, for example by a
												// cancel, wins over the reply content.
												if (mErrorCode != STATUS_SUCCESS) {
													// 既にエラーになっているので失敗にする。
													executeCommand(mNextCommandFail);
												} else if (retFtpStartErrorMsg.isValidate() != true) {
													mErrorCode = STATUS_ERROR_FTP_SEND;
													executeCommand(mNextCommandFail);
												} else {
													// Device results 1 to 6 are mapped to specific
													// status codes; any other result becomes FTP_SEND.
													switch (retFtpStartErrorMsg.getResult()) {
													case 0:
														mErrorCode = STATUS_SUCCESS;
														executeCommand(mNextCommandSuccess);
														// Return skips the shared failure call below.
														return;
													case 1:
														mErrorCode = STATUS_ERROR_IN_RECORDING_PROGRESS;
														break;
													case 2:
														mErrorCode = STATUS_ERROR_FTP_SEND;
														break;
													case 3:
														mErrorCode = STATUS_ERROR_DESTINATION_ERROR;
														break;
													case 4:
														mErrorCode = STATUS_ERROR_JUKEBOX_REQUEST_FULL_ERROR;
														break;
													case 5:
														mErrorCode = STATUS_ERROR_FTP_NOT_SUPPORTED;
														break;
													case 6:
														mErrorCode = STATUS_ERROR_TRANSFER_ERROR;
														break;
													default:
														mErrorCode = STATUS_ERROR_FTP_SEND;
														break;
													}
													executeCommand(mNextCommandFail);
												}
											}
									});

			mActivity.showPartsOnTitleBar(3);
			mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_SetFtpStart, data);
					
			mStartCommandTimeoutHandler = new Handler();
			mStartCommandTimeoutHandler.postDelayed(mStartCommandTimeoutCallback, TIMEOUT_START_COMMAND);
		}
	}

	@Override
	public void pushContentsFinished(int status, ArrayList<Long> resultList) {
		
		MyLog.d(DEBUG, TAG, "pushContentsFinished: result='" + status + "'");

		// Matches each target entry against the returned ids and clears the selection of every
		// match in the caller's container. A matched id is removed, so it cannot match again and
		// later scans are shorter.
		if (resultList != null) { 
			// 送信できたアイテムの選択を解除する
			for ( Integer key : mTargetSendData.keySet() ) {
				MaxFtpDataContainer.FtpSelectInfo selectInfo = mTargetSendData.get(key);
				if (selectInfo == null) {
					continue;
				}
				for (int i=0; i < resultList.size(); i++) {
					Long id = resultList.get(i);
					if ((id != null) &&
						(selectInfo.getId().equals(id))) {
						MaxFtpDataContainer.FtpSelectInfo newSelectInfo = mOrgFtpSendData.get(key);
						
						newSelectInfo.setFtpSelect(false);
						mOrgFtpSendData.put(key, newSelectInfo);
						
						resultList.remove(i);
						break;
					}
				}
			}
		}
		
		if (status != 0) {
			if (mErrorCode == STATUS_SUCCESS) {
				mErrorCode = convertFtpErrorCode(status);
			}
			
			// Only API statuses -4 and -3 lead to the device error query; any other failure goes
			// straight to the failure successor, END_PROCESS.
			if ((status == -4) ||
				(status == -3)) {
				
				sendFtpErrorCommand();
			}
			else {
				executeCommand(mNextCommandFail);
			}
		}
		else {
			executeCommand(mNextCommandSuccess);
		}
	}
	
	@Override
	public void endProcessFinished(int status) {
		
		MyLog.d(DEBUG, TAG, "endProcessFinished: result='" + status + "'");

		// Status -4 triggers the error query, but both successors are UNKNOWN after END_PROCESS,
		// so the run ends either way. Otherwise a zero status leaves mErrorCode unchanged.
		if (status == -4) {
			sendFtpErrorCommand();
		}
		else {
			if (mErrorCode == STATUS_SUCCESS) {
				mErrorCode = convertFtpErrorCode(status);
			}
			endFtpSend();
		}
	}

	@Override
	public void cancelFinished(int status) {
		
		MyLog.d(DEBUG, TAG, "cancelFinished: result='" + status + "'");
		// Only records the cancel outcome; the chain continues through the other callbacks.
		mErrorCode = STATUS_USER_CANCEL;
	}

	@Override
	public void onProgressUpdate(long progress) {
		if (mProgressDialog != null) {
			// Divides bytes by the same coefficient used for the dialog maximum, so progress and
			// maximum share the same units.
			mProgressDialog.setProgress((int)(progress/PROGRESS_CONFFICIENT_VALUE));
		}
	}

	/**
	 * Replaces the progress dialog with the cancelling spinner, then interrupts the demo thread or
	 * sends a cancel through the FTP API.
	 */
	public void onCancelled() {
		
		MyLog.d(DEBUG, TAG, "onCancelled: ");
		
		dismissProgressDialog();
		showCancelDialog();

		if (isDemoMode) {
			if (mDemoThread != null) {
				mDemoThread.interrupt();
			}
		} else {
			executeCommand(COMMAND_CANCEL);
		}
	}

	/**
	 * A missing reply unregisters the listener, clears the timer and fails the pending step with
	 * FTP_SEND, like an invalid reply.
	 */
	private Runnable mErrorCommandTimeoutCallback = new Runnable() {
		@Override
		public void run() {
			// FTPエラーコマンドタイムアウト処理
			mBluetoothManagerService.setMaxSppProtocolFtpErrorMsgListener(null);					

			mErrorCommandTimeoutHandler.removeCallbacks(mErrorCommandTimeoutCallback);
			mErrorCommandTimeoutHandler = null;
			
			mActivity.hidePartsOnTitleBar(3);

			mErrorCode = STATUS_ERROR_FTP_SEND;
			executeCommand(mNextCommandFail);
		}
	};

	private Runnable mStartCommandTimeoutCallback = new Runnable() {
		@Override
		public void run() {
			// FTPスタートコマンドタイムアウト処理
			mBluetoothManagerService.setMaxSppProtocolFtpStartListener(null);

			mStartCommandTimeoutHandler.removeCallbacks(mStartCommandTimeoutCallback);
			mStartCommandTimeoutHandler = null;
			
			mActivity.hidePartsOnTitleBar(3);

			mErrorCode = STATUS_ERROR_FTP_SEND;
			executeCommand(mNextCommandFail);
		}
	};
		
	/**
	 * Waits 1 s on the calling thread, closes both dialogs, clears the cancel flag and reports
	 * mErrorCode. The API object is nulled only after the listener returns, so isFtpSending still
	 * reports true during that callback outside demonstration mode.
	 */
	private void endFtpSend() {
		MyLog.d(DEBUG, TAG, "endFtpSend: ");

		// 1秒待ってからダイアログを閉じる
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		finish();
		isCancelled = false;
		if (mListener != null) {
			mListener.onBluetoothFtpSendFinished(mErrorCode);
		}
	    mMaxBluetoothFtpApi = null;
	}

	/**
	 * Maps FTP API statuses: 0 to success, -1 to user cancel, and every other value to FTP_SEND.
	 */
	private int convertFtpErrorCode(int errorCode) {
		int status = STATUS_ERROR_FTP_SEND;
		
		switch(errorCode) {
		case 0:
			status = STATUS_SUCCESS;
			break;
		case -1:
			status = STATUS_USER_CANCEL;
			break;
		case -2:
		case -3:
		case -4:
		default:
			status = STATUS_ERROR_FTP_SEND;
			break;
		}

		MyLog.d(DEBUG, TAG, "convertFtpErrorCode: status='" + status + "'");

		return status;
	}


	/**
	 * Maps device error results to status codes; 1 and 8 become PARAM, and unlisted values become
	 * FTP_SEND.
	 */
	private int convertErrorCode(int errorCode) {
		MyLog.d(DEBUG, TAG, "convertErrorCode: convertErrorCode=`" + errorCode + "`");

		int status = STATUS_ERROR_PARAM;
		
		switch(errorCode) {
		case 0:
			status = STATUS_SUCCESS;
			break;
		case 5:
			status = STATUS_ERROR_WRONGSELECTOR;
			break;
		case 3:
			status = STATUS_ERROR_DESTINATION_ERROR;
			break;
		case 2:
			status = STATUS_ERROR_COUNT_OVER_MAX;
			break;
		case 4:
			status = STATUS_ERROR_SIZE_OVER;
			break;
		case 7:
			status = STATUS_ERROR_IN_RECORDING_PROGRESS;
			break;
		case 1:
		case 8:
			status = STATUS_ERROR_PARAM;
			break;
		default:
			status = STATUS_ERROR_FTP_SEND;
			break;
		}
		
		MyLog.d(DEBUG, TAG, "convertErrorCode: status='" + status + "'");

		return status;
	}

	private void showProgressDialog() {
		System.gc();
		
		// Maximum in thousands of bytes; 2,345,678 bytes gives 2345. The dialog cannot be
		// dismissed by back, so only the cancel button or finish closes it.
		int max = (int) (mTotalSize/PROGRESS_CONFFICIENT_VALUE) ;
		String btnCancel = mContext.getResources().getString(R.string.ms_6_1_cancel);

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.ms_6_1_message);
		mProgressDialog.setMessage(mMessage);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(max);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
								  btnCancel,
								  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										
										isCancelled = true;
										
										onCancelled();
									}
								  });
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Only a visible dialog is dismissed and dropped; one that is not showing keeps its
		// reference.
		if ((mProgressDialog != null) &&
			(mProgressDialog.isShowing() == true)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Spinner shown from the cancel request until endFtpSend closes it through finish.
	 */
	private void showCancelDialog() {
		System.gc();
		
		String cancelText = mContext.getResources().getString(R.string.ms_6_1_cancelling);

		mCancelDialog = new ProgressDialog(mContext);
		mCancelDialog.setTitle(R.string.ms_6_1_message);
		mCancelDialog.setMessage(cancelText);
		mCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mCancelDialog.setCancelable(false);

		mCancelDialog.show();
	}

	protected void dismissCancelDialog() {
		if ((mCancelDialog != null) &&
			(mCancelDialog.isShowing() == true)) {
			mCancelDialog.dismiss();
			mCancelDialog = null;
		}
	}
}
