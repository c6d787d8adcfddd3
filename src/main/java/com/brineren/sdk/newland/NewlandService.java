/*
 * Drives a card reader plugged into the headphone jack for one activity. Opening the service
 * listens for headset plug broadcasts, and each plug event initialises the device controller and
 * starts a background read of the reader's CSN. Depending on whatDo, the CSN is either checked and
 * handed to another screen, or compared with the user's bound pos_id before a 30-second wait for a
 * card. A magnetic swipe becomes a BankCardInfo at once, while an inserted IC card goes through an
 * EMV run whose listener builds the BankCardInfo in the online-request callback and acts on it
 * when the run finishes. The type parameter chooses what happens to the card data: open screen 26,
 * return it as the activity result, compare it with an expected card number, or first create a
 * withdrawal order on the server. The fields ksn, bcInfo, closed and info carry state between the
 * plug receiver, worker threads, EMV callbacks and server tasks, and closeDev must run to destroy
 * the controller and unregister the receiver.
 */
package com.brineren.sdk.newland;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.brineren.Ipos.utils.DeviceController;
import com.brineren.Ipos.utils.DeviceControllerImpl;
import com.brineren.Ipos.utils.TransferListener;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class NewlandService extends Api {

    private static final String TAG            = "NewlandService";
    /**
     * Server client, created lazily by initTask or Withdrawcreatetask on their background threads;
     * CarditaddTask is reached only after Withdrawcreatetask has produced a result, so it finds
     * this already set.
     */
    private Get2Api             server;
    /**
     * Non-null exactly while the headset-plug receiver is registered; registerServiceReceiver and
     * unregisterServiceReceiver use it as their guard.
     */
    private ServiceReceiver     serviceReceiver;
    private String              str_name;
    private String              str_phone;
    private String              str_mid;
    /**
     * Form fields from the dialog built in showTip; CarditaddTask reads them again on its
     * background thread, so they must be bound before that task starts.
     */
    private EditText            mid;
    private EditText            name;
    private EditText            phone;
    private EditText            card;
    /**
     * Order number sent on with the card data; read from params and replaced by the server's
     * number when Withdrawcreatetask succeeds.
     */
    private String              trade_no;
    /**
     * Created in initParams, so it is bound to the looper of the thread that built this service;
     * the swipe and EMV threads post server tasks through it.
     */
    private Handler             MyHandler;
    /**
     * Filled only by initTask when the user-info call returns code 0; Withdrawcreatetask returns
     * no result while it is still null.
     */
    private UserInfo            info;
    private int                 fromAct;
    /**
     * First 14 characters of the reader's CSN, set in getDeviceinfo and copied into each
     * BankCardInfo built here.
     */
    private String              ksn          = "";
    /**
     * When set, operation_stay sends requests for a read or a swipe to its reset branch instead,
     * and that branch clears it again.
     */
    private boolean             processing   = false;
    /**
     * Chooses what swiperCard and onEmvFinished do with a read card; the values handled are 0, 1,
     * 2, 5 and 6, and for any other value the card is read but nothing further happens.
     */
    private int                 type;
    /**
     * When 22, the Bundle sent on with the card data also carries type 3.
     */
    private int                 isAccountpay;
    /**
     * Expected card number for type 5, compared with the PAN read from the card.
     */
    private String              cardno;
    /**
     * Card data from the latest read, built by swiperCard for a swipe or by onRequestOnline for an
     * IC card, and read by onEmvFinished, showTip and Withdrawcreatetask.
     */
    private BankCardInfo        bcInfo;
    private CustomProgressDialog mProgressDialog;
    private Activity            activity;

    /**
     * 1 checks the reader's CSN prefix and opens screen 28 with it, 2 checks the reader against
     * the bound pos_id and then waits for a card; other values only read the CSN.
     */
    private int                 whatDo;
    private ApiUiHandler        uiHandler;
    public int                  getCsn       = 1;
    public int                  cancel       = 2;
    public int                  connect      = 4;
    public int                  swiper       = 3;

    /**
     * Shared controller instance; closeDev destroys it and each plug event initialises it again.
     */
    private DeviceController    controller   = DeviceControllerImpl.getInstance();
    /**
     * Set by closeDev and by onEmvFinished before it leaves the screen; once set, swiperCard stops
     * retrying and later EMV results are ignored. openDev clears it.
     */
    private boolean             closed       = false;
    /**
     * Compared with 1 in onEmvFinished for types 0 and 5, where a match replaces the card handling
     * with a message.
     */
    private int                 isStand      = 0;
    /**
     * Text put between the ksn and the phone number when an IC card is accepted under type 5.
     */
    private String              agentMchtNo  = "@G2600001";
    /**
     * User's phone number as text, taken in openDev; the + "" turns a null phone into the text
     * "null" instead of throwing.
     */
    private String              mob          = "";

    /**
     * Stores the collaborators; when params is null initParams is skipped, so no user info is
     * loaded and MyHandler stays null.
     */
    public NewlandService(Activity activity, int whatDo, ApiUiHandler uiHandler, Map<String, Object> params) {
        this.activity = activity;
        this.whatDo = whatDo;
        this.uiHandler = uiHandler;
        if (params != null) {
            initParams(params);
        }
    }

    /**
     * Starts the asynchronous user-info load first, then copies optional values out of params; a
     * missing key keeps the field's default (0 for ints, null for strings, empty for price).
     * Numbers go through String.valueOf and parseInt, so an Integer and a numeric String both
     * work, e.g. "6" gives type 6, while a non-numeric value throws NumberFormatException.
     */
    public void initParams(Map<String, Object> params) {
        new initTask(activity, R.string.loading, R.string.load_fail).execute();
        // Needs a thread with a Looper; the swipe and EMV threads post server tasks back through
        // this handler.
        MyHandler = new Handler();

        if (params.containsKey("fromAct")) {
            fromAct = Integer.parseInt(String.valueOf(params.get("fromAct")));
        }
        if(params.containsKey("trade_no")) {
            trade_no = String.valueOf(params.get("trade_no"));
        }
        if(params.containsKey("type")) {
            type = Integer.parseInt(String.valueOf(params.get("type")));
        }
        if(params.containsKey("price")) {
            price = String.valueOf(params.get("price"));
        }
        if (params.containsKey("isAccountpay")) {
            isAccountpay = Integer.parseInt(String.valueOf(params.get("isAccountpay")));
        }
        if (params.containsKey("cardno")) {
            cardno = String.valueOf(params.get("cardno"));
        }
    }

    /**
     * Declared below initParams but, like every instance initializer, set to empty before the
     * constructor body runs, so a price copied from params is not overwritten.
     */
    private String price = "";

    /**
     * Clears closed so retries and EMV results take effect again, starts listening for plug events
     * and shows the insert-reader prompt; no read starts until a plug broadcast arrives.
     */
    @Override
    public void openDev() {
        closed = false;
        registerServiceReceiver();
        mob = UiCommon.INSTANCE.getiUser().getPhone() + "";
        uiHandler.sendMessage(uiHandler.getAnimMessage(1));
        uiHandler.sendMessage(uiHandler.getTextMessage(activity.getResources().getString(R.string.shuakaqi)));
    }

    /**
     * Setting closed first stops a running swipe retry and later EMV callbacks from acting before
     * the controller is destroyed and the receiver removed.
     */
    @Override
    public void closeDev() {
        closed = true;
        controller.destroy();
        unregisterServiceReceiver();
    }

    @Override
    public void nofitySystemSetting() {

    }

    @Override
    public void configuration() {
    }

    /**
     * Reports false whatever state the controller is in.
     */
    @Override
    public boolean isConnect() {
        return false;
    }

    @Override
    public void connectDev() {
    }

    @Override
    public void getKsn() {

    }

    @Override
    public void searchCard() {
    }

    @Override
    public void enterPin() {
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void pushPinKey() {
    }

    // 初始化二次封装设备控制器
    private void initMe3xDeviceController(DeviceConnParams params) {

        // Loads the driver by class name with the given connection parameters. When the
        // connection-close event reports failure, the listener starts a new device-info read and
        // shows the insert prompt again. Clearing processing afterwards lets operation_stay start
        // reads again.
        controller.init(activity, "com.newland.me.ME11Driver", params, new DeviceEventListener<ConnectionCloseEvent>() {

            @Override
            public Handler getUIHandler() {
                return null;
            }

            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                event.isSuccess();
                if (event.isFailed()) {
                    operation_stay(0);
                    uiHandler.sendMessage(uiHandler.getAnimMessage(1));
                    uiHandler.sendMessage(uiHandler.getTextMessage(activity.getResources().getString(R.string.shuakaqi)));
                }
            }
        });
        processing = false;
    }

    /**
     * Dispatches on a small code: 0 reads device info and 1 starts a swipe, each on a new thread
     * so the caller (the broadcast receiver or the close listener) is not blocked, and 3 resets a
     * connected reader or prompts for one. While processing is set, 0 and 1 go to 3 instead. Other
     * codes do nothing.
     */
    private void operation_stay(int type) {
        switch (type) {
        // 读取设备信息
        case 0: {
            if (processing) {
                operation_stay(3);
                break;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDeviceinfo();
                }
            }).start();

        }
            break;
        // 进入刷卡流程
        case 1: {
            if (processing) {
                operation_stay(3);
                break;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    swiperCard();
                }
            }).start();

        }

            break;
        // 已连接时重置设备，否则提示插入刷卡器
        case 3: {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset is only sent to a connected reader; otherwise the user is asked to
                    // insert it. A failing reset is ignored, and processing is cleared in both
                    // cases.
                    if (DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
                        try {
                            controller.reset(); // 设备重置
                        } catch (Exception e) {

                        }
                    } else {
                        uiHandler.sendMessage(uiHandler.getAnimMessage(1));
                        uiHandler.sendMessage(uiHandler.getTextMessage(activity.getResources().getString(R.string.shuakaqi)));
                    }
                    processing = false;
                }
            }).start();

        }

            break;

        default:
            break;
        }
    }

    /**
     * Runs on a worker thread: connects, takes the CSN and then acts on whatDo. For example a CSN
     * "12345678901234567" gives ksn "12345678901234", and its first four characters "1234" are
     * what isCheckCsNo receives.
     */
    private void getDeviceinfo() {
        try {
            connectDevice();
            DeviceInfo deviceInfo = controller.getDeviceInfo();
            // The CSN is cut to its first 14 chars and becomes the ksn. A shorter CSN throws, and
            // the catch ends this read.
            String csn = deviceInfo.getCSN().substring(0, 14);
            ksn = csn;
            if (whatDo == 1) { // 绑定商户

                // For whatDo 1, a prefix accepted by UiCommon opens screen 28 with the ksn as
                // posid plus fromAct and closes this activity; a rejected prefix only shows a
                // message.
                if (UiCommon.INSTANCE.isCheckCsNo(activity, ksn.substring(0, 4))) {
                    Bundle b = new Bundle();
                    b.putString("posid", ksn);
                    b.putInt("fromAct", fromAct);
                    UiCommon.INSTANCE.showActivity(28, b);
                    activity.finish();
                } else {
                    uiHandler.sendMessage(uiHandler.getTextMessage("不匹配的设备,不能绑定"));
                    uiHandler.sendMessage(uiHandler.getTipMessage("不匹配的设备,不能绑定"));

                }
            } else if (whatDo == 2) {
                // For whatDo 2, the swipe starts on this same worker thread only when the
                // logged-in user's pos_id equals the ksn exactly.
                if (UiCommon.INSTANCE.getiUser() != null &&
                        UiCommon.INSTANCE.getiUser().getPos_id().equals(ksn)) {

                    swiperCard();
                } else {
                    uiHandler.sendMessage(uiHandler.getTipMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
                    // A reader other than the bound one is read again on the next plug event.
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed connect or a short CSN, ends this read and asks for
            // the reader again. The next plug event starts a new read.
            uiHandler.sendMessage(uiHandler.getAnimMessage(1));
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getResources().getString(R.string.shuakaqi)));
        }
    }

    /**
     * Waits up to 30 seconds for a card on the calling worker thread. The first module in the read
     * result picks the path: an IC card goes to the EMV run with the price, and a magnetic swipe
     * is decoded here and dispatched on type. Any exception while the reader is still connected
     * shows the prompt again and calls this method recursively unless closed is set; once the
     * reader is disconnected the method just returns.
     */
    private void swiperCard() {
        try {

            uiHandler.sendMessage(uiHandler.getAnimMessage(2));
            uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡..."));
            ME11SwipResult swipRslt = null;
            // 30秒超时
            swipRslt = controller.swipCard("", 30000L, TimeUnit.MILLISECONDS);

            // A null read result ends the method with no retry and no message.
            if (swipRslt != null) {

                uiHandler.sendMessage(uiHandler.getAnimMessage(5));
                uiHandler.sendMessage(uiHandler.getTextMessage("正在获取数据,请稍候..."));

                ModuleType[] moduleType = swipRslt.getReadModels();

                // Only the first entry of getReadModels is checked. For an IC card the card data
                // is built later by SimpleTransferListener, not here.
                if (moduleType[0] == ModuleType.COMMON_ICCARD) {
                    // 插IC卡走emv流程
                    controller.startEmv(new BigDecimal(price), new SimpleTransferListener());

                } else if (moduleType[0] == ModuleType.COMMON_SWIPER) {

                    // 非IC卡存储银行卡信息
                    String kzinfoTrack = Dump.getHexDump(swipRslt.getExtInfo()).replaceAll(" ", "");
                    // The extended info is hex-dumped with spaces removed; its first 16 hex
                    // characters become the working key and the rest the track-2 data below, so
                    // fewer than 16 characters throws and lands in the retry catch. Every F or f
                    // is stripped from the account, e.g. "1234F" gives "1234".
                    String account = swipRslt.getAccount().getAcctNo().replaceAll("(?i)F", "");
                    // Only the last four digits are logged; an account of four or fewer characters
                    // logs just "****".
                    Log.e("robin", account.length() > 4 ? "****" + account.substring(account.length() - 4) : "****");
                    bcInfo = new BankCardInfo();
                    bcInfo.setKsn(ksn);
                    bcInfo.setMaskedPAN(account);
                    // Fixed values: "1021" here, where the IC path uses "1051", and "0" for track
                    // 3.
                    bcInfo.setTrack2Length("1021");
                    bcInfo.setEncTrack2(kzinfoTrack.substring(16, kzinfoTrack.length()));
                    bcInfo.setEncTrack3("0");
                    bcInfo.setEncWorkingKey(kzinfoTrack.substring(0, 16));

                    // Type 0 opens screen 26 with the card, the price under the key "pric" and the
                    // order number, then closes the activity.
                    if(type == 0) {
                        Bundle aBundle = new Bundle();
                        aBundle.putSerializable("cardinfo", bcInfo);
                        aBundle.putString("pric", price);
                        aBundle.putString("trade_no", trade_no);
                        if(isAccountpay == 22) {
                            aBundle.putInt("type", 3);
                        }
                        UiCommon.INSTANCE.showActivity(26, aBundle);

                        activity.finish();
                    } else if(type==1) {

                        // Types 1 and 2 both return the card in the launching intent with result
                        // code 273 and close the activity.
                        Intent intent = activity.getIntent();
                        intent.putExtra("cardinfo", bcInfo);
                        activity.setResult(273, intent);
                        activity.finish();
                    } else if(type==2) {

                        Intent intent = activity.getIntent();
                        intent.putExtra("cardinfo", bcInfo);
                        activity.setResult(273, intent);
                        activity.finish();

                    } else if(type==5) {

                        // Type 5 continues only when the stripped account equals cardno exactly;
                        // otherwise a tip is shown and no retry follows.
                        if (account.equals(cardno)) {
                            Bundle aBundle = new Bundle();
                            aBundle.putSerializable("cardinfo", bcInfo);
                            aBundle.putString("pric", price);
                            aBundle.putString("trade_no", trade_no);
                            if(isAccountpay == 22) {
                                aBundle.putInt("type", 3);
                            }
                            UiCommon.INSTANCE.showActivity(26, aBundle);
                            activity.finish();
                        } else {
                            uiHandler.sendMessage(uiHandler.getTipMessage("此卡未审核，请添加银行卡，提交审核资料"));
                        }

                    } else if(type == 6) {
                        // Type 6 creates a withdrawal order first; posting through MyHandler
                        // starts the task on the handler's thread rather than on this worker
                        // thread.
                        MyHandler.post(new Runnable() {


                            @Override
                            public void run() {
                                new Withdrawcreatetask(activity, R.string.loading2, R.string.fail).execute();
                            }
                        });
                    }
                }
            }
        } catch (Exception e1) {
            // The recursion ends on a card being handled, on a disconnect, or on closed being set.
            if (DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
                uiHandler.sendMessage(uiHandler.getAnimMessage(2));
                uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡..."));
                if(!closed){
                    swiperCard();
                }
            }
        }
    }


    /**
     * Callbacks for one EMV run started by swiperCard. onRequestOnline builds bcInfo from the
     * card's EMV data and answers the second issuance, and onEmvFinished then dispatches on type
     * much like the swipe path. Requests for a PIN or an application selection cancel the run.
     */
    private class SimpleTransferListener implements TransferListener {
        @Override
        public void onSwipMagneticCard(SwipResult swipRslt) {}

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo context) throws Exception {

            // For an accepted type 5 card the stored ksn becomes ksn + agentMchtNo + mob, e.g. ksn
            // "K" and phone "P" give "K@G2600001P".
            String add = agentMchtNo+mob;

            // Nothing is done after closeDev, or after an earlier result has already set closed.
            if(!closed){
                Log.e("已进入 ", "已进入"+type);
                if (type == 0) {
                    if (isStand == 1) {
                        uiHandler.sendMessage(uiHandler.getTextMessage("IC卡暂不支持转账汇款和信用卡还款的功能!!!"));
                    } else if (bcInfo == null) {
                        Log.e("插卡失败,请重插...:", "插卡失败,请重插...");
                        operation_stay(1);
                    } else {

                        // closed is set before navigating, so any later finish callback returns at
                        // the check above instead of opening the next screen again.
                        closed = true;
                        Bundle aBundle = new Bundle();
                        aBundle.putSerializable("cardinfo", bcInfo);
                        aBundle.putString("pric", price);
                        aBundle.putString("trade_no", trade_no);
                        if(isAccountpay == 22) {
                            aBundle.putInt("type", 3);
                        }
                        UiCommon.INSTANCE.showActivity(26, aBundle);
                        activity.finish();
                    }
                } else if(type==1) {
                    closed = true;
                    Intent intent = activity.getIntent();
                    intent.putExtra("cardinfo", bcInfo);
                    activity.setResult(273, intent);
                    activity.finish();

                } else if(type==2) {
                    closed = true;
                    Intent intent = activity.getIntent();
                    intent.putExtra("cardinfo", bcInfo);
                    activity.setResult(273, intent);
                    activity.finish();

                } else if(type==5) {
                    if (isStand == 1) {
                        uiHandler.sendMessage(uiHandler.getTextMessage("暂不支持转账汇款和信用卡还款的功能!!!"));
                    } else if (bcInfo == null) {
                        operation_stay(1);
                    } else {
                        // closed is set even when the card does not match, so after the tip this
                        // run does nothing more; on a match the ksn is extended with add before
                        // the card is sent on.
                        closed = true;
                        if (bcInfo.getMaskedPAN().equals(cardno)) {
                            Bundle aBundle = new Bundle();
                            bcInfo.setKsn(ksn + add);
                            aBundle.putSerializable("cardinfo", bcInfo);
                            aBundle.putString("pric", price);
                            aBundle.putString("trade_no", trade_no);
                            if(isAccountpay == 22) {
                                aBundle.putInt("type", 3);
                            }
                            UiCommon.INSTANCE.showActivity(26, aBundle);
                            activity.finish();
                        } else {
                            uiHandler.sendMessage(uiHandler.getTipMessage("此卡未审核，请添加银行卡，提交审核资料"));
                        }
                    }
                }
                else if(type==6) {
                    Log.e("6666","进入6方法了");
                    // As in swiperCard, the withdrawal order task is posted to MyHandler's thread;
                    // closed stays clear here.
                    uiHandler.sendMessage(uiHandler.getAnimMessage(2));
                    MyHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            new Withdrawcreatetask(activity, R.string.loading2, R.string.fail).execute();
                        }
                    });
                    System.out.println("123");
                }

            }

        }

        /**
         * Reads EMV tag values from the transaction, mostly as hex with spaces removed, and
         * appends them one after another through getTLV2Str into strTLV in the order shown. It
         * then builds a new bcInfo from the track-2 equivalent data and answers the second
         * issuance with response code "00" itself, with no server call here.
         */
        @Override
        public void onRequestOnline(EmvTransController transController, EmvTransInfo context) throws Exception {

            String tag_9F26, tag_9F27, tag_9F10, tag_9F37, tag_9F36, tag_95, tag_9A, tag_82, tag_84, tag_9F1A, tag_9F33,
                    tag_9F34, tag_5F2A, tag_9F02, tag_9F03, tag_9F1E, tag_9F35, tag_9F41, tag_9F09;
            String cardNo;
            StringBuilder strTLV = new StringBuilder();

            tag_9F26 = Dump.getHexDump(context.getAppCryptogram()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F26:" + tag_9F26));
            byte tag_9F27_ = context.getCryptogramInformationData();
            // The cryptogram information byte is masked to 0..255 before formatting, e.g.
            // (byte)0x80 is -128 and becomes "80"; values below 0x10 give a single digit, e.g.
            // 0x08 gives "8".
            tag_9F27 = Integer.toHexString(0xFF & tag_9F27_);
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F27:" + tag_9F27));
            Log.e("robin", "tag_9F27:" + tag_9F27_);
            tag_9F10 = Dump.getHexDump(context.getIssuerApplicationData()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F10:" + tag_9F10));
            tag_9F37 = Dump.getHexDump(context.getUnpredictableNumber()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F37:" + tag_9F37));
            tag_9F36 = Dump.getHexDump(context.getAppTransactionCounter()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F36:" + tag_9F36));
            tag_95 = Dump.getHexDump(context.getTerminalVerificationResults()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("95:" + tag_95));
            tag_9A = context.getTransactionDate().replaceAll(" ", "");
            Log.e("info", "tag_9A=" + tag_9A);
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9A:" + tag_9A));
            int term = context.getTransactionType();
            // The transaction type is written in decimal after a leading "0", e.g. 0 gives "00"
            // and 1 gives "01".
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9C:0" + term));
            tag_9F02 = context.getAmountAuthorisedNumeric().replaceAll(" ", "");
            // Amounts are left-padded with zeros to 12 digits, e.g. "100" becomes "000000000100";
            // a longer value is kept as it is.
            while (tag_9F02.length() < 12) {
                tag_9F02 = "0" + tag_9F02;
            }
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F02:" + tag_9F02));
            tag_5F2A = context.getTransactionCurrencyCode().replaceAll(" ", "");
            // The currency code and, below, the country code each get one leading "0", so a
            // three-digit code becomes four digits.
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("5F2A:0" + tag_5F2A));
            tag_82 = Dump.getHexDump(context.getApplicationInterchangeProfile()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("82:" + tag_82));
            tag_9F1A = context.getTerminalCountryCode().replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F1A:0" + tag_9F1A));
            tag_9F03 = context.getAmountOtherNumeric().replaceAll(" ", "");
            while (tag_9F03.length() < 12) {
                tag_9F03 = "0" + tag_9F03;
            }
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F03:" + tag_9F03));
            tag_9F33 = Dump.getHexDump(context.getTerminal_capabilities()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F33:" + tag_9F33));
            tag_9F34 = Dump.getHexDump(context.getCvmRslt()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F34:" + tag_9F34));
            tag_9F35 = context.getTerminalType().replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F35:" + tag_9F35));
            tag_9F1E = context.getInterface_device_serial_number().replaceAll(" ", "");
            for (int i = 0; i < tag_9F1E.length(); i++) {
                char temp = tag_9F1E.charAt(i);
                if ((temp >= 'a' && temp <= 'z') || (temp >= 'A' && temp <= 'Z')) {
                    tag_9F1E = tag_9F1E.replace(temp, '0');
                }
            }

            // 接口设备序列号使用固定值
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F1E:3030303030303031"));

            tag_84 = Dump.getHexDump(context.getDedicatedFileName()).replaceAll(" ", "");
            Log.e("robin", "tag_84:" + tag_84);
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("84:" + tag_84));
            tag_9F09 = Dump.getHexDump(context.getAppVersionNumberTerminal()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F09:" + tag_9F09));
            tag_9F41 = Dump.getHexDump(context.getTransactionSequenceCounter()).replaceAll(" ", "");
            strTLV.append(UiCommon.INSTANCE.getTLV2Str("9F41:" + tag_9F41));

            cardNo = context.getCardNo();
            String CardSequenceNumber = context.getCardSequenceNumber(); //标识同一张卡,一般为相同卡号的卡序列号增大
            // Same split as the swipe path: the first 16 hex characters are the working key and
            // the rest the track-2 data.
            String kzinfoTrack = Dump.getHexDump(context.getTrack_2_eqv_data()).replaceAll(" ", "");
            bcInfo = new BankCardInfo();
            bcInfo.setKsn(ksn);
            bcInfo.setEncTrack2(kzinfoTrack.substring(16, kzinfoTrack.length()));
            // Track 3 carries the whole TLV string, "@", the first four characters of the expiry
            // date, "@", then the card sequence number; e.g. expiry "261231" contributes "2612".
            bcInfo.setEncTrack3(strTLV + "@" + context.getCardExpirationDate().substring(0, 4) + "@"
                    + CardSequenceNumber);
            bcInfo.setEncWorkingKey(kzinfoTrack.substring(0, 16));
            bcInfo.setMaskedPAN(cardNo);
            bcInfo.setTrack2Length("1051");
            // bcInfo is replaced before the second issuance, so onEmvFinished sees this card's
            // data.
            SecondIssuanceRequest request = new SecondIssuanceRequest();
            request.setAuthorisationResponseCode("00");
            transController.secondIssuance(request);
        }

        @Override
        public void onError(EmvTransController transController, Exception error) {

        }

        /**
         * A PIN request is answered by telling the user and cancelling the EMV run; application
         * selection below is handled the same way.
         */
        @Override
        public void onRequestPinEntry(EmvTransController transController, EmvTransInfo transInfo) throws Exception {

            uiHandler.sendMessage(uiHandler.getTextMessage("错误的事件返回，不可能要求密码输入"));
            transController.cancelEmv();
        }

        @Override
        public void onOpenCardreaderCanceled() {

        }

        @Override
        public void onFallback(EmvTransInfo transInfo) throws Exception {

        }

        @Override
        public void onRequestSelectApplication(EmvTransController transController, EmvTransInfo transInfo) throws Exception {

            uiHandler.sendMessage(uiHandler.getTextMessage("错误的事件返回，不可能要求应用选择！"));
            transController.cancelEmv();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo transInfo) throws Exception {

        }
    }

    /**
     * Called on the worker thread from getDeviceinfo; on success it switches the animation to 4
     * and shows the swipe text.
     */
    public void connectDevice() {
        try {
            // 连接设备，失败则抛出异常
            controller.connect();
            uiHandler.sendMessage(uiHandler.getAnimMessage(4));
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getResources().getString(R.string.shuaka)));
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failed connect is passed on to the caller.
            throw new RuntimeException(e1);
        }
    }

    /**
     * Listens for ACTION_HEADSET_PLUG, since the reader sits in the headphone jack; the null check
     * keeps a repeated call from registering a second receiver.
     */
    public void registerServiceReceiver(){

        if(serviceReceiver==null){
            serviceReceiver= new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            activity.registerReceiver(serviceReceiver, intentFilter);
            Log.e("info", "register ServiceReceiver");
        }
    }


    /**
     * Does nothing when no receiver is registered, so closeDev can run even if openDev never did.
     */
    public void unregisterServiceReceiver(){
        if(serviceReceiver!=null){
            activity.unregisterReceiver(serviceReceiver);
            serviceReceiver=null;
            Log.e("info", "unregister ServiceReceiver");
        }
    }


    /**
     * State 0 only shows the insert prompt. State 1 shows a connecting message, then the insert
     * prompt whatever the microphone extra says, re-initialises the controller on the audio port
     * and starts a device-info read, whose connect replaces the prompt. Other state values are
     * ignored.
     */
    private class ServiceReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                int state = intent.getExtras().getInt("state");        //0表示拔出，1 表示插入,其他无用
                int microphone = intent.getExtras().getInt("microphone");
                Log.e("info", "----state:"+state+"microphone"+microphone);
                if (state == 0) {
                    Log.e("info", "未检测到耳机插入");
                    uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
                    uiHandler.sendMessage(uiHandler.getAnimMessage(1));

                } else if (state ==1) {

                    uiHandler.sendMessage(uiHandler.getAnimMessage(6));
                    uiHandler.sendMessage(uiHandler.getTextMessage("设备连接中..."));
                    if (microphone == 1) {
                        // 表示有麦克风的耳机插入
                        Log.e("info", "带麦克风的耳机插入");

                        uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
                        uiHandler.sendMessage(uiHandler.getAnimMessage(1));

                    } else {
                        //普通无麦克风耳机

                        Log.e("info", "无麦克风的耳机插入");

                        uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
                        uiHandler.sendMessage(uiHandler.getAnimMessage(1));

                    }
                    initMe3xDeviceController(new AudioPortV100ConnParams());
                    operation_stay(0);
                }
            }

        }
    }

    /**
     * Shown when order creation returns the invalid-card message matched in Withdrawcreatetask.
     * Submitting opens a form prefilled with bcInfo's PAN; declining, or closing the form, offers
     * a choice between screen 77 and finishing the activity.
     */
    private void showTip() {

        AlertDialog	alertDialog = new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("该卡尚未通过银行卡风险认证")
                .setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RelativeLayout layout = (RelativeLayout) LayoutInflater
                                .from(activity).inflate(R.layout.unionpay, null);

                        final Dialog mdialog = new AlertDialog.Builder(activity)
                                .create();
                        mdialog.show();
                        mdialog.setCanceledOnTouchOutside(false);
                        mdialog.getWindow().setContentView(layout);
                        // Clearing these flags lets the EditTexts in the custom layout take focus
                        // and raise the keyboard; mode 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE.
                        mdialog.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mdialog.getWindow().setSoftInputMode(4);
                        card = (EditText) mdialog.findViewById(R.id.card);

                        card.setText(bcInfo.getMaskedPAN());
                        name = (EditText) mdialog.findViewById(R.id.name);
                        phone = (EditText) mdialog.findViewById(R.id.phone);
                        mid = (EditText) mdialog.findViewById(R.id.mid);
                        Button positiveButton = (Button) mdialog.findViewById(R.id.positiveButton);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                str_name = name.getText().toString().trim();
                                str_phone = phone.getText().toString().trim();
                                str_mid = mid.getText().toString().trim();
                                Log.e("姓名", str_name);
                                // Checks run in the order name, ID number, phone; the first
                                // failure shows its tip and leaves the form open, and only when
                                // all pass is the card submitted and the form closed.
                                if (!ClassPathResource.isCN(str_name)) {
                                    UiCommon.INSTANCE.showTip("姓名格式不正确", "");
                                } else if (!ClassPathResource.isIdNO(str_mid)) {
                                    UiCommon.INSTANCE.showTip("身份证号码格式不正确", "");
                                } else if (!ClassPathResource.isMobileNO(str_phone)) {
                                    UiCommon.INSTANCE.showTip("手机号码格式不正确", "");
                                } else {
                                    new CarditaddTask(activity, R.string.loading2, R.string.load_fail).execute();
                                    mdialog.cancel();
                                }
                            }
                        });
                        ImageView exit = (ImageView) mdialog.findViewById(R.id.exit);
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mdialog.cancel();

                                new AlertDialog.Builder(activity).setTitle("提示")
                                        .setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                UiCommon.INSTANCE.showActivity(77, null);
                                                activity.finish();
                                            }
                                        })
                                        .setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                }).setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        new AlertDialog.Builder(activity).setTitle("提示")
                                .setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        UiCommon.INSTANCE.showActivity(77, null);
                                        activity.finish();
                                    }
                                })
                                .setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }).show();
                    }
                }).show();

    }
    /**
     * Submits the card with the name, ID number and phone from the form. Any exception leaves the
     * result null, which doStuffWithResult reports as a load failure; on success a new withdrawal
     * order is posted through MyHandler, repeating the order step with the same price and bcInfo.
     */
    private class CarditaddTask extends LoadingDialog<Void, Cardaddresult> {

        public CarditaddTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
            Log.e("tag", "here1:" + getStatus());
        }

        @Override
        public Cardaddresult doInBackground(Void... params) {
            Cardaddresult result = null;

            try {
                result = server.creditcardt0v5add("AUTO", name.getText().toString().trim(),
                        mid.getText().toString().trim(), card.getText().toString(
                                ).trim(),
                        null, null, phone.getText().toString().trim(), "", UiCommon.INSTANCE.getiUser().getTerm_id());
            } catch (WSError e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        public void doStuffWithResult(Cardaddresult ret) {
            Log.e("ret", ret == null ? "null" : ret.code + "");
            // Code -1 is handled like a null result; code 29 opens screen 5, and any other failure
            // shows the server's message in a dialog whose button only closes it.
            if (ret == null || ret.code == -1) {
                UiCommon.INSTANCE.showTip(activity.getResources().getString(R.string.load_fail), "");
                return;
            }
            if (ret.isSuccess()) {
                Log.e("绑卡", "成功");
                MyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new Withdrawcreatetask(activity, R.string.loading2, R.string.fail).execute();
                    }
                });

            } else if (ret.getCode() == 29) {
                UiCommon.INSTANCE.showActivity(5 ,null);
            } else {
                new AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage(ret.getMsg())
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }

        }

    }

    /**
     * Creates a withdrawal order from price, the card details in info and the PAN in bcInfo. It
     * returns null without calling the server while info is missing, which the result handler
     * shows as a load failure. On success it takes the new order number and opens screen 26 with
     * the card, while specific server messages choose a tip or the showTip dialog.
     */
    private class Withdrawcreatetask extends LoadingDialog<Void, Withdrawcreateresult> {

        public Withdrawcreatetask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
            Log.e("tag", "here2:" + getStatus());
        }

        @Override
        public Withdrawcreateresult doInBackground(Void... params) {
            Withdrawcreateresult result = null;
            if (server == null) {
                server = new Get2ApiImpl();
            }
            try {
                // A null str4 on the logged-in user is set to "10029" before the call, and the
                // same literal is also passed to the server directly.
                if (UiCommon.INSTANCE.getiUser().getStr4() == null) {
                    Log.e("str4", "空");
                    UiCommon.INSTANCE.getiUser().setStr4("10029");
                    Log.e("str4", UiCommon.INSTANCE.getiUser().getStr4());
                }
                if (info == null) {
                    return result;
                }
                result = server.withdrawt0v5create(price, info.getBank_branch_code(), "10029", info.getCard_holder(),
                        info.getCard_no(), bcInfo.getMaskedPAN(), UiCommon.INSTANCE.getiUser().getMemberId() + "",
                        UiCommon.INSTANCE.getiUser().getMemberId() + "", UiCommon.INSTANCE.getiUser().getMemberId() + "",
                        UiCommon.INSTANCE.getiUser().getTerm_id(), UiCommon.INSTANCE.getiUser().getTerm_mac());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(Withdrawcreateresult ret) {

            if (ret == null || ret.code == -1) {
                UiCommon.INSTANCE.showTip(activity.getResources().getString(R.string.load_fail), "");
                return;
            }
            if (ret.isSuccess()) {
                Log.e("创建订单", "创建订单成功");

                 trade_no = ret.getTrade_no();
                Bundle aBundle = new Bundle();
                // A null Track3Length is set to "0" before the card data is sent on.
                if(bcInfo.getTrack3Length() == null || bcInfo.equals("null")) {
                    bcInfo.setTrack3Length("0");
                }
                aBundle.putSerializable("cardinfo", bcInfo);
                aBundle.putString("pric", price);
                aBundle.putString("trade_no", trade_no);

                UiCommon.INSTANCE.showActivity(26, aBundle);

                activity.finish();

            } else if (ret.getCode() == 29) {
                UiCommon.INSTANCE.showActivity(5, null);
            } else if (ret.getMsg().equals("查询商户业务类模型失败,请确认商户已开通此产品")) {
                Log.e("dd", ret.getMsg());
                UiCommon.INSTANCE.showTip("输入的金额不能超过单笔限额");
            } else if(ret.getMsg().equals("四要素认证，无效卡号")) {
                showTip();
            } else {

                UiCommon.INSTANCE.showTip(ret.getMsg() + "");
            }

        }
    }

    /**
     * Loads the current member's user info in the background for Withdrawcreatetask. Only code 0
     * stores it in info; null or -1 shows a load-failure tip, and any other code is dropped
     * without a message.
     */
    private class initTask extends LoadingDialog<Void, UserInfo> {
        public initTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }
        @Override
        public UserInfo doInBackground(Void... params) {
            UserInfo ret = null ;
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

            if(ret!=null&&ret.code != -1){
                if(ret.code == 0){
                    info = ret ;
                }
            }else {

                UiCommon.INSTANCE.showTip(activity.getString(R.string.load_fail));
            }
        }
    }
}
