/*
 * Displays the mobile top-up agreement layout and sets its title. It holds no state and handles no
 * input.
 */
package com.brineren.activity;

import com.brineren.R;

//手机充值协议
public class AgreeTelActivity extends ExActivity {
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_agree_tel);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("手机充值协议");
	}
}
