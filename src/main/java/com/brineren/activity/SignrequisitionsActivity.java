/*
 * Shows a purchase slip for one order and submits its payment. The slip holds the order number,
 * masked card number, current time, price, a stored signature picture, the POS id and the member
 * id. The order comes from the start extras pric, trade_no, cardinfo and type. The Go button
 * renders lin_signPic into signBitmap, then PayOrderTask attaches it as Base64 to the card info,
 * may rewrite its working key and calls cswiperOrderPay with the location. Success opens screen
 * 45, code 29 opens screen 5, and other failures reach a failed screen 45 after TimeAsynck's short
 * wait.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.PayOrderResult;
import com.brineren.utils.BASE64;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

/**
 * 签购单
 *
 */
public class SignrequisitionsActivity extends ExActivity {
	
	private TextView tv_title;
	
	private TextView tv_orderno;
	
	private TextView tv_card_no;
	
	private TextView tv_time;
	
	private TextView tv_price;
	
	private ImageView img_sign;
	
	private TextView btnfinish;

	private LinearLayout lin_signPic;
	
	private TextView tv_posId;
	private TextView tv_phone;
	private TextView btnGo;
	
	/**
	 * Held by this instance of the screen only.
	 */
	private CustomProgressDialog mProgressDialog;
	
	private String price;
	
	private String trade_no;
	
	private BankCardInfo bcInfo;
	
	/**
	 * Keeps the card's encrypted working key as first read, so each retry appends to that value.
	 * With key K and phone P, every attempt sends K + agentMchtNo + P, never K + agentMchtNo + P +
	 * agentMchtNo + P.
	 */
	private String baseWorkingKey;
	
	private boolean baseWorkingKeyKept;
	
	/**
	 * Written on the UI thread just before PayOrderTask starts and read in its doInBackground.
	 */
	private Bitmap signBitmap;
	
	private Context mContext;
	
	private Get2Api server;
	private String agentMchtNo = "#G2600001";
	
