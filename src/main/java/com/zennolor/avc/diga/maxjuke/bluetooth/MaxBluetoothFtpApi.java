/*
 * Uploads a list of MediaStore audio ids to a remote Bluetooth device by driving a separate FTP
 * service one step at a time. initialize resolves the device, clears old share rows and starts
 * observing the share table. pushContents then starts a worker thread that connects, browses,
 * enters a numbered folder and puts files one by one, moving to the next folder when one fills.
 * Each action method registers a receiver, sends a start-service intent, then polls until the
 * receiver sets mSyncFlag and mSyncResult. In parallel, onChange turns share-table updates into
 * cumulative byte progress posted to the observer.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothFtpPreference;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothFtpSendFileInfo;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothFtpService;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothFtpTransferInfo;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothFtpUtility;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothShare;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Handler given to super is built on the constructing thread, so that thread needs a Looper;
 * onChange runs once initialize registers this object for the share table URI.
 */
public class MaxBluetoothFtpApi extends ContentObserver {
    private static final String TAG = MaxBluetoothFtpApi.class.getSimpleName();
    private static final boolean DEBUG = false;
	/**
	 * Internal code from a put meaning the current remote folder is full; run reacts to it by
	 * moving to the next folder, and passes it to the observer only if that move fails.
	 */
	public static final int MAXBLUETOOTHFTPAPI_INTERNALRESULT_OVERFILENO = -100;
	public static final int MAXBLUETOOTHFTPAPI_RESULT_SUCCESS = 0;
	/**
	 * Also the value every action starts from and the receiver's default when the extra is
	 * missing, so early exits, cancels and missing results all read as CANCEL.
	 */
	public static final int MAXBLUETOOTHFTPAPI_RESULT_CANCEL = -1;	// 中断
	public static final int MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR = -2;
	public static final int MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR = -3;
	public static final int MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR = -4;
	private static final String SEND_PATH = "BT_DT001";
	private static final String SEND_FILE_MIMETYPE = "audio/mp3";
	/**
	 * Local per-folder file limit: once the running count in run reaches 999, the next put goes
	 * into the next numbered folder.
	 */
	private static final int FILE_NUM_MAX = 999;
	private static final boolean MULTIPLE_FLAG_MULTIPLE_SEND  = true;
    /**
     * Number of files whose current bytes reached their total, counted in onChange and reset to 0
     * in the posted progress runnable once it equals the requested id count.
     */
    private int mCount;
    /**
     * Sum of total bytes of files already finished; onChange adds the current file's bytes on top,
     * e.g. file one done at 1000 bytes and file two at 300 gives progress 1300.
     */
    private int mSendingBytes;
	
	private MaxBluetoothFtpApiObserver mObserver = null;
	private BluetoothFtpTransferInfo mTransInfo;
	private Context mContext = null;

	private BluetoothDevice mDevice = null;
	/**
	 * Replaced on every pushContents call and read by the worker thread, sendThreadFinished and
	 * the progress runnable.
	 */
	private ArrayList<Long> mContentIdList; // 送信リクエストキュー


	/**
	 * Result handshake with the receiver: each action resets it to -1, the receiver stores the
	 * broadcast value, and the action returns it.
	 */
	private int mSyncResult;
	MyBroadcastReceiver receiver;

	private Handler mNotifyHandler = null;
	/**
	 * Set only by the receiver; the worker spins on it in 100 ms sleeps, so every action waits for
	 * its finish broadcast.
	 */
	private boolean mSyncFlag = false;
	/**
	 * Set by cancel from another thread; run checks it between steps and the receiver and
	 * actionPutfile turn a success into -1 while it is set.
	 */
	private boolean mCancelFlag = false;
	/**
	 * True only while actionPutfile waits, so cancel asks the service to abort just during a file
	 * transfer.
	 */
	private boolean mIsPutfile = false;
	/**
	 * Latest byte total given to onComplete; the posted runnable reads the field when it runs, so
	 * a later call can replace it first.
	 */
	private long mSendingCurrentBytes;
	
