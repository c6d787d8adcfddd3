/*
 * Lets the user replace the referral code tied to their terminal binding. On setup it reads the
 * stored user and Ipos records, remembers the current code, and keeps the terminal id and MAC only
 * when the stored pos id begins with "xsn" in any letter case. The confirm click rejects an empty
 * code, "888", or a code equal to the stored one, then runs BindVIposAsyncTask, which posts the
 * binding request off the UI thread. On result code "00" it writes the new pos id and code back to
 * both stored records before closing the screen.
 */
package com.brineren.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeReferrerActivity extends ExActivity {
	private EditText referralCode;
	private User user;
	private String term_id;
	private String term_mac;

	/**
	 * Referral code currently stored on the Ipos record; it stays null when no Ipos is stored,
	 * which turns off the same-code check in onClick.
	 */
	private String oldIIUV;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.change_referrer);
	}

	@Override
	public void initData() {
		super.initData();

		DataHelper dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(this);

			Ipos ipos = dataHelper.getIpos(this);
			// isVPos stays false when no Ipos is stored, so term_id and term_mac become empty
			// strings and the request carries no terminal id.
			boolean isVPos = false;
			if (ipos != null) {
				isVPos = ipos.getPos_id().substring(0, 3).equalsIgnoreCase("xsn");
				this.oldIIUV = ipos.getIIUV();
			}
			this.term_id = isVPos ? dataHelper.getIpos(this).getTrim_id() : "";
			this.term_mac = isVPos ? dataHelper.getIpos(this).getPos_mac() : "";

		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("更换推荐人");
		setWindows();
		initView();
	}

	private void initView() {
		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		referralCode = (EditText) findViewById(R.id.referralCode);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm:
			// Checks run in order: empty input first, then the reserved value 888 or a repeat of
			// the stored code; only input passing both starts the request.
			if ("".equals(referralCode.getText().toString())) {
				showToast("推荐码不能为空");
			} else if ("888".equals(referralCode.getText().toString())
					|| (oldIIUV != null && !oldIIUV.equals("") && oldIIUV.equals(referralCode.getText().toString()))) {
				showToast("推荐码不能与原推荐码一致,推荐码不可输入888");
			} else {
				// Parameter order matters because doInBackground reads them by index: 0 is the
				// code, 1 the member id, 2 the user's term_id, 3 the Ipos trim id.
				new BindVIposAsyncTask(this).execute(referralCode.getText().toString(), user.getMemberId() + "", user.getTerm_id(), this.term_id,
						this.term_mac);
			}
			break;
		default:
			break;
		}
	}

	private class BindVIposAsyncTask extends OkHttpLoading<String, String> {

		public BindVIposAsyncTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(String... params) {
			// Any failure while building or sending leaves res null, and that null is what reaches
			// doStuffWithResult.
			String res = null;
			try {
				HttpApi server = new HttpApiImpl();
				// substring(1) drops the first character of the parameter string built by the API
				// helper before it is posted as the request body.
				res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
						server.BindVPosDevWithUser(params[0], StaticPath.getDeviceIdentification(ChangeReferrerActivity.this), params[1], params[2], params[3])
								.getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String t) throws JSONException {
			try {
				JSONObject json = new JSONObject(t);
				DataHelper dataHelper = new DataHelperImpl();
				Ipos ipos = JSONFunctions.BindIpos(json, "yumei.terminal.ipos.activation");

				// Code "00" means success: the device type switches to virtual, the stored Ipos
				// gets the returned pos id and the newly entered code, and the stored user is
				// updated to match before the screen closes.
				if (ipos.getResult_code().equals("00")) {
					StaticPath.DEV_TYPE = StaticPath.VIRTUAL_SN;
					JSONObject jsonObject = JSONFunctions.doJson(json, "yumei.terminal.ipos.activation");
					ipos.setPos_id(jsonObject.optString("pos_id"));
					ipos.setIIUV(referralCode.getText().toString());
					dataHelper.saveIpos(ChangeReferrerActivity.this, ipos);

					User mUser = dataHelper.getUser(ChangeReferrerActivity.this);
					mUser.setTerm_id(ipos.getPos_id());
					mUser.setPos_id(jsonObject.optString("pos_id"));
					mUser.setTerm_mac(ipos.getPos_mac());
					dataHelper.saveUser(ChangeReferrerActivity.this, mUser);
					finish();

				} else {
					// Code "29" sends the user to the login screen; any other code shows the
					// server's own message.
					if (ipos.getResult_code().equals("29")) {
						skipActivity(ChangeReferrerActivity.this, LoginUserActivity.class);
					} else {
						Toast.makeText(ChangeReferrerActivity.this, ipos.getResult_msg(), Toast.LENGTH_LONG).show();
					}
				}

			} catch (JSONException e) {
				// Both a parse failure and any other exception end in the same retry toast.
				e.printStackTrace();
				showToast("请求失败,请稍后重试");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("请求失败,请稍后重试");
			}
		}
	}
}
