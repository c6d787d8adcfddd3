/*
 * Shows one utility bill handed over in the launching intent and starts its payment through either
 * of two buttons. getIntentDate reads the BillInfo, biz_type, phone and charge_inst extras and
 * fills the labels from the first Bill. It also builds two shared fields, a comma-joined list of
 * bill dates and the summed amount, which the order request later sends. tv_shuakapay and
 * tv_zhanghupay run the same request and differ only in the type flag, which picks screen 24 or 23
 * on success. Back, by button or key, closes this screen and whatever activity UiCommon holds
 * under index 52.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.Bill;
import com.brineren.beans.BillInfo;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

import java.math.BigDecimal;

public class ShuiDianMeiDetailActivity extends ExActivity implements OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	
	private Get2Api server;
	
	private TextView tv_cityname, tv_shoufeidanwei, tv_owner, tv_number, tv_money, tv_datetime, tv_shuakapay, tv_zhanghupay;
	
	private BillInfo info;
	
	/**
	 * Starts empty, so it is still empty after the loop only when no bill carried a date.
	 */
	private String all_date = "";
	/**
	 * Starts at 0 and is the base the bill amounts are added to, so the total is only right if
	 * getIntentDate runs once per instance.
	 */
	private double allMoney;
	
	/**
	 * Overwritten in getIntentDate by the biz_type extra, which is null when the intent lacks it.
	 */
	private String biz_type = "electric";
	private String phone;
	private String comCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuidianmeidetail);
		setupView();
		// Must follow setupView, since getIntentDate writes into the labels that setupView looks
		// up.
		getIntentDate();
	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.jiaofeixiangqing));
		tv_cityname = (TextView) findViewById(R.id.tv_cityname);
		tv_shoufeidanwei = (TextView) findViewById(R.id.tv_shoufeidanwei);
		tv_owner = (TextView) findViewById(R.id.tv_owner);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_datetime = (TextView) findViewById(R.id.tv_datetime);
		tv_shuakapay = (TextView) findViewById(R.id.tv_shuakapay);
		tv_shuakapay.setOnClickListener(this);
		tv_zhanghupay = (TextView) findViewById(R.id.tv_zhanghupay);
		tv_zhanghupay.setOnClickListener(this);
	}
	
	private void getIntentDate() {
		Intent intent = getIntent();
		info = (BillInfo) intent.getSerializableExtra("billinfo");
		biz_type = intent.getStringExtra("biz_type");
		phone = intent.getStringExtra("phone");
		comCode = intent.getStringExtra("charge_inst");
		tv_cityname.setText(info.getCity());
		tv_shoufeidanwei.setText(info.getCharge_inst_name());
		// Owner and number come from the first bill only, so the bill list must hold at least one
		// entry.
		tv_owner.setText(((Bill) info.getBill().get(0)).getBill_user_name());
		tv_number.setText(((Bill) info.getBill().get(0)).getBill_key());
		// Each dated bill adds its date plus a comma, so dates d1 and d2 give "d1,d2,"; bills with
		// a null date are skipped.
		for (int i = 0; i < info.getBill().size(); i++) {
			if (((Bill) info.getBill().get(i)).getBill_date() != null) {
				all_date += ((Bill) info.getBill().get(i)).getBill_date() + ",";
			}
		}
		if (!all_date.equals("")) {
			// Cuts at the last comma, turning "d1,d2," into "d1,d2"; with no dates the label keeps
			// its layout text.
			all_date = all_date.substring(0, all_date.lastIndexOf(","));
			tv_datetime.setText(all_date);
		}
		// BigDecimal.valueOf uses the double's shortest decimal form, so amounts 0.1 and 0.2 sum
		// to 0.3 instead of 0.30000000000000004.
		BigDecimal sum = BigDecimal.valueOf(allMoney);
		for (int i = 0; i < info.getBill().size(); i++) {
			sum = sum.add(BigDecimal.valueOf(Double.valueOf(((Bill) info.getBill().get(i)).getAmount())));
		}
		allMoney = sum.doubleValue();
		tv_money.setText("￥" + allMoney);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// The activity under index 52 is finished first, so going back skips over it as well.
			Activity aActivity = UiCommon.INSTANCE.iAllActi.get(52);
			if (aActivity != null) {
				aActivity.finish();
			}
			finish();
			break;
		case R.id.tv_shuakapay:
			new getShuiDianMeiOrder(this, R.string.loading, R.string.load_fail, true, 0).execute();
			break;
		case R.id.tv_zhanghupay:
			new getShuiDianMeiOrder(this, R.string.loading, R.string.load_fail, true, 1).execute();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both activities are finished, yet the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Activity aActivity = UiCommon.INSTANCE.iAllActi.get(52);
			if (aActivity != null) {
				aActivity.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the order request off the UI thread with the joined dates, the total as text, the bill
	 * info, comCode, phone and biz_type. Any JSONException or WSError is printed and leaves the
	 * result null.
	 */
	private class getShuiDianMeiOrder extends LoadingDialog<Void, BankOrderResult> {
		private int type;

		public getShuiDianMeiOrder(Activity context, int titleRes, int errorRes, boolean Enddismiss, int type) {
			super(context, titleRes, errorRes, Enddismiss);
			this.type = type;
		}

		@Override
		public BankOrderResult doInBackground(Void... params) {
			BankOrderResult ret = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.GetBillOrder(String.valueOf(allMoney), all_date, info, "JF", comCode, "", phone, biz_type);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(BankOrderResult result) {
			// A null result, from a failed call, and code -1 both show the load-fail tip; code 29
			// opens screen 5 with no extras; any other failure shows the server message.
			if (result == null || result.code == -1) {
				UiCommon.INSTANCE.showTip(ShuiDianMeiDetailActivity.this.getString(R.string.load_fail));
			} else if (result.isSuccess()) {
				Bundle aBundle = new Bundle();
				// The keys trade_no and pric match the ones SignrequisitionsActivity reads.
				aBundle.putString("trade_no", result.getTrade_no());
				aBundle.putString("pric", String.valueOf(allMoney));
				if (type == 0) {
					UiCommon.INSTANCE.showActivity(24, aBundle);
				} else {
					UiCommon.INSTANCE.showActivity(23, aBundle);
				}
			} else {
				if (result.code == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(result.msg);
				}
			}
		}
		
	}
		
}
