/*
 * Frames outgoing commands as checksummed SPP packets, sends them from one background thread, and
 * checks each incoming packet before routing it by command ID to a single registered listener.
 * sendByteSpp builds a packet and either enqueues it or, when two packets of that ID are already
 * waiting, keeps it as the newest held copy. QueueingRunnable drains the queue through the base
 * class's one-argument sendByteSpp and sends a held copy once nothing of its ID is left waiting.
 * Callers and the worker share mQueueingCnt and mQueueingDict under mQueueingCnt's lock. onCreate
 * starts the worker, onDestroy stops it, and readMessageSpp is the receive path.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MAX SPPのService <br>
 */
public class MaxBluetoothManagerService extends BluetoothManagerService {
	private static final String TAG = "MaxBluetoothManagerService";
	private static final boolean DEBUG = false;
	/**
	 * sendByteSpp always writes this as the first packet byte. readMessageSpp discards any packet
	 * whose RetData start value differs, before it looks at the length or the checksum.
	 */
	private static final int START_OF_PACKET = 0xAA;
	private static final int CMD_QUEUEING_NUM = 2;

	/**
	 * Runs QueueingRunnable. startQueueingThread creates it, and terminateQueueingThread joins it
	 * and then sets it back to null, so at most one worker exists at a time.
	 */
	private Thread mThread = null;	// SPP送信用スレッド
	/**
	 * True from startQueueingThread until terminateQueueingThread, or until the worker is
	 * interrupted. The worker loop runs only while this is true. setActive changes it under the
	 * service monitor and wakes any waiting worker.
	 */
	private boolean mActive = false;
	/**
	 * startQueueingThread creates a fresh queue and clearCommandQueue sets it to null. While it is
	 * null, setCommandQueue drops commands and the worker stops after waking. The worker copies it
	 * into a local on each pass.
	 */
	private ConcurrentLinkedQueue<PacCommand> mQueue = null;
	/**
	 * Per command ID, the number of packets enqueued but not yet sent. sendByteSpp increments it
	 * and the worker decrements it after each send. The map is also the lock for both this map and
	 * mQueueingDict, so counts and held copies always change together.
	 */
	private HashMap<Integer, Integer> mQueueingCnt = new HashMap<Integer, Integer>();
	/**
	 * Per command ID, the newest packet built while two packets of that ID were already queued. A
	 * later held packet overwrites an earlier one, so only the last survives. The worker sends it
	 * after the count drops to zero, and sendByteSpp discards it when it enqueues a newer packet
	 * of that ID.
	 */
	private HashMap<Integer, byte[]> mQueueingDict = new HashMap<Integer, byte[]>();

	// リスト種別
	public static final int LIST_RESERVE_LIST = 0;
	public static final int LIST_MUSIC_LIST = 1;

	// 0x00 Native Operation
	public static final int COMMAND_ID_GetDeviceStatus = 0x01;		// 端末ステータス取得
	/**
	 * Request IDs 0x01 to 0x2D each fit in the single ID byte that sendByteSpp writes into the
	 * second slot of the packet.
	 */
	public static final int COMMAND_ID_GetReserveList = 0x02;		// 予約リスト取得
	public static final int COMMAND_ID_GetMusicList = 0x03;			// 楽曲リスト取得
	public static final int COMMAND_ID_SetJukeBox = 0x04;			// JukeBox設定
	public static final int COMMAND_ID_GetMusicInfo = 0x05;			// 楽曲情報取得
	public static final int COMMAND_ID_AppendReservationMusic = 0x06;	// 予約指定
	public static final int COMMAND_ID_NotifyRemconCode = 0x07;		// リモコンキー・宣言
	public static final int COMMAND_ID_SetDJSampler = 0x08;			// DJサンプラ操作
	public static final int COMMAND_ID_SetIllumParam = 0x09;		// IllumParam設定
	public static final int COMMAND_ID_GetJBIndexInfo = 0x0A;		// DMSJukeboxIndex取得
	public static final int COMMAND_ID_GetJBIndex = 0x0B;			// DMSJukeboxIndex設定
	public static final int COMMAND_ID_SetNfcTouch = 0x0C;			// NfcTouch
	public static final int COMMAND_ID_GetJBBTDeviceType = 0x0D;	// JBBTDeviceType
	public static final int COMMAND_ID_GetPairingStatus = 0x0E;		// 接続中のペアリング端末状態
	public static final int COMMAND_ID_GetFolderList = 0x0F;		// フォルダ名リスト連携
	public static final int COMMAND_ID_GetFolderMusicList = 0x10;	// フォルダ内楽曲リスト連携
	public static final int COMMAND_ID_SetMusicPlay = 0x11;			// 楽曲再生連携
	public static final int COMMAND_ID_SetSelectorChange = 0x12;	// セレクタ変更連携
	public static final int COMMAND_ID_GetFtpErrorMsg = 0x13;		// DMSJukebox FTP Error
	public static final int COMMAND_ID_GetSoundset = 0x14;			// DMSJukebox Soundset
	public static final int COMMAND_ID_GetMemorySize = 0x15;		// DMSJukebox MemorySize
	public static final int COMMAND_ID_SetFtpStart = 0x16;			// DMSJukebox FTP Start
	public static final int COMMAND_ID_GetGeneralStatus = 0x17;		// GeneralStatus
	public static final int COMMAND_ID_GetTotalFolder_trackNo = 0x18;	// TotalFolder_trackNo
	public static final int COMMAND_ID_SetEventStatus = 0x19;		// EventStatus
	public static final int COMMAND_ID_GetFTPSupport = 0x1A;		// DMSJukeboxFTP
	public static final int COMMAND_ID_GetTrackInfo = 0x1B;			// TrackInfo
	public static final int COMMAND_ID_GetFolderMusicInfo = 0x1C;	// FolderMusicInfo
	public static final int COMMAND_ID_GetAppendReservationFolderMusic = 0x1D;	// AppendReservationFolderMusic
	public static final int COMMAND_ID_SetFolderMusicPlay = 0x1E;	// FolderMusicPlay
	/**
	 * Only the End request has a response constant here (0xA1). The periodic condition itself
	 * arrives under COMMAND_ID_NotifyLatestCondition, 0x9F.
	 */
	public static final int COMMAND_ID_NotifyLatestConditionStart = 0x20;		// NotifyLatestCondition
	public static final int COMMAND_ID_NotifyLatestConditionEnd = 0x21;	// NotifyLatestCondition
	public static final int COMMAND_ID_GetTotalFolder = 0x22;		// TotalFolder
	public static final int COMMAND_ID_GetTotalTracksOfFolder = 0x23;	// TotalTracksOfFolder
	public static final int COMMAND_ID_GetKaraokeEffect = 0x24;		// KaraokeEffect
	public static final int COMMAND_ID_GetBatteryStatus = 0x26;		// BatteryStatus
	public static final int COMMAND_ID_GetDJEffect = 0x27;		// DJEffect
	public static final int COMMAND_ID_SetCustomCommand = 0x28;		// CustomCommand
	public static final int COMMAND_ID_SetNotifyBatteryStatOnOff = 0x29;		// NotifyBatteryStatus
	public static final int COMMAND_ID_SetNotifyCommandOnOff = 0x2B;		// NotifyCommandOnOff
	public static final int COMMAND_ID_SetMainUnitSetting = 0x2C;		// SetMainUnitSetting
	public static final int COMMAND_ID_GetMainUnitSetting = 0x2D;		// GetMainUnitSetting

