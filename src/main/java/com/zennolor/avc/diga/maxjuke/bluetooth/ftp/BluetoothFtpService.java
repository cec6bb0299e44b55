/*
 * Runs an OBEX File Transfer client over an RFCOMM socket, one step per start command.
 * onStartCommand queues each intent on a single HandlerThread, so steps never overlap and run in
 * arrival order. Cancel is the exception: it only sets a volatile flag that the put loop polls. A
 * session needs START first: it opens the socket, sends CONNECT and stores the streams, packet
 * size and Connection ID that every later step reuses through request(). Browse, change folder and
 * put answer a network error while no link is open, and END or a failed START clears the session
 * via closeSession().
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothFtpApi;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's OBEX File Transfer client. MaxBluetoothFtpApi drives it one step at a time with
 * startService(action); each step runs on the worker thread and answers with its "...Finish"
 * broadcast, whose int extra "FtpObexInterfaceData" is the result. The speaker's address and the
 * files come from the pending share rows, and the progress of a put goes into its share row.
 */
public class BluetoothFtpService extends Service {
	private static final String TAG = BluetoothFtpService.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final String ACTION_START = "BluetoothFtpServiceStart";
	private static final String ACTION_BROWSE_FOLDER = "BluetoothFtpServiceBrowsefolder";
	private static final String ACTION_CHANGE_FOLDER = "BluetoothFtpServiceChangefolder";
	private static final String ACTION_BROWSE_FILE = "BluetoothFtpServiceBrowsefile";
	private static final String ACTION_PUT_FILE = "BluetoothFtpServicePutfile";
	private static final String ACTION_CANCEL = "BluetoothFtpServiceCancel";
	private static final String ACTION_END = "BluetoothFtpServiceEnd";
	private static final String KEY_FOLDER = "BluetoothFtpServiceKeyFolder";

	private static final String FINISH_START = "FtpObexInterfaceStartFinish";
	private static final String FINISH_BROWSE = "FtpObexInterfaceBrowseFinish";
	private static final String FINISH_CHANGE_FOLDER = "FtpObexInterfaceChangeFolderFinish";
	private static final String FINISH_PUT_FILE = "FtpObexInterfacePutFileFinish";
	private static final String FINISH_END = "FtpObexInterfaceEndFinish";
	private static final String KEY_DATA = "FtpObexInterfaceData";

	private static final UUID OBEX_FTP_UUID = UUID.fromString("00001106-0000-1000-8000-00805F9B34FB");
	// F9EC7BC4-953C-11D2-984E-525400DC9E09
	private static final byte[] FOLDER_BROWSING_TARGET = {
		(byte) 0xF9, (byte) 0xEC, (byte) 0x7B, (byte) 0xC4, (byte) 0x95, (byte) 0x3C, (byte) 0x11, (byte) 0xD2,
		(byte) 0x98, (byte) 0x4E, (byte) 0x52, (byte) 0x54, (byte) 0x00, (byte) 0xDC, (byte) 0x9E, (byte) 0x09 };
	private static final String FOLDER_LISTING_TYPE = "x-obex/folder-listing";

	private static final int OBEX_VERSION = 0x10;
	/**
	 * Packet size offered in CONNECT; doStart clamps the speaker's reply between this value and
	 * OBEX_MIN_PACKET_LENGTH.
	 */
	private static final int OBEX_MAX_PACKET_LENGTH = 0xFFFE;
	private static final int OBEX_MIN_PACKET_LENGTH = 0xFF;

	private static final int OPCODE_CONNECT = 0x80;
	private static final int OPCODE_DISCONNECT = 0x81;
	private static final int OPCODE_PUT = 0x02;
	private static final int OPCODE_PUT_FINAL = 0x82;
	private static final int OPCODE_GET_FINAL = 0x83;
	private static final int OPCODE_SETPATH = 0x85;
	private static final int OPCODE_ABORT = 0xFF;

	private static final int RESPONSE_CONTINUE = 0x90;
	private static final int RESPONSE_SUCCESS = 0xA0;
	private static final int RESPONSE_DATABASE_FULL = 0xE0;

	private static final int HEADER_NAME = 0x01;
	private static final int HEADER_TYPE = 0x42;
	private static final int HEADER_TARGET = 0x46;
	private static final int HEADER_BODY = 0x48;
	private static final int HEADER_END_OF_BODY = 0x49;
	private static final int HEADER_LENGTH = 0xC3;
	private static final int HEADER_CONNECTION_ID = 0xCB;

