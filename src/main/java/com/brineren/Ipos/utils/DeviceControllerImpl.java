/*
 * Holds one process-wide DeviceManager, created by reflection from a driver class name, and
 * forwards each device call to it. getInstance builds the single instance on first use. init
 * destroys any earlier manager before loading the new one, so calling it again swaps drivers.
 * Until init succeeds, or after destroy, the forwarding calls throw IllegalStateException through
 * manager(), while getDeviceConnState reports NOT_INIT instead.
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
 * 新大陆ME11控制器实现：按驱动类名装载设备驱动，并转调其连接、读卡和EMV接口
 */
public class DeviceControllerImpl implements DeviceController {

    private static DeviceControllerImpl instance;

    private DeviceManager deviceManager;

    protected DeviceControllerImpl() {
    }

    public static synchronized DeviceController getInstance() {
        if (instance == null) {
            instance = new DeviceControllerImpl();
        }
        return instance;
    }

    @Override
    public synchronized void init(Context context, String driverClass, DeviceConnParams params,
                                  DeviceEventListener<ConnectionCloseEvent> onClose) {
        destroy();
        try {
            // The driver class needs an accessible no-argument constructor; a missing class or
            // constructor becomes IllegalArgumentException, and nothing is left initialized.
            deviceManager = (DeviceManager) Class.forName(driverClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("设备驱动不可用: " + driverClass, e);
        }
        deviceManager.init(context, params, onClose);
    }

    @Override
    public void connect() {
        manager().connect();
    }

    @Override
    public synchronized void destroy() {
        if (deviceManager != null) {
            // The field is cleared before old.destroy(), so an unsynchronized manager() call sees
            // null instead of a manager being torn down.
            DeviceManager old = deviceManager;
            deviceManager = null;
            old.destroy();
        }
    }

    @Override
    public void reset() {
        manager().reset();
    }

    @Override
    public DeviceManager.DeviceConnState getDeviceConnState() {
        // The field is read once into a local, so a concurrent destroy cannot null it between the
        // check and the call.
        DeviceManager m = deviceManager;
        return m == null ? DeviceManager.DeviceConnState.NOT_INIT : m.getDeviceConnState();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return manager().getDeviceInfo();
    }

    @Override
    public ME11SwipResult swipCard(String extra, long timeout, TimeUnit unit) {
        return manager().swipCard(extra, timeout, unit);
    }

    @Override
    public void startEmv(BigDecimal amount, TransferListener listener) {
        manager().startEmv(amount, listener);
    }

    private DeviceManager manager() {
        DeviceManager m = deviceManager;
        if (m == null) {
            throw new IllegalStateException("设备未初始化");
        }
        return m;
    }
}
