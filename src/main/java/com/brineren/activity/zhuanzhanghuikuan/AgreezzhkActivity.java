/*
 * Shows the transfer and remittance agreement layout under a fixed title; setWindows runs after
 * the content view is set.
 */
package com.brineren.activity.zhuanzhanghuikuan;

import com.brineren.R;
import com.brineren.activity.ExActivity;

//转账汇款协议
public class AgreezzhkActivity extends ExActivity {
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_agree_zzhk);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("转账汇款协议");
	}
}
