/*
 * Shows the activation success layout and does nothing else.
 */
package com.brineren.activity;

import com.brineren.R;

public class ActivateSuccessActivity extends ExActivity {
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activate_success);
    }
}
