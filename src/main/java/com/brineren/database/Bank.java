/*
 * Maps a bank name string to a logo drawable from the app's mipmap resources, and masks long card
 * numbers for display. getDrawable runs a fixed chain of substring tests in order and loads the
 * logo of the first key found in the name. A null or unmatched name gets a default logo. Each
 * result is also stored in a static field that every call overwrites. convertString is
 * independent: it keeps the first six and last four characters of strings longer than ten and puts
 * four asterisks between them.
 */
package com.brineren.database;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brineren.R;
import com.brineren.utils.LogUtils;

/**
 * Holds only static helpers, so callers use Bank.getDrawable and Bank.convertString without
 * creating an instance.
 */
public class Bank {
    /**
     * Shared by all calls and rewritten by every getDrawable call before it returns, so it only
     * reflects the most recent lookup; the method's return value is what callers use.
     */
    private static Drawable drawable;


    /**
     * Returns a logo for a bank name by substring matching, so a full name with extra text around
     * a key still matches. Tests run top to bottom and the first key contained in bankName wins;
     * if a name contains two keys, the one listed earlier decides the logo. Each branch loads
     * through context.getResources(), so context must not be null and each referenced mipmap id
     * must exist in the packaged resources.
     */
    public static Drawable getDrawable(String bankName, Context context) {
        // Logs the raw input at error level on every call; String.valueOf turns a null name into
        // the text null, so this line runs before the null check without failing.
        Log.e("Bank_Name", String.valueOf(bankName));
        // A null name would throw on contains below, so it gets the default logo and returns at
        // once.
        if (bankName == null) {
            // Assigns the shared field as well, so even the null path leaves drawable holding the
            // default logo.
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
            return drawable;
        }
        // Keys are plain substrings compared exactly by String.contains. An empty name contains
        // none of them, so "" falls through every test to the default at the final else.
        if (bankName.contains("建设银行")) {
            // Every branch follows one pattern: test a key, load its mipmap through the context's
            // Resources, and assign the shared field. A new bank needs a new branch before the
            // final else, placed ahead of any key it must take precedence over.
            drawable = context.getResources().getDrawable(R.mipmap.jianshe);
        } else if (bankName.contains("中信银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.zhongxin);
        } else if (bankName.contains("农业银行")) {
            // This one branch also writes a message through LogUtils before loading its logo; no
            // other branch logs.
            LogUtils.e("跑了");
            drawable = context.getResources().getDrawable(R.mipmap.nongye);
        } else if (bankName.contains("中国银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.chinabank);
        } else if (bankName.contains("浦发银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.pufa);
        } else if (bankName.contains("广发银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.guangfa);
        } else if (bankName.contains("光大银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.guangda);
        } else if (bankName.contains("工商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.gongshang);
        } else if (bankName.contains("交通银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jiaotong);
        } else if (bankName.contains("邮政储蓄银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.youzheng);
        } else if (bankName.contains("渤海银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bohai);
        } else if (bankName.contains("恒\u8c4a银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.hangfeng);
        } else if (bankName.contains("华夏银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.huaxia);
        } else if (bankName.contains("兴业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.xingye);
        } else if (bankName.contains("招商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.zhaoshang);
        } else if (bankName.contains("浙商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.zheshang);
        } else if (bankName.contains("北京银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.beijing);
        } else if (bankName.contains("上海银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.shanghai);
        } else if (bankName.contains("天津银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.tianjing);
        } else if (bankName.contains("重庆银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.chongqing);
        } else if (bankName.contains("福建海峡银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.haixia);
        } else if (bankName.contains("富滇银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.fudian);
        } else if (bankName.contains("广西北部湾银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.beibuwan);
        } else if (bankName.contains("河北银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.hebei);
        } else if (bankName.contains("徽商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.huishang);
        } else if (bankName.contains("吉林银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jiling);
        } else if (bankName.contains("江苏银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jiangsu);
        } else if (bankName.contains("晋商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jingshang);
        } else if (bankName.contains("龙江银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.longjiang);
        } else if (bankName.contains("龙江银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.longjiang);
        } else if (bankName.contains("民生银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.mingsheng);
        } else if (bankName.contains("平安银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.pingan);
        } else if (bankName.contains("宁夏银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.ningxia);
        } else if (bankName.contains("青海银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.qinghai);
        } else if (bankName.contains("盛京银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("保定银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("成都银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.chengdu);
        } else if (bankName.contains("东莞银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.dongguang);
        } else if (bankName.contains("广东华兴银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("广东南粤银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.nanyue);
        } else if (bankName.contains("广州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.guangzhou);
        } else if (bankName.contains("贵阳银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.guiyang);
        } else if (bankName.contains("汉口银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.hangkou);
        } else if (bankName.contains("杭州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.hangzhou);
        } else if (bankName.contains("兰州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.langzhou);
        } else if (bankName.contains("南京银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.nanjing);
        } else if (bankName.contains("宁波银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.ningbo);
        } else if (bankName.contains("青岛银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.qingdao);
        } else if (bankName.contains("厦门银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.xiameng);
        } else if (bankName.contains("西安银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.xian);
        } else if (bankName.contains("郑州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.zhengzhou);
        } else if (bankName.contains("珠海华润银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.huarun);
        } else if (bankName.contains("包商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.baoshang);
        } else if (bankName.contains("沧州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.cangzhou);
        } else if (bankName.contains("承德银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.chengde);
        } else if (bankName.contains("大同市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("鄂尔多斯银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("邯郸银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("衡水市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("乌海银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("邢台市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("张家口市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.zhangjiakou);
        } else if (bankName.contains("德州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.dezhou);
        } else if (bankName.contains("东营市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("温州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.wenzhou);
        } else if (bankName.contains("湖州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.huzhou);
        } else if (bankName.contains("济宁银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jining);
        } else if (bankName.contains("嘉兴银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jiaxin);
        } else if (bankName.contains("金华银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("临商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.lingxishangye);
        } else if (bankName.contains("齐商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.qishang);
        } else if (bankName.contains("日照银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.rizhao);
        } else if (bankName.contains("绍兴银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.shaoxing);
        } else if (bankName.contains("苏州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.suzhou);
        } else if (bankName.contains("江苏长江商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("台州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.taizhou);
        } else if (bankName.contains("浙江民泰商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.mingtai);
        } else if (bankName.contains("泰隆商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.tailong);
        } else if (bankName.contains("赣州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.gangzhou);
        } else if (bankName.contains("桂林银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("开封市商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.kaifeng);
        } else if (bankName.contains("柳州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.liuzhou);
        } else if (bankName.contains("洛阳银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.luoyang);
        } else if (bankName.contains("漯河银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.luohe);
        } else if (bankName.contains("南阳银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.nanyang);
        } else if (bankName.contains("德阳银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.deyang);
        } else if (bankName.contains("攀枝花银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.panzhihua);
        } else if (bankName.contains("甘肃银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("昆仑银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.kunlun);
        } else if (bankName.contains("兰州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.langzhou);
        } else if (bankName.contains("丹东银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("阜新银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.fuxin);
        } else if (bankName.contains("葫芦岛银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.huludao);
        } else if (bankName.contains("锦州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.jingzhou);
        } else if (bankName.contains("北京农商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.beijingnongshang);
        } else if (bankName.contains("成都农商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("东莞农村商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.donggnongshang);
        } else if (bankName.contains("广州农商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.guangzhounongshang);
        } else if (bankName.contains("上海农商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.shanghainongshang);
        } else if (bankName.contains("深圳农村商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.shenzhennongshang);
        } else if (bankName.contains("顺德农商银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.shunde);
        } else if (bankName.contains("泰州银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        } else if (bankName.contains("重庆农村商业银行")) {
            drawable = context.getResources().getDrawable(R.mipmap.chongqingnongshang);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.bank_logo_default);
        }
        // Returns the drawable just assigned by exactly one branch of the chain above. Every path
        // through the chain assigns it, so a non-null input never returns a value left over from
        // an earlier call.
        return drawable;
    }

    /**
     * 银行卡号脱敏：超过10位时保留前6位和后4位，中间以****代替
     */
    public static String convertString(String s) {
        // s must not be null: length() is called first, so a null card number throws
        // NullPointerException here.
        int len = s.length();
        // Strings of ten characters or fewer are returned unchanged. This also keeps the
        // substrings below in range: with len over ten, the first six and last four never overlap.
        if (len > 10) {
            StringBuilder convert = new StringBuilder();
            // Prefix kept in clear: characters 0 through 5.
            String first = s.substring(0, 6);
            // Suffix kept in clear: the last four characters. The end index len is exclusive, so
            // this is the same as s.substring(len - 4).
            String lender = s.substring(len - 4, len);

            for (int i = 0; i < len - 10; i++) {
                convert.append("*");
            }
            // The masked form always has four asterisks, whatever the hidden length. Example:
            // 12345678901234 (14 characters) gives 123456 plus **** plus 1234, that is
            // 123456****1234. An 11-character input hides one character yet still shows four
            // asterisks.
            s = first + "****" + lender;

        }
        // Returns either the original string or the masked one. The caller's string is never
        // changed, since Java strings are immutable and only the local s is reassigned.
        return s;
    }
}
