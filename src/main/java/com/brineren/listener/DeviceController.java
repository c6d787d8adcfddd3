package com.brineren.listener;

import java.math.BigDecimal;

/**
 * 新大陆ME11控制器（sdk包使用）：同com.brineren.Ipos.utils.DeviceController，EMV回调用本包的TransferListener
 */
public interface DeviceController extends com.brineren.Ipos.utils.DeviceController {

    void startEmv(BigDecimal amount, TransferListener listener);
}
