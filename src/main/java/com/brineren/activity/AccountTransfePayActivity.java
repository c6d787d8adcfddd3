/*
 * Confirms a member-to-member transfer by taking the payer's password and paying an existing
 * order. Recipient number, name, integer amount and order number arrive in the intent extras and
 * are only displayed, except the order number, which is sent with the payment. Submitting with a
 * non-blank password starts a loading-dialog task that posts the payment with the device location
 * when one is known. On success the task sets result code 819 and closes both this screen and the
 * screen registered under entry 75. On failure it shows a tip or opens screen 5.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.PayOrderResult;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 会员转账--输入密码Activity
 */
public class AccountTransfePayActivity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;// 返回
	private TextView tv_title;// 标题
	private TextView tv_account;
	private TextView tv_name;
	private TextView tv_transfem;// 转账金额
	private EditText edPassword;
	private TextView lin_submit;// 转账提交

	/**
	 * Defaults used when the intent carries no extras; with extras present, a missing string key
	 * yields null and a missing amount yields 0.
	 */
	String mNo = "";
	String mName = "";
	int price = 0;
	String trade_no = "";

	private Get2Api server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfepay);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mNo = bundle.getString("mNo");
			mName = bundle.getString("mName");
			price = bundle.getInt("price");
			trade_no = bundle.getString("trade_no");
		}
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("会员转账");
		tv_account = (TextView) findViewById(R.id.tv_member);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_transfem = (TextView) findViewById(R.id.tv_transfem);
		tv_account.setText(mNo);
		tv_name.setText(mName);
		tv_transfem.setText(price + "");

		edPassword = (EditText) findViewById(R.id.edPassword);
		lin_submit = (TextView) findViewById(R.id.btnSubmit);
		lin_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			// Surrounding spaces are ignored when checking the password, and the same trimmed text
			// is what gets sent.
			if (!edPassword.getText().toString().trim().equals("")) {
				new OrderpayTask(AccountTransfePayActivity.this,
						R.string.loading, R.string.load_fail).execute();
			} else {
				UiCommon.INSTANCE.showTip("请输入密码", "");
			}
			break;
		}
	}

	// 支付
	private class OrderpayTask extends LoadingDialog<Void, PayOrderResult> {
		public OrderpayTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public PayOrderResult doInBackground(Void... arg0) {
			PayOrderResult result = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// Without a known location the coordinate argument is sent as a bare ",";
				// otherwise it is "latitude,longitude".
				if (null == LocationUtil.MY_LOCATION) {
					result = server.accountOrderPay("PAY_MEMBER", ""
							+ UiCommon.INSTANCE.getiUser().getMemberId(),
							trade_no, edPassword.getText().toString().trim(),
							"" + "," + "");
				} else {
					result = server.accountOrderPay("PAY_MEMBER", ""
							+ UiCommon.INSTANCE.getiUser().getMemberId(),
							trade_no, edPassword.getText().toString().trim(),
							LocationUtil.MY_LOCATION.getLatitude() + ","
									+ LocationUtil.MY_LOCATION.getLongitude());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(PayOrderResult ret) {
			if (ret == null || ret.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			} else if (ret.isSuccess()) {
				UiCommon.INSTANCE.showTip("会员转账成功");
				// Result code 819 lets the caller detect a completed transfer. The screen stored
				// under entry 75 is also closed when present, so both screens leave together.
				setResult(819, new Intent());
				Activity act = UiCommon.INSTANCE.iAllActi.get(75);
				if (act != null) {
					act.finish();
				}
				finish();
			} else {
				// Code 29 opens screen 5 instead of showing the server's message.
				if (ret.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(ret.getMsg(), "");
				}
			}
		}

	}
}
