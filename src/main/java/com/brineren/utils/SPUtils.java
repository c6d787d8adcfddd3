package com.brineren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the SharedPreferences file "share_data" (a null value removes the key).
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String get(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}
}
