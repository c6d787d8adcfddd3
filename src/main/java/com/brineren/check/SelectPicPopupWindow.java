/*
 * Reuses the parent photo-picker activity for identity verification, hiding its example and
 * preview buttons once the parent's onCreate has built the window, and leaving the parent's result
 * handling unchanged.
 */
package com.brineren.check;

import android.os.Bundle;
import android.view.View;

import com.brineren.R;
import com.brineren.activity.SelectPicPopupWindowActivity;

/**
 * 选择照片的弹出窗口（实名认证）：SelectPicPopupWindowActivity 只留拍照和取消。结果总是带 String
 * "buttonCode" 的 Intent："1" 拍照，"0" 取消（返回键、点击窗口外也是 "0"）。
 */
public class SelectPicPopupWindow extends SelectPicPopupWindowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_example).setVisibility(View.GONE);
		findViewById(R.id.btn_preview).setVisibility(View.GONE);
	}
}
