/*
 * Shows the number and amount of a top-up taken from the "money" extra and offers two ways to pay.
 * Either choice runs NetGetOrder, which creates an order from the same PhoneCardInfo through
 * Get2Api. On success it opens a payment screen with the trade number and price. The pay type
 * given to the task only selects which screen opens; the order request is the same for both.
 */
package com.brineren.activity.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.beans.PhoneOrderResult;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;

import org.json.JSONException;

public class ChargeCallOrderActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_tel, tv_amount, tv_shuakapay, tv_zhanghupay;

	private Get2Api server;
	/**
	 * Read from the "money" extra; initDate shows nothing when it is absent, but NetGetOrder sends
	 * it to the server as is.
	 */
	private PhoneCardInfo info;
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargecall_order);
		info = (PhoneCardInfo) getIntent().getSerializableExtra("money");
		setupView();
		initDate();

	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.chargercall));
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_shuakapay = (TextView) findViewById(R.id.tv_shuakapay);
		tv_zhanghupay = (TextView) findViewById(R.id.tv_zhanghupay);

		tv_shuakapay.setOnClickListener(this);
		tv_zhanghupay.setOnClickListener(this);
	}

	private void initDate() {
		if (info != null) {
			if (info.getTelNumber() != null) {
				tv_tel.setText(info.getTelNumber());
			}

			tv_amount.setText("\uffe5" + info.getAmount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.tv_shuakapay:
			new NetGetOrder(0).execute();
			break;
		case R.id.tv_zhanghupay:
			new NetGetOrder(1).execute();
			break;
		default:
			break;
		}
	}

	private class NetGetOrder extends AsyncTask<Void, Void, PhoneOrderResult> {
		/**
		 * 0 for the tv_shuakapay button and 1 for tv_zhanghupay; it is read only in onPostExecute.
		 */
		private int payType = 0;

		private NetGetOrder(int payType) {
			super();
			this.payType = payType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new CustomProgressDialog(ChargeCallOrderActivity.this, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected PhoneOrderResult doInBackground(Void... params) {
			PhoneOrderResult result = null;
			// Client created once and kept in the activity field for later taps.
			if (server == null)
				server = new Get2ApiImpl();
			try {
				result = server.phoneOrder_Create(info);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(PhoneOrderResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null && result.getCode() != -1)// 请求成功
			{
				if (result.isSuccess()) {
					Bundle aBundle = new Bundle();
					aBundle.putString("trade_no", result.getTrade_no());
					// The price passed on is the amount from info, not a value from the order
					// reply.
					aBundle.putString("pric", String.valueOf(info.getAmount()));

					// 0 opens the screen registered under 24, and any other value the screen under
					// 23.
					if (payType == 0) {
						UiCommon.INSTANCE.showActivity(24, aBundle);
					} else {
						UiCommon.INSTANCE.showActivity(23, aBundle);
					}
				} else if (result.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(result.getMsg(), "");
				}
			} else {
				UiCommon.INSTANCE.showTip(
						getResources().getString(R.string.load_fail), "");
			}
		};
	}
}
