/*
 * Collects a withdrawal amount for the 闪电付 flow against a credit card handed in through the
 * Intent, and submits it as an order to the payment gateway. initData shows the card's bank, last
 * four digits and province, picks a card background by bank name, and loads the locally stored
 * user whose own card number is shown. Tapping tv_A validates the amount, keeps it in allMoney and
 * starts T0V3CreateTask, which posts an order built from allMoney, the user's card and terminal
 * fields and the credit card id. The reply either opens ActivateActivity with the trade details,
 * sends the user to login, or shows an error dialog.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.CreditCard;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.database.Bank;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class T0V3CreatActivity extends ExActivity{


    @BindView(id = R.id.tv_A, click = true)
    private TextView tv_A;
    @BindView(id = R.id.card_img)
    private ImageView card_img;
    @BindView(id = R.id.Rv)
    private RelativeLayout Rv;

    @BindView(id = R.id.edPrice)
    private EditText edPrice;
    //信用卡名字
    @BindView(id = R.id.card_name)
    private TextView card_name;
    //信用卡类型
    @BindView(id = R.id.card_type)
    private TextView card_type;


    //信用卡
    private CreditCard creditCard;
    private HttpApi httpApi;
    private SweetAlertDialog pDialog;
    /**
     * Amount rounded to two decimals in onClick and read by T0V3CreateTask; it is set before each
     * task starts.
     */
    private BigDecimal allMoney;

    @BindView(id = R.id.card)
    private TextView card;

    private DataHelper dataHelper;
    /**
     * Loaded in initData from DataHelper; its card supplies the payee fields of the order.
     */
    private User user;



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_A:

                String str=edPrice.getText().toString();
                // Rejects empty or whitespace-only input before any parsing.
                if(!(str != null && str.trim().length() >0)){
                    showToast("请正确填写提现金额...");

                }else{

                    // Rounds half up to two decimals, e.g. "12.345" becomes 12.35; this is the
                    // value sent, while the limit below tests the raw text.
                    allMoney = new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP);

                    // The limit is strictly greater than 10, so "10" is refused and "10.01"
                    // passes.
                    if(Double.valueOf(str)>10){
                        new T0V3CreateTask(aty).execute();
                    }else{
                        showToast(String.format("提现金额不能低于%1$s元", "10"));
                    }

                }

                break;
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_t0_v3_creat);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("闪电付");
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // creditCard is needed below, where its name, number and province are read
        // unconditionally.
        if (bundle.containsKey("xyk")) {
            creditCard = (CreditCard) bundle.getSerializable("xyk");
        }
        card_name.setText(creditCard.getBank_name());

        String card_no = creditCard.getCard_no();
        // Shows only the last four characters, e.g. a number ending 2345 shows 尾号2345 followed by
        // the province; the number must have at least four characters.
        card_type.setText(
                "尾号"
                        + card_no.substring(card_no.length() - 4, card_no.length())
                        + "   " + creditCard.getBank_province_name());

        Drawable dw=Bank.getDrawable(creditCard.getBank_name(),aty);
        card_img.setImageDrawable(dw);


        checkviewbg(creditCard.getBank_name());


        dataHelper = new DataHelperImpl();
        // A failure to read the stored user is only logged, leaving user as it was.
        try {
            user = dataHelper.getUser(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        card.setText(user.getCard().getCardNumber());
    }

        /**
         * Posts the order off the UI thread and handles the reply on completion; OkHttpLoading
         * drives doInBackground and then doStuffWithResult.
         */
        private class T0V3CreateTask extends OkHttpLoading<Void, String>{

            public T0V3CreateTask(Context ctx) {
                super(ctx);
            }

            @Override
            public String doInBackground(Void... params) {
                String result = null;
                httpApi = new HttpApiImpl();
                try {
                    // The parameter string from CreateT0V3Order loses its first character before
                    // being posted as the body; the member id fills three argument slots and 10023
                    // is passed as a fixed code.
                    result = OkUtils.doPost("http://gateway.pay.example:9008/opengw/router/rest.htm?",
                            httpApi.CreateT0V3Order(allMoney.toString(),user.getCard().getBank_branch_code(),"10023",user.getCard().getCardholder(),user.getCard().getCardNumber(),creditCard.getCard_id(),""+user.getMemberId()
                                    ,""+user.getMemberId(),""+user.getMemberId(),user.getTerm_id(),user.getTerm_mac())
                            .getUrlParams().toString().substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception leaves result null, and doStuffWithResult then does nothing.
                return result;
            }

            @Override
            public void doStuffWithResult(String s) throws JSONException {
                LogUtils.e(s);
                if(s!=null){

                    Withdrawcreateresult ret=JSONFunctions.withdrawtocreate(new JSONObject(s), "yumei.member.withdraw.t0.v2.create");
                    // A null parse or code -1 is reported as a connection failure in a dialog the
                    // user must confirm.
                    if(ret==null || ret.getCode()==-1){
                        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("提示");
                        pDialog.setContentText("服务器连接异常");
                        pDialog.setConfirmText("确定");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }else{
                        if(ret.isSuccess()){
                            // Hands the returned amount and trade number, plus the credit card
                            // number, to ActivateActivity.
                            Bundle aBundle=new Bundle();
                            aBundle.putString("price",ret.getAmount());//金额
                            aBundle.putString("type","ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf");
                            aBundle.putString("cardNo",creditCard.getCard_no());//银行卡号
                            aBundle.putString("trade_no",ret.getTrade_no());
                            skipActivity(aty, ActivateActivity.class ,aBundle);

                        }else{
                            // Code 29 sends the user to login; any other failure shows the server
                            // message both as a toast and in a dialog.
                            if(ret.getCode()==29){
                                skipActivity(aty, LoginUserActivity.class);
                            }else{
                                showToast(ret.getMsg());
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

        }
    /**
     * Sets the card background from keywords in the bank name; the checks are independent, so when
     * a name holds several keywords the last match wins, and a name with none keeps the layout's
     * default.
     */
    private void checkviewbg(String cardc) {

        if (cardc.contains("农业银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if (cardc.contains("建设银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("中信银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("工商银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("广发银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("光大银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if (cardc.contains("交通银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("招商银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("兴业银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if (cardc.contains("工商银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if (cardc.contains("邮政储蓄银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if (cardc.contains("平安银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if (cardc.contains("温州银行")) {
            Rv.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
    }
}
