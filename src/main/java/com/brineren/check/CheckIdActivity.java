/*
 * Runs a real-name verification screen that takes two camera photos and uploads them together with
 * the member id. Tapping a photo area opens SelectPicPopupWindow. If that returns buttonCode "1",
 * methodB or methodB2 starts the camera. onActivityResult then decodes the shot, JPEG-encodes it
 * into imgeBuf1 or imgeBuf2 and shows a preview. The submit button's tag holds the screen state: 0
 * while a photo is missing, 1 once both bitmaps exist so a tap runs the post task, and 2 after a
 * successful upload so a tap removes the temp files and closes the screen.
 */
package com.brineren.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.api.HttpOrderBy;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.BASE64;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 实名认证
 */
public class CheckIdActivity extends ExActivity {
	@BindView(id = R.id.tabInfo1)
	private LinearLayout tabInfo1;
	@BindView(id = R.id.tabInfo2)
	private LinearLayout tabInfo2;
	@BindView(click = true, id = R.id.btn_back)
	private ImageView btn_bak;
	@BindView(click = true, id = R.id.btnSubmit)
	private TextView btnSubmit;
	@BindView(click = true, id = R.id.btnMyPic)
	private LinearLayout btnMyPic;
	@BindView(id = R.id.tvMyPic)
	private TextView tvMyPic;
	@BindView(id = R.id.ivMyPic)
	private RoundImageView ivMyPic;
	@BindView(click = true, id = R.id.btnIdPic)
	private LinearLayout btnIdPic;
	@BindView(id = R.id.tvIdPic)
	private TextView tvIdPic;
	@BindView(id = R.id.ivIdPic)
	private RoundImageView ivIdPic;
	@BindView(id = R.id.tvName)
	private TextView tvName;
	@BindView(id = R.id.tvPhone)
	private TextView tvPhone;
	private Intent intent;
	private HttpApi api;
	private DataHelper dataHelper;

	/**
	 * Request codes for the picker popup. MYPICCODE leads to the personal photo and MYIDPICCODE to
	 * the ID photo.
	 */
	private int MYPICCODE = 22012;
	private int MYIDPICCODE = 22013;
	/**
	 * iBitmap1 and imgeBuf1 hold the ID photo, taken into temp1.jpg. iBitmap2 and imgeBuf2 hold
	 * the personal photo, taken into temp2.jpg.
	 */
	private Bitmap iBitmap1 = null;
	private Bitmap iBitmap2 = null;

	private byte[] imgeBuf1;
	private byte[] imgeBuf2;

	private SweetAlertDialog pDialog;
	/**
	 * Request codes for the camera itself, which are distinct from the popup codes above so
	 * onActivityResult can tell the two steps apart.
	 */
	private static final int REQUEST_IMAGE_FROM_CAMERA1 = 101;
	private static final int REQUEST_IMAGE_FROM_CAMERA2 = 102;

