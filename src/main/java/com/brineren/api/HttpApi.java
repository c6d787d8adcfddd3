package com.brineren.api;

import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.beans.Result;
import com.brineren.beans.UserInfo;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.KJHttpException;

public interface HttpApi {

    HttpParams Logont() throws KJHttpException, Exception; //登出

    /**
     * //注册短信接口
     * @param mobile
     * @param type  pay02**支付**用户model02**注册**更换手机号ch02
     * **重置密码reset02**修改密码modify
     * @return
     * @throws Exception
     */
    HttpParams RegisterCode(String mobile,String type) throws Exception; //注册短信接口

    /**
     *注册接口
     * @param telnum
     * @param password
     * @param code
     * @return
     * @throws Exception
     */
    HttpParams Register(String telnum, String password, String code, String parent) throws Exception; //注册接口

    /**
     * 2.0 api upgrade
     * @param telnum
     * @param password
     * @param code
     * @return
     * @throws Exception
     */
    HttpParams RegisterV2(String telnum, String password, String code) throws Exception;

    /**
     *登录接口
     * @param password
     * @param telnum
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams UserLogin(String password, String telnum) throws KJHttpException, Exception; //登录接口

    /**
     *查询返回用户信息
     * @param security_token
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams GetUserInfo(String security_token) throws KJHttpException, Exception; //查询返回用户信息

    /**
     * 修改密码
     * @param security_token
     * @param originalPassword
     * @param newNnitialPassword
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams ChangeLoginPWD(String security_token, String originalPassword, String newNnitialPassword) throws KJHttpException, Exception; //修改密码

    /**
     *
     * @param phone
     * @param password
     * @param code
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams forgotReset(String phone, String password,
                           String code) throws KJHttpException, Exception; //忘记密码

    /**
     *
     * @param security_token
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams queryCreditCard(String security_token) throws KJHttpException, Exception; //查询信用卡列表信息
    /**
     *
     * @param name_cn
     * @param number_ic
     * @param img_front_ic
     * @param img_back_ic
     * @param security_token
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    Result imageUpload(String name_cn, String number_ic,
                     String img_front_ic, String img_back_ic,
                     String security_token) throws KJHttpException, Exception; //身份认证

    /**
     *
     * @param name_cn
     * @param number_ic
     * @param img_front_ic
     * @param img_back_ic
     * @param security_token
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams imageUpload2(String name_cn, String number_ic,
                            String img_front_ic, String img_back_ic,
                            String security_token,String cardn ,String cardi) throws KJHttpException, Exception; //身份认证


    /**
     *
     * @param cardnumber
     * @return
     * @throws Exception
     */
    HttpParams tixianGet(
            UserInfo userInfos,String Accountnumber, String amount,
            String cardnumber,String bankcode,String remarks) throws Exception; //提现接口

    /**
     *接口发送短信验证码
     * @param phoneNumber
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams smscodeGet(String phoneNumber)
            throws KJHttpException, Exception;

    /**
     *比较验证码是否正确
     * @param verifycode
     * @param type
     * @return
     * @throws Exception
     */
    HttpParams smscodeVerify(String verifycode, String type)
            throws KJHttpException, Exception;

    /**
     * //充值
     * @param api_user
     * @param amount
     * @param orderno
     * @param signature
     * @param remark
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams RechargeByUser(String api_user, String amount, String orderno,
                              String signature, String remark) throws KJHttpException, Exception; //屌丝充值


    /**
     *
     * @param api_user
     * @param paypassword
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams paypassword(String api_user, String paypassword,
                                  String signature) throws KJHttpException, Exception;

    /**
     *
     * @param api_user
     * @param orderno
     * @param amount
     * @param cardn
     * @param code
     * @return
     * @throws Exception
     */
    HttpParams sendOrderPay(String api_user, String orderno,
                            String amount, String cardn,String cardt,
                            String phone,String cardi, String realmame,String signature,String code,
                            String userphone,String username,String msg,String order_type) throws Exception;
    /**
     *
     * @param api_user
     * @param orderno
     * @param amount
     * @param creditCardId
     * @param code
     * @return
     * @throws Exception
     */
    HttpParams accountOrderPay(String api_user, String orderno,
                            String amount, String creditCardId,
                            String code) throws Exception;

