/*
 * Changes the user's payment password. Fields are bound through BindView annotations, with the
 * submit button's clicks routed to onClick, and initData loads the stored user whose member id the
 * request needs. onClick validates the three inputs and copies the trimmed old and new values into
 * fields. It then starts ChangePwdAsyncTask, which posts them in the background and reports the
 * outcome by result code.
 */
package com.brineren.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ChangeZFPWDActivity extends ExActivity {
	/**
	 * Set only after validation passes and read by the background task, so they must be assigned
	 * before execute is called.
	 */
	private String oldPWD;
	private String newPWD;
	@BindView(id = R.id.edOldPW)
	private EditText edOldPW;
	@BindView(id = R.id.edPW)
	private EditText edPW;
	@BindView(id = R.id.edPW2)
	private EditText edPW2;
	@BindView(id = R.id.btnSubmit, click = true)
	private TextView btnSubmit;
	private User user;
	private DataHelper dataHelper;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.change_pw);
		setTitle("修改支付密码");
		setWindows();
	}

	@Override
	public void initData() {
		super.initData();
		try {
			dataHelper = new DataHelperImpl();
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Emptiness is checked on the raw text, but the later rules compare trimmed text, so a
			// new password of only spaces passes here and is caught by the length check.
			if (edPW.getText().toString().length() == 0 || edPW2.getText().toString().length() == 0 || edOldPW.getText().toString().length() == 0) {
				showToast("请输入完整后再修改");
				break;
			}
			// The new password must be at least 6 characters after trimming; for example " 12345 "
			// trims to 5 characters and is refused.
			if (edPW.getText().toString().trim().length() < 6) {
				showToast("密码长度不符合");
				break;
			}
			if (!edPW.getText().toString().trim().equals(edPW2.getText().toString().trim())) {
				showToast("两次新密码不一致");
				break;
			}

			if (edPW.getText().toString().trim().equals(edOldPW.getText().toString().trim())) {
				showToast("新密码不能和原密码相同");
				break;
			}

			oldPWD = edOldPW.getText().toString().trim();
			newPWD = edPW.getText().toString().trim();

			// No parameters are passed; the task reads oldPWD, newPWD and user from the activity.
			new ChangePwdAsyncTask(aty).execute();
			break;

		default:
			break;
		}
	}

	private class ChangePwdAsyncTask extends OkHttpLoading<Void, String> {

		public ChangePwdAsyncTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			String res = null;
			try {
				HttpApi api = new HttpApiImpl();
				res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.paypassword(user.getMemberId() + "", newPWD, oldPWD).getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String t) throws JSONException {
			try {
				JSONObject json = new JSONObject(t);
				Result result = JSONFunctions.GetBaseResult(json, "yumei.user.paypassword.update");
				// A null result or code -1 is treated as a connection failure; 0 is success, 29
				// forces a fresh login, and anything else shows the server message.
				if (result == null || result.code == -1) {
					showToast("服务器连接异常");
				} else {
					if (result.code == 0) {
						showToast("支付密码修改成功");
						aty.finish();
					} else {
						if (result.code == 29) {
							skipActivity(aty, LoginUserActivity.class);
						} else {
							showToast(result.msg);
						}

					}
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON, including a failed request, is reported the same
				// way as a connection failure.
				e.printStackTrace();
				showToast("服务器连接异常");
			}

		}

	}
}
