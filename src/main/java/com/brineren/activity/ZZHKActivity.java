/*
 * Collects a card-to-card transfer: the payee card number entered twice, the payee name, an ID
 * number and an amount. Submit validates these in order only while the agreement checkbox is
 * ticked, showing a toast at the first failure. If all pass, it fills one HKInfo and opens
 * ZZHKdetailActivity with it under "card_info". Toggling the checkbox changes the submit button's
 * background, and the title comes from the "title" extra.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.HKInfo;
import com.brineren.utils.IDcheckClassUtil;

import org.kymjs.kjframe.ui.BindView;

 //转卡到卡
public class ZZHKActivity extends ExActivity {
	@BindView(id = R.id.ed_cardofnumber_1, click = true)
	private EditText ed_cardofnumber_1;
	@BindView(id = R.id.ed_cardofnumber_2, click = true)
	private EditText ed_cardofnumber_2;
	@BindView(id = R.id.ed_name, click = true)
	private EditText ed_name;
	@BindView(id = R.id.ed_tel, click = true)
	private EditText ed_tel;
	@BindView(id = R.id.ed_paymoney, click = true)
	private EditText ed_paymoney;

	@BindView(id = R.id.tv_agree, click = true)
	private TextView tv_agree;

	@BindView(id = R.id.btnSubmit, click = true)
	private TextView btnSubmit;

	@BindView(id = R.id.cbSaveUser, click = true)
	private CheckBox cbSaveUser;

	private BankCardInfo bcInfo;
	/**
	 * Created once in initWidget and reused on every submit, so values from an earlier failed
	 * attempt remain until overwritten.
	 */
	private HKInfo info;
	private String title;

	@BindView(id = R.id.tv_select, click = true)
	private TextView tv_select;
	@BindView(id = R.id.ed_outname, click = true)
	private EditText ed_outname;
	@BindView(id = R.id.lin_btnshuakaquhao, click = true)
	private LinearLayout lin_btnshuakaquhao;

	@BindView(id = R.id.edID, click = true)
	private EditText edID;

	@BindView(id = R.id.btn_back, click = true)
	private ImageView btn_back;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.zzhk);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		Intent intent = getIntent();
		// An empty Bundle stands in when there are no extras; title then stays null.
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		setTitle(title);
		info = new HKInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// With the box unticked, submit does nothing and shows no message.
			if (cbSaveUser.isChecked() == true) {
				if (!ed_cardofnumber_1.getText().toString().trim().equals("")) {
					// Both card entries are compared after trimming and must match exactly.
					if (ed_cardofnumber_1.getText().toString().trim().equals(ed_cardofnumber_2.getText().toString().trim())) {
						if (!ed_name.getText().toString().trim().equals("") && !ed_paymoney.getText().toString().trim().equals("")) {
							// 转账到卡的消息
							info.setCardNumber(ed_cardofnumber_1.getText().toString().trim());
							info.setShoukname(ed_name.getText().toString().trim());
							// Length is checked on the untrimmed text, so a whitespace-only ID
							// passes here and reaches validateCard as an empty string.
							if(edID.getText().toString().length() == 0){
								showToast("请输入身份证号码");
								return;
							}
							if (!IDcheckClassUtil.validateCard(edID.getText().toString().trim())) {
								showToast("请输入正确的身份证号码");
								return;
							} else {
								info.setIdCard(edID.getText().toString().trim());
							}
							float money;
							try {
								// Non-numeric input shows the same range message as an
								// out-of-range amount.
								money = Float.valueOf(ed_paymoney.getText().toString());
							} catch (NumberFormatException e) {
								showToast("转账金额应在1到50000之间");
								return;
							}
							// Bounds are inclusive: 1 and 50000 pass, while 0.5 or 50001 are
							// rejected.
							if((money < 1 || money > 50000)){
								showToast("转账金额应在1到50000之间");
							}else{
								// Parses the same text again, so the stored amount equals money.
								info.setSwapMoney(Float.valueOf(ed_paymoney.getText().toString()));
								Bundle aBundle = new Bundle();
				        		aBundle.putSerializable("card_info", info);
				        		showActivity(aty, ZZHKdetailActivity.class,aBundle);
							}
							
							
						} else {
							showToast("请完整填写信息");
						}
					} else {
						showToast("两次输入的卡号不匹配");
					}
				} else {
					showToast("请正确填写卡号");
				}

			}
			break;
		case R.id.tv_agree:
			showActivity(aty, ZZHKRuleActivity.class);
			break;
		// The click arrives after the checkbox has toggled, so isChecked gives the new state.
		case R.id.cbSaveUser:
			// 若勾上了则按钮可以转账
			if (cbSaveUser.isChecked() == true) {
				btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			} else {
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
			default:
				break;
		}
	}

}
