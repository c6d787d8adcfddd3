/*
 * Runs one P27 Bluetooth reader session. openDev scans with the L00 name filter, and the listener
 * connects to the device whose name equals the user's pos_id, or else the first one found. It then
 * requests device info and hands the KSN to onKsn. In bind mode onKsn checks the KSN prefix and
 * opens the binding screen. In transaction mode it checks the reader against pos_id and starts the
 * swipe, whose card data goes to onCard. Progress is posted through uiHandler.
 */
package com.brineren.sdk.un;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brineren.Ipos.DongLianService;
import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.UserInfo;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;

import java.util.List;
import java.util.Map;

/**
 * LePay蓝牙卡头（东联P27，设备名"L00..."）：搜索连接设备，读取KSN后绑定（whatDo 1）或刷卡交易（whatDo 2）
 * 动画代码：1 连接设备，4 设置密钥，2 准备刷卡，3 加密刷卡数据
 */
public class DongLianSwipeService extends Api {

    private static final String TAG = "DongLianSwipeService";

    private Activity activity;
    private int whatDo;
    private ApiUiHandler uiHandler;
    /**
     * Null whenever no session is open. closeDev clears it, and isConnect and onDeviceListRefresh
     * check it before use.
     */
    private CDCSwiperController controller;
    private BankCardInfo bcInfo;
    private String ksn;
    private String deviceName;
    /**
     * Set once a device has been picked, so later list refreshes are ignored and
     * onDeviceScanStopped knows whether to report failure.
     */
    private boolean found;
    /**
     * Transaction parameters from the constructor map. price defaults to an empty string; the
     * others stay 0 or null when absent.
     */
    private int fromAct, type, isAccountpay;
    private String trade_no, price = "", cardno;

    /**
     * @param whatDo 1 - 绑定, 2 - 交易
     */
    public DongLianSwipeService(Activity activity, int whatDo, ApiUiHandler uiHandler, Map<String, Object> params) {
        this.activity = activity;
        this.whatDo = whatDo;
        this.uiHandler = uiHandler;
        // Values are read through String.valueOf, so either an Integer or a numeric String works
        // for the int keys. A non-numeric value makes Integer.parseInt throw NumberFormatException
        // from the constructor.
        if (params != null) {
            if (params.containsKey("fromAct"))
                fromAct = Integer.parseInt(String.valueOf(params.get("fromAct")));
            if (params.containsKey("trade_no"))
                trade_no = String.valueOf(params.get("trade_no"));
            if (params.containsKey("type"))
                type = Integer.parseInt(String.valueOf(params.get("type")));
            if (params.containsKey("price"))
                price = String.valueOf(params.get("price"));
            if (params.containsKey("isAccountpay"))
                isAccountpay = Integer.parseInt(String.valueOf(params.get("isAccountpay")));
            if (params.containsKey("cardno"))
                cardno = String.valueOf(params.get("cardno"));
        }
    }

    @Override
    public void openDev() {
        // Any previous controller is closed first, so calling openDev again restarts the scan from
        // a clean state.
        closeDev();
        found = false;
        ksn = null;
        uiHandler.sendMessage(uiHandler.getTextMessage("正在搜索蓝牙设备..."));
        uiHandler.sendMessage(uiHandler.getAnimMessage(1));
        controller = new CDCSwiperController(activity.getApplicationContext(), new LianDongListener());
        // Devices found by the scan arrive in onDeviceListRefresh, and the end of the scan in
        // onDeviceScanStopped.
        controller.startScan(new String[]{"L00"}, 60);
    }

