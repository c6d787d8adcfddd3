/*
 * Amount entry screen for collecting a payment. The typed amount is checked against a minimum that
 * depends on the chosen channel, then passed with a business code to the next screen. WeChat and
 * Alipay entries open QRCodePayActivity with a flag telling the two apart, while UnionPay entries
 * open BankCardListActivity. T0 entries need more than 10 and T1 entries more than 0.1.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brineren.R;
import com.brineren.activity.bankcardactivity.BankCardListActivity;
import com.brineren.beans.User;
import com.brineren.utils.NumInputFilter;

import org.kymjs.kjframe.ui.BindView;

public class QRCodeActivity extends ExActivity {
	@BindView(id = R.id.gathering)
	private EditText gathering;
	@BindView(id = R.id.wechartT0,click = true)
	private RelativeLayout wechartT0;
	@BindView(id = R.id.wechartT1,click = true)
	private RelativeLayout wechartT1;
	@BindView(id = R.id.alipayT0,click = true)
	private RelativeLayout alipayT0;
	@BindView(id = R.id.alipayT1,click = true)
	private RelativeLayout alipayT1;
	@BindView(id = R.id.unionpayT0,click = true)
	private RelativeLayout unionpayT0;
	@BindView(id = R.id.unionpayT1,click = true)
	private RelativeLayout unionpayT1;

	private User user = null;
	/**
	 * Number of decimal places the amount filter allows.
	 */
	private final int TWODECIMALS = 2;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_qrcode);
		setWindows();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("输入金额");
		// Installing exactly one filter is what lets the next line cast getFilters()[0] back to
		// NumInputFilter.
		gathering.setFilters(new InputFilter[]{new NumInputFilter()});  //设置只能输入2位小数
		((NumInputFilter)gathering.getFilters()[0]).setDecimalsLen(TWODECIMALS);

		//设置editext属性
		SpannableString ss = new SpannableString("请输入收款金额");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(19,true);//第一个参数是字体大小，第二个参数默认为false  false 是以像素为单位，true是以sp位单位
		// The span covers the whole hint, so every character gets the 19sp size.
		ss.setSpan(ass, 0, ss.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		gathering.setHint(new SpannedString (ss));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		String price;
		switch (view.getId()){
			case R.id.wechartT0:
				//判断金额是否合格,若合格，进行跳转。
				price = judgePrice(10);
				// An empty string from judgePrice means blank or rejected input, and judgePrice
				// has already shown the toast.
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","30012"); //微信T0支付
					// true here and false on the Alipay entries is how QRCodePayActivity tells the
					// two wallets apart.
					bundle.putBoolean("qrCodeWhose",true);
					showActivity(aty,QRCodePayActivity.class,bundle);
				}
				break;
			case R.id.wechartT1:
				price = judgePrice(0.1);
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","30011"); //微信T1支付
					bundle.putBoolean("qrCodeWhose",true);
					showActivity(aty,QRCodePayActivity.class,bundle);
				}
				break;
			case R.id.alipayT0:
				price = judgePrice(10);
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","20012"); //支付宝T0支付
					bundle.putBoolean("qrCodeWhose",false);
					showActivity(aty,QRCodePayActivity.class,bundle);
				}
				break;
			case R.id.alipayT1:
				price = judgePrice(0.1);
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","20011"); //支付宝T1支付
					bundle.putBoolean("qrCodeWhose",false);
					showActivity(aty,QRCodePayActivity.class,bundle);
				}
				break;
			case R.id.unionpayT0:
				price = judgePrice(10);
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","4002"); //银联T0支付
					// UnionPay entries carry no qrCodeWhose flag and go to card selection instead
					// of a QR screen.
					showActivity(aty,BankCardListActivity.class,bundle);
				}
				break;
			case R.id.unionpayT1:
				price = judgePrice(0.1);
				if(!"".equals(price)){
					Bundle bundle = new Bundle();
					bundle.putString("price",price);
					bundle.putString("bizCode","4001"); //银联T1支付
					showActivity(aty,BankCardListActivity.class,bundle);
				}
				break;
		}
	}

	/*
	* 判断金额
	* */
	private String judgePrice(double limitedAmount){
		// The raw text is returned unchanged on success, so the next screen gets exactly what was
		// typed.
		final String price = gathering.getText().toString();
		// Blank input falls through to return this same empty string, which callers treat as
		// rejection.
		if("".equals(price)){
			showToast("请先输入金额");
		}else {
			double realPrice = Double.valueOf(price);
			double minPrice = limitedAmount;
			// The minimum itself is rejected: with a limit of 10, "10" fails and "10.01" passes;
			// "%s" prints the limit as 10.0.
			if(realPrice <= minPrice){
				showToast(String.format("单笔最低额度必须大于%s元,请重新输入",minPrice));
				return "";
			}
		}
		return price;
	}
}
