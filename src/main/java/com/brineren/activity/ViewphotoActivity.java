package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * 头像照片示例（信用卡认证）。
 */
public class ViewphotoActivity extends ExActivity {
	private ImageView img_back, iv_example;
	private TextView tv_title, tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_example);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("示例：头像照片");
		iv_example = (ImageView) findViewById(R.id.iv_example);
		iv_example.setImageResource(R.drawable.screens_example_head);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText(R.string.scr_example_head_tip);
	}
}