	// SETPATH flags: bit0 = back up a level, bit1 = do not create
	private static final int SETPATH_FLAGS_PARENT = 0x03;
	private static final int SETPATH_FLAGS_CREATE = 0x00;

	// パケット先頭(3) + Connection ID(5) + Body header(3)
	private static final int PUT_PACKET_OVERHEAD = 11;

	private HandlerThread mThread;
	private Handler mHandler;

	/**
	 * Volatile because onDestroy reads it on the main thread to close a link that the worker may
	 * be blocked on.
	 */
	private volatile BluetoothSocket mSocket = null;
	private InputStream mInput = null;
	private OutputStream mOutput = null;
	/**
	 * -1 means no Connection ID. readInt keeps the four-byte id unsigned in a long, so any real id
	 * is 0 or more and request() adds it to every packet.
	 */
	private long mConnectionId = -1;
	/**
	 * Starts at the minimum and is replaced by the speaker's value at CONNECT; putFile sizes its
	 * chunks from it.
	 */
	private int mMaxPacketLength = OBEX_MIN_PACKET_LENGTH;
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read by the worker between
	 * chunks, hence volatile; doStart clears it for each new session.
	 */
	private volatile boolean mCancel = false;

	/**
	 * One parsed response whose code is the first byte. doStart reads headers in mData from offset
	 * 4, after the CONNECT fields, while doBrowse reads them from 0.
	 */
	private static class ObexResponse {
		final int mCode;
		final byte[] mData;	// パケット先頭3バイトの後ろ

		ObexResponse(int code, byte[] data) {
			mCode = code;
			mData = data;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread(TAG);
		mThread.start();
		// The handler runs on the worker's looper, so every step and all socket I/O stay off the
		// main thread and run one at a time.
		mHandler = new FtpHandler(mThread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getAction() == null) {
			return START_NOT_STICKY;
		}
		MyLog.d(DEBUG, TAG, "onStartCommand: " + intent.getAction());
		// 中断は送信中のワーカーに直接伝える
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// A queued cancel would only run after the put it is meant to stop; setting the flag
			// here lets the put loop see it before its next chunk.
			mCancel = true;
			return START_NOT_STICKY;
		}
		// Every other action, known or not, waits its turn on the worker, and the intent itself
		// travels as msg.obj.
		mHandler.obtainMessage(0, intent).sendToTarget();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		MyLog.d(DEBUG, TAG, "onDestroy");
		// quit() drops steps still queued, so those send no Finish broadcast; mCancel stops a
		// running put at its next chunk.
		mCancel = true;
		mThread.quit();
		// The worker may be blocked on the link; closing the socket releases it.
		BluetoothSocket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class FtpHandler extends Handler {
		FtpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			// Each step's int result goes out in its Finish broadcast. Both browse actions share
			// FINISH_BROWSE and differ only in the tag counted, and an unknown action gets no
			// reply at all.
			String action = intent.getAction();
			if (ACTION_START.equals(action)) {
				sendFinish(FINISH_START, doStart());
			} else if (ACTION_BROWSE_FOLDER.equals(action)) {
				sendFinish(FINISH_BROWSE, doBrowse("folder"));
			} else if (ACTION_BROWSE_FILE.equals(action)) {
				sendFinish(FINISH_BROWSE, doBrowse("file"));
			} else if (ACTION_CHANGE_FOLDER.equals(action)) {
				sendFinish(FINISH_CHANGE_FOLDER, doChangeFolder(intent.getStringExtra(KEY_FOLDER)));
			} else if (ACTION_PUT_FILE.equals(action)) {
				sendFinish(FINISH_PUT_FILE, doPutFile());
			} else if (ACTION_END.equals(action)) {
				sendFinish(FINISH_END, doEnd());
			}
		}
	}

	private void sendFinish(String action, int result) {
		MyLog.d(DEBUG, TAG, "sendFinish: " + action + " result=" + result);
		Intent intent = new Intent(action);
		// setPackage keeps the result broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra(KEY_DATA, result);
		sendBroadcast(intent);
	}

	//---------------- Steps ----------------------------//

