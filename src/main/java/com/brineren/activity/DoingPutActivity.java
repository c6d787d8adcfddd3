package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * 交易中：交易已提交、结果未定时的状态页。
 */
public class DoingPutActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title, btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doing_put);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("交易中");
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.btnSubmit:
			finish();
			break;
		default:
			break;
		}
	}
}
