/*
 * Shows an account recharge form in which the user picks a fee channel from a list, types an
 * amount, sees the fee and net amount update live, and submits a recharge order. Channel
 * definitions are parsed once from a string-array resource into `channels`, and `type` holds the
 * index of the selected row. The list click handler, the amount watchers and `setFeeMoney` all
 * read `type` to pick the channel's rate and cap. On submit the amount is validated against that
 * channel and stored in `price`. A background task then posts the order and routes to another
 * screen, or shows a tip, depending on the result code.
 */
package com.brineren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.ChannelsListAdatper;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.TD_Channel;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;
import com.brineren.widget.BaseListview;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

public class AccountRecharge2Activity extends ExActivity implements TextWatcher {
	private ImageView btnLeft;
	private TextView btnSubmit;
	private TextView tvID;
	private EditText edPrice;
	private Get2Api server;
	/**
	 * Amount text captured at submit time; the background task and its result handler both read it
	 * after the click handler returns.
	 */
	private String price;
	private CustomProgressDialog mProgressDialog;
	private TextView tv_tip;
	private TextView tvShouxufei;
	private TextView tvOwnmoney;
	private String prorate;
	private ImageView img_direction;
	private TextView tvchannel;
	private BaseListview baselists;
	private ChannelsListAdatper adapter;
	private LinearLayout lin_SXF;
	private ArrayList<TD_Channel> channels;
	/**
	 * Index into `channels` of the selected list row; -1 means no row is chosen and makes submit
	 * do nothing.
	 */
	private int type = -1; // 0: 通道A; 1: 通道B
	private LinearLayout lin_channel;
	private LinearLayout lin_channelopen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge2);
		setupView();

		initdata();
	}

	/**
	 * Builds the channel list; `baselists` must already be found by `setupView`, so the call order
	 * in `onCreate` matters.
	 */
	private void initdata() {
		adapter = new ChannelsListAdatper(this);
		String[] datas = getResources().getStringArray(R.array.tds);
		channels = new ArrayList<TD_Channel>();
		for (String data : datas) {
			if (null == data)
				continue;
			TD_Channel channel = new TD_Channel();
			// Each entry is pipe-separated as title|single limit|rate|fee cap|detail; an entry
			// with fewer than five fields throws `ArrayIndexOutOfBoundsException`, and a
			// non-integer cap throws `NumberFormatException`, so `onCreate` would fail.
			String[] das = data.split("\\|");
			channel.setTitle(das[0]);
			channel.setSinglemoney(das[1]);
			channel.setProrate(das[2]);
			channel.setPromax(Integer.parseInt(das[3]));
			// A doubled percent sign in the resource text is collapsed to a single one before
			// display.
			channel.setDetail(das[4].replaceAll("%%", "%"));
			channels.add(channel);
		}

		adapter.setList(channels);
		// 通道显示
		baselists.setAdapter(adapter);
	}

	private void setupView() {
		((TextView) findViewById(R.id.tv_title)).setText("账户充值");
		btnLeft = (ImageView) findViewById(R.id.img_back);
		tvID = (TextView) findViewById(R.id.tvID);
		if (UiCommon.INSTANCE.getiUser() != null)
			tvID.setText(UiCommon.INSTANCE.getiUser().getMemberId() + "");
		else
			tvID.setText("");
		edPrice = (EditText) findViewById(R.id.edPrice);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tvShouxufei = (TextView) findViewById(R.id.tvShouxufei);
		tvOwnmoney = (TextView) findViewById(R.id.tvOwnmoney);
		img_direction = (ImageView) findViewById(R.id.img_direction);
		tvchannel = (TextView) findViewById(R.id.tvchannel);
		baselists = (BaseListview) findViewById(R.id.baselists);
		baselists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BaseListview listview = (BaseListview) parent;
				// Re-clicking the already selected row changes nothing.
				if (type != position) {
					// Converts the old selection's adapter position into a child index among the
					// visible rows; a negative value means that row is scrolled above the
					// viewport, so there is no view to reset.
					int n = type - listview.getFirstVisiblePosition();
					if (0 <= n) {
						View v = listview.getChildAt(n);
						// `getChildAt` returns null when the old row is below the visible range.
						if (null != v) {
							ImageView img_channelA = (ImageView) v
									.findViewById(R.id.img_channelA);
							img_channelA
									.setBackgroundResource(R.drawable.btn_remember4);
						}
					}

					ImageView td = (ImageView) view
							.findViewById(R.id.img_channelA);
					if (null != td) {
						td.setBackgroundResource(R.drawable.btn_remember5);
						// Selection only moves if the clicked row has the marker image; the fee is
						// then recomputed with the new channel's rate and cap.
						type = position;
						tvchannel.setText("通道" + channels.get(position).getTitle());
						setFeeMoney(edPrice.getText().toString());
					}
				}
			}
		});
		edPrice.addTextChangedListener(this);
		lin_channel = (LinearLayout) findViewById(R.id.lin_channel);
		// The first channel starts selected.
		type = 0;
		lin_SXF = (LinearLayout) findViewById(R.id.lin_SXF);
		// The resource text must parse as an integer, or setup throws; when it equals 2 the fee
		// row is hidden.
		if (Integer.parseInt(getResources().getString(
				R.string.AccountRecharge2Activity_singlemoneyA_B)) == 2) {
			lin_SXF.setVisibility(View.GONE);
		}

		edPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 最多保留两位小数
				if (s.toString().contains(".")) {
					int i = s.toString().indexOf(".");
					int length = s.toString().length();
					// Keeps at most two digits after the point; for example, "12.345" has i=2 and
					// length=6, so characters 5 to 6 are deleted, leaving "12.34". With exactly
					// two digits the delete range is empty.
					if (length - 1 - i >= 2) {
						s.delete(i + 2 + 1, length);
					}
				}

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type == -1) {
					return;
				}
				price = edPrice.getText().toString();
				// Checks run in order: empty, not a number, zero, at most 10, over the channel
				// limit. The first one that fails shows a tip and stops.
				if (price == null || price.length() == 0) {
					UiCommon.INSTANCE.showTip("请输入金额");
				} else {
					try {
						Double.valueOf(price);
					} catch (NumberFormatException e) {
						UiCommon.INSTANCE.showTip("请输入金额");
						return;
					}
					if (Double.valueOf(price) == 0) {
						UiCommon.INSTANCE.showTip("金额不能是0元");
						return;
					}

					if (Double.valueOf(price) <= 10) {
						UiCommon.INSTANCE.showTip("金额必须大于10元");
						return;
					}

					// The channel's single limit is in units of ten thousand, so a limit of "5"
					// rejects amounts above 50000.
					if (Double.valueOf(price) > (Integer.parseInt(channels
							.get(type).getSinglemoney())) * 10000) {
						UiCommon.INSTANCE.showTip(String.format(
								getResources().getString(R.string.accountr2),
								channels.get(type).getSinglemoney()));
						return;
					}
					// Clears a stored user value before the order is posted.
					UiCommon.INSTANCE.getiUser().setStr4(null);
					new getOrderbyUserTask().execute();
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

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An emptied field clears both result labels instead of calling `setFeeMoney`.
		if (s.length() == 0) {
			UiCommon.INSTANCE.showTip("请输入金额");
			tvShouxufei.setText("");
			tvOwnmoney.setText("");
		} else {
			setFeeMoney(s.toString());
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Computes the fee as amount × rate% rounded half-up to two places, capped at the channel's
	 * cap when the cap is positive, and shows the fee and the amount left after it. Blank input
	 * leaves the labels as they are.
	 */
	public void setFeeMoney(String s) {
		if (s == null || s.trim().length() == 0) {

		} else {
			try {
				BigDecimal allMoney = new BigDecimal(s);// 总金额
				// Capped case: with amount 1000, rate "0.6%" and cap 5, the fee is 6.00. Since
				// that is at least 5, the fee shown is 5 and the net is 995.
				if (type >= 0 && channels.get(type).getPromax() > 0) {
					// 手续费有封顶值
					String promaxA = String
							.valueOf(channels.get(type).getPromax());
					String proratoA = channels.get(type).getProrate();
					BigDecimal promax = new BigDecimal(promaxA);
					// The percent sign is stripped and the rate is scaled by 0.01, so "0.6%"
					// becomes roughly 0.006. The inexact double factors are absorbed by the
					// two-place rounding.
					BigDecimal prorat = new BigDecimal(Double.valueOf(proratoA
							.replace("%", "")));// 手续率
					BigDecimal RATE = new BigDecimal(0.01);
					prorat = prorat.multiply(RATE);
					BigDecimal sxfMoney = allMoney.multiply(prorat)
							.setScale(2, 4);
					if (sxfMoney.compareTo(promax) == 0
							|| sxfMoney.compareTo(promax) == 1) {
						// 超过封顶值时按封顶值收取
						BigDecimal ownMoney = allMoney.subtract(promax);
						tvShouxufei.setText("" + promax.toString());
						tvOwnmoney.setText("" + ownMoney.toString());
					} else {
						BigDecimal ownMoney = allMoney.subtract(sxfMoney);
						tvShouxufei.setText(sxfMoney.toString());
						tvOwnmoney.setText(ownMoney.toString());
					}
					btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
				}
				else if (type >= 0 && channels.get(type).getPromax() <= 0) {
					// 如果是按比例收费的
					String proratoB = channels.get(type).getProrate();
					BigDecimal prorat = new BigDecimal(Double.valueOf(proratoB
							.replace("%", "")));// 手续率
					BigDecimal RATE = new BigDecimal(0.01);
					prorat = prorat.multiply(RATE);
					BigDecimal sxfMoney = allMoney.multiply(prorat)
							.setScale(2, 4);
					BigDecimal ownMoney = allMoney.subtract(sxfMoney);
					tvShouxufei.setText(sxfMoney.toString());
					tvOwnmoney.setText(ownMoney.toString());
					btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
				}

			} catch (Exception e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip("请输入金额");
				tvShouxufei.setText("");
				tvOwnmoney.setText("");
			}
		}
	}

	private class getOrderbyUserTask extends
			AsyncTask<Void, Void, BankOrderResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until `onPostExecute` dismisses
			// it.
			mProgressDialog = new CustomProgressDialog(
					AccountRecharge2Activity.this,
					"正在初始化设备...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected BankOrderResult doInBackground(Void... arg0) {

			BankOrderResult result = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// Row 0 posts with code "1001" and a plain member description; any other row uses
				// code "10011" and a description marked as transferable. Both send the member id
				// as the last argument.
				if (type == 0) {
					result = server.rechargeByUser(
							price,
							"1001",
							"",
							"会员充值-" + UiCommon.INSTANCE.getiUser().getMemberId(),
							""
									+ UiCommon.INSTANCE.getiUser().getMemberId());

				} else // 可转账充值
				{
					result = server.rechargeByUser(
							price,
							"10011",
							"",
							"会员充值(可转账)-B-"
									+ UiCommon.INSTANCE.getiUser().getMemberId(),
							""
									+ UiCommon.INSTANCE.getiUser().getMemberId());
				}

			} catch (JSONException e) {
				// Request errors are only logged, so `result` stays null and the result handler
				// shows the load-failure tip.
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BankOrderResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null result or code -1 counts as a load failure. On success, the order number and
			// amount are passed on to screen 24. Code 29 opens screen 5, and any other failure
			// shows the server's message.
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			} else {
				if (result.isSuccess()) {
					Bundle aBundle = new Bundle();
					aBundle.putInt("type", 0);
					aBundle.putString("pric", price);
					aBundle.putString("trade_no", result.getTrade_no());
					aBundle.putInt("result", 22);
					UiCommon.INSTANCE.showActivity(24, aBundle);

				} else {
					if (result.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					} else {
						UiCommon.INSTANCE.showTip(result.getMsg(), "");
					}
				}
			}
		}
	}

	/**
	 * Shows a one-button notice dialog whose button only closes it.
	 */
	private void showTip2() {
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("此功能正在建设中")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

}
