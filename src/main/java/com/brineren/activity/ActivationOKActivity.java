/*
 * Shows the confirmation screen after activation. On creation it persists Constants.sdk, BLE2 and
 * BLE4 through SharedPreferencesUtils and copies BLE2 and BLE4 into the bt2_add and bt4_add fields
 * that later code reads. The submit button and the back key both run okGO. okGO closes the screens
 * held at indexes 27 and 28 in UiCommon's activity table, opens screen 6 if it is absent, and
 * finishes this screen.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.Constants;
import com.brineren.utils.SharedPreferencesUtils;
import com.brineren.utils.UiCommon;

/**
 * 激活有效界面
*/
public class ActivationOKActivity extends ExActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activation_ok);
		
		//激活成功后生产商密钥和蓝牙地址
		SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
		sp.setSDK(Constants.sdk);  
		sp.setBLE2(Constants.BLE2);  
		sp.setBLE4(Constants.BLE4);  
		
		Constants.bt2_add = Constants.BLE2;  
		Constants.bt4_add = Constants.BLE4;
		
		setupView();
	}
	
	private void setupView(){
		
		ImageView btnLeft = (ImageView)findViewById(R.id.img_back);
		// The back image is hidden, so leaving goes through the submit button or the back key.
		btnLeft.setVisibility(View.INVISIBLE);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.app_name));
		TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				okGO();
			}
		});
	}
	
	//关闭激活相关界面并回到主界面
	private void okGO(){
		Activity acti27 = UiCommon.INSTANCE.iAllActi.get(27);
	    if(acti27 != null)
			acti27.finish();
	    Activity acti28 = UiCommon.INSTANCE.iAllActi.get(28);
	    if(acti28 != null)
			acti28.finish();
	    Activity acti6 = UiCommon.INSTANCE.iAllActi.get(6);
	    // Screen 6 is started only when the table holds no instance of it, so an open one is not
	    // duplicated.
	    if(acti6 == null)
	    	UiCommon.INSTANCE.showActivity(6, null);
	    
	    finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			okGO();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
