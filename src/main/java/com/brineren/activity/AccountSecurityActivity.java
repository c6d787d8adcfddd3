/*
 * Account security menu. Three rows open the change-login-password, change-pay-password and
 * forgot-password screens, and the back icon finishes the activity. Clicks are handled here
 * without calling super.onClick, so any click handling in ExActivity is not run for these views.
 */
package com.brineren.activity;

import android.view.View;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.brineren.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 账户安全
 * 
 */

public class AccountSecurityActivity extends ExActivity {
	@BindView(click = true, id = R.id.btnzfpassword)
	private RippleView btnzfpassword;
	@BindView(click = true, id = R.id.btndlpassword)
	private RippleView btndlpassword;
	@BindView(click = true, id = R.id.btnlookforpassword)
	private RippleView btnlookforpassword;
	@BindView(click = true, id = R.id.btn_back)
	private ImageView btn_back;

	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.account_security);
		setWindows();
	}

	public void initWidget() {
		super.initWidget();
		setTitle("账户安全");
	}

	@Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btndlpassword://（登录密码）
                showActivity(aty, ChangeLoginPwd.class);
                break;
            case R.id.btnzfpassword://（支付密码）
                showActivity(aty, ChangeZFPWDActivity.class);
                break;
            case R.id.btnlookforpassword://（忘记密码）
                showActivity(aty, ForgetPWActivity.class);
                break;
            case R.id.btn_back://（返回）
                aty.finish();
                break;
            default:
                break;
        }
    }
}
