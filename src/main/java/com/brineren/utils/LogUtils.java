package com.brineren.utils;

import android.util.Log;

/**
 * Debug log with one tag. isDebug turns it off for a release.
 */
public final class LogUtils {

	public static final String TAG = "brineren";
	public static boolean isDebug = true;

	private LogUtils() {
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(Object msg) {
		e(String.valueOf(msg));
	}
}
