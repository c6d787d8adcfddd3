/*
 * Runs one card read on a P27 Bluetooth reader. openDev loads the trade settings and starts a
 * scan; the listener connects to the device whose name equals the bound pos id, and searchCard
 * then starts the swipe. The card map becomes a BankCardInfo through cardInfo, and the overridable
 * onCardRead collects the PIN on an on-screen six-digit keypad, which enterPin encrypts. cardDone
 * closes the reader and either signals completion through uiHandler or, for the T0 type, first
 * posts an order. A code 811 reply leads through showTip2 to a card authentication request and
 * then back to ordering.
 */
package com.brineren.Ipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.KeyboardUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.widget.MyKeyboardView;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 东联P27蓝牙卡头：搜索并连接绑定的设备（设备名"L00..."），刷卡/插卡后在手机键盘上输入密码
 */
public class DongLianService extends Api {

    /** 闪电付（T0）交易类型：刷卡后才创建订单 */
    public static final String T0_TYPE = "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf";

    protected ApiUiHandler uiHandler;
    protected Map<String, Object> params;
    protected Activity activity;
    protected Context context;
    protected CDCSwiperController controller;
    protected BankCardInfo bcInfo;
    /**
     * Taken from params, then replaced by the returned order number when a T0 order succeeds.
     */
    protected String trade_no;
    protected String type;
    protected String price;
    /**
     * Name of the bound device read from DataHelper. It picks the device during scanning and is
     * also stored as the card's KSN.
     */
    protected String ipos_id;
    /**
     * Set once the bound device appears in a scan refresh. It blocks further connect attempts and
     * tells onDeviceScanStopped whether to report failure; openDev resets it.
     */
    private boolean found;
    /**
     * Hidden field the custom keyboard types into; Password assigns it and enterPin reads it.
     */
    private EditText Empy_EditText;
    private KeyboardUtil keyboardutil;
    private SweetAlertDialog pDialog;
    /**
     * Cardholder details from the authentication form, read by Carditadd when it builds its
     * request.
     */
    private String str_name, str_phone, str_mid;

    public DongLianService(ApiUiHandler uiHandler, Map<String, Object> params, Activity activity) {
        this.uiHandler = uiHandler;
        this.params = params;
        this.activity = activity;
    }

    /** 设备蓝牙名前缀 */
    protected String namePrefix() {
        // Given to the scan as its name filter; subclasses return their own prefix.
        return "L00";
    }

    @Override
    public void openDev() {
        // Any previous controller is released first, so calling openDev again starts fresh.
        // configuration must run before the controller is built, because it sets context and
        // ipos_id.
        closeDev();
        configuration();
        found = false;
        controller = new CDCSwiperController(context, new DongLianListener());
        uiHandler.sendMessage(uiHandler.getTextMessage("正在搜索蓝牙设备..."));
        // The prefix is only the scan filter; the device to connect is still chosen by the exact
        // name check in onDeviceListRefresh.
        controller.startScan(new String[]{namePrefix()}, 60);
    }

