package com.brineren.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, read once at start (MyApplication) into UiCommon.widthPixels/heightPixels, which
 * the home grid is sized from.
 */
public class DisplayUtil {

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm.widthPixels > 0 && dm.heightPixels > 0) {
			UiCommon.widthPixels = dm.widthPixels;
			UiCommon.heightPixels = dm.heightPixels;
		}
	}
}
