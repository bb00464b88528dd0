package com.zentelio.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class LogUtils {
	private static final String TAG = "BallPool";

	public static void out(String msg) {
		// Every message goes to logcat at debug level under this one tag.
		Log.d(TAG, msg);
	}
}
