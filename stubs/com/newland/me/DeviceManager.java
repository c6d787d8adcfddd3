/*
 * Stand-in for the Newland ME11 SDK's DeviceManager: one audio-jack reader (driver) with its
 * connection state, device info, card read and EMV start.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface DeviceManager {
    enum DeviceConnState {
        NOT_INIT, DISCONNECTED, CONNECTED
    }

    void init(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> onClose);

    void connect();

    void destroy();

    void reset();

    DeviceConnState getDeviceConnState();

    DeviceInfo getDeviceInfo();

    /** Waits for a swipe or an inserted chip card; null when none came within the time-out. */
    ME11SwipResult swipCard(String extra, long timeout, TimeUnit unit);

    /** Runs the chip card's EMV steps on the reader's thread, calling back the listener. */
    void startEmv(BigDecimal amount, EmvControllerListener listener);
}