	// 0x80 Native Operation Response
	public static final int COMMAND_ID_RetDeviceStatus = 0x81;		// 端末ステータス取得応答
	/**
	 * Each response ID is its request ID plus 0x80. For example, GetReserveList 0x02 is answered
	 * by RetReserveList 0x82. readMessageSpp switches on these values.
	 */
	public static final int COMMAND_ID_RetReserveList = 0x82;		// 予約リスト取得応答
	public static final int COMMAND_ID_RetMusicList = 0x83;			// 楽曲リスト取得応答
	public static final int COMMAND_ID_RetJukeBox = 0x84;			// JukeBox設定応答
	public static final int COMMAND_ID_RetMusicInfo = 0x85;			// 楽曲情報取得応答
	public static final int COMMAND_ID_RetReservationMusic = 0x86;	// 予約指定応答
	public static final int COMMAND_ID_RetDJSampler = 0x88;			// DJサンプラ操作応答
	public static final int COMMAND_ID_RetIllumParam = 0x89;		// IllumParam設定応答
	public static final int COMMAND_ID_RetJBIndexInfo = 0x8A;		// DMSJukeboxIndex取得応答
	public static final int COMMAND_ID_RetJBIndex = 0x8B;			// DMSJukeboxIndex設定応答
	public static final int COMMAND_ID_RetJBBTDeviceType = 0x8D;	// JBBTDeviceType応答
	public static final int COMMAND_ID_RetPairingStatus = 0x8E;		// 接続中のペアリング端末状態
	public static final int COMMAND_ID_RetFolderList = 0x8F;		// フォルダ名リスト連携
	public static final int COMMAND_ID_RetFolderMusicList = 0x90;	// フォルダ内楽曲リスト連携
	public static final int COMMAND_ID_RetMusicPlay = 0x91;			// 楽曲再生連携
	public static final int COMMAND_ID_RetSelectorChange = 0x92;	// セレクタ変更連携
	public static final int COMMAND_ID_RetErrorMsg = 0x93;		// DMSJukebox FTP Error
	public static final int COMMAND_ID_RetSoundset = 0x94;			// DMSJukebox Soundset
	public static final int COMMAND_ID_RetMemorySize = 0x95;		// DMSJukebox MemorySize
	/**
	 * Despite its name, this is the reply to SetFtpStart 0x16, and readMessageSpp routes it to the
	 * FtpStart listener.
	 */
	public static final int COMMAND_ID_FtpStartErrorMsg = 0x96;		// DMSJukebox FTP Start
	public static final int COMMAND_ID_RetGeneralStatus = 0x97;		// GeneralStatus
	public static final int COMMAND_ID_RetTotalFolder_trackNo = 0x98;	// GetTotalFolder_trackNo
	public static final int COMMAND_ID_RetEventStatus = 0x99;		// EventStatus
	public static final int COMMAND_ID_RetFTPSupport = 0x9A;		// DMSJukeboxFTP
	public static final int COMMAND_ID_RetTrackInfo = 0x9B;			// TrackInfo
	public static final int COMMAND_ID_RetFolderMusicInfo = 0x9C;	// RetFolderMusicInfo
	public static final int COMMAND_ID_RetAppendReservationFolderMusic = 0x9D;	// RetAppendReservationFolderMusic
	public static final int COMMAND_ID_RetFolderMusicPlay = 0x9E;	// RetFolderMusicPlay
	/**
	 * Pairs with NotifyLatestConditionEnd 0x21 under the same plus-0x80 rule.
	 */
	public static final int COMMAND_ID_RetNotifyLatestConditionEnd = 0xA1; // RetNotifyLatestCondition
	public static final int COMMAND_ID_RetTotalFolder = 0xA2;		// TotalFolder
	public static final int COMMAND_ID_RetTotalTracksOfFolder = 0xA3;		// TotalTracksOfFolder
	public static final int COMMAND_ID_RetKaraokeEffect = 0xA4;		// Karaoke
	public static final int COMMAND_ID_RetBatteryStatus = 0xA6;		// Battery
	public static final int COMMAND_ID_RetDJEffect = 0xA7;		// DJEffect
	public static final int COMMAND_ID_RetCustomCommand = 0xA8;		// CustomCommand
	public static final int COMMAND_ID_RetNotifyBatteryStatOnOff = 0xA9;		// RetNotifyBatteryStatus
	public static final int COMMAND_ID_RetNotifyCommandOnOff = 0xAB;		// RetNotifyCommandOnOff
	public static final int COMMAND_ID_RetSetMainUnitSetting = 0xAC;		// RetSetMainUnitSetting
	public static final int COMMAND_ID_RetGetMainUnitSetting = 0xAD;		// RetGetMainUnitSetting

	// Notify
	public static final int COMMAND_ID_NotifyLatestCondition = 0x9F;	// NotifyLatestCondition
	/**
	 * Has the same value as START_OF_PACKET, but readMessageSpp compares it only with the command
	 * ID and never with the start byte, so the two never collide in dispatch.
	 */
	public static final int COMMAND_ID_NotifyBatteryStatus = 0xAA;	// BatteryStatusの定期通知
	/**
	 * Like 0x9F and 0xAA, this notification has no request constant 0x80 below it. It still goes
	 * through the same switch, to a notify* method instead of a ret* method.
	 */
	public static final int COMMAND_ID_NotifyMainUnitSetting = 0xAE;	// MainUnitSettingの定期通知

	/**
	 * Each listener field below holds at most one listener for one incoming command ID. Its setter
	 * overwrites the previous value, and while the field is null readMessageSpp drops packets of
	 * that ID without logging.
	 */
	private IMaxSppProtocolDeviceStatusListener maxSppProtocolDeviceStatusListener = null;
	private IMaxSppProtocolReserveListListener maxSppProtocolReserveListListener = null;
	private IMaxSppProtocolMusicListListener maxSppProtocolMusicListListener = null;
	private IMaxSppProtocolJukeBoxListener maxSppProtocolJukeBoxListener = null;
	private IMaxSppProtocolMusicInfoListener maxSppProtocolMusicInfoListener = null;
	private IMaxSppProtocolReservationMusicListener maxSppProtocolReservationMusicListener = null;
	private IMaxSppProtocolDJSamplerListener maxSppProtocolDJSamplerListener = null;
	private IMaxSppProtocolIllumParamListener maxSppProtocolIllumParamListener = null;
	private IMaxSppProtocolJBIndexInfoListener maxSppProtocolJBIndexInfoListener = null;
	private IMaxSppProtocolJBIndexListener maxSppProtocolJBIndexListener = null;

	private IMaxSppProtocolJBBTDeviceTypeListener maxSppProtocolJBBTDeviceTypeListener = null;
	private IMaxSppProtocolPairingStatusListener maxSppProtocolPairingStatusListener = null;
	private IMaxSppProtocolFolderListListener maxSppProtocolFolderListListener = null;
	private IMaxSppProtocolFolderMusicListListener maxSppProtocolFolderMusicListListener = null;
	private IMaxSppProtocolMusicPlayListener maxSppProtocolMusicPlayListener = null;
	private IMaxSppProtocolSelectorChangeListener maxSppProtocolSelectorChangeListener = null;
	private IMaxSppProtocolFtpErrorMsgListener maxSppProtocolFtpErrorMsgListener = null;
	private IMaxSppProtocolSoundsetListener maxSppProtocolSoundsetListener = null;
	private IMaxSppProtocolMemorySizeListener maxSppProtocolMemorySizeListener = null;
	private IMaxSppProtocolFtpStartListener maxSppProtocolFtpStartListener = null;

	private IMaxSppProtocolGeneralStatusListener maxSppProtocolGeneralStatusListener = null;
	private IMaxSppProtocolTotalFolder_trackNoListener maxSppProtocolTotalFolder_trackNoListener = null;
	private IMaxSppProtocolEventStatusListener maxSppProtocolEventStatusListener = null;
	private IMaxSppProtocolFTPSupportListener maxSppProtocolFTPSupportListener = null;
	private IMaxSppProtocolTrackInfoListener maxSppProtocolTrackInfoListener = null;
	private IMaxSppProtocolFolderMusicInfoListener maxSppProtocolFolderMusicInfoListener = null;
	private IMaxSppProtocolAppendReservationFolderMusicListener maxSppProtocolAppendReservationFolderMusicListener = null;
	private IMaxSppProtocolFolderMusicPlayListener maxSppProtocolFolderMusicPlayListener = null;

	private IMaxSppProtocolNotifyLatestConditionListener maxSppProtocolNotifyLatestConditionListener = null;
	private IMaxSppProtocolNotifyLatestConditionEndListener maxSppProtocolNotifyLatestConditionEndListener = null;
	private IMaxSppProtocolTotalFolderListener maxSppProtocolTotalFolderListener = null;
	private IMaxSppProtocolTotalTracksOfFolderListener maxSppProtocolTotalTracksOfFolderListener = null;
	private IMaxSppProtocolKaraokeEffectListener maxSppProtocolKaraokeEffectListener = null;
	private IMaxSppProtocolBatteryStatusListener maxSppProtocolBatteryStatusListener = null;
	private IMaxSppProtocolDJEffectListener maxSppProtocolDJEffectListener = null;
	private IMaxSppProtocolCustomCommandListener maxSppProtocolCustomCommandListener = null;

