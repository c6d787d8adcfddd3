/*
 * Collects a phone number and one of two top-up amounts before passing them on to order creation.
 * Typing is watched: once the number reaches 11 characters, NetAttribution requests its region
 * from the lookup address and stores the region and operator on the shared PhoneCardInfo, while
 * any other length clears the region. The two amount panels switch the highlighted style and load
 * the amount from string resources. Submit needs the agreement box ticked, an 11-character number
 * and a found region. It then either goes to device selection when no device type is set, or sends
 * the filled PhoneCardInfo to ChargeTelOrderActivity.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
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
import com.brineren.beans.PhoneCardInfo;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class ChargeTelActivity extends ExActivity implements TextWatcher {
	@BindView(id = R.id.ed_telnumber)
	private EditText ed_telnumber;
	@BindView(id = R.id.tvGet)
	private TextView tvGet;
	@BindView(id = R.id.btnSubmit, click = true)
	private TextView btnSubmit;
	@BindView(id = R.id.cbSaveUser, click = true)
	private CheckBox cbSaveUser;
	// 手机信息
	private PhoneCardInfo info;
	// 归属地查询地址
	private String checkString = "";
	@BindView(id = R.id.btn_back, click = true)
	private ImageView btn_back;
	private String title;
	private String user_id;
	@BindView(id = R.id.lin_left, click = true)
	private LinearLayout lin_left;
	@BindView(id = R.id.lin_right, click = true)
	private LinearLayout lin_right;
	@BindView(id = R.id.tv_fuhao_left)
	private TextView tv_fuhao_left;
	@BindView(id = R.id.tv_fuhao_right)
	private TextView tv_fuhao_right;
	@BindView(id = R.id.tv_jiage_left)
	private TextView tv_jiage_left;
	@BindView(id = R.id.tv_jiage_right)
	private TextView tv_jiage_right;
	@BindView(click = true, id = R.id.tv_agree)
	private TextView tv_agree;

	/**
	 * Which of the two amount panels is selected; LEFT loads amount_1 and RIGHT loads amount_2.
	 */
	public enum TypeMode {
		LEFT, RIGHT;
	}

	TypeMode typeMode;
	/**
	 * Top-up value parsed from a string resource with Integer.valueOf, so the resource must hold a
	 * plain integer or a NumberFormatException is thrown.
	 */
	private int amount;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A lookup starts each time the text becomes exactly 11 characters; checkString is the
		// base attribution address followed by the typed digits.
		if (s.length() == 11) {
			checkString = StaticPath.attributionUrl + s;
			new NetAttribution(aty, false).execute();
		} else {
			// For any other length the previous region is dropped, so submit refuses the number
			// until a new lookup succeeds.
			if (info.getAttribution() != null) {
				info.setAttribution(null);
			}
			tvGet.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.charge_tel);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// LEFT is the default selection, matching amount_1 loaded just below.
		typeMode = TypeMode.LEFT;
		
		// info must exist before the text listener is added, since onTextChanged reads it.
		info = new PhoneCardInfo();
		amount = Integer.valueOf(getResources().getString(R.string.amount_1));
		info.setAmount(amount);
		
		ed_telnumber.addTextChangedListener(this);
		Intent intent = getIntent();
		// Missing extras are replaced by an empty Bundle, which leaves user_id and title null.
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (bundle.containsKey("user_id")) {
			user_id = bundle.getString("user_id");
		}
		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		setTitle(title);
	}

	/**
	 * 切换面值的选择类型
	 * */
	private void changeAmountType(TypeMode tm) {
		// LEFT fills the left panel with the accent colour and white text and outlines the right
		// one; RIGHT does the reverse; any other value, such as null, falls back to the LEFT look.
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
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);
		} else {
			lin_left.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);
			lin_right.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交充值订单
		case R.id.btnSubmit:
			// With the agreement box unticked, submit only greys out the button and does nothing
			// else.
			if (cbSaveUser.isChecked()) {
				if (ed_telnumber.getText() == null || ed_telnumber.getText().toString().length() != 11) {
					showToast("请正确填写手机号码");
					break;
				}
				if (info.getAttribution() == null) {
					showToast("请正确填写手机号码");
					break;
				}

				// A DEV_TYPE of -1 sends the user to device selection with user_id instead of to
				// the order screen.
				if (StaticPath.DEV_TYPE == -1) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", user_id);
					skipActivity(aty, Selector_Dev_Activity.class, bundle);
					break;
				} else {
					// The number is copied onto info only here, after validation, and info is
					// passed whole as a Serializable under the key money.
					info.setTelNumber(ed_telnumber.getText().toString());
					Bundle aBundle = new Bundle();
					aBundle.putSerializable("money", info);
					showActivity(aty, ChargeTelOrderActivity.class, aBundle);
				}
			} else {
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.tv_agree:
			showActivity(aty, AgreeTelActivity.class);
			break;
		case R.id.lin_left:
			typeMode = TypeMode.LEFT;
			changeAmountType(typeMode);
			amount = Integer.valueOf(getResources().getString(R.string.amount_1));
			info.setAmount(amount);
			break;
		case R.id.lin_right:
			typeMode = TypeMode.RIGHT;
			changeAmountType(typeMode);
			amount = Integer.valueOf(getResources().getString(R.string.amount_2));
			info.setAmount(amount);
			break;
		case R.id.cbSaveUser:
			// The button look follows the checkbox: the active drawable when ticked, grey when
			// not.
			if (cbSaveUser.isChecked()) {
				btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			} else {
				btnSubmit.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.btn_back:
			aty.finish();
			break;
		default:
			break;
		}

	}

	private class NetAttribution extends OkHttpLoading<String, String> {

		public NetAttribution(Context context, boolean isDialogActivity) {
			super(context, isDialogActivity);
		}

		@Override
		public String doInBackground(String... params) {
			return OkUtils.doPost(checkString, "");
		}

		@Override
		public void doStuffWithResult(String result) throws JSONException {
			try {
				if (result != null) {
					// The reply is split on the vertical bar; the second field is the region shown
					// to the user, and the third is one of three carrier names mapped to operator
					// type 0, 1 or 2, while any other name leaves the previous type.
					if (result.indexOf("|") > -1) {
						String[] result_1 = result.split("\\|");
						info.setAttribution(result_1[1]);
						tvGet.setText(result_1[1].toString());
						if (result_1[2].equals("移动")) {
							info.setOperateType(0);
						} else if (result_1[2].equals("联通")) {
							info.setOperateType(1);
						} else if (result_1[2].equals("电信")) {
							info.setOperateType(2);
						}
					} else {
						// A reply without a bar, a null reply or any exception during parsing all
						// clear the region and show the invalid-number message.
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
}
