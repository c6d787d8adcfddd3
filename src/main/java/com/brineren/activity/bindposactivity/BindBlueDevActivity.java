/*
 * Scans for Bluetooth P27 card readers, lists them, and binds the one the user taps. initWidget
 * builds a CDCSwiperController, and its listener receives the scan results. The scan button
 * toggles both scanning and a frame animation, and each list refresh rebuilds the rows from
 * scratch, keeping only devices whose name starts with "L00" and has at least four characters.
 * Tapping a row releases the controller and passes the row's KSN as Posid, with the Donglian type,
 * to ActivateDeviceActivity. closeDev is the shared release path for the back key, the back
 * button, a row tap and onDestroy.
 */
package com.brineren.activity.bindposactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.ExActivity;
import com.brineren.application.MyApplication;
import com.brineren.beans.DevBean;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.ViewHolder;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class BindBlueDevActivity extends ExActivity implements
        View.OnClickListener {
    /**
     * Null after closeDev, so methods that use it afterwards depend on initController having run
     * again.
     */
    private CDCSwiperController MyP27Controller;
    private P27ControllerListener myP27ControllerListener;
    public ProgressDialog myDialog = null;
    private Boolean isScenStart = false;
    @BindView(id = R.id.simButton, click = true)
    private Button simButton;
    @BindView(id = R.id.discoveredDeviceList)
    private ListView discoveredDeviceList;
    private Intent intent;
    private String Ksn;
    @BindView(id = R.id.progressBar1)
    private ImageView mProgressBar;

    /**
     * The whole list is replaced, not cleared, both when a scan starts and on each refresh.
     * setAdapter is therefore called again so the ListView shows the new list.
     */
    private List<DevBean> mDatas;
    private CommonAdapter<DevBean> mAdapter;

    @Override
    public void setRootView() {
        super.setRootView();
        setWindows();
        setContentView(R.layout.activity_bind_bule_dev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key releases the controller and finishes, and the event is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDev();
            aty.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The controller is released before super.onDestroy. Because closeDev nulls the field,
        // this does nothing if an earlier path already closed it.
        closeDev();
        super.onDestroy();
    }


    /**
     * P27 init
     */
    private void initController() {
        // If the newly created controller already reports a connection, closeDev stops,
        // disconnects and resets it, and a second controller with a new listener replaces it. The
        // second controller is not checked again.
        myP27ControllerListener = new P27ControllerListener();
        MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), myP27ControllerListener);
        if (MyP27Controller.isConnected()) {
            closeDev();
            myP27ControllerListener = new P27ControllerListener();
            MyP27Controller = new CDCSwiperController(MyApplication.getAppContext(), myP27ControllerListener);
        }
    }

    /**
     * The controller is stopped in this order: scan stopped, device disconnected, controller
     * reset. Then the field is cleared so repeated calls do nothing.
     */
    private void closeDev() {
        if (MyP27Controller != null) {
            MyP27Controller.stopScan();
            MyP27Controller.disconnectDevice();
            MyP27Controller.resetSwiperController();
            MyP27Controller = null;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The same button starts and stops scanning; startAnim decides which based on the
            // animation state.
            case R.id.simButton:// 开启/停止扫描蓝牙设备
                StartDevScen();
                break;
            case R.id.btn_back:// 关闭设备并退出

                closeDev();
                aty.finish();
                break;
        }
    }

    /**
     * A new CommonAdapter is built around the current mDatas each time. This is needed because
     * mDatas is reassigned rather than changed in place, and an older adapter would still hold the
     * previous list.
     */
    private void setAdapter() {
        discoveredDeviceList.setAdapter(
                mAdapter = new CommonAdapter<DevBean>(aty, mDatas, R.layout.dev_item) {
                    @Override
                    public void convert(ViewHolder holder, final DevBean devBean) {
                        // Debug logging of the list state and each row's KSN.
                        Log.e(StaticPath.OUQIKANG_TAG, "是否为空：" + mDatas.isEmpty());
                        Log.e(StaticPath.OUQIKANG_TAG, "适配器里的KSN=" + devBean.getKsn());
                        holder.setText(R.id.mksn, aty.getString(R.string.xuliehao) + devBean.getKsn());
                        holder.setText(R.id.devtype, getString(R.string.xinghao) + devBean.getType());
                        holder.setOnClickListener(R.id.mitem, new View.OnClickListener() {
                            public void onClick(View v) {
                                // The controller is released before navigating, so no scan or
                                // connection outlives this screen.
                                closeDev();
                                Ksn = devBean.getKsn();

                                Bundle bundle = new Bundle();
                                bundle.putString("Posid", Ksn);
                                bundle.putInt("devType", StaticPath.DONGLIAN_TYPE);
                                skipActivity(aty, ActivateDeviceActivity.class, bundle);
                            }
                        });
                    }
                }
        );
    }


    /**
     * 开始或停止扫描蓝牙设备
     */

    private void StartDevScen() {
        // Only sets the flag; the actual start or stop happens in startAnim.
        isScenStart = true;
        startAnim();
    }

    /**
     * Whether the animation is running stands in for whether a scan is in progress.
     * onDeviceScanStopped does nothing, so the animation, and with it the button label, changes
     * only through this method. A running animation means the next press stops the scan.
     */
    private void startAnim() {
        mProgressBar.setVisibility(View.VISIBLE);
        AnimationDrawable _animaition = (AnimationDrawable) mProgressBar
                .getBackground();
        _animaition.setOneShot(false);
        if (_animaition.isRunning()) {
            MyP27Controller.stopScan();
            mProgressBar.setVisibility(View.GONE);
            _animaition.stop();
            simButton.setText("重新搜索蓝牙设备");
        } else {
            // The rows are cleared before a new scan, so results from the previous scan disappear
            // at once.
            mDatas = new ArrayList<>();
            setAdapter();
            mAdapter.notifyDataSetChanged();
            MyP27Controller.startScan(null, 300L);
            mProgressBar.setVisibility(View.VISIBLE);
            _animaition.start();
            simButton.setText("停止搜索蓝牙设备");
        }
    }


    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("设备绑定");
        initController();
    }

    // P27 callback class
    class P27ControllerListener implements DCSwiperControllerListener {

        /**
         * Scan start and stop need no handling here, because the button and animation state are
         * kept in startAnim.
         */
        @Override
        public void onDeviceScanning() {

        }

        @Override
        public void onDeviceScanStopped() {

        }

        /**
         * Each refresh receives the full device list and rebuilds mDatas from it. For example,
         * "L00123" and "L001" are kept, "L00" is dropped for being shorter than four characters,
         * and "P27X" is dropped because of its prefix.
         */
        @Override
        public void onDeviceListRefresh(List<DcBleDevice> list) {
            Log.e(StaticPath.OUQIKANG_TAG, "onDeviceListRefresh");
            mDatas = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DevBean mDevbean;
                String mentry = list.get(i).getDeviceName();
                if (mentry.length() >= 4) {
                    LogUtils.e(mentry);
                    LogUtils.e(list.get(i).getmRssi());
                    if (mentry.substring(0, 3).equals("L00")) {
                        String mAdress = list.get(i).getAddress();
                        mDevbean = new DevBean(mentry, "蓝牙卡头 - P27", mAdress);
                        mDatas.add(mDevbean);
                    }
                }
            }
            // The adapter is rebuilt so the ListView uses the list just built.
            setAdapter();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceConnected() {

        }

        @Override
        public void onDeviceConnectedFailed() {

        }

        @Override
        public void onDeviceDisconnected() {

        }

        @Override
        public void onWaitingForDevice() {

        }

        @Override
        public void onReturnDeviceInfo(Map<String, String> map) {

        }

        @Override
        public void onWaitingForCardSwipe() {

        }

        @Override
        public void onDetectedCard() {

        }

        @Override
        public void onReturnCardInfo(Map<String, String> map) {
        }

        /**
         * A timeout is only logged, and the scan UI is left as it was.
         */
        @Override
        public void onTimeout() {
            Log.e("state", "timeout");

        }

        @Override
        public void onError(int i) {

        }

        @Override
        public void onNeedInsertICCard() {

        }

        @Override
        public void onReturnPinBlock(String s) {

        }

        @Override
        public void onPressCancleKey() {

        }

        @Override
        public void onReturnMoney(String s) {

        }


    }


}
