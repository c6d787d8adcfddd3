/*
 * Collects a settlement bank card for the user and submits it to a remote gateway. initWidget
 * reads the holder name and uid from the launching intent, loads the stored user, and fetches the
 * bank list into the local database only when that table is empty. The bank and branch pickers
 * report back through onActivityResult, which fills bankName, the branch fields and bankCard. The
 * submit branch of onClick checks these together with the typed card numbers and phone, then
 * starts BankCardUpdata. Its reply either saves the updated user and goes home, shows the gateway
 * error, or offers a manual-review path that forwards the submitted fields to BankCardImgActivity.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Bank;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankName;
import com.brineren.beans.Branch;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.check.CheckIdActivity;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.NetUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class MyPayMentCardActivity extends ExActivity {
	@BindView(id = R.id.ed_cardOfNumber_2)
	private EditText ed_cardOfNumber_2;
	@BindView(id = R.id.ed_cardOfNumber_1)
	private EditText ed_cardOfNumber_1;
	@BindView(id = R.id.bank_name)
	private TextView bank_name;
	/**
	 * Set together with str_bank_name only when a branch comes back from the branch picker; submit
	 * refuses to go on while str_bank_name is still null.
	 */
	private String str_branch_code;
	private String str_bank_name;
	private String str_ed_cardOfNumber_2;
	private String str_ed_cardOfNumber_1;
	private SweetAlertDialog pDialog;
	private String uid;
	@BindView(id = R.id.ed_phone_Number)
	private EditText ed_phone_Number;
	private String str_ed_phone_Number;
	
	@BindView(click = true, id = R.id.btnSubmit)
	private TextView btnSubmit;
	@BindView(id = R.id.tv_name)
	private TextView tv_name;
	@BindView(click = true, id = R.id.clear1)
	private ImageView clear1;
	@BindView(click = true, id = R.id.clear2)
	private ImageView clear2;
	@BindView(click = true, id = R.id.clear3)
	private ImageView clear3;

	private BankName bankName;
	private BankCard bankCard;
	private User user;
	private Bank bank;
	/**
	 * Cardholder name from the intent extra; when it is absent, the stored user's state decides
	 * the redirect and this stays null.
	 */
	private String user_name;
	private DataHelper dataHelper;
	/**
	 * One Intent is reused for both picker launches: setClass retargets it each time, and
	 * putExtras merges the new extras into any already on it.
	 */
	private Intent intent;
	@BindView(id = R.id.edAdrr)
	private EditText edAdrr;
	@BindView(click = true, id = R.id.select_Bank)
	private LinearLayout select_Bank;
	@BindView(click = true, id = R.id.btn_js)
	private ImageView btn_js;
	@BindView(click = true, id = R.id.btn_branch)
	private LinearLayout btn_branch;
	
	private Branch branch;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_my_pay_ment_card);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("结算卡信息");
		intent=new Intent();
		bank = new Bank();
		bankCard = new BankCard();
		dataHelper = new DataHelperImpl();

		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("user_name")) {
				user_name = bundle.getString("user_name");
			}
			if (bundle.containsKey("uid")) {
				uid = bundle.getString("uid");
			}
		}

		try {
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.e("user_name=" + user_name);
		// With no name passed in, the stored user's state picks the route: 4 goes to login, 3 and
		// 1 go to the identity check (3 with a rejection toast first), and 2 only shows a pending
		// toast and stays on this screen.
		if (user_name != null) {
			tv_name.setText(user_name);
		} else {
			if (user.getState() == 4) {
				skipActivity(aty, LoginUserActivity.class);
			} else if (user.getState() == 3) {
				showToast("实名认证审核未通过");
				skipActivity(aty, CheckIdActivity.class);
			} else if (user.getState() == 2) {
				showToast("实名认证正在审核中,请耐心等待审核结果");
			} else if (user.getState() == 1) {
				skipActivity(aty, CheckIdActivity.class);
			}
		}
		// Fills the local bank table before the bank picker is used; nothing is fetched when rows
		// already exist.
		initBankNameInfo();

		// Each of the three watchers shows its clear button only while the paired field has text.
		// A clear button empties its field in onClick, which fires the watcher and hides the
		// button again.
		ed_cardOfNumber_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ed_cardOfNumber_1.length() > 0) {
					clear1.setVisibility(View.VISIBLE);
				} else {
					clear1.setVisibility(View.GONE);
				}
			}
		});
		ed_cardOfNumber_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ed_cardOfNumber_2.length() > 0) {
					clear2.setVisibility(View.VISIBLE);
				} else {
					clear2.setVisibility(View.GONE);
				}
			}
		});
		ed_phone_Number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ed_phone_Number.length() > 0) {
					clear3.setVisibility(View.VISIBLE);
				} else {
					clear3.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clear1:
			ed_cardOfNumber_1.setText("");
			break;
		case R.id.clear2:
			ed_cardOfNumber_2.setText("");
			break;
		case R.id.clear3:
			ed_phone_Number.setText("");
			break;
		// Branch search needs a chosen bank. It passes the bank code and the typed branch keyword,
		// with blank city and province, and its result comes back under request code 819.
		case R.id.btn_js:// 查询支行信息
			if (bankName == null) {
				showToast("请选择银行,再检索");
			} else {
				Bundle bundle = new Bundle();
				// Appending an empty string turns the bank code into a String whatever its type.
				bundle.putString("bankname", bankName.getBankCode() + "");
				bundle.putString("_name", edAdrr.getText().toString().trim());
				bundle.putString("city", "");
				bundle.putString("province", "");
				intent.setClass(getApplicationContext(), SelectBranchActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 819);
			}
			break;
		case R.id.select_Bank:
			Bundle bundle = new Bundle();
			// The current Bank goes out under _binid; the picker answers on request 274 with a
			// BankName under the same key.
			bundle.putSerializable("_binid", bank);
			intent.setClass(getApplicationContext(), SelectBankActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 274);
			break;
		case R.id.btnSubmit:
			str_ed_cardOfNumber_1 = ed_cardOfNumber_1.getText().toString().trim();
			str_ed_cardOfNumber_2 = ed_cardOfNumber_2.getText().toString().trim();
			str_ed_phone_Number = ed_phone_Number.getText().toString().trim();

			// Checks run in order and stop at the first failure, so only one toast shows. The
			// second card entry must equal the first exactly after trimming.
			if (bankName == null) {
				showToast("请选择银行");
			} else if (str_bank_name == null) {
				showToast("请选择支行");
			} else if (str_ed_cardOfNumber_1.equals("")) {
				showToast("请输入卡号");
			} else if (str_ed_cardOfNumber_2.equals("")) {
				showToast("请再次输入卡号");
			} else if (!str_ed_cardOfNumber_2.equals(str_ed_cardOfNumber_1)) {
				showToast("两次输入的卡号不一致");
			} else if (str_ed_phone_Number.equals("")) {
				showToast("请输入银行预留手机号");
			} else {
				// bankCard keeps the name, number and holder for use after success; the request
				// itself reads the str_ fields and user_name directly.
				bankCard.setCardname(bankName.getBankName());
				bankCard.setCardNumber(str_ed_cardOfNumber_2);
				bankCard.setCardholder(user_name);
				new BankCardUpdata(aty).execute();
			}
			break;
		}
	}

	/**
	 * Sends the card binding request and turns the reply into a success, error or manual-review
	 * dialog.
	 */
	private class BankCardUpdata extends OkHttpLoading<Void, String> {// 修改 银行卡信息

		public BankCardUpdata(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... arg0) {
			HttpApi server = new HttpApiImpl();
			String checkResult = null;
			try {
				com.brineren.beans.LocationBean loc = dataHelper.getLocation(aty); // null until a fix was taken
				// The location goes out as latitude and longitude joined by a hyphen, e.g. 31.2
				// and 121.5 give "31.2-121.5", or as null without a fix. The three blank arguments
				// and getIp() fill the remaining request fields.
				HttpParams params = server.BankCardUpdata(str_branch_code, str_bank_name, user_name, str_ed_cardOfNumber_2, "", "", "", uid,
						str_ed_phone_Number, loc == null ? null : loc.getLatitude() + "-" + loc.getLongitude(), getIp());
				if (params != null) {
					// substring(1) drops the first character of the encoded parameter string
					// before it is posted as the body.
					checkResult = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?", params.getUrlParams().toString().substring(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return checkResult;
		}

		@Override
		public void doStuffWithResult(String response) throws JSONException {
			String error = null;
			JSONObject root = new JSONObject(response);
			if (root.has("RspCd")) {
				root.getString("RspCd");
			}
			// Any RspMsg, even an empty one, is taken as a gateway-level failure and shown as the
			// dialog text. Only when it is absent is the business result under
			// user.bankcard.update examined.
			if (root.has("RspMsg")) {
				error = root.getString("RspMsg");
			}
			if (error != null) {
				pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("绑定失败");
				pDialog.setContentText(error);
				pDialog.setConfirmText("知道了");
				pDialog.setCancelable(false);
				pDialog.show();
			} else {
				com.brineren.beans.Result ret = JSONFunctions.GetBaseResult(root, "user.bankcard.update");
				if (ret != null) {
					// Code 0 means the card is bound. The cached user gets the new card and is
					// saved; if saving throws, an error dialog shows and the method returns before
					// the success dialog.
					if (ret.code == 0) {
						// 绑卡后 自己已经有了user 只要将card换一下就行了
						user.setCard(bankCard);
						try {
							dataHelper.saveUser(aty, user);
						} catch (Exception e) {
							e.printStackTrace();
							pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("绑定失败");
							pDialog.setContentText("绑定过程出现异常，请重新绑定");
							pDialog.setConfirmText("知道了");
							pDialog.setCancelable(false);
							pDialog.show();
							return;
						}
						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
						pDialog.setTitleText("绑定成功");
						pDialog.setContentText("银行卡已绑定成功");
						pDialog.setConfirmText("好的");
						// Confirming leaves for Home2Activity. setCancelable(false) stops back
						// presses and outside taps from closing the dialog.
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								pDialog.dismiss();
								skipActivity(aty, Home2Activity.class);
							}
						});
						pDialog.setCancelable(false);
						pDialog.show();
					} else {
						// Any other code offers manual review. Confirm forwards the submitted
						// values, card, user and GPS string to BankCardImgActivity; the cancel
						// text invites changing the card details, and no cancel listener is set
						// here.
						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("绑定失败");
						pDialog.setContentText(ret.msg);
						pDialog.setCancelText("更换卡信息");
						pDialog.setConfirmText("人工审核");
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								Bundle bundle = new Bundle();
								bundle.putString("str_branch_code", str_branch_code); // 上送支行号
								bundle.putString("str_bank_name", str_bank_name); // 上送开户行名称
								bundle.putString("user_name", user_name); // 持卡人姓名
								bundle.putString("str_ed_cardOfNumber_2", str_ed_cardOfNumber_2); // 上送卡号
								bundle.putString("login_id", "");
								bundle.putString("uid", uid); // 用户ID
								bundle.putString("type", "1");
								bundle.putString("str_ed_phone_Number", str_ed_phone_Number); // 上送银行预留手机号

								bundle.putSerializable("bankCard", bankCard); // 银行卡信息
								bundle.putSerializable("user", user);
								// When no location is stored, this call throws and the exception
								// is caught, so the bundle goes on without gps.
								try {
									bundle.putString("gps", dataHelper.getLocation(aty).getLatitude() + "-" + dataHelper.getLocation(aty).getLongitude());
								} catch (Exception e) {
									e.printStackTrace();
								}
								skipActivity(aty, BankCardImgActivity.class, bundle);
								pDialog.dismiss();
							}
						});

						pDialog.setCancelable(false);
						pDialog.show();
					}

				}

			}

		}
	}

	private void initBankNameInfo() {
		// A database error is logged and the fetch is skipped.
		try {
			if (dataHelper.QueryAllBankInfo(aty).isEmpty()) {
				new GetBankListInfo(aty, false).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the bank list and stores each entry as a BankName (name plus code) in the local
	 * database.
	 */
	private class GetBankListInfo extends OkHttpLoading<Void, String> {

		public GetBankListInfo(Context context, boolean isDialogActivity) {
			super(context, isDialogActivity);
		}

		@Override
		public String doInBackground(Void... arg0) {
			HttpApi api = new HttpApiImpl();
			String response = null;
			try {
				response = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?", api.GetBankInfo().getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void doStuffWithResult(String response) throws JSONException {

			JSONObject root = new JSONObject(response);
			ArrayList<Bank> resultBanks = JSONFunctions.BankNameInfo(root, "yumei.util.bank.get");
			if (!resultBanks.isEmpty()) {
				for (int i = 0; i < resultBanks.size(); i++) {
					// Each save has its own try block, so one failing entry does not stop the
					// rest.
					try {
						Bank bank = resultBanks.get(i);
						BankName bankName = new BankName();
						bankName.setBankName(bank.getBankName());
						bankName.setBankCode(bank.getCode());
						dataHelper.saveBankINfo(aty, bankName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	// 监听返回--请求码，结果码，返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择银行
		if (requestCode == 274) {
			// 273 is the result code both pickers use for a completed choice; any other result
			// leaves the current selection as it is.
			if (resultCode == 273) {
				Serializable result = data.getSerializableExtra("_binid");
				if (result != null) {
					// Only a BankName is accepted; a result of any other type is ignored and
					// bankName keeps its old value.
					if (result instanceof BankName) {
						bankName = (BankName) result;
						bank_name.setText(bankName.getBankName().toString());
					}
				}

			}
		} else if (requestCode == 819) {
			// 选择支行
			if (resultCode == 273) {
				// The branch comes back under fenhang. It sets the branch field text, the branch
				// code on bankCard, and both str_ fields that submit checks and sends.
				branch = (Branch) data.getSerializableExtra("fenhang");
				if (branch != null) {
					edAdrr.setText(branch.getName());
					bankCard.setBank_branch_code(branch.getCode());
					str_bank_name = branch.getName();
					str_branch_code = branch.getCode();
				}
			}
		}

	}
	
	/**
	 * Uses the Wi-Fi address when Wi-Fi is enabled, and NetUtil's local address otherwise.
	 */
	private String getIp() {
		String ip = "";
		WifiManager wifiManager = (WifiManager) aty.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return NetUtil.getLocalIp();
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 获得连接的ip
		int ipAddress = wifiInfo.getIpAddress();
		ip = intToIp(ipAddress);
		return ip;
	}

	private String intToIp(int i) {
		// WifiInfo holds the IPv4 address with its first octet in the low byte, so bytes are read
		// from low to high: 0x0101A8C0 gives 192.168.1.1. Masking each shift with 0xFF keeps the
		// top byte positive despite sign extension.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
}
