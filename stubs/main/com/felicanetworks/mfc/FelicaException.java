/*
 * Stand-in for the FeliCa SDK's exception class (com.felicanetworks.mfc.FelicaException). The SDK
 * is not served by any registry, so this small class carries only the members the app calls: an
 * error id and an error type.
 */
package com.felicanetworks.mfc;

public class FelicaException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mId;
	private final int mType;

	public FelicaException(int id, int type) {
		super("FeliCa error id=" + id + " type=" + type);
		mId = id;
		mType = type;
	}

	public int getID() {
		return mId;
	}

	public int getType() {
		return mType;
	}
}
