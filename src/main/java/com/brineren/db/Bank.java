/*
 * Picks the logo Drawable for a bank from the bank's name, falling back to a default logo.
 * getDrawable logs the name and then walks one if/else chain. Each branch tests whether the name
 * contains a fixed bank name and, if so, loads the matching resource through the caller's Context;
 * the first branch that matches decides the result. The loaded Drawable is stored in a static
 * field shared by all calls and then returned.
 */
package com.brineren.db;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brineren.R;

public class Bank {
    /**
     * Every call replaces this field before returning, so it only ever holds the Drawable from the
     * most recent lookup and keeps nothing a caller needs between calls.
     */
    private static Drawable drawable;
    /**
     * bankname may be null, which yields the default logo. context is used on every path,
     * including the null one, to reach the app Resources, so it has to be non-null. The name is
     * never trimmed or normalised before matching.
     */
    public static Drawable getDrawable(String bankname, Context context){
        // String.valueOf maps a null name to the text "null", so this error-level log line always
        // gets a message, even though it runs before the null check below.
        Log.e("Bank_Name",String.valueOf(bankname));

        // The null test has to come first: every later branch calls bankname.contains, which would
        // throw a NullPointerException on a null name.
        if(bankname==null){
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("建设银行")){
            drawable=context.getResources().getDrawable( R.drawable.jianshe);
        }else if (bankname.contains("中信银行")) {
            drawable=context.getResources().getDrawable( R.drawable.zhongxin);
        }else if (bankname.contains("农业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.nongye);
        }else if (bankname.contains("中国银行")) {
            drawable=context.getResources().getDrawable( R.drawable.chinabank);
        }else if (bankname.contains("浦发银行")) {
            drawable=context.getResources().getDrawable( R.drawable.pufa);
        }else if (bankname.contains("广发银行")) {
            drawable=context.getResources().getDrawable( R.drawable.guangfa);
        }else if (bankname.contains("光大银行")) {
            drawable=context.getResources().getDrawable( R.drawable.guangda);
        }else if (bankname.contains("工商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.gongshang);
        }else if (bankname.contains("交通银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jiaotong);
        }else if (bankname.contains("邮政储蓄银行")) {
            drawable=context.getResources().getDrawable( R.drawable.youzheng);
        }else if (bankname.contains("渤海银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bohai);
        }else if (bankname.contains("恒豊银行")) {
            drawable=context.getResources().getDrawable( R.drawable.hangfeng);
        }else if (bankname.contains("华夏银行")) {
            drawable=context.getResources().getDrawable( R.drawable.huaxia);
        }else if (bankname.contains("兴业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.xingye);
        }else if (bankname.contains("招商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.zhaoshang);
        }else if (bankname.contains("浙商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.zheshang);
        }else if (bankname.contains("北京银行")) {
            drawable=context.getResources().getDrawable( R.drawable.beijing);
        }else if (bankname.contains("上海银行")) {
            drawable=context.getResources().getDrawable( R.drawable.shanghai);
        }else if (bankname.contains("天津银行")) {
            drawable=context.getResources().getDrawable( R.drawable.tianjing);
        }else if (bankname.contains("重庆银行")) {
            drawable=context.getResources().getDrawable( R.drawable.chongqing);
        }else if (bankname.contains("福建海峡银行")) {
            drawable=context.getResources().getDrawable( R.drawable.haixia);
        }else if (bankname.contains("富滇银行")) {
            drawable=context.getResources().getDrawable( R.drawable.fudian);
        }else if (bankname.contains("广西北部湾银行")) {
            drawable=context.getResources().getDrawable( R.drawable.beibuwan);
        }else if (bankname.contains("河北银行")) {
            drawable=context.getResources().getDrawable( R.drawable.hebei);
        }else if (bankname.contains("徽商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.huishang);
        }else if (bankname.contains("吉林银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jiling);
        }else if (bankname.contains("江苏银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jiangsu);
        }else if (bankname.contains("晋商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jingshang);
        }else if (bankname.contains("龙江银行")) {
            drawable=context.getResources().getDrawable( R.drawable.longjiang);
        }else if (bankname.contains("龙江银行")) {
            drawable=context.getResources().getDrawable( R.drawable.longjiang);
        }else if (bankname.contains("民生银行")) {
            drawable=context.getResources().getDrawable( R.drawable.mingsheng);
        }else if (bankname.contains("平安银行")) {
            drawable=context.getResources().getDrawable( R.drawable.pingan);
        }else if (bankname.contains("宁夏银行")) {
            drawable=context.getResources().getDrawable( R.drawable.ningxia);
        }else if (bankname.contains("青海银行")) {
            drawable=context.getResources().getDrawable( R.drawable.qinghai);
        }else if (bankname.contains("盛京银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("保定银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("成都银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("东莞银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("广东华兴银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("广东南粤银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("广州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.guangzhou);
        }else if (bankname.contains("贵阳银行")) {
            drawable=context.getResources().getDrawable( R.drawable.guiyang);
        }else if (bankname.contains("汉口银行")) {
            drawable=context.getResources().getDrawable( R.drawable.hangkou);
        }else if (bankname.contains("杭州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.hangzhou);
        }else if (bankname.contains("兰州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.langzhou);
        }else if (bankname.contains("南京银行")) {
            drawable=context.getResources().getDrawable( R.drawable.nanjing);
        }else if (bankname.contains("宁波银行")) {
            drawable=context.getResources().getDrawable( R.drawable.ningbo);
        }else if (bankname.contains("青岛银行")) {
            drawable=context.getResources().getDrawable( R.drawable.qingdao);
        }else if (bankname.contains("厦门银行")) {
            drawable=context.getResources().getDrawable( R.drawable.xiameng);
        }else if (bankname.contains("西安银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("郑州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.zhengzhou);
        }else if (bankname.contains("珠海华润银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("包商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.baoshang);
        }else if (bankname.contains("沧州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.cangzhou);
        }else if (bankname.contains("承德银行")) {
            drawable=context.getResources().getDrawable( R.drawable.chengde);
        }else if (bankname.contains("大同市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("鄂尔多斯银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("邯郸银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("衡水市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("乌海银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("邢台市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("张家口市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.zhangjiakou);
        }else if (bankname.contains("德州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.dezhou);
        }else if (bankname.contains("东营市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("湖州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.huzhou);
        }else if (bankname.contains("济宁银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jining);
        }else if (bankname.contains("嘉兴银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("金华银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("临商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.lingxishangye);
        }else if (bankname.contains("齐商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.qishang);
        }else if (bankname.contains("日照银行")) {
            drawable=context.getResources().getDrawable( R.drawable.rizhao);
        }else if (bankname.contains("绍兴银行")) {
            drawable=context.getResources().getDrawable( R.drawable.shaoxing);
        }else if (bankname.contains("苏州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.suzhou);
        }else if (bankname.contains("江苏长江商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("台州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.taizhou);
        }else if (bankname.contains("浙江民泰商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.mingtai);
        }else if (bankname.contains("泰隆商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.tailong);
        }else if (bankname.contains("赣州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.gangzhou);
        }else if (bankname.contains("桂林银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("开封市商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.kaifeng);
        }else if (bankname.contains("柳州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.liuzhou);
        }else if (bankname.contains("洛阳银行")) {
            drawable=context.getResources().getDrawable( R.drawable.luoyang);
        }else if (bankname.contains("漯河银行")) {
            drawable=context.getResources().getDrawable( R.drawable.luohe);
        }else if (bankname.contains("南阳银行")) {
            drawable=context.getResources().getDrawable( R.drawable.nanyang);
        }else if (bankname.contains("德阳银行")) {
            drawable=context.getResources().getDrawable( R.drawable.deyang);
        }else if (bankname.contains("攀枝花银行")) {
            drawable=context.getResources().getDrawable( R.drawable.panzhihua);
        }else if (bankname.contains("甘肃银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("昆仑银行")) {
            drawable=context.getResources().getDrawable( R.drawable.kunlun);
        }else if (bankname.contains("兰州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.langzhou);
        }else if (bankname.contains("丹东银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("阜新银行")) {
            drawable=context.getResources().getDrawable( R.drawable.fuxin);
        }else if (bankname.contains("葫芦岛银行")) {
            drawable=context.getResources().getDrawable( R.drawable.huludao);
        }else if (bankname.contains("锦州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.jingzhou);
        }else if (bankname.contains("北京农商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.beijingnongshang);
        }else if (bankname.contains("成都农商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("东莞农村商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.donggnongshang);
        }else if (bankname.contains("广州农商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.guangzhounongshang);
        }else if (bankname.contains("上海农商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.shanghainongshang);
        }else if (bankname.contains("深圳农村商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.shenzhennongshang);
        }else if (bankname.contains("顺德农商银行")) {
            drawable=context.getResources().getDrawable( R.drawable.shunde);
        }else if (bankname.contains("泰州银行")) {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }else if (bankname.contains("重庆农村商业银行")) {
            drawable=context.getResources().getDrawable( R.drawable.chongqingnongshang);
        }else {
            drawable=context.getResources().getDrawable( R.drawable.bank_logo_default);
        }



        // Returns the static field, which at this point holds the Drawable loaded by this call's
        // branch. A later call replaces the field but not the object a caller already holds.
        return drawable;
    }
}
