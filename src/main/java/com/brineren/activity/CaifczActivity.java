package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

import java.math.BigDecimal;

/**
 * 彩富充值（第1页）：输入充值金额，转到确认页（idx 95）。
 */
public class CaifczActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title, btnSubmit;
	private EditText edPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caifcz);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("彩富充值");
		edPrice = (EditText) findViewById(R.id.edPrice);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			String price = edPrice.getText().toString().trim();
			BigDecimal money;
			try {
				money = new BigDecimal(price);
			} catch (NumberFormatException e) {
				UiCommon.INSTANCE.showTip("请输入充值金额");
				return;
			}
			if (money.compareTo(BigDecimal.ZERO) <= 0) {
				UiCommon.INSTANCE.showTip("请输入正确的充值金额");
				return;
			}
			Bundle b = new Bundle();
			b.putString("price", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
			UiCommon.INSTANCE.showActivity(UiCommon.ACTIVITY_IDX_CAIFCZ_SURE, b);
			break;
		default:
			break;
		}
	}
}
