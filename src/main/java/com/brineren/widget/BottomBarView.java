package com.brineren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brineren.R;

/**
 * The five-tab bottom bar (账户, 交易查询, 服务, 卡管理, 收款). It only lays out the tabs
 * rel_btnTab1..5 with their icons btnTab1..5 and labels tvTab1..5; UiCommon.bindClickBottom
 * wires the clicks.
 */
public class BottomBarView extends LinearLayout {

	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar, this, true);
	}
}
