package com.brineren.activity;

import com.brineren.R;

//注册使用协议
public class AgreementActivity extends ExActivity {
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_agreement);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle(getString(R.string.app_name) + "使用协议");
	}
}
