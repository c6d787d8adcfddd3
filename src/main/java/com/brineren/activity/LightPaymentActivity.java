/*
 * Collects a payment amount on an on-screen keypad, checks it against per-merchant limits fetched
 * from the server, and hands it to a card-reader activity chosen by the current device type. The
 * launch extras set mType, which picks the panel and tip text shown and the payment path. Type 1
 * first creates a recharge order on the server and passes the returned trade number on. Type 2
 * launches the reader activity directly with an empty trade number. The money field is shared
 * state: getLimits writes the validated amount into it before pay() reads it, including when pay()
 * runs later from onActivityResult after a device is picked.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.beans.explainTextList;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.TTS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class LightPaymentActivity extends ExActivity {

    @BindView(click= true,id=R.id.gotopay)
    private LinearLayout btn_gotopay;
    @BindView(id = R.id.msg)
    private TextView result;
    @BindView(click = true, id = R.id.clear_maney)
    private LinearLayout btn_clear_maney;
    @BindView(click = true, id = R.id.read_rull)
    private TextView read_rull;
    @BindView(id = R.id.linearLayout)
    private LinearLayout linearLayout;
    @BindView(id = R.id.MsgView)
    private RelativeLayout MsgView;
    @BindView(id = R.id.MsgView1)
    private RelativeLayout MsgView1;
    @BindView(click = true, id = R.id.seven)
    private Button btn_seven;
    @BindView(click = true, id = R.id.eight)
    private Button btn_eight;
    @BindView(click = true, id = R.id.nine)
    private Button btn_nine;
    @BindView(click = true, id = R.id.four)
    private Button btn_four;
    @BindView(click = true, id = R.id.five)
    private Button btn_five;
    @BindView(click = true, id = R.id.six)
    private Button btn_six;
    @BindView(click = true, id = R.id.three)
    private Button btn_three;
    @BindView(click = true, id = R.id.two)
    private Button btn_two;
    @BindView(click = true, id = R.id.one)
    private Button btn_one;
    @BindView(click = true, id = R.id.zerozero)
    private Button btn_zerozero;
    @BindView(click = true, id = R.id.zero)
    private Button btn_zero;
    @BindView(click = true, id = R.id.dian)
    private Button btn_dian;
    @BindView(id =R.id.tip_tv)
    private TextView tip_tv;
    /**
     * Logged-in user loaded in initData. It stays null if the lookup throws, and later reads of
     * its member id and terminal id depend on it.
     */
    private User user;

    /**
     * Most recently read display text. getLimits overwrites it with the validated amount, and
     * pay() and the recharge task send that value as the price.
     */
    private  String money = "";
    /**
     * Scratch length of money, used by the keypad length caps.
     */
    private int all=0;
    /**
     * Payment mode from the launch extras, -1 if absent. 1 creates a recharge order before
     * launching the reader, 2 launches the reader directly, and any other value makes pay() do
     * nothing.
     */
    private int mType = -1;
    /**
     * Tracks whether the tip text is hidden. It starts true, so the first tap on the rules link
     * shows the tip.
     */
    private boolean isgone = true;
    /**
     * Lower bound; an amount must be strictly greater than it. The server response in getLimits
     * replaces both this and caps before they are checked.
     */
    private Double limtes=10.00;
    private Double caps=30000.00;
    /**
     * Terminal id sent in the limit query when the user record has none.
     */
    static String term_id="203406061";
	@BindView(click = true, id = R.id.btn_right)
	private TextView btn_right;
	private String title;
    /**
     * Inflates the payment layout before applying the window setup from setWindows.
     */
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(com.brineren.R.layout.activity_light_payment);
        setWindows();
    }

    /**
     * Loads the current user and reads the optional "type" and "title" extras; missing keys leave
     * mType at -1 and title null.
     */
    @Override
    public void initData() {
        super.initData();
        DataHelper dataHelper=new DataHelperImpl();
        try {
            user=dataHelper.getUser(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent innt=getIntent();
        Bundle bundle=innt.getExtras();
        if(bundle.containsKey("type")){
            mType= bundle.getInt("type");
        }
        if(bundle.containsKey("title")){
            title= bundle.getString("title");
        }
    }

    /**
     * Chooses which amount panel and tip text to show from mType and labels the right title
     * button. For any mType other than 1 or 2, neither panel's visibility is changed and the tip
     * stays as laid out.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        setTitle(title);
        // Recharge mode uses the second panel and the explain-text rows with type id 1.
        if (mType == 1){
            KJDB kjdb=KJDB.create();
            List<explainTextList> mExplainTextList=kjdb.findAll(explainTextList.class);
            String tip_text="";
            // Each matching row overwrites tip_text, so the last row with type id 1 wins. If no
            // row matches, the tip is set to an empty string.
            for(int i=0;i<mExplainTextList.size();i++){
                explainTextList mexplainTextList=new explainTextList();
                mexplainTextList=mExplainTextList.get(i);
                switch (mexplainTextList.getTypeId()){
                    case 1:
                        tip_text=mexplainTextList.getExplainTextContent();
                }
            }
            tip_tv.setText(tip_text);
            // From here on, the keypad edits and reads the msg1 view instead of msg, so every key
            // handler and getLimits act on the visible panel.
            result = (TextView) this.findViewById(R.id.msg1);
            MsgView.setVisibility(View.GONE);
            MsgView1.setVisibility(View.VISIBLE);
        }else if(mType == 2){

            // Direct-pay mode keeps result bound to msg and takes the last explain-text row with
            // type id 2, in the same way as above.
            KJDB kjdb=KJDB.create();
            List<explainTextList> mExplainTextList=kjdb.findAll(explainTextList.class);
            String tip_text="";
            for(int i=0;i<mExplainTextList.size();i++){
                explainTextList mexplainTextList=new explainTextList();
                mexplainTextList=mExplainTextList.get(i);
                switch (mexplainTextList.getTypeId()){
                    case 2:
                        tip_text=mexplainTextList.getExplainTextContent();
                }
            }
            tip_tv.setText(tip_text);
            MsgView1.setVisibility(View.GONE);
            MsgView.setVisibility(View.VISIBLE);
        }
		// Sets the right title button text to "connect device"; tapping it opens the device
		// selector.
		btn_right.setText("连接设备");
    }
    /**
     * Dispatches keypad and button taps. Each digit key rereads the display, applies the length
     * and two-decimal limits, and writes the new text back, so the display is the only copy of the
     * amount being typed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Toggles the tip between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space, so
            // the screen does not reflow.
            case R.id.read_rull:
                if(isgone){
                    tip_tv.setVisibility(View.VISIBLE);
                    isgone=false;
                }else{
                    tip_tv.setVisibility(View.INVISIBLE);
                    isgone=true;
                }
                break;
            // Digit rule, shared by every single-digit key below with only the appended digit
            // changing: at most two digits after the point, and a length cap that depends on
            // whether a point is present.
            case R.id.seven:
                money = result.getText().toString().trim();
                all = money.length();
                // With a point, up to 11 characters and two decimals. "12.3" becomes "12.37",
                // while "12.34" is left unchanged because its fraction already has two digits.
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("7");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else
                            result.setText(money + "7");
                    }
                } else {
                    // Without a point, the display takes a digit only while shorter than 7
                    // characters, so the integer part stops at 7 digits. A lone "0" is replaced
                    // rather than extended, so "0" becomes "7", not "07".
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("7");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {
                        } else
                            result.setText(money + "7");
                    }

                }
                break;
            // Same rules as the seven key, appending 4.
            case R.id.four:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("4");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else
                            result.setText(money + "4");
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("4");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "4");
                        }
                    }
                }
                break;
            // Same rules as the seven key, appending 1.
            case R.id.one:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("1");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "1");

                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("1");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "1");
                        }
                    }

                }
                break;
            // Adds a point only if there is none yet and the text is shorter than 8 characters.
            // Both branches amount to appending the point, so "0" becomes "0." and "1234567"
            // becomes "1234567.".
            case R.id.dian:
                money = result.getText().toString().trim();
                all = money.length();
                if (all < 8) {
                    if (!money.contains(".")) {
                        if (money.equals("￥0")) {
                            result.setText("￥0.");
                        } else {
                            result.setText(money + ".");
                        }
                    }
                }
                break;
            // Same rules as the seven key, appending 8.
            case R.id.eight:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("8");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "8");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("8");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "8");
                        }
                    }

                }
                break;
            // Same rules as the seven key, appending 5.
            case R.id.five:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("5");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "5");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("5");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "5");
                        }
                    }

                }
                break;
            // Same rules as the seven key, appending 2.
            case R.id.two:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("2");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "2");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("2");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "2");
                        }
                    }

                }
                break;
            // Same rules as the seven key, except that a lone "0" stays "0", so no leading zeros
            // build up.
            case R.id.zero:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("0");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "0");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("0");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "0");
                        }
                    }

                }
                break;
            // Same rules as the seven key, appending 9.
            case R.id.nine:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("9");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "9");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("9");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "9");
                        }
                    }

                }
                break;
            // Same rules as the seven key, appending 6.
            case R.id.six:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("6");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "6");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("6");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "6");
                        }
                    }

                }
                break;
            // Same rules as the seven key, appending 3.
            case R.id.three:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 11) {
                        if (money.equals("0")) {
                            result.setText("3");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "3");
                        }
                    }
                } else {
                    if (all < 7) {
                        if (money.equals("0")) {
                            result.setText("3");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "3");
                        }
                    }

                }
                break;
            // Double zero appends two characters, so its caps are one lower. With a point, it
            // applies only when nothing follows the point: "12." becomes "12.00", and "12.3" is
            // unchanged.
            case R.id.zerozero:
                money = result.getText().toString().trim();
                all = money.length();
                if (money.contains(".")) {
                    if (all < 10) {
                        if (money.equals("￥0")) {
                            result.setText("￥0");
                        } else if (money.substring(money.lastIndexOf(".") + 1).length() > 0) {

                        } else {
                            result.setText(money + "00");
                        }
                    }
                } else {
                    // Without a point, it applies while the text is under 6 characters: "1234"
                    // becomes "123400", and "0" stays "0".
                    if (all < 6) {
                        if (money.equals("0")) {
                            result.setText("0");
                        } else if (money.contains(".") && money.substring(money.lastIndexOf(".") + 1).length() > 1) {

                        } else {
                            result.setText(money + "00");
                        }
                    }

                }
                break;
            // Backspace drops the last character, and a single remaining character resets to "0".
            // For example, "12.3" becomes "12.", and "5" becomes "0".
            case R.id.clear_maney:
                money = result.getText().toString().trim();
                all = money.length();
                if (all > 1) {
                    result.setText(money.substring(0, (money.length() - 1)));
                } else {
                    result.setText("0");
                }
                break;
            // Paying needs a real reader. With no device (-1) or the virtual one, it speaks a
            // "select a device first" prompt and opens the selector. Otherwise it fetches the
            // limits, which go on to validate the amount and call pay().
            case R.id.gotopay:
                if(StaticPath.DEV_TYPE == -1||StaticPath.DEV_TYPE == StaticPath.VIRTUAL_SN){
                    TTS.getInstanceTTS().startTTS("请先选择设备");
                    showActivity(aty, Selector_Dev_Activity.class);
                }else{
                    new getLimits(aty, false).execute();
                }
                break;
			// Opens the device selector with the member id. Unlike the path through getLimits,
			// this is not started for a result, so returning does not trigger pay().
			case R.id.btn_right:
				Bundle bundle1=new Bundle();
				bundle1.putString("user_id",""+user.getMemberId());
				showActivity(aty, Selector_Dev_Activity.class,bundle1);
				break;

        }
    }

    /**
     * Launches the payment step for the validated money. Mode 1 goes through the server order task
     * first; mode 2 opens the reader activity for the current device type at once.
     */
    private void pay() {
        if(mType == 1){
            new CreateRechargeOrderAsyncTask(aty).execute();
        }else if(mType == 2){

            // Each device type maps to its own reader activity, and any unlisted type falls
            // through to ActivateActivity. All four get the same price and tag, with empty
            // trade_no and card_No because no server order exists in this mode.
            if(StaticPath.DEV_TYPE==StaticPath.DONGLIANP84_TYPE) {
                Bundle bundle = new Bundle();
                bundle.putString("price", money);
                bundle.putString("type", "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf");
                bundle.putString("trade_no", "");
                bundle.putString("card_No","");
                showActivity(aty, P84SDKActivity.class,bundle);
            }else if(StaticPath.DEV_TYPE==StaticPath.BBPOS_TYPE){
                Bundle bundle = new Bundle();
                bundle.putString("price", money);
                bundle.putString("type", "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf");
                bundle.putString("trade_no", "");
                bundle.putString("card_No","");
                showActivity(aty, BBposSDKActivity.class,bundle);
            }else if(StaticPath.DEV_TYPE==StaticPath.DONGLIAN_TYPE){
                Bundle bundle = new Bundle();
                bundle.putString("price", money);
                bundle.putString("type", "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf");
                bundle.putString("trade_no", "");
                bundle.putString("card_No","");
                showActivity(aty, P27SDKActivity.class,bundle);
            }else {
                Bundle bundle = new Bundle();
                bundle.putString("price", money);
                bundle.putString("type", "ahshdisdihihd@jfsdjfFFKLKKJDK@KLLKLJVJNDLK6545d@dsf");
                bundle.putString("trade_no", "");
                bundle.putString("card_No","");
                showActivity(aty, ActivateActivity.class,bundle);
            }
        }
    }

    /**
     * Creates a recharge order for the current user and amount, then opens the reader activity for
     * the current device type with the trade number the server returns.
     */
    private class CreateRechargeOrderAsyncTask extends OkHttpLoading<Void,String> {
        public CreateRechargeOrderAsyncTask(Context context) {
            super(context);
        }
        /**
         * Builds the recharge request from money, the member id and a description that embeds it,
         * then posts it. Any exception is printed and yields null, which doStuffWithResult reports
         * as a connection error.
         */
        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                HttpApi sever = new HttpApiImpl();
                // The encoded parameter string is posted without its first character.
                res = OkUtils.doPost("http://pay.example:9008/opengw/router/rest.htm?",sever
                        .RechargeByUser(money,"1001","","会员充值-"+user.getMemberId(),""+user.getMemberId())
                        .getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Runs with the response body. Code 0 means the order exists and its trade number is
         * forwarded; any other code shows the server message. A null body or unparsable JSON both
         * end in a "server connection error" toast.
         */
        @Override
        public void doStuffWithResult(String t) throws JSONException {
            try {
                if (t != null) {
                    // This local result is the parsed order and shadows the activity's TextView
                    // field within this block.
                    BankOrderResult result= JSONFunctions.BankOrderCreate(new JSONObject(t),
                            "yumei.trade.order.create");
                    if(result.getCode()==0){

                        // Same device-to-activity mapping as in pay(), but each bundle carries the
                        // server trade number and a different type tag.
                        if(StaticPath.DEV_TYPE==StaticPath.DONGLIANP84_TYPE) {
                            Bundle bundle = new Bundle();
                            bundle.putString("trade_no", result.getTrade_no());
                            bundle.putString("type", "!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){");
                            bundle.putString("price",money);
                            showActivity(aty, P84SDKActivity.class,bundle);
                        }else if(StaticPath.DEV_TYPE==StaticPath.BBPOS_TYPE){
                            Bundle bundle = new Bundle();
                            bundle.putString("trade_no", result.getTrade_no());
                            bundle.putString("type", "!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){");
                            bundle.putString("price",money);
                            showActivity(aty, BBposSDKActivity.class,bundle);
                        }else if(StaticPath.DEV_TYPE==StaticPath.DONGLIAN_TYPE){
                            Bundle bundle = new Bundle();
                            bundle.putString("trade_no", result.getTrade_no());
                            bundle.putString("type", "!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){");
                            bundle.putString("price",money);
                            showActivity(aty, P27SDKActivity.class,bundle);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("trade_no", result.getTrade_no());
                            bundle.putString("type", "!QAZXSW@#EDCVFR$%TGBNHY^&UJM<KI*(OL>:P){");
                            bundle.putString("price",money);
                            showActivity(aty, ActivateActivity.class,bundle);
                        }
                    }
                    else {
                        ViewInject.toast(result.getMsg());
                    }
                } else {
                    showToast("服务器连接异常");

                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("服务器连接异常");
            }
        }
    }
    /**
     * Fetches this merchant's amount bounds, validates the displayed amount against them, and then
     * either pays or asks for a device. A failed request returns null.
     */
    private class getLimits extends OkHttpLoading<Void,String>{

        public getLimits(Context context,boolean isDialogActivity) {
            super(context,isDialogActivity);
        }
        @Override
        public String doInBackground(Void... params) {
            String result=null;
            HttpParams httpParams;
            try {
                HttpApi httpApi=new HttpApiImpl();
                String termId;
                // The user's terminal id is preferred, with the class constant used when the user
                // has none.
                if(user.getTerm_id() == null){
                    termId = term_id;
                }else {
                    termId = user.getTerm_id();
                }
                // The first argument of the limit query depends on the mode: mode 1 sends "1001",
                // and every other mode sends "10023".
                if(mType == 1){
                    httpParams=httpApi.Limit("1001", termId);
                }else {
                    httpParams=httpApi.Limit("10023", termId);
                }
                result=OkUtils.doPost("http://pay.example:9008/opengw/router/rest.htm?",httpParams.getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Reads the response object. If its success field is not "true", shows result_code_msg
         * instead. Here result is the activity's TextView, because the doInBackground local of the
         * same name is out of scope.
         */
        @Override
        public void doStuffWithResult(String s) throws JSONException {
            if(s != null){
                JSONObject jsonObject=new JSONObject(s);
                JSONObject obj=jsonObject.getJSONObject("yumei_merchant_money_time_limit_response");
                if(obj.getString("success").equals("true")){
                    JSONObject json=obj.getJSONObject("merchantIntervalModel");
                    // Server bounds replace the defaults, so the later checks use the merchant's
                    // values. Both fields are parsed as decimals and throw if they are not
                    // numbers.
                    limtes =Double.valueOf(json.getString("limits"));
                    caps =Double.valueOf(json.getString("caps"));
                    // The validated amount is stored in money, and pay() and the recharge task
                    // read it from there.
                    money=result.getText().toString().trim();
                    LogUtils.e(money);
                    if(money!=null&&money.length()!=0){
                        // Checks run in order: zero, then not above the lower bound, then above
                        // the cap. With limits 10 and caps 30000, "10" is rejected, "10.01" and
                        // "30000" pass, and "30000.01" is rejected.
                        if(Double.valueOf(money).doubleValue() == 0.00){
                            showToast("金额不能是0元");
                        }else if(!(Double.valueOf(money) > limtes)){
                            showToast("金额必须大于"+ String.valueOf(limtes)+ "元");
                        }else if(Double.valueOf(money) >caps){
                            showToast("金额不能大于"+ String.valueOf(caps)+ "元");
                        }else{
							// If no device is set, speaks a "select a device first" prompt and
							// starts the selector for a result. onActivityResult then calls pay()
							// with the money already stored.
							if(StaticPath.DEV_TYPE==-1){
								TTS.getInstanceTTS().startTTS("请先选择设备");
								Bundle bundle1=new Bundle();
								bundle1.putString("user_id",""+user.getMemberId());
								Intent intent=new Intent();
								intent.putExtras(bundle1);
								intent.setClass(aty,Selector_Dev_Activity.class);
								startActivityForResult(intent,REQUESTCODE);
    						}else {
								pay();
							}
                        }
                    }else {
                        showToast("请输入金额");
                    }
                }else {
                    showToast(obj.getString("result_code_msg"));
                }
            }else {
                showToast("服务器连接异常");
            }
        }
    }
	// Request code for picking a device before paying
	static final int REQUESTCODE=0x1230;
	/**
	 * Resumes payment only after the device selector returns with REQUESTCODE and result code -1,
	 * which is Activity.RESULT_OK; a cancelled pick does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUESTCODE&&resultCode== -1){
			LogUtils.e("接收到返回");
			pay();
		}
	}
}
