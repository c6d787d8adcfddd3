/*
 * Lets the user withdraw to the bank card passed in under the "xyk" extra, choosing between two
 * withdrawal kinds on tv_A and tv_B. On creation it starts two background loads: initTask fetches
 * the member's UserInfo into info, and Yesorno asks a remote service whether the member has the
 * fast-pay service opened, storing "yes" or "no" in yesorno. A tap on either kind checks the
 * amount, sets type and allMoney, and then Withdrawcreatetask submits the order using info and
 * creditCard and opens the result screen. The click handler and all three tasks share these
 * fields, so a withdrawal is only sent once info has loaded.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.CreditCard;
import com.brineren.beans.UserInfo;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.database.Bank;
import com.brineren.service.httpConnectionright;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.brineren.widget.date.MyDialog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class T_0_v2Activity extends ExActivity implements View.OnClickListener {
	
	private TextView tv_title;
    private ImageView img_back;

    private Get2Api server;
    
    private TextView ttt,tv_A,tv_B,card_name,card_type,tv_deta,tv_detb;
	private ImageView card_img;
	private EditText edPrice;
    private CreditCard creditCard;
    private UserInfo info;
    
    /**
     * Set to 1 for the tv_A kind and 2 for tv_B; Withdrawcreatetask reads it to choose the product
     * code "10023" or "10024".
     */
    private int type;
    /**
     * Amount from edPrice rounded half-up to two places, e.g. "25.555" becomes 25.56; it is set
     * just before Withdrawcreatetask runs and is sent in its string form.
     */
    private BigDecimal allMoney;
    private TextView card;
    
    /**
     * Stays "" until Yesorno parses a reply; only "no" blocks the tv_A path, so a pending or
     * failed check lets that path go on.
     */
    private String yesorno="";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_0_v2);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// creditCard must be set here because setupView reads it straight away.
		if(bundle.containsKey("xyk")){
			creditCard=(CreditCard) bundle.getSerializable("xyk");
		}
		setupView();
		// The two tasks run independently, so either may finish first.
		new initTask(T_0_v2Activity.this, R.string.loading, R.string.load_fail).execute();
		new Yesorno(this, R.string.loading, R.string.load_fail).execute();
		
	}
	
	private void setupView(){
		card=(TextView) findViewById(R.id.card);
		card.setText("");
		
		img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("闪电付");
		ttt=(TextView) findViewById(R.id.ttt);
		SpannableStringBuilder builder = new SpannableStringBuilder(ttt.getText().toString());
		ForegroundColorSpan whiteSpan = new ForegroundColorSpan(getResources().getColor(R.color.se_e57200));
		// Colors characters 11 and 12 of the layout's text; that text must be at least 13
		// characters long or setSpan throws.
		builder.setSpan(whiteSpan, 11, 13 ,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ttt.setText(builder);
		tv_A=(TextView) findViewById(R.id.tv_A);
		tv_B=(TextView) findViewById(R.id.tv_B);
		tv_deta=(TextView) findViewById(R.id.tv_deta);
		tv_detb=(TextView) findViewById(R.id.tv_detb);
		
		tv_A.setOnClickListener(this);
		tv_B.setOnClickListener(this);
		
		card_name=(TextView) findViewById(R.id.card_name);
		card_name.setText(creditCard.getBank_name());
		card_type=(TextView) findViewById(R.id.card_type);
		// Shows only the last four characters of the card number, so the number must have at least
		// four characters or substring throws.
		String card_no=creditCard.getCard_no();
		card_type.setText("尾号"+card_no.substring(card_no.length()-4, card_no.length())
				+"   "+creditCard.getBank_province_name());
		edPrice=(EditText) findViewById(R.id.edPrice);
		card_img=(ImageView) findViewById(R.id.card_img);
		
		Drawable dw=Bank.getDrawable(creditCard.getBank_name(), T_0_v2Activity.this);
		card_img.setImageDrawable(dw);
		
		// Both detail lines are built from format string resources, so the argument order must
		// match the placeholders in t0mar_A and t0mar_B.
		tv_deta.setText(String.format(getResources().getString(R.string.t0mar_A),
				getResources().getString(R.string.t0singlemoneyA)
				,getResources().getString(R.string.t0prorateA)));
		tv_detb.setText(String.format(getResources().getString(R.string.t0mar_B),
				getResources().getString(R.string.t0singlemoneyB)
				,getResources().getString(R.string.t0prorateB),
				getResources().getString(R.string.t0max_B),
				getResources().getString(R.string.t0ew)));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.img_back:finish();break;
        case R.id.tv_A:
        	type=1;
        	 // info stays null until initTask gets code 0, so no order is built without the
        	 // account data.
        	 if(info==null){
                 UiCommon.INSTANCE.showTip("用户信息数据未获取成功请退出页面重新获取...");
                 return;
             }
            String price=edPrice.getText().toString();
            if(null!=price&&!"".equals(price.trim()) && price.trim().length()>0){
            	try{
            		// On a parse failure allMoney keeps its previous value, but the handler
            		// returns before any task starts.
            		allMoney=new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP);
            	}catch(NumberFormatException e){
            		UiCommon.INSTANCE.showTip("请正确填写提现金额...");
            		return;
            	}
            	
            	// A "no" reply shows a dialog whose callback does nothing, and no order is sent.
            	if(yesorno.equals("no")){
        			MyDialog myDialog=new MyDialog(T_0_v2Activity.this);
        			myDialog.setContent("闪电付未开通，请先开通闪电付功能");
        			myDialog.setDialogCallback(dialogcallback);
        			myDialog.show();
        		}else{
        			// Compares the raw text rather than allMoney: "10" or "9.99" gets the
        			// minimum-amount tip, while "10.01" submits the order.
        			if(Double.valueOf(price)<=10){
            			UiCommon.INSTANCE.showTip(String.format("提现金额不能低于%1$s元",10));
        			}else{
        				new Withdrawcreatetask(this, R.string.loading, R.string.load_fail).execute();
        			}
        		}
       
            }else{
                UiCommon.INSTANCE.showTip("请正确填写提现金额...");
            }
            
            break;
        // The tv_B path skips both the service check and the minimum amount; it only needs info
        // and a parsable amount.
        case R.id.tv_B:
        	type=2;
        	 if(info==null){
                 UiCommon.INSTANCE.showTip("用户信息数据未获取成功请退出页面重新获取...");
                 return;
             }
             if(edPrice.getText().toString()!=null&&edPrice.getText().toString().trim().length()>0){
         		try{
         			allMoney=new BigDecimal(edPrice.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
         		}catch(NumberFormatException e){
         			UiCommon.INSTANCE.showTip("请正确填写提现金额...");
         			return;
         		}
         		new Withdrawcreatetask(this, R.string.loading, R.string.load_fail).execute();
         	
             }else{
                 UiCommon.INSTANCE.showTip("请正确填写提现金额...");
             }
             
             break;

        }
	}
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2336 is the code initTask uses when it opens screen 5 on code 29; result 2320
		// from that screen triggers a fresh user-info load.
		if(requestCode==2336 && resultCode==2320){
			new initTask(T_0_v2Activity.this, R.string.loading, R.string.load_fail).execute();
        }
	}
	
	 /**
	  * Loads UserInfo for the current member id off the UI thread; JSON and WSError failures are
	  * printed and return null, which the result handler reports as a load failure.
	  */
	 private class initTask extends LoadingDialog<Void, UserInfo> {

	        public initTask(Activity context, int msgLoading, int msgLoadFail) {
	            super(context, msgLoading, msgLoadFail);
	        }

	        @Override
	        public UserInfo doInBackground(Void... params) {
	            UserInfo ret = null;
	            // server is created lazily and is shared by all three tasks.
	            if (server == null) {
	                server = new Get2ApiImpl();
	            }
	            try {
	                ret = server.UserInfo(""+UiCommon.INSTANCE.getiUser().getMemberId());

	            } catch (JSONException e) {
	                e.printStackTrace();
	            } catch (WSError e) {
	                e.printStackTrace();
	            }
	            return ret;
	        }

	        @Override
	        public void doStuffWithResult(UserInfo ret) {
	            // Code 0 stores info and shows its card number, 29 opens screen 5 for result 2336,
	            // and any other code shows the server message.
	            if (ret == null||ret.code==-1) {
	                UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
	            }
	            else if (ret.code == 0) {
	                info=ret;
	                card.setText(info.getCard_no());
	            } else if (ret.code == 29) {
	                UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
	            } else {
	                UiCommon.INSTANCE.showTip(ret.msg);
	            }
	        }
	    }
	 
	 private class Withdrawcreatetask extends LoadingDialog<Void, Withdrawcreateresult> {

	        public Withdrawcreatetask(Activity context, int msgLoading, int msgLoadFail) {
	            super(context, msgLoading, msgLoadFail);
	        }

	        @Override
	        public Withdrawcreateresult doInBackground(Void... params) {
	        	Withdrawcreateresult ret = null;
	            if (server == null) {
	                server = new Get2ApiImpl();
	            }
	            try {
	            	// A user with no str4 gets it set once to the code for the current type; the
	            	// request below still computes its own code from type on every call.
	            	if(UiCommon.INSTANCE.getiUser().getStr4()==null){
	            		Log.e("str4", "空");
	            		UiCommon.INSTANCE.getiUser().setStr4(type==1?"10023":"10024");
	            		Log.e("str4", UiCommon.INSTANCE.getiUser().getStr4());
	            	}
	            	// The bank details come from info, the card id from creditCard, and the member
	            	// id is sent three times as a string.
	            	ret = server.withdrawt0v2create(
	            			 allMoney.toString()
	            			,info.getBank_branch_code()//cnapsNo
	                        ,type==1?"10023":"10024" //str4
	                        ,info.getCard_holder()//bankOwner
	                        ,info.getCard_no()//bankCard
	                        ,creditCard.getCard_id()
	                        ,UiCommon.INSTANCE.getiUser().getMemberId()+""
	                        ,UiCommon.INSTANCE.getiUser().getMemberId()+""
	                        ,UiCommon.INSTANCE.getiUser().getMemberId()+""
	                        ,UiCommon.INSTANCE.getiUser().getTerm_id()
	                        ,UiCommon.INSTANCE.getiUser().getTerm_mac()
	                );
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } catch (WSError e) {
	                e.printStackTrace();
	            }
	            return ret;
	        }

	        @Override
	        public void doStuffWithResult(Withdrawcreateresult ret) {
	            if (ret == null||ret.code==-1) {
	                UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail),"");
	            } else if (ret.isSuccess()) {
	                Bundle aBundle = new Bundle();
	                aBundle.putString("pric", ret.getAmount());
	                aBundle.putInt("type",5);
	                aBundle.putString("cardno",creditCard.getCard_no());
	                aBundle.putString("trade_no",ret.getTrade_no());
	                UiCommon.INSTANCE.showActivity(24,aBundle);
	            } else if (ret.getCode() == 29) {
	                UiCommon.INSTANCE.showActivity(5,null);
	            }else{
	            	// This one server message is replaced by a tip about the single-transaction
	            	// limit; any other message is shown as it is, with +"" turning a null into the
	            	// text "null".
	            	if(ret.getMsg().equals("查询商户业务类模型失败,请确认商户已开通此产品")){
	            		Log.e("dd", ret.getMsg());
	            		UiCommon.INSTANCE.showTip("输入的金额不能超过单笔限额");
	            	}else{
	            		UiCommon.INSTANCE.showTip(ret.getMsg()+"");
	            	}
	            }
	        }
	    }
	 
	 /**
	  * Posts the prefixed phone number to the member-exist endpoint and sets yesorno from the
	  * reply: response code "00" gives "yes", and any other code gives "no".
	  */
	 private class Yesorno extends LoadingDialog<Void, String> {

	        public Yesorno(Activity context, int msgLoading, int msgLoadFail) {
	            super(context, msgLoading, msgLoadFail);
	        }

	        @Override
	        public String doInBackground(Void... params) {
	        	String ul="http://203.0.113.10:8002/Hyjr/QueryMemberExist";
	        	String yys=httpConnectionright.httpUrlConnectionright(ul, "G2600001"+UiCommon.INSTANCE.getiUser().getPhone());
	         
	            return yys;
	        }

	        @Override
	        public void doStuffWithResult(String ret) {
	          try {
				// A reply that is not JSON, or that has no RspCd, throws JSONException here and
				// leaves yesorno unchanged.
				JSONObject jsonobject=new JSONObject(ret);
				 if(null!=jsonobject){
					 String Code = jsonobject.getString("RspCd");
					 // The value is discarded, but a missing RspMsg still throws and leaves
					 // yesorno as it was.
					 jsonobject.getString("RspMsg");
					 if(Code.equals("00")){
						 yesorno="yes";
					 }else{
						 yesorno="no";
					 }
				 }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        }
	    }
	

	 
	 /**
	  * Callback for the not-opened dialog; it takes no action.
	  */
	 MyDialog.Dialogcallback dialogcallback=new MyDialog.Dialogcallback() {
		 
			@Override
			public void dialogdo(String text) {
					
			}
	 };

}
