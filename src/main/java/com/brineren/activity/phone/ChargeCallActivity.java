/*
 * Collects a phone number and one of two top-up amounts, then passes a PhoneCardInfo to the next
 * screen. Each amount tile sets the amount from a string resource, and changeAmountType restyles
 * both tiles to mark the choice. While the number is typed, onTextChanged starts NetAttribution
 * whenever the text reaches 11 characters. The reply fills in the attribution and operator type on
 * info, and any other length clears them. Submit goes on only when the agreement box is checked,
 * the number has 11 characters and an attribution was found, so info carries the amount, number,
 * attribution and, when recognised, the operator type.
 */
package com.brineren.activity.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.GenApiHashUrl;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.utils.Constants;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;

public class ChargeCallActivity extends ExActivity implements View.OnClickListener, TextWatcher {
	private ImageView img_back;
	private TextView tv_title;
	private TextView btnSubmit;
	private CheckBox cbSaveUser;
	private EditText ed_telnumber;
	private TextView tvGet;
	private LinearLayout lin_left, lin_right;
	private TextView tv_jiage_left, tv_fuhao_left, tv_jiage_right, tv_fuhao_right;
	private TextView tv_agree;
	
	/**
	 * Amount of the selected tile, parsed from amount_1 or amount_2; a non-numeric resource string
	 * would throw NumberFormatException.
	 */
	private int amount;
	/**
	 * Order data built up across the screen: the amount from the tiles, attribution and operator
	 * type from NetAttribution, and the number on submit.
	 */
	private PhoneCardInfo info;
	private CustomProgressDialog mProgressDialog;
	
	/**
	 * Currently selected tile; only LEFT and RIGHT are ever assigned.
	 */
	TypeMode typeMode ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargecall);
		setupView();
		// LEFT is the default, matching the amount_1 value set just below.
		typeMode= TypeMode.LEFT;
		changeAmountType(typeMode);
		info = new PhoneCardInfo();
		amount = Integer.valueOf(getResources().getString(R.string.amount_1));
		info.setAmount(amount);
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.chargercall));

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		lin_left = (LinearLayout) findViewById(R.id.lin_left);
		lin_right = (LinearLayout) findViewById(R.id.lin_right);
		ed_telnumber = (EditText) findViewById(R.id.ed_telnumber);
		cbSaveUser = (CheckBox) findViewById(R.id.cbSaveUser);
		tvGet = (TextView) findViewById(R.id.tvGet);
		cbSaveUser.setOnClickListener(this);
		lin_left.setOnClickListener(this);
		lin_right.setOnClickListener(this);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		ed_telnumber.addTextChangedListener(this);
		tv_agree.setOnClickListener(this);
		
		tv_fuhao_left = (TextView) findViewById(R.id.tv_fuhao_left);
		tv_jiage_left = (TextView) findViewById(R.id.tv_jiage_left);
		tv_fuhao_right = (TextView) findViewById(R.id.tv_fuhao_right);
		tv_jiage_right= (TextView) findViewById(R.id.tv_jiage_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btnSubmit:
			// The checkbox acts as agreement; when it is unchecked, submit only greys the button.
			if (cbSaveUser.isChecked()) {
				// Only the length is checked here; whether the number is real is decided by the
				// attribution lookup tested next.
				if (ed_telnumber.getText() == null||ed_telnumber.getText().toString().length()!=11) {
					UiCommon.INSTANCE.showTip(
							"请正确填写手机号码",
							"");
					break;
				}
				// Attribution is null while no lookup has succeeded for the current 11 characters,
				// including while a lookup is still running.
				if (info.getAttribution() == null) {
					UiCommon.INSTANCE.showTip("请正确填写手机号码",
							"");
					break;
				}
				info.setTelNumber(ed_telnumber.getText().toString());
				Bundle aBundle=new Bundle();
				aBundle.putSerializable("money",info);
				// info is passed under "money", the key the order screen reads.
				UiCommon.INSTANCE.showActivity(2, aBundle);
			} else {
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.cbSaveUser:
			// The button background follows the checkbox: the enabled drawable when checked, c_a8
			// otherwise.
			if(cbSaveUser.isChecked()){
				btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			}else{
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.tv_agree:
			//跳转到充值协议
			UiCommon.INSTANCE.showActivity(60, null);
			break;
		case R.id.lin_left:
			typeMode= TypeMode.LEFT;
			changeAmountType(typeMode);
			amount = Integer.valueOf(getResources().getString(R.string.amount_1));
			info.setAmount(amount);
			break;
		case R.id.lin_right:
			typeMode= TypeMode.RIGHT;
			changeAmountType(typeMode);
			amount = Integer.valueOf(getResources().getString(R.string.amount_2));
			info.setAmount(amount);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the chosen tile with se_68d8b0 and white text, and gives the other tile an outlined
	 * background with se_68d8b0 text. Any value other than RIGHT, including null, is styled as
	 * LEFT.
	 */
	private void changeAmountType(TypeMode tm) {

		if (tm == TypeMode.LEFT) {
			lin_left.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);

			lin_right.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);
		} else if (tm == TypeMode.RIGHT) {
			lin_left.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);

			lin_right.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_right.setTextAppearance( this, R.style.TextAppear_Theme_Size24_c_ffffff);
		}else{
			lin_left.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);

			lin_right.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 // Every change that leaves exactly 11 characters starts a new lookup, for example typing
		 // the eleventh digit or replacing one digit in a full number.
		 if(s.length()==11){
			 new NetAttribution().execute(Constants.attributionUrl + s);
		 }else{
			 // Any other length drops the previous attribution, so submit cannot reuse it for a
			 // different number.
			 if(info.getAttribution()!=null){
				 info.setAttribution(null);
			 }
			 tvGet.setText("");
		 }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	private class NetAttribution extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same dialog field as the other tasks; it cannot be cancelled while the lookup runs.
			mProgressDialog = new CustomProgressDialog(ChargeCallActivity.this, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the full lookup URL built in onTextChanged.
			return GenApiHashUrl.getInstance().Http_getPhoneInfo(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			String[] result_1;
			try {
				if (result != null) {
					// The reply is pipe-separated, and split takes a regex, so the bar is escaped.
					// For "a|b|c", result_1[1] is "b", which is shown and stored as the
					// attribution. result_1[2] is "c", which is matched against three operator
					// names for type 0, 1 or 2; an unmatched name leaves the type unchanged.
					if (result.indexOf("|") > -1) {
						result_1 = result.split("\\|");
						info.setAttribution(result_1[1]);
						tvGet.setText(result_1[1].toString());
						if (result_1[2].equals("移动")) {
							// 移动
							info.setOperateType(0);
						} else if (result_1[2].equals("联通")) {
							// 联通
							info.setOperateType(1);
						} else if (result_1[2].equals("电信")) {
							// 电信
							info.setOperateType(2);
						}
					} else {
						info.setAttribution(null);
						tvGet.setText("号码不正确");
					}

				} else {
					info.setAttribution(null);
					tvGet.setText("号码不正确");
				}

			} catch (Exception e) {
				info.setAttribution(null);
				tvGet.setText("号码不正确");

			}
		}
	}

	/**
	 * Tile selection: LEFT maps to amount_1 and RIGHT to amount_2.
	 */
	public enum TypeMode {
		LEFT, RIGHT
	}
}
