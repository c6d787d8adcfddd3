/*
 * Runs a card-reader payment flow for an activity. It reads the trade parameters, opens the
 * CSwiper driver and checks that the reader's KSN matches the bound POS id. It then starts an EMV
 * card read, builds a BankCardInfo from the decoded card, and shows a six-digit PIN pad whose
 * input is encrypted into that card info. Control moves from openDev through the driver callbacks:
 * onDevicePlugged → getKsn → searchCard → onDecodeCompleted → Password → enterPin. Status reaches
 * the screen as text and animation messages sent through the ApiUiHandler. Depending on the type
 * parameter, enterPin either creates a T0 order on the server or signals the UI directly, and a
 * server code of 811 opens a card authentication dialog. Fields such as bcInfo, trade_no and price
 * are shared by driver worker threads, the handler thread and the background HTTP tasks.
 */
package com.brineren.Ipos;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Ipos.utils.PinSecurityImpl;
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
import com.brineren.utils.AnimUtil;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.KeyboardUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.MyAnimationLansition;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.widget.MyKeyboardView;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

public class AicPosService extends Api {
    private Context context;
    private ApiUiHandler uiHandler;
    private Map<String, Object> params;
    private Activity activity;

    /**
     * Card data from the last decode. It is replaced by onDecodeCompleted and stays null until a
     * card has been read, so getBankCardInfo, Password, enterPin and both HTTP tasks depend on a
     * completed read.
     */
    private BankCardInfo bcInfo;
    /**
     * Driver instance. openDev sets it and closeDev nulls it, and getKsn checks it for null on
     * each poll so that closing the device ends the wait.
     */
    private CSwiper cSwiperControllerForAC;
    private AiCCSwiperListener cswiperListenerForAC;
    /**
     * Bound to the looper of the thread that runs the constructor; onDecodeCompleted posts
     * Password through it so the PIN views are touched on that thread.
     */
    private Handler MyHandler;
    private String trade_no;
    private String type;
    private String card_No;
    private String price;
    private String password;
    /**
     * Reader serial read in getKsn. Once it is non-empty it is kept, so later calls to getKsn skip
     * polling and compare the stored value.
     */
    private String Ksn;
    /**
     * Bound POS id loaded in configuration. It stays unset if the lookup throws, and then the KSN
     * comparison in getKsn cannot match.
     */
    private String ipos_id;
    private EditText card;
    private EditText name;
    private EditText phone;
    private EditText mid;
    /**
     * Hidden input that holds the typed PIN digits. It is filled by KeyboardUtil and read in
     * enterPin.
     */
    private EditText Empy_EditText;
    private Button btn_submite;
    /**
     * One placeholder view per PIN digit, shown one by one by EditChangedListener as the input
     * grows.
     */
    private TextView oneEdit, twoEdit, threeEdit, fourEdit, fiveEdit, sixEdit;
    private TextView idCard;
    private TextView money;
    private TextView getInput;
    private KeyboardUtil keyboardutil;
    private ImageView close;
    private MyAnimationLansition animation;
    /**
     * The four str_ values are taken from the authentication dialog on submit and later read by
     * Carditadd on its background thread.
     */
    private String str_name;
    private String str_phone;
    private String str_mid;
    private String str_card;
    private ServiceReceiver serviceReceiver;
    private SweetAlertDialog pDialog;

    /**
     * Only stores references and creates the handler; no device work happens until openDev.
     */
    public AicPosService(ApiUiHandler uiHandler, Map<String, Object> params, Activity activity) {
        super();
        this.uiHandler = uiHandler;
        this.params = params;
        this.activity = activity;
        this.MyHandler = new Handler();
    }

    @Override
    public void openDev() {
        // Closing first releases any earlier driver and receiver, so calling openDev twice does
        // not leave two instances or two registrations.
        closeDev();
        // Parameters and ipos_id must be in place before the driver exists, because its callbacks
        // can start getKsn and searchCard, which read them.
        configuration();
        registerServiceReceiver();// 注册服务

        cswiperListenerForAC = new AiCCSwiperListener();
        // The listener passed here receives every driver event; the rest of the flow is driven
        // from AiCCSwiperListener.
        cSwiperControllerForAC = CSwiper.GetInstance(activity,
                cswiperListenerForAC);
        // This presence check only reports status. Reading the KSN is started by the
        // onDevicePlugged callback, not here.
        if (cSwiperControllerForAC.isDevicePresent()) {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备已连接"));
        } else {
            uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
        }
    }

