/*
 * Base screen for the app's activities, built on KJActivity and registered as a network-change
 * listener. It keeps app-wide state in statics: the device type codes, the selected sdk code and a
 * shared handler. Lifecycle hooks report to Umeng analytics and push, and screens listed in
 * UiCommon register as current on create and resume and are removed on destroy. Back handling
 * decides by the class name on top of KJActivityStack: the home screen asks before exiting, the
 * login and device-choice screens exit the app, and any other screen just finishes. Helpers show
 * toasts, warning dialogs, the title, the translucent status bar and the offline banner.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.broadcastreceiver.NetBroadcastReceiver;
import com.brineren.utils.LogUtils;
import com.brineren.utils.NetUtil;
import com.brineren.utils.UiCommon;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class ExActivity extends KJActivity implements
        NetBroadcastReceiver.netEventHandler {

    /**
     * Device type codes; DevChiceActivity matches these against the numbers listed in
     * R.string.hassdk to decide which devices to offer.
     */
    public static final int NEWLAND = 3;
    public static final int AICSDK = 4;
    public static final int BBPOSMPOS = 5;
    public static final int DONGLIAN = 6;
    /*
    * 当前所选的sdk
    * */
    public static int sdk = -1;
    /**
     * Offline banner, looked up again with findViewById in initWidget and addreceiver.
     */
    @BindView(id = R.id.network)
    private RelativeLayout network;
    public ImageView back_btn;
    public static Handler handler;
    private SweetAlertDialog pDialog;
    public TextView mTitle;


    /**
     * Returns the adapter's enabled state; on a device with no Bluetooth adapter it shows a toast
     * and returns false.
     */
    public boolean isBlueOpen() {
        boolean ok = true;
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null) {
            ok = blueadapter.isEnabled();
        } else {
            showToast("您的设备不支持蓝牙连接");
            ok = false;
        }
        return ok;
    }


    // The older screens' back-channel and side-bar views, used through UiCommon
    public Handler iHandler;
    public ImageView sLogo;
    public TextView sName;
    public TextView sTel;

    // Screens in UiCommon's list register as its current activity, as the older screens need
    private boolean inUiCommon() {
        // The same check runs in onCreate, onResume and onDestroy, so registration and removal
        // stay paired for each screen.
        return UiCommon.INSTANCE.getActiIdxFromClsName(getClass().getName()) <= UiCommon.ACTIVITY_IDX_RAPIDLYACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is done before super.onCreate, so UiCommon already points at this screen
        // during the rest of creation.
        if (inUiCommon()) {
            UiCommon.INSTANCE.setCurrActivity(this);
        }
        super.onCreate(savedInstanceState);
    PushAgent mPushAgent = PushAgent.getInstance(aty);
    // Reports an app start to the Umeng push agent on every activity creation, not only the first
    // one.
    mPushAgent.onAppStart();
    }

    @Override
    public void setRootView() {

        // When the home screen is on top, every other activity on the KJ stack is finished,
        // leaving home alone; subclasses that override setRootView without calling super skip
        // this.
        if (KJActivityStack.create().topActivity().getClass().getName().equals("com.brineren.activity.Home2Activity")) {
            KJActivityStack.create().finishOthersActivity(Home2Activity.class);
        }
        LogUtils.e(KJActivityStack.create().topActivity().getClass().getName() + "开启了");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        back_btn = (ImageView) aty.findViewById(R.id.btn_back);
        // Both views are optional per layout; back_btn only gets its click listener when the
        // layout has it.
        network = (RelativeLayout) aty.findViewById(R.id.network);
        // 设置返回按钮监听事件

        if (back_btn != null) {
            back_btn.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                // Pressing back on the device-choice screen exits the whole app instead of
                // returning to an earlier screen.
                if (KJActivityStack.create().topActivity().getClass().getName().equals("com.brineren.activity.DevChiceActivity")) {
                    KJActivityStack.create().appExit(aty.getApplicationContext());
                } else {
                    aty.finish();
                }
                break;

            default:
                break;
        }
    }


    // 检测网络
    public boolean checkNetWork() {
        boolean ok = true;
        // NetUtil state 0 means no connection, as onNetChange also treats it. The dialog cannot be
        // cancelled, so it closes through its confirm button, and the method returns false so
        // callers can stop before sending a request.
        if (NetUtil.getNetworkState(aty) == 0) {
            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("网络未连接");
            pDialog.setContentText("与服务器连接失败，请检查您的网络");
            pDialog.setConfirmText("好的");
            pDialog.setCancelable(false);
            pDialog.show();
            ok = false;
        }
        return ok;
    }


    public void showToast(String Msg) {
        // The newlines around the message pad the centred long toast vertically.
        Toast t = Toast.makeText(getApplicationContext(), "\n" + Msg + "\n", Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public void showTip(String Msg, String OK_text, String Close_text) {

        // A null Close_text gives a dialog with only the confirm button; any other value adds a
        // cancel button with that text. Neither button gets a listener here.
        if (Close_text == null) {
            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("提示");
            pDialog.setContentText("\n" + Msg + "\n");
            pDialog.setConfirmText(OK_text);
            pDialog.setCancelable(false);
            pDialog.show();
        } else {
            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("提示");
            pDialog.setContentText("\n" + Msg + "\n");
            pDialog.setConfirmText(OK_text);
            pDialog.setCancelText(Close_text);
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }

    // 注册网络监听
    public void addreceiver() {
        network = (RelativeLayout) aty.findViewById(R.id.network);
        // Adds this screen to the receiver's static listener list and calls onNetChange at once,
        // so the banner matches the current state before any broadcast arrives. The layout must
        // contain R.id.network because onNetChange uses it without a null check.
        NetBroadcastReceiver.mListeners.add(this);
        onNetChange();
    }

    // 设置设备统一的头标题

    public void setTitle(String title) {

        // The title view is looked up on each call, so this works only after setContentView;
        // layouts without R.id.title are left alone.
        mTitle = (TextView) aty.findViewById(R.id.title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    // 设置透明状态栏
    public void setWindows() {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KJActivityStack.create().topActivity().getClass().getName().equals("com.brineren.activity.Home2Activity")) {
                // Analytics are told the process is ending before the confirm dialog opens, so
                // this runs even if the user then cancels.
                MobclickAgent.onKillProcess(getApplicationContext());
                AlertDialog isExit = new AlertDialog.Builder(this).create();  //创建对话框
                isExit.setTitle("系统提示");//设置标题
                isExit.setMessage("确定要退出吗");//设置内容
                isExit.setButton("确定", listener);//确定按钮
                isExit.setButton2("取消", listener);//取消按钮
                isExit.show();   //显示对话
            } else if (KJActivityStack.create().topActivity().getClass().getName().equals("com.brineren.activity.LoginUserActivity")) {
                MobclickAgent.onKillProcess(getApplicationContext());
                // The login screen exits without asking: it exits through the stack, finishes all
                // stacked activities and calls restartPackage for this package.
                KJActivityStack.create().appExit(aty.getApplicationContext());
                KJActivityStack.create().finishAllActivity();
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                manager.restartPackage(getPackageName());
            } else if (KJActivityStack.create().topActivity().getClass().getName().equals("com.brineren.activity.DevChiceActivity")) {
                KJActivityStack.create().appExit(aty.getApplicationContext());
            } else {
                aty.finish();
            }
        }
        // Returns false for every key, the handled back key included, so the event is reported as
        // not consumed.
        return false;
    }

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {//which为用户按按键的代表值
                // Only the confirm button exits the app; cancel falls to default and the dialog
                // simply closes.
                case AlertDialog.BUTTON_POSITIVE://确定执行的操作
                    KJActivityStack.create().appExit(aty.getApplicationContext());
                    break;
                default:
                    break;

            }
        }

    };

    @Override
    public void skipActivity(Activity aty, Class<?> cls) {
        super.skipActivity(aty, cls);

    }

    /*
     * 网络连接返回的状态
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 接收网络状态数据
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Reads the NetworkState int from the message bundle, which is 0 when the key is
            // absent.
            int status = data.getInt("NetworkState");
        }
    }




    /*
     * 网络改变回调接口
     */
    @Override
    public void onNetChange() {
        LogUtils.e("NetChanged");

        // 如果没有网络
        if (NetUtil.getNetworkState(this) == 0) {
            network.setVisibility(View.VISIBLE);
        } else {
            network.setVisibility(View.GONE);
        }
        // The translucent status bar flag is added again on every network change.
        setWindows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on resume keeps UiCommon's current activity pointing at the foreground
        // screen after the user returns from another one.
        if (inUiCommon()) {
            UiCommon.INSTANCE.setCurrActivity(this);
        }
        MobclickAgent.onResume(aty);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(aty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the static listener list so the receiver no longer calls
        // onNetChange on a destroyed activity.
        NetBroadcastReceiver.mListeners.remove(this);
        if (inUiCommon()) {
            UiCommon.INSTANCE.doOnActivityDestroy(this);
        }
    }

}