	/**
	 * The 0xA9 reply to the on/off request 0x29 and the periodic 0xAA notification have separate
	 * listeners, so registering one does not deliver the other.
	 */
	private IMaxSppProtocolBatteryStatOnOffListener maxSppProtocolBatteryStatOnOffListener = null;
	private IMaxSppProtocolNotifyBatteryStatusListener maxSppProtocolNotifyBatteryStatusListener = null;
	private IMaxSppProtocolSetNotifyCommandOnOffListener maxSppProtocolSetNotifyCommandOnOffListener = null;
	private IMaxSppProtocolSetMainUnitSettingListener maxSppProtocolSetMainUnitSettingListener = null;
	private IMaxSppProtocolGetMainUnitSettingListener maxSppProtocolGetMainUnitSettingListener = null;
	private IMaxSppProtocolNotifyMainUnitSettingListener maxSppProtocolNotifyMainUnitSettingListener = null;

	/**
	 * Runs the base setup first and then starts the worker. Android calls onCreate before onBind,
	 * so the queue exists before a bound client can call sendByteSpp.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// キューイングスレッド開始
		startQueueingThread();
	}

	/**
	 * terminateQueueingThread blocks until the worker returns, which includes finishing any send
	 * that is in progress.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// キューイングスレッド終了
		terminateQueueingThread();
	}

	/**
	 * Synchronized on the service because notifyAll needs the monitor that waitQueueingThread
	 * waits on. Enqueueing and notifying under that lock means the worker cannot miss a wake-up
	 * between its empty check and wait(). A command is silently dropped when the queue is null.
	 */
	private synchronized void setCommandQueue(PacCommand command) {
		if (mQueue != null) {
			mQueue.add(command);
			notifyAll();
		}
	}

	/**
	 * Discards every unsent packet and sets the reference to null. A worker that wakes afterwards
	 * sees null and leaves its loop instead of waiting again.
	 */
	private synchronized void clearCommandQueue() {
		if (mQueue != null) {
			mQueue.clear();
			mQueue = null;
		}
	}

	/**
	 * The worker reads this at the top of each pass and again before sending, so a false value
	 * ends the loop at the next check.
	 */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * notifyAll wakes a worker blocked in waitQueueingThread. It then re-checks its condition and,
	 * when active is false, returns and exits.
	 */
	public synchronized void setActive(boolean active) {
		this.mActive = active;
		notifyAll();
	}

	/**
	 * The single consumer of mQueue, sending packets in the order they were enqueued. After each
	 * send it updates the per-ID count and may send one held packet for that ID.
	 */
	class QueueingRunnable implements Runnable {
		@Override
		public void run() {
			// 親からもう一度閉じられるまで送信をする
			while(isActive()) {
				// Copying the field to a local keeps a concurrent clearCommandQueue, which sets
				// the field to null, from breaking this pass.
				ConcurrentLinkedQueue<PacCommand> queue = mQueue;
				if ( (queue == null) || (queue.size() <= 0) ) {
					try {
						// Returns when a command is queued, the queue is removed or the service is
						// stopping. A null or still-empty queue after waking happens only when
						// stopping, so break ends the thread.
						waitQueueingThread();
						queue = mQueue;
						if (queue == null) {break;}
						if (queue.size() <= 0) {break;}
					}
					catch (InterruptedException e) {
						// An interrupt counts as a stop request, so the loop ends at its next
						// isActive check.
						setActive(false);
					}
				}
				// Checked again so that a stop requested during the wait does not lead to one more
				// send.
				if (isActive() && (queue != null)){
					PacCommand command;
					synchronized (queue) {
						command = queue.poll();
					}
					// poll returns null once the queue is empty, and continue goes back to
					// waiting.
					if (command == null) {continue;}
					// The prebuilt packet, header and checksum included, goes unchanged to the
					// one-argument sendByteSpp from the base class.
					sendByteSpp(command.getData());
					MyLog.v(DEBUG, TAG, "SendQueueData");

					// The count for this ID cannot be null here, because sendByteSpp raises it
					// before every enqueue.
					Integer cnt;
					byte[] dictData = null;
					synchronized (mQueueingCnt) {
						cnt = mQueueingCnt.get(command.getCmdId());
						mQueueingCnt.put(command.getCmdId(), cnt - 1);
						// Example: two packets for ID 0x05 are queued and a third is held. The
						// first send leaves the count at 1 and the held copy stays; the second
						// send drops it to 0 and the held copy is taken.
						if ( ( cnt - 1 ) < 1) {
							dictData = mQueueingDict.get(command.getCmdId());
							if (dictData != null) {
								mQueueingDict.remove(command.getCmdId());
							}
						}
					}
					// Sent outside the mQueueingCnt lock so callers of sendByteSpp are not blocked
					// while it is written. It skips the queue and the count, so the next call for
					// this ID starts counting from zero.
					if (dictData != null) {
						sendByteSpp(dictData);
						MyLog.v(DEBUG, TAG, "SendqData");
					}
				}
			}
		}
	}

	/**
	 * Pairs a finished packet with its command ID so the worker decrements the right counter. The
	 * ID is the same value sendByteSpp wrote into the packet's second byte.
	 */
	private class PacCommand {
		byte[] mmData;	// バイトデータ
		int mmCmdId;	// コマンドID

		public PacCommand(int cmdId, byte[] data) {
			mmCmdId = cmdId;
			mmData = data;
		}

		public int getCmdId() {
			return mmCmdId;
		}

		public byte[] getData() {
			return mmData;
		}
	}

	/**
	 * A single binder instance is returned from every onBind call.
	 */
	private final IBinder mBinder = new MaxBluetoothManagerServiceLocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * getService hands back this service object itself, so bound clients call sendByteSpp and the
	 * listener setters on it directly.
	 */
	public class MaxBluetoothManagerServiceLocalBinder extends Binder {
		public MaxBluetoothManagerService getService() {
			return MaxBluetoothManagerService.this;
		}
	}

	/**
	 * Does nothing while already active, so repeated calls never start a second worker. The queue
	 * is created before setActive(true) so the worker's first pass finds a non-null queue.
	 */
	protected void startQueueingThread() {
		if (!isActive()) {
			// コマンド送信用のスレッド開始指示
			mQueue = new ConcurrentLinkedQueue<PacCommand>();
			setActive(true);
			mThread = new Thread(new QueueingRunnable());
			mThread.start();
		}
	}

	/**
	 * The queue is cleared first so pending packets are discarded rather than sent.
	 * setActive(false) then wakes the waiting worker, and join blocks until it has returned. If
	 * the join is interrupted, the stack trace is printed and mThread is still set to null.
	 */
	protected void terminateQueueingThread() {
		if (isActive()) {
			// コマンド送信用のスレッド終了指示
			clearCommandQueue();
			setActive(false);
			try {
				if (mThread != null)
					mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mThread = null;
			}
		}
	}

	/**
	 * Synchronized on the service so wait() holds the monitor that setCommandQueue and setActive
	 * notify. The while loop re-checks after each wake-up and returns once the service is stopped,
	 * the queue is removed or a command is waiting.
	 */
	synchronized private void waitQueueingThread() throws InterruptedException {
		while (isActive() && (mQueue != null) && (mQueue.size() <= 0)) {
			wait();
		}
	}

