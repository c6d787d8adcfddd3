/*
 * Abstract contract for a card-reader device, covering its lifecycle (open, connect, close), card
 * search, KSN query, configuration, PIN key upload and PIN entry. It also covers forwarding
 * activity results and reading the swiped bank card's data. Subclasses supply every behaviour; the
 * class itself holds only constants.
 */
package com.brineren.Ipos;

import android.content.Intent;

import com.brineren.beans.BankCardInfo;

/**
 * 
 * 设备Api
 * 
 */
public abstract class Api {

    private static final String TAG = "Api";

    public final static int WHATDO_ACTIVE = 1;
    public final static int WHATDO_SWIPER = 2;
    public final static int WHATDO_SCEN = 3;

    // 开启设备
    public abstract void openDev();

    // 关闭设备
    public abstract void closeDev();

    // 连接设备
    public abstract void connectDev();

    // 搜索卡片
    public abstract void searchCard();

    /**
     * Returns the trade number that the implementation tracks for the current transaction.
     */
    public abstract String getTrade_No();

    // 是否已连接设备
    public abstract boolean isConnect();

    // 查询ksn
    public abstract void getKsn();

    // 刷卡设备配置
    public abstract void configuration();

    // 上送密钥
    public abstract void pushPinKey();

    // 输入交易密码（PIN）
    public abstract void enterPin();

    // activity回调
    public abstract void activityResult(int requestCode, int resultCode,
            Intent data);

    // 读取刷卡的银行卡信息
    public abstract BankCardInfo getBankCardInfo();

    // 通知系统设置
    public abstract void nofitySystemSetting();
}
