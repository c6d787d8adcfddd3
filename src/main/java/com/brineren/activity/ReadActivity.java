/*
 * Shows a read-only agreement page whose title comes from the "title" extra; the back arrow closes
 * it.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * 使用协议（只读）。标题取自 extra "title"（注册页传入 app_name+"使用协议"）。
 */
public class ReadActivity extends ExActivity {
	private ImageView img_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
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
		String title = getIntent().getStringExtra("title");
		// An empty extra counts as missing, so the header falls back to the app name plus 使用协议
		// rather than showing blank.
		if (title == null || title.length() == 0) {
			title = getString(R.string.app_name) + "使用协议";
		}
		tv_title.setText(title);
	}
}
