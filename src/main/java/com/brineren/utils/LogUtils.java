package com.brineren.utils;

import android.util.Log;

/**
 * Debug log with one tag.
 */
public final class LogUtils {

	public static final String TAG = "brineren";

	private LogUtils() {
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
