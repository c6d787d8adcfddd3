/*
 * Drives an audio-jack card reader through the CSwiper library for one activity, in one of two
 * modes set by whatDo: mode 1 reads the device serial (KSN) and opens a binding screen if the
 * serial passes a check, and mode 2 checks the KSN against the logged-in user's pos id and then
 * starts an EMV card read. The constructor stores the parameters, starts a user-info fetch and
 * arms a two-minute timeout. openDev registers a headset-plug receiver and creates the controller
 * with its listener, and plug events reach getKsn, whose worker thread polls for the KSN and then
 * branches. Decoded card data is packed into a BankCardInfo and routed by the type parameter: to
 * screen 26, back to the caller with result code 273, or through a withdraw-create request.
 * closeDev cancels the timer, stops polling, deletes the controller and unregisters the receiver.
 */
package com.brineren.sdk.aic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.Cardaddresult;
import com.brineren.beans.UserInfo;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperControllerState;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AICSwiperService extends Api{

	private static final String TAG = "AICSwiperService";
	private CSwiper cSwiperControllerForAC;
	private AiCCSwiperListener cswiperListenerForAC;
	private Activity activity;
	private boolean flagKsn = false;
	private boolean flagSwiper = false;
	/**
	 * Set only by closeDev. The KSN poll loop leaves when it is true and returns before any
	 * follow-up, so no navigation happens after teardown.
	 */
	private boolean isQuit = false;
	private BroadcastReceiver serviceReceiver;
	private ApiUiHandler uiHandler;
	private int whatDo;//1: bind device, 2: read card
	private int fromAct;
	/**
	 * Filled by initTask only when the server returns code 0. It stays null when there were no
	 * constructor params, the fetch failed or the fetch has not finished yet, and
	 * Withdrawcreatetask then sends no request.
	 */
	private UserInfo info;
	private String trade_no;
	/**
	 * Chooses the route in onDecodeCompleted: 0 and 5 open screen 26 (5 only when the masked PAN
	 * matches cardno), 1 and 2 return the card as an activity result, and 6 creates a withdraw
	 * order. For any other value the card info is built but nothing further happens.
	 */
	private int type;
	private String price = "";
	private int isAccountpay;
	private EditText name, phone, mid, card;
	private String str_name, str_phone, str_mid;
	/**
	 * Built in onDecodeCompleted and read later by Withdrawcreatetask, doStuffWithResult and the
	 * card-verification dialog in showTip.
	 */
	private BankCardInfo bcInfo;
	private String cardnumber = "";
	private String cardno; 
	private String srt_card;
	/**
	 * Empty until the poll thread reads it. onDeviceUnplugged resets it to null, so the next plug
	 * polls again. The timeout task treats both null and empty as "no device read".
	 */
	private String ksn = "";
	private String agentMchtNo = "@G2600001";
	private String mob = "";
	private Get2Api server;
	/**
	 * One-shot timer armed in the constructor. Once cancelled, by closeDev or by the timeout task,
	 * a Timer cannot be rescheduled, so each instance gets at most one timeout.
	 */
	private Timer timer = new Timer();
	private TimerThread task; 
	private CustomProgressDialog mProgressDialog;	

	/**
	 * Fires once, two minutes after construction, and moves its work to the UI thread. If no KSN
	 * was read by then it shows a timeout tip ("operation timed out, please retry"), closes the
	 * device, opens screen 96 with fromAct in bind mode, and finishes the activity. If a KSN
	 * exists it only cancels the timer and itself.
	 */
	class TimerThread extends TimerTask {
		@Override
		public void run() {
			try {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (ksn == null || ksn.length()==0) {
							UiCommon.INSTANCE.showTip("操作超时,请重试。");
							closeDev();
							if(whatDo==1){
								Bundle b = new Bundle();
					        	b.putInt("fromAct", fromAct);
					        	UiCommon.INSTANCE.showActivity(96,b);
							}
				        	activity.finish();
						}else{
							if(timer!=null){
								timer.cancel();
							}
							if(task!=null){
								task.cancel();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * initParams, and with it the user-info fetch, runs only when params is non-null. The timeout
	 * is armed here at 2*1000*60 = 120000 ms, whether or not openDev is ever called.
	 */
	public AICSwiperService(Activity activity, int whatDo, ApiUiHandler uiHandler,Map<String,Object> params) {
		this.activity = activity;
		this.whatDo = whatDo;
		this.uiHandler = uiHandler;
		if(params != null){
			initParams(params);
		}
		task = new TimerThread();
		timer.schedule(task, 2*1000*60);
	}
	/**
	 * initTask is started first, before any key is read. Numeric values go through String.valueOf
	 * then parseInt, so Integer 5 and "5" both give 5, while a present key with a null value
	 * becomes "null" and throws NumberFormatException. Absent keys keep their defaults: 0 for
	 * fromAct, type and isAccountpay, "" for price and cardnumber, and null for trade_no and
	 * cardno.
	 */
	public void initParams(Map<String,Object> params){
		new initTask(activity, R.string.loading, R.string.load_fail).execute();
		if(params.containsKey("fromAct")){
			fromAct = Integer.parseInt(String.valueOf(params.get("fromAct")));
		}
		
		if(params.containsKey("trade_no")){
			trade_no = String.valueOf(params.get("trade_no"));
		}
		if(params.containsKey("type")){
			type = Integer.parseInt(String.valueOf(params.get("type")));
		}
		if(params.containsKey("price")){
			price = String.valueOf(params.get("price"));
		}
		if(params.containsKey("isAccountpay")){
			isAccountpay = Integer.parseInt(String.valueOf(params.get("isAccountpay")));
		}
		if(params.containsKey("cardnumber")){
			cardnumber = String.valueOf(params.get("cardnumber"));
		}
		if(params.containsKey("cardno")){
			cardno = String.valueOf(params.get("cardno"));
		}
		
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Does not read the KSN itself. That starts when the listener gets onDevicePlugged. The
	 * receiver must be registered before the controller exists so that headset events are already
	 * reported while the reader is detected.
	 */
	@Override
	public void openDev() {
		registerServiceReceiver();
		// Appending "" turns a null phone into the text "null". The result is later appended after
		// agentMchtNo in onDecodeCompleted.
		mob = UiCommon.INSTANCE.getiUser().getPhone()+"";
		uiHandler.sendMessage(uiHandler.getTextMessage(activity
				.getString(R.string.shuakaqi)));
		uiHandler.sendMessage(uiHandler.getAnimMessage(1));
		cswiperListenerForAC = new AiCCSwiperListener();
		cSwiperControllerForAC = CSwiper.GetInstance(activity,
				cswiperListenerForAC);
		


		// A reader already present gets the shuaka text and animation 4. Otherwise the shuakaqi
		// prompt and animation 1 are sent again, which repeats the messages sent just above.
		if (cSwiperControllerForAC.isDevicePresent()) {
			uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuaka)));
			uiHandler.sendMessage(uiHandler.getAnimMessage(4));
		} else {
			uiHandler.sendMessage(uiHandler.getTextMessage(activity
					.getString(R.string.shuakaqi)));
			uiHandler.sendMessage(uiHandler.getAnimMessage(1));
		}
	}

	/**
	 * Order matters. The timer is cancelled first so the timeout cannot fire mid-teardown. isQuit
	 * is set before the controller is deleted so the poll thread stops. Setting the controller to
	 * null makes isConnect return false and lets the poll's null check skip device calls.
	 */
	@Override
	public void closeDev() {
		if (timer != null) { 
			timer.cancel();
		}
		if(task!=null){
			task.cancel();
		}
		isQuit = true;
		if (cSwiperControllerForAC != null) {
			cSwiperControllerForAC.deleteCSwiper();
			cSwiperControllerForAC = null;
		}
		
		unregisterServiceReceiver();
	}

	@Override
	public void connectDev() {
		
	}

	@Override
	public boolean isConnect() {
		// With no controller (before openDev or after closeDev) this reports not connected instead
		// of touching the library.
		return cSwiperControllerForAC != null ? cSwiperControllerForAC.isDevicePresent(): false;
	}

	@Override
	public void configuration() {
		
	}

	@Override
	public void getKsn() {
		new Thread() {
			public void run() {
				boolean owner = false;
				try {
					// Only one polling thread runs at a time. onDevicePlugged can call getKsn
					// again while a poll is in progress. The finally block clears the flag on
					// every exit path of the thread that set it.
					if (!flagKsn) {
						flagKsn = true;
						owner = true;
						// Each pass sleeps one second and then, if a reader is present, stops it
						// when it is recording or reads the KSN when it is idle. Any other state
						// just waits for the next pass. The loop ends only on a non-empty KSN or
						// on isQuit.
						while (ksn==null||"".equals(ksn)) {
							if (isQuit) {
								break;
							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Log.e(TAG, "getKsn...error sleep");
							}
							
							if (cSwiperControllerForAC != null&& cSwiperControllerForAC.isDevicePresent()) {
								if(cSwiperControllerForAC.getCSwiperState() == CSwiperControllerState.STATE_RECORDING)
									cSwiperControllerForAC.stopCSwiper();
								else if (cSwiperControllerForAC.getCSwiperState()== CSwiperControllerState.STATE_IDLE) {
									ksn = cSwiperControllerForAC.getKSN();
									Log.d(TAG, "AC KSN:" + ksn);
								}
							}

						}
						// Cleared before the slow follow-up so that a new plug event can start a
						// fresh poll while this thread navigates or starts the card read.
						flagKsn = false;
						if (isQuit) return;
						
						if(whatDo == 1) {
							// Only the first four characters of the KSN are checked. On a pass the
							// binding screen 28 receives the full KSN as posid and this activity
							// finishes. On a fail the user sees "device does not match, cannot
							// bind" and stays on the screen.
							if (UiCommon.INSTANCE.isCheckCsNo(activity, ksn.substring(0, 4))) {
								Bundle b = new Bundle();
								b.putString("posid", ksn);
								b.putInt("fromAct",fromAct);
								UiCommon.INSTANCE.showActivity(28, b);
								activity.finish();
							} else {
								uiHandler.sendMessage(uiHandler.getTextMessage("不匹配的设备,不能绑定"));
								uiHandler.sendMessage(uiHandler.getTipMessage("不匹配的设备,不能绑定"));
							}
							
						}else if (whatDo == 2) {
							// The reader must be the one bound to the user: the KSN must equal the
							// stored pos id. On a mismatch the user is told to switch readers, and
							// nothing retries until the reader is unplugged, which clears the KSN,
							// and plugged in again.
							if (UiCommon.INSTANCE.getiUser() != null
									&& UiCommon.INSTANCE.getiUser().getPos_id().equals(ksn)){
								Log.e("info", "ksn="+ksn);
								searchCard();
							}else {
								uiHandler.sendMessage(uiHandler.getTipMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
								uiHandler.sendMessage(uiHandler.getTextMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
							}
							
						}
					}
				} catch (IllegalStateException ex) {
					flagKsn = false;
					ex.printStackTrace();
				}finally{
					if (owner) {
						flagKsn = false;
					}
				}
			}
		}.start();

	}

	@Override
	public void enterPin() {
		
	}

	/**
	 * Works only in read mode. The EMV start runs on its own thread. flagSwiper drops any call
	 * made while another start is still in progress, and the finally block releases the flag on
	 * every exit.
	 */
	@Override
	public void searchCard() {
		if (whatDo==2) {
			new Thread() {
				public void run() {
					try {
						if (!flagSwiper) {
							flagSwiper = true;
							Log.e("info", "searchCard0");
							Log.e("info", cSwiperControllerForAC.getCSwiperState() == CSwiperControllerState.STATE_WAITING_FOR_DEVICE?"true":"false");
							Log.e("info", "searchCard1");
							TransactionInfo info = new TransactionInfo();
							TransactionDateTime dateTime = new TransactionDateTime();
							// Date, time and number come from the clock; the type is a fixed
							// literal, not taken from price.
							Date now = new Date();
							// Formatting with Locale.US keeps the date and time fields as ASCII
							// digits whatever the device locale: six digits each, from the same
							// Date instance so they agree.
							dateTime.setDateTime(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
							TransationTime time = new TransationTime();
							time.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));
							TransationCurrencyCode currencyCode = new TransationCurrencyCode();
							currencyCode.setCode("0156");
							TransationNum num = new TransationNum();
							// The transaction number is the last eight decimal digits of the
							// current epoch milliseconds, zero-padded. For example, 987654321 %
							// 100000000 = 87654321, and 12345 gives "00012345".
							num.setNum(String.format(Locale.US, "%08d", now.getTime() % 100000000L));
							TransationType type = new TransationType();
							type.setType("00");
							info.setDateTime(dateTime);
							info.setCurrencyCode(currencyCode);
							info.setNum(num);
							info.setTime(time);
							info.setType(type);
							String byte0="10101000";
							int flag0 = Util.binaryStr2Byte(byte0);
							cSwiperControllerForAC.statEmvSwiper((byte)0x00,	new byte[]{(byte)flag0, 0, 0, 0},
								("123").getBytes(),	"100",null,	50, info);
							Log.e("info", "statEmvSwiper");
							flagSwiper = false;
						}
					} catch (IllegalStateException ex) {
						flagSwiper = false;
						ex.printStackTrace();
					}finally{
						flagSwiper = false;
					}
				}
			}.start();
		}else {
			Log.w(TAG, "invaild logic");
		}
		
	}


	@Override
	public void pushPinKey() {
		
	}

	/**
	 * Receives reader events from the CSwiper library. Most events only push status text or an
	 * animation to uiHandler, while plug, unplug, decode-error and decode-complete events also
	 * change state or navigate.
	 */
	private class AiCCSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
			uiHandler.sendMessage(uiHandler.getTextMessage("用户已刷卡"));
		}

		@Override
		public void onInterrupted() {
			uiHandler.sendMessage(uiHandler.getTextMessage("操作中断"));
		}

		@Override
		public void onNoDeviceDetected() {
			uiHandler.sendMessage(uiHandler.getTextMessage("未检测到刷卡设备"));
		}

		@Override
		public void onTimeout() {
			Log.d(TAG, "onTimeout");
		}

		@Override
		public void onDecodingStart() {
			Log.d(TAG, "onDecodingStart");
		}

		@Override
		public void onWaitingForCardSwipe() {
			uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡..."));
			uiHandler.sendMessage(uiHandler.getAnimMessage(2));
			Log.d(TAG, "onWaitingForCardSwipe");
		}

		@Override
		public void onWaitingForDevice() {
			Log.d(TAG, "onWaitingForDevice");
			uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
			uiHandler.sendMessage(uiHandler.getAnimMessage(1));
		}

		/**
		 * Repeated plug events do not start parallel polls, because getKsn's flag drops any call
		 * made while a poll is running.
		 */
		@Override
		public void onDevicePlugged() {
			Log.d(TAG, "onDevicePlugged");
			getKsn();
		}

		@Override
		public void onDeviceUnplugged() {
			Log.d(TAG, "onDeviceUnplugged");
			uiHandler.sendMessage(uiHandler.getAnimMessage(1));
			uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
			// Resets the KSN so the next plug polls again and the pos-id or bind check runs
			// against the new reader.
			ksn = null;
		}

		@Override
		public void onError(int errcode, String paramString) {
			Log.d(TAG, "onError,code:" + errcode + ",msg:" + paramString);
			uiHandler.sendMessage(uiHandler.getTipMessage(paramString));
		}

		/**
		 * Every result except a swipe failure stops the controller, and a swipe failure leaves it
		 * listening for another swipe. Both modes show the same message for swipe failure,
		 * checksum error, unknown error and communication error, and any other result shows
		 * nothing.
		 */
		@Override
		public void onDecodeError(DecodeResult paramDecodeResult) {
			Log.d(TAG, "onDecodeError,e:" + paramDecodeResult.toString());
			if (paramDecodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
				cSwiperControllerForAC.stopCSwiper();
			}
			if (whatDo==1) {
				if(paramDecodeResult == DecodeResult.DECODE_SWIPE_FAIL){
					uiHandler.sendMessage(uiHandler.getTipMessage("刷卡失败"));
					uiHandler.sendMessage(uiHandler.getTextMessage("刷卡失败"));
				}
				else if(paramDecodeResult == DecodeResult.DECODE_CRC_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("校验和错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("校验和错误"));
				}
				else if (paramDecodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("未知错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("未知错误"));
				}
				else if (paramDecodeResult == DecodeResult.DECODE_COMM_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("通讯错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("通讯错误"));
				}
			}else if (whatDo == 2) {
				if(paramDecodeResult == DecodeResult.DECODE_SWIPE_FAIL){
					uiHandler.sendMessage(uiHandler.getTipMessage("刷卡失败"));
					uiHandler.sendMessage(uiHandler.getTextMessage("刷卡失败"));
				}
				else if(paramDecodeResult == DecodeResult.DECODE_CRC_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("校验和错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("校验和错误"));
				}
				else if (paramDecodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("未知错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("未知错误"));
				}
				else if (paramDecodeResult == DecodeResult.DECODE_COMM_ERROR) {
					uiHandler.sendMessage(uiHandler.getTipMessage("通讯错误"));
					uiHandler.sendMessage(uiHandler.getTextMessage("通讯错误"));
				}
			}
		}

		/**
		 * The ksn parameter shadows the field, so bcInfo takes the KSN reported with the card
		 * data. cardType 0 or 2 takes the magnetic-stripe style path and 1 takes the IC path. Any
		 * other value builds bcInfo and does nothing more.
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {
			
			Log.i("tomas", "-------"+maskedPAN+"%%%"+randomNumber.substring(0,16));
			
			// Used only by the IC type 5 branch, where it is appended to the KSN.
			String add = agentMchtNo+mob;
			bcInfo = new BankCardInfo();
			bcInfo.setMaskedPAN(maskedPAN);
			bcInfo.setKsn(ksn);
			bcInfo.setEncWorkingKey(randomNumber);
			bcInfo.setEncTrack2(encTracks);
			if (cardType==0||cardType==2) {
				bcInfo.setEncTrack3("0");
				bcInfo.setTrack2Length("1021");
				// Both lengths are packed into one string joined by "@", for example 37 and 0 give
				// "37@0".
				bcInfo.setTrack3Length(track2Length+ "@" + track3Length);
				
				if (type == 0) {
					Bundle aBundle = new Bundle();
					aBundle.putSerializable("cardinfo", bcInfo);
					aBundle.putString("pric", price);
					aBundle.putString("trade_no", trade_no);
					if (isAccountpay == 22) {
						aBundle.putInt("type", 1);
					}
					UiCommon.INSTANCE.showActivity(26, aBundle);
					activity.finish();
				} else if (type == 1) {
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				}else if(type == 2){
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				}else if(type == 5){
						// cardno comes from the constructor params. When that key was absent,
						// cardno is null, equals returns false, and the user is told the card is
						// not verified before the activity finishes.
						if( maskedPAN.equals(cardno)){
							
							Bundle aBundle = new Bundle();
							aBundle.putSerializable("cardinfo", bcInfo);
							aBundle.putString("pric", price);
							aBundle.putString("trade_no", trade_no);

							if(isAccountpay == 22){
								aBundle.putInt("type", 1);
							}
							UiCommon.INSTANCE.showActivity(26, aBundle);						
							activity.finish();
						}else
						{	
							UiCommon.INSTANCE.showTip("此卡未审核，请添加银行卡，提交审核资料");
							activity.finish();
						}
				}else if(type == 6){
				
					// The activity is not finished here. Withdrawcreatetask's result handler
					// decides where to go.
					new Withdrawcreatetask(activity, R.string.loading2,
							R.string.load_fail).execute();

				}
					
			} else if (cardType==1) {
				//tlv
				String ic55DataStr ="";
				if (ic55Data!=null) {
					// Each byte becomes two hex characters, so keeping at most 290 characters
					// keeps at most the first 145 bytes of the IC data.
					String ic55Hex = Util.BinToHex(ic55Data, 0, ic55Data.length);
					// Math.min also covers IC data shorter than 145 bytes, which is kept whole.
					ic55DataStr = ic55Hex.substring(0, Math.min(290, ic55Hex.length()));
					Log.e("info", "ic55DataStr长度="+ic55DataStr.length());
				}
				//ApplicationPanSequenceNumber
				String cardSeriNoStr = "";
				if (cardSeriNo!=null) {
					cardSeriNoStr = (Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
				}
				// Joins the IC hex, the first four characters of expiryDate and the last hex
				// character of the serial number with "@". For example, hex "AB", expiry starting
				// "1234" and serial hex "01" give "AB@1234@1". An empty serial gives "", because
				// Math.max clamps the start index to 0.
				bcInfo.setEncTrack3(ic55DataStr+"@"+expiryDate.substring(0, 4)+"@"+cardSeriNoStr.substring(Math.max(0, cardSeriNoStr.length()-1), cardSeriNoStr.length()));
				bcInfo.setTrack2Length(1051+"");
				bcInfo.setTrack3Length(track2Length+ "@" + track3Length);
				if (type == 0) {
					Bundle aBundle = new Bundle();
					aBundle.putSerializable("cardinfo", bcInfo);
					aBundle.putString("pric", price);
					aBundle.putString("trade_no", trade_no);

					// The bundle flag for isAccountpay 22 is 3 on the IC path, while the stripe
					// path above uses 1.
					if (isAccountpay == 22) {
						aBundle.putInt("type", 3);
					}
					UiCommon.INSTANCE.showActivity(26, aBundle);
					activity.finish();
				} else if (type == 1) {
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				}else if(type == 2){
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				}else if (type == 5){
						if(maskedPAN.equals(cardno)){
							
							Bundle aBundle = new Bundle();
							// Only here does the KSN sent on carry agentMchtNo and the user's
							// phone appended directly after it. This changes the shared bcInfo
							// before it is put in the bundle.
							bcInfo.setKsn(ksn+add);
							aBundle.putSerializable("cardinfo", bcInfo);
							aBundle.putString("pric", price);
							aBundle.putString("trade_no", trade_no);

							if(isAccountpay ==22){
							aBundle.putInt("type", 3);
							}
							UiCommon.INSTANCE.showActivity(26, aBundle);
							activity.finish();
						}else
						{	
							UiCommon.INSTANCE.showTip("此卡未审核，请添加银行卡，提交审核资料");
							activity.finish();
						}
			}else if(type==  6){
					
					new Withdrawcreatetask(activity, R.string.loading2,
							R.string.load_fail).execute();

				}
			}
			
		}
	
		@Override
		public void EmvOperationWaitiing() {
			
				uiHandler.sendMessage(uiHandler.getAnimMessage(5));
				uiHandler.sendMessage(uiHandler
						.getTextMessage("IC卡已插入，正在读取，请勿拔出"));
			
			
		}

		@Override
		public void onICResponse(int paramInt, byte[] paramArrayOfByte1,
				byte[] paramArrayOfByte2) {
			

		}

	}
	/**
	 * Watches headset-jack broadcasts, because the reader plugs into the audio jack. state 0 means
	 * unplugged and state 1 means plugged. On plug it first shows a connecting animation and text,
	 * then sends the shuakaqi prompt with animation 1 in both microphone cases, so the last
	 * messages sent are those.
	 */
	private class ServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				Log.e("info", "----state:"+state+"microphone"+microphone);
				if (state==0) {
					Log.e("info", "未检测到耳机插入");
					uiHandler.sendMessage(uiHandler.getTextMessage(activity
							.getString(R.string.shuakaqi)));
					uiHandler.sendMessage(uiHandler.getAnimMessage(1));
					}else if (state==1) {
						
					uiHandler.sendMessage(uiHandler.getAnimMessage(6));
					uiHandler.sendMessage(uiHandler.getTextMessage("设备连接中..."));
					if (microphone==1) {
						Log.e("info", "带麦克风的耳机插入");
						uiHandler.sendMessage(uiHandler.getTextMessage(activity
								.getString(R.string.shuakaqi)));
						uiHandler.sendMessage(uiHandler.getAnimMessage(1));
					}else {
						Log.e("info", "无麦克风的耳机插入");
						uiHandler.sendMessage(uiHandler.getTextMessage(activity
								.getString(R.string.shuakaqi)));
						uiHandler.sendMessage(uiHandler.getAnimMessage(1));
					}
						
				}	
			}
		}
		
	}
	/**
	 * The null check makes repeated calls register only once. closeDev's unregister pairs with it.
	 */
	public void registerServiceReceiver() {
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			activity.registerReceiver(serviceReceiver, intentFilter);
			Log.e("info", "register ServiceReceiver");
		}
	}

	/**
	 * Setting the field back to null makes a second unregister do nothing and lets a later
	 * register work again.
	 */
	public void unregisterServiceReceiver() {
		if (serviceReceiver != null) {
			activity.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			Log.e("info", "unregister ServiceReceiver");
		}
	}

	@Override
	public void nofitySystemSetting() {
		
	}

	/**
	 * Creates a withdraw order from the loaded user info and the swiped card. A success opens
	 * screen 26 with the new order number, and failures are mapped to screens, tips or the
	 * card-verification dialog.
	 */
	private class Withdrawcreatetask extends
			LoadingDialog<Void, Withdrawcreateresult> {
		public Withdrawcreatetask(Activity activity, int title, int titleError) {
			super(activity, title, titleError);
		}

		@Override
		public Withdrawcreateresult doInBackground(Void... arg0) {
			Withdrawcreateresult ret = null;
			// server is created lazily and shared with initTask, whichever runs first.
			// CarditaddTask never creates it and depends on one of these having run.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// A user with no str4 gets "10029" stored before the request.
				if (UiCommon.INSTANCE.getiUser().getStr4() == null) {
					Log.e("str4", "空");
					UiCommon.INSTANCE.getiUser().setStr4("10029");
					Log.e("str4", UiCommon.INSTANCE.getiUser().getStr4());
				}
				
				// Without loaded user info no request is sent. The null result takes the load_fail
				// branch of doStuffWithResult.
				if (info == null) {
					return ret;
				}
				ret = server.withdrawt0v5create(price,
						info.getBank_branch_code(),
						"10029",
				    	info.getCard_holder(),
						info.getCard_no(),
						bcInfo.getMaskedPAN(),
						UiCommon.INSTANCE.getiUser().getMemberId()+"",
						UiCommon.INSTANCE.getiUser().getMemberId()+"",
						UiCommon.INSTANCE.getiUser().getMemberId()+"",
						UiCommon.INSTANCE.getiUser().getTerm_id(),
						UiCommon.INSTANCE.getiUser().getTerm_mac());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Withdrawcreateresult ret) {
			// A code of -1 is handled the same as a null result. On success trade_no is replaced
			// with the order number from the server before it is passed on.
			if (ret != null && ret.code != -1) {
				if (ret.isSuccess()) {
					Log.e("创建订单", "创建订单成功");
					trade_no = ret.getTrade_no();
 
					Bundle aBundle = new Bundle();
					aBundle.putSerializable("cardinfo", bcInfo);
					aBundle.putString("pric", price);
					aBundle.putString("trade_no", trade_no);
					UiCommon.INSTANCE.showActivity(26, aBundle);
					activity.finish();
				} else {
					// Code 29 opens screen 5. Two exact server messages are handled specially: a
					// product-model failure shows an amount-over-limit tip, and the four-element
					// invalid-card message opens the verification dialog. Any other message is
					// shown as is.
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					}else if (ret.getMsg()
							.equals("查询商户业务类模型失败,请确认商户已开通此产品")) {
						Log.e("dd", ret.getMsg());
						UiCommon.INSTANCE.showTip("输入的金额不能超过单笔限额");
					}else if (ret.getMsg()
							.equals("四要素认证，无效卡号")) {
						showTip();
					} else
						UiCommon.INSTANCE.showTip(ret.getMsg() + "");
				}
			} else {
				UiCommon.INSTANCE.showTip(activity
						.getResources().getString(R.string.load_fail), "");
			}

		}
	}

	/**
	 * Loads the current member's user info. Only code 0 stores it in info, and other non-error
	 * codes are ignored. A null result or code -1 shows the load_fail tip.
	 */
	private class initTask extends LoadingDialog<Void, UserInfo> {
		public initTask(Activity activity, int title, int titleError) {
			super(activity, title, titleError);

		}

		@Override
		public UserInfo doInBackground(Void... arg0) {
			UserInfo ret = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.UserInfo(UiCommon.INSTANCE.getiUser().getMemberId()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {
			if (ret != null && ret.code != -1) {

				if (ret.code == 0) {
					info = ret;

				} else {
					int code = ret.code;
				}
			} else {
				UiCommon.INSTANCE
						.showTip(activity.getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Submits the name, ID number, card number and phone entered in showTip's dialog, so it must
	 * only run after that dialog has assigned the EditText fields. A success starts
	 * Withdrawcreatetask again with the now-added card.
	 */
	private class CarditaddTask extends LoadingDialog<Void, Cardaddresult> {
		public CarditaddTask(Activity activity, int title, int titleError) {
			super(activity, title, titleError);
		}

		@Override
		public Cardaddresult doInBackground(Void... arg0) {
			Cardaddresult ret = null;
			try {
				ret = server.creditcardt0v5add("AUTO", (name.getText()
						.toString().trim()), mid.getText().toString().trim(),
						card.getText().toString().trim(), null, null, phone
								.getText().toString().trim(), "",UiCommon.INSTANCE.getiUser().getTerm_id());
			} catch (Exception e) {
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Cardaddresult ret) {
			if (ret != null) {
				Log.e("ret", ret.code + "");
			}
			if (ret != null && ret.code != -1) {

				if (ret.isSuccess()) {
					Log.e("绑卡", "成功");
					new Withdrawcreatetask(activity, R.string.loading2,
							R.string.load_fail).execute();
					
				} else {
					// Code 29 opens screen 5. Any other failure shows the server message in a
					// dialog whose button only closes it.
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(5, null);
					}
					else
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage(ret.getMsg())
							.setPositiveButton("知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();

				}
			} else {
				UiCommon.INSTANCE.showTip(
						activity.getResources().getString(R.string.load_fail),
						"");
			}
		}
	}
	/**
	 * Tells the user the card has not passed risk verification. "Submit" opens a form that adds
	 * the card and then retries the withdraw. "Not now", or closing the form, asks whether to go
	 * to screen 77 or cancel, and both choices finish the activity.
	 */
	private void showTip() {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("该卡尚未通过银行卡风险认证")
				.setPositiveButton("提交认证",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								final RelativeLayout layout = (RelativeLayout) LayoutInflater
										.from(activity).inflate(
												R.layout.unionpay, null);

								final Dialog mdialog = new AlertDialog.Builder(
										activity).create();
								// The content view is swapped in after show(), so the inflated
								// layout replaces the alert's default body.
								mdialog.show();
								mdialog.setCanceledOnTouchOutside(false);
								mdialog.getWindow().setContentView(layout);
								// An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which
								// keeps the soft keyboard away from custom inputs. Clearing it and
								// FLAG_NOT_FOCUSABLE lets the form's EditTexts take focus and the
								// keyboard.
								mdialog.getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
												| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
								mdialog.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								// These lookups work only because the layout was set as the window
								// content above. The card field starts with the masked PAN.
								card = (EditText) mdialog.findViewById(R.id.card);
								card.setText(bcInfo.getMaskedPAN());
								name = (EditText) mdialog.findViewById(R.id.name);
								phone = (EditText) mdialog.findViewById(R.id.phone);
								mid = (EditText) mdialog.findViewById(R.id.mid);

								Button positiveButton = (Button) mdialog
										.findViewById(R.id.positiveButton);
								positiveButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												str_name = name.getText()
														.toString().trim();
												str_phone = phone.getText()
														.toString().trim();
												str_mid = mid.getText()
														.toString().trim();
												Log.e("姓名", str_name);
												// Fields are checked in order (name, then ID number,
												// then phone), and only the first failing one is
												// reported. The form closes only when all three pass
												// and the add request has started.
												if (!ClassPathResource
														.isCN(str_name)) {
													UiCommon.INSTANCE
															.showTip("姓名格式不正确",
																	"");
												} else if (!ClassPathResource
														.isIdNO(str_mid)) {
													UiCommon.INSTANCE
															.showTip("身份证号码格式不正确",
																	"");
												} else if (!ClassPathResource
														.isMobileNO(str_phone)) {
													UiCommon.INSTANCE
															.showTip("手机号码格式不正确",
																	"");
												} else {

													new CarditaddTask(activity,
															R.string.loading2,
															R.string.load_fail)
															.execute();

													mdialog.cancel();
												}
											}
										});

								ImageView exit = (ImageView) mdialog
										.findViewById(R.id.exit);
								exit.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										// The form is closed first, then the same go-to-recharge
										// or cancel choice is offered as for the "not now" button
										// below.
										mdialog.cancel();
										new AlertDialog.Builder(activity)
												.setTitle("提示")
												.setMessage(
														"如该卡暂不认证则跳转至账户充值交易页面")
												.setPositiveButton(
														"去充值",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface arg0, int arg1) {
																UiCommon.INSTANCE.showActivity(77, null);
																activity.finish();
															}
														})
										.setNegativeButton("取消交易", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {

												activity.finish();
											}
										}).show();

									}
								});

							}
						})
				.setNegativeButton("暂不认证",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialogInterface,
									int i) {

								new AlertDialog.Builder(activity).setTitle("提示")
										.setMessage("如该卡暂不认证则跳转至账户充值交易页面")
										.setPositiveButton("去充值",new DialogInterface.OnClickListener() {
											@Override
											public void onClick (DialogInterface arg0, int arg1) {
												UiCommon.INSTANCE.showActivity(77, null);
												activity.finish();
											}
										}).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												activity.finish();
											}
										}).show();

							}
						}).show();
	}
}
