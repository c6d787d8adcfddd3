package com.brineren.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brineren.R;

/**
 * 全屏预览 extra "bitmap"（Parcelable Bitmap）；点击图片关闭。
 */
public class ImageTVActivity extends ExActivity {
	private ImageView iv_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_tv);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
		if (bitmap != null) {
			iv_image.setImageBitmap(bitmap);
		}
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
