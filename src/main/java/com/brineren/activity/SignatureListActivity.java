/*
 * Shows a sales slip for a card payment handed over by the previous screen, lets the user confirm
 * it, and submits the payment together with a picture of the signature area. setRootView reads the
 * price, trade number, card info and type from the intent extras, fills the views through
 * initDate, then loads the stored user and location. Tapping the confirm button captures
 * lin_signPic into the shared signBitmap field and then starts PayOrderTask. That task encodes the
 * picture into the card info, calls the order-pay API off the main thread and turns the reply into
 * a success, failure or connection-error state on the single pDialog.
 */
package com.brineren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.api.HttpOrderBy;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.PayOrderResult;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.BASE64;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.LogUtils;
import com.brineren.utils.TTS;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签购单界面
 */
public class SignatureListActivity extends ExActivity {
	private LinearLayout lin_signPic;
	private TextView tv_orderno ,tv_card_no,tv_time,tv_price,tv_phone,tv_posId,tv_title;
	private ImageView img_sign;
	private TextView btnfinish,btnGo;
	private String trade_no , price,type;             //需从前个界面传过来			
	private Context mContext;
	private SweetAlertDialog pDialog;
	private ProgressDialog progressDialog;
	private String agentMchtNo = "#G2600001"; // 代理商编号
	private BankCardInfo bcInfo;
	private User user;
	private LocationBean locationBean;

