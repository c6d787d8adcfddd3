/*
 * Runs the card-payment screen. It reads the price, type, trade number and card number from the
 * launching intent, picks a card-reader service by the global device type in StaticPath, and opens
 * that device. Each service gets the same four values in a map and an ApiUiHandler subclass whose
 * callbacks show status text and speak prompts through TTS. On status 11 those callbacks pack the
 * read card data with price, type and trade number and go to SignatureActivity. The shared api
 * field holds the open service, so those callbacks, the retry button and onDestroy all reach the
 * same device.
 */
package com.brineren.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Ipos.AicPosService;
import com.brineren.Ipos.Api;
import com.brineren.Ipos.ApiUiHandler;
import com.brineren.Ipos.BBposMposService;
import com.brineren.Ipos.DongLianService;
import com.brineren.Ipos.DonglianP84Service;
import com.brineren.Ipos.NewLandService;
import com.brineren.R;
import com.brineren.beans.BankCardInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.TTS;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 设备激活
 */
public class ActivateActivity extends ExActivity {
    /**
     * Bound through the KJFrame BindView annotation; each device branch in initData sets its own
     * picture here.
     */
    @BindView(id = R.id.message_image)
    private ImageView message_image;
    /**
     * Receives every status string the device service sends to showText.
     */
    @BindView(id = R.id.tv_message)
    private TextView tv_message;
    private Intent intent;
    /**
     * Copied from intent extras in initData, so any may be null when an extra is absent; type must
     * not be null, since the card-read callbacks call equals on it.
     */
    private String price, type, trade_no, card_No;
    /**
     * The device service this screen drives, set by whichever SDK method the device type picks and
     * read back by the callbacks, the retry button and onDestroy. It stays null if initData fails
     * before a service is built.
     */
    private Api api;
    private SweetAlertDialog pDialog;
    private View view;
    /**
     * Not annotated, so it is looked up by hand in initData; the DongLian and P84 branches show it
     * and the other three hide it.
     */
    private ImageView image_shuaka;
    /**
     * Annotated view, given the linking picture only on the NewLand and AIC branches.
     */
    @BindView(id = R.id.img_shuaka)
    private ImageView img_shuaka;
    private ProgressDialog progressDialog;

    /**
     * Pos id of the stored user, kept only so onDestroy can decide whether the device must be
     * closed.
     */
    private String ipos_id;

