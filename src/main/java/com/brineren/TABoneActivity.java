/*
 * Builds the home tab: an ad pager that turns itself, a fixed grid of shortcut buttons, a pager of
 * module cells picked from AnalogData and the local database, a chat button, and notice dialogs.
 * onCreateView inflates the layout, then calls setupView, addMessageHandler and getHead_Page in
 * that order. The pagers and a background autoplay thread post to iHandler, which updates the dot
 * strips and the ad page on the main thread. Most taps first check that the current UiCommon user
 * has both a terminal id and a terminal MAC, and open code 96 through UiCommon.showActivity when
 * either is missing. onResume fetches notices until one reply succeeds and refreshes the user
 * name, and onActivityResult rebuilds the module pager when request and result are both 0x1001.
 */
package com.brineren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.Home.BaseFragment;
import com.brineren.adapter.GuideFirstHeadPageAdapter;
import com.brineren.adapter.HomeColumnPageAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.Advresult;
import com.brineren.beans.Module;
import com.brineren.beans.Notice;
import com.brineren.beans.NoticesResult;
import com.brineren.db.AnalogData;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.MyGridAdapter;
import com.brineren.utils.MyGridView;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as the click listener for every module cell built in initColumnViewPager, switching on the
 * cell's view id, which is set to the module id.
 */
