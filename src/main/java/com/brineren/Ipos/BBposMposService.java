/*
 * Runs one card payment on a Bluetooth card reader, from finding the reader to creating a server
 * order. openDev loads the trade number, type, price and the stored reader id. It then either
 * starts a card check on a reader that is already present, or scans and connects to the reader
 * whose name matches that id. Callbacks in the inner listener carry a swiped card through PIN
 * entry, or an inserted chip card through the EMV requests, and both paths fill the shared bcInfo.
 * When type equals a fixed string, CreateT0V5Order posts the order; otherwise the UI handler is
 * told to go on. A rejection with code 811 opens an authentication form, whose submission
 * (Carditadd) either retries the order or opens an image screen.
 */
package com.brineren.Ipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bbpos.wisepad.WisePadController;
import com.brineren.R;
import com.brineren.activity.AccountRechargeActivity;
import com.brineren.activity.BankCardImgActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * The fields below are shared by the Api methods, the reader listener and the two HTTP tasks, so
 * each callback reads values that earlier steps of the same transaction wrote.
 */
public class BBposMposService extends Api {
	
    /**
     * Source map read only in configuration; a key that is absent leaves the matching field as it
     * was, null on first use.
     */
    private Map<String,Object> params;
    /**
     * One slot is reused for the scan progress dialog and for every error dialog, so each new
     * dialog replaces the reference the scan callbacks later dismiss.
     */
    private SweetAlertDialog pDialog;
    private ApiUiHandler uiHandler;
    private Activity activity;
    private WisePadControllerListener bbposListener;
    private WisePadController bbposController;
    private Context context;
    /**
     * Reader id from the local database; its characters from index 6 on are matched against
     * scanned device names, and the chip path also stores it as the KSN.
     */
    private String ipos_id;
    private String trade_no;
    /**
     * Compared with a fixed string once card data is complete, to choose between creating an order
     * here and handing control back to the UI.
     */
    private String type;
    /**
     * Amount string sent both to the reader in onRequestSetAmount and to the order request.
     */
    private String price;
    /**
     * Null until a card is read; the swipe branch creates it, and onReturnEmvCardNumber replaces
     * it for chip cards.
     */
    private BankCardInfo bcInfo;
    /**
     * These three values are filled from the authentication form and sent by Carditadd.
     */
    private String str_name;
    private String str_phone;
    private String str_mid;
    /**
     * These inputs are bound again each time the authentication form opens.
     */
    private EditText card;
    private EditText name;
    private EditText phone;
    private EditText mid;
    private String card_No;
    private String srt_card;
    
    /**
     * Only stores its arguments; no reader or database work happens until openDev.
     */
    public BBposMposService(ApiUiHandler uiHandler,Map<String,Object> params,Activity activity){
 	   this.uiHandler=uiHandler;
 	   this.params=params;
 	   this.activity=activity;
 	   }
    
    /**
     * Holds the most recent scan list handed over by onReturnScanResults.
     */
    protected List<BluetoothDevice> FoundDevices;
	
	@Override
	public void openDev() {
		if(pDialog!=null&&pDialog.isShowing()){
            pDialog.dismiss();
        }
		configuration();
		// Without a stored reader id, the user gets a message and no scan or card check is
		// started.
		if(ipos_id==null){
			uiHandler.sendMessage(uiHandler.getTextMessage("未找到刷卡器信息..."));
			return;
		}
		initController();
		}
	
