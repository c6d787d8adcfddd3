package com.brineren.sdk.un;

/**
 * LePay蓝牙卡头的密码结果解析
 */
public class LianDongService {

    /**
     * 从密码输入返回的结果中取出加密后的密码：结果为"键=值"串（以&;,分隔）时取enypin/pin/pinblock的值，否则结果本身即为密文
     */
    public static String getEnyPin(String result) {
        if (result == null) {
            return "";
        }
        for (String part : result.split("[&;,]")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String key = part.substring(0, eq).trim();
                if (key.equalsIgnoreCase("enypin") || key.equalsIgnoreCase("pin") || key.equalsIgnoreCase("pinblock")) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return result.trim();
    }
}
