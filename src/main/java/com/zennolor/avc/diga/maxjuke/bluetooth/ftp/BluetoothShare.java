/*
 * Names the authority, content uri, column names and status codes that the share table and its
 * users agree on.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The share table: one row per file sent to the speaker, served by BluetoothFtpProvider.
 * MaxBluetoothFtpApi inserts the rows, BluetoothFtpService writes their progress.
 */
public final class BluetoothShare implements BaseColumns {
	/**
	 * Holds only constants; the private constructor prevents instances.
	 */
	private BluetoothShare() {
	}

	public static final String AUTHORITY = "com.zennolor.avc.diga.maxjuke.btftp";

	/**
	 * Its path segment 'btftp' is the one BluetoothFtpProvider matches; appending a row id gives
	 * the single-row form.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/btftp");

	// 列
	public static final String URI = "uri";
	public static final String MIMETYPE = "mimetype";
	public static final String DESTINATION = "destination";
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Stored names differ from constant names in places, such as 'confirm' here, so SQL should
	 * always use the constants.
	 */
	public static final String USER_CONFIRMATION = "confirm";
	public static final String STATUS = "status";
	public static final String VISIBILITY = "visibility";
	public static final String TOTAL_BYTES = "total_bytes";
	public static final String CURRENT_BYTES = "current_bytes";

	/**
	 * Insert defaults a row to VISIBLE; BluetoothFtpUtility.updateVisibilityToHidden sets HIDDEN.
	 */
	public static final int VISIBILITY_VISIBLE = 0;
	public static final int VISIBILITY_HIDDEN = 1;

	public static final int USER_CONFIRMATION_AUTO_CONFIRMED = 2;

	/**
	 * Insert defaults a row to STATUS_PENDING; STATUS_FILE_ERROR is the status of
	 * BluetoothFtpSendFileInfo's error instance.
	 */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_CANCELED = 490;
	public static final int STATUS_UNKNOWN_ERROR = 491;
	public static final int STATUS_FILE_ERROR = 492;
}