    /**
     *短信发送直接刷卡凭证
     * @param api_user
     * @param orderno
     * @param amount
     * @param cardn
     * @return
     * @throws Exception
     */
    HttpParams sendMSGCreatOrder(String api_user, String orderno,
                                         String amount, String cardn,String cardt,
                                         String phone,String cardi, String realmame,
                                         String signature,String username,String userphone,
                                 String msg,String url2,String order_type,
                                 String time,String tn,String remark) throws Exception;
    /**
     * 直扫
     * @param api_user
     * @param bankCardInfo
     * @param amount
     * @param signature
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    String OrderPay(String api_user,
                          BankCardInfo bankCardInfo,
                          String amount, String signature) throws KJHttpException, Exception;

    /**
     * /删除信用卡
     * @param security_token
     * @param creditCardNo
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams deleteCreditCard(String security_token,String creditCardNo)throws KJHttpException, Exception;

    /**
     * 查询信用卡是否存在
     * @param cardnumber
     * @return
     * @throws Exception
     */
    HttpParams QueryBankCardBin(String cardnumber)throws Exception;

    /**
     * 用户绑定银行卡
     * @param bankCard
     * @param signature
     * @return
     * @throws Exception
     */
    HttpParams BindBankCard(BankCard bankCard, String signature) throws Exception;

    /**
     * 查询
     * @param order_timeStart
     * @param order_timeEnd
     * @param userId
     * @param signature
     * @return
     */
    HttpParams QueryPage(String order_timeStart,String order_timeEnd, String userId, String signature) throws Exception;
    /**
     * 创建订单
     * @param phoneInfo
     * @return
     * @throws Exception
     */
    HttpParams PhoneOrder_Create(PhoneCardInfo phoneInfo) throws Exception;
    /**
     * 获得商户交易额度限制
     * @param model
     * @param signature
     * @return
     * @throws Exception
     */
    HttpParams Limit(String model,String signature)throws Exception;

    /**
     * T0V2查询分页
     * @param pageIndex
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams CreditCardT0V2QueryPager(String pageIndex) throws KJHttpException, Exception;

    /**
     * T0V5创建订单邀请
     * @param api_user
     * @param signature
     * @param orderno
     * @param amount
     * @param cardn
     * @param cardi
     * @param realname
     * @param phone
     * @param time
     * @param tn
     * @return
     * @throws Exception
     */

    HttpParams CreateT0V5Order(String api_user,String signature,
                               String orderno,String amount,
                               String cardn,String cardi,
                               String realname,String phone,String time,String tn) throws Exception;

    /**
     * T0V3创建订单邀请
     * @param api_user
     * @param signature
     * @param orderno
     * @param amount
     * @param cardn
     * @param cardi
     * @param realname
     * @param phone
     * @param time
     * @param tn
     * @param code
     * @return
     * @throws Exception
     */

    HttpParams CreateT0V3Order(String api_user,String signature,
                               String orderno,String amount,
                               String cardn,String cardi,
                               String realname,String phone,String time,String tn,String code) throws Exception;

    /**
     * 更新身份认证
     * @return
     * @throws Exception
     */
    HttpParams BankCardUpdata(String realname,String cardn,
                              String branchbankcode,String branchbankname,
                              String provincename,String cityname,
                              String bankname,String phone,
                              String cardi,String userId,String signature)throws Exception;
    HttpParams BankCreditcard(String cardn,String realname,
                              String branchbankcode,String branchbankname,
                              String provincename,String cityname,
                              String bankname,String phone,String signature)throws Exception;

    HttpParams GetBankInfo() throws KJHttpException, Exception;
    HttpParams GetBankBranch(String branchbankcode,String provincename,
                             String cityname,String keyword ,
                             String pageid,String pagesize)throws Exception;

    HttpParams BankOrderCreate(String uid,String orderid,
                               String amount,String bankcode,
                               String bankname,String Sign)throws Exception;
    HttpParams creditcardt0v3add(String uid,String cardno,
                                 String realname,String phone,
                                 String branchbankcode,String branchbankname,
                                 String Sign)throws Exception;
    HttpParams ZHUANGZHANGHUIKUANGOrderCreate(String uid,String orderid,
                                              String amount,String bankcode,
                                              String bankname,String branchname,String realname,String Sign)throws Exception;
    /**
     * 设备所属
     * @param phone
     * @param deviceNo
     * @param signature
     * @return
     * @throws Exception
     */
    HttpParams BindPosDevWithUser(String phone, String deviceNo, String signature) throws KJHttpException, Exception;

    /**
     * 设备所属
     * @param merhcantId
     * @param mername
     * @param secret
     * @param userPhone
     * @param signature
     * @return
     * @throws KJHttpException
     * @throws Exception
     */
    HttpParams BindVPosDevWithUser(String merhcantId, String mername, String secret, String userPhone, String signature) throws KJHttpException, Exception;
}
