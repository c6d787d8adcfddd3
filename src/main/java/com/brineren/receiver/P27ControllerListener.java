/*
 * Scan callback for a Bluetooth swiper controller that turns each device-list refresh into a
 * broadcast of matching devices. The type passed to the constructor picks which name prefix counts
 * as a match: "P00" when type is 2, "L00" otherwise. Each match is wrapped in a DevBean and added
 * to a list that is rebuilt on every refresh. The list is sent under action "dev_bind_action" with
 * extra "dev_list". Apart from logging a timeout, the other controller callbacks do nothing.
 */
package com.brineren.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brineren.beans.DevBean;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;
import com.dynamicode.p27.lib.inter.DCSwiperControllerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class P27ControllerListener implements DCSwiperControllerListener {

    private Context mContext;
    private P27ControllerListener myP27ControllerListener;
    /**
     * Selects the name prefix filter: 2 matches "P00" devices, and every other value matches
     * "L00".
     */
    private int type;
    private static CDCSwiperController MyP27Controller;
    /**
     * Rebuilt on each refresh, so a broadcast carries only devices from the current scan list.
     */
    private List<DevBean> mDatas;

    public P27ControllerListener(Context context, int type) {
        mContext = context;
        this.type = type;
    }

    /**
     * Stores the controller in a static field shared by every instance.
     */
    public static void initController(CDCSwiperController mMyP27Controller) {
        MyP27Controller = mMyP27Controller;
    }

    @Override
    public void onDeviceScanning() {
    }

    @Override
    public void onDeviceListRefresh(final List<DcBleDevice> devices) {
        Log.e(StaticPath.OUQIKANG_TAG, "onDeviceListRefresh");
        mDatas = new ArrayList<DevBean>();
        for (int i = 0; i < devices.size(); i++) {
            String name = devices.get(i).getDeviceName();
            // Names shorter than three characters are skipped, which keeps substring(0, 3) from
            // throwing.
            if (name.length() >= 3) {
                LogUtils.e(name);
                LogUtils.e(devices.get(i).getmRssi());
                // A broadcast goes out after each match with the list so far. For type 1 and names
                // "L00A", "P00B", "L00C", two broadcasts are sent, carrying one and then two
                // entries.
                if (type == 2) {
                    if (name.substring(0, 3).equals("P00")) {
                        String _ID = devices.get(i).getAddress();
                        DevBean dev = new DevBean(name, "蓝牙Mpos - P8", _ID);
                        mDatas.add(dev);
                        Intent intent = new Intent();
                        intent.setAction("dev_bind_action");
                        Bundle bundle = new Bundle();
                        // The ArrayList is cast to Serializable so the whole list fits in a single
                        // Bundle extra.
                        bundle.putSerializable("dev_list", (Serializable) mDatas);
                        intent.putExtras(bundle);
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    if (name.substring(0, 3).equals("L00")) {// 判断蓝牙卡头
                        String _ID = devices.get(i).getAddress();
                        DevBean dev = new DevBean(name, "蓝牙卡头 - P27", _ID);
                        mDatas.add(dev);
                        Intent intent = new Intent();
                        intent.setAction("dev_bind_action");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dev_list", (Serializable) mDatas);
                        intent.putExtras(bundle);
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        }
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
    public void onDeviceScanStopped() {
    }

    @Override
    public void onTimeout() {
        Log.e("state", "timeout");
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
    }

    @Override
    public void onWaitingForDevice() {

    }

    @Override
    public void onWaitingForCardSwipe() {

    }

    @Override
    public void onDetectedCard() {

    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {

    }

    @Override
    public void onError(int errorState) {
    }

    @Override
    public void onNeedInsertICCard() {
    }

    @Override
    public void onReturnPinBlock(String pinBlock) {
    }

    @Override
    public void onReturnMoney(String money) {
    }

    @Override
    public void onPressCancleKey() {
    }
}
