/*
 * Hosts the main screen: a pager of four fragments under an icon tab bar, which reloads the user's
 * account state whenever a tab other than the first is selected. initFragments fixes tab order,
 * and FragmentAdapter hands each fragment's title and icon to the indicator. UserInfoAsyncTask
 * posts the member id to the gateway and, by result code and bank card state, saves the user's
 * state, opens login, or shows a blocking dialog leading back to the first tab or to card binding.
 * Matching activity results are forwarded to every fragment.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Home.BaseFragment;
import com.brineren.R;
import com.brineren.TABFourActivity;
import com.brineren.TABoneActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.NoScrollViewPager;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.githang.viewpagerindicator.IconPagerAdapter;
import com.githang.viewpagerindicator.IconTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class Home2Activity extends ExActivity{
	private Intent intent;
	/**
	 * BindView injects this bar; the scroll listener and the bank state branch both set its
	 * background.
	 */
	@BindView(id = R.id.topbar)
	private LinearLayout topbar;
	private IconTabPageIndicator mIndicator;
	private NoScrollViewPager mViewPager;
	private UserInfo userInfo;
	private SweetAlertDialog pDialog;
	
	/**
	 * setContentView must run before initViews, because the views are looked up in the inflated
	 * layout; the intent made here is reused by the login redirect.
	 */
	public void setRootView() {
		super.setRootView();	
		setContentView(R.layout.test_home);	
		initViews();
		setWindows();
		intent = new Intent();
	}
	
	private void initViews() {
		mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		List<BaseFragment> fragments = initFragments();
		FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);		
		// ViewPager raises a limit below 1 to its default of 1, so the neighbouring page is still
		// created.
		mViewPager.setOffscreenPageLimit(0);
		// Page events come through the listener set on the indicator below, not one set on the
		// pager directly.
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnTabReselectedListener(new IconTabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
			}
		});
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Each listed position applies the same color, so the bar looks the same throughout
			// any scroll.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				//滑动过程中调用
				if(position==0){
				    topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
				}
				if(position==1){
					topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
				}
				if(position==2){
					topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
				}
				if(position==3){
					topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
				}
				if(position==4){
				    topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
				}
				
			}
			// Positions 1 to 3 are the three tabs after the first, so selecting any of them
			// reloads user info; selecting the first does not.
			@Override
			public void onPageSelected(int position) {
				//页面选中了以后调用
				if(position>=1&&position<=3){
					getUserinfo();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				//滑动状态改变时调用
			}
		});

	}

	// The older tabs open screens through UiCommon from this activity, so their results come here
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Support FragmentActivity keeps a fragment's index in the upper 16 bits of requests it
		// starts; zero there means the request was not routed to one fragment, so every attached
		// fragment is offered the result.
		if ((requestCode >> 16) == 0) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	/**
	 * 数据
	 */
	private List<BaseFragment> initFragments() {
		// List order is tab order: index 0 is the tab the dialogs return to through
		// setCurrentItem(0), and index 3 is the transaction tab.
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		TABoneActivity userFragment = new TABoneActivity();
		userFragment.setTitle("首页");
		userFragment.setIconId(R.drawable.tab_user_selector);
		fragments.add(userFragment);
		FragmentPage2 noteFragment = new FragmentPage2();
		noteFragment.setTitle("账户信息");
		noteFragment.setIconId(R.drawable.tab_record_selector);
		fragments.add(noteFragment);
		TABFourActivity recordFragment = new TABFourActivity();
		recordFragment.setTitle("卡管理");
		recordFragment.setIconId(R.drawable.tab_card_selector);
		fragments.add(recordFragment);
		FragmentPage5 orderFragment = new FragmentPage5();
		orderFragment.setTitle("交易记录");
		orderFragment.setIconId(R.drawable.tab_order_selector);
        fragments.add(orderFragment);
		return fragments;
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserinfo(){
		new UserInfoAsyncTask(aty,false).execute();
	}
	
	private class UserInfoAsyncTask extends OkHttpLoading<Void, String> { 
		
		public UserInfoAsyncTask(Context context, boolean isDialogActivity) {
			super(context, isDialogActivity);
		}
		@Override
		public String doInBackground(Void... params) {
			// Stays null if building or sending the request throws, and that null is what
			// doStuffWithResult receives.
			String res = null;
			try {
				HttpApi server = new HttpApiImpl();
				DataHelper data = new DataHelperImpl();
				// The member id comes from the stored user, and the first character of the
				// parameter string is dropped before posting.
				res = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",server.GetUserInfo(data.getUser(aty).getMemberId()+"").getUrlParams().toString().substring(1));
							
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}   

		@Override
		public void doStuffWithResult(String t) throws JSONException {
			try {
				DataHelper data = new DataHelperImpl();		
				// A null or unparsable reply throws here and ends in the catch blocks below, so
				// only a trace is printed and no dialog appears.
				JSONObject json = new JSONObject(t);
				userInfo = JSONFunctions.GetUserInfo(json,"yumei.user.oauth.get");			
					// A null result or code -1 counts as a connection failure; 0 is success, 29
					// opens login, and any other code shows the server's msg.
					if(userInfo != null&&userInfo.code!=-1){
						if (userInfo.code == 0) {	
							// Only the state field is copied from the reply before the user is
							// saved back.
							User user = data.getUser(aty);
							user.setState(userInfo.getState());
							data.saveUser(aty, user);	
							// Bank state "4" only sets the bar color; "3", "2" and "1" each show a
							// dialog, and any other value shows nothing.
							if(!userInfo.getBank_state().equals("4")){
								if(userInfo.getBank_state().equals("3")){
									pDialog = new SweetAlertDialog(aty,SweetAlertDialog.WARNING_TYPE);
									pDialog.setTitleText("温馨提示");
									pDialog.setContentText("您的银行卡未通过审核");
									pDialog.setConfirmText("重新绑定");
									// Confirm opens card binding with the name and uid from this
									// reply; the cancel button returns to tab 0.
									pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											Bundle bundle =new Bundle();
											LogUtils.e("user_name="+userInfo.getName());
											bundle.putString("user_name", userInfo.getName());
											bundle.putString("uid", userInfo.getUid());
											showActivity(aty, MyPayMentCardActivity.class, bundle);
											pDialog.dismiss();
										}
									});
									pDialog.setCancelText("返回首页");
									pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											mIndicator.setCurrentItem(0);
									        pDialog.dismiss();
										}
									});
	                                // With cancel disabled, the dialog closes only through one of
	                                // its buttons.
	                                pDialog.setCancelable(false);
									pDialog.show();
								}
								if(userInfo.getBank_state().equals("2")){
									pDialog = new SweetAlertDialog(aty,SweetAlertDialog.WARNING_TYPE);
									pDialog.setTitleText("温馨提示");
									pDialog.setContentText("您的银行卡正在审核中，请等待审核结果");
									pDialog.setConfirmText("好的");
									pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											// The pending state offers a single button, which
											// returns to tab 0.
											mIndicator.setCurrentItem(0);
									        pDialog.dismiss();
										}
									});
	                                pDialog.setCancelable(false);
									pDialog.show();
								}
								if(userInfo.getBank_state().equals("1")){
									pDialog = new SweetAlertDialog(aty,SweetAlertDialog.WARNING_TYPE);
									pDialog.setTitleText("温馨提示");
									pDialog.setContentText("您还未绑定结算卡");
									pDialog.setConfirmText("立即绑定");
									pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											Bundle bundle =new Bundle();
											LogUtils.e("user_name="+userInfo.getName());
											bundle.putString("user_name", userInfo.getName());
											bundle.putString("uid",userInfo.getUid());
											showActivity(aty, MyPayMentCardActivity.class, bundle);
											pDialog.dismiss();
										}
									});
									pDialog.setCancelText("返回首页");
									pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											mIndicator.setCurrentItem(0);
									        pDialog.dismiss();
										}
									});
	                                pDialog.setCancelable(false);
									pDialog.show();
								}
							}
							else{
								topbar.setBackgroundColor(getResources().getColor(R.color.anblack));
							}
							
						}								
						else if (userInfo.code == 29) {
							intent.setClass(aty.getApplicationContext(),LoginUserActivity.class);
							startActivity(intent);						
						}							
						else{
							pDialog = new SweetAlertDialog(aty,SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("查询失败");
							pDialog.setContentText(userInfo.msg);
							pDialog.setConfirmText("知道了");
                            pDialog.setCancelable(false);
							pDialog.show();
						}					
					}
					else{
						pDialog = new SweetAlertDialog(aty,SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("服务器连接异常");
						pDialog.setContentText("与服务器连接失败，请检查您的网络");
						pDialog.setConfirmText("好的");
                        pDialog.setCancelable(false);
						pDialog.show();
					}			
			}
			catch (JSONException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Keeps the fragment instances it is given, so titles and icons follow list order and each
	 * position always maps to the same object.
	 */
	class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		private List<BaseFragment> mFragments;


		public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fm) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when its manager holds no fragment for the
			// position yet.
			return mFragments.get(index);
		}

		@Override
		public int getIconResId(int index) {
			BaseFragment base = mFragments.get(index);
			return base.getIconId();
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragments.get(position).getTitle();
		}
	}

	

}
