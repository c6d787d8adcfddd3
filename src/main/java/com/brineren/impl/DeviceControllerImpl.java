package com.brineren.impl;

import com.brineren.listener.DeviceController;
import com.brineren.listener.TransferListener;

import java.math.BigDecimal;

/**
 * 新大陆ME11控制器实现（sdk包使用）
 */
public class DeviceControllerImpl extends com.brineren.Ipos.utils.DeviceControllerImpl implements DeviceController {

    private static DeviceControllerImpl instance;

    public static synchronized DeviceController getInstance() {
        if (instance == null) {
            instance = new DeviceControllerImpl();
        }
        return instance;
    }

    @Override
    public void startEmv(BigDecimal amount, TransferListener listener) {
        startEmv(amount, (com.newland.mtype.module.common.emv.EmvControllerListener) listener);
    }
}
