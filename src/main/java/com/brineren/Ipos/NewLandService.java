/*
 * Runs one card payment through a card reader attached by the headset jack. A headset-plug
 * receiver starts the reader controller and launches a worker thread. That thread connects, checks
 * the reader's serial against the locally stored terminal id, and waits for a swipe or a chip
 * insert. A swipe fills the card data directly; a chip card goes through the EMV callbacks, which
 * fill it from the online-request data. Either path then posts a six-digit PIN pad to the main
 * thread, whose submit button encrypts the PIN, releases the reader, and either creates a
 * withdrawal order over HTTP or signals the UI handler. The card data, price, reader serial and
 * trade number are shared across threads, callbacks and dialogs, so the order of these steps
 * matters.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Ipos.utils.DeviceController;
import com.brineren.Ipos.utils.DeviceControllerImpl;
import com.brineren.Ipos.utils.PinSecurityImpl;
import com.brineren.Ipos.utils.TransferListener;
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
import com.brineren.utils.StaticPath;
import com.brineren.widget.MyKeyboardView;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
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
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Each instance serves one transaction. Construct it, call openDev to read the parameters and
 * begin listening for the reader, and call closeDev to release the controller and the receiver;
 * several contract methods are left empty here.
 */
public class NewLandService extends Api {

    /**
     * Non-null exactly while the receiver is registered; register and unregister both test it, so
     * a repeated call of either does nothing.
     */
    private ServiceReceiver serviceReceiver;

    /**
     * Comes from a shared getInstance, so destroy and reset act on the same controller object that
     * any other holder of it sees.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();

    private Activity activity;

    /**
     * Stays null until a card is read; set by swiperCard for a swipe or by onRequestOnline for a
     * chip, and then read by the PIN pad, enterPin, the authentication dialog and both HTTP tasks.
     */
    private BankCardInfo bcInfo;

    /**
     * Optional keys trade_no, type, price and card_No are copied out by configuration; a missing
     * key leaves the matching field unchanged.
     */
    private Map<String, Object> params;

    /**
     * Receives every status text and the animation codes 3, 10 and 11, often from worker threads
     * rather than the main thread.
     */
    private ApiUiHandler uiHandler;

    private String type;

    private Context context;

    /**
     * Created with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper; Password is posted here so it runs on that thread and may touch views.
     */
    private Handler MyHandler;

    /**
     * Hidden field fed by the custom keyboard; its trimmed text is the clear PIN that enterPin
     * encrypts.
     */
    private EditText Empy_EditText;

    /**
     * Holds the most recent error dialog so that openDev can dismiss it if it is still showing.
     */
    private SweetAlertDialog pDialog;

    private EditText card;
    private EditText name;
    private EditText phone;
    private EditText mid;

    /**
     * Filled from the authentication dialog on the main thread and read later by Carditadd's
     * background request and its result bundle.
     */
    private String str_mid;
    private String str_phone;
    private String str_name;
    private String srt_card;

    private TextView idCard;
    private TextView money;
    private TextView getInput;

    private KeyboardUtil keyboardutil;
    private MyAnimationLansition animation;
    /**
     * Amount string from params; shown on the PIN pad, passed to new BigDecimal for a chip read,
     * so it must parse as a decimal, and sent with the order request.
     */
    private String price;
    private String password;
    private String card_No;
    /**
     * First 14 characters of the reader's CSN; it must equal ipos_id before a card is read, and it
     * is copied into every BankCardInfo built here.
     */
    private String ksn;
    /**
     * Read from the local database in configuration; if that read throws, it stays null,
     * ksn.equals(null) is false, and every reader is rejected as not matching.
     */
    private String ipos_id;
    /**
     * Starts as the trade_no parameter and is replaced by the number a successful order creation
     * returns.
     */
    private String trade_no;
    private TextView fiveEdit;
    private TextView sixEdit;
    private Button btn_submite;

    private TextView oneEdit;
    private TextView twoEdit;
    private TextView threeEdit;
    private TextView fourEdit;
    private ImageView close;

    /**
     * Both close outcomes show the insert-device prompt; a failed close also calls
     * operation_stay(0), which starts a fresh read unless processing is set.
     */
    private DeviceEventListener<ConnectionCloseEvent> connCloseListener = new DeviceEventListener<ConnectionCloseEvent>() {

        @Override
        public Handler getUIHandler() {
            return null;
        }

        @Override
        public void onEvent(ConnectionCloseEvent event, Handler handler) {
            if (event.isSuccess()) {
                uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
            }
            if (event.isFailed()) {
                operation_stay(0);
                uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
            }
        }

    };

