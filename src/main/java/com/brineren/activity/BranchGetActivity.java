/*
 * Lists bank branches for the bank, province, city and keyword passed as extras. Tapping a row
 * returns that Branch to the caller with result code 273. initTask loads page start+1 with 20 rows
 * from branchGet, appends the rows to dataList, records the server's total and advances start. The
 * scroll listener requests the next page when a scroll reaches the list end while fewer than total
 * rows are loaded. mIsLoadingMore blocks a second scroll-started request while one is pending, and
 * isFail stops a failed page from being requested again until the user scrolls away from the end.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.SelectAdatper;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Branch;
import com.brineren.beans.BranchsResult;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 银行网点查询
 */

public class BranchGetActivity extends ExActivity {
	private ImageView btnLeft;
	
	private String bankCode;
	private String provinceCode;
	private String cityCode;
	
	private ListView myList;
	private SelectAdatper adapAdatper;
	//分页信息
	private int total = 0;
	/**
	 * Number of pages loaded so far. After two pages start is 2, so the next request asks for page
	 * 3.
	 */
	private int start = 0;
	
	private ArrayList<Branch> dataList;
	
	private LinearLayout mLlyLoadMoreBar;
    private LinearLayout mLlyLoadMoreNull;
    private View footerView;
    private int mCurrentScrollState;
    private boolean mIsLoadingMore;
    
    private Get2Api server;
    
    private String keyword = "";
	/**
	 * Set after a failed response and cleared once the list end leaves view.
	 */
	private boolean isFail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jiaoyichaxun);
		
		Intent intent = getIntent();  
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			if(bundle.containsKey("bankname")){
				bankCode = bundle.getString("bankname");
			}
			if(bundle.containsKey("city")){
				cityCode = bundle.getString("city");
			}
			if(bundle.containsKey("province")){
				provinceCode = bundle.getString("province");
			}
			if(bundle.containsKey("_name")){
				keyword = bundle.getString("_name");
			}
		}
		
		addBtnEvent();
		
		// The first page passes Enddismiss true; scroll-started pages pass false.
		new initTask(BranchGetActivity.this, R.string.loading, R.string.load_fail, true).execute();
	}

	private void addBtnEvent(){
		
		TextView title = (TextView) findViewById(R.id.tv_title);
    	title.setText("银行网点选择");
		
		//返回
		btnLeft = (ImageView) findViewById(R.id.img_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		 myList = (ListView) findViewById(R.id.myList); 
		 myList.setDivider(null);
		 
		 // Older Android versions require footer views to be added before setAdapter, hence this
		 // order. The footer stays hidden until a next-page load begins.
		 footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
	     footerView.setVisibility(View.GONE);
	     myList.setFooterDividersEnabled(false);
         myList.addFooterView(footerView);
   
         mLlyLoadMoreBar = (LinearLayout) findViewById(R.id.llyLoadMoreBar);
         mLlyLoadMoreNull = (LinearLayout) findViewById(R.id.llyLoadMoreNull);
         
         dataList = new ArrayList<Branch>();
		 adapAdatper = new SelectAdatper(this);
		 myList.setAdapter(adapAdatper);
		
		 adapAdatper.setListView(myList); 
		 adapAdatper.setList(dataList);
		
		 myList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	 
	            @Override
	            public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
	                    long id) {
	            	Intent intent=new Intent();
	            	// Only a Branch item is attached as "fenhang"; any other item still returns
	            	// 273 with an empty intent.
	            	if (adapAdatper.getItem(position) instanceof Branch) {
	            		intent.putExtra("fenhang", (Branch)adapAdatper.getItem(position));
	                }
	              
	                setResult(273, intent);
	                finish();
	            }
	        });
	        
		 myList.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                mCurrentScrollState = scrollState;
	            }

	            public void onScroll(AbsListView view, int firstVisibleItem,
	                    int visibleItemCount, int totalItemCount) {
	            	if(dataList.size() < total){
	                    // totalItemCount includes the footer row. With first visible row 10, 10
	                    // visible rows and 20 items, 10 + 10 >= 20 counts as the end.
	                    boolean isAtEnd = firstVisibleItem + visibleItemCount >= totalItemCount;  

	                    // Requiring a non-idle scroll state keeps onScroll calls made during
	                    // layout from starting a load.
	                    if (isAtEnd && (mCurrentScrollState != SCROLL_STATE_IDLE) && !mIsLoadingMore && !isFail) {
	                        mIsLoadingMore = true;
	                        footerView.setVisibility(View.VISIBLE);
	        				mLlyLoadMoreBar.setVisibility(View.VISIBLE);
	        				mLlyLoadMoreNull.setVisibility(View.GONE); 
	        				new initTask(BranchGetActivity.this, R.string.loading, R.string.load_fail, false).execute();
	                    }
	                    if(!isAtEnd){
	                    	isFail = false;
	                    }
	            	}
	            }
		 
	     });  
		 
		 
		 
	}
	

	private class initTask extends LoadingDialog<Void,BranchsResult> {

		public initTask(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public BranchsResult doInBackground(Void... params) {
			BranchsResult ret = null;
			
			if (server == null) {
				server = new Get2ApiImpl();
			}
			
			try {
				// The expression is evaluated left to right as an int sum and then a string, so
				// start 0 sends "1", not "01".
				ret = server.branchGet(bankCode, cityCode,provinceCode, keyword,start + 1 + "","20");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(BranchsResult ret) {
			// Cleared before checking the result, so a failed request can still be retried by a
			// later scroll.
			mIsLoadingMore = false;
			if (ret != null && ret.code != -1) {
				if(ret.isSuccess()){
					if(ret.getBranchs() != null){
						// Rows are appended, never replaced, so dataList holds every page loaded
						// so far.
						for(int i=0;i<ret.getBranchs().size();i++){
							dataList.add(ret.getBranchs().get(i));
						}
						adapAdatper.setList(dataList);
						
						total = ret.getItems();
						// start advances only when a branch list arrives, so a failed page is
						// requested again with the same number.
						start ++;
					}
				}else if(ret.code == 29){
					Bundle bundle = new Bundle();
					// Code 29 opens screen 5 for request 2336. onActivityResult repeats this load
					// when that screen answers 2320.
					UiCommon.INSTANCE.showActivityForResult(5, bundle, 2336);
				} else {
				    UiCommon.INSTANCE.showTip(ret.msg);
			    }
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
			// isFail is recomputed after every response. A success with a null branch list leaves
			// it false while start stays unchanged.
			isFail = (ret == null || ret.code == -1 || !ret.isSuccess());
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}
		
		@Override
        public void onCancelled() {
            // Cancellation only swaps the footer's loading bar for its idle row.
            mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request repeats for the same start page, because a failed response never advanced
		// start.
		if (requestCode == 2336 && resultCode == 2320) {
			new initTask(BranchGetActivity.this, R.string.loading, R.string.load_fail, true).execute();
		}
	}
}
