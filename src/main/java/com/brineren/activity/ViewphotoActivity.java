/*
 * Hands the head-photo example's title, picture and tip text to PhotoView2Activity through its
 * constructor.
 */
package com.brineren.activity;

import com.brineren.R;

/**
 * 头像照片示例（信用卡认证）。
 */
public class ViewphotoActivity extends PhotoView2Activity {

	public ViewphotoActivity() {
		super("示例：头像照片", R.drawable.screens_example_head, R.string.scr_example_head_tip);
	}
}
