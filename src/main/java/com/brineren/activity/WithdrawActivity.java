/*
 * Runs the account withdrawal screen: it fetches the member's account info from the gateway, shows
 * phone, bank and withdrawable amount, and shows a tip text read from the local KJDB store. The
 * submit button checks the typed amount against a minimum and the fetched withdrawable amount,
 * then NextTiXianTask creates a withdrawal order. On success the amount, account info and trade
 * number are passed to WithdrawTrueActivity. Both tasks send the user to login when the server
 * answers code 29, and userInfo and price are shared between onClick and the tasks.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.UserInfo;
import com.brineren.beans.explainTextList;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;

/**
 * 提现
 */

public class WithdrawActivity extends ExActivity {

    @BindView(id = R.id.tvPhone)
    private TextView tvPhone;
    @BindView(id = R.id.tvCard)
    private TextView tvCard;
    @BindView(id = R.id.tvPrice)
    private TextView tvPrice;
    @BindView(id = R.id.edPrice)
    private EditText edPrice;
    @BindView(id = R.id.btnSubmit, click = true)
    private TextView btnSubmit;
    @BindView(id = R.id.tip_mtv, click = false)
    private TextView tip_mtv;

    @BindView(id = R.id.lin_two, click = false)
    private LinearLayout lin_two;
    @BindView(id = R.id.btnSubmit2)
    private TextView btnSubmit2;

    private HttpApi server;
    /**
     * Set by UserinfoAsyncTask from each parsed reply, whatever its code; it stays null until that
     * reply arrives or when parsing fails.
     */
    private UserInfo userInfo;
    /**
     * Normalised amount text from onClick, read by NextTiXianTask when building the order.
     */
    private String price;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_withdraw);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("账户提现");
        // The fetch runs asynchronously, so the tip below is shown before the account fields are
        // filled.
        new UserinfoAsyncTask(aty).execute();
        KJDB kjdb = KJDB.create();
        List<explainTextList> mExplainTextList = kjdb.findAll(explainTextList.class);
        explainTextList mexplainTextList;
        String tip_text="";
        // The loop keeps overwriting tip_text, so the last stored entry with type id 3 wins; with
        // none, the tip stays empty.
        for (int i = 0; i < mExplainTextList.size(); i++) {
            mexplainTextList = new explainTextList();
            mexplainTextList = mExplainTextList.get(i);
            if (mexplainTextList.getTypeId() == 3) {
                tip_text = mexplainTextList.getExplainTextContent();
            }
        }
        tip_mtv.setText(tip_text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                // A lone "." is excluded here because BigDecimal cannot parse it.
                if (edPrice.getText().toString().length() != 0 && !edPrice.getText().toString().equalsIgnoreCase(".")) {
                    // Re-formats through BigDecimal, e.g. "0150" becomes "150".
                    price = new BigDecimal(edPrice.getText().toString()).toString();
                    if (Double.valueOf(price) == 0) {
                        showToast("金额不能为0");
                    } else {
                        // Strictly above 100: "100" is refused and "100.01" passes.
                        if (Double.valueOf(price) > 100) {
                            // Compared as doubles against the withdrawable amount text from the
                            // last account reply.
                            if (userInfo != null && Double.valueOf(price) > Double.valueOf(userInfo.getToCashAmount())) {
                                showToast("输入的金额不能超过可提现金额");
                            } else {
                                // Without account info nothing is submitted and no message is
                                // shown.
                                if (userInfo != null) {
                                    new NextTiXianTask(aty).execute();
                                }
                            }
                        } else {
                            showToast(String.format("提现金额必须大于%1$s元", "100"));
                        }
                    }
                } else {
                    showToast("请输入金额");
                }
                break;
        }
    }

    private class NextTiXianTask extends OkHttpLoading<Void, String> {

        public NextTiXianTask(Context ctx) {
            super(ctx);
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            DataHelper mDataHelper = new DataHelperImpl();
            HttpApi server = new HttpApiImpl();
            try {
                // The user is read from DataHelper twice, for the description suffix and the
                // member id; 1002 is a fixed code, and the parameter string loses its first
                // character before posting.
                res = OkUtils.doPost("http://gateway.pay.example:9008/opengw/router/rest.htm?"
                        , server.tixianGet(userInfo, price, "1002", "", "会员提现-普通提现-" + mDataHelper.getUser(aty).getMemberId(), String.valueOf(mDataHelper.getUser(aty).getMemberId())).getUrlParams()
                                .toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {

            LogUtils.e(s);
            BankOrderResult mbankOrderResult = JSONFunctions.BankOrderCreate(
                    new JSONObject(s), "yumei.trade.order.create");
            if (mbankOrderResult == null || mbankOrderResult.getCode() == -1) {
                showToast("服务器连接异常");
            } else {
                if (mbankOrderResult.isSuccess()) {
                    // Passes a fixed charger value of 10 alongside the amount, account info and
                    // trade number.
                    Bundle aBundle = new Bundle();
                    aBundle.putString("money", price);
                    aBundle.putSerializable("cardinfo", userInfo);
                    aBundle.putString("trade_no", mbankOrderResult.getTrade_no());
                    aBundle.putString("charger", "10");
                    showActivity(aty, WithdrawTrueActivity.class, aBundle);
                } else {
                    if (mbankOrderResult.getCode() == 29) {
                        skipActivity(aty, LoginUserActivity.class);
                    } else {
                        showToast(mbankOrderResult.getMsg());
                    }
                }
            }

        }
    }

    private class UserinfoAsyncTask extends OkHttpLoading<Void, String> {

        public UserinfoAsyncTask(Context ctx) {
            super(ctx);
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                HttpApi server = new HttpApiImpl();
                DataHelper dHelper = new DataHelperImpl();
                res = OkUtils.doPost("http://gateway.pay.example:9008/opengw/router/rest.htm?",
                        server.GetUserInfo(dHelper.getUser(aty).getMemberId() + "").getUrlParams()
                                .toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String t) throws JSONException {
            try {
                DataHelper mDataHelper = new DataHelperImpl();
                JSONObject json = new JSONObject(t);
                // userInfo is replaced before its code is checked, so a failed reply still leaves
                // it non-null for the submit check.
                userInfo = JSONFunctions.GetUserInfo(json, "yumei.user.oauth.get");
                if (userInfo == null || userInfo.getCode()==-1) {
                    showToast("获取数据失败");
                } else {
                    // Only code 0 fills the fields; 29 goes to login and other codes show the
                    // server message.
                    if (userInfo.getCode()==0) {
                        tvPhone.setText(userInfo.getPhone());
                        tvCard.setText(userInfo.getBank_name());
                        tvPrice.setText(userInfo.getToCashAmount());
                    } else {
                        if (userInfo.getCode()==29) {
                            skipActivity(aty, LoginUserActivity.class);
                        } else {
                            showToast(userInfo.getMsg());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("获取数据失败");
            } catch (Exception e) {
                e.printStackTrace();
                showToast("获取数据失败");
            }
        }
    }
}
