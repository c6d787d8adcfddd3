/*
 * Shows the amount and card number handed over by the repayment form, and when lin_shuakapay is
 * tapped, creates an order through Get2Api in a background task. A non-cancelable progress dialog
 * covers the request and is dismissed when it finishes. A successful result opens the next screen
 * with the amount and the returned trade number. A failure shows the server message, or opens
 * another screen for code 29, and a null result shows the load-failure text.
 */
package com.brineren.activity.bankrepayment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.brineren.beans.BankOrderResult;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;

import org.json.JSONException;

public class RepaymentOfCard_2Activity extends ExActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_cardnumber;
	private TextView tv_paymoney;
	private LinearLayout lin_shuakapay;
	private ImageView img_back;
	private float money;
	private String cardnumber;
	private String telNumber;
	private Get2Api server;
	private CustomProgressDialog mProgressDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repaymentofcard_2);
		setupView();
		mContext = this;
		Intent intent = getIntent();
		// Falls back to 0 when the extra is missing; all three values come from the Bundle keys
		// written by the form screen.
		money = intent.getFloatExtra("money", 0);
		cardnumber = intent.getStringExtra("cardnumber");
		telNumber = intent.getStringExtra("telnumber");
		initDate();
	}

	private void initDate() {
		// Float concatenation, so an amount of 100 shows as ￥100.0.
		tv_paymoney.setText("￥" + money);
		tv_cardnumber.setText(cardnumber);
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.repaymentofcard));

		tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		lin_shuakapay = (LinearLayout) findViewById(R.id.lin_shuakapay);
		lin_shuakapay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_shuakapay:
			new NetGetOrderTask().execute();
			break;
		default:
			break;
		}
	}

	private class NetGetOrderTask extends
			AsyncTask<Void, Void, BankOrderResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays covered until onPostExecute
			// dismisses it.
			mProgressDialog = new CustomProgressDialog(mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected BankOrderResult doInBackground(Void... params) {
			BankOrderResult result = null;
			// The API client is created on the first order and reused for later taps.
			if (server == null) {
				server = new Get2ApiImpl();
			}

			try {
				// The amount goes as String.valueOf(money), so 100.5f becomes "100.5"; the
				// description is the prefix text joined with the card number.
				result = server.BankOrderCreate(String.valueOf(money), "0003",
						"", "信用卡还款-" + cardnumber, cardnumber, telNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BankOrderResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			if (result != null) {
				if (result.isSuccess()) {
					// 成功
					Bundle aBundle = new Bundle();
					// The price is sent as text with the same float formatting as the displayed
					// amount.
					aBundle.putString("pric", String.valueOf(money));
					aBundle.putString("trade_no", result.getTrade_no());
					aBundle.putInt("isStand", 1);
					UiCommon.INSTANCE.showActivity(24, aBundle);

				} else {
					// Code 29 opens a separate screen instead of showing the server message.
					if (result.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					} else {
						UiCommon.INSTANCE.showTip(result.getMsg(), "");
					}
				}

			} else {

				UiCommon.INSTANCE.showTip(
						getResources().getString(R.string.load_fail), "");
			}
		}
	}
}