	private CustomProgressDialog mProgressDialog;
	private HttpApi server;
	/**
	 * Written on the UI thread by the confirm click and read by PayOrderTask.doInBackground; it is
	 * assigned before execute, so the task sees the snapshot taken at that tap.
	 */
	private Bitmap signBitmap;
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.signaturelist);
		setWindows();
		
		super.handler = new Handler();
		mContext = this;
		setupView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Each extra is read only when present, and a missing one leaves its field null. Note that
		// the price key is "pric". initDate closes the screen when the card info or its masked
		// number is absent.
		if (bundle.containsKey("pric")) {
			price = bundle.getString("pric");
		}
		if (bundle.containsKey("trade_no")) {
			trade_no = bundle.getString("trade_no");
		}
		if (bundle.containsKey("cardinfo")) {
			bcInfo = (BankCardInfo)bundle.getSerializable("cardinfo");
		}
		if (bundle.containsKey("type")) {
			type = bundle.getString("type");
		}
		
		// initDate uses only the intent extras, so it can run before the user and location are
		// loaded below.
		initDate();
		
		// A load failure is only logged and leaves user or locationBean null. A null location is
		// later sent as a lone comma.
		DataHelper dataHelper = new DataHelperImpl();
		try {
			user = dataHelper.getUser(aty);
			locationBean = dataHelper.getLocation(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 支付提示音
		TTS.getInstanceTTS().startTTS("请对本次交易进行确认");
	}

	

	/**
	 * title back
	 */
	private void setupView() {
		// back键
		ImageView img_back = (ImageView) findViewById(R.id.btn_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// title set
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("签购单");
		
		tv_orderno = (TextView)findViewById(R.id.tv_orderno);
		tv_card_no = (TextView)findViewById(R.id.tv_card_no);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_price = (TextView)findViewById(R.id.tv_price);
		img_sign = (ImageView)findViewById(R.id.img_sign);
		
		btnfinish = (TextView)findViewById(R.id.btnfinish);
		lin_signPic = (LinearLayout) findViewById(R.id.lin_signPic);
		
		tv_posId = (TextView)findViewById(R.id.tv_posId);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		        
		btnfinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnGo = (TextView)findViewById(R.id.btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The snapshot is taken here on the UI thread, because views must be drawn there;
				// the background task only compresses the stored bitmap.
				signBitmap = convertViewToBitmap(lin_signPic);
				new PayOrderTask().execute();
			}
		});
		
	}
	
	/**
	 * Shows the masked card number, the current time, the price with a yuan suffix and the
	 * signature picture looked up by trade number. Without card info or a masked number it toasts
	 * and calls finish, but the remaining setters below still run in this call because finish does
	 * not return.
	 */
	private void initDate(){
		if(trade_no != null){
			tv_orderno.setText(trade_no);
		}
		if(bcInfo != null){
			if(bcInfo.getMaskedPAN() != null){
		    tv_card_no.setText(bcInfo.getMaskedPAN());
			}else{
			showToast("系统异常,交易已取消");
			SignatureListActivity.this.finish();
			}
		}else{
			showToast("交易信息获取异常,交易取消");
			SignatureListActivity.this.finish();
		}
		
		// The time shown is taken when the screen opens, not when the payment is sent.
		tv_time.setText(HttpOrderBy.getNowTime());
		
		tv_price.setText(price+"元");
		
		img_sign.setImageBitmap(HttpOrderBy.GetSignPic(trade_no));
	}
	
	/**
	 * @method:convertViewToBitmap
	 * @Description:VIEW转生成Bitmap
	 * @param view
	 * @return: Bitmap
	 */
	public static Bitmap convertViewToBitmap(View view){
		//测量view大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		// First tries the drawing cache; the UNSPECIFIED measure lets the view report its natural
		// size. If the cache is null and the view was laid out with a nonzero size, it paints the
		// background (white when there is none) and then the view into a new ARGB_8888 bitmap of
		// the laid-out size.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// A view with zero width or height leaves the result null, and the task then sends an
		// empty picture string.
		if(bitmap == null){
			if(view.getWidth() > 0 && view.getHeight() > 0){
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable bgDrawable =view.getBackground();
                if (bgDrawable!=null) {
                	//bg not null
                    bgDrawable.draw(canvas);   
                }else {
					//bg is null
					canvas.drawColor(Color.WHITE);
				}
                view.draw(canvas);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 确认付款   类
	 */
	private class PayOrderTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and is reused in onPostExecute by changing its texts
			// and type instead of opening a new dialog.
			pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			pDialog.setTitleText("正在交易...请稍侯");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			
			String encodePIC = "";
			
			// When signBitmap is null nothing is written, so an empty byte array is Base64-encoded
			// into the card info.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(signBitmap != null){
				Log.e("sean","--可以转成bitmap------------");
				signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			}else{
				Log.e("sean","--无法转成bitmap------------");

			}

				BASE64 base64 = new BASE64();
				encodePIC = base64.encode(baos.toByteArray());
				
				bcInfo.setBase64Pic(encodePIC);
				
				/**
				 * 闪电付区分
				 */
				String encWorkingKey = bcInfo.getEncWorkingKey();
				if(type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
					bcInfo.setEncWorkingKey(encWorkingKey + agentMchtNo+user.getMemberId());
					LogUtils.e("闪电付");
				}
				
				
			HttpApi server = new HttpApiImpl();

			try {
				// The location is sent as "latitude,longitude", or "," when none was loaded. An
				// exception is only logged, leaving result as "", which onPostExecute treats as a
				// connection error.
				result = server.OrderPay("PAY_IPOS", bcInfo, trade_no, locationBean == null ? "," : locationBean.getLatitude()+","+locationBean.getLongitude());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The key is restored even when the call threw, because the catch above swallows the
			// exception.
			bcInfo.setEncWorkingKey(encWorkingKey);
			return result;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or empty result, a null parse result, code -1 and a JSON parse error all
				// end in the same warning dialog.
				if (result != null && !result.equals("")) {
					LogUtils.e(result);

					PayOrderResult ret = JSONFunctions.OrderPay(new JSONObject(result), "yumei.trade.order.pay");
					if (ret != null && ret.getCode() != -1) {
						if (ret.isSuccess()) {
							TTS.getInstanceTTS().startTTS("交易完成，请点击查看交易结果");
							
							pDialog.setTitleText("交易完成")
							.setContentText("您本次交易已完成")
							.setConfirmText("查看交易结果")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									pDialog.dismiss();
									
									Bundle bundle = new Bundle();
									
									bundle.putString("price", price);
									
								    // The label passed to the next screen depends on the same
								    // fixed type string that chose the key suffix.
								    if(type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
									bundle.putString("issuccess", "闪电付成功");
									}else{
									bundle.putString("issuccess", "充值成功");
									}
									skipActivity(aty, SuccessPayActivity.class,bundle);
								}
							}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							
						}else {
							// Code 29 goes to the login screen without changing the progress
							// dialog.
							if(ret.getCode() == 29){
								skipActivity(aty, LoginUserActivity.class);
							}else{
								
							
							TTS.getInstanceTTS().startTTS("交易完成，请点击查看交易结果");
							
							// Any other failure still uses a success-styled dialog, but it hands
							// "收款失败" and the server message to SuccessPayActivity.
							pDialog.setTitleText("交易完成")
							.setContentText("您本次交易已完成")
							.setConfirmText("查看交易结果")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									pDialog.dismiss();
									
									Bundle bundle = new Bundle();
									
									bundle.putString("price", price);

									bundle.putString("issuccess", "收款失败");

									bundle.putString("msg", ret.msg);
									
									skipActivity(aty, SuccessPayActivity.class,bundle);
								}
							}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							
							}
						}
					}else {
						pDialog.setTitleText("服务器连接异常")
						.setContentText("与服务器连接失败，请检查您的网络")
						.setConfirmText("好的").changeAlertType(SweetAlertDialog.WARNING_TYPE);
					}
				}else {
					pDialog.setTitleText("服务器连接异常")
					.setContentText("与服务器连接失败，请检查您的网络")
					.setConfirmText("好的").changeAlertType(SweetAlertDialog.WARNING_TYPE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pDialog.setTitleText("服务器连接异常")
				.setContentText("与服务器连接失败，请检查您的网络")
				.setConfirmText("好的").changeAlertType(SweetAlertDialog.WARNING_TYPE);
			}
		}
			
	}
	
}
