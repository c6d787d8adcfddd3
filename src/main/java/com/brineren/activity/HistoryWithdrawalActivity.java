/*
 * Shows a paged list of real-time withdrawal records for a date range passed in the launching
 * intent. onCreate reads gmt_start and gmt_end, wires the list and its load-more footer, then
 * starts an initTask that asks for page start+1 with 20 items. Each successful result appends to
 * dataList, stores the server's item count in total and advances start. Scrolling to the bottom
 * while dataList is shorter than total starts the next task, gated by mIsLoadingMore and isFail. A
 * code 29 reply opens another screen with request 2336, and a matching 2320 result runs a fresh
 * fetch.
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
import com.brineren.adapter.WithdrawalAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.WithdrawItem;
import com.brineren.beans.WithdrawResult;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 实时到账提款纪录
 *
 */
public class HistoryWithdrawalActivity extends ExActivity {
    private ImageView btnLeft;//返回按钮
    private Get2Api server;//接口请求服务
    private ArrayList<WithdrawItem> dataList;
    private WithdrawalAdapter mAdapter;
    private ListView myList;
    /**
     * Item count reported by the server; paging continues only while dataList.size() is below it,
     * so the initial 0 blocks scroll loading until the first reply arrives.
     */
    private int total = 0;
    /**
     * Pages loaded so far; requests ask for page start+1, so the first call asks for "1" and start
     * becomes 1 only after a successful reply with a list.
     */
    private int start = 0;
    private String gmt_start;
    private String gmt_end;

    /**
     * 加载更多
     */
    private View footerView;
    private boolean mIsLoadingMore;//加载更多
    private LinearLayout mLlyLoadMoreBar;
    private LinearLayout mLlyLoadMoreNull;
    /**
     * Last scroll state seen; onScroll also fires on layout changes, so loading is triggered only
     * while the user is actually scrolling.
     */
    private int mCurrentScrollState;
    /**
     * Set after every finished or cancelled task, even a successful one, and cleared only when the
     * list leaves the bottom, so each further page needs the user to scroll off the bottom and
     * back.
     */
    private boolean isFail = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historywithdrawal);
		addBtnEvent();
		
        Intent intent = getIntent();  
        Bundle bundle = intent.getExtras();  
        if (bundle != null) { 
        	gmt_start = bundle.getString("gmt_start");
        	gmt_end = bundle.getString("gmt_end");
        }
		new initTask(this, R.string.loading, R.string.load_fail,true).execute();
	}

	private void addBtnEvent() {
        ((TextView) findViewById(R.id.tv_title)).setText("实时到账提款记录");
		btnLeft = (ImageView) findViewById(R.id.img_back);
		
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            	
            }
        });
        
		myList = (ListView) findViewById(R.id.myList);

        /*添加加载更多按钮*/
        footerView = LayoutInflater.from(this).inflate(
                R.layout.load_more_footer, null);
        // Hidden until the first load-more starts; added before setAdapter so it sits after the
        // last record.
        footerView.setVisibility(View.GONE);
        myList.setFooterDividersEnabled(false);
        myList.addFooterView(footerView);
        mLlyLoadMoreBar = (LinearLayout) footerView.findViewById(R.id.llyLoadMoreBar);
        mLlyLoadMoreNull = (LinearLayout) footerView.findViewById(R.id.llyLoadMoreNull);
        
        dataList = new ArrayList<WithdrawItem>();
        mAdapter = new WithdrawalAdapter(this);
        mAdapter.setListView(myList);
        mAdapter.setList(dataList);
        myList.setAdapter(mAdapter);
        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mCurrentScrollState = scrollState;
            }
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: total 45 with 20 or 40 rows loaded allows another page; at 45 rows
                // scrolling never requests more.
                if (dataList.size() < total) {
                	// 滚到最底部
                	boolean isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                	// mIsLoadingMore stops a second task while one runs; it is cleared in
                	// doStuffWithResult or onCancelled.
                	if (isBottom && mCurrentScrollState != SCROLL_STATE_IDLE && !mIsLoadingMore && !isFail) {
                		mIsLoadingMore = true;
                		footerView.setVisibility(View.VISIBLE);
                		mLlyLoadMoreBar.setVisibility(View.VISIBLE);
                		mLlyLoadMoreNull.setVisibility(View.GONE);
                		new initTask(HistoryWithdrawalActivity.this, R.string.loading, R.string.load_fail,false).execute();
                	}
                	if (isBottom == false) isFail = false;
                }
            }
        });
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳过列表底部的加载更多视图
				if (position < dataList.size() && dataList.get(position).getStatus() == 6) {
					Bundle aBundle = new Bundle(); 
					aBundle.putString("order_no", dataList.get(position).getOrder_no());
					UiCommon.INSTANCE.showActivity(86, aBundle);
				}
			}
        });
        
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when a code 29 reply opens screen 5; rows already in
        // dataList are kept and the next page is appended.
        if (requestCode == 2336 && resultCode == 2320) {
    		new initTask(HistoryWithdrawalActivity.this, R.string.loading, R.string.load_fail,true).execute();
        	
        }
    }

	private class initTask extends LoadingDialog<Void, WithdrawResult> {

		public initTask(Activity activity, int loadingMsg, int failMsg,boolean Enddismiss) {
			super(activity, loadingMsg, failMsg, Enddismiss);
		}

		@Override
		public WithdrawResult doInBackground(Void... params) {
			WithdrawResult ret = null;
			if (server == null)
				server = new Get2ApiImpl();
			try {
				// Page size is fixed at "20", so with start = 2 the request is for page "3"; on a
				// JSON or WSError failure ret stays null and the handler shows the load-fail tip.
				ret = server.withdrawt0querypaging("", gmt_end,gmt_start, (start+1)+"", "20", "");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(WithdrawResult ret) {
			mIsLoadingMore = false;
			// A null result or code -1 both count as a load failure.
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					if (ret.getList() != null) {
						for (int i = 0; i < ret.getList().size(); i++) {
							dataList.add(ret.getList().get(i));
						}
						// Rows are appended rather than replaced, so each reply extends the list
						// in order.
						mAdapter.setList(dataList);
	                    total = ret.getItems();
						start++;
					}
				} else if (ret.code == 29) {
                    UiCommon.INSTANCE.showActivityForResult(5,new Bundle(),2336);
				}else{
					UiCommon.INSTANCE.showTip(ret.msg);
				}

			}  else {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			}
			// The footer switches from the spinner bar to the no-more view after every reply,
			// whatever its outcome.
			isFail = true;
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onCancelled() {
			mIsLoadingMore = false;
			isFail = true;
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}
		
		
	}
}
