/*
 * Passes the ID-card example's title, image and tip to PhotoView2Activity's shared page.
 */
package com.brineren.activity;

import com.brineren.R;

/**
 * 身份证照片示例。
 */
public class PhotoView3Activity extends PhotoView2Activity {

	public PhotoView3Activity() {
		super("示例：身份证照片", R.drawable.screens_example_idcard, R.string.scr_example_idcard_tip);
	}
}
