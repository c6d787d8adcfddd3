/*
 * Lists trade records for the date range passed in the intent extras gmt_start and gmt_end,
 * loading them in pages of 20 as the user scrolls. initTask posts a paging query for page start+1;
 * on success it appends the rows to dataList, stores the server's item total and advances start.
 * The scroll listener starts another initTask only when fewer rows are loaded than total, the list
 * is at its end while scrolling, no load is running and isFail is clear. The listener and the task
 * callbacks share mIsLoadingMore, isFail, start and total.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.adapter.JiaoYiChaXunAdapter;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JIAOYI;
import com.brineren.beans.JIAOYIrow;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class JiaoYiChaXunActivity extends ExActivity {

	private ListView myList;
	/**
	 * Item count reported by the server; it stays 0 until the first page arrives, so the listener
	 * cannot start a second load before then.
	 */
	private int total = 0;
	private View footerView;

	private String gmt_start;
	private String gmt_end;
	private LinearLayout mLlyLoadMoreBar, mLlyLoadMoreNull;
	private boolean mIsLoadingMore;
	/**
	 * Set after every finished request, including successful ones, so the next page loads only
	 * after the user scrolls away from the end (which clears it) and back again.
	 */
	private boolean isFail = false;// 用来标记是否请求失败
	/**
	 * Zero-based page counter; the request sends start+1, so the first call asks for page 1 and
	 * each success moves on by one.
	 */
	private int start = 0;//用来表示当前位置

	private ArrayList<JIAOYIrow> dataList;
	private JiaoYiChaXunAdapter mAdapter;
	private int mCurrentScrollState;// 当前滚动状态

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_jiao_yi_cha_xun);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("交易查询");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			gmt_start = bundle.getString("gmt_start");
			gmt_end = bundle.getString("gmt_end");

		}
		// 初始化数据
		addBtnEvent();
		new initTask(aty).execute();
	}

	private void addBtnEvent() {
		myList = (ListView) findViewById(R.id.myList);

		myList.setDivider(null);
		{
			// The footer stays hidden until the first load-more, then stays visible and shows
			// either the loading bar or the end view.
			footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
			footerView.setVisibility(View.GONE);
			myList.setFooterDividersEnabled(false);
			myList.addFooterView(footerView);
		}
        mLlyLoadMoreBar = (LinearLayout) findViewById(R.id.llyLoadMoreBar);
        mLlyLoadMoreNull = (LinearLayout) findViewById(R.id.llyLoadMoreNull);
        dataList = new ArrayList<JIAOYIrow>();
		mAdapter = new JiaoYiChaXunAdapter(this);
		mAdapter.setListView(myList);
		mAdapter.setList(dataList);
		myList.setAdapter(mAdapter);
        
        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
        	
        	@SuppressWarnings("deprecation")
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		// 保存当前滚动状态
        		mCurrentScrollState = scrollState;
        		
        	}
        	@SuppressWarnings("deprecation")
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,
        			int visibleItemCount, int totalItemCount) {
        		// 是否已滚动到列表末尾
        		boolean loadFinish = firstVisibleItem + visibleItemCount >= totalItemCount;
        		if (dataList.size() < total) {
        			// 满足条件拉取下一批数据
        			if (loadFinish && mCurrentScrollState != SCROLL_STATE_IDLE
        					&& !mIsLoadingMore && !isFail) {
        				mIsLoadingMore = true;
        				
        				footerView.setVisibility(View.VISIBLE);
        				mLlyLoadMoreBar.setVisibility(View.VISIBLE);
        				mLlyLoadMoreNull.setVisibility(View.GONE);
        				
        				new initTask(aty).execute();
        			}
        			// Scrolling back up from the end re-arms loading after a finished request.
        			if (!loadFinish) {
        				isFail = false;
        			}
        		}
        	}
        });
        
	}
    
    /**
     * 查询数据
     */
    private class initTask extends
    		OkHttpLoading<Void, JIAOYI> {

        public initTask(Context context) {
    		super(context);
    	}

		@Override
		public JIAOYI doInBackground(Void... params) {
			JIAOYI res = null;
			try {
				HttpApi api = new HttpApiImpl();
				String url = "http://gateway.example:9008/opengw/router/rest.htm?";
				HttpParams ps = api.QueryPage(gmt_start, gmt_end, ""+(start+1), "20");
				// Drops the first character of the built query string and posts the rest as the
				// request body.
				String str = ps.getUrlParams().toString().substring(1);
				String result = OkUtils.doPost(url, str);
				JSONObject obj = new JSONObject(result);
				res = JSONFunctions.querypaging(obj, "yumei.trade.order.querypaging");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when any step throws, including network or JSON parsing errors.
			return res;
		}

		@Override
		public void doStuffWithResult(JIAOYI ret) throws JSONException {
			// Cleared before the result is checked, so a failed request also allows a later retry.
			mIsLoadingMore = false;
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					if (ret!= null && ret.getList() != null) {
						for (int i = 0; i < ret.getList().size(); i++) {
							dataList.add(ret.getList().get(i));
						}
						mAdapter.setList(dataList);
						// Each response replaces total, so the load condition follows the server's
						// latest count.
						total = ret.getItems();
						start += 1;
					}
				} else if (ret.code == 29) {
					skipActivity(aty, LoginUserActivity.class);
				} else if (ret.msg.equals("安全验证不通过")) {
					try {
						Bundle bundle = new Bundle();
						DataHelper dataHelper = new DataHelperImpl();
						User user = dataHelper.getUser(aty);
						bundle.putString("user_id", user.getMemberId() + "");
						skipActivity(aty, Selector_Dev_Activity.class, bundle);
						aty.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast(ret.msg);
				}
			} else {
				showToast("获取数据失败");
			}
			
			isFail = true;
			
			// After every request the loading bar is hidden and the end view is shown in the
			// footer.
			mLlyLoadMoreBar.setVisibility(View.GONE);
			mLlyLoadMoreNull.setVisibility(View.VISIBLE);
		}

		/**
		 * Adds nothing to the superclass handling of a null result.
		 */
		@Override
		public void doNullResult(SweetAlertDialog pDialog) {
			super.doNullResult(pDialog);
		}
    }

}
