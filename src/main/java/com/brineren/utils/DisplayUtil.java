package com.brineren.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, read once at start (MyApplication). Also fills UiCommon.widthPixels/heightPixels,
 * which the home grid is sized from.
 */
public class DisplayUtil {

	public static int screenWidth;
	public static int screenHeight;
	public static float density = 1f;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		if (screenWidth > 0 && screenHeight > 0) {
			UiCommon.widthPixels = screenWidth;
			UiCommon.heightPixels = screenHeight;
		}
	}
}
