/*
 * Describes one file to send, built from a content uri: its display name and size from the
 * resolver's openable columns, its type from the resolver or the caller, and an opened input
 * stream. A step that fails returns the shared error instance, whose status is the file error
 * code, instead of throwing.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One file to send: its name, type, size and open stream. mStatus is 0 when the file can be sent.
 */
public class BluetoothFtpSendFileInfo {

	/**
	 * One shared instance, so callers test mStatus rather than the other fields; it holds no
	 * stream to close.
	 */
	public static final BluetoothFtpSendFileInfo SEND_FILE_INFO_ERROR =
			new BluetoothFtpSendFileInfo(null, null, 0, null, BluetoothShare.STATUS_FILE_ERROR);

	public final String mFileName;
	public final String mMimetype;
	public final long mLength;
	public final InputStream mInputStream;
	public final int mStatus;

	public BluetoothFtpSendFileInfo(String fileName, String type, long length, InputStream inputStream, int status) {
		mFileName = fileName;
		mMimetype = type;
		mLength = length;
		mInputStream = inputStream;
		mStatus = status;
	}

	/**
	 * destPath is not kept: BluetoothFtpService puts each file into the folder that the
	 * change-folder steps entered.
	 */
	public static BluetoothFtpSendFileInfo generateFileInfo(Context context, String destPath, Uri uri, String mimeType) {
		ContentResolver resolver = context.getContentResolver();
		// The resolver's type wins; the caller's mimeType is only a fallback when that is null or
		// empty.
		String contentType = resolver.getType(uri);
		if (TextUtils.isEmpty(contentType)) {
			contentType = mimeType;
		}

		String fileName = null;
		long length = 0;
		// Only the first row is read; a uri with no row leaves fileName null.
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				fileName = cursor.getString(0);
				length = cursor.getLong(1);
			}
			cursor.close();
		}
		// A missing name, whether from a null cursor or an empty one, ends in the error instance.
		if (fileName == null) {
			return SEND_FILE_INFO_ERROR;
		}

		InputStream is;
		try {
			is = resolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			return SEND_FILE_INFO_ERROR;
		}
		if (is == null) {
			return SEND_FILE_INFO_ERROR;
		}
		// The caller owns the stream from here; BluetoothFtpUtility.closeSendFileInfo closes it
		// when the entry leaves its map.
		return new BluetoothFtpSendFileInfo(fileName, contentType, length, is, 0);
	}
}
