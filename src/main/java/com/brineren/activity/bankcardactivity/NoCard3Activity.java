/*
 * Lets the user type an amount, pick a payment channel and a settlement type, and see what is left
 * after that channel's fee before moving on to payment. channl (1 WeChat, 2 Alipay, 3 UnionPay,
 * per the click labels) and payType (1 or 2) are shared by every handler. pay() reads both of
 * them, plus the rate texts loaded from the local KJDB table in initData, so it must not run
 * before initData. Every text edit, channel tap and settlement switch reruns pay(). Submit checks
 * a minimum amount for the settlement type, then opens QRCodePayActivity for WeChat or Alipay, or
 * BankCardListActivity for UnionPay, each with its own bizCode.
 */
package com.brineren.activity.bankcardactivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.activity.QRCodePayActivity;
import com.brineren.beans.User;
import com.brineren.beans.explainTextList;
import com.brineren.database.Bank;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;

import java.text.DecimalFormat;
import java.util.List;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;

/** 
 * Description 无卡消费输入金额界面Activity
 */
public class NoCard3Activity extends ExActivity {
	@BindView(id = R.id.alipay_checkBtn)
	private ImageView alipay_checkBtn;
	@BindView(id = R.id.wechart_checkBtn)
	private ImageView wechart_checkBtn;
	@BindView(id = R.id.unionpay_checkBtn)
	private ImageView unionpay_checkBtn;
	@BindView(id = R.id.tv_fuhao_left)
	private TextView tv_fuhao_left;
	@BindView(id = R.id.tv_fuhao_right)
	private TextView tv_fuhao_right;
	@BindView(id = R.id.tv_jiage_left)
	private TextView tv_jiage_left;
	@BindView(id = R.id.tv_jiage_right)
	private TextView tv_jiage_right;
	@BindView(id = R.id.TV_cardNumber)
	private TextView TV_cardNumber;
	@BindView(id = R.id.TV_price)
	private TextView TV_price;
	@BindView(id = R.id.ed_price)
	private EditText ed_price;
	/**
	 * Settlement type read by pay() and by submit; it is set through changeAmountType, which
	 * initWidget calls with 2.
	 */
	private int payType = 1;
	/**
	 * Starts at 3, so UnionPay is the checked channel when the screen first draws.
	 */
	private int channl = 3;
	@BindView(id = R.id.alipay, click = true)
	private RelativeLayout alipay;
	@BindView(id = R.id.wechart, click = true)
	private RelativeLayout wechart;
	@BindView(id = R.id.unionpay, click = true)
	private RelativeLayout unionpay;
	@BindView(id=R.id.lin_left, click = true)
	private LinearLayout lin_left;
	@BindView(id=R.id.lin_right, click = true)
	private LinearLayout lin_right;
	@BindView(id = R.id.btnSubmit, click = true)
	private TextView btnSubmit;
	private User user;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_no_card3);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("输入金额");
		// user comes from initData; if loading it failed, it is null here and this line throws.
		TV_cardNumber.setText(Bank.convertString(user.getCard().getCardNumber()));
		// Selects settlement type 2 by default; this also runs pay() once, so the rate labels and
		// the net amount appear before any input.
		changeAmountType(2);
		ed_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the net amount on every keystroke, using the current channel.
				pay(channl);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private List<explainTextList> mExplainTextList;
	@Override
	public void initData() {
		super.initData();
		DataHelper dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		KJDB kjdb = KJDB.create();
		// The rate texts are read once here; pay() scans this list on every call.
		mExplainTextList = kjdb.findAll(explainTextList.class);
	}
	
	/**
	 * 切换结算类型
	 * @param type 结算类型 1.T1 2.D0
	 */
	private void changeAmountType(int type){
		payType =type;
		// pay() runs before the restyle and uses the new payType to pick which label's rate
		// applies.
		pay(channl);
		// The chosen side gets the filled background with white text and the other side gets the
		// outlined style; type 2 selects the right-hand option.
		if(type==2){
			lin_left.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);
			lin_right.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);
		}else{
			lin_left.setBackgroundResource(R.color.se_68d8b0);
			tv_fuhao_left.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			tv_jiage_left.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);
			lin_right.setBackgroundResource(R.drawable.shape_line_68d8b0_ffffff);
			tv_fuhao_right.setTextAppearance(this, R.style.TextAppear_Theme_Size18_68d8b0);
			tv_jiage_right.setTextAppearance(this, R.style.TextAppear_Theme_Size24_68d8b0);
		}
	}
	
	/**
	 *  选择支付方式并计算到账金额
	 */
	private void pay(int type) {
		Double int_price =0.0;
		if (type == 1) {
			wechart_checkBtn.setBackgroundResource(R.mipmap.radio_s);
			alipay_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			unionpay_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			// Each channel maps to a pair of typeIds (WeChat 7/8, Alipay 9/10, UnionPay 5/6): the
			// first fills the left label and the second the right, with the first three characters
			// of the stored text dropped. When no entry matches, a label keeps the text it had
			// before.
			for (int i = 0; i < mExplainTextList.size(); i++) {
				explainTextList mexplainTextList = new explainTextList();
				mexplainTextList = mExplainTextList.get(i);
				if (mexplainTextList.getTypeId() == 7) {
					tv_fuhao_left.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
				if (mexplainTextList.getTypeId() == 8) {
					tv_fuhao_right.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
			}
		} else if (type == 2) {
			wechart_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			alipay_checkBtn.setBackgroundResource(R.mipmap.radio_s);
			unionpay_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			for (int i = 0; i < mExplainTextList.size(); i++) {
				explainTextList mexplainTextList = new explainTextList();
				mexplainTextList = mExplainTextList.get(i);
				if (mexplainTextList.getTypeId() == 9) {
					tv_fuhao_left.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
				if (mexplainTextList.getTypeId() == 10) {
					tv_fuhao_right.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
			}
		} else if (type == 3) {
			wechart_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			alipay_checkBtn.setBackgroundResource(R.mipmap.radio_n);
			unionpay_checkBtn.setBackgroundResource(R.mipmap.radio_s);
			for (int i = 0; i < mExplainTextList.size(); i++) {
				explainTextList mexplainTextList = new explainTextList();
				mexplainTextList = mExplainTextList.get(i);
				if (mexplainTextList.getTypeId() == 5) {
					tv_fuhao_left.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
				if (mexplainTextList.getTypeId() == 6) {
					tv_fuhao_right.setText(mexplainTextList.getExplainTextContent().substring(3));
				}
			}
		}
		// Both labels need at least seven characters, because the parsing below reads characters 0
		// to 3 and everything from index 6 on.
		if (tv_fuhao_left.length() < 7 || tv_fuhao_right.length() < 7) return; // no rate texts stored: nothing to work out
		if (payType == 1) {
			// The left label drives settlement type 1: its first four characters are read as a
			// percentage and the text from index 6 as a whole-number fixed fee. For example, with
			// "0.38%+2" and an entry of 100, the fee is 100*0.0038+2 = 2.38 and 97.62 is shown; a
			// non-numeric slice throws NumberFormatException.
			Double intOne = Double.parseDouble(tv_fuhao_left.getText().toString().substring(0, 4)) * 0.01;
			int intTwo = Integer.parseInt(tv_fuhao_left.getText().toString().substring(6));
			// Empty input or a lone decimal point shows 0 instead of being parsed.
			if (!ed_price.getText().toString().trim().equals("") && !ed_price.getText().toString().trim().equals(".")) 
			{
				int_price =Double.parseDouble(ed_price.getText().toString());
				double priceed = int_price*intOne +intTwo;
				priceed = int_price - priceed;
				// Always two decimals with a leading zero, so 0.5 becomes 0.50; when the fee
				// exceeds the entry, the negative result is shown with a minus sign.
				DecimalFormat df = new DecimalFormat("#0.00");
				TV_price.setText(df.format(priceed));
			}
			else 
			{
				TV_price.setText("0");
			}
		}
		else 
		{
			// Any payType other than 1 uses the right label, with the same layout and arithmetic.
			Double intOne = Double.parseDouble(tv_fuhao_right.getText().toString().substring(0, 4)) * 0.01;
			int intTwo = Integer.parseInt(tv_fuhao_right.getText().toString().substring(6));
			if (!ed_price.getText().toString().trim().equals("") && !ed_price.getText().toString().trim().equals(".")) 
			{
				int_price =Double.parseDouble(ed_price.getText().toString());
				double priceed = int_price*intOne +intTwo;
				priceed = int_price - priceed;
				DecimalFormat df = new DecimalFormat("#0.00");
				TV_price.setText(df.format(priceed));
			}
			else
			{
				TV_price.setText("0");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A channel tap stores the channel before recalculating, so later edits and submit use it.
		case R.id.alipay://支付宝
			channl = 2;
			pay(2);
			break;
		case R.id.wechart://微信
			channl = 1;
			pay(1);
			break;
		case R.id.unionpay://银联钱包
			channl = 3;
			pay(3);
			break;
		case R.id.btnSubmit:
			// Settlement type 1 needs an amount above 0.1 and type 2 an amount above 10.0; the
			// bizCode sent depends on both the settlement type and the channel.
			if (payType == 1) {
				if (channl == 1) {
					String price = judgePrice(0.1);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						bundle.putString("bizCode", "30011");
						// qrCodeWhose is true for WeChat and false for Alipay; the UnionPay
						// branches do not set it.
						bundle.putBoolean("qrCodeWhose", true);
						showActivity(aty, QRCodePayActivity.class, bundle);
					}
				} else if (channl == 2) {
					String price = judgePrice(0.1);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						bundle.putString("bizCode", "20011");
						bundle.putBoolean("qrCodeWhose", false);
						showActivity(aty, QRCodePayActivity.class, bundle);
					}
				} else if (channl == 3) {
					String price = judgePrice(0.1);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						// Card payments pass 4001 here or 4002 below; 4001 is the value
						// BankCardPayActivity compares biz_code with to pick its summary prefix.
						bundle.putString("bizCode", "4001");
						showActivity(aty, BankCardListActivity.class, bundle);
					}
				}

			} else if (payType == 2) {
				if (channl == 1) {
					String price = judgePrice(10.0);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						bundle.putString("bizCode", "30012");
						bundle.putBoolean("qrCodeWhose", true);
						showActivity(aty, QRCodePayActivity.class, bundle);
					}
				} else if (channl == 2) {
					String price = judgePrice(10.0);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						bundle.putString("bizCode", "20012");
						bundle.putBoolean("qrCodeWhose", false);
						showActivity(aty, QRCodePayActivity.class, bundle);
					}
				} else if (channl == 3) {
					String price = judgePrice(10.0);
					if (!"".equals(price)) {
						Bundle bundle = new Bundle();
						bundle.putString("price", price);
						bundle.putString("bizCode", "4002");
						showActivity(aty, BankCardListActivity.class, bundle);
					}
				}
			}
			break;
		case R.id.lin_left:
			changeAmountType(1);
			break;
		case R.id.lin_right:
			changeAmountType(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断输入的金额
	 * 
	 * @param limit
	 *            输入金额的限制的临界点
	 */
	private String judgePrice(double limit) {
		// Returns the raw entered text when it is valid, otherwise an empty string, which every
		// caller treats as do nothing.
		String price = "";
		price = ed_price.getText().toString();
		if ("".equals(price) || ".".equals(price)) {
			showToast("请先输入金额");
		} else {
			double money = Double.valueOf(price);
			// The limit itself is rejected, so 10 with a limit of 10.0 fails; %s formats the
			// double, so the message reads 10.0 or 0.1. Text that is not a number makes
			// Double.valueOf throw.
			if (money <= limit) {
				showToast(String.format("单笔最低额度必须大于%s元,请重新输入", limit));
				price = "";
			}
		}
		return price;
	}
}