public class TABoneActivity extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set in onAttach; every view, dialog and the database helper is built on it, so onAttach must
	 * run before onCreateView.
	 */
	private Activity act;
	private View view;
	/**
	 * Created in onCreateView before setupView, because initDateModules reads the saved modules
	 * through it.
	 */
	private DatabaseImpl db;
	/*********关于栏目************/
	private ViewPager viewPager_column;
	/**
	 * Filled by initDateModules in AnalogData order; initColumnViewPager reads it by index to
	 * place cells four to a row.
	 */
	private ArrayList<Module> columns;//栏目数据
	/**
	 * One LinearLayout per pager page; its size is also the number of dots the MSG_BOTTOM_POS
	 * handler walks in llbps.
	 */
	private List<View> contentGridViews;//已添加的栏目
	private int page;
	/**
	 * Dot strip for the module pager, filled by changeLayerPos and updated by the MSG_BOTTOM_POS
	 * handler.
	 */
	private LinearLayout llbps;
	private GuideFirstHeadPageAdapter hotAdapter;
	/**
	 * Dot strip for the ad pager; the MSG_REFERSH handler finds its dots by their "ivPos" tags.
	 */
	private LinearLayout llPos;
	/*********************************/
	/************栏目按钮***********/
	private MyGridView gridview;
	/*******************************/
	/********头部图片************/
	private ViewPager head_gallery;
	/**
	 * Ad pages; half its size is the dot count, so the six default pages get three dots.
	 */
	private ArrayList<View> viewNews;
	/**
	 * Replaced in initColumnViewPager by rows that fit times four, so the 6 holds only until then.
	 */
	private int PAGESIZE = 6; // 默认单页元素个数
	private static final int MSG_BOTTOM_POS = 4677;
	private static final int MSG_REFERSH = 4656;
	private static final int MSG_IMG_POS = 0x1230;
	public static final int MSG_COLSE_SIDEBAR = 4658;
	public static final int MSG_REFERSH_USER = 4657;
	/**
	 * Three drawables, each listed twice; getHead_Page draws dots for half the list, so the dots
	 * count 3.
	 */
	private int[] head_Id = {R.drawable.img_ad1, R.drawable.img_ad2, R.drawable.img_ad3, R.drawable.img_ad1,
			R.drawable.img_ad2, R.drawable.img_ad3};
	/**
	 * Ad pager height: 87% of the screen width, also subtracted from the screen height when
	 * counting module rows. For a 1080 px wide screen, 1080 * 0.87 = 939.6, truncated to 939.
	 */
	private int wp = (int) (UiCommon.widthPixels * 0.87);
	private static final int MSG_IMG_PLAY = 0x1231;
	/**
	 * Index of the next ad page autoplay shows; the MSG_IMG_PLAY handler uses it and then
	 * increments it, and page selection and touch release set it to the current item.
	 */
	private int position = 0;
	/**
	 * Created in addMessageHandler; the autoplay thread and both pager listeners post to it, so it
	 * must exist before getHead_Page starts the thread.
	 */
	public Handler iHandler;
	/**
	 * Written by the touch listener on the main thread and read by the autoplay thread; volatile
	 * makes a press visible to the loop without locking.
	 */
	private volatile boolean isContinue = true;
	/*******************************/
	private ImageView ivHead;
	private TextView tvName;
	private Get2Api server;
	
	private ImageView meiqia;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
	}
	
	/**
	 * Order matters: setupView builds the module pager whose listener posts to iHandler,
	 * addMessageHandler creates iHandler, and only then does getHead_Page start the autoplay
	 * thread. isHead is set back to true each time the view is created.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home2, container, false);
		db = new DatabaseImpl(act);
		meiqia=(ImageView) view.findViewById(R.id.meiqia);
		isHead=true;
		setupView();
		addMessageHandler();
		getHead_Page(null);
		// Push is enabled again every time the view is created, not once per app run.
		PushAgent mPushAgent = PushAgent.getInstance(act);
		mPushAgent.enable();
		// The user is read from UiCommon at click time, so the chat profile matches whoever is
		// signed in when tapped; phone and member id are joined with "" to turn them into map
		// strings.
		meiqia.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
			                  //初始化聊天参数，设置会话界面中需要显示的用户资料
			                   MCOnlineConfig onlineConfig = new MCOnlineConfig();
			                  MCUserConfig mcUserConfig = new MCUserConfig();
			                  Map<String, String> userInfo = new HashMap<String, String>();
			                  userInfo.put("realName", UiCommon.INSTANCE.getiUser().getName()); 
			                  userInfo.put("tel", UiCommon.INSTANCE.getiUser().getPhone()+""); //可以添加访客的 电话到资料信息中
			                   Map<String,String>  userInfoExtra = new HashMap<String, String>();
			                  userInfoExtra.put("用户手机号", UiCommon.INSTANCE.getiUser().getMemberId()+"");
			                   userInfoExtra.put("渠道", "示例支付-安卓商户版");
			                 userInfoExtra.put("姓名", UiCommon.INSTANCE.getiUser().getName());
			                 mcUserConfig.setUserInfo(act,userInfo,userInfoExtra ,null);
			                   onlineConfig.setChannel("示例支付-安卓商户版"); 
			                   //启动美洽客服聊天页面
		                   MCClient.getInstance().startMCConversationActivity(onlineConfig); 
		            }
		        });
		return view;
	}
	
	/**
	 * initDateModules must fill columns before initColumnViewPager lays them out; the shortcut
	 * grid and the head image listeners are wired afterwards and do not depend on the columns.
	 */
	public void setupView() {
		llbps = (LinearLayout)view.findViewById(R.id.llbps);
		viewPager_column = (ViewPager) view.findViewById(R.id.viewPager_column);
		columns = new ArrayList<Module>();
		initDateModules();
		initColumnViewPager();
		gridview = (MyGridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(new MyGridAdapter(act));

		//添加Item点击监听
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				switch (position) {
				case 0:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(81,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 1:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(77,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 2:
					// Position 2 also branches on the user state: 1, 2 or 3 open 13; 4 opens 90
					// when the card has a non-empty card number, else 66; any other state opens
					// nothing. For example, state 4 with card number "" opens 66.
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0) {
						if(UiCommon.INSTANCE.getiUser().getState()==3){
							UiCommon.INSTANCE.showActivity(13,null);
						}else if(UiCommon.INSTANCE.getiUser().getState()==4){
							if(UiCommon.INSTANCE.getiUser().getCard() != null && UiCommon.INSTANCE.getiUser().getCard().getCardNumber()!=null && !("").equals(UiCommon.INSTANCE.getiUser().getCard().getCardNumber())){
								UiCommon.INSTANCE.showActivity(90,null);
							}else{
								UiCommon.INSTANCE.showActivity(66,null);
							}
						}else if(UiCommon.INSTANCE.getiUser().getState()==2){
							UiCommon.INSTANCE.showActivity(13,null);
						}else if(UiCommon.INSTANCE.getiUser().getState()==1){
							UiCommon.INSTANCE.showActivity(13,null);
						}
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 3:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(103,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 4:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(1,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 5:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(31,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 6:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(36,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 7:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(89,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 10:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(49,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 11:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(10,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 12:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						// The bundle carries the page title under the key "title".
						Bundle bundle = new Bundle();
						bundle.putString("title", "电影票");
						UiCommon.INSTANCE.showActivity(83,bundle);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				case 14:
					// 4097 equals 0x1001, the request code onActivityResult checks, so coming back
					// from this screen with result 0x1001 rebuilds the module pager. This case
					// skips the terminal check.
					UiCommon.INSTANCE.showActivityForResult(79, null, 4097);
					break;
				case 19:
					if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
						UiCommon.INSTANCE.showActivity(78,null);
					}else{
						UiCommon.INSTANCE.showActivity(96, null);
					}
					break;
				}
			}
		});
		tvName = (TextView) view.findViewById(R.id.tvName);
		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		// A tap on the head image applies the same terminal check: 82 when both terminal values
		// are present, else 96.
		ivHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
					UiCommon.INSTANCE.showActivity(82,null);
				}else{
					UiCommon.INSTANCE.showActivity(96, null);
				}
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		// UiCommon.isNotice is static, so after one successful notice reply later resumes, even of
		// a new fragment, skip the fetch; a user without a non-empty token is never asked.
		if (UiCommon.isNotice == false) {
			if (UiCommon.INSTANCE.getiUser() != null && UiCommon.INSTANCE.getiUser().getToken() != null && UiCommon.INSTANCE.getiUser().getToken().length() > 0) {
				new NoticesTask(act, R.string.loading, R.string.load_fail).execute();
			}
		}
		// Runs on every resume, so a sign-in or sign-out on another screen shows up when the tab
		// returns.
		refreshUser();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// The autoplay loop ends either on the interrupted flag it checks or when the interrupt
		// breaks its Thread.sleep.
		HotNewThread.interrupt();
	}
	
	/**
	 * Rebuilds columns in place: each AnalogData module whose id appears in the saved list is
	 * flagged selected, and every flagged module is kept in AnalogData order. A module already
	 * flagged stays in even without a saved entry, and duplicate saved ids only set the same flag
	 * again.
	 */
	private void initDateModules() {
		if (columns != null) {
			columns.clear();
		} else {
			columns = new ArrayList<Module>();
		}
		// the fixed modules and those the member added in FavActivity (kept by DatabaseImpl)
		ArrayList<Module> added = db.getmodules();
		for (Module module : AnalogData.getModules()) {
			for (Module m : added) {
				if (m.getId() == module.getId()) {
					module.setSelect(true);
				}
			}
			if (module.isSelect()) {
				columns.add(module);
			}
		}
	}
	
	private void initColumnViewPager() {
		int lineNum = 4;
		// Four cells share the screen width less 5 dp. For a 1080 px wide screen where
		// convertDip2Pixel(5) gives 15: (1080 - 15) / 4 = 266.25 px.
		float singleWidth = ((float) UiCommon.widthPixels - UiCommon.INSTANCE.convertDip2Pixel(5)) / lineNum;
		// Keeps a 212 by 216 width-to-height ratio: 216 * 266.25 / 212 = 271.27, truncated to 271
		// px.
		int singleHeight = (int) (216 * singleWidth / 212);
		// Rows that fit below the ad pager and an 85 dp margin. With a 1920 px screen height, wp
		// 939 and convertDip2Pixel(85) giving 255: (1920 - 939 - 255) / 271 = 726 / 271 = 2 rows,
		// so PAGESIZE becomes 8.
		int len = (UiCommon.heightPixels - wp - (int) UiCommon.INSTANCE.convertDip2Pixel(85)) / singleHeight;
		PAGESIZE = len * lineNum;
		contentGridViews = new ArrayList<View>();
		// With page fixed at 1, the loop builds one page through the last-page branch, and
		// changeLayerPos gets a count of 1, so llbps stays without dots.
		page = 1;
		Log.e("page", page + "");
		changeLayerPos(page,llbps);
		for (int i = 0; i < page; i++) {
			LinearLayout mainLayout = new LinearLayout(act);
			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setLayoutParams(mainLayoutParams);
			if(i == page-1) {
				int line;
				// With i = 0 this is all of columns, so every selected module goes on this page
				// even past PAGESIZE. Rows round up: 6 modules give 6 / 4 = 1 remainder 2, so 2
				// rows; 0 modules give no rows and a blank page.
				int lastColumns = columns.size() - (PAGESIZE * i);
				if (lastColumns % lineNum == 0) {
					line = lastColumns / lineNum;
				} else {
					line = lastColumns / lineNum + 1;
				}
				for (int k = 0; k < line; k++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = (int) UiCommon.INSTANCE.convertDip2Pixel(12);
					LinearLayout linlayout = new LinearLayout(act);
					linlayout.setLayoutParams(layoutParams);
					for (int p = 0; p < lineNum; p++) {
						// A slot past the end of columns gets an empty cell with the same weight
						// 1, so real cells in a short row keep a quarter of the width. With 6
						// modules, row 1 slots 2 and 3 (the 7th and 8th) are empty; they get no id
						// and no click listener.
						if(PAGESIZE * i + k * lineNum + p + 1 > columns.size()) {
							LinearLayout linlayout1 = new LinearLayout(act);
							LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, singleHeight);
							layoutParams1.weight = 1;
							linlayout1.setGravity(Gravity.CENTER);
							linlayout1.setOrientation(LinearLayout.VERTICAL);
							linlayout1.setLayoutParams(layoutParams1);
							linlayout.addView(linlayout1);
							ImageView imagepic = new ImageView(act);
							imagepic.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							imagepic.setLayoutParams(layoutParams4);
							linlayout1.addView(imagepic);
							TextView tv = new TextView(act);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							tv.setLayoutParams(layoutParams5);
							linlayout1.addView(tv);
							// Each cell is followed by an invisible 1 dp divider, so a row has
							// eight children and spacing is the same whether a slot is filled or
							// not.
							ImageView view = new ImageView(act);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) UiCommon.INSTANCE.convertDip2Pixel(1), LinearLayout.LayoutParams.MATCH_PARENT);
							view.setLayoutParams(layoutParams3);
							view.setBackgroundResource(R.color.c_d);
							view.setVisibility(View.INVISIBLE);
							linlayout.addView(view);
						} else {
							final Module module = columns.get(PAGESIZE * i + k * lineNum + p);
							LinearLayout linlayout1 = new LinearLayout(act);
							// The module id becomes the view id and onClick switches on it, so a
							// module's id decides which screen its cell opens.
							linlayout1.setId(module.getId());
							LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, singleHeight);
							layoutParams1.weight = 1;
							linlayout1.setGravity(Gravity.CENTER);
							linlayout1.setOrientation(LinearLayout.VERTICAL);
							linlayout1.setLayoutParams(layoutParams1);
							linlayout1.setOnClickListener(this);
							linlayout.addView(linlayout1);
							ImageView imagepic = new ImageView(act);
							imagepic.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							imagepic.setLayoutParams(layoutParams4);
							imagepic.setImageResource(module.getImg_id());
							linlayout1.addView(imagepic);
							TextView tv = new TextView(act);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							tv.setText(module.getModuleName());
							layoutParams5.topMargin = (int) UiCommon.INSTANCE.convertDip2Pixel(5);
							tv.setLayoutParams(layoutParams5);
							tv.setTextAppearance(act, R.style.TextAppear_Theme_Size12_l);
							tv.setLayoutParams(layoutParams5);
							linlayout1.addView(tv);
							ImageView view = new ImageView(act);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) UiCommon.INSTANCE.convertDip2Pixel(1), LinearLayout.LayoutParams.MATCH_PARENT);
							view.setLayoutParams(layoutParams3);
							view.setBackgroundResource(R.color.c_d);
							view.setVisibility(View.INVISIBLE);
							linlayout.addView(view);
						}
					}
					
					mainLayout.addView(linlayout);
					ImageView img = new ImageView(act);
					// Invisible 1 dp spacer under each row. Under a short last row it spans only
					// the filled cells: 6 modules leave 6 % 4 = 2, so if 1 dp is 3 px the width is
					// 2 * (3 + 266.25) = 538.5, truncated to 538 px.
					if(k == line -1 && columns.size() % lineNum != 0) {
						LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
							(int) (columns.size() % lineNum * (UiCommon.INSTANCE.convertDip2Pixel(1) + singleWidth)),
							(int) UiCommon.INSTANCE.convertDip2Pixel(1));
						img.setLayoutParams(layoutParams7);
					} else {
						LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UiCommon.INSTANCE.convertDip2Pixel(1));
						img.setLayoutParams(layoutParams7);
					}
					img.setBackgroundResource(R.color.c_d);
					img.setVisibility(View.INVISIBLE);
					mainLayout.addView(img);
				}
			} else {
				// A full page holds PAGESIZE / lineNum rows of four real cells; columns must then
				// have at least PAGESIZE * (i + 1) entries, or get throws
				// IndexOutOfBoundsException.
				for (int k = 0; k < PAGESIZE / lineNum; k++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = (int) UiCommon.INSTANCE.convertDip2Pixel(12);
					LinearLayout linlayout = new LinearLayout(act);
					linlayout.setLayoutParams(layoutParams);
					for (int p = 0; p < lineNum; p++) {
						final Module module = columns.get(PAGESIZE * i + k * lineNum + p);
						LinearLayout linlayout1 = new LinearLayout(act);
						linlayout1.setId(module.getId());
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, singleHeight);
						layoutParams1.weight = 1;
						linlayout1.setGravity(Gravity.CENTER);
						linlayout1.setOrientation(LinearLayout.VERTICAL);
						linlayout1.setLayoutParams(layoutParams1);
						linlayout1.setOnClickListener(this);
						linlayout.addView(linlayout1);
						ImageView imagepic = new ImageView(act);
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imagepic.setLayoutParams(layoutParams4);
						
						imagepic.setImageResource(module.getImg_id());
						
						linlayout1.addView(imagepic);
						TextView tv = new TextView(act);
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						tv.setText(module.getModuleName());
						layoutParams5.topMargin = (int) UiCommon.INSTANCE.convertDip2Pixel(5);
						tv.setLayoutParams(layoutParams5);
						tv.setTextAppearance(act, R.style.TextAppear_Theme_Size12_l);
						linlayout1.addView(tv);
						ImageView view = new ImageView(act);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) UiCommon.INSTANCE.convertDip2Pixel(1), LinearLayout.LayoutParams.MATCH_PARENT);
						view.setLayoutParams(layoutParams3);
						view.setBackgroundResource(R.color.c_d);
						view.setVisibility(View.INVISIBLE);
						linlayout.addView(view);
					}
					mainLayout.addView(linlayout);
					ImageView img = new ImageView(act);
					LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UiCommon.INSTANCE.convertDip2Pixel(1));
					img.setBackgroundResource(R.color.c_d);
					img.setLayoutParams(layoutParams7);
					img.setVisibility(View.INVISIBLE);
					mainLayout.addView(img);
				}
			} contentGridViews.add(mainLayout);
		} 
		// A new adapter and listener replace any earlier ones, which is what lets onActivityResult
		// call this again to rebuild the pager.
		viewPager_column.setAdapter(new HomeColumnPageAdapter(contentGridViews));
		viewPager_column.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Posts the selected page index so the handler lights the matching llbps dot on the
			// main thread.
			public void onPageSelected(int index) {
				Message msg = new Message();
				msg.what = MSG_BOTTOM_POS;
				msg.arg1 = index;
				iHandler.sendMessage(msg);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	
	/*初始化头部广告*/
	private void getHead_Page(Advresult adv) {
		//bottrom图标加载
		llPos = (LinearLayout) view.findViewById(R.id.llPos);
		// onCreateView passes null, so the six head_Id drawables fill the pager; an Advresult with
		// pictures makes it inflate one head_body view per picture instead.
		head_gallery = (ViewPager) view.findViewById(R.id.head_gallery);
		// Height wp ties the banner height to the screen width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, wp);
		head_gallery.setLayoutParams(params);
		LayoutInflater inflater = LayoutInflater.from(act);
		viewNews = new ArrayList<View>();
		if (adv != null && adv.getPics() != null && adv.getPics().size() > 0) {
			for (int k = 0; k < adv.getPics().size(); k++) {
				View convertView = inflater.inflate(R.layout.head_body, null);
			    ImageView headImage = (ImageView) convertView.findViewById(R.id.img_head);
				viewNews.add(convertView);
			}
		} else {
			for (int i = 0; i < head_Id.length; i++) {
				View convertView = inflater.inflate(R.layout.head_body, null);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.img_head);
				imageView.setImageResource(head_Id[i]);
				viewNews.add(convertView);
			}
		}
		hotAdapter = new GuideFirstHeadPageAdapter(viewNews);
		head_gallery.setAdapter(hotAdapter);
		// For the six default pages this draws 6 / 2 = 3 dots, the first one lit.
		changeLayerPos(viewNews.size() / 2,llPos);
		// A Thread may be started only once. The loop runs until onDestroy interrupts it, so once
		// started the thread stays alive, and later calls skip start().
		if (!HotNewThread.isAlive()) {
			HotNewThread.start();
		}
		head_gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				Message msg = new Message();
				msg.what = MSG_REFERSH;
				position = head_gallery.getCurrentItem();
				// Page to dot is the index modulo half the page count: with six pages, index 5
				// gives 5 % 3 = 2, the third dot. Setting position to the current item lets
				// autoplay go on from the page the user reached.
				msg.arg1 = index % (viewNews.size() / 2);
				iHandler.sendMessage(msg);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		head_gallery.setOnTouchListener(new View.OnTouchListener() {
			/*
			 * 按下时暂停自动轮播，抬起或取消时恢复
			 */
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the ViewPager, so swiping still works; only
				// the autoplay flag and position change.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					isContinue = true;
					position = head_gallery.getCurrentItem();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isContinue = false;
				}
				return false;
			}
		});
	}
	
	/**
	 * Autoplay loop on a background thread. Every 5000 ms it posts MSG_IMG_PLAY, and iHandler shows
	 * the current position and then advances it. The page change itself runs on the main thread.
	 * The flag is checked again after the sleep, so a touch that starts during the wait cancels
	 * that step.
	 */
	private Thread HotNewThread = new Thread(new Runnable() {
		public void run() {
			// While isContinue is false nothing is posted; posting starts again once a touch
			// release sets it true.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					// A real wait: where SystemClock is virtual (Robolectric) SystemClock.sleep returns at once
					try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
					if (isContinue) {
						Message msg = new Message();
						msg.what = MSG_IMG_PLAY;
						iHandler.sendMessage(msg);
					}
				}
			}
		}
	});
	
	/**
	 * Rebuilds a dot strip: clears it, then for a count above 1 inflates that many dots tagged
	 * "ivPos0", "ivPos1" and so on, with the first set to home_dot2 and the rest keeping the
	 * layout's image. A count of 0 or 1 leaves the strip empty. Exceptions are printed and
	 * dropped.
	 */
	private void changeLayerPos(int count, LinearLayout llPos) {
		try {
			llPos.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(act);
			if (count > 1) {
				for (int i = 0; i < count; i++) {
					View v = inflater.inflate(R.layout.home_img_pos_1, null);
					ImageView ivPos = (ImageView) v.findViewById(R.id.ivPos);
					// The handlers find each dot by this tag, so the "ivPos" prefix and the index
					// must match what they build.
					ivPos.setTag("ivPos" + i);
					if (i == 0) {
						ivPos.setImageResource(R.drawable.home_dot2);
					}
					llPos.addView(v);
				}
			} 
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addMessageHandler() {
		// A Handler made without a Looper binds to the calling thread, here the main thread in
		// onCreateView, so every view change asked for by the autoplay thread runs there.
		iHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_REFERSH:
						// Lights dot msg.arg1 with home_dot2 and sets the others to home_dot1; the
						// loop runs over viewNews.size() / 2, the same count changeLayerPos used
						// for the dots.
						for (int i = 0; i < viewNews.size() / 2; i++) {
							ImageView iv = (ImageView) llPos.findViewWithTag("ivPos" + i);
							if (i == msg.arg1) {
								iv.setImageResource(R.drawable.home_dot2);
							} else {
								iv.setImageResource(R.drawable.home_dot1);
							}
						}
						break;
					case MSG_IMG_PLAY:
						// Shows the page at position, then increments position for the next tick.
						head_gallery.setCurrentItem(position++);
						break;
					// posted by the column pager
					case MSG_BOTTOM_POS:
						for (int i = 0; i < contentGridViews.size(); i++) {
							ImageView iv = (ImageView) llbps.findViewWithTag("ivPos" + i);
							if (i == msg.arg1) {
								iv.setImageResource(R.drawable.home_dot2);
							} else {
								iv.setImageResource(R.drawable.home_dot1);
							}
						}
						break;
					}
				} catch (Exception e) {
					// Any exception in a case is printed and logged under "error.Home", and the
					// message still reaches super.handleMessage.
					e.printStackTrace();
					Log.e("error.Home", e.toString());
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Module cells are matched by module id, not grid position, so one number can lead elsewhere:
	 * id 1 opens 81 while grid position 1 opens 77. Each case except 14 applies the terminal check
	 * with 96 as fallback, id 5 runs the same user-state branch as grid position 2, and id 13 or
	 * any above 14 does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(81,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 2:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(89,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 3:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(31,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 4:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(1,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 5:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				if(UiCommon.INSTANCE.getiUser().getState()==3){
					UiCommon.INSTANCE.showActivity(13,null);
				}else if(UiCommon.INSTANCE.getiUser().getState()==4){
					if(UiCommon.INSTANCE.getiUser().getCard() != null && UiCommon.INSTANCE.getiUser().getCard().getCardNumber()!=null && !("").equals(UiCommon.INSTANCE.getiUser().getCard().getCardNumber())){
						UiCommon.INSTANCE.showActivity(90,null);
					}else{
						UiCommon.INSTANCE.showActivity(66,null);
					}
				}else if(UiCommon.INSTANCE.getiUser().getState()==2){
					UiCommon.INSTANCE.showActivity(13,null);
				}else if(UiCommon.INSTANCE.getiUser().getState()==1){
					UiCommon.INSTANCE.showActivity(13,null);
				}
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 6:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(78,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 7:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(36,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 8:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(77,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 9:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(38,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 10:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(49,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 11:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				UiCommon.INSTANCE.showActivity(10,null);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 12:
			if ( UiCommon.INSTANCE.getiUser().getTerm_id() != null && UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0&& UiCommon.INSTANCE.getiUser().getTerm_mac() != null && UiCommon .INSTANCE.getiUser().getTerm_mac().length() != 0 ) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "电影票");
				UiCommon.INSTANCE.showActivity(83,bundle);
			}else{
				UiCommon.INSTANCE.showActivity(96, null);
			}
			break;
		case 14:
			// 0x1001 is 4097, the same request code the grid sends for position 14.
			UiCommon.INSTANCE.showActivityForResult(79, null, 0x1001);
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds only when request and result codes are both 0x1001; initDateModules clears and
		// refills columns before initColumnViewPager lays them out again.
		if (requestCode == 0x1001 && resultCode == 0x1001) {
			initDateModules();
			initColumnViewPager();
		}
	}

	/**
	 * Asks for notices with UiCommon.app_key. The Get2Api client is created on first use and kept
	 * in server for later runs.
	 */
	private class NoticesTask extends LoadingDialog<Void, NoticesResult> {
		public NoticesTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}
		public NoticesResult doInBackground(Void... params) {
			NoticesResult ret = null;
			if (server == null) {
				server = new Get2ApiImpl();	
			}
			try {
				ret = server.notice_get(UiCommon.app_key);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}
		public void doStuffWithResult(NoticesResult result) {
			// Null or code -1 shows the load_fail tip and leaves isNotice false, so the next
			// onResume tries again. Any other code marks notices as done, and dialogs appear only
			// for code 0 with at least one notice.
			if (result == null || result.code == -1) {
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
			} else {
				UiCommon.isNotice = true;
				if (result.code == 0) {
					if (result.getNotices() != null && result.getNotices().size() > 0) {
						getDialogs(result.getNotices());
					}
				}
			}
		}
	}
	
	private void showTip2() {
		// Shows a fixed notice dialog whose single button just dismisses it.
		new AlertDialog.Builder(act).setTitle("温馨提示").setMessage("此功能正在完善中，稍后开放").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void getDialogs(ArrayList<Notice> notices) {
		// Opens one dialog per notice in list order, with title and content parsed as HTML; each
		// has its own dismiss button.
		for (Notice notice : notices) {
			new AlertDialog.Builder(act).setTitle(Html.fromHtml(notice.getTitle())).setMessage(Html.fromHtml(notice.getContent()))
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	private void refreshUser() {
		// With a non-empty token it reports a profile sign-in to the analytics agent with the
		// member id as a string and shows the name; with none it clears the name and sets isHead
		// back to true.
		if (UiCommon.INSTANCE.getiUser().getToken() != null && UiCommon.INSTANCE.getiUser().getToken().length() != 0) {
			MobclickAgent.onProfileSignIn(UiCommon.INSTANCE.getiUser().getMemberId() + "");
			tvName.setText(UiCommon.INSTANCE.getiUser().getName());
		} else {
			tvName.setText("");
			isHead = true;
		}
	}
	
	/**
	 * True until downloadPic gets a non-null bitmap; onCreateView and refreshUser without a token
	 * set it back to true.
	 */
	public boolean isHead = true;
	
	/**
	 * Downloads the user's head image from getHeadUrl through UiCommon.downloadPic2 with argument
	 * 1; a non-null result only clears isHead.
	 */
	private class downloadPic extends AsyncTask<Void, Void, Bitmap> {
		public Bitmap doInBackground(Void... params) {
			return UiCommon.INSTANCE.downloadPic2(UiCommon.INSTANCE.getiUser().getHeadUrl(), 1);
		}
		protected void onPostExecute(Bitmap ret) {
			super.onPostExecute(ret);
			if (ret != null) {
				isHead = false;
			}
		} 
	}
}