    /***
     * 大陆三代刷卡等待相关的
     ***/
    @BindView(id = R.id.shuaka_tishi)
    private LinearLayout shuaka_tishi;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activate);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("刷卡支付");
    }

    @Override
    public void initData() {
        super.initData();
        intent = new Intent();
        price = getIntent().getStringExtra("price");
        type = getIntent().getStringExtra("type");
        trade_no = getIntent().getStringExtra("trade_no");
        // Read from the cardNo extra but passed on to every service under the key card_No.
        card_No = getIntent().getStringExtra("cardNo");
        // This view has no BindView, so it must be found before the branches below use it; a null
        // here would throw, and the catch would end the screen.
        image_shuaka = (ImageView) findViewById(R.id.image_shuaka);
        // This field is already bound by annotation; the lookup sets it again from the same
        // layout.
        shuaka_tishi = (LinearLayout) findViewById(R.id.shuaka_tishi);
        try {
            DataHelper dataHelper = new DataHelperImpl();
            // If no user is stored or getUser throws, the exception reaches the catch below and
            // the screen closes before any device opens.
            ipos_id = dataHelper.getUser(aty).getPos_id();
            //判断当前绑定的是什么设备
            if (StaticPath.DEV_TYPE == StaticPath.DONGLIAN_TYPE) {
                // ---------------------------------->二代插线的，刷卡小环，动画图片，使用东联的
                DongLianSDK();
                // Each branch tests DEV_TYPE on its own rather than through else, so every branch
                // whose constant matches runs. The branch builds and opens its service first and
                // only then sets pictures.
                message_image.setImageDrawable(getResources().getDrawable(R.mipmap.bbposblue));
                image_shuaka.setVisibility(View.VISIBLE);
                image_shuaka.setImageDrawable(getResources().getDrawable(R.mipmap.p27_shuaka));
                shuaka_tishi.setVisibility(View.GONE);
            }
            if (StaticPath.DEV_TYPE == StaticPath.DONGLIANP84_TYPE) {
                // ---------------------------------->P84用东联的
                DongLianP84SDK();
                message_image.setImageDrawable(getResources().getDrawable(R.mipmap.p84));
                image_shuaka.setVisibility(View.VISIBLE);
                image_shuaka.setImageDrawable(getResources().getDrawable(R.mipmap.p84_shuaka));
                shuaka_tishi.setVisibility(View.GONE);
            }
            if (StaticPath.DEV_TYPE == StaticPath.BBPOS_TYPE) {
                // ----------------------------------->三代蓝牙，广播刷卡等待，动画图片，使用大陆
                shuaka_tishi.setVisibility(View.VISIBLE);
                // Here the waiting hint is made visible before the service opens, while the other
                // branches change views after opening.
                BBposMposSDK();
                message_image.setImageDrawable(getResources().getDrawable(R.mipmap.bbnposkapay));
                image_shuaka.setVisibility(View.GONE);
            }
            if (StaticPath.DEV_TYPE == StaticPath.NEWLAND_TYPE) {
                NewLandSDK();
                img_shuaka.setImageDrawable(getResources().getDrawable(R.mipmap.box_audio_linking));
                message_image.setImageDrawable(getResources().getDrawable(R.mipmap.lizi5));
                shuaka_tishi.setVisibility(View.VISIBLE);
                image_shuaka.setVisibility(View.GONE);
            }
            if (StaticPath.DEV_TYPE == StaticPath.AIC_TYPE) {
                AicPosSDK();
                img_shuaka.setImageDrawable(getResources().getDrawable(R.mipmap.box_audio_linking));
                message_image.setImageDrawable(getResources().getDrawable(R.mipmap.lizi2));
                shuaka_tishi.setVisibility(View.VISIBLE);
                image_shuaka.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure in reading the user, building a service or setting views ends the
            // payment with a toast.
            e.printStackTrace();
            showToast("发现异常,交易结束");
            finish();
        }


    }

    /**
     * AIC设备联网支付
     */
    private void AicPosSDK() {
        // Follows the same steps as every SDK method here: build the four-entry map, wrap the UI
        // callbacks, store the service in api, then open the device.
        LogUtils.e("跑的新大陆");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("type", type);
        params.put("trade_no", trade_no);
        params.put("card_No", card_No);
        // The handler is built with aty and the service also gets aty; its callbacks write
        // straight into this screen's views.
        api = new AicPosService(new ApiUiHandler(aty) {
            @Override
            protected void showText(Message msg) {
                // msg.obj goes through String.valueOf, so a null obj shows the text "null".
                super.showText(msg);
                //文字相关的
                tv_message.setText(String.valueOf(msg.obj));
            }

            @Override
            protected void showAnimation(Message msg) {
                // The status code comes in msg.obj and is parsed with Integer.parseInt at each
                // test, so a non-numeric obj throws NumberFormatException here. Codes 5 and 8 do
                // nothing, 3 and 10 speak a prompt, 11 hands the card on, and any other code is
                // ignored.
                super.showAnimation(msg);
                //图片相关的动画
                if (Integer.parseInt(String.valueOf(msg.obj)) == 5
                        || Integer.parseInt(String.valueOf(msg.obj)) == 8) {
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 3) { //请输入密码
                    TTS.getInstanceTTS().startTTS("请输入密码");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 10) {
                    TTS.getInstanceTTS().startTTS("请刷卡或插入您的银行卡");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 11) {
                    // Reads the card through the api field, which already holds this service
                    // because the field is assigned before openDev runs.
                    BankCardInfo bcInfo = api.getBankCardInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo", bcInfo);
                    aBundle.putString("price", price);
                    // The trade number is taken from the service only when type equals this fixed
                    // literal. Any other type value passes the trade_no from the intent on
                    // unchanged.
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
                        aBundle.putString("trade_no", api.getTrade_No());
                    } else {
                        aBundle.putString("trade_no", trade_no);
                    }
                    aBundle.putString("type", type);
                    // The signature screen receives cardinfo, price, trade_no and type in the
                    // bundle.
                    skipActivity(aty, SignatureActivity.class, aBundle);
                }
            }
        }, params, aty);
        // Opening comes last, so api already points at this service when a callback reads it.
        api.openDev();
    }

    /**
     * 新大陆设备联网支付
     */
    private void NewLandSDK() {
        // Uses the same map and callback layout as AicPosSDK; only the service class differs.
        LogUtils.e("跑的新大陆");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("type", type);
        params.put("trade_no", trade_no);
        params.put("card_No", card_No);
        api = new NewLandService(new ApiUiHandler(aty) {
            @Override
            protected void showText(Message msg) {
                super.showText(msg);
                //文字相关的
                tv_message.setText(String.valueOf(msg.obj));
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void showAnimation(Message msg) {
                // Codes are handled as in AicPosSDK: 5 and 8 are ignored, 3 and 10 speak, and 11
                // moves to signing.
                super.showAnimation(msg);
                //图片相关的动画
                if (Integer.parseInt(String.valueOf(msg.obj)) == 5
                        || Integer.parseInt(String.valueOf(msg.obj)) == 8) {
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 3) { //请输入密码
                    TTS.getInstanceTTS().startTTS("请输入密码");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 10) {
                    TTS.getInstanceTTS().startTTS("请刷卡或插入您的银行卡");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 11) {
                    BankCardInfo bcInfo = api.getBankCardInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo", bcInfo);
                    aBundle.putString("price", price);
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
                        aBundle.putString("trade_no", api.getTrade_No());
                    } else {
                        aBundle.putString("trade_no", trade_no);
                    }
                    aBundle.putString("type", type);
                    skipActivity(aty, SignatureActivity.class, aBundle);
                }
            }
        }, params, aty);
        api.openDev();
    }

    /**
     * 三代（蓝牙）大陆SDK
     */
    private void BBposMposSDK() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("type", type);
        params.put("trade_no", trade_no);
        params.put("card_No", card_No);
        api = new BBposMposService(new ApiUiHandler(aty) {
            @Override
            protected void showText(Message msg) {
                super.showText(msg);
                //文字相关的
                tv_message.setText(String.valueOf(msg.obj));
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void showAnimation(Message msg) {
                // Code handling is the same as in the NewLand handler.
                super.showAnimation(msg);
                //图片相关的动画
                if (Integer.parseInt(String.valueOf(msg.obj)) == 5
                        || Integer.parseInt(String.valueOf(msg.obj)) == 8) {
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 3) { //请输入密码
                    TTS.getInstanceTTS().startTTS("请输入密码");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 10) {
                    TTS.getInstanceTTS().startTTS("请刷卡或插入您的银行卡");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 11) {
                    BankCardInfo bcInfo = api.getBankCardInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo", bcInfo);
                    aBundle.putString("price", price);
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
                        aBundle.putString("trade_no", api.getTrade_No());
                    } else {
                        aBundle.putString("trade_no", trade_no);
                    }
                    aBundle.putString("type", type);
                    skipActivity(aty, SignatureActivity.class, aBundle);
                }
            }
        }, params, aty);
        // Opens the Bluetooth reader; card-wait status then arrives through the handler above.
        api.openDev();
    }

    /**
     * 东联（二代以上）SDK
     */
    private void DongLianSDK() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("type", type);
        params.put("trade_no", trade_no);
        params.put("card_No", card_No);
        api = new DongLianService(new ApiUiHandler(aty) {
            @Override
            protected void showText(Message msg) {
                super.showText(msg);
                //文字相关的
                tv_message.setText(String.valueOf(msg.obj));
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void showAnimation(Message msg) {
                // Codes are handled as in the other handlers, except that here a failure to start
                // the signature screen is caught.
                super.showAnimation(msg);
                //图片相关的动画
                if (Integer.parseInt(String.valueOf(msg.obj)) == 5
                        || Integer.parseInt(String.valueOf(msg.obj)) == 8) {
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 3) { //请输入密码
                    TTS.getInstanceTTS().startTTS("请输入密码");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 10) {
                    TTS.getInstanceTTS().startTTS("请刷卡或插入您的银行卡");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 11) {
                    BankCardInfo bcInfo = api.getBankCardInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo", bcInfo);
                    aBundle.putString("price", price);
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
                        aBundle.putString("trade_no", api.getTrade_No());
                    } else {
                        aBundle.putString("trade_no", trade_no);
                    }
                    aBundle.putString("type", type);
                    try {
                        // Only this handler guards the hand-off: if starting SignatureActivity
                        // throws, a toast is shown and the screen finishes.
                        skipActivity(aty, SignatureActivity.class, aBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("发现异常,交易结束");
                        finish();
                    }
                }
            }
        }, params, aty);
        api.openDev();
    }

    /**
     * P84的SDK
     */
    private void DongLianP84SDK() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        params.put("type", type);
        params.put("trade_no", trade_no);
        params.put("card_No", card_No);
        api = new DonglianP84Service(new ApiUiHandler(aty) {
            @Override
            protected void showText(Message msg) {
                super.showText(msg);
                //文字相关的
                tv_message.setText(String.valueOf(msg.obj));
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void showAnimation(Message msg) {
                // Unlike the other handlers, code 5 speaks and shows a timeout message and code 10
                // speaks a longer prompt; 8 is still ignored.
                super.showAnimation(msg);
                //图片相关的动画
                if (Integer.parseInt(String.valueOf(msg.obj)) == 5) {
                    // 超时
                    TTS.getInstanceTTS().startTTS("操作超时");
                    // Overwrites whatever text showText last put in the view.
                    tv_message.setText("操作超时");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 8) {
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 3) { //请输入密码
                    TTS.getInstanceTTS().startTTS("请输入密码");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 10) {
                    TTS.getInstanceTTS().startTTS("蓝牙连接成功，请刷卡或插入您的银行卡");
                } else if (Integer.parseInt(String.valueOf(msg.obj)) == 11) {
                    BankCardInfo bcInfo = api.getBankCardInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putSerializable("cardinfo", bcInfo);
                    aBundle.putString("price", price);
                    if (type.equals("ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf")) {
                        aBundle.putString("trade_no", api.getTrade_No());
                    } else {
                        aBundle.putString("trade_no", trade_no);
                    }
                    aBundle.putString("type", type);
                    skipActivity(aty, SignatureActivity.class, aBundle);
                }
            }
        }, params, aty);
        // Opens the P84 reader; its status callbacks then flow through the handler above.
        api.openDev();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // btn_back ends the screen, and btn_right asks the current service to open the device
        // again; the retry does nothing when no service was built.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                if (api != null) api.openDev();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device is closed only when a service exists and the stored pos id is longer than
        // three characters. For example, "1234" closes it, while "123" or null do not.
        if (api != null && ipos_id != null && ipos_id.length() > 3) {//非虚拟设备绑定的，返回的时候需要关闭。
            api.closeDev();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 22 is handled; other request codes pass through untouched.
        if (requestCode == 22) {
            // Any result other than RESULT_OK finishes the screen at once.
            if (resultCode == RESULT_OK) {
                // The dialog cannot be cancelled, so the screen closes only through its confirm
                // button.
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("提交成功");
                pDialog.setContentText("银行卡认证提交成功，正在审核中，请在5-10分钟后再进行刷卡交易");
                pDialog.setConfirmText("好的");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                });
                pDialog.setCancelable(false);
                pDialog.show();
            } else finish();
        }
    }

}