	/**
	 * SPPパケットを送信する <br>
	 *
	 * @param id	 コマンドID
	 * @param data	 コマンドデータ
	 */
	public void sendByteSpp(int id, byte data[]) {
		// A null payload is treated as empty, giving a five-byte packet.
		int datasize;
		if (data != null)
			datasize = data.length;
		else
			datasize = 0;
		// Layout: start byte, ID, 16-bit big-endian payload length, payload, checksum, which makes
		// five bytes of overhead. Example: a 3-byte payload gives cmdsize 8, with length bytes
		// 0x00 and 0x03.
		int cmdsize = datasize + 5;
		byte[] cmd = new byte[cmdsize];

		cmd[0] = (byte) START_OF_PACKET;
		// Only the low 8 bits of id reach the packet. The full int is still used as the key in
		// mQueueingCnt and mQueueingDict.
		cmd[1] = (byte) id;
		// A payload longer than 0xFFFF bytes keeps only the low 16 bits of its length in the
		// header, while the whole payload is still copied.
		cmd[2] = (byte) ((datasize >> 8) & 0xff);
		cmd[3] = (byte) (datasize & 0xff);
		for (int i = 0; i < datasize; i++) {
			cmd[i + 4] = data[i];
		}
		// The sum also covers the last slot, which a new array holds at 0, so only header and
		// payload count. Example: ID 0x01 with no payload gives 0xAA + 0x01 = 0xAB, so the
		// checksum is 0x55 and all five bytes add up to 0x100.
		cmd[cmdsize - 1] = calcCheckSum(cmd, cmdsize);

		// Under this lock the per-ID count decides the outcome: counts 0 and 1 enqueue the packet,
		// and 2 or more hold it instead.
		synchronized (mQueueingCnt) {
			Integer cnt = mQueueingCnt.get(id);
			if (cnt == null) {
				cnt = 0;
			}
			// Example: with two packets for an ID already queued, a third and then a fourth call
			// each store their packet here. The fourth replaces the third, so only the newest
			// extra packet is ever sent.
			if (cnt > 1) {
				mQueueingDict.put(id, cmd);
			} else {
				// 保留中の同一コマンドがあれば削除する
				if (mQueueingDict.containsKey(id)) {
					// The packet being enqueued now is newer than the held one, which would
					// otherwise go out after it with older content.
					mQueueingDict.remove(id);
				}

				// The increment and the enqueue happen under the same lock that the worker needs
				// for its decrement, so the worker always finds the count already raised.
				mQueueingCnt.put(id, cnt + 1);
				setCommandQueue(new PacCommand(id,  cmd));
			}
		}
	}

	/**
	 * CheckSumを計算する <br>
	 *
	 * @param data	対象データ
	 * @param size	計算するバイト数
	 * @return	チェックサム
	 */
	private byte calcCheckSum(byte[] data, int size) {
		// Sums signed bytes, but since only the low 8 bits are kept the result matches an unsigned
		// sum. Example: 0xAA and 0x01 sum to -86 + 1 = -85, and ~(-85) + 1 = 85 = 0x55.
		int checksum = 0;
		for (int i = 0; i < size; i++) {
			checksum += data[i];
		}
		// Two's-complement negation makes the covered bytes plus this checksum total 0 modulo 256.
		// readMessageSpp relies on the same rule when it validates received packets.
		checksum = (~checksum + 1) & 0xFF;
		return (byte) checksum;
	}

	/**
	 * Native Operation 端末ステータス取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation 端末ステータス取得応答 COMMAND ID:0x81 DATA）
	 */
	public interface IMaxSppProtocolDeviceStatusListener {
		/**
		 * Receives the whole array given to readMessageSpp, not just the payload. The payload
		 * starts at index 4, the header gives its length, and the array may extend past the
		 * checksum.
		 */
		public void retDeviceStatus(byte[] data);
	}

	/**
	 * Replaces any earlier listener; passing null stops delivery of 0x81 packets.
	 */
	public void setMaxSppProtocolDeviceStatusListener(IMaxSppProtocolDeviceStatusListener listener) {
		this.maxSppProtocolDeviceStatusListener = listener;
	}

	/**
	 * Native Operation 予約リスト取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation 予約リスト取得応答 COMMAND ID:0x82 DATA）
	 */
	public interface IMaxSppProtocolReserveListListener {
		/**
		 * Called for 0x82, the reply to GetReserveList 0x02, with the same full packet array.
		 */
		public void retReserveList(byte[] data);
	}

	/**
	 * Only one listener is kept; a second call overwrites the first.
	 */
	public void setMaxSppProtocolReserveListListener(IMaxSppProtocolReserveListListener listener) {
		this.maxSppProtocolReserveListListener = listener;
	}

	/**
	 * Native Operation 楽曲リスト取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation 楽曲リスト取得応答 COMMAND ID:0x83 DATA）
	 */
	public interface IMaxSppProtocolMusicListListener {
		/**
		 * Called for 0x83, the reply to GetMusicList 0x03, on the thread that ran readMessageSpp.
		 */
		public void retMusicList(byte[] data);
	}

	public void setMaxSppProtocolMusicListListener(IMaxSppProtocolMusicListListener listener) {
		this.maxSppProtocolMusicListListener = listener;
	}

	/**
	 * Native Operation Juke Box設定応答 通知 <br>
	 *
	 * 取得内容：（Native Operation Juke Box設定応答 COMMAND ID:0x84 DATA）
	 */
	public interface IMaxSppProtocolJukeBoxListener {
		/**
		 * Called for 0x84, the reply to SetJukeBox 0x04.
		 */
		public void retJukeBox(byte[] data);
	}

	public void setMaxSppProtocolJukeBoxListener(IMaxSppProtocolJukeBoxListener listener) {
		this.maxSppProtocolJukeBoxListener = listener;
	}

	/**
	 * Native Operation 楽曲情報取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation 楽曲情報取得応答 COMMAND ID:0x85 DATA）
	 */
	public interface IMaxSppProtocolMusicInfoListener {
		/**
		 * Called for 0x85, the reply to GetMusicInfo 0x05.
		 */
		public void retMusicInfo(byte[] data);
	}

	public void setMaxSppProtocolMusicInfoListener(IMaxSppProtocolMusicInfoListener listener) {
		this.maxSppProtocolMusicInfoListener = listener;
	}

	/**
	 * Native Operation 予約指定応答 通知 <br>
	 *
	 * 取得内容：（Native Operation 予約指定応答 COMMAND ID:0x86 DATA）
	 */
	public interface IMaxSppProtocolReservationMusicListener {
		/**
		 * Called for 0x86, the reply to AppendReservationMusic 0x06.
		 */
		public void retReservationMusic(byte[] data);
	}

	public void setMaxSppProtocolReservationMusicListener(IMaxSppProtocolReservationMusicListener listener) {
		this.maxSppProtocolReservationMusicListener = listener;
	}

	/**
	 * Native Operation DJサンプラ操作応答 通知 <br>
	 *
	 * 取得内容：（Native Operation DJサンプラ操作応答 COMMAND ID:0x88 DATA）
	 */
	public interface IMaxSppProtocolDJSamplerListener {
		/**
		 * Called for 0x88, the reply to SetDJSampler 0x08.
		 */
		public void retDJSampler(byte[] data);
	}

	public void setMaxSppProtocolDJSamplerListener(IMaxSppProtocolDJSamplerListener listener) {
		this.maxSppProtocolDJSamplerListener = listener;
	}

	/**
	 * Native Operation IllumParam設定応答 通知 <br>
	 *
	 * 取得内容：（Native Operation IllumParam設定応答 COMMAND ID:0x89 DATA）
	 */
	public interface IMaxSppProtocolIllumParamListener {
		/**
		 * Called for 0x89, the reply to SetIllumParam 0x09.
		 */
		public void retIllumParam(byte[] data);
	}

	public void setMaxSppProtocolIllumParamListener(IMaxSppProtocolIllumParamListener listener) {
		this.maxSppProtocolIllumParamListener = listener;
	}

	/**
	 * Native Operation DMSジュークボックスINDEX情報取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation DMSジュークボックスINDEX情報取得応答 COMMAND ID:0x8A DATA）
	 */
	public interface IMaxSppProtocolJBIndexInfoListener {
		/**
		 * Called for 0x8A, the reply to GetJBIndexInfo 0x0A.
		 */
		public void retJBIndexInfo(byte[] data);
	}

	public void setMaxSppProtocolJBIndexInfoListener(IMaxSppProtocolJBIndexInfoListener listener) {
		this.maxSppProtocolJBIndexInfoListener = listener;
	}

	/**
	 * Native Operation DMSジュークボックスINDEX設定応答 通知 <br>
	 *
	 * 取得内容：（Native Operation DMSジュークボックスINDEX設定応答 COMMAND ID:0x8B DATA）
	 */
	public interface IMaxSppProtocolJBIndexListener {
		/**
		 * Called for 0x8B, the reply to GetJBIndex 0x0B.
		 */
		public void retJBIndex(byte[] data);
	}

	public void setMaxSppProtocolJBIndexListener(IMaxSppProtocolJBIndexListener listener) {
		this.maxSppProtocolJBIndexListener = listener;
	}