    @Override
    public void configuration() {
        // Keys missing from params leave the earlier field values in place. Values are cast to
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
        context = activity.getApplicationContext();
        // A failed lookup is only logged and leaves ipos_id null; name.equals(null) is false, so
        // no scanned device then matches.
        try {
            DataHelper dataHelper = new DataHelperImpl();
            ipos_id = dataHelper.getIpos(context).getPos_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectDev() {
    }

    @Override
    public boolean isConnect() {
        return controller != null && controller.isConnected();
    }

    @Override
    public void getKsn() {
        if (isConnect()) {
            controller.getDeviceInfo();
        }
    }

    /** 连接成功后等待刷卡或插卡 */
    @Override
    public void searchCard() {
        uiHandler.sendMessage(uiHandler.getTextMessage("蓝牙连接成功，请刷卡或插卡"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(10));
        // The price is sent to the reader with the swipe request. controller must be non-null
        // here, which onDeviceConnected checks before calling.
        controller.startSwiper(price, 60);
    }

    @Override
    public String getTrade_No() {
        return trade_no;
    }

    @Override
    public BankCardInfo getBankCardInfo() {
        return bcInfo;
    }

    @Override
    public void pushPinKey() {
    }

    @Override
    public void nofitySystemSetting() {
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 手机键盘输入的密码加密后完成读卡 */
    @Override
    public void enterPin() {
        // Requires that Password has run and that bcInfo holds a working key of at least 16
        // characters. The typed PIN is encrypted against the masked PAN with only the first 16
        // characters of that key, so a 32-character key contributes its first half.
        PinSecurityImpl impl = new PinSecurityImpl();
        bcInfo.setEncPin(impl.desSecurity(bcInfo.getMaskedPAN(), Empy_EditText.getText().toString().trim(),
                bcInfo.getEncWorkingKey().substring(0, 16)));
        cardDone();
    }

    @Override
    public void closeDev() {
        // The controller is reset and its scan stopped before it is disconnected, then the field
        // is nulled; listener callbacks that use controller check it for null.
        if (controller != null) {
            controller.resetSwiperController();
            controller.stopScan();
            controller.disconnectDevice();
            controller = null;
        }
    }

    /** 卡信息与密码齐全：T0交易先下单，否则通知界面 */
    protected void cardDone() {
        // The reader is released before any network step. For T0 trades the completion message
        // (anim 11) is sent only after the order succeeds.
        closeDev();
        if (T0_TYPE.equals(type)) {
            new CreateT0V5Order(activity).execute();
        } else {
            uiHandler.sendMessage(uiHandler.getAnimMessage(11));
        }
    }

    /** 读卡完成：P27没有键盘，在手机上输入密码 */
    protected void onCardRead() {
        // DonglianP84Service overrides this to read the PIN on the device instead.
        Password();
    }

    /** 设备返回的密码块（P84） */
    protected void onPinBlock(String pinBlock) {
    }

    /**
     * 刷卡器返回的卡信息（键名见东联 SDK 的 onReturnCardInfo）；IC卡的磁道3为 55域数据@有效期@卡序号。
     * P27SDKActivity、sdk.un.DongLianSwipeService 也用它。
     */
    public static BankCardInfo cardInfo(Map<String, String> card, String ksn) {
        BankCardInfo info = new BankCardInfo();
        info.setKsn(ksn);
        info.setMaskedPAN(card.get("maskedPAN"));
        info.setExpiryDate(card.get("expiryDate"));
        info.setEncTrack2(card.get("track2"));
        info.setEncWorkingKey(card.get("randomNumber"));
        // Track 3 length is always "0". For IC cards, track 3 carries the IC data string built
        // below.
        info.setTrack3Length("0");
        // Only cardType "1" is treated as an IC card; any other value, including null, takes the
        // magnetic-stripe branch.
        if ("1".equals(card.get("cardType"))) {
            String seq = card.get("cardSeqNum") == null ? "" : card.get("cardSeqNum");
            // Only the last character of the sequence number is kept, so "001" becomes "1"; a
            // missing value gives an empty string.
            seq = seq.length() > 0 ? seq.substring(seq.length() - 1) : seq;
            String expiry = card.get("expiryDate") == null ? "" : card.get("expiryDate");
            info.setIcdata(card.get("icData"));
            info.setCardSeqNo(seq);
            // Expiry is cut to its first four characters. With icData "ABCD", expiry "123456" and
            // seq "1", the result is "ABCD@1234@1".
            info.setEncTrack3(card.get("icData") + "@" + (expiry.length() > 4 ? expiry.substring(0, 4) : expiry) + "@" + seq);
            // Track 2 length is a fixed marker chosen by card kind: 1051 in the IC branch and 1021
            // otherwise.
            info.setTrack2Length("1051");
        } else {
            info.setEncTrack3("0");
            info.setTrack2Length("1021");
        }
        return info;
    }

    /**
     * 蓝牙卡头回调（在主线程）
     */
    private class DongLianListener implements DCSwiperControllerListener {

        @Override
        public void onDeviceScanning() {
        }

        @Override
        public void onDeviceScanStopped() {
            // Failure is reported only when no device named ipos_id was seen during the scan.
            if (!found) {
                uiHandler.sendMessage(uiHandler.getTextMessage("未搜索到绑定的蓝牙设备"));
                uiHandler.sendMessage(uiHandler.getAnimMessage(5));
            }
        }

        @Override
        public void onDeviceListRefresh(List<DcBleDevice> devices) {
            for (DcBleDevice device : devices) {
                String name = device.getDeviceName();
                // found makes the connect happen once, even if the device shows up in later
                // refreshes or twice in one list.
                if (!found && controller != null && name != null && name.equals(ipos_id)) {
                    found = true;
                    uiHandler.sendMessage(uiHandler.getTextMessage("正在连接设备..."));
                    controller.connectDevice(device.getAddress(), 30);
                }
            }
        }

        @Override
        public void onDeviceConnected() {
            if (controller != null) {
                // The null check skips the swipe when closeDev ran before the connection
                // completed.
                searchCard();
            }
        }

        @Override
        public void onDeviceConnectedFailed() {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备连接失败"));
        }

        @Override
        public void onDeviceDisconnected() {
            LogUtils.e("onDeviceDisconnected");
        }

        @Override
        public void onWaitingForDevice() {
            uiHandler.sendMessage(uiHandler.getTextMessage("请打开蓝牙设备"));
        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
            LogUtils.e("ksn=" + deviceInfo.get("ksn"));
        }

        @Override
        public void onWaitingForCardSwipe() {
            uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡"));
        }

        @Override
        public void onDetectedCard() {
            uiHandler.sendMessage(uiHandler.getTextMessage("正在读取卡数据"));
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
            // The bound device name doubles as the KSN stored on the card info.
            bcInfo = cardInfo(cardInfo, ipos_id);
            onCardRead();
        }

        @Override
        public void onTimeout() {
            uiHandler.sendMessage(uiHandler.getTextMessage("操作超时"));
            // Sends the same anim code 5 that is sent when the scan finds nothing.
            uiHandler.sendMessage(uiHandler.getAnimMessage(5));
        }

        @Override
        public void onError(int errorState) {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备错误:" + errorState));
        }

        @Override
        public void onNeedInsertICCard() {
            uiHandler.sendMessage(uiHandler.getTextMessage("此卡为IC卡，请插卡"));
        }

        @Override
        public void onReturnPinBlock(String pinBlock) {
            // Only the P84 subclass asks for a PIN block; the base onPinBlock ignores it.
            onPinBlock(pinBlock);
        }

        @Override
        public void onPressCancleKey() {
            uiHandler.sendMessage(uiHandler.getTextMessage("交易已取消"));
        }

        @Override
        public void onReturnMoney(String money) {
        }
    }

    /**
     * 读卡完成后的操作，输入密码
     */
    private void Password() {
        uiHandler.sendMessage(uiHandler.getTextMessage("请输入密码"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(3));
        // The activity's layout must contain passwordView, the six dot views, the keyboard, the
        // submit and close buttons, and getInput; a missing id makes findViewById return null and
        // the calls below throw.
        activity.findViewById(R.id.passwordView).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.idCard)).setText(bcInfo.getMaskedPAN());
        ((TextView) activity.findViewById(R.id.money)).setText(price);
        // The six dot views fix the PIN length at exactly six characters.
        int[] ids = {R.id.oneEdit, R.id.twoEdit, R.id.threeEdit, R.id.fourEdit, R.id.fiveEdit, R.id.sixEdit};
        final TextView[] dots = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            dots[i] = (TextView) activity.findViewById(ids[i]);
        }
        final Button btn_submite = (Button) activity.findViewById(R.id.btn_submite);
        MyKeyboardView keyboard_view = (MyKeyboardView) activity.findViewById(R.id.keyboard_view);
        Empy_EditText = (EditText) activity.findViewById(R.id.Empy_EditText);
        keyboardutil = new KeyboardUtil(activity, activity, Empy_EditText, keyboard_view);
        activity.findViewById(R.id.getInput).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                keyboardutil.KeyBoard();
            }
        });
        Empy_EditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Input beyond six characters is cut back. The delete fires this watcher again,
                // and that call updates the dots for the trimmed text.
                if (s.length() > dots.length) {
                    s.delete(dots.length, s.length());
                    return;
                }
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setVisibility(i < s.length() ? View.VISIBLE : View.GONE);
                }
                // Submit is enabled only at exactly six characters; at five it stays grey and
                // disabled.
                boolean full = s.length() == dots.length;
                btn_submite.setBackgroundResource(full ? R.drawable.btn_c_a2_to_c_a3 : R.drawable.ground_button_gay);
                btn_submite.setEnabled(full);
            }
        });
        btn_submite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                enterPin();
            }
        });
        activity.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Close releases the reader and ends the activity without sending a result to the
                // UI.
                closeDev();
                activity.finish();
            }
        });
    }

    private void dialog(String msg) {
        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("提示")
                .setContentText(msg).setConfirmText("确定");
        // setCancelable(false) keeps back presses from dismissing the error dialog.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /** 银联认证表单里填好的持卡人信息 */
    public interface UnionPayAuth {
        /**
         * Called only after all three fields pass their format checks; the second argument is the
         * ID number.
         */
        void submit(String name, String mid, String phone);
    }

    /**
     * 银联认证提示（订单返回811）：提交认证时填写姓名、身份证号、手机号，格式正确后交给 auth；
     * 暂不认证则可去账户充值或取消交易。P27SDKActivity 也用它。
     */
    public static void showTip2(final Activity activity, final String maskedPAN, final UnionPayAuth auth) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("\n您的银行卡需进行银联认证才可使用\n")
                .setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.unionpay, null);
                        final Dialog mdialog = new AlertDialog.Builder(activity).create();
                        mdialog.show();
                        mdialog.setCanceledOnTouchOutside(false);
                        mdialog.getWindow().setContentView(layout);
                        // Clearing these flags lets the EditTexts in the custom layout take focus
                        // and bring up the soft keyboard.
                        mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        // 自动打开输入键盘
                        mdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        ((EditText) mdialog.findViewById(R.id.card)).setText(maskedPAN);
                        final EditText name = (EditText) mdialog.findViewById(R.id.name);
                        final EditText phone = (EditText) mdialog.findViewById(R.id.phone);
                        final EditText mid = (EditText) mdialog.findViewById(R.id.mid);
                        mdialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                String str_name = name.getText().toString().trim();
                                String str_phone = phone.getText().toString().trim();
                                String str_mid = mid.getText().toString().trim();
                                // Checks run in order: name, ID number, phone. The first failure
                                // shows its toast and keeps the form open.
                                if (!ClassPathResource.isCN(str_name)) {
                                    ViewInject.toast("姓名格式不正确");
                                } else if (!ClassPathResource.isIdNO(str_mid)) {
                                    ViewInject.toast("身份证号码格式不正确");
                                } else if (!ClassPathResource.isMobileNO(str_phone)) {
                                    ViewInject.toast("手机号码格式不正确");
                                } else {
                                    // The arguments go in the order name, ID number, phone,
                                    // matching UnionPayAuth.submit(name, mid, phone).
                                    auth.submit(str_name, str_mid, str_phone);
                                    mdialog.cancel();
                                }
                            }
                        });
                        // The exit button abandons the form and leads to the same
                        // recharge-or-cancel choice as the decline button.
                        mdialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                mdialog.cancel();
                                toRecharge(activity);
                            }
                        });
                    }
                }).setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        toRecharge(activity);
                    }
                }).show();
    }

    private static void toRecharge(final Activity activity) {
        // Both choices finish the calling activity; the recharge choice opens
        // AccountRechargeActivity first.
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面")
                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClassTogo.togo(AccountRechargeActivity.class, new Intent(), activity);
                        activity.finish();
                    }
                }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /** 银联认证 */
    private class Carditadd extends OkHttpLoading<Void, String> {

        public Carditadd(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            try {
                // Posts the authentication request built from the form fields and the swiped card.
                // substring(1) drops the first character of the parameter string. Exceptions are
                // only logged, and the method then returns null.
                return OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
                        api.BankCreditcard(str_mid, str_name, bcInfo.getMaskedPAN(), "", "", "", "", str_phone,
                                bcInfo.getKsn()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            com.brineren.beans.Result re = JSONFunctions.GetBaseResult(new JSONObject(result), "memberprod.creditcard.auth");
            if (re == null) {
                dialog("服务器异常");
            } else if (re.getCode() == 0) {
                new CreateT0V5Order(activity).execute();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("str_mid", str_mid);
                bundle.putString("str_name", str_name);
                bundle.putString("str_cardno", bcInfo.getMaskedPAN());
                bundle.putString("str_phone", str_phone);
                bundle.putString("ksn", bcInfo.getKsn());
                bundle.putString("type", "2");
                Intent intent = new Intent(context, BankCardImgActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 22);
            }
        }
    }

    /**
     * T0产生订单
     */
    private class CreateT0V5Order extends OkHttpLoading<Void, String> {

        public CreateT0V5Order(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            DataHelper dataHelper = new DataHelperImpl();
            HttpApi api = new HttpApiImpl();
            try {
                User user = dataHelper.getUser(activity);
                // The order combines price and the masked PAN of the swiped card with the saved
                // user's settlement card and terminal fields; memberId is passed twice as text.
                return OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
                        api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023", user.getCard().getCardholder(),
                                user.getCard().getCardNumber(), bcInfo.getMaskedPAN(), user.getMemberId() + "",
                                user.getMemberId() + "", user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(new JSONObject(result), "memberprod.withdraw.t0.v2.create.order");
            // Null or code -1 counts as a connection failure. On success the returned order number
            // is stored before anim code 11 signals completion, the same code cardDone sends for
            // other trades.
            if (ret == null || ret.code == -1) {
                dialog("服务器连接异常");
            } else if (ret.isSuccess()) {
                trade_no = ret.getTrade_no();
                uiHandler.sendMessage(uiHandler.getAnimMessage(11));
            } else if (ret.getCode() == 811) {
                showTip2(activity, bcInfo.getMaskedPAN(), new UnionPayAuth() {
                    public void submit(String name, String mid, String phone) {
                        str_name = name;
                        str_mid = mid;
                        str_phone = phone;
                        new Carditadd(activity).execute();
                    }
                });
            } else {
                dialog(ret.getMsg());
            }
        }
    }
}
