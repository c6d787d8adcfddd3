package com.brineren.sdk;

import android.content.Intent;

/**
 * 刷卡设备Api（sdk包的刷卡服务）
 */
public abstract class Api {

    // 开启设备
    public abstract void openDev();

    // 关闭设备
    public abstract void closeDev();

    // 连接设备
    public abstract void connectDev();

    // 是否已连接设备
    public abstract boolean isConnect();

    // 查询ksn
    public abstract void getKsn();

    // 刷卡设备配置
    public abstract void configuration();

    // 输入交易密码（PIN）
    public abstract void enterPin();

    // 搜索卡片
    public abstract void searchCard();

    // 通知系统设置
    public abstract void nofitySystemSetting();

    // activity回调
    public abstract void activityResult(int requestCode, int resultCode, Intent data);

    // 上送密钥
    public void pushPinKey() {
    }
}
