package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brineren.R;

/**
 * 更多更快站：尚未开放的功能的占位页。标题取自 extra "title"（如"电影票"）。
 */
public class ConstructionActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_construction);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("title");
		if (title == null || title.length() == 0) {
			title = "更多更快站";
		}
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
}
