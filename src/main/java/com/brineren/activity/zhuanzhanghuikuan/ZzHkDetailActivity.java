/*
 * Shows one saved payee's name, card number and amount, and submits a transfer order for it when
 * the pay row is tapped. onCreate binds the views, reads the HKInfo extra "cardinfo" and fills the
 * views from it. A tap on lin_shuakapay starts NetHUANKUANTask. That task shows a non-cancelable
 * progress dialog, calls KUAHANGOrderCreate2 off the main thread, then dismisses the dialog. It
 * then opens screen 24 on success, opens screen 5 for code 29, and otherwise shows a tip.
 */
package com.brineren.activity.zhuanzhanghuikuan;

import android.app.ProgressDialog;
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
import com.brineren.beans.HKInfo;
import com.brineren.utils.UiCommon;

import org.json.JSONException;

/* 转账按钮的界面 */
public class ZzHkDetailActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_cardnumber;
	private TextView tv_paymoney;
	private TextView tv_cardname;
	private LinearLayout lin_shuakapay;

	/**
	 * Set once in onCreate from the launching Intent; the background task reads its amount, card
	 * number, name and ID card to build the order.
	 */
	private HKInfo info;

	private Context mContext;

	/**
	 * Created lazily on the first tap and then reused by every later task from this screen.
	 */
	private Get2Api server;
	
	/**
	 * One dialog reference per instance of this screen; the isShowing
	 * check in onPreExecute stops a second dialog from opening while one is up.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zzhkdetail);
		setupView();
		Intent intent = this.getIntent();
		// If the extra is absent this is null and initDate leaves the three text views unfilled.
		info = (HKInfo) intent.getSerializableExtra("cardinfo");
		initDate();
		// Assigned after the views are filled; it is first read in onPreExecute, which only runs
		// after a tap.
		mContext = ZzHkDetailActivity.this;
	}

	// 对控件初始值
	private void initDate() {
		if (info != null) {
			tv_cardname.setText(info.getShoukname().toString());
			tv_cardnumber.setText(info.getCardNumber().toString());
			// The amount is shown with a yuan sign prepended to its string form.
			tv_paymoney.setText("￥" + info.getSwapMoney());
		}
	}

	// 对控件初始化
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.hkxq));

		tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		tv_cardname = (TextView) findViewById(R.id.tv_cardname);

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
			new NetHUANKUANTask().execute();
			break;

		default:
			break;
		}
	}

	private class NetHUANKUANTask extends
			AsyncTask<Void, Void, BankOrderResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				// The dialog has an empty title, and it cannot be cancelled, so the user waits
				// until onPostExecute dismisses it.
				mProgressDialog = ProgressDialog.show(mContext, "", "请稍后");
				mProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected BankOrderResult doInBackground(Void... params) {
			BankOrderResult result = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			// On JSONException or WSError null is returned, so the load_fail branch runs then as
			// well as when KUAHANGOrderCreate2 itself returns
			// null.
			try {
				// The order is built from the amount as a string, the fixed code "0004", an empty
				// string, a summary of "跨行转帐-" followed by the card number, the card number, the
				// payee name and the ID card.
				result = server.KUAHANGOrderCreate2(
						String.valueOf(info.getSwapMoney()), "0004", "",
						"跨行转帐-" + info.getCardNumber(), info.getCardNumber(),
						info.getShoukname(), info.getIdCard());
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
			// The dialog is dismissed before routing, so it never stays over the next screen or
			// tip.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				if (result.isSuccess()) {
					Bundle aBundle = new Bundle();
					aBundle.putString("pric", String.valueOf(info
							.getSwapMoney()));
					aBundle.putString("trade_no", result.getTrade_no());
					// The next screen gets the amount as "pric", the order's trade number, and
					// isStand set to 1.
					aBundle.putInt("isStand", 1);
					UiCommon.INSTANCE.showActivity(24, aBundle);
				} else {
					// A failure with code 29 opens screen 5 with no extras instead of showing the
					// server message.
					if (result.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					} else {
						UiCommon.INSTANCE.showTip(result.getMsg(), "");
					}
				}
			}else {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			}
		}

	}
}