	/**
	 * Stays 0 without the extra and is passed on unchanged to screen 45 on success.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signrequisitions);
		mContext = this;
		setupView();
		// A host start carries no extras: the slip then shows no order and no card.
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if(bundle.containsKey("pric")){
			price = bundle.getString("pric");
		}
		if(bundle.containsKey("trade_no")){
			trade_no = bundle.getString("trade_no");
		}
		if(bundle.containsKey("cardinfo")){
			bcInfo = (BankCardInfo) bundle.getSerializable("cardinfo");
		}
		if(bundle.containsKey("type")){
			type = bundle.getInt("type");
		}
		// Runs after setupView and after the extras are read, since it needs both the labels and
		// the order fields.
		initDate();
	}

	private void setupView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("签购单");
		tv_orderno =(TextView) findViewById(R.id.tv_orderno);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_price = (TextView) findViewById(R.id.tv_price);
		img_sign = (ImageView) findViewById(R.id.img_sign);
		btnfinish = (TextView) findViewById(R.id.btnfinish);
		lin_signPic = (LinearLayout) findViewById(R.id.lin_signPic);
		tv_posId = (TextView) findViewById(R.id.tv_posId);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btnfinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnGo = (TextView) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view is drawn into a bitmap on the UI thread before the task starts; the
				// background work only reads the result.
				signBitmap = convertViewToBitmap(lin_signPic);
				new PayOrderTask().execute();
			}
		});
	}
	
	private void initDate(){
		tv_orderno.setText(trade_no);
		tv_card_no.setText(bcInfo != null ? bcInfo.getMaskedPAN() : "");
		tv_time.setText(UiCommon.INSTANCE.getNowTime());
		tv_price.setText(price+"元");
		// The signature picture is looked up by the order number.
		img_sign.setImageBitmap(UiCommon.INSTANCE.GetSignPic(trade_no));
		tv_posId.setText(UiCommon.INSTANCE.getiUser().getPos_id());
		tv_phone.setText(UiCommon.INSTANCE.getiUser().getMemberId()+"");
	}
	
	private class PayOrderTask extends AsyncTask<String, Void, PayOrderResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so it stays up for the whole request and is dismissed in
			// onPostExecute.
			mProgressDialog = new CustomProgressDialog(
					mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected PayOrderResult doInBackground(String... params) {
			// Without card info no request is sent, and the null result shows the load-fail tip.
			if (bcInfo == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// With no bitmap, nothing is written to the stream, and the request still goes ahead.
			if(signBitmap != null){
				signBitmap.compress(CompressFormat.PNG, 100, baos);
			}else{
				Log.e("jordan", "--无法转成bitmap------------");
			}
			PayOrderResult aPayOrderResult = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				BASE64 b64 = new BASE64();
				String picBase64 = b64.encode(baos.toByteArray());
				// bcInfo is changed in place. When str4 is set, the working key sent is the
				// original key with agentMchtNo and the phone appended.
				bcInfo.setBase64Pic(picBase64); 
				if(UiCommon.INSTANCE.getiUser().getStr4() != null){
					if (!baseWorkingKeyKept) {
						baseWorkingKey = bcInfo.getEncWorkingKey();
						baseWorkingKeyKept = true;
					}
					bcInfo.setEncWorkingKey(baseWorkingKey + agentMchtNo + UiCommon.INSTANCE.getiUser().getPhone());
				}
				// Location goes as "latitude,longitude", or as a lone comma when none is known.
				if (LocationUtil.MY_LOCATION == null) {
					aPayOrderResult = server.cswiperOrderPay("PAY_IPOS", bcInfo, trade_no, ",");
				} else {
					aPayOrderResult = server.cswiperOrderPay("PAY_IPOS", bcInfo, trade_no, String.valueOf(LocationUtil.MY_LOCATION.getLatitude())+","+ String.valueOf(LocationUtil.MY_LOCATION.getLongitude()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return aPayOrderResult;
		}

		@Override
		protected void onPostExecute(PayOrderResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getResources().getString(
						R.string.load_fail), "");
			} else if (result.isSuccess()) {
				Bundle aBundle = new Bundle();
				aBundle.putString("result", getResources().getString(
						R.string.cswpierpay));
				aBundle.putString("money", price);
				aBundle.putString("suceessdetail","支付成功");
				aBundle.putInt("type", type);
				UiCommon.INSTANCE.showActivity(45, aBundle);
			} else if (result.getCode() == 29) {
				UiCommon.INSTANCE.showActivity(5, null);
			}else {
				// Failures other than code 29 go through TimeAsynck, which shows the bank-wait
				// dialog briefly before the failed screen carries the server message.
				new TimeAsynck(SignrequisitionsActivity.this,
						R.string.loading_bankwaite, R.string.load_fail,
						result.getMsg()).execute();
			}
		}
	}
	
	/**
	 * Sleeps 100 ms in the background behind the loading dialog, then opens screen 45 with SORF
	 * false and the server message under detail.
	 */
	private class TimeAsynck extends LoadingDialog<Void, Integer> {

		private String msg;

		public TimeAsynck(Activity context, int titleRes, int errorRes, String msg) {
			super(context, titleRes, errorRes);
			this.msg = msg;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			Bundle aBundle = new Bundle();
			aBundle.putString("suceessdetail","支付失败");
			aBundle.putString("detail", msg);
			aBundle.putBoolean("SORF", false);
			aBundle.putString("result", SignrequisitionsActivity.this.getResources().getString(
					R.string.cswpierpay));
			UiCommon.INSTANCE.showActivity(45, aBundle);
		}

	}
	
	
	/**
	 * Uses the view's drawing cache when there is one. Otherwise, for a view with non-zero size,
	 * it paints the background (or white) and the view onto a new ARGB_8888 bitmap. It returns
	 * null for a view of zero width or height.
	 */
	public static Bitmap convertViewToBitmap(View view){
		// Unspecified specs let the view report its full wanted size; the fallback still uses
		// getWidth and getHeight from the last layout.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		view.setDrawingCacheEnabled(true);
	    view.buildDrawingCache();
	    Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
	        if (view.getWidth() > 0 && view.getHeight() > 0) {
	            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas c = new Canvas(bitmap);
	            Drawable bgDrawable = view.getBackground();
	            if (bgDrawable != null) {
	                bgDrawable.draw(c);
	            } else {
	                c.drawColor(Color.WHITE);
	            }
	            view.draw(c);
	            return bitmap;
	        }
	        return null;
	    }
		return bitmap;
	}

}
