/*
 * Shows the credit-card repayment layout with the window settings applied, and sets its title in
 * initWidget.
 */
package com.brineren.activity;

import com.brineren.R;

public class RepaymentCard1Activity extends ExActivity {
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.repayment_credit_card1);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("信用卡还款");

    }
}
