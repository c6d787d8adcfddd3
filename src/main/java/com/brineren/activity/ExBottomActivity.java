/*
 * A base activity that keeps UiCommon informed of the current activity and routes the back key
 * through it. onCreate and onResume register this activity. onResume also rebinds bottom clicks
 * and runs UiCommon's process check, and onDestroy reports the teardown.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.brineren.utils.UiCommon;

public class ExBottomActivity extends Activity{
	
	public Handler iHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiCommon.INSTANCE.setCurrActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UiCommon.INSTANCE.setCurrActivity(this);
		UiCommon.INSTANCE.bindClickBottom();
		UiCommon.INSTANCE.isProcessKilled();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiCommon.INSTANCE.doOnActivityDestroy(ExBottomActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed when UiCommon handles it; otherwise default back handling
			// runs.
			if (UiCommon.INSTANCE.processBackKey()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
