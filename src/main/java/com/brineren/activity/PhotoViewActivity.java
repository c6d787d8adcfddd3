/*
 * Shows a just-taken photo, named by the "temp" extra, from the upload image folder and scales it
 * down on load. With no extra or no file, the image view stays empty.
 */
package com.brineren.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

import java.io.File;

/**
 * 查看刚拍的照片：UiCommon.DEFAULT_UPLOAD_IMG_PATH 下的 extra "temp" + ".jpg"
 * （"temp1" 身份证照片，"temp2" 个人照片）。
 */
public class PhotoViewActivity extends ExActivity {
	private ImageView img_back, iv_photo;
	private TextView tv_title;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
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
		tv_title.setText("查看照片");
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		String temp = getIntent().getStringExtra("temp");
		if (temp == null) {
			return;
		}
		// For example, temp "temp1" gives DEFAULT_UPLOAD_IMG_PATH/temp1.jpg.
		String path = UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + temp + ".jpg";
		if (new File(path).exists()) {
			// This is a two-pass decode: with inJustDecodeBounds set, the first decodeFile only
			// fills op with the image size, and computeSampleSize turns that size, -1 and the
			// pixel count 720*1280 = 921600 into inSampleSize.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			op.inSampleSize = UiCommon.INSTANCE.computeSampleSize(op, -1, 720 * 1280);
			// This must be reset, or the second decode would also return no bitmap.
			op.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, op);
			iv_photo.setImageBitmap(bitmap);
		}
	}
}
