package com.brineren.builder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store in the app's SharedPreferences (e.g. the bound reader's Bluetooth address
 * under "mac").
 */
public class SharedPrefsUtil {

	private static final String PREFS_NAME = "shared_prefs_util";

	public static void putValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
}
