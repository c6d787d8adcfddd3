/*
 * Collects web page addresses as String constants in an interface, so any class can use them by
 * name. The five test entries share one base address, and so do most tab entries. TAB5_ABOUT_US
 * and LOGIN_ABOUT_US hold the same page as separate constants, so changing one leaves the other as
 * it was.
 */
package com.brineren.utils;

/**
 * Fields declared in an interface are implicitly public, static and final, whether or not those
 * modifiers are written.
 */
public interface WebUrlConst {

    /****************** test URL ***********************************************************************************************************/

    public static final String URL_TEST = "http://www.company.example/";

    // 生成二维码（测试）
    public static final String TEST_URL_QR_CODE = "http://www.company.example/";

    // 分享内容（测试）
    public static final String TEST_URL_SHARE = "http://www.company.example/";

    //复制地址 （测试）
    public static final String TEST_URL_COPY = "http://www.company.example/";

    // 页面预览 （测试）
    public static final String TEST_URL_PREVIEW = "http://www.company.example/";

    /******************************* Tab4 *******************************************************************************/

    public static final String TAB4_FWC = "http://www.company.example/";

    /**
     * Unlike the neighboring tab entries, this one points to a different host.
     */
    public static final String TAB4_GP = "http://m.stockstar.com/";

    public static final String TAB4_HLHS = "http://www.company.example/";

    public static final String TAB4_SHJF = "http://www.company.example/";

    public static final String TAB4_ZXCX = "http://www.company.example/";

    /**
     * The query string is part of the constant and is used exactly as written, with no parameters
     * filled in at runtime.
     */
    public static final String TAB4_CSFW = "http://hao.uc.cn/bst/index?ch=bookmark&uc_param_str=prdnfrpfbivelabtbmntpvsscp";

    /**********************Tab5******************************************************************************/
    // 费率说明
    public static final String TAB5_ED_FL = "http://www.company.example/fee/fee.html";

    // 关于我们
    public static final String TAB5_ABOUT_US = "http://www.company.example/appabout/aboutus.html";

    // 关于我们(登录界面)
    public static final String LOGIN_ABOUT_US = "http://www.company.example/appabout/aboutus.html";
}
