/*
 * Callback that hands a string and a button code back from an alert.
 */
package com.pellatia.utils;

public interface IAlertCallback {
	/**
	 * Same values as Android's DialogInterface positive and negative buttons.
	 */
	public static final int OK_BUTTON = -1;
	public static final int CANCEL_BUTTON = -2;
	public static final int mID = 0;
	public void alertCallBack(String szReturnStr, int mID);	
}
