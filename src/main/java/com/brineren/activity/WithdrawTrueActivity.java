/*
 * Confirms a withdrawal of account balance. initData reads the card info, amount, trade number and
 * fee from the launching Intent, and initWidget formats them for display, so price must already be
 * set when initWidget runs. On submit with a non-empty payment password, OrderpayTask posts a pay
 * request with the member id, trade number, password and, when a stored location exists,
 * "latitude,longitude". Its result handler opens the success screen, sends the user to login on
 * code 29, or shows a toast.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.PayOrderResult;
import com.brineren.beans.UserInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

// 提现确认
public class WithdrawTrueActivity extends ExActivity {
    @BindView(id = R.id.tvPrice)
    private TextView tvPrice;
    @BindView(id = R.id.tvPrice2)
    private TextView tvPrice2;

    @BindView(id = R.id.tvCard)
    private TextView tvCard;
    @BindView(id = R.id.edPassword)
    private EditText edPassword;
    @BindView(id = R.id.tv_dzmoney)
    private TextView tv_dzmoney;
    @BindView(id = R.id.btnSubmit, click = true)
    private TextView btnSubmit;
    /**
     * Trimmed password captured at click time; OrderpayTask reads it when building the request.
     */
    private String edpassword;
    private UserInfo info;
    private DataHelper dataHelper;
    private String trade_no;
    private String price;
    private String shouxufei;
    private LocationBean locationBean;
    /**
     * Fee subtracted from the amount to get the arrival amount; it is also passed as "charger" to
     * the success screen.
     */
    private int shouxu;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_withdraw_true);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("确认提现");
        // Rounds half up to two places, e.g. "12.345" gives 12.35 and "100" gives 100.00; new
        // BigDecimal(String) throws if the "money" extra was absent or non-numeric.
        BigDecimal allmoney =new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP);
        tvPrice2.setText("￥" + allmoney);
        shouxu = 0;
        // Arrival amount is the total minus the fee; with a fee of 0 it equals the total, e.g.
        // ￥100.00.
        tv_dzmoney.setText("￥"+allmoney.subtract(new BigDecimal(shouxu)).setScale(2, BigDecimal.ROUND_HALF_UP));

        // info is null when no "cardinfo" extra was passed, and the balance and card lines then
        // keep their layout text.
        if (info != null) {
            tvPrice.setText("￥" + info.getToCashAmount());
            // Bank name and card number are joined with no separator.
            tvCard.setText(info.getBank_name() + info.getCard_no());
        }
    }

    @Override
    public void initData() {
        super.initData();
        LogUtils.e("initData");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each extra is read only if present, so any missing one leaves its field null.
        if (bundle != null) {
            if (bundle.containsKey("cardinfo")) {
                info = (UserInfo) bundle.getSerializable("cardinfo");
            }
            if (bundle.containsKey("money")) {
                price = bundle.getString("money");
            }
            if (bundle.containsKey("trade_no")) {
                trade_no = bundle.getString("trade_no");
            }
            if (bundle.containsKey("charger")) {
                shouxufei = bundle.getString("charger");
            }
        }

        dataHelper = new DataHelperImpl();
        // A failed location lookup is only logged and leaves locationBean null, which the request
        // then sends as an empty string.
        try {
            locationBean = dataHelper.getLocation(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Empty or whitespace-only input shows a toast and sends no request.
                if (!edPassword.getText().toString().trim().equals("")) {
                    edpassword = edPassword.getText().toString().trim();
                    new OrderpayTask(aty).execute();
                } else {
                    showToast("请输入支付密码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground builds and posts the pay request and returns the raw response;
     * doStuffWithResult parses that string and decides where to go next.
     */
    private class OrderpayTask extends OkHttpLoading<Void, String> {

        public OrderpayTask(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            DataHelper data = new DataHelperImpl();
            String res = null;
            try {
                // The parameter string's first character is dropped before posting; any exception,
                // such as a failed user lookup, is logged and leaves res null.
                res = OkUtils.doPost("http://www.payment.example:9008/opengw/router/rest.htm?", api.accountOrderPay("PAY_MEMBER", data.getUser(aty).getMemberId() + "", trade_no, edpassword, locationBean == null ? "" : locationBean.getLatitude() + "," + locationBean.getLongitude()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            LogUtils.e(s);
            // A malformed response makes the JSONObject constructor throw JSONException, which
            // this method declares.
            PayOrderResult result = JSONFunctions.OrderPay(new JSONObject(s), "yumei.trade.order.pay");
            // A null result or code -1 is treated as a connection failure.
            if (result != null && result.getCode() != -1) {
                if (result.isSuccess()) {
                    Bundle aBundle = new Bundle();
                    aBundle.putString("result", "账户余额提现");
                    aBundle.putString("issuccess", "提现成功");
                    aBundle.putInt("type", 2);
                    // Sends the fee as a string, "0" here, together with the unrounded price as
                    // received.
                    aBundle.putString("charger",String.valueOf(shouxu));
                    aBundle.putString("price",price);
                    skipActivity(aty, SuccessPayActivity.class,aBundle);
                } else {
                    // Code 29 goes to the login screen; any other failure shows the server's
                    // message.
                    if (result.code == 29) {
                        skipActivity(aty, LoginUserActivity.class);
                    } else {
                        showToast(result.getMsg());
                    }
                }
            } else {
                showToast("服务器连接异常");
            }
        }
    }
}
