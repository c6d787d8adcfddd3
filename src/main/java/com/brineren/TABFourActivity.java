/*
 * Shows the user's bound settlement bank card and the other locally stored cards, and lets the
 * user open or sync a fast-payment account for that card. onCreateView starts three background
 * tasks: initTask fetches user info and writes card and state into the shared user object held by
 * UiCommon, GetdbBDKAsy lists stored cards other than the bound one, and Yesorno asks a remote
 * endpoint whether the member already exists and stores the answer in yesorno. The Lightning
 * button is enabled only when the bound card number is non-empty and the user state is 4. Its
 * dialog text depends on yesorno, and confirming runs CarditaddTask, which sends an update or a
 * registration request built from user fields, bankno, certno, the device IP and the coordinates.
 */
package com.brineren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.Home.BaseFragment;
import com.brineren.adapter.CardofBoundListAdatper;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCard;
import com.brineren.beans.UserInfo;
import com.brineren.db.Database;
import com.brineren.db.DatabaseImpl;
import com.brineren.service.httpConnectionhight;
import com.brineren.service.httpConnectionlight;
import com.brineren.service.httpConnectionright;
import com.brineren.utils.NetUtil;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.brineren.widget.date.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TABFourActivity extends BaseFragment implements View.OnClickListener {
	private View view;
	private Activity act;
	private MyDialog myDialog;
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_cardholder, tv_cardnumber, tv_tishi, tv_cardname,
			Lightning;
	private Get2Api server;
	private Database impl;
	private ListView listview;
	private CardofBoundListAdatper adapter;
	private List<BankCard> cards;
	private TextView btnSubmit;
	private String bankno = null;
	private String certno = null;
	private TextView card_number;
	/**
	 * Default coordinates, replaced in onCreateView when a location fix exists; CarditaddTask
	 * sends them joined as "latitude-longitude".
	 */
	private double latitude = 316;
	private double longitude = 209;
	/**
	 * Stays null until Yesorno finishes, then becomes "yes" when the response code is "00" and
	 * "no" otherwise; while it is null, tapping Lightning opens no dialog.
	 */
	private String yesorno = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// setupView needs the inflated view, and impl must be assigned before GetdbBDKAsy starts
		// because its doInBackground reads that field.
		view = inflater.inflate(R.layout.cardofbound, container, false);
		setupView();
		impl = new DatabaseImpl(act);
		new initTask(act, R.string.loading, R.string.load_fail).execute();
		new GetdbBDKAsy().execute();
		new Yesorno(act, R.string.loading, R.string.load_fail).execute();

		// The location is read once per view creation, so a fix obtained later is not used until
		// the view is rebuilt.
		if (LocationUtil.MY_LOCATION != null) {
			latitude = LocationUtil.MY_LOCATION.getLatitude();
			longitude = LocationUtil.MY_LOCATION.getLongitude();
		} else {
			latitude = 316;
			longitude = 209;
		}
		return view;
	}

	private void setupView() {
		card_number = (TextView) view.findViewById(R.id.card_number);
		img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setVisibility(View.INVISIBLE);
		img_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.cardmanage));
		tv_cardname = (TextView) view.findViewById(R.id.tv_cardname);
		tv_cardholder = (TextView) view.findViewById(R.id.tv_cardholder);
		tv_cardnumber = (TextView) view.findViewById(R.id.tv_cardnumber);
		tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		listview = (ListView) view.findViewById(R.id.listview);
		adapter = new CardofBoundListAdatper(act);
		listview.setAdapter(adapter);
		adapter.setListView(listview);

		btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		Lightning = (TextView) view.findViewById(R.id.Lightning);
		Lightning.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle aBundle = new Bundle();
				// Positions match the adapter because cards and the adapter are given the same
				// filtered list in GetdbBDKAsy; the list is only visible when that list is
				// non-empty.
				aBundle.putSerializable("cardinfo", (Serializable) cards.get(position));
				UiCommon.INSTANCE.showActivity(66, aBundle);

			}
		});
		// Same binding rule as in initTask and the dialog callback: card present, card number
		// non-null and non-empty, state 4. For example, an empty card number greys the button out
		// and disables it.
		if (UiCommon.INSTANCE.getiUser().getCard() != null
				&& UiCommon.INSTANCE.getiUser().getCard().getCardNumber() != null
				&& !"".equals(UiCommon.INSTANCE.getiUser().getCard()
						.getCardNumber())
				&& UiCommon.INSTANCE.getiUser().getState() == 4) {
			Lightning.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			Lightning.setEnabled(true);
		} else {
			Lightning.setBackgroundColor(getResources()
					.getColor(R.color.c_a8));
			Lightning.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			UiCommon.INSTANCE.showActivity(66, null);
			break;
		case R.id.Lightning:
			// The two checks exclude each other: "yes" offers a sync of the settlement account,
			// "no" offers to open the service, and null does nothing.
			if ("yes".equals(yesorno)){
			myDialog = new MyDialog(act);
			myDialog.setContent("同步结算账户需要十分钟后方可使用闪电付&极速收款功能，如同步成功，请勿重复点击，重复点击等待时间会重新计算");
			myDialog.setDialogCallback(dialogcallback);
			myDialog.settitle("同步结算账户");
			myDialog.setvisiblittitle();
			myDialog.show();
			}
			if ("no".equals(yesorno)){
				myDialog = new MyDialog(act);
				myDialog.setContent("您是否需要开通闪电付&极速收款功能？如开通需要十分钟后方可使用闪电付&极速收款功能，如开通成功，请勿重复点击，重复点击等待时间会重新计算");
				myDialog.setDialogCallback(dialogcallback);
				myDialog.settitle("开通闪电付&极速收款");
				myDialog.setvisiblittitle();
				myDialog.show();
			}
			break;
		}
	}

	/**
	 * The dialog reports which button was pressed through gettag(): tag 1 confirms and tag 2
	 * dismisses; any other tag is ignored.
	 */
	MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {

		@Override
		public void dialogdo(String content) {
			int tag = myDialog.gettag();
			Log.e("tag", tag + ".." + content);
			if (tag == 1) {
				// The binding rule is checked again at confirm time because initTask may have
				// changed the card or state since the button was enabled.
				if (UiCommon.INSTANCE.getiUser().getCard() != null
						&& UiCommon.INSTANCE.getiUser().getCard()
								.getCardNumber() != null
						&& !"".equals(UiCommon.INSTANCE.getiUser().getCard()
								.getCardNumber())
						&& UiCommon.INSTANCE.getiUser().getState() == 4) {
					new CarditaddTask(act, R.string.loading, R.string.load_fail).execute();
				} else {
					UiCommon.INSTANCE.showTip("请先绑定银行卡");
				}
			}
			if (tag == 2) {
				myDialog.dismiss();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336 is the request code used by initTask's code 29 branch; only a 2320 result from that
		// screen reloads the user info.
		if (requestCode == 2336 && resultCode == 2320) {
			new initTask(act, R.string.loading, R.string.load_fail).execute();
		}
	}

	/**
	 * Loads user info for the current member id, creating the shared Get2Api client on first use.
	 * JSON and service errors are printed and yield null, which doStuffWithResult reports as a
	 * load failure.
	 */
	private class initTask extends LoadingDialog<Void, UserInfo> {

		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... args) {
			UserInfo ret = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.UserInfo(UiCommon.INSTANCE.getiUser()
						.getMemberId()
						+ "");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {

			// Response codes: null or -1 shows the load-failure tip, 0 refreshes the stored user
			// and the card views, 29 opens screen 5 for a result, and any other code shows the
			// server message.
			if (ret == null || ret.code == -1) {
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));

			} else if (ret.code == 0) {
				// Writes into the shared user object, so this fragment's later binding checks and
				// other screens see the new card and state.
				UiCommon.INSTANCE.getiUser().getCard()
						.setCardholder(ret.getCard_holder());
				UiCommon.INSTANCE.getiUser().getCard()
						.setCardname(ret.getBank_name());
				UiCommon.INSTANCE.getiUser().getCard()
						.setCardNumber(ret.getCard_no());
				UiCommon.INSTANCE.getiUser().setState(ret.getState());
				UiCommon.INSTANCE.getiUser().setMsg(ret.getMsg());
				UiCommon.INSTANCE.getiUser().setHeadUrl(ret.getHeadUrl());
				UiCommon.INSTANCE.getiUser().setMemo(ret.getMemo());
				UiCommon.INSTANCE.getiUser().setState_msg(ret.getState_msg());
				UiCommon.INSTANCE.getiUser().setStr1(ret.getBank_branch_code());
				Log.e("getBank_branch_code", ret.getBank_branch_code() + "");
				// certno and bankno are kept for CarditaddTask's request; string concatenation
				// turns a null branch code into the text "null".
				certno = (UiCommon.INSTANCE.getiUser().getUid() + "");
				bankno = ret.getBank_branch_code() + "";
				tv_cardname.setText(UiCommon.INSTANCE.getiUser().getCard()
						.getCardname());
				tv_cardholder.setText(UiCommon.INSTANCE.getiUser().getCard()
						.getCardholder());
				tv_cardnumber.setText(UiCommon.INSTANCE.getiUser().getCard()
						.getCardNumber());
				card_number.setText(bankno);
				if (UiCommon.INSTANCE.getiUser().getCard().getCardNumber() != null
						&& !"".equals(UiCommon.INSTANCE.getiUser().getCard()
								.getCardNumber())
						&& UiCommon.INSTANCE.getiUser().getState() == 4) {
					Lightning.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
					Lightning.setEnabled(true);
				} else {
					Lightning.setBackgroundColor(getResources()
							.getColor(R.color.c_a8));
					Lightning.setEnabled(false);
				}
			} else if (ret.code == 29) {
				UiCommon.INSTANCE.showActivityForResult(5,
						new Bundle(), 2336);
			} else {
				UiCommon.INSTANCE.showTip(ret.msg);
			}

		}
	}

	private class GetdbBDKAsy extends AsyncTask<Void, Void, List<BankCard>> {

		@Override
		protected List<BankCard> doInBackground(Void... params) {

			// The member id is converted to a string to match the database lookup.
			return impl.getbdkList2(String.valueOf(UiCommon.INSTANCE
					.getiUser().getMemberId()));
		}

		@Override
		protected void onPostExecute(List<BankCard> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				tv_tishi.setVisibility(View.VISIBLE);
				// Removes only the first stored card whose number equals the bound card's number,
				// so the bound card is shown once in the header. For example, [A, B] with A bound
				// leaves [B], and [A] leaves an empty list, which hides the list.
				for (int i = 0; i < result.size(); i++) {
					if (result.get(i).getCardNumber()
							.equals(UiCommon.INSTANCE.getiUser().getCard()
									.getCardNumber())) {
						result.remove(i);
						break;
					}
				}
				if (result.size() > 0) {
					cards = result;
					// The cast requires the database to return an ArrayList.
					adapter.setList((ArrayList<BankCard>) result);
				} else {
					listview.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.GONE);
				}
			} else {
				listview.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.GONE);
			}
		}
	}

	private String getIp() {
		WifiManager wifiManager = (WifiManager) act
				.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled, the address comes from NetUtil instead of WifiInfo.
		if (!wifiManager.isWifiEnabled()) {
			return NetUtil.getLocalIp();
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		return ip;
	}

	/**
	 * WifiInfo packs the address lowest byte first. For example, 0x0100A8C0 gives 0xC0, 0xA8,
	 * 0x00, 0x01, that is 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Sends the account request that matches yesorno: "yes" calls the update endpoint, and
	 * anything else calls the registration endpoint. Both identify the member by the fixed prefix
	 * followed by the phone number, the same identifier Yesorno queries.
	 */
	private class CarditaddTask extends
	LoadingDialog<Void, String> {

		public CarditaddTask(Activity activity, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String res = null;
			if (yesorno.equals("yes")){
				String url = "http://203.0.113.10:8002/Hyjr/MemberUpdate";
				res = httpConnectionhight.httpUrlConnectionhight(url,
						"G26" + "00001"
								+ UiCommon.INSTANCE.getiUser().getPhone(),
						"0", UiCommon.INSTANCE.getiUser().getCard()
						.getCardNumber(), UiCommon.INSTANCE.getiUser()
						.getName(), bankno, UiCommon.INSTANCE.getiUser()
						.getCard().getCardname(), UiCommon.INSTANCE
						.getiUser().getPos_id());
			} else {
				String url = "http://203.0.113.10:8002/Hyjr/MemberRegiset";
				// latitude/longitude hold the fix, or 316/209 without one (onCreateView)
					res = httpConnectionlight.httpUrlConnectionlight(
							url,
							"P0000026",
							"G26" + "00001",
							"G26" + "00001",
							"G26" + "00001",
							"G26"
									+ "00001"
									+ UiCommon.INSTANCE.getiUser().getPhone(),
							UiCommon.INSTANCE.getiUser().getPhone() + "",
							UiCommon.INSTANCE.getiUser().getName(),
							certno,
							UiCommon.INSTANCE.getiUser().getCard()
									.getCardNumber(), UiCommon.INSTANCE
									.getiUser().getName(), bankno,
									UiCommon.INSTANCE.getiUser().getCard()
									.getCardname(), getIp(), latitude
									+ "-" + longitude);
			}


			return res;
		}

		@Override
		public void doStuffWithResult(String ret) {
			try {
				// RspMsg is shown whatever RspCd is; a response that is not JSON, or lacks either
				// key, shows the load-failure tip instead.
				JSONObject jsonobject = new JSONObject(ret);
				if (jsonobject != null) {
					@SuppressWarnings("unused")
					String code = jsonobject.getString("RspCd");
					String msg = jsonobject.getString("RspMsg");
					UiCommon.INSTANCE.showTip(msg, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
			}

		}
	}
	/**
	 * Asks whether the member identifier already exists. Its answer picks the dialog text in
	 * onClick and the endpoint in CarditaddTask.
	 */
	private class Yesorno extends
	LoadingDialog<Void, String> {
		public Yesorno(Activity activity, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... params) {
			String url = "http://203.0.113.10:8002/Hyjr/QueryMemberExist";
			String result = httpConnectionright.httpUrlConnectionright(url,
					"G26" + "00001"
					+ UiCommon.INSTANCE.getiUser().getPhone());
			return result;
		}

		@Override
		public void doStuffWithResult(String ret) {
			try {
				JSONObject jsonobject = new JSONObject(ret);
				if (jsonobject != null) {
					String code = jsonobject.getString("RspCd");
					@SuppressWarnings("unused")
					String msg = jsonobject.getString("RspMsg");
					// Only "00" counts as existing; the button is relabelled to offer a sync
					// instead of opening.
					if (code.equals("00")){
						yesorno = "yes";
						Lightning.setText("同步闪电付&极速收款结算帐户");

					}else {
						yesorno = "no";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
			}

		}
	}
}
