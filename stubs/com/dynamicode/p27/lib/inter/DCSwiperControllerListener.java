/* Stand-in for the Dynamicode P27/P84 SDK's DCSwiperControllerListener: the reader's callbacks. */
package com.dynamicode.p27.lib.inter;

import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

public interface DCSwiperControllerListener {
    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDeviceListRefresh(List<DcBleDevice> devices);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onWaitingForDevice();

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onWaitingForCardSwipe();

    void onDetectedCard();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onTimeout();

    void onError(int errorCode);

    void onNeedInsertICCard();

    void onReturnPinBlock(String pinBlock);

    void onPressCancleKey();

    void onReturnMoney(String money);
}
