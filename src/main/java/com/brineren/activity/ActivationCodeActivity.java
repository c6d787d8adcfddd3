/*
 * Checks the SMS code used to bind a card reader to the account, given phone and pos_id from the
 * starting intent. A MyCount timer locks the resend button, with tvGet's tag at 0 while counting
 * and 1 once a new code may be requested. getCodeTask asks for a new code and restarts the timer.
 * Submit runs initTask with pos_id, UiCommon.DUID and the typed code; on success it writes the
 * terminal fields to the current user, caches a User in the database and opens screen 30 with
 * fromAct. The timer is cancelled on pause and resumed from its remaining time.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Activation;
import com.brineren.beans.General;
import com.brineren.beans.User;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 设备绑定验证码
 *
 * @ClassName: ActivationCodeActivity
 */
@SuppressWarnings("unused")
public class ActivationCodeActivity extends ExActivity {
    private Get2Api server;
    private ImageView btnLeft;
    private TextView btnSubmit;
    private TextView tvGet;
    private String phone, pos_id;
    private TextView tvPhone;
    private EditText edCode;
    /**
     * The current timer; onResume and getCodeTask each replace it with a new instance.
     */
    private MyCount mc;
    private int fromAct = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_code);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            pos_id = bundle.getString("pos_id");
            if (bundle.containsKey("fromAct")) {
                fromAct = bundle.getInt("fromAct");
            }
        }
        setupView();
    }

    private void setupView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设备绑定");
        btnLeft = (ImageView) findViewById(R.id.img_back);
        edCode = (EditText) findViewById(R.id.edCode);
        tvGet = (TextView) findViewById(R.id.tvGet);
        // Tag 0 keeps the resend button locked until the countdown reaches zero.
        tvGet.setTag(0);
        tvPhone = (TextView) findViewById(R.id.tvPhone);

        tvPhone.setText(phone);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edCode.getText().toString().length() == 0) {
                    UiCommon.INSTANCE.showTip("请输入手机验证码");
                } else {
                    new initTask(ActivationCodeActivity.this, R.string.loading, R.string.load_fail).execute();
                }

            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the tag is 0, so a new code can only be requested after
                // the countdown.
                if ((Integer) v.getTag() == 1) {
                    new getCodeTask(ActivationCodeActivity.this, R.string.loading, R.string.load_fail).execute();
                }
            }
        });


        // A first tick at about 62000 ms shows 62 - 2 = 60, and the unlock happens on the tick
        // where 0 is shown, between 3000 and 2000 ms left, before onFinish.
        mc = new MyCount(62000, 1000);
        mc.start();
    }

    @Override
    protected void onPause() {

        // Cancelling here stops ticks from updating tvGet while the screen is paused.
        super.onPause();
        if (mc != null) {
            mc.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only while still locked; after unlocking, the tag is 1 and no timer is needed.
        if (mc != null && (Integer) tvGet.getTag() == 0) {
            // Continues the countdown from the time left at the last tick.
            mc.cancel();
            mc = new MyCount(mc.left, 1000);
            mc.start();
        }
    }

    class MyCount extends CountDownTimer {
        long sTime = 0;
        /**
         * Starts at the full duration, so a resume before the first tick restarts the whole
         * countdown.
         */
        long left;

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            left = millisInFuture;
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            left = millisUntilFinished;
            // Whole seconds minus 2; for example, 45300 ms left gives 45 - 2 = 43, and below 2000
            // ms the value is negative and nothing is shown.
            sTime = millisUntilFinished / 1000 - 2;
            if (sTime >= 0) {
                tvGet.setText("" + sTime);

                // The timer is cancelled as soon as 0 is shown, and the tag flips to 1 so the
                // button accepts taps again.
                if (mc != null && sTime == 0) {
                    mc.cancel();
                    tvGet.setTag(1);
                    tvGet.setText("获取验证码");
                    tvGet.setBackgroundResource(R.drawable.btn_get_password);
                }
            }

        }

    }

    /**
     * 获取验证码
     *
     */
    private class getCodeTask extends LoadingDialog<Void, General> {
        public getCodeTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public General doInBackground(Void... params) {
            General ret = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                // Null is returned when a JSONException or WSError is caught, and
                // doStuffWithResult reports it as a load failure.
                ret = server.IposActivationGet(pos_id, phone);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void doStuffWithResult(General ret) {
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {
                    // The button is locked again and shows "60" at once, because the new timer's
                    // first tick shows 61 - 2 = 59.
                    tvGet.setTag(0);
                    tvGet.setText("60");
                    tvGet.setBackgroundResource(R.drawable.btn_get_password2);

                    mc = new MyCount(61000, 1000);
                    mc.start();
                } else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
            }
        }

    }


    /**
     * 验证设备
     *
     */
    private class initTask extends LoadingDialog<Void, Activation> {
        public initTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public Activation doInBackground(Void... params) {
            Activation ret = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                // The code is trimmed before sending, together with pos_id and the static
                // UiCommon.DUID.
                ret = server.IposActivation(pos_id, UiCommon.DUID, edCode.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void doStuffWithResult(Activation ret) {
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {

                    // Terminal id, MAC and pos id from the response go to the in-memory user, then
                    // into a new User that also copies isSave, city name and phone before being
                    // saved.
                    UiCommon.INSTANCE.getiUser().setTerm_id(ret.getTerm_id());
                    UiCommon.INSTANCE.getiUser().setTerm_mac(ret.getTerm_mac());
                    UiCommon.INSTANCE.getiUser().setPos_id(ret.getPos_id());
                    User u = new User();// 缓存用户
                    u.setTerm_id(ret.getTerm_id());
                    u.setTerm_mac(ret.getTerm_mac());
                    u.setPos_id(ret.getPos_id());
                    u.setIsSave(UiCommon.INSTANCE.getiUser().getIsSave());
                    u.setCityName(UiCommon.INSTANCE.getiUser().getCityName());
                    u.setPhone(UiCommon.INSTANCE.getiUser().getPhone());

                    new DatabaseImpl(ActivationCodeActivity.this).addUser(u);
                    Bundle b = new Bundle();
                    b.putInt("fromAct", fromAct);
                    // fromAct is passed on to screen 30; this screen itself is not finished here.
                    UiCommon.INSTANCE.showActivity(30, b);
                } else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
            }
        }
    }
}
