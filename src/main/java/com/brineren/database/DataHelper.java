/*
 * Declares the storage contract for the app's locally kept data: the current user, the device
 * record, location, the D0 card, bank info, messages and home-page image messages. Every method
 * takes an Android Context and declares throws Exception, so callers must catch or propagate a
 * checked Exception on each call. Most data kinds come as save and get pairs.
 */
package com.brineren.database;

import android.content.Context;

import com.brineren.beans.BankName;
import com.brineren.beans.CreditCard;
import com.brineren.beans.Home_Image_MessageBean;
import com.brineren.beans.Ipos;
import com.brineren.beans.LocationBean;
import com.brineren.beans.MessageBean;
import com.brineren.beans.User;

import java.util.List;

/**
 * 数据帮助类
 */
public interface DataHelper {

    User getUser(Context context) throws Exception;

    void saveUser(Context context, User user) throws Exception;

    Ipos getIpos(Context context) throws Exception;//查看设备

    void saveIpos(Context context, Ipos ipos) throws Exception;//保存设备

    void deleteIpos(Context context) throws Exception;

    void saveLocation(Context context, LocationBean location) throws Exception;//保存地址

    LocationBean getLocation(Context context) throws Exception;//查看地址

    CreditCard getD0Card(Context context) throws Exception;//查看D0卡

    void saveD0Card(Context context, CreditCard creditCard) throws Exception;//保存D0卡

    void saveBankINfo(Context context, BankName bankName) throws Exception;//保存银行信息

    BankName getBankInfo(Context context) throws Exception;//读取银行信息

    void saveMessageBean(Context context, MessageBean messageBean) throws Exception;//保存消息

    List<MessageBean> getMessageBean(Context context) throws Exception;//获取消息

    List<BankName> QueryAllBankInfo(Context context) throws Exception;//查询所有银行信息

    void saveHome_MessageBean(Context context, List<Home_Image_MessageBean> home_image_messageBean) throws Exception;//保存首页图片消息

    void deleteUser(Context context) throws Exception;

    /**
     * Returns one Home_Image_MessageBean chosen by the two string arguments, whereas
     * saveHome_MessageBean takes a whole list.
     */
    Home_Image_MessageBean getHome_NessageBean_Data_Form_DataName(Context context, String DATA_FROME, String DATA_NAME) throws Exception;
}
