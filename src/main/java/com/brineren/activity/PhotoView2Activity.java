/*
 * Shows an example photo page whose title, image and tip come from the constructor. The public
 * no-argument constructor supplies the handheld-ID example, and subclasses pass their own three
 * values through the package-private one. onCreate applies them after inflating
 * photo_view_example.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * 手持身份证照片示例（个人照片）。PhotoView3Activity 和 ViewphotoActivity 是同一页面，只换标题、图片和提示。
 */
public class PhotoView2Activity extends ExActivity {
	private final String title;
	private final int picture, tip;

	public PhotoView2Activity() {
		this("示例：手持身份证照片", R.drawable.screens_example_handheld, R.string.scr_example_handheld_tip);
	}

	/**
	 * Android creates activities through their public no-argument constructor, so each subclass
	 * needs one that calls this.
	 */
	PhotoView2Activity(String title, int picture, int tip) {
		this.title = title;
		this.picture = picture;
		this.tip = tip;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_example);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((ImageView) findViewById(R.id.iv_example)).setImageResource(picture);
		((TextView) findViewById(R.id.tv_tip)).setText(tip);
	}
}