	public MaxBluetoothFtpApi(Context context) {
		super(new Handler());
		MyLog.d(DEBUG, TAG, "MaxBluetoothFtpApi:");
	    mCount = 0;	
	    mSendingBytes = 0;
	    mSendingCurrentBytes = 0;
		mContext = context;
	}

	
	//---------------- Public Interface  ----------------------------//
	public boolean initialize(MaxBluetoothDevice device,
			MaxBluetoothFtpApiObserver observer) {
		MyLog.d(DEBUG, TAG, "initialize:");
		mObserver = observer;
		// A null observer fails before any handler, device lookup or registration happens.
		if (mObserver == null) {
			MyLog.e(DEBUG, TAG, "initialize: observer is null.");
			return false;
		}

		// Created on the caller's thread; sendThreadFinished and onComplete post to it, so
		// pushContents needs initialize to have run first.
		mNotifyHandler = new Handler();
		mDevice = getDevice(device);
		if (mDevice == null) {
			return false;
		}
		
		// 前回の送信情報を削除して監視を開始する
		mContext.getContentResolver().delete(BluetoothShare.CONTENT_URI, null, null);
		// notifyForDescendants is true, so updates to individual rows under the table URI also
		// reach onChange.
		mContext.getContentResolver().registerContentObserver(BluetoothShare.CONTENT_URI, true, this);
		
		// Called synchronously on the caller's thread before returning true.
		mObserver.initializeFinished(MAXBLUETOOTHFTPAPI_RESULT_SUCCESS);
		
		return true;
	}
	/**
	 * @return true, false (class ok, ng)
	 */
	public boolean endProcess() {
		MyLog.d(DEBUG, TAG, "endProcess:");

		// Stops share-table progress and then the FTP service; a transfer still running in the
		// worker thread is not waited for.
		mContext.getContentResolver().unregisterContentObserver(this);
		mContext.stopService(new Intent(mContext.getApplicationContext(), BluetoothFtpService.class));
		
		if(mObserver != null) {
			mObserver.endProcessFinished(MAXBLUETOOTHFTPAPI_RESULT_SUCCESS);
			// Cleared after the callback, so results posted later by the worker are dropped by the
			// null checks.
			mObserver = null;
		}

		mDevice = null;
		return true;
	}
	/**
	 * @param contentUri
	 * @return true, false (class ok, ng)
	 */
	public boolean pushContents(ArrayList<Long> contentUri) {
		// contentUri NULLチェック
	    if((contentUri == null) || contentUri.isEmpty()) {
	      // Returns false with no thread started and no observer callback.
	      return false;
	    }
	    
	    // 引数保持
        mContentIdList = contentUri;
        
        // 転送処理をスレッドで起動する
        new SyncApiThread().start();
        
        return true;
	}
	
	/**
	 * Runs the whole upload on one thread because every action blocks until its broadcast arrives;
	 * each failure or cancel check reports the ids sent so far and returns.
	 */
	private class SyncApiThread extends Thread {

		// 親フォルダに戻り、指定番号のフォルダへ移動する
		private boolean changeNextFolder(int next) {
			// Goes up to the parent first, then into the numbered folder; a false return leaves
			// the failing code in mSyncResult.
			if (actionChangefolder("..") != MAXBLUETOOTHFTPAPI_RESULT_SUCCESS) {
				return false;
			}
			// e.g. next 2 gives BT_DT002; the width is a minimum, so 1000 gives BT_DT1000.
			String nextfoldername = String.format(Locale.getDefault(), "BT_DT%1$03d", next);
			return actionChangefolder(nextfoldername) == MAXBLUETOOTHFTPAPI_RESULT_SUCCESS;
		}
		
