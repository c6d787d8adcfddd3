/*
 * Shows the YufukaInfo passed in under "cardinfo" for confirmation and, when the next button is
 * tapped, sends it to the server in a background task. initdate fills the labels once during
 * onCreate. The inner PrepaidcardTask reads the same info field in doInBackground to call
 * prepaidCard, and doStuffWithResult then picks the next screen from the returned OrderResult's
 * success flag and code. The Get2Api instance is held on the activity and shared by every task
 * run.
 */
package com.brineren.activity.yufuka;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.OrderResult;
import com.brineren.beans.YufukaInfo;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

public class Yufuka_1_Activity extends ExActivity implements View.OnClickListener{
	private ImageView img_back;
	private TextView tv_title,tv_name,tv_address,tv_tel,tv_money,tv_shouxu;
	private LinearLayout lin_next;
	private Get2Api server;
	private YufukaInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yufuka_1);
		setupView();
		initdate();
	}
	
	private void setupView(){
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.yufuka));
		
		lin_next = (LinearLayout)findViewById(R.id.lin_next);
		lin_next.setOnClickListener(this);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_tel = (TextView)findViewById(R.id.tv_tel);
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_shouxu = (TextView)findViewById(R.id.tv_shouxu);
	}
	
	private void initdate(){
		// When no extra is present, info stays null and the labels keep their layout text.
		info = (YufukaInfo)getIntent().getSerializableExtra("cardinfo");
		if(info != null){
			tv_name.setText(info.getName().toString());
			tv_address.setText(info.getAddress().toString());
			tv_tel.setText(info.getTel().toString());
			// "%.2f" shows two decimals, so a money of 500.0 shows as ￥500.00 and a fee of 2.5 as
			// ￥2.50.
			tv_money.setText("￥"+String.format("%.2f", info.getMoney()));
			tv_shouxu.setText("￥"+String.format("%.2f", info.getFee()));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_next:
			// Each tap starts a new task instance, and the loading and failure messages come from
			// string resources.
			new PrepaidcardTask(this,R.string.loading, R.string.load_fail, true).execute();
			break;
		}
	}
	
	private class PrepaidcardTask extends LoadingDialog<String,OrderResult>{

		public PrepaidcardTask(Activity activity, int loadingMsg, int failMsg,boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public void doStuffWithResult(OrderResult result) {
			// A code of -1 is treated like a missing result and shows the generic load-failure
			// tip.
			if (result != null && result.code!=-1) {
				if(result.isSuccess()){
					Bundle aBundle = new Bundle();
					aBundle.putString("trade_no", result.getTrade_no());
					// The price passed on is money plus fee as a float string, so 500.0 + 2.5
					// gives "502.5", without the two-decimal format used on screen.
					aBundle.putString("pric", String.valueOf(info.getMoney()+info.getFee()));
					UiCommon.INSTANCE.showActivity(24, aBundle);
				}else if(result.getCode() == 29){
					UiCommon.INSTANCE.showActivity(5, null);
				}else{
					
					UiCommon.INSTANCE.showTip(result.getMsg(),"");
				}
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
			}			
		}

		@Override
		public OrderResult doInBackground(String... params) {
			// Created on the first run and then kept in the outer field for later taps.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			OrderResult ret = null;
			try {
				// Amounts are sent as String.valueOf(float), so 500.0f goes as "500.0" and 2.5f as
				// "2.5".
				ret = server.prepaidCard(info.getAddress(), String.valueOf(info.getMoney()), String.valueOf(info.getFee()), info.getName(), info.getTel());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}
		
	}
}
