/*
 * Collects a transfer (card number entered twice, payee name, amount and ID number), checks these
 * when the agreement box is ticked, stores the record locally and opens the confirm screen with
 * it. A card number can also be filled from a card read on screen 24 (request 274). A whole saved
 * record can be picked on screen 43 (request 819), and it replaces the HKInfo that the form later
 * submits. The single HKInfo field is shared by the submit path and both of those results.
 */
package com.brineren.activity.zhuanzhanghuikuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.HKInfo;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.IDcheckClassUtil;
import com.brineren.utils.UiCommon;

public class ZzHkActivity extends ExActivity implements View.OnClickListener{
	
	private LinearLayout lin_btnshuakaquhao;
	private ImageView img_back;
	private TextView tv_title,tv_select;
	private TextView btnSubmit,tv_agree;
	private EditText ed_cardofnumber_1,ed_cardofnumber_2,ed_outname,ed_name,ed_paymoney,edID,ed_tel;
	private CheckBox cbSaveUser;
	private DatabaseImpl impl;
	private HKInfo info;
	private BankCardInfo bcInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzhk);
		setupView();
		// DatabaseImpl is opened after setupView, and onClick uses it to save each accepted
		// submit.
		impl =  new DatabaseImpl(this);
		info = new HKInfo();
	}
	
	private void setupView(){
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.zzhk));
		
		lin_btnshuakaquhao = (LinearLayout)findViewById(R.id.lin_btnshuakaquhao);
		lin_btnshuakaquhao.setOnClickListener(this);
		
		ed_cardofnumber_1  = (EditText) findViewById(R.id.ed_cardofnumber_1);
		ed_cardofnumber_2  = (EditText) findViewById(R.id.ed_cardofnumber_2);

		ed_name = (EditText)findViewById(R.id.ed_name);
		ed_paymoney = (EditText)findViewById(R.id.ed_paymoney); 
		edID = (EditText)findViewById(R.id.edID);
		
		cbSaveUser = (CheckBox)findViewById(R.id.cbSaveUser);
		cbSaveUser.setOnClickListener(this);
		
		btnSubmit = (TextView)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		ed_tel = (EditText)findViewById(R.id.ed_tel);
		
		tv_select = (TextView)findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		
		tv_agree = (TextView)findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		
		ed_outname = (EditText)findViewById(R.id.ed_outname);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			// When the box is unticked, a tap on submit does nothing and shows no tip.
			if(cbSaveUser.isChecked()){
				if(ed_cardofnumber_1.getText().toString().trim().equals("")){
					UiCommon.INSTANCE.showTip("请正确填写卡号", "");
					return;
				}
				// Both entries are trimmed before they are compared, so " 123" and "123" match.
				if(!ed_cardofnumber_1.getText().toString().trim().equals(ed_cardofnumber_2.getText().toString().trim())){
					UiCommon.INSTANCE.showTip("两次输入的卡号不匹配", "");
					return;
				}

				if(ed_name.getText().toString().trim().equals("") || ed_paymoney.getText().toString().trim().equals("")){
					UiCommon.INSTANCE.showTip("请完整填写信息", "");
					return;
				}
				// The card number and payee name are written into info before the ID and amount
				// checks, so a submit rejected later still leaves them set on info.
				info.setCardNumber(ed_cardofnumber_1.getText().toString().trim());
				info.setShoukname(ed_name.getText().toString().trim());
				
				if(edID.getText().toString().length() == 0){
					UiCommon.INSTANCE.showTip("请输入身份证号码");
					return;
				}
				// validateCard receives the trimmed text, while the empty check above uses the raw
				// text.
				if(!IDcheckClassUtil.validateCard(edID.getText().toString().trim())){
					UiCommon.INSTANCE.showTip("请输入正确的身份证号码");
					return;
				}
				info.setIdCard(edID.getText().toString().trim());
				
				
				float payMoney;
				try{
					// Text that cannot be parsed and values out of range show the same range tip;
					// the range check below is inclusive, so 1 and 50000 pass, while 0.99 and
					// 50000.01 fail.
					payMoney = Float.valueOf(ed_paymoney.getText().toString());
				}catch(NumberFormatException e){
					UiCommon.INSTANCE.showTip("转账金额应在1到50000之间");
					return;
				}
				if(payMoney<1 || payMoney>50000){
					UiCommon.INSTANCE.showTip("转账金额应在1到50000之间");
					return;
				}
				info.setSwapMoney(payMoney);
				// The record is saved before the confirm screen opens, and it is passed on under
				// the key "cardinfo".
				impl.addZzHkPerson(info);
				Bundle aBundle = new Bundle();
				aBundle.putSerializable("cardinfo",info);
				UiCommon.INSTANCE.showActivity(37, aBundle);
			}
			break;
		case R.id.lin_btnshuakaquhao:
			Bundle aBundle = new Bundle();
			// type 2 is passed to screen 24, and its result comes back at request 274 with a
			// BankCardInfo.
			aBundle.putInt("type", 2);
			UiCommon.INSTANCE.showActivityForResult(24, aBundle,274);
			break;
		case R.id.cbSaveUser:
			// Only the button's background changes; submit checks isChecked itself on every tap.
			if(cbSaveUser.isChecked()){
				btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			}else{
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.tv_agree:
			UiCommon.INSTANCE.showActivity(63, null);
			break;
		case R.id.tv_bankname:
			UiCommon.INSTANCE.showActivityForResult(71, null,785);
			break;
		case R.id.tv_select:
			Bundle aBundle2 = new Bundle();
			if(info != null){
				// The current record, when present, is sent under "zzhk".
				aBundle2.putSerializable("zzhk", info);
			}
			UiCommon.INSTANCE.showActivityForResult(43, aBundle2,819);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 274){
			if(resultCode == 273){
				bcInfo = (BankCardInfo)data.getSerializableExtra("cardinfo");
				if(bcInfo != null && bcInfo.getMaskedPAN() != null){
					// The masked number fills both card fields, so the matching check on submit
					// passes without retyping.
					ed_cardofnumber_1.setText(bcInfo.getMaskedPAN().toString());
					ed_cardofnumber_2.setText(bcInfo.getMaskedPAN().toString());
				}
			}
		}else if(requestCode == 819){
			if(resultCode == 273){
				// The returned record replaces info entirely, so a later submit starts from it,
				// with the form fields written over it again.
				info  = (HKInfo)data.getSerializableExtra("zzhk");
				ed_cardofnumber_1.setText(info.getCardNumber());
				ed_cardofnumber_2.setText(info.getCardNumber());
				ed_name.setText(info.getShoukname());
			}
		}else if(requestCode == 785){
			if(resultCode == 273){
				data.getStringExtra("_binid");
			}
		}
	}
}
