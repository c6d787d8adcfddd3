/*
 * Collects the cardholder details for a bank card that the previous screen has already identified,
 * and once they pass validation it starts BankCardPayActivity with them. initData reads the
 * amount, card number, bank name, business code and card type from the starting Intent. initWidget
 * shows the bank and card number and prefills the name and ID number from the stored user, so it
 * depends on initData having run first. A submit click calls setInfo to copy the field texts, then
 * runs the checks in a fixed order; the first check that fails shows a toast and stops the submit.
 */
package com.brineren.activity.bankcardactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassPathResource;
import com.brineren.utils.DataPickerDialogView;

import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;

public class BankCardAddActivity extends ExActivity  {

    @BindView(id = R.id.lepayIV_AddCard_checkbox, click = true)
    private ImageView lepayIV_AddCard_checkbox;

    @BindView(id = R.id.lepayTV_AddCard_tip, click = true)
    private TextView lepayTV_AddCard_tip;
    @BindView(id = R.id.lepayBT_addCard_submitButton,click = true)
    private Button lepayBT_addCard_submitButton;
    @BindView(id = R.id.lepayET_addCard_Name)
    private EditText lepayET_addCard_Name;//持卡人姓名
    @BindView(id=R.id.lepayET_addCard_BackNumber)
    private EditText lepayET_addCard_BackNumber;//信用卡背面三位数字
    @BindView(id=R.id.lepayET_addCard_IdCard)
    private EditText lepayET_addCard_IdCard;//身份证号码

    @BindView(id=R.id.lepayET_addCard_Phone)
    private EditText lepayET_addCard_Phone;//手机号码
    @BindView(id=R.id.lepayET_addCard_Validity,click=true)
    private TextView lepayET_addCard_Validity;//有效期Id
    @BindView(id=R.id.lepayTV_bankCard_name)
    private TextView lepayTV_bankCard_name;//银行名称
    @BindView(id=R.id.lepayTV_bankCard_cardNumber)
    private TextView lepayTV_bankCard_cardNumber;//卡号
    /**
     * Agreement state. It starts false, so submit is refused until the checkbox has been tapped
     * once; each tap flips it and swaps the radio image.
     */
    private boolean  isChecked=false;
    private String price;
    private String acctNo;
    private String bankName;
    private String biz_code;
    private String memberNo;
    private String card_type;
    private String customerName;//持卡人姓名
    private String cerdId;//身份证号码
    private String phoneNo;//手机号码
    private String cvn2;//CVN2
    /**
     * Filled from the validity view's text, which the picker sets as two year digits followed by
     * two month digits.
     */
    private String expDate;//有效期

