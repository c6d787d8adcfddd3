/*
 * Bank-card binding form. The user picks a bank, a province and a city through screen 47 (request
 * 274), searches for a branch by name through screen 67 (request 819), and enters the card number
 * twice. A valid submit sends the filled BankCard to screen 48. bank, provinces and city start as
 * empty objects, so they can be handed to the picker and checked for code 0 or a null name before
 * any choice is made. onActivityResult tells which field a returned pick fills by its runtime
 * type. Choosing a new bank clears the branch, and choosing a province resets the city.
 */
package com.brineren.activity.cardmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.Bank;
import com.brineren.beans.BankCard;
import com.brineren.beans.Branch;
import com.brineren.beans.City;
import com.brineren.beans.Provinces;
import com.brineren.utils.UiCommon;

import java.io.Serializable;

public class CardManage2Activity extends ExActivity implements View.OnClickListener {
    private LinearLayout lin_bank;
    private TextView tv_bank;
    private TextView tv_sf;
    private LinearLayout lin_sf;
    private LinearLayout lin_city;
    private TextView tv_city;
    private TextView btn_js;
    private EditText edAdrr;//搜索
    private TextView tv_cardbank;//开户支行
    private TextView tv_cardholder;//户主
    private TextView edPassword;//卡号
    private TextView edPassword_1;//卡号
    private TextView btnSubmit;//提交

