/*
 * Shows the activity_bind_mpos layout on creation and adds no further behavior.
 */
package com.brineren.activity;

import android.os.Bundle;

import com.brineren.R;

public class BindMposActivity extends ExActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mpos);
    }


}
