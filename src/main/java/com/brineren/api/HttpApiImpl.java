/*
 * Builds request parameter sets for a backend payment and membership API, one method per remote
 * service. Nearly every method stores a service name in the shared method field and fills a string
 * map with that service's fields. It then passes the map, an empty key list, an empty string and
 * the name to HttpOrderBy.doUrl, and returns the resulting HttpParams to the caller. OrderPay and
 * imageUpload instead build name-value pairs, post them within the call, and return the response
 * text or a parsed Result. Nested order and payment details travel as JSON text built by toJson,
 * and every call overwrites the method field.
 */
package com.brineren.api;

import android.util.Log;

import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.beans.Result;
import com.brineren.beans.UserInfo;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.KJHttpException;

/**
 * Implements HttpApi with one mutable method field per instance, so after any call the field holds
 * the service name of the last builder run on that instance.
 */
public class HttpApiImpl implements HttpApi {
    /**
     * Service name of the request being built. Each builder sets it first and reads it later in
     * the same call: doUrl, getjsonPos, doUrlValuePair, StringBufferdoUrl, GetBaseResult and the
     * log lines all receive it.
     */
    private String method = "";
    /**
     * Client objects created by initHttpConfig. The builders return the HttpParams from doUrl held
     * in a local variable also called params, which shadows the field.
     */
    private HttpConfig config = null;
    private KJHttp kjh = null;
    private HttpParams params = null;

    /**
     * Replaces the configuration, client and parameter fields with new instances, dropping the
     * previous ones. UserLogin, CreditCardT0V2QueryPager, BindPosDevWithUser, RechargeByUser,
     * OrderPay and sendOrderPay call it before building their maps.
     */
    private void initHttpConfig() {
        config = new HttpConfig();
        // cacheTime is assigned before KJHttp is constructed, so the client is built with the zero
        // setting.
        config.cacheTime = 0;
        kjh = new KJHttp(config);
        params = new HttpParams();
    }

