/*
 * Only inflates the searchuserpassword layout; no listeners or requests are set up in this class.
 */
package com.brineren.activity;

import android.os.Bundle;

import com.brineren.R;

/**
 * 找回密码
 *
 */
public class SearchUserPasswordActivity extends ExActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchuserpassword);

    }
}