	@Override
	public void configuration() {
        if(params.containsKey("trade_no")){
        	trade_no= (String) params.get("trade_no");
        }
        if(params.containsKey("type")){
            type = (String) params.get("type");
        }
        if(params.containsKey("price")){
            price = (String) params.get("price");
            
        }
        if(params.containsKey("card_No")){
        	card_No = (String) params.get("card_No");
           
        }
        context=activity.getApplicationContext();
        try {
        	DataHelper dataHelper = new DataHelperImpl();
			ipos_id=dataHelper.getIpos(context).getPos_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new listener on each call and hands it to the controller singleton, then picks
	 * between a card check and a scan.
	 */
	private void initController(){
		bbposListener = new WisePadControllerListener();
		bbposController = WisePadController.getInstance(context,bbposListener);
		if(bbposController.isDevicePresent()){
            searchCard();
        } else {
            // Scans for devices named in DEVICE_NAMES with a timeout argument of 120; results come
            // back through onReturnScanResults, and a timeout or stop re-enters openDev.
            bbposController.startScan(DEVICE_NAMES, 120);
            uiHandler.sendMessage(uiHandler.getTextMessage("正在搜索蓝牙设备..."));
            // This progress dialog is the one onReturnScanResults retitles and the connection
            // callbacks dismiss; it is cancelable, so the user can close it while the scan goes
            // on.
            pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("正在搜索蓝牙设备...");
            pDialog.setCancelable(true);
            pDialog.show();
        }
	}
	/**
	 * 将支持的蓝牙刷卡头添加进去，逗号分隔
	 */
	protected static final String[] DEVICE_NAMES = new String[] { "WisePad", "WP", "MPOS", "M360","M368", "M188", "M380","M388" };

	@Override
	public boolean isConnect() {
		return false;
	}

	@Override
	public void connectDev() {
		
	}

	@Override
	public BankCardInfo getBankCardInfo() {
		return bcInfo;
	}
	
	@Override
	public void nofitySystemSetting() {
		
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void getKsn() {
		
	}

	@Override
	public String getTrade_No() {
		return trade_no;
	}

	@Override
	public void searchCard() {
	new Thread(){
		public void run() {
			try {              
                    Hashtable<String,Object> data = new Hashtable<String,Object>();
                    data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
                    bbposController.checkCard(data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
			}
		}.start();
	}

	@Override
	public void pushPinKey() {
		
	}

	@Override
	public void enterPin() {
		
	}

	@Override
	public void closeDev() {
		
	}
	
	/**
	 * Receives the controller's callbacks. Most of them only log a numeric marker; the ones with
	 * logic move the transaction on to its next step.
	 */
	class WisePadControllerListener implements WisePadController.WisePadControllerListener{
		
		@Override
		public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
			LogUtils.e("1");
			// Animation 10 plus a prompt to swipe or insert the card.
			uiHandler.sendMessage(uiHandler.getAnimMessage(10));
			uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或插卡"));
		}

		@Override
		public void onWaitingReprintOrPrintNext() {
			LogUtils.e("2");
		}

		@Override
		public void onReturnScanResults(List<BluetoothDevice> foundDevices) {
			LogUtils.e("3");
		    FoundDevices=foundDevices;
		    for (int i = 0; i < FoundDevices.size(); i ++) {
		    	String devName = FoundDevices.get(i).getName();
		    	// substring(5, 13) needs at least 13 characters, so names that are null or shorter
		    	// are skipped before the comparison.
		    	if (devName == null || devName.length() < 13) {
		    		continue;
		    	}
	                LogUtils.e(FoundDevices.get(i).getName().substring(5, 13));
	                // Example: the name "ABCDE12345678" gives "12345678", and ipos_id
	                // "XXXXXX12345678" from index 6 also gives "12345678", so connect is called;
	                // connect would be called once for each name that matches.
	                if(ipos_id.substring(6).equals(FoundDevices.get(i).getName().substring(5, 13))){
	                	LogUtils.e(FoundDevices.get(i).getName());
	                	// pDialog here is the scan progress dialog, since this callback follows
	                	// the scan started in initController.
	                	pDialog.setTitleText("正在连接设备...");
            	        uiHandler.sendMessage(uiHandler.getTextMessage("正在连接设备..."));
	                	bbposController.connect(FoundDevices.get(i));
	                }
	            }
		}

		@Override
		public void onScanTimeout() {
			LogUtils.e("4");
			if(pDialog!=null&&pDialog.isShowing()){
		           pDialog.dismiss();
		       }
		    uiHandler.sendMessage(uiHandler.getTextMessage("蓝牙设备搜索超时..."));
		    openDev();
		}
		
		@Override
		public void onScanStopped() {
			LogUtils.e("5");
			if(pDialog!=null&&pDialog.isShowing()){
		           pDialog.dismiss();
		       }
			uiHandler.sendMessage(uiHandler.getTextMessage("停止搜索蓝牙设备..."));
			openDev();
		}

		@Override
		public void onConnected(BluetoothDevice bluetoothDevice) {
			LogUtils.e("6");
			if(pDialog!=null&&pDialog.isShowing()){
		           pDialog.dismiss();
		       }
			uiHandler.sendMessage(uiHandler.getTextMessage("设备连接成功..."));
			searchCard();
		}

		@Override
		public void onDisconnected() {
			LogUtils.e("7");
			if(pDialog!=null&&pDialog.isShowing()){
		           pDialog.dismiss();
		       }
			uiHandler.sendMessage(uiHandler.getTextMessage("设备连接失败..."));
		}

		@Override
		public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
			LogUtils.e("8");
			if (checkCardResult == WisePadController.CheckCardResult.ICC){
	            bbposController.getEmvCardNumber();
	        }else if (checkCardResult == WisePadController.CheckCardResult.MCR) {
	            String PAN = decodeData.get("PAN");
	            // Only the first 14 characters of the reader's KSN are kept.
	            String ksn = (decodeData.get("ksn")).substring(0, 14);
	            String encTrack2 = decodeData.get("encTrack2");
	            String encTrack3 = decodeData.get("encTrack3");
	            String randomNumber = decodeData.get("randomNumber");
	            bcInfo = new BankCardInfo();
	            LogUtils.e("PAN received");
	            bcInfo.setMaskedPAN(PAN);
	            bcInfo.setKsn(ksn);
	            // On this path the reader's randomNumber is stored as the working key; the track
	            // lengths below are fixed markers, not measured values.
	            bcInfo.setEncWorkingKey(randomNumber);
	            bcInfo.setEncTrack2(encTrack2);
	            bcInfo.setEncTrack3(encTrack3);
	            bcInfo.setTrack2Length("1021");
	            bcInfo.setTrack3Length("0");
				Hashtable<String, Object> data = new Hashtable<String, Object>();
				data.put("pinEntryTimeout", 120);
				// PIN entry uses a timeout of 120, and its outcome arrives in
				// onReturnPinEntryResult.
				bbposController.startPinEntry(data);
	        }
		}

		@Override
		public void onReturnCancelCheckCardResult(boolean bl) {
			LogUtils.e("9");
		}

		@Override
		public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult,String errormessage) {
			LogUtils.e("10");
		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
			LogUtils.e("11");
		}

		@Override
		public void onReturnEmvTransactionLog(String[] transactionLog) {
			LogUtils.e("12");	
		}

		@Override
		public void onReturnEmvLoadLog(String[] loadLog) {
			LogUtils.e("13");
		}

		@Override
		public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {
			LogUtils.e("14");
		}

		@Override
		public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
				Hashtable<String, String> hashtable) {
			LogUtils.e("15");
		}

		@Override
		public void onReturnBatchData(String tlv) {
			LogUtils.e("16");
		}

		@Override
		public void onReturnTransactionLog(String tlv) {
			LogUtils.e("17");
		}

		@Override
		public void onReturnReversalData(String tlv) {
			LogUtils.e("18");		
		}

		@Override
		public void onReturnAmountConfirmResult(boolean confirmResult) {
			LogUtils.e("19");
		}

		@Override
		public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult,
				Hashtable<String, String> decodeData) {
			LogUtils.e("20");
			if (pinEntryResult == WisePadController.PinEntryResult.ENTERED) {
            	String epb = "";
            	String ksn = "";
            	String randomNumber = "";
            	String encWorkingKey = "";

            	if(decodeData.containsKey("epb")) {
            		epb = decodeData.get("epb");
            	}
            	if(decodeData.containsKey("ksn")) {
            		ksn = decodeData.get("ksn");
            	}
            	if(decodeData.containsKey("randomNumber")) {
            		randomNumber = decodeData.get("randomNumber");
            	}
            	if(decodeData.containsKey("encWorkingKey")) {
            		encWorkingKey = decodeData.get("encWorkingKey");
            	}
            	// Prints every key the reader returned to standard output.
            	Set<String> keys = decodeData.keySet();  
                for (String key:keys) { //遍历了key!!
                 System.out.println("Key: "+key);
                } 
               // The PIN is stored only when epb is non-empty, as epb, "@", randomNumber; for
               // example "E1" and "R2" give "E1@R2". This relies on bcInfo created in the swipe
               // branch.
               if(!decodeData.get("epb").equals("")){
                   bcInfo.setEncPin(decodeData.get("epb")+"@"+decodeData.get("randomNumber"));
                   String confirm = "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf";
                   // A matching type posts the order now; any other value sends animation 11 so
                   // the UI carries on itself.
                   if(type.equals(confirm)){
                	   new CreateT0V5Order(activity).execute();
                   }else{
                	   uiHandler.sendMessage(uiHandler.getAnimMessage(11));
                   	}
            		}
            } else if (pinEntryResult == WisePadController.PinEntryResult.BYPASS) {
            	
            }else if (pinEntryResult == WisePadController.PinEntryResult.CANCEL) {
            	// Cancelling only shows a message; no new PIN entry or card check is started.
            	uiHandler.sendMessage(uiHandler.getTextMessage("密码取消输入"));
            } else if (pinEntryResult == WisePadController.PinEntryResult.TIMEOUT) {
            	// After a timeout the reader is asked for the PIN again with the same 120 timeout.
            	uiHandler.sendMessage(uiHandler.getTextMessage("输入超时"));
    			Hashtable<String, Object> data = new Hashtable<String, Object>();
    			data.put("pinEntryTimeout", 120);
    			bbposController.startPinEntry(data);
            } else if (pinEntryResult == WisePadController.PinEntryResult.KEY_ERROR) {
            	// A key error also restarts PIN entry with the same timeout.
            	uiHandler.sendMessage(uiHandler.getTextMessage("密码错误"));
    			Hashtable<String, Object> data = new Hashtable<String, Object>();
    			data.put("pinEntryTimeout", 120);
    			bbposController.startPinEntry(data);
            } else if (pinEntryResult == WisePadController.PinEntryResult.NO_PIN) {
            	// NO_PIN restarts from openDev, which means a new card check or a new scan.
            	openDev();
            }
			
		}

		@Override
		public void onReturnPrintResult(WisePadController.PrintResult printResult) {
			LogUtils.e("21");
		}

		@Override
		public void onReturnAmount(Hashtable<String, String> amountData) {
			LogUtils.e("22");
		}

		@Override
		public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus) {
			LogUtils.e("23");
		}

