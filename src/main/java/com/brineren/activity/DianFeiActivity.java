/*
 * Collects a province, city and payee company for a payment of kind biz_type, each picked in
 * screen 56, whose result comes back through onActivityResult. Picking a company runs
 * getCompanyFare, which loads the company's form spec into ment, inflates one input row per form
 * and fetches the image at check_code_url into img_yanzhengma. Submit checks the phone, the rows,
 * the typed code and the agreement box, copies the row values into ment, then runs BillGetTask. A
 * non-empty bill opens screen 55. Shared fields (ment, comCode, uniqu_key, check_code_url) carry
 * state between the picks and the two tasks.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.brineren.beans.BillInfoResult;
import com.brineren.beans.FareForm;
import com.brineren.beans.FareRequestment;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

public class DianFeiActivity extends ExActivity{
	private LinearLayout btnProvince;
	private TextView tvProvince;
	private LinearLayout btnCity;
	private TextView tvCity;
	private LinearLayout btnCompany;
	private TextView tvCompany;
	private ImageView btnLeft;
	private Get2Api server;
	private LinearLayout lin_y;
	private ImageView img_yanzhengma;
	private EditText edyanzhengma;
	private LayoutInflater inflater;			
	private String check_code_url;
	private EditText ed_tel;
	private String yzm;
	private String phone;
	private String comCode;    //存储的是缴费商的编码
	private LinearLayout lin_add;
	/**
	 * The chosen company's form spec; null until getCompanyFare succeeds, and reset to null when
	 * the province or city changes. Submit refuses to run while it is null, and BillGetTask sends
	 * its forms with the typed values written in.
	 */
	private FareRequestment ment;
	/**
	 * Set by the company pick and sent with both server requests.
	 */
	private String uniqu_key;
	private TextView tv_agree;
	private CheckBox cbAgree;
	private TextView tv_title;
	/**
	 * Stays "electric" unless the intent overrides it; it goes to every picker and both server
	 * calls.
	 */
	private String biz_type = "electric";
	private String title = "";
	
	/**
	 * These request codes tell the three picker launches apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_BTN1 = 0x921;
	public static final int REQUEST_CODE_BTN2 = 0x922;
	public static final int REQUEST_CODE_BTN3 = 0x923;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianfei);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			if(bundle.containsKey("biz_type")){
				biz_type = bundle.getString("biz_type");
			}
			if(bundle.containsKey("title")){
				title = bundle.getString("title");
			}
		}
		setupView();
	}

	private void setupView() {
		inflater=getLayoutInflater();
		btnProvince = (LinearLayout)findViewById(R.id.btnProvince);
		tvProvince = (TextView)findViewById(R.id.tvProvince);
		btnCity = (LinearLayout)findViewById(R.id.btnCity);
		tvCity = (TextView)findViewById(R.id.tvCity);
		btnCompany = (LinearLayout)findViewById(R.id.btnCompany);
		tvCompany = (TextView)findViewById(R.id.tvCompany);
		btnLeft = (ImageView)findViewById(R.id.img_back);
		img_yanzhengma=(ImageView) findViewById(R.id.img_yanzhengma);
		ed_tel=(EditText) findViewById(R.id.ed_tel);
		lin_add = (LinearLayout)findViewById(R.id.lin_add);
		edyanzhengma=(EditText) findViewById(R.id.edyanzhengma);
		cbAgree = (CheckBox)findViewById(R.id.cbSaveUser);
		lin_y=(LinearLayout) findViewById(R.id.lin_y);
		lin_y.setVisibility(View.GONE);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_agree=(TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UiCommon.INSTANCE.showActivity(62, null);
			}
		});
		
		img_yanzhengma.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new DownloadYanzhengPic().execute(check_code_url);
			}
		});
		
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		
		TextView btnSubmit = (TextView)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The checks run in order and the first one that fails shows its tip and stops the
				// submit.
				if(ment==null){
					UiCommon.INSTANCE.showTip("请选择未选项","");
				return;	
				}
				// Only the trimmed length is checked, so any 11 characters pass.
				if(ed_tel.getText().toString().trim().length()!=11){
					UiCommon.INSTANCE.showTip("请正确填写手机号码","");
					return;
				}
				phone=ed_tel.getText().toString().trim();
				// getvalue writes row i's text into form i and shows a tip at the first empty row.
				// allFieldsFilled then stops the submit silently in that case.
				getvalue();
				if(!allFieldsFilled()){
					return;
				}
				if(edyanzhengma.getText().toString().equals("")){
					UiCommon.INSTANCE.showTip("请填写验证码","");
					return;
				}
				yzm=edyanzhengma.getText().toString();
				if (!cbAgree.isChecked()) {
					UiCommon.INSTANCE.showTip("请同意协议再操作");
					return;
				}
				// The order of these arguments fixes params[0..3] in BillGetTask: code, city,
				// company code, province.
				new BillGetTask(DianFeiActivity.this, R.string.loading, R.string.load_fail, true).execute(yzm,tvCity.getText().toString(),comCode,tvProvince.getText().toString());
			}
		});
		
		btnProvince.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("type", 0);
				b.putString("biz_type", biz_type);
				b.putString("title", "省份选择");
				b.putString("isSelect", tvProvince.getText().toString());
				UiCommon.INSTANCE.showActivityForResult(56,b,REQUEST_CODE_BTN1);
			}
		});
		btnCity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("type", 1);
				b.putString("biz_type", biz_type);
				b.putString("title", "城市选择");
				b.putString("province",  tvProvince.getText().toString());
				b.putString("isSelect", tvCity.getText().toString());
				UiCommon.INSTANCE.showActivityForResult(56,b,REQUEST_CODE_BTN2);
			}
		});
		btnCompany.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("type", 2);
				b.putString("biz_type", biz_type);
				b.putString("title", "选择缴费公司");
				b.putString("province",  tvProvince.getText().toString());
				b.putString("city",  tvCity.getText().toString());
				b.putString("isSelect", tvCompany.getText().toString());
				UiCommon.INSTANCE.showActivityForResult(56,b,REQUEST_CODE_BTN3);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336 is the request code used when getCompanyFare gets code 29. A 2320 result retries
		// the fetch with the stored comCode and uniqu_key.
		if(requestCode==2336){
			if(resultCode==2320){
				new getCompanyFare(DianFeiActivity.this, R.string.loading, R.string.load_fail, true).execute(comCode,uniqu_key);
			}
		}else if(requestCode==REQUEST_CODE_BTN1){
			// The picker returns its label under "date" with result 368; any other result leaves
			// the screen as it was.
			if(resultCode==368){
				String a = (String)data.getSerializableExtra("date");
				tvProvince.setText(a);
				btnCity.setVisibility(View.VISIBLE);
				tvCity.setText("请选择城市");
				btnCompany.setVisibility(View.GONE);
				// A new province invalidates the city, company and forms, and the company row
				// stays hidden until a city is picked.
				ment=null;
				if(lin_add!=null){
					lin_add.removeAllViews();
				}
				lin_y.setVisibility(View.GONE);
			}
		}else if(requestCode==REQUEST_CODE_BTN2){
			// A new city resets the company label, drops ment and the input rows and hides the
			// code row.
			if(resultCode==368){
				String a = (String)data.getSerializableExtra("date");
				tvCity.setText(a);
				btnCompany.setVisibility(View.VISIBLE);
				tvCompany.setText("请选择缴费单位");
				ment=null;
				if(lin_add!=null){
					lin_add.removeAllViews();
				}
				lin_y.setVisibility(View.GONE);
			}
		}else if(requestCode==REQUEST_CODE_BTN3){
			// Besides the label, the company pick carries uniqu_key and code, and the forms load
			// at once.
			if(resultCode==368){
				String a = (String)data.getSerializableExtra("date");
				uniqu_key = (String)data.getSerializableExtra("uniqu_key");
				comCode = (String)data.getSerializableExtra("code");
				tvCompany.setText(a);
				new getCompanyFare(DianFeiActivity.this, R.string.loading, R.string.load_fail, true).execute(comCode,uniqu_key);
			}
		}
	}
	
	//加载缴费商所需要的场景
	private class getCompanyFare extends LoadingDialog<String, FareRequestment>{

		public getCompanyFare(Activity activity, int loadingMsg, int failMsg,
				boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public FareRequestment doInBackground(String... params) {
			FareRequestment ret = null;
			// Created on first use and shared by both tasks.
			if(server==null){
				server=new Get2ApiImpl();
			}
			try {
				// On either exception the trace is printed and null is returned, which
				// doStuffWithResult reports as a load failure.
				ret = server.getCompanyFare(biz_type, params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(FareRequestment ret) {
			// A code of -1 is handled the same as a null result.
			if(ret!=null && ret.code!=-1){
				if(ret.isSeccess()){
					check_code_url=ret.getCheck_code_url();
					ment=ret;
					new DownloadYanzhengPic().execute(check_code_url);
					if(lin_add!=null){
						lin_add.removeAllViews();
					}
					// One row is inflated per form, so row i pairs with getForms().get(i).
					// setupviewNewView and getvalue rely on that index match.
					for(int i=0;i<ret.getForms().size();i++){
						View	v_add = inflater.inflate(R.layout.addrequest,null);
							lin_add.addView(v_add);
					}
					setupviewNewView(ret);
				}else{
						// Code 29 opens screen 5 for request 2336, whose 2320 result reloads the
						// forms.
						if(ret.code==29){
							UiCommon.INSTANCE.showActivityForResult(5,new Bundle(),2336);
						}else{
							lin_y.setVisibility(View.GONE);
							if(lin_add!=null){
								lin_add.removeAllViews();
							}
						UiCommon.INSTANCE.showTip(ret.msg);
						}
				}
			}else{
				if(lin_add!=null){
					lin_add.removeAllViews();
				}
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		}
	}
	
	private class BillGetTask extends LoadingDialog<String, BillInfoResult>{

		public BillGetTask(Activity activity, int loadingMsg, int failMsg,
				boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public BillInfoResult doInBackground(String... params) {
			BillInfoResult ret = null;
			if(server==null){
				server=new Get2ApiImpl();
			}
			try {
				// Reads ment and uniqu_key as they are when the task runs; submit has already
				// ensured ment is non-null.
				ret = server.ebppBillGet(ment.getForms(),biz_type, params[0], params[1], params[2],params[3],uniqu_key);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(BillInfoResult ret) {
			if(ret!=null && ret.code!=-1){
				if(ret.isSuccess()){
						Bundle aBundle = new Bundle();
						// A success with a missing or empty bill list opens nothing and shows no
						// tip.
						if(ret.getInfo()!=null && ret.getInfo().getBill()!=null && ret.getInfo().getBill().size()>0){
							aBundle.putSerializable("billinfo", ret.getInfo());
							aBundle.putString("biz_type", biz_type);
							aBundle.putString("charge_inst", comCode);
							aBundle.putString("phone", phone);
							UiCommon.INSTANCE.showActivity(55, aBundle);
					}
				}else{
					if(ret.getCode() == 29){
						// Each failure path requests a fresh image from check_code_url before
						// reporting.
						new DownloadYanzhengPic().execute(check_code_url);
						UiCommon.INSTANCE.showActivity(5, null);
					}else{
					new DownloadYanzhengPic().execute(check_code_url);
					UiCommon.INSTANCE.showTip(ret.getMsg(),"");	
					}
				}
			}else{
				new DownloadYanzhengPic().execute(check_code_url);
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
		
		}
		
	}
	
	/**
	 * Sets each row's label to form i's label and its hint to "请输入" plus that label. This assumes
	 * the child count equals the form count, which the inflate loop ensures.
	 */
	private void setupviewNewView(FareRequestment ret){
		if(lin_add!=null){
			for(int i=0;i<lin_add.getChildCount();i++){
				LinearLayout lin_child=(LinearLayout) lin_add.getChildAt(i);
				TextView theme=(TextView) lin_child.findViewById(R.id.tv_theme);
				theme.setText(((FareForm) ret.getForms().get(i)).getLabel());
				EditText ed_detail=(EditText) lin_child.findViewById(R.id.ed_detail);
				ed_detail.setHint("请输入"+((FareForm) ret.getForms().get(i)).getLabel());
			}		
		}
	}
	
	/**
	 * The tip is shown for the first empty row, and values are written only up to that row.
	 */
	private void getvalue(){
		if(lin_add!=null){
			for(int i=0;i<lin_add.getChildCount();i++){
				LinearLayout	lin_child=(LinearLayout) lin_add.getChildAt(i);
				EditText ed_detail=(EditText) lin_child.findViewById(R.id.ed_detail);
				if(ed_detail.getText().toString().trim().equals("")){
					UiCommon.INSTANCE.showTip("请正确填写相关信息","");
					return;
				}
				if(ment!=null){
					if(ment.getForms()!=null){
						((FareForm) ment.getForms().get(i)).setValue(ed_detail.getText().toString());
					}
				}
			}		
		}
	}
	/**
	 * Returns true when there are no rows or lin_add is null.
	 */
	private boolean allFieldsFilled(){
		if(lin_add!=null){
			for(int i=0;i<lin_add.getChildCount();i++){
				EditText ed_detail=(EditText) lin_add.getChildAt(i).findViewById(R.id.ed_detail);
				if(ed_detail.getText().toString().trim().equals("")){
					return false;
				}
			}
		}
		return true;
	}
	private class DownloadYanzhengPic extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Taps on the image are ignored while a download runs, so a tap cannot start an
			// overlapping reload.
			img_yanzhengma.setClickable(false);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return UiCommon.INSTANCE.downloadPic(params[0], true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			img_yanzhengma.setClickable(true);
			// The code row is shown even if the download returned null, in which case
			// setImageBitmap clears the image.
			lin_y.setVisibility(View.VISIBLE);
			img_yanzhengma.setImageBitmap(result);
		}
	}
}
