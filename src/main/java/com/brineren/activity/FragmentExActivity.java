/*
 * Base FragmentActivity that registers itself as UiCommon's current activity on create and resume,
 * reports its destruction to UiCommon, and lets UiCommon handle the back key first.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brineren.utils.UiCommon;

public class FragmentExActivity extends FragmentActivity {
	public  Handler iHandler; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiCommon.INSTANCE.setCurrActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiCommon.INSTANCE.setCurrActivity(this);
		// To handle application process killed by system
		UiCommon.INSTANCE.isProcessKilled();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiCommon.INSTANCE.doOnActivityDestroy(this);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed when processBackKey returns true; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (UiCommon.INSTANCE.processBackKey()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		return super.onKeyDown(keyCode, event);
	}
}
