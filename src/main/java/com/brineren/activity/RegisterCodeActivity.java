/*
 * Runs the account activation screen. It receives the phone number, password, id and name through
 * intent extras, shows the phone number and starts a countdown at once, so a new SMS code can only
 * be requested after the countdown ends. Resending calls the same send-SMS request as the sign-up
 * screen with all four values. Submitting posts the phone number and the entered code for
 * activation. On success this screen closes, along with any Home2Activity on the kjframe activity
 * stack.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class RegisterCodeActivity extends ExActivity {
	@BindView(id = R.id.tvPhone)
	private TextView tvPhone;

	@BindView(id = R.id.edCode)
	private EditText edCode;

	@BindView(id = R.id.btnRegister, click = true)
	private TextView btnSubmit;

	/**
	 * The tag here means the reverse of the sign-up screen: 1 allows a resend and 0 blocks it.
	 */
	@BindView(id = R.id.tvGet, click = true)
	private TextView tvGet;

	@BindView(id = R.id.btn_back, click = true)
	private ImageView btnLeft;
	
	@BindView(id = R.id.title)
	private TextView title;

	/**
	 * Filled from intent extras in initData. A missing extra, or a missing bundle, leaves the
	 * field null.
	 */
	private String phone, password, id, name;

	private CountDown cd;

	private SweetAlertDialog dialog;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_register_code);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title.setText("用户激活");
		// Starts locked. The countdown started in initData sets the tag to 1 when it reaches zero.
		tvGet.setTag(0);
		// Depends on phone having been read from the extras in initData.
		tvPhone.setText(phone);
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone");
			password = bundle.getString("password");
			id = bundle.getString("id");
			name = bundle.getString("name");
		}
		// Starting the timer here keeps the resend button locked for about the first minute on
		// screen.
		cd = new CountDown(61 * 1000, 1000);
		cd.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tvGet:
				int flag = (int) v.getTag();
				if (flag == 1) {
					// Resends the phone, password, id and name, which Register receives in that
					// order.
					new GetCodeTask(aty).execute(phone, password, id, name);
				}
				break;
			case R.id.btnRegister:
				String code = edCode.getText().toString();
				// Only an empty entry is rejected. The content and length of the code are left to
				// the server.
				if (code.length() == 0) {
					showToast("请输入手机验证码");
					return;
				}
				new ActivateUser(aty).execute(phone, code);
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	private class CountDown extends CountDownTimer {
		long surplusTime = 0;

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Same arithmetic as on the sign-up screen: 10400 ms left shows 8, and the unlock
			// happens once, when 2000 to 2999 ms remain.
			surplusTime = (millisUntilFinished / 1000) - 2;
			if (surplusTime >= 0) {
				tvGet.setText("" + surplusTime);
				if (cd != null) {
					if (surplusTime == 0) {
						cd.cancel();
						// Unlocks by cancelling the timer and setting tag 1, then restores the
						// label and the normal button image. onFinish stays empty.
						tvGet.setTag(1);
						tvGet.setText("获取验证码");
						tvGet.setBackgroundResource(R.mipmap.btn_get_password);
					}
				}
			}
		}

		@Override
		public void onFinish() {
		}
	}

	private class GetCodeTask extends OkHttpLoading<String, String> {

		public GetCodeTask(Context context) {
			super(context);

		}

		@Override
		public String doInBackground(String... parm) {
			String result = null;
			try {
				HttpApi sever = new HttpApiImpl();
				HttpParams mParams = sever.Register(parm[0], parm[1], parm[2], parm[3]);
				StringBuilder sb = mParams.getUrlParams();
				result = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",
						sb.toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) throws JSONException {
			com.brineren.beans.Result userlist = JSONFunctions.GetBaseResult(new JSONObject(result), "user.register.send.sms");
			if (userlist != null && userlist.getCode() != -1) {
				if (userlist.getCode() == 0) {
					// A successful resend locks the button again and switches to the alternate
					// image before restarting the timer.
					tvGet.setTag(0);
					// Shows 60 until the first tick replaces it with the computed value.
					tvGet.setText("60");
					tvGet.setBackgroundResource(R.mipmap.btn_get_password2);
					// A new timer replaces cd. The earlier one had already cancelled itself at
					// zero, because a resend is only reachable after that.
					cd = new CountDown(61 * 1000, 1000);
					cd.start();
				} else {
					dialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
					dialog.setTitleText("获取验证码异常");
					dialog.setContentText(userlist.getMsg());
					dialog.setConfirmText("好的");
					dialog.setCancelable(false);
					dialog.show();
				}
			} else {
				dialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
				dialog.setTitleText("服务器数据异常");
				dialog.setContentText("服务器数据紊乱,请稍候再试");
				dialog.setConfirmText("好的");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	private class ActivateUser extends OkHttpLoading<String, String> {

		public ActivateUser(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(String... parm) {
			String s = null;
			try {
				HttpApi api = new HttpApiImpl();
				// Sends the phone number and then the code, as passed from onClick.
				HttpParams mParams = api.RegisterCode(parm[0], parm[1]);
				StringBuilder sb = mParams.getUrlParams();
				s = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",sb.toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void doStuffWithResult(String result) throws JSONException {
			// Parsed for "yumei.user.activation". A null result or code -1 means bad server data.
			// Code 0 means activation succeeded, and other codes show the server's message.
			com.brineren.beans.Result userlist = JSONFunctions.GetBaseResult(new JSONObject(result), "yumei.user.activation");
			if (userlist != null && userlist.getCode() != -1) {
				if (userlist.getCode() == 0) {
					// Closes this screen, closes Home2Activity too if it is found on the kjframe
					// stack, and then shows the server message only when it is not null.
					finish();
					Activity act = KJActivityStack.create().findActivity(Home2Activity.class);
					if (act != null)
						act.finish();
					if(userlist.getMsg()!=null)
						showToast(userlist.getMsg());
				} else {
					dialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
					dialog.setTitleText("激活异常");
					dialog.setContentText(userlist.getMsg());
					dialog.setConfirmText("好的");
					dialog.setCancelable(false);
					dialog.show();
				}
			} else {
				dialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
				dialog.setTitleText("服务器数据异常");
				dialog.setContentText("服务器数据紊乱,请稍候再试");
				dialog.setConfirmText("好的");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating tvGet after the screen is gone. cd is left set
		// here.
		super.onDestroy();
		if (cd != null) {
			cd.cancel();
		}
	}
}
