/*
 * Shows a pickable list of provinces, cities or billing companies for one billing category and
 * returns the tapped entry to the calling screen. onCreate reads the caller's extras and builds
 * the list and its click handler in addBtnEvent. It then starts one of three loader tasks, chosen
 * by type. On code 0 each loader copies its entries into iList and hands them to mAdapter, and the
 * click handler later reads iList by position. For companies the loader also fills a parallel code
 * list and records the uniqu_key it sent.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.EbppAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Citys;
import com.brineren.beans.Company;
import com.brineren.beans.Province;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class EbppActivity extends ExActivity {
	private ListView	 myList;
	private EbppAdapter    mAdapter;
	private ArrayList<Object> iList;
    
	// 选择类型
	private	    int type = 0;
	/**
	 * Billing category sent with every request; defaults to electric unless the caller supplies
	 * biz_type.
	 */
	private		String biz_type = "electric";
	private		String province = "省份";
	private		String city = "城市";
	private		String title = "标题";
	/**
	 * Handed to the adapter in addBtnEvent; replaced only when the caller passes an isSelect
	 * extra.
	 */
	private		String isSelect = "已选中行";
	/**
	 * Set by getCompany just before its request and returned with a company pick, so the caller
	 * receives the same key the server was sent.
	 */
	private		String uniqu_key = "";
	/**
	 * Filled only by getCompany, index-aligned with iList, so list position N maps to company code
	 * N.
	 */
	private		ArrayList<String>	compance_codes;
	
	private TextView tvTitle;
	private ImageView btnLeft;
	// 逻辑层接口
	private Get2Api server;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebpp);
	
        // 获取 数据
		Intent intent =  getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras every default above stays; with extras, title, type and biz_type are
		// always read, while province, city and isSelect are read only when their keys exist.
		if ( null != bundle ) {
			title = bundle.getString("title");
			type =  bundle.getInt("type"); 
			biz_type = bundle.getString("biz_type");
			if(bundle.containsKey("province")){
				province =	bundle.getString("province");
			}
			if(bundle.containsKey("city")){
				city =	bundle.getString("city");
			}
			if(bundle.containsKey("isSelect")){
				isSelect =	bundle.getString("isSelect");
			}
		}
		// Runs before any loader starts, because the loaders deliver their results into mAdapter,
		// which is created here.
		addBtnEvent();
		// 0: 省份, 1: 城市, 2: 缴费单位
		if ( type == 0 ) {
			new getProvince(this, R.string.loading,  R.string.load_fail, true).execute();
		}else if ( type == 1 ) {
			new getCity(EbppActivity.this, R.string.loading,  R.string.load_fail, true).execute();
		}else if ( type == 2 ) {
			new getCompany(EbppActivity.this, R.string.loading,  R.string.load_fail, true).execute();
		}
	}
	
	private void addBtnEvent() {
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		btnLeft = (ImageView)findViewById(R.id.img_back);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public	void onClick(View v){
				EbppActivity.this.finish();
			}
		});
		
		myList = (ListView)this.findViewById(R.id.myList);
		myList.setDivider(null);
		// The hidden footer is added before setAdapter, which older Android versions require for
		// footer views.
		View footerView = LayoutInflater.from(this).inflate(R.layout.load_null_footer20, null);
		footerView.setVisibility(View.GONE);
		myList.setFooterDividersEnabled(false);
		myList.addFooterView(footerView);
		mAdapter = new EbppAdapter(this);
		mAdapter.setListView(myList);
		myList.setAdapter(mAdapter);
		mAdapter.setIsSelect(isSelect);
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
		         Intent intent = new Intent();
		         // The chosen entry's string form goes back under the key date; position indexes
		         // straight into iList, the same list the adapter was given.
		         intent.putExtra("date",iList.get(position).toString());
		         // Only company picks carry the request key and code, taken from compance_codes at
		         // the same position as the tapped name.
		         if(type == 2){
		        	 intent.putExtra("uniqu_key",uniqu_key);
		        	 intent.putExtra("code", compance_codes.get(position));
		         }
		         // Result code 368 and this intent are delivered to whichever activity is waiting
		         // on this one's result.
		         setResult(368, intent);
				 finish();
			}
		});
	}
	
	private class getProvince extends LoadingDialog<Void, Province> {
		public getProvince(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public Province doInBackground(Void... arg0) {
			Province ret = null;
			// The Get2Api instance is created on first use and then shared by all three loaders.
			if (null == server) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.getProvince(biz_type);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Province ret) {
			// Null means the request threw and was only logged. Code -1 gets the same load-fail
			// tip, code 0 fills the list, and code 29 opens another screen through UiCommon with
			// request code 2336. Any other code shows the server's msg.
			if (null == ret || -1 == ret.code) {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			} else if (0 == ret.code) {
				// The entries are copied into a new iList rather than reused, and the adapter is
				// then pointed at that fresh list.
				int len = ret.getProvinces().size();
				iList = new ArrayList<Object>();
				for (int i = 0; i < len; i++) {
					iList.add(ret.getProvinces().get(i));
				}
				mAdapter.setList(iList);
			} else if (29 == ret.code) {
				Bundle bundle = new Bundle();
				UiCommon.INSTANCE.showActivityForResult(5,
						bundle, 2336);
			} else {
				UiCommon.INSTANCE.showTip(ret.msg);
			}
		}
	}
	
	private class getCity extends LoadingDialog<Void, Citys> {
		public getCity(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public Citys doInBackground(Void... arg0) {
			Citys ret = null;
			if (null == server) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.getCity(biz_type,province);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Citys ret) {
			// Same outcome handling as getProvince, applied to the city list.
			if (null == ret || -1 == ret.code) {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			} else if (0 == ret.code) {
				int len = ret.getCitys().size();
				iList = new ArrayList<Object>();
				for (int i = 0; i < len; i++) {
					iList.add(ret.getCitys().get(i));
				}
				mAdapter.setList(iList);
			} else if (29 == ret.code) {
				Bundle bundle = new Bundle();
				UiCommon.INSTANCE.showActivityForResult(5,
						bundle, 2336);
			} else {
				UiCommon.INSTANCE.showTip(ret.msg);
			}
		} 
	}
	
	private class getCompany extends LoadingDialog<Void, Company> {
		public getCompany(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public Company doInBackground(Void... arg0) {
			Company ret = null;
			if (null == server) {
				server = new Get2ApiImpl();
			}
			try {
				// A fresh key from UiCommon is stored in the field before the request, so a later
				// click returns exactly the key sent here.
				uniqu_key = UiCommon.INSTANCE.getSuijiStr();
				ret = server.getCompany(biz_type,province,city,uniqu_key);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Company ret) {
			// Same outcome handling as getProvince, plus the company code list on success.
			if (null == ret || -1 == ret.code) {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			} else if (0 == ret.code) {
				int len = ret.getCompanys().size();
				iList = new ArrayList<Object>();
				for (int i = 0; i < len; i++) {
					iList.add(ret.getCompanys().get(i));
				}
				// Codes are copied for the same len entries as the names; getCompanys_codes must
				// hold at least that many items, or get throws.
				compance_codes =  new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					compance_codes.add(ret.getCompanys_codes().get(i));
				}
				mAdapter.setList(iList);
			} else if (29 == ret.code) {
				Bundle bundle = new Bundle();
				UiCommon.INSTANCE.showActivityForResult(5,
						bundle, 2336);
			} else {
				UiCommon.INSTANCE.showTip(ret.msg);
			}
		}
	}
	
}
