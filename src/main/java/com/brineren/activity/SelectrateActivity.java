/*
 * Shows two rate options, A and B, whose descriptions depend on the integer resource
 * AccountRecharge2Activity_singlemoneyA_B. Tapping A opens screen 77 with "type" 0. Tapping B
 * shows a coming-soon dialog when SelectrateActivity_one is "true", and otherwise opens screen 77
 * with "type" 1.
 */
package com.brineren.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

public class SelectrateActivity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_rateA;
	private TextView tv_rateB;
	private String prorateA;
	private String prorateB;
	private String promaxB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectrate);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(this.getResources().getString(R.string.rate));
		tv_rateA = (TextView) this.findViewById(R.id.tv_rateA);
		tv_rateB = (TextView) this.findViewById(R.id.tv_rateB);
		// Rates and B's maximum are read once so all three formatting branches can share them.
		prorateA = this.getResources().getString(R.string.prorate);
		prorateB = this.getResources().getString(R.string.prorateB);
		promaxB = this.getResources().getString(R.string.promaxB);
		// Mode 1 uses separate amounts for A and B; mode 2 passes only the amounts; any other
		// value uses one shared amount. parseInt throws if the resource is not an integer.
		if (Integer.parseInt(this.getResources().getString(
				R.string.AccountRecharge2Activity_singlemoneyA_B)) == 1) {
			tv_rateA.setText(String.format(this.getResources().getString(
					R.string.mar_A), this.getResources().getString(
					R.string.singlemoneyA), prorateA));
			tv_rateB.setText(String.format(this.getResources().getString(
					R.string.mar_B), this.getResources().getString(
					R.string.singlemoneyB), prorateB, promaxB));
		} else if (Integer.parseInt(this.getResources().getString(
				R.string.AccountRecharge2Activity_singlemoneyA_B)) == 2) {
			// In mode 2 the rates and B's maximum are not passed to the templates.
			tv_rateA.setText(String.format(this.getResources().getString(
					R.string.mar_A), this.getResources().getString(
					R.string.singlemoneyA)));
			tv_rateB.setText(String.format(this.getResources().getString(
					R.string.mar_B), this.getResources().getString(
					R.string.singlemoneyB)));
		} else {
			// A and B share the singlemoney amount here but keep their own rates.
			tv_rateA.setText(String.format(this.getResources().getString(
					R.string.mar_A), this.getResources().getString(
					R.string.singlemoney), prorateA));
			tv_rateB.setText(String.format(this.getResources().getString(
					R.string.mar_B), this.getResources().getString(
					R.string.singlemoney), prorateB, promaxB));
		}
		LinearLayout lin_a = (LinearLayout) this.findViewById(R.id.lin_a);
		LinearLayout lin_b = (LinearLayout) this.findViewById(R.id.lin_b);
		lin_a.setOnClickListener(this);
		lin_b.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_a:
			Bundle aBundle_A = new Bundle();
			aBundle_A.putInt("type", 0);
			UiCommon.INSTANCE.showActivity(77, aBundle_A);
			break;
		case R.id.lin_b:
			// Boolean.valueOf is true only for "true", ignoring case; any other value opens the
			// rate screen.
			if (Boolean.valueOf(this.getResources().getString(
					R.string.SelectrateActivity_one))) {
				showTip();
			} else {
				Bundle aBundle_B = new Bundle();
				aBundle_B.putInt("type", 1);
				UiCommon.INSTANCE.showActivity(77, aBundle_B);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示未开通提示
	 */
	private void showTip() {
		// The single button has a null listener, so tapping it just closes the dialog.
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("此功能即将开通")
				.setNegativeButton("知道了", null).show();
	}
}
