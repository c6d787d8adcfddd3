/*
 * Runs an identity-verification screen: the user enters a name and ID number and takes two camera
 * photos, an ID card and a handheld ID card, which are then uploaded and submitted. Each photo box
 * first shows a hint dialog, which opens the camera when tapped or after five seconds;
 * onActivityResult records the saved file path and shows a preview. On submit, after field checks,
 * the two photos upload one after the other through OssUtils, whose results arrive on mHandlerOss.
 * CheckUserTask then posts the verification request, and UserinfoAsyncTask refreshes and stores
 * the user before choosing the next screen. initData must have loaded user before submit, because
 * upload names and requests use its member id.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.HelpUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.OssUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class CheckUserIdActivity extends ExActivity {

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_check_user_id);
		setWindows();
	}

	/**
	 * Camera request codes; saveFullImage passes its Code argument as the request code, so 1 means
	 * the ID card photo and 2 the handheld photo.
	 */
	private final static int CAMERA_CODE = 1;
	private final static int CAMERA_CODE2 = 2;  // 拍照请求码
	/**
	 * Message what for the delayed hint-dialog timeout; arg1 carries the photo code to hand to
	 * saveFullImage.
	 */
	private static final int PLAY_PICTURE = 1;
	private Uri mOutPutFileUri_idCard; // 身份证照片保存路径
	private Uri mOutPutFileUri_MeAndidCard; // 手持身份证照片保存路径
	private User user;
	/**
	 * Upload step shared with mHandlerOss: 0 when idle, 1 while the ID card photo uploads, 2 while
	 * the handheld photo uploads.
	 */
	private int piclist = 0;
	/**
	 * One timestamp taken at submit, so both upload object names and the file names sent by
	 * CheckUserTask share it.
	 */
	private String picTime = "";
	private UserInfo userInfo;
	private Dialog mdialog;
	@BindView(id = R.id.iv_idpic)
	private ImageView iv_idpic;
	@BindView(id = R.id.iv_idandIpic)
	private ImageView iv_idandIpic;
	@BindView(id = R.id.edName)
	private EditText edName;
	@BindView(id = R.id.mid)
	private EditText mid;
	@BindView(click = true, id = R.id.idCard_img_updata)
	private RelativeLayout idCard_img_updata;
	@BindView(click = true, id = R.id.idCardAndI_img_updata)
	private RelativeLayout idCardAndI_img_updata;
	@BindView(click = true, id = R.id.clear1)
	private ImageView clear1;
	@BindView(click = true, id = R.id.clear2)
	private ImageView clear2;
	private String name;
	private String id_number;
	private OssUtils mOssUtils;
	/**
	 * Local file paths of the taken photos, set in onActivityResult; submit is refused while
	 * either is null.
	 */
	private String PicUrl_IdCard;
	private String PicUrl_HeadImg;
	private String PicHttpUrl1;
	private String PicHttpUrl2;
	@BindView(click = true, id = R.id.btnRegister)
	private TextView btnRegister;
	private HttpApi api;
	private byte[] imgeBuf1;
	private byte[] imgeBuf2;
	private DataHelper dataHelper;
	/**
	 * Fires when the hint dialog's five-second timer runs out: closes the dialog and opens the
	 * camera as if the hint had been tapped.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_PICTURE:
				mdialog.dismiss();
				saveFullImage(msg.arg1);
				break;
			default:
				break;
			}
			return true;
		}
	});

	private Bitmap Pic_One;
	private Bitmap Pic_two;
	private Intent intent;
	private Bundle bundle;
	private SweetAlertDialog pDialog;

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("实名认证");    							//设置标题
		intent = new Intent();
		bundle = new Bundle();
		edName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text.
				if (edName.length() > 0) {
					clear1.setVisibility(View.VISIBLE);
				} else {
					clear1.setVisibility(View.GONE);
				}
			}
		});
		mid.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (mid.length() > 0) {
					clear2.setVisibility(View.VISIBLE);
				} else {
					clear2.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		dataHelper = new DataHelperImpl();
		try {
			// A failed load is only printed, which leaves user null for the later uses of
			// getMemberId.
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the camera with an output file, storing its Uri in the field for Code 1 or, for any
	 * other code, the handheld field, so onActivityResult can find the photo.
	 */
	private void saveFullImage(int Code) {
		Intent intent;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imagePath;
		String date_Time = HelpUtil.getDateFormatString(new Date());
		// The path ends in a .png name, but mkdirs makes it a directory; the photo is a .jpg
		// inside it named by the current millisecond.
		String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "AppPhotos" + File.separator + "IMG_" + date_Time + "_" + Code + ".png";
		imagePath = new File(str);
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		File file = new File(imagePath, System.currentTimeMillis() + ".jpg");
		if (Code == 1) {
			mOutPutFileUri_idCard = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri_idCard);
		} else {
			mOutPutFileUri_MeAndidCard = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri_MeAndidCard);
		}
		startActivityForResult(intent, Code);
	}

	/**
	 * Shows a non-cancellable hint image for the photo type; the camera then opens either on tap
	 * or when the delayed PLAY_PICTURE message arrives.
	 */
	private void showTip2(final int Code) {
		final RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(aty).inflate(R.layout.image_tip, null);
		mdialog = new AlertDialog.Builder(aty).create();
		mdialog.show();
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.setCancelable(false);
		mdialog.getWindow().setContentView(inflate);

		ImageView btn_take_photo = (ImageView) mdialog.findViewById(R.id.ttp);
		if (Code == 1) {
			btn_take_photo.setImageDrawable(getResources().getDrawable(R.mipmap.idcard_msg));
		} else {
			btn_take_photo.setImageDrawable(getResources().getDrawable(R.mipmap.idcardandi_msg));
		}
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				saveFullImage(Code);
				// Removing the pending timeout stops the camera from being opened a second time
				// after a tap.
				mHandler.removeMessages(PLAY_PICTURE);
			}
		});
		mHandler.sendMessageDelayed(mHandler.obtainMessage(PLAY_PICTURE, Code,0), 5000);
	}

	@Override
	public void onClick(View v) { 	//监听事件
		super.onClick(v);
		switch (v.getId()) {
			case R.id.idCard_img_updata:
				showTip2(1);
				break;
			case R.id.btnRegister:
				name = edName.getText().toString().trim();
				id_number = mid.getText().toString().trim();
				// Checks run in order and stop at the first failure: name format, ID number
				// format, ID card photo, then handheld photo.
				if (!ClassPathResource.isCN(name)) {
					showToast("姓名格式不正确");
				} else if (!ClassPathResource.isIdNO(id_number)) {
					showToast("身份证号码格式不正确");
				} else if (PicUrl_IdCard == null) {
					showToast("身份证照片不能为空");
				} else if (PicUrl_HeadImg == null) {
					showToast("手持身份证照片不能为空");
				} else {
					try {
						picTime = HelpUtil.getDateFormatString(new Date());
						piclist = 1;
						mOssUtils = new OssUtils(mHandlerOss);
						// First upload: the ID card photo, stored under a name ending in -2.png;
						// mHandlerOss starts the second upload when it reports success.
						mOssUtils.myAsyncUploadPic("lxf/ID_card/android/" + user.getMemberId() + "-" + picTime + "-2.png", PicUrl_IdCard, false);
						// The progress dialog is created after the upload starts, but
						// CheckUserTask's constructor dismisses it, so it must exist before the
						// second upload completes.
						pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
						pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
						pDialog.setTitleText("图片上传中...");
						pDialog.setCancelable(true);
						pDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.clear1:
				edName.setText("");
				break;
			case R.id.clear2:
				mid.setText("");
				break;
			case R.id.idCardAndI_img_updata:
				showTip2(2);
				break;
			default:
				break;
		}
	}
	private Handler mHandlerOss = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Upload success. With piclist 1 the handheld photo is uploaded next as -1.png;
				// otherwise both are done, piclist returns to 0 and the verification request is
				// sent.
				case 0x10:
					msg.obj.toString();
					if (piclist == 1) {
						PicHttpUrl1 = "http://oss.example/lxf/ID_card/android/";
						// Drops the trailing slash, so the stored value is the folder path without
						// its final separator.
						PicHttpUrl1 = PicHttpUrl1.substring(0, PicHttpUrl1.length() - 1);
						LogUtils.e("图片地址1：" + PicHttpUrl1);
						piclist = 2;
						mOssUtils = new OssUtils(mHandlerOss);
						mOssUtils.myAsyncUploadPic("lxf/ID_card/android/" + user.getMemberId() + "-" + picTime + "-1.png", PicUrl_HeadImg, false);
					} else {
						PicHttpUrl2 = "http://oss.example/lxf/ID_card/android/";
						PicHttpUrl2 = PicHttpUrl2.substring(0, PicHttpUrl2.length() - 1);
						LogUtils.e("图片地址2：" + PicHttpUrl2);
						piclist = 0;
						new CheckUserTask(aty).execute();
					}
					break;
				// Upload failure for either photo closes the progress dialog and leaves piclist as
				// it was.
				case 0x12:
					pDialog.dismiss();
					showToast("图片上传失败");
					break;
			}
			return true;
		}
	});
 	/**
 	 * Posts the name, ID number, member id and both photo names built from picTime; the response
 	 * decides the next step.
 	 */
 	private class CheckUserTask extends OkHttpLoading<Void, String>{

		public CheckUserTask(Context ctx) {
			super(ctx);
			pDialog.dismiss();
		}
		@Override
		public String doInBackground(Void... params) {
			String msgStr = null;
			api = new HttpApiImpl();
			try {
				// The first character of the parameter string is cut off before it is posted as
				// the body; on any exception msgStr stays null.
				msgStr = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", api.imageUpload2(PicHttpUrl1, PicHttpUrl2, user.getMemberId()+"", name, id_number, user.getMemberId()+"-"+picTime+"-1.png", user.getMemberId()+"-"+picTime+"-2.png").getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msgStr;
		}

		@Override
		public void doStuffWithResult(String s) throws JSONException {
			LogUtils.e(s+"");
			JSONObject json = new JSONObject(s);
			Result result = JSONFunctions.GetBaseResult(json,"user.auth.idcard");
			// A null result or code -1 shows a connection error; 0 moves on to refreshing user
			// info, 29 goes to the login screen, and any other code shows the server's message.
			if(result ==null || result.code ==-1){
				pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("很遗憾");
				pDialog.setContentText("服务器连接异常");
				pDialog.setConfirmText("好的");
				pDialog.show();
			}else{
				if(result.code==0){
					new UserinfoAsyncTask(aty, true).execute();
				}else if(result.code==29){
					skipActivity(aty, LoginUserActivity.class);
				}else{
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("很遗憾");
					pDialog.setContentText(result.msg);
					pDialog.setConfirmText("知道啦");
					pDialog.setCancelable(false);
					pDialog.show();
				}
			}
		}

	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){  // 处理返回结果
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled capture keeps the previous path
		// and preview.
		if(Activity.RESULT_OK == resultCode){
			// Only request code 1 counts as the ID card photo; every other code is treated as the
			// handheld photo.
			if(CAMERA_CODE == requestCode){  // 保存完整图像
				LogUtils.e("处理完整图像1");
				String fullImageFile = mOutPutFileUri_idCard.toString().substring(mOutPutFileUri_idCard.toString().indexOf("///")+2);
				if(fullImageFile !=null && !TextUtils.isEmpty(fullImageFile)){
					Glide.with(aty).load(fullImageFile).into(iv_idpic);
					PicUrl_IdCard = fullImageFile;
				}
			}else{
				LogUtils.e("处理完整图像2");
				String fullImageFile2 = mOutPutFileUri_MeAndidCard.toString().substring(mOutPutFileUri_MeAndidCard.toString().indexOf("///")+2);
				if(fullImageFile2 !=null && !TextUtils.isEmpty(fullImageFile2)){
					Glide.with(aty).load(fullImageFile2).into(iv_idandIpic);
					PicUrl_HeadImg = fullImageFile2;
				}
			}
		}
	}

	/**
	 * Loads a Bitmap through the content resolver; on any failure it logs the message and Uri and
	 * returns null.
	 */
	private Bitmap getBitmapFromUri(Uri uri){
		Bitmap bm = null;
		try{
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		}catch(Exception e){
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bm;
	}

	private class UserinfoAsyncTask extends OkHttpLoading<Void, String> {

		public UserinfoAsyncTask(Context ctx, boolean isDialogActivity) {
			super(ctx, isDialogActivity);
		}
		@Override
		public String doInBackground(Void... params) {
			String msgStr = null;
			try {
				HttpApi server = new HttpApiImpl();
				DataHelper data = new DataHelperImpl();
				// Requests the user info of the member stored in the local database; on exception
				// the result is null.
				msgStr = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", server.GetUserInfo(""+data.getUser(aty).getMemberId()).getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msgStr;
		}
		@Override
		public void doStuffWithResult(String t) throws JSONException {
			try {
				new DataHelperImpl();
				JSONObject json = new JSONObject(t);
				// Failure cases mirror CheckUserTask: null or -1 shows a network error, 29 opens
				// login, and other non-zero codes show the server message.
				userInfo = JSONFunctions.GetUserInfo(json, "yumei.user.oauth.get");
				if(userInfo == null || userInfo.code == -1){
					pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("服务器连接异常");
					pDialog.setContentText("与服务器连接失败，请检查您的网络");
					pDialog.setConfirmText("好的");
					pDialog.setCancelable(false);
					pDialog.show();
				}else{
					if(userInfo.code == 0){
						// Copies the refreshed name, avatar, uid and state into the stored user
						// and saves it before leaving the screen.
						user.setName(userInfo.getName());
						user.setHeadUrl(userInfo.getHeadUrl());
						user.setUid(userInfo.getUid());
						user.setState(userInfo.getState());
						dataHelper.saveUser(aty, user);
						Bundle bundle = new Bundle();
						bundle.putString("user_name", edName.getText().toString().trim());
						bundle.putString("uid", mid.getText().toString().toString());

						// When str2 is not "4", the entered name and ID number go to
						// MyPayMentCardActivity; otherwise a success dialog closes this activity
						// on confirm.
						if(!user.getStr2().equals("4")){
							skipActivity(aty, MyPayMentCardActivity.class, bundle);
						}else {
							pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
							pDialog.setTitleText("提交成功");
							pDialog.setContentText("您的实名认证已提交成功，请等待审核结果");
							pDialog.setConfirmText("好的");
							pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									pDialog.dismiss();
									finish();
								}
							});
							pDialog.setCancelable(false);
							pDialog.show();
						}
					}else{
						if(userInfo.code == 29){
							skipActivity(aty, LoginUserActivity.class);
						}else{
							pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("查询失败");
							pDialog.setContentText(userInfo.msg);
							pDialog.setConfirmText("知道了");
							pDialog.setCancelable(false);
							pDialog.show();
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
