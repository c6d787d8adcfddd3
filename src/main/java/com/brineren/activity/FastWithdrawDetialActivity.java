/*
 * Lets the user resend the photos for a fast withdrawal whose review failed. onCreate reads the
 * order number from the intent and runs WithdrawalDetailTask, which fills in the amount, time and
 * reason. For each photo slot the server marked with status 3, it shows the rejection note,
 * records the slot in faillist, and downloads the server's copy into every slot. Tapping a slot
 * sets img_type and opens an album-or-camera chooser; the picked image comes back through
 * onActivityResult and GetPhotoFromAlbum to Success, which starts an ImageToUpload for that slot.
 * Each successful upload is stored in maps under the slot number. Submit sends order_no with maps
 * only once every slot in faillist has an entry.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.General;
import com.brineren.beans.ImageFile;
import com.brineren.beans.WithdrawdetailResult;
import com.brineren.listener.PhotoCallBack;
import com.brineren.utils.BASE64;
import com.brineren.utils.CameraUtil;
import com.brineren.utils.GetPhotoFromAlbum;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

//快速提现晚上资料后重新提交
//补充资料界面
public class FastWithdrawDetialActivity extends ExActivity implements View.OnClickListener,PhotoCallBack{

	/**
	 * Stays null when the extras lack "order_no"; it is passed as-is to both the query and the
	 * completion call.
	 */
	private String order_no;
	
	private ImageView img_back;
	private LinearLayout lin_camera1,lin_camera2,lin_camera3,lin_camera4,lin_history;
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private ImageView img_4;
	
	private TextView tv_fail1;
	private TextView tv_fail2;
	private TextView tv_fail3;
	private TextView tv_fail4;
	
	
	private TextView tv_title,tv_price,tv_time,tv_detail;
	private TextView btnSubmit;
	
	/**
	 * Request code of the chosen source (12321 for album, 12323 for camera); ImageToUpload hands
	 * it to CameraUtil.BitmapToByte.
	 */
	private int picType;
	
	/**
	 * Slot numbers 1 to 4 serve both as img_type values and as keys in maps and faillist; ZERO
	 * means no slot has been tapped yet.
	 */
	private static final int FIRST=1;
	private static final int SECOND=2;
	private static final int THIRED=3;
	private static final int FOURTH=4;
	private static final int ZERO=0;
	/**
	 * Set by onClick before the chooser opens; Success reads it to pick the slot, and
	 * ImageToUpload.doStuffWithResult reads its value at that moment as the maps key.
	 */
	private int img_type=ZERO;
	
	/**
	 * Passed to GetPhotoFromAlbum.GetPhoto and never changed here, so it is always false.
	 */
	private boolean iscut = false;
	
	private Get2Api server;
	/**
	 * A second upload for the same slot overwrites the earlier entry; the whole map is sent on
	 * submit.
	 */
	private HashMap<Integer, ImageFile> maps;								// 图片对象集合
	/**
	 * Filled only by WithdrawalDetailTask and appended on every run, so a reload can repeat a
	 * slot; repeats do not change the submit check.
	 */
	private ArrayList <Integer> faillist;//记录失败图片类型
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastwithdrawaldetail);
		setupview();
		maps=new HashMap<Integer, ImageFile>();
		faillist=new  ArrayList <Integer>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("order_no")){
			order_no=bundle.getString("order_no");
		}
		
		// The true flag is passed to LoadingDialog as its Enddismiss argument.
		new WithdrawalDetailTask(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, true).execute();
	}
	
	private void setupview(){
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("实时到账");
		
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_time=(TextView) findViewById(R.id.tv_time);
		
		lin_camera1=(LinearLayout) findViewById(R.id.lin_camera1);
		img_1=(ImageView) findViewById(R.id.img_1);
		lin_camera1.setOnClickListener(this);
		
		lin_camera2=(LinearLayout) findViewById(R.id.lin_camera2);
		img_2=(ImageView) findViewById(R.id.img_2);
		lin_camera2.setOnClickListener(this);
		
		lin_camera3=(LinearLayout) findViewById(R.id.lin_camera3);
		img_3=(ImageView) findViewById(R.id.img_3);
		lin_camera3.setOnClickListener(this);
		
		lin_camera4=(LinearLayout) findViewById(R.id.lin_camera4);
		img_4=(ImageView) findViewById(R.id.img_4);
		lin_camera4.setOnClickListener(this);
		
		btnSubmit=(TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		tv_fail1=(TextView) findViewById(R.id.tv_fail1);
		tv_fail2=(TextView) findViewById(R.id.tv_fail2);
		tv_fail3=(TextView) findViewById(R.id.tv_fail3);
		tv_fail4=(TextView) findViewById(R.id.tv_fail4);
		tv_detail=(TextView) findViewById(R.id.tv_detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
			
			
		case R.id.btnSubmit:
			//检查图片数量完整性
			for(int i=0;i<faillist.size();i++){
				if(maps.size()==0||!maps.containsKey(faillist.get(i))){
					UiCommon.INSTANCE.showTip("请补全上传资料");
					return;
				}
			}
			new WithdrawalDetaiCompleteTask(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail).execute();
			break;

			
			//拍照片
		case R.id.lin_camera1:
			// The slot must be recorded before the chooser opens, because Success reads it only
			// after the picker returns.
			img_type=FIRST;
			showContextDialog();//上传图片
			break;

		case R.id.lin_camera2:
			img_type=SECOND;
			showContextDialog();//上传图片
			break;

		case R.id.lin_camera3:
			img_type=THIRED;
			showContextDialog();//上传图片
			break;
			
		case R.id.lin_camera4:
			img_type=FOURTH;
			showContextDialog();//上传图片
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request passes with RESULT_OK, but 2336 passes with any result code. 2336 is the
		// request code WithdrawalDetailTask uses for screen 5 on code 29, and result 2320 from it
		// reloads the details.
		if (resultCode == RESULT_OK || requestCode == 2336) {
			if(requestCode==2336){
				if(resultCode==2320){
					new WithdrawalDetailTask(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, true).execute();
				}
			}else if (requestCode == 12321 || requestCode == 12323) {
				// GetPhoto receives the same codes the chooser used and then calls back Success or
				// Failed on this activity.
				GetPhotoFromAlbum.GetPhoto(FastWithdrawDetialActivity.this, requestCode, data, iscut, this);
			}
		}
	}
	
	/**
	 * Both options launch the picker, remember its request code in picType for the later byte
	 * conversion, and dismiss the dialog; the positive button only cancels.
	 */
	private void showContextDialog(){
		LinearLayout alert_contact = (LinearLayout) this.getLayoutInflater().inflate(R.layout.alert_contact, null);
		final AlertDialog dialog = new AlertDialog.Builder(FastWithdrawDetialActivity.this)
		.setTitle("请选择").setView(alert_contact).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).show();

		LinearLayout lin_picked = (LinearLayout) alert_contact.findViewById(R.id.lin_picked);
		LinearLayout lin_camera = (LinearLayout) alert_contact.findViewById(R.id.lin_camera);
		lin_picked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPhotoFromAlbum.ChooseWay(FastWithdrawDetialActivity.this, 12321);
				picType = 12321;
				dialog.dismiss();
			}
		});
		lin_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPhotoFromAlbum.ChooseWay(FastWithdrawDetialActivity.this, 12323);
				picType = 12323;
				dialog.dismiss();
			}
		});
	}

	
	@Override
	public void Success(String path) {
		Bitmap nowBitmap = CameraUtil.fitSizeImg2(path);
		if (nowBitmap == null) {
			UiCommon.INSTANCE.showTip("图片地址不存在请更换图片");
		} else {
			String name;
			if (img_type == FIRST) {

				name = "idcardpositive.jpg";
				new ImageToUpload(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, lin_camera1, img_1, nowBitmap,tv_fail1).execute(name, path);
			} else if (img_type == SECOND) {
				name = "idcardnegative.jpg";
				new ImageToUpload(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, lin_camera2, img_2, nowBitmap,tv_fail2).execute(name, path);
			} else if (img_type == THIRED) {
				name = "bankcard.jpg";
				new ImageToUpload(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, lin_camera3, img_3, nowBitmap,tv_fail3).execute(name, path);
			} else if (img_type == FOURTH) {
				name = "head.jpg";
				new ImageToUpload(FastWithdrawDetialActivity.this, R.string.loading, R.string.load_fail, lin_camera4, img_4, nowBitmap,tv_fail4).execute(name, path);
			}
		}
	}

	/**
	 * Does nothing, so a failed pick leaves the slot's current image and gives no tip.
	 */
	@Override
	public void Failed(String errormsg) {

	}
	
	
	/**
	 * Converts the bitmap to Base64, uploads it under the current member id, and on success marks
	 * the slot as replaced.
	 */
	private class ImageToUpload extends LoadingDialog<String, ImageFile> {

		private LinearLayout lin;
		private ImageView view;
		private Bitmap nowBitmap;
		private TextView tishi;

		public ImageToUpload(Activity activity, int loadingMsg, int failMsg, LinearLayout lin, ImageView view, Bitmap nowBitmap,TextView tishi) {
			super(activity, loadingMsg, failMsg);
			this.lin = lin;
			this.view = view;
			this.nowBitmap = nowBitmap;
			this.tishi=tishi;
		}

		@Override
		public ImageFile doInBackground(String... args) {
			ImageFile ret = null;
			// The server client is created lazily and kept in the shared activity field, so all
			// tasks reuse one instance.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				BASE64 b64 = new BASE64();
				// args[1] is the file path and args[0] the file name; the member id is turned into
				// a String by concatenation before the call.
				byte[] nowbytes = CameraUtil.BitmapToByte(nowBitmap, args[1], picType);
				ret = server.servicecmfileupload(b64.encode(nowbytes), UiCommon.INSTANCE.getiUser().getMemberId() + "", args[0], "T_0_WITHDRAWAL");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(ImageFile ret) {
			// Code -1 is handled like a null result. Code 29 opens screen 5 without a result
			// request, and any other code shows the server message.
			if (ret != null && ret.code!= -1) {
				if (ret.isSuccess()) {
					// Hiding the rejection note and storing the result together is what lets the
					// submit check pass for this slot.
					tishi.setVisibility(View.GONE);
					maps.put(img_type,ret);
					view.setImageBitmap(nowBitmap);
				} else if (ret.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}
	}
	
	
	//提交补充资料
	private class WithdrawalDetaiCompleteTask extends LoadingDialog<Void, General> {

		/**
		 * No Enddismiss argument is passed here, unlike WithdrawalDetailTask.
		 */
		public WithdrawalDetaiCompleteTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public General doInBackground(Void... params) {
			if (server == null) {
				server = new Get2ApiImpl();
			}
			General ret = null;
			try {
				// Every entry in maps is sent, including slots the user replaced that were not in
				// faillist.
				ret = server.withdrawtocomplete(order_no,maps);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(General result) {
			if (result != null && result.getCode()!= -1) {
				// Code 0 builds the bundle for result screen 45 with type 1. finishOtherAct runs
				// before that screen is shown.
				if (result.code == 0) {
					Bundle aBundle = new Bundle();
					aBundle.putString("result", "快速提款");
					aBundle.putString("suceessdetail", "补全资料提交成功");
					aBundle.putString("detail", "此请求已提交，信息正在处理中，处理结果请在历史提款记录中查询");
					aBundle.putInt("type", 1);
					UiCommon.INSTANCE.finishOtherAct();
					UiCommon.INSTANCE.showActivity(45, aBundle);
				} else if (result.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(result.getMsg());
				}
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
			}
		}
	}
	
	//图片下载
	private class downloadPic extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Plain AsyncTask with no loading dialog; a null bitmap leaves the view unchanged.
		 */
		private ImageView view;
		private downloadPic(ImageView view) {
			this.view = view;
		}

		@Override
		public Bitmap doInBackground(String... urls) {
			return UiCommon.INSTANCE.downloadPic2(urls[0], 1);
		}

		@Override
		protected void onPostExecute(Bitmap ret) {
			super.onPostExecute(ret);
			if (ret != null) {
				view.setImageBitmap(ret);
			}
		}
	}
	
	//收款信息获取并初始化界面
	private class WithdrawalDetailTask extends LoadingDialog<Void, WithdrawdetailResult> {
		
		/**
		 * Enddismiss is forwarded unchanged to LoadingDialog.
		 */
		public WithdrawalDetailTask(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public WithdrawdetailResult doInBackground(Void... params) {
			WithdrawdetailResult obj=null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				obj= server.withdrawtoquery(order_no);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace(); 
			}
			return obj;
		}

		@Override
		public void doStuffWithResult(WithdrawdetailResult ret) {
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					// The amount is shown with a ￥ prefix; a null amount or time shows an empty
					// string.
					tv_price.setText((ret.getAmount() == null) ? "" : "￥"+ret.getAmount());
					tv_time.setText((ret.getGmt_create() == null) ? "" : ret.getGmt_create());			
					
					tv_detail.setText("本次提款失败，原因如下："+"\n"+ret.getMemo());
					
					// Example: statuses 3, 1, 3, 1 make notes 1 and 3 visible, hide 2 and 4, and
					// leave faillist [1,3].
					if(ret.getImg_id_front_status()==3){//图片审核失败
						tv_fail1.setVisibility(View.VISIBLE);
						tv_fail1.setText((ret.getImg_id_front_memo() == null) ? "" : ret.getImg_id_front_memo());
						faillist.add(FIRST);
					}else{
						tv_fail1.setVisibility(View.GONE);
					}
					// The download runs for every slot whatever its status, so each slot shows the
					// server's copy until it is replaced.
					new downloadPic(img_1).execute(ret.getImg_id_front_url());//信息提交失败时后台返回图片地址
					if(ret.getImg_id_opposite_status()==3){//图片审核失败
						tv_fail2.setVisibility(View.VISIBLE);
						tv_fail2.setText((ret.getImg_id_opposite_memo() == null) ? "" : ret.getImg_id_opposite_memo());
						faillist.add(SECOND);
					}else{
						tv_fail2.setVisibility(View.GONE);
					}
					new downloadPic(img_2).execute(ret.getImg_id_opposite_url());//信息提交失败时后台返回图片地址
					if(ret.getImg_ccr_front_status()==3){//图片审核失败
						tv_fail3.setVisibility(View.VISIBLE);
						tv_fail3.setText((ret.getImg_ccr_front_memo() == null) ? "" : ret.getImg_ccr_front_memo());
						faillist.add(THIRED);
					}else{
						tv_fail3.setVisibility(View.GONE);
					}
					new downloadPic(img_3).execute(ret.getImg_ccr_front_url());//信息提交失败时后台返回图片地址
					if(ret.getImg_head_status()==3){//图片审核失败
						tv_fail4.setVisibility(View.VISIBLE);
						tv_fail4.setText((ret.getImg_head_memo() == null) ? "" : ret.getImg_head_memo());
						faillist.add(FOURTH);
					}else{
						tv_fail4.setVisibility(View.GONE);
					}
					new downloadPic(img_4).execute(ret.getImg_head_url());//信息提交失败时后台返回图片地址
				}else if(ret.code==29){
					// Uses request code 2336, so onActivityResult re-runs this task when screen 5
					// returns 2320.
					UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
				}else{
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			}else{
				// A null result or code -1 reaches this branch, and only the load_fail tip is
				// shown; the view is left as it was.
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}
	}
}
