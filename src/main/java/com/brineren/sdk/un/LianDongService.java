/*
 * One static call maps a card reader's PIN-entry result to the encrypted PIN string.
 */
package com.brineren.sdk.un;

/**
 * LePay蓝牙卡头的密码结果解析
 */
public class LianDongService {

    /**
     * 密码输入返回的结果即加密后的密码（去掉首尾空白；没有结果时为空串）
     */
    public static String getEnyPin(String result) {
        return result == null ? "" : result.trim();
    }
}
