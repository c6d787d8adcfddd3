package com.brineren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Ipos.DongLianService;
import com.brineren.Ipos.utils.PinSecurityImpl;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.application.MyApplication;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.User;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.TTS;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 刷卡支付（蓝牙卡头 P27，东联 SDK）。
 * 搜索并连接已绑定的设备（设备名 = pos_id），刷卡/插卡、在手机上输入密码后：
 * 充值类型直接进入签字（SignatureActivity），闪电付类型先创建 T0 订单再进入签字。
 * P84SDKActivity 在此基础上换设备名前缀和提示语，密码在设备键盘上输入。
 */
public class P27SDKActivity extends ExActivity {
    /** 连接、刷卡的超时（秒） */
    private static final long TIMEOUT = 60L;

    private String ipos_id, price, type;
    private static String trade_no;
    private CDCSwiperController p27Controller;
    private TextView tv_message;
    private SweetAlertDialog pDialog;
    private BankCardInfo bcInfo;
    /** 已开始连接（不再处理搜索结果） */
    private boolean connecting = false;
    /** 已取得卡和密码（不再处理设备回调） */
    private boolean cardDone = false;
    private String str_mid;
    private String str_name;
    private String str_phone;
    private Context context;

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent.hasExtra("price")) {
            price = intent.getStringExtra("price");
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent.hasExtra("trade_no")) {
            trade_no = intent.getStringExtra("trade_no");
        }
        try {
            DataHelper dataHelper = new DataHelperImpl();
            ipos_id = dataHelper.getIpos(aty).getPos_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = aty.getApplicationContext();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_p27_sdk);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("刷卡支付");
        tv_message = (TextView) findViewById(R.id.tv_message);
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + (price == null ? "" : price));
        openDev();
    }

    /** 设备名前缀：P27 蓝牙卡头为 "L00" */
    protected String devicePrefix() {
        return "L00";
    }

    /** 连接成功后的刷卡提示 */
    protected String swipePrompt() {
        return "请刷卡或插入您的银行卡";
    }

    private void openDev() {
        connecting = false;
        cardDone = false;
        p27Controller = new CDCSwiperController(MyApplication.getAppContext(), new P27Listener());
        if (p27Controller.isConnected()) {
            startSwipe();
        } else {
            tv_message.setText("正在搜索蓝牙设备");
            TTS.getInstanceTTS().startTTS("正在搜索蓝牙设备");
            p27Controller.startScan(null, 300L);
        }
    }

    private void closeDev() {
        if (p27Controller != null) {
            p27Controller.stopScan();
            p27Controller.disconnectDevice();
            p27Controller.resetSwiperController();
            p27Controller = null;
        }
    }

    private void startSwipe() {
        tv_message.setText(swipePrompt());
        TTS.getInstanceTTS().startTTS(swipePrompt());
        p27Controller.startSwiper(price, TIMEOUT);
    }

    /** 密码是否在设备键盘上输入（P84）；P27 没有键盘，密码在手机上输入 */
    protected boolean pinOnDevice() {
        return false;
    }

    /** 卡号、磁道等由刷卡器返回（键名见东联 SDK 的 onReturnCardInfo），然后取密码 */
    private void readCard(Map<String, String> card) {
        bcInfo = DongLianService.cardInfo(card, ipos_id);
        if (pinOnDevice()) {
            tv_message.setText("请在设备上输入密码");
            TTS.getInstanceTTS().startTTS("请输入密码");
            p27Controller.getPinBlock(TIMEOUT);
        } else {
            askPin();
        }
    }

    /** P27：在手机上输入6位密码，用刷卡器给的工作密钥加密 */
    private void askPin() {
        tv_message.setText("请输入密码");
        TTS.getInstanceTTS().startTTS("请输入密码");
        final EditText et_pin = new EditText(aty);
        et_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et_pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        et_pin.setHint("请输入6位银行卡密码");
        new AlertDialog.Builder(aty).setTitle("卡号：" + bcInfo.getMaskedPAN())
                .setView(et_pin)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = et_pin.getText().toString().trim();
                        if (pin.length() != 6) {
                            ViewInject.toast("请输入6位密码");
                            askPin();
                            return;
                        }
                        String key = bcInfo.getEncWorkingKey() == null ? "" : bcInfo.getEncWorkingKey();
                        PinSecurityImpl impl = new PinSecurityImpl();
                        cardRead(impl.desSecurity(bcInfo.getMaskedPAN(), pin, key.length() > 16 ? key.substring(0, 16) : key));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_message.setText("密码取消输入");
                        closeDev();
                        finish();
                    }
                }).show();
    }

    private void cardRead(String pinBlock) {
        if (bcInfo == null || cardDone) {
            return;
        }
        cardDone = true;
        bcInfo.setEncPin(pinBlock);
        closeDev();
        if (DongLianService.T0_TYPE.equals(type)) {
            //提现的时候需要扣卡，途中来创建订单
            new CreateT0V5Order(aty).execute();
        } else {
            //支付的时候直接进入签字
            toSignature();
        }
    }

    private void toSignature() {
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("cardinfo", bcInfo);
        aBundle.putString("price", price);
        aBundle.putString("trade_no", trade_no);
        aBundle.putString("type", type);
        skipActivity(aty, SignatureActivity.class, aBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDev();
    }

    class P27Listener implements DCSwiperControllerListener {

        @Override
        public void onDeviceScanning() {
        }

        @Override
        public void onDeviceScanStopped() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!connecting && p27Controller != null) {
                        tv_message.setText("未搜索到已绑定的设备，请打开设备后重试");
                        TTS.getInstanceTTS().startTTS("未搜索到已绑定的设备");
                    }
                }
            });
        }

        @Override
        public void onDeviceListRefresh(final List<DcBleDevice> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connecting || p27Controller == null) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        String name = list.get(i).getDeviceName();
                        LogUtils.e(name);
                        // 只连接已绑定的那台设备
                        if (name != null && name.startsWith(devicePrefix()) && name.equals(ipos_id)) {
                            connecting = true;
                            p27Controller.stopScan();
                            tv_message.setText("正在连接设备");
                            p27Controller.connectDevice(list.get(i).getAddress(), TIMEOUT);
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void onDeviceConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (p27Controller != null && !cardDone) {
                        startSwipe();
                    }
                }
            });
        }

        @Override
        public void onDeviceConnectedFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    tv_message.setText("设备连接失败");
                    TTS.getInstanceTTS().startTTS("设备连接失败");
                }
            });
        }

        @Override
        public void onDeviceDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cardDone && p27Controller != null) {
                        tv_message.setText("设备已断开连接");
                    }
                }
            });
        }

        @Override
        public void onWaitingForDevice() {
        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> map) {
        }

        @Override
        public void onWaitingForCardSwipe() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_message.setText("请刷卡/插卡");
                }
            });
        }

        @Override
        public void onDetectedCard() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_message.setText("正在读取卡片信息");
                }
            });
        }

        @Override
        public void onReturnCardInfo(final Map<String, String> map) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cardDone && p27Controller != null) {
                        readCard(map);
                    }
                }
            });
        }

        @Override
        public void onTimeout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cardDone) {
                        tv_message.setText("操作超时");
                        TTS.getInstanceTTS().startTTS("操作超时");
                    }
                }
            });
        }

        @Override
        public void onError(final int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("P27", "error " + i);
                    if (!cardDone) {
                        tv_message.setText("刷卡失败，请重试");
                    }
                }
            });
        }

        @Override
        public void onNeedInsertICCard() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_message.setText("请插入IC卡");
                    TTS.getInstanceTTS().startTTS("请插入IC卡");
                }
            });
        }

        @Override
        public void onReturnPinBlock(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardRead(s);
                }
            });
        }

        @Override
        public void onPressCancleKey() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cardDone) {
                        tv_message.setText("密码取消输入");
                    }
                }
            });
        }

        @Override
        public void onReturnMoney(String s) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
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

    private void showError(String msg) {
        if (null != pDialog && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("提示");
        if (msg != null) {
            pDialog.setContentText(msg);
        }
        pDialog.setConfirmText("确定");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * 银行卡认证：成功后创建订单，否则上传卡片照片认证（BankCardImgActivity，请求码 22）
     */
    private class Carditadd extends OkHttpLoading<Void, String> {
        public Carditadd(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                res = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", api.BankCreditcard(str_mid, str_name,
                        bcInfo.getMaskedPAN(), "", "", "", "", str_phone, bcInfo.getKsn()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            com.brineren.beans.Result result = JSONFunctions.GetBaseResult(new JSONObject(s), "memberprod.creditcard.auth");
            if (result != null) {
                if (result.getCode() == 0) {
                    if (null != pDialog && pDialog.isShowing()) {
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
                        gps = locationBean.getLatitude() + "-" + locationBean.getLongitude();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (gps == null) {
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
                    bundle.putString("type", "2");
                    intent.putExtras(bundle);
                    intent.setClass(context, BankCardImgActivity.class);
                    startActivityForResult(intent, 22);
                }
            } else {
                if (null != pDialog && pDialog.isShowing()) {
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
     * 成功跳转至签字，
     * 返回811时提示银联认证，
     * 否则提示错误信息
     */
    class CreateT0V5Order extends OkHttpLoading<Void, String> {

        public CreateT0V5Order(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            DataHelper dataHelper = new DataHelperImpl();
            HttpApi api = new HttpApiImpl();
            String result = null;
            try {
                User user = dataHelper.getUser(aty);
                result = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?", api.CreateT0V5Order(price, user.getCard().getBank_branch_code(), "10023", user.getCard().getCardholder(),
                        user.getCard().getCardNumber(), bcInfo.getMaskedPAN(), "" + user.getMemberId(), user.getMemberId() + "",
                        user.getTerm_id(), user.getTerm_mac()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            Withdrawcreateresult ret = JSONFunctions.withdrawtocreate(new JSONObject(s), "memberprod.withdraw.t0.v2.create.order");
            if (ret == null || ret.code == -1) {
                showError(ret != null ? ret.getMsg() : null);
                return;
            }
            if (ret.isSuccess()) {
                trade_no = ret.getTrade_no();
                toSignature();
            } else if (ret.getCode() == 811) {
                // 银联认证提示，提交的持卡人信息去认证（Carditadd）
                DongLianService.showTip2(aty, bcInfo.getMaskedPAN(), new DongLianService.UnionPayAuth() {
                    @Override
                    public void submit(String name, String mid, String phone) {
                        str_name = name;
                        str_mid = mid;
                        str_phone = phone;
                        new Carditadd(aty).execute();
                    }
                });
            } else {
                showError(ret.getMsg());
            }
        }
    }
}
