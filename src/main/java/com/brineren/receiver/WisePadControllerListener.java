/*
 * Turns BBPOS WisePad callbacks into broadcasts while a reader is being bound. Scan results go out
 * as one list broadcast. A connection triggers a device-info request on the shared static
 * controller, and the reply becomes a KSN broadcast. initController must supply the controller
 * before a connection is reported, or no KSN is requested. Only the scan, connection and
 * device-info callbacks act; every other callback is left empty.
 */
package com.brineren.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bbpos.wisepad.WisePadController;
import com.brineren.beans.DevBean;
import com.brineren.utils.LogUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 绑定蓝牙刷卡器(BBPOS)时的监听：搜索到的设备以"dev_bind_action"广播给界面，连接后读取KSN并以"dev_ksn_action"广播
 */
public class WisePadControllerListener implements WisePadController.WisePadControllerListener {

    /**
     * Static, so the one controller set by initController serves every listener instance; only
     * onConnected reads it.
     */
    private static WisePadController controller;
    /**
     * The context whose sendBroadcast delivers both broadcasts; it is kept for the listener's
     * lifetime.
     */
    private Context mContext;

    public WisePadControllerListener(Context context) {
        mContext = context;
    }

    /**
     * Must be called with the controller before a connection is made. Passing null disables the
     * device-info request in onConnected.
     */
    public static void initController(WisePadController wisePadController) {
        controller = wisePadController;
    }

    @Override
    public void onReturnScanResults(List<BluetoothDevice> foundDevices) {
        // Each found device becomes a DevBean holding its name, a fixed type label and its
        // Bluetooth address, in scan order.
        ArrayList<DevBean> devs = new ArrayList<DevBean>();
        for (BluetoothDevice device : foundDevices) {
            devs.add(new DevBean(device.getName(), "蓝牙刷卡器 - MPOS", device.getAddress()));
        }
        Intent intent = new Intent();
        intent.setAction("dev_bind_action");
        Bundle bundle = new Bundle();
        // Two extras travel together: dev_list with the DevBeans for display, and dev_list2 with a
        // copy of the raw BluetoothDevice list. An empty scan still sends the broadcast, with two
        // empty lists.
        bundle.putSerializable("dev_list", devs);
        bundle.putSerializable("dev_list2", new ArrayList<BluetoothDevice>(foundDevices));
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // A connection only requests device info; the KSN arrives later in onReturnDeviceInfo.
        // With no controller set, nothing is requested and no KSN broadcast follows.
        if (controller != null) {
            controller.getDeviceInfo();
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        // Only the emvKsn entry is used; when it is missing, the reply is dropped without a
        // broadcast.
        String ksn = deviceInfo.get("emvKsn");
        if (ksn == null) {
            return;
        }
        LogUtils.e("ksn=" + ksn);
        Intent intent = new Intent();
        intent.setAction("dev_ksn_action");
        // The KSN is cut to its first 14 characters. A 20-character KSN is sent as its first 14; a
        // 10-character one is sent unchanged.
        intent.putExtra("ksn", ksn.length() > 14 ? ksn.substring(0, 14) : ksn);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
    }

    /**
     * A scan timeout or stop sends no broadcast, so the binding screen gets no signal from this
     * listener when nothing is found.
     */
    @Override
    public void onScanTimeout() {
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDevicePlugged() {
    }

    @Override
    public void onDeviceUnplugged() {
    }

    @Override
    public void onAudioDeviceNotFound() {
    }

    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
    }

    /**
     * Errors are not passed on, so a failed connection also produces no broadcast.
     */
    @Override
    public void onError(WisePadController.Error error, String message) {
    }

    /**
     * The card, EMV, PIN, printing and terminal-setting callbacks from here to the end do nothing;
     * this listener only drives scanning and KSN reading.
     */
    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult result, Hashtable<String, String> decodeData) {
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean cancelled) {
    }

    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult result, String message) {
    }

    @Override
    public void onReturnEmvTransactionLog(String[] log) {
    }

    @Override
    public void onReturnEmvLoadLog(String[] log) {
    }

    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult result) {
    }

    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult result, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnBatchData(String tlv) {
    }

    @Override
    public void onReturnTransactionLog(String tlv) {
    }

    @Override
    public void onReturnReversalData(String tlv) {
    }

    @Override
    public void onReturnAmountConfirmResult(boolean confirmed) {
    }

    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnPrintResult(WisePadController.PrintResult result) {
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus status) {
    }

    @Override
    public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus status, String setting) {
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean ok) {
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean ok) {
    }

    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber) {
    }

    @Override
    public void onReturnEmvCardBalance(boolean ok, String balance) {
    }

    @Override
    public void onReturnEmvCardDataResult(boolean ok, String data) {
    }

    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
    }

    @Override
    public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult result, String cardNumber) {
    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnEncryptDataResult(boolean ok, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean ok, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {
    }

    @Override
    public void onReturnViposExchangeApduResult(String apdu) {
    }

    @Override
    public void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean ok) {
    }

    @Override
    public void onReturnApduResult(boolean ok, String apdu, int apduLength) {
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean ok, String apdu) {
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> applications) {
    }

    @Override
    public void onRequestSetAmount() {
    }

    @Override
    public void onRequestPinEntry(WisePadController.PinEntrySource source) {
    }

    @Override
    public void onRequestCheckServerConnectivity() {
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
    }

    @Override
    public void onRequestTerminalTime() {
    }

    @Override
    public void onRequestDisplayText(WisePadController.DisplayText text) {
    }

    @Override
    public void onRequestClearDisplay() {
    }

    @Override
    public void onRequestReferProcess(String pan) {
    }

    @Override
    public void onRequestAdviceProcess(String tlv) {
    }

    @Override
    public void onRequestFinalConfirm() {
    }

    @Override
    public void onRequestVerifyID(String tlv) {
    }

    @Override
    public void onRequestInsertCard() {
    }

    @Override
    public void onRequestPrintData(int index, boolean reprint) {
    }

    @Override
    public void onPrintDataCancelled() {
    }

    @Override
    public void onPrintDataEnd() {
    }
}
