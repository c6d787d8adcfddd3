package com.brineren.check;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brineren.R;
import com.brineren.activity.ExActivity;

import org.kymjs.kjframe.ui.BindView;

/**
 * 选择照片的弹出窗口（实名认证）。结果总是带 String "buttonCode" 的 Intent：
 * "1" 拍照，"0" 取消（返回键、点击窗口外也是 "0"）。
 */
public class SelectPicPopupWindow extends ExActivity {
	@BindView(id = R.id.btn_take_photo, click = true)
	private Button btn_take_photo;
	@BindView(id = R.id.btn_example)
	private Button btn_example;
	@BindView(id = R.id.btn_preview)
	private Button btn_preview;
	@BindView(id = R.id.btn_cancel, click = true)
	private Button btn_cancel;
	@BindView(id = R.id.pop_layout, click = true)
	private LinearLayout pop_layout;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.select_pic_popup);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 调用方不判断 resultCode 就读取 buttonCode，所以先放好取消的结果
		back("0");
		btn_example.setVisibility(View.GONE);
		btn_preview.setVisibility(View.GONE);
	}

	private void back(String buttonCode) {
		Intent data = new Intent();
		data.putExtra("buttonCode", buttonCode);
		setResult("1".equals(buttonCode) ? RESULT_OK : RESULT_CANCELED, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_take_photo) {
			back("1");
		} else {
			back("0");
		}
		aty.finish();
	}
}
