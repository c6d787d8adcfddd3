/*
 * Gets a picture for the calling screen in two steps: ChooseWay starts the camera or the image
 * picker for a result, and GetPhoto, given that result and the same request code, turns it into
 * the path of an existing file. For the camera, the target file path is stored in private
 * SharedPreferences before launch, and cameraResult looks it up later. Album results are resolved
 * through the MediaStore DATA column, or copied into the app's picture folder when no file path is
 * behind the uri. Every file written here gets a time-stamped name in pictureDir, and an optional
 * centre-square crop runs last.
 */
package com.brineren.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brineren.listener.PhotoCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Getting a picture for the verification screens: ChooseWay opens the album (12321) or the
 * camera (12323) for a result, GetPhoto turns that result into a file path for the callback.
 */
public class GetPhotoFromAlbum {

	/**
	 * Any request code other than CAMERA is treated as an album pick, both in ChooseWay and in
	 * GetPhoto.
	 */
	public static final int ALBUM = 12321;
	public static final int CAMERA = 12323;

	private static final String PREFS = "get_photo";
	/**
	 * Holds the absolute path of the latest camera target; each camera launch overwrites it, so
	 * only the newest capture can be found.
	 */
	private static final String KEY_CAMERA_FILE = "camera_file";

	/** Starts the album (ALBUM) or the camera (CAMERA) for requestCode. */
	public static void ChooseWay(Activity activity, int requestCode) {
		Intent intent;
		if (requestCode == CAMERA) {
			File file = new File(pictureDir(activity), "IMG_" + HelpUtil.getDateFormatString(null) + ".jpg");
			// commit writes synchronously, so the path is stored before the camera activity
			// starts.
			activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(KEY_CAMERA_FILE, file.getAbsolutePath()).commit();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the intent, only a toast is shown; no result arrives, so
			// GetPhoto is not reached.
			Toast.makeText(activity, requestCode == CAMERA ? "未找到相机" : "未找到相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resolves the picture of an ALBUM or CAMERA result and hands its path to callBack.Success,
	 * or a reason to callBack.Failed. crop cuts the picture to its centre square first.
	 */
	public static void GetPhoto(Activity activity, int requestCode, Intent data, boolean crop, PhotoCallBack callBack) {
		// Stays null for an album result without data or uri, which leads to the Failed branch
		// below.
		String path = null;
		try {
			if (requestCode == CAMERA) {
				path = cameraResult(activity, data);
			} else if (data != null && data.getData() != null) {
				path = uriToPath(activity, data.getData());
			}
		} catch (Exception e) {
			// Any failure while resolving, such as I/O or a permission error, is logged and
			// treated as no picture.
			LogUtils.e("GetPhoto " + e);
			path = null;
		}
		// The path must name an existing regular file; a missing file or a directory fails too.
		if (path == null || !new File(path).isFile()) {
			if (callBack != null) {
				callBack.Failed(requestCode == CAMERA ? "拍照失败，请重试" : "未能读取所选图片");
			}
			return;
		}
		// A failed crop keeps the uncropped path instead of failing the whole request.
		if (crop) {
			String cropped = cropCenter(activity, path);
			if (cropped != null) {
				path = cropped;
			}
		}
		if (callBack != null) {
			callBack.Success(path);
		}
	}

	/**
	 * Tries in order: the stored target if it holds bytes, then a uri in the result, then a
	 * thumbnail bitmap written to disk, and otherwise null.
	 */
	private static String cameraResult(Activity activity, Intent data) throws IOException {
		String saved = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CAMERA_FILE, null);
		if (saved != null) {
			File f = new File(saved);
			// An empty or absent target file counts as no picture, so the intent data is tried
			// next.
			if (f.isFile() && f.length() > 0) {
				return saved;
			}
		}
		if (data != null) {
			// cameras that ignore EXTRA_OUTPUT answer with a uri or a small bitmap
			if (data.getData() != null) {
				return uriToPath(activity, data.getData());
			}
			Object thumb = data.getExtras() != null ? data.getExtras().get("data") : null;
			if (thumb instanceof Bitmap) {
				// The thumbnail takes the stored target name when one exists, so the empty target
				// is filled rather than a second file being added.
				File f = saved != null ? new File(saved) : new File(pictureDir(activity), "IMG_" + HelpUtil.getDateFormatString(null) + ".jpg");
				OutputStream out = new FileOutputStream(f);
				try {
					((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	private static String uriToPath(Activity activity, Uri uri) throws IOException {
		// A file uri, or one with no scheme, already carries a filesystem path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = null;
		try {
			// The DATA column may be absent or null; query errors are logged, and the code falls
			// through to copying.
			cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String p = idx >= 0 ? cursor.getString(idx) : null;
				if (p != null && new File(p).isFile()) {
					return p;
				}
			}
		} catch (RuntimeException e) {
			LogUtils.e("GetPhoto query " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// no file path behind the uri: copy the picture into the app's own folder
		InputStream in = cr.openInputStream(uri);
		// openInputStream may return null, and that becomes a null path, which GetPhoto reports as
		// a failure.
		if (in == null) {
			return null;
		}
		File f = new File(pictureDir(activity), "PICK_" + HelpUtil.getDateFormatString(null) + ".jpg");
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Only n bytes are written, because the last read usually fills part of the
				// buffer.
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return f.getAbsolutePath();
	}

	private static String cropCenter(Activity activity, String path) {
		// A null bitmap from CameraUtil.fitSizeImg2 means no crop; the caller then keeps the
		// original path.
		Bitmap src = CameraUtil.fitSizeImg2(path);
		if (src == null) {
			return null;
		}
		int side = Math.min(src.getWidth(), src.getHeight());
		// For a 3000x4000 bitmap, side is 3000 and the offsets are 0 and 500, so rows 500 to 3499
		// are kept.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		File f = new File(pictureDir(activity), "CROP_" + HelpUtil.getDateFormatString(null) + ".jpg");
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
			return f.getAbsolutePath();
		} catch (IOException e) {
			// A write failure returns null, so GetPhoto keeps the uncropped file.
			return null;
		}
	}

	private static File pictureDir(Context context) {
		File dir = null;
		try {
			// getExternalFilesDir returns null when external storage is unavailable; the internal
			// files/pictures folder is used then.
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} catch (RuntimeException e) {
			dir = null;
		}
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
