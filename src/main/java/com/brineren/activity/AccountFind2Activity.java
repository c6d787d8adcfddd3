/*
 * Shows a paged list of account rows for the date range passed in the gmt_start and gmt_end
 * extras, fetching pages of 20 on a background task and appending them as the user scrolls to the
 * end of the list. onCreate reads the range, wires the views and starts the first load with a
 * dialog. initTask asks for page start+1; its result handler appends rows, stores the server's
 * total and advances start. The scroll listener starts the next page while fewer rows than total
 * are held, gated by the mIsLoadingMore and isFail flags that the task resets when it finishes.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.AccountFind2Adapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Account;
import com.brineren.beans.AccountRow;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class AccountFind2Activity extends ExActivity {
	private ImageView btnLeft;
	private Get2Api server ;
	private ListView myList;
	private LinearLayout mLlyLoadMoreBar,mLlyLoadMoreNull;
	private View footerView;
	
	private String gmt_start;
	private String gmt_end;
	private AccountFind2Adapter mAdapter;
	private ArrayList<AccountRow> dataList;
	/**
	 * Item count reported by the server; while it is 0 the scroll listener never loads more.
	 */
	private int total = 0;
	/**
	 * Pages loaded so far; a request sends start+1, so the first request asks for page 1.
	 */
	private int start = 0;
	private int mCurrentScrollState;
	private boolean mIsLoadingMore;
	/**
	 * Set after each finished or cancelled load and cleared only when the list end leaves view, so
	 * the next page waits until the user scrolls back to the end.
	 */
	private boolean isFail=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.account_find2);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				gmt_start = bundle.getString("gmt_start");
				gmt_end = bundle.getString("gmt_end");
			}
		    addBtnEvent();
		    // The first load passes true to the dialog base class; scroll-triggered loads pass
		    // false and use the footer bar instead.
		    new initTask(this, R.string.loading, R.string.load_fail,true).execute();
	}
	
	private void addBtnEvent() {
		((TextView) findViewById(R.id.tv_title)).setText("账户帐务明细");
		btnLeft = (ImageView)findViewById(R.id.img_back);
		btnLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		myList = (ListView)findViewById(R.id.myList);
		myList.setDivider(null);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.load_more_footer, null);
		// The footer stays hidden until a scroll load shows it.
		footerView.setVisibility(View.GONE);
		myList.setFooterDividersEnabled(false);
        myList.addFooterView(footerView);
		mLlyLoadMoreBar = (LinearLayout) footerView.findViewById(R.id.llyLoadMoreBar);
		mLlyLoadMoreNull = (LinearLayout) footerView.findViewById(R.id.llyLoadMoreNull);
		dataList = new ArrayList<AccountRow>();
		mAdapter = new AccountFind2Adapter(this);
		mAdapter.setListView(myList);
		mAdapter.setList(dataList);
		myList.setAdapter(mAdapter);
		
		mAdapter = new AccountFind2Adapter(this);
		mAdapter.setListView(myList);
		myList.setAdapter(mAdapter);
		
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mCurrentScrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(dataList.size()<total){
					// totalItemCount includes the footer, e.g. first 10 + visible 10 >= 20 means
					// the last row is in view.
					boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
					// Requiring a non-idle scroll state keeps layout passes that fire onScroll
					// from starting a load.
					if (loadMore && mCurrentScrollState != SCROLL_STATE_IDLE && !mIsLoadingMore && !isFail)
	                {
	                    mIsLoadingMore = true;
	                    footerView.setVisibility(View.VISIBLE);
	                    mLlyLoadMoreBar.setVisibility(View.VISIBLE);
	                    mLlyLoadMoreNull.setVisibility(View.GONE);
	                    
	                    new initTask(AccountFind2Activity.this, R.string.loading, R.string.load_fail,false).execute();
	                }
					if(!loadMore){
						isFail=false;
					}
				}
				
			}
		});
	}
	
	
	
	

	private class initTask extends
			LoadingDialog<Void, Account> {

		public initTask(Activity activity, int loadingMsg, int failMsg,boolean Enddismiss) {
			super(activity, loadingMsg, failMsg,Enddismiss);
		}

		@Override
		public Account doInBackground(
				Void... params) {
			Account ret = null;
			// The API client is built on the first run and reused by later tasks.
			if(server==null){
				server = new Get2ApiImpl();
			}
			try {
				// Exceptions below leave ret null, which the result handler reports as a load
				// failure.
				ret = server.accountreport(UiCommon.INSTANCE.getiUser().getMemberId()+"",
						gmt_start,gmt_end,(start+1)+"","20");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}


		@Override
		public void doStuffWithResult(
				Account ret) {
			// A null result and code -1 both fall to the generic failure tip.
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					if(ret.getList()!=null){
						for(int i = 0;i<ret.getList().size();i++){
							dataList.add(ret.getList().get(i));
						}
						mAdapter.setList(dataList);
						total = ret.getItems();
						// start advances only when a list arrives, so a failed page is asked for
						// again with the same number.
						start++;
					}
				} else if(ret.code == 29){
					// session expired: open login, reload on return
					UiCommon.INSTANCE.showActivityForResult(
							5, new Bundle(),
							2336);
				}
				else {
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
			// These resets run for every outcome, letting the scroll listener gate the next
			// request.
			mIsLoadingMore=false;
			isFail=true;
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancelled() {
			mIsLoadingMore=false;
			isFail=true;
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the login screen returns 2320, page start+1 is requested again with the dialog.
		if(requestCode == 2336 && resultCode==2320){
			new initTask(this, R.string.loading, R.string.load_fail, true).execute();
		}
	}


}
