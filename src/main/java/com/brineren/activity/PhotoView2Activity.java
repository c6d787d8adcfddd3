package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * 手持身份证照片示例（个人照片）。
 */
public class PhotoView2Activity extends ExActivity {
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
		tv_title.setText("示例：手持身份证照片");
		iv_example = (ImageView) findViewById(R.id.iv_example);
		iv_example.setImageResource(R.drawable.screens_example_handheld);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText(R.string.scr_example_handheld_tip);
	}
}
