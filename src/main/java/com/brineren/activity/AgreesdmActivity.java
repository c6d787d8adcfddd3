package com.brineren.activity;

import com.brineren.R;

//水电煤缴费协议
public class AgreesdmActivity extends ExActivity {
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_agree_sdm);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("水电煤缴费协议");
	}
}