	// 先頭の送信待ちレコードの宛先に接続する
	private int doStart() {
		// A new session starts uncancelled and without any link left over from an earlier run.
		mCancel = false;
		closeSession();

		String address = null;
		// The oldest pending row (lowest _ID) names the speaker. With no pending row or no adapter
		// there is nothing to connect to, which is reported as an internal error.
		Cursor cursor = getContentResolver().query(BluetoothShare.CONTENT_URI,
				new String[] { BluetoothShare.DESTINATION }, BluetoothShare.STATUS + " = ?",
				new String[] { String.valueOf(BluetoothShare.STATUS_PENDING) }, BluetoothShare._ID);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				address = cursor.getString(0);
			}
			cursor.close();
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (address == null || adapter == null) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR;
		}

		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address, and the
			// second catch below turns that into an internal error.
			mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(OBEX_FTP_UUID);
			mSocket.connect();
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();

			// CONNECT fields are version, flags and then the largest packet this side accepts,
			// big-endian. If the reply has a Connection ID, it is sent with every later request.
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			fields.write(OBEX_VERSION);
			fields.write(0);	// flags
			writeShort(fields, OBEX_MAX_PACKET_LENGTH);
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			writeBytesHeader(headers, HEADER_TARGET, FOLDER_BROWSING_TARGET, FOLDER_BROWSING_TARGET.length);
			ObexResponse response = request(OPCODE_CONNECT, fields.toByteArray(), headers.toByteArray());
			// The reply's fields are version, flags and a two-byte packet size, so fewer than four
			// bytes can't be read.
			if (response.mCode != RESPONSE_SUCCESS || response.mData.length < 4) {
				closeSession();
				return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
			}
			int maxPacketLength = ((response.mData[2] & 0xFF) << 8) | (response.mData[3] & 0xFF);
			// Example: a reply of 0x0400 gives 1024, and 0x00F0 is raised to 255; nothing goes
			// above 0xFFFE.
			mMaxPacketLength = Math.max(OBEX_MIN_PACKET_LENGTH, Math.min(OBEX_MAX_PACKET_LENGTH, maxPacketLength));
			// Headers start after the four field bytes. Without a Connection ID header,
			// mConnectionId stays -1 as closeSession left it.
			ArrayList<byte[]> connectionId = getHeaders(response.mData, 4, HEADER_CONNECTION_ID);
			if (!connectionId.isEmpty()) {
				mConnectionId = readInt(connectionId.get(0));
			}
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SUCCESS;
		} catch (IOException e) {
			MyLog.e(DEBUG, TAG, "doStart: " + e);
			closeSession();
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		} catch (IllegalArgumentException e) {
			MyLog.e(DEBUG, TAG, "doStart: " + e);
			closeSession();
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR;
		}
	}

	/**
	 * Lists the current folder.
	 * @param element "folder" or "file"
	 * @return the number of such entries, or a result code below 0
	 */
	private int doBrowse(String element) {
		if (mOutput == null) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		}
		try {
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			// The Type value is ASCII with a terminating NUL, and the header length counts that
			// NUL: 21 characters plus the NUL plus 3 gives 25.
			byte[] type = (FOLDER_LISTING_TYPE + "\0").getBytes("US-ASCII");
			writeBytesHeader(headers, HEADER_TYPE, type, type.length);
			ByteArrayOutputStream listing = new ByteArrayOutputStream();
			// GET is repeated with no headers while the speaker answers CONTINUE, and each reply
			// adds its Body or End-of-Body pieces to the listing. Any other code ends the loop.
			ObexResponse response = request(OPCODE_GET_FINAL, null, headers.toByteArray());
			while (true) {
				for (byte[] body : getHeaders(response.mData, 0, HEADER_BODY)) {
					listing.write(body);
				}
				for (byte[] body : getHeaders(response.mData, 0, HEADER_END_OF_BODY)) {
					listing.write(body);
				}
				if (response.mCode != RESPONSE_CONTINUE) {
					break;
				}
				response = request(OPCODE_GET_FINAL, null, null);
			}
			// Only a final SUCCESS lets the gathered listing be counted; a listing with no
			// matching tag gives 0.
			if (response.mCode != RESPONSE_SUCCESS) {
				return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
			}
			return countEntries(listing.toByteArray(), element);
		} catch (IOException e) {
			MyLog.e(DEBUG, TAG, "doBrowse: " + e);
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		}
	}

	/**
	 * Counts start tags with the given name at any depth of the listing XML, read as UTF-8. A
	 * listing that does not parse is reported as a server error instead of a count.
	 */
	private int countEntries(byte[] listing, String element) {
		int count = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(listing), "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && element.equals(parser.getName())) {
					count++;
				}
			}
		} catch (XmlPullParserException e) {
			MyLog.e(DEBUG, TAG, "countEntries: " + e);
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
		} catch (IOException e) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
		}
		return count;
	}

	// ".." は親フォルダへ、それ以外はそのフォルダへ (無ければ作成)
	private int doChangeFolder(String folder) {
		if (folder == null) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR;
		}
		if (mOutput == null) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		}
		try {
			ObexResponse response;
			if (folder.equals("..")) {
				response = request(OPCODE_SETPATH, new byte[] { SETPATH_FLAGS_PARENT, 0 }, null);
			} else {
				ByteArrayOutputStream headers = new ByteArrayOutputStream();
				// The name goes as a UTF-16BE Name header with the second field byte fixed at 0,
				// so "Music" becomes 12 bytes in a 15-byte header.
				writeNameHeader(headers, folder);
				response = request(OPCODE_SETPATH, new byte[] { SETPATH_FLAGS_CREATE, 0 }, headers.toByteArray());
			}
			// Any code but SUCCESS is reported as a server error.
			if (response.mCode != RESPONSE_SUCCESS) {
				return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
			}
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SUCCESS;
		} catch (IOException e) {
			MyLog.e(DEBUG, TAG, "doChangeFolder: " + e);
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		}
	}

	// 先頭の送信待ちレコードのファイルを送る
	private int doPutFile() {
		long id = -1;
		String fileUri = null;
		// Uses the same choice as doStart, the oldest pending row. A sent row stays running and a
		// failed row leaves the pending set, so each put takes the next queued file, while a
		// full-folder refusal makes the same file come up again.
		Cursor cursor = getContentResolver().query(BluetoothShare.CONTENT_URI,
				new String[] { BluetoothShare._ID, BluetoothShare.URI }, BluetoothShare.STATUS + " = ?",
				new String[] { String.valueOf(BluetoothShare.STATUS_PENDING) }, BluetoothShare._ID);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
				fileUri = cursor.getString(1);
			}
			cursor.close();
		}
		// No pending row leaves fileUri null, so the id of -1 is never used.
		if (fileUri == null) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR;
		}
		Uri shareUri = ContentUris.withAppendedId(BluetoothShare.CONTENT_URI, id);
		Uri uri = Uri.parse(fileUri);

		// A missing info or a non-zero mStatus marks the row as a file error, which takes it out
		// of the pending set, so the next put moves on to the next row.
		BluetoothFtpSendFileInfo info = BluetoothFtpUtility.getSendFileInfo(uri);
		if (info == null || info.mStatus != 0) {
			updateStatus(shareUri, BluetoothShare.STATUS_FILE_ERROR);
			BluetoothFtpUtility.closeSendFileInfo(uri);
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_INTERNAL_ERROR;
		}

		int result;
		if (mOutput == null) {
			result = MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		} else {
			result = putFile(shareUri, info);
		}
		// Closed on every path once putFile returns, whatever its result.
		BluetoothFtpUtility.closeSendFileInfo(uri);
		// A sent file's row stays running with current == total: MaxBluetoothFtpApi counts it from
		// there and then hides it. A file refused by a full folder waits to be put in the next one.
		if (result == MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_CANCEL) {
			updateStatus(shareUri, BluetoothShare.STATUS_CANCELED);
		} else if (result == MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_INTERNALRESULT_OVERFILENO) {
			updateStatus(shareUri, BluetoothShare.STATUS_PENDING);
		} else if (result != MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SUCCESS) {
			updateStatus(shareUri, BluetoothShare.STATUS_UNKNOWN_ERROR);
		}
		return result;
	}

	/**
	 * Marks the row running with its total and zero progress before anything is sent, so even a
	 * cancel seen at once leaves a running row for doPutFile to mark canceled.
	 */
	private int putFile(Uri shareUri, BluetoothFtpSendFileInfo info) {
		ContentValues values = new ContentValues();
		values.put(BluetoothShare.STATUS, BluetoothShare.STATUS_RUNNING);
		values.put(BluetoothShare.TOTAL_BYTES, info.mLength);
		values.put(BluetoothShare.CURRENT_BYTES, 0);
		getContentResolver().update(shareUri, values, null, null);

		try {
			if (mCancel) {
				return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_CANCEL;
			}
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			writeNameHeader(headers, info.mFileName);
			if (info.mMimetype != null) {
				byte[] type = (info.mMimetype + "\0").getBytes("US-ASCII");
				writeBytesHeader(headers, HEADER_TYPE, type, type.length);
			}
			headers.write(HEADER_LENGTH);
			writeInt(headers, info.mLength);
			// The first PUT carries only Name, an optional Type and a four-byte Length, and it
			// must get CONTINUE before any body is sent.
			ObexResponse response = request(OPCODE_PUT, null, headers.toByteArray());
			if (response.mCode != RESPONSE_CONTINUE) {
				return getPutError(response.mCode);
			}

			// Each chunk fills one packet; with a 1024-byte limit, the buffer holds 1013 bytes.
			byte[] buffer = new byte[mMaxPacketLength - PUT_PACKET_OVERHEAD];
			long current = 0;
			boolean last = false;
			while (!last) {
				if (mCancel) {
					// ABORT's reply is read and ignored; only an IOException from it would change
					// the result to a network error.
					request(OPCODE_ABORT, null, null);
					return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_CANCEL;
				}
				// Worked case for 2500 bytes with a 1013-byte buffer: chunks of 1013 and 1013 go
				// as PUT with Body and expect CONTINUE. The last chunk of 474 makes current +
				// length equal the total, so it goes as PUT_FINAL with End-of-Body and expects
				// SUCCESS.
				int wanted = (int) Math.min(buffer.length, info.mLength - current);
				int length = readChunk(info.mInputStream, buffer, wanted);
				// A stream shorter than mLength ends at the first short read. A 0-byte file sends
				// one empty End-of-Body at once, since 0 + 0 equals the length.
				last = (length < wanted) || (current + length == info.mLength);

				ByteArrayOutputStream body = new ByteArrayOutputStream();
				writeBytesHeader(body, last ? HEADER_END_OF_BODY : HEADER_BODY, buffer, length);
				response = request(last ? OPCODE_PUT_FINAL : OPCODE_PUT, null, body.toByteArray());
				if (response.mCode != (last ? RESPONSE_SUCCESS : RESPONSE_CONTINUE)) {
					return getPutError(response.mCode);
				}
				// Progress counts only chunks the speaker acknowledged, so in the case above
				// CURRENT_BYTES reads 1013, 2026 and then 2500.
				current += length;

				values = new ContentValues();
				values.put(BluetoothShare.CURRENT_BYTES, current);
				getContentResolver().update(shareUri, values, null, null);
			}
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SUCCESS;
		} catch (IOException e) {
			MyLog.e(DEBUG, TAG, "putFile: " + e);
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_NETWORK_ERROR;
		}
	}

	// フォルダ満杯はMaxBluetoothFtpApiが次のフォルダへ移る
	private static int getPutError(int responseCode) {
		// Every response code other than this one becomes a plain server error.
		if (responseCode == RESPONSE_DATABASE_FULL) {
			return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_INTERNALRESULT_OVERFILENO;
		}
		return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SERVER_ERROR;
	}

	/**
	 * DISCONNECT is tried only on an open link, and its failure is ignored. The session is always
	 * closed and END always reports success.
	 */
	private int doEnd() {
		if (mOutput != null) {
			try {
				request(OPCODE_DISCONNECT, null, null);
			} catch (IOException e) {
				MyLog.e(DEBUG, TAG, "doEnd: " + e);
			}
		}
		closeSession();
		return MaxBluetoothFtpApi.MAXBLUETOOTHFTPAPI_RESULT_SUCCESS;
	}

	private void updateStatus(Uri shareUri, int status) {
		ContentValues values = new ContentValues();
		values.put(BluetoothShare.STATUS, status);
		getContentResolver().update(shareUri, values, null, null);
	}

	/**
	 * Fields are cleared before the socket is closed. Later steps then see mOutput null and answer
	 * a network error at once, and request() stops adding the old Connection ID.
	 */
	private void closeSession() {
		BluetoothSocket socket = mSocket;
		mSocket = null;
		mInput = null;
		mOutput = null;
		mConnectionId = -1;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//---------------- OBEX packets ----------------------------//

	/**
	 * Sends one request packet (opcode, length, the opcode's own fields, the Connection ID once
	 * CONNECT has given one, then the headers) and reads its response.
	 */
	private ObexResponse request(int opcode, byte[] fields, byte[] headers) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (fields != null) {
			data.write(fields);
		}
		if (mConnectionId >= 0) {
			data.write(HEADER_CONNECTION_ID);
			writeInt(data, mConnectionId);
		}
		if (headers != null) {
			data.write(headers);
		}
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(opcode);
		// The length counts the 3-byte opcode-and-length prefix: a DISCONNECT with a Connection ID
		// is 3 + 5 = 8 bytes.
		writeShort(packet, data.size() + 3);
		data.writeTo(packet);
		mOutput.write(packet.toByteArray());
		mOutput.flush();

		int code = readByte();
		// The response has the same 3-byte prefix, so a length below 3 can't be valid. The rest is
		// read in a loop because read() may return fewer bytes than asked.
		int length = (readByte() << 8) | readByte();
		if (length < 3) {
			throw new IOException("bad response length " + length);
		}
		byte[] response = new byte[length - 3];
		int offset = 0;
		while (offset < response.length) {
			int n = mInput.read(response, offset, response.length - offset);
			if (n < 0) {
				throw new IOException("link closed");
			}
			offset += n;
		}
		MyLog.d(DEBUG, TAG, String.format("request: 0x%02X -> 0x%02X (%d)", opcode, code, length));
		return new ObexResponse(code, response);
	}

	/**
	 * End of stream means the link dropped; throwing IOException lets every step report it as a
	 * network error.
	 */
	private int readByte() throws IOException {
		int b = mInput.read();
		if (b < 0) {
			throw new IOException("link closed");
		}
		return b;
	}

	// The values of the headers with the given id, from offset on.
	private static ArrayList<byte[]> getHeaders(byte[] data, int offset, int id) throws IOException {
		ArrayList<byte[]> values = new ArrayList<byte[]>();
		int i = offset;
		while (i < data.length) {
			int hi = data[i] & 0xFF;
			int start;
			int end;
			// The top two bits of the header id fix its shape: 0x00 and 0x40 carry a two-byte
			// length that counts the 3-byte prefix, 0x80 one byte, and 0xC0 four. For example,
			// Connection ID 0xCB spans 5 bytes, and a Body 0x48 with 10 data bytes has length 13,
			// so end = i + 13.
			switch (hi & 0xC0) {
			case 0x00:	// null-terminated Unicode text
			case 0x40:	// byte sequence
				if (i + 3 > data.length) {
					throw new IOException("bad header");
				}
				start = i + 3;
				end = i + (((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF));
				break;
			case 0x80:	// 1 byte
				start = i + 1;
				end = i + 2;
				break;
			default:	// 4 bytes
				start = i + 1;
				end = i + 5;
				break;
			}
			// A declared length below 3 puts end before start and would never advance i. That case
			// and a header running past the data both throw instead.
			if (end < start || end > data.length) {
				throw new IOException("bad header");
			}
			// Every matching header is kept in order, so a body split over several headers comes
			// back as several pieces.
			if (hi == id) {
				byte[] value = new byte[end - start];
				System.arraycopy(data, start, value, 0, value.length);
				values.add(value);
			}
			i = end;
		}
		return values;
	}

	private static void writeNameHeader(ByteArrayOutputStream out, String name) throws IOException {
		// Name is UTF-16BE with a two-byte NUL terminator, and both doChangeFolder and putFile
		// send it this way.
		byte[] value = (name + "\0").getBytes("UTF-16BE");
		writeBytesHeader(out, HEADER_NAME, value, value.length);
	}

	/**
	 * The length parameter lets a partly filled buffer go out; the two-byte field also counts the
	 * three prefix bytes.
	 */
	private static void writeBytesHeader(ByteArrayOutputStream out, int id, byte[] value, int length) {
		out.write(id);
		writeShort(out, length + 3);
		out.write(value, 0, length);
	}

	/**
	 * Big-endian, low 16 bits only.
	 */
	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write((value >> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	/**
	 * Big-endian, low 32 bits; used for the Connection ID and Length values.
	 */
	private static void writeInt(ByteArrayOutputStream out, long value) {
		out.write((int) (value >> 24) & 0xFF);
		out.write((int) (value >> 16) & 0xFF);
		out.write((int) (value >> 8) & 0xFF);
		out.write((int) value & 0xFF);
	}

	/**
	 * Big-endian over the whole array, so {0, 0, 1, 2} gives 258; the long keeps a four-byte value
	 * with its top bit set positive.
	 */
	private static long readInt(byte[] value) {
		long result = 0;
		for (int i = 0; i < value.length; i++) {
			result = (result << 8) | (value[i] & 0xFF);
		}
		return result;
	}

	// length bytes, or fewer at the end of the stream
	private static int readChunk(InputStream in, byte[] buffer, int length) throws IOException {
		// Loops because one read may return less than asked; a length of 0 returns 0 without
		// reading.
		int offset = 0;
		while (offset < length) {
			int n = in.read(buffer, offset, length - offset);
			if (n < 0) {
				break;
			}
			offset += n;
		}
		return offset;
	}
}
