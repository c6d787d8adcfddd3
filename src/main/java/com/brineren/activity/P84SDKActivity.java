package com.brineren.activity;

/**
 * 刷卡支付（蓝牙 Mpos P84，东联 SDK）。流程同 P27SDKActivity，
 * 只是设备名以 "P00" 开头、提示语不同，密码在设备键盘上输入。
 */
public class P84SDKActivity extends P27SDKActivity {

    @Override
    protected String devicePrefix() {
        return "P00";
    }

    @Override
    protected String swipePrompt() {
        return "蓝牙连接成功，请刷卡或插入您的银行卡";
    }

    @Override
    protected boolean pinOnDevice() {
        return true;
    }
}
