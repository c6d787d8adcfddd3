/*
 * Runs a quick-settlement withdrawal screen. On start, initTask fetches the member's UserInfo into
 * info. The user then picks four photos through an album-or-camera dialog, and ImageToUpload
 * uploads each one at once and keeps its server record in maps under slots 1 to 4. Submit sends
 * the amount, the card fields from info and the four uploaded file names through
 * Withdrawcreatetask. The three tasks share one Get2Api in server, created by whichever task runs
 * first, and a submit only goes ahead once info has loaded and all four slots hold a successful
 * upload.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.ImageFile;
import com.brineren.beans.UserInfo;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.listener.PhotoCallBack;
import com.brineren.utils.BASE64;
import com.brineren.utils.CameraUtil;
import com.brineren.utils.GetPhotoFromAlbum;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 *专业版快速结算
 */
public class FastWithdrawalActivity extends ExActivity implements
		View.OnClickListener, PhotoCallBack {
	private ImageView img_back;// 返回
	private TextView tv_title;// 标题
	private TextView btnSubmit;// 提交
	private LinearLayout lin_history;// 提现历史
	private EditText edPrice;// 提现金额
	/**
	 * Slot (FIRST to FOURTH) of the photo being picked; it is set by the camera rows before the
	 * dialog opens and read again when a picture arrives and when its upload finishes.
	 */
	private int img_type = 0;// 图片类型
	private TextView tv_agree;// 提现协议
	private TextView tv_shu;

	private LinearLayout lin_camera1, lin_camera2, lin_camera3, lin_camera4;// 图片按钮布局
	private ImageView img_1, img_2, img_3, img_4;// 图片控件
	private UserInfo info;
	/**
	 * Business code sent with the withdrawal; it defaults to 10021, may be replaced by the "way"
	 * extra, and decides which single-transaction cap resource applies at submit.
	 */
	private String biz_code = "10021";
	/**
	 * Amount parsed at submit time and read by Withdrawcreatetask, so it must be set before that
	 * task starts.
	 */
	private BigDecimal allMoney;
	/**
	 * A later upload to the same slot replaces the earlier record, and keys are only ever 1 to 4,
	 * so a size of 4 means every slot is filled.
	 */
	private Map<Integer, ImageFile> maps;// 存储上传后的图片信息
	private static final int ZERO = 0;
	private static final int FIRST = 1;
	private static final int SECOND = 2;
	private static final int THIRED = 3;
	private static final int FOURTH = 4;
	private Get2Api server;
	private boolean iscut=false;//发送的图片是否需要裁剪 
	/**
	 * Request code of the chosen source (12321 from lin_picked, 12323 from lin_camera), later
	 * passed to CameraUtil.BitmapToByte when the picture is encoded for upload.
	 */
	private int picType;//拍照还是相册选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastwithdrawal);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Only an extras bundle that carries "way" changes the business code; otherwise 10021
		// stays.
		if (bundle != null && bundle.containsKey("way")) {
			biz_code = bundle.getString("way");
		}
		setupview();
		maps = new HashMap<Integer, ImageFile>();
		// Loading starts at once; until it succeeds, info stays null and Submit is refused.
		new initTask(this, R.string.loading, R.string.load_fail).execute();

	}

	private void setupview() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("实时到账");

		edPrice = (EditText) findViewById(R.id.edPrice);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_shu = (TextView) findViewById(R.id.tv_shu);
		
		
		if (biz_code.equals("10021")) {
			tv_shu.setText("实时到账充值");
			
		} else {
			tv_shu.setText("实时到账充值");
		}
		tv_agree.setOnClickListener(this);
		edPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 金额最多保留两位小数
				if (s.toString().contains(".")) {
					// Example "12.345": i = 2 and length = 6, so 6 - 1 - 2 = 3 and delete(5, 6)
					// leaves "12.34"; for "12.34" the call is delete(5, 5) and removes nothing.
					// The delete fires this watcher again, which then finds at most two decimals.
					int i = s.toString().indexOf(".");
					int length = s.toString().length();
					if (length - 1 - i >= 2) {
						s.delete(i + 2 + 1, length);
					}
				}

			}
		});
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

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		lin_history = (LinearLayout) findViewById(R.id.lin_history);
		lin_history.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.btnSubmit:// 提交
			if (info == null) {
				UiCommon.INSTANCE.showTip("用户信息数据未获取成功请退出页面重新获取...");
				return;
			}
			if (edPrice.getText().toString() == null
					|| edPrice.getText().toString().trim().length() <= 0) {
				UiCommon.INSTANCE.showTip("请正确填写提现金额...");
				return;
			}
			try {
				// Rounds half-up to two places, so "8" becomes 8.00; text BigDecimal cannot parse,
				// such as ".", lands in the catch.
				allMoney = new BigDecimal(edPrice.getText().toString()).setScale(2,
						BigDecimal.ROUND_HALF_UP);
			} catch (NumberFormatException e) {
				UiCommon.INSTANCE.showTip("请正确填写提现金额...");
				return;
			}
			if (biz_code.equals("10021")) {
				// The cap resource is in units of ten thousand, so it is multiplied by 10000; an
				// amount equal to the cap passes and only a larger one is refused.
				if (allMoney.compareTo(new BigDecimal(getResources().getString(R.string.t0singlemoneyA)).multiply(new BigDecimal(10000))) > 0) {
					UiCommon.INSTANCE.showTip(String.format("单笔限额%1$s万元",getResources().getString(R.string.t0singlemoneyA)));
					return;
				}
			} else {
				if (allMoney.compareTo(new BigDecimal(getResources().getString(R.string.t0singlemoneyB)).multiply(new BigDecimal(10000))) > 0) {
					UiCommon.INSTANCE.showTip(String.format("单笔限额%1$s万元",getResources().getString(R.string.t0singlemoneyB)));
					return;
				}
			}
			// Fewer than four entries means at least one photo was never picked or its upload
			// failed.
			if (maps.size() < 4) {
				UiCommon.INSTANCE.showTip("请补全上传资料");
				return;
			}
              new Withdrawcreatetask(this, R.string.loading, R.string.load_fail).execute();

			break;
		case R.id.lin_camera1:
			// The slot must be stored before the dialog opens because Success and the upload
			// result read it later.
			img_type = FIRST;
			showContextDialog();

			break;
		case R.id.lin_camera2:
			img_type = SECOND;
			showContextDialog();
			break;
		case R.id.lin_camera3:
			img_type = THIRED;
			showContextDialog();
			break;
		case R.id.lin_camera4: 
			img_type = FOURTH;
			showContextDialog();
			break;

		case R.id.lin_history: {
			Bundle b = new Bundle();
			b.putInt("goAct", 85);
			b.putString("title", "历史到账查询");
			// Opens screen 35 with goAct 85 and the history title.
			UiCommon.INSTANCE.showActivity(35, b);
		}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2336 is looked at whatever its resultCode, and only 2320 from it triggers a
		// reload; photo requests are handled only on RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == 2336) {
			if (requestCode == 2336) {
				if (resultCode == 2320) {
					// Returning with 2320 from the screen that initTask opens on code 29 reruns
					// initTask so info can be filled.
					new initTask(FastWithdrawalActivity.this,
							R.string.loading, R.string.load_fail).execute();
				}
			}
			else if (requestCode == 12321
					|| requestCode == 12323) {
				// Hands the picker result to GetPhotoFromAlbum with this activity as the
				// PhotoCallBack; iscut is false, so no crop is asked for.
				GetPhotoFromAlbum.GetPhoto(this, requestCode, data, iscut, this);
			}
		}
	}

	@Override
	public void Success(String path) {
		// 成功后
		Bitmap nowBitmap = CameraUtil.fitSizeImg2(path);
		// A null bitmap stops here with a tip and nothing is uploaded.
		if (nowBitmap == null) {
			UiCommon.INSTANCE.showTip("图片地址不存在请更换图片");
			return;
		} else {
			String name = "";
			// Each slot has a fixed server file name and its own row and ImageView for the
			// preview; the task receives the name as params[0] and the path as params[1].
			if (img_type == FIRST) {
				name = "idcardpositive.jpg";
				new ImageToUpload(this, R.string.loading, R.string.load_fail,
						lin_camera1, img_1, nowBitmap).execute(name, path);
			} else if (img_type == SECOND) {
				name = "idcardnegative.jpg";
				new ImageToUpload(this, R.string.loading, R.string.load_fail,
						lin_camera2, img_2, nowBitmap).execute(name, path);
			} else if (img_type == THIRED) {
				name = "bankcard.jpg";
				new ImageToUpload(this, R.string.loading, R.string.load_fail,
						lin_camera3, img_3, nowBitmap).execute(name, path);
			} else if (img_type == FOURTH) {
				name = "head.jpg";
				new ImageToUpload(this, R.string.loading, R.string.load_fail,
						lin_camera4, img_4, nowBitmap).execute(name, path);
			}

		}
	}

	@Override
	public void Failed(String errormsg) {

	}

	/**
	 * Uploads one picture in the background and, on success, records the server file in maps and
	 * shows the bitmap in the slot's ImageView.
	 */
	private class ImageToUpload extends
			LoadingDialog<String, ImageFile> {
		private Bitmap nowBitmap;
		private LinearLayout lin;
		private ImageView view;

		public ImageToUpload(Activity activity, int loadingMsg, int failMsg,
				LinearLayout lin, ImageView view, Bitmap nowBitmap) {
			super(activity, loadingMsg, failMsg);
			this.lin = lin;
			this.view = view;
			this.nowBitmap = nowBitmap;
		}

		@Override
		public ImageFile doInBackground(String... params) {
			ImageFile ret = null;
			if (server == null)
				server = new Get2ApiImpl();
			try {
				BASE64 b64 = new BASE64();
				// The bitmap is encoded using picType and the path, then Base64-encoded and sent
				// with the member id, the slot's file name and the T_0_WITHDRAWAL category.
				byte[] nowbytes = CameraUtil.BitmapToByte(nowBitmap, params[1],picType);
				ret =  server.servicecmfileupload(
						b64.encode(nowbytes), ""
								+ UiCommon.INSTANCE.getiUser().getMemberId(),
						params[0],"T_0_WITHDRAWAL");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		public void doStuffWithResult(ImageFile ret) {
			// A null result or code -1 shows load_fail; a failing code of 29 opens screen 5; any
			// other failing code shows the server's msg.
			if (ret == null || ret.code == -1) {
				UiCommon.INSTANCE.showTip(FastWithdrawalActivity.this.getString(R.string.load_fail));
			} else {
				if (ret.isSuccess()) {
					// Stored under img_type as it stands when the upload finishes, then the
					// preview is set.
					maps.put(img_type, ret);
					view.setImageBitmap(nowBitmap);
				} else {
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					} else {
						UiCommon.INSTANCE.showTip(ret.msg);
					}
				}
			}
		}
	}

	/**
	 * Sends the withdrawal built from allMoney, the card fields of info, the current user's phone
	 * and terminal values, the four uploaded file names and biz_code.
	 */
	private class Withdrawcreatetask extends LoadingDialog<Void, Withdrawcreateresult> {

	
		
		public Withdrawcreatetask(Activity context, int loadingMsg, int failMsg) {
			super(context, loadingMsg, failMsg);
		}

		@Override
		public Withdrawcreateresult doInBackground(Void... params) {
			Withdrawcreateresult ret = null;
			if (server == null)
				server = new Get2ApiImpl();
			try {
				// Relies on the submit checks having passed: info is non-null and all four slots
				// are present, otherwise these getters would fail.
				ret = server.withdrawtocreate(allMoney.toString(),
						info.getBank_branch_code(), info.getCard_holder(),
						info.getCard_no(),UiCommon.INSTANCE.getiUser().getPhone()+"",
						UiCommon.INSTANCE.getiUser().getTerm_id(),
						UiCommon.INSTANCE.getiUser().getTerm_mac(),
						maps.get(FIRST).getName(), maps.get(SECOND).getName(),
						maps.get(THIRED).getName(), maps.get(FOURTH).getName(),
						biz_code);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		public void doStuffWithResult(Withdrawcreateresult ret) {
			if (ret == null || ret.code == -1) {
				UiCommon.INSTANCE.showTip(FastWithdrawalActivity.this.getResources().getString(R.string.load_fail), "");
			} else {
				// On success the returned amount and trade number go to screen 24 under "pric" and
				// "trade_no".
				if (ret.isSuccess()) {
					Bundle aBundle = new Bundle();
					aBundle.putString("pric", ret.getAmount());
					aBundle.putString("trade_no", ret.getTrade_no());
					UiCommon.INSTANCE.showActivity(24, aBundle);

				} else {
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					} else {
						UiCommon.INSTANCE.showTip(ret.getMsg(), "");
					}
				}
			}
		}

	}

	/**
	 * 提现初始化
	 * */
	private class initTask extends LoadingDialog<Void, UserInfo> {
		public initTask(Activity context, int loadingMsg, int failMsg) {
			super(context, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... params) {
			UserInfo ret = null;
			if (server == null)
				server = new Get2ApiImpl();
			try {
				ret = server.UserInfo(""
						+ UiCommon.INSTANCE.getiUser().getMemberId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {
			// Code 0 stores the result in info, which unlocks Submit; code 29 opens screen 5 for a
			// result under request 2336, handled in onActivityResult; other codes show msg.
			if (ret == null || ret.code == -1) {
				UiCommon.INSTANCE.showTip(FastWithdrawalActivity.this.getString(R.string.load_fail));
			} else {
				if (ret.code == 0) {
					info = ret;
				} else if (ret.code == 29) {
					UiCommon.INSTANCE.showActivityForResult(5, new Bundle(),
							2336);
				} else {
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			}
		}
	}

	/**
	 * Shows a chooser with two rows; each launches GetPhotoFromAlbum.ChooseWay with its request
	 * code, records that code in picType and closes the dialog, while the positive button carries
	 * the cancel label and only dismisses.
	 */
	private void showContextDialog() {
		View viewDialog = getLayoutInflater().inflate(R.layout.alert_contact,
				null);
		// Kept final so the two row listeners below can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("请选择").setView(viewDialog)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		LinearLayout lin_picked, lin_camera;
		lin_picked = (LinearLayout) viewDialog.findViewById(R.id.lin_picked);
		lin_camera = (LinearLayout) viewDialog.findViewById(R.id.lin_camera);

		lin_picked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPhotoFromAlbum.ChooseWay(FastWithdrawalActivity.this,12321);
				picType=12321;
				dialog.dismiss();
			}
		});
		lin_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetPhotoFromAlbum.ChooseWay(FastWithdrawalActivity.this,12323);
				picType=12323;
				dialog.dismiss();
			}
		});
	}

}
