/*
 * Shows the account page: a pull-to-refresh layout runs UserinfoAsyncTask in the background, and
 * its result fills in the balances, the bound device id and the verification state. stupview must
 * run first on each view creation, because it finds the views, sets the click handlers and creates
 * the shared Intent. initview then attaches the refresh handler and schedules an automatic
 * refresh, and onResume runs it again. One Intent field is reused for most navigations. The fields
 * user and userInfo are filled by the fetch and decide where the recharge and verification buttons
 * lead.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Home.BaseFragment;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;
import com.zcw.togglebutton.ToggleButton;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class FragmentPage2 extends BaseFragment implements View.OnClickListener {
    private ImageView back_btn;
    private View view;
    /**
     * Set in onAttach and used as the Context for dialogs, database calls and every navigation, so
     * it must be set before any click or fetch.
     */
    private Activity act;
    private ToggleButton checkId,yyts;
    private PtrClassicFrameLayout ptr;
    private Handler handler;
    private LinearLayout btnChangezfpw,btn_shimrenzheng;
    private TextView close;
    private TextView tv_changecsbtn;
    @BindView(id = R.id.tv_csnumber)
    private TextView tv_csnumber;
    private TextView shimingMsg;
    @BindView(id = R.id.tvPhone)
    private TextView tvPhone;
    @BindView(id = R.id.tvPrice)
    private TextView tvPrice;
    @BindView(id = R.id.tvPrice2)
    private TextView tvPrice2;
    private TextView title;
    private LinearLayout btnRecharge, btnCard_hight, btnWithdraw, btnReferrer;

    private SweetAlertDialog pDialog;
    /**
     * Replaced on every fetch result, including with null when the request or parsing fails;
     * onClick treats null as "not verified".
     */
    private UserInfo userInfo;
    /**
     * Read from the local database only after a response with code 0, so it stays null until then;
     * the recharge button treats null as "go to verification".
     */
    private User user;

    /**
     * Created in stupview and reused by almost every navigation; extras put on it by one click
     * stay on it for later ones, because putExtras adds to the existing extras.
     */
    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_2, container, false);
        handler = new Handler();
        stupview();
        // stupview has already run, so intent is non-null here; when ClassTogo.checkIpos fails,
        // the page is not wired for refreshing and DevChiceActivity is opened instead.
        if(ClassTogo.checkIpos(act)){
            initview(view);
        }else {
            this.intent.setClass(this.act.getApplicationContext(), DevChiceActivity.class);
            startActivity(this.intent);
        }
        return view;
    }

    private void initview(View v) {
        ptr = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_main);
        // The refresh header takes 2000 ms to close after refreshComplete.
        ptr.setDurationToClose(2000);
        // 设置刷新监听
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

                // Every pull, including the automatic one below, goes through getUserinfo, which
                // ends the refresh itself if the check fails.
                getUserinfo();
            }
        });
        // 自动刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        }, 100);
    }

    private void stupview() {
        title = (TextView) view.findViewById(R.id.title);
        title.setText("账户信息");
        back_btn = (ImageView) view.findViewById(R.id.btn_back);
        btnReferrer = (LinearLayout) view.findViewById(R.id.btnReferrer);
        btnReferrer.setOnClickListener(this);
        btnWithdraw = (LinearLayout) view.findViewById(R.id.btnWithdraw);
        btnWithdraw.setOnClickListener(this);

        back_btn.setVisibility(View.GONE);
        tv_changecsbtn = (TextView) view.findViewById(R.id.tv_changecsbtn);
        tv_changecsbtn.setOnClickListener(this);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tv_csnumber = (TextView) view.findViewById(R.id.tv_csnumber);
        tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
        btnRecharge = (LinearLayout) view.findViewById(R.id.btnRecharge);
        btnCard_hight = (LinearLayout) view.findViewById(R.id.btnCard_hight);
        btnCard_hight.setOnClickListener(this);
        btnChangezfpw = (LinearLayout) view.findViewById(R.id.btnChangezfpw);
        btn_shimrenzheng = (LinearLayout) view.findViewById(R.id.btn_shimrenzheng);
        yyts=(ToggleButton) view.findViewById(R.id.yyts);
        close=(TextView)view.findViewById(R.id.close);
        btn_shimrenzheng.setOnClickListener(this);
        btnChangezfpw.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        //获取意图对象
        intent = new Intent();

        checkId = (ToggleButton) view.findViewById(R.id.checkId);

        shimingMsg = (TextView) view.findViewById(R.id.shimingMsg);

        checkId.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {

                if (on) {
                    // Only switching on opens verification; switching off does nothing here, and
                    // doStuffWithResult sets the toggle back from the server state.
                    intent.setClass(act.getApplicationContext(), CheckUserIdActivity.class);
                    startActivity(intent);
                }
            }
        });
        yyts.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {

                if (on) {
                    // A static flag: on stores 0 and shows 打开, off stores 1 and shows 关闭.
                    StaticPath.CLOSE_YYTS=0;
                    close.setText("打开");
                } else {
                    StaticPath.CLOSE_YYTS=1;
                    close.setText("关闭");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume attaches the handler again and starts another automatic refresh, even if
        // checkIpos failed in onCreateView; getUserinfo then repeats that check.
        initview(view);
    }

    /**
     * 获取用户信息
     */
    private void getUserinfo(){
        if(ClassTogo.checkIpos(act)){
            new UserinfoAsyncTask(act,false).execute();
        } else {
            // Without refreshComplete the header would stay in its refreshing state, since no task
            // will finish it.
            ptr.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //按钮点击切换设备
            case R.id.tv_changecsbtn:

                // On confirm, the stored device data is deleted, the shown id is cleared and
                // DevChiceActivity opens; if deleteIpos throws, the exception is only printed and
                // the dialog stays open, because dismiss comes after it.
                pDialog = new SweetAlertDialog(act, SweetAlertDialog.WARNING_TYPE);


                pDialog.setTitleText("更换卡头");
                pDialog.setContentText("更换刷卡头后,只能使用新卡头,如要使用原来的刷卡头,须重新绑定,你确定要更换刷卡头吗?");
                pDialog.setConfirmText("确定");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        DataHelper data = new DataHelperImpl();
                        try {

                            //删除数据库中的卡头数据
                            data.deleteIpos(act);

                            //修改页面上的显示名称
                            tv_csnumber.setText("");

                            //重新分配意图对象

                            intent.setClass(act.getApplicationContext(), DevChiceActivity.class);
                            //关闭窗口
                            pDialog.dismiss();

                            // 开启一个新页面
                            startActivity(intent);


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                });
                pDialog.setCancelText("取消");
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {


                        pDialog.dismiss();

                    }
                });
                // Not cancelable, so the back key cannot close it; only the two buttons can.
                pDialog.setCancelable(false);
                pDialog.show();
                break;
            //点击我的页面的充值选项
            case R.id.btnRecharge:
                // user is null until a fetch succeeds with code 0, and also if the database holds
                // no user; both cases go to CheckUserIdActivity.
                if (user != null) {

                    // str2 holds the bank state copied from the server in doStuffWithResult; the
                    // values "1" to "4" each have a branch, and any other value does nothing.
                    LogUtils.e(user.getStr2());

                    if (user.getStr2().equals("4")){
                        Bundle bundle = new Bundle();
                        // The type extra of 1 stays on the shared intent for any later navigation
                        // that uses it.
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        ClassTogo.togo(LightPaymentActivity.class, intent,act);

                    }
                    //审核失败
                    else if (user.getStr2().equals("3")) {
                        pDialog = new SweetAlertDialog(act, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                        pDialog.setTitleText("温馨提示");
                        pDialog.setContentText("\n您的结算账户审核失败,请重新提交结算卡信息\n");
                        pDialog.setConfirmText("好的");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                                Bundle bundle = new Bundle();
                                // Name and uid are read when the dialog button is tapped, not when
                                // the dialog was built.
                                bundle.putString("user_name", user.getName());
                                bundle.putString("uid", user.getUid());
                                intent.putExtras(bundle);
                                ClassTogo.togo(MyPayMentCardActivity.class,intent,act);
                            }
                        });
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                    //审核中
                    else if (user.getStr2().equals("2")) {
                        pDialog = new SweetAlertDialog(act, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                        pDialog.setTitleText("温馨提示");
                        pDialog.setContentText("\n您的结算账户正在审核中,请耐心等待审核结果\n");
                        pDialog.setConfirmText("好的");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                    //审核通过
                    else if (user.getStr2().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name", user.getName());
                        bundle.putString("uid", user.getUid());
                        intent.putExtras(bundle);
                        ClassTogo.togo(MyPayMentCardActivity.class,intent,act);

                    }
                } else {
                    ClassTogo.togo(CheckUserIdActivity.class,intent,act);
                }
                break;
            case R.id.btnWithdraw:
                intent.setClass(act.getApplicationContext(), WithdrawActivity.class);
                startActivity(intent);
                break;
            case R.id.btnChangezfpw:
                intent.setClass(act.getApplicationContext(), ChangeZFPWDActivity.class);
                startActivity(intent);
                break;
            // State 4 opens IAccountActivity and state 2 shows a waiting dialog; any other state,
            // such as 1 or 3, falls through to CheckUserIdActivity.
            case R.id.btn_shimrenzheng:
                // 用户信息尚未加载时按未认证处理
                if (userInfo != null && userInfo.getState()==4){
                    intent.setClass(act.getApplicationContext(), IAccountActivity.class);
                    startActivity(intent);
                } else if (userInfo != null && userInfo.getState()==2) {


                    pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("温馨提示");
                    pDialog.setContentText("您的实名认证正在审核中,请耐心等待");
                    pDialog.setConfirmText("知道了");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }else{
                    intent.setClass(act.getApplicationContext(), CheckUserIdActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btnCard_hight:
                ClassTogo.togo(PayCardCheckActivity.class,intent,act);
                break;
            case R.id.btnReferrer:
                // A fresh Intent is used here, so no extras left on the shared intent are passed
                // along.
                ClassTogo.togo(ChangeReferrerActivity.class,new Intent(),act);
                break;
        }
    }

    /**
     * The background step returns the raw response string, or null on any exception. The result
     * step parses it on completion and updates the page, the database and the navigation. Both
     * paths call refreshComplete first, so the pull header always closes.
     */
    private class UserinfoAsyncTask extends OkHttpLoading<Void, String> {

        public UserinfoAsyncTask(Context context, boolean isDialogActivity) {
            super(context, isDialogActivity);
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                // The request body is the URL parameter string from GetUserInfo, built with the
                // stored user's memberId, with its first character dropped by substring(1); a
                // missing stored user throws here and the method returns null.
                HttpApi server = new HttpApiImpl();
                DataHelper data = new DataHelperImpl();
                //请求服务器获取用户信息
                res = OkUtils.doPost("http://pay.example:9008/opengw/router/rest.htm?", server.GetUserInfo(data.getUser(act).getMemberId() + "").getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        /**
         * Passes null into doStuffWithResult, so the refresh still completes and the
         * connection-error dialog appears, the same as a failed request.
         */
        @Override
        public void doNullResult(SweetAlertDialog dialog) {
            try {
                doStuffWithResult(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Branches on the parsed code: null or -1 shows a connection error, 0 updates the stored
         * user and the page, 29 opens LoginUserActivity, and any other code shows the server's
         * msg.
         */
        @Override
        public void doStuffWithResult(String result) throws JSONException {

            try {
                //刷新完毕
                ptr.refreshComplete();

                //创建数据库操作对象
                DataHelper data = new DataHelperImpl();

                //通过服务器返回的JSON构造JSON对象
                JSONObject json = result == null ? null : new JSONObject(result);

                // A null result skips parsing; malformed JSON throws here and is caught below,
                // after the refresh has been completed but without any dialog.
                userInfo = json == null ? null : JSONFunctions.GetUserInfo(json, "yumei.user.oauth.get");

                if (userInfo == null || userInfo.code == -1) {
                    pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);


                    pDialog.setTitleText("服务器连接异常");
                    pDialog.setContentText("与服务器连接失败，请检查您的网络");
                    pDialog.setConfirmText("好的");
                    pDialog.setCancelable(false);

                    pDialog.show();

                } else if (userInfo.code == 0) {


                    // The user is read again from the database rather than kept from earlier, so
                    // the bank state is merged into the latest stored copy.
                    user = data.getUser(act);


                    if (user!=null) {

                        String satat2 = userInfo.getBank_state();

                        // A null bank state keeps the str2 value already stored; for example, a
                        // stored "2" stays "2" when the server sends no bank state.
                        if (satat2 != null) {

                            user.setStr2(satat2);
                        }

                        // Saving here keeps the recharge button's str2 check in step with the
                        // server after every successful refresh.
                        data.saveUser(act, user);
                    }




                    // The phone field shows the member id, not a phone number.
                    tvPhone.setText(user.getMemberId()+"");

                    tvPrice2.setText("￥" + userInfo.getToCashAmount() + " 元");

                    tvPrice.setText("￥" + userInfo.getAmount() + " 元");

                    // A missing device record and a record with a null pos_id both show the "not
                    // bound" text.
                    if(data.getIpos(act)!= null) {
                        String id=data.getIpos(act).getPos_id();
                        if(id!=null) {
                            tv_csnumber.setText(id);
                        }else {
                            tv_csnumber.setText("还未绑定卡头");
                        }
                    } else{
                        tv_csnumber.setText("还未绑定卡头");
                    }

                    // Only states 1 to 4 change the label and toggle; any other value leaves them
                    // as they were.
                    int user_stats = userInfo.getState();

                    // States 1 and 3 leave the toggle off but enabled, so switching it on opens
                    // CheckUserIdActivity; state 2 disables it while review is pending.
                    if (user_stats == 1) {
                        shimingMsg.setText(act.getString(R.string.no_check));
                        shimingMsg.setTextColor(act.getResources().getColor(R.color.gray));
                        checkId.setToggleOff();
                        checkId.setEnabled(true);
                    }

                    if (user_stats == 2) {
                        shimingMsg.setText(act.getString(R.string.checking));
                        shimingMsg.setTextColor(act.getResources().getColor(R.color.darkorange));
                        checkId.setToggleOff();
                        checkId.setEnabled(false);
                    }
                    if (user_stats == 3) {
                        shimingMsg.setText(act.getString(R.string.fail_check));
                        shimingMsg.setTextColor(act.getResources().getColor(R.color.red));
                        checkId.setToggleOff();
                        checkId.setEnabled(true);
                    }
                    // State 4 shows the toggle on and locked, so it cannot be switched off here.
                    if (user_stats == 4) {
                        shimingMsg.setText(act.getString(R.string.checked));
                        shimingMsg.setTextColor(act.getResources().getColor(R.color.green));
                        checkId.setToggleOn();
                        checkId.setEnabled(false);
                    }

                }else if(userInfo.code==29){
                    LogUtils.e("LoginUserActivity");
                    intent.setClass(act.getApplicationContext(), LoginUserActivity.class);
                    startActivity(intent);
                } else {

                    // The server's message is shown as given, for example a reason why the query
                    // was refused.
                    pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("查询失败");
                    pDialog.setContentText(userInfo.msg);
                    pDialog.setConfirmText("知道了");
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
