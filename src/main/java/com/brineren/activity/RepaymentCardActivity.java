/*
 * Only sets the credit-card repayment layout, without calling setWindows or setting a title.
 */
package com.brineren.activity;

import com.brineren.R;

public class RepaymentCardActivity extends ExActivity {
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.repayment_credit_card);
    }


}
