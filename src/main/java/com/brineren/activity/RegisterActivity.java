/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, types a password
 * twice, ticks the agreement and submits. onClick checks the input and starts one of three
 * background tasks built on OkHttpLoading. Each task builds its parameters through HttpApiImpl,
 * posts them to the same gateway address and reads the reply in doStuffWithResult. A successful
 * registration starts a login at once, using the username and password fields stored at submit
 * time. A successful login saves the user and opens CheckUserIdActivity. The tag on tvGet and the
 * CountDown timer work together to block repeated code requests while a countdown runs.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.application.MyApplication;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.PasswordTextWatcher;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class RegisterActivity extends ExActivity {
	/**
	 * Tapping this requests an SMS code. Its tag is 0 when a request is allowed and 1 after a code
	 * was sent, while the countdown runs.
	 */
	@BindView(id = R.id.tvGet, click = true)
	private TextView tvGet;

	@BindView(id = R.id.title)
	private TextView title;

	@BindView(id = R.id.phone)
	private EditText phone;

	@BindView(id = R.id.mpassword)
	private EditText mpassword;

	@BindView(id = R.id.pwdagin)
	private EditText pwdagin;

	@BindView(id = R.id.mid)
	private EditText mid;

	@BindView(id = R.id.checkCode)
	private EditText checkCode;

	@BindView(id = R.id.edName)
	private EditText edName;

	@BindView(id = R.id.btn_register, click = true)
	private Button btn_register;

	@BindView(id = R.id.agreement)
	private CheckBox agreement;

	@BindView(id = R.id.read, click = true)
	private TextView read;

	/**
	 * Created only after a code is sent successfully. onDestroy cancels it and sets it back to
	 * null.
	 */
	private CountDown cd;

	/**
	 * The trimmed phone number and password are captured on submit and read later by
	 * LoginAsyncTask, so they must be set before that task runs.
	 */
	private String username;

	private String password;

	/**
	 * pDialog is shared by the register and login tasks, and dialog is used by the code task. Each
	 * error replaces the previous reference with a new dialog.
	 */
	private SweetAlertDialog pDialog, dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_register);
		setWindows();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title.setText(getResources().getString(R.string.str_register));
		mpassword.addTextChangedListener(new PasswordTextWatcher(mpassword));
		pwdagin.addTextChangedListener(new PasswordTextWatcher(pwdagin));
		// Starts in the "may request" state, so the first tap on tvGet sends a request.
		tvGet.setTag(0);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
			case R.id.tvGet:
				// Only the trimmed length is checked here, so any entry of 11 or more characters
				// passes. A 10-character entry shows the prompt instead.
				if (phone.getText().toString().trim().length() < 11) {
					showToast("请输入手机号码");
				} else {
					// A tag of 1 means a code was sent and the countdown is still running, so taps
					// are ignored until CountDown resets the tag to 0.
					int flag = (int) tvGet.getTag();
					if (flag == 0) {
						// Only the phone number is filled in. The other three arguments to
						// Register are empty from this screen.
						new GetCodeTask(aty).execute(phone.getText().toString(), "", "", "");
					}
				}
				break;
			case R.id.read:
				showActivity(aty,AgreementActivity.class);
				break;
			case R.id.btn_register:
				// The checks run in order, and the first one that fails shows its toast and
				// returns. For example, an 11-digit phone with a 5-character password stops at the
				// length check, before the two passwords are compared.
				if (phone.getText().toString().length() == 0) {
					showToast(getResources().getString(R.string.input_tel_no));
					return;
				}
				// Unlike the code request, this check uses the untrimmed text, so the number must
				// be exactly 11 characters.
				if (phone.getText().toString().length() != 11) {
					showToast(getResources().getString(R.string.tel_form_err));
					return;
				}
				if (mpassword.getText().toString().length() == 0) {
					showToast(getResources().getString(R.string.input_pad));
					return;
				}
				if (mpassword.getText().toString().length() < 6) {
					showToast(getResources().getString(R.string.padlength_err));
					return;
				}
				if (!mpassword.getText().toString().equals(pwdagin.getText().toString())) {
					showToast(getResources().getString(R.string.pad_different));
					return;
				}
				// Registration is blocked until the agreement box is ticked. The read link opens
				// AgreementActivity to show the agreement.
				if (!agreement.isChecked()) {
					showToast("请先阅读乐信付使用协议并同意后再进行注册");
					return;
				}
				if (checkNetWork()) {
					// These values are stored trimmed for the follow-up login, while the register
					// request itself sends the untrimmed text.
					username = phone.getText().toString().trim();
					password = mpassword.getText().toString().trim();
					new RegisterUserTask(aty).execute(phone.getText().toString(), mpassword.getText().toString(), checkCode.getText().toString());
				}

				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops further ticks from touching tvGet. Clearing cd
		// also makes onTick skip its reset branch.
		if (cd != null) {
			cd.cancel();
			cd = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows the remaining seconds on tvGet and unlocks it about two seconds before the timer
	 * itself would end.
	 */
	private class CountDown extends CountDownTimer {
		long surplusTime = 0;

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The seconds are found by integer division, then two are subtracted. With 30500 ms
			// left this shows 28, and it reaches 0 once, when between 2000 and 2999 ms remain.
			surplusTime = (millisUntilFinished / 1000) - 2;
			if (surplusTime >= 0) {
				tvGet.setText(surplusTime + "″");
				tvGet.setBackgroundResource(R.color.gray);
				if (cd != null) {
					// At zero the timer is cancelled by hand, and tvGet gets back tag 0, its
					// colour and its label. That is why onFinish has nothing to do.
					if (surplusTime==0) {
						cd.cancel();
						tvGet.setTag(0);
						tvGet.setText("获取验证码");
						tvGet.setBackgroundResource(R.color.se_68d8b0);
					}
				}
			}
		}

		@Override
		public void onFinish() {
		}
	}


	/**
	 * 注册异步
	 *
	 */
	private class RegisterUserTask extends OkHttpLoading<String, String> {

		public RegisterUserTask(Context context) {
			super(context);

		}

		/**
		 * Expects the phone, password and SMS code, in that order.
		 */
		@Override
		public String doInBackground(String... parm) {
			String res = null;
			try {
				HttpApi sever = new HttpApiImpl();
				HttpParams mParams = sever.RegisterV2(parm[0], parm[1], parm[2]);
				// The first character of the encoded parameter string is dropped before the rest
				// is posted as the body. If that string were empty, substring would throw, and the
				// catch would make the method return null.
				StringBuilder sb = mParams.getUrlParams();
				res = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",
						sb.toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String result) {
			try {
				JSONObject json_data = new JSONObject(
						result);
				LogUtils.e(result);
				// The reply is read for the "user.register" method. A null result or code -1
				// counts as malformed server data. Code 0 means success, and any other code is a
				// refusal whose server message is shown.
				com.brineren.beans.Result userlist = JSONFunctions.GetBaseResult(json_data, "user.register");
				if (userlist != null && userlist.getCode() != -1) {
					if (userlist.getCode() == 0) {
						showToast("会员注册成功");
						// Registration logs the user in straight away, with the username and
						// password stored in onClick.
						new LoginAsyncTask(aty)
								.execute();
					} else {

						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("注册异常");
						pDialog.setContentText(userlist.getMsg());
						pDialog.setConfirmText("知道了");
						pDialog.setCancelable(false);
						pDialog.show();
					}
				} else {
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("服务器数据异常");
					pDialog.setContentText("服务器紊乱,请稍后再试");
					pDialog.setConfirmText("好的");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("服务器连接异常");
				pDialog.setContentText("与服务器连接失败,请检查您的网络");
				pDialog.setConfirmText("好的");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

	}

	/**
	 * 登录异步任务
	 */
	private class LoginAsyncTask extends OkHttpLoading<Void, String> {

		public LoginAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(Void... parm) {
			String result = null;
			HttpApi sever = new HttpApiImpl();
			try {
				HttpParams mParams = sever.UserLogin(username, password);
				StringBuilder sb = mParams.getUrlParams();
				result = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",
						sb.toString().substring(1));
				LogUtils.e("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) throws JSONException {
			try {
				Log.e("result", "" + result);
				DataHelper dataHelper = new DataHelperImpl();
				// A null user or code -1 shows the connection dialog. Code 0 completes sign-in,
				// and any other code shows the server's message.
				User user = JSONFunctions.Login(new JSONObject(result), "yumei.user.oauth.login");
				if (user != null && user.code != -1) {
					if (user.code == 0) {
						// Records the sign-in with the analytics SDK under the member id. It then
						// sets status1 to 2 and saves the user through DataHelper before opening
						// CheckUserIdActivity.
						MobclickAgent.onProfileSignIn("Android_phone", user.getMemberId() + "");
						user.setStatus1(2);
						dataHelper.saveUser(MyApplication.getAppContext(), user);
						skipActivity(aty, CheckUserIdActivity.class);
					} else {

						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("登录失败");
						pDialog.setContentText(user.msg);
						pDialog.setConfirmText("知道了");
						pDialog.setCancelable(false);
						pDialog.show();
					}
				} else {
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("服务器连接异常");
					pDialog.setContentText("与服务器连接失败，请检查您的网络");
					pDialog.setConfirmText("好的");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("服务器连接异常");
				pDialog.setContentText("与服务器连接失败，请检查您的网络");
				pDialog.setConfirmText("好的");
				pDialog.setCancelable(false);
				pDialog.show();
			}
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
				// Passes all four arguments to Register. From this screen only the first one, the
				// phone number, is non-empty.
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
			// Parsed for "user.register.send.sms". A null result or code -1 gives the server-data
			// dialog.
			com.brineren.beans.Result userlist = JSONFunctions.GetBaseResult(new JSONObject(result), "user.register.send.sms");
			if (userlist != null && userlist.getCode() != -1) {
				if (userlist.getCode() == 0) {
					// Locks tvGet and starts a 61-second timer. Its first visible value is at most
					// 59, because onTick subtracts two.
					tvGet.setTag(1);
					showToast("验证码发送成功");
					
					tvGet.setBackgroundResource(R.color.gray);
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

}
