/*
 * Second step of password recovery: takes the phone number and verification code passed in from
 * the previous screen, checks the new password typed twice, and posts a reset request. initData
 * fills member_id and code from the intent extras and creates the API object. onClick validates
 * the input and stores the password in edPWstr, then SetNewPWDAsyncTask sends it off the UI thread
 * and handles the reply. The reply code decides whether the screen closes, jumps to login or shows
 * the server's message.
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
import com.brineren.beans.Result;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ForgetPW2Activity extends ExActivity {

    @BindView(id = R.id.edPW)
    private EditText edPW;
    @BindView(id = R.id.edPW2)
    private EditText edPW2;
    @BindView(id = R.id.btnSubmit, click = true)
    private TextView btnSubmit;

    private String member_id;
    private String code;

    private HttpApi api;
    private String edPWstr = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_forget_pw2);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("设置新密码");
    }

    @Override
    public void initData() {
        super.initData();
        // Missing extras leave member_id or code null, and they are passed to forgotReset as null.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PHONE")) {
                member_id = bundle.getString("PHONE");
            }
            if (bundle.containsKey("YZM")) {
                code = bundle.getString("YZM");
            }
        }
        api = new HttpApiImpl();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit: // 提交按钮
                if (!edPW.getText().toString().trim().equals("")
                        && edPW.getText().toString().trim().length() != 0) {
                    // Length is checked after trimming, so "  abc12  " becomes "abc12" with 5
                    // characters and is rejected; the second field is also compared after
                    // trimming.
                    if (edPW.getText().toString().trim().length() < 6) {
                        showToast("密码长度不符");
                    } else {
                        if (!edPW
                                .getText()
                                .toString()
                                .trim()
                                .equals(edPW2.getText().toString()
                                        .trim())) {
                            showToast("两次输入密码不一致");
                        } else {
                            // Stored in a field so the background task reads the same trimmed
                            // value that passed validation.
                            edPWstr = edPW.getText().toString().trim();
                            // 重置密码
                            new SetNewPWDAsyncTask(aty).execute();
                        }
                    }
                } else {
                    showToast("请填写新密码");
                }
                break;
            default:
                break;
        }
    }

    private class SetNewPWDAsyncTask extends OkHttpLoading<Void, String> {

        public SetNewPWDAsyncTask(Context ctx) {
            super(ctx);
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                // The request parameters come from forgotReset as a URL parameter string with its
                // first character dropped by substring(1), then posted as the body.
                String params0 = api.forgotReset(code, member_id, edPWstr).getUrlParams().toString().substring(1);
                result = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", params0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            Result res = null;
            try {
                res = JSONFunctions.GetBaseResult(new JSONObject(result), "yumei.user.password.forgot.reset");
                // A null result or code -1 shows a connection error; 0 means success and closes
                // the screen; 29 sends the user to the login screen; any other code shows the
                // server's message.
                if (res != null && res.code != -1) {
                    if (res.code == 0) {
                        showToast("密码设置成功");
                        aty.finish();
                    } else if (res.code == 29) {
                        skipActivity(aty, LoginUserActivity.class);
                    } else {
                        showToast(res.msg);
                    }
                } else {
                    showToast("服务器连接异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
