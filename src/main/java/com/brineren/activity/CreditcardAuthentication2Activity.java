/*
 * Binds a bank card by combining a card number read from a card-reader screen with the name, ID
 * number and reserved mobile entered in the form, and lets four photo slots be filled from album
 * or camera. Tapping the add-card area opens a screen under request 274, and its 273 result puts
 * the masked card number into card_no and tv_name. Submit checks the fields and then runs
 * CarditaddTask, which makes a verification call first and calls the binding API only when that
 * call answers "00". Photo requests return through onActivityResult to GetPhotoFromAlbum, which
 * reports back through this activity's PhotoCallBack methods.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.Cardaddresult;
import com.brineren.beans.ImageFile;
import com.brineren.listener.PhotoCallBack;
import com.brineren.utils.BASE64;
import com.brineren.utils.CameraUtil;
import com.brineren.utils.GetPhotoFromAlbum;
import com.brineren.utils.UiCommon;
import com.brineren.utils.httpConnection;
import com.brineren.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡鉴权
 */
public class CreditcardAuthentication2Activity extends ExActivity implements
		View.OnClickListener, PhotoCallBack {
	/**
	 * 返回按钮
	 */
	private ImageView img_back;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * 图片的显示
	 */
	private ImageView img_1, img_2, img_3, img_4;

	/**
	 * 拍照布局
	 */
	private LinearLayout lin_camera1;

	/**
	 * 拍照布局
	 */
	private LinearLayout lin_camera2;
	/**
	 * 拍照布局
	 */
	private LinearLayout lin_camera3;
	/**
	 * 拍照布局
	 */
	private LinearLayout lin_camera4;
	/**
	 * 添加银行卡布局
	 */
	private LinearLayout lin_addcard;

	/**
	 * 点击提交的按钮
	 */
	private TextView btnSubmit;

	/**
	 * Photo request code (12323 wherever the shown code sets it), later passed to
	 * CameraUtil.BitmapToByte when an image is compressed.
	 */
	private int picType;

	/**
	 * 照片是否截取
	 */
	private boolean iscut = false;

	/**
	 * Which photo slot (1 to 4) the current pick is for, set just before the picker opens.
	 */
	private int img_type = 0;

	/**
	 * Created lazily by whichever background task needs it first, then shared by both tasks.
	 */
	private Get2Api server;

	private Bitmap bmp = null;

	private static final int ZERO = 0;
	private static final int FIRST = 1;
	private static final int SECOND = 2;
	private static final int THIRED = 3;
	private static final int FOURTH = 4;

	private Map<Integer, ImageFile> maps;

	private EditText tv_name;

	private BankCardInfo bcInfo;

	/**
	 * Only set from a 273 card-reader result, so submit is blocked until a card has been read.
	 */
	private String card_no;// 刷卡后获取的卡号

	private TextView name_, idcard_, mob;

	private String name = null;

	private String idCard = null;

	private String acctNo = null;

	private String mobile = null;

	private String sign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard2);
		maps = new HashMap<Integer, ImageFile>();
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.credit_add));

		lin_addcard = (LinearLayout) findViewById(R.id.lin_addcard);
		lin_addcard.setOnClickListener(this);

		lin_camera1 = (LinearLayout) findViewById(R.id.lin_camera1);
		img_1 = (ImageView) findViewById(R.id.img_1);
		lin_camera1.setOnClickListener(this);
		lin_camera2 = (LinearLayout) findViewById(R.id.lin_camera2);
		img_2 = (ImageView) findViewById(R.id.img_2);
		lin_camera2.setOnClickListener(this);
		lin_camera3 = (LinearLayout) findViewById(R.id.lin_camera3);
		img_3 = (ImageView) findViewById(R.id.img_3);
		lin_camera3.setOnClickListener(this);
		lin_camera4 = (LinearLayout) findViewById(R.id.lin_camera4);
		img_4 = (ImageView) findViewById(R.id.img_4);
		lin_camera4.setOnClickListener(this);

		tv_name = (EditText) findViewById(R.id.tv_name);

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		name_ = (TextView) findViewById(R.id.name_);
		idcard_ = (TextView) findViewById(R.id.idcard_);
		mob = (TextView) findViewById(R.id.mob);
	}

	@Override
	public void onClick(View v) {
		Bundle aBundle = null;
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			// acctNo is read back from tv_name, which holds the masked card number written there
			// after the card was read.
			acctNo = tv_name.getText().toString().trim();
			mobile = mob.getText().toString().trim();
			idCard = idcard_.getText().toString().trim();
			name = name_.getText().toString().trim();
			// Checked in order card, name, ID number, mobile, and the first empty one stops
			// submission with its tip.
			if (card_no == null || card_no.length() == 0) {
				UiCommon.INSTANCE.showTip("请先刷卡取号");
				return;
			}
			// 判断姓名不为空
			if (name == null || name.length() == 0) {
				UiCommon.INSTANCE.showTip("请输入姓名");
				return;
			}
			// 判断身份证号码不为空
			if (idCard == null || idCard.length() == 0) {
				UiCommon.INSTANCE.showTip("请身份证号码");
				return;
			}
			if (mobile == null || mobile.length() == 0) {
				UiCommon.INSTANCE.showTip("请银行预留手机号码");
				return;
			}

			// The task reads name, idCard, acctNo and mobile from the fields assigned above, so
			// they must be set before execute runs.
			new CarditaddTask(CreditcardAuthentication2Activity.this,
					R.string.loading, R.string.load_fail).execute();
			break;
		case R.id.lin_addcard:

			// type 2 is passed to the card-reading screen, and its reply comes back under request
			// code 274.
			aBundle = new Bundle();
			aBundle.putInt("type", 2);
			UiCommon.INSTANCE.showActivityForResult(24,
					aBundle, 274);

			break;
		case R.id.lin_camera1:

			img_type = 1;
			GetPhotoFromAlbum.ChooseWay(this,
					12323);
			picType = 12323;
			break;
		case R.id.lin_camera2:

			img_type = 2;
			GetPhotoFromAlbum.ChooseWay(this,
					12323);
			picType = 12323;
			break;
		case R.id.lin_camera3:

			img_type = 3;
			GetPhotoFromAlbum.ChooseWay(this,
					12323);
			picType = 12323;
			break;
		case R.id.lin_camera4:

			// Slot 4 first opens a chooser screen under request 22012, whose buttonCode reply
			// decides between picking a photo, previewing bmp or viewing photos.
			Intent data = new Intent("android.media.action.IMAGE_CAPTURE");
			data.setClass(CreditcardAuthentication2Activity.this,
					SelectPicPopupWindowActivity.class);
			startActivityForResult(data, 22012);

			break;
		default:
			break;
		}

	}

	/**
	 * 弹出对话框
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CreditcardAuthentication2Activity.this);
		builder.setTitle("温馨提示").setMessage("没有拍照，请先拍照")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 22012) {
			String buttonCode = data.getStringExtra("buttonCode");
			// Code "1" picks a photo for slot 4 in the same way the other three slots do in
			// onClick.
			if (buttonCode.equals("1")) {
				img_type = 4;
				GetPhotoFromAlbum.ChooseWay(this,
						12323);
				picType = 12323;
			}
			if (buttonCode.equals("3")) {
				// With no bitmap held, the "please take a photo first" dialog is shown instead of
				// the preview screen.
				if (bmp != null) {
					Intent intent = new Intent(
							CreditcardAuthentication2Activity.this,
							ImageTVActivity.class);
					intent.putExtra("bitmap", bmp);
					startActivity(intent);
				} else {
					dialog();
				}
			}
			if (buttonCode.equals("2")) {
				// 查看
				Intent intent = new Intent();
				intent.setClass(CreditcardAuthentication2Activity.this,
						ViewphotoActivity.class);
				startActivity(intent);
			}

		}

		// Only result code 273 is handled; any other result leaves card_no unchanged.
		if (requestCode == 274) {
			switch (resultCode) {
			// 刷卡成功
			case 273:
				bcInfo = (BankCardInfo) data.getSerializableExtra("cardinfo");
				// Guards against a missing extra or a card info without a masked number, so
				// card_no never becomes null after being set.
				if (bcInfo != null && bcInfo.getMaskedPAN() != null) {
					card_no = bcInfo.getMaskedPAN();
					tv_name.setText(card_no);
				}
				break;
			}
		} else if (requestCode == 12321
				|| requestCode == 12323) {
			// Both photo request codes are passed on with iscut false, so no cropping is asked for
			// and the outcome comes back through Success or Failed.
			GetPhotoFromAlbum.GetPhoto(CreditcardAuthentication2Activity.this,
					requestCode, data, iscut,
					(PhotoCallBack) CreditcardAuthentication2Activity.this);
		}
	}

	@Override
	public void Success(String path) {
	}

	@Override
	public void Failed(String errormsg) {
	}

	/**
	 * 添加信用卡
	 */
	private class CarditaddTask extends
			LoadingDialog<Void, Cardaddresult> {

		public CarditaddTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Cardaddresult doInBackground(Void... params) {
			// Stays null on every path except a "00" verification followed by a binding call that
			// does not throw, so doStuffWithResult then shows load_fail.
			Cardaddresult result = null;
			String url = "http://203.0.113.10:7008/B2CPay/Account";
			String res = httpConnection.httpUrlConnection(url,
					name,idCard,acctNo,mobile);
			// The response is also compared against the literal text "null", which is treated the
			// same as no response.
			if(res != null && !res.equals("null")){
				try {
					JSONObject jsonobject = new JSONObject(res);
					if(jsonobject!= null){
						String Code = jsonobject.getString("RspCd");
						String msg = jsonobject.getString("RspMsg");
						// Only the "00" code leads on to binding; the message is logged before the
						// binding call.
						if(Code.equals("00")){
							Log.e("msg", msg);
							if (server == null) {
								server = new Get2ApiImpl();
							}
							try {
								// Binds with the logged-in member's id and terminal id, the swiped
								// card number and four empty strings.
								result = server.creditcardt0v2add(
										"" + UiCommon.INSTANCE.getiUser().getMemberId(),
										card_no,
										UiCommon.INSTANCE.getiUser().getTerm_id(),
										"", "", "", "");
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (WSError e) {
								Log.e("dddd","错误");
								e.printStackTrace();
							}
							return result;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		public void doStuffWithResult(Cardaddresult ret) {
			if (ret != null) {
				Log.e("ret", ret.code+"");
			}
			// A code of -1 is handled the same way as a null result, with the generic load failure
			// tip.
			if (ret != null && ret.code != -1) {
				if (ret.isSuccess()) {
					showTip2();
				} else {
					// Code 29 opens screen 5 instead of showing the server message.
					if (ret.getCode() == 29)
						UiCommon.INSTANCE.showActivity(5,
								null);
					else {
						UiCommon.INSTANCE.showTip(ret.getMsg(), "");
					}
				}
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			}

		}
	}

	private void showTip2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CreditcardAuthentication2Activity.this);
		builder.setTitle("温馨提示").setMessage("卡已绑定成功！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bundle carries the credit_rz result text, a success detail and type
						// 1 for the screen opened as 45.
						Bundle aBundle = new Bundle();
						aBundle.putString(
								"result",
								getResources().getString(
										R.string.credit_rz));
						aBundle.putString("suceessdetail", "卡已绑定成功");
						aBundle.putInt("type", 1);
						UiCommon.INSTANCE.showActivity(45,
								aBundle);
						// Also finishes the activity registered under key 90 in iAllActi, if one
						// is registered, before closing this one.
						Activity act = UiCommon.INSTANCE.iAllActi
								.get(90);
						if (act != null) {
							act.finish();
						}
						CreditcardAuthentication2Activity.this.finish();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Compresses a bitmap, Base64-encodes it and uploads it, then shows the bitmap in the given
	 * ImageView once the upload succeeds.
	 */
	private class ImageToUpload extends LoadingDialog<String, ImageFile> {

		private LinearLayout lin;
		private ImageView view;
		private Bitmap nowBitmap;

		public ImageToUpload(Activity activity, int loadingMsg, int failMsg,
				LinearLayout lin, ImageView view, Bitmap nowBitmap) {
			super(activity, loadingMsg, failMsg);
			this.lin = lin;
			this.view = view;
			this.nowBitmap = nowBitmap;
		}

		@Override
		public ImageFile doInBackground(String... args) {

			if (server == null) {
				server = new Get2ApiImpl();
			}
			ImageFile red = null;
			try {

				// args must hold at least three strings: args[1] goes to compression along with
				// picType, and args[0] and args[2] go to the upload call.
				BASE64 b64 = new BASE64();

				// 返回压缩后的byte数组
				byte[] nowbytes = CameraUtil.BitmapToByte(nowBitmap, args[1],
						picType);

				// Uploaded under the logged-in member's id with the fixed category
				// "T_0_WITHDRAWAL".
				red = server.servicecmfileupload2(b64.encode(nowbytes),
						"" + UiCommon.INSTANCE.getiUser().getMemberId(),
						args[0], args[2], "T_0_WITHDRAWAL");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return red;
		}

		@Override
		public void doStuffWithResult(ImageFile ret) {

			// A null result or code -1 shows load_fail, code 29 opens screen 5, and any other
			// failure shows the server message.
			if (ret != null && ret.code != -1) {
				if (ret.isSuccess()) {

					// The same upload result is stored under slot keys 1 to 4.
					maps.put(FIRST, ret);
					maps.put(SECOND, ret);
					maps.put(THIRED, ret);
					maps.put(FOURTH, ret);

					view.setImageBitmap(nowBitmap);

				}

				else {

					if (ret.getCode() == 29)
						UiCommon.INSTANCE.showActivity(5, null);

					else
						UiCommon.INSTANCE.showTip(ret.msg);
				}

			} else
				UiCommon.INSTANCE.showTip(CreditcardAuthentication2Activity.this
						.getString(R.string.load_fail));

		}
	}
}
