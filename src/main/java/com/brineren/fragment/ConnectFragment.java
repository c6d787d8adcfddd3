/*
 * Lets the user pick one of five card-reader kinds from a horizontal strip, connect to it by
 * Bluetooth scan or audio jack, and bind its KSN to the stored member on the server. onCreateView
 * runs initConfig, initView, initData and initWidget in that order, and initWidget starts the kind
 * saved in StaticPath.DEV_TYPE. Every connection path ends by filling Ksn and running
 * bindIposAsyncTask: from a list-row tap, a dev_ksn_action broadcast, a headset-plug read, or the
 * CSwiper plug callback. The fields Ksn, mposition, pDialog and the controller references are
 * shared by all these callbacks, and each close method tears down one controller so another kind
 * can start.
 */
package com.brineren.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bbpos.wisepad.WisePadController;
import com.brineren.Ipos.utils.DeviceController;
import com.brineren.Ipos.utils.DeviceControllerImpl;
import com.brineren.Myadapter.HorizontalListViewAdapter;
import com.brineren.R;
import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.bankcardactivity.NoCard3Activity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.application.MyApplication;
import com.brineren.beans.DevBean;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.receiver.P27ControllerListener;
import com.brineren.receiver.WisePadControllerListener;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.ViewHolder;
import com.brineren.widget.Selector_Dev_HorizontalListView;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFragment extends Fragment implements View.OnClickListener {


    /**
     * Host activity captured in onAttach; dialogs, toasts, receiver registration and the bind task
     * all use it, so none of them may run before onAttach.
     */
    private Activity aty;
    /**
     * Set to true only in getDeviceinfo, when reading fails but a Ksn with the expected prefix is
     * already held; read only in connectDevice.
     */
    private boolean isProcessing = false;
    /**
     * Serial of the chosen reader. It is cleared to "" on every tile tap and reconnect, filled by
     * whichever connection path succeeds, sent by bindIposAsyncTask and saved as the pos id on
     * success.
     */
    private String Ksn;
    /**
     * Filled in initData from the stored user; stays null if that lookup throws.
     */
    private String memberID;
    /**
     * Single slot for the current progress or error dialog; each path replaces it, so the dismiss
     * calls in the ksn broadcast and in getDeviceinfo act on whichever dialog was created last.
     */
    private SweetAlertDialog pDialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        aty = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_selector__dev_, container, false);
        // Order matters: initConfig creates mBroadcastReceiver before onStart registers it,
        // initView binds the views that initWidget writes to, and initData sets memberID before
        // any bind request can be built.
        initConfig();
        initView(view);
        initData();
        initWidget();
        return view;
    }


    /**
     * Creates the receiver instance that onStart registers. If Bluetooth is off it opens the
     * system Bluetooth settings screen without waiting for a result, and initWidget starts
     * scanning regardless.
     */
    private void initConfig() {
        mBroadcastReceiver = new mBroadcastReceiver();
        // isBlueOpen also returns false when the device has no Bluetooth at all, so in that case
        // the settings screen opens right after the toast.
        if (!isBlueOpen()) {
            Intent btIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(btIntent);
        }
    }

    private void initView(View view) {


        LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.titleBar);
        // The layout's own title bar is hidden; the fragment writes its title into dev_title
        // instead.
        titleBar.setVisibility(View.GONE);
        // All later UI changes go through these cached fields, so they must be set before
        // initWidget or any callback runs.
        hListView = (Selector_Dev_HorizontalListView) view.findViewById(R.id.horizon_listview);
        dev_title = (TextView) view.findViewById(R.id.dev_title);
        discoveredDeviceList = (ListView) view.findViewById(R.id.discoveredDeviceList);
        blue_dev2 = (LinearLayout) view.findViewById(R.id.blue_dev2);
        dev_view = (ImageView) view.findViewById(R.id.dev_view);
        btn_right = (TextView) view.findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        scen_msg = (TextView) view.findViewById(R.id.scen_msg);

}


    /**
     * Returns the adapter's isEnabled(); a null default adapter means no Bluetooth hardware, which
     * gives a toast and false.
     */
    private boolean isBlueOpen() {
        boolean open = false;
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null) {
            open = blueadapter.isEnabled();
        } else {
            showToast("您的设备不支持蓝牙连接");
        }

        return open;
    }


    private void showToast(String Msg) {
        // Pads the message with a newline on each side and centers the toast on screen.
        Toast toast = Toast.makeText(aty, "\n" + Msg + "\n", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Restores the reader kind saved by the last successful bind: it highlights that tile, sets
     * the title and hint, then calls beginscenDev, which sets the title again. The tile indexes
     * here must equal the type constants, because onItemClick uses the tapped index itself as
     * mposition (0 BBPOS, 1 DONGLIANP84, 2 DONGLIAN, 3 NEWLAND, 4 AIC, matching the image order in
     * initUI).
     */
    public void initWidget() {
        initUI();
        LogUtils.e("" + StaticPath.DEV_TYPE);
        // If DEV_TYPE matches none of the five types, the else branch asks for a selection and
        // beginscenDev matches no branch, so nothing starts until a tile is tapped.
        mposition = StaticPath.DEV_TYPE;
        if (StaticPath.DEV_TYPE == StaticPath.BBPOS_TYPE) {
            hListViewAdapter.setSelectIndex(0);
            dev_title.setText("Lepay - 蓝牙刷卡器");
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (StaticPath.DEV_TYPE == StaticPath.DONGLIAN_TYPE) {
            hListViewAdapter.setSelectIndex(2);
            dev_title.setText("Lepay - 蓝牙Mpos - P8");
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (StaticPath.DEV_TYPE == StaticPath.DONGLIANP84_TYPE) {
            hListViewAdapter.setSelectIndex(1);
            dev_title.setText("Lepay - 蓝牙卡头");
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (StaticPath.DEV_TYPE == StaticPath.NEWLAND_TYPE) {
            hListViewAdapter.setSelectIndex(3);
            dev_title.setText("Lepay - 01音频卡头");
            scen_msg.setText("请插入音频设备");
        } else if (StaticPath.DEV_TYPE == StaticPath.AIC_TYPE) {
            hListViewAdapter.setSelectIndex(4);
            dev_title.setText("Lepay - 02音频卡头");
            scen_msg.setText("请插入音频设备");
        } else {
            dev_title.setText("请选择设备");
            scen_msg.setText("侧滑查看所有设备");
        }
        beginscenDev(mposition);
        // After this the button re-runs the connection for mposition; see onClick.
        btn_right.setText("重连");
    }


    /**
     * Stops the scan, disconnects and resets the CDCSwiperController, then nulls the field so the
     * next start builds a fresh one. An exception from any of the three calls is turned into a
     * toast, and the field then stays set.
     */
    private void closeDev() {
        try {
            if (MyP27Controller != null) {
                MyP27Controller.stopScan();
                MyP27Controller.disconnectDevice();
                MyP27Controller.resetSwiperController();
                MyP27Controller = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("设备出错了");
        }

    }

    /**
     * Ends the WisePad session according to its connection mode: disconnect for either Bluetooth
     * mode, stopAudio for audio, nothing for any other mode. The field is left set, so later calls
     * act on the same instance.
     */
    private void closePos() {
        if (bbposController != null) {
            if (bbposController.getConnectionMode() == WisePadController.ConnectionMode.BLUETOOTH_2)
                bbposController.disconnect();
            else if (bbposController.getConnectionMode() == WisePadController.ConnectionMode.BLUETOOTH_4)
                bbposController.disconnect();
            else if (bbposController.getConnectionMode() == WisePadController.ConnectionMode.AUDIO) {
                bbposController.stopAudio();
            }
        }
    }




    @Override
    public void onClick(View v) {
        // Only btn_right is handled. Each branch repeats the controller start of beginscenDev but
        // does not reset mDatas, the list adapter or the panel visibility, so rows already listed
        // stay on screen.
        switch (v.getId()) {
            case R.id.btn_right:
                // Clearing Ksn drops the previous reader's serial. For audio kinds it also lets
                // onStart re-register the headset receiver, and it makes bindIposAsyncTask fall
                // back to the CSwiper KSN if nothing new is read.
                Ksn = "";
                if (mposition == StaticPath.BBPOS_TYPE) {
                    // Stops any CDCSwiperController first, so only the WisePad scan runs.
                    closeDev();
                    wisePadControllerListener = new WisePadControllerListener(aty.getApplicationContext());
                    bbposController = WisePadController.getInstance(aty.getApplicationContext(), wisePadControllerListener);
                    WisePadControllerListener.initController(bbposController);
                    // DEVICE_NAMES is passed as the name filter, together with the value 120; the
                    // three WisePad scan sites use the same pair.
                    bbposController.startScan(DEVICE_NAMES, 120);
                    scen_msg.setText("开始搜索蓝牙设备");
                } else if (mposition == StaticPath.DONGLIANP84_TYPE) {
                    closePos();
                    // The listener's second argument is 2 in the DONGLIANP84 branches and 1 in the
                    // DONGLIAN branches; the same pairing appears in beginscenDev and onItemClick,
                    // so keep all three in step.
                    p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
                    MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                    // If the freshly built controller already reports a connection, it is closed
                    // and replaced. startScan therefore runs on a controller that was not
                    // connected when checked.
                    if (MyP27Controller.isConnected()) {
                        closeDev();
                        p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
                        MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                    }
                    MyP27Controller.startScan(null, 300);
                    scen_msg.setText("开始搜索蓝牙设备");
                } else if (mposition == StaticPath.DONGLIAN_TYPE) {
                    closePos();
                    p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
                    MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                    if (MyP27Controller.isConnected()) {
                        closeDev();
                        p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
                        MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                    }
                    MyP27Controller.startScan(null, 300);
                    scen_msg.setText("开始搜索蓝牙设备");
                } else if (mposition == StaticPath.NEWLAND_TYPE) {
                    // For the NEWLAND audio reader this only shows the wait dialog and
                    // re-registers the headset receiver. Cancelling the dialog destroys the
                    // controller, and the read itself happens when ServiceReceiver sees a plug
                    // with microphone.
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText("请稍等片刻...");
                    pDialog.setCancelable(true);
                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            closeNewLandDev();
                        }
                    });
                    pDialog.show();
                    closeDev();
                    closePos();
                    // Every other controller is closed before the NEWLAND one is reopened, so a
                    // single reader is active.
                    closeAICDev();
                    closeNewLandDev();
                    openNewLandDev();
                    scen_msg.setText("请插入音频设备");
                } else if (mposition == StaticPath.AIC_TYPE) {
                    // Same teardown order as the NEWLAND branch, then openAICDev builds a new
                    // CSwiper that reports plugging through AiCCSwiperListener.
                    closeDev();
                    closePos();
                    closeNewLandDev();
                    closeAICDev();
                    openAICDev();
                    scen_msg.setText("请插入音频设备");
                }
                break;

        }
    }


    /**
     * Name filter handed to WisePadController.startScan at every WisePad scan site.
     */
    protected static final String[] DEVICE_NAMES = new String[]{
            "WisePad",
            "WP",
            "MPOS",
            "M360",
            "M368",
            "M188",
            "M380",
            "M388"};
    /**
     * Bluetooth devices delivered in the dev_list2 broadcast. The row click in setAdapter_bbpos
     * indexes this list by row position, so it must stay in the same order as mDatas.
     */
    protected List<BluetoothDevice> FoundDevices;

    private ProgressBar progressBar;
    private ListView discoveredDeviceList;
    private LinearLayout blue_dev2;
    private ImageView dev_view;
    /**
     * Rows shown in discoveredDeviceList; replaced by each dev_bind_action broadcast and reset to
     * an empty list whenever a Bluetooth kind is started.
     */
    private List<DevBean> mDatas;
    private TextView dev_title;
    private TextView btn_right;
    /**
     * Singleton controller for the NEWLAND audio reader: initialised in initMe3xDeviceController,
     * connected in connectDevice and destroyed in closeNewLandDev.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Null whenever no CDCSwiperController is active; closeDev nulls it after a clean teardown.
     */
    private CDCSwiperController MyP27Controller;
    private Selector_Dev_HorizontalListView hListView;
    private CommonAdapter<DevBean> mAdapter;
    /**
     * Selected reader kind, -1 until initWidget or a tile tap sets it; the tile index and the
     * StaticPath type constant are the same number.
     */
    private int mposition = -1;
    /**
     * Non-null exactly while the headset receiver is registered; register and unregister use it as
     * a guard, so repeated calls register or unregister at most once.
     */
    private ServiceReceiver serviceReceiver;
    private WisePadController bbposController;
    private WisePadControllerListener wisePadControllerListener;
    private P27ControllerListener p27ControllerListener;
    /**
     * CSwiper used for the AIC reader; closeAICDev deletes it and sets the field to null.
     */
    private CSwiper cSwiperControllerForAC;
    private AiCCSwiperListener cswiperListenerForAC;
    private TextView scen_msg;
    private HorizontalListViewAdapter hListViewAdapter;
    /**
     * Read by operation_stay: when true, cases 0 and 1 go to case 3, which resets a connected
     * controller and clears the flag.
     */
    private boolean processing = false;




    /**
     * Handles the two actions registered in onStart. dev_bind_action carries scan results:
     * dev_list replaces mDatas, and the presence of dev_list2 selects the WisePad row adapter
     * instead of the CDCSwiper one. dev_ksn_action carries a connected reader's KSN: it dismisses
     * the connect dialog, ends the WisePad session and starts binding.
     */
    private class mBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("dev_bind_action")) {
                LogUtils.e("接收到广播了");
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("dev_list")) {
                    mDatas = (List<DevBean>) bundle.getSerializable("dev_list");
                }

                if (bundle.containsKey("dev_list2")) {
                    FoundDevices = (List<BluetoothDevice>) bundle.getSerializable("dev_list2");
                    // A new adapter is built over the current mDatas on every broadcast, because
                    // mDatas may now be a different list object.
                    setAdapter_bbpos();
                } else {
                    setAdapter_Donlian();
                }

            } else if (action.equals("dev_ksn_action")) {
                Bundle bundle = intent.getExtras();
                Ksn = bundle.getString("ksn");
                LogUtils.e("连接的设备的ksn号=" + Ksn);
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                closePos();
                // A new task instance is created for each bind, since a task object runs only
                // once.
                new bindIposAsyncTask(aty).execute();
            }
        }


    }


    /**
     * Reads the stored user's member id as a String; any exception is only printed, which leaves
     * memberID null for later bind requests.
     */
    public void initData() {
        DataHelper dataHelper = new DataHelperImpl();
        try {
            memberID = dataHelper.getUser(aty).getMemberId() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts one reader kind. Bluetooth kinds show the device list, clear it and start a scan;
     * audio kinds show the reader image and close all other controllers before opening their own.
     * A position matching no type does nothing.
     */
    private void beginscenDev(int position) {

        if (position == StaticPath.BBPOS_TYPE) {
            blue_dev2.setVisibility(View.VISIBLE);
            dev_view.setVisibility(View.GONE);
            // A fresh empty list hides the previous kind's devices until the next dev_bind_action
            // broadcast refills mDatas.
            mDatas = new ArrayList<>();
            setAdapter_bbpos();
            LogUtils.e("进来了" + position);
            dev_title.setText("Lepay - 蓝牙刷卡器");
            closeDev();
            wisePadControllerListener = new WisePadControllerListener(aty.getApplicationContext());
            bbposController = WisePadController.getInstance(aty.getApplicationContext(), wisePadControllerListener);
            WisePadControllerListener.initController(bbposController);
            bbposController.startScan(DEVICE_NAMES, 120);
            progressBar.setVisibility(View.VISIBLE);
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (position == StaticPath.DONGLIANP84_TYPE) {
            blue_dev2.setVisibility(View.VISIBLE);
            dev_view.setVisibility(View.GONE);
            mDatas = new ArrayList<>();
            setAdapter_Donlian();
            LogUtils.e("进来了" + position);
            dev_title.setText("Lepay - 蓝牙Mpos - P8");
            closePos();
            p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
            MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
            if (MyP27Controller.isConnected()) {
                closeDev();
                p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
                MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
            }
            MyP27Controller.startScan(null, 300);
            progressBar.setVisibility(View.VISIBLE);
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (position == StaticPath.DONGLIAN_TYPE) {
            blue_dev2.setVisibility(View.VISIBLE);
            dev_view.setVisibility(View.GONE);
            mDatas = new ArrayList<>();
            setAdapter_Donlian();
            LogUtils.e("进来了" + position);
            dev_title.setText("Lepay - 蓝牙卡头");
            closePos();
            p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
            MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
            if (MyP27Controller.isConnected()) {
                closeDev();
                p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
                MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
            }
            MyP27Controller.startScan(null, 300);
            progressBar.setVisibility(View.VISIBLE);
            scen_msg.setText("开始搜索蓝牙设备");
        } else if (position == StaticPath.NEWLAND_TYPE) {
            // The dialog is shown before the receiver opens; getDeviceinfo dismisses it after a
            // read, and cancelling it destroys the controller.
            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("请稍等片刻...");
            pDialog.setCancelable(true);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeNewLandDev();
                }
            });
            pDialog.show();
            blue_dev2.setVisibility(View.GONE);
            dev_view.setVisibility(View.VISIBLE);
            // getDeviceinfo swaps in dev_yes01 once the serial has been read.
            dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_no01));
            LogUtils.e("进来了" + position);
            dev_title.setText("Lepay - 01音频卡头");
            closeDev();
            closePos();
            closeAICDev();
            closeNewLandDev();
            openNewLandDev();
            progressBar.setVisibility(View.GONE);
            scen_msg.setText("请插入音频设备");
        } else if (position == StaticPath.AIC_TYPE) {
            blue_dev2.setVisibility(View.GONE);
            dev_view.setVisibility(View.VISIBLE);
            // AiCCSwiperListener.onDevicePlugged swaps in dev_yes02 when the reader is detected.
            dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_no02));
            LogUtils.e("进来了" + position);
            dev_title.setText("Lepay - 02音频卡头");
            closeDev();
            closePos();
            closeAICDev();
            closeNewLandDev();
            openAICDev();
            progressBar.setVisibility(View.GONE);
            scen_msg.setText("请插入音频设备");
        }

    }


    /**
     * Builds the five-tile strip with empty labels and images in index order, which must match the
     * type constants. A tap repeats the beginscenDev logic for the tapped index, then highlights
     * that tile.
     */
    private void initUI() {
        try {
            // Labels are empty so the tiles show only images; this array and the image array must
            // both have five entries.
            String[] str_menu = new String[]{"", "", "", "", ""};
            hListViewAdapter = new HorizontalListViewAdapter(aty, str_menu, new int[]{
                    R.mipmap.dev_bbpos_mpos_none, R.mipmap.dev_donglian_p84_none, R.mipmap.dev_donglian_p27_none,
                    R.mipmap.dev_newland_me15_none,R.mipmap.dev_aic_me11_none
            });
            hListView.setAdapter(hListViewAdapter);
            hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // If the new tile is a CDCSwiper kind, the existing CDCSwiper controller is
                    // closed first; if it is the WisePad kind, the WisePad session is ended. The
                    // branch below then closes the other kinds as well.
                    mposition = position;
                    if (mposition == StaticPath.DONGLIAN_TYPE || mposition == StaticPath.DONGLIANP84_TYPE) {
                        closeDev();
                    } else if (mposition == StaticPath.BBPOS_TYPE) {
                        closePos();
                    }
                    // Cleared so a serial read from the previously chosen reader is not bound to
                    // the new one.
                    Ksn = "";
                    if (position == StaticPath.BBPOS_TYPE) {
                        blue_dev2.setVisibility(View.VISIBLE);
                        dev_view.setVisibility(View.GONE);
                        mDatas = new ArrayList<>();
                        setAdapter_bbpos();
                        LogUtils.e("进来了" + position);
                        dev_title.setText("Lepay - 蓝牙刷卡器");
                        closeDev();
                        wisePadControllerListener = new WisePadControllerListener(aty.getApplicationContext());
                        bbposController = WisePadController.getInstance(aty.getApplicationContext(), wisePadControllerListener);
                        WisePadControllerListener.initController(bbposController);
                        bbposController.startScan(DEVICE_NAMES, 120);
                        progressBar.setVisibility(View.VISIBLE);
                        scen_msg.setText("开始搜索蓝牙设备");
                    } else if (position == StaticPath.DONGLIANP84_TYPE) {
                        blue_dev2.setVisibility(View.VISIBLE);
                        dev_view.setVisibility(View.GONE);
                        mDatas = new ArrayList<>();
                        setAdapter_Donlian();
                        LogUtils.e("进来了" + position);
                        dev_title.setText("Lepay - 蓝牙Mpos - P8");

                        closePos();
                        p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
                        MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                        if (MyP27Controller.isConnected()) {
                            closeDev();
                            p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 2);
                            MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                        }
                        MyP27Controller.startScan(null, 300);
                        progressBar.setVisibility(View.VISIBLE);
                        scen_msg.setText("开始搜索蓝牙设备");
                    } else if (position == StaticPath.DONGLIAN_TYPE) {
                        blue_dev2.setVisibility(View.VISIBLE);
                        dev_view.setVisibility(View.GONE);
                        mDatas = new ArrayList<>();
                        setAdapter_Donlian();
                        LogUtils.e("进来了" + position);
                        dev_title.setText("Lepay - 蓝牙卡头");
                        closePos();
                        p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
                        MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                        if (MyP27Controller.isConnected()) {
                            closeDev();
                            p27ControllerListener = new P27ControllerListener(MyApplication.getAppContext(), 1);
                            MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), p27ControllerListener);
                        }
                        MyP27Controller.startScan(null, 300);
                        progressBar.setVisibility(View.VISIBLE);
                        scen_msg.setText("开始搜索蓝牙设备");
                    } else if (position == StaticPath.NEWLAND_TYPE) {
                        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("请稍等片刻...");
                        pDialog.setCancelable(true);
                        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                closeNewLandDev();
                            }
                        });
                        pDialog.show();
                        blue_dev2.setVisibility(View.GONE);
                        dev_view.setVisibility(View.VISIBLE);
                        dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_no01));
                        LogUtils.e("进来了" + position);
                        dev_title.setText("Lepay - 01音频卡头");
                        closeDev();
                        closePos();
                        closeAICDev();
                        closeNewLandDev();
                        openNewLandDev();
                        progressBar.setVisibility(View.GONE);
                        scen_msg.setText("请插入音频设备");
                    } else if (position == StaticPath.AIC_TYPE) {
                        blue_dev2.setVisibility(View.GONE);
                        dev_view.setVisibility(View.VISIBLE);
                        dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_no02));
                        LogUtils.e("进来了" + position);
                        dev_title.setText("Lepay - 02音频卡头");
                        closeDev();
                        closePos();
                        closeAICDev();
                        closeNewLandDev();
                        openAICDev();
                        progressBar.setVisibility(View.GONE);
                        scen_msg.setText("请插入音频设备");
                    }
                    // Highlighting runs after the branch, even for an index that matched no type.
                    hListViewAdapter.setSelectIndex(position);
                    hListViewAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers the scan-result and KSN receiver for the visible period; onStop unregisters
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev_bind_action");
        intentFilter.addAction("dev_ksn_action");
        aty.registerReceiver(mBroadcastReceiver, intentFilter);
        // For an audio kind with no serial read yet, the headset receiver that onStop removed is
        // registered again.
        if ((mposition == StaticPath.NEWLAND_TYPE || mposition == StaticPath.AIC_TYPE) && (Ksn == null || Ksn.equals(""))) {
            registerServiceReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        aty.unregisterReceiver(mBroadcastReceiver);
        // The headset receiver is removed too, so plug events while the fragment is stopped are
        // not seen.
        unregisterServiceReceiver();
    }


    /**
     * Each row shows serial, a fixed reader image and model. A tap opens a non-cancelable connect
     * dialog and asks the WisePad controller to connect to the device at the same row index;
     * mBroadcastReceiver dismisses the dialog when a dev_ksn_action arrives.
     */
    private void setAdapter_bbpos() {
        discoveredDeviceList.setAdapter(mAdapter = new CommonAdapter<DevBean>(aty, mDatas, R.layout.dev_item) {
            @Override
            public void convert(final ViewHolder holder, final DevBean devBean) {
                Log.e(StaticPath.OUQIKANG_TAG, "是否为空：" + mDatas.isEmpty());
                Log.e(StaticPath.OUQIKANG_TAG, "适配器里的KSN=" + devBean.getKsn());
                holder.setText(R.id.mksn, aty.getString(R.string.xuliehao) + devBean.getKsn());
                holder.setImageDrawable(R.id.imageView2, aty.getResources().getDrawable(R.mipmap.bbnposkapay));
                holder.setText(R.id.devtype, getString(R.string.xinghao) + devBean.getType());
                holder.setOnClickListener(R.id.mitem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.e("点击了item");
                        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("设备连接中...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // holder.getPosition() is the row index, so FoundDevices must be non-null
                        // and in the same order as mDatas, or the wrong device is chosen or an
                        // exception is thrown.
                        bbposController.connect(FoundDevices.get(holder.getPosition()));
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Each row shows serial and model; a tap takes that row's KSN directly, closes the CDCSwiper
     * controller and starts binding without a separate connect step.
     */
    private void setAdapter_Donlian() {
        discoveredDeviceList.setAdapter(mAdapter = new CommonAdapter<DevBean>(aty, mDatas, R.layout.dev_item) {
            @Override
            public void convert(ViewHolder holder, final DevBean devBean) {
                Log.e(StaticPath.OUQIKANG_TAG, "是否为空：" + mDatas.isEmpty());
                Log.e(StaticPath.OUQIKANG_TAG, "适配器里的KSN=" + devBean.getKsn());
                holder.setText(R.id.mksn, aty.getString(R.string.xuliehao) + devBean.getKsn());
                holder.setText(R.id.devtype, getString(R.string.xinghao) + devBean.getType());
                holder.setOnClickListener(R.id.mitem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressBar.setVisibility(View.GONE);
                        Ksn = devBean.getKsn();
                        closeDev();
                        new bindIposAsyncTask(aty).execute();
                    }
                });
            }
        });
    }


    /**
     * Only registers the headset receiver; the controller itself is initialised in ServiceReceiver
     * when a plug with microphone is seen.
     */
    private void openNewLandDev() {

        registerServiceReceiver();
    }

    public void registerServiceReceiver() {
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            aty.registerReceiver(serviceReceiver, intentFilter);
        }
    }

    public void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            aty.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * Dispatches by code. 0 comes from a failed connection-close event or a headset plug and reads
     * the device unless processing is set; 1 only resets while processing; 3 resets a connected
     * controller and clears processing. Example: ServiceReceiver calls it with 0 right after init
     * while processing is false, so getDeviceinfo runs.
     */
    private void operation_stay(int errorcode) {

        switch (errorcode) {
            case 0:// 设备连接状态的断开
                if (processing) {
                    operation_stay(3);
                } else {
                    getDeviceinfo();
                }
                break;
            case 1:
                if (processing) {
                    operation_stay(3);
                }
                break;
            case 3:
                if (DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
                    try {
                        // A failing reset is ignored, and processing is cleared either way.
                        controller.reset();
                    } catch (Exception e1) {
                    }
                }
                processing = false;
                break;
            default:
                break;
        }
    }

    /**
     * Connects, reads the device info and keeps the first 14 characters of the CSN as Ksn, then
     * dismisses the dialog, shows the connected image and, on the UI thread, destroys the
     * controller and starts binding. On any exception it chooses by the Ksn already held: empty
     * gives a failure toast, a Ksn with the fixed four-character prefix still binds, and anything
     * else gives a mismatch toast and waits for a new plug.
     */
    private void getDeviceinfo() {

        try {
            connectDevice();
            DeviceInfo deviceInfo = controller.getDeviceInfo();
            // Example: a 20-character CSN keeps characters 0 to 13; a CSN shorter than 14 throws
            // here and goes to the catch with Ksn unchanged.
            Ksn = deviceInfo.getCSN().substring(0, 14);
            LogUtils.e("ksn=" + Ksn);
            pDialog.dismiss();
            dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_yes01));
            // The controller is destroyed before binding, on the UI thread where the task is
            // started.
            aty.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.e("跑进来了吗");
                    closeNewLandDev();
                    new bindIposAsyncTask(aty).execute();
                }
            });
        } catch (Exception e) {
            if (Ksn == null || Ksn.equals("")) {
                closeNewLandDev();
                pDialog.dismiss();
                showToast("设备读取失败，请检查设备是否正确");
            } else if (Ksn.substring(0, 4).equals("9040")) {
                LogUtils.e("卡头正确，开启绑定线程");
                isProcessing = true;
                aty.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtils.e("跑进来了吗");
                        closeNewLandDev();
                        new bindIposAsyncTask(aty).execute();
                    }
                });

            } else {
                LogUtils.e("卡头不正确，重新开始控制器");
                showToast("不匹配的设备，请核对后重试");
                closeNewLandDev();
                // openNewLandDev only re-registers the guarded receiver, so nothing happens until
                // the reader is plugged in again.
                openNewLandDev();
            }
        }

    }

    /**
     * 销毁终端控制器
     */
    private void closeNewLandDev() {
        // Destroys the singleton controller; called before each reopen and after each read, so
        // initMe3xDeviceController always starts from a destroyed state.
        controller.destroy();
    }

    /**
     * Initialises the singleton with the driver class name and audio-port parameters. The
     * close-event listener sends only failed events on to operation_stay(0), which tries to read
     * the device again; getUIHandler returns null.
     */
    private void initMe3xDeviceController(
            AudioPortV100ConnParams connParams) {
        controller.init(aty,
                "com.newland.me.ME11Driver",
                connParams,
                new DeviceEventListener<ConnectionCloseEvent>() {

                    @Override
                    public void onEvent(ConnectionCloseEvent event, Handler handler) {
                        if (event.isSuccess()) {
                        }
                        if (event.isFailed()) {
                            operation_stay(0);
                        }
                    }

                    @Override
                    public Handler getUIHandler() {
                        return null;
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Releases all four controllers; the broadcast receivers were already removed in onStop.
        super.onDestroy();
        closeNewLandDev();
        closeAICDev();
        closeDev();
        closePos();

    }


    /*******
     * 连接设备
     *******/
    public void connectDevice() {
        // On failure it destroys the controller and shows a toast but returns normally, so
        // getDeviceinfo goes on to call getDeviceInfo on the destroyed controller.
        try {
            controller.connect();
        } catch (Exception e) {
            e.printStackTrace();
            closeNewLandDev();
            showToast("设备读取失败，请检查设备是否正确");
            if (!isProcessing) {
            }
        }
    }


    /**
     * Reacts to the system headset-plug broadcast. Only a plug with microphone changes anything:
     * it updates the hint, and only for the NEWLAND kind does it initialise the controller and
     * read the device. AIC readers are detected by AiCCSwiperListener.onDevicePlugged instead.
     */
    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // In the HEADSET_PLUG extras, state is 1 for plugged and 0 for unplugged, and
                // microphone is 1 when a microphone is present.
                int state = intent.getExtras().getInt("state");
                int mic = intent.getExtras().getInt("microphone");
                // The condition reduces to state == 1, so unplug events are ignored.
                if (state != 0 && state == 1) {
                    if (1 == mic) {
                        LogUtils.e("带麦克风的耳机插入");
                        scen_msg.setText("检测到设备设备");
                        if (mposition != StaticPath.AIC_TYPE) {
                            if (mposition == StaticPath.NEWLAND_TYPE) {
                                initMe3xDeviceController(new AudioPortV100ConnParams());
                                operation_stay(0);
                            }
                        }
                    } else {
                        LogUtils.e("无麦克风的耳机插入");
                    }
                }
            }
        }
    }


    /***********************************************************
     * 02音频卡头设备
     ********************************************************/

    private void closeAICDev() {

        // Deletes the CSwiper and nulls the field; calling it again with nothing open does
        // nothing.
        if (cSwiperControllerForAC != null) {
            cSwiperControllerForAC.deleteCSwiper();
            cSwiperControllerForAC = null;
        }
    }

    /**
     * Registers the headset receiver, which for this kind only updates the hint, then obtains the
     * CSwiper with a new listener; plug detection arrives through onDevicePlugged.
     */
    private void openAICDev() {
        registerServiceReceiver();
        cswiperListenerForAC = new AiCCSwiperListener();
        cSwiperControllerForAC = CSwiper.GetInstance(aty, cswiperListenerForAC);
        if (cSwiperControllerForAC.isDevicePresent()) {


        }
    }

    /**
     * Of these callbacks only onDecodeError, onDevicePlugged and onError act; the others are left
     * empty.
     */
    private class AiCCSwiperListener implements CSwiperStateChangedListener {


        @Override
        public void onDecodeCompleted(String formatID, String ksn, String encTracks,
                                      int track1Length, int track2Length, int track3Length,
                                      String randomNumber, String maskedPAN, String pan,
                                      String expiryDate, String cardHolderName,
                                      String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {

        }

        @Override
        public void onICResponse(int i, byte[] bytes, byte[] bytes1) {

        }

        @Override
        public void EmvOperationWaitiing() {

        }

        @Override
        public void onDecodeError(DecodeResult decodeResult) {
            // Any decode result other than DECODE_SWIPE_FAIL stops the CSwiper.
            if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {

                cSwiperControllerForAC.stopCSwiper();
            }
            if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
            }
            if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
            }
            if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
            } else if (decodeResult != DecodeResult.DECODE_COMM_ERROR) {
            }
        }

        @Override
        public void onDevicePlugged() {
            dev_view.setImageDrawable(getResources().getDrawable(R.mipmap.dev_yes02));
            // An empty or null KSN leaves the controller open and only shows a toast, so plugging
            // in again can retry.
            Ksn = cSwiperControllerForAC.getKSN();
            if (Ksn == null || Ksn.equals("")) {
                showToast("设备读取失败，请检查设备是否正确");
                return;
            }
            LogUtils.e(Ksn);
            // This must come after getKSN, because closeAICDev deletes the CSwiper and nulls the
            // field.
            closeAICDev();
            new bindIposAsyncTask(aty).execute();

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onError(int i, String s) {
            LogUtils.e("错误代码："+s);
        }

        @Override
        public void onInterrupted() {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onNoDeviceDetected() {

        }

        @Override
        public void onWaitingForDevice() {

        }

        @Override
        public void onWaitingForCardSwipe() {

        }

        @Override
        public void onCardSwipeDetected() {

        }

        @Override
        public void onDecodingStart() {
        }
    }


    /**
     * Posts the bind request off the UI thread and handles the reply on it; Ksn, memberID and
     * mposition are read from the fragment when the task runs.
     */
    private class bindIposAsyncTask extends OkHttpLoading<Void, String> {

        public bindIposAsyncTask(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                HttpApi server = new HttpApiImpl();
                if (Ksn == null || Ksn.equals("")) {
                    // With no Ksn it falls back to the CSwiper's KSN; if cSwiperControllerForAC is
                    // null the exception is caught and the task returns null.
                    Ksn = cSwiperControllerForAC.getKSN();
                }
                // The request body is getUrlParams().toString() with its first character removed,
                // built from Ksn, the device identification and memberID.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", server.BindPosDevWithUser(Ksn, StaticPath.getDeviceIdentification(aty), memberID).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            try {
                JSONObject json = new JSONObject(result);
                DataHelper dataHelper = new DataHelperImpl();
                Ipos ipos = JSONFunctions
                        .BindIpos(json, "yumei.terminal.ipos.activation");
                if (ipos.getResult_code().equals("00")) {
                    try {
                        // Saving mposition lets initWidget reopen this reader kind the next time
                        // the fragment is built.
                        StaticPath.DEV_TYPE=mposition;
                        ipos.setPos_id(Ksn);
                        dataHelper.saveIpos(aty, ipos);
                        User mUser = dataHelper.getUser(aty);
                        // term_id takes the pos id set from Ksn two lines above.
                        mUser.setTerm_id(ipos.getPos_id());
                        mUser.setPos_id(Ksn);
                        mUser.setTerm_mac(ipos.getPos_mac());
                        dataHelper.saveUser(aty, mUser);
                        startActivity(new Intent(aty, NoCard3Activity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ipos.getResult_code().equals("29")) {
                    Intent intent = new Intent();
                    intent.setClass(aty, LoginUserActivity.class);
                    startActivity(intent);
                    aty.finish();
                } else {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("绑定失败");
                    pDialog.setContentText(ipos.getResult_msg());
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                        }
                    });
                    pDialog.setConfirmText("重新选择设备");
                    pDialog.setCancelable(false);
                   pDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Both catch blocks give the same toast, so a parse failure and any other failure
                // look alike to the user.
                showToast("绑定失败");
            } catch (Exception e) {
                e.printStackTrace();
                showToast("绑定失败");
            }
        }
    }


}