    /**
     * Gates operation_stay. While it is true, codes 0 and 1 reset the reader instead of starting a
     * read; code 3 clears it once the reset attempt ends.
     */
    private boolean processing = false;

    /**
     * Only stores references; nothing is read from params until configuration runs.
     */
    public NewLandService(ApiUiHandler uiHandler, Map<String, Object> params, Activity activity) {
        this.uiHandler = uiHandler;
        this.params = params;
        this.activity = activity;
        this.MyHandler = new Handler();
    }

    /**
     * Configuration runs before the receiver is registered, so price and ipos_id are in place
     * before any plug event can start a read.
     */
    @Override
    public void openDev() {
        if (null != pDialog && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        configuration();
        // The headset-plug broadcast is sticky, so registering delivers the current jack state at
        // once, and a reader that is already plugged in starts the flow without being replugged.
        registerServiceReceiver();
    }

    @Override
    public void configuration() {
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

        // The application context kept here is used later as the source context for the intent in
        // Carditadd.
        context = activity.getApplicationContext();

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
        return false;
    }

    @Override
    public void connectDev() {

    }

    // 获取bankcardinfo对象
    @Override
    public BankCardInfo getBankCardInfo() {
        // Returns null until a swipe or an EMV online request has built the card data.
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
        // Returns the parameter value, or the number from the latest successful CreateT0V5Order.
        return trade_no;
    }

    @Override
    public void searchCard() {

    }

    // 确定密码
    @Override
    public void enterPin() {
        // 对密码加密
        PinSecurityImpl impl = new PinSecurityImpl();
        // The working key is the first 16 hex characters of the reader's track data, the same
        // split that swiperCard and onRequestOnline use; the masked PAN and the clear PIN go in
        // with it.
        password = impl.desSecurity(bcInfo.getMaskedPAN(), Empy_EditText.getText().toString().trim(), bcInfo.getEncWorkingKey().substring(0, 16));
        bcInfo.setEncPin(password);

        // The reader and the receiver are released before the network step, so a later plug event
        // cannot start another read during order creation.
        closeDev();
        // When type matches this fixed marker, animation 11 is sent only after the order is
        // created successfully; for any other type it is sent at once.
        if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
            new CreateT0V5Order(activity).execute();
        } else {
            uiHandler.sendMessage(uiHandler.getAnimMessage(11));
        }

    }

    // 设备关闭
    @Override
    public void closeDev() {
        // The controller is destroyed before the receiver is removed; the receiver step is
        // guarded, but nothing here guards destroy.
        controller.destroy();
        unregisterServiceReceiver();
    }