	/**
	 *  Native Operation Juke Box節電時Bluetooth端末種別応答 通知 <br>
	 *
	 * 取得内容：（Native Operation Juke Box節電時Bluetooth端末種別応答 COMMAND ID:0x8D DATA）
	 */
	public interface IMaxSppProtocolJBBTDeviceTypeListener {
		/**
		 * Called for 0x8D, the reply to GetJBBTDeviceType 0x0D.
		 */
		public void retJBBTDeviceType(byte[] data);
	}

	/**
	 * Native Operation JBBTデバイスタイプ応答 通知 <br>
	 *
	 * 取得内容：（JBBTデバイスタイプ COMMAND ID:0x8D DATA）
	 */
	public void setMaxSppProtocolJBBTDeviceTypeListener(IMaxSppProtocolJBBTDeviceTypeListener listener) {
		this.maxSppProtocolJBBTDeviceTypeListener = listener;
	}

	/**
	 *  Native Operation 接続中のペアリング端末状態取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation GetPairingStatus COMMAND ID:0x8E DATA）
	 */
	public interface IMaxSppProtocolPairingStatusListener {
		/**
		 * Called for 0x8E, the reply to GetPairingStatus 0x0E.
		 */
		public void retPairingStatus(byte[] data);
	}

	public void setMaxSppProtocolPairingStatusListener(IMaxSppProtocolPairingStatusListener listener) {
		this.maxSppProtocolPairingStatusListener = listener;
	}

	/**
	 *  Native Operation フォルダ名リスト取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation フォルダ名リスト取得応答 COMMAND ID:0x8F DATA）
	 */
	public interface IMaxSppProtocolFolderListListener {
		/**
		 * Called for 0x8F, the reply to GetFolderList 0x0F.
		 */
		public void retFolderList(byte[] data);
	}

	public void setMaxSppProtocolFolderListListener(IMaxSppProtocolFolderListListener listener) {
		this.maxSppProtocolFolderListListener = listener;
	}

	/**
	 *  Native Operation フォルダ内楽曲リスト取得応答 通知 <br>
	 *
	 * 取得内容：（Native Operation フォルダ内楽曲リスト取得応答 COMMAND ID:0x90 DATA）
	 */
	public interface IMaxSppProtocolFolderMusicListListener {
		/**
		 * Called for 0x90, the reply to GetFolderMusicList 0x10.
		 */
		public void retFolderMusicList(byte[] data);
	}

	public void setMaxSppProtocolFolderMusicListListener(IMaxSppProtocolFolderMusicListListener listener) {
		this.maxSppProtocolFolderMusicListListener = listener;
	}

	/**
	 *  Native Operation 楽曲再生応答(0x91) リスナー <br>
	 *
	 * 取得内容：（Native Operation 楽曲再生連携応答(0x91) COMMAND ID:0x91 DATA）
	 */
	public interface IMaxSppProtocolMusicPlayListener {
		/**
		 * Called for 0x91, the reply to SetMusicPlay 0x11.
		 */
		public void retMusicPlay(byte[] data);
	}

	/**
	 * Fills maxSppProtocolMusicPlayListener, the field that readMessageSpp checks for 0x91.
	 */
	public void setMaxSppProtocolMusicPlayistener(IMaxSppProtocolMusicPlayListener listener) {
		this.maxSppProtocolMusicPlayListener = listener;
	}

	/**
	 *  Native Operation セレクタ変更応答(0x92) リスナー <br>
	 *
	 * 取得内容：（Native Operation セレクタ変更応答(0x92) COMMAND ID:0x92 DATA）
	 */
	public interface IMaxSppProtocolSelectorChangeListener {
		/**
		 * Called for 0x92, the reply to SetSelectorChange 0x12.
		 */
		public void retSelectorChange(byte[] data);
	}

	public void setMaxSppProtocolSelectorChangeListener(IMaxSppProtocolSelectorChangeListener listener) {
		this.maxSppProtocolSelectorChangeListener = listener;
	}

	/**
	 *  Native Operation FTPエラーメッセージ応答(0x93) リスナー <br>
	 *
	 * 取得内容：（Native Operation FTPエラーメッセージ応答(0x93) COMMAND ID:0x93 DATA）
	 */
	public interface IMaxSppProtocolFtpErrorMsgListener {
		/**
		 * Called for 0x93, COMMAND_ID_RetErrorMsg, the reply to GetFtpErrorMsg 0x13.
		 */
		public void retFtpErrorMsg(byte[] data);
	}

	public void setMaxSppProtocolFtpErrorMsgListener(IMaxSppProtocolFtpErrorMsgListener listener) {
		this.maxSppProtocolFtpErrorMsgListener = listener;
	}

	/**
	 *  Native Operation Soundset応答(0x94) リスナー <br>
	 *
	 * 取得内容：（Native Operation Soundset応答(0x94) COMMAND ID:0x94 DATA）
	 */
	public interface IMaxSppProtocolSoundsetListener {
		/**
		 * Called for 0x94, the reply to GetSoundset 0x14.
		 */
		public void retSoundset(byte[] data);
	}

	public void setMaxSppProtocolSoundsetListener(IMaxSppProtocolSoundsetListener listener) {
		this.maxSppProtocolSoundsetListener = listener;
	}

	/**
	 *  Native Operation メモリサイズ応答(0x95) リスナー <br>
	 *
	 * 取得内容：（Native Operation メモリサイズ応答(0x95) COMMAND ID:0x95 DATA）
	 */
	public interface IMaxSppProtocolMemorySizeListener {
		/**
		 * Called for 0x95, the reply to GetMemorySize 0x15.
		 */
		public void retMemorySize(byte[] data);
	}

	public void setMaxSppProtocolMemorySizeListener(IMaxSppProtocolMemorySizeListener listener) {
		this.maxSppProtocolMemorySizeListener = listener;
	}

	/**
	 *  Native Operation FTP Start応答(0x96) リスナー <br>
	 *
	 * 取得内容：（Native Operation FTP Start応答(0x96) COMMAND ID:0x96 DATA）
	 */
	public interface IMaxSppProtocolFtpStartListener {
		/**
		 * Called for 0x96, the constant named FtpStartErrorMsg, which answers SetFtpStart 0x16.
		 */
		public void retFtpStart(byte[] data);
	}

	public void setMaxSppProtocolFtpStartListener(IMaxSppProtocolFtpStartListener listener) {
		this.maxSppProtocolFtpStartListener = listener;
	}

	/**
	 *  Native Operation GeneralStatus応答(0x97) リスナー <br>
	 *
	 * 取得内容：（Native Operation GeneralStatus応答(0x97) COMMAND ID:0x97 DATA）
	 */
	public interface IMaxSppProtocolGeneralStatusListener {
		/**
		 * Called for 0x97, the reply to GetGeneralStatus 0x17.
		 */
		public void retGeneralStatus(byte[] data);
	}

	public void setMaxSppProtocolGeneralStatusListener(IMaxSppProtocolGeneralStatusListener listener) {
		this.maxSppProtocolGeneralStatusListener = listener;
	}

	/**
	 *  Native Operation TotalFolder_trackNo応答(0x98) リスナー <br>
	 *
	 * 取得内容：（Native Operation TotalFolder_trackNo応答(0x98) COMMAND ID:0x98 DATA）
	 */
	public interface IMaxSppProtocolTotalFolder_trackNoListener {
		/**
		 * Called for 0x98, the reply to GetTotalFolder_trackNo 0x18.
		 */
		public void retTotalFolder_trackNo(byte[] data);
	}

	public void setMaxSppProtocolTotalFolder_trackNoListener(IMaxSppProtocolTotalFolder_trackNoListener listener) {
		this.maxSppProtocolTotalFolder_trackNoListener = listener;
	}

	/**
	 *  Native Operation EventStatus応答(0x99) リスナー <br>
	 *
	 * 取得内容：（Native Operation EventStatus応答(0x99) COMMAND ID:0x99 DATA）
	 */
	public interface IMaxSppProtocolEventStatusListener {
		/**
		 * Called for 0x99, the reply to SetEventStatus 0x19.
		 */
		public void retEventStatus(byte[] data);
	}

	public void setMaxSppProtocolEventStatusListener(IMaxSppProtocolEventStatusListener listener) {
		this.maxSppProtocolEventStatusListener = listener;
	}

