/*
 * Shows the ConstructionActivity page with its own title; the title view must already exist once
 * super.onCreate returns.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brineren.R;

/**
 * 掌上商城。商城没有地址或接口，页面只提示功能尚未开放（ConstructionActivity 的页面，标题固定）。
 */
public class PalmMallActivity extends ConstructionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("掌上商城");
	}
}
