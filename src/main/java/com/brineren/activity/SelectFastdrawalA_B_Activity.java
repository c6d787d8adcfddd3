/*
 * Shows two instant-arrival withdrawal options, A and B, with fee descriptions filled into string
 * templates from resources. Tapping an option opens screen 84 through UiCommon, passing "way" as
 * "10021" for A or "10022" for B.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

public class SelectFastdrawalA_B_Activity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_deta;
	private TextView tv_detb;
	private TextView tv_A;
	private TextView tv_B;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfastdrawala_b);
		setupView();
	}

	/**
	 * 实例化界面
	 */
	private void setupView() {
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("实时到账");
		tv_A = (TextView) this.findViewById(R.id.tv_A);
		tv_B = (TextView) this.findViewById(R.id.tv_B);
		tv_deta = (TextView) this.findViewById(R.id.tv_deta);
		tv_detb = (TextView) this.findViewById(R.id.tv_detb);
		tv_A.setOnClickListener(this);
		tv_B.setOnClickListener(this);
		// The argument order must match the placeholders in t0mar_A. t0mar_B takes four arguments.
		tv_deta.setText(String.format(this.getResources().getString(
				R.string.t0mar_A), this.getResources().getString(
				R.string.t0singlemoneyA), this.getResources().getString(
				R.string.t0prorateA)));
		// Both texts are built once at setup, so later resource changes show only after the screen
		// is recreated.
		tv_detb.setText(String.format(this.getResources().getString(
				R.string.t0mar_B), this.getResources().getString(
				R.string.t0singlemoneyB), this.getResources().getString(
				R.string.t0prorateB), this.getResources().getString(
				R.string.t0max_B), this.getResources().getString(
				R.string.t0ew)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// Options A and B open the same screen; only the "way" value tells them apart.
		case R.id.tv_A:
			Bundle aBundle_A = new Bundle();
			aBundle_A.putString("way", "10021");
			UiCommon.INSTANCE.showActivity(84, aBundle_A);
			break;
		case R.id.tv_B:
			Bundle aBundle_B = new Bundle();
			aBundle_B.putString("way", "10022");
			UiCommon.INSTANCE.showActivity(84, aBundle_B);
			break;
		default:
			break;
		}
	}
}
