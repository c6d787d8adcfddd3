/*
 * Lets the signed-in member move balance to another member's account. On creation, initTask loads
 * the member's own balance into amount and shows it. The recipient number is typed twice, and
 * UserInfo_other looks it up, storing the result in UserInfo2 and showing a masked name. The next
 * button checks that a name is shown and that the amount is a whole number from 10 up to the
 * balance, then NetGetOrderTask creates an order and opens screen 76 with the trade number.
 * Returning from screen 76 (request 819), or from screen 5 with result 2320 (request 2336),
 * reloads the balance; any task receiving code 29 opens screen 5 for request 2336.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.UserInfo;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 账户转账
 *
 * @ClassName: AccountTransferActivity
 */
@SuppressWarnings("unused")
public class AccountTransferActivity extends ExActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView img_back;
    private LinearLayout lin_btnshuakaquhao;
    private EditText ed_member1, ed_member2, ed_paymoney;
    private TextView tv_memberName, blanceMo;
    private TextView lin_next;
    private CheckBox cbSaveUser;
    /**
     * Created lazily by whichever of the three tasks runs first, then shared by all of them.
     */
    private Get2Api server;
    /**
     * Recipient found by UserInfo_other on code 0; NetGetOrderTask reads its phone and card number
     * to build the order.
     */
    private UserInfo UserInfo2;
    /**
     * Balance of the signed-in member, 0.0 until initTask succeeds. While it is 0.0, any amount of
     * 10 or more fails the balance check, so no order can be created before the balance loads.
     */
    private double amount = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounttransfer);
        setupView();
        //网络请求
        new initTask(this, R.string.loading, R.string.load_fail).execute();
    }

    private void setupView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("会员转账");
        ed_member1 = (EditText) findViewById(R.id.ed_member1);
        ed_member2 = (EditText) findViewById(R.id.ed_member2);
        lin_btnshuakaquhao = (LinearLayout) findViewById(R.id.lin_btnshuakaquhao);
        tv_memberName = (TextView) findViewById(R.id.tv_memberName);
        ed_paymoney = (EditText) findViewById(R.id.ed_paymoney);
        blanceMo = (TextView) findViewById(R.id.blanceMo);
        cbSaveUser = (CheckBox) findViewById(R.id.cbSaveUser);
        lin_next = (TextView) findViewById(R.id.lin_next);
        lin_btnshuakaquhao.setOnClickListener(this);
        cbSaveUser.setOnClickListener(this);
        lin_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.lin_btnshuakaquhao: // 验证会员账号
                // Both entries must match after trimming, ignoring case, and the second must not
                // be empty; for example "A123" and " a123 " pass. The lookup then uses the second
                // field's trimmed text.
                if (!ed_member2.getText().toString().trim().equals("") && ed_member1.getText().toString().trim().equalsIgnoreCase(ed_member2.getText().toString().trim())) {
                    new UserInfo_other(this, R.string.loading, R.string.load_fail).execute();
                } else {
                    UiCommon.INSTANCE.showTip("请正确填写会员号!!!");
                }
                break;
            case R.id.lin_next:
                // The recipient name is only filled by a successful lookup, so an empty name means
                // no recipient has been verified yet.
                if (tv_memberName.getText().toString().length() > 0) {
                    if (ed_paymoney.getText().toString().length() > 0) {
                        int pm;
                        try {
                            // Decimals such as "10.5" and numbers outside int range throw here;
                            // break then leaves the switch after the tip.
                            pm = Integer.valueOf(ed_paymoney.getText().toString());
                        } catch (NumberFormatException e) {
                            UiCommon.INSTANCE.showTip(getString(R.string.zzje1));
                            break;
                        }
                        // With a balance of 50.0, entering 9 gives the minimum tip, 60 gives the
                        // balance tip, and exactly 50 is accepted because the check is strictly
                        // greater.
                        if (pm < 10) {
                            UiCommon.INSTANCE.showTip(getString(R.string.zzje2));
                        } else if (pm > amount) {
                            UiCommon.INSTANCE.showTip(getString(R.string.zzje4));
                        } else {
                            new NetGetOrderTask(this, R.string.loading, R.string.load_fail).execute();
                        }
                    } else {
                        UiCommon.INSTANCE.showTip(getString(R.string.zzje1));
                    }
                } else {
                    UiCommon.INSTANCE.showTip(getString(R.string.zzje3));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2336 is the request used when a task gets code 29, and it reloads only on result 2320.
        // 819 comes from the order screen and reloads for any result, so the balance shown
        // reflects the transfer.
        if (requestCode == 2336) {
            if (resultCode == 2320) {
                new initTask(this, R.string.loading, R.string.load_fail).execute();
            }
        } else if (requestCode == 819) {
            new initTask(this, R.string.loading, R.string.load_fail).execute();
        }
    }

    /**
     * 验证转账用户信息
     *
     */
    private class UserInfo_other extends LoadingDialog<Void, UserInfo> {
        public UserInfo_other(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public UserInfo doInBackground(Void... params) {
            // Null is returned when a JSONException or WSError is caught; doStuffWithResult
            // reports it as a load failure, like code -1.
            UserInfo ret = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                ret = server.UserInfo_other(ed_member2.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void doStuffWithResult(UserInfo ret) {
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {
                    tv_memberName.setText(UiCommon.INSTANCE.doAnonymous(ret.getName()));
                    UserInfo2 = ret;
                    // The typed number is kept as the recipient's phone because the order remark
                    // and the "mNo" extra both read it from here.
                    UserInfo2.setPhone(ed_member2.getText().toString().trim());
                } else if (ret.code == 29) {
                    UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
                } else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
            }
        }
    }

    /**
     * 获取订单号
     *
     */
    private class NetGetOrderTask extends LoadingDialog<Void, BankOrderResult> {
        public NetGetOrderTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public BankOrderResult doInBackground(Void... params) {
            BankOrderResult result = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                // The amount goes out as the raw field text; "1003" and the empty string are
                // passed unchanged, and the remark is "会员转账-" followed by the recipient phone.
                result = server.MemberOrderCreate(ed_paymoney.getText().toString(), "1003", "", "会员转账-" + UserInfo2.getPhone(), UserInfo2.getCard_no(), UserInfo2.getPhone());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(BankOrderResult ret) {
            if (ret != null) {
                if (ret.isSuccess()) {
                    Bundle b = new Bundle();
                    b.putString("mNo", UserInfo2.getPhone());
                    b.putString("mName", tv_memberName.getText().toString());
                    // "price" is parsed again from the field's current text as a whole number.
                    b.putInt("price", Integer.valueOf(ed_paymoney.getText().toString()));
                    b.putString("trade_no", ret.getTrade_no());
                    // Started for request 819 so that onActivityResult reloads the balance when
                    // this screen returns.
                    UiCommon.INSTANCE.showActivityForResult(76, b, 819);
                } else if (ret.getCode() == 29) {
                    UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
                } else {
                    UiCommon.INSTANCE.showTip(ret.getMsg(), "");
                }
            } else {
                UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
            }
        }
    }

    /**
     * 用户信息
     *
     */
    private class initTask extends LoadingDialog<Void, UserInfo> {

        public initTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public UserInfo doInBackground(Void... params) {
            UserInfo ret = null;
            if (server == null)
                server = new Get2ApiImpl();
            try {
                // The member id is turned into a string by concatenating it with an empty string.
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
            if (ret != null && ret.code != -1) {
                if (ret.code == 0) {
                    // The amount string is parsed for the balance check, while the display shows
                    // the same string unchanged after a yuan sign.
                    amount = Double.valueOf(ret.getAmount());
                    blanceMo.setText("￥" + ret.getAmount());
                } else if (ret.code == 29) {
                    UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
                } else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
            }
        }
    }

}
