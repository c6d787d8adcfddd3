/*
 * Drives card-reader binding, choosing its path from Constants.sdk on every resume. Values 3 and 6
 * pass fromAct on to screen 102 or 100 and finish this screen. Values 4 and 5 build a reader
 * service whose handler sends tips, status text and card animations to this screen, then open the
 * device. Values 0, 1 and any others call empty methods. onStop closes a device opened by the
 * service paths, and fromAct 0 makes leaving this screen open screen 6.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.sdk.Api;
import com.brineren.sdk.ApiUiHandler;
import com.brineren.sdk.aic.AICSwiperService;
import com.brineren.sdk.newland.NewlandService;
import com.brineren.utils.Constants;
import com.brineren.utils.UiCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡器激活页面
 *
 * @ClassName: ActivationActivity
 */
@SuppressWarnings("unused")
public class ActivationActivity extends ExActivity {
    private ImageView img_back, img_shuaka;
    private TextView tv_title, tv_message;
    private Api api;
    private AnimationDrawable animationDrawable;
    /**
     * Stays -1 when the extra is absent; only 0 changes how leaving the screen behaves.
     */
    private int fromAct = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("fromAct")) {
                fromAct = bundle.getInt("fromAct");
            }
        }
        setupView();
    }

    private void setupView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设备绑定");
        tv_message = (TextView) findViewById(R.id.tv_message);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The title-bar back button opens screen 6 only when iAllActi holds nothing at
                // index 6, whereas the hardware back key opens it unconditionally.
                if (fromAct == 0) {
                    Activity act = UiCommon.INSTANCE.iAllActi.get(6);
                    if (act == null) {
                        UiCommon.INSTANCE.showActivity(6, null);
                    }
                }
            }
        });
        img_shuaka = (ImageView) findViewById(R.id.img_shuaka);
    }

    private void setEmvSdkGo() {
    }

    private void setBbposSdkGo() {
    }

    private void setWiseSdkGo() {
        Bundle b = new Bundle();
        b.putInt("fromAct", fromAct);
        UiCommon.INSTANCE.showActivity(102, b);
        finish();

    }

    private void setAicSdkGo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromAct", fromAct);
        // The handler turns service messages into UI updates on this screen; params hands fromAct
        // to the service, and 1 is passed unchanged.
        api = new AICSwiperService(this, 1, new ApiUiHandler(this) {
            @Override
            protected void showTip(Message msg) {
                UiCommon.INSTANCE.showTip(String.valueOf(msg.obj), "");
            }

            @Override
            protected void showText(Message msg) {
                tv_message.setText(String.valueOf(msg.obj));
            }

            @Override
            protected void showAnimation(Message msg) {
                // The message object is read through its string form: 1 shows card_gif_21, 4 shows
                // card_gif_22, and any other number leaves the image unchanged.
                if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
                    img_shuaka.setImageResource(R.drawable.card_gif_21);
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 4) {
                    img_shuaka.setImageResource(R.drawable.card_gif_22);
                }

            }
        }, params);
        // The device is opened only after the service and its handler are in place; onStop closes
        // it again.
        api.openDev();
    }

    // 新大陆刷卡器SDK Go
    private void setNewlandSdkGo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromAct", fromAct);
        api = new NewlandService(this, 1, new ApiUiHandler(this) {
            @Override
            protected void showTip(Message msg) {
                UiCommon.INSTANCE.showTip(String.valueOf(msg.obj), "");
            }

            @Override
            protected void showText(Message msg) {
                tv_message.setText(String.valueOf(msg.obj));
            }

            @Override
            protected void showAnimation(Message msg) {
                if (Integer.parseInt(String.valueOf(msg.obj)) == 1) {
                    img_shuaka.setImageResource(R.drawable.card_gif_21);
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 4) {
                    img_shuaka.setImageResource(R.drawable.card_gif_22);
                }
            }
        }, params);
        api.openDev();
    }

    private void setAicblueGo() {
        Bundle b = new Bundle();
        b.putInt("fromAct", fromAct);
        UiCommon.INSTANCE.showActivity(100, b);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true), so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromAct == 0) {

                UiCommon.INSTANCE.showActivity(6, null);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Together with the inner test, this closes the device only for sdk values other than 3
        // and 6 and only when a service was built; for 0 and 1, api stays null and nothing is
        // closed.
        if (Constants.sdk != 6) {
            // 仅关闭已打开的设备
            if (Constants.sdk != 3 && api != null) {
                api.closeDev();
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen builds and opens a new service for 4
        // and 5, and forwards straight away again for 3 and 6.
        if (Constants.sdk == 0) {
            setBbposSdkGo();
        } else if (Constants.sdk == 1) {
            setEmvSdkGo();
        } else if (Constants.sdk == 3) {
            setWiseSdkGo();
        } else if (Constants.sdk == 4) {
            setAicSdkGo();
        } else if (Constants.sdk == 5) {
            setNewlandSdkGo();
        } else if (Constants.sdk == 6) {
            setAicblueGo();
        } else {
            setBbposSdkGo();
        }
        super.onResume();
    }
}
