/*
 * Account-information screen as a full activity. It shows the member's phone, balance and
 * withdrawable amount, and routes taps to the recharge, withdraw, statement, payment-password and
 * member screens through numeric codes given to UiCommon. On create, and again when certain
 * screens return, an initTask loads the member's account data off the UI thread. The task fills
 * the views and copies card and state details onto the shared user held by UiCommon.INSTANCE,
 * which the withdraw tap reads. A confirm dialog drops the stored card-reader binding, saves a
 * user record with empty terminal fields, opens another screen and finishes this one.
 */
package com.brineren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCard;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.builder.SharedPrefsUtil;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.Constants;
import com.brineren.utils.SharedPreferencesUtils;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * <p>
 * 描述：账务信息界面
 * </p>
 */
public class AccountActivity extends ExActivity {
    /**
     * The back icon; its tap finishes this activity.
     */
    private ImageView btnLeft;
    private LinearLayout btnRecharge, btnWithdraw, btnAccounts, btnChangezfpw,
            MembAccounts, huiyline;
    /**
     * Web-service client, created lazily on the first background load and kept for later loads.
     */
    private Get2Api server;
    /**
     * Set only when a load returns code 0; until then the withdraw tap treats the card as absent.
     */
    private String card_no;
    private TextView tvPhone, tvPrice, tvPrice2, tv_changecsbtn,tv_csnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView must run after setContentView, because every findViewById below depends on
        // this layout.
        setContentView(R.layout.account);
        setupView();
        // The first load starts as soon as the views are wired, so the screen opens with the
        // cached pos id and empty amounts until the result arrives.
        new initTask(this, R.string.loading, R.string.load_fail).execute();
    }

    private void setupView() {
        ((TextView) findViewById(R.id.tv_title)).setText("账户信息");
        btnLeft = (ImageView) findViewById(R.id.img_back);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPrice2 = (TextView) findViewById(R.id.tvPrice2);
        btnRecharge = (LinearLayout) findViewById(R.id.btnRecharge);
        btnWithdraw = (LinearLayout) findViewById(R.id.btnWithdraw);
        btnAccounts = (LinearLayout) findViewById(R.id.btnAccounts);
        MembAccounts = (LinearLayout) findViewById(R.id.MembAccounts);
        huiyline = (LinearLayout) findViewById(R.id.huiyline);
        btnChangezfpw = (LinearLayout) findViewById(R.id.btnChangezfpw);
        tv_changecsbtn = (TextView) findViewById(R.id.tv_changecsbtn);
        tv_changecsbtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showTip();
            }
        });
        // The flag comes from a string resource; Boolean.valueOf returns true only for "true"
        // ignoring letter case. Anything else, including a typo, keeps the member row and its
        // divider line visible.
        if (Boolean.valueOf(getResources().getString(R.string.AccountActivity_one))) {
            MembAccounts.setVisibility(View.GONE);
            huiyline.setVisibility(View.GONE);
        }
        tv_csnumber = (TextView) findViewById(R.id.tv_csnumber);
        // Reads the pos id kept on the shared user; the change-reader dialog clears it.
        tv_csnumber.setText(UiCommon.INSTANCE.getiUser().getPos_id());
        btnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiCommon.INSTANCE.showActivity(77, null);
            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state is whatever the last successful load stored on the shared user; if no
                // load has succeeded, it is whatever value the user already had. Values other than
                // 1, 2, 3 and 4 match no branch, and the tap does nothing.
                if (UiCommon.INSTANCE.getiUser().getState() == 3) {//已绑定待审核
                    UiCommon.INSTANCE.showActivity(13, null);
                }else if(UiCommon.INSTANCE.getiUser().getState() == 4){//没绑定
                    // Both a null and an empty card number go to code 66; only a non-empty number
                    // from a finished load goes to 41.
                    if (card_no != null && !card_no.equals("")) {
                        UiCommon.INSTANCE.showActivity(41, null);
                    } else {
                        UiCommon.INSTANCE.showActivity(66, null);
                    }
                }else if(UiCommon.INSTANCE.getiUser().getState() == 2){//审核失败
                    UiCommon.INSTANCE.showActivity(13, null);
                }else if (UiCommon.INSTANCE.getiUser().getState() == 1) {//已绑定审核通过
                    UiCommon.INSTANCE.showActivity(13, null);
                }
            }
        });
        btnAccounts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bundle passes a target code of 40 and the statement title to screen 35.
                Bundle b = new Bundle();
                b.putInt("goAct", 40);
                b.putString("title", "账户帐务明细");
                UiCommon.INSTANCE.showActivity(35, b);

            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnChangezfpw.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UiCommon.INSTANCE.showActivity(64, null);
            }
        });
        MembAccounts.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Request code 819 is matched in onActivityResult, so the balance is reloaded
                // after the member screen closes, whatever its result.
                UiCommon.INSTANCE.showActivityForResult(75, null, 819);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2336 is the request code that initTask uses when the server answers with code 29. The
        // reload happens only if that screen returns result code 2320; any other result leaves the
        // old values on screen.
        if(requestCode==2336){
            if (resultCode == 2320) {
                new initTask(this, R.string.loading, R.string.load_fail).execute();
            }
        }else if (requestCode == 819) {
            new initTask(this, R.string.loading, R.string.load_fail).execute();
        }
    }

    /**
     * Runs the account query in doInBackground and applies it in doStuffWithResult, with the
     * loading and failure message ids passed to LoadingDialog.
     */
    private class initTask extends LoadingDialog<Void, UserInfo> {

        public initTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public UserInfo doInBackground(Void... params) {
            UserInfo ret = null;
            // Not synchronized; each task is started from a UI callback, and the field is checked
            // before the network call.
            if (server == null) {
                server = new Get2ApiImpl();
            }
            try {
                // The member id is turned into a string by concatenating it with an empty string,
                // so a numeric id of 1024 is sent as "1024".
                ret = server.UserInfo("" + UiCommon.INSTANCE.getiUser().getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void doStuffWithResult(UserInfo ret) {
            // Three outcomes follow: code 0 fills the screen, code 29 opens screen 5 for a result,
            // and any other code except -1 shows the server's message. Null or -1 shows the
            // generic failure text.
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {

                    // Saved for the withdraw tap, which chooses between codes 41 and 66 by whether
                    // this value is empty.
                    card_no = ret.getCard_no();
                    tvPhone.setText(ret.getPhone());
                    // Amounts are shown with a yuan sign prefixed to whatever the getters return.
                    tvPrice.setText("￥" + ret.getAmount());
                    tvPrice2.setText("￥" + ret.getToCashAmount());
                    // The shared user may have no card yet; a blank BankCard is created first, so
                    // the chained setters below always have a target.
                    if (UiCommon.INSTANCE.getiUser().getCard() == null) {
                        UiCommon.INSTANCE.getiUser().setCard(new BankCard());
                    }
                    UiCommon.INSTANCE.getiUser().getCard()
                            .setCardholder(ret.getCard_holder());
                    UiCommon.INSTANCE.getiUser().getCard()
                            .setCardname(ret.getBank_name());
                    UiCommon.INSTANCE.getiUser().getCard()
                            .setCardNumber(ret.getCard_no());
                    UiCommon.INSTANCE.getiUser().getCard()
                            .setBank_branch_code(ret.getBank_branch_code());
                    // Refreshing the state here changes which screen a later withdraw tap opens.
                    UiCommon.INSTANCE.getiUser().setState(ret.getState());
                    UiCommon.INSTANCE.getiUser().setMsg(ret.getMsg());
                    UiCommon.INSTANCE.getiUser().setHeadUrl(ret.getHeadUrl());
                    UiCommon.INSTANCE.getiUser().setMemo(ret.getMemo());
                    UiCommon.INSTANCE.getiUser().setState_msg(ret.getState_msg());

                } else if (ret.code == 29) {
                    UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
                } else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            } else {
                UiCommon.INSTANCE.showTip(AccountActivity.this
                        .getString(R.string.load_fail));
            }
        }
    }

    private void showTip() {
        // Confirming asks the user to switch to a new card-reader head; afterwards only the new
        // head can be used, and the old one must be bound again. The cancel button has no
        // listener, so it only closes the dialog.
        AlertDialog.Builder build = new AlertDialog.Builder(AccountActivity.this)
                .setTitle("提示")
                .setMessage("更换刷卡头后,只能使用新卡头,如要使用原来的刷卡头,须重新绑定,你确定要更换刷卡头吗?")
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Clears the saved "mac" value, both BLE entries and the SDK id in
                                // preferences, then the matching statics in Constants, so the
                                // current run no longer has the old reader's address either.
                                SharedPreferencesUtils sp = new SharedPreferencesUtils(AccountActivity.this);
                                SharedPrefsUtil.putValue(AccountActivity.this, "mac", "");
                                sp.setBLE2("");
                                sp.setBLE4("");
                                sp.setSDK(-1);
                                Constants.bt4_add = null;
                                Constants.bt2_add = null;
                                Constants.sdk = -1;
                                // These must be cleared before the User below is filled, because
                                // its terminal fields are copied from the shared user after this
                                // step.
                                UiCommon.INSTANCE.getiUser().setTerm_id("");
                                UiCommon.INSTANCE.getiUser().setTerm_mac("");
                                UiCommon.INSTANCE.getiUser().setPos_id("");
                                User u = new User();
                                u.setTerm_id(UiCommon.INSTANCE.getiUser().getTerm_id());
                                u.setTerm_mac(UiCommon.INSTANCE.getiUser().getTerm_mac());
                                u.setIsSave(UiCommon.INSTANCE.getiUser().getIsSave());
                                u.setPhone(UiCommon.INSTANCE.getiUser().getPhone());
                                u.setPos_id(UiCommon.INSTANCE.getiUser().getPos_id());
                                // Writes the cleared record, so the empty binding persists after a
                                // restart.
                                new DatabaseImpl(AccountActivity.this).addUser(u);
                                UiCommon.INSTANCE.showActivity(96, null);
                                // Closes this screen after starting screen 96.
                                AccountActivity.this.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        null);
        build.show();
    }
}
