/*
 * Collects phone, password, name and ID number for account registration. The submit button
 * validates the inputs in a fixed order and, only when all pass, runs an initTask that calls
 * Register with the entered values. A code 0 reply forwards the same values to screen 17. Any
 * other reply shows the server message or a load-fail tip.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.General;
import com.brineren.utils.IDcheckClassUtil;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 注册账户
 *
 */
public class RegisteredUserActivity extends ExActivity {
    private ImageView btnLeft;
    private TextView btnSubmit;
    private EditText edTel,edPassword,edPasswordR,edName,edID;
    private CheckBox cbAgree;
    private Get2Api server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registereduser);
        setupView();

    }

    private void setupView() {
        ((TextView) findViewById(R.id.tv_title)).setText("注册账户");
        btnLeft = (ImageView) findViewById(R.id.img_back);
        edTel = (EditText) findViewById(R.id.edTel);
        edPassword = (EditText) findViewById(R.id.edPassword);
        edPasswordR = (EditText) findViewById(R.id.edPasswordR);
        edName = (EditText) findViewById(R.id.edName);
        edID = (EditText) findViewById(R.id.edID);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        TextView tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        // The agreement label and the title passed to screen 97 are both built from the app name.
        tvAgreement.setText(getString(R.string.app_name)+"使用协议");
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Bundle b = new Bundle();
            	b.putString("title", getString(R.string.app_name)+"使用协议");
				UiCommon.INSTANCE.showActivity(97, b);
        		
            }
        });
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Checks run top to bottom and stop at the first failure, so only one tip is shown
            	// per tap.
            	if (edTel.getText().toString().length() == 0){
            		 UiCommon.INSTANCE.showTip("请输入手机号码");
            	}else  if (edTel.getText().toString().length() != 11){
                   		 UiCommon.INSTANCE.showTip("手机号码格式不正确");
            	}else  if (edPassword.getText().toString().length() == 0){
               		 UiCommon.INSTANCE.showTip("请输入密码");
            	}else  if (edPassword.getText().toString().length() < 6){
               		 UiCommon.INSTANCE.showTip("密码长度不符合,请重新输入");
            	}else  if (!(edPassword.getText().toString().equals(edPasswordR.getText().toString()))){
               		 UiCommon.INSTANCE.showTip("两次密码输入不一致");
            	}else  if (edName.getText().toString().length() == 0){
              		 UiCommon.INSTANCE.showTip("请输入姓名");
            	}else if (edID.getText().toString().length() == 0){
               		 UiCommon.INSTANCE.showTip("请输入身份证号码");
            	}else if (!IDcheckClassUtil.validateCard(edID.getText().toString().trim())) {
              		 UiCommon.INSTANCE.showTip("请输入正确的身份证号码");
            	}else if (!cbAgree.isChecked()){
               		 UiCommon.INSTANCE.showTip("请同意"+getString(R.string.app_name)+"使用协议后再注册");
            	}else {
               		new initTask(RegisteredUserActivity.this, R.string.loading, R.string.load_fail).execute();
            	}
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            	
            }
        });
        
    }
    private class initTask extends LoadingDialog<Void, General> {
        public initTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public General doInBackground(Void... params) {
            General ret = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                // The EditText values are read on the background thread at run time, so edits made
                // while the dialog shows would be sent.
                ret = server.Register(edTel.getText().toString(), edPassword.getText().toString(), 
                		edID.getText().toString().trim(), edName.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void doStuffWithResult(General ret) {
            // A null result from a caught exception and code -1 both lead to the generic load-fail
            // tip.
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {
                	// Screen 17 receives the same phone, password, trimmed ID and name that were
                	// sent to Register.
                	Bundle b = new Bundle();
                	b.putString("phone", edTel.getText().toString());
                	b.putString("password", edPassword.getText().toString());
                	b.putString("id", edID.getText().toString().trim());
                	b.putString("name", edName.getText().toString());
    				UiCommon.INSTANCE.showActivity(17, b);
                } else {
					UiCommon.INSTANCE.showTip(ret.msg);

                }

            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
            }
        }


    }
}
