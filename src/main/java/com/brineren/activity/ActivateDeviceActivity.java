/*
 * Binds a POS device to the signed-in member. It shows the pos id passed in the intent and, when
 * submit is tapped, posts the pos id, the device identification and the member id in a background
 * task. JSONFunctions.BindIpos turns the JSON reply into an Ipos. Result code "00" leads to a
 * success dialog whose confirm stores the Ipos and user, sets the global device type and goes
 * home. Any other code shows the server message and returns to device choice.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 设备激活
 */
public class ActivateDeviceActivity extends ExActivity {
    @BindView(id = R.id.tvPosid)
    private TextView tvPosid;
    /**
     * click = true lets the framework route taps on this view to onClick.
     */
    @BindView(id = R.id.btnSubmit,click =true)
    private TextView btnSubmit;
    /**
     * Filled in initData; user_id stays null if reading the stored user fails.
     */
    private String user_id, posid;
    /**
     * The device type that becomes the global one once the binding is saved.
     */
    private int devType;
    private SweetAlertDialog pDialog;
    private Handler handler = null;
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activate_device);
        setWindows();
        handler = new Handler();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("绑定设备");
        // posid is set in initData, so this shows the id only if initData has already run.
        tvPosid.setText(posid);
    }

    @Override
    public void initData() {
        super.initData();
        posid = getIntent().getStringExtra("Posid");
        // Falls back to the current global device type when the launcher passes none.
        devType = getIntent().getIntExtra("devType", StaticPath.DEV_TYPE);
        DataHelper dataHelper = new DataHelperImpl();
        try {
            // Concatenating with an empty string turns the member id into text, e.g. 1024 becomes
            // "1024".
            user_id = dataHelper.getUser(aty).getMemberId() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSubmit:
                // 绑定
                bindIpos();

                break;
        }
    }
    private void bindIpos() {
        // Each tap starts a fresh task, so repeated taps send repeated bind requests.
        new bindIposAsyncTask(aty).execute();
    }
    private class bindIposAsyncTask extends OkHttpLoading<Void, String> {
        public bindIposAsyncTask(Context context) {
            super(context);
        }

        @Override
        public String  doInBackground(Void... params) {
            // Stays null if building or posting the request throws.
            String res = null;
            try {
                HttpApi server = new HttpApiImpl();
                final String gdteClientUrl = "http://www.pay-gateway.example:9008/opengw/router/rest.htm?";
               // substring(1) cuts the first character off the rendered parameter string before it
               // is posted as the body.
               res=   OkUtils.doPost(
                        gdteClientUrl,
                        server.BindPosDevWithUser(
                                posid,
                                StaticPath
                                        .getDeviceIdentification(aty),
                                user_id).getUrlParams().toString()
                                .substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String t) throws JSONException {
            try {
                // A reply that is not valid JSON throws here and is only logged, so no dialog
                // appears.
                JSONObject json = new JSONObject(t);

                DataHelper dataHelper = new DataHelperImpl();
                final Ipos ipos = JSONFunctions.BindIpos(json, "yumei.terminal.ipos.activation");
                // "00" is the only result code treated as success; a null code throws and is only
                // logged.
                if (ipos.getResult_code().equals("00")) {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("绑定提示");
                    pDialog.setContentText("设备绑定成功!");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                            try {
                                // The entered posid replaces the pos id from the reply before
                                // saving, so term_id and pos_id both end up holding posid.
                                ipos.setPos_id(posid);
                                dataHelper.saveIpos(
                                        aty, ipos);
                                User mUser = dataHelper.getUser(aty);
                                mUser.setTerm_id(ipos.getPos_id());
                                mUser.setPos_id(posid);
                                mUser.setTerm_mac(ipos.getPos_mac());
                                dataHelper.saveUser(aty,
                                        mUser);
                                // Set only after both saves succeed; if either throws, the device
                                // type stays as it was and the home screen does not open.
                                StaticPath.DEV_TYPE = devType;
                                skipActivity(aty, Home2Activity.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    pDialog.setConfirmText("知道了");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("绑定失败");
                    pDialog.setContentText(ipos.getResult_msg());
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                            // On failure the user is sent back to choose a device again.
                            skipActivity(aty, DevChiceActivity.class);
                        }
                    });
                    pDialog.setConfirmText("重新选择设备");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
