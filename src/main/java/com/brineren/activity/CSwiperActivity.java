/*
 * Runs the card-swipe screen: it reads the amount, mode and trade data from the launching Intent,
 * picks a reader service from Constants.sdk, and then reflects the reader's progress on screen.
 * Each setXxxSdkGo method packs the same shared fields into a params map and builds an Api service
 * with an anonymous ApiUiHandler, whose showText, showTip and showAnimation callbacks change
 * tv_message, a tip and the three img_shuaka views. The service is kept in the api field. The
 * lifecycle methods and the back paths open and close it, with rules that depend on the sdk value.
 */
package com.brineren.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankCardInfo;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.sdk.aic.AICSwiperService;
import com.brineren.sdk.aicblue.AicBlueSwipeService;
import com.brineren.sdk.newland.NewlandService;
import com.brineren.sdk.un.LianDongService;
import com.brineren.sdk.un.DongLianSwipeService;
import com.brineren.utils.Constants;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.StaticPath;
import com.brineren.utils.UiCommon;
import com.brineren.wisepadapi.WisepadapiService;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡界面
 */
public class CSwiperActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title, tv_message, tv_tel;
	private ImageView img_shuaka, img_shuaka1, img_shuaka2;
	/**
	 * Holds only the animation started most recently. Each showAnimation branch reassigns it, so
	 * an earlier animation has no reference left here.
	 */
	private AnimationDrawable animationDrawable; // 动画
	/**
	 * Used as is when the Intent has no "pric" extra, so the services then receive "0.01".
	 */
	private String price = "0.01"; // 交易金额
	/**
	 * Mode from the "type" extra, default 0. Here it sets the title, and 2 also shows the
	 * swipe-only dialog. It is passed on to every service in params.
	 */
	private int type;
	private Context mContext;

	/**
	 * 接口 0 BBPOS接口， 1 EMV接口
	 */
	private Api api;

	private String trade_no;
	private String cardno;
	private String ksn;
	/**
	 * Read from the int extra "result" and forwarded as "isAccountpay". It stays 0 when that extra
	 * is missing.
	 */
	private int isAccountpay;


	private BankCardInfo bcInfo;
	private CustomProgressDialog mProgressDialog;

	/**
	 * Never changed in this class, so the AIC service always gets "isStand" = 0. The other
	 * services do not receive it.
	 */
	private int isStand=0;

	/**
	 * Order matters here. setupView must run before the title is set and before any service is
	 * built, because the handlers write straight to those views. The Intent extras must be read
	 * before the params maps copy the fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cswiper);
		
		setupView();
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// 交易金额
		if (b.containsKey("pric")) {
			price = b.getString("pric");
		}
		type = b.getInt("type", 0);
		// Type 2 shows a modal hint but does not block the setup below; the reader starts while
		// the dialog is still up.
		if (type == 2) {
			dialog(); // 取号时显示提示dialog
		}
		if (b.containsKey("trade_no")) {
			trade_no = b.getString("trade_no");
		}
		if (b.containsKey("cardno")) {
			cardno = b.getString("cardno");
		}
		if (b.containsKey("result")) {
			isAccountpay = b.getInt("result");
		}

		//标题
		if (type == 0) {
			tv_title.setText(this.getResources().getString(R.string.cswpierpay));
		} else if (type == 1) {
			tv_title.setText(this.getResources().getString(R.string.cswpiergetnumber));
		} else if (type == 2) {
			tv_title.setText(this.getResources().getString(R.string.cswpiergetnumber));
		} else if (type == 6) {
			tv_title.setText("极速收款");
		}else {
			tv_title.setText(this.getResources().getString(R.string.cswpierpay));
		}
		if (Constants.sdk == -1) { // not chosen in 选择设备 (96) since the start: the reader the current screens bound, else the one kept at binding
			int dev = StaticPath.DEV_TYPE;
			// Maps the bound reader type to an sdk code. For example, if DEV_TYPE equals
			// StaticPath.AIC_TYPE, sdk becomes 4 and setAicSdkGo runs below. Any unmatched type
			// uses the value saved through SharedPreferencesUtils. The result is written into the
			// static Constants.sdk, so later screens see it and this branch is skipped next time.
			Constants.sdk = dev == StaticPath.NEWLAND_TYPE ? 5 : dev == StaticPath.AIC_TYPE ? 4 : dev == StaticPath.BBPOS_TYPE ? 3
					: dev == StaticPath.DONGLIAN_TYPE ? 6 : new com.brineren.utils.SharedPreferencesUtils(this).getSDK();
		}
		// Code 0 goes to setBbposSdkGo, 3 to setWiseSdkGo, 4 to AIC, 5 to Newland and 6 to
		// setAicblueGo.
		if (Constants.sdk==1) {
			//EMV接口
			setEmvSdkGo();
		}else if (Constants.sdk==0) {
			//BBPOS接口
			setBbposSdkGo();
		}else if (Constants.sdk==3) {
			//WISE接口
			setWiseSdkGo();
		}else if (Constants.sdk==4) {
			//AIC接口
			setAicSdkGo();
		}else if (Constants.sdk==5) {
			//新大陆
			setNewlandSdkGo();
		}else if (Constants.sdk==6) {
			//aicblue接口
			setAicblueGo();
		}else {
			// Any other sdk value, 1 included, ends here. setEmvSdkGo builds nothing, so api stays
			// null, and the lifecycle methods check for null before using it.
			setEmvSdkGo();
		}
	
	}

	/**
	 * 提示dialog
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请勿插卡，请刷卡取号");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	/**
	 * 启动WISE刷卡
	 */
	private void setWiseSdkGo() {
			// Every service gets the same five keys, taken from the fields as they stand after
			// onCreate read the extras. Keys whose extras were missing map to null, or to 0 for
			// isAccountpay.
			Map<String, Object> params = new HashMap<String, Object>(); 
			params.put("price", price);
			params.put("type", type);
			params.put("trade_no", trade_no);
			params.put("cardno", cardno);
			params.put("isAccountpay", isAccountpay);
			
			api= new WisepadapiService(this, 2, new ApiUiHandler(this)	
			{
				@Override
				protected void showText(Message msg) {
					tv_message.setText(String.valueOf(msg.obj));
				}

				@Override
				protected void showTip(Message msg) {
					UiCommon.INSTANCE.showTip(String.valueOf(msg.obj),"");
				}
				@Override
				protected void showAnimation(Message msg) {
					// msg.obj must be the text of an integer; Integer.parseInt throws
					// NumberFormatException otherwise. Codes 1, 2 and 4 show the same two-image
					// animation, 3 switches to the single img_shuaka animation, and any other code
					// changes nothing.
					if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
						img_shuaka.setVisibility(View.GONE);
						img_shuaka1.setImageResource(R.drawable.cardgif);
						animationDrawable = (AnimationDrawable) img_shuaka1.getDrawable();
						animationDrawable.start();
						img_shuaka2.setImageResource(R.drawable.cardgif2);
						animationDrawable = (AnimationDrawable) img_shuaka2.getDrawable();
						animationDrawable.start();
					}else if(Integer.parseInt(String.valueOf(msg.obj)) == 4){
						img_shuaka.setVisibility(View.GONE);
						img_shuaka1.setImageResource(R.drawable.cardgif);
						animationDrawable = (AnimationDrawable) img_shuaka1.getDrawable();
						animationDrawable.start();
						img_shuaka2.setImageResource(R.drawable.cardgif2);
						animationDrawable = (AnimationDrawable) img_shuaka2.getDrawable();
						animationDrawable.start();
					}else if(Integer.parseInt(String.valueOf(msg.obj)) == 2){
						img_shuaka.setVisibility(View.GONE);
						img_shuaka1.setImageResource(R.drawable.cardgif);
						animationDrawable = (AnimationDrawable) img_shuaka1.getDrawable();
						animationDrawable.start();
						img_shuaka2.setImageResource(R.drawable.cardgif2);
						animationDrawable = (AnimationDrawable) img_shuaka2.getDrawable();
						animationDrawable.start();
					}else if(Integer.parseInt(String.valueOf(msg.obj)) == 3){
						// img_shuaka is made visible again because codes 1, 2 and 4 hide it. The
						// two-image views are hidden in turn, so the screen flips cleanly between
						// the layouts.
						img_shuaka.setVisibility(View.VISIBLE);
						img_shuaka.setImageResource(R.drawable.cardgif3);
						animationDrawable = (AnimationDrawable) img_shuaka.getDrawable();
						animationDrawable.start();
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
					}
				};
			}, params);
	}
	
	/**
	 * 启动bbpos刷卡(BBPOS)
	 */
	private void setBbposSdkGo() {
		Map<String, Object> params = new HashMap<String, Object>(); 
		params.put("price", price);
		params.put("type", type);
		params.put("trade_no", trade_no); 
		params.put("cardno", cardno); //刷卡时
		params.put("isAccountpay", isAccountpay); 
			
		// Built for sdk 0. Code 1 starts the cswpeanimation_2 frames and code 2 the cswpeanimation
		// frames, both on img_shuaka alone; other codes are ignored.
		api = new AicBlueSwipeService(this, 2,new ApiUiHandler(this) {
			@Override
			protected void showText(Message msg) {
				tv_message.setText(String.valueOf(msg.obj));
			}
			@Override
			protected void showTip(Message msg) {
						UiCommon.INSTANCE.showTip(String.valueOf(msg.obj),"");
				}

				@Override
				protected void showAnimation(Message msg) {
					if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
						// 等待刷卡
						img_shuaka.setImageResource(R.drawable.cswpeanimation_2);
						animationDrawable = (AnimationDrawable) img_shuaka.getDrawable();
						animationDrawable.start();
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
					} else if (Integer.parseInt(String.valueOf(msg.obj)) == 2) {
						//step 1:在准备开始刷卡前调用
						img_shuaka.setImageResource(R.drawable.cswpeanimation);
						animationDrawable = (AnimationDrawable) img_shuaka.getDrawable();
						animationDrawable.start();
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 }
				}
			}, params);
	}



	private void setAicblueGo() {
		Map<String, Object> params = new HashMap<String, Object>(); 
		params.put("price", price);
		params.put("type", type);
		params.put("trade_no", trade_no); 
		params.put("cardno", cardno); //刷卡时
		params.put("isAccountpay", isAccountpay); 

		// Built for sdk 6 and opened right after construction, which is why onResume skips this
		// sdk. All four handled codes (1 to 4) set the same static citiao image, so no
		// AnimationDrawable is started for this reader.
		api = new DongLianSwipeService(this, 2, new ApiUiHandler(this) {
			@Override
			protected void showText(Message msg) {
				tv_message.setText(String.valueOf(msg.obj));
			}
			@Override
			protected void showTip(Message msg) {
				UiCommon.INSTANCE.showTip(String.valueOf(msg.obj),"");
			}

			@Override
			protected void showAnimation(Message msg) {
				if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {//连接设备
					img_shuaka.setImageResource(R.drawable.citiao);
					img_shuaka1.setVisibility(View.GONE);
					img_shuaka2.setVisibility(View.GONE);
				} else if(Integer.parseInt(String.valueOf(msg.obj)) == 4) {//正在设置kek
					img_shuaka.setImageResource(R.drawable.citiao);
					img_shuaka1.setVisibility(View.GONE);
					img_shuaka2.setVisibility(View.GONE);
				} else if (Integer.parseInt(String.valueOf(msg.obj)) == 2) {
					//step 1:在准备开始刷卡前调用
					img_shuaka.setImageResource(R.drawable.citiao);
					img_shuaka1.setVisibility(View.GONE);
					img_shuaka2.setVisibility(View.GONE);
				 }else if(Integer.parseInt(String.valueOf(msg.obj)) == 3){//加密刷卡数据
					 img_shuaka.setImageResource(R.drawable.citiao);
					 img_shuaka1.setVisibility(View.GONE);
					 img_shuaka2.setVisibility(View.GONE);
				 }
			}
		}, params);
		//aicblue 接口初始化
		api.openDev();

	}



	/**
	 * 启动EMV刷卡
	 */ 
	private void setEmvSdkGo() {
		 
	}

	/**
	 * Binds the views the handlers write to and sets this activity as the click listener for the
	 * back image and the phone text.
	 */
	private void setupView() {
		img_back = (ImageView)this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		img_shuaka = (ImageView) this.findViewById(R.id.img_shuaka);
		img_shuaka1 = (ImageView) this.findViewById(R.id.img_shuaka1);
		img_shuaka2 = (ImageView) this.findViewById(R.id.img_shuaka2); 
		tv_message = (TextView) this.findViewById(R.id.tv_message); 
		tv_tel=(TextView) this.findViewById(R.id.tv_tel); 
		tv_tel.setOnClickListener(this);
 
	}

	@Override
	public void onClick(View v) { 
			switch (v.getId()) { 
			case R.id.tv_tel:
				// 服务电话，打开拨号界面
				String moblie = getResources()
						.getString(R.string.demand_tel)
						.replaceAll("-", "");Intent intent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:" + moblie)); 
				// The number is the demand_tel string with every '-' removed; for example
				// "400-123" becomes "400123". ACTION_DIAL fills in the dialer but does not place
				// the call.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		 	case R.id.img_back: 
				// sdk 6 closes the device through mfinsh, which then finishes. The other branch
				// only finishes.
				if (Constants.sdk==6) {
					mfinsh();
				}else {
					finish();
				}
					break;
				}
	}
 

	/* 
	 * 打开设备
	 */
	@Override
	protected void onResume() {
		// Runs after onCreate and again on every return to the foreground, so for sdks other than
		// 6 the device is reopened each time, after onStop closed it.
		super.onResume();
		// The sdk 6 service is opened once, right after it is built in setAicblueGo, so it is
		// skipped here. Every other service is reopened on each resume; setEmvSdkGo (sdk 1, or no
		// reader chosen in this run) builds none.
		if (Constants.sdk!=6 && api != null) {
				api.openDev();
		}
	}

	
	@Override
	public void onDestroy() {
		// Only sdk 3 closes here. onStop leaves that reader open, so it stays open across stop and
		// resume until the activity is destroyed.
		super.onDestroy();
		if (Constants.sdk == 3 && api != null) {
			api.closeDev();
		}
	}

	/* 
	 * 断开设备
	 */
	@Override
	protected void onStop() {
		Log.e("type","onstop");
		// sdk 6 is closed by mfinsh and sdk 3 by onDestroy; every other built service is closed
		// each time the screen stops. closeDev runs before super.onStop.
		if (Constants.sdk!=6&&Constants.sdk!=3&&api != null) {
			api.closeDev();
		}
		super.onStop();
	}


	/**
	 * 启动AIC刷卡
	 */
	private void setAicSdkGo() {
		Map<String, Object> params = new HashMap<String, Object>(); 
		params.put("price", price);
		params.put("type", type);
		params.put("trade_no", trade_no);
		params.put("cardno", cardno); //刷卡时
		params.put("isAccountpay", isAccountpay); 
		params.put("isStand", isStand); 
		
		// AIC reader flow, with the unlocked isStand flag in params. Codes 5 and 6 open a
		// non-cancelable progress dialog, and code 2 removes it with del. Code 4 only swaps the
		// image.
		api = new AICSwiperService(this, 2, new ApiUiHandler(this) {
			@Override
			protected void showTip(Message msg) {
						UiCommon.INSTANCE.showTip(String.valueOf(msg.obj),"");
				}

				@Override
				protected void showText(Message msg) {
					tv_message.setText(String.valueOf(msg.obj));
					// An exact match of this prompt text gets the se_e57200 color; any other
					// message, such as an error, gets se_68d8b0.
					if (String.valueOf(msg.obj).equals("请刷卡或者插卡...")) {
						tv_message.setTextColor(CSwiperActivity.this.getResources().getColor(R.color.se_e57200));
					}else {
						tv_message.setTextColor(CSwiperActivity.this.getResources().getColor(R.color.se_68d8b0));
					}
				}

				@Override
				protected void showAnimation(Message msg) {
					if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
						//请刷卡
						img_shuaka.setImageResource(R.drawable.card_gif_21);
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
					} else if(Integer.parseInt(String.valueOf(msg.obj)) == 4) {
						//正在刷卡
						img_shuaka.setImageResource(R.drawable.card_gif_22);
					} else if (Integer.parseInt(String.valueOf(msg.obj)) == 2) {
					//刷卡成功
						img_shuaka.setImageResource(R.drawable.card_gif01);
						// mProgressDialog is assigned only by codes 5 and 6, so this call relies
						// on one of those codes arriving before code 2.
						mProgressDialog.del();
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 }else if(Integer.parseInt(String.valueOf(msg.obj)) == 5){//读取信息
					 // Each code 5 or 6 builds a new dialog and overwrites the field. Only the
					 // most recent one can then be removed by code 2.
					 mProgressDialog= new CustomProgressDialog(CSwiperActivity.this, "正在读取信息，请稍候...");
						mProgressDialog.setCancelable(false);
						mProgressDialog.show(); 
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 }else if(Integer.parseInt(String.valueOf(msg.obj)) == 6){//设备连接中
					 mProgressDialog= new CustomProgressDialog(CSwiperActivity.this, "设备连接中...");
						mProgressDialog.setCancelable(false);
						mProgressDialog.show(); 
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 }
				}
			}, params);
	}

	/**
	 * 启动新大陆刷卡
	 */
	private void setNewlandSdkGo() {
		Map<String, Object> params = new HashMap<String, Object>(); 
		params.put("price", price);
		params.put("type", type);
		params.put("trade_no", trade_no);
		params.put("cardno", cardno); //刷卡时
		params.put("isAccountpay", isAccountpay); 
		 
		// Same flow as the AIC handler, except that code 4 also hides the two extra image views.
		// The AIC service is also the only one that gets isStand.
		api = new NewlandService(CSwiperActivity.this, 2, new ApiUiHandler(
				CSwiperActivity.this) {

			@Override
			protected void showText(Message msg) {
				tv_message.setText(String.valueOf(msg.obj));
				if (String.valueOf(msg.obj).equals("请刷卡或者插卡...")) {
					tv_message.setTextColor(CSwiperActivity.this.getResources().getColor(R.color.se_e57200));
				}else {
					tv_message.setTextColor(CSwiperActivity.this.getResources().getColor(R.color.se_68d8b0));
				}
			}

			@Override
			protected void showTip(Message msg) {
						UiCommon.INSTANCE.showTip(String.valueOf(msg.obj),"");
			}

			@Override
			protected void showAnimation(Message msg) {
				if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
					//请刷卡
					img_shuaka.setImageResource(R.drawable.card_gif_21);
					//取消前几个布局
					img_shuaka1.setVisibility(View.GONE);
					img_shuaka2.setVisibility(View.GONE);
				}else if(Integer.parseInt(String.valueOf(msg.obj)) == 4) {
					//正在刷卡
					img_shuaka.setImageResource(R.drawable.card_gif_22);
					//取消前几个布局
					img_shuaka1.setVisibility(View.GONE);
					img_shuaka2.setVisibility(View.GONE);
				} else if (Integer.parseInt(String.valueOf(msg.obj)) == 5){
						//正在读取信息
					 mProgressDialog= new CustomProgressDialog(CSwiperActivity.this, "正在读取信息，请稍候...");
						mProgressDialog.setCancelable(false);
						mProgressDialog.show(); 
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 } else if(Integer.parseInt(String.valueOf(msg.obj)) == 2){
						//刷卡成功
						img_shuaka.setImageResource(R.drawable.card_gif01);
						mProgressDialog.del();
						//取消前几个布局
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
						}else if(Integer.parseInt(String.valueOf(msg.obj)) == 6){//设备连接中
					 mProgressDialog= new CustomProgressDialog(CSwiperActivity.this, "设备连接中...");
						mProgressDialog.setCancelable(false);
						mProgressDialog.show(); 
						img_shuaka1.setVisibility(View.GONE);
						img_shuaka2.setVisibility(View.GONE);
				 }
			}
		}, params);
	}
	  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		 		
		// Nothing happens unless a result Intent came back and card info is held. Then the
		// "result" extra is passed through LianDongService.getEnyPin and stored as the card
		// password.
		if (data == null || bcInfo == null) {
			return;
		}
		Bundle bd = data.getExtras();
		String result = bd.getString("result");
		String enypin = LianDongService.getEnyPin(result);
		bcInfo.setPassword(enypin);	
	}

	/**
	 * 结束事件：断开蓝牙设备后关闭界面
	 */
	public  void mfinsh() { 
		// Applies only to sdk 6. The progress dialog keeps the screen covered while closeDev runs
		// on a separate thread.
		if (Constants.sdk==6) {
			//断开设备
			CharSequence strDialogTitle="请稍候片刻...";
			CharSequence strDialogBody="正在断开蓝牙设备中...";
			myDialog = ProgressDialog.show(this,
					strDialogTitle, strDialogBody, true);
			myDialog.setCanceledOnTouchOutside(false);
			new Thread() {
				public void run() {
					try {
						api.closeDev();
						// If closeDev throws, only the dialog is dismissed and the activity stays
						// open, so the user can try the back button again.
						myDialog.dismiss();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						myDialog.dismiss();
					}
				};
			}.start();
		}
	}
	
	/**
	 * Shared with the background thread in mfinsh, which dismisses it.
	 */
	public ProgressDialog myDialog = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For sdk 6 this method never finishes the activity. The back key is consumed when
		// processBackKey returns true; otherwise the superclass default runs. For every other sdk,
		// any key press that reaches here calls finish first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UiCommon.INSTANCE.processBackKey()) {
				if (Constants.sdk!=6) {
					finish();
				}
				return true;
			}else {
				if (Constants.sdk!=6) {
					finish();
				}
				return super.onKeyDown(keyCode, event);
			}
		} else {
			if (Constants.sdk!=6) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

	}
 

}