    @Override
    public void configuration() {
        // Each key is optional, and an absent key leaves its field unchanged. Values are cast to
        // String, so a non-String value throws ClassCastException.
        if (params.containsKey("trade_no")) {
            trade_no = (String) params.get("trade_no");
        }
        if (params.containsKey("type")) {
            type = (String) params.get("type");
        }
        if (params.containsKey("price")) {
            price = (String) params.get("price");
        }
        if (params.containsKey("card_No")) {
            card_No = (String) params.get("card_No");
        }
        // The application context is stored for later use, such as building the intent in
        // Carditadd.
        context = activity.getApplicationContext();
        // A failed lookup is only printed, and ipos_id keeps its previous value.
        try {
            DataHelper dataHelper = new DataHelperImpl();
            ipos_id = dataHelper.getIpos(context).getPos_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pushPinKey() {

    }

    @Override
    public boolean isConnect() {

        // Returns false whatever the device state is.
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
        while (Ksn == null || "".equals(Ksn)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The driver is nulled by closeDev; returning here ends the wait without a comparison
            // or any message.
            if (cSwiperControllerForAC == null) {
                return;
            }
            if (cSwiperControllerForAC.isDevicePresent()) {
                // A KSN is read only when the driver is idle, so a recording state is stopped
                // first and the loop polls again after the next sleep.
                if (cSwiperControllerForAC.getCSwiperState() == CSwiperControllerState.STATE_RECORDING) {
                    cSwiperControllerForAC.stopCSwiper();
                    continue;
                }
                // If the device is absent or in any other state, nothing is read and the loop
                // simply sleeps again.
                if (cSwiperControllerForAC.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
                    Ksn = cSwiperControllerForAC.getKSN();
                }
            }
        }
        // A matching reader goes on to the card read. Any other KSN reports the mismatch and
        // finishes the activity.
        if (Ksn.equals(ipos_id)) {
            searchCard();
        } else {
            uiHandler.sendMessage(uiHandler.getTextMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
            activity.finish();
        }
    }

    @Override
    public String getTrade_No() {
        return trade_no;
    }

    /**
     * 启动刷卡准备
     */
    @Override
    public void searchCard() {
        // Runs on a new thread so that building the transaction and starting the driver call do
        // not block the caller, which may be the getKsn worker.
        new Thread() {
            @Override
            public void run() {
                LogUtils.e("searchCard");
                TransactionInfo info = new TransactionInfo();
                Date now = new Date();
                // 设置时间
                TransactionDateTime dateTime = new TransactionDateTime();
                // Date and time are formatted from the same Date object, so they describe one
                // instant; for example 14:05:09 gives the time "140509".
                dateTime.setDateTime(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
                // 设置时间
                TransationTime time = new TransationTime();
                time.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));
                // 设置货币识别代码
                TransationCurrencyCode currencyCode = new TransationCurrencyCode();
                // Fixed four-digit currency code passed to the driver.
                currencyCode.setCode("0156");
                // 设置交易流水号
                TransationNum num = new TransationNum();
                // The serial number is the last eight decimal digits of the epoch milliseconds,
                // zero-padded; for example 5000000042 % 100000000 = 42, which gives "00000042".
                num.setNum(String.format(Locale.US, "%08d", now.getTime() % 100000000L));
                // 设置交易类型
                TransationType type = new TransationType();
                type.setType("00");

                info.setDateTime(dateTime);
                info.setCurrencyCode(currencyCode);
                info.setNum(num);
                info.setTime(time);
                info.setType(type);

                String byte0 = "10101000";
                // Turns the eight-character bit string into its byte value, 0b10101000 = 168,
                // which is stored as the first of the four flag bytes below.
                int flag0 = Util.binaryStr2Byte(byte0);

                // Starts the card read with these fixed arguments; the outcome arrives in
                // onDecodeCompleted, onDecodeError, onTimeout or onError.
                cSwiperControllerForAC.statEmvSwiper((byte) 0x00, new byte[]{(byte) flag0, 0x00, 0x00, 0x00}, "123".getBytes(),
                        "100", null, 50, info);
            }
        }.start();
    }

    @Override
    public void enterPin() {
        PinSecurityImpl impl = new PinSecurityImpl();
        // The PIN is encrypted with the masked PAN and the first 16 characters of the working key
        // (the driver's randomNumber), then stored on the card info as the encrypted PIN.
        this.password = impl.desSecurity(bcInfo.getMaskedPAN(), Empy_EditText.getText().toString().trim(), bcInfo.getEncWorkingKey().substring(0, 16));
        bcInfo.setEncPin(password);
        // The reader is released once the PIN is taken; any further work uses only bcInfo and the
        // server.
        closeDev();
        // The type parameter selects the path: a match with this fixed string creates a T0 order,
        // and any other value sends animation message 11 at once. type must have been supplied in
        // params, or equals on null throws.
        if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {//T0方法
            new CreateT0V5Order(activity).execute();
        } else {
            uiHandler.sendMessage(uiHandler.getAnimMessage(11));
        }
    }

    @Override
    public void closeDev() {
        if (cSwiperControllerForAC != null) {
            cSwiperControllerForAC.deleteCSwiper();
            cSwiperControllerForAC = null;
        }
        unregisterServiceReceiver();// 注销服务
    }

    /*
     * 热插拔设备监听注册
     */
    public void registerServiceReceiver() {
        // The guard keeps the receiver from being registered twice. It hears headset plug
        // broadcasts, but only logs them; device detection goes through the driver callbacks.
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            activity.registerReceiver(serviceReceiver, intentFilter);
        }
    }

    /*
     * 热插拔设备注销广播监听
     */
    public void unregisterServiceReceiver() {
        // Clearing the field after unregistering prevents a second unregister call, which would
        // throw IllegalArgumentException.
        if (serviceReceiver != null) {
            activity.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * 刷卡驱动相关接口回调
     */
    private class AiCCSwiperListener implements CSwiperStateChangedListener {
        @Override
        public void onDevicePlugged() {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备已连接"));
            // getKsn sleeps and blocks, so it gets its own thread instead of running inside the
            // callback.
            new Thread() {
                @Override
                public void run() {
                    getKsn();
                }
            }.start();
        }

        @Override
        public void onDeviceUnplugged() {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备已断开连接"));
        }

        @Override
        public void onWaitingForDevice() {
            uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
        }

        @Override
        public void onNoDeviceDetected() {
            uiHandler.sendMessage(uiHandler.getTextMessage("未检测到刷卡设备"));
        }

        @Override
        public void onWaitingForCardSwipe() {
            uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡"));
            // Animation message 10 follows the prompt and is handled by the ApiUiHandler.
            uiHandler.sendMessage(uiHandler.getAnimMessage(10));
        }

        @Override
        public void onCardSwipeDetected() {
            uiHandler.sendMessage(uiHandler.getTextMessage("用户已刷卡"));

        }

        @Override
        public void onDecodingStart() {
            uiHandler.sendMessage(uiHandler.getTextMessage("开始解码"));
        }

        @Override
        public void onError(int err, String v) {
            uiHandler.sendMessage(uiHandler.getTextMessage("错误:" + v));
            LogUtils.e(v);
        }

        @Override
        public void onInterrupted() {

            uiHandler.sendMessage(uiHandler.getTextMessage("操作中断"));
        }

        @Override
        public void onTimeout() {

            uiHandler.sendMessage(uiHandler.getTextMessage("操作已超时"));
        }

        @Override
        public void onDecodeCompleted(String formatID, String ksn,
                                      String encTracks, int track1Length, int track2Length,
                                      int track3Length, String randomNumber, String maskedPAN, String pan,
                                      String expiryDate, String cardHolderName, String mac,
                                      int cardType, byte[] cardSeriNo, byte[] ic55Data) {
            uiHandler.sendMessage(uiHandler.getTextMessage("正在读取卡数据"));
            // A fresh BankCardInfo is built for each decode, replacing any earlier card.
            bcInfo = new BankCardInfo();
            bcInfo.setMaskedPAN(maskedPAN);
            bcInfo.setKsn(ksn);
            bcInfo.setEncWorkingKey(randomNumber);
            bcInfo.setEncTrack2(encTracks);
            // Card types 0 and 2 share the first branch, and type 1 takes the second; for any
            // other type, track 3 and the length fields stay unset. Track3Length joins both
            // lengths with '@', for example 37 and 0 give "37@0".
            if (cardType == 0 || cardType == 2) {
                bcInfo.setEncTrack3("0");
                bcInfo.setTrack2Length("1021");
                bcInfo.setTrack3Length(track2Length + "@" + track3Length);
            } else if (cardType == 1) {
                String iC55 = "";
                if (ic55Data != null) {
                    iC55 = Util.BinToHex(ic55Data, 0, ic55Data.length);
                    // The IC data hex is capped at 290 characters, that is 145 bytes; shorter data
                    // is kept whole.
                    if (iC55.length() > 290) {
                        iC55 = iC55.substring(0, 290);
                    }
                }
                String cardSerial = "";
                if (cardSeriNo != null) {
                    cardSerial = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
                }
                // Builds "icData@expiry prefix@last serial digit". For example, ic hex "9F26",
                // expiry "1234..." and serial bytes {0x01} ("01") give "9F26@1234@1". expiryDate
                // must be at least four characters long.
                bcInfo.setEncTrack3(iC55 + "@" + expiryDate.substring(0, 4) + "@" + (cardSerial.length() > 0 ? cardSerial.substring(cardSerial.length() - 1, cardSerial.length()) : ""));
                bcInfo.setTrack2Length("1051");
                bcInfo.setTrack3Length(track2Length + "@" + track3Length);
            }
            // Password touches views, so it is posted to the handler instead of running on the
            // driver's callback thread.
            MyHandler.post(new Runnable() {
                @Override
                public void run() {
                    Password();
                }
            });
        }

        @Override
        public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
            uiHandler.sendMessage(uiHandler.getTextMessage("IC卡数据返回"));
        }

        @Override
        public void EmvOperationWaitiing() {
            uiHandler.sendMessage(uiHandler.getTextMessage("IC卡已插入，正在读取，请勿拔出"));
        }

        @Override
        public void onDecodeError(DecodeResult decodeResult) {
            // Every decode error except a failed swipe stops the driver; after a failed swipe the
            // driver is left as it was.
            if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
                cSwiperControllerForAC.stopCSwiper();
            }
            // Only these four results get a message; any other result stops the driver silently.
            if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
                uiHandler.sendMessage(uiHandler.getTextMessage("刷卡失败"));
            } else if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
                uiHandler.sendMessage(uiHandler.getTextMessage("校验和错误"));
            } else if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
                uiHandler.sendMessage(uiHandler.getTextMessage("未知错误"));
            } else if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
                uiHandler.sendMessage(uiHandler.getTextMessage("通讯错误"));
            }

        }

    }


    /*
     * 服务接受类
     */
    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast extras carry "state" (0 unplugged, 1 plugged) and "microphone" (1 when
            // present); the receiver only logs them.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getExtras().getInt("state");
                int hasMic = intent.getExtras().getInt("microphone");
                if (state == 0) {
                    LogUtils.e("未检测到耳机插入");
                } else if (state == 1) {
                    if (hasMic == 1) {
                        LogUtils.e("带麦克风的耳机插入");
                    } else {
                        LogUtils.e("无麦克风的耳机插入");
                    }
                }
            }
        }
    }

    /**
     * 读卡完成后的操作，输入密码
     */
    private void Password() {
        // Runs on MyHandler after a decode. It reveals the PIN panel and shows the masked card
        // number and the price.
        uiHandler.sendMessage(uiHandler.getTextMessage("请输入密码"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(3));
        FrameLayout passwordView = (FrameLayout) activity.findViewById(R.id.passwordView);
        passwordView.setVisibility(View.VISIBLE);//将控件显示出来
        // Slides the panel from one full parent height below into place over 100 ms.
        TranslateAnimation myAnimation_Translate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        myAnimation_Translate.setDuration(100);
        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator));
        passwordView.startAnimation(myAnimation_Translate);
        oneEdit = (TextView) activity.findViewById(R.id.oneEdit);
        twoEdit = (TextView) activity.findViewById(R.id.twoEdit);
        threeEdit = (TextView) activity.findViewById(R.id.threeEdit);
        fourEdit = (TextView) activity.findViewById(R.id.fourEdit);
        fiveEdit = (TextView) activity.findViewById(R.id.fiveEdit);
        sixEdit = (TextView) activity.findViewById(R.id.sixEdit);
        btn_submite = (Button) activity.findViewById(R.id.btn_submite);
        idCard = (TextView) activity.findViewById(R.id.idCard);
        money = (TextView) activity.findViewById(R.id.money);
        close = (ImageView) activity.findViewById(R.id.close);
        idCard.setText(bcInfo.getMaskedPAN());
        money.setText(price);

        getInput = (TextView) activity.findViewById(R.id.getInput);
        // keyboardutil is assigned further down in this method, before this method returns and
        // before any tap can reach the listener.
        getInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                keyboardutil.KeyBoard();
            }
        });

        MyKeyboardView keyboard_view = (MyKeyboardView) activity.findViewById(R.id.keyboard_view);
        Empy_EditText = (EditText) activity.findViewById(R.id.Empy_EditText);
        // The keyboard is bound to the hidden EditText, so typed digits land there and trigger the
        // watcher attached below.
        keyboardutil = new KeyboardUtil(activity, activity, Empy_EditText, keyboard_view);
        animation = new MyAnimationLansition(keyboard_view, true);
        keyboard_view.startAnimation(AnimUtil.downtoup(activity, animation));
        Empy_EditText.addTextChangedListener(new EditChangedListener());
        btn_submite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Submitting runs enterPin on the UI thread.
                enterPin();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing releases the reader and receiver before the activity finishes.
                closeDev();
                activity.finish();
            }
        });
    }


    private void showTip2() {
        // Reached from CreateT0V5Order on code 811. Submitting authentication opens a custom form;
        // declining offers a switch to the recharge page or cancelling the trade.
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("\n您的银行卡需进行银联认证才可使用\n")
                .setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.unionpay, null);
                        final Dialog mdialog = new AlertDialog.Builder(activity).create();
                        mdialog.show();
                        mdialog.setCanceledOnTouchOutside(false);
                        mdialog.getWindow().setContentView(layout);
                        // Clearing these flags lets the EditTexts in the custom content view take
                        // focus and the input method; by default an AlertDialog blocks that.
                        mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        mdialog.getWindow().setSoftInputMode(4);

                        card = (EditText) mdialog.findViewById(R.id.card);
                        // The card field is filled with the masked PAN from the current read.
                        card.setText(bcInfo.getMaskedPAN());
                        name = (EditText) mdialog.findViewById(R.id.name);
                        phone = (EditText) mdialog.findViewById(R.id.phone);
                        mid = (EditText) mdialog.findViewById(R.id.mid);
                        Button positiveButton = (Button) mdialog.findViewById(R.id.positiveButton);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                str_name = name.getText().toString().trim();
                                str_phone = phone.getText().toString().trim();
                                str_mid = mid.getText().toString().trim();
                                Log.e("姓名", str_name);
                                // Checks run in the order name, ID number, phone. The first
                                // failure shows a toast and leaves the form open; only when all
                                // three pass is the request sent and the form closed.
                                if (!ClassPathResource.isCN(str_name)) {
                                    ViewInject.toast("姓名格式不正确");

                                } else if (!ClassPathResource.isIdNO(str_mid)) {
                                    ViewInject.toast("身份证号码格式不正确");

                                } else if (!ClassPathResource.isMobileNO(str_phone)) {
                                    ViewInject.toast("手机号码格式不正确");
                                } else {
                                    new Carditadd(activity).execute();
                                    mdialog.cancel();
                                }
                            }
                        });

                        ImageView exit = (ImageView) mdialog.findViewById(R.id.exit);
                        // Closing the form cancels it and offers the same recharge-or-cancel
                        // choice as declining.
                        exit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                mdialog.cancel();
                                new AlertDialog.Builder(activity).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intt = new Intent();
                                                ClassTogo.togo(AccountRechargeActivity.class, intt, activity);
                                                activity.finish();
                                            }
                                        }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }).show();
                            }
                        });
                    }
                }).setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Going to recharge and cancelling both finish this activity.
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intt = new Intent();
                                ClassTogo.togo(AccountRechargeActivity.class, intt, activity);
                                activity.finish();
                            }
                        }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
            }
        }).show();


    }

    private class Carditadd extends OkHttpLoading<Void, String> {

        public Carditadd(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                // The URL parameter string is posted without its first character. Any failure is
                // only printed, and the result stays null.
                String urldo = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?",
                        api.BankCreditcard(str_mid, str_name, bcInfo.getMaskedPAN(), "", "",
                                "", "", str_phone, bcInfo.getKsn()).getUrlParams().toString().substring(1));
                res = urldo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {

            // Code 0 goes on to create the T0 order; any other code hands the entered data to
            // BankCardImgActivity with request code 22.
            JSONObject json = new JSONObject(result);
            com.brineren.beans.Result re = JSONFunctions.GetBaseResult(json, "memberprod.creditcard.auth");
            if (re != null) {
                if (re.getCode() == 0) {//银行卡银联认证成功后，则跳转到创建T0交易接口
                    new CreateT0V5Order(activity).execute();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("str_mid", str_mid);
                    bundle.putString("str_name", str_name);
                    bundle.putString("str_cardno", bcInfo.getMaskedPAN());
                    bundle.putString("str_phone", str_phone);
                    bundle.putString("ksn", bcInfo.getKsn());
                    // The "2" type value is passed through to the next activity as given.
                    bundle.putString("type", "2");
                    intent.putExtras(bundle);
                    intent.setClass(context,
                            BankCardImgActivity.class);
                    activity.startActivityForResult(intent, 22);
                }
            } else {
                // A null parsed result shows an error dialog that must be confirmed, since it
                // cannot be cancelled.
                pDialog = new SweetAlertDialog(activity,
                        SweetAlertDialog.ERROR_TYPE).setTitleText("认证失败")
                        .setContentText("服务器异常").setConfirmText("知道了");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }
    }

    /**
     * T0产生订单
     */
    class CreateT0V5Order extends OkHttpLoading<Void, String> {
        public CreateT0V5Order(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            DataHelper dataHelper = new DataHelperImpl();
            HttpApi api = new HttpApiImpl();
            HttpParams httpParams = new HttpParams();
            String un = null;
            try {
                User user = dataHelper.getUser(activity);
                // "10023" is a fixed argument; the member id is converted to a string and passed
                // twice.
                String urldo = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?",
                        api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023", user.getCard().getCardholder(), user.getCard().getCardNumber(), bcInfo.getMaskedPAN(), user.getMemberId() + "",
                                user.getMemberId() + "", user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString().substring(1));
                // Any failure is only printed, and the task returns null.
                un = urldo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return un;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            JSONObject json = new JSONObject(result);
            // The reply is parsed under a fixed response key. A null result or code -1 shows the
            // connection error dialog.
            Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(json, "memberprod.withdraw.t0.v2.create.order");
            if (ret != null) {
                if (ret.code != -1) {
                    if (ret.isSuccess()) {
                        // The server's trade number replaces the one read from params and is what
                        // getTrade_No returns from then on.
                        trade_no = ret.getTrade_no();
                        uiHandler.sendMessage(uiHandler.getAnimMessage(11));

                    } else {
                        // Code 811 opens the authentication prompt; any other failure shows the
                        // server's own message.
                        if (ret.getCode() == 811) {//弹出银联认证框
                            showTip2();
                        } else {

                            pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("提示")
                                    .setContentText(ret.getMsg())
                                    .setConfirmText("确定");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }
                    }
                } else {
                    pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("提示")
                            .setContentText("服务器连接异常")
                            .setConfirmText("确定");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            } else {
                pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("提示")
                        .setContentText("服务器连接异常")
                        .setConfirmText("确定");
                pDialog.setCancelable(false);
                pDialog.show();
            }

        }
    }

    /**
     * Keeps the six digit views in step with the hidden input's length and enables submit only
     * when exactly six digits are present.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * Maximum PIN length; longer input is trimmed in afterTextChanged.
         */
        private final int charMaxNum = 6;

        EditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The sequence stored here is what afterTextChanged measures to decide how many digit
            // views to show.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any trimming, because it marks where the extra
            // character is removed.
            editStart = Empy_EditText.getSelectionStart();
            editEnd = Empy_EditText.getSelectionEnd();
            // The length picks one of seven cases. For example, length 3 shows the first three
            // views and keeps submit grey and disabled; only length 6 shows all six and enables
            // it.
            int Eselect = temp.length();
            if (Eselect == 0) {
                oneEdit.setVisibility(View.GONE);
                twoEdit.setVisibility(View.GONE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 1) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.GONE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 2) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 3) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 4) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 5) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.VISIBLE);
                sixEdit.setVisibility(View.GONE);
                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (Eselect == 6) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.VISIBLE);
                sixEdit.setVisibility(View.VISIBLE);
                btn_submite.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
                btn_submite.setEnabled(true);
            }
            // Past six characters, the character just before the cursor is deleted and the text is
            // written back, which fires this watcher again on the shortened text.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                Empy_EditText.setText(s);
                Empy_EditText.setSelection(tempSelection);
            }
        }
    }


}
