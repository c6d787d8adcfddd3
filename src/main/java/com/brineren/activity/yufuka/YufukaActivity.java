/*
 * Collects a prepaid amount, name, address and phone number, checks them once the terms box is
 * ticked, and passes a filled YufukaInfo to the next screen. onCreate builds the views and then
 * creates the one YufukaInfo that every accepted submit overwrites. onClick does all the checking
 * and navigation, and works out the amount and fee from the raw text of the amount field.
 */
package com.brineren.activity.yufuka;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.YufukaInfo;
import com.brineren.utils.UiCommon;

import java.math.BigDecimal;

public class YufukaActivity extends ExActivity implements View.OnClickListener{

	private ImageView img_back;
	private TextView tv_title;
	private EditText edTel,ed_jine,edName,edAddress;
	private LinearLayout lin_next;
	private TextView tv_agree;
	private CheckBox cbSaveUser;
	private YufukaInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yufuka);
		setupView();
		// Created after setupView and kept for the activity's life, so a second submit reuses and
		// overwrites the same object.
		info = new YufukaInfo();
	}
	
	private void setupView(){
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.yufuka));
		
		lin_next = (LinearLayout)findViewById(R.id.lin_next);
		lin_next.setOnClickListener(this);
		
		ed_jine = (EditText)findViewById(R.id.ed_jine);
		edName = (EditText)findViewById(R.id.edName);
		edAddress = (EditText)findViewById(R.id.edAddress);
		edTel = (EditText)findViewById(R.id.edTel);
		
		tv_agree = (TextView)findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		cbSaveUser = (CheckBox)findViewById(R.id.cbSaveUser);
		cbSaveUser.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_next:
			// Every field check sits inside this branch, so nothing is checked until the box is
			// ticked.
			if(cbSaveUser.isChecked()){
				// Each field is re-read and trimmed here, so input made only of spaces counts as
				// empty.
				if(ed_jine.getText().toString().trim().length() != 0 && edName.getText().toString().trim().length() != 0 && edAddress.getText().toString().trim().length() != 0 && edTel.getText().toString().trim().length() != 0){
					int jine;
					try{
						// Parsing as an int here rejects text such as "5.5" or "abc" before the
						// money string below is built from the same text.
						jine = Integer.valueOf(ed_jine.getText().toString().trim());
					}catch(NumberFormatException e){
						UiCommon.INSTANCE.showTip("该数值在5-500范围之间,请重新填写", "");
						return;
					}
					// Both bounds are inclusive: 5 and 500 pass, while 4 and 501 show the range
					// tip.
					if(jine > 500 || jine < 5){
						UiCommon.INSTANCE.showTip("该数值在5-500范围之间,请重新填写", "");
						return;
					}
					// Only the trimmed length is compared, so the number must be exactly 11
					// characters.
					if(edTel.getText().toString().trim().length() != 11){
						UiCommon.INSTANCE.showTip("请正确填写手机号码", "");
						return;
					}
					info.setName(edName.getText().toString().trim());
					info.setAddress(edAddress.getText().toString().trim());

					// the entered value counts in hundreds, e.g. 5 becomes 500.00
					float money = new BigDecimal(Float.parseFloat(ed_jine.getText().toString().trim()+"00.00")).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					// The fee is half a percent of money: 500.00 gives 5*500/1000 = 2.5, and the
					// largest amount, 50000.00, gives 250.0.
					float fee = 5f*money/1000f;
					info.setMoney(money);
					info.setFee(fee);
					info.setTel(edTel.getText().toString().trim());
					
					Bundle aBundle = new Bundle();
					// Yufuka_1_Activity reads its intent extra under this same "cardinfo" key.
					aBundle.putSerializable("cardinfo",info);
					UiCommon.INSTANCE.showActivity(69, aBundle);
				}else{
					UiCommon.INSTANCE.showTip("请正确填写未填项", "");
				}
			}else{
				UiCommon.INSTANCE.showTip("请先同意该条款再提交", "");
				return;
			}
			break;
		case R.id.tv_agree:
			UiCommon.INSTANCE.showActivity(70, null);
			break;
		}
	}
}
