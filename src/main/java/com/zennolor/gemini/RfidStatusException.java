/*
 * Checked exception carrying an integer status code set at construction and read through
 * getStatusCode.
 */
package com.zennolor.gemini;

public class RfidStatusException extends Exception {

	private static final long serialVersionUID = -5594079668353258849L;

	private int mStatusCode = 0;

	public RfidStatusException(int code) {
		mStatusCode = code;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
}
