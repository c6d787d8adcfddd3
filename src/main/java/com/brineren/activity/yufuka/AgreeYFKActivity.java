/*
 * Shows the prepaid card agreement layout under a fixed title; setWindows runs after the content
 * view is set.
 */
package com.brineren.activity.yufuka;

import com.brineren.R;
import com.brineren.activity.ExActivity;

//预付费卡协议
public class AgreeYFKActivity extends ExActivity {
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_agree_yfk);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("预付费卡协议");
	}
}
