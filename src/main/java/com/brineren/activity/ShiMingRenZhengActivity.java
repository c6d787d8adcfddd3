/*
 * Collects two photos for identity verification, shows them, and uploads them Base64-encoded. Each
 * photo button opens SelectPicPopupWindowActivity (request 22013 for the ID photo, 22012 for the
 * self photo), whose "buttonCode" result leads to a camera capture, a preview or another photo
 * screen. Camera results (101 writes temp1.jpg, 102 writes temp2.jpg) are decoded at reduced size,
 * re-encoded as JPEG into imgeBuf1/imgeBuf2, and shown. The tag on btnSubmit is the screen's
 * state: 0 means photos are still missing, 1 means both are ready and a click uploads them, 2
 * means they were submitted and a click closes the screen. The back button, the Back key and the
 * tag-2 submit click delete the temp files when temp1.jpg exists.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.General;
import com.brineren.utils.BASE64;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class ShiMingRenZhengActivity extends ExActivity {

	/**
	 * Created lazily in initTask.doInBackground on the first upload and reused by later uploads
	 * from this screen.
	 */
	private Get2Api server;

	private ImageView btnLeft;
	private TextView tvName, tvPhone;
	private TextView tvIdPic, tvMyPic;
	private ImageView ivIdPic, ivMyPic;
	private LinearLayout btnIdPic, btnMyPic;
	private TextView btnSubmit;
	/**
	 * tabInfo1 holds the capture area shown while materials are still needed; tabInfo2 replaces it
	 * once they have been submitted.
	 */
	private LinearLayout tabInfo1, tabInfo2;

	// 用来存储读出的jpg格式的图像
	private Bitmap iBitmap1 = null;
	// 用来存储读出的jpg格式的图像
	private Bitmap iBitmap2 = null;
	// 用来存储jpg的字节数组
	private byte[] imgeBuf1;
	// 用来存储jpg的字节数组
	private byte[] imgeBuf2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shimingrenzheng);

		addBtnEvent();
	}

	private void addBtnEvent() {

		((TextView) findViewById(R.id.tv_title)).setText("实名认证");

		btnLeft = (ImageView) findViewById(R.id.img_back);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvIdPic = (TextView) findViewById(R.id.tvIdPic);
		tvMyPic = (TextView) findViewById(R.id.tvMyPic);
		ivIdPic = (ImageView) findViewById(R.id.ivIdPic);
		ivMyPic = (ImageView) findViewById(R.id.ivMyPic);

		btnMyPic = (LinearLayout) findViewById(R.id.btnMyPic);
		btnIdPic = (LinearLayout) findViewById(R.id.btnIdPic);

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		tabInfo1 = (LinearLayout) findViewById(R.id.tabInfo1);
		tabInfo2 = (LinearLayout) findViewById(R.id.tabInfo2);
		// 判断是否实名认证

		tvName.setText(UiCommon.INSTANCE.getiUser().getName());
		tvPhone.setText(UiCommon.INSTANCE.getiUser().getMemberId() + "");

		// User states 1 and 3 mean materials must still be sent, and any other state is treated as
		// already submitted. Tag 0 makes submit clicks do nothing until both photos are loaded and
		// set the tag to 1.
		if (UiCommon.INSTANCE.getiUser().getState() == 1
				|| UiCommon.INSTANCE.getiUser().getState() == 3) {
			// 需要提交认证资料
			btnSubmit.setTag(0);

		} else {
			// 已提交认证
			tabInfo1.setVisibility(View.GONE);
			tabInfo2.setVisibility(View.VISIBLE);
			btnSubmit.setText("确 定");
			btnSubmit.setTag(2);
			btnSubmit
					.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
		}

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the presence of temp1.jpg decides whether both temp files are deleted, so a
				// lone temp2.jpg is left on disk.
				File cache = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp" + 1 + ".jpg");
				if (cache.exists()) {
					UiCommon.INSTANCE.delHeadFile(
							UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
									+ File.separator + "temp1.jpg", true);

					UiCommon.INSTANCE.delHeadFile(
							UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
									+ File.separator + "temp2.jpg", true);
					finish();
				}

				finish();
				return;
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is always an Integer here, because addBtnEvent, onActivityResult and
				// doStuffWithResult set it to 0, 1 or 2 before any click.
				if ((Integer) v.getTag() == 1) {
					new initTask(ShiMingRenZhengActivity.this,
							R.string.loading, R.string.load_fail).execute();

				} else if ((Integer) v.getTag() == 2) {
					// Also closes the activity stored at index 50 of UiCommon.INSTANCE.iAllActi,
					// if there is one, so both screens close together after submission.
					Activity act = UiCommon.INSTANCE.iAllActi.get(50);
					if (act != null) {
						act.finish();
					}
					File cache = new File(
							UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
									+ File.separator + "temp" + 1 + ".jpg");
					if (cache.exists()) {
						UiCommon.INSTANCE.delHeadFile(
								UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
										+ File.separator + "temp1.jpg", true);
						UiCommon.INSTANCE.delHeadFile(
								UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
										+ File.separator + "temp2.jpg", true);
						finish();
					}
					finish();
				}
			}
		});
		btnIdPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// setClass makes the intent explicit, so the popup chooser opens instead of a
				// camera, and its "buttonCode" reply comes back under request 22013.
				intent1.setClass(ShiMingRenZhengActivity.this,
						SelectPicPopupWindowActivity.class);

				startActivityForResult(intent1, 22013);
			}
		});
		btnMyPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				intent.setClass(ShiMingRenZhengActivity.this,
						SelectPicPopupWindowActivity.class);

				// Same chooser as the ID photo, but request 22012 routes its reply to the
				// self-photo (temp2.jpg) branch.
				startActivityForResult(intent, 22012);
			}
		});
	}

	/**
	 * Starts the camera for the ID photo with request 101. With external storage mounted, the
	 * photo is written to temp1.jpg and the result handler reads it from there. Otherwise, no
	 * EXTRA_OUTPUT is set, and the camera returns only a small thumbnail in the "data" extra.
	 */
	private void methodB2() {
		// 在业务逻辑种的onActivityResult（）方法中会处理摄像后的图像
		// 调用android自带的照相功能
		try {
			Intent methodImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				try {
					File dir = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}

					methodImg
							.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
													+ File.separator
													+ "temp" + 1 + ".jpg")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivityForResult(methodImg, 101);
		} catch (Exception e) {
			Log.e("error.record", "btnCamera##" + e.toString());
		}
	}

	/**
	 * Same as methodB2 for the self photo: it writes to temp2.jpg and uses request 102.
	 */
	public void methodB() {
		Intent methodImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				try {
					File dir = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}

					methodImg
							.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
													+ File.separator
													+ "temp" + 2 + ".jpg")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivityForResult(methodImg, 102);
		} catch (Exception e) {
			Log.e("error.record", "btnCamera##" + e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the self photo, "1" takes a new picture, "3" previews temp2.jpg (PhotoViewActivity
		// gets the file name under "temp") or warns if none exists, and "2" opens
		// PhotoView2Activity.
		if (requestCode == 22012 && data != null) {
			String state = data.getStringExtra("buttonCode");
			if (state.equals("1")) {
				methodB();
			}
			if (state.equals("3")) {
				File cache = new File(
						UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
								+ File.separator + "temp" + 2 + ".jpg");
				if (cache.exists()) {
					Intent intent = new Intent();
					intent.setClass(ShiMingRenZhengActivity.this,
							PhotoViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("temp", "temp2");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					dialog();
				}
			}
			if (state.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(ShiMingRenZhengActivity.this,
						PhotoView2Activity.class);
				startActivity(intent);

			}
		}
		// Mirrors the branch above for the ID photo, with temp1.jpg, methodB2 and
		// PhotoView3Activity.
		if (requestCode == 22013 && data != null) {
			String state = data.getStringExtra("buttonCode");
			if (state.equals("1")) {
				methodB2();
			}
			if (state.equals("3")) {
				File cache = new File(
						UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
								+ File.separator + "temp" + 1 + ".jpg");
				if (cache.exists()) {
					Intent intent = new Intent();
					intent.setClass(ShiMingRenZhengActivity.this,
							PhotoViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("temp", "temp1");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					dialog();
				}
			}
			if (state.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(ShiMingRenZhengActivity.this,
						PhotoView3Activity.class);
				startActivity(intent);

			}
		}
		// Request 2336 comes from doStuffWithResult when the server answers code 29, and a result
		// code of 2320 retries the upload. Request 819 retries the upload for any result code.
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				new initTask(ShiMingRenZhengActivity.this, R.string.loading,
						R.string.load_fail).execute();
			}
		} else if (requestCode == 819) {
			new initTask(ShiMingRenZhengActivity.this, R.string.loading,
					R.string.load_fail).execute();
		} else if (requestCode == 101) {
			try {
				String imgFilePathName = UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp" + 1 + ".jpg";

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decoding takes two passes. The first reads only the dimensions, and
						// UiCommon.computeSampleSize turns them plus a 720*480 = 345600 value into
						// inSampleSize. The second pass decodes the actual pixels at that reduced
						// size, which keeps large camera files from being loaded whole.
						options.inJustDecodeBounds = true;

						// 只读取图片尺寸
						BitmapFactory.decodeFile(imgFilePathName, options);
						options.inSampleSize = UiCommon.INSTANCE
								.computeSampleSize(options, -1, 720 * 480);

						options.inJustDecodeBounds = false;
						iBitmap1 = BitmapFactory.decodeFile(imgFilePathName,
								options);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Without external storage there is no file, so the thumbnail bitmap in the
					// result extras is used. A cancelled capture with no extras returns early and
					// leaves any earlier photo in place.
					if (data == null || data.getExtras() == null) {
						return;
					}

					iBitmap1 = (Bitmap) data.getExtras().get("data");

				}

				if (iBitmap1 != null) {

					ByteArrayOutputStream baos = null;

					try {
						baos = new ByteArrayOutputStream();
						// The ID photo is re-encoded at quality 100, and these bytes are what
						// initTask later Base64-encodes and uploads.
						iBitmap1.compress(Bitmap.CompressFormat.JPEG, 100,
								baos);
						imgeBuf1 = null;
						imgeBuf1 = baos.toByteArray();

						// 5242880 bytes is 5 × 1024 × 1024, so an encoded image up to 5 MiB is
						// accepted. Anything larger only shows a tip, and the preview is not
						// updated.
						if (imgeBuf1.length <= 5242880) {

							ivIdPic.setImageBitmap(iBitmap1);
							tvIdPic.setVisibility(View.GONE);
							// Whichever photo finishes second enables submission, because each
							// slot checks the other slot's bitmap before setting tag 1.
							if (iBitmap2 != null) {
								btnSubmit.setTag(1);
								btnSubmit
										.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);

							}

						} else {
							UiCommon.INSTANCE
									.showTip(getString(R.string.upload_image_large));
						}

					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("error.record",
										"onActivityResult1##" + e.toString());
							}

						}
					}

				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#1#" + ex.toString());

			}
		} else if (requestCode == 102) {
			try {
				String imgFilePathName = UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp" + 2 + ".jpg";

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						// 只读取图片尺寸
						BitmapFactory.decodeFile(imgFilePathName, options);
						options.inSampleSize = UiCommon.INSTANCE
								.computeSampleSize(options, -1, 720 * 480);

						options.inJustDecodeBounds = false;
						iBitmap2 = BitmapFactory.decodeFile(imgFilePathName,
								options);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					if (data == null || data.getExtras() == null) {
						return;
					}

					iBitmap2 = (Bitmap) data.getExtras().get("data");

				}

				if (iBitmap2 != null) {

					ByteArrayOutputStream baos = null;

					try {
						baos = new ByteArrayOutputStream();
						// The self photo is re-encoded at quality 90 rather than the ID photo's
						// 100.
						iBitmap2.compress(Bitmap.CompressFormat.JPEG, 90,
								baos);
						imgeBuf2 = null;
						imgeBuf2 = baos.toByteArray();

						if (imgeBuf2.length <= 5242880) {
							ivMyPic.setImageBitmap(iBitmap2);
							tvMyPic.setVisibility(View.GONE);

							// This is the counterpart of the check in the 101 branch: it enables
							// submit only once the ID photo bitmap exists too.
							if (iBitmap1 != null) {
								btnSubmit.setTag(1);
								btnSubmit
										.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
							}

						} else {

							UiCommon.INSTANCE
									.showTip(getString(R.string.upload_image_large));

						}

					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("error.record",
										"onActivityResult1##" + e.toString());
							}

						}
					}

				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#2#" + ex.toString());
			}

		}

	}

	/**
	 * Shown when a preview is requested but that slot's temp file has not been written yet.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ShiMingRenZhengActivity.this);
		builder.setTitle("温馨提示").setMessage("没有拍照，请先拍照")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Runs the upload through LoadingDialog, passing the loading and failure string resources.
	 * doInBackground produces a General, and doStuffWithResult acts on it.
	 */
	private class initTask extends LoadingDialog<Void, General> {
		public initTask(Activity context, int msg1, int msg2) {
			super(context, msg1, msg2);
		}

		@Override
		public General doInBackground(Void... params) {
			General result = null;

			if (server == null) {
				server = new Get2ApiImpl();
			}

			try {

				BASE64 bASE64 = new BASE64();
				// Both buffers must already be filled, which the submit flow ensures by running
				// this only at tag 1. The self photo (image2) is passed before the ID photo
				// (image1).
				String image1 = bASE64.encode(imgeBuf1);
				String image2 = bASE64.encode(imgeBuf2);

				result = server.imageUpload(image2, image1, UiCommon.INSTANCE
						.getiUser().getMemberId()
						+ "");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(General result) {
			// A null result or code -1 counts as a failure.
			if (result == null || result.code == -1) {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				return;
			}

			// Code 0 switches to the submitted view and sets tag 2. Setting the cached user state
			// to 2 makes a later visit open directly in submitted mode, through the check in
			// addBtnEvent.
			if (result.code == 0) {
				tabInfo1.setVisibility(View.GONE);
				tabInfo2.setVisibility(View.VISIBLE);

				btnSubmit.setText("确 定");
				btnSubmit.setTag(2);
				btnSubmit
						.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);

				UiCommon.INSTANCE.getiUser().setState(2);
			} else if (result.code == 29) {
				UiCommon.INSTANCE.showActivityForResult(5, new Bundle(),
						2336);
			} else {
				UiCommon.INSTANCE.showTip(result.msg);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only the first Back press (repeat count 0) is handled. It cleans up like the on-screen
		// back button and returns true to consume the event, while other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			File cache = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
					+ File.separator + "temp" + 1 + ".jpg");
			if (cache.exists()) {
				UiCommon.INSTANCE.delHeadFile(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp1.jpg", true);

				UiCommon.INSTANCE.delHeadFile(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp2.jpg", true);
				finish();
			}

			finish();
			return true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
