/*
 * Shows the account payment layout and adds no behaviour of its own.
 */
package com.brineren.activity;

import com.brineren.R;

/**
 * 账户支付
 * 
 */

public class AccountPayActivity extends ExActivity {

	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.account_pay);
	};
}
