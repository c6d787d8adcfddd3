/*
 * Shows the fixed layout of the main repayment agreement, with the shared window setup. It holds
 * no data and handles no actions.
 */
package com.brineren.activity;

import com.brineren.R;

//还款协议主协议
public class AgreeRepayActivity extends ExActivity {
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_agree_repay);
        setWindows();
    }
}
