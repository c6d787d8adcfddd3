/*
 * Logs a member in with id and password and can remember the password for automatic login.
 * initData reads the stored user; if its status1 is 1, it fills both fields from the saved id and
 * str1 and starts LoginAsyncTask at once. Otherwise the login button starts the task after a
 * network check. The task posts the login parameters in the background. doStuffWithResult parses
 * the reply and, on code 0, saves the user, then either returns a result to the QR payment screen
 * or goes home. The task reads the usernamestr, passwordstr, isAutoLogin and fromAct fields of the
 * activity.
 */
package com.brineren.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brineren.utils.OverTime;
import com.brineren.utils.StaticPath;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class LoginUserActivity extends ExActivity {

	@BindView(id = R.id.autoLogin, click = false)
	private ToggleButton autoLogin;

	@BindView(id = R.id.btn_login, click = true)
	private Button btn_login;

	@BindView(id = R.id.btnRegister, click = true)
	private TextView btnRegister;

	@BindView(id = R.id.username)
	private EditText username;

	@BindView(id = R.id.password)
	private EditText password;

	@BindView(id = R.id.btnForgetPW, click = true)
	private TextView btnForgetPW;

	@BindView(id = R.id.title)
	private TextView title;

	@BindView(id = R.id.aboutlechinepay, click = true)
	private TextView about;

	@BindView(id = R.id.btn_back, click = true)
	private ImageView btn_back;

	private SweetAlertDialog pDialog;
	private String usernamestr, passwordstr;
	private DataHelper data;
	/**
	 * Follows the toggle; initData also sets it for a saved auto-login user, and doStuffWithResult
	 * reads it when saving.
	 */
	private boolean isAutoLogin;

	/**
	 * The empty default makes the home-screen path run when no FROMACT extra arrives.
	 */
	private String fromAct = "";

	@Override
	public void setRootView() {
		this.setContentView(R.layout.activity_login_user);
		setWindows();
		handler = new Handler();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title.setText("登录");
		autoLogin
				.setOnToggleChanged(new com.zcw.togglebutton.ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						isAutoLogin = on;
					}
				});
	}

	@Override
	public void initData() {
		super.initData();
		data = new DataHelperImpl();
		try {
			User mUser = data.getUser(aty);

			// The saved id is filled in even when auto-login is off, so only the password has to
			// be typed.
			if (mUser != null)
				username.setText(mUser.getMemberId() + "");
			if (mUser != null && mUser.getStatus1() == 1) {
				// 自动登录
				autoLogin.setToggleOn();
				isAutoLogin = true;
				username.setText(mUser.getMemberId() + "");
				// str1 holds the password only for users saved with status1 1, as set in
				// doStuffWithResult.
				password.setText(mUser.getStr1().trim());
				// Reading back from the views gives the task the same trimmed values a manual
				// login would send.
				this.usernamestr = username.getText().toString().trim();
				this.passwordstr = password.getText().toString().trim();
				// Unlike the login button, this path starts the request without checkNetWork.
				new LoginAsyncTask(aty).execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle!=null&&bundle.containsKey(OverTime.FROMACT)) {
			this.fromAct = bundle.getString(OverTime.FROMACT);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnRegister:
			showActivity(aty, RegisterActivity.class);
			break;
		case R.id.btnForgetPW:
			showActivity(aty, ForgetPWActivity.class);
			break;
		case R.id.btn_login:
			if (checkNetWork()) {
				usernamestr = username.getText().toString().trim();
				passwordstr = password.getText().toString().trim();
				new LoginAsyncTask(aty).execute();
			}
			break;
		case R.id.aboutlechinepay:
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_KEY_TITLE",
					getString(R.string.get_lechinepay));
			bundle.putString("INTENT_KEY_URL",
					StaticPath.WEB_ABOUTUS);
			showActivity(aty, WebActivity.class, bundle);
			break;
		case R.id.btn_back:
			// Back quits the whole app: it finishes every activity on the stack and restarts the
			// package.
			KJActivityStack.create().appExit(aty.getApplicationContext());
			KJActivityStack.create().finishAllActivity();
			ActivityManager am = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			break;

		default:
			break;
		}
	}

	/**
	 * doInBackground returns the raw reply body, or null on any exception; doStuffWithResult turns
	 * that into a saved user or a dialog.
	 */
	private class LoginAsyncTask extends OkHttpLoading<Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public LoginAsyncTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			String res = null;
			HttpApi sever = new HttpApiImpl();
			try {
				HttpParams Mparams = sever.UserLogin(LoginUserActivity.this.usernamestr,
						LoginUserActivity.this.passwordstr);
				// The parameters are posted as a form body: the URL parameter string minus its
				// first character.
				StringBuilder stringBuilder = Mparams.getUrlParams();
				 res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", stringBuilder
				 .toString().substring(1));
				 LogUtils.e("result="+res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result makes new JSONObject throw in doStuffWithResult, and its catch shows
			// the connection warning dialog.
			return res;
		}

		@Override
		public void doStuffWithResult(String result) throws JSONException {
			try {
				Log.e("result <--", "" + result);
				DataHelper dataHelper = new DataHelperImpl();
				User user = JSONFunctions.Login(new JSONObject(result),
						"yumei.user.oauth.login");
				// A null user or code -1 counts as a connection failure, unlike a rejected login,
				// which shows the server message.
				if (user == null || user.code == -1) {
					pDialog = new SweetAlertDialog(aty,
							SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("服务器连接异常");
					pDialog.setContentText("与服务器连接失败，请检查您的网络");
					pDialog.setConfirmText("好的");
					pDialog.setCancelable(false);
					pDialog.show();
				} else if (user.code == 0) {
					MobclickAgent.onProfileSignIn("Android_phone", ""
							+ user.getMemberId());
					// Auto-login on saves status1 1 with the password in str1, so the next
					// initData logs in by itself; off saves status1 2, so only the id is filled
					// in.
					if (isAutoLogin) {
						user.setStatus1(1);
						user.setStr1(passwordstr); // 保存密码
					} else {
						user.setStatus1(2);
					}
					// The ipos data is stored apart from the user, and only when the reply has it.
					if (user.getIpos() != null) {
						dataHelper.saveIpos(MyApplication.getAppContext(),
								user.getIpos());
					}
					// 保存登录用户信息
					dataHelper.saveUser(MyApplication.getAppContext(), user);
					//判断是否从二维码扫描交易里面Finish过来的；
					if (fromAct.equals(QRCodePayActivity.class.getSimpleName())) {
						// A login opened from the QR payment screen returns
						// LoginUserActivity_RESULT and closes, so that screen can go on instead of
						// opening home.
						setResult(OverTime.LoginUserActivity_RESULT);
						finish();
					}else {
						// 进入主页
						skipActivity(aty, Home2Activity.class);
					}
				} else {
					// Any other code is a rejected login; the server's msg is shown in an error
					// dialog.
					pDialog = new SweetAlertDialog(aty,
							SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("登录失败");
					pDialog.setContentText(user.msg);
					pDialog.setConfirmText("知道了");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				pDialog = new SweetAlertDialog(aty,
						SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("服务器连接异常");
				pDialog.setContentText("与服务器连接失败，请检查您的网络");
				pDialog.setConfirmText("好的");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
	}

}