    private ImageView img_back;
    private TextView tv_title;
    /**
     * Starts empty and is replaced by the "cardinfo" extra when present. The submit writes the
     * number, holder and branch name into it.
     */
    private BankCard card;
    private Branch branch;
    /**
     * Each of these three is sent to the picker as "_binid". A returned object of the same type
     * replaces it.
     */
    private   Bank bank ;//银行
    private   Provinces provinces;//省份
    private   City  city ;//城市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardmanage_1);
        bank=new Bank();
        provinces =new Provinces();
        city =new City();
        card = new BankCard();
        setupView();
        initDate();
    }

    private void setupView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.cardmanage));

        lin_bank = (LinearLayout) findViewById(R.id.lin_bank);
        lin_bank.setOnClickListener(this);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_sf = (TextView) findViewById(R.id.tv_sf);
        lin_sf = (LinearLayout) findViewById(R.id.lin_sf);
        lin_sf.setOnClickListener(this);
        lin_city = (LinearLayout) findViewById(R.id.lin_city);
        lin_city.setOnClickListener(this);
        tv_city = (TextView) findViewById(R.id.tv_city);
        btn_js = (TextView) findViewById(R.id.btn_js);
        btn_js.setOnClickListener(this);
        edAdrr = (EditText) findViewById(R.id.edAdrr);
        tv_cardbank = (TextView) findViewById(R.id.tv_cardbank);
        tv_cardholder = (TextView) findViewById(R.id.tv_cardholder);
        // The holder is fixed to the current user's name and is written into the card again on
        // submit.
        tv_cardholder.setText(UiCommon.INSTANCE.getiUser().getName());
        edPassword = (TextView) findViewById(R.id.edPassword);
        edPassword_1 = (TextView) findViewById(R.id.edPassword_1);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        Bundle aBundle = intent.getExtras();
        if (aBundle != null && aBundle.containsKey("cardinfo")) {
            card = (BankCard) aBundle.getSerializable("cardinfo");
            edPassword.setText(card.getCardNumber());
            edPassword_1.setText(card.getCardNumber());
            tv_cardbank.setText(card.getCardname());
        }
    }

    @Override
    public void onClick(View v) {
        Bundle aBundle;
        switch (v.getId()) {
            case R.id.img_back:
                // Back opens screen 6 before closing this screen.
                UiCommon.INSTANCE.showActivity(6, null);
                 finish();
                break;
            case R.id.btnSubmit:
                // Checks in order: a non-empty number, the same number in both fields after
                // trimming (so "6222 " matches "6222"), then a branch name. The number and holder
                // are stored on card before the branch check, so a submit rejected only for the
                // missing branch still leaves them set.
                if (edPassword.getText().toString().trim().equals("")) {
                    UiCommon.INSTANCE.showTip("请正确填写卡号", "");
                } else if (!edPassword.getText().toString().trim().equals(edPassword_1.getText().toString().trim())) {
                    UiCommon.INSTANCE.showTip("两次输入的卡号不匹配", "");
                } else {
                    card.setCardNumber(edPassword.getText().toString().trim());
                    card.setCardholder(UiCommon.INSTANCE.getiUser().getName());
                    if (tv_cardbank.getText().toString().equals("")) {
                        UiCommon.INSTANCE.showTip("请选择开户支行", "");
                    } else {
                        card.setCardname(tv_cardbank.getText().toString());
                        aBundle = new Bundle();
                        aBundle.putSerializable("cardinfo", card);
                        UiCommon.INSTANCE.showActivity(48, aBundle);
                    }
                }
                break;
            case R.id.lin_bank:
                aBundle = new Bundle();
                aBundle.putSerializable("_binid", bank);
                UiCommon.INSTANCE.showActivityForResult(47, aBundle, 274);
                break;
            case R.id.lin_sf:
                aBundle = new Bundle();
                aBundle.putSerializable("_binid", provinces);
                UiCommon.INSTANCE.showActivityForResult(47, aBundle, 274);
                break;
            case R.id.lin_city:
                // A city can be picked only after a province with a non-null name and a non-zero
                // code.
                if (provinces.getName() == null || provinces.getCode() == 0) {
                    UiCommon.INSTANCE.showTip("请先选择省份", "");
                } else {
                    aBundle = new Bundle();
                    aBundle.putSerializable("_binid",city);
                    UiCommon.INSTANCE.showActivityForResult(47, aBundle, 274);
                }
                break;
            case R.id.btn_js:
                aBundle = new Bundle();
                // A bank code of 0 means no bank has been chosen yet.
                if (bank.getCode()==0){
                    UiCommon.INSTANCE.showTip("请选择银行,再检索","");
                    return;
                }
                if (edAdrr.getText().toString()==null || edAdrr.getText().toString().equals("")) {
                    UiCommon.INSTANCE.showTip("请输入分行或支行名称,再重新检索!!!");
                    return;
                }
                // Codes travel as strings. A province code of 0 and a null city code become "",
                // and a province code of 11 becomes "11".
                aBundle.putString("bankname",  ""+bank.getCode());
                aBundle.putString("city", city.get_code() == null ? "" : city.get_code());
                aBundle.putString("province", provinces.getCode() == 0 ? "" : ""+provinces.getCode());
                aBundle.putString("_name",edAdrr.getText().toString());
                // Request 819 is handled in onActivityResult as a branch result under "fenhang".
                UiCommon.INSTANCE.showActivityForResult(67, aBundle, 819);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 274) {
            if (resultCode == 273) {
                Serializable object;
                Serializable _binid = data.getSerializableExtra("_binid");
                object = _binid;
                if (object instanceof com.brineren.beans.BankName) { // SelectBankActivity lists the stored BankName entries
                    // Copies the code and name into a Bank so the Bank case below handles it.
                    Bank picked = new Bank();
                    picked.setCode(((com.brineren.beans.BankName) object).getBankCode());
                    picked.setBankName(((com.brineren.beans.BankName) object).getBankName());
                    object = picked;
                }
                if (object != null) {
                    if (object instanceof Bank) {
                        // A new bank clears the branch and its label, so the submit check on
                        // tv_cardbank fails until a branch is searched again.
                        branch=null;
                        tv_cardbank.setText("");
                        bank = (Bank) object;
                        tv_bank.setText(bank.getBankName().toString());
                    } else if (object instanceof Provinces) {
                        provinces = (Provinces) object;
                        // Resets the shared city object in place and gives it the new province
                        // code. The label goes back to its default, so the next city pick is sent
                        // with the new province.
                        city.set_code("");
                        city.setCity("");
                        city.setProvinceCode(provinces.getCode());
                        tv_city.setText("城市");
                        tv_sf.setText(provinces.getName().toString());
                    } else if (object instanceof City) {
                        city = (City) object;
                        tv_city.setText(city.getCity());
                    }
                }
            }
        } else if (requestCode == 819) {
            if (resultCode == 273) {
                // Fills the search box, the branch label and the card's branch code from the
                // chosen branch.
                branch = (Branch) data.getSerializableExtra("fenhang");
                if (branch != null) {
                    edAdrr.setText(""+branch.getName());
                    tv_cardbank.setText(""+branch.getName());
                    card.setBank_branch_code(branch.getCode());
                }
            }
        }
    }
}