    /**
     * Turns alternating key and value arguments into JSON object text. The loop only runs while a
     * value follows a key, so an odd trailing key is dropped: ("a","1","b") yields {"a":"1"}, and
     * no arguments yield {}. A repeated key keeps its last value.
     */
    private static String toJson(String... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // String.valueOf turns a null value into the text "null", so the key stays in the
            // object; JSONObject.put with a null value would remove it instead.
            json.put(pairs[i], String.valueOf(pairs[i + 1]));
        }
        return json.toString();
    }

    /**
     * Sends bizCode and term_id to the time-limit service. The empty key list and empty string
     * passed to doUrl are the same in every doUrl-based builder in this class.
     */
    @Override
    public HttpParams Limit(final String bizCode, final String term_id) throws Exception {
        method = "yumei.merchant.money.time.limit";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("bizCode", bizCode);
        mParams.put("term_id", term_id);
        // The HttpParams from doUrl goes back to the caller unchanged.
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Puts the phone number under member_no and a type of empty string into the SMS registration
     * request.
     */
    @Override
    public HttpParams Register(final String phone, final String login_pwd, final String id_no, final String
            member_name) throws Exception {
        method = "user.register.send.sms";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("member_no", phone);
        mParams.put("type", "");
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Completes registration with the password, the phone as member_no and the code under the key
     * verfication_code, spelled exactly as the server receives it.
     */
    @Override
    public HttpParams RegisterV2(final String phone, final String login_pwd, final String Code) throws Exception {
        method = "user.register";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("login_pwd", login_pwd);
        mParams.put("member_no", phone);
        mParams.put("verfication_code", Code);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Rebuilds the client objects, then sends the phone as member_id with the password text as
     * given. No MD5 step is applied here, unlike accountOrderPay.
     */
    @Override
    public HttpParams UserLogin(final String Phone, final String Pwd) throws KJHttpException, Exception {
        initHttpConfig();
        method = "yumei.user.oauth.login";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("member_id", Phone);
        mParams.put("password", Pwd);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams RegisterCode(final String phone, final String code) throws Exception {
        method = "yumei.user.activation";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("code", code);
        mParams.put("member_id", phone);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Rebuilds the client objects, then asks for the member's card list with page_size fixed at
     * "30". The map holds no page number field.
     */
    @Override
    public HttpParams CreditCardT0V2QueryPager(final String login_user_id) throws KJHttpException, Exception {
        initHttpConfig();
        method = "yumei.member.creditcard.t0.v2.querypaging";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("login_user_id", login_user_id);
        mParams.put("page_size", "30");
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Rebuilds the client objects and sends the POS ID, device ID and user ID to the terminal
     * activation service.
     */
    @Override
    public HttpParams BindPosDevWithUser(final String pos_id, final String device_id, final String user_id) throws
            KJHttpException, Exception {
        initHttpConfig();
        method = "yumei.terminal.ipos.activation";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pos_id", pos_id);
        mParams.put("device_id", device_id);
        mParams.put("login_user_id", user_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Uses the same activation service as BindPosDevWithUser, but term_id and term_mac stay out of
     * the map and go to the six-argument doUrl overload. The client objects are not rebuilt first.
     */
    @Override
    public HttpParams BindVPosDevWithUser(final String IIUV, final String device_id, final String user_id, final
    String term_id, final String term_mac) throws KJHttpException, Exception {
        method = "yumei.terminal.ipos.activation";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("IIUV", IIUV);
        mParams.put("device_id", device_id);
        mParams.put("login_user_id", user_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method, term_id, term_mac);
        return params;
    }

    /**
     * Order-creation request whose order_detail_json field is itself JSON text. For example,
     * memberNo "M1" becomes the single string value {"memberNo":"M1"}.
     */
    @Override
    public HttpParams RechargeByUser(final String amount, final String biz_code, final String ext_order_no,
                                     final String summary, final String memberNo) throws KJHttpException, Exception {
        initHttpConfig();
        method = "yumei.trade.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("amount", amount);
        mParams.put("biz_code", biz_code);
        mParams.put("ext_order_no", ext_order_no);
        mParams.put("summary", summary);
        mParams.put("order_detail_json", toJson("memberNo", memberNo));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Posts within the call instead of returning HttpParams. Card details become pay_detail_json
     * through getjsonPos, which receives the service name, so method must be assigned before that
     * line. The return value is whatever Http_Post returns, or null when doUrlValuePair gives no
     * list.
     */
    @Override
    public String OrderPay(final String pay_channel, final BankCardInfo info, final String trade_no, final String
            coordinates) throws KJHttpException, Exception {
        initHttpConfig();
        method = "yumei.trade.order.pay";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pay_channel", pay_channel);
        mParams.put("trade_no", trade_no);
        mParams.put("coordinates", coordinates);
        mParams.put("pay_detail_json", HttpOrderBy.getjsonPos(info, method).toString());
        List<NameValuePair> jsonBuf = HttpOrderBy.doUrlValuePair(keyList, mParams, "", method);
        // Only the service name is logged, so card details from pay_detail_json stay out of the
        // log.
        LogUtils.e("支付参数=" + method);
        String jsonStr = null;
        if (jsonBuf != null) {
            jsonStr = HttpOrderBy.Http_Post(jsonBuf);
        }
        return jsonStr;
    }

    /**
     * Fetches a user profile by member_id alone.
     */
    @Override
    public HttpParams GetUserInfo(final String member_id) throws KJHttpException, Exception {
        method = "yumei.user.oauth.get";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("member_id", member_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Sends the old and new login passwords as given, with login_id identifying the account.
     */
    @Override
    public HttpParams ChangeLoginPWD(String login_id, String new_login_pwd, String old_login_pwd) throws
            KJHttpException, Exception {
        method = "yumei.user.loginpassword.update";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("login_id", login_id);
        mParams.put("new_login_pwd", new_login_pwd);
        mParams.put("old_login_pwd", old_login_pwd);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Same shape as ChangeLoginPWD, aimed at the payment password service.
     */
    @Override
    public HttpParams paypassword(String login_id, String new_pay_pwd, String old_pay_pwd) throws KJHttpException,
            Exception {
        method = "yumei.user.paypassword.update";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("login_id", login_id);
        mParams.put("new_pay_pwd", new_pay_pwd);
        mParams.put("old_pay_pwd", old_pay_pwd);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Requests the forgot-password SMS code for a member. smscodeVerify and forgotReset later send
     * that code back with the same member_id.
     */
    @Override
    public HttpParams smscodeGet(final String member_id) throws KJHttpException, Exception {
        method = "yumei.user.password.forgot.smscode.get";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("member_id", member_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams smscodeVerify(final String code, final String member_id) throws KJHttpException, Exception {
        method = "yumei.user.password.forgot.smscode.verify";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("code", code);
        mParams.put("member_id", member_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams forgotReset(final String code, final String member_id, final String password) throws
            KJHttpException, Exception {
        // forgotReset sends the code again alongside the new password, so the caller must keep the
        // code after verification.
        method = "yumei.user.password.forgot.reset";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("code", code);
        mParams.put("member_id", member_id);
        mParams.put("password", password);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * The map is empty, so apart from the key list and empty string, only the service name reaches
     * doUrl.
     */
    @Override
    public HttpParams Logont() throws KJHttpException, Exception {
        method = "yumei.user.oauth.logout";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Real-name upload that posts directly. The fixed names head.jpg and id.jpg go into the pairs
     * from StringBufferdoUrl, while head_img and id_img go to ApiHttpUrlToGo.Http_Post along with
     * the name and ID number.
     */
    @Override
    public Result imageUpload(final String head_img, final String id_img, final String login_id, final String
            User_name, final String Id_Number) throws KJHttpException, Exception {
        method = "user.auth.idcard";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("head_image_name", "head.jpg");
        mParams.put("id_img_name", "id.jpg");
        mParams.put("login_id", login_id);
        mParams.put("member_name", User_name);
        mParams.put("people_id", Id_Number);
        List<NameValuePair> jsonBuf = HttpOrderBy.StringBufferdoUrl(keyList, mParams, "", method);
        String jsonStr = ApiHttpUrlToGo.Http_Post(jsonBuf, head_img, id_img, User_name, Id_Number);
        // Logs the whole response text returned by the upload.
        LogUtils.e("上传实名认证返回：" + jsonStr);
        Result result = null;
        if (jsonStr != null) {
            // A response that is not JSON object text makes this constructor throw JSONException,
            // which leaves the method. A null response returns a null Result without parsing.
            JSONObject json = new JSONObject(jsonStr);
            result = JSONFunctions.GetBaseResult(json, method);
        }
        return result;
    }

    /**
     * Same service name as imageUpload, but images are referenced by URL and caller-given names
     * under camelCase keys. The HttpParams is returned without posting.
     */
    @Override
    public HttpParams imageUpload2(final String headImgURL, final String idCardImgURL, final String login_id, final
    String User_name, final String Id_Number, final String headImgName, final String idCardImgName) throws
            Exception {
        method = "user.auth.idcard";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("headImgName", headImgName);
        mParams.put("idCardImgName", idCardImgName);
        mParams.put("login_id", login_id);
        mParams.put("memberName", User_name);
        mParams.put("people_id", Id_Number);
        mParams.put("headImgURL", headImgURL);
        mParams.put("idCardImgURL", idCardImgURL);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Bank list request with no fields besides the service name.
     */
    @Override
    public HttpParams GetBankInfo() throws KJHttpException, Exception {
        method = "yumei.util.bank.get";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams queryCreditCard(String member_no) throws KJHttpException, Exception {
        method = "member.creditcard.list.query";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("member_no", member_no);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams deleteCreditCard(String card_no, String member_no) throws KJHttpException, Exception {
        method = "memberprod.creditcard.delete";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("card_no", card_no);
        mParams.put("member_no", member_no);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * All filter and paging values are strings passed through as given; a null keyword or page
     * enters the map as null.
     */
    @Override
    public HttpParams GetBankBranch(final String bank_code, final String city_code, final String province_code,
                                    final String keyword, final String page, final String page_size) throws
            Exception {
        method = "yumei.util.bank.branch.get";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("bank_code", bank_code);
        mParams.put("city_code", city_code);
        mParams.put("province_code", province_code);
        mParams.put("keyword", keyword);
        mParams.put("page", page);
        mParams.put("page_size", page_size);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Reads the bank name, holder, card number and branch code from card; a null card throws
     * NullPointerException at the first getter.
     */
    @Override
    public HttpParams BindBankCard(BankCard card, String userid) throws Exception {
        method = "yumei.user.bankbind.update"; //银行卡绑定
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("bank_name", card.getCardname());
        mParams.put("card_holder", card.getCardholder());
        mParams.put("card_no", card.getCardNumber());
        mParams.put("login_id", userid);
        mParams.put("bank_branch_code", card.getBank_branch_code());
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * merchant_id is always sent as an empty string, while the time window and paging come from
     * the caller.
     */
    @Override
    public HttpParams QueryPage(final String gmt_start, final String gmt_end, final String page, final String
            page_size) throws Exception {
        method = "yumei.trade.order.querypaging";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("gmt_start", gmt_start);
        mParams.put("gmt_end", gmt_end);
        mParams.put("merchant_id", "");
        mParams.put("page", page);
        mParams.put("page_size", page_size);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams QueryBankCardBin(String card_no) throws Exception {
        method = "bops.queryBankCardBin";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("card_no", card_no);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }


    /**
     * Withdrawal built on the order-creation service. The bank details from UserInfo and memberNo
     * form order_detail_json, for example
     * {"memberNo":"M1","bankName":"B","cardHolder":"H","bankBranchCode":"C","cardNo":"N"}; the key
     * order in the text may differ.
     */
    @Override
    public HttpParams tixianGet(UserInfo info, String amount, String biz_code, String ext_order_no, String summary,
                                String memberNo) throws Exception {
        method = "yumei.trade.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        String bank_name = info.getBank_name();// 支行 总行
        String card_holder = info.getCard_holder(); // 姓名
        String bank_branch_code = info.getBank_branch_code(); // 支行编号
        String card_no = info.getCard_no(); // 卡号
        mParams.put("amount", amount);
        mParams.put("biz_code", biz_code);
        mParams.put("ext_order_no", ext_order_no);
        mParams.put("summary", summary);
        mParams.put("order_detail_json", toJson("memberNo", memberNo, "bankName", bank_name, "cardHolder", card_holder,
                "bankBranchCode", bank_branch_code, "cardNo", card_no));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Pays an existing order with pay_detail_json holding the account ID as memberNo and the
     * payment password after HttpOrderBy.toMd5. Whatever toMd5 returns is turned into text by
     * String.valueOf.
     */
    @Override
    public HttpParams accountOrderPay(String pay_channel, String accountID, String trade_no, String password,
                                      String coordinates) throws Exception {
        method = "yumei.trade.order.pay";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pay_channel", pay_channel);
        mParams.put("trade_no", trade_no);
        mParams.put("coordinates", coordinates);
        String paymentPwd = "";
        try {
            // A null password throws NullPointerException here. The catch handles the checked
            // exception that getBytes declares; if it ran, paymentPwd would keep its empty value.
            paymentPwd = String.valueOf(HttpOrderBy.toMd5(password.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        mParams.put("pay_detail_json", toJson("memberNo", accountID, "paymentPwd", paymentPwd));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Sends term_id, card_no and a pictures field with the card-add service name.
     */
    @Override
    public HttpParams creditcardt0v3add(String login_user_id, String card_no, String term_id, String img_id_front,
                                        String img_id_opposite, String img_ccr_front, String img_head) throws Exception {
        method = "yumei.member.creditcard.t0.v2.add";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("term_id", term_id);
        JSONArray array = new JSONArray();
        JSONObject obj1 = new JSONObject();
        obj1.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
        array.put(obj1);

        JSONObject obj2 = new JSONObject();
        obj2.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");

        array.put(obj2);

        JSONObject obj3 = new JSONObject();
        obj3.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
        array.put(obj3);

        JSONObject obj4 = new JSONObject();
        obj4.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
        array.put(obj4);
        // pictures is JSON array text of four objects, each with a "name" key holding the same
        // fixed value.
        mParams.put("pictures", array.toString());
        mParams.put("card_no", card_no);

        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams CreateT0V3Order(String amount, String bank_branch_code, String biz_code, String card_holder,
                                      String card_no, String credit_card_id, String login_user_id, String login_id, String phone,
                                      String term_id, String term_mac) throws Exception {
        // Withdrawal order built as a flat map of eleven fields, each passed through unchanged,
        // including credit_card_id and phone.
        method = "yumei.member.withdraw.t0.v2.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("amount", amount);
        mParams.put("bank_branch_code", bank_branch_code);
        mParams.put("biz_code", biz_code);
        mParams.put("card_holder", card_holder);
        mParams.put("card_no", card_no);
        mParams.put("credit_card_id", credit_card_id);
        mParams.put("login_user_id", login_user_id);
        mParams.put("login_id", login_id);
        mParams.put("phone", phone);
        mParams.put("term_id", term_id);
        mParams.put("term_mac", term_mac);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    @Override
    public HttpParams CreateT0V5Order(String amount, String bank_branch_code, String biz_code, String card_holder,
                                      String card_no, String credit_card_no, String login_user_id, String login_id,
                                      String term_id, String term_mac) throws Exception {
        // Uses a different service from CreateT0V3Order. It sends credit_card_no instead of
        // credit_card_id and has no phone field.
        method = "memberprod.withdraw.t0.v2.create.order";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("amount", amount);
        mParams.put("bank_branch_code", bank_branch_code);
        mParams.put("biz_code", biz_code);
        mParams.put("card_holder", card_holder);
        mParams.put("card_no", card_no);
        mParams.put("credit_card_no", credit_card_no);
        mParams.put("login_user_id", login_user_id);
        mParams.put("login_id", login_id);
        mParams.put("term_id", term_id);
        mParams.put("term_mac", term_mac);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Order creation for a card payment. The customer's card number, CVN2, expiry, phone and bank
     * go inside order_detail_json, built from the separate arguments with login_user_id as
     * memberNo.
     */
    @Override
    public HttpParams sendMSGCreatOrder(String amount, String biz_code, String ext_order_no, String login_user_id,
                                        String mobile, String order_detail_json, String summary, String term_id,
                                        String term_mac, String customerName, String cerdId, String acctNo, String cvn2, String expDate,
                                        String bankName, String creditCardID, String verificationCode) throws Exception {
        method = "yumei.trade.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        // "" + value turns a null argument into the text "null" rather than a null map entry, for
        // all four top-level fields.
        mParams.put("amount", "" + amount);
        mParams.put("biz_code", "" + biz_code);
        mParams.put("ext_order_no", "" + ext_order_no);
        mParams.put("summary", "" + summary);
        mParams.put("order_detail_json", toJson("memberNo", login_user_id, "customerName", customerName,
                "cerdId", cerdId, "acctNo", acctNo, "cvn2", cvn2, "expDate", expDate, "phoneNo", mobile,
                "bankName", bankName, "creditCardID", creditCardID));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        // card data (number, CVN2, expiry) stays out of the log
        Log.e(StaticPath.OUQIKANG_TAG, "" + method);
        return params;
    }

    @Override
    public HttpParams sendOrderPay(String pay_channel, String login_user_id,
                                   String trade_no, String coordinates, String memberNo, String customerName, String cerdId, String acctNo,
                                   String cvn2, String expDate, String phoneNo, String bankName, String creditCardID,
                                   String verificationCode) throws Exception {
        // Rebuilds the client objects, then sends the card payment details and verificationCode
        // inside pay_detail_json, with login_user_id under memberNo.
        initHttpConfig();
        method = "yumei.trade.order.pay";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pay_channel", pay_channel);
        mParams.put("trade_no", trade_no);
        mParams.put("coordinates", coordinates);
        mParams.put("pay_detail_json", toJson("memberNo", login_user_id, "customerName", customerName,
                "cerdId", cerdId, "acctNo", acctNo, "cvn2", cvn2, "expDate", expDate, "phoneNo", phoneNo,
                "bankName", bankName, "creditCardID", creditCardID, "verificationCode", verificationCode));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        // card data and verification code stay out of the log
        Log.e(StaticPath.OUQIKANG_TAG, "" + method);
        return params;
    }

    /**
     * Transfer order whose detail JSON carries only the target card number and mobile number, e.g.
     * {"toCardNo":"123","mobileNumber":"139"}.
     */
    @Override
    public HttpParams BankOrderCreate(String amount, String biz_code, String ext_order_no, String summary,
                                      String toCardNo, String mobileNumber) throws Exception {
        method = "yumei.trade.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("amount", amount);
        mParams.put("biz_code", biz_code);
        mParams.put("ext_order_no", ext_order_no);
        mParams.put("summary", summary);
        mParams.put("order_detail_json", toJson("toCardNo", toCardNo, "mobileNumber", mobileNumber));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        Log.e(StaticPath.OUQIKANG_TAG, "" + method);
        return params;
    }

    /**
     * Updates the member's bank card with holder identity, card image name and URL, phone,
     * location and IP.
     */
    @Override
    public HttpParams BankCardUpdata(String bank_branch_code, String bank_name,
                                     String card_holder, String card_no, String img_name, String img_url,
                                     String login_id, String peopleId, String phone, String gps, String ip)
            throws Exception {
        method = "user.bankcard.update";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("bank_branch_code", bank_branch_code);
        mParams.put("bank_name", bank_name);
        mParams.put("card_holder", card_holder);
        mParams.put("card_no", card_no);
        mParams.put("img_name", img_name);
        mParams.put("img_url", img_url);
        mParams.put("login_id", login_id);
        mParams.put("peopleId", peopleId);
        mParams.put("phone", phone);
        mParams.put("gps", gps == null ? "0.0.0.0" : gps);
        mParams.put("ip", ip);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Credit card authentication request carrying the holder's ID, card image name and URL, login
     * IDs, phone and terminal ID.
     */
    @Override
    public HttpParams BankCreditcard(String cardholderId, String card_holder,
                                     String card_no, String img_name, String img_url, String login_id,
                                     String login_user_id, String phone, String term_id) throws Exception {
        method = "memberprod.creditcard.auth";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("cardholderId", cardholderId);
        mParams.put("card_holder", card_holder);
        mParams.put("card_holder", card_holder);
        mParams.put("card_no", card_no);
        mParams.put("img_name", img_name);
        mParams.put("img_url", img_url);
        mParams.put("login_id", login_id);
        mParams.put("login_user_id", login_user_id);
        mParams.put("phone", phone);
        mParams.put("term_id", term_id);
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Phone top-up order. Whatever types getAmount and getOperateType return become text through
     * String.valueOf, and the number's area comes from getAttribution.
     */
    @Override
    public HttpParams PhoneOrder_Create(PhoneCardInfo info) throws Exception {
        method = "yumei.recharge.phone.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        mParams.put("amount", String.valueOf(info.getAmount()));
        mParams.put("mobile_area", info.getAttribution());
        mParams.put("phone", info.getTelNumber());
        mParams.put("operator", String.valueOf(info.getOperateType()));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

    /**
     * Transfer order whose detail JSON packs the target card, holder and ID number into one
     * toCardNo value.
     */
    @Override
    public HttpParams ZHUANGZHANGHUIKUANGOrderCreate(String amount, String mobileNumber,
                                                     String biz_code, String ext_order_no, String summary, String toCardNo, String cardHolder,
                                                     String idCard) throws Exception {

        method = "yumei.trade.order.create";
        List<String> keyList = new ArrayList<>();
        Map<String, String> mParams = new HashMap<>();
        // Joins the three parts with dashes. For example, "123", "X" and "456" give "123-X-456",
        // and a null part appears as the text "null".
        String s = toCardNo + "-" + cardHolder + "-" + idCard;
        mParams.put("amount", amount);
        mParams.put("biz_code", biz_code);
        mParams.put("ext_order_no", ext_order_no);
        mParams.put("summary", summary);
        // The joined string goes out as toCardNo, while cardHolder is also sent on its own next to
        // mobileNumber.
        mParams.put("order_detail_json", toJson("toCardNo", s, "mobileNumber", mobileNumber, "cardHolder", cardHolder));
        HttpParams params = HttpOrderBy.doUrl(keyList, mParams, "", method);
        return params;
    }

}
