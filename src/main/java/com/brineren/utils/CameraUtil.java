package com.brineren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Pictures for the verification uploads: a downscaled preview and the compressed upload bytes.
 */
public class CameraUtil {

	/** Longest side of the preview / upload picture. */
	private static final int MAX_SIDE = 1024;
	/** Upload size the JPEG quality is lowered towards. */
	private static final int MAX_BYTES = 300 * 1024;

	/** The picture at path, scaled down to at most 1024 pixels a side; null when there is none. */
	public static Bitmap fitSizeImg2(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * JPEG bytes to upload. picType 12323 (camera) turns the shot upright from its EXIF
	 * orientation; 12321 (album) sends the picture as it is. Without a bitmap it is read from path.
	 */
	public static byte[] BitmapToByte(Bitmap bitmap, String path, int picType) {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = fitSizeImg2(path);
			if (bitmap == null) {
				return new byte[0];
			}
		}
		if (picType == GetPhotoFromAlbum.CAMERA && path != null) {
			int degree = readPictureDegree(path);
			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		}
		int quality = 90;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 30) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
