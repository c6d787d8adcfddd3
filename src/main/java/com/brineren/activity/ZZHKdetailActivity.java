/*
 * Confirms a card-to-card transfer. It shows the payee name, card number and amount from the
 * HKInfo in "card_info" and loads the stored user. Tapping the pay row posts an order-create
 * request. On success it opens ActivateActivity with the new trade number unless
 * StaticPath.DEV_TYPE is -1, in which case it opens device selection, or login if no user was
 * loaded. Failure code 29 leads to login, and any other failure shows a toast.
 */
package com.brineren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.HKInfo;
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

/** * 转账*/
public class ZZHKdetailActivity extends ExActivity {
	
	@BindView(id = R.id.tv_cardname)
	private TextView tv_cardname;
	@BindView(id = R.id.tv_cardnumber)
	private TextView tv_cardnumber;
	@BindView(id = R.id.tv_paymoney)
	private TextView tv_paymoney;
	
	@BindView(id = R.id.lin_shuakapay,click = true)
	private LinearLayout lin_shuakapay;

	
	/**
	 * Null when the "card_info" extra is missing; the request task then fails inside its try block
	 * and returns null.
	 */
	private HKInfo info;
	private User user;
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.zzhk_detail);
		setWindows();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("确认转账");
	}

	@Override
	public void initData() {
		super.initData();
		info = (HKInfo) getIntent().getSerializableExtra("card_info");
		if(info != null){
			tv_cardname.setText(info.getShoukname().toString());
			tv_cardnumber.setText(info.getCardNumber().toString());
			// The float amount is shown as Java prints it, e.g. 100 becomes "￥100.0", not two
			// decimals.
			tv_paymoney.setText("￥" + String.valueOf(info.getSwapMoney()));
		}
		DataHelper dataHelper = new DataHelperImpl();
		// user stays null if loading fails, which sends a successful order to the login screen
		// instead of device selection.
		try {
			user = dataHelper.getUser(aty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lin_shuakapay:
			// Each tap starts a new request task.
			new NetHuikuangTask(aty).execute();
			break;
			
			default:
				break;
		}
	}
	
	
	
	private class NetHuikuangTask extends OkHttpLoading<Void, String> {

        public NetHuikuangTask(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            HttpApi api = new HttpApiImpl();
            try {
                // Sends the amount as a float string such as "100.0", a remark of "跨行转帐-" plus the
                // card number, and the payee card, name and ID; exceptions are logged and leave
                // result null.
                result = OkUtils.doPost("http://www.payment.example:9008/opengw/router/rest.htm?",
                        api.ZHUANGZHANGHUIKUANGOrderCreate(info.getSwapMoney()+ "", "", "0004", "", "跨行转帐-" + info.getCardNumber(),info.getCardNumber(),info.getShoukname(),info.getIdCard()).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            JSONObject json = new JSONObject(s);
            if (json != null) {
                // A null parse result shows "服务器异常".
                BankOrderResult result = JSONFunctions.BankOrderCreate(json, "yumei.trade.order.create");
                if (result != null) {
                    if (result.isSuccess()) {
                    	// Any DEV_TYPE other than -1 goes straight to ActivateActivity with the
                    	// new trade number; at -1 the user is routed to device selection or login.
                    	if(StaticPath.DEV_TYPE != -1){
                    		Bundle aBundle = new Bundle();
                            aBundle.putString("price",info.getSwapMoney()+ ""); // the keys ActivateActivity reads
                            aBundle.putString("type", "");
                            aBundle.putString("trade_no", result.getTrade_no());
                            aBundle.putInt("isStand", 1);
                            skipActivity(aty, ActivateActivity.class, aBundle);
                    	}else{
                    		if (user != null) {
                                Bundle aBundle = new Bundle();
                                // The member id is passed as a string under "login_id".
                                aBundle.putString("login_id", user.getMemberId() + "");
                                skipActivity(aty, Selector_Dev_Activity.class, aBundle);//选择我的设备
                            } else {
                                skipActivity(aty, LoginUserActivity.class);
                            }
                    	}
                      
                    } else {
                        // Code 29 sends the user to log in; any other failure shows the server's
                        // message.
                        if (result.getCode() == 29) {
                            skipActivity(aty, LoginUserActivity.class);
                        } else {
                            showToast(result.getMsg());
                        }
                    }
                } else {
                    showToast("服务器异常");
                }
            }
        }
    }

}