	/**
	 *  Native Operation FTPSupport応答(0x9A) リスナー <br>
	 *
	 * 取得内容：（Native Operation FTPSupport応答(0x9A) COMMAND ID:0x9A DATA）
	 */
	public interface IMaxSppProtocolFTPSupportListener {
		/**
		 * Called for 0x9A, the reply to GetFTPSupport 0x1A.
		 */
		public void retFTPSupport(byte[] data);
	}

	public void setMaxSppProtocolFTPSupportListener(IMaxSppProtocolFTPSupportListener listener) {
		this.maxSppProtocolFTPSupportListener = listener;
	}

	/**
	 *  Native Operation TrackInfo応答(0x9B) リスナー <br>
	 *
	 * 取得内容：（Native Operation TrackInfo応答(0x9B) COMMAND ID:0x9B DATA）
	 */
	public interface IMaxSppProtocolTrackInfoListener {
		/**
		 * Called for 0x9B, the reply to GetTrackInfo 0x1B.
		 */
		public void retTrackInfo(byte[] data);
	}

	public void setMaxSppProtocolTrackInfoListener(IMaxSppProtocolTrackInfoListener listener) {
		this.maxSppProtocolTrackInfoListener = listener;
	}

	/**
	 *  Native Operation FolderMusicInfo応答(0x9C) リスナー <br>
	 *
	 * 取得内容：（Native Operation FolderMusicInfo応答(0x9C) COMMAND ID:0x9C DATA）
	 */
	public interface IMaxSppProtocolFolderMusicInfoListener {
		/**
		 * Called for 0x9C, the reply to GetFolderMusicInfo 0x1C.
		 */
		public void retFolderMusicInfo(byte[] data);
	}

	public void setMaxSppProtocolFolderMusicInfoListener(IMaxSppProtocolFolderMusicInfoListener listener) {
		this.maxSppProtocolFolderMusicInfoListener = listener;
	}

	/**
	 *  Native Operation AppendReservationFolderMusic応答(0x9D) リスナー <br>
	 *
	 * 取得内容：（Native Operation AppendReservationFolderMusic応答(0x9D) COMMAND ID:0x9D DATA）
	 */
	public interface IMaxSppProtocolAppendReservationFolderMusicListener {
		/**
		 * Called for 0x9D, the reply to GetAppendReservationFolderMusic 0x1D.
		 */
		public void retAppendReservationFolderMusic(byte[] data);
	}

	public void setMaxSppProtocolAppendReservationFolderMusicListener(IMaxSppProtocolAppendReservationFolderMusicListener listener) {
		this.maxSppProtocolAppendReservationFolderMusicListener = listener;
	}

	/**
	 *  Native Operation FolderMusicPlay応答(0x9E) リスナー <br>
	 *
	 * 取得内容：（Native Operation FolderMusicPlay応答(0x9E) COMMAND ID:0x9E DATA）
	 */
	public interface IMaxSppProtocolFolderMusicPlayListener {
		/**
		 * Called for 0x9E, the reply to SetFolderMusicPlay 0x1E.
		 */
		public void retFolderMusicPlay(byte[] data);
	}

	public void setMaxSppProtocolFolderMusicPlayListener(IMaxSppProtocolFolderMusicPlayListener listener) {
		this.maxSppProtocolFolderMusicPlayListener = listener;
	}

	/**
	 *  Notify Latest Condition(定期通知/0x9F) リスナー <br>
	 *
	 * 取得内容：（Notify Latest Condition(定期通知/0x9F) COMMAND ID:0x9F DATA）
	 */
	public interface IMaxSppProtocolNotifyLatestConditionListener {
		/**
		 * Called for every 0x9F packet that passes validation, without matching it to any request
		 * sent by this service.
		 */
		public void notifyLatestCondition(byte[] data);
	}

	public void setMaxSppProtocolNotifyLatestConditionListener(IMaxSppProtocolNotifyLatestConditionListener listener) {
		this.maxSppProtocolNotifyLatestConditionListener = listener;
	}

	/**
	 *  NotifyLatestConditionEnd応答(0xA1) リスナー <br>
	 *
	 * 取得内容：（NotifyLatestConditionEnd応答(0xA1) COMMAND ID:0xA1 DATA）
	 */
	public interface IMaxSppProtocolNotifyLatestConditionEndListener {
		/**
		 * Called for 0xA1, the reply to NotifyLatestConditionEnd 0x21.
		 */
		public void retNotifyLatestConditionEnd(byte[] data);
	}

	public void setMaxSppProtocolNotifyLatestConditionEndListener(IMaxSppProtocolNotifyLatestConditionEndListener listener) {
		this.maxSppProtocolNotifyLatestConditionEndListener = listener;
	}

	/**
	 *  TotalFolder応答(0xA2) リスナー <br>
	 *
	 * 取得内容：（TotalFolder応答(0xA2) COMMAND ID:0xA2 DATA）
	 */
	public interface IMaxSppProtocolTotalFolderListener {
		/**
		 * Called for 0xA2, the reply to GetTotalFolder 0x22.
		 */
		public void retTotalFolder(byte[] data);
	}

	public void setMaxSppProtocolTotalFolderListener(IMaxSppProtocolTotalFolderListener listener) {
		this.maxSppProtocolTotalFolderListener = listener;
	}

	/**
	 *  TotalTracksOfFolder応答(0xA3) リスナー <br>
	 *
	 * 取得内容：（TotalTracksOfFolder応答(0xA3) COMMAND ID:0xA3 DATA）
	 */
	public interface IMaxSppProtocolTotalTracksOfFolderListener {
		/**
		 * Called for 0xA3, the reply to GetTotalTracksOfFolder 0x23.
		 */
		public void retTotalTracksOfFolder(byte[] data);
	}

	public void setMaxSppProtocolTotalTracksOfFolderListener(IMaxSppProtocolTotalTracksOfFolderListener listener) {
		this.maxSppProtocolTotalTracksOfFolderListener = listener;
	}

	/**
	 *  KaraokeEffect応答(0xA4) リスナー <br>
	 *
	 * 取得内容：（KaraokeEffect応答(0xA4) COMMAND ID:0xA4 DATA）
	 */
	public interface IMaxSppProtocolKaraokeEffectListener {
		/**
		 * Called for 0xA4, the reply to GetKaraokeEffect 0x24.
		 */
		public void retKaraokeEffect(byte[] data);
	}

	public void setMaxSppProtocolKaraokeEffectListener(IMaxSppProtocolKaraokeEffectListener listener) {
		this.maxSppProtocolKaraokeEffectListener = listener;
	}

	/**
	 *  BatteryStatus応答(0xA6) リスナー <br>
	 *
	 * 取得内容：（BatteryStatus応答(0xA6) COMMAND ID:0xA6 DATA）
	 */
	public interface IMaxSppProtocolBatteryStatusListener {
		/**
		 * Called for 0xA6, the reply to GetBatteryStatus 0x26.
		 */
		public void retBatteryStatus(byte[] data);
	}

	public void setMaxSppProtocolBatteryStatusListener(IMaxSppProtocolBatteryStatusListener listener) {
		this.maxSppProtocolBatteryStatusListener = listener;
	}

	/**
	 *  DJEffect応答(0xA7) リスナー <br>
	 *
	 * 取得内容：（DJEffect応答(0xA7) COMMAND ID:0xA7 DATA）
	 */
	public interface IMaxSppProtocolDJEffectListener {
		/**
		 * Called for 0xA7, the reply to GetDJEffect 0x27.
		 */
		public void retDJEffect(byte[] data);
	}

	public void setMaxSppProtocolDJEffectListener(IMaxSppProtocolDJEffectListener listener) {
		this.maxSppProtocolDJEffectListener = listener;
	}

	/**
	 *  CustomCommand応答(0xA8) リスナー <br>
	 *
	 * 取得内容：（CustomCommand応答(0xA8) COMMAND ID:0xA8 DATA）
	 */
	public interface IMaxSppProtocolCustomCommandListener {
		/**
		 * Called for 0xA8, the reply to SetCustomCommand 0x28.
		 */
		public void retCustomCommand(byte[] data);
	}

	public void setMaxSppProtocolCustomCommandListener(IMaxSppProtocolCustomCommandListener listener) {
		this.maxSppProtocolCustomCommandListener = listener;
	}