    @Override
    public void closeDev() {
        // Resets, stops scanning and disconnects, then drops the controller so isConnect returns
        // false. Does nothing when no controller is open.
        if (controller != null) {
            controller.resetSwiperController();
            controller.stopScan();
            controller.disconnectDevice();
            controller = null;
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
        // Runs only while connected; the KSN comes back later in onReturnDeviceInfo.
        if (isConnect()) {
            controller.getDeviceInfo();
        }
    }

    @Override
    public void configuration() {
    }

    @Override
    public void enterPin() {
    }

    @Override
    public void searchCard() {
        // Runs only in transaction mode with a connected reader; the card data arrives in
        // onReturnCardInfo.
        if (whatDo == 2 && isConnect()) {
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuaka)));
            uiHandler.sendMessage(uiHandler.getAnimMessage(2));
            controller.startSwiper(price, 60);
        }
    }

    @Override
    public void nofitySystemSetting() {
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 读到KSN：绑定或核对绑定的设备 */
    private void onKsn() {
        // Bind mode checks only the first four characters of the KSN with isCheckCsNo. On a match,
        // the full KSN goes on as posid together with fromAct, and this activity finishes.
        if (whatDo == 1) {
            if (UiCommon.INSTANCE.isCheckCsNo(activity, ksn.substring(0, 4))) {
                Bundle b = new Bundle();
                b.putString("posid", ksn);
                b.putInt("fromAct", fromAct);
                closeDev();
                UiCommon.INSTANCE.showActivity(28, b);
                activity.finish();
            } else {
                uiHandler.sendMessage(uiHandler.getTextMessage("不匹配的设备,不能绑定"));
                uiHandler.sendMessage(uiHandler.getTipMessage("不匹配的设备,不能绑定"));
            }
        } else if (whatDo == 2) {
            // Transaction mode accepts the reader when the user's pos_id equals either the KSN or
            // the scanned device name. A missing user or pos_id counts as a mismatch, so a reader
            // is accepted by its name even when its KSN differs.
            String posId = UiCommon.INSTANCE.getiUser() == null ? null : UiCommon.INSTANCE.getiUser().getPos_id();
            if (posId != null && (posId.equals(ksn) || posId.equals(deviceName))) {
                searchCard();
            } else {
                uiHandler.sendMessage(uiHandler.getTipMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
                uiHandler.sendMessage(uiHandler.getTextMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
            }
        }
    }

    /** 读卡完成：按type转到密码界面、返回调用者或创建提现订单 */
    private void onCard(Map<String, String> card) {
        // The card map is converted together with the KSN, and the reader is closed before
        // branching, so every branch leaves with no session open.
        bcInfo = DongLianService.cardInfo(card, ksn);
        bcInfo.setTrack3Length(card.get("track2").length() + "@0");
        closeDev();
        // Type 1 or 2 returns the card to the caller, and type 6 first creates an order. Type 5
        // continues only when cardno equals the masked or full PAN. Every other type, and a
        // matching type 5, goes to toPassword.
        if (type == 1 || type == 2) {
            Intent intent = activity.getIntent();
            intent.putExtra("cardinfo", bcInfo);
            activity.setResult(273, intent);
            activity.finish();
        } else if (type == 6) {
            new Withdrawcreatetask(activity).execute();
        } else if (type == 5 && !(card.get("maskedPAN").equals(cardno) || card.get("cardNumber").equals(cardno))) {
            UiCommon.INSTANCE.showTip("此卡未审核，请添加银行卡，提交审核资料");
            activity.finish();
        } else {
            toPassword();
        }
    }

    /**
     * trade_no may have been replaced by the withdrawal order. When isAccountpay is 22, the type
     * extra is 3 if the card has IC data and 1 otherwise; for other values no type is put.
     */
    private void toPassword() {
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("cardinfo", bcInfo);
        aBundle.putString("pric", price);
        aBundle.putString("trade_no", trade_no);
        if (isAccountpay == 22) {
            aBundle.putInt("type", bcInfo.getIcdata() != null ? 3 : 1);
        }
        UiCommon.INSTANCE.showActivity(26, aBundle);
        activity.finish();
    }

    /**
     * 蓝牙卡头回调（在主线程）
     */
    private class LianDongListener implements DCSwiperControllerListener {

        @Override
        public void onDeviceScanning() {
        }

        @Override
        public void onDeviceScanStopped() {
            // Failure is reported only when no device was picked; a stop after a successful pick
            // stays silent.
            if (!found) {
                uiHandler.sendMessage(uiHandler.getTextMessage("未搜索到蓝牙设备"));
                uiHandler.sendMessage(uiHandler.getTipMessage("操作超时,请重试。"));
            }
        }

        @Override
        public void onDeviceListRefresh(List<DcBleDevice> devices) {
            // Ignored after a pick, after closeDev, or for an empty list.
            if (found || controller == null || devices.isEmpty()) {
                return;
            }
            String posId = UiCommon.INSTANCE.getiUser() == null ? null : UiCommon.INSTANCE.getiUser().getPos_id();
            // Starts with the first device and switches to any whose name equals the user's
            // pos_id; with several matches, the last one wins. For example, [L00A, L00B] with
            // pos_id L00B connects L00B, and with no user it connects L00A.
            DcBleDevice device = devices.get(0);
            for (DcBleDevice d : devices) {
                if (d.getDeviceName() != null && d.getDeviceName().equals(posId)) {
                    device = d;
                }
            }
            // found is set before connecting, so later refreshes do not try again after a failed
            // connection.
            found = true;
            deviceName = device.getDeviceName();
            uiHandler.sendMessage(uiHandler.getTextMessage("正在连接蓝牙设备中..."));
            controller.connectDevice(device.getAddress(), 30);
        }

        @Override
        public void onDeviceConnected() {
            uiHandler.sendMessage(uiHandler.getTextMessage("正在设置密钥..."));
            uiHandler.sendMessage(uiHandler.getAnimMessage(4));
            // The connection leads straight to the KSN request, which drives the rest of the flow.
            getKsn();
        }

        @Override
        public void onDeviceConnectedFailed() {
            uiHandler.sendMessage(uiHandler.getTextMessage("设备连接失败"));
            uiHandler.sendMessage(uiHandler.getTipMessage("设备连接失败"));
        }

        @Override
        public void onDeviceDisconnected() {
            Log.d(TAG, "onDeviceDisconnected");
        }

        @Override
        public void onWaitingForDevice() {
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
            // A missing ksn entry leaves the flow waiting; only a non-null KSN reaches onKsn.
            ksn = deviceInfo.get("ksn");
            if (ksn != null) {
                onKsn();
            }
        }

        @Override
        public void onWaitingForCardSwipe() {
            uiHandler.sendMessage(uiHandler.getTextMessage("请刷卡或者插卡..."));
        }

        @Override
        public void onDetectedCard() {
            uiHandler.sendMessage(uiHandler.getTextMessage("正在加密刷卡数据..."));
            uiHandler.sendMessage(uiHandler.getAnimMessage(3));
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
            onCard(cardInfo);
        }

        @Override
        public void onTimeout() {
            uiHandler.sendMessage(uiHandler.getTextMessage("操作超时,请重试。"));
            uiHandler.sendMessage(uiHandler.getTipMessage("操作超时,请重试。"));
        }

        @Override
        public void onError(int errorState) {
            uiHandler.sendMessage(uiHandler.getTipMessage("设备错误:" + errorState));
        }

        @Override
        public void onNeedInsertICCard() {
            uiHandler.sendMessage(uiHandler.getTextMessage("此卡为IC卡，请插卡"));
        }

        @Override
        public void onReturnPinBlock(String pinBlock) {
        }

        @Override
        public void onPressCancleKey() {
            uiHandler.sendMessage(uiHandler.getTextMessage("交易已取消"));
        }

        @Override
        public void onReturnMoney(String money) {
        }
    }

    /** 极速收款：按用户的结算卡创建T0提现订单后转到密码界面 */
    private class Withdrawcreatetask extends LoadingDialog<Void, Withdrawcreateresult> {

        public Withdrawcreatetask(Activity activity) {
            super(activity, R.string.loading2, R.string.load_fail);
        }

        @Override
        public Withdrawcreateresult doInBackground(Void... arg0) {
            // Looks up the user's info by member id, then creates the order with the settlement
            // card from that info and the swiped card's masked PAN; the member id fills three
            // arguments. A null info, a non-zero code or an exception yields null.
            Get2Api server = new Get2ApiImpl();
            try {
                String memberId = UiCommon.INSTANCE.getiUser().getMemberId() + "";
                UserInfo info = server.UserInfo(memberId);
                if (info == null || info.code != 0) {
                    return null;
                }
                return server.withdrawt0v5create(price, info.getBank_branch_code(), "10029", info.getCard_holder(),
                        info.getCard_no(), bcInfo.getMaskedPAN(), memberId, memberId, memberId,
                        UiCommon.INSTANCE.getiUser().getTerm_id(), UiCommon.INSTANCE.getiUser().getTerm_mac());
            } catch (Exception | WSError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void doStuffWithResult(Withdrawcreateresult ret) {
            // null covers both a failed lookup and an exception. On success the new trade number
            // is stored and the flow continues to toPassword. Code 29 opens another screen, and
            // any other code shows the server message, which prints as "null" when the message is
            // null.
            if (ret == null || ret.code == -1) {
                UiCommon.INSTANCE.showTip(activity.getString(R.string.load_fail));
            } else if (ret.isSuccess()) {
                trade_no = ret.getTrade_no();
                toPassword();
            } else if (ret.getCode() == 29) {
                UiCommon.INSTANCE.showActivity(5, null);
            } else {
                UiCommon.INSTANCE.showTip(ret.getMsg() + "");
            }
        }
    }
}
