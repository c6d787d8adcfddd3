/*
 * Shows the balance enquiry layout only, without calling setWindows or setting a title.
 */
package com.brineren.activity;

import com.brineren.R;

public class BalanceEnquiryActivity extends ExActivity{
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.balance_enquiry);
	}
}