	/**
	 *  RetBatteryStatOnOff応答(0xA9) リスナー <br>
	 *
	 * 取得内容：（RetBatteryStatOnOff応答(0xA9) COMMAND ID:0xA9 DATA）
	 */
	public interface IMaxSppProtocolBatteryStatOnOffListener {
		/**
		 * Called for 0xA9, the constant COMMAND_ID_RetNotifyBatteryStatOnOff, which answers 0x29.
		 */
		public void retBatteryStatOnOff(byte[] data);
	}

	public void setMaxSppProtocolBatteryStatOnOffListener(IMaxSppProtocolBatteryStatOnOffListener listener) {
		this.maxSppProtocolBatteryStatOnOffListener = listener;
	}

	/**
	 *  NotifyBatteryStatus(0xAA) リスナー <br>
	 *
	 * 取得内容：（NotifyBatteryStatus(0xAA) COMMAND ID:0xAA DATA）
	 */
	public interface IMaxSppProtocolNotifyBatteryStatusListener {
		/**
		 * Called for every valid 0xAA notification, separately from the 0xA9 on/off reply.
		 */
		public void notifyBatteryStatus(byte[] data);
	}

	public void setMaxSppProtocolNotifyBatteryStatusListener(IMaxSppProtocolNotifyBatteryStatusListener listener) {
		this.maxSppProtocolNotifyBatteryStatusListener = listener;
	}

	/**
	 *  RetNotifyCommandOnOff(0xAB) リスナー <br>
	 *
	 * 取得内容：（RetNotifyCommandOnOff(0xAB) COMMAND ID:0xAB DATA）
	 */
	public interface IMaxSppProtocolSetNotifyCommandOnOffListener {
		/**
		 * Called for 0xAB, the reply to SetNotifyCommandOnOff 0x2B.
		 */
		public void retNotifyCommandOnOff(byte[] data);
	}

	public void setMaxSppProtocolSetNotifyCommandOnOffListener(IMaxSppProtocolSetNotifyCommandOnOffListener listener) {
		this.maxSppProtocolSetNotifyCommandOnOffListener = listener;
	}

	/**
	 *  RetSetMainUnitSetting(0xAC) リスナー <br>
	 *
	 * 取得内容：（RetSetMainUnitSetting(0xAC) COMMAND ID:0xAC DATA）
	 */
	public interface IMaxSppProtocolSetMainUnitSettingListener {
		/**
		 * Called for 0xAC, the reply to SetMainUnitSetting 0x2C.
		 */
		public void retSetMainUnitSetting(byte[] data);
	}

	public void setMaxSppProtocolSetMainUnitSettingListener(IMaxSppProtocolSetMainUnitSettingListener listener) {
		this.maxSppProtocolSetMainUnitSettingListener = listener;
	}

	/**
	 *  RetGetMainUnitSetting(0xAD) リスナー <br>
	 *
	 * 取得内容：（RetGetMainUnitSetting(0xAD) COMMAND ID:0xAD DATA）
	 */
	public interface IMaxSppProtocolGetMainUnitSettingListener {
		/**
		 * Called for 0xAD, the reply to GetMainUnitSetting 0x2D.
		 */
		public void retGetMainUnitSetting(byte[] data);
	}

	public void setMaxSppProtocolGetMainUnitSettingListener(IMaxSppProtocolGetMainUnitSettingListener listener) {
		this.maxSppProtocolGetMainUnitSettingListener = listener;
	}

	/**
	 *  NotifyMainUnitSetting(0xAE) リスナー <br>
	 *
	 * 取得内容：（NotifyMainUnitSetting(0xAE) COMMAND ID:0xAE DATA）
	 */
	public interface IMaxSppProtocolNotifyMainUnitSettingListener {
		/**
		 * Called for every valid 0xAE notification, which has no request constant of its own.
		 */
		public void notifyMainUnitSetting(byte[] data);
	}

	/**
	 * Last of the listener setters; like the others it overwrites the previous listener, and null
	 * stops delivery.
	 */
	public void setMaxSppProtocolNotifyMainUnitSettingListener(IMaxSppProtocolNotifyMainUnitSettingListener listener) {
		this.maxSppProtocolNotifyMainUnitSettingListener = listener;
	}

