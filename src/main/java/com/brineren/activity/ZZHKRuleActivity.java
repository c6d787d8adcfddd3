/*
 * Shows the service terms layout under the title from the service_rule string.
 */
package com.brineren.activity;

import com.brineren.R;

/**
 * 服务条款
 *
 */
public class ZZHKRuleActivity extends ExActivity {

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.zzhk_rule);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle(getResources().getString(R.string.service_rule));
	}

}
