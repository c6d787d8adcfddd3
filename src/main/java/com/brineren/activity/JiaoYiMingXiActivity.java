/*
 * Shows the jiaoyimingxi layout behind a loading dialog whose background step only builds an empty
 * User and whose result handler does nothing, so the screen displays the layout unchanged.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brineren.R;
import com.brineren.beans.User;
import com.brineren.widget.LoadingDialog;

public class JiaoYiMingXiActivity extends ExActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoyimingxi);
		addBtnEvent();
        // The two-argument LoadingDialog constructor is used here, unlike the list screens that
        // pass a dismiss flag.
        new initTask(this, R.string.loading, R.string.load_fail).execute();

    }

	private void addBtnEvent() {
		
	}


	private class initTask extends LoadingDialog<Void, User> {
		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public User doInBackground(Void... params) {
			User aUser = new User();

			return aUser;
		}

		@Override
		public void doStuffWithResult(User result) {
		}
	}


}
