/*
 * Confirms binding of a bank card passed in by the previous screen. It shows the card and the
 * user's phone, takes the phone number the bank holds on record, and runs BankBindTask. The task
 * first checks the card details against an account endpoint, then binds the card through Get2Api,
 * and after a successful bind looks up the member on another service and updates it with the card
 * data. onPostExecute alone decides what the user sees, based on the returned CardResult; the
 * later lookup and update are only logged and never change that result. A successful bind stores
 * the card on the shared user, saves it locally and closes earlier screens.
 */
package com.brineren.activity.cardmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCard;
import com.brineren.beans.CardResult;
import com.brineren.database.DataHelperImpl;
import com.brineren.db.Database;
import com.brineren.db.DatabaseImpl;
import com.brineren.service.httpConnectionhight;
import com.brineren.service.httpConnectionright;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;
import com.brineren.utils.httpConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitBankCardActivity extends ExActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView img_back;
	private TextView tv_cardname,tv_cardholder,tv_cardnumber,tv_user;
	private TextView btnSubmit;
	private EditText  ev_phone;

	private CustomProgressDialog mProgressDialog;
	private Get2Api server;
	
	/**
	 * Card to bind, read from the "cardinfo" extra in onCreate; BankBindTask dereferences it
	 * without a null check, so this screen relies on that extra being present.
	 */
	private BankCard card; 
	/**
	 * Trimmed phone number from ev_phone, captured on submit before the task starts so the
	 * background thread reads a fixed value.
	 */
	private String phoneNum="";
	
	/**
	 * Local database used after a successful bind to record the card against the member id.
	 */
	private Database impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitofcard);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle !=null){
			if(bundle.containsKey("cardinfo"))
			{
				card = (BankCard) bundle.getSerializable("cardinfo");
			}
		}
		impl = new DatabaseImpl(this);
		setupView();
		initPageData();
	}
	private void setupView(){
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.querenbangding));
		tv_cardname = (TextView)findViewById(R.id.tv_cardname);
		tv_cardholder = (TextView)findViewById(R.id.tv_cardholder);
		tv_cardnumber = (TextView)findViewById(R.id.tv_cardnumber);
		tv_user = (TextView)findViewById(R.id.tv_user);
		btnSubmit = (TextView)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		ev_phone = (EditText) findViewById(R.id.ev_phone);
	}
	private void initPageData(){
		tv_user.setText(""+UiCommon.INSTANCE.getiUser().getPhone());
		if(card != null){
			tv_cardholder.setText(card.getCardholder());
			tv_cardnumber.setText(card.getCardNumber());
			tv_cardname.setText(card.getCardname());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btnSubmit:
			phoneNum = ev_phone.getText().toString().trim();
			// Only a non-empty number starts the task; an empty field shows a prompt for the
			// bank-reserved phone number instead.
			if(phoneNum!=null&&!phoneNum.equals("")){
				new BankBindTask().execute();
			}else{
				UiCommon.INSTANCE.showTip("请输入银行预留手机号码");
			}
			break;
		default:
			break;
		}
	}
	private class BankBindTask extends AsyncTask<Void, Void, CardResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up for the whole task until
			// onPostExecute dismisses it.
			mProgressDialog = new CustomProgressDialog(SubmitBankCardActivity.this, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
		}
		

		@Override
		protected CardResult  doInBackground(Void... params) {
			CardResult result = null;
			String ress = null;
			
			// Created once and kept in the activity field, so later tasks reuse the same client.
			if(server==null)
				server=new Get2ApiImpl();
			
			//鉴权绑卡
			String  str="http://203.0.113.10:7008/B2CPay/Account";
			ress = httpConnection.httpUrlConnection(str, card.getCardholder(), UiCommon.INSTANCE.getiUser().getUid(), card.getCardNumber(), phoneNum);
			Log.e("ress", ress);
			
			//鉴权返回
			if(ress!=null&&!ress.equals("null")){
				try {
					JSONObject jsonobjects = new JSONObject(ress);
					if(jsonobjects!=null){
			        	String  Code = jsonobjects.getString("RspCd");
						String Msg = jsonobjects.getString("RspMsg");
						
						// 鉴权失败则不绑卡
						if(!Code.equals("00")){
							// result is still null here, so onPostExecute shows the generic
							// check-your-details tip and no bind is attempted.
							return result;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Unparseable JSON, or a reply missing RspCd or RspMsg (getString throws),
					// also ends with null before any bind.
					return result;
				}
			}
			
			// Reached when the check answered "00", or when ress was null or the literal text
			// "null".
			try {
				result = server.bankbind(card, String.valueOf(UiCommon.INSTANCE.getiUser().getMemberId()));
				// A missing or failed bind result is returned as is, and onPostExecute reads its
				// code and message.
				if (result == null || !result.isSuccess()) {
					return result;
				}
				String ul = "http://203.0.113.10:8002/Hyjr/QueryMemberExist";
				// The lookup key is the fixed prefix joined to the user's phone, and the same key
				// is sent in the update below.
				String yys = httpConnectionright.httpUrlConnectionright(ul, "G2600001" +UiCommon.INSTANCE.getiUser().getPhone());
				Log.e("yys", yys);
				try {
					JSONObject jsonobject = new JSONObject(yys);
					if(jsonobject!=null){
						String  yysCode = jsonobject.getString("RspCd");
						String yysMsg = jsonobject.getString("RspMsg");
						// The update runs only when the lookup answers "00"; its response is only
						// logged, and a failure here, like a lookup parse error, leaves the
						// successful bind result unchanged.
						if(yysCode.equals("00")){
							String url = "http://203.0.113.10:8002/Hyjr/MemberUpdate";
							 String res = httpConnectionhight.httpUrlConnectionhight(url,"G2600001"+UiCommon.INSTANCE.getiUser().getPhone(),"0", card.getCardNumber(),    UiCommon.INSTANCE.getiUser().getName(), UiCommon.INSTANCE.getiUser().getStr1(), card.getCardname(), UiCommon.INSTANCE.getiUser().getPos_id());
							 Log.e("res", res);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			// Exceptions from bankbind are printed and result keeps its last value, which is null
			// if bankbind itself threw.
			return result;
		}
		
		@Override
		protected void onPostExecute(CardResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A code of -1 is handled the same as no result at all.
			if (result != null && result.getCode() != -1)// 请求成功
			{
				if (result.isSuccess()) {//成功绑卡
					// The card is set on the shared user before saving, so the saved user includes
					// it.
					UiCommon.INSTANCE.getiUser().setCard(card);
					new DataHelperImpl().saveUser(SubmitBankCardActivity.this, UiCommon.INSTANCE.getiUser());
					impl.addbdk2(card, String.valueOf(UiCommon.INSTANCE.getiUser().getMemberId()));
					// Finishes the screens registered under 66 and 58 if they are still open.
					Activity act = UiCommon.INSTANCE.iAllActi.get(66);
					if(act!=null){
						act.finish();
					}
					Activity act1 = UiCommon.INSTANCE.iAllActi.get(58);
					if(act1!=null){
						act1.finish();
					}
					// Arguments for the success screen: a title from the cardmanage string, a
					// success message and type 1.
					Bundle aBundle=new Bundle();
					aBundle.putString("result",getResources().getString(R.string.cardmanage));
					aBundle.putString("suceessdetail","银行卡绑定成功");
					aBundle.putInt("type", 1);
					UiCommon.INSTANCE.showActivity(45, aBundle);
					SubmitBankCardActivity.this.finish();
				} else if (result.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else
					UiCommon.INSTANCE.showTip(result.getMsg(), "");
			} else
				UiCommon.INSTANCE.showTip("请确认您填写的信息是否正确");
		}
	}


}
