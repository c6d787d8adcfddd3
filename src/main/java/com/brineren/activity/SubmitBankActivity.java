/*
 * Confirms a bank card to bind to the logged-in user. initData reads the card from the intent and
 * loads the stored user; initWidget, which reads both, shows the card's name, holder and number.
 * The submit button requires a non-empty reserved phone number before starting BankBindTask. That
 * task calls a card verification endpoint with the user's name, uid, card number and phone, and
 * posts the bind request to the gateway only when verification answers RspCd "00".
 * doStuffWithResult shows an error dialog for any RspMsg; otherwise it parses the gateway reply
 * and, on code 0, saves the card into the stored user and offers a jump to the home screen.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankCard;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ApiUrlUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 绑定银行卡信息界面
 */
public class SubmitBankActivity extends ExActivity {

	private Intent intent;

	@BindView(id = R.id.tv_cardname)
	private TextView tv_cardname;
	@BindView(id = R.id.tv_cardholder)
	private TextView tv_cardholder;
	@BindView(id = R.id.tv_cardnumber)
	private TextView tv_cardnumber;
	/**
	 * click = true routes taps on this view to onClick below.
	 */
	@BindView(id = R.id.btnSubmit, click = true)
	private TextView btnSubmit;
	@BindView(id = R.id.ev_phone)
	private EditText ev_phone;
	private BankCard bankCard;

	private DataHelper dataHelper;
	private String bankName;
	private String BankNumber;
	private String IdCard;
	private User user;

    private SweetAlertDialog pDialog;
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_submit_bank);
		setWindows();
	}
    /**
     * Set in onClick and read by BankBindTask when it sends the verification request.
     */
    private String phoneNum = null;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Because the text is trimmed, input made only of spaces counts as empty and shows the
			// toast.
			phoneNum = ev_phone.getText().toString().trim();
			if (phoneNum !=null && !phoneNum.equals("")) {
				new BankBindTask(aty).execute();
			}
			else {
				showToast("请输入银行预留手机号码");
			}
			break;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("确认银行卡信息");
		
		BankNumber = bankCard.getCardNumber();
		IdCard = user.getUid();
		tv_cardname.setText(bankCard.getCardname());
		tv_cardholder.setText(bankCard.getCardholder());
		tv_cardnumber.setText(bankCard.getCardNumber());

	}

	@Override
	public void initData() {
		super.initData();

		intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("cardinfo")) {
				bankCard = (BankCard) bundle.getSerializable("cardinfo");
			}
		}

		dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class BankBindTask extends OkHttpLoading<Void, String>{

		public BankBindTask(Context context) {
			super(context);
		}

		@Override
		public String doInBackground(Void... params) {
			String res = null;
			HttpApi api = new HttpApiImpl();
			String checkRspcd = null;
			String doPost = null;
			String checkRspMsg = null;
			String checkUrl;
			try {
				checkUrl = "http://203.0.113.10:8080/api/verifybankcard4";
				 // The verification sends the user's name, uid, card number and the entered phone
				 // number.
				 res =ApiUrlUtils.httpUrlConnection(checkUrl, user.getName(), user.getUid(), bankCard.getCardNumber(), phoneNum);
				 JSONObject checkJson = new JSONObject(res);
				 if(checkJson.has("RspCd")){
					 
					 checkRspcd =  checkJson.getString("RspCd");
				 }
				 if(checkJson.has("RspMsg")){
					 checkRspMsg = checkJson.getString("RspMsg");
				 }
				 // A reply without RspCd, or with any RspCd other than "00", is returned
				 // unchanged, so its RspMsg is shown as the failure. Only "00" falls through to
				 // the bind request, and an unparsable reply returns null.
				 if(checkRspcd == null){
					 System.out.println("3");
					 return res;
				 }else{
					 System.out.println("1");
					 if(checkRspcd.equals("00")){
					 }else{
						 System.out.println("2");
				    return res;
					 }
				 }
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
			
			try {
			    // The bind parameters come from BindBankCard; substring(1) drops the first
			    // character of their string form. If the post throws, doPost stays null.
			    doPost = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
						api.BindBankCard(bankCard, user.getMemberId()+"").getUrlParams().toString().substring(1));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
				

			return doPost;
		}
		
		@Override
		public void doStuffWithResult(String results) throws JSONException {
			String checkRspcd = null;
			String checkRspMsg = null;
			JSONObject json = new JSONObject(results);
			 if(json.has("RspCd")){
				 checkRspcd =  json.getString("RspCd");
			 }
			 if(json.has("RspMsg")){
				 checkRspMsg = json.getString("RspMsg");
			 }
			 
			 // A RspMsg from either reply is shown as a failure. A "00" verification reply never
			 // reaches here, because the gateway reply replaces it.
			 if(checkRspMsg != null){
				 pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE );
					pDialog.setTitleText("绑定失败");
					pDialog.setContentText(checkRspMsg);
					pDialog.setConfirmText("知道了");
					pDialog.setCancelable(false);
					pDialog.show();
			 }else{
				Result ret = JSONFunctions.GetBaseResult(json,
						"yumei.user.bankbind.update");
				// A null parse result shows no dialog at all.
				if (ret != null) {
					if (ret.code == 0) {
						// The card is stored only after code 0. If saveUser throws, an error
						// dialog is shown and the method returns before the success dialog.
						user.setCard(bankCard);

						try {
							dataHelper.saveUser(aty, user);
						} catch (Exception e) {
							e.printStackTrace();
							pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE );
							         pDialog.setTitleText("绑定失败");
									pDialog.setContentText("绑定过程出现异常，请重新绑定");
									pDialog.setConfirmText("知道了");
									pDialog.setCancelable(false);
									pDialog.show();
									return;
						}
						pDialog = new SweetAlertDialog(aty,SweetAlertDialog.SUCCESS_TYPE);
						pDialog.setTitleText("绑定成功");
						pDialog.setContentText("银行卡已绑定成功");
						pDialog.setConfirmText("好的");
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								pDialog.dismiss();
								skipActivity(aty, Home2Activity.class);
							}
						});
						pDialog.setCancelable(false);
						pDialog.show();
					}else {
						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE );
						pDialog.setTitleText("绑定失败");
						pDialog.setContentText(ret.msg);
						pDialog.setConfirmText("知道了");
						pDialog.setCancelable(false);
						pDialog.show();
					}
				}
			 }
		}
		
	}

}
