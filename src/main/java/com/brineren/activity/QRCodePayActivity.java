/*
 * Shows a payment-collection screen for WeChat or Alipay, chosen by the qrCodeWhose extra.
 * initData reads the price, the wallet flag and bizCode from the launching intent, starts the
 * order request with CreatePayment and restarts the timer service. When the reply arrives,
 * CreatePayment fills in the order number and amount, then draws the returned code URL as a QR
 * image into qrCodefilePath on a worker thread before showing it. Button clicks save a screenshot
 * to the album and may open the chosen wallet app. A result code of 29 sends the user to login,
 * and onActivityResult sends the same request again.
 */
package com.brineren.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.QrCodeAmount;
import com.brineren.beans.QrCodeResp;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.OverTime;
import com.brineren.utils.QRCodeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class QRCodePayActivity extends ExActivity {

    @BindView(id = R.id.receipt)
    private TextView receipt;
    @BindView(id = R.id.content)
    private TextView content;
    @BindView(id = R.id.icon)
    private ImageView icon;
    @BindView(id = R.id.prompt)
    private TextView prompt;
    @BindView(id = R.id.prompt_content)
    private TextView prompt_content;
    @BindView(click = true, id = R.id.home)
    private Button home;
    @BindView(click = true, id = R.id.skip)
    private Button skip;
    @BindView(id = R.id.qrcode)
    private ImageView qrcode;
    @BindView(id = R.id.background)
    private RelativeLayout background;
    @BindView(click = true, id = R.id.btn_right)
    private TextView btn_right;
    @BindView(id = R.id.order_num)
    private TextView order_num;
    @BindView(id = R.id.tv_price)
    private TextView tv_price;
    /**
     * True selects the WeChat texts, icon, scan URI and order remark; false selects the Alipay
     * ones.
     */
    private boolean qrCodeWhose;
    /**
     * Set in initWidget; the worker thread in CreatePayment writes the QR image here, Glide loads
     * it from here, and saveQRCodeImage copies it from here.
     */
    private String qrCodefilePath;
    /**
     * Sent as the second request argument; its last character picks "T1" or "T0" in the order
     * remark.
     */
    private String bizCode;
    private User user;
    private String price;
    /**
     * Result of the last saveCurrentScreen call, which the save button reads to pick the dialog
     * type and text.
     */
    private boolean screenSaved;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_qrcode_pay_image);
        setWindows();
    }

    @Override
    public void initData() {
        super.initData();
        DataHelper dataHelper = new DataHelperImpl();
        // If loading the user fails, the exception is only printed and user stays null.
        try {
            user = dataHelper.getUser(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = getIntent().getExtras();

        // Bundle.getBoolean returns false when the key is absent, so a missing qrCodeWhose extra
        // selects Alipay.
        price = bundle.getString("price");
        qrCodeWhose = bundle.getBoolean("qrCodeWhose");
        bizCode = bundle.getString("bizCode");

        // price and bizCode become strings[0] and strings[1] in doInBackground.
        new CreatePayment(aty).execute(price, bizCode);

        // A running TimerService is stopped before it is started, so each arrival on this screen
        // begins a new service start; otherwise it is just started.
        if (isServiceRunning("com.brineren.service.TimerService")) {
            stopService(new Intent("com.brineren.service.TimerService").setPackage(getPackageName()));
            startService(new Intent("com.brineren.service.TimerService").setPackage(getPackageName()));
        } else {
            startService(new Intent("com.brineren.service.TimerService").setPackage(getPackageName()));
        }
    }

    /**
     * 判断服务是否正在运行
     */
    private boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE lists every running service, and each entry is matched by its
        // exact class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        setTitle("收款");
        btn_right.setText("保存二维码");
        // Every wallet-specific label is chosen by qrCodeWhose; the merchant name comes from the
        // stored user.
        skip.setText(String.format("前往%s", qrCodeWhose ? "微信" : "支付宝"));
        skip.setBackground(qrCodeWhose ? getResources().getDrawable(R.drawable.go_wechat) : getResources().getDrawable(R.drawable.go_wechat));
        receipt.setText(String.format("%s收款", qrCodeWhose ? "微信" : "支付宝"));
        content.setText(String.format("商家%s正在向您发起一笔资金为%s元的%s收款，请用%s扫一下二维码。", user.getName(), price, qrCodeWhose ? "微信" : "支付宝", qrCodeWhose ? "微信" : "支付宝"));
        background.setBackgroundColor(qrCodeWhose ? -11685320 : -14638884);
        icon.setImageResource(qrCodeWhose ? R.mipmap.wechating : R.mipmap.alipaying);
        prompt.setText(String.format("%s支付提示", qrCodeWhose ? "微信" : "支付宝"));
        prompt_content.setText(String.format("如果不认识%s或不是您的好友，请谨慎操作。", user.getName()));

        // The image goes to the app's external Pictures directory when storage is mounted,
        // otherwise to internal files, as "qr_<millis>.jpg"; saveQRCodeImage relies on the "qr_"
        // prefix.
        qrCodefilePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() : getFilesDir().getAbsolutePath()) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        SweetAlertDialog sweetAlertDialog;
        switch (v.getId()) {
            case R.id.home:
                showActivity(aty, Home2Activity.class);
                break;
            case R.id.skip:
                // The screen is saved before the dialog appears, whether or not that save worked,
                // and the wallet app opens only after the user confirms.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    saveCurrentScreen();
                    sweetAlertDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                    sweetAlertDialog.setContentText(String.format("即将前往%s", qrCodeWhose ? "微信" : "支付宝"));
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            if (qrCodeWhose) {
                                toWeChatScan();
                            } else {
                                toAliPayScan();
                            }
                            sweetAlertDialog.dismiss();
                        }
                    });
                } else {
                    sweetAlertDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setContentText("跳转失败,因为手机不存在sd卡");
                }
                // Title, confirm text and show are shared by both branches, so each branch only
                // sets the dialog type and content.
                sweetAlertDialog.setTitleText("跳转");
                sweetAlertDialog.setConfirmText("确定");
                sweetAlertDialog.show();
                break;
            case R.id.btn_right:
                SweetAlertDialog sad;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    saveCurrentScreen();
                    // The dialog type and message follow screenSaved as set by the call just
                    // above.
                    sad = new SweetAlertDialog(aty, screenSaved ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.WARNING_TYPE);
                    sad.setContentText(screenSaved ? "二维码保存到系统相册成功" : "二维码保存到系统相册失败");
                } else {
                    sad = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
                    sad.setContentText("二维码保存到系统相册失败,因为手机不存在sd卡");
                }
                sad.setTitleText("图片保存");
                sad.setConfirmText("确定");
                sad.show();
                break;
        }
    }

    /**
     * 跳转到微信
     */
    private void toWeChatScan() {
        try {
            // If no installed app handles the weixin scheme, startActivity throws and the toast
            // asks the user to install WeChat.
            Uri uri = Uri.parse("weixin://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(aty, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转支付宝
     */
    private void toAliPayScan() {
        try {
            // Same pattern as toWeChatScan, using the alipayqr scheme.
            Uri uri = Uri.parse("alipayqr://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(aty, "无法跳转到支付宝，请检查您是否安装了支付宝！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存全屏到相册
     */
    private void saveCurrentScreen() {
        // Reset first so any failure path below leaves it false.
        screenSaved = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Building the drawing cache of the decor view's root captures the whole window,
            // including the QR code, as one bitmap.
            View view = getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap temBitmap = view.getDrawingCache();
            // Each call writes a new PNG named by the current millis in a "screen" folder at the
            // root of external storage.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/screen", System.currentTimeMillis() + ".png");
            if (!file.exists()) {
                // A failure to create the file is only printed; the stream below still tries to
                // open it and throws FileNotFoundException if that fails.
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                temBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                QRCodeUtil.savePhoneAlbum(file, aty);
                // Reached only if compressing, closing and album registration all finish without
                // an exception.
                screenSaved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图片二维码
     */
    public void saveQRCodeImage() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The album copy keeps only the file name from the private path, for example
            // ".../Pictures/qr_123.jpg" becomes "<external root>/qr_123.jpg".
            String albumFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + qrCodefilePath.subSequence(qrCodefilePath.indexOf("qr_"), qrCodefilePath.length());
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(qrCodefilePath);
                fileOutputStream = new FileOutputStream(albumFilePath);
                // Copies in 512-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[512];
                int len;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                        fileOutputStream.flush();
                    }
                    // Because this is in the finally block, album registration is tried whether or
                    // not the copy threw.
                    QRCodeUtil.savePhoneAlbum(new File(albumFilePath), aty);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 用户登录后返回，重新创建收款订单
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order is requested again only when this screen launched the login and login reports
        // the expected result code.
        if (OverTime.QRCODEPAYACTIVITY_REQUEST == requestCode && OverTime.LoginUserActivity_RESULT == resultCode) {
            new CreatePayment(aty).execute(price, bizCode);
        }
    }

    /**
     * 扫码订单创建请求的异步方式
     */
    private class CreatePayment extends OkHttpLoading<String, String> {

        /**
         * Defaults isDialogActivity to true for the base loading class.
         */
        public CreatePayment(Context context) {
            this(context, true);
        }

        public CreatePayment(Context context, boolean isDialogActivity) {
            super(context, isDialogActivity);
        }

        @Override
        public String doInBackground(String... strings) {
            // Stays null if building or sending the request throws, which doStuffWithResult
            // reports as a server error.
            String res = null;
            try {
                HttpApi sever = new HttpApiImpl();
                // The remark is "<wallet>被扫<T1|T0>-<memberId>", for example bizCode "B1" with
                // member 42 and WeChat gives "微信被扫T1-42". The body is the params string with its
                // first character removed.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", sever.RechargeByUser(strings[0], strings[1], "", String.format("%s被扫%s-", qrCodeWhose ? "微信" : "支付宝", strings[1].substring(strings[1].length() - 1).equals("1") ? "T1" : "T0") + user.getMemberId(), "" + user.getMemberId()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            try {
                if (s != null) {
                    // The parsed reply and the method name go to JSONFunctions.doJson, and
                    // result_code is read from the object it returns.
                    JSONObject jobj = JSONFunctions.doJson(new JSONObject(s), "yumei.trade.order.create");
                    // "00" means the order was created, "29" leads to login, and any other code
                    // shows result_code_msg.
                    if ("00".equals(jobj.optString("result_code"))) {
                        JSONObject jsonObject = jobj.optJSONObject("order");
                        // If either the order object or its rsp_authCode object is missing,
                        // nothing is shown or changed.
                        if (jsonObject != null && jsonObject.optJSONObject("rsp_authCode") != null) {
                            if ("00".equals(jsonObject.optJSONObject("rsp_authCode").optString("respCode"))) {
                                Gson gson = new Gson();
                                // Gson maps the amount and rsp_authCode objects into beans for the
                                // price label, the order number and the code URL.
                                final QrCodeAmount amount = gson.fromJson(jsonObject.optJSONObject("amount").toString(), QrCodeAmount.class);
                                final QrCodeResp resp = gson.fromJson(jsonObject.optJSONObject("rsp_authCode").toString(), QrCodeResp.class);
                                order_num.setText(resp.getOrderNo());
                                tv_price.setText("￥" + amount.getAmount());
                                // The 500×500 QR image is written to the file off the UI thread,
                                // and the Glide load goes back through runOnUiThread. If
                                // generation returns false, the QR view keeps its placeholder.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean success = QRCodeUtil.createQRImage(resp.getCodeUrl(), 500, 500, null, qrCodefilePath);
                                        if (success) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Glide.with(aty).load(qrCodefilePath).placeholder(getResources().getDrawable(R.mipmap.qrcode_white)).into(qrcode);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            } else {
                                // A failed authorisation clears the order number and shows the
                                // server's respDesc.
                                order_num.setText("");
                                ViewInject.toast(jsonObject.optJSONObject("rsp_authCode").optString("respDesc"));
                            }
                        }
                    } else if ("29".equals(jobj.optString("result_code"))) {
                        Intent intent = new Intent();
                        intent.setClass(QRCodePayActivity.this, LoginUserActivity.class);
                        intent.putExtra(OverTime.FROMACT, QRCodePayActivity.class.getSimpleName());
                        // The request code lets onActivityResult recognise the return from login
                        // and send the order again.
                        startActivityForResult(intent, OverTime.QRCODEPAYACTIVITY_REQUEST);
                    } else {
                        ViewInject.toast(jobj.optString("result_code_msg"));
                    }
                } else {
                    ViewInject.toast("服务器返回异常,请重试");
                }
            } catch (JSONException e) {
                showToast("服务器连接异常");
                e.printStackTrace();
            }
        }
    }
}
