/*
 * First step in adding a card: the user types a card number, and Next is enabled once at least 9
 * characters are entered. Tapping it queries the gateway for the card's bank and type. On success
 * it opens BankCardAddActivity with those details, the card number, and the price and business
 * code this screen received; on failure it shows the server's message.
 */
package com.brineren.activity.bankcardactivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class BankCardNumberActivity extends ExActivity {

    @BindView(id=R.id.lepayBT_addCard_submitButton,click = true)
    private Button lepayBT_addCard_submitButton;
    @BindView(id=R.id.lepayET_addCard_Number)
    private EditText lepayET_addCard_Number;
    private String price;
    private String biz_code;
    /**
     * Set from the input field just before the lookup task starts; the background request reads it
     * from here.
     */
    private String BANKCARD_NUMBER=null;


    @Override
    public void setRootView() {
        super.setRootView();

        setContentView(R.layout.activity_bank_card_number);
        setWindows();
        setTitle("输入银行卡号");

    }

    @Override
    public void initWidget() {
        super.initWidget();

        lepayET_addCard_Number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The button follows the text length on every edit. For example, 8 characters
                // disables it and the 9th enables it; deleting back to 8 disables it again.
                if (s.length() >= 9) {

                    lepayBT_addCard_submitButton.setBackgroundResource(R.drawable.lepay_btn_next_seletor);
                    lepayBT_addCard_submitButton.setEnabled(true);
                } else {
                    lepayBT_addCard_submitButton.setBackgroundResource(R.mipmap.lepay_next_disable);
                    lepayBT_addCard_submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle =getIntent().getExtras();
        // These keys match the bundle sent by BankCardListActivity's add button.
        price = bundle.getString("price");
        biz_code = bundle.getString("biz_code");
    }

    private void getBankCardNumber(){
        BANKCARD_NUMBER=lepayET_addCard_Number.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lepayBT_addCard_submitButton:
                // The number is captured before the task starts, so the request uses the text as
                // it was when Next was tapped.
                getBankCardNumber();
                new qureyBankCardBin(aty).execute();
                break;
        }
    }

    private  class qureyBankCardBin extends OkHttpLoading<Void,String>{

        public qureyBankCardBin(Context context) {
            super(context);
        }


        @Override
        public String doInBackground(Void... args) {
            {
                String res = null;
                HttpApi server = new HttpApiImpl();

                try {
                    // As in the list screen, the first character of the encoded parameters is
                    // dropped before the string is posted as the body.
                    res =OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",server.QueryBankCardBin(BANKCARD_NUMBER).getUrlParams().substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return res;
            }

        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            // A null result from a failed request ends here with no message to the user.
            if (result!= null) {
            JSONObject data=new JSONObject(result);
            // doJson returns the response node for "bops.queryBankCardBin". A null node means the
            // response could not be read, and a generic server-error toast is shown.
            JSONObject json=JSONFunctions.doJson(data,"bops.queryBankCardBin");
                if (json != null) {
                    // The flag is compared as the string "true", so any other value takes the
                    // failure branch.
                    boolean succsess=json.getString("success").equals("true");
                    if (succsess){
                        JSONObject bank_card=json.getJSONObject("bank_card");
                        Bundle bundle=new Bundle();
                        bundle.putString("amount", price);
                        bundle.putString("biz_code",biz_code);
                        bundle.putString("bankName",bank_card.getString("bank_name"));
                        bundle.putString("acctNo",BANKCARD_NUMBER);
                        // BankCardAddActivity uses this card type to decide whether the expiry
                        // date and CVN are required ("贷记卡").
                        bundle.putString("card_type",bank_card.getString("card_type"));
                        showActivity(aty, BankCardAddActivity.class,bundle);
                    }else {
                        // The server's own result message is shown as given.
                        showToast(json.getString("result_code_msg"));
                    }

                } else {
                    showToast("服务器错误");
                }
            }

        }
    }
}
