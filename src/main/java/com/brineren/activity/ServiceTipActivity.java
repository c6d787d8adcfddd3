/*
 * Shows a service settings screen with three sliding switches: face payment, a switch driven by
 * the user's state, and a payment enrollment switch. onCreate runs initTask, which reloads the
 * user's profile from the server into the shared UiCommon user. Its result handler starts Yesorno,
 * which sets yesorno and then calls stupview to bind the views and listeners. stupview and
 * CarditaddTask both read yesorno, so they must run after Yesorno finishes. A switch is drawn on
 * with RIGHT gravity and sild_on_bg, and off with LEFT gravity and sild_off_bg.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.UserInfo;
import com.brineren.service.httpConnectionhight;
import com.brineren.service.httpConnectionlight;
import com.brineren.service.httpConnectionright;
import com.brineren.utils.NetUtil;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.SPUtils;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.brineren.widget.MyToast;
import com.isnc.facesdk.SuperID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务认证界面
 */
public class ServiceTipActivity extends ExActivity{
	private ImageView btnLeft;
	/**
	 * lin_shualian is the face-payment switch, lin_switch follows the user's state, and
	 * lin_switch1 is the enrollment switch.
	 */
	private LinearLayout lin_shualian,lin_switch,lin_switch1;
	/**
	 * Holds the drawn position of lin_switch between clicks; it starts false even when state 4 has
	 * drawn the switch on.
	 */
	private boolean isSave1;
	/**
	 * Read from SPUtils under the bare phone key; on face authorization it is copied to the
	 * "pwd"+phone key.
	 */
	private String myPwd;
	/**
	 * pwd holds the text typed in the password dialog. mpwd is the value stored under "pwd"+phone;
	 * when it is non-empty, face payment counts as on.
	 */
	private String pwd,mpwd;//检测是否刷脸授权了
	/**
	 * Set to "yes" or "no" only by Yesorno and null until then; calling equals on it earlier
	 * throws.
	 */
	private String yesorno=null;
	/**
	 * Created lazily in initTask and reused when the load chain runs again.
	 */
	private Get2Api server;
	/**
	 * The back handler compares this with 0 and nothing else.
	 */
	private int fromAct = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_tip);
		// Starts the chain initTask, then Yesorno, then stupview; the views have no listeners
		// until this chain finishes.
		new initTask(ServiceTipActivity.this, R.string.loading, R.string.load_fail).execute();
	}
	/**
	 * Revokes face authorization through the SDK. On success it clears both stored keys, empties
	 * mpwd, draws the switch off and calls pwd() so the next click opens the enable dialog.
	 */
	private void jieban(){
		SuperID.userCancelAuthorization(this, new SuperID.IntSuccessCallback() {
			@Override
			public void onSuccess(int arg0) {
				// 解绑成功
				Toast.makeText(ServiceTipActivity.this, "您已成功关闭刷脸服务", 0).show();
				SPUtils.put(ServiceTipActivity.this, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),"");
				SPUtils.put(ServiceTipActivity.this, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),"");
				mpwd="";
				lin_shualian.setGravity(Gravity.LEFT);
				lin_shualian.setBackgroundResource(R.drawable.sild_off_bg);
				pwd();
			}
		}, new SuperID.IntFailCallback() {
			@Override
			public void onFail(int code) {
				// 解绑失败
				switch (code) {
				case 1000:
					Toast.makeText(ServiceTipActivity.this, "解绑失败,网络连接错误", 0).show();
					break;
				case 1007:
					Toast.makeText(ServiceTipActivity.this, "解绑失败,access_token过期", 0).show();
					break;
				}
			}
		});
	}
	/**
	 * Chooses lin_shualian's click listener from mpwd at call time, so it must be called again
	 * after each change to mpwd. Only the non-empty branch draws the switch; in the empty branch
	 * the callers draw it off.
	 */
	private void pwd(){
		if(!mpwd.equals("")){
			lin_shualian.setGravity(Gravity.RIGHT);
			lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);

			lin_shualian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The member ID is turned into a string and used as the SDK uid; result 1
					// leads to unbinding and result 2 only shows a message.
					SuperID.isUidAuthorized(ServiceTipActivity.this, ""+UiCommon.INSTANCE.getiUser().getMemberId(), new SuperID.IntSuccessCallback() {
						@Override
						public void onSuccess(int arg0) {
							switch (arg0) {
							case 1:
								jieban();
								break;

							case 2:
								Toast.makeText(ServiceTipActivity.this, "未授权", 0).show();
								break;
							}
						}
					}, new SuperID.IntFailCallback() {
						@Override
						public void onFail(int arg0) {
							// Failure codes other than 1006 and 1000 show nothing.
							switch (arg0) {
							case 1006:
								Toast.makeText(ServiceTipActivity.this, "用户已经太久没操作，请重新登录", 0).show();
								break;
							case 1000:
								Toast.makeText(ServiceTipActivity.this, "网络连接错误", 0).show();
								break;
							}
						}
					}); 
				}
			});

		}else{
			lin_shualian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shualianfuwu();
				}
			});

		}
	}


	private void stupview(){
		((TextView) findViewById(R.id.tv_title)).setText("服务认证");
		lin_switch = (LinearLayout) findViewById(R.id.lin_switch);
		lin_switch1 = (LinearLayout) findViewById(R.id.lin_switch1);
		lin_shualian=(LinearLayout) findViewById(R.id.lin_shualian);
		// mpwd must be loaded before the pwd() call below, which reads it.
		mpwd=SPUtils.get(this, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(), "");
		myPwd=SPUtils.get(this, ""+UiCommon.INSTANCE.getiUser().getPhone(), "");
		pwd();
		btnLeft = (ImageView)findViewById(R.id.img_back);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// When fromAct is 0 and slot 6 in iAllActi is empty, screen 6 is opened before
				// this one finishes.
				if(fromAct == 0){
					Activity act = UiCommon.INSTANCE.iAllActi.get(6);
					if(act == null){
						UiCommon.INSTANCE.showActivity(6, null);
					}
				}
				ServiceTipActivity.this.finish();
			}
		});
		// If enrollment already exists, the switch is locked on and gets no listener.
		if(yesorno.equals("yes")){
			lin_switch1.setGravity(Gravity.RIGHT);
			lin_switch1.setBackgroundResource(R.drawable.sild_on_bg);
			lin_switch1.setEnabled(false);
		}else{
			lin_switch1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null card, a null number or an empty number all go to screen 66 and close
					// this screen instead of enrolling.
					if(UiCommon.INSTANCE.getiUser().getCard()==null||UiCommon.INSTANCE.getiUser().getCard().getCardNumber()==null
							||"".equals(UiCommon.INSTANCE.getiUser().getCard().getCardNumber())){
						UiCommon.INSTANCE.showActivity(66, null);
						ServiceTipActivity.this.finish();
					}else{
						showTip();
						// The switch is drawn on before the user confirms; cancelling the dialog
						// or a failed response draws it off again.
						lin_switch1.setGravity(Gravity.RIGHT);
						lin_switch1.setBackgroundResource(R.drawable.sild_on_bg);
					}
				}
			});

		}
		// State 4 draws the switch on and disables it, but the listener below is still attached.
		if(UiCommon.INSTANCE.getiUser().getState()==4){
			lin_switch.setGravity(Gravity.RIGHT);
			lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
			lin_switch.setEnabled(false);
		}
		lin_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isSave1) {
					lin_switch.setGravity(Gravity.LEFT);
					lin_switch.setBackgroundResource(R.drawable.sild_off_bg);
					isSave1 = false;
				} else {
					// Turning on with state 1 or 2 opens screen 13, and state 3 opens screen 50;
					// both close this screen. Other states only change the drawing.
					lin_switch.setGravity(Gravity.RIGHT);
					lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
					if(UiCommon.INSTANCE.getiUser().getState()==1||UiCommon.INSTANCE.getiUser().getState()==2){
						UiCommon.INSTANCE.showActivity(13, null);
						ServiceTipActivity.this.finish();
					}else if(UiCommon.INSTANCE.getiUser().getState()==3){
						UiCommon.INSTANCE.showActivity(50, null);
						ServiceTipActivity.this.finish();
					}
					isSave1 = true;
				}
			}

		});
	}
	/**
	 * Confirming runs CarditaddTask; cancelling draws lin_switch1 off again.
	 */
	private void showTip(){
		new AlertDialog.Builder(ServiceTipActivity.this)
		.setTitle("提示").setMessage("您是否需要开通闪电付&极速收款功能？首次开通需要十分钟后方可使用闪电付&极速收款功能。")
		.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new CarditaddTask(ServiceTipActivity.this, R.string.loading, R.string.load_fail).execute();
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				lin_switch1.setGravity(Gravity.LEFT);
				lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
			}
		}).show();
	}
	/**开通*/
	private class CarditaddTask extends LoadingDialog<Void, String>{

		public CarditaddTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		/**
		 * Runs off the UI thread. If yesorno is "yes" it posts an update with the card fields;
		 * otherwise it posts a registration with identity, card, device IP and a location string.
		 */
		@Override
		public String doInBackground(Void... params) {
			String res="";
			if(yesorno.equals("yes")){
				String url="http://203.0.113.10:8002/Hyjr/MemberUpdate";
				res=httpConnectionhight.httpUrlConnectionhight(url, "YOUR_AGENT_ID"+ UiCommon.INSTANCE.getiUser().getPhone(),"0"
						, UiCommon.INSTANCE.getiUser().getCard().getCardNumber(),UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getStr1()
						,UiCommon.INSTANCE.getiUser().getCard().getCardname(),UiCommon.INSTANCE.getiUser().getPos_id());
			}else{
				String url="http://203.0.113.10:8002/Hyjr/MemberRegiset";
				// The location is sent as latitude + "-" + longitude, so 30.5 and 114.3 become
				// "30.5-114.3"; without a location, a fixed pair is sent in the same format.
				if(LocationUtil.MY_LOCATION != null){
					res=httpConnectionlight.httpUrlConnectionlight(url, "YOUR_PRODUCT_ID", "YOUR_AGENT_ID", "YOUR_AGENT_ID", "YOUR_AGENT_ID","YOUR_AGENT_ID"+ UiCommon.INSTANCE.getiUser().getPhone(),
							""+UiCommon.INSTANCE.getiUser().getPhone(),UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getUid(),
							UiCommon.INSTANCE.getiUser().getCard().getCardNumber(), UiCommon.INSTANCE.getiUser().getName(),
							UiCommon.INSTANCE.getiUser().getStr1(),UiCommon.INSTANCE.getiUser().getCard().getCardname(),getIp(),LocationUtil.MY_LOCATION.getLatitude()+"-"+LocationUtil.MY_LOCATION.getLongitude());
				}else{
					res=httpConnectionlight.httpUrlConnectionlight(url, "YOUR_PRODUCT_ID", "YOUR_AGENT_ID", "YOUR_AGENT_ID", "YOUR_AGENT_ID","YOUR_AGENT_ID"+ UiCommon.INSTANCE.getiUser().getPhone(),
							""+UiCommon.INSTANCE.getiUser().getPhone(),UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getUid(),
							UiCommon.INSTANCE.getiUser().getCard().getCardNumber(), UiCommon.INSTANCE.getiUser().getName(),
							UiCommon.INSTANCE.getiUser().getStr1(),UiCommon.INSTANCE.getiUser().getCard().getCardname(),getIp(),316.0+"-"+209.0);
				}

			}
			return res;
		}

		/**
		 * RspMsg is always shown; the switch goes off unless RspCd is "00". A body that cannot be
		 * parsed, such as an empty one, or a missing key throws JSONException and also turns the
		 * switch off.
		 */
		@Override
		public void doStuffWithResult(String ret) {
			try {
				JSONObject jsonobject =new JSONObject(ret);
				if (jsonobject!=null) {
					String Code = jsonobject.getString("RspCd");
					String msg = jsonobject.getString("RspMsg");

					UiCommon.INSTANCE.showTip(msg, "");
					if (!Code.equals("00")) {
						lin_switch1.setGravity(Gravity.LEFT);
						lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				lin_switch1.setGravity(Gravity.LEFT);
				lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
			}
		}

	}
	/**
	 * With Wi-Fi off it asks NetUtil; otherwise it converts the Wi-Fi address integer.
	 */
	private String getIp(){
		//获取wifi服务
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		//判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			return NetUtil.getLocalIp();
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		return ip;
	}


	private String intToIp(int i) {

		return (i & 0xFF ) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				( i >> 24 & 0xFF) ;
	}

	/**
	 * 开通刷脸支付服务
	 */
	private void shualianfuwu() {

		// The password field is built in code and set as the dialog's view.
		final EditText inputServer = new EditText(this);
		inputServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Editable etable = inputServer.getText();
		inputServer.setHint("请输入您的支付密码");
		inputServer.setTextSize(18);
		inputServer.setBackgroundColor(getResources().getColor(R.color.white));
		// Puts the cursor at the end of the field's text.
		Selection.setSelection(etable, etable.length());
		Builder builder = new Builder(this);
		builder.setTitle("请输入您的支付密码").setView(inputServer)
		.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pwd=inputServer.getText().toString();
				// Empty input and input shorter than 6 characters are rejected, so "12345" fails.
				// Otherwise face binding starts with the member ID and phone, and pwd stays in the
				// field for onActivityResult.
				if(!pwd.equals("")){
					if(pwd.length()<6){
						lin_shualian.setEnabled(true);
						MyToast.makeText(ServiceTipActivity.this,"开通失败,密码长度不符合", 1000);
					}else{
						SuperID.faceBundleWithPhone(ServiceTipActivity.this,""+UiCommon.INSTANCE.getiUser().getMemberId(),"",""+UiCommon.INSTANCE.getiUser().getPhone());
					}

				}else{
					MyToast.makeText(ServiceTipActivity.this,"开通失败,密码不能为空", 1000);
				}
			}
		});
		builder.show();
	}
	@Override  
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) { 
		case 101:
			Toast.makeText(this, "授权成功", 0).show();
			SPUtils.put(this, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(this, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(this,"开通成功"+","+"如输入的密码与实际支付密码不符合将无法使用免密支付服务", 1000);


			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
			lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 105:
			Toast.makeText(this, "授权失败", 0).show();
			break;
		case 109:
			Toast.makeText(this, "授权成功", 0).show();
			SPUtils.put(this, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(this, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(this,"开通成功"+","+"如输入的密码与实际支付密码不符合将无法使用免密支付服务", 1000);


			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
			lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 110:
			Toast.makeText(this, "取消授权", 0).show();
			break;
		}
		// 2336 is the request code that initTask uses for code 29; a 2320 result reruns the whole
		// load chain.
		if(requestCode == 2336 && resultCode == 2320){
			new initTask(ServiceTipActivity.this, R.string.loading, R.string.load_fail).execute();
		}

	}

	/** 判断是否开通*/
	private class Yesorno extends LoadingDialog<Void, String>{

		public Yesorno(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			// Queries with the agent-prefixed phone as the member key.
			String ul="http://203.0.113.10:8002/Hyjr/QueryMemberExist";
			String yys=httpConnectionright.httpUrlConnectionright(ul, "YOUR_AGENT_ID"+UiCommon.INSTANCE.getiUser().getPhone());
			return yys;
		}

		@Override
		public void doStuffWithResult(String ret) {
			try {
				// RspCd "00" sets "yes" and anything else sets "no"; a parse failure also sets
				// "no". stupview runs in every case, so the screen still binds.
				JSONObject jsonobject =new JSONObject(ret);
				if (jsonobject!=null) {
					String Code = jsonobject.getString("RspCd");
					if (Code.equals("00")) {
						yesorno="yes";
					} else {
						yesorno="no";
					}
					stupview();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				yesorno="no";
				stupview();
			}

		}

	}

	/** 根据用户id 个人信息*/
	private class initTask extends LoadingDialog<Void, UserInfo> {

		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... params) {

			// JSONException and WSError are only printed, so either leaves ret null.
			UserInfo ret = null;

			if(server == null){
				server = new Get2ApiImpl();
			}

			try {
				ret = server.UserInfo(""+UiCommon.INSTANCE.getiUser().getMemberId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {
			// Yesorno starts before the result is checked, so the switches bind even when the
			// profile load fails.
			new Yesorno(ServiceTipActivity.this, R.string.loading, R.string.load_fail).execute();
			if(ret == null || ret.code == -1){
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				return;
			}
			// Copies the card and profile fields into the shared user; str1 receives the bank
			// branch code, which CarditaddTask later sends.
			if(ret.code == 0){
				UiCommon.INSTANCE.getiUser().getCard().setCardholder(ret.getCard_holder());
				UiCommon.INSTANCE.getiUser().getCard().setCardname(ret.getBank_name());
				UiCommon.INSTANCE.getiUser().getCard().setCardNumber(ret.getCard_no());

				UiCommon.INSTANCE.getiUser().setState(ret.getState());
				UiCommon.INSTANCE.getiUser().setMsg(ret.getMsg());
				UiCommon.INSTANCE.getiUser().setHeadUrl(ret.getHeadUrl());

				UiCommon.INSTANCE.getiUser().setMemo(ret.getMemo());
				UiCommon.INSTANCE.getiUser().setState_msg(ret.getState_msg());

				UiCommon.INSTANCE.getiUser().setStr1(ret.getBank_branch_code());
			}else if(ret.code == 29){//过期
				UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
			}else{
				UiCommon.INSTANCE.showTip(ret.msg);
			}
		}
	}

}