	private User user;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_check_id);
		setWindows();
	}

	@Override
	public void initData() {
		super.initData();
		dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("实名认证");
		tvName.setText(user.getName());
		tvPhone.setText(user.getMemberId() + "");
		btnSubmit.setTag(0); // onClick reads the tag: 0 until both photos are taken
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Tag 1 is only set once both bitmaps are non-null, so at this point both JPEG buffers
			// have been filled.
			if ((Integer) v.getTag() == 1) {
				new post().execute();

			} else if ((Integer) v.getTag() == 2) {
				// The temp files are only deleted when temp1.jpg exists; in every case the screen
				// is finished.
				File f = new File(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp1.jpg");
				if (f.exists()) {
					HttpOrderBy
							.delHeadFile(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
									+ File.separator + "temp1.jpg",
									true);
					HttpOrderBy
							.delHeadFile(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
									+ File.separator + "temp2.jpg",
									true);
					this.aty.finish();
				}
				this.aty.finish();
			}
			break;
		case R.id.btnMyPic:
			// The capture action is replaced by an explicit class, so the popup opens first and
			// decides whether the camera is launched.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setClass(aty, SelectPicPopupWindow.class);
			startActivityForResult(intent, MYPICCODE);

			break;
		case R.id.btnIdPic:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setClass(aty, SelectPicPopupWindow.class);
			startActivityForResult(intent, MYIDPICCODE);
			break;
		case R.id.btn_back:
			// Leaving the screen clears the captured photos from the upload folder, under the same
			// temp1.jpg check as tag 2.
			File f = new File(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
					+ File.separator + "temp1.jpg");
			if (f.exists()) {
				HttpOrderBy.delHeadFile(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp1.jpg", true);
				HttpOrderBy.delHeadFile(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp2.jpg", true);
				this.aty.finish();
			}
			this.aty.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The popup reports its choice through the buttonCode extra. Only "1" continues to the
		// camera; a cancel or a null intent does nothing.
		if (requestCode == MYPICCODE) {
			if (data != null && "1".equals(data.getStringExtra("buttonCode"))) {
				methodB();
			}
		}

		if (requestCode == MYIDPICCODE) {
			if (data != null && "1".equals(data.getStringExtra("buttonCode"))) {
				methodB2();
			}
		}

		// temp1.jpg and CAMERA1 belong to the ID photo, which is shown in ivIdPic.
		if (requestCode == REQUEST_IMAGE_FROM_CAMERA1) {

			try {
				String filePath = HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp1.jpg";
				String sdStatus = Environment.getExternalStorageState();
				// With storage mounted, the camera wrote the full image to the file. The first
				// decode reads only the bounds, and these plus the 720*480 (345,600) argument give
				// inSampleSize for a second, smaller decode.
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					try {
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, op);
						op.inSampleSize = StaticPath.computeSampleSize(op, -1,
								720 * 480);
						op.inJustDecodeBounds = false;
						iBitmap1 = BitmapFactory.decodeFile(filePath, op);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without storage, only the camera's small thumbnail in the "data" extra is
					// available; with no extras the result is ignored.
					if (data == null || data.getExtras() == null) {
						return;
					}
					iBitmap1 = (Bitmap) data.getExtras().get("data");
				}

				if (iBitmap1 != null) {
					ByteArrayOutputStream baos = null;
					try {
						baos = new ByteArrayOutputStream();
						iBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						imgeBuf1 = null;
						imgeBuf1 = baos.toByteArray();
						// The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A larger JPEG shows a
						// toast and leaves the preview and submit state unchanged.
						if (imgeBuf1.length <= 5 * 1024 * 1024) {
							ivIdPic.setImageBitmap(iBitmap1);
							tvIdPic.setVisibility(View.GONE);
							// Submit becomes active only when the other photo already exists, so
							// the two photos can be taken in either order.
							if (iBitmap2 != null) {
								btnSubmit.setTag(1);
								btnSubmit
										.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
							}
						} else {
							showToast("无法获取图片信息");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("error.record", "onActivityResult1##"
										+ e.toString());
							}
						}
					}
				}
			} catch (Exception exception) {
				Log.e("error.smrz", "onActivityResult#1#" + exception.toString());
			}
		} else if (requestCode == REQUEST_IMAGE_FROM_CAMERA2) {

			try {
				String filePath = HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
						+ File.separator + "temp2.jpg";
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					try {
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, op);
						op.inSampleSize = StaticPath.computeSampleSize(op, -1,
								720 * 480);
						op.inJustDecodeBounds = false;
						iBitmap2 = BitmapFactory.decodeFile(filePath, op);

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
						// The personal photo is encoded at quality 90, while the ID photo uses
						// 100.
						iBitmap2.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						imgeBuf2 = null;
						imgeBuf2 = baos.toByteArray();
						if (imgeBuf2.length <= 5 * 1024 * 1024) {
							ivMyPic.setImageBitmap(iBitmap2);
							tvMyPic.setVisibility(View.GONE);
							if (iBitmap1 != null) {
								btnSubmit.setTag(1);
								btnSubmit
										.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
							}

						} else {
							showToast("无法获取图片信息");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("error.record", "onActivityResult1##"
										+ e.toString());
							}
						}
					}
				}
			} catch (Exception exception) {
				Log.e("error.smrz", "onActivityResult#2#" + exception.toString());
			}
		}
	}

	/**
	 * Starts the camera for the ID photo. When storage is mounted, the image is written to
	 * temp1.jpg and the upload folder is created first if needed.
	 */
	private void methodB2() {
		// 启动摄像
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				try {
					File f = new File(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH);
					if (!f.isDirectory())
						f.mkdirs();

					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
											+ File.separator
											+ "temp1.jpg")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Launched even when storage is unmounted; in that case the camera returns only a
			// thumbnail.
			startActivityForResult(intent, REQUEST_IMAGE_FROM_CAMERA1);
		} catch (Exception e) {
			Log.e("error.record", "btnCamera##" + e.toString());
		}
	}

	/**
	 * Counterpart for the personal photo, writing to temp2.jpg under CAMERA2.
	 */
	private void methodB() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				try {
					File f = new File(HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH);
					if (!f.isDirectory())
						f.mkdirs();

					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH
											+ File.separator
											+ "temp2.jpg")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivityForResult(intent, REQUEST_IMAGE_FROM_CAMERA2);
		} catch (Exception e) {
			Log.e("error.record", "btnCamera##" + e.toString());
		}
	}

	/**
	 * Uploads both photos off the UI thread. The progress dialog kept in pDialog cannot be
	 * cancelled and is replaced by the outcome dialog when the task ends.
	 */
	private class post extends AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new SweetAlertDialog(aty,
					SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper().setBarColor(
					Color.parseColor("#A5DC86"));
			pDialog.setTitleText("正在提交...请稍侯");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Result doInBackground(String... params) {
			com.brineren.beans.Result result = null;
			api = new HttpApiImpl();
			BASE64 base64 = new BASE64();
			// Both buffers are Base64-encoded before the call, key2 from the ID photo and key3
			// from the personal photo.
			String key2 = base64.encode(imgeBuf1);
			String key3 = base64.encode(imgeBuf2);

			try {
				// The personal photo is passed before the ID photo; the last two arguments are
				// empty strings.
				result = api.imageUpload(key3, key2, user.getMemberId() + "",
						"", "");
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (result != null)
				LogUtils.e(result.msg);
			// A null result or code -1 goes to the error dialog, code 0 means success, 29 leads to
			// the login screen, and any other code shows the server's message.
			if (result != null && result.code != -1) {
				if (result.code == 0) {

					tabInfo1.setVisibility(View.GONE);
					tabInfo2.setVisibility(View.VISIBLE);
					btnSubmit.setText("确 定");
					// Tag 2 turns the submit button into a confirm-and-close action. State 2 is
					// saved to the local user record.
					btnSubmit.setTag(2);
					btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
					user.setState(2);
					try {
						dataHelper.saveUser(aty, user);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pDialog.dismiss();
				} else if (result.code == 29) {
					skipActivity(aty, LoginUserActivity.class);
				} else {
					pDialog = new SweetAlertDialog(aty,
							SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("很遗憾");
					pDialog.setContentText(result.msg);
					pDialog.setConfirmText("知道啦");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			} else {
				// The progress dialog was already dismissed, so pDialog is reused here for the
				// error dialog.
				pDialog = new SweetAlertDialog(aty,
						SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("很遗憾");
				pDialog.setContentText("服务器连接异常");
				pDialog.setConfirmText("好的");
				pDialog.show();
			}
		}
	}
}
