package com.brineren.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the upload to storage (OssUtils).
 */
public class Bimp {

	/** The picture at path scaled down as CameraUtil.fitSizeImg2 does; throws when there is none. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap = CameraUtil.fitSizeImg2(path);
		if (bitmap == null) {
			throw new IOException("no picture at " + path);
		}
		return bitmap;
	}

	/** JPEG bytes of bm. */
	public static byte[] bmp2bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}
}
