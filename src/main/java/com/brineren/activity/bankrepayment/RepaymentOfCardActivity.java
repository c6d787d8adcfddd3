/*
 * Collects a card number typed twice, a repayment amount and an 11-character phone number, and
 * forwards them to a follow-up screen once cbSaveUser is ticked. onClick checks the fields in a
 * fixed order and stops at the first failing check with a tip. When every check passes, it passes
 * the card to DatabaseImpl.addxyk and sends money, cardnumber and telnumber in a Bundle. Two
 * screens opened for a result can fill both card fields: the one behind lin_btnshuakaquhao returns
 * a BankCardInfo, and the saved-card list returns a BankCard. That BankCard is kept in card, so
 * the next submit and the next list launch reuse it.
 */
package com.brineren.activity.bankrepayment;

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
import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.UiCommon;

public class RepaymentOfCardActivity extends ExActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private ImageView img_back;

	private EditText ed_cardofnumber_1;
	private EditText ed_cardofnumber_2;
	private LinearLayout lin_btnshuakaquhao;
	private EditText ed_paymoney;
	private EditText ed_tel;
	private CheckBox cbSaveUser;
	private TextView tv_agree;
	private TextView tv_select;
	private TextView btnSubmit;
	/**
	 * Parsed again on every submit and reset to 0 first, so an earlier amount never carries over.
	 */
	private float money;
	private DatabaseImpl impl;
	/**
	 * Either the card picked from the saved list or one created on the first passing submit; its
	 * number is overwritten from the first card field before each addxyk call.
	 */
	private BankCard card;
	/**
	 * Result of the request-274 screen, used only to fill both card fields.
	 */
	private BankCardInfo bcInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repaymentofcard);
		setupView();
		impl = new DatabaseImpl(this);
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.repaymentofcard));

		ed_cardofnumber_1 = (EditText) findViewById(R.id.ed_cardofnumber_1);
		ed_cardofnumber_2 = (EditText) findViewById(R.id.ed_cardofnumber_2);
		ed_paymoney = (EditText) findViewById(R.id.ed_paymoney);

		cbSaveUser = (CheckBox) findViewById(R.id.cbSaveUser);
		cbSaveUser.setOnClickListener(this);

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		lin_btnshuakaquhao = (LinearLayout) findViewById(R.id.lin_btnshuakaquhao);
		lin_btnshuakaquhao.setOnClickListener(this);

		ed_tel = (EditText) findViewById(R.id.ed_tel);

		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);

		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.btnSubmit:
			// Submit does nothing while the box is unticked; the cbSaveUser case below switches
			// the button background to match.
			if (cbSaveUser.isChecked()) {
				money = 0;
				if (!ed_paymoney.getText().toString().trim().equals("")) {
					// An empty or unreadable amount field leaves money at 0.
					try {
						money = Float.valueOf(ed_paymoney.getText().toString()
								.trim());
					} catch (NumberFormatException e) {
						money = 0;
					}
				}
				// Checks run in order: both card fields filled, both equal after trimming, phone
				// filled, phone exactly 11 characters, then amount above 0. For example, "1234"
				// and "1234 " pass the equality check because both are trimmed.
				if (ed_cardofnumber_1.getText().toString().trim().equals("")
						|| ed_cardofnumber_2.getText().toString().trim()
								.equals("")) {

					UiCommon.INSTANCE.showTip("请完整填写卡号", "");
					return;
				}
				if (!ed_cardofnumber_1.getText().toString().trim()
						.equals(ed_cardofnumber_2.getText().toString().trim())) {
					UiCommon.INSTANCE.showTip("卡号输入不正确", "");
					return;
				}
				if (ed_tel.getText().toString().trim().equals("")) {
					UiCommon.INSTANCE.showTip("请填写手机号码", "");
					return;

				}
				// Only the length is checked, so any 11 characters pass, digits or not.
				if (ed_tel.getText().toString().trim().length() != 11) {

					UiCommon.INSTANCE.showTip("手机号码格式不正确", "");
					return;
				}

				// Zero and negative amounts also end here, so the amount tip appears only after
				// the card and phone checks have passed, even though the amount was parsed first.
				if (money > 0) {
					Bundle aBundle = new Bundle();
					aBundle.putFloat("money", money);
					// The second field is sent; after trimming it equals the first, because of the
					// check above.
					aBundle.putString("cardnumber", ed_cardofnumber_2.getText()
							.toString().trim());
					aBundle.putString("telnumber", ed_tel.getText().toString()
							.trim());
					if (card == null) {
						card = new BankCard();
					}
					// The stored number is the untrimmed text of the first field, while the Bundle
					// carries the trimmed second field.
					card.setCardNumber(ed_cardofnumber_1.getText().toString());
					// The card is saved on every passing submit, before the next screen opens.
					impl.addxyk(card);

					UiCommon.INSTANCE.showActivity(32, aBundle);
				} else {

					UiCommon.INSTANCE.showTip("请填写还款金额", "");
					return;
				}
			}

			break;
		case R.id.lin_btnshuakaquhao:
			// The type 2 extra goes to the screen opened under request code 274, whose reply is
			// handled in onActivityResult.
			Bundle aBundle = new Bundle();
			aBundle.putInt("type", 2);
			UiCommon.INSTANCE.showActivityForResult(24, aBundle, 274);
			break;
		case R.id.cbSaveUser:
			if (cbSaveUser.isChecked()) {
				btnSubmit
						.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			} else {
				btnSubmit
						.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.tv_agree:
			UiCommon.INSTANCE.showActivity(61, null);
			break;
		case R.id.tv_select:
			Bundle aBundle1 = new Bundle();
			// A card already chosen or saved is passed as xyk so the list can flag it as selected.
			if (card != null) {
				aBundle1.putSerializable("xyk", card);
			}
			UiCommon.INSTANCE.showActivityForResult(59, aBundle1, 819);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches accept only resultCode 273; any other result leaves the card fields
		// unchanged.
		if (requestCode == 274) {
			if (resultCode == 273) {
				bcInfo = (BankCardInfo) data.getSerializableExtra("cardinfo");
				if (bcInfo != null){
					// Both fields get the same masked PAN, so the equality check on submit passes
					// without retyping.
					ed_cardofnumber_1.setText(bcInfo.getMaskedPAN().toString());
					ed_cardofnumber_2.setText(bcInfo.getMaskedPAN().toString());
				}
			}
		} else if (requestCode == 819) {
			if (resultCode == 273) {
				// Keeping the returned object means the next submit updates this card and the next
				// list launch flags it.
				card = (BankCard) data.getSerializableExtra("xyk");
				ed_cardofnumber_1.setText(card.getCardNumber());
				ed_cardofnumber_2.setText(card.getCardNumber());
			}
		}
	}

}
