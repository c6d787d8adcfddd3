/*
 * Drives a WisePad card reader to read one bank card and its PIN, then hands the encrypted card
 * data to the next step of a payment flow. The caller's map sets the mode (`whatDo`), the delivery
 * `type`, the price and any expected card number, and also starts loading the user's real-name
 * record. `openDev` either finds and connects the reader over Bluetooth or goes straight to
 * `searchCard`. The reader's callbacks move the read through swipe or chip handling, amount, PIN
 * and online data, filling `bcInfo` along the way. The result is then returned to the caller,
 * opened in another screen, or sent with a withdrawal-order request. State shared across threads
 * and callbacks includes `ksn`, `bcInfo`, `info` and the polling flags; a 120-second timer ends
 * the screen if no reader id has arrived.
 */
package com.brineren.wisepadapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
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
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class WisepadapiService extends Api {

	private static final String TAG = "WisepadapiService";

	/**
	 * Host screen; used for dialogs, strings and toasts, for returning a result and for finishing
	 * the flow.
	 */
	private Activity activity;
	/**
	 * Mode picked by the caller: 1 checks and shows the reader id, 2 checks the reader against the
	 * bound id and reads a card, and 3 only asks to connect when no reader is present.
	 */
	private int whatDo;
	private ApiUiHandler uiHandler;
	/**
	 * Obtained again on every `openDev`; it stays null until then, which is why `isConnect` checks
	 * for null first.
	 */
	private WisePadController bbposController;
	/**
	 * Card data under construction. A fresh object is made for each chip, swipe or magnetic
	 * result, and later callbacks add to it. `onRequestOnlineProcess` and `onReturnPinEntryResult`
	 * assume it is already set.
	 */
	private BankCardInfo bcInfo;
	private WisePadControllerListener bbposListener;
	protected ArrayAdapter<String> arrayAdapter;
	/**
	 * Set while a `getKsn` polling thread is running, so a second call does not start another
	 * poll.
	 */
	private volatile boolean flagKsn = false;
	/**
	 * Set while `searchCard`'s thread is starting a card check, so overlapping calls return at
	 * once.
	 */
	private boolean flagSwiper = false;
	/**
	 * Set by `closeDev` to end the `getKsn` poll. `openDev` clears it so a later session can poll
	 * again.
	 */
	private volatile boolean isQuit = false;
	/**
	 * When true, `onRequestOnlineProcess` answers the reader with null and skips building the card
	 * data.
	 */
	private boolean isPinCanceled = false;
	/**
	 * Reader id. It is empty until `onReturnDeviceInfo` or `promptForConnection` fills it.
	 * `getKsn` treats empty or null as not yet known, and the timeout treats an empty value as a
	 * failed connection.
	 */
	private volatile String ksn = "";
	protected List<BluetoothDevice> FoundDevices;
	/**
	 * Name filters handed to `startScan`, so only readers whose names fit these patterns are
	 * reported back.
	 */
	protected static final String[] DEVICE_NAMES = new String[] { "WisePad",
			"WP", "MPOS", "M360", "M368", "M188", "M380", "M388" };
	/**
	 * Real-name record loaded by `initTask`. `Withdrawcreatetask` cannot build a request while
	 * this is still null.
	 */
	private UserInfo info;
	/**
	 * Created lazily by `initTask` or `Withdrawcreatetask`. `CarditaddTask` is only started after
	 * a `Withdrawcreatetask` result, so by then it is already set.
	 */
	private Get2Api server;
	/**
	 * Bound reader id of the logged-in user, read in `openDev`. Scan results match the part of it
	 * from index 6 onward.
	 */
	private String posid;
	/**
	 * Passed on to screen 96 when mode 1 times out.
	 */
	private int fromAct;
	/**
	 * Compared with the masked card number that is read. Because `initParams` uses
	 * `String.valueOf`, a null map value arrives as the text "null", and the checks treat that the
	 * same as no card number.
	 */
	private String cardno; // 传过来的信用卡卡号卡号

	/**
	 * Order number forwarded in bundles. A successful `Withdrawcreatetask` overwrites it with the
	 * server's number.
	 */
	private String trade_no;
	/**
	 * Chooses how a finished read is delivered. Values 1 and 2 return the card with result code
	 * 273, 5 checks the card number first, 6 creates a withdrawal order, and anything else opens
	 * screen 73.
	 */
	private int type;
	/**
	 * Amount as text. It goes to the reader's `setAmount` unchanged and into bundles under the key
	 * "pric".
	 */
	private String price = "";

	/**
	 * Input fields of the card-verification dialog built in `showTip`. `CarditaddTask` reads them
	 * directly when it runs.
	 */
	private EditText card;
	private EditText name;
	private EditText phone;
	private EditText mid;
	private String str_name;
	private String str_mid;
	private String str_phone;
	private String srt_card;
	/**
	 * The single progress dialog in use. Each search or connect replaces it, and a connection or a
	 * scan timeout cancels it.
	 */
	private CustomProgressDialog mProgressDialog;
	/**
	 * The value 22 adds "type" = 1 to the bundle built after PIN entry.
	 */
	private int isAccountpay;
	/**
	 * Watchdog started by `openDev` outside mode 3; `TimerThread` fires once after 120 seconds.
	 */
	private Timer timer;
	private TimerThread task;

	public WisepadapiService(Activity activity, int whatDo,
			ApiUiHandler uiHandler, Map<String, Object> map) {
		super();
		this.activity = activity;
		this.whatDo = whatDo;
		this.uiHandler = uiHandler;
		// With a null map nothing is parsed and the user-info load is not started, so `info` stays
		// null and the numeric fields stay 0.
		if (map != null) {
			initParams(map);
		}
	}

	// 读取交易参数
	private void initParams(Map<String, Object> map) {
		// Starts the asynchronous real-name lookup before the fields are read, so `info` may still
		// be null while the reader is connecting.
		new initTask(activity, R.string.loading, R.string.load_fail)
				.execute();
		if (map.containsKey("fromAct")) {
			// Numeric entries go through text and then `parseInt`. A map value of 6 becomes "6"
			// and then 6, while a non-numeric value throws `NumberFormatException` out of the
			// constructor.
			fromAct = Integer.parseInt(String.valueOf(map.get("fromAct")));
		}

		if (map.containsKey("trade_no")) {
			trade_no = String.valueOf(map.get("trade_no"));
		}
		if (map.containsKey("type")) {
			type = Integer.parseInt(String.valueOf(map.get("type")));
		}
		if (map.containsKey("price")) {
			price = String.valueOf(map.get("price"));
		}
		if (map.containsKey("isAccountpay")) {
			isAccountpay = Integer
					.parseInt(String.valueOf(map.get("isAccountpay")));
		}
		if (map.containsKey("cardno")) {
			cardno = String.valueOf(map.get("cardno"));
		}
	}

	@Override
	public void openDev() {
		// Assumes a logged-in user whose reader id is already known; scan matching depends on it.
		posid = UiCommon.INSTANCE.getiUser().getPos_id();
		// Clearing this lets `getKsn` poll again after an earlier `closeDev`.
		isQuit = false;
		/* 开启动画 */
		uiHandler.sendMessage(uiHandler.getTextMessage(activity
				.getString(R.string.shuakaqi)));
		uiHandler.sendMessage(uiHandler
				.getAnimMessage(1));
		// A new listener and controller lookup on each call; the application context keeps the
		// controller from holding on to the screen.
		bbposListener = new MyWisePadControllerListener();
		bbposController = WisePadController.getInstance(activity.getApplicationContext(), bbposListener);
		// Mode 3 does nothing further when a reader is already present. Otherwise the user is
		// asked before `promptForConnection` runs.
		if (whatDo == 3) {
			if (!bbposController.isDevicePresent()) {
				new AlertDialog.Builder(activity)
						.setTitle("连接提示")
						.setMessage("\n" + "检测到您的蓝牙设备未连接，是否连接？" + "\n")
						.setPositiveButton(
								activity.getResources().getString(
										R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										promptForConnection();
									}
								})
						.setNegativeButton(
								activity.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).show();
			}
		} else {
			// Cancels any earlier watchdog so only one timeout is ever pending; 1000 * 120 gives
			// 120000 ms.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerThread();
			timer.schedule(task, 1000 * 120);
			promptForConnection();
			// Status depends on the state just after `promptForConnection`: with a reader present
			// it shows the swipe prompt and animation 4, otherwise the reader prompt and animation
			// 1.
			if (bbposController.isDevicePresent()) {
				uiHandler.sendMessage(uiHandler
						.getTextMessage(activity.getString(R.string.shuaka)));
				uiHandler.sendMessage(uiHandler
						.getAnimMessage(4));
			} else {
				uiHandler.sendMessage(uiHandler
						.getTextMessage(activity.getString(R.string.shuakaqi)));
				uiHandler.sendMessage(uiHandler
						.getAnimMessage(1));
			}
		}
		
	}

	@Override
	public void enterPin() {
	}

	/** 蓝牙刷卡 搜索并连接设备 */
	public void promptForConnection() {
		// With a reader already present, the bound pos id is copied into `ksn`, which also stops
		// the watchdog from timing out, and the card check starts without the `getKsn` id
		// comparison.
		if (bbposController.isDevicePresent()) {
			ksn = UiCommon.INSTANCE.getiUser().getPos_id().toString();// 把自己的ksn号给它
			searchCard();
		} else {
			// Without a reader, a scan starts; its matches come back through
			// `onReturnScanResults`.
			bbposController.startScan(DEVICE_NAMES, 120);
			// Closes any older progress dialog before a new one is shown, so only one stays on
			// screen.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			mProgressDialog = new CustomProgressDialog(activity, "正在搜索您的设备...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	public void nofitySystemSetting() {
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void configuration() {
	}

	@Override
	public boolean isConnect() {
		if (bbposController != null) {
			return bbposController.isDevicePresent();
		}
		return false;
	}

	@Override
	public void getKsn() {
		new Thread() {
			public void run() {
				boolean owner = false;
				try {
					if (!flagKsn) {
						flagKsn = true;
						// `owner` marks the thread that claimed `flagKsn`, so only that thread
						// clears it in `finally`.
						owner = true;
						while (ksn == null || "".equals(ksn)) {
							if (isQuit) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
						flagKsn = false;
						if (isQuit) {
							return;
						}
						// Mode 1 checks the first four characters of the id and, if accepted,
						// shows "ksn" plus the first 14 characters with animation 7. For an id
						// "ABCD1234567890XY", the text becomes "ksnABCD1234567890". An id shorter
						// than 14 characters makes `substring` throw.
						if (whatDo == 1) {
							if (UiCommon.INSTANCE.isCheckCsNo(activity,
									 ksn.substring(0, 4))) {
								uiHandler
										.sendMessage(uiHandler
												.getTextMessage("ksn"
														+ ksn.substring(0,
																14)));
								uiHandler
										.sendMessage(uiHandler
												.getAnimMessage(7));
							} else {
								uiHandler
										.sendMessage(uiHandler
												.getTextMessage("不匹配的设备,不能绑定"));
							}
						} else if (whatDo == 2) {
							// Mode 2 only goes on to read a card when the first 14 characters of
							// the id equal the user's bound pos id. A missing user or a different
							// id shows a tip and stops the flow.
							if (UiCommon.INSTANCE.getiUser() == null
									|| !UiCommon.INSTANCE.getiUser()
											.getPos_id()
											.equals(ksn.substring(0, 14))) {
								uiHandler
										.sendMessage(uiHandler
												.getTipMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
							} else {
								searchCard();
							}
						}
					}
				} catch (IllegalStateException e) {
					flagKsn = false;
					e.printStackTrace();
				} finally {
					if (owner) {
						flagKsn = false;
					}
				}
			};
		}.start();
	}

	/**
	 * Receives the reader's callbacks. The ones with bodies carry the connect, card, amount, PIN
	 * and online-data steps; the rest are left empty.
	 */
	class MyWisePadControllerListener implements WisePadControllerListener {
		@Override
		public void onAudioDeviceNotFound() {
		}

		@Override
		public void onBatteryLow(BatteryStatus arg0) {
		}

		@Override
		public void onConnected(BluetoothDevice arg0) {
			Log.e(TAG, "onBTv2Connected");
			// Assumes the progress dialog shown by `promptForConnection` exists. `getDeviceInfo`'s
			// answer arrives in `onReturnDeviceInfo` and fills `ksn`, which the `getKsn` poll
			// started here waits for.
			mProgressDialog.cancel();
			bbposController.getDeviceInfo();
			uiHandler
					.sendMessage(uiHandler.getTextMessage(activity
							.getString(R.string.shuaka)));
			uiHandler.sendMessage(uiHandler
					.getAnimMessage(4));
			getKsn();
		}

		@Override
		public void onDevicePlugged() {
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onDisconnected() {
		}

		@Override
		public void onError(Error arg0, String arg1) {
			// Most listed errors show a toast and start `promptForConnection` again. `DEVICE_BUSY`
			// only updates the status text without retrying, and errors not listed here are
			// ignored.
			if (arg0 == WisePadController.Error.CMD_NOT_AVAILABLE) {
				Toast.makeText(activity,
						activity.getString(R.string.command_not_available),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.TIMEOUT) {
				Toast.makeText(activity,
						activity.getString(R.string.device_no_response),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.DEVICE_RESET) {
				Toast.makeText(activity,
						activity.getString(R.string.device_reset),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.UNKNOWN) {
				Toast.makeText(activity,
						activity.getString(R.string.unknown_error),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.DEVICE_BUSY) {
				Toast.makeText(activity, "装置繁忙，请稍侯重试",
						Toast.LENGTH_LONG).show();
				uiHandler.sendMessage(uiHandler.getTextMessage("装置繁忙，请稍侯重试"));
			} else if (arg0 == WisePadController.Error.INPUT_OUT_OF_RANGE) {
				Toast.makeText(activity,
						activity.getString(R.string.out_of_range),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.INPUT_INVALID_FORMAT) {
				Toast.makeText(activity,
						activity.getString(R.string.invalid_format),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.INPUT_ZERO_VALUES) {
				Toast.makeText(activity,
						WisePadController.Error.INPUT_ZERO_VALUES + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.INPUT_INVALID) {
				Toast.makeText(activity,
						activity.getString(R.string.input_invalid),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
				Toast.makeText(activity,
						activity.getString(R.string.cashback_not_supported),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.CRC_ERROR) {
				Toast.makeText(activity, WisePadController.Error.CRC_ERROR + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.COMM_ERROR) {
				Toast.makeText(activity,
						WisePadController.Error.COMM_ERROR + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.FAIL_TO_START_BTV2) {
				Toast.makeText(activity,
						WisePadController.Error.FAIL_TO_START_BTV2 + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.FAIL_TO_START_BTV4) {
				Toast.makeText(activity,
						WisePadController.Error.FAIL_TO_START_BTV4 + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.FAIL_TO_START_AUDIO) {
				Toast.makeText(activity,
						WisePadController.Error.FAIL_TO_START_AUDIO + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
				Toast.makeText(
						activity,
						WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE
								+ "", Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
				Toast.makeText(activity,
						WisePadController.Error.COMM_LINK_UNINITIALIZED + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.BTV2_ALREADY_STARTED) {
				Toast.makeText(activity,
						WisePadController.Error.BTV2_ALREADY_STARTED + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.BTV4_ALREADY_STARTED) {
				Toast.makeText(activity,
						WisePadController.Error.BTV4_ALREADY_STARTED + "",
						Toast.LENGTH_LONG).show();
				promptForConnection();
			} else if (arg0 == WisePadController.Error.BTV4_NOT_SUPPORTED) {
				Toast.makeText(activity,
						activity.getString(R.string.bluetooth_4_not_supported),
						Toast.LENGTH_LONG).show();
				promptForConnection();
			}
		}

		@Override
		public void onPrintDataCancelled() {
		}

		@Override
		public void onPrintDataEnd() {
		}

		@Override
		public void onRequestAdviceProcess(String arg0) {
		}

		@Override
		public void onRequestCheckServerConnectivity() {
		}

		@Override
		public void onRequestClearDisplay() {
		}

		@Override
		public void onRequestDisplayText(DisplayText arg0) {
		}

		@Override
		public void onRequestFinalConfirm() {
			Log.e(TAG, "onRequestFinalConfirm");
			// Confirms the transaction to the reader at once, without asking the user.
			bbposController.sendFinalConfirmResult(true);
		}

		@Override
		public void onRequestInsertCard() {
		}

		@Override
		public void onRequestOnlineProcess(String tlv) {
			Log.e(TAG, "onRequestOnlineProcess");

			// Decodes the reader's TLV text into a tag-to-value map. Its keys are only printed for
			// inspection.
			Hashtable<String, String> decodeData = WisePadController
					.decodeTlv(tlv);
			Set<String> tags = decodeData.keySet();
			for (String key : tags) {
				System.out.println("Key: " + key);
			}

			if (isPinCanceled) {
				bbposController.sendOnlineProcessResult(null);

			} else {
				// A fixed response string goes back to the reader before the decoded card data is
				// copied.
				bbposController.sendOnlineProcessResult("8A023030");

				String mpan = decodeData.get("maskedPAN");
				String ICC = decodeData.get("encOnlineMessage");
				// Only the last character of the "5F34" value is kept; "01" becomes "1", and a
				// missing tag gives "".
				String cardSeqNo = decodeData.get("5F34") == null ? "" : decodeData
						.get("5F34");
				if (cardSeqNo.length() > 0) {
					cardSeqNo = cardSeqNo.substring(cardSeqNo.length() - 1,
							cardSeqNo.length());
				}
				// Keeps the first four characters of "5F24": "251231" becomes "2512". A missing
				// tag gives "".
				String date = decodeData.get("5F24") == null ? "" : decodeData
						.get("5F24").substring(0, 4);
				String EWK = decodeData.get("encTrack2EqRandomNumber");
				String ET = decodeData.get("encTrack2Eq");
				// Joins the "99" and "CA" values with "@". A missing tag appears as the text
				// "null" because of string concatenation.
				String PP = decodeData.get("99") + "@" + decodeData.get("CA");
				// The reader id must have at least 14 characters here, or `substring` throws.
				bcInfo.setKsn(ksn.substring(0, 14));
				bcInfo.setEncTrack2(ET);
				bcInfo.setEncPin(PP);
				// Packs three values into one field. For ICC "AB", date "2512" and sequence "1",
				// the result is "AB@2512@1".
				bcInfo.setEncTrack3(ICC + "@" + date + "@" + cardSeqNo);
				// Chip reads record "1051" as the track 2 length, while swipe reads record "1021".
				bcInfo.setTrack2Length("1051");
				bcInfo.setTrack3Length("0");
				bcInfo.setEncWorkingKey(EWK);
				bcInfo.setIcdata(ICC);
				bcInfo.setMaskedPAN(mpan);
				bcInfo.setCardSeqNo(cardSeqNo);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cardinfo", bcInfo);
				bundle.putString("pric", price);
				bundle.putString("trade_no", trade_no);
				// Delivery follows `type`. Type 5 goes on to screen 73 only when the masked number
				// equals `cardno` or no card number was given; otherwise it shows a tip, runs
				// `closeDev` and finishes.
				if (type == 1) {
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				} else if (type == 2) {
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				} else if (type == 5) {

					if (cardno != null && !cardno.equals("null")) {
						if (mpan.equals(cardno)) {
							UiCommon.INSTANCE.showActivity(
									73, bundle);
							activity.finish();
						} else {
							UiCommon.INSTANCE.showTip("卡片不正确,请确认后再试");
							closeDev();
							activity.finish();
						}
					} else {
						UiCommon.INSTANCE.showActivity(
								73, bundle);
						activity.finish();
					}

				} else if (type == 6) { // 创建订单
					new Withdrawcreatetask(activity, R.string.loading2,
							R.string.load_fail).execute();
				} else {
					UiCommon.INSTANCE.showActivity(73,bundle);
					activity.finish();
				}
			}
		}

		@Override
		public void onRequestPinEntry(PinEntrySource arg0) {
			Log.e(TAG, "onRequestPinEntry");
			// Only updates the status text and animation; this callback sends nothing back to the
			// reader.
			uiHandler
					.sendMessage(uiHandler.getTextMessage(activity
							.getString(R.string.shurumima)));
			uiHandler.sendMessage(uiHandler
					.getAnimMessage(3));
		}

		@Override
		public void onRequestPrintData(int arg0, boolean arg1) {
		}

		@Override
		public void onRequestReferProcess(String arg0) {
		}

		@Override
		public void onRequestSelectApplication(ArrayList<String> arg0) {
		}

		@Override
		public void onRequestSetAmount() {
			Log.e(TAG, "onRequestSetAmount");

			CurrencyCharacter[] d = {
					CurrencyCharacter.A, CurrencyCharacter.B, CurrencyCharacter.C
			};
			CurrencyCharacter[] f = {
				CurrencyCharacter.DOLLAR
			};
			// Uses the GOODS type, a cashback of "0", and currency code "156" paired with the YUAN
			// character. The arrays `d` and the first `f` are not used in the `setAmount` call.
			WisePadController.TransactionType type = WisePadController.TransactionType.GOODS;
			String currencyCode = "";
			currencyCode = "156";
			f = new CurrencyCharacter[] { CurrencyCharacter.YUAN };
			bbposController.setAmount(price, "0", currencyCode, type, f);
		}

		@Override
		public void onRequestTerminalTime() {
			Log.e(TAG, "onRequestTerminalTime");
			// Sends the phone's current time as twelve digits, two each for year, month, day,
			// hour, minute and second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",
					Locale.getDefault());
			String terminalTime = sdf.format(Calendar.getInstance().getTime());
			bbposController.sendTerminalTime(terminalTime);
		}

		@Override
		public void onRequestVerifyID(String arg0) {
		}

		@Override
		public void onReturnAmount(Hashtable<String, String> arg0) {
		}

		@Override
		public void onReturnAmountConfirmResult(boolean arg0) {
		}

		@Override
		public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
		}

		@Override
		public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {
		}

		@Override
		public void onReturnBatchData(String arg0) {
		}

		@Override
		public void onReturnCancelCheckCardResult(boolean arg0) {
		}

		@Override
		public void onReturnCheckCardResult(CheckCardResult checkCardResult,
				Hashtable<String, String> decodeData) {
			Log.e(TAG, "onReturnCheckCardResult...."+ checkCardResult+"");
			// `NONE` and `NO_RESPONSE` do nothing, and the reader waits for a new start. `ICC`
			// moves into the chip flow, while `NOT_ICC`, `MCR` and `TRACK2_ONLY` build swipe data
			// and may ask for a PIN.
			if (checkCardResult == CheckCardResult.NONE) {
			} else if (checkCardResult == CheckCardResult.ICC) {
				Hashtable<String, Object> map = new Hashtable<String, Object>();
				// The chip read goes on through `onRequestSetAmount`, `onRequestFinalConfirm` and
				// `onRequestOnlineProcess`. `bcInfo` is reset here so those steps fill a clean
				// object.
				map.put("emvOption", WisePadController.EmvOption.START);
				map.put("checkCardMode",
						WisePadController.CheckCardMode.SWIPE_OR_INSERT);
				bcInfo = new BankCardInfo();
				bbposController.startEmv(map);
				uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.querenjine)));
			} else if (checkCardResult == CheckCardResult.NOT_ICC) {
				String maskedPAN = decodeData.get("PAN");
				// This local `ksn` shadows the field and is cut to 14 characters. A missing "ksn"
				// entry would throw here.
				String ksn = decodeData.get("ksn").substring(0, 14);
				String encTrack2 = decodeData.get("encTrack2");
				String encTrack3 = decodeData.get("encTrack3");
				String ewk = decodeData.get("randomNumber");
				bcInfo = new BankCardInfo();
				bcInfo.setMaskedPAN(maskedPAN);
				bcInfo.setKsn(ksn);
				bcInfo.setEncWorkingKey(ewk);
				bcInfo.setEncTrack2(encTrack2);
				bcInfo.setEncTrack3(encTrack3);
				bcInfo.setTrack2Length("1021");
				bcInfo.setTrack3Length("0");
				// `equals` with a null `cardno` is false, so the order of checks gives three
				// cases. A matching card goes to PIN entry, a different card when a number was
				// expected ends the screen, and no expected number also goes to PIN entry.
				if (maskedPAN.equals(cardno)) {//信用卡的验证
					Hashtable<String, Object> map = new Hashtable<String, Object>();
					// The PIN timeout of 120 is sent under the key "pinEntryTimeout"; the outcome
					// arrives in `onReturnPinEntryResult`.
					map.put("pinEntryTimeout", 120);//输入密码超时时间
					bbposController.startPinEntry(map);
					uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shurumima)));
					uiHandler.sendMessage(uiHandler.getAnimMessage(3));
				} else if (cardno != null && !cardno.equals("null")) { //信用卡
					UiCommon.INSTANCE.showTip("卡片不正确,请确认后再试");
					activity.finish();
				} else {
					Hashtable<String, Object> map = new Hashtable<String, Object>();
					map.put("pinEntryTimeout", 120);
					bbposController.startPinEntry(map);//拉取密码界面
					uiHandler.sendMessage(uiHandler.getTextMessage(activity
							.getString(R.string.shurumima)));
					uiHandler.sendMessage(uiHandler
							.getAnimMessage(3));
				}
			} else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
				uiHandler.sendMessage(uiHandler
						.getTextMessage(activity
								.getString(R.string.BadSwipe)));
				// Retries through `getKsn`. In mode 2 that checks the reader id again and calls
				// `searchCard`.
				getKsn();
			} else if (checkCardResult == CheckCardResult.MCR) { // 信用卡刷卡验证
				String maskedPAN = decodeData.get("PAN");
				String ksn = decodeData.get("ksn").substring(0, 14);
				String encTrack2 = decodeData.get("encTrack2");
				String encTrack3 = decodeData.get("encTrack3");
				String ewk = decodeData.get("randomNumber");
				bcInfo = new BankCardInfo();
				bcInfo.setMaskedPAN(maskedPAN);
				bcInfo.setKsn(ksn);
				bcInfo.setEncWorkingKey(ewk);
				bcInfo.setEncTrack2(encTrack2);
				bcInfo.setEncTrack3(encTrack3);
				bcInfo.setTrack2Length("1021");
				bcInfo.setTrack3Length("0");
				Log.e("==================刷卡获取所得卡号===================", "" + maskedPAN );
				Log.e("==================已审核的信用卡号===================", "" + cardno );
				//磁条卡
				if (maskedPAN.equals(cardno)) {
					if (type == 2) {
						Intent intent = activity.getIntent();
						intent.putExtra("cardinfo", bcInfo);
						activity.setResult(273, intent);
						activity.finish();
					} else {
						Hashtable<String, Object> map = new Hashtable<String, Object>();
						map.put("pinEntryTimeout", 120);
						bbposController.startPinEntry(map);
						uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shurumima)));
						uiHandler.sendMessage(uiHandler.getAnimMessage(3));
					}
				} else if (cardno != null && !cardno.equals("null")) {
					UiCommon.INSTANCE.showTip("卡片不正确,请确认后再试");
					activity.finish();
				} else if (type == 2) {
					Intent intent = activity.getIntent();
					intent.putExtra("cardinfo", bcInfo);
					activity.setResult(273, intent);
					activity.finish();
				} else {
					Hashtable<String, Object> map = new Hashtable<String, Object>();
					map.put("pinEntryTimeout", 120);
					bbposController.startPinEntry(map);
					uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shurumima)));
					uiHandler.sendMessage(uiHandler.getAnimMessage(3));
				}
			} else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
			} else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
				String serviceCode = decodeData.get("serviceCode");
				// A PIN is requested only for service codes ending in 0 or 6. With any other code
				// nothing happens, and `bcInfo` keeps its earlier contents.
				if (serviceCode.endsWith("0") || serviceCode.endsWith("6")) {
					Hashtable<String, Object> map = new Hashtable<String, Object>();
					map.put("pinEntryTimeout", 120);
					bbposController.startPinEntry(map);
				}
			}
		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> arg0) {
			Log.e(TAG, "onReturnDeviceInfo");
			String ksn = arg0.get("emvKsn");
			// Written through `WisepadapiService.this` because the local variable shadows the
			// field. This ends the `getKsn` poll and satisfies the timeout check. A missing
			// "emvKsn" entry leaves the field null, which the poll treats as not yet known.
			WisepadapiService.this.ksn = ksn;
		}

		@Override
		public void onReturnDisableInputAmountResult(boolean arg0) {
		}

		@Override
		public void onReturnEmvCardBalance(boolean arg0, String arg1) {
		}

		@Override
		public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
		}

		@Override
		public void onReturnEmvCardNumber(String arg0) {
		}

		@Override
		public void onReturnEmvLoadLog(String[] arg0) {
		}

		@Override
		public void onReturnEmvTransactionLog(String[] arg0) {
		}

		@Override
		public void onReturnEnableInputAmountResult(boolean arg0) {
		}

		@Override
		public void onReturnEncryptDataResult(boolean arg0,
				Hashtable<String, String> arg1) {
		}

		@Override
		public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {
		}

		@Override
		public void onReturnInjectSessionKeyResult(boolean arg0,
				Hashtable<String, String> arg1) {
		}

		@Override
		public void onReturnMagStripeCardNumber(CheckCardResult arg0, String arg1) {
		}

		@Override
		public void onReturnPhoneNumber(PhoneEntryResult arg0, String arg1) {
		}

		@Override
		public void onReturnPinEntryResult(PinEntryResult arg0,
				Hashtable<String, String> arg1) {
			Log.e(TAG, "onReturnPinEntryResult");
			// Only `ENTERED` finishes the read. `CANCEL` and `TIMEOUT` reset the status text and
			// reconnect, `KEY_ERROR` and `NO_PIN` reconnect, and `BYPASS` does nothing.
			if (arg0 == PinEntryResult.ENTERED) {
				boolean isEPB = arg1.containsKey("epb");
				boolean isKSN = arg1.containsKey("ksn");
				boolean isRN = arg1.containsKey("randomNumber");
				boolean isEWK = arg1.containsKey("encWorkingKey");
				Set<String> tags = arg1.keySet();
				for (String key : tags) {
					System.out.println("Key: " + key);
				}
				// An empty PIN block leaves the screen waiting. A non-empty one is stored as
				// block@randomNumber, for example "1A2B@77".
				if (!arg1.get("epb").equals("")) {
					bcInfo.setEncPin(arg1.get("epb") + "@"
							+ arg1.get("randomNumber"));
					Bundle bundle = new Bundle();
					bundle.putSerializable("cardinfo", bcInfo);
					bundle.putString("pric", price);
					bundle.putString("trade_no", trade_no);
					if (isAccountpay == 22) {
						bundle.putInt("type", 1);
					}
					// There is no type 5 branch here, so after a PIN a type 5 read opens screen 73
					// like any other type.
					if (type == 1) {
						Intent intent = activity.getIntent();
						intent.putExtra("cardinfo", bcInfo);
						activity.setResult(273, intent);
						activity.finish();
					} else if (type == 2) {
						Intent intent = activity.getIntent();
						intent.putExtra("cardinfo", bcInfo);
						activity.setResult(273, intent);
						activity.finish();
					} else if (type == 6) {
						new Withdrawcreatetask(activity, R.string.loading2,
								R.string.load_fail).execute();
					} else {
						UiCommon.INSTANCE.showActivity(
								73, bundle);
						activity.finish();
					}
				}
			} else if (arg0 == PinEntryResult.BYPASS) {

			} else if (arg0 == PinEntryResult.CANCEL) {
				uiHandler.sendMessage(uiHandler
						.getTextMessage(activity.getString(R.string.shuakaqi)));
				promptForConnection();
			} else if (arg0 == PinEntryResult.TIMEOUT) {
				uiHandler.sendMessage(uiHandler
						.getTextMessage(activity.getString(R.string.shuakaqi)));
				promptForConnection();
			} else if (arg0 == PinEntryResult.KEY_ERROR) {
				promptForConnection();
			} else if (arg0 == PinEntryResult.NO_PIN) {
				promptForConnection();
			}
		}

		@Override
		public void onReturnPowerOffIccResult(boolean arg0) {
		}

		@Override
		public void onReturnPowerOnIccResult(boolean arg0, String arg1,
				String arg2, int arg3) {
		}

		@Override
		public void onReturnPrintResult(PrintResult arg0) {
		}

		@Override
		public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0,
				String arg1) {
		}

		@Override
		public void onReturnReversalData(String arg0) {
		}

		@Override
		public void onReturnScanResults(List<BluetoothDevice> alist) {
			Log.e(TAG, "onBTv2DeviceListRefresh");
			FoundDevices = alist;
			for (int i = 0; i < FoundDevices.size(); i++) {
				String devName = FoundDevices.get(i).getName();
				if (devName == null || devName.length() < 13) {
					continue;
				}
				Log.e(TAG, FoundDevices.get(i).getName().substring(5, 13));
				if (posid.substring(6).equals(
						FoundDevices.get(i).getName().substring(5, 13))) {
					Log.e(TAG, FoundDevices.get(i).getName());
					if(mProgressDialog != null){
						mProgressDialog.cancel();
					}
					mProgressDialog = new CustomProgressDialog(activity, "已搜索到设备，正在连接...");
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					bbposController.connect(FoundDevices.get(i));
				}
			}
		}

		@Override
		public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
		}

		@Override
		public void onReturnTransactionLog(String arg0) {
		}

		@Override
		public void onReturnTransactionResult(TransactionResult arg0) {
			Log.e(TAG, "onReturnTransactionResult");
		}

		@Override
		public void onReturnTransactionResult(TransactionResult arg0,
				Hashtable<String, String> arg1) {
			Log.e(TAG, "onReturnTransactionResult");
		}

		@Override
		public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {
		}

		@Override
		public void onReturnViposBatchExchangeApduResult(
				Hashtable<Integer, String> arg0) {
		}

		@Override
		public void onReturnViposExchangeApduResult(String arg0) {
		}

		@Override
		public void onScanStopped() {
		}

		@Override
		public void onScanTimeout() {
			// Only closes the progress dialog; no new scan is started here.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}

		@Override
		public void onWaitingForCard(CheckCardMode checkCardMode) {
			Log.e(TAG, "onWaitingForCard");
			// Only logs which kind of card input the reader is waiting for.
			switch (checkCardMode) {
			case SWIPE_OR_INSERT:// 刷卡或插接触式IC卡
				Log.e(TAG, "SWIPE_OR_INSERT");
				break;
			case SWIPE:// 刷卡
				Log.e(TAG, "SWIPE");
				break;
			case INSERT:// 插接触式IC卡
				Log.e(TAG, "INSERT");
				break;
			case TAP:// 非接触式IC卡
				Log.e(TAG, "TAP");
				break;
			}
		}

		@Override
		public void onWaitingReprintOrPrintNext() {
		}
	}

	@Override
	public void searchCard() {
		// Only mode 2 reads cards; any other mode only logs a warning.
		if (whatDo == 2) {

			new Thread() {
				public void run() {
					try {
						if (flagSwiper) {
							return;
						} else {
							flagSwiper = true;
							uiHandler.sendMessage(uiHandler
									.getTextMessage(activity
											.getString(R.string.WaitingCardSwipe)));
							uiHandler
									.sendMessage(uiHandler
											.getAnimMessage(4));
							TransactionInfo txi = new TransactionInfo();
							TransactionDateTime txdt = new TransactionDateTime();
							Date now = new Date();
							txdt.setDateTime(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
							TransationTime atxt = new TransationTime();
							atxt.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));
							TransationCurrencyCode txcc = new TransationCurrencyCode();
							txcc.setCode("0156");
							TransationNum txn = new TransationNum();
							txn.setNum(String.format(Locale.US, "%08d", now.getTime() % 100000000L));
							TransationType txt = new TransationType();
							txt.setType("00");
							txi.setDateTime(txdt);
							txi.setCurrencyCode(txcc);
							txi.setNum(txn);
							txi.setTime(atxt);
							txi.setType(txt);
							Hashtable<String, Object> map = new Hashtable<String, Object>();
							// Starts a card check accepting swipe or insert. The result is
							// delivered to `onReturnCheckCardResult`.
							map.put("checkCardMode",
									WisePadController.CheckCardMode.SWIPE_OR_INSERT);
							bbposController.checkCard(map);
							flagSwiper = false;
						}
					} catch (IllegalStateException e) {
						flagSwiper = false;
						e.printStackTrace();
					} finally {
						flagSwiper = false;
					}
				};
			}.start();

		} else
			Log.w(TAG, "invaild logic");
	}

	@Override
	public void pushPinKey() {
	}

	@Override
	public void closeDev() {
		// Stops the `getKsn` poll on its next pass and cancels the watchdog.
		isQuit = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void connectDev() {
	}

	/**
	 * 提交信息
	 */
	private class Withdrawcreatetask extends
			LoadingDialog<Void, Withdrawcreateresult> {

		public Withdrawcreatetask(Activity activity, int loadingMsg,
				int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Withdrawcreateresult doInBackground(Void... arg0) {
			Withdrawcreateresult ret = null;
			if (server == null) {
				server = new Get2ApiImpl();// 初始化
			}
			if (info == null) {
				return ret;
			}
			try {
				// A missing `str4` on the user is filled with "10029", and the same text is passed
				// as the third request argument.
				if (UiCommon.INSTANCE.getiUser().getStr4() == null) {
					Log.e("str4", "空");
					UiCommon.INSTANCE.getiUser().setStr4("10029");
					Log.e("str4", UiCommon.INSTANCE.getiUser().getStr4() + "");
				}
				// Builds the request from the price, the bank details in `info`, the masked number
				// just read, the member id three times, and the terminal id and MAC. A JSON or
				// service error leaves the result null.
				ret = server.withdrawt0v5create(price,
						info.getBank_branch_code(), "10029",
						info.getCard_holder(), info.getCard_no(),
						bcInfo.getMaskedPAN(),
						UiCommon.INSTANCE.getiUser().getMemberId() + "",
						UiCommon.INSTANCE.getiUser().getMemberId() + "",
						UiCommon.INSTANCE.getiUser().getMemberId() + "",UiCommon.INSTANCE.getiUser().getTerm_id(),UiCommon.INSTANCE.getiUser().getTerm_mac());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Withdrawcreateresult ret) {
			// On success, the server's order number replaces `trade_no` and screen 73 opens with
			// the card data. Code 29 opens screen 5. One server message is shown as a
			// single-payment limit tip, and an invalid-card verification message opens the
			// `showTip` dialog. Any other failure shows the server text, while a null result or
			// code -1 shows the load-failure tip.
			if (ret != null && ret.code != -1) {
				if (ret.isSuccess()) {
					Log.e("创建订单", "创建订单成功");
					trade_no = ret.getTrade_no();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cardinfo", bcInfo);
					bundle.putString("pric", price);
					bundle.putString("trade_no", trade_no);
					UiCommon.INSTANCE.showActivity(73,
							bundle);
					activity.finish();
				} else {
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE
								.showActivity(5, null);
					} else if (ret.getMsg().equals(
							"查询商户业务类模型失败,请确认商户已开通此产品")) {
						Log.e("dd", ret.getMsg() + "");
						UiCommon.INSTANCE.showTip("输入的金额不能超过单笔限额");
					} else if(ret.getMsg().equals("四要素认证，无效卡号")){
						showTip();
					}else {
						UiCommon.INSTANCE.showTip(ret.getMsg() + "");
					}
				}
			} else {
				UiCommon.INSTANCE.showTip(activity.getResources().getString(
						R.string.load_fail), "");
			}
		}
	}

	/**
	 * 获取用户实名信息Task
	 */
	private class initTask extends LoadingDialog<Void, UserInfo> {

		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... arg0) {
			UserInfo ret = null;
			if (server == null) {
				server = new Get2ApiImpl();// 初始化
			}
			try {
				ret = server.UserInfo(UiCommon.INSTANCE.getiUser().getMemberId()
						+ "");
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
				// Only code 0 stores the record. Any other result leaves `info` null, so a later
				// order request returns null.
				if (ret.code == 0) {
					info = ret;// 实名信息
				} else {
					int code = ret.code;
					UiCommon.INSTANCE.showTip(activity.getString(R.string.load_fail));
				}
			} else {
				UiCommon.INSTANCE.showTip(activity.getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Submits the card-verification form from `showTip`. If the server accepts it, order creation
	 * runs again through `Withdrawcreatetask`.
	 */
	private class CarditaddTask extends
			LoadingDialog<Void, Cardaddresult> {

		public CarditaddTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Cardaddresult doInBackground(Void... arg0) {
			Cardaddresult ret = null;
			try {
				// Reads the dialog fields at run time, with the mode "AUTO" and two null
				// arguments. Any exception gives null, which is shown as the load-failure tip.
				ret = server.creditcardt0v5add(
						"AUTO",
						name.getText().toString().trim(),
						mid.getText().toString().trim(),
						card.getText().toString().trim(), null, null,
						phone.getText().toString().trim(), "", UiCommon.INSTANCE.getiUser().getTerm_id());
			} catch (WSError e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Cardaddresult ret) {
			Log.e("ret", ret != null ? ret.code + "" : "null");
			if (ret != null && ret.code != -1) {
				// Code 29 opens screen 5. Any other refusal shows the server's message in a dialog
				// and leaves the flow on this screen.
				if (ret.isSuccess()) {
					Log.e("绑卡", "成功");
					new Withdrawcreatetask(activity, R.string.loading2,
							R.string.load_fail).execute();

				} else {
					if (ret.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(
								5, null);
					} else {
						new AlertDialog.Builder(activity)
								.setTitle("提示")
								.setMessage(ret.getMsg())
								.setPositiveButton("知道了",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			} else {
				UiCommon.INSTANCE.showTip(activity.getResources().getString(
						R.string.load_fail), "");
			}
		}
	}

	/**
	 * Fires once, 120 seconds after `openDev`, and runs its check on the UI thread.
	 */
	class TimerThread extends TimerTask {
		@Override
		public void run() {
			try {
				activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty `ksn` means no reader id arrived. The screen then shows
								// a timeout tip and runs `closeDev`, mode 1 also opens screen 96
								// with `fromAct`, and the screen finishes. Otherwise only the
								// timer and task are cancelled.
								if (ksn.length() == 0) {
									UiCommon.INSTANCE.showTip("操作超时,请重试。");
									closeDev();
									if (whatDo == 1) {
										Bundle b = new Bundle();
										b.putInt("fromAct", fromAct);
										UiCommon.INSTANCE.showActivity(
												96, b);
									}
									activity.finish();
								} else {
									if (timer != null) {
										timer.cancel();
									}
									if (task != null) {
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
	 * Tells the user the card has not passed the bank-card risk check. Submitting opens a form
	 * prefilled with the masked number. Declining or closing the form offers a choice: go to
	 * recharge screen 77, or cancel the transaction and finish.
	 */
	private void showTip(){
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("该卡尚未通过银行卡风险认证")
		.setPositiveButton("提交认证",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						final View dialogView = LayoutInflater
								.from(activity).inflate(
										R.layout.unionpay,
										null);
						final Dialog bd = new AlertDialog.Builder(
								activity).create();
						bd.show();
						bd.setCanceledOnTouchOutside(false);
						bd.getWindow().setContentView(
								dialogView);
						bd.getWindow().clearFlags(131080);       
						bd.getWindow()
								.setSoftInputMode(4);
						card = (EditText) bd.findViewById(R.id.card);
						card.setText(bcInfo.getMaskedPAN());
						name = (EditText) bd
								.findViewById(R.id.name);
						phone = (EditText) bd
								.findViewById(R.id.phone);
						mid = (EditText) bd
								.findViewById(R.id.mid);
						Button positive = (Button) bd
								.findViewById(R.id.positiveButton);
						positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(
									View arg0) {
								str_name = name.getText()
										.toString().trim();
								str_phone = phone.getText()
										.toString().trim();
								str_mid = mid.getText()
										.toString().trim();
								Log.e("姓名", str_name + "");
								// Checks run in order: name, then ID number, then mobile number.
								// Only the first failing check shows a tip, and the form stays
								// open.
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
									// The form closes only after valid input, once `CarditaddTask`
									// has been started.
									new CarditaddTask(
											activity,
											R.string.loading2,
											R.string.load_fail)
											.execute();
									 bd.cancel();
								}

							}
						});
						ImageView exit = (ImageView) bd
								.findViewById(R.id.exit);
						exit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(
									View arg0) {
								// Closing the form leads to the same recharge-or-cancel choice as
								// the negative button below.
								bd.cancel();
								new AlertDialog.Builder(activity)
								.setTitle("提示")
								.setMessage("如该卡暂不认证则跳转至账户充值交易页面")
								.setPositiveButton("去充值",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												UiCommon.INSTANCE
												.showActivity(
														77,
														null);
										activity.finish();
											}
										})
										.setNegativeButton(
												"取消交易",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														activity.finish();
													}
												}).show();

							}
						});

					}
				}).setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0,
					int arg1) {
		        new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("如该卡暂不认证则跳转至账户充值交易页面")
				.setPositiveButton("去充值",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								UiCommon.INSTANCE
								.showActivity(
										77,
										null);
								activity.finish();
							}
						})
				.setNegativeButton(
						"取消交易",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).show();
		       
		}
		}).show();
	}

}
