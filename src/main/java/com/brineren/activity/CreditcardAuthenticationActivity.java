/*
 * Shows the member's credit cards in a list and lets the user open one card or start adding a new
 * one. onCreate binds the views and attaches the adapter with its click and scroll listeners. It
 * then runs GetCreditcard, which queries cards by member id and hands the returned list to the
 * adapter. Tapping a row opens screen 92 with the chosen CreditCard under "xyk", and the add
 * button opens screen 91. A code-29 response opens screen 5 with request 2336, and a 2320 result
 * from it reloads the list.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.CreditcardsAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.CreditCard;
import com.brineren.beans.CreditCardResult;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**信用卡认证主页
 */
public class CreditcardAuthenticationActivity extends ExActivity implements View.OnClickListener{

	private ImageView img_back;
	private TextView tv_title;
	private TextView lin_addcard;
	private BankCardInfo bcInfo;
	private  Get2Api server;
	private TextView tv_name;
	
	private ListView listview;
	private CreditcardsAdapter adapter;
	 
	private FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcardaut);
		setupView();
		initdata();
		new GetCreditcard(this,R.string.loading,R.string.load_fail).execute();
	}
	
	private void setupView(){
		
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.credit_rz));
		
		lin_addcard=(TextView)findViewById(R.id.lin_addcard);		
		lin_addcard.setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.listview);
		
		tv_name=(TextView)findViewById(R.id.tv_name);
		
	}
	
	private void initdata() {
	
		adapter = new CreditcardsAdapter(this);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list last given to the adapter through setList.
				CreditCard creditCard=(CreditCard) adapter.getItem(position);
				Bundle aBundle=new Bundle();
				aBundle.putSerializable("xyk", creditCard);
				UiCommon.INSTANCE.showActivity(92, aBundle);
			}
		});

		// 这里的主要目的判断listView是在顶部还是底部，通过判断firstVisitItem是否为第一行，visibleItemCount是否为布局文件中的所有item数量，
		// totalItemCount是否为adapter加载的所有list数量，如果满足firstVisitItem+visibleItemCount
		// = totalItemCount说明滑动到底部了，否则是在中间
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Only logs the scroll position. For example, firstVisibleItem 3 with 7 visible of 10
			// total gives 3 + 7 = 10 and logs the bottom message. An empty list gives 0 + 0 = 0,
			// so both messages are logged.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑到顶部
				if (firstVisibleItem == 0) {
					Log.e("log", "滑到顶部");
				}
				// 滑到底部
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					Log.e("log", "滑到底部");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			this.finish();
			break;
		case R.id.lin_addcard:
			UiCommon.INSTANCE.showActivity(91, null);
			
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list only when screen 5, opened for a code-29 response, returns 2320.
		if(requestCode==2336){
			if(resultCode==2320){
				new GetCreditcard(this,R.string.loading,R.string.load_fail).execute();
			}
		}
	}
	
	
	private class GetCreditcard extends LoadingDialog<String, CreditCardResult>{

		public GetCreditcard(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public CreditCardResult doInBackground(String... arg0) {
			CreditCardResult obj=null;
			if(server==null){
				server = new Get2ApiImpl();
			}
			try {
				// Only the member id, as a string, selects which cards are returned.
				obj=server.creditcardt0v2querypaging(""+UiCommon.INSTANCE.getiUser().getMemberId());
			} catch (JSONException e) {
				
				e.printStackTrace();
			} catch (WSError e) {
				
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public void doStuffWithResult(CreditCardResult result) {
			// A null result or code -1 shows the generic load failure. A successful result
			// replaces the adapter's list. Code 29 opens screen 5 for a result, and any other code
			// shows the server message.
			if(result != null && result.getCode() != -1){
				if(result.isSuccess()){
				
					if(result.getCreditlist().size()>0){
						for(int i=0;i<result.getCreditlist().size();i++){
							((CreditCard) result.getCreditlist().get(i)).getStatus();
						}
					}
					
					// Passes the server's list as-is, so an empty list leaves the ListView empty.
					adapter.setList(result.getCreditlist());
				}else{
					if(result.getCode()==29){
						UiCommon.INSTANCE.showActivityForResult(5, new Bundle(),2336);
					}else{
						UiCommon.INSTANCE.showTip(result.msg);
					}
				}		
			}else{
				UiCommon.INSTANCE.showTip(getResources().getString(R.string.load_fail), "");
			}
		}
	}

	

	
	
}
