/*
 * Binds the device named by the posid extra to the signed-in member's account. onCreate reads the
 * Bluetooth MAC stored under "mac", and the submit button runs ActivateDevice, which calls
 * IposActivation off the UI thread. On code 0 the terminal data goes into the in-memory user, the
 * database and DataHelperImpl, and the MAC read at creation is written back. Code 29 and other
 * server codes except -1 clear the stored MAC. The back image and the back key run the same steps:
 * close screen 27, make sure screen 6 exists, then finish.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Activation;
import com.brineren.beans.User;
import com.brineren.builder.SharedPrefsUtil;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 设备绑定界面
*/
public class ActivationPhoneActivity extends ExActivity {
	private ImageView btnLeft;
	private TextView btnSubmit;
	
	private String pos_id;
	 
	private EditText edTel;
	
	private TextView tvPosid;
	private Get2Api server;
	
	private String dirver = ""; //蓝牙mac

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activation_phone);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// With no extras pos_id stays null, and that null is both displayed and sent in the
			// request.
			pos_id = bundle.getString("posid");
		}
		
		// The success path writes this same value back, so a MAC stored before this screen opened
		// survives a successful bind.
		dirver = SharedPrefsUtil.getValue(ActivationPhoneActivity.this, "mac", "");	
		
		setupView();
	}
	
	private void setupView(){
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("设备绑定");
		
		btnLeft = (ImageView)findViewById(R.id.img_back);
		edTel = (EditText)findViewById(R.id.edTel);
		tvPosid = (TextView)findViewById(R.id.tvPosid);
		
		tvPosid.setText(pos_id);
		btnSubmit = (TextView)findViewById(R.id.btnSubmit);

		//*************************返回
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity acti27 = UiCommon.INSTANCE.iAllActi.get(27);
				if(acti27 != null) acti27.finish();
				Activity acti6 = UiCommon.INSTANCE.iAllActi.get(6);
    			if(acti6 == null)
					UiCommon.INSTANCE.showActivity(6, null);
    			
    			finish();
			}
		});
		
		//*************************提交绑定
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	new ActivateDevice(ActivationPhoneActivity.this, R.string.loading, R.string.load_fail).execute(pos_id);
            }
        });

	}
	
	//提交设备与会员帐号绑定信息
	private class ActivateDevice extends LoadingDialog<String, Activation> {

		public ActivateDevice(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Activation doInBackground(String... params) {
			Activation ret = null;
			
			// The API client is created lazily on the first request and reused for later taps.
			if(server == null){
				server = new Get2ApiImpl();
			}
			
			try {
				// getiUser() must be non-null here. A JSONException or WSError is only printed and
				// leaves ret null, which doStuffWithResult reports as a load failure.
				ret = server.IposActivation(pos_id, UiCommon.DUID, String.valueOf(UiCommon.INSTANCE.getiUser().getMemberId()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Activation ret) {
			// A null result and code -1 are both reported with the generic load_fail tip, and the
			// stored MAC is left untouched.
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					UiCommon.INSTANCE.getiUser().setTerm_id(ret.getTerm_id());
					UiCommon.INSTANCE.getiUser().setTerm_mac(ret.getTerm_mac());
					UiCommon.INSTANCE.getiUser().setPos_id(pos_id);
					
					// A fresh User gets only the terminal id and MAC, save flag, city, phone and
					// pos id, and that object is what goes into the database.
					User u = new User(); 
					u.setTerm_id(ret.getTerm_id());
					u.setTerm_mac(ret.getTerm_mac());
					u.setIsSave(UiCommon.INSTANCE.getiUser().getIsSave());
					u.setCityName(UiCommon.INSTANCE.getiUser().getCityName());
					u.setPhone(UiCommon.INSTANCE.getiUser().getPhone());
					u.setPos_id(UiCommon.INSTANCE.getiUser().getPos_id());
					
					//保存蓝牙mac并保存用户
					SharedPrefsUtil.putValue(ActivationPhoneActivity.this, "mac", dirver);
					new DatabaseImpl(ActivationPhoneActivity.this).addUser(u);
					// the current screens keep the user through DataHelper: their next save must keep the reader
					new com.brineren.database.DataHelperImpl().saveUser(ActivationPhoneActivity.this, UiCommon.INSTANCE.getiUser());
					// Screen 30 opens on top of this one without finishing it.
					UiCommon.INSTANCE.showActivity(30, null);
				}else if (ret.code == 29) {
					Bundle abundle = new Bundle();
		            // Code 29 clears the MAC and opens screen 5 with fromAct set to 100.
		            SharedPrefsUtil.putValue(ActivationPhoneActivity.this, "mac", "");
					abundle.putInt("fromAct", 100);
					UiCommon.INSTANCE.showActivity(5, abundle);
				} else {
					SharedPrefsUtil.putValue(ActivationPhoneActivity.this, "mac", "");
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// These steps repeat the back image's listener, so change the two together.
			Activity acti27 = UiCommon.INSTANCE.iAllActi.get(27);
            if(acti27 != null)
            	acti27.finish();
		    Activity acti6 = UiCommon.INSTANCE.iAllActi.get(6);
            if(acti6 == null)
            	UiCommon.INSTANCE.showActivity(6, null);

		    finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
