/*
 * Confirms a balance withdrawal whose order already exists: the amount, trade number and account
 * info come from the launching Intent, and initPageData displays them. OrderpayTask sends the
 * payment with the typed pay password. It starts from the submit button, or after a face check
 * fills in the password saved for the user's phone. On success it closes the screen kept under key
 * 41 and this one, then opens screen 45 with the outcome.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.PayOrderResult;
import com.brineren.beans.UserInfo;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.SPUtils;
import com.brineren.utils.UiCommon;
import com.isnc.facesdk.SuperID;

import java.math.BigDecimal;

import org.json.JSONException;

public class WithdrawSureActivity extends ExActivity {
	private boolean isState = true;
	// 返回
	private ImageView btnLeft;
	// 提现卡号
	private TextView tvCard;
	private TextView tvPrice2;
	private TextView tvPrice;
	private TextView tv_shouxufei;
	private TextView tv_dzmoney;
	// 支付密码
	private EditText edPassword;
	// 提交
	private TextView btnSubmit;
	private UserInfo info;
	private Context mContext;
	/**
	 * Defaults to "0" so initPageData can still build a BigDecimal when no money extra is passed.
	 */
	private String price = "0";
	private String trade_no;// 订单编号
	private String shouxufei;// 手续费
	private ImageView circleImageView1;
	private LinearLayout lin_Atip;
	private LinearLayout lin_Btip;
	private CustomProgressDialog mProgressDialog;

	private Get2Api server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_sure);
		mContext = this;
		setupView();
		Intent intent = getIntent();// 获取Intent
		// Missing extras become an empty bundle, so every field keeps its default.
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (bundle.containsKey("cardinfo")) {
			info = (UserInfo) bundle.getSerializable("cardinfo");
		}
		if (bundle.containsKey("money")) {
			price = bundle.getString("money");
		}
		if (bundle.containsKey("trade_no")) {
			trade_no = bundle.getString("trade_no");
		}
		if (bundle.containsKey("charger")) {
			shouxufei = bundle.getString("charger");
		}
		initPageData();
	}

	private void setupView() {
		((TextView) findViewById(R.id.tv_title)).setText("确认提现");
		btnLeft = (ImageView) findViewById(R.id.img_back);
		tvCard = (TextView) findViewById(R.id.tvCard);
		tvPrice2 = (TextView) findViewById(R.id.tvPrice2);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		edPassword = (EditText) findViewById(R.id.edPassword);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		tv_shouxufei = (TextView) findViewById(R.id.tv_shouxufei);
		tv_dzmoney = (TextView) findViewById(R.id.tv_dzmoney);
		circleImageView1 = (ImageView) findViewById(R.id.circleImageView1);
		// 加载背景帧动画
		circleImageView1.setBackgroundResource(R.anim.myanim);
		// 获取动画的Drawable对象
		AnimationDrawable _animaition = (AnimationDrawable) circleImageView1
				.getBackground();
		// 设置是否只动一次，如果为false则循环动画
		_animaition.setOneShot(false);
		if (_animaition.isRunning()) // 是否正在运行？
			_animaition.stop(); // 停止动画

		_animaition.start(); // 启动动画
		circleImageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts face verification with request code 2; its outcome comes back through
				// onActivityResult as a result code.
				SuperID.faceVerify(WithdrawSureActivity.this, 2);
			}
		});

		lin_Atip = (LinearLayout) findViewById(R.id.lin_Atip);
		lin_Btip = (LinearLayout) findViewById(R.id.lin_Btip);

		Boolean.valueOf(getResources().getString(
				R.string.WithdrawSureActivity_one));

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank password sends nothing and shows no tip.
				if (!edPassword.getText().toString().trim().equals("")) {
					new OrderpayTask().execute();
				}
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initPageData() {

		// Throws if the money extra is not numeric. Example: "12.345" shows ￥12.35, the fee shows
		// ￥0 and the arrival amount is ￥12.35, since shouxu is reset to 0 and subtracting zero
		// leaves the amount unchanged.
		BigDecimal allmoney = new BigDecimal(price).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		tvPrice2.setText("￥" + allmoney + "");
		shouxu = 0;
		tv_shouxufei.setText("￥" + shouxu + "");
		tv_dzmoney.setText("￥"
				+ allmoney.subtract(new BigDecimal(shouxu)).setScale(2,
						BigDecimal.ROUND_HALF_UP));
		if (info != null) {
			tvPrice.setText("￥" + info.getToCashAmount());
			tvCard.setText(info.getBank_name() + info.getCard_no());
		}
	}

	/**
	 * Fee shown on screen and passed on after success; it is only ever assigned 0, in
	 * initPageData.
	 */
	private int shouxu;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the request code is not compared.
		switch (resultCode) {
		case 124:
			// 鉴权失败
			Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
			break;
		case 125:
			// 鉴权通过
			Toast.makeText(this, "验证成功", Toast.LENGTH_SHORT).show();
			// The saved password is looked up under "withdraw" plus the phone number. If one
			// exists it is put into the field and sent at once; otherwise a dialog says
			// password-free face payment is not set up.
			String mpwd = SPUtils
					.get(mContext, "withdraw" + UiCommon.INSTANCE.getiUser()
							.getPhone(), "");
			if (!mpwd.equals("")) {
				edPassword.setText(mpwd);
				new OrderpayTask().execute();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(Html.fromHtml("支付提示"))
						.setMessage(
								Html.fromHtml("您还未开通刷脸免密支付服务,请到服务认证进行认证开通,谢谢！"))
						.setNegativeButton("我知道啦",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Pays trade_no as PAY_MEMBER with the trimmed password and a location string, behind a
	 * progress dialog the user cannot cancel.
	 */
	private class OrderpayTask extends AsyncTask<Void, Void, PayOrderResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new CustomProgressDialog(mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected PayOrderResult doInBackground(Void... params) {
			PayOrderResult result = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// With no known location the location argument is just ","; otherwise it is
				// "latitude,longitude".
				if (LocationUtil.MY_LOCATION == null) {
					result = server.accountOrderPay("PAY_MEMBER",
							String.valueOf(UiCommon.INSTANCE.getiUser()
									.getMemberId()), trade_no, edPassword
									.getText().toString().trim(), ",");
				} else {
					result = server.accountOrderPay("PAY_MEMBER",
							String.valueOf(UiCommon.INSTANCE.getiUser()
									.getMemberId()), trade_no, edPassword
									.getText().toString().trim(),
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
		protected void onPostExecute(PayOrderResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// JSON and WSError failures return null and show the load-failure tip.
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getResources()
						.getString(R.string.load_fail), "");
			} else if (result.isSuccess()) {
				Bundle aBundle = new Bundle();
				aBundle.putString("result", "账户余额提现");
				aBundle.putString("suceessdetail", "提现成功");
				aBundle.putInt("type", 2);
				aBundle.putString("charger", shouxu + "");
				aBundle.putString("money", price);
				// Closes the screen registered under 41 if it is still open, then this one, before
				// showing screen 45, so going back skips both.
				Activity act = UiCommon.INSTANCE.iAllActi
						.get(41);
				if (act != null)
					act.finish();
				finish();
				UiCommon.INSTANCE.showActivity(45, aBundle);
			} else if (result.code == 29) {
				UiCommon.INSTANCE.showActivity(5, null);
			} else {
				UiCommon.INSTANCE.showTip(result.getMsg(), "");
			}
		}
	}

}
