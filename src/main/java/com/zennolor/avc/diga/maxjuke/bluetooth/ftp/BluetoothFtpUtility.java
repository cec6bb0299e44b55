package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Share row access and the file infos handed from MaxBluetoothFtpApi to BluetoothFtpService,
 * keyed by the file uri that the share row holds.
 */
public class BluetoothFtpUtility {

	/**
	 * An entry stays until closeSendFileInfo removes it. A second put for the same uri replaces
	 * the first entry without closing that entry's stream.
	 */
	private static final ConcurrentHashMap<Uri, BluetoothFtpSendFileInfo> sSendFileMap =
			new ConcurrentHashMap<Uri, BluetoothFtpSendFileInfo>();

	public static void putSendFileInfo(Uri uri, BluetoothFtpSendFileInfo sendFileInfo) {
		sSendFileMap.put(uri, sendFileInfo);
	}

	public static BluetoothFtpSendFileInfo getSendFileInfo(Uri uri) {
		return sSendFileMap.get(uri);
	}

	public static void closeSendFileInfo(Uri uri) {
		// The entry is removed before its stream is closed, so a second close for the same uri
		// finds nothing and closes nothing.
		BluetoothFtpSendFileInfo info = sSendFileMap.remove(uri);
		if (info != null && info.mInputStream != null) {
			try {
				info.mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the progress of the share row, or null when the row is missing
	 */
	public static BluetoothFtpTransferInfo queryRecord(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		BluetoothFtpTransferInfo info = null;
		// A query that finds no row returns null, the same as a null cursor.
		if (cursor.moveToFirst()) {
			info = new BluetoothFtpTransferInfo();
			info.mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(BluetoothShare.TOTAL_BYTES));
			info.mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(BluetoothShare.CURRENT_BYTES));
		}
		cursor.close();
		return info;
	}

	public static void updateVisibilityToHidden(Context context, Uri uri) {
		ContentValues values = new ContentValues();
		values.put(BluetoothShare.VISIBILITY, BluetoothShare.VISIBILITY_HIDDEN);
		context.getContentResolver().update(uri, values, null, null);
	}
}
