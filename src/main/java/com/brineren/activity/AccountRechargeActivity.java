/*
 * Account recharge screen. The stored user supplies the member id. As the user types an amount,
 * the 0.5% fee and the net amount are recomputed, and the submit button is enabled only while a
 * net amount is shown. On submit, the amount must be above 10 and at most 30000. A background task
 * then posts a recharge order, and on success opens ActivateActivity with the trade number, a type
 * tag and the amount.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.widget.BaseListview;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 账户充值
 * 
 */

public class AccountRechargeActivity extends ExActivity implements
        TextWatcher {
    @BindView(id = R.id.img_direction)
    private ImageView img_direction;
    @BindView(id = R.id.edPrice)
    private EditText edPrice;
    @BindView(id = R.id.tvID)
    private TextView tvID;
    @BindView(id = R.id.tvShouxufei)
    private TextView tvShouxufei;
    @BindView(id = R.id.tvOwnmoney)
    private TextView tvOwnmoney;
    @BindView(click = true, id = R.id.lin_SXF)
    private LinearLayout lin_selectIcon;
    @BindView(id = R.id.tvchannel)
    private TextView tvChannel;
    @BindView(click = true, id = R.id.lin_channelopen)
    private LinearLayout lin_channelSelect;
    @BindView(click = true, id = R.id.btnSubmit)
    private TextView btnSubmit;
    @BindView(click = true, id = R.id.baselists)
    private BaseListview baselists;
    /**
     * Loaded in initData; initWidget and the order request read its member id.
     */
    private User user;
    private int type = -1;
    /**
     * Captured from the field when submit is pressed; the request and the extras for the next
     * screen read it from here.
     */
    private String price;

    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.account_recharge);
        setWindows();
        handler = new Handler();
    }

    ;

    public void initData() {
        super.initData();
        try {
            user = new User();
            DataHelper dataHelper = new DataHelperImpl();
            user = dataHelper.getUser(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle("账户充值");
    }

    public void initWidget() {
        super.initWidget();
        // Starts disabled; afterTextChanged enables it once a fee has been computed.
        btnSubmit.setEnabled(false);
        tvID.setText(user.getMemberId() + "");
        edPrice.addTextChangedListener(this);
        // Watchers run in the order added, so this activity computes fees before this one trims.
        // Its delete fires a new change, which recomputes fees on the trimmed text.
        edPrice.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // 最多保留两位小数
                if (s.toString().contains(".")) {
                    // Example "12.345": the dot is at 2 and the length is 6, so 3 ≥ 2 and
                    // delete(5, 6) leaves "12.34". For "12.34", delete(5, 5) removes nothing.
                    int i = s.toString().indexOf(".");
                    int length = s.toString().length();
                    if (length - 1 - i >= 2) {
                        s.delete(i + 2 + 1, length);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                price = edPrice.getText().toString();
                // Checks run in order: non-empty, non-zero, above 10, at most 30000. So "10" is
                // rejected and "10.01" and "30000" pass.
                if (price != null && price.length() != 0) {
                    if (!(Double.valueOf(price) == 0)) {
                        if (Double.valueOf(price) > 10) {
                            if (Double.valueOf(price) <= Integer
                                    .parseInt("30000")) {
                                CreateRechargeOrder();
                                break;
                            } else {
                                ViewInject.toast("充值单笔交易最高为3万元");
                            }
                        } else {
                            ViewInject.toast("金额必须大于10元");
                        }
                    } else {
                        ViewInject.toast("金额不能是0元");
                    }
                } else {
                    ViewInject.toast("请输入金额");
                }
                break;
        }
    }

    /**
     * 创建充值订单
     */
    private void CreateRechargeOrder() {
        // The request runs in the task's doInBackground, and its response is handled in
        // doStuffWithResult.
        new CreateRechargeOrderAsyncTask(aty).execute();
    }

    /**
     * Fee is amount × 0.50 × 0.01, rounded half-up to two places; the net amount is the remainder.
     * Example: 1234.56 gives 6.1728, so the fee is 6.17 and the net is 1228.39. Unparseable text
     * clears both fields, which makes afterTextChanged disable submit.
     */
    public void setFeeMoney(String string) {
        if (string != null && string.trim().length() != 0) {
            try {
                BigDecimal allMoney = new BigDecimal(string);
                String prorate = "0.50%";
                BigDecimal sxl = new BigDecimal(Double.valueOf(prorate
                        .replace("%", "")));
                BigDecimal b = sxl.multiply(new BigDecimal(0.01));
                // 手续费
                BigDecimal sxfMoney = allMoney.multiply(b).setScale(2,
                        BigDecimal.ROUND_HALF_UP);
                // 个人所得
                BigDecimal ownMoney = allMoney.subtract(sxfMoney);

                tvShouxufei.setText(sxfMoney.toString());
                tvOwnmoney.setText(ownMoney.toString());
                btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
                btnSubmit.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                ViewInject.toast("请输入金额");
                tvShouxufei.setText("");
                tvOwnmoney.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing both fields on empty input makes afterTextChanged disable the submit button.
        if (s.length() == 0) {
            ViewInject.toast("请输入金额");
            tvShouxufei.setText("");
            tvOwnmoney.setText("");
        } else {
            setFeeMoney(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Button state follows whether the net-amount field was filled, that is whether the last
        // fee computation succeeded.
        if (tvOwnmoney.getText().toString().trim().equals("")) {
            btnSubmit.setBackgroundResource(R.drawable.ground_button_gay);
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
            btnSubmit.setEnabled(true);
        }
    }


    private class CreateRechargeOrderAsyncTask extends
            OkHttpLoading<Void, String> {

        public CreateRechargeOrderAsyncTask(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                HttpApi sever = new HttpApiImpl();
                // The order parameters are turned into a query string, and its first character is
                // dropped before it is posted as the body. Any exception leaves the result null.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
                        sever.RechargeByUser(price, "1001", "",
                                "会员充值-", user.getMemberId() + "").getUrlParams()
                                .toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String t) throws JSONException {
            try {
                BankOrderResult result = JSONFunctions.BankOrderCreate(
                        new JSONObject(t), "yumei.trade.order.create");
                // Code 0 means the order was created; any other code shows the server's message.
                if (result.getCode() == 0) {
                    Bundle b = new Bundle();
                    b.putString("trade_no", result.getTrade_no());
                    b.putString("type", "!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){");
                    b.putString("price", price);
                    skipActivity(aty, ActivateActivity.class, b);
                } else {
                    ViewInject.toast(result.getMsg());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ViewInject.toast("充值订单创建失败，请稍后重试");
            }
        }
    }
}