		@Override
		public void run() {
			// Count of ids reported as sent: sendThreadFinished passes entries 0 to offs-1.
			int offs = 0;
			
			mCancelFlag = false;
			mIsPutfile = false;
			
			// Bluetooth接続
			int result = actionStart();
			
			if(result != MAXBLUETOOTHFTPAPI_RESULT_SUCCESS) {
				// -1 is also what actionStart returns from its early exits, so those send the end
				// request too; other start codes notify without it.
				if(result == MAXBLUETOOTHFTPAPI_RESULT_CANCEL) {
					actionEnd();
				}
				sendThreadFinished(result, offs);
				return;
			}
			
			// 途中でオペレーションが中断か？
			if (mCancelFlag == true) {
				actionEnd();
				sendThreadFinished(result, offs);
				return; 
			}

			// ベースフォルダ取得
			int next = actionBrowse(false);
			if(next < 0) {
				actionEnd();
				sendThreadFinished(next, offs);
				return;
			}
			
			// 存在するフォルダ数からフォルダ番号を決める (0件なら1)
			if(next == 0) next = 1;
			
			// 途中でオペレーションが中断か？
			if (mCancelFlag == true) {
				actionEnd();
				sendThreadFinished(next, offs);
				return; 
			}

			// フォルダ移動
			String nextfoldername = String.format(Locale.getDefault(), "BT_DT%1$03d", next); 
			result = actionChangefolder(nextfoldername);
			if (result != MAXBLUETOOTHFTPAPI_RESULT_SUCCESS) {
				actionEnd();
				sendThreadFinished(result, offs);
				return;						
			}

			// 途中でオペレーションが中断か？
			if (mCancelFlag == true) {
				actionEnd();
				sendThreadFinished(result, offs);
				return; 
			}

			// get filenum
			int filenum = actionBrowse(true);
			if(filenum < 0) {
				actionEnd();
				sendThreadFinished(filenum, offs);
				return;
			}
			
			// 途中でオペレーションが中断か？
			if (mCancelFlag == true) {
				actionEnd();
				sendThreadFinished(filenum, offs);
				return; 
			}

			// send
			int i;
			for(i = 0; i < mContentIdList.size(); ++i) {
				
				// On failure at index i only the ids before i, already put, are reported.
				offs = i;

				// フォルダが満杯の時は移動
				if(filenum >= FILE_NUM_MAX) {
					++next;
					if (!changeNextFolder(next)) {
						actionEnd();
						// mSyncResult holds the code of whichever folder change failed.
						sendThreadFinished(mSyncResult, offs);
						return;
					}
					filenum = 0;
				}
				
				// 1ファイルづつ送信
				result = actionPutfile();
				// The service reports that the current folder is full even though the local count
				// was below the limit. The index is stepped back before the continue, so the file
				// at index i is sent again in the next folder.
				if (result == MAXBLUETOOTHFTPAPI_INTERNALRESULT_OVERFILENO) {
					// フォルダが満杯なので次のフォルダへ移動
					++next;
					if (!changeNextFolder(next)) {
						actionEnd();
						sendThreadFinished(result, offs);
						return;
					}
					filenum = 0;
					--i;
					continue;
				}
					
				// エラー処理: 途中送信でも上位に通知して処理を中止
				if(result != 0) {
					sendThreadFinished(result, offs);
					return;
				}

				// 次ファイル
				++filenum;
			}
			
			// bt切断
			actionEnd();
			// notify result
			sendThreadFinished(MAXBLUETOOTHFTPAPI_RESULT_SUCCESS, i);
		}
	}
	
