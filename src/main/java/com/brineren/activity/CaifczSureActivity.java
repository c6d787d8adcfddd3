package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankOrderResult;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 彩富充值（第2页）：确认金额，创建充值订单后转到刷卡支付（idx 24）。
 */
public class CaifczSureActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title, tv_member, tv_money, btnSubmit;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caifcz_sure);
		price = getIntent().getStringExtra("price");
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("彩富充值");
		tv_member = (TextView) findViewById(R.id.tv_member);
		tv_member.setText("会员号：" + UiCommon.INSTANCE.getiUser().getMemberId());
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("充值金额：￥" + price);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			if (price == null || price.length() == 0) {
				UiCommon.INSTANCE.showTip("请输入充值金额");
				return;
			}
			new OrderTask(this, R.string.loading, R.string.load_fail).execute();
			break;
		default:
			break;
		}
	}

	private class OrderTask extends LoadingDialog<Void, BankOrderResult> {

		public OrderTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public BankOrderResult doInBackground(Void... params) {
			BankOrderResult ret = null;
			try {
				long memberId = UiCommon.INSTANCE.getiUser().getMemberId();
				ret = new Get2ApiImpl().rechargeByUser(price, "1001", "", "彩富充值-" + memberId, "" + memberId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(BankOrderResult result) {
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
			} else if (result.isSuccess()) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("type", 0);
				aBundle.putString("pric", price);
				aBundle.putString("trade_no", result.getTrade_no());
				aBundle.putInt("result", 22);
				UiCommon.INSTANCE.showActivity(24, aBundle);
			} else if (result.getCode() == 29) {
				UiCommon.INSTANCE.showActivity(5, null);
			} else {
				UiCommon.INSTANCE.showTip(result.getMsg(), "");
			}
		}
	}
}
