/*
 * Registers a new debit card for the stored user. The user first picks a bank in
 * SelectBankActivity (request 0x112). Only after that can they search for a branch in
 * SelectBranchActivity (request 0x333). Then they type the card number twice, and submit sends a
 * filled BankCard to SubmitBankActivity. initData reads the user from local storage and, if the
 * local bank list is empty, GetBankListInfo downloads it and saves each entry. onActivityResult
 * writes the picker results into bankName, branch and bankCard, which onClick later checks and
 * uses.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Bank;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankName;
import com.brineren.beans.Branch;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class AddCardActivity extends ExActivity {
    @BindView(click = true, id = R.id.lin_bank)
    private LinearLayout lin_bank;
    @BindView(id = R.id.tv_bank)
    private TextView tv_bank;
    @BindView(id = R.id.tv_cardbank)
    private TextView tv_cardbank;
    @BindView(id = R.id.tv_cardholder)
    private TextView tv_cardholderl;
    @BindView(id = R.id.edPassword)
    private EditText edPassword;
    @BindView(id = R.id.edPassword_1)
    private EditText edPassword_1;

    /**
     * Filled on submit from edPassword and edPassword_1. The card number is accepted only when the
     * first is non-empty and both are equal.
     */
    private String cardNumber1, cardNumber2;

    /**
     * One Intent is reused for both picker launches. setClass replaces the target and putExtras
     * adds to the extras already on it, so a "_binid" extra from a bank pick is still present on a
     * later branch search.
     */
    private Intent intent;
    /**
     * Passed as "_binid" to the bank picker. Apart from that it is only constructed here.
     */
    private Bank bank;
    /**
     * Null until the bank picker returns a BankName, and the branch search refuses to start while
     * it is null.
     */
    private BankName bankName;
    private User user;
    /**
     * Built up in steps: the branch code comes from the branch picker, and the card name, number
     * and holder are set on submit. It is then serialized under "cardinfo".
     */
    private BankCard bankCard;
    @BindView(click = true, id = R.id.btnSubmit)
    private TextView btnSubmit;
    @BindView(click = true, id = R.id.btn_js)
    private TextView btn_js;
    private DataHelper dataHelper;
    @BindView(id = R.id.edAdrr)
    private EditText edAdrr;

    private Branch branch;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_add_card);
        setWindows();
        setTitle("使用新银行卡");

    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void initData() {
        super.initData();
        bank = new Bank();
        intent = new Intent();
        bankCard = new BankCard();
        dataHelper = new DataHelperImpl();
        try {
            // If getUser throws, the exception is only printed and user stays null.
            user = dataHelper.getUser(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载银行列表工具
        initBankNameInfo();
        // The holder name shown here is the same value that submit copies into bankCard.
        tv_cardholderl.setText(user.getName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit://提交
                Bundle bundle = new Bundle();
                cardNumber1 = edPassword.getText().toString().trim();
                cardNumber2 = edPassword_1.getText().toString().trim();
                // Checks run in order: bank label, branch label, card number non-empty, then both
                // entries equal. For example, "6222" against "6223" reaches the last check and
                // shows the mismatch toast.
                if (tv_bank.getText().toString().trim().equals("")) {
                    showToast("请选择银行");
                } else if (tv_cardbank.getText().toString().trim().equals("")) {
                    showToast("请选择开户行");
                } else {
                    // The card name is set before the number checks, so it stays on bankCard even
                    // when the number is rejected.
                    bankCard.setCardname(tv_cardbank.getText().toString().trim());
                    if (!cardNumber1.equals("")) {
                        if (cardNumber1.equals(cardNumber2)) {
                            bankCard.setCardNumber(cardNumber1);
                            bankCard.setCardholder(user.getName());
                            Bundle aBundle = new Bundle();
                            aBundle.putSerializable("cardinfo", bankCard);
                            // SubmitBankActivity receives the card under the key "cardinfo".
                            showActivity(aty, SubmitBankActivity.class, aBundle);
                        } else showToast("两次输入的卡号不匹配");
                    } else showToast("请正确填写卡号");
                }
                break;
            case R.id.lin_bank://银行卡属银行，跳转选择银行，获取银行BIN
                Bundle aBundle = new Bundle();
                aBundle.putSerializable("_binid", bank);
                intent.setClass(getApplicationContext(), SelectBankActivity.class);
                intent.putExtras(aBundle);
                // 0x112 is the request code that onActivityResult matches to read the chosen bank.
                startActivityForResult(intent, 0x112);

                break;
            case R.id.btn_js: //搜索分行
                Bundle aBundle1 = new Bundle();
                if (bankName == null) {
                    showToast("请选择银行,再检索");
                } else {

                    if (edAdrr.getText().toString() == null || edAdrr.getText().toString().equals("")) {
                        showToast("请输入分行或支行名称,再重新检索!!!");
                    } else {
                        // The bank code becomes text through string concatenation. City and
                        // province are sent as empty strings, so the search is narrowed only by
                        // bank and name.
                        aBundle1.putString("bankname", "" + bankName.getBankCode());
                        aBundle1.putString("_name", edAdrr.getText().toString());
                        aBundle1.putString("city", "");
                        aBundle1.putString("province", "");
                        intent.setClass(getApplicationContext(), SelectBranchActivity.class);
                        intent.putExtras(aBundle1);
                        startActivityForResult(intent, 0x333);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 银行信息未空执行银行卡信息获取
     */
    private void initBankNameInfo() {
        try {
            // The download runs only when no bank rows are stored locally, so it normally happens
            // once.
            if (dataHelper.QueryAllBankInfo(aty).isEmpty()) {
                new GetBankListInfo(aty, false).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*银行信息*/
    private class GetBankListInfo extends OkHttpLoading<Void, String> {
        public GetBankListInfo(Context context, boolean isDialogActivity) {
            super(context, isDialogActivity);
        }

        @Override
        public String doInBackground(Void... params) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                // substring(1) drops the first character of the encoded parameter string before
                // posting. On any exception, res stays null.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.GetBankInfo().getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            JSONObject jsonObject = new JSONObject(s);
            // Extracts the bank entries stored under the "yumei.util.bank.get" key of the
            // response.
            ArrayList<Bank> bankName = JSONFunctions.BankNameInfo(jsonObject, "yumei.util.bank.get");
            if (!bankName.isEmpty()) {
                for (int i = 0; i < bankName.size(); i++) {
                    try {
                        Bank bank = bankName.get(i);
                        BankName name = new BankName();
                        name.setBankName(bank.getBankName());
                        name.setBankCode(bank.getCode());
                        // Each entry is saved inside its own try, so one failed save does not stop
                        // the rest.
                        dataHelper.saveBankINfo(aty, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers report success with result code 0x111. Any other code leaves the current
        // selection unchanged.
        if (requestCode == 0x112) {//接收选择银行的信息
            if (resultCode == 0x111) {
                Serializable serializable = data.getSerializableExtra("_binid");
                // The instanceof test also rules out null, so only a BankName replaces bankName
                // and the label.
                if (serializable != null && serializable instanceof BankName) {
                    bankName = (BankName) data.getSerializableExtra("_binid");
                    tv_bank.setText(bankName.getBankName().toString());
                }
            }
        } else if (requestCode == 0x333 && resultCode == 0x111) {
            // The branch name goes into both the search box and the branch label. That label is
            // what submit checks for being non-empty.
            branch = (Branch) data.getSerializableExtra("fenhang");
            if (branch != null) {
                edAdrr.setText("" + branch.getName());
                tv_cardbank.setText("" + branch.getName());

                // The branch code is kept on bankCard for SubmitBankActivity.
                bankCard.setBank_branch_code(branch.getCode());
            }
        }
    }
}
