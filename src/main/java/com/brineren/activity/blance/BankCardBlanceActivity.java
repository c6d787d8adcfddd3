/*
 * Balance-query screen: the user obtains card data from another screen, enters a six-digit PIN on
 * an in-app keyboard, and submits it. Card data comes back through onActivityResult under request
 * code 274. A submit, from either the button or handler message 256, checks the card and PIN
 * before it starts NetBlanceAsynckTask. That task writes the encrypted PIN into the card data off
 * the UI thread and calls iposGetbalance. The reply then opens the result screen with the amount
 * and card number, opens another screen, or shows a tip. The touch, submit, back-key and handler
 * paths all read and set isState, so each slide animation runs only when the keyboard actually
 * changes between shown and hidden.
 */
package com.brineren.activity.blance;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.BlanceResult;
import com.brineren.impl.PinSecurityImpl;
import com.brineren.utils.AnimUtil;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.KeyboardUtil;
import com.brineren.utils.MyAnimationLansition;
import com.brineren.utils.UiCommon;
import com.brineren.widget.MyKeyboardView;

import java.lang.reflect.Method;

import org.json.JSONException;

/***
 * 银行卡余额查询
 */
public class BankCardBlanceActivity extends ExActivity implements View.OnClickListener {
    private TextView btnSubmit;
    private Context mContext;
    private EditText edPassword;
    private Get2Api server;
    private BankCardInfo info;
    private TextView tvGet;
    /**
     * True while the custom keyboard is shown; it is set by the first touch on the PIN field and
     * cleared by a submit or the back key.
     */
    private boolean isState = false;
    private MyKeyboardView keyboardView;
    private KeyboardUtil keyboardutil;
    private TextView tv_cardnumber;
    private MyAnimationLansition animation;
    private ImageView img_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blance);
        mContext = this;
        setupView();
        addMessageHandler();
    }

    private void setupView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.yuechax));
        edPassword = (EditText) findViewById(R.id.edPassword);
        keyboardView = (MyKeyboardView) findViewById(R.id.keyboard_view);
        // Binds the custom keyboard to the PIN field, so key presses are entered into edPassword.
        keyboardutil = new KeyboardUtil(this, mContext, edPassword, keyboardView);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        tv_cardnumber = (TextView) findViewById(R.id.tv_cardnumber);
        tvGet = (TextView) findViewById(R.id.tvGet);
        tvGet.setOnClickListener(this);
        animation = new MyAnimationLansition(keyboardView, true);
        // Must run after edPassword is found, because the reflection call targets that field.
        deloldkey();
        edPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch while the keyboard is hidden shows it and plays the
                // slide-up, so repeated taps do not restart the animation.
                if (!isState) {
                    keyboardutil.showKeyboard();
                    keyboardView.startAnimation(AnimUtil.downtoup(mContext, animation));
                    isState = true;
                }
                // Returning false lets the EditText still handle the touch itself, for example
                // placing the cursor.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btnSubmit:
                // A submit needs card data from the picker and a PIN whose raw text is exactly 6
                // characters and not blank; for example "12345" is rejected. The length is checked
                // on the raw text, but the trimmed text is what gets sent.
                if (info == null) {
                    UiCommon.INSTANCE.showTip("请刷卡取号", "");
                } else if (edPassword.getText().toString().trim().equals("") || edPassword.getText().toString().length() != 6) {
                    UiCommon.INSTANCE.showTip("请正确输入密码", "");
                } else {
                    // Slides the keyboard away before the request starts, so it does not cover the
                    // progress dialog.
                    if (isState) {
                        keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
                        isState = false;
                    }
                    new NetBlanceAsynckTask().execute(edPassword.getText().toString().trim());
                }
                break;
            case R.id.tvGet:
                Bundle aBundle = new Bundle();
                aBundle.putInt("type", 1);
                // Request code 274 is the one onActivityResult matches to read back "cardinfo".
                UiCommon.INSTANCE.showActivityForResult(24, aBundle, 274);
                break;
        }
    }

    /**
     * Shared by the task's pre and post steps: created and shown before the request, dismissed
     * when the result arrives.
     */
    private CustomProgressDialog mProgressDialog;

    /***
     * 用AsyncTask来实现耗时操作，避免阻塞UI线程而无响应
     */
    private class NetBlanceAsynckTask extends AsyncTask<String, Void, BlanceResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new CustomProgressDialog(mContext,
                    "请稍候...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected BlanceResult doInBackground(String... params) {
            BlanceResult result = null;
            PinSecurityImpl impl = new PinSecurityImpl();
            // Encrypts the PIN with the masked PAN and the first 16 characters of the working key,
            // and stores the result on info before the API call sends it. The key must therefore
            // be at least 16 characters long.
            info.setEncPin(impl.desSecurity(info.getMaskedPAN(), params[0], info.getEncWorkingKey().substring(0,16)));
            // Created on the first query and reused by later ones.
            if (server == null)
                server = new Get2ApiImpl();
            // A JSON or WSError failure is only logged and leaves result null, which onPostExecute
            // shows as a load failure.
            try {
                result = server.iposGetbalance(info);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(BlanceResult result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // A null result or code -1 shows the generic failure tip. Any other result is treated
            // as a server reply.
            if (result == null || result.getCode() == -1) {
                UiCommon.INSTANCE.showTip(getResources().getString(
                        R.string.load_fail), "");
            } else {
                // Success is accepted either from the flag or from a message equal to that literal
                // text. This screen then closes and screen 39 opens with "money" and "cardnumber".
                if (result.isSuccess() || result.getMsg().equals("成功")) {
                    Bundle aBundle = new Bundle();
                    aBundle.putFloat("money", result.getAmount());
                    aBundle.putString("cardnumber", info.getMaskedPAN().toString());
                    finish();
                    UiCommon.INSTANCE.showActivity(39, aBundle);
                } else {
                    // Code 29 opens screen 5 with no extras. Any other failure shows the server's
                    // message.
                    if (result.getCode() == 29) {
                        UiCommon.INSTANCE.showActivity(5, null);
                    } else {
                        UiCommon.INSTANCE.showTip(result.getMsg(), "");
                    }
                }
            }
        }
    }

    /**
     * 删除原来的软键盘
     */
    private void deloldkey() {
        // Keeps the system keyboard hidden for this window, and also turns off its automatic show
        // when the PIN field gets focus, so only the custom keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method method;
            // The method is looked up by reflection. If it is missing or the call fails, the
            // exception is only logged and the window flag above is the only thing that hides the
            // system keyboard.
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(edPassword, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // When the custom keyboard is up, Back only hides it and consumes the event, so the screen
        // stays open. A second Back then goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isState) {
            keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
            isState = false;
            keyboardutil.hideKeyboard();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    private void addMessageHandler() {
        // Message 256 repeats the submit-button checks. Unlike the button path, it also calls
        // hideKeyboard. Any exception is logged rather than thrown.
        iHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 256:
                            if (info == null) {
                                UiCommon.INSTANCE.showTip("请刷卡取号", "");
                            } else if (edPassword.getText().toString().trim().equals("")
                                    || edPassword.getText().toString().length() != 6) {
                                UiCommon.INSTANCE.showTip("请正确输入密码", "");
                            } else {
                                if (isState) {
                                    keyboardView.startAnimation(AnimUtil.uptodown(mContext, animation));
                                    isState = false;
                                    keyboardutil.hideKeyboard();
                                }
                                new NetBlanceAsynckTask().execute(edPassword.getText().toString().trim());
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 273 for request 274 carries "cardinfo".
        if (requestCode == 274 && resultCode == 273) {
            info = (BankCardInfo) data.getSerializableExtra("cardinfo");
            if (info != null) {
                String card = info.getMaskedPAN();
            }
            btnSubmit.setBackgroundResource(R.drawable.btn_c_a3_to_c_a4);
            tv_cardnumber.setText(info.getMaskedPAN().toString());
            tv_cardnumber.setTextAppearance(mContext, R.style.TextAppear_Theme_Size14_se_333333);
            // Clears any PIN typed for the previous card so it is not submitted with the new one.
            edPassword.setText("");
        }
    }
}
