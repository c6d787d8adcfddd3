/*
 * Lets the user re-upload the verification images for one credit card record, identified by the
 * "card_id" intent extra. On creation, WithdrawalDetailTask queries the card. Each returned entry
 * with property 801 to 804 fills image slot 1 to 4 and downloads its current image. An entry with
 * status 3 shows its rejection text and adds its slot number to faillist. Tapping a slot picks a
 * photo, and Success uploads it through ImageToUpload, which stores the returned ImageFile in maps
 * under that slot number. Submit runs only when every slot in faillist has an entry in maps, then
 * sends card_id and maps in one update call.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.CardMore;
import com.brineren.beans.CreditCarddetailResult;
import com.brineren.beans.General;
import com.brineren.beans.ImageFile;
import com.brineren.listener.PhotoCallBack;
import com.brineren.utils.BASE64;
import com.brineren.utils.CameraUtil;
import com.brineren.utils.GetPhotoFromAlbum;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/** 补充资料
 */
public class CreditcardAuthentication3Activity extends ExActivity implements View.OnClickListener,PhotoCallBack{

	private ImageView img_back;
	
	private TextView tv_title;
	private LinearLayout lin_addcard,lin_history;
	private BankCardInfo bcInfo;
	
	private TextView btnSubmit;
	
	private LinearLayout lin_camera1,lin_camera2,lin_camera3,lin_camera4;
	
	private ImageView img_1,img_2,img_3,img_4;
	
	/**
	 * Stays null when the extra is absent and is passed unchanged to both the query and the update
	 * call.
	 */
	private String card_id;
	
	private TextView tv_name;
	
	/**
	 * Created by whichever background task runs first and then shared by every later task.
	 */
	private  Get2Api server;
	private TextView tv_fail1,tv_fail2,tv_fail3,tv_fail4;
	
	private String card_no;//	卡号
	
	/**
	 * Upload results keyed by slot number 1 to 4, taken from img_type when the upload began. A
	 * second successful upload for the same slot replaces the first.
	 */
	private HashMap<Integer, ImageFile> maps;
	
	
	/**
	 * Set as soon as a slot-4 photo is accepted, before its upload finishes, and shown when the
	 * user asks to preview slot 4.
	 */
	private Bitmap bmp=null;
	
	private final static int ZERO = 0;
	private final static int FIRST = 1;
	private final static int SECOND = 2;
	private final static int THIRED = 3;
	private final static int FOURTH = 4;
	
	
	private boolean iscut=false;//是否裁剪
	
	/**
	 * Written when a slot is chosen and read later in Success. A photo pick must therefore
	 * complete before another slot is tapped, or the photo lands in the newer slot.
	 */
	private int img_type=0;//1身份证正面，2身份证反面，3信用卡正面，4头像
	
