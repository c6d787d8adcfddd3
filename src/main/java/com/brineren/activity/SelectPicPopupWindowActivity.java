/*
 * Presents a popup of photo actions and returns the chosen one to the caller. Each tap records its
 * code through back and then finishes, so the caller gets one result per visit.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brineren.R;

/**
 * 选择照片的弹出窗口。结果总是带 String "buttonCode" 的 Intent：
 * "1" 拍照，"2" 查看示例，"3" 预览已拍的照片，"0" 取消（返回键、点击窗口外也是 "0"）。
 */
public class SelectPicPopupWindowActivity extends ExActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_popup);
		// 调用方不判断 resultCode 就读取 buttonCode，所以先放好取消的结果
		back("0");
		for (int id : new int[] { R.id.btn_take_photo, R.id.btn_example, R.id.btn_preview, R.id.btn_cancel,
				R.id.pop_layout }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * setResult replaces any earlier result, so the last call before finish wins; only "0" maps to
	 * RESULT_CANCELED.
	 */
	private void back(String buttonCode) {
		Intent data = new Intent();
		data.putExtra("buttonCode", buttonCode);
		setResult("0".equals(buttonCode) ? RESULT_CANCELED : RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			back("1");
			break;
		case R.id.btn_example:
			back("2");
			break;
		case R.id.btn_preview:
			back("3");
			break;
		// The cancel button and the outer pop_layout both land here and report "0".
		default:
			back("0");
			break;
		}
		finish();
	}
}