	/**
	 * Posts to the handler from initialize; the sublist of the first index ids is built when the
	 * runnable runs, from the list current at that time.
	 */
	private void sendThreadFinished(final int result, final int index) {
		mNotifyHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mObserver != null) {
					ArrayList<Long> contentIds = new ArrayList<Long>();
					for(int i = 0; i < index; ++i) {
						contentIds.add(mContentIdList.get(i));
					}
					mObserver.pushContentsFinished(result, contentIds);
				}
			}
		});
	}
	
	/**
	 * @return true, false (class ok, ng)
	 */
	public boolean cancel() {
		// 停止リクエスト
		actionCancel();
		
		// cancelFinished is reported at once; the worker stops at its next cancel check or when
		// the pending broadcast arrives, then reports pushContentsFinished.
		if (mObserver != null) {
			mObserver.cancelFinished(MAXBLUETOOTHFTPAPI_RESULT_SUCCESS);
		}
		
		return true;
	}
	//---------------- Private Interface  ----------------------------//
	
	private int actionStart() {
		MyLog.d(DEBUG, TAG, "actionStart()");
		// -1 stays the return value for every early exit below.
		mSyncResult = -1;
		mSyncFlag = false;
		
		// Registered before the service is started so the start-finished broadcast cannot be
		// missed; each early return unregisters it.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FtpObexInterfaceStartFinish");
		mContext.registerReceiver(receiver, filter);
		
		if(mContentIdList == null || mContentIdList.isEmpty()) {
			mContext.unregisterReceiver(receiver);
			return mSyncResult;
		}
		
		ArrayList<Uri> list = new ArrayList<Uri>();
		for(Long item : mContentIdList) {
	      // Builds an external audio content URI by appending each id.
	      Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item);
	      if(uri != null) {
	    	  list.add(uri);
	      }
		}
		
		if(list.isEmpty()) {
			mContext.unregisterReceiver(receiver);
			return mSyncResult;
		}
		
		// 接続先デバイス確認
		if(mDevice == null) {
			mContext.unregisterReceiver(receiver);
			return mSyncResult;
		}
		
		// 登録数分処理を行う
		synchronized(this) {
			for (Uri item : list) {
				// ファイル情報取得
				final BluetoothFtpSendFileInfo sendFileInfo = BluetoothFtpSendFileInfo.generateFileInfo(mContext, SEND_PATH, item, SEND_FILE_MIMETYPE);
				BluetoothFtpUtility.putSendFileInfo(item, sendFileInfo);
			}
		}
		
		// 送信リクエスト作成
	    startTransfer(mDevice, MULTIPLE_FLAG_MULTIPLE_SEND, SEND_FILE_MIMETYPE, list, false /*Is-HandoverInitiated*/);

		// ftpサービス起動
		Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
		// The file count extra is the number of ids, not the number of URIs built above.
		intent.setAction("BluetoothFtpServiceStart");
		intent.putExtra("BluetoothFtpServiceKeyFilenum", mContentIdList.size());
		mContext.startService(intent);
		
		MyLog.d(DEBUG, TAG, "actionStart() wait start");
		// Returns only after the receiver sets the flag.
		while(mSyncFlag == false) {
			try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		MyLog.d(DEBUG, TAG, "actionStart() fin");
		
		mContext.unregisterReceiver(receiver);
		
		return mSyncResult;
	}

	private int actionEnd() {
		// サービス終了要求
		MyLog.d(DEBUG, TAG, "actionEnd()");
	      
		// Same handshake as the other actions; actionEnd is called on failure paths too, where its
		// own result is ignored.
		mSyncResult = -1;
		mSyncFlag = false;
		
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FtpObexInterfaceEndFinish");
		mContext.registerReceiver(receiver, filter);
		
		Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
		intent.setAction("BluetoothFtpServiceEnd");
		mContext.startService(intent);
		
		MyLog.d(DEBUG, TAG, "actionEnd() wait");
	    while(mSyncFlag == false) {
	      try { 
	        Thread.sleep(100); 
	      } catch (InterruptedException e) {
	        e.printStackTrace(); 
	      }
	    }
	    MyLog.d(DEBUG, TAG, "actionEnd() fin");
	    mContext.unregisterReceiver(receiver);
	    return mSyncResult;
	}

	/**
	 * Runs on the caller's thread and only sets flags or sends an intent; it always returns -1.
	 */
	private int actionCancel() {
		MyLog.d(DEBUG, TAG, "actionCancel()");
	    mSyncResult = -1;
		if (mIsPutfile == true) {
			// ファイル転送中はサービスにキャンセルを要求する
			 Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
			 intent.setAction("BluetoothFtpServiceCancel");
			 mContext.startService(intent);
		}
		// Set after the service request, so run's next check and the receiver both see the cancel.
		mCancelFlag = true;

		MyLog.d(DEBUG, TAG, "actionCancel() fin");
	    return mSyncResult;
	}
	
	/**
	 * isFile selects file or folder browse; the broadcast value is a count, or negative on error.
	 */
	private int actionBrowse(boolean isFile) {
		// 現在のフォルダ情報取得
		MyLog.d(DEBUG, TAG, "actionBrowse()");
		mSyncResult = -1;
		mSyncFlag = false;
		
		receiver = new MyBroadcastReceiver();
    
		IntentFilter filter = new IntentFilter();
		filter.addAction("FtpObexInterfaceBrowseFinish");
		mContext.registerReceiver(receiver, filter);
		
		
		Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
		if(isFile) {
			intent.setAction("BluetoothFtpServiceBrowsefile");
		} else {
			intent.setAction("BluetoothFtpServiceBrowsefolder");
		}
		mContext.startService(intent);
	
		MyLog.d(DEBUG, TAG, "actionBrowse() wait");
      
		while(mSyncFlag == false) {
			try { 
				Thread.sleep(100); 
			} catch (InterruptedException e) {
				e.printStackTrace(); 
			}
		}
		MyLog.d(DEBUG, TAG, "actionBrowse() fin num:" + mSyncResult);
		
		mContext.unregisterReceiver(receiver);
		
		return mSyncResult;
	}
	
	private int actionChangefolder(String FolderName) {
		MyLog.d(DEBUG, TAG, "actionChangefolder() folder:" + FolderName);
		mSyncResult = -1;
		mSyncFlag = false;
	   
		receiver = new MyBroadcastReceiver();
      
		IntentFilter filter = new IntentFilter();
		filter.addAction("FtpObexInterfaceChangeFolderFinish");
		mContext.registerReceiver(receiver, filter);
	  
		Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
		intent.setAction("BluetoothFtpServiceChangefolder");
		// The folder name travels as an extra; ".." is passed the same way by changeNextFolder.
		intent.putExtra("BluetoothFtpServiceKeyFolder", FolderName);
		mContext.startService(intent);

		MyLog.d(DEBUG, TAG, "actionChangefolder() wait");
		while(mSyncFlag == false) {
			try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		MyLog.d(DEBUG, TAG, "actionChangefolder() fin");
		mContext.unregisterReceiver(receiver);
		return mSyncResult;
	}
	
	private int actionPutfile() {
		// ファイルを一つ転送
		MyLog.d(DEBUG, TAG, "actionPutfile()");
		mSyncResult = -1;
		mSyncFlag = false;
		  
		receiver = new MyBroadcastReceiver();
	  
		IntentFilter filter = new IntentFilter();
		filter.addAction("FtpObexInterfacePutFileFinish");
		// Also listens for the end broadcast, so an end reported during a put wakes this wait with
		// that code.
		filter.addAction("FtpObexInterfaceEndFinish");
		mContext.registerReceiver(receiver, filter);
			  
		Intent intent = new Intent(mContext.getApplicationContext(), BluetoothFtpService.class);
		intent.setAction("BluetoothFtpServicePutfile");
		mContext.startService(intent);
	  
		// 送信中の中断要求はサービスへのキャンセル要求になる
		mIsPutfile = true;
		
		MyLog.d(DEBUG, TAG, "actionPutfile() wait");

		while(mSyncFlag == false) {
		    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		MyLog.d(DEBUG, TAG, "actionPutfile() fin");
		
		// Cleared before unregistering, so a cancel after this point only sets mCancelFlag.
		mIsPutfile = false;
		
		mContext.unregisterReceiver(receiver);
		
	    // A cancel overrides any code received, making the put return -1.
	    if (mCancelFlag == true) {
	    	mSyncResult = -1;
	    }

		return mSyncResult;
	}
	
	/**
	 * One instance per action; onReceive runs on the main thread and sets mSyncFlag last, after
	 * mSyncResult is final.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // A missing extra reads as -1; a 0 becomes -1 if a cancel was requested.
	      mSyncResult = intent.getIntExtra("FtpObexInterfaceData", -1);
	      if (mSyncResult == 0) {
	        // 途中でオペレーションが中断か？
	        if (mCancelFlag == true) {
	          mSyncResult = -1;
	        }
	      }
	      mSyncFlag = true;
	    }
	};
	
	private BluetoothDevice getDevice(MaxBluetoothDevice maxDevice) {
	      // Returns null when the platform has no Bluetooth adapter; getRemoteDevice rejects a
	      // malformed address with an exception.
	      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	      if (adapter != null) {
	    	  BluetoothDevice device;
	    	  device =  adapter.getRemoteDevice(maxDevice.getAddress());
	    	  return device;
	      }
	      return null;
	}
	
    /**
     * Prefers the name saved in the FTP preferences, then the device's own name, then "Unknown".
     */
    public static String getDeviceName(Context context, BluetoothDevice device) {
        String deviceName = null;
        BluetoothFtpPreference pre = BluetoothFtpPreference.getInstance(context);
        deviceName = pre.getName(device);
        if (deviceName == null) {
          deviceName = device.getName();
        }
        if (deviceName == null) {
          deviceName = "Unknown";
        }
        return deviceName;
    }	
    
    /**
     * setStart is called directly instead of start, so the rows are inserted on the calling worker
     * thread.
     */
    private void startTransfer(BluetoothDevice remoteDevice,
    	      boolean isMultipleSend, String typeOfMultipleFiles,
    	      ArrayList<Uri> uris, boolean isHandoverInitiated) {
        InsertShareInfoThread generateShare;
        synchronized (this) {
          if (uris == null || uris.size() < 1) {
            Log.e(TAG, "not set uri !");
            return;
          }
        	generateShare = new InsertShareInfoThread(
    	            remoteDevice, isMultipleSend, typeOfMultipleFiles, uris, isHandoverInitiated);
        }
        generateShare.setStart();
    }
      
    /**
     * Holds the arguments for one batch of share-row inserts.
     */
    private class InsertShareInfoThread extends Thread {

        private final BluetoothDevice mRemoteDevice;
        private final String mTypeOfMultipleFiles;
        private final ArrayList<Uri> mUris;
        private final boolean mIsHandoverInitiated;

        public InsertShareInfoThread(BluetoothDevice remoteDevice,
            boolean isMultipleSend, String typeOfMultipleFiles,
            ArrayList<Uri> uris, boolean isHandoverInitiated) {
            super("Insert ShareInfo Thread");
            mRemoteDevice = remoteDevice;
            mTypeOfMultipleFiles = typeOfMultipleFiles;
            mUris = uris;
            mIsHandoverInitiated = isHandoverInitiated;
            MyLog.v(DEBUG, TAG, "Thread id is: " + this.getId());
          }

          public void setStart() {
            // Process.setThreadPriority with one argument changes the priority of the calling
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (mRemoteDevice == null) {
              Log.e(TAG, "Target bt device is null!");
              return;
            }
            insertMultipleShare();
          }

          private void insertMultipleShare() {
            int size = mUris.size();
            // One timestamp is shared by every row of the batch.
            Long ts = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
              Uri uri = mUris.get(i);
              String mimeType = mContext.getContentResolver().getType(uri);
              MyLog.v(DEBUG, TAG, "Got mimetype: " + mimeType + "  Got uri: " + uri);
              // A URI the resolver gives no type for falls back to the requested type.
              if (TextUtils.isEmpty(mimeType)) {
                mimeType = mTypeOfMultipleFiles;
              }
              ContentValues values = new ContentValues();
              values.put("uri", uri.toString()); // remote file uri
              values.put("mimetype", mimeType);
              values
                  .put("destination", mRemoteDevice.getAddress());
              values.put("timestamp", ts);
              // confirm 5 is written only for handover; pushContents always passes false.
              if (mIsHandoverInitiated) {
                values.put("confirm", 5);
              }

              Uri contentUri = mContext.getContentResolver().insert(
                  BluetoothShare.CONTENT_URI, values);
              MyLog.v(DEBUG, TAG, "Insert contentUri(Multiple): " + contentUri
                  + "  to device: " + getDeviceName(mContext, mRemoteDevice));
            }
          }
    }
	
	/**
	 * Negative values, such as the -1 from onChange when a record is missing, post nothing.
	 */
	public void onComplete(long sendingBytes) {
		MyLog.d(DEBUG, TAG, "onComplete sendingBytes="+sendingBytes);
    	if (mNotifyHandler != null && sendingBytes >= 0) {
    		  mSendingCurrentBytes = sendingBytes;
    		  mNotifyHandler.post(new Runnable() {
    			@Override
    			public void run() {
    			  if (mObserver != null) {
    				  mObserver.onProgressUpdate(mSendingCurrentBytes);
    			  }
    			  // mCount and mSendingBytes reset to 0 once every requested file has completed.
    			  if(mCount == mContentIdList.size()) {
    				  mCount = 0;
    				  mSendingBytes = 0;
    			  }
    			}
    		  });
		}
	}
	
	/**
	 * Takes the lowest-id share row that is running, visible and confirmed, i.e. the file now
	 * transferring.
	 */
	@Override
	public void onChange(boolean selfChange) {
	    // 情報取得後、閉じる
        Cursor context = mContext.getContentResolver().query(
            BluetoothShare.CONTENT_URI, null, WHERE_RUNNING, null, "_id");
	    if(context == null) {
	      MyLog.d(DEBUG, TAG, "onChange: Cursor is Null");
	      return;
	    }
	    
	    if(context.getCount() == 0) {
	    	context.close();
		    MyLog.d(DEBUG, TAG, "onChange: Cursor Count = 0");
		    return;
	    }
	    
        int idIndex = context.getColumnIndexOrThrow("_id");
	    MyLog.d(DEBUG, TAG, "onChange: idIndex=" + idIndex);
	    
	    if(idIndex < 0) {
	    	context.close();
	    	return;
	    }
	    
	    // 先頭レコードのuriからレコード情報を取得
	    context.moveToFirst();
	    int id = context.getInt(idIndex);
        // Reloads the full record by appending the row id to the table URI.
        mTransInfo = BluetoothFtpUtility.queryRecord(mContext, Uri.parse(BluetoothShare.CONTENT_URI + "/" + id));
	    if(mTransInfo == null) {
		    MyLog.e(DEBUG, TAG, "Error: Not set target");
		    context.close();
		    onComplete(-1);
	        return;
	    }
	    context.close();
	    
        // A zero total reports only the bytes of finished files.
        if(mTransInfo.mTotalBytes == 0) {
          MyLog.v(DEBUG, TAG, "mListener.onComplete");
          onComplete(mSendingBytes);
        } else {
          onComplete(mSendingBytes + mTransInfo.mCurrentBytes);
          // e.g. a 1000-byte file at 1000 current bytes: progress 1000 is posted, then
          // mSendingBytes goes from 0 to 1000 and the row is hidden, leaving the visibility
          // filter.
          if(mTransInfo.mCurrentBytes == mTransInfo.mTotalBytes) {
            // The file is finished sending
            mCount++; // 送信済みカウント
            mSendingBytes += mTransInfo.mTotalBytes;
            // set to hidden 送信完了したファイルを非表示にする
            BluetoothFtpUtility.updateVisibilityToHidden(mContext, Uri.parse(BluetoothShare.CONTENT_URI + "/" + id));
          }
        }
	    MyLog.d(DEBUG, TAG,"id=" + id + ", TotalBytes=" + mTransInfo.mTotalBytes + ", CurrentBytes=" + mTransInfo.mCurrentBytes);
	}
	
	/**
	 * The three fragments combined with AND, written out as the single WHERE_RUNNING literal that
	 * onChange passes as its selection.
	 */
	private static final String visible = "(visibility IS NULL OR visibility == '0')";
	  private static final String confirm = "(confirm == '1' OR confirm == '2' OR confirm == '5')";
	  private static final String status = "(status == '192')";
	  static final String WHERE_RUNNING = "(status == '192') AND (visibility IS NULL OR visibility == '0') AND (confirm == '1' OR confirm == '2' OR confirm == '5')";
	
	/**
	 * initializeFinished, endProcessFinished and cancelFinished are called on the calling thread;
	 * pushContentsFinished and onProgressUpdate arrive through the handler made in initialize.
	 */
	public interface MaxBluetoothFtpApiObserver {
		void initializeFinished(int result);
		void endProcessFinished(int result);
		
		void pushContentsFinished(int result, ArrayList<Long> contentUri);
		void cancelFinished(int result);
		void onProgressUpdate(long sentByte);
	}
}