    /**
     * These stay empty until a date is picked. The credit-card check tests them for emptiness, not
     * the expDate text.
     */
    private String DATA_YEAR="";
    private String DATA_MONTH="";
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bank_card_add);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("使用新银行卡");

        // bankName and acctNo come from initData's extras. If an extra was absent, the view is set
        // to null text.
        lepayTV_bankCard_name.setText(bankName);
        lepayTV_bankCard_cardNumber.setText(acctNo);

        // If getUser or either getter throws, the trace is printed and the prefill stops there. A
        // failure on the name line leaves the ID number unfilled as well.
        DataHelper dataHelper = new DataHelperImpl();
        try {
            lepayET_addCard_Name.setText(dataHelper.getUser(aty).getName().toString());
            lepayET_addCard_IdCard.setText(dataHelper.getUser(aty).getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lepayIV_AddCard_checkbox:
                if (isChecked){
                    isChecked=false;
                    lepayIV_AddCard_checkbox.setImageResource(R.mipmap.radio_n);
                }else {
                    isChecked=true;
                    lepayIV_AddCard_checkbox.setImageResource(R.mipmap.radio_s);
                }

                break;
            case R.id.lepayET_addCard_Validity:
                // The picker opens on today's year, month and day.
                Calendar c = Calendar.getInstance();
                DataPickerDialogView dialog = new DataPickerDialogView(aty,
                        0, new DataPickerDialogView.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {

                        String DATA=String.format("%d%d", startYear, startMonthOfYear + 1);
                        DATA_YEAR=""+startYear;
                        // The picker's month is zero-based, so 1 is added. For example, index 2
                        // becomes "3" and is then padded to "03".
                        DATA_MONTH=Integer.toString(startMonthOfYear + 1);
                        if (DATA_MONTH.length()<2){
                            DATA_MONTH="0"+DATA_MONTH;
                        }
                        // Shows the last two digits of the year followed by the padded month. For
                        // example, a year ending in 27 with month index 8 gives "2709".
                        lepayET_addCard_Validity.setText(DATA_YEAR.substring(2) + DATA_MONTH);


                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), false);
                dialog.show();

                break;
            case R.id.lepayBT_addCard_submitButton:
                // setInfo runs first so that every check below sees the current field text, not
                // values from an earlier tap.
                setInfo();
                if (!isChecked){
                    showToast("请先阅读并同意相关协议");
                    break;
                }
                if (!ClassPathResource.isCN(customerName)){
                    showToast("姓名格式不正确");
                    break;
                }
                if (!ClassPathResource.isIdNO(cerdId)){
                    showToast("身份证号格式不正确");
                    break;
                }
                // Only the card type "贷记卡" needs an expiry date and CVN. Other types skip straight
                // to the phone check.
                if (card_type.equals("贷记卡")){
                    if (DATA_YEAR.equals("")||DATA_MONTH.equals("")){
                        showToast("请选择有效期");
                        break;
                    }
                    // Only emptiness is checked here. The number of digits entered is not
                    // validated.
                    if (lepayET_addCard_BackNumber.getText().toString().trim().equals("")){
                        showToast("请输入信用卡背面三位数字");
                        break;
                    }
                }
                if (!ClassPathResource.isMobileNO(phoneNo)){
                    showToast("手机号码格式不正确");
                    break;
                }

                Intent intent = new Intent();
                intent.putExtra("amount",price);
                intent.putExtra("acctNo",acctNo);
                intent.putExtra("cerdId",cerdId);
                intent.putExtra("customerName",customerName);
                // Sent as an empty string on this path. BankCardListActivity instead passes the
                // saved card's id.
                intent.putExtra("creditCardID","");
                intent.putExtra("phoneNo",phoneNo);
                intent.putExtra("cvn2",cvn2);
                intent.putExtra("bankName",bankName);
                intent.putExtra("expDate",expDate);
                intent.putExtra("biz_code",biz_code);
                intent.setClass(aty, BankCardPayActivity.class);
                showActivity(aty, intent);
                break;
        }
    }

    /**
     * 获取用户填写信息
     */
    private void setInfo(){
        // Every value is trimmed, so input that is all spaces counts as empty for the checks in
        // onClick.
        customerName = lepayET_addCard_Name.getText().toString().trim();
        cerdId=lepayET_addCard_IdCard.getText().toString().trim();
        cvn2=lepayET_addCard_BackNumber.getText().toString().trim();
        expDate=lepayET_addCard_Validity.getText().toString().trim();
        phoneNo=lepayET_addCard_Phone.getText().toString().trim();
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle =getIntent().getExtras();
        // These keys match the bundle that BankCardNumberActivity builds after a successful card
        // lookup.
        price = bundle.getString("amount");//price 支付金额
        acctNo = bundle.getString("acctNo");
        bankName = bundle.getString("bankName");
        biz_code = bundle.getString("biz_code");

        card_type = bundle.getString("card_type");

        DataHelper dataHelper =new DataHelperImpl();
        try {
            // Appending "" turns the member id into a String. An exception leaves memberNo null.
            memberNo = dataHelper.getUser(aty).getMemberId()+"";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
