package com.zennolor.avc.diga.maxjuke.bluetooth.ftp;

/**
 * The progress of one share row, as BluetoothFtpUtility.queryRecord reads it.
 */
public class BluetoothFtpTransferInfo {
	/**
	 * Both values are copied from the row's total_bytes and current_bytes columns, and neither is
	 * range-checked.
	 */
	public long mTotalBytes;
	public long mCurrentBytes;
}
