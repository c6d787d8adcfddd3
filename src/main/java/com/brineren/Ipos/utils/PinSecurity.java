package com.brineren.Ipos.utils;

/**
 * 加密
 * 
 * 
 */

public interface PinSecurity {

    /**
     * DES加密
     *
     * @param mastK 主密钥
     * @param str   输入的交易字符串
     * @param iv    初始向量
     */
    String desSecurity(String mastK, String str, String iv);

}
