/*
 * Shows the outcome screen for a top-up, payment or withdrawal from values passed in the launching
 * Intent, and reads a summary aloud through TTS. initData accepts two shapes of extras: one keyed
 * by issuccess, price and msg, and one using result, detail, suceessdetail and money when
 * issuccess is absent. The four success labels get the success icon and a spoken amount sentence;
 * any other label gets the failure icon, hides the fee row and shows the incoming msg. The submit
 * button closes the screen and the withdraw button opens WithdrawActivity.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.TTS;

import org.kymjs.kjframe.ui.BindView;

/**
 * 账户充值,支付费用,交易成功界面
 */
public class SuccessPayActivity extends ExActivity {

    @BindView(id = R.id.textView3, click = false)
    private TextView textView3;
    @BindView(id = R.id.tv_successpay, click = false)
    private TextView tv_successpay;
    @BindView(id = R.id.tv_fuwufei, click = false)
    private RelativeLayout tv_fuwufei;
    @BindView(id = R.id.tv_result, click = false)
    private TextView tv_result;

    @BindView(id = R.id.tvSubmit, click = true)
    private TextView tvSubmit;
    @BindView(id = R.id.tvtixian, click = true)
    private TextView tvtixian;
    @BindView(id = R.id.ivIcon, click = false)
    private ImageView ivIcon;

    /**
     * Copied from the Intent extras in initData; each stays null when its key is absent.
     */
    private String price;
    private String issuccess;
    private String msg;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.success_pay2);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSubmit:
                aty.finish();
                break;
            case  R.id.tvtixian:
                skipActivity(aty, WithdrawActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("price")) {
            price = bundle.getString("price");
        }
        if (bundle.containsKey("issuccess")) {
            issuccess = bundle.getString("issuccess");
        }

        if (bundle.containsKey("msg")) {
            msg = bundle.getString("msg");
        }
        // The early return at the end of this block keeps the issuccess-based layout below from
        // running.
        if (issuccess == null && bundle.containsKey("result")) { // the older screens (UiCommon 45) send result, suceessdetail, detail, money
            setTitle(bundle.getString("result"));
            // The displayed and spoken text prefers detail and falls back to suceessdetail.
            msg = bundle.containsKey("detail") ? bundle.getString("detail") : bundle.getString("suceessdetail");
            tv_successpay.setText(bundle.getString("suceessdetail"));
            textView3.setText(bundle.containsKey("money") ? "￥" + bundle.getString("money") : "");
            // String.valueOf turns a missing suceessdetail into the text "null", so contains does
            // not throw and the success icon is chosen.
            ivIcon.setImageResource(String.valueOf(bundle.getString("suceessdetail")).contains("失败") ? R.mipmap.icon_prompt2 : R.mipmap.icon_prompt);
            tv_fuwufei.setVisibility(View.GONE);
            tv_result.setText(msg);
            tv_result.setVisibility(View.VISIBLE);
            TTS.getInstanceTTS().startTTS(msg);
            return;
        }
        // From here issuccess must be non-null; its exact text selects the branch and also serves
        // as the page title.
        setTitle(issuccess);

        if (issuccess.equals("充值成功")) {
            textView3.setText("￥" + price);
            tv_successpay.setText("交易成功");
            ivIcon.setImageResource(R.mipmap.icon_prompt);
            // Replaces any incoming msg with the spoken amount sentence, e.g. price "50.00" gives
            // 交易成功,交易金额50.00元.
            msg="交易成功,交易金额"+price+"元";

        } else if (issuccess.equals("提现成功")) {
            textView3.setText("￥" + price);
            tv_successpay.setText("提现成功");
            ivIcon.setImageResource(R.mipmap.icon_prompt);
            msg="交易成功,交易金额"+price+"元";

        } else if (issuccess.equals("闪电付成功")) {
            textView3.setText("￥" + price);
            tv_successpay.setText("闪电付成功");
            ivIcon.setImageResource(R.mipmap.icon_prompt);
            msg="交易成功,交易金额"+price+"元";
        } else if (issuccess.equals("交易成功")) {
            setTitle("交易成功");
            textView3.setText("￥" + price);
            tv_successpay.setText("交易成功");
            ivIcon.setImageResource(R.mipmap.icon_prompt);
            msg="交易成功,交易金额"+price+"元";
        } else if(issuccess.equals("交易失败")){
            setTitle("交易失败");
            textView3.setText("￥" + price);
            tv_successpay.setText("交易失败");
            ivIcon.setImageResource(R.mipmap.icon_prompt2);
            tv_fuwufei.setVisibility(View.GONE);
            tv_result.setText(msg);
            tv_result.setVisibility(View.VISIBLE);
        }else {
            textView3.setText("￥" + price);
            tv_successpay.setText("交易失败");
            ivIcon.setImageResource(R.mipmap.icon_prompt2);
            tv_fuwufei.setVisibility(View.GONE);
            tv_result.setText(msg);
            tv_result.setVisibility(View.VISIBLE);
        }

        TTS.getInstanceTTS().startTTS(msg);
    }
}
