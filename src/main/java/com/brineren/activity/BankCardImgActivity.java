/*
 * Lets the user photograph a bank or credit card, upload the image to object storage, then submit
 * the card details to the server. Extras read in initData fill the fields. When type is "2" the
 * credit-card flow runs, and any other value runs the bank-card flow; type decides the title, the
 * upload key, the request and how the result is handled. The tip dialog leads to the camera,
 * onActivityResult records the local image path, the submit button starts the upload, and the
 * mHandlerOss callback launches BankCardUpdata once the upload reports back. pDialog is shared: it
 * is reassigned for the progress spinner and again for each result dialog.
 */
package com.brineren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankCard;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.Result;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.NetUtil;
import com.brineren.utils.HelpUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.OssUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class BankCardImgActivity extends ExActivity {

    @BindView(click = true, id = R.id.btnRegister)
    private TextView btnRegister;

    @BindView(click = true, id = R.id.iv_idpic)
    private ImageView iv_idpic;
    private Bitmap Pic_One;

    @BindView(click = true, id = R.id.idCard_img_updata)
    private RelativeLayout idCard_img_updata;

    @BindView(id = R.id.xyk_view)
    private LinearLayout xyk_view;
    private OssUtils mOssUtils;
    /**
     * PicUrl holds the local path of the full-size photo and stays null until one is recorded,
     * which the submit button checks; PicHttpUrl is the remote address sent with the bind request.
     */
    private String PicUrl, PicHttpUrl;
    /**
     * Set by saveFullImage before the camera starts and read back in onActivityResult when the
     * result arrives without a data intent.
     */
    private Uri mOutPutFileUri;
    /**
     * Taken at submit time; it names both the uploaded object and the file name in the bind
     * request, so both places must use this same value.
     */
    private String picTime = "";
    private String str_branch_code, str_bank_name, user_name, str_ed_cardOfNumber_2, login_id, uid, str_ed_phone_Number;
    private BankCard bankCard;
    private User user;
    private DataHelper dataHelper;
    private static final int CAMERA_CODE3 = 3;
    /**
     * Set when the user taps the photo button so the 5-second fallback in showTip2 does not open
     * the camera a second time.
     */
    private boolean istake = false;
    private String ip;
    private Intent intent;
    private Bundle bundle;
    private SweetAlertDialog pDialog;

    private String gps;
    private String str_mid;
    private String str_name;
    private String str_cardno;
    private String str_phone;
    private String ksn;
    /**
     * Flow selector where "2" means credit-card authentication; initWidget and the later steps
     * call equals on it, so the starting intent has to supply it.
     */
    private String type;
    @BindView(id = R.id.tv_idCard)
    private TextView tv_idCard;

    @BindView(id = R.id.tv_name)
    private TextView tv_name;

    @BindView(id = R.id.tv_msg)
    private TextView tv_msg;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bank_card_img);
        setWindows();
    }

    @Override
    public void initData() {
        super.initData();
        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        // Each field is taken only when its key is present, and absent keys leave the field null;
        // initWidget relies on type being set here.
        if (bundle != null) {
            if (bundle.containsKey("str_branch_code")) {
                this.str_branch_code = bundle.getString("str_branch_code");
            }
            if (bundle.containsKey("str_bank_name")) {
                this.str_bank_name = bundle.getString("str_bank_name");
            }
            if (bundle.containsKey("user_name")) {
                this.user_name = bundle.getString("user_name");
            }
            if (bundle.containsKey("str_ed_cardOfNumber_2")) {
                this.str_ed_cardOfNumber_2 = bundle.getString("str_ed_cardOfNumber_2");
            }
            if (bundle.containsKey("login_id")) {
                this.login_id = bundle.getString("login_id");
            }
            if (bundle.containsKey("uid")) {
                this.uid = bundle.getString("uid");
            }
            if (bundle.containsKey("str_ed_phone_Number")) {
                this.str_ed_phone_Number = bundle.getString("str_ed_phone_Number");
            }
            if (bundle.containsKey("bankCard")) {
                this.bankCard = (BankCard) bundle.getSerializable("bankCard");
            }
            // A user passed in the extras wins; otherwise the stored user is loaded, and a load
            // error leaves user null.
            if (bundle.containsKey("user")) {
                this.user = (User) bundle.getSerializable("user");
            } else {
                DataHelper dataHelper1 = new DataHelperImpl();
                try {
                    user = dataHelper1.getUser(aty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("gps")) {
                this.gps = bundle.getString("gps");
            }
            // Computed once here, so the bind request reports the address held when the screen
            // opened.
            this.ip = getIp();

            if (bundle.containsKey("str_mid")) {
                this.str_mid = bundle.getString("str_mid");
            }
            if (bundle.containsKey("str_name")) {
                this.str_name = bundle.getString("str_name");
            }
            if (bundle.containsKey("str_cardno")) {
                this.str_cardno = bundle.getString("str_cardno");
            }
            if (bundle.containsKey("str_phone")) {
                this.str_phone = bundle.getString("str_phone");
            }
            if (bundle.containsKey("ksn")) {
                this.ksn = bundle.getString("ksn");
            }
            if (bundle.containsKey("type")) {
                this.type = bundle.getString("type");
            }

        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("银行卡绑定");
        intent = new Intent();
        bundle = new Bundle();
        dataHelper = new DataHelperImpl();

        // Credit-card mode shows str_mid and str_name, while bank-card mode shows uid and
        // user_name.
        if (type.equals("2")) {
            setTitle("信用卡认证");
            tv_msg.setText("请按照要求上传信用卡图片");
            tv_idCard.setText(str_mid);
            tv_name.setText(str_name);
        } else {
            tv_idCard.setText(uid);
            tv_name.setText(user_name);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one saveFullImage uses. A data intent with a "data" bitmap only
        // displays that thumbnail and leaves PicUrl unchanged, so submit still asks for a photo
        // unless one was stored earlier.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (data != null) {
                if (data.hasExtra("data")) {
                    LogUtils.e("处理缩略图");
                    Bitmap thunbnail = (Bitmap) data.getParcelableExtra("data");
                    iv_idpic.setImageBitmap(thunbnail);
                }
            } else {
                LogUtils.e("处理完整图像");
                String url = mOutPutFileUri.toString().substring(mOutPutFileUri.toString().indexOf("///") + 2);
                if (url == null || TextUtils.isEmpty(url)) {
                    return;
                }
                Glide.with(aty).load(url).into(iv_idpic);
                iv_idpic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Storing the path is what lets the submit button proceed.
                PicUrl = url;

            }
        }

    }

    /**
     * Starts the camera with an output file under the public Pictures folder and keeps its URI for
     * onActivityResult.
     */
    private void saveFullImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = HelpUtil.getDateFormatString(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"AppPictures");
        // mkdirs creates this "IMG_<timestamp>.png" path as a directory, and the photo file is
        // placed inside it under a millisecond-based .jpg name.
        String path = mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".png";
        File path1 = new File(path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        File file = new File(path1,System.currentTimeMillis() + ".jpg");
        mOutPutFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.idCard_img_updata:
                showTip2();
                break;

            case R.id.btnRegister:
                if (PicUrl == null) {
                    showToast("请先拍照");
                    return;
                }
                picTime = HelpUtil.getDateFormatString(new Date());
                // Credit cards upload as <str_phone>-<picTime>-2.png and bank cards as
                // <str_ed_phone_Number>-<picTime>-1.png, both under lxf/bank_card/android/;
                // BankCardUpdata rebuilds the same name for the request.
                if (type.equals("2")) {
                    mOssUtils = new OssUtils(mHandlerOss);
                    mOssUtils.myAsyncUploadPic("lxf/bank_card/android/" + str_phone + "-" + picTime + "-2.png", PicUrl, false);
                } else {
                    mOssUtils = new OssUtils(mHandlerOss);
                    mOssUtils.myAsyncUploadPic("lxf/bank_card/android/" + str_ed_phone_Number + "-" + picTime + "-1.png", PicUrl, false);
                }

                // The spinner is shown after the upload has started and is dismissed by
                // mHandlerOss on either outcome; because it is cancelable, the user can close it
                // while the upload keeps running.
                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText("图片上传中...");
                pDialog.setCancelable(true);
                pDialog.show();


                break;
            default:
                break;
        }
    }

    /**
     * Receives the upload outcome from OssUtils on the looper of the thread that built the
     * activity, so it can touch views; codes other than 16 and 18 are ignored but still reported
     * as handled.
     */
    private Handler mHandlerOss = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 16: {
                    //上传成功
                    String fileName = msg.obj.toString();

                    LogUtils.e(fileName);
                    PicHttpUrl = "http://files.example/lxf/bank_card/android/";
                    PicHttpUrl = PicHttpUrl.substring(0, PicHttpUrl.length() - 1);
                    LogUtils.e("图片地址：" + PicHttpUrl);
                    // The spinner is closed before BankCardUpdata starts, and that task then
                    // reassigns pDialog for its result dialogs.
                    pDialog.dismiss();
                    //执行请求绑定
                    new BankCardUpdata(aty).execute();
                    break;
                }
                case 18: {
                    pDialog.dismiss();
                    //上传失败
                    showToast("图片上传失败");
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Uses the Wi-Fi address when Wi-Fi is enabled and falls back to NetUtil.getLocalIp()
     * otherwise.
     */
    private String getIp() {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) aty.getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return NetUtil.getLocalIp();
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        return ip;
    }

    private String intToIp(int i) {
        // WifiInfo keeps the first octet in the lowest byte, so the bytes are read low to high:
        // 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Shows the photo tip dialog; tapping its image opens the camera, and a 5-second timer opens
     * it anyway if no tap has happened.
     */
    private void showTip2() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(aty).inflate(R.layout.image_tip, null);
        final Dialog mdialog = new AlertDialog.Builder(aty).create();
        mdialog.show();
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.getWindow().setContentView(layout);
        mdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView btn_take_photo = (ImageView) mdialog.findViewById(R.id.ttp);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
                saveFullImage();
                // Set after dismissing so the pending timer skips its own camera launch.
                istake = true;
            }
        });

        // Open the camera automatically if the user has not tapped within 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!istake) {
                    mdialog.dismiss();
                    saveFullImage();
                    istake = false;

                }
            }
        }, 5000);

    }

    /**
     * Sends the card details, together with the uploaded image name and address, to the gateway
     * and then shows the outcome.
     */
    private class BankCardUpdata extends OkHttpLoading<Void, String> {

        public BankCardUpdata(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... voids) {
            HttpApi server = new HttpApiImpl();
            HttpParams httpParams;
            String result = null;
            try {

                // The file name passed here has to equal the last part of the upload key, so it is
                // built from the same phone field and picTime.
                if (type.equals("2")) {
                    httpParams = server.BankCreditcard(str_mid, str_name, str_cardno, str_phone + "-" + picTime + "-2.png", PicHttpUrl, "", "",
                            str_phone, ksn);
                } else {
                    httpParams = server.BankCardUpdata(str_branch_code, str_bank_name, user_name, str_ed_cardOfNumber_2,
                            str_ed_phone_Number + "-" + picTime + "-1.png", PicHttpUrl, "", uid, str_ed_phone_Number, gps, ip);
                }


                if (httpParams != null) {


                    // The first character of the encoded parameter string is dropped before it is
                    // posted as the body; any exception leaves result null.
                    result = OkUtils.doPost("http://api.example:9008/opengw/router/rest.htm?",
                            httpParams.getUrlParams().toString().substring(1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String json) throws JSONException {
            String checkRspMsg = null;
            JSONObject object = new JSONObject(json);

            // Credit-card results are read under "memberprod.creditcard.auth". Code 0 returns
            // RESULT_OK and closes; any other code shows the message and closes with
            // RESULT_CANCELED on confirm; a missing result shows a server error and keeps the
            // screen open.
            if (type.equals("2")) {
                Result result = JSONFunctions.GetBaseResult(object, "memberprod.creditcard.auth");

                if (result != null) {
                    if (result.getCode() == 0) {
                        aty.setResult(RESULT_OK);
                        finish();
                    } else {
                        pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("认证失败");
                        pDialog.setContentText(result.msg);
                        pDialog.setConfirmText("知道了");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                                aty.setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("认证失败");
                    pDialog.setContentText("服务器异常");
                    pDialog.setConfirmText("知道了");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            } else {
                // Any RspMsg in the response is treated as a bind failure and shown; the RspCd
                // value is read but not kept.
                if (object.has("RspCd")) {
                    object.getString("RspCd");
                }
                if (object.has("RspMsg")) {
                    checkRspMsg = object.getString("RspMsg");
                }

                if (checkRspMsg != null) {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("绑定失败");
                    pDialog.setContentText(checkRspMsg);
                    pDialog.setConfirmText("知道了");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    // Without RspMsg the result is read under "user.bankcard.update"; if that
                    // result is null, nothing is shown.
                    Result result = JSONFunctions.GetBaseResult(object, "user.bankcard.update");

                    if (result != null) {
                        if (result.code == 0) {

                            // The card is stored into the saved user before the success dialog
                            // appears; a save error shows a failure and returns early, so the
                            // success dialog never appears.
                            user.setCard(bankCard);
                            try {
                                dataHelper.saveUser(aty, user);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("绑定失败");
                                pDialog.setContentText("绑定过程出现异常，请重新绑定");
                                pDialog.setConfirmText("知道了");
                                pDialog.setCancelable(false);
                                pDialog.show();
                                return;
                            }

                            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setTitleText("绑定成功");
                            pDialog.setContentText("银行卡已绑定成功");
                            pDialog.setConfirmText("好的");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    pDialog.dismiss();
                                    // Confirming the success dialog moves on to Home2Activity
                                    // through skipActivity.
                                    skipActivity(aty, Home2Activity.class);

                                }
                            });
                            pDialog.setCancelable(false);
                            pDialog.show();
                        } else {
                            pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("绑定失败");
                            pDialog.setContentText(result.msg);
                            pDialog.setConfirmText("知道啦");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }
                    }
                }
            }
        }
    }


}
