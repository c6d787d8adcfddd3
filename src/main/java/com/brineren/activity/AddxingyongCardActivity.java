/*
 * Adds a credit card after checking it against four fields: card number, name, ID number and
 * phone. When the number field loses focus, or on submit, GetCardInfo looks up the card by number
 * and fills a preview with bank name, card type, logo and background. On submit the four fields
 * are checked in turn, and AddCardTask signs and posts them to a verification service. Only if
 * that service replies RspCd "00" does a second request add the card on the gateway, using the
 * stored user's member id and terminal id. The outcome appears in a dialog: success leads to
 * LightningPayMentActivity, and code 29 goes straight to LoginUserActivity. The string fields are
 * written on the UI thread and read by the background tasks.
 */
package com.brineren.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.MD5.Md5;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Cardaddresult;
import com.brineren.beans.JSONFunctions;
import com.brineren.database.Bank;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class AddxingyongCardActivity extends ExActivity {
    @BindView(click = true, id = R.id.btnSubmit)
    private TextView btnSubmit;

    @BindView(id = R.id.cardview)
    private LinearLayout cardview;

    @BindView(id = R.id.bank_name)
    private TextView bank_name;
    @BindView(id = R.id.priviceName)
    private TextView priviceName;
    @BindView(id = R.id.tv_cardn)
    private TextView tv_cardn;
    @BindView(id = R.id.bankcard_bg)
    private RelativeLayout bankcard_bg;

    @BindView(id = R.id.imageView)
    private ImageView bank_image;

    @BindView(id = R.id.tv_banktypename)
    private TextView tv_banktypename;
    @BindView(id = R.id.tv_fail)
    private TextView tv_fail;
    @BindView(id = R.id.tv_wait)
    private TextView tv_wait;
    @BindView(id = R.id.ev_cardNum)
    private EditText ev_cardNum;
    @BindView(id = R.id.ev_name)
    private EditText ev_name;
    @BindView(id = R.id.idcard_)
    private EditText idcard_;

    @BindView(id = R.id.mob)
    private EditText mob;
    /**
     * Written in onClick and getCardInfo and read in the background tasks. Each task uses whatever
     * values are present when it runs.
     */
    private String cardNumber, nameStr, cardIdStr, phoneNum;

    private SweetAlertDialog pDialog;
    private DataHelper dataHelper;
    /**
     * Hex signature computed in AddCardTask from the four fields.
     */
    private String sign;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_addxingyong_card);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("添加新信用卡");
        //获取焦点事件
        ev_cardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ev_cardNum.getText().toString().trim().equals("")) {
                        ev_cardNum.setHintTextColor(getResources().getColor(R.color.red));
                        cardview.setVisibility(View.GONE);
                    } else {
                        getCardInfo();
                        cardview.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
        // The other three fields only turn their hint red when left empty and start no lookup.
        ev_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ev_name.getText().toString().trim().equals("")) {
                        ev_name.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        });
        idcard_.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (idcard_.getText().toString().trim().equals("")) {
                        idcard_.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        });
        mob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mob.getText().toString().trim().equals("")) {
                        mob.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        });
        // Created at the end of initWidget and needed later by AddCardTask to read the user.
        dataHelper = new DataHelperImpl();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                cardNumber = ev_cardNum.getText().toString().trim();
                nameStr = ev_name.getText().toString().trim();
                cardIdStr = idcard_.getText().toString().trim();
                phoneNum = mob.getText().toString().trim();
                // The first empty field, in the order number, name, ID number, phone, gets a toast
                // and stops the submit.
                if (cardNumber == null || cardNumber.length() == 0) {
                    showToast("请输入信用卡号");
                } else if (nameStr == null || nameStr.length() == 0) {
                    showToast("请输入姓名");
                } else if (cardIdStr == null || cardIdStr.length() == 0) {
                    showToast("请身份证号码");
                } else if (phoneNum == null || phoneNum.length() == 0) {
                    showToast("请银行预留手机号码");
                } else {
                    // The lookup and the add request are started back to back as separate tasks,
                    // with no ordering between their results.
                    getCardInfo();
                    new AddCardTask(aty).execute();
                }
                break;
            default:
                break;
        }
    }


    private void getCardInfo() {
        // Re-reads the field so GetCardInfo posts the current number rather than an earlier one.
        cardNumber = ev_cardNum.getText().toString().trim();
        new GetCardInfo(aty, false).execute();
    }

    /**
     * Sets the card background by substring checks on the bank name. These are separate ifs, so if
     * a name matches several, the last match sets the background. A name that matches none keeps
     * the current background.
     */
    private void checkviewbg(String cardc) {
        if (cardc.contains("农业银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if (cardc.contains("建设银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("中信银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("工商银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("广发银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }

        if (cardc.contains("光大银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if (cardc.contains("交通银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("招商银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("兴业银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("工商银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("邮政储蓄银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if (cardc.contains("平安银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if (cardc.contains("温州银行")) {
            bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
    }

    private class AddCardTask extends OkHttpLoading<Void, Cardaddresult> {
        public AddCardTask(Context context) {
            super(context);
        }

        @Override
        public Cardaddresult doInBackground(Void... params) {

            HttpParams httpParams = new HttpParams();
            //密钥
            String Key = "YOUR_SIGN_KEY";
            // The signed text is card number, ID number, name and phone joined in that order.
            // Changing the order changes the signature.
            String isoString = cardNumber + cardIdStr + nameStr + phoneNum;
            byte[] midbytes = Md5.encrypt(isoString, Key);
            // The byte result of Md5.encrypt is turned into hex text before it is sent as "sign".
            sign = Md5.parseByte2HexStr(midbytes);
            httpParams.put("name", nameStr);
            httpParams.put("idCardNo", cardIdStr);
            httpParams.put("acctNo", cardNumber);
            httpParams.put("mobile", phoneNum);
            httpParams.put("sign", sign);

            String res = null;
            res = OkUtils.doPost("http://203.0.113.10:8080/api/verifybankcard4", httpParams.getUrlParams().toString().substring(1));

            // A missing reply or the literal text "null" skips parsing, and the method returns
            // null.
            if (res != null && !res.equals("null")) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json != null) {
                        String Code = json.getString("RspCd");
                        String msg = json.getString("RspMsg");
                        // Only RspCd "00" leads to the second request that actually adds the card.
                        if (Code.equals("00")) {
                            //添加信用卡
                            HttpParams addcreditcard = new HttpParams();
                            HttpApi api = new HttpApiImpl();
                            String resadc = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
                                    api.creditcardt0v3add(dataHelper.getUser(aty).getMemberId() + "", cardNumber, dataHelper.getUser(aty).getTerm_id(), "", "", "", "").getUrlParams().toString().substring(1));
                            Cardaddresult addCardresult = JSONFunctions.CreditCardAddT0V3(new JSONObject(resadc), "yumei.member.creditcard.t0.v2.add");
                            return addCardresult;
                        }
                        // Any other RspCd becomes a failed result with code -1 carrying the
                        // service's RspMsg. doStuffWithResult then shows that text in the error
                        // dialog.
                        Cardaddresult add = new Cardaddresult();
                        add.setSuccess(false);
                        add.setMsg(msg);
                        add.setCode(-1);
                        return add;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached when there is no reply or when parsing or a request throws.
            return null;
        }

        @Override
        public void doStuffWithResult(Cardaddresult ret) throws JSONException {
            // A null result or code -1 shows an error dialog. With null there is no message text.
            if (ret == null || ret.code == -1) {
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("提示");
                pDialog.setContentText(ret == null ? null : ret.msg);
                pDialog.setConfirmText("确定");
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                if (ret.isSuccess()) {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("恭喜您");
                    pDialog.setContentText("信用卡添加成功");
                    pDialog.setConfirmText("确定");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The dialog is closed first, then skipActivity moves to the payment
                            // screen.
                            pDialog.cancel();
                            skipActivity(aty, LightningPayMentActivity.class);
                        }
                    });
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    // Code 29 opens the login screen without a dialog. Every other failure shows
                    // the returned message.
                    if (ret.getCode() == 29) {
                        skipActivity(aty, LoginUserActivity.class);
                    } else {
                        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("提示");
                        pDialog.setContentText(ret.getMsg());
                        pDialog.setConfirmText("确定");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                }
            }

        }
    }

    /**
     * 获取卡信息
     */
    private class GetCardInfo extends OkHttpLoading<Void, String> {

        public GetCardInfo(Context context, boolean isDialogActivity) {
            super(context, isDialogActivity);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpParams httpParams = new HttpParams();
            httpParams.put("acctNo", cardNumber);
            // Only the card number is posted for the lookup.
            String res = OkUtils.doPost("http://203.0.113.20:8002/Hyjr/QueryCardBin", httpParams.getUrlParams().toString().substring(1));
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            // A non-empty reply must carry BankName, CardType and CardName. A missing key makes
            // get or getString throw JSONException.
            if (s != null && !s.equals("")) {
                JSONObject bb = new JSONObject(s);
                String re = (String) bb.get("BankName");
                tv_cardn.setText(cardNumber);
                bank_name.setText(re);
                priviceName.setText((String) bb.get("CardType"));
                tv_banktypename.setText(bb.getString("CardName"));
                // The logo comes from the bank name through the database Bank class, and the same
                // name then picks the background.
                Drawable dw = Bank.getDrawable(re, getApplicationContext());
                bank_image.setImageDrawable(dw);
                checkviewbg(re);
            } else {
                // With an empty reply, every preview field shows the not-found text and the
                // default logo.
                tv_cardn.setText(cardNumber);
                bank_name.setText("未查询到");
                priviceName.setText("未查询到");
                tv_banktypename.setText("未查询到");
                bank_image.setImageDrawable(getResources().getDrawable(R.mipmap.bank_logo_default));
            }
        }
    }
}
