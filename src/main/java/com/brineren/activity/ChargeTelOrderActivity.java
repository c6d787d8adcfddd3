/*
 * Shows the top-up order passed in under the key money, and creates the order on the server once
 * the user picks a payment method. Either payment button records payType and starts NetGetOrder,
 * which posts the PhoneCardInfo in the background. On success the trade number and price are
 * handed to the card-payment or balance-payment screen chosen by payType.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.beans.PhoneOrderResult;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ChargeTelOrderActivity extends ExActivity {

	@BindView(id = R.id.tv_amount)
	private TextView tv_amount;

	@BindView(id = R.id.tv_tel)
	private TextView tv_tel;

	@BindView(click = true, id = R.id.tv_shuakapay)
	private TextView tv_shuakapay;

	@BindView(click = true, id = R.id.tv_zhanghupay)
	private TextView tv_zhanghupay;
	private HttpApi httpApi;

	@BindView(click = true, id = R.id.btn_back)
	private ImageView btn_back;

	/*
	 * 0 代表刷卡, 1 代表账户余额
	 */
	private int payType;

	private PhoneCardInfo info;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.charge_tel_order);
		setWindows();

	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("话费充值");
		httpApi = new HttpApiImpl();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_shuakapay:
			// payType must be set before the task runs, since doStuffWithResult reads it to pick
			// the next screen.
			payType = 0;
			// 刷卡支付
			new NetGetOrder(aty).execute();
			break;
		case R.id.tv_zhanghupay:
			payType = 1;
			// 账户余额支付
			new NetGetOrder(aty).execute();
			break;

		case R.id.btn_back:
			aty.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void initData() {
		super.initData();
		// info stays null when no money extra is passed, and then neither text view is filled.
		info = (PhoneCardInfo) getIntent().getSerializableExtra("money");
		if (info != null) {
			if (info.getTelNumber() != null) {
				tv_tel.setText(info.getTelNumber());
			}
			// The amount is shown after a fullwidth yen sign; for example, an amount of 50
			// displays as ￥50.
			tv_amount.setText("\uffe5" + info.getAmount());
		}

	}

	private class NetGetOrder extends OkHttpLoading<Void, String> {

		public NetGetOrder(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			// A failed request leaves result null, and that null is passed on to
			// doStuffWithResult.
			String result = null;
			try {
				result = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", httpApi.PhoneOrder_Create(info).getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String s) throws JSONException {
			// A null result or code -1 means the data could not be fetched; on success this screen
			// is replaced by the payment screen, code 29 requires a new login, and any other code
			// shows the server message.
			PhoneOrderResult result = JSONFunctions.phoneOrder_Create(new JSONObject(s), "yumei.recharge.phone.order.create");
			if (result == null || result.getCode() == -1) {
				showToast("获取数据失败");
			} else {
				if (result.isSuccess()) {
					Bundle aBundle = new Bundle();
					aBundle.putString("trade_no", result.getTrade_no());
					// The price is sent as text built from the order's integer amount.
					aBundle.putString("price", String.valueOf(info.getAmount()));
					aBundle.putString("type", "dlksahifcdlkjxshfpiyu2u390riu0429ry608yd((*Y(*U(Yfchdsoijfoiej");
					if (payType == 0) {
						skipActivity(aty, ActivateActivity.class, aBundle);
					} else {
						skipActivity(aty, AccountPayActivity.class, aBundle);
					}
				} else {
					if (result.getCode() == 29) {
						skipActivity(aty, LoginUserActivity.class);
					} else {
						showToast(result.getMsg());
					}
				}
			}
		}
	}

}
