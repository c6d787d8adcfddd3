/*
 * Runs the two-step SMS check for password recovery. Tapping the get-code view validates an
 * 11-character phone number and posts a code request in the background. On success it unlocks the
 * next button through its tag and starts a countdown that keeps the get-code view disabled. The
 * next button posts the phone and the entered code for verification. On success it opens
 * ForgetPW2Activity with both values. A result code of 29 from either request sends the user to
 * LoginUserActivity.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ForgetPWActivity extends ExActivity {

	private HttpApi api;

	/**
	 * Snapshots of the input fields, taken on the UI thread before each task starts so the
	 * background posts read fixed values.
	 */
	private String edYZMstr = null;
	private String edTelstr = null;

	@BindView(click = true, id = R.id.btn_back)
	private ImageView btn_back;
	@BindView(id = R.id.title)
	private TextView title;

	@BindView(id = R.id.edTel)
	private EditText edTel;
	@BindView(id = R.id.edYZM)
	private EditText edYZM;

	@BindView(click = true, id = R.id.tv_getYZM)
	private TextView tv_getYZM;
	@BindView(click = true, id = R.id.btn_next)
	private Button btn_next;
	/**
	 * Set only after a code request succeeds. It is cancelled and cleared in onDestroy.
	 */
	private MyCount mc;// 短信验证码定时器.

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_forget_pw);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		title.setText("找回密码");
		// Tag 0 means no code has been requested yet, and onClick refuses to verify while it
		// holds. A successful code request sets it to 1.
		btn_next.setTag(0);
	}

	@Override
	public void initData() {
		super.initData();
		api = new HttpApiImpl();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they no longer update tv_getYZM after the activity is gone.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 获取验证码
			case R.id.tv_getYZM:
				if (!edTel.getText().toString().trim().equals("")
						&& edTel.getText().toString().trim().length() != 0) {
					// Only the length is checked, so any 11 trimmed characters are accepted.
					if (edTel.getText().toString().trim().length() == 11) {
						edTelstr = edTel.getText().toString().trim();
						new ForgetPW2AsyncTask(aty).execute();
					} else {
						showToast("请正确填写手机号码");
					}
				} else {
					showToast("请正确填写手机号码");
				}

				break;
			// 下一步
			case R.id.btn_next:
				if ((int) btn_next.getTag() == 0) {
					showToast("请先获取验证码");
				} else {
					if (!edYZM.getText().toString().trim().equals("")
							&& edYZM.getText().toString().trim().length() != 0) {
						edYZMstr = edYZM.getText().toString().trim();
						// The phone is read again here, so verification uses the field's current
						// text rather than the number the code was sent to.
						edTelstr = edTel.getText().toString().trim();
						new ForgetPW1AsyncTask(aty).execute();
					} else {
						showToast("请填写验证码");
					}
				}

				break;
		}
	}

	// 短信验证码定时器内部类.
	class MyCount extends CountDownTimer {
		long sTime = 0;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The displayed value is the remaining whole seconds minus 2, which is why the timer
			// runs 62 s. At 2000 ms left, 2000/1000 − 2 = 0, and that triggers the reset below.
			sTime = (millisUntilFinished / 1000) - 2;
			if (sTime >= 0) {
				tv_getYZM.setText(sTime + "");
				// onFinish does nothing, so this zero check is the only place the view is
				// re-enabled and restored.
				if (mc != null && sTime == 0) {
					mc.cancel();
					tv_getYZM.setClickable(true);
					tv_getYZM.setText("获取验证码");
					tv_getYZM
							.setBackgroundResource(R.mipmap.btn_get_password);

				}
			}

		}

	}

	/**
	 * 获取短信验证码--异步任务
	 */
	private class ForgetPW2AsyncTask extends OkHttpLoading<Void, String> {

		public ForgetPW2AsyncTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			// doRquest
			String res = null;
			try {

				// The parameter string from smscodeGet has its first character dropped before it
				// is posted. On any exception, null is returned.
				res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.smscodeGet(edTelstr)
						.getUrlParams().toString().substring(1));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String json) throws JSONException {
			try {
				com.brineren.beans.Result result = JSONFunctions.GetBaseResult(new JSONObject(json),
                        "yumei.user.password.forgot.smscode.get");
				// A null result or code −1 is reported as a connection failure. Code 0 is success,
				// and any other code shows the server's message.
				if (result != null && result.code != -1) {
					if (result.code == 0) {
						btn_next.setTag(1);
						tv_getYZM.setClickable(false);
						tv_getYZM.setText("60");
						tv_getYZM
								.setBackgroundResource(R.mipmap.btn_get_password2);

						// 62 s with 1 s ticks, so the label counts down from about 60 to 0 (see
						// onTick).
						mc = new MyCount(62 * 1000, 1000);
						mc.start();
					} else if (result.code == 29) {
						skipActivity(aty, LoginUserActivity.class);
					} else {
						showToast(result.msg);
					}
				} else {
					showToast("服务器连接异常");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 短信验证--异步任务
	 */
	private class ForgetPW1AsyncTask extends OkHttpLoading<Void, String> {

		public ForgetPW1AsyncTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			// doRquest
			String res = null;
			try {

				res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api
						.smscodeVerify(edYZMstr, edTelstr).getUrlParams()
                        .toString().substring(1));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String json) throws JSONException {
			try {
				com.brineren.beans.Result result = JSONFunctions.GetBaseResult(new JSONObject(json),
						"yumei.user.password.forgot.smscode.verify");
				if (result != null && result.code != -1) {
					if (result.code == 0) {
						Bundle aBundle = new Bundle();
						// The values are taken from the fields at response time rather than from
						// the snapshot strings.
						aBundle.putString("YZM", edYZM.getText().toString()
								.trim());
						aBundle.putString("PHONE", edTel.getText().toString()
								.trim());
						skipActivity(aty, ForgetPW2Activity.class, aBundle);
					} else if (result.code == 29) {
						skipActivity(aty, LoginUserActivity.class);
					} else {
						showToast(result.msg);
					}
				} else {
					showToast("服务器连接异常");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
