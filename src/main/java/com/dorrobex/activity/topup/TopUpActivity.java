/*
 * Reads an amount and a rate channel, "A" or "B", and on submit returns both to the caller as
 * result extras. GetFl keeps the choice and its label in step.
 */
package com.dorrobex.activity.topup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.dorrobex.util.DialogUtil;

import java.math.BigDecimal;

/**
 * 充值：输入金额、选择费率通道（DialogUtil 的 A/B 选择框回调 GetFl），
 * 确定后把 "amount" 和 "fl" 交回启动它的一方。
 */
public class TopUpActivity extends Activity implements View.OnClickListener {
	private static final String FL_A = "通道A";
	private static final String FL_B = "通道B";
	private EditText et_money;
	private TextView tv_fl;
	private String fl = "A";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up);
		((TextView) findViewById(R.id.tv_title)).setText("充值");
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_fl = (TextView) findViewById(R.id.tv_fl);
		tv_fl.setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		// Fills the rate label before any choice is made.
		GetFl(fl);
	}

	/** 费率选择框的结果："A" 或 "B" */
	public void GetFl(String choice) {
		// Any choice other than "B", null included, becomes "A".
		fl = "B".equals(choice) ? "B" : "A";
		tv_fl.setText("费率：" + ("B".equals(fl) ? FL_B : FL_A));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_fl:
			DialogUtil.createFlChoiceDialog(this, null, FL_A, FL_B);
			break;
		case R.id.btnSubmit:
			BigDecimal money;
			try {
				// Rounds to cents, so "12.345" becomes 12.35. Empty or non-numeric input throws
				// and is treated as zero.
				money = new BigDecimal(et_money.getText().toString().trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
			} catch (NumberFormatException e) {
				money = BigDecimal.ZERO;
			}
			// Zero and negative amounts are refused with a toast, and the screen stays open.
			if (money.compareTo(BigDecimal.ZERO) <= 0) {
				Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			// Sent as a plain two-decimal string, so an input of "1e2" is sent as "100.00".
			data.putExtra("amount", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
			data.putExtra("fl", fl);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
