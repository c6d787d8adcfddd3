/*
 * Declares the reader operations a caller uses. init loads a driver by class name and has to
 * precede connect and the info, swipe and EMV calls; destroy releases it. The close listener is
 * told when the connection ends.
 */
package com.brineren.Ipos.utils;

import android.content.Context;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 新大陆ME11音频刷卡器控制器
 */
public interface DeviceController {

    /** 按驱动类名初始化设备，连接关闭时回调onClose */
    void init(Context context, String driverClass, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> onClose);

    void connect();

    void destroy();

    void reset();

    DeviceManager.DeviceConnState getDeviceConnState();

    DeviceInfo getDeviceInfo();

    /** 等待刷卡/插卡，超时返回null */
    ME11SwipResult swipCard(String extra, long timeout, TimeUnit unit);

    /** IC卡走EMV流程 */
    void startEmv(BigDecimal amount, TransferListener listener);
}
