/*
 * Verifies a credit card for the signed-in member. The screen collects name, ID number, card
 * number (typed twice) and phone, and checks them locally. It then posts them with the stored
 * device key id to a payment gateway in the background. User, device and location records are read
 * from the local store when the screen opens, again on each resume, and the location once more at
 * submit. A failed server check offers manual review through BankCardImgActivity. That screen's
 * result comes back under request code 22 and closes this screen whichever way it went.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class PayCardCheckActivity extends ExActivity{
	@BindView(id = R.id.ed_name)
	private EditText ed_name;
	@BindView(id = R.id.ed_idCard)
	private EditText ed_idCard;
	@BindView(id = R.id.ed_cardofnumber_1)
	private EditText ed_cardofnumber_1;
	@BindView(id = R.id.ed_cardofnumber_2)
	private EditText ed_cardofnumber_2;
	@BindView(id = R.id.ed_phone_number)
	private EditText ed_phone_number;
	@BindView(id = R.id.btnSubmit, click = true)
	private EditText btnSubmit;
	/**
	 * Key id taken from the stored Ipos record; it is sent with the card check and passed as ksn
	 * to the image review screen.
	 */
	private String ipos_id;//秘钥id
	private Ipos ipos;
	private User user = null;
	private String name; //姓名
	private String cardNo; //银行卡号
	private String idNo; //身份证号
	private String phoneNo; //手机号
	private LocationBean locationBean;
	/**
	 * Latitude and longitude joined by a hyphen, so "31.2" and "121.5" give "31.2-121.5"; stays
	 * null until some location read succeeds.
	 */
	private String gps;
	/**
	 * Shared by every dialog this screen shows: each new dialog overwrites it, and the listeners
	 * dismiss whichever dialog the field holds when clicked.
	 */
	private SweetAlertDialog pDialog;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_pay_card_check);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("信用卡认证");
	}

	@Override
	public void initData() {
		super.initData();
		DataHelper dataHelper = new DataHelperImpl();
		// Any exception stops the remaining reads, leaving the later fields at their previous
		// values; it is only printed.
		try {
			user = dataHelper.getUser(aty);
			ipos = dataHelper.getIpos(aty);
			locationBean = dataHelper.getLocation(aty);
			gps = locationBean.getLatitude()+"-"+locationBean.getLongitude();
			ipos_id = ipos.getPos_id();
		}catch (Exception e){
			e.printStackTrace();
		}
		//启动Service
		Intent serviceIntent = new Intent("com.brineren.service.LBSService");
		serviceIntent.setPackage(getPackageName()); // a service intent must name its app
		startService(serviceIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataHelper dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(aty);
			ipos = dataHelper.getIpos(aty);
			// Here ipos_id is read before the location, unlike initData, so a failing Ipos read
			// also skips the gps refresh.
			ipos_id = ipos.getPos_id();
			locationBean = dataHelper.getLocation(aty);
			gps = locationBean.getLatitude()+"-"+locationBean.getLongitude();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btnSubmit:
				name = ed_name.getText().toString().trim();
				cardNo = ed_cardofnumber_1.getText().toString().trim();
				idNo = ed_idCard.getText().toString().trim();
				phoneNo = ed_phone_number.getText().toString().trim();
				// Checks run in order and the first failure shows a toast and returns, so one tap
				// gives at most one message.
				if (name.equals("")){
					showToast("请输入姓名");
					return;
				}
				if (cardNo.equals("")){
					showToast("请银行卡号");
					return;
				}
				// The second card field is only compared against the first, never stored.
				if (!cardNo.equals(ed_cardofnumber_2.getText().toString().trim())){
					showToast("两次卡号输入不一致");
					return;
				}
				if (!ClassPathResource.isIdNO(idNo)){
					showToast("身份证号格式不正确");
					return;
				}
				if (!ClassPathResource.isMobileNO(phoneNo)){
					showToast("手机号码格式不正确");
					return;
				}
				LocationBean fix = new DataHelperImpl().getLocation(aty); // LBSService may have taken it since the screen opened
				// With no stored location, gps keeps the value set in initData or onResume, and is
				// null only if no location was ever read.
				if (fix != null) gps = fix.getLatitude()+"-"+fix.getLongitude();
				if (gps==null){
					showToast("未获取到您的位置信息，请检查您的gps定位是否已打开");
					return;
				}

				// A DEV_TYPE of -1 is treated as no bound device, so the user is offered
				// Selector_Dev_Activity and no check is sent.
				if (StaticPath.DEV_TYPE==-1){
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
					pDialog.setTitleText("温馨提示");
					pDialog.setContentText("\n您还未绑定设备,是否立即绑定\n");
					pDialog.setConfirmText("立即绑定");
					pDialog.setCancelText("下次再说");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							Bundle bundle = new Bundle();
							bundle.putString("user_id",user.getMemberId()+"");
							showActivity(aty,Selector_Dev_Activity.class);
							pDialog.dismiss();

						}
					});
					pDialog.setCancelable(false);
					pDialog.show();
				}else {
					// The task reads name, cardNo, idNo, phoneNo and ipos_id from the fields set
					// above when it runs.
					new CheckCard(aty).execute();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// 22 is the request code used when BankCardImgActivity is started for manual review.
			case 22:
				if (resultCode == RESULT_OK) {
					LogUtils.e("成功返回");
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
					pDialog.setTitleText("提交成功");
					pDialog.setContentText("信用卡认证审核中");
					pDialog.setConfirmText("好的");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
							finish();
						}
					});
					pDialog.setCancelable(false);
					pDialog.show();
				} else {
					LogUtils.e("失败返回");
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("提交失败");
					pDialog.setContentText("信用卡认证提交失败");
					pDialog.setConfirmText("好的");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
							finish();
						}
					});
					pDialog.setCancelable(false);
					pDialog.show();
				}
				break;
		}
	}

	/**
	 * Posts the card details in doInBackground, then parses the returned string in
	 * doStuffWithResult and shows one of three dialogs.
	 */
	private class CheckCard extends OkHttpLoading<Void, String> {

		public CheckCard(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			HttpApi api = new HttpApiImpl();
			String res = null;
			try {
				 // Sends the params built by BankCreditcard as the POST body after dropping the
				 // first character of their string form; on any exception res stays null.
				 res = OkUtils.doPost("http://pay-gateway.example:9008/opengw/router/rest.htm?", api.BankCreditcard(idNo,name,cardNo,"","","","", phoneNo,ipos_id).getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String t) throws JSONException {
			JSONObject jobj = new JSONObject(t);
			// GetBaseResult reads the response under the given method name; a null result is
			// reported as a server error.
			Result result = JSONFunctions.GetBaseResult(jobj, "memberprod.creditcard.auth");
			if (result!=null){
				// Code 0 is success; any other code offers manual image review instead of a plain
				// failure.
				if (result.getCode()==0){
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
					pDialog.setTitleText("认证成功");
					pDialog.setContentText("信用卡认证成功");
					pDialog.setConfirmText("好的");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
							finish();
						}
					});
					pDialog.setCancelable(false);
					pDialog.show();
				}else {
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("认证失败");
					pDialog.setContentText("您的银行卡需要提交图片审核");
					pDialog.setCancelText("更换卡信息");
					pDialog.setConfirmText("人工审核");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							pDialog.dismiss();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Hands the entered details, key id and current gps to the review
							// screen along with type "2".
							bundle.putString("str_mid",idNo);
							bundle.putString("str_name",name);
							bundle.putString("str_cardno",cardNo);
							bundle.putString("str_phone",phoneNo);
							bundle.putString("ksn", ipos_id);
							bundle.putString("type", "2");
							bundle.putString("gps", gps);
							intent.putExtras(bundle);
							intent.setClass(aty,BankCardImgActivity.class);
							startActivityForResult(intent,22);
						}
					});
					pDialog.setCancelable(false);
					pDialog.show();
				}
			}else {
				pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("认证失败");
				pDialog.setContentText("服务器异常");
				pDialog.setConfirmText("知道了");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
	}
}
