/*
 * Runs a card payment through a WisePad card reader. It reads the amount, flow type and trade
 * number from the starting intent, then either checks for a card on a reader that is already
 * present or scans for the Bluetooth reader whose name matches the stored terminal id. Swipe and
 * chip paths both fill the shared bcInfo with encrypted card and PIN data. The type value then
 * decides between posting an order-creation request and opening SignatureActivity directly. Many
 * failure callbacks call initWidget() again to restart detection. Order code 811 starts a
 * card-authentication dialog flow whose follow-up screen reports back under request code 22.
 */
package com.brineren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bbpos.wisepad.WisePadController;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.User;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.TTS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class BBposSDKActivity extends ExActivity {
    /**
     * ipos_id comes from the stored device record, and price and type come from intent extras.
     * type must be set before a PIN or online result arrives, because both paths call type.equals
     * on it.
     */
    private String ipos_id, price, type;
    /**
     * Static, so the value is shared by every instance of this screen and outlives it. It is
     * filled from the intent and overwritten by a successful CreateT0V5Order response.
     */
    private static String trade_no;
    private WisePadController bbposController;
    private WisePadControllerListener bbposListener;
    private String address;
    private Intent intent;
    /**
     * Passed to startScan together with the value 120 when no reader is present.
     */
    protected static final String[] DEVICE_NAMES = new String[] {"WisePad", "WP", "MPOS", "M360", "M368", "M188", "M380", "M388" };
    /**
     * Read only in onRequestOnlineProcess: when true, a null online result is sent and no card
     * data is collected.
     */
    private boolean isPinCanceled = false;
    @BindView(id = R.id.tv_message)
    private TextView tv_message;
    private SweetAlertDialog pDialog;
    private String str_mid;
    private String str_name;
    private String str_phone;
    private EditText card;
    private EditText phone;
    private EditText name;
    private EditText mid;
    private String srt_card;
    /**
     * Created in the swipe branch of onReturnCheckCardResult or in onReturnEmvCardNumber, then
     * completed by the PIN or online-process callbacks. It is passed on to SignatureActivity and
     * read by both network requests.
     */
    private BankCardInfo bcInfo;
    private Context context;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        // Each extra is read only when present; a missing extra leaves its field null, or keeps
        // the earlier value in the case of the static trade_no.
        if (intent.hasExtra("price")) {
            price = getIntent().getStringExtra("price");
        }
        if (intent.hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        if (intent.hasExtra("trade_no")){
            trade_no=getIntent().getStringExtra("trade_no");
        }
        // A failure here is only printed, and ipos_id stays null. onReturnScanResults then matches
        // no device, so a scan can never connect.
        try {
            DataHelper dataHelper = new DataHelperImpl();
            ipos_id = dataHelper.getIpos(aty).getPos_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initWidget passes this context to WisePadController.getInstance and Carditadd uses it to
        // build an intent, so it has to be set before either runs.
        context = aty.getApplicationContext();
    }

    /**
     * 设置布局
     */
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bbpos_sdk);
        setWindows();
    }

    @Override
    protected void onDestroy() {
        // Stops any running scan and drops the reader link. The resulting onDisconnected callback
        // is ignored because isFinishing() is then true.
        if (bbposController != null) {
            bbposController.stopScan();
            bbposController.disconnect();
        }
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("刷卡支付");
        // initWidget is re-entered from many callbacks, such as timeouts, bad swipes and errors.
        // Each call builds a new listener, calls getInstance again and restarts either checkCard
        // or the scan.
        bbposListener = new WisePadControllerListener();
        bbposController = WisePadController.getInstance(context, bbposListener);
        if (bbposController != null) {
            tv_message.setText("设备初始化成功");
            // With a reader already present, checkCard starts at once. Otherwise a scan runs, and
            // checkCard waits for onConnected.
            if (bbposController.isDevicePresent()) {
                TTS.getInstanceTTS().startTTS("正在搜索蓝牙设备");
                // checkCard runs on a separate thread. An IllegalStateException thrown by the
                // controller is only printed, which leaves the screen waiting with no retry.
                new Thread() {
                    public void run() {
                        try {
                            Hashtable<String, Object> data = new Hashtable<String, Object>();
                            data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);// can bu change
                            bbposController.checkCard(data);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Found devices come back through onReturnScanResults, and expiry through
                // onScanTimeout.
                bbposController.startScan(DEVICE_NAMES,120);
            }
        } else {
            tv_message.setText("设备初始化失败");
        }
    }

    /**
     * Receives every controller event. Only the card-check, PIN, chip (EMV), scan, connection and
     * error callbacks act; the rest are empty.
     */
    class WisePadControllerListener implements WisePadController.WisePadControllerListener{

        @Override
        public void onWaitingReprintOrPrintNext() {

        }

        @Override
        public void onReturnScanResults(List<BluetoothDevice> foundDevices) {
            for (int i=0; i < foundDevices.size(); i++) {
                String devName = foundDevices.get(i).getName();
                // substring(5, 13) needs at least 13 characters, so shorter or unnamed devices are
                // skipped instead of throwing.
                if (devName == null || devName.length() < 13) {
                    continue;
                }
                LogUtils.e(devName.substring(5, 13));
                // Compares characters 5 to 12 of the device name with ipos_id from index 6 on. For
                // example, ipos_id "ABCDEF12345678" gives "12345678", which matches a device named
                // "WPxxx12345678". Every matching device in the list gets a connect call.
                if(ipos_id!=null&&ipos_id.substring(6).equals(devName.substring(5, 13))){
                    LogUtils.e(foundDevices.get(i).getName());
                    tv_message.setText("正在连接设备");
                    bbposController.connect(foundDevices.get(i));
                }
            }
        }
        @Override
        public void onScanTimeout() {
            // After announcing the timeout, initWidget starts a new scan, so scanning repeats
            // until a reader is found or the screen closes.
            TTS.getInstanceTTS().startTTS("蓝牙设备搜索超时");
            tv_message.setText("蓝牙设备搜索超时");
            initWidget();
        }
        @Override
        public void onScanStopped() {

        }
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            //开始刷卡
            tv_message.setText("设备连接成功");
            // Starts the same swipe-or-insert check as initWidget's present-device path, again on
            // a worker thread.
            new Thread() {
                public void run() {
                    try {
                        Hashtable<String, Object> data = new Hashtable<String, Object>();
                        data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);// can bu change
                        bbposController.checkCard(data);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        @Override
        public void onDisconnected() {
            // Skips UI updates and speech while the activity is closing, for example after
            // onDestroy disconnects.
            if (isFinishing()) {
                return;
            }
            tv_message.setText("设备连接失败");
            TTS.getInstanceTTS().startTTS("设备连接失败");
        }
        @Override
        public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
            TTS.getInstanceTTS().startTTS("请刷卡或插入银行卡");
            tv_message.setText("请刷卡/插卡");
        }
        @Override
        public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            // A chip (ICC) asks for the card number and continues in onReturnEmvCardNumber. A
            // stripe (MCR) builds bcInfo and goes straight to PIN entry. A bad swipe restarts
            // detection, and any other result is ignored.
            if (checkCardResult == WisePadController.CheckCardResult.ICC) {
                bbposController.getEmvCardNumber();
            } else if (checkCardResult == WisePadController.CheckCardResult.MCR) {
                String PAN = decodeData.get("PAN");
                // Keeps the first 14 characters of the reader's ksn; a ksn shorter than 14
                // characters would throw here.
                String ksn = decodeData.get("ksn").substring(0, 14);
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String randomNumber = decodeData.get("randomNumber");
                bcInfo = new BankCardInfo();
                bcInfo.setMaskedPAN(PAN);
                bcInfo.setKsn(ksn);
                // For a swipe, the reader's random number is stored as the encrypted working key.
                // It is joined to the PIN block later in onReturnPinEntryResult.
                bcInfo.setEncWorkingKey(randomNumber);
                bcInfo.setEncTrack2(encTrack2);
                bcInfo.setEncTrack3(encTrack3);//磁道加密信息
                bcInfo.setTrack2Length("1021");//2磁道的长度
                bcInfo.setTrack3Length("0");//3磁道的长度
                Hashtable<String, Object> data = new Hashtable<String, Object>();
                // The same 120 timeout is used every time PIN entry is started or restarted in
                // this listener.
                data.put("pinEntryTimeout",  120);
                bbposController.startPinEntry(data);
            } else if (checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE) {
                tv_message.setText("刷卡失败");
                initWidget();
            }
        }
        @Override
        public void onReturnCancelCheckCardResult(boolean cancelled) {

        }
        @Override
        public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String data) {


        }
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        }
        @Override
        public void onReturnEmvTransactionLog(String[] logs) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] logs) {

        }

        @Override
        public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {

        }

        @Override
        public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnBatchData(String s) {

        }

        @Override
        public void onReturnTransactionLog(String s) {

        }

        @Override
        public void onReturnReversalData(String s) {

        }

        @Override
        public void onReturnAmountConfirmResult(boolean b) {

        }

        /**
         * onReturnPinEntryResult：支付密码
         *
         * 执行结果：
         *	能否支付成功
         *	否则，根据错误类型：超时、输入错误等，提示消息。
         * */
        @Override
        public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, Hashtable<String, String> data) {

            // Only ENTERED continues the payment. TIMEOUT and KEY_ERROR restart PIN entry, CANCEL
            // only shows a message, BYPASS does nothing, and NO_PIN restarts card detection.
            if(pinEntryResult == WisePadController.PinEntryResult.ENTERED) {
                if (data.containsKey("epb")) {
                }
                if (data.containsKey("ksn")) {
                }
                if (data.containsKey("randomNumber")) {
                }
                if (data.containsKey("encWorkingKey")) {
                }

                // Prints every key the reader returned to standard output.
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    System.out.println("Key present: " + key);
                }

                // Needs an "epb" entry: if it is missing this throws, and if it is empty the flow
                // stops with no message.
                if (!data.get("epb").equals("")) {
                    //ePin+@+encWorkingKey
                    bcInfo.setEncPin(data.get("epb") + "@" + data.get("randomNumber"));

                    // The first type constant creates an order on the server and reaches signature
                    // only on success. The second goes to signature at once, and any other type
                    // value leaves the screen as it is.
                    if(type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
                        //提现的时候需要扣卡，途中来创建订单
                        new CreateT0V5Order(aty).execute();
                    }else if (type.equals("!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){")){
                        //支付的时候直接进入签字
                        Bundle aBundle = new Bundle();
                        // SignatureActivity receives the card data, amount, trade number and flow
                        // type; these four keys are what it is given.
                        aBundle.putSerializable("cardinfo",bcInfo);
                        aBundle.putString("price",price);
                        if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
                            aBundle.putString("trade_no",trade_no);
                        }else{
                            aBundle.putString("trade_no",trade_no);
                        }
                        aBundle.putString("type",type);
                        skipActivity(aty,SignatureActivity.class,aBundle);
                    }
                }
            } else if (pinEntryResult == WisePadController.PinEntryResult.BYPASS) {

            } else if (pinEntryResult == WisePadController.PinEntryResult.CANCEL) {
                tv_message.setText("密码取消输入");
            } else if (pinEntryResult == WisePadController.PinEntryResult.TIMEOUT) {
                tv_message.setText("输入超时");
                // 重新开始输入密码
                Hashtable<String, Object> data1 = new Hashtable<String, Object>();
                data1.put("pinEntryTimeout",  120);
                bbposController.startPinEntry(data1);

            } else if (pinEntryResult ==WisePadController.PinEntryResult. KEY_ERROR) {
                tv_message.setText("密码错误");
                Hashtable<String, Object> data2 = new Hashtable<String, Object>();
                data2.put("pinEntryTimeout",  120);
                bbposController.startPinEntry(data2);

            } else if(pinEntryResult ==WisePadController.PinEntryResult. NO_PIN) {
                // With no PIN the card data is discarded and detection starts over from
                // initWidget.
                initWidget();
            }
        }
        @Override
        public void onReturnPrintResult(WisePadController.PrintResult printResult) {

        }

        @Override
        public void onReturnAmount(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus) {

        }

        @Override
        public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus, String s) {

        }

        @Override
        public void onReturnEnableInputAmountResult(boolean b) {

        }

        @Override
        public void onReturnDisableInputAmountResult(boolean b) {

        }

        @Override
        public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String s) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean b, String s) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean b, String s) {

        }

        @Override
        public void onReturnEmvCardNumber(String cardNumber) {
            // The cardNumber argument is not used. A fresh bcInfo replaces any earlier one, and
            // the later chip callbacks in this listener (amount request, terminal time, final
            // confirm, online process) fill it.
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("emvOption", WisePadController.EmvOption.START);
            data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);// can bu change
            bcInfo = new BankCardInfo();
            bbposController.startEmv(data);
            tv_message.setText("请确认金额");
        }

        @Override
        public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String s) {

        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnEncryptDataResult(boolean b, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String s) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> arrayList) {

        }

        @Override
        public void onRequestSetAmount() {
            // The reader asks for the amount during the chip flow; the price extra supplies it.
            setAmount();
        }

        @Override
        public void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource) {
            // The PIN is typed on the reader itself; this screen only prompts.
            tv_message.setText("请输入密码");
            TTS.getInstanceTTS().startTTS("请输入密码");
        }

        @Override
        public void onRequestCheckServerConnectivity() {

        }

        /**
         * onRequestOnlineProcess：IC卡联机处理
         * 执行结果：
         * 	解析卡片数据后创建订单或进入签字。
         * */
        @Override
        public void onRequestOnlineProcess(String tlv) {
            // decodeTlv turns the reader's TLV string into a tag-to-value map. Every later field
            // in this method is read from that map by key or tag.
            Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
            Set<String> keys = decodeData.keySet();
            for (String key : keys) {
                System.out.println("Key present: " + key);
            }
            if (isPinCanceled) {
                bbposController.sendOnlineProcessResult(null);
            } else {
                // The fixed response string goes back to the reader before any field is read. Card
                // data is collected only on this branch.
                bbposController.sendOnlineProcessResult("8A023030");
                String maskedPAN = decodeData.get("maskedPAN");
                String icdata = decodeData.get("encOnlineMessage");
                // Keeps only the last character of tag 5F34, so "01" becomes "1"; a missing tag
                // gives "".
                String cardSeqNo = (decodeData.get("5F34") == null ? "" : decodeData.get("5F34"));
                if (cardSeqNo.length() > 0) {
                    cardSeqNo = cardSeqNo.substring(cardSeqNo.length() - 1, cardSeqNo.length());
                }
                // Keeps the first four characters of tag 5F24, so "251231" becomes "2512"; a
                // missing tag gives "".
                String expiryDate = (decodeData.get("5F24") == null ? "" : decodeData.get("5F24").substring(0, 4));
                String encWorkingKey = decodeData.get("encTrack2EqRandomNumber");
                String encTracks = decodeData.get("encTrack2Eq");
                // Joins tags 99 and CA with "@". A missing tag is joined as the text "null",
                // because Java string concatenation turns a null reference into that text.
                String pin = decodeData.get("99") + "@" + decodeData.get("CA");
                // The chip path stores the terminal id as the ksn, whereas the swipe path stores
                // the reader's ksn.
                bcInfo.setKsn(ipos_id);
                bcInfo.setEncTrack2(encTracks);
                bcInfo.setEncPin(pin);
                // Packs three values into one field, for example "IC@2512@1": online message,
                // expiry and sequence digit.
                bcInfo.setEncTrack3(icdata + "@" + expiryDate + "@" + cardSeqNo);
                bcInfo.setTrack2Length("1051");
                bcInfo.setTrack3Length("0");
                bcInfo.setEncWorkingKey(encWorkingKey);
                bcInfo.setIcdata(icdata);
                bcInfo.setMaskedPAN(maskedPAN);
                bcInfo.setCardSeqNo(cardSeqNo);

                // Same dispatch as in onReturnPinEntryResult: the first type creates an order, the
                // second goes to signature, and any other value does nothing.
                if(type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
                    //提现的时候需要扣卡，途中来创建订单
                    new CreateT0V5Order(aty).execute();
                }else if (type.equals("!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){")){
                    //支付的时候直接进入签字
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo",bcInfo);
                    aBundle.putString("price",price);
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
                        aBundle.putString("trade_no",trade_no);
                    }else{
                        aBundle.putString("trade_no",trade_no);
                    }
                    aBundle.putString("type",type);

                    skipActivity(aty,SignatureActivity.class,aBundle);
                }
            }
        }

        @Override
        public void onRequestTerminalTime() {
            // Twelve digits, two each for year, month, day, hour, minute and second, taken from
            // the device clock.
            String terminalTime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            bbposController.sendTerminalTime(terminalTime);
        }

        @Override
        public void onRequestDisplayText(WisePadController.DisplayText displayText) {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        public void onRequestReferProcess(String s) {

        }

        @Override
        public void onRequestAdviceProcess(String s) {

        }

        @Override
        public void onRequestFinalConfirm() {
            // Always confirms, so the transaction never stops for user confirmation at this step.
            bbposController.sendFinalConfirmResult(true);
        }

        @Override
        public void onRequestVerifyID(String s) {

        }

        @Override
        public void onRequestInsertCard() {

        }

        @Override
        public void onRequestPrintData(int i, boolean b) {

        }

        @Override
        public void onPrintDataCancelled() {

        }

        @Override
        public void onPrintDataEnd() {

        }

        @Override
        public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {

        }

        @Override
        public void onAudioDeviceNotFound() {

        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onError(WisePadController.Error errorState, String s) {
            // Each listed error restarts detection through initWidget. Error values not in this
            // chain are ignored, which leaves the screen as it is.
            if (errorState == WisePadController.Error.CMD_NOT_AVAILABLE) {
                initWidget();
            } else if (errorState == WisePadController.Error.TIMEOUT) {
                initWidget();
            } else if (errorState == WisePadController.Error.DEVICE_RESET) {
                initWidget();
            } else if (errorState == WisePadController.Error.UNKNOWN) {
                initWidget();
            } else if (errorState == WisePadController.Error.DEVICE_BUSY) {
                initWidget();
            } else if (errorState == WisePadController.Error.INPUT_OUT_OF_RANGE) {
                initWidget();
            } else if (errorState == WisePadController.Error.INPUT_INVALID_FORMAT) {
                initWidget();
            } else if (errorState == WisePadController.Error.INPUT_ZERO_VALUES) {
                initWidget();
            } else if (errorState == WisePadController.Error.INPUT_INVALID) {
                initWidget();
            } else if (errorState == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
                initWidget();
            } else if (errorState == WisePadController.Error.CRC_ERROR) {
                initWidget();
            } else if (errorState == WisePadController.Error.COMM_ERROR) {
                initWidget();
            } else if (errorState == WisePadController.Error.FAIL_TO_START_BTV2) {
                initWidget();
            } else if (errorState == WisePadController.Error.FAIL_TO_START_BTV4) {
                initWidget();
            } else if (errorState == WisePadController.Error.FAIL_TO_START_AUDIO) {
                initWidget();
            } else if (errorState == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
                initWidget();
            } else if (errorState == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
                initWidget();
            } else if (errorState == WisePadController.Error.BTV2_ALREADY_STARTED) {
                initWidget();
            } else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
                initWidget();
            } else if (errorState == WisePadController.Error.BTV4_NOT_SUPPORTED) {
                initWidget();
            }
        }
    }


    /**
     * 设定金额
     */
    private void setAmount() {
        WisePadController.CurrencyCharacter[] characters = { WisePadController.CurrencyCharacter.A, WisePadController.CurrencyCharacter.B,
                WisePadController.CurrencyCharacter.C };
        WisePadController.CurrencyCharacter[] currencyCharacters = {WisePadController.CurrencyCharacter.DOLLAR};
        WisePadController.TransactionType transactionType = WisePadController.TransactionType.GOODS;
        String currencyCode;
        currencyCode = "156";
        // The currencyCharacters array from above is replaced here, so only YUAN reaches the
        // reader.
        currencyCharacters = new WisePadController.CurrencyCharacter[] { WisePadController.CurrencyCharacter.YUAN };

        // Sends the price extra as the amount, with "0" as the second amount and code "156". The
        // returned flag is not checked.
        boolean result = bbposController.setAmount(price, "0", currencyCode, transactionType, currencyCharacters);
    }

    /**
     * 提示银行卡需进行银联认证：可提交认证，或跳转至账户充值/取消交易
     * */
    private void showTip2() {
        // Shown when order creation returns code 811. It offers the authentication form, or a
        // choice between account recharge and ending the screen.
        new AlertDialog.Builder(aty).setTitle("提示")
                .setMessage("\n您的银行卡需进行银联认证才可使用\n")
                .setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(aty).inflate(R.layout.unionpay, null);

                        final Dialog mdialog = new AlertDialog.Builder(aty).create();
                        mdialog.show();
                        // A tap outside cannot close the form; it closes only through its submit
                        // or exit button.
                        mdialog.setCanceledOnTouchOutside(false);
                        mdialog.getWindow().setContentView(layout);
                        // An AlertDialog window carries these flags, which keep its EditText
                        // fields from bringing up the soft keyboard. Clearing them lets the fields
                        // take typed input.
                        mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        // 自动打开输入键盘
                        mdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        card = (EditText) mdialog.findViewById(R.id.card);
                        // The card field is pre-filled for display only; the request reads the
                        // number from bcInfo, not from this field.
                        card.setText(bcInfo.getMaskedPAN());
                        name = (EditText) mdialog.findViewById(R.id.name);
                        phone = (EditText) mdialog.findViewById(R.id.phone);
                        mid = (EditText) mdialog.findViewById(R.id.mid);
                        Button positiveButton = (Button) mdialog.findViewById(R.id.positiveButton);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                str_name = name.getText().toString().trim();
                                str_phone = phone.getText().toString().trim();
                                str_mid = mid.getText().toString().trim();

                                Log.e("姓名",str_name);
                                // The checks run in order (name, ID number, phone). The first
                                // failure shows a toast and leaves the form open, and only input
                                // that passes all three starts Carditadd.
                                if (!ClassPathResource.isCN(str_name)) {
                                    ViewInject.toast("姓名格式不正确");
                                } else if (!ClassPathResource.isIdNO(str_mid)) {
                                    ViewInject.toast("身份证号码格式不正确");
                                } else if (!ClassPathResource.isMobileNO(str_phone)) {
                                    ViewInject.toast("手机号码格式不正确");
                                } else {
                                    new Carditadd(aty).execute();
                                    mdialog.cancel();
                                }
                            }
                        });
                        ImageView exit = (ImageView) mdialog.findViewById(R.id.exit);
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Closing the form without submitting leads to the same
                                // recharge-or-cancel choice as the "暂不认证" button.
                                mdialog.cancel();
                                new AlertDialog.Builder(aty).setTitle("提示")
                                        .setMessage("如该卡暂不认证则跳转至账户充值交易页面").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        skipActivity(aty,AccountRechargeActivity.class);
                                    }
                                }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).show();

                            }
                        });

                    }
                }).setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new AlertDialog.Builder(aty).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        skipActivity(aty,AccountRechargeActivity.class);
                    }
                }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).show();

            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 22 matches the startActivityForResult call in Carditadd. -1 is
        // Activity.RESULT_OK: it shows a dialog that finishes the screen on confirm, and any other
        // result finishes at once.
        if (requestCode == 22) {
            if (resultCode == -1) {
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("提交成功");
                pDialog.setContentText("银行卡认证提交成功，正在审核中，请在5-10分钟后再进行刷卡交易");
                pDialog.setConfirmText("好的");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                });
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                finish();
            }

        }
    }

    /**
     * 银行卡认证
     * */
    private class Carditadd extends OkHttpLoading<Void, String> {
        public Carditadd(Context context) {
            super(context);
        }
        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                // Drops the first character of the parameter string before posting. A failed
                // request is only printed, and null is handed to doStuffWithResult.
                res = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", api.BankCreditcard(str_mid, str_name,
                        bcInfo.getMaskedPAN(), "", "", "", "", str_phone, bcInfo.getKsn()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
        @Override
        public void doStuffWithResult(String s) throws JSONException {

            // Code 0 retries order creation. Any other code opens BankCardImgActivity with the
            // form data, and a null parse result shows a failure dialog.
            com.brineren.beans.Result result = JSONFunctions.GetBaseResult(new JSONObject(s), "memberprod.creditcard.auth");
            if (result != null) {
                if (result.getCode() == 0) {
                    if(null != pDialog &&pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                   new CreateT0V5Order(aty).execute();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    DataHelper dataHelper = new DataHelperImpl();
                    String gps = null;
                    try {
                        LocationBean locationBean = dataHelper.getLocation(aty);
                        // The location is sent as "latitude-longitude", for example 31.2 and 121.4
                        // give "31.2-121.4". No stored location means a toast and the screen
                        // closes.
                        gps = locationBean.getLatitude() + "-" + locationBean.getLongitude();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(gps==null){
                        ViewInject.toast("未获取到您的位置信息，请检查您的gps定位是否已打开");
                        finish();
                        return;
                    }
                    bundle.putString("str_mid", str_mid);
                    bundle.putString("str_name", str_name);
                    bundle.putString("str_cardno", bcInfo.getMaskedPAN());
                    bundle.putString("str_phone", str_phone);
                    bundle.putString("ksn", bcInfo.getKsn());
                    bundle.putString("gps", gps);
                    bundle.putString("type","2");
                    intent.putExtras(bundle);
                    intent.setClass(context,BankCardImgActivity.class);
                    // The outcome returns to onActivityResult under request code 22.
                    startActivityForResult(intent, 22);
                }
            } else {
                if(null != pDialog &&pDialog.isShowing()){
                    pDialog.dismiss();
                }
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("认证失败");
                pDialog.setConfirmText("知道了");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }
    }

    /**
     * 刷卡交易创建订单：
     *  成功跳转至签字，
     *  返回811时提示银联认证，
     *  否则提示错误信息
     * */
    class CreateT0V5Order extends OkHttpLoading<Void, String> {

        public CreateT0V5Order(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {

            DataHelper dataHelper = new DataHelperImpl();
            HttpApi api = new HttpApiImpl();
            HttpParams htp = new HttpParams();
            String result = null;
            try {

                // The payout bank card, member id, terminal id and terminal mac come from the
                // stored user. Only the masked PAN comes from the card just read.
                User user = dataHelper.getUser(aty);
                result = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023", user.getCard().getCardholder(),
                        user.getCard().getCardNumber(), bcInfo.getMaskedPAN(), ""+user.getMemberId() , user.getMemberId() + "",
                        user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(new JSONObject(s), "memberprod.withdraw.t0.v2.create.order");
            // A null parse result or code -1 shows an error dialog, with the server message only
            // when a result exists.
            if (ret == null || ret.code == -1) {
                if(null != pDialog &&pDialog.isShowing()){
                    pDialog.dismiss();
                }
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("提示");
                if (ret != null) {
                    pDialog.setContentText(ret.getMsg());
                }
                pDialog.setConfirmText("确定");
                pDialog.setCancelable(false);
                pDialog.show();
                return;
            }
            if (ret.isSuccess()) {
                // Replaces the static trade_no with the new order's number before it goes to
                // SignatureActivity.
                trade_no=ret.getTrade_no();
                Bundle aBundle = new Bundle();
                aBundle.putSerializable("cardinfo",bcInfo);
                aBundle.putString("price",price);
                if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")){
                    aBundle.putString("trade_no",trade_no);
                }else{
                    aBundle.putString("trade_no",trade_no);
                }
                aBundle.putString("type",type);

                skipActivity(aty,SignatureActivity.class,aBundle);

            } else {
                // 811 starts the authentication dialog in showTip2; any other failure code shows
                // the server message.
                if(ret.getCode()==811){
                    showTip2();
                }else{
                    if(null != pDialog &&pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("提示");
                    pDialog.setContentText(ret.getMsg());
                    pDialog.setConfirmText("确定");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }
        }

    }


}
