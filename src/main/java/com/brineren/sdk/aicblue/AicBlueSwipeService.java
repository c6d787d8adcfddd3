/*
 * Drives a Bluetooth swipe reader through the itron BLE controller. openDev shows a dialog that
 * lists discovered devices. Picking one connects on a worker thread and then starts getKsn, which
 * polls the reader for its KSN. What follows depends on whatDo: with 1 it checks the KSN prefix
 * and opens a binding screen; with 2 it compares the KSN with the logged-in user's pos id before
 * calling searchCard. A one-shot 120-second timer, started in the constructor, ends the activity
 * if no KSN has arrived by then. The cancel button, the timer and the polling thread share the
 * isQuit flag to stop polling.
 */
package com.brineren.sdk.aicblue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankCardInfo;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.UiCommon;
import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AicBlueSwipeService extends Api {
    private static final String TAG = "AicBlueSwipeService";
    /**
     * Empty means "not read yet" both to the polling loop and to the timeout task. Once read, it
     * holds 14 hex characters.
     */
    private String ksn = "";// ksn
    /**
     * Stays null until openDev runs, so isConnect checks it before use.
     */
    private BLECommandController itcommm;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private Dialog dialog;
    private CustomProgressDialog mProgressDialog;
    protected List<BluetoothDevice> FoundDevices;
    protected ArrayAdapter<String> arrayAdapter;
    private TimerThread task;
    private BankCardInfo bcInfo;
    /**
     * Guard that lets only one KSN polling loop run at a time.
     */
    private boolean flagKsn = false;
    private boolean flagSwiper = false;
    /**
     * type and isAccountpay are only filled from params, and default to 0 when the key is absent.
     */
    private int type, isAccountpay;
    private int whatDo, fromAct;
    private ApiUiHandler uiHandler;
    /**
     * Volatile because it is written on the UI thread (cancel button, timer callback) and read by
     * the polling thread.
     */
    private volatile boolean isQuit = false;
    private String trade_no;

    ITCommunicationCallBack cccallback = new ITCommunicationCallBack();
    DeviceListener devicesearchlistenner = new DeviceListener();

    private String price = "", cardnumber = "";
    private Activity activity;
    private String cardno;
    private String agentMchtNo = "@G2600001";
    private String mob = "";
    /**
     * Created with the instance. It is cancelled by the dialog's cancel button, or by the timer
     * task itself once a KSN exists.
     */
    private Timer timer = new Timer();

    /**
     * Api - 构造器
     *
     * @param activity
     * @param whatDo   传入该参数,ksn获取后进行不同处理
     *                 <p>
     *                 1 - 打开 or 绑定
     *                 2 - 交易
     * @param uiHandler
     * @param params
     */
    public AicBlueSwipeService(Activity activity, int whatDo, ApiUiHandler uiHandler, Map<String, Object> params) {
        this.activity = activity;
        this.whatDo = whatDo;
        this.uiHandler = uiHandler;
        // With null params, every field keeps its default: "" for price and cardnumber, and 0 for
        // the int fields.
        if (params != null) {
            initParams(params);
        }
        task = new TimerThread();
        // Fires once, after 120 × 1000 = 120,000 ms.
        timer.schedule(task, 120 * 1000);
    }

    /**
     * Every key is optional. Values go through String.valueOf, so both "3" and Integer 3 parse to
     * 3 for the int fields. A non-numeric value throws NumberFormatException, and a null value
     * turns into the string "null".
     */
    public void initParams(Map<String, Object> params) {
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
        if (params.containsKey("cardnumber"))
            cardnumber = String.valueOf(params.get("cardnumber"));
        if (params.containsKey("cardno"))
            cardno = String.valueOf(params.get("cardno"));
    }

    @Override
    public void configuration() {

    }

    /**
     * 打开设备 进入连接
     */
    @Override
    public void openDev() {
        Log.e(TAG, "service开启，打开设备进入连接业务");
        uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
        // Animation code 0x01 goes with the shuakaqi text and 0x04 with the shuaka text, both here
        // and in the connect callback.
        uiHandler.sendMessage(uiHandler.getAnimMessage(0x01));
        itcommm = BLECommandController.GetInstance(activity, cccallback);
        itcommm.setConectStyle(true);// 流方式
        // Must run before searchDevices, because it creates the adapter that discoverOneDevice
        // adds entries to.
        promptForConnection();
        itcommm.searchDevices(devicesearchlistenner);
        // Checked right after the search starts: a controller that is already connected gets the
        // swipe prompt straight away.
        if (itcommm.isConnected()) {
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuaka)));
            uiHandler.sendMessage(uiHandler.getAnimMessage(0x04));
        } else {
            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuakaqi)));
            uiHandler.sendMessage(uiHandler.getAnimMessage(0x01));
        }
    }

    /**
     * 设备是否已连接
     */
    @Override
    public boolean isConnect() {
        if (itcommm != null) {
            return itcommm.isConnected();
        }
        return false;
    }

    /**
     * 连接设备
     */
    @Override
    public void connectDev() {

    }

    /**
     * 通知系统启动蓝牙开关
     */
    @Override
    public void nofitySystemSetting() {
    }

    /**
     * 结果处理
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void getKsn() {
        // Polls once a second on a background thread until ksn is non-empty or isQuit is set.
        // flagKsn makes a second call return while a loop runs; the thread that set it clears it
        // on every exit by finally.
        new Thread() {
            public void run() {
                boolean owner = false;
                try {
                    if (!flagKsn) {
                        flagKsn = true;
                        owner = true;
                        // Exits only when a non-empty KSN is stored or isQuit is set. Each pass
                        // sleeps one second first.
                        while (ksn == null || "".equals(ksn)) {
                            if (isQuit)
                                break;
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "getKsn...error sleep");
                            }
                            // While nothing is connected, the loop just keeps sleeping, so polling
                            // can start before the user picks a device.
                            if (itcommm != null && itcommm.isConnected()) {
                                CommandReturn cmret = itcommm.getKsnI21();
                                if (cmret != null) {
                                    // A result of 0 is treated as success and the KSN is taken
                                    // from it. Any other value is only reported.
                                    if (cmret.Return_Result == 0) {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("Return_Result:" + (int) cmret.Return_Result);
                                        if (cmret.ksn != null && cmret.ksn.length > 0) {
                                            buf.append("\nksn:" + Util.BinToHex(cmret.ksn, 0, cmret.ksn.length));
                                        }

                                        if (cmret.Return_TerSerialNo != null && cmret.Return_TerSerialNo.length > 0) {
                                            buf.append("\n终端ID:" + Util.BinToHex(cmret.Return_TerSerialNo, 0, cmret.Return_TerSerialNo.length));
                                        }

                                        if (cmret.Return_TerVersion != null && cmret.Return_TerVersion.length > 0) {
                                            buf.append("\n版本信息:" + new String(cmret.Return_TerVersion, 0, cmret.Return_TerVersion.length));
                                        }
                                        // Keeps hex characters 2 through 15. For example, 8 KSN
                                        // bytes become 16 hex characters; the first byte's two
                                        // characters are dropped and the next 14 are kept.
                                        ksn = Util.BinToHex(cmret.ksn, 0, cmret.ksn.length).substring(2, 16);
                                        itcommm.getlistener().onShowMessage(buf.toString());
                                    } else {
                                        StringBuffer buf = new StringBuffer();
                                        buf.append("Return_Result:" + (int) cmret.Return_Result);
                                        if (cmret.Return_RecvData != null) {
                                            buf.append("\n错误码:" + Util.BinToHex(cmret.Return_RecvData, 0, cmret.Return_RecvData.length));
                                        }
                                        itcommm.getlistener().onShowMessage(buf.toString());
                                    }
                                } else {
                                    itcommm.getlistener().onShowMessage("通信失败");
                                }
                                Log.d(TAG, "AC KSN:" + ksn);
                            }
                        }
                        flagKsn = false;
                        // After a cancel or timeout, neither the binding step nor the trade step
                        // runs.
                        if (isQuit)
                            return;
                        if (whatDo == 1) {

                            // Only the first four KSN characters are checked. On a match, screen
                            // 28 opens with the KSN as posid and this activity finishes.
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
                            // Trading needs a logged-in user whose pos_id equals the full KSN.
                            // Otherwise the user is told to change readers.
                            if (UiCommon.INSTANCE.getiUser() != null && UiCommon.INSTANCE.getiUser().getPos_id().equals(ksn)) {
                                Log.e("info", "ksn=" + ksn);
                                searchCard();
                            } else {
                                uiHandler.sendMessage(uiHandler.getTipMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
                                uiHandler.sendMessage(uiHandler.getTextMessage("此刷卡器与绑定的不一致,请更换刷卡器"));
                            }
                        }
                    }
                } catch (IllegalStateException ex) {
                    flagKsn = false;
                    ex.printStackTrace();
                } finally {
                    if (owner) {
                        flagKsn = false;
                    }
                }

            }
        }.start();
    }

    /**
     * 寻卡
     */
    @Override
    public void searchCard() {

    }

    /**
     * 输入密码
     */
    @Override
    public void enterPin() {

    }

    @Override
    public void closeDev() {

    }

    /**
     * 设备连接的回调
     */
    class ITCommunicationCallBack implements CommunicationListener {
        @Override
        public void onShowMessage(String message) {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onError(int retcode, String fault_message) {

        }

        @Override
        public void onWaitingOper() {

        }

        @Override
        public void onICWaitingOper() {

        }

        @Override
        public void onWaitingcard() {

        }

        @Override
        public void onWaitingPin() {

        }
    }

    /**
     * 扫描蓝牙设备
     */
    public void promptForConnection() {
        // Drops any previous dialog first, so the dialog field only ever refers to the one being
        // built.
        dismissDialog();
        if (itcommm.isConnected()) {
            closeDev();
        }
        dismissDialog();
        dialog = new Dialog(activity, R.style.Transparent);
        dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
        dialog.setTitle(R.string.bluetooth_devices);
        // A fresh adapter each time, so a dialog rebuilt after a failed connect starts with an
        // empty list.
        mNewDevicesArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView1 = (ListView) dialog.findViewById(R.id.pairedDeviceList);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView t1 = (TextView) dialog.findViewById(R.id.t1);
        TextView t2 = (TextView) dialog.findViewById(R.id.t2);
        ListView listView2 = (ListView) dialog.findViewById(R.id.discoveredDeviceList);
        listView2.setVisibility(View.GONE);
        t2.setVisibility(View.GONE);
        t1.setText("搜索到的蓝牙设备：");
        title.setText("刷新蓝牙设备");
        // Tapping the title clears the list and starts a new search into the same adapter.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewDevicesArrayAdapter != null)
                    mNewDevicesArrayAdapter.clear();
                itcommm.searchDevices(devicesearchlistenner);
            }
        });
        listView1.setAdapter(mNewDevicesArrayAdapter);
        listView1.setDivider(null);
        listView1.setBackgroundColor(activity.getResources().getColor(R.color.c_333333));
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String info = ((TextView) view).getText().toString();
                // 列表项末尾17位为蓝牙地址
                final String address = info.substring(info.length() - 17);
                // The connect attempt runs off the UI thread. The failure path posts back to the
                // UI thread, because the dialog is rebuilt there.
                new Thread() {
                    @Override
                    public void run() {
                        int i = itcommm.openDevice(address);
                        // 0 means the device opened. Only then does KSN polling start; any other
                        // code reopens the device list.
                        if (i == 0) {
                            uiHandler.sendMessage(uiHandler.getTextMessage(activity.getString(R.string.shuaka)));
                            uiHandler.sendMessage(uiHandler.getAnimMessage(0x04));
                            dismissDialog();
                            getKsn();
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    promptForConnection();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itcommm.stopSearchDevices();
                activity.finish();
                dismissDialog();
            }
        });
        // Back-press cannot close the dialog, so the cancel button is the only way out of it.
        dialog.setCancelable(false);
        dialog.show();
        // setOnClickListener keeps only the last listener, so this one replaces the earlier one:
        // cancel stops the search, ends KSN polling and the timer, finishes the activity and
        // closes the dialog.
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itcommm.stopSearchDevices();
                isQuit = true;
                timer.cancel();
                activity.finish();
                dismissDialog();
            }
        });
        dialog.show();
    }

    /**
     * Fills the dialog's adapter. It depends on promptForConnection having created that adapter.
     */
    class DeviceListener implements DeviceSearchListener {
        @Override
        public void discoverComplete() {

        }

        @Override
        public void discoverOneDevice(DeviceInfo devInfo) {
            Log.e(TAG, devInfo.name + "");
            // getPosition returns -1 when the exact "name\nidentifier" string is not listed yet,
            // so a repeated discovery adds no duplicate.
            if (mNewDevicesArrayAdapter.getPosition(devInfo.name + "\n" + devInfo.identifier) == -1)
                mNewDevicesArrayAdapter.add(devInfo.name + "\n" + devInfo.identifier);
            mNewDevicesArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nulls the field after dismissing, so calling it twice is harmless.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 获取ksn的超时计时
     */
    class TimerThread extends TimerTask {
        public void run() {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ksn is never null here: it starts as "" and is only ever set from
                        // substring.
                        if (ksn.length() == 0) {
                            // Setting isQuit makes the polling loop exit on its next pass,
                            // skipping the bind and trade steps.
                            isQuit = true;
                            UiCommon.INSTANCE.showTip("操作超时,请重试。");
                            closeDev();
                            // Only the binding flow (whatDo 1) opens screen 96 with fromAct before
                            // the activity finishes.
                            if (whatDo == 1) {
                                Bundle b = new Bundle();
                                b.putInt("fromAct", fromAct);
                                UiCommon.INSTANCE.showActivity(96, b);
                            }
                            activity.finish();
                        } else {
                            // A KSN already exists, so the timer and this task are cancelled.
                            if (timer != null)
                                timer.cancel();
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

}