		@Override
		public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus, String terminalSetting) {
			LogUtils.e("24");
		}

		@Override
		public void onReturnEnableInputAmountResult(boolean paramBoolean) {
			LogUtils.e("25");
		}

		@Override
		public void onReturnDisableInputAmountResult(boolean paramBoolean) {
			LogUtils.e("26");
		}

		@Override
		public void onReturnPhoneNumber(WisePadController.PhoneEntryResult result,
				String phoneNumber) {
			LogUtils.e("27");
		}

		@Override
		public void onReturnEmvCardBalance(boolean paramBoolean, String paramString) {
			LogUtils.e("28");
		}

		@Override
		public void onReturnEmvCardDataResult(boolean paramBoolean, String paramString) {
			LogUtils.e("29");
		}
	
		@Override
		public void onReturnEmvCardNumber(String paramString) {
			
			LogUtils.e("30");
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("emvOption", WisePadController.EmvOption.START);
			data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
			bcInfo=new BankCardInfo();
			bbposController.startEmv(data);		
			uiHandler.sendMessage(uiHandler.getTextMessage("请确认金额"));
		}

		@Override
		public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult paramCheckCardResult, String paramString) {
			LogUtils.e("31");
		}

		@Override
		public void onReturnEncryptPinResult(Hashtable<String, String> paramHashtable) {
			LogUtils.e("32");
		}

		@Override
		public void onReturnEncryptDataResult(boolean paramBoolean,
				Hashtable<String, String> paramHashtable) {
			LogUtils.e("33");
		}

		@Override
		public void onReturnInjectSessionKeyResult(boolean paramBoolean,
				Hashtable<String, String> paramHashtable) {
			LogUtils.e("34");
		}

		@Override
		public void onReturnViposBatchExchangeApduResult(
				Hashtable<Integer, String> paramHashtable) {
			LogUtils.e("35");
		}

		@Override
		public void onReturnViposExchangeApduResult(String paramString) {
			LogUtils.e("36");
		}

		@Override
		public void onReturnPowerOnIccResult(boolean paramBoolean,
				String paramString1, String paramString2, int paramInt) {
			LogUtils.e("37");
		}

		@Override
		public void onReturnPowerOffIccResult(boolean paramBoolean) {
			LogUtils.e("38");
		}

		@Override
		public void onReturnApduResult(boolean paramBoolean, String paramString, int paramInt) {
			LogUtils.e("39");
		}

		@Override
		public void onReturnApduResultWithPkcs7Padding(boolean paramBoolean, String paramString) {
			LogUtils.e("40");
		}

		@Override
		public void onRequestSelectApplication(ArrayList<String> applicationList) {
			LogUtils.e("41");
		}

		@Override
		public void onRequestSetAmount() {
			LogUtils.e("42");
			LogUtils.e("onRequestSetAmount");
			boolean isSet=false;
			WisePadController.CurrencyCharacter[] characters = {WisePadController.CurrencyCharacter.A, WisePadController.CurrencyCharacter.B, WisePadController.CurrencyCharacter.C};
            WisePadController.CurrencyCharacter[] currencyCharacters = {WisePadController.CurrencyCharacter.DOLLAR};
			WisePadController.TransactionType transactionType=WisePadController.TransactionType.GOODS;
			String currencyCode = "";
			//normal currency code (before enter pin)
			currencyCode = "156";
			currencyCharacters = new WisePadController.CurrencyCharacter[]{WisePadController.CurrencyCharacter.YUAN};
			isSet=bbposController.setAmount(price,"0",currencyCode,transactionType,currencyCharacters);
			if(isSet){
			}
		}

		@Override
		public void onRequestPinEntry(WisePadController.PinEntrySource paramPinEntrySource) {
			LogUtils.e("47");
			uiHandler.sendMessage(uiHandler.getAnimMessage(3));
			uiHandler.sendMessage(uiHandler.getTextMessage("请输入密码"));
		}

		@Override
		public void onRequestCheckServerConnectivity() {
			LogUtils.e("48");
		}

		@Override
		public void onRequestOnlineProcess(String tlv) {
			LogUtils.e("49");
			Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
			Set<String> keys = decodeData.keySet();
			for (String key:keys) { //遍历了key!!
               System.out.println("Key: "+key);
               } 
			bbposController.sendOnlineProcessResult("8A023030");
			String maskedPAN=decodeData.get("maskedPAN");
			String icdata=decodeData.get("encOnlineMessage");
			// Keeps only the last character, so "01" becomes "1"; an absent value gives "".
			String cardSeqNo=decodeData.get("5F34")==null?"":decodeData.get("5F34");
			if(cardSeqNo.length()>0){
				cardSeqNo=cardSeqNo.substring(cardSeqNo.length()-1,cardSeqNo.length());
			}
			// Keeps the first four characters of the value, or "" when it is absent.
			String expiryDate=decodeData.get("5F24")==null?"":decodeData.get("5F24").substring(0,4);
			String encWorkingKey=decodeData.get("encTrack2EqRandomNumber");
			String encTracks=decodeData.get("encTrack2Eq");
			// Joins the values under keys "99" and "CA" with "@"; string concatenation turns a
			// missing value into the text "null".
			String pin=decodeData.get("99")+"@"+decodeData.get("CA");
			// On the chip path the KSN field holds the reader id, not a KSN from the card data.
			bcInfo.setKsn(ipos_id);
			bcInfo.setEncTrack2(encTracks);
			bcInfo.setEncPin(pin);
			// Packs three values into one field as icdata@expiry@cardSeqNo, for example
			// "ICD@ABCD@1".
			bcInfo.setEncTrack3(icdata+"@"+expiryDate+"@"+cardSeqNo);
			bcInfo.setTrack2Length("1051");
			bcInfo.setTrack3Length("0");
			bcInfo.setEncWorkingKey(encWorkingKey);
			bcInfo.setIcdata(icdata);
			bcInfo.setMaskedPAN(maskedPAN);
			bcInfo.setCardSeqNo(cardSeqNo);
			String confirm = "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf";
			
			// Same choice as after swipe PIN entry: a matching type creates the order here,
			// otherwise the UI gets animation 11.
			if(type.equals(confirm)){
         	    		new CreateT0V5Order(activity).execute();
         	}else{
         	    uiHandler.sendMessage(uiHandler.getAnimMessage(11));
         	   }
		}

		@Override
		public void onRequestTerminalTime() {
			LogUtils.e("50");
			// The reader receives local time as 12 digits in the yyMMddHHmmss pattern.
			String terminalTime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
			bbposController.sendTerminalTime(terminalTime);			
		}

		@Override
		public void onRequestDisplayText(WisePadController.DisplayText displayText) {
			LogUtils.e("51");
		}

		@Override
		public void onRequestClearDisplay() {
			LogUtils.e("52");
		}

		@Override
		public void onRequestReferProcess(String paramString) {
			LogUtils.e("53");
		}

		@Override
		public void onRequestAdviceProcess(String paramString) {
			LogUtils.e("54");
		}

		@Override
		public void onRequestFinalConfirm() {
			LogUtils.e("55");
			// The final confirmation is answered with true every time, without asking the user.
			boolean paramBoolean = true;
			bbposController.sendFinalConfirmResult(paramBoolean);		
		}

		@Override
		public void onRequestVerifyID(String paramString) {
			LogUtils.e("56");
		}

		@Override
		public void onRequestInsertCard() {
			LogUtils.e("57");
		}

		@Override
		public void onRequestPrintData(int paramInt, boolean paramBoolean) {
			LogUtils.e("58");
		}

		@Override
		public void onPrintDataCancelled() {
			LogUtils.e("59");
		}

		@Override
		public void onPrintDataEnd() {
			LogUtils.e("60");
		}

		@Override
		public void onBatteryLow(WisePadController.BatteryStatus paramBatteryStatus) {
			LogUtils.e("61");
		}

		@Override
		public void onAudioDeviceNotFound() {
			LogUtils.e("62");
		}

		@Override
		public void onDevicePlugged() {
			LogUtils.e("63");
		}

		@Override
		public void onDeviceUnplugged() {
			LogUtils.e("64");
		}

		@Override
		public void onError(WisePadController.Error paramError, String paramString) {
			LogUtils.e("65");
		}
	}
	/**
	 * Posts the card authentication form: name, ID number, phone, plus bcInfo's masked PAN and
	 * KSN, with four blank arguments.
	 */
	private class Carditadd extends OkHttpLoading<Void, String> {
        public Carditadd(Context context) {
        	super(context);
        }

        @Override
        public String doInBackground(Void... arg0) {
            HttpApi api = new HttpApiImpl();
            String result=null;
            try {
            	
            // The query string built by the API helper is posted with its first character removed;
            // any exception is printed and leaves result null.
            result = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
					api.BankCreditcard(str_mid,str_name,bcInfo.getMaskedPAN(),"","","",
							"",str_phone,bcInfo.getKsn()).getUrlParams().toString()
							.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
            return result;
        }
        @Override
        public void doStuffWithResult(String result) throws JSONException {
        	// Parses the reply and reads the base result under the method key the request used.
        	JSONObject json = new JSONObject(result);
	        com.brineren.beans.Result ret = JSONFunctions.GetBaseResult(json, "memberprod.creditcard.auth");
	        if(ret!=null){
				// Code 0 retries the order; any other code opens BankCardImgActivity with the form
				// values and type "2", and its result returns to the host activity under request
				// code 22.
				if(ret.getCode()==0){
					new CreateT0V5Order(activity).execute();
				}else{
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("str_mid", str_mid);
					bundle.putString("str_name", str_name);
					bundle.putString("str_cardno",bcInfo.getMaskedPAN());
					bundle.putString("str_phone", str_phone);
					bundle.putString("ksn", bcInfo.getKsn());
					bundle.putString("type", "2");
					intent.putExtras(bundle);
					intent.setClass(BBposMposService.this.context, BankCardImgActivity.class);
					activity.startActivityForResult(intent, 22);
				}
				}else{
				// A reply with no readable result shows a blocking error dialog that the user must
				// dismiss.
				pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("认证失败");
				pDialog.setContentText("服务器异常");
		        pDialog.setConfirmText("知道了");
		        pDialog.setCancelable(false);
		        pDialog.show();
			}
        }
    }
	/**
	 * Posts the order built from the price, the logged-in user's bound card, member id and
	 * terminal data, and the masked PAN of the card just read, then acts on the reply.
	 */
	class CreateT0V5Order extends OkHttpLoading<Void, String>{
		public CreateT0V5Order(Context context) {
			super(context);
		}
		
		@Override
		public String doInBackground(Void... arg0) {
			DataHelper dataHelper = new DataHelperImpl();
			HttpApi api = new HttpApiImpl();
			HttpParams params= new HttpParams();
			String result=null;
			try {
				// The user is loaded from local storage on each run; member id fills two
				// arguments, and "10023" is passed as a fixed value.
				User user=dataHelper.getUser(activity);
				result = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
						api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023",
								user.getCard().getCardholder(), user.getCard().getCardNumber(),
								bcInfo.getMaskedPAN(), ""+user.getMemberId(), ""+user.getMemberId(),
								user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString()
										.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		public void doStuffWithResult(String result) throws JSONException {
			JSONObject json = new JSONObject(result);
			Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(json, "memberprod.withdraw.t0.v2.create.order");
			// A code of -1 is handled the same as an unreadable reply and shows a connection
			// error.
			if(ret!=null&&ret.code!=-1){
				if(ret.isSuccess()){
					// The server's trade number replaces the one from the parameters, so
					// getTrade_No returns it from now on.
					trade_no=ret.getTrade_no();
					uiHandler.sendMessage(uiHandler.getAnimMessage(11));
				}else{
					// Code 811 means the card needs authentication first, which starts the form
					// flow; other failures show the server's message.
					if(ret.getCode()==811){
						showTip2();
					}else{
						pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("提示");
				        pDialog.setContentText(ret.getMsg());
				        pDialog.setConfirmText("确定");
				        pDialog.setCancelable(false);
				        pDialog.show();
					}
				}
			}else{
				pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
		        pDialog.setTitleText("提示");
		        pDialog.setContentText("服务器连接异常");
		        pDialog.setConfirmText("确定");
		        pDialog.setCancelable(false);
		        pDialog.show();
				}
		}
	}

	/**
	 * Asks whether to authenticate the card. "Submit" opens the form, whose valid entry runs
	 * Carditadd; "not now" offers recharge or cancelling, and both of those end the current
	 * activity.
	 */
	private void showTip2() {
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("\n您的银行卡需进行银联认证才可使用\n")
		.setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					RelativeLayout  layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.unionpay, null);
					final Dialog mdialog = new AlertDialog.Builder(activity).create();
					// The dialog is shown before its window content is set, because showing an
					// AlertDialog installs its default layout, which would otherwise replace the
					// custom view.
					mdialog.show();
					mdialog.setCanceledOnTouchOutside(false);
					mdialog.getWindow().setContentView(layout);
					// Clearing these flags lets the form's EditTexts take keyboard input inside
					// the AlertDialog, and the soft input mode opens the keyboard at once.
					mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					mdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					card=(EditText)mdialog.findViewById(R.id.card);
					// The card field is prefilled with the masked PAN of the card just read.
					card.setText(bcInfo.getMaskedPAN());
					name=(EditText)mdialog.findViewById(R.id.name);
					phone=(EditText)mdialog.findViewById(R.id.phone);
					mid=(EditText)mdialog.findViewById(R.id.mid);
					Button button=(Button)mdialog.findViewById(R.id.positiveButton);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Checks run in this order: Chinese name, ID number, mobile number;
							// the first failure shows a toast and keeps the form open.
							str_name=name.getText().toString().trim();
							str_phone=phone.getText().toString().trim();
							str_mid=mid.getText().toString().trim();
							Log.e("姓名", str_name);
							if(!ClassPathResource.isCN(str_name)){
								ViewInject.toast("姓名格式不正确");
							}else if(!ClassPathResource.isIdNO(str_mid)){
								ViewInject.toast("身份证号码格式不正确");
							}else if(!ClassPathResource.isMobileNO(str_phone)){
								ViewInject.toast("手机号码格式不正确");
							}else{
								// Only after all three checks pass is the authentication posted
								// and the form closed.
								new Carditadd(activity).execute();
								mdialog.cancel();
							}
						}
					});
					
					ImageView exit=(ImageView)mdialog.findViewById(R.id.exit);
					// Closing the form leads to the same recharge-or-cancel prompt as declining
					// authentication.
					exit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mdialog.cancel();
							new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("如该卡暂不认证则跳转至账户充值交易页面")
							.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Opens the recharge screen, then finishes the current
									// activity, so the payment screen is not left on the back
									// stack.
									Intent intt = new Intent();
									ClassTogo.togo(AccountRechargeActivity.class, intt,activity);
									activity.finish();
									
								}
							})
							.setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Cancelling ends the transaction by finishing the activity.
									activity.finish();
								}
							})
							.show();
						}
					});
				}
		})
		.setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Declining authentication skips the form and goes straight to the
				// recharge-or-cancel prompt.
				new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("如该卡暂不认证则跳转至账户充值交易页面")
				.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intt = new Intent();
						ClassTogo.togo(AccountRechargeActivity.class, intt,activity);
						activity.finish();
						
					}
				})
				.setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						activity.finish();
					}
				})
				.show();
			}
		}).show();
	}
}