	/**
	 * Filled by WithdrawalDetailTask and not cleared before a reload, so a slot number can appear
	 * twice. The submit check only tests membership, so duplicates do not change its outcome.
	 */
	private ArrayList<Integer> faillist;//show 审查失败图片类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard3);
		maps=new HashMap<Integer, ImageFile>();
		faillist=new ArrayList<Integer>();
		Intent intent = getIntent();
		// An empty Bundle stands in for missing extras, so the containsKey test below cannot hit a
		// null.
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (bundle.containsKey("card_id")) {
			card_id = bundle.getString("card_id");
		}
		setupView();
		new WithdrawalDetailTask(this,R.string.loading,R.string.load_err,true).execute();
		
	}
	
	private void setupView(){
		
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.credit_add));
		
		lin_addcard=(LinearLayout)findViewById(R.id.lin_addcard);		
		lin_addcard.setOnClickListener(this);
		
		
		lin_camera1=(LinearLayout)findViewById(R.id.lin_camera1);
		img_1=(ImageView)findViewById(R.id.img_1);
		lin_camera1.setOnClickListener(this);
		
		lin_camera2=(LinearLayout)findViewById(R.id.lin_camera2);
		img_2=(ImageView)findViewById(R.id.img_2);
		lin_camera2.setOnClickListener(this);
		
		lin_camera3=(LinearLayout)findViewById(R.id.lin_camera3);
		img_3=(ImageView)findViewById(R.id.img_3);
		lin_camera3.setOnClickListener(this);
		
		lin_camera4=(LinearLayout)findViewById(R.id.lin_camera4);
		img_4=(ImageView)findViewById(R.id.img_4);
		lin_camera4.setOnClickListener(this);
		
		tv_name=(TextView)findViewById(R.id.tv_name);
		
		btnSubmit=(TextView)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		tv_fail1=(TextView)findViewById(R.id.tv_fail1);
		tv_fail2=(TextView)findViewById(R.id.tv_fail2);
		tv_fail3=(TextView)findViewById(R.id.tv_fail3);
		tv_fail4=(TextView)findViewById(R.id.tv_fail4);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btnSubmit:
			// Every rejected slot needs a stored upload. For example, with faillist [1, 3] and
			// maps holding only key 1, slot 3 fails the test, a tip is shown and nothing is sent.
			// With an empty faillist, the update is sent even if maps is empty.
			for(int i=0;i<faillist.size();i++){
				if(maps.size()==0||!maps.containsKey(faillist.get(i))){
					UiCommon.INSTANCE.showTip("请补全上传资料");
						return;
				}
			}
			new WithdrawalDetaiCompleteTask(this,R.string.loading,R.string.load_fail).execute();
			break;
			
		case R.id.lin_camera1:
			img_type=1;
			// 12323 is the request code handed to the picker. picType keeps it so that
			// ImageToUpload can pass it to CameraUtil.BitmapToByte.
			GetPhotoFromAlbum.ChooseWay(CreditcardAuthentication3Activity.this, 12323);
			picType=12323;
			break;
			
		case R.id.lin_camera2:
			img_type=2;
			GetPhotoFromAlbum.ChooseWay(CreditcardAuthentication3Activity.this, 12323);
			picType=12323;
			break;
			
		case R.id.lin_camera3:
			img_type=3;
			GetPhotoFromAlbum.ChooseWay(CreditcardAuthentication3Activity.this, 12323);
			picType=12323;
			break;
			
		case R.id.lin_camera4:
			// Slot 4 goes through SelectPicPopupWindowActivity first. Its choice comes back under
			// request 22012 in onActivityResult.
			Intent intent = new Intent();
	        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// action is capture
	        intent.setClass(this, SelectPicPopupWindowActivity.class);
	        this.startActivityForResult(intent, 22012);
	        
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Shown when slot 4 is previewed before any slot-4 photo has been accepted.
	 */
	private void dialog() {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("没有拍照，请先拍照")

				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}
	
	//照片处理
	@Override
	public void Success(String str) {
		// str is the picked image's path. When fitSizeImg2 yields null, only a tip is shown.
		// Otherwise each slot gets its own file name and type tag, which are passed to the upload
		// as args[0], the path as args[1] and the tag as args[2], along with that slot's views.
		Bitmap nowBitmap = CameraUtil.fitSizeImg2(str);
		if(nowBitmap==null){
			UiCommon.INSTANCE.showTip("图片地址不存在请更换图片");
		}else{
			String imgname="";
			String imgtype="";//上传图片的类型标识
			if(img_type==1){
				imgname="idcardpositive.jpg";
				imgtype="FRONT_ID";				
				new ImageToUpload(CreditcardAuthentication3Activity.this, R.string.loading,
						R.string.load_fail,lin_camera1,img_1,nowBitmap,tv_fail1).execute(imgname,str,imgtype);
			}else if(img_type==2){
				imgname="idcardnegative.jpg";
				imgtype="NEGATIVE_ID";
				new ImageToUpload(CreditcardAuthentication3Activity.this, R.string.loading,
						R.string.load_fail,lin_camera2,img_2,nowBitmap,tv_fail2).execute(imgname,str,imgtype);
			}else if(img_type==3){
				imgname="bankcard.jpg";
				imgtype="FRONT_CREDIT_CARD";
				new ImageToUpload(CreditcardAuthentication3Activity.this, R.string.loading,
						R.string.load_fail,lin_camera3,img_3,nowBitmap,tv_fail3).execute(imgname,str,imgtype);
			}else if(img_type==4){
				// Kept before the upload starts, so the preview shows this bitmap even if the
				// upload later fails.
				bmp=nowBitmap;				
				imgname="head.jpg";
				imgtype="HEAD_PORTRAIT";
				new ImageToUpload(CreditcardAuthentication3Activity.this, R.string.loading,
						R.string.load_fail,lin_camera4,img_4,nowBitmap,tv_fail4).execute(imgname,str,imgtype);
			}
		}
	}

	@Override
	public void Failed(String errormsg) {
		
	}
	
	private int picType;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser answers with buttonCode. "1" picks a slot-4 photo from the album, "3"
		// previews bmp or warns that none exists, and "2" opens ViewphotoActivity.
		if(requestCode==22012){
			String buttonCode = data.getStringExtra("buttonCode");
			if (buttonCode.equals("1")) {
				img_type=4;
				GetPhotoFromAlbum.ChooseWay(CreditcardAuthentication3Activity.this, 12323);//相册
				picType=12323;
			}
			
			if (buttonCode.equals("3")) {//预览图片
				if (bmp != null) {
					
					Intent intent = new Intent(this, ImageTVActivity.class);
					intent.putExtra("bitmap", bmp);
					startActivity(intent);
					
				} else {
					dialog();
				}

			}
			
			if(buttonCode.equals("2")){
				Intent intent =new Intent();
		        intent.setClass(CreditcardAuthentication3Activity.this, ViewphotoActivity.class);
		        startActivity(intent);
				
			}
		}
		// 2336 is the request used when a code-29 response opens screen 5. A 2320 result from that
		// screen reloads the card details.
		if(requestCode==2336){
			if(resultCode==2320){
				new WithdrawalDetailTask(this,R.string.loading,R.string.load_fail,true).execute();
			}
			
		}else if(requestCode == 12321||requestCode == 12323){
			
			// GetPhotoFromAlbum receives this activity as the PhotoCallBack, so the picked photo
			// returns through Success or Failed. iscut is false, so no crop is requested.
			GetPhotoFromAlbum.GetPhoto(this, requestCode, data, iscut, this);
		}
	}

	
	
	private class WithdrawalDetailTask extends LoadingDialog<Void, CreditCarddetailResult> {
		public WithdrawalDetailTask(Activity activity,int loadingMsg, int failMsg,boolean Enddismiss) {
			super(activity,loadingMsg, failMsg,Enddismiss);
			Log.e("dddddddddddd", ""+Enddismiss+","+failMsg+","+loadingMsg);
		}

		@Override
		public CreditCarddetailResult doInBackground(Void... params) {
			
			CreditCarddetailResult obj=null;
			if(server==null){
				server = new Get2ApiImpl();
			}
			try {
				obj=server.creditcardt0v2query(card_id);
			} catch (JSONException e) {
				
				e.printStackTrace();
			} catch (WSError e) {
				
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public void doStuffWithResult(CreditCarddetailResult result) {
			// A null result or code -1 counts as a load failure and code 0 as success. Code 29
			// opens screen 5 for a result, which leads to a reload. Any other code shows the
			// server message.
			if (result != null && result.getCode() != -1) {
				if (result.getCode()==0) {
					
					tv_name.setText(result.getCard_no()==null?"":UiCommon.INSTANCE.convertString(result.getCard_no()));
					ArrayList<CardMore> mores = result.getLists();
				
					if(mores!=null&&mores.size()>0){					
						for(CardMore  more:mores){
							// Properties map to slots: 801 to 1, 802 to 2, 803 to 3, 804 to 4. For
							// example, an 802 entry with status 3 shows tv_fail2 with its approval
							// details and adds 2 to faillist. Any other status hides tv_fail2.
							if("801".equals(more.getImg_property())){
								if(more.getImg_status()==3){
									tv_fail1.setVisibility(View.VISIBLE);
									tv_fail1.setText(more.getApproval_details());
									
									faillist.add(1);
								}else{
									tv_fail1.setVisibility(View.GONE);
								}
								// The stored image is downloaded whatever its status, so accepted
								// images are displayed too.
								new downloadPic(img_1).execute(more.getImg_url());
							}
							if("802".equals(more.getImg_property())){
								if(more.getImg_status()==3){
									tv_fail2.setVisibility(View.VISIBLE);
									tv_fail2.setText(more.getApproval_details());
									
									faillist.add(2);
								}else{
									tv_fail2.setVisibility(View.GONE);
								}
								new downloadPic(img_2).execute(more.getImg_url());
							}
							if("803".equals(more.getImg_property())){
								if(more.getImg_status()==3){
									tv_fail3.setVisibility(View.VISIBLE);
									tv_fail3.setText(more.getApproval_details());
									
									faillist.add(3);
								}else{
									tv_fail3.setVisibility(View.GONE);
								}
								new downloadPic(img_3).execute(more.getImg_url());
							}
							if("804".equals(more.getImg_property())){
								if(more.getImg_status()==3){
									tv_fail4.setVisibility(View.VISIBLE);
									tv_fail4.setText(more.getApproval_details());
									
									faillist.add(4);
									
								}else{
									tv_fail4.setVisibility(View.GONE);
								}
								new downloadPic(img_4).execute(more.getImg_url());
							}
						}
							
					}
					 
				} else {
					if(result.getCode()==29){
						UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
					}else{
						UiCommon.INSTANCE.showTip(result.getMsg());
					}
				}
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}
	}
	
	
	private class WithdrawalDetaiCompleteTask extends LoadingDialog<Void, General>{

		public WithdrawalDetaiCompleteTask(Activity activity, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
			
		}

		@Override
		public General doInBackground(Void... params) {
			if (server == null) {
				server = new Get2ApiImpl();
			}
			General ret = null;
			try {
				// Sends every upload held in maps, including uploads for slots that were not
				// rejected.
				ret = server.creditcardt0v2update(card_id,maps);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(General result) {
			if (result != null && result.getCode() != -1) {

				// On success, other activities are finished and screen 45 opens with a bundle
				// describing the submitted request.
				if (result.getCode() == 0) {
					
					Bundle aBundle = new Bundle();				
					aBundle.putString("result", "快速提款");
					aBundle.putString("suceessdetail", "补全资料提交成功");
					aBundle.putString("detail", "此请求已提交，信息正在处理中，处理结果请在历史提款记录中查询");
					aBundle.putInt("type", 1);
					UiCommon.INSTANCE.finishOtherAct();
					UiCommon.INSTANCE.showActivity(45, aBundle);
				} else {
					if(result.getCode()==29){
						// Unlike the detail query, code 29 here opens screen 5 without a result
						// request, so no automatic resubmit follows.
						UiCommon.INSTANCE.showActivity(5, null);
					}else{
						UiCommon.INSTANCE.showTip(result.getMsg());
					}
				}
			} else {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			}
			
		}
		
	}

	
	//上传图片类
	private class ImageToUpload extends LoadingDialog<String, ImageFile> {
		private ImageView view;
		private Bitmap nowBitmap;
		private LinearLayout lin;
		private TextView tishi;
		/**
		 * Captured when the task is built, so choosing another slot while the upload runs does not
		 * change which key the result is stored under.
		 */
		private int type = img_type;
		public ImageToUpload(Activity activity, int loadingMsg, int failMsg,LinearLayout lin,
				ImageView view, Bitmap nowBitmap,TextView tishi) {
			super(activity, loadingMsg, failMsg);
			this.lin=lin;
			this.view = view;
			this.nowBitmap = nowBitmap;
			this.tishi=tishi;
		}
		
		@Override
		public ImageFile doInBackground(String... args) {
			ImageFile ret = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				BASE64 b64 = new BASE64();
				// The bitmap is turned into bytes using the source path and picType,
				// Base64-encoded, and sent with the member id, file name, type tag and the fixed
				// tag "T_0_WITHDRAWAL".
				byte[] nowbytes = CameraUtil.BitmapToByte(nowBitmap, args[1],picType);
				ret = server.servicecmfileupload2(b64.encode(nowbytes),
						"" + UiCommon.INSTANCE.getiUser().getMemberId(),
						args[0],args[2],"T_0_WITHDRAWAL");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(ImageFile ret) {
			Log.e("ImageFile", ""+ret);
			if (ret != null&&ret.getCode() != -1) {
				// Only a successful upload hides the rejection text, records the result in maps
				// and shows the new bitmap. A failed upload leaves the slot's previous image and
				// state in place.
				if (ret.isSuccess()) {
					tishi.setVisibility(View.GONE);
					maps.put(type, ret);
					view.setImageBitmap(nowBitmap);
					
				} else {
					if(ret.getCode()==29){
						
						UiCommon.INSTANCE.showActivity(5, null);
					}else{
						UiCommon.INSTANCE.showTip(ret.msg);
					}
					
				}
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}
	}
	
	
	private class downloadPic extends AsyncTask<String, Void, Bitmap>{
		private ImageView view;
		

		private downloadPic(ImageView view) {
			super();
			this.view = view;
		}

		@Override
		public Bitmap doInBackground(String... args) {
			// Fetches the image at args[0], the entry's image URL. A null result in onPostExecute
			// leaves the ImageView unchanged.
			Bitmap bit=UiCommon.INSTANCE.downloadPic2(args[0],1);
			return bit;
		}

		@Override
		protected void onPostExecute(Bitmap ret) {
			super.onPostExecute(ret);
			if(ret!=null){
				view.setImageBitmap(ret);
			}
		}		
		
	}
	
	

}
