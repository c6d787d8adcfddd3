/*
 * Collects a six-digit card PIN on a custom on-screen keyboard and passes the card data on to the
 * next payment step. onCreate reads the amount, trade number, type and card object from the intent
 * extras. setupView then wires the views and suppresses the system keyboard. Submitting, either
 * with the button or by message 256 on iHandler, checks the PIN length, stores the encrypted PIN
 * on the card object and opens screen 73 with the card, amount and trade number. isState records
 * whether the custom keyboard is up and is flipped by touch, submit and back. PayOrderTask posts
 * the order in the background and routes by the result code.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.PayOrderResult;
import com.brineren.impl.PinSecurityImpl;
import com.brineren.utils.AnimUtil;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.KeyboardUtil;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.MyAnimationLansition;
import com.brineren.utils.UiCommon;
import com.brineren.widget.MyKeyboardView;

import java.lang.reflect.Method;

import org.json.JSONException;

public class ShuaKaPayActivity extends ExActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title, tv_money, tv_cardnumber, btnSubmit;
	private BankCardInfo bcInfo;
	private String pric, trade_no;
	private EditText edPassword;
	private MyKeyboardView keyboardView;
	private KeyboardUtil keyboardutil;
	private Context mContext;
	/**
	 * True while the custom keyboard is shown; it starts true because deloldkey shows the keyboard
	 * during setupView.
	 */
	private boolean isState = true;
	private int type;
	private MyAnimationLansition animation;
	private Get2Api server;
	private CustomProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuakapay);
		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing key leaves pric and trade_no null and type 0; the card object is read without
		// a key check and may be null.
		if (bundle.containsKey("pric")) {
			pric = bundle.getString("pric");
		}
		if (bundle.containsKey("trade_no")) {
			trade_no = bundle.getString("trade_no");
		}
		if (bundle.containsKey("type")) {
			type = bundle.getInt("type");
		}
		bcInfo = (BankCardInfo)bundle.getSerializable("cardinfo");
		setupView();
		initDate();
		addMessageHandler();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.cswpierpay));
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("￥"+pric);
		tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
		edPassword = (EditText) findViewById(R.id.edPassword);
		keyboardView = (MyKeyboardView)findViewById(R.id.keyboard_view);
		// KeyboardUtil binds the custom keyboard view to edPassword; it must exist before
		// deloldkey, which calls showKeyboard.
		keyboardutil = new KeyboardUtil(ShuaKaPayActivity.this, mContext, edPassword, keyboardView);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		animation = new MyAnimationLansition(keyboardView, true);
		btnSubmit.setOnClickListener(this);
		// Runs only after keyboardutil and animation are set, because it shows the keyboard and
		// starts the slide-up animation.
		deloldkey();
		edPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Brings the keyboard back only when it is hidden; returning false lets the
				// EditText still handle the touch itself.
				if (!isState) {
					keyboardutil.showKeyboard();
					keyboardView.startAnimation(AnimUtil.downtoup(mContext,
							animation));
					isState = true;
				}
				return false;
			}
		});
	}
	private void initDate() {
		// Without a card object the card number keeps its layout text.
		if(bcInfo!=null){

			tv_cardnumber.setText(bcInfo.getMaskedPAN());
		}
		tv_money.setText("￥"+pric);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btnSubmit:
				// Only a PIN of exactly six characters passes; five or seven digits show the tip
				// and return before anything is encrypted.
				if (edPassword.getText().toString().trim().equals("")|| edPassword.getText().toString().length() != 6) {
					UiCommon.INSTANCE.showTip("请正确输入密码", "");
					return;
				}

				// The keyboard slides down before the next screen opens, so isState matches what
				// is shown.
				if (isState) {
					keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
					isState = false;
				}
				Bundle aBundle=new Bundle();
				PinSecurityImpl pinSeurityImpl = new PinSecurityImpl();

				// desSecurity takes the masked card number, the PIN and the first 16 characters of
				// the encrypted working key, so that key must be at least 16 characters long or
				// substring throws; the result rides on bcInfo in the bundle.
				bcInfo.setEncPin(pinSeurityImpl.desSecurity(bcInfo.getMaskedPAN(), edPassword.getText().toString().trim(), bcInfo.getEncWorkingKey()
						.substring(0, 16)));

				aBundle.putSerializable("cardinfo",bcInfo);
				aBundle.putString("pric", pric);
				aBundle.putString("trade_no", trade_no);
				UiCommon.INSTANCE.showActivity(73,aBundle);
				break;
			default:
				break;
		}

	}

	private void deloldkey() {
		// Keeps the system keyboard hidden for this window.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//参数传false，true为使用自带键盘
		try {
			Method setSoftInputShownOnFocus;
			// The method is looked up by reflection, and false stops focus from raising the system
			// keyboard; if the lookup fails, the exception is printed and the custom keyboard
			// still shows.
			setSoftInputShownOnFocus = edPassword.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(true);
			setSoftInputShownOnFocus.invoke(edPassword, false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		keyboardutil.showKeyboard();
		keyboardView.startAnimation(AnimUtil.downtoup(mContext,animation));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back hides the custom keyboard and consumes the key; with isState then false,
		// the next Back goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && isState) {
			keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
			isState = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 添加消息处理
	 */
	private void addMessageHandler() {
		// iHandler comes from ExActivity; message 256 repeats the submit-button path, and any
		// exception there, such as from a null bcInfo, is logged rather than thrown.
		iHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 256:
							if (edPassword.getText().toString().trim().equals("")|| edPassword.getText().toString().length() != 6) {
								UiCommon.INSTANCE.showTip("请正确输入密码", "");
								break;
							}

							if (isState) {
								keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
								isState = false;
							}
							Bundle aBundle=new Bundle();
							PinSecurityImpl pinSeurityImpl = new PinSecurityImpl();
							bcInfo.setEncPin(pinSeurityImpl.desSecurity(bcInfo.getMaskedPAN(), edPassword.getText().toString().trim(), bcInfo.getEncWorkingKey()
									.substring(0, 16)));
							aBundle.putSerializable("cardinfo",bcInfo);
							aBundle.putString("pric", pric);
							aBundle.putString("trade_no", trade_no);
							UiCommon.INSTANCE.showActivity(73,aBundle);
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Shows a non-cancelable progress dialog, encrypts params[0] as the PIN and submits the order,
	 * then dismisses the dialog on the UI thread and routes by the result.
	 */
	private class PayOrderTask extends
			AsyncTask<String, Void, PayOrderResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new CustomProgressDialog(mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected PayOrderResult doInBackground(String... params) {
			PayOrderResult result = null;
			PinSecurityImpl pinSeurityImpl = new PinSecurityImpl();
			bcInfo.setEncPin(pinSeurityImpl.desSecurity(bcInfo.getMaskedPAN(), params[0], bcInfo.getEncWorkingKey().substring(0, 16)));
			// The API client is created on first use and reused by later runs.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// With no known location a lone "," is sent; otherwise the value is
				// "latitude,longitude".
				if(LocationUtil.MY_LOCATION==null){
					result = server.cswiperOrderPay("PAY_IPOS", bcInfo, trade_no, ",");
				}else{
					result = server.cswiperOrderPay("PAY_IPOS", bcInfo, trade_no, LocationUtil.MY_LOCATION.getLatitude()
							+ "," + LocationUtil.MY_LOCATION.getLongitude());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			// JSON and service errors are printed and leave result null, which onPostExecute
			// reports as a load failure.
			return result;
		}

		@Override
		protected void onPostExecute(PayOrderResult result) {
			super.onPostExecute(result);
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// A null result or code -1 both show the generic load-failure text.
			if(result==null||result.getCode()==-1){
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
			}else if(result.isSuccess()){
				Bundle aBundle=new Bundle();
				aBundle.putString("result", getResources().getString(R.string.cswpierpay));
				aBundle.putString("suceessdetail", "支付成功");
				// For type 3 this screen and screen 44 close, and screen 72 closes too when the
				// DoubleRate resource reads "true" in any case, since Boolean.valueOf is false for
				// anything else.
				if(type==3){
					aBundle.putInt("type", 3);
					Activity act =UiCommon.INSTANCE.iAllActi.get(44);
					if(act!=null)	act.finish();
					finish();
					if(Boolean.valueOf(getResources().getString(R.string.DoubleRate))){
						Activity act1 =UiCommon.INSTANCE.iAllActi.get(72);
						if(act1!=null)	act1.finish();
					}
				}
				// Screen 45 opens on every success, and the bundle carries type 3 only from the
				// branch above.
				UiCommon.INSTANCE.showActivity(45,aBundle);
			}else{
				// Code 29 opens screen 5; any other failure shows the server's message.
				if(result.getCode()==29){
					UiCommon.INSTANCE.showActivity(5,null);
				}else{
					UiCommon.INSTANCE.showTip(result.getMsg(), "");
				}
			}
		}

	}


}
