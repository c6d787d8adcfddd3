/*
 * Reuses the P27 flow with its own scan prefix but takes the PIN from the device keypad:
 * onCardRead asks the reader for a PIN block, and onPinBlock stores it as the encrypted PIN before
 * calling cardDone.
 */
package com.brineren.Ipos;

import android.app.Activity;

import java.util.Map;

/**
 * 东联P84蓝牙Mpos：与P27相同的搜索连接读卡流程（设备名"P00..."），密码在设备键盘上输入
 */
public class DonglianP84Service extends DongLianService {

    public DonglianP84Service(ApiUiHandler uiHandler, Map<String, Object> params, Activity activity) {
        super(uiHandler, params, activity);
    }

    @Override
    protected String namePrefix() {
        return "P00";
    }

    @Override
    protected void onCardRead() {
        uiHandler.sendMessage(uiHandler.getTextMessage("请在设备上输入密码"));
        uiHandler.sendMessage(uiHandler.getAnimMessage(3));
        // The block comes back through the listener's onReturnPinBlock.
        controller.getPinBlock(60);
    }

    @Override
    protected void onPinBlock(String pinBlock) {
        bcInfo.setEncPin(pinBlock);
        cardDone();
    }
}