    /**
     * 注册headset plug let状态监听器
     */
    public void registerServiceReceiver() {
        // Guards against registering a second receiver when openDev is called again.
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            activity.registerReceiver(serviceReceiver, intentFilter);
        }
    }

    /**
     * 去除headset plug let状态监听器
     */
    public void unregisterServiceReceiver() {
        if (null != serviceReceiver) {
            activity.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * 初始化设备连接，通过监听器获取设备插拔状态
     */
    private void initMe3xDeviceController(AudioPortV100ConnParams connParams) {
        // The driver is named by class string, and connCloseListener is attached, each time a
        // headset with microphone is detected.
        controller.init(activity, "com.newland.me.ME11Driver", connParams, connCloseListener);
    }

    /**
     * Code 0 starts a read on a new thread; code 1 only resets when processing is set; code 3
     * resets or prompts on a new thread. Any other code matches no case and does nothing.
     */
    private void operation_stay(int type) {
        switch (type) {
            case 0: {
                if (processing) {
                    operation_stay(3);
                } else
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceinfo();
                        }
                    }).start();
                break;
            }
            case 1: {
                if (processing) {
                    operation_stay(3);
                }
                break;
            }
            case 3: {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
                            // 解除设备占用的资源
                            try {
                                // A failed reset is ignored on purpose, so processing is still
                                // cleared on the next line.
                                controller.reset();
                            } catch (Exception e) {
                            }
                        } else {
                            uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
                        }
                        processing = false;
                    }
                }).start();
                break;
            }
        }
    }

    // 获取设备信息
    private void getDeviceinfo() {
        // connectDevice reports its own errors and returns, so a missing reader shows up here as
        // an exception from getDeviceInfo. A CSN shorter than 14 characters also throws in
        // substring. Both cases land in the catch and show the insert-device prompt.
        try {
            connectDevice();
            DeviceInfo deviceInfo = controller.getDeviceInfo();
            ksn = deviceInfo.getCSN().substring(0, 14);
            if (ksn.equals(ipos_id)) {
                swiperCard();
            } else {
                uiHandler.sendMessage(uiHandler.getTextMessage("此刷卡器与绑定的不一致，请更换刷卡器"));
                // On a mismatch the reader is released and the activity finished, so the user must
                // restart with the bound reader.
                closeDev();
                activity.finish();
            }
        } catch (Exception e) {
            uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
        }

    }

    // 设备寻卡
    private void swiperCard() {
        uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(10));
        // Waits up to 30000 ms; a null result skips every step below, leaving the prompt on screen
        // without a card.
        ME11SwipResult swipRslt = controller.swipCard("", 30000L, TimeUnit.MILLISECONDS);

        if (null != swipRslt) {
            uiHandler.sendMessage(uiHandler.getTextMessage("正在获取数据,请稍候"));
            ModuleType[] moduleType = swipRslt.getReadModels();
            // Only the first reported read module decides the path. A chip continues in
            // SimpletransferListener, a swipe is handled below, and any other module does nothing.
            if (moduleType[0] == ModuleType.COMMON_ICCARD) {
                controller.startEmv(new BigDecimal(price), new SimpletransferListener());
            } else if (moduleType[0] == ModuleType.COMMON_SWIPER) {
                // The hex dump of the extended info with its spaces removed is split at character
                // 16. Given "0011223344556677AABB", the key is "0011223344556677" and track 2 is
                // "AABB".
                String kzinfoTrack = Dump.getHexDump(swipRslt.getExtInfo()).replaceAll(" ", "");
                // Removes F padding in either case, so "6222001234FFF" becomes "6222001234".
                String account = swipRslt.getAccount().getAcctNo().replaceAll("(?i)F", "");

                bcInfo = new BankCardInfo();
                bcInfo.setKsn(ksn);
                bcInfo.setMaskedPAN(account);
                // This fixed value marks the swipe path; the chip path sets 1051. Track 3 is "0"
                // here because no EMV data exists.
                bcInfo.setTrack2Length("1021");
                bcInfo.setEncTrack2(kzinfoTrack.substring(16, kzinfoTrack.length()));
                bcInfo.setEncTrack3("0");
                bcInfo.setEncWorkingKey(kzinfoTrack.substring(0, 16));

                // Password builds views, so it is posted to MyHandler rather than run on this
                // worker thread.
                MyHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Password();
                    }
                });
            }
        }
    }

    public void connectDevice() {
        // Failures are printed and announced but not rethrown; the caller learns of them only when
        // the next controller call fails.
        try {
            controller.connect();
            uiHandler.sendMessage(uiHandler.getTextMessage("设备连接成功"));
        } catch (Exception e1) {
            e1.printStackTrace();
            uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
        }
    }


    // 密码键盘
    private void Password() {
        uiHandler.sendMessage(uiHandler.getTextMessage("请输入密码"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(3));
        FrameLayout passwordView = (FrameLayout) activity.findViewById(R.id.passwordView);
        passwordView.setVisibility(View.VISIBLE);

        // Slides the panel from one full parent height below up to its place in 100 ms.
        final TranslateAnimation myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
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

        // Shows the PAN exactly as stored, which for a swipe is the account with its F padding
        // already removed.
        idCard.setText(bcInfo.getMaskedPAN());
        money.setText(price);

        getInput = (TextView) activity.findViewById(R.id.getInput);
        getInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // keyboardutil is assigned further down in this method; the listener reads it only
                // when clicked, after Password has returned.
                keyboardutil.KeyBoard();
            }
        });

        MyKeyboardView keyboard_view = (MyKeyboardView) activity.findViewById(R.id.keyboard_view);
        Empy_EditText = (EditText) activity.findViewById(R.id.Empy_EditText);
        // The custom keyboard writes into the hidden field, and the dots below mirror that field's
        // length.
        keyboardutil = new KeyboardUtil(activity, activity, Empy_EditText, keyboard_view);

        animation = new MyAnimationLansition(keyboard_view, true);
        keyboard_view.startAnimation(AnimUtil.downtoup(activity, animation));
        // 设置监听
        Empy_EditText.addTextChangedListener(new EditChangedListener());
        btn_submite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit button is enabled only when the watcher counts exactly six
                // characters, so enterPin normally sees a six-digit PIN.
                enterPin();

            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling releases the reader and receiver before the activity finishes, so no
                // read or broadcast outlives it.
                closeDev();
                activity.finish();
            }
        });
    }

    /**
     * Shows one dot per entered character, from none to six, and enables the submit button only at
     * exactly six; the submit button stays grey for zero to five characters.
     */
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 6;

        EditChangedListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept so that afterTextChanged reads its length for the dot count and the length
            // limit.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = Empy_EditText.getSelectionStart();
            editEnd = Empy_EditText.getSelectionEnd();

            // A length of seven or more matches no branch, so the dots stay as they are until the
            // trim below changes the text again.
            int tempCount = temp.length();
            if (tempCount == 0) {
                oneEdit.setVisibility(View.GONE);
                twoEdit.setVisibility(View.GONE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 1) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.GONE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 2) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.GONE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 3) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.GONE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 4) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.GONE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 5) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.VISIBLE);
                sixEdit.setVisibility(View.GONE);

                btn_submite.setBackgroundResource(R.drawable.ground_button_gay);
                btn_submite.setEnabled(false);
            } else if (tempCount == 6) {
                oneEdit.setVisibility(View.VISIBLE);
                twoEdit.setVisibility(View.VISIBLE);
                threeEdit.setVisibility(View.VISIBLE);
                fourEdit.setVisibility(View.VISIBLE);
                fiveEdit.setVisibility(View.VISIBLE);
                sixEdit.setVisibility(View.VISIBLE);

                btn_submite.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
                btn_submite.setEnabled(true);

            }

            // When a seventh character arrives, the character before the cursor is deleted, and
            // setText runs this watcher again with six characters.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                Empy_EditText.setText(s);
                Empy_EditText.setSelection(tempSelection);
            }
        }
    }

    /**
     * Background step builds the order parameters from the saved user and card and posts them; the
     * result step chooses among an error dialog, success, the authentication prompt or the
     * server's message.
     */
    class CreateT0V5Order extends OkHttpLoading<Void, String> {

        public CreateT0V5Order(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            DataHelper dataHelper = new DataHelperImpl();
            HttpApi api = new HttpApiImpl();
            new HttpParams();
            String result = null;
            try {
                User user = dataHelper.getUser(activity);
                // The first character of the encoded parameter string is dropped before the string
                // is posted as the request body. The member id fills two fields, and the fixed
                // "10023" goes in unchanged.
                result = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023", user.getCard().getCardholder(), user.getCard().getCardNumber(),
                        bcInfo.getMaskedPAN(), user.getMemberId() + "", user.getMemberId() + "", user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString()
                        .substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when building or posting throws; the result step still gets this value.
            return result;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            JSONObject jsonObj = new JSONObject(s);
            Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(jsonObj, "memberprod.withdraw.t0.v2.create.order");
            // Null or code -1 shows a generic server error. Success stores the new trade number
            // and sends animation 11. Code 811 opens the card-authentication prompt, and any other
            // failure shows the server's message.
            if (ret == null || ret.code == -1) {
                pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("提示");
                pDialog.setContentText("服务器连接异常");
                pDialog.setConfirmText("确定");
                pDialog.setCancelable(false);
                pDialog.show();
            } else {

                if (ret.isSuccess()) {
                    trade_no = ret.getTrade_no();
                    uiHandler.sendMessage(uiHandler.getAnimMessage(11));
                } else {
                    if (ret.getCode() == 811) {
                        showTip2();
                    } else {
                        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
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

    /**
     * The first button opens a form prefilled with the PAN. Both the form's exit icon and the
     * decline button lead to the same choice: recharge, which opens AccountRechargeActivity, or
     * cancel. Each choice finishes the activity.
     */
    private void showTip2() {
        new android.app.AlertDialog.Builder(activity).setTitle("提示").setMessage("\n您的银行卡需进行银联认证才可使用\n").setPositiveButton("提交认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.unionpay, null);
                final Dialog mdialog = new android.app.AlertDialog.Builder(activity).create();
                mdialog.show();
                mdialog.setCanceledOnTouchOutside(false);
                mdialog.getWindow().setContentView(layout);
                // AlertDialog blocks the soft keyboard when it has no focusable views at creation;
                // clearing these flags after setContentView lets the form's fields take input.
                mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                card = (EditText) mdialog.findViewById(R.id.card);
                card.setText(bcInfo.getMaskedPAN());

                name = (EditText) mdialog.findViewById(R.id.name);
                phone = (EditText) mdialog.findViewById(R.id.phone);
                mid = (EditText) mdialog.findViewById(R.id.mid);

                Button positiveButton = (Button) mdialog.findViewById(R.id.positiveButton);
                positiveButton.setOnClickListener(new View.OnClickListener()

                        {
                            @Override
                            public void onClick(View arg0) {
                                str_name = name.getText().toString().trim();
                                str_phone = phone.getText().toString().trim();
                                str_mid = mid.getText().toString().trim();

                                Log.e("姓名", str_name);
                                // Checks run in order name, ID number, phone; only the first
                                // failure is toasted, and the request starts only when all three
                                // pass.
                                if (!ClassPathResource.isCN(str_name)) {
                                    ViewInject.toast("姓名格式不正确");
                                } else if (!ClassPathResource.isIdNO(str_mid)) {
                                    ViewInject.toast("身份证号码格式不正确");
                                } else if (!ClassPathResource.isMobileNO(str_phone)) {
                                    ViewInject.toast("手机号码格式不正确");
                                } else {
                                    new Carditadd(activity).execute();
                                    // The form closes right after the request starts; the outcome
                                    // is handled in Carditadd.doStuffWithResult.
                                    mdialog.cancel();
                                }
                            }
                        }

                );

                ImageView exit = (ImageView) mdialog.findViewById(R.id.exit);
                exit.setOnClickListener(new View.OnClickListener()

                        {
                            @Override
                            public void onClick(View arg0) {
                                mdialog.cancel();
                                new android.app.AlertDialog.Builder(activity).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intt = new Intent();
                                        ClassTogo.togo(AccountRechargeActivity.class, intt, activity);
                                        activity.finish();
                                    }

                                }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        activity.finish();
                                    }
                                }).show();

                            }

                        }

                );

            }
        }).

                setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new android.app.AlertDialog.Builder(activity).setTitle("提示").setMessage("如该卡暂不认证则跳转至账户充值交易页面").setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intt = new Intent();
                                ClassTogo.togo(AccountRechargeActivity.class, intt, activity);
                                activity.finish();
                            }

                        }).setNegativeButton("取消交易", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                activity.finish();
                            }
                        }).show();
                    }
                }

        ).

                show();

    }

    /**
     * Handles the EMV chip flow started in swiperCard. Requests for application selection or PIN
     * entry cancel the transaction, the online request builds the card data and answers the card,
     * and the finish callback opens the PIN pad when card data exists.
     */
    private class SimpletransferListener implements TransferListener {

        @Override
        public void onSwipMagneticCard(SwipResult swipRslt) {
            LogUtils.e("onSwipMagneticCard");
        }

        @Override
        public void onOpenCardreaderCanceled() {
            LogUtils.e("onOpenCardreaderCanceled");
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            LogUtils.e("onRequestSelectApplication");
            emvTransController.cancelEmv();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            LogUtils.e("onRequestTransferConfirm");
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            LogUtils.e("onRequestPinEntry");
            // The PIN is taken on the phone's own pad after the read, so a PIN request from the
            // card is treated as an error and the transaction is cancelled.
            uiHandler.sendMessage(uiHandler.getTextMessage("错误的事件返回，不可能要求密码输入"));
            emvTransController.cancelEmv();
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            LogUtils.e("onRequestOnline");
            // Each tag is added as StaticPath.getTLV2Str("TAG:value"), with byte arrays hex-dumped
            // and spaces removed, into one string stored later in EncTrack3.
            StringBuilder builder = new StringBuilder();
            String tag9F26 = Dump.getHexDump(emvTransInfo.getAppCryptogram()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F26:" + tag9F26));
            byte tag9F27 = emvTransInfo.getCryptogramInformationData();
            // The mask stops sign extension of the byte: 0x80 is -128 as a byte, and -128 & 0xFF
            // is 128, which gives "80".
            builder.append(StaticPath.getTLV2Str("9F27:" + Integer.toHexString(tag9F27 & 0x000000FF)));
            String tag9F10 = Dump.getHexDump(emvTransInfo.getIssuerApplicationData()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F10:" + tag9F10));
            String tag9F37 = Dump.getHexDump(emvTransInfo.getUnpredictableNumber()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F37:" + tag9F37));
            String tag9F36 = Dump.getHexDump(emvTransInfo.getAppTransactionCounter()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F36:" + tag9F36));
            String tag95 = Dump.getHexDump(emvTransInfo.getTerminalVerificationResults()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("95:" + tag95));
            String tag9A = emvTransInfo.getTransactionDate().replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9A:" + tag9A));
            int tag9C = emvTransInfo.getTransactionType();
            // A leading zero is added to the type, so type 0 becomes "00".
            builder.append(StaticPath.getTLV2Str("9C:0" + tag9C));

            String tag9F02 = emvTransInfo.getAmountAuthorisedNumeric().replaceAll(" ", "");
            // Left-pads to 12 digits, so "100" becomes "000000000100"; the other amount below is
            // padded the same way.
            while (tag9F02.length() < 12) {
                tag9F02 = "0" + tag9F02;
            }
            builder.append(StaticPath.getTLV2Str("9F02:" + tag9F02));

            String tag5F2A = emvTransInfo.getTransactionCurrencyCode().replaceAll(" ", "");
            // Prefixes a zero so that a three-digit code becomes four digits; the country code
            // below gets the same prefix.
            builder.append(StaticPath.getTLV2Str("5F2A:0" + tag5F2A));
            String tag82 = Dump.getHexDump(emvTransInfo.getApplicationInterchangeProfile()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("82:" + tag82));
            String tag9F1A = emvTransInfo.getTerminalCountryCode().replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F1A:0" + tag9F1A));

            String tag9F03 = emvTransInfo.getAmountOtherNumeric().replaceAll(" ", "");
            while (tag9F03.length() < 12) {
                tag9F03 = "0" + tag9F03;
            }
            builder.append(StaticPath.getTLV2Str("9F03:" + tag9F03));

            String tag9F33 = Dump.getHexDump(emvTransInfo.getTerminal_capabilities()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F33:" + tag9F33));

            String tag9F34 = Dump.getHexDump(emvTransInfo.getCvmRslt()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F34:" + tag9F34));
            String tag9F35 = emvTransInfo.getTerminalType().replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F35:" + tag9F35));
            String tag9F1E = emvTransInfo.getInterface_device_serial_number().replaceAll(" ", "");

            for (int i = 0; i < tag9F1E.length(); i++) {
                char temp_at = tag9F1E.charAt(i);
                if (temp_at >= 'a' && temp_at <= 'z' || temp_at >= 'A' && temp_at <= 'Z') {
                    tag9F1E = tag9F1E.replace(temp_at, '0');
                }
            }

            builder.append(StaticPath.getTLV2Str("9F1E:3030303030303031"));

            String tag84 = Dump.getHexDump(emvTransInfo.getDedicatedFileName()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("84:" + tag84));
            String tag9F09 = Dump.getHexDump(emvTransInfo.getAppVersionNumberTerminal()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F09:" + tag9F09));
            String tag9F41 = Dump.getHexDump(emvTransInfo.getTransactionSequenceCounter()).replaceAll(" ", "");
            builder.append(StaticPath.getTLV2Str("9F41:" + tag9F41));

            String cardNo = emvTransInfo.getCardNo();

            String CardSequenceNumber = emvTransInfo.getCardSequenceNumber();

            String kzinfoTrack = Dump.getHexDump(emvTransInfo.getTrack_2_eqv_data()).replaceAll(" ", "");
            bcInfo = new BankCardInfo();
            bcInfo.setKsn(ksn);
            // Track 2 equivalent data uses the same split as a swipe: the first 16 hex characters
            // are the working key and the rest is track 2.
            bcInfo.setEncTrack2(kzinfoTrack.substring(16, kzinfoTrack.length()));

            // Packs the TLV string, the first four characters of the expiry date and the card
            // sequence number, separated by @.
            bcInfo.setEncTrack3(builder + "@" + emvTransInfo.getCardExpirationDate().substring(0, 4) + "@" + CardSequenceNumber);

            bcInfo.setEncWorkingKey(kzinfoTrack.substring(0, 16));

            bcInfo.setMaskedPAN(cardNo);

            bcInfo.setTrack2Length("1051");

            SecondIssuanceRequest request = new SecondIssuanceRequest();
            // The code 00 is given to the card locally; no server call happens before the second
            // issuance.
            request.setAuthorisationResponseCode("00");// 收到授权回应，把响应码回复给设备
            emvTransController.secondIssuance(request);// 发送数据给设备
        }

        @Override
        public void onEmvFinished(boolean arg0, EmvTransInfo emvTransInfo1) throws Exception {
            LogUtils.e("onEmvFinished");
            // Null means no online request built card data, so the reader is only reset, and only
            // when processing is set; otherwise the PIN pad is posted to the main thread.
            if (bcInfo == null) {
                operation_stay(1);
            } else {
                MyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Password();
                    }
                });
            }
        }

        @Override
        public void onFallback(EmvTransInfo arg0) throws Exception {
            LogUtils.e("onFallback");
        }

        @Override
        public void onError(EmvTransController arg0, Exception arg1) {
            LogUtils.e("onError:");
            arg1.printStackTrace();
        }

    }

    /**
     * Submits the authentication form together with the card's PAN and reader serial. Code 0
     * retries order creation, any other code opens BankCardImgActivity, and no parsed result shows
     * an error dialog.
     */
    private class Carditadd extends OkHttpLoading<Void, String> {

        public Carditadd(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... voids) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                // Four fields are sent empty; the PAN and serial come from bcInfo, which must
                // still hold the card that was just read.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.BankCreditcard(str_mid, str_name, bcInfo.getMaskedPAN(), "", "", "", "", str_phone, bcInfo.getKsn()).getUrlParams().toString()
                        .substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {

            JSONObject jsonObj = new JSONObject(s);

            com.brineren.beans.Result result = JSONFunctions.GetBaseResult(jsonObj, "memberprod.creditcard.auth");

            if (result != null) {

                if (result.getCode() == 0) {
                    // A new order is created for the same price and card without entering the PIN
                    // again.
                    new CreateT0V5Order(activity).execute();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("str_mid", str_mid);
                    bundle.putString("str_name", str_name);
                    bundle.putString("str_cardno", bcInfo.getMaskedPAN());
                    bundle.putString("str_phone", str_phone);
                    bundle.putString("ksn", bcInfo.getKsn());
                    // The bundle carries the form values, the PAN and the serial to the image
                    // screen, with type fixed at "2".
                    bundle.putString("type", "2");
                    intent.putExtras(bundle);
                    intent.setClass(context, BankCardImgActivity.class);

                    // The result comes back with request code 22; this class's own activityResult
                    // does nothing with it.
                    activity.startActivityForResult(intent, 22);
                }

            } else {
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
     * Listens only for headset-plug broadcasts; onReceive runs on the main thread.
     */
    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Bundle.getInt returns 0 when a key is missing, so absent extras read as
                // unplugged and without microphone.
                int headsetState = intent.getExtras().getInt("state");// 是否插入耳机,0代表未插入,1代表已插入
                int microphoneState = intent.getExtras().getInt("microphone");// 是否有麦克风,0代表无麦克风,1代表有麦克风
                if (headsetState == 0) {
                    LogUtils.e("未检测到耳机插入");

                    uiHandler.sendMessage(uiHandler.getTextMessage("请插入设备"));
                } else if (headsetState == 1) {
                    uiHandler.sendMessage(uiHandler.getTextMessage("设备连接中"));
                    if (microphoneState == 1) {
                        LogUtils.e("带麦克风的耳机插入");
                        // A reader is told apart from plain headphones by the microphone flag;
                        // only then is the controller set up and a read started with code 0.
                        initMe3xDeviceController(new AudioPortV100ConnParams());
                        operation_stay(0);
                    } else {
                        // A headset without microphone leaves the "connecting" prompt on screen
                        // and starts nothing.
                        LogUtils.e("无麦克风的耳机插入");
                    }
                }
            }
        }

    }
}
