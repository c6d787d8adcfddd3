/*
 * Runs the last step of a card payment: it reads the amount, card and holder details passed in the
 * Intent, along with the stored user's member, terminal and location data, then asks the gateway
 * to create an order and send an SMS code, and finally submits the entered code to pay. initData
 * fills the shared fields. initWidget starts the resend countdown and the first SMS request, and
 * the submit button sends the payment. The order step stores trade_no, which the pay step sends
 * back, so a payment sent before a successful SMS reply goes out without it. The pay reply opens
 * SuccessPayActivity whether it reports success or failure.
 */
package com.brineren.activity.bankcardactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class BankCardPayActivity extends ExActivity{
	@BindView(id = R.id.lepayLV_getCode_Tip)
	private LinearLayout lepayLV_getCode_Tip;
	@BindView(id = R.id.lepayTV_getCode_Amount)
	private TextView lepayTV_getCode_Amount;
	@BindView(id = R.id.lepayTV_PhoneLast)
	private TextView lepayTV_PhoneLast;
	@BindView(id = R.id.lepayET_PhoneCode)
	private EditText lepayET_PhoneCode;
	@BindView(id=R.id.lepayBT_getCode_ReSend,click = true)
	private Button lepayBT_getCode_ReSend;
	@BindView(id=R.id.lepay_getCode_Submit,click = true)
	private Button lepay_getCode_Submit;
	private String amount;
	private String trade_no;
	private String memberNo;
	private String iposId;
	private String iposMac;
	private String summary;
	private String customerName;
	private String cerdId;
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_bank_card_pay);
		setWindows();
	}
	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("确认支付");
		// Shows only the last four characters of phoneNo, which initData must already have set; a
		// number shorter than four characters makes substring throw.
		lepayTV_PhoneLast.setText(phoneNo.substring(phoneNo.length()-4, phoneNo.length()));
		// Counts roughly sixty seconds down in one-second ticks; onTick keeps the resend button
		// locked and onFinish unlocks it.
		time = new TimeCount(60000,1000);//初始化倒计时
		// The first SMS request goes out as soon as the screen opens, so the timer must exist
		// before this call, because sendMsg starts it.
		sendMsg();
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so that onTick and onFinish do not touch the button views after the
		// screen is gone.
		time.cancel();
		super.onDestroy();
	}
	 @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lepayBT_getCode_ReSend:
			sendMsg();
			break;
		case R.id.lepay_getCode_Submit:
			sendPay();
			break;
		default:
			break;
		}
	}
	private String acctNo;
	private String cvn2;
	private String expDate;
	private String biz_code;
	private String phoneNo;
	private String bankName;
	private String creditCardID;
	private String verificationCode;
	private LocationBean locationBean;
	
	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		// Stays -1 when no type extra is passed; only type 1 reads creditCardID below.
		int type = -1;
		if(intent.hasExtra("type")){
			type = intent.getIntExtra("type", -1);
		}
		if(intent.hasExtra("amount")){
			amount = intent.getStringExtra("amount");
			lepayTV_getCode_Amount.setText(amount);
		}
		if(intent.hasExtra("customerName")){
			customerName = intent.getStringExtra("customerName");
		}
		if(intent.hasExtra("cerdId")){
			cerdId = intent.getStringExtra("cerdId");
		}
		if(intent.hasExtra("acctNo")){
			acctNo = intent.getStringExtra("acctNo");
		}
		if(intent.hasExtra("cvn2")){
			cvn2 = intent.getStringExtra("cvn2");
		}
		if(intent.hasExtra("expDate")){
			expDate = intent.getStringExtra("expDate");
		}
		if(intent.hasExtra("phoneNo")){
			phoneNo = intent.getStringExtra("phoneNo");
		}
		if(intent.hasExtra("bankName")){
			bankName = intent.getStringExtra("bankName");
		}
		if(intent.hasExtra("biz_code")){
			biz_code = intent.getStringExtra("biz_code");
		}
		if(type==1){
			creditCardID = intent.getStringExtra("creditCardID");
		}else{
			// Any other type sends an empty creditCardID to both gateway calls.
			creditCardID="";
		}
		DataHelper dataHelper=new DataHelperImpl(); 
		// If reading the stored user fails, the exception is only printed and the member, terminal
		// and location fields stay null, and they are sent that way.
		try {
			memberNo=dataHelper.getUser(aty).getMemberId() +"";
			iposId =dataHelper.getUser(aty).getTerm_id();
			LogUtils.e(iposId);
			iposMac =dataHelper.getUser(aty).getTerm_mac();
			locationBean = dataHelper.getLocation(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// biz_code must have been passed in the Intent, or equals throws here; "4001" selects the
		// T1 prefix and every other code selects the D0 one, each followed by the member number.
		// For example, member 123 with code 4002 gives 快捷D0-123.
		if(biz_code.equals("4001")){
			summary ="快捷T1-"+memberNo;
		}else{
			summary ="快捷D0-"+memberNo;
		}
	}
	private TimeCount time;
	private void sendMsg(){
		// Starting the countdown locks the resend button for the next minute, whether the request
		// succeeds or not.
		time.start();
		new sendMsg(aty).execute();
	}
	private void sendPay(){
		// The trimmed code is stored in the field that the sendPay task reads in the background.
		verificationCode = lepayET_PhoneCode.getText().toString().trim();
		new sendPay(aty).execute();
	}
	class TimeCount extends CountDownTimer {       
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        //参数依次为总时长,和计时的时间间隔        
	        super(millisInFuture, countDownInterval);    
	    }    
	    @Override   
	    public void onFinish() {//计时完毕时触发       
	    	lepayBT_getCode_ReSend.setText("发送验证码");       
	    	lepayBT_getCode_ReSend.setClickable(true);
        	lepayBT_getCode_ReSend.setBackgroundResource(R.mipmap.lepay_btn_green);  
        	lepayLV_getCode_Tip.setVisibility(View.GONE);
	    }    
	    @Override   
	    public void onTick(long millisUntilFinished) {  //计时过程显示        
	    	lepayBT_getCode_ReSend.setBackgroundResource(R.mipmap.lepay_btn_gray);   
	    	lepayBT_getCode_ReSend.setClickable(false);
	    	// Integer division shows whole seconds left; for example, 42300 ms remaining displays
	    	// 重新发送(42).
	    	lepayBT_getCode_ReSend.setText("重新发送("+millisUntilFinished /1000+")");    
	    }
	}
	private class sendMsg extends OkHttpLoading<Void, String>{
		public sendMsg(Context context) {
			super(context);
		}
		@Override
		public String doInBackground(Void... params) {
			String res =null;
			HttpApi server = new HttpApiImpl();
			HttpParams httpParams = null;
			// Any exception while building or posting is printed, and res stays null, which
			// doStuffWithResult reports as failure [005].
			try {
				httpParams = server.sendMSGCreatOrder(amount, biz_code+"",null,
						memberNo,phoneNo,"",summary,iposId,iposMac,customerName,
						cerdId,acctNo,cvn2,expDate,bankName,creditCardID,"");
				// The first character of the getUrlParams string is cut off before the string is
				// posted as the request body.
				res = OkUtils.doPost("http://pay.example:9008/opengw/router/rest.htm?", httpParams.getUrlParams().substring(1));
				LogUtils.e("res-"+res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		public void doStuffWithResult(String s) throws JSONException {
			LogUtils.e(s);
			if(s != null){
				// Unwraps the reply under the order-create key. Each failed check below shows its
				// own bracketed code, from [004] when nothing is unwrapped down to [001] for a
				// missing rsp_authCode, so the toast tells which level failed.
				JSONObject json = JSONFunctions.doJson(new JSONObject(s), "yumei.trade.order.create");
				if(json !=null){
					if(json.getString("success").equals("true")){
						JSONObject order = json.getJSONObject("order");
						if(order !=null){
							JSONObject rsp_authCode  = order.getJSONObject("rsp_authCode");
							if(rsp_authCode !=null){
								// Only respCode "00" counts as a sent code. It is the one path
								// that stores trade_no and shows the tip row, which
								// TimeCount.onFinish hides again.
								if(rsp_authCode.getString("respCode").equals("00")){
									trade_no = order.getString("trade_no");
									showToast("短信发送成功");
									lepayLV_getCode_Tip.setVisibility(View.VISIBLE);
								}else{
									showToast(rsp_authCode.getString("respDesc"));
								}
							}else{
								showToast("短信发送失败[001]");
							}
						}else{
							showToast("短信发送失败[002]");
						}
					}else{
						showToast("短信发送失败[003]");
					}
				}else{
					showToast("短信发送失败[004]");
				}
			}else{
				showToast("短信发送失败[005]");
			}
		}
	}
	private class sendPay extends OkHttpLoading<Void, String>{
		public sendPay(Context context) {
			super(context);
		}
		
		@Override
		public String doInBackground(Void... params) {
			String res =null;
			HttpApi httpApi =new HttpApiImpl();
			try {
				// Location is sent as latitude and longitude joined by a hyphen, or as an empty
				// string when initData found none; memberNo fills two of the argument positions.
				res= OkUtils.doPost("http://pay.example:9008/opengw/router/rest.htm?", httpApi.sendOrderPay("PAY_UNIFYPAY", memberNo, trade_no, 
						locationBean == null ? "" : locationBean.getLatitude()+"-"+locationBean.getLongitude(),memberNo, customerName, cerdId, acctNo,
						cvn2, expDate, phoneNo, bankName, creditCardID, verificationCode).getUrlParams().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
		public void doStuffWithResult(String s) throws JSONException {
			LogUtils.e("支付："+s);
			if(s !=null){
				JSONObject json = new JSONObject(s);
				if(json !=null){
					json = JSONFunctions.doJson(json, "yumei.trade.order.pay");
					if(json !=null){
						// Only an explicit "false" counts as failure; any other success value
						// takes the success branch.
						if(json.getString("success").equals("false")){
							Bundle bundle = new Bundle();
							bundle.putString("price", amount);
							bundle.putString("issuccess","交易失败");
							// Drops the first five characters of result_code_msg and parses the
							// rest as a JSON object, whose respDesc is appended to the failure
							// message; a shorter or non-JSON value throws JSONException out of
							// this method.
							String restult = json.getString("result_code_msg").substring(5);
							JSONObject result = new JSONObject(restult);
							if(restult != null){
								bundle.putString("msg", "支付失败,"+result.getString("respDesc"));
							}else{
								bundle.putString("msg", "支付失败");
							}
							// Both outcomes open SuccessPayActivity with price and issuccess; only
							// the failure bundle carries msg.
							skipActivity(aty, SuccessPayActivity.class, bundle);
						}else{
							Bundle bundle = new Bundle();
							bundle.putString("price", amount);
							bundle.putString("issuccess","交易成功");
							skipActivity(aty, SuccessPayActivity.class, bundle);
						}
					}else{
						showToast("支付失败");
					}
				}else{
					showToast("支付失败");
				}
			}else{
				showToast("系统异常");
			}
		}
	}
}