	/**
	 * Checks run in a fixed order: start byte, then length bounds, then checksum, so the checksum
	 * is never read outside the array. Only a packet that passes all three reaches a listener. The
	 * length argument is the count of valid bytes in data, and may be smaller than the array.
	 */
	@Override
	protected void readMessageSpp(byte data[], int length) {
		// RetData supplies the start byte, the payload length and the command ID read from this
		// same array.
		RetData retdata = new RetData(data);
		if (retdata.getStartOfPacket() != START_OF_PACKET) {
			MyLog.d(DEBUG, TAG, "Read invalid message");
			return;
		}
		// チェックサムはヘッダ4バイトとデータ部の直後に位置する
		int checksumPos = retdata.getLength() + 4;
		// A negative header length makes the position fall below 4. The position must also lie
		// inside both the valid byte count and the array. Example: header length 3 gives position
		// 7, so at least 8 valid bytes are needed.
		if (checksumPos < 4 || checksumPos >= length || checksumPos >= data.length) {
			MyLog.d(DEBUG, TAG, "readMessageSpp : Length error");
			return;
		}
		// Recomputes over bytes 0 up to the checksum position, the same span sendByteSpp covers.
		// Example: AA 01 00 00 needs 0x55 at index 4.
		if (data[checksumPos] != calcCheckSum(data, checksumPos)) {
			MyLog.d(DEBUG, TAG, "readMessageSpp : CheckSum error");
			return;
		}
		// Each case passes the unchanged array to its listener, or drops the packet without
		// logging when no listener is set. Request IDs below 0x80 end up in default.
		switch (retdata.getCommandId()) {
		case COMMAND_ID_RetDeviceStatus:	// 端末ステータス取得応答
			if (maxSppProtocolDeviceStatusListener != null) {
				maxSppProtocolDeviceStatusListener.retDeviceStatus(data);
			}
			break;
		case COMMAND_ID_RetReserveList:		// 予約リスト取得応答
			if (maxSppProtocolReserveListListener != null) {
				maxSppProtocolReserveListListener.retReserveList(data);
			}
			break;
		case COMMAND_ID_RetMusicList:		// 楽曲リスト取得応答
			if (maxSppProtocolMusicListListener != null) {
				maxSppProtocolMusicListListener.retMusicList(data);
			}
			break;
		case COMMAND_ID_RetJukeBox:			// JukeBox設定応答
			if (maxSppProtocolJukeBoxListener != null) {
				maxSppProtocolJukeBoxListener.retJukeBox(data);
			}
			break;
		case COMMAND_ID_RetMusicInfo:		// 楽曲情報取得応答
			if (maxSppProtocolMusicInfoListener != null) {
				maxSppProtocolMusicInfoListener.retMusicInfo(data);
			}
			break;
		case COMMAND_ID_RetReservationMusic:	// 予約指定応答
			if (maxSppProtocolReservationMusicListener != null) {
				maxSppProtocolReservationMusicListener.retReservationMusic(data);
			}
			break;
		case COMMAND_ID_RetDJSampler:		// DJサンプラ操作応答
			if (maxSppProtocolDJSamplerListener != null) {
				maxSppProtocolDJSamplerListener.retDJSampler(data);
			}
			break;
		case COMMAND_ID_RetIllumParam:		// IllumParam設定応答
			if (maxSppProtocolIllumParamListener != null) {
				maxSppProtocolIllumParamListener.retIllumParam(data);
			}
			break;
		case COMMAND_ID_RetJBIndexInfo:		// DMSジュークボックスINDEX情報取得応答
			if (maxSppProtocolJBIndexInfoListener != null) {
				maxSppProtocolJBIndexInfoListener.retJBIndexInfo(data);
			}
			break;
		case COMMAND_ID_RetJBIndex:			// DMSジュークボックスINDEX設定応答
			if (maxSppProtocolJBIndexListener != null) {
				maxSppProtocolJBIndexListener.retJBIndex(data);
			}
			break;
		case COMMAND_ID_RetJBBTDeviceType:			// DMSジュークボックス節電時bluetooth端末種別応答
			if (maxSppProtocolJBBTDeviceTypeListener != null) {
				maxSppProtocolJBBTDeviceTypeListener.retJBBTDeviceType(data);
			}
			break;
		case COMMAND_ID_RetPairingStatus:		// 接続中のペアリング端末状態取得応答
			if (maxSppProtocolPairingStatusListener != null) {
				maxSppProtocolPairingStatusListener.retPairingStatus(data);
			}
			break;
		case COMMAND_ID_RetFolderList:		// フォルダ名リスト取得応答
			if (maxSppProtocolFolderListListener != null) {
				maxSppProtocolFolderListListener.retFolderList(data);
			}
			break;
		case COMMAND_ID_RetFolderMusicList:		// フォルダ内楽曲リスト応答
			if (maxSppProtocolFolderMusicListListener != null) {
				maxSppProtocolFolderMusicListListener.retFolderMusicList(data);
			}
			break;
		case COMMAND_ID_RetMusicPlay:		// 楽曲再生応答
			if (maxSppProtocolMusicPlayListener != null) {
				maxSppProtocolMusicPlayListener.retMusicPlay(data);
			}
			break;
		case COMMAND_ID_RetSelectorChange:		// セレクタ変更応答
			if (maxSppProtocolSelectorChangeListener != null) {
				maxSppProtocolSelectorChangeListener.retSelectorChange(data);
			}
			break;
		case COMMAND_ID_RetErrorMsg:		// FTPエラーメッセージ応答
			if (maxSppProtocolFtpErrorMsgListener != null) {
				maxSppProtocolFtpErrorMsgListener.retFtpErrorMsg(data);
			}
			break;
		case COMMAND_ID_RetSoundset:			// Soundset応答
			if (maxSppProtocolSoundsetListener != null) {
				maxSppProtocolSoundsetListener.retSoundset(data);
			}
			break;
		case COMMAND_ID_RetMemorySize:			// メモリサイズ応答
			if (maxSppProtocolMemorySizeListener != null) {
				maxSppProtocolMemorySizeListener.retMemorySize(data);
			}
			break;
		// The 0x96 constant is routed to the FtpStart listener, not to the FTP error listener used
		// for 0x93.
		case COMMAND_ID_FtpStartErrorMsg:		// FTP Start応答
			if (maxSppProtocolFtpStartListener != null) {
				maxSppProtocolFtpStartListener.retFtpStart(data);
			}
			break;
		case COMMAND_ID_RetGeneralStatus:		// General Status応答
			if (maxSppProtocolGeneralStatusListener != null) {
				maxSppProtocolGeneralStatusListener.retGeneralStatus(data);
			}
			break;
		case COMMAND_ID_RetTotalFolder_trackNo:		// Total Folder_trackNo応答
			if (maxSppProtocolTotalFolder_trackNoListener != null) {
				maxSppProtocolTotalFolder_trackNoListener.retTotalFolder_trackNo(data);
			}
			break;
		case COMMAND_ID_RetEventStatus:		// EventStatus応答
			if (maxSppProtocolEventStatusListener != null) {
				maxSppProtocolEventStatusListener.retEventStatus(data);
			}
			break;
		case COMMAND_ID_RetFTPSupport:		// FTPSupport応答
			if (maxSppProtocolFTPSupportListener != null) {
				maxSppProtocolFTPSupportListener.retFTPSupport(data);
			}
			break;
		case COMMAND_ID_RetTrackInfo:		// TrackInfo応答
			if (maxSppProtocolTrackInfoListener != null) {
				maxSppProtocolTrackInfoListener.retTrackInfo(data);
			}
			break;
		case COMMAND_ID_RetFolderMusicInfo:		// FolderMusicInfo応答
			if (maxSppProtocolFolderMusicInfoListener != null) {
				maxSppProtocolFolderMusicInfoListener.retFolderMusicInfo(data);
			}
			break;
		case COMMAND_ID_RetAppendReservationFolderMusic:		// AppendReservationFolderMusic応答
			if (maxSppProtocolAppendReservationFolderMusicListener != null) {
				maxSppProtocolAppendReservationFolderMusicListener.retAppendReservationFolderMusic(data);
			}
			break;
		case COMMAND_ID_RetFolderMusicPlay:		// FolderMusicPlay応答
			if (maxSppProtocolFolderMusicPlayListener != null) {
				maxSppProtocolFolderMusicPlayListener.retFolderMusicPlay(data);
			}
			break;
		// Unsolicited notifications (0x9F, 0xAA, 0xAE) share this switch with replies and reach
		// notify* methods instead of ret* methods.
		case COMMAND_ID_NotifyLatestCondition:		// NotifyLatestCondition(定期通知)
			if (maxSppProtocolNotifyLatestConditionListener != null) {
				maxSppProtocolNotifyLatestConditionListener.notifyLatestCondition(data);
			}
			break;
		case COMMAND_ID_RetNotifyLatestConditionEnd:	// NotifyLatestConditionEnd応答
			if (maxSppProtocolNotifyLatestConditionEndListener != null) {
				maxSppProtocolNotifyLatestConditionEndListener.retNotifyLatestConditionEnd(data);
			}
			break;
		case COMMAND_ID_RetTotalFolder:		// TotalFolder応答
			if (maxSppProtocolTotalFolderListener != null) {
				maxSppProtocolTotalFolderListener.retTotalFolder(data);
			}
			break;
		case COMMAND_ID_RetTotalTracksOfFolder:		// TotalTracksOfFolder応答
			if (maxSppProtocolTotalTracksOfFolderListener != null) {
				maxSppProtocolTotalTracksOfFolderListener.retTotalTracksOfFolder(data);
			}
			break;
		case COMMAND_ID_RetKaraokeEffect:		// KaraokeEffect応答
			if (maxSppProtocolKaraokeEffectListener != null) {
				maxSppProtocolKaraokeEffectListener.retKaraokeEffect(data);
			}
			break;
		case COMMAND_ID_RetBatteryStatus:		// BatteryStatus応答
			if (maxSppProtocolBatteryStatusListener != null) {
				maxSppProtocolBatteryStatusListener.retBatteryStatus(data);
			}
			break;
		case COMMAND_ID_RetDJEffect:		// DJEffect応答
			if (maxSppProtocolDJEffectListener != null) {
				maxSppProtocolDJEffectListener.retDJEffect(data);
			}
			break;
		case COMMAND_ID_RetCustomCommand:		// CustomCommand応答
			if (maxSppProtocolCustomCommandListener != null) {
				maxSppProtocolCustomCommandListener.retCustomCommand(data);
			}
			break;
		// The constant named RetNotifyBatteryStatOnOff, 0xA9, is delivered to the BatteryStatOnOff
		// listener.
		case COMMAND_ID_RetNotifyBatteryStatOnOff:		// BatteryStatOnOff応答
			if (maxSppProtocolBatteryStatOnOffListener != null) {
				maxSppProtocolBatteryStatOnOffListener.retBatteryStatOnOff(data);
			}
			break;
		case COMMAND_ID_NotifyBatteryStatus:		// NotifyBatteryStatus(定期通知)
			if (maxSppProtocolNotifyBatteryStatusListener != null) {
				maxSppProtocolNotifyBatteryStatusListener.notifyBatteryStatus(data);
			}
			break;
		// 0xAB reaches the listener registered through
		// setMaxSppProtocolSetNotifyCommandOnOffListener.
		case COMMAND_ID_RetNotifyCommandOnOff:		// SetNotifyCommandOnOff応答
			if (maxSppProtocolSetNotifyCommandOnOffListener != null) {
				maxSppProtocolSetNotifyCommandOnOffListener.retNotifyCommandOnOff(data);
			}
			break;
		case COMMAND_ID_RetSetMainUnitSetting:		// SetMainUnitSetting応答
			if (maxSppProtocolSetMainUnitSettingListener != null) {
				maxSppProtocolSetMainUnitSettingListener.retSetMainUnitSetting(data);
			}
			break;
		case COMMAND_ID_RetGetMainUnitSetting:		// GetMainUnitSetting応答
			if (maxSppProtocolGetMainUnitSettingListener != null) {
				maxSppProtocolGetMainUnitSettingListener.retGetMainUnitSetting(data);
			}
			break;
		case COMMAND_ID_NotifyMainUnitSetting:		// NotifyMainUnitSetting(定期通知)
			if (maxSppProtocolNotifyMainUnitSettingListener != null) {
				maxSppProtocolNotifyMainUnitSettingListener.notifyMainUnitSetting(data);
			}
			break;
		// Packets that pass validation but carry an ID without a case, including any request ID,
		// are only logged.
		default:
			MyLog.d(DEBUG, TAG, "Read invalid command ID");
			break;
		}
	}
}
