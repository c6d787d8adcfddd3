/*
 * Shows the member's identity-check and instant-pay status and lets them open or sync the
 * instant-pay settlement account. Each refresh runs a chain of three steps. InitStatAsyncTask
 * fetches the user's check state and stores it, then starts QueryMemberExist. QueryMemberExist
 * sets isMemberExist and the toggle, then calls setVaule, which fills the request fields and wires
 * the instant-pay click. That click opens a confirm dialog that starts RegisterOrUpdate, which
 * reads the shared fields, so it only has data after setVaule has run.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.Home.BaseFragment;
import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.LocationBean;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.check.CheckIdActivity;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.NetUtil;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.zcw.togglebutton.ToggleButton;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class FragmentPage3 extends BaseFragment{
	private PtrClassicFrameLayout ptr;
	private Activity act;
	private View view;
	private Intent intent;
	private User user;
	private UserInfo userInfo;
	private ImageView back_btn;
	private ToggleButton checkId;
	private TextView title,shimingMsg;
	private ToggleButton shandianfu;
	private TextView shandianMsg;
	private ProgressBar progressBar;
	private ToggleButton chengxinbao;
	private ToggleButton shualianbutton;
	private Handler handler;
	
	private LocationBean location;
	private Ipos ipos;
	/**
	 * Becomes true only when the existence query answers RspCd "00". It picks update versus
	 * register in RegisterOrUpdate and the wording of both dialogs.
	 */
	private boolean isMemberExist=false;

	//下面是闪电付
	private SweetAlertDialog pDialog;
	/**
	 * These fields are filled by setVaule from the cached user, POS record and location, and read
	 * by RegisterOrUpdate on its background thread. Until setVaule has run they hold null.
	 */
	private String acctNo; //银行卡号
	private String acctName; //持卡人姓名
	private String bankName; //开户行名称
	private String bankNo; //开户行号
	private String outMemeberNo; // 外部会员编号
	private String modifyType;
	private String ksn;
	private String topOrgCode;
	private String oemOrgCode;
	private String firstAgentOrgCode;
	private String agentMchtNo;
	private String mobilePhoneNo;
	private String outMemenberName;// 会员姓名
	private String ip;	//手机IP
	/**
	 * Written as latitude, dash, longitude; for example latitude 31.2 and longitude 121.5 give
	 * "31.2-121.5". When no location is stored the value is "0.00-0.00".
	 */
	private String gps;	// gps 纬度-经度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_3, null);
		handler = new Handler();
		// The views are bound only when the POS check passes. Otherwise the device-choice screen
		// opens, the inflated view is returned unbound, and ptr stays null, so onResume never
		// refreshes.
		if (ClassTogo.checkIpos(act)) {
			stupview();
			// The delayed autoRefresh in stupview also ends in onRefreshBegin, so two status
			// lookups start on first display.
			initStat();
		} else {
			intent = new Intent();
			intent.setClass(act.getApplicationContext(), DevChiceActivity.class);
			startActivity(intent);
		}
		return view;
	}

	private void stupview() {
		// This one Intent is shared by the check toggle and by the code 29 login redirect in
		// InitStatAsyncTask. Each use overwrites its target with setClass.
		intent = new Intent();
		shandianMsg = ((TextView) view.findViewById(R.id.shandianMsg));
		shualianbutton = ((ToggleButton) view.findViewById(R.id.shualianbutton));
		// Nothing else in this class re-enables these two toggles, so they stay inert.
		shualianbutton.setEnabled(false);
		chengxinbao = ((ToggleButton) view.findViewById(R.id.cheengxinbao));
		chengxinbao.setEnabled(false);
		shandianfu = ((ToggleButton) view.findViewById(R.id.shandianfu));
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		shimingMsg = ((TextView) view.findViewById(R.id.shimingMsg));
		title = (TextView) view.findViewById(R.id.title);
		back_btn = (ImageView) view.findViewById(R.id.btn_back);
		checkId = (ToggleButton) view.findViewById(R.id.checkId);
		// Turning the toggle on opens the identity check screen. The refresh result turns it back
		// off for states 1 to 3 and disables it for states 2 and 4.
		checkId.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					intent.setClass(act.getApplicationContext(),
							CheckIdActivity.class);
					startActivity(intent);
				}

			}
		});

		title.setText("服务认证");
		back_btn.setVisibility(View.GONE);

		ptr = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_main);

		// 然后可以通过该实例对下拉刷新进行一些设定
		// 下拉刷新可持续的时间,就是让视图停留在下拉刷新状态一段时间
		ptr.setDurationToClose(2000);

		// A pull restarts the whole chain. refreshComplete is called later by whichever task ends
		// the chain, or by an error path.
		ptr.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				initStat();
			}
		});

		// 首次下拉刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr.autoRefresh();
			}
		}, 100);
		
	}

	/**
	 * The Ipos is replaced by an empty one when the store returns null, so normally only a null
	 * user reaches the login branch. If reading the store throws, ipos keeps its previous value,
	 * which is null on the first run.
	 */
	private void setVaule() {
		DataHelper dataHelper = new DataHelperImpl();
		try {
			ipos = dataHelper.getIpos(act);
			if (ipos==null) {
				ipos=new Ipos();
			}
			location = dataHelper.getLocation(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user!=null&&ipos!=null) {
			acctNo=user.getCard().getCardNumber();
			acctName=user.getCard().getCardholder();
			bankName=user.getCard().getCardname();
			bankNo =user.getCard().getBank_branch_code();
			// The existence query builds the member number with a literal prefix instead of this
			// resource, so the two must match for the query to find a member registered here.
			outMemeberNo=act.getString(R.string.outMemeberNo)+user.getMemberId();
			// modifyType and ksn are sent only on the update request.
			modifyType="0";
			ksn=ipos.getPos_id();
			topOrgCode=act.getString(R.string.topOrgCode);
			oemOrgCode=act.getString(R.string.outMemeberNo);
			firstAgentOrgCode=act.getString(R.string.outMemeberNo);
			agentMchtNo=act.getString(R.string.outMemeberNo);
			// The phone number sent on registration is the member id as text.
			mobilePhoneNo=user.getMemberId()+"";
			outMemenberName=user.getName();
			ip=getIp();
			if (location!=null) {
				gps=location.getLatitude()+"-"+location.getLongitude();
			}
			else {
				gps = "0.00-0.00";
			}
			
			// setVaule runs after every existence query, so this listener is replaced on each
			// refresh with one that sees the current isMemberExist.
			shandianfu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches start the same RegisterOrUpdate task and differ only in dialog
					// text. The task rechecks isMemberExist itself when it builds the request.
					if (isMemberExist) {
						 pDialog = new SweetAlertDialog(act, SweetAlertDialog.NORMAL_TYPE);
						 pDialog.setTitleText("同步结算账户");
						 pDialog.setContentText("\n同步结算账户需要十分钟后方可使用闪电付&极速收款功能，如同步成功，请勿重复点击，重复点击等待时间会重新计算\n");
						pDialog.setConfirmText("确认同步");
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								new RegisterOrUpdate(act,true).execute();
								pDialog.cancel();
							}
						 });
						 pDialog.setCancelText("以后再说");
						 pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								pDialog.cancel();
							}
						 });
						 // 是否可以点击其他区域消失 参数[布尔类型]
						 pDialog.setCancelable(false);
						 pDialog.show();
					}else {
						 pDialog = new SweetAlertDialog(act, SweetAlertDialog.NORMAL_TYPE);
						 pDialog.setTitleText("开通闪电付&极速收款");
						 pDialog.setContentText("\n您是否需要开通闪电付&极速收款功能？如开通需要十分钟后方可使用闪电付&极速收款功能，如开通成功，请勿重复点击，重复点击等待时间会重新计算\n");
						 pDialog.setConfirmText("确认开通");
						pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						 @Override
						 public void onClick(SweetAlertDialog sweetAlertDialog) {
							new RegisterOrUpdate(act,true ).execute();
							pDialog.cancel();
						 }
						 });
						 pDialog.setCancelText("以后再说");
						 pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						 @Override
						 public void onClick(SweetAlertDialog sweetAlertDialog) {
						  	pDialog.cancel();
						 }
						 });
						// 是否可以点击其他区域消失 参数[布尔类型]
						 pDialog.setCancelable(false);
						 pDialog.show();
					}
				}
			});
		}

		else {
			// With no cached user there is nothing to register, so the login screen opens instead.
			intent = new Intent();
			intent.setClass(act.getApplicationContext(),
					LoginUserActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// ptr is non-null only if stupview ran, so resuming without passing the POS check does not
		// query.
		if (ptr != null) {
			initStat();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.act = activity;
	}

	private void initStat() {
		// Passing false as the second argument is the only thing that differs from the confirm
		// path, which passes true.
		new InitStatAsyncTask(act,false).execute();
	}

	private class InitStatAsyncTask extends OkHttpLoading<Void, String> {
		public InitStatAsyncTask(Context context,boolean isDialog) {
			super(context,isDialog);
		}

		@Override
		public String doInBackground(Void... params) {
			String gpsRes = null;
			try {
				HttpApi server = new HttpApiImpl();
				DataHelper data = new DataHelperImpl();
				gpsRes = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",
						server.GetUserInfo(data.getUser(act).getMemberId() + "")
						.getUrlParams().toString().substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return gpsRes;
		}

		@Override
		public void doNullResult(SweetAlertDialog dialog) {
			// Ends the pull animation, since no later step in the chain will run to do it.
			ptr.refreshComplete();
		}

		@Override
		public void doStuffWithResult(String t) throws JSONException {

			try {
				DataHelper data = new DataHelperImpl();

				JSONObject json = new JSONObject(t);
				userInfo = JSONFunctions.GetUserInfo(json,
								"yumei.user.oauth.get");
				if (userInfo == null || userInfo.code == -1) {
					pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("服务器连接异常");
					pDialog.setContentText("与服务器连接失败，请检查您的网络");
					ptr.refreshComplete();
					pDialog.setConfirmText("好的");
					 // 是否可以点击其他区域消失 参数[布尔类型]
					 pDialog.setCancelable(false);
					pDialog.show();
					}
				else {
					if (userInfo.code == 0) {
						// The user object comes from the local store; only the state is copied
						// from the server reply before it is saved back.
						user = data.getUser(act);
						user.setState(userInfo.getState());
						data.saveUser(act,user);
						int state = userInfo.getState();
						// The state maps to display as follows: 1 is unchecked (gray), 2 is in
						// review (orange, toggle locked), 3 is failed (red), and 4 is passed
						// (green, toggle on and locked).
						if (state == 1) {
							shimingMsg.setText(act.getString(R.string.no_check));
							shimingMsg.setTextColor(act.getResources().getColor(
									R.color.gray));
							checkId.setToggleOff();
						}
						if (state == 2) {
							shimingMsg.setText(act.getString(R.string.checking));
							shimingMsg.setTextColor(act.getResources().getColor(
									R.color.darkorange));
							checkId.setToggleOff();
							checkId.setEnabled(false);
						}
						if (state == 3) {
							shimingMsg.setText(act.getString(R.string.fail_check));
							shimingMsg.setTextColor(act.getResources().getColor(
									R.color.red));
							checkId.setToggleOff();
						}
						if (state == 4) {
							shimingMsg.setText(act.getString(R.string.checked));
							shimingMsg.setTextColor(act.getResources().getColor(
									R.color.green));
							checkId.setToggleOn();
							checkId.setEnabled(false);
						}
					} else if (userInfo.code == 29) {
						intent.setClass(act.getApplicationContext(),
										LoginUserActivity.class);
						startActivity(intent);
					} else {
						pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("查询失败");
						pDialog.setContentText(userInfo.msg);
						pDialog.setConfirmText("知道了");
						 // 是否可以点击其他区域消失 参数[布尔类型]
						 pDialog.setCancelable(false);
						pDialog.show();
					}
					// This task ends the refresh in its result handler; only the error branch
					// above ends it here.
					new QueryMemberExist(act,false).execute();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ptr.refreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				ptr.refreshComplete();
			}

		}
	} // InitStatAsyncTask
	
	private class QueryMemberExist extends OkHttpLoading<Void, String> {
		public QueryMemberExist(Context context,boolean isDialog) {
			super(context,isDialog);
		}

		@Override
		public String doInBackground(Void... params) {
			String url ="http://203.0.113.10:8002/Hyjr/QueryMemberExist";

			String gpsRes=null;
			// user is assigned only in the code 0 branch above. Without it no request is sent and
			// the result is null.
			if (user == null) {
				return null;
			}
			HttpParams httpParams = new HttpParams();
			httpParams.put("outMemeberNo", "G2600001"+user.getMemberId());
			gpsRes = OkUtils.doPost(url, httpParams.getUrlParams().toString().substring(1));
			return gpsRes;
		}

		@Override
		public void doStuffWithResult(String s) throws JSONException {
			// The refresh ends first, whatever the reply contains.
			ptr.refreshComplete();
			if (s!=null) {
				JSONObject json = new JSONObject(s);
				if (json!=null) {
					String Code = json.getString("RspCd");
					String msg = json.getString("RspMsg");
					// RspCd "00" means the member already exists, which locks the toggle as
					// opened. Any other code leaves it clickable for registration.
					if (Code.equals("00")) {
						LogUtils.e(msg);
						isMemberExist=true;
						shandianfu.setToggleOn();
						shandianfu.setEnabled(false);
						shandianMsg.setText("已开通");
						shandianMsg.setTextColor(act.getResources().getColor(R.color.green));
					}else {
						LogUtils.e(msg);
						isMemberExist=false;
						shandianfu.setToggleOff();
						shandianfu.setEnabled(true);
						shandianMsg.setText("未开通");
						shandianMsg.setTextColor(act.getResources().getColor(R.color.gray));
					}
					// Fields are filled only after isMemberExist is known, so the click listener
					// and request type match the latest query.
					setVaule();
				}
			}
		}
	} 

	
	private class RegisterOrUpdate extends OkHttpLoading<Void, String> {

		public RegisterOrUpdate(Context context,boolean isDialog) {
			super(context,isDialog);
		}

		@Override
		public String doInBackground(Void... params) {
			String registerUrl = "http://203.0.113.10:8002/Hyjr/MemberRegiset";
			String updateUrl = "http://203.0.113.10:8002/Hyjr/MemberUpdate";
			String res = null;
			HttpParams httpParams = new HttpParams();
			httpParams.put("acctNo", acctNo);
			httpParams.put("acctName", acctName);
			httpParams.put("bankName", bankName);
			httpParams.put("bankNo", bankNo);
			httpParams.put("outMemeberNo", outMemeberNo);
			if (isMemberExist) {
				httpParams.put("modifyType", modifyType);
				httpParams.put("ksn", ksn);
				res = OkUtils.doPost(updateUrl, httpParams.getUrlParams().toString().substring(1));
			}else {
				httpParams.put("topOrgCode", topOrgCode);
				httpParams.put("oemOrgCode", oemOrgCode);
				httpParams.put("firstAgentOrgCode", firstAgentOrgCode);
				httpParams.put("agentMchtNo", agentMchtNo);
				httpParams.put("mobilePhoneNo", mobilePhoneNo);
				httpParams.put("outMemenberName", outMemenberName);
				httpParams.put("ip", ip);
				httpParams.put("gps", gps);
				res = OkUtils.doPost(registerUrl, httpParams.getUrlParams().toString().substring(1));
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String ret) throws JSONException {
			try {
				JSONObject jsonobject = new JSONObject(ret);
				if (jsonobject != null) {
					String Code = jsonobject.getString("RspCd");
					String msg = jsonobject.getString("RspMsg");
					if (Code.equals("00")) {
						pDialog = new SweetAlertDialog(act, SweetAlertDialog.SUCCESS_TYPE);
						pDialog.setTitleText("恭喜您!");
					}
					else {
						pDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE);
						pDialog.setTitleText("佷遗憾!");
					}

					if (isMemberExist) {
						pDialog.setContentText("\n闪电付或极速收款结算账户同步"+msg+"\n");
					}else {
						pDialog.setContentText("\n闪电付或极速收款结算账户开通"+msg+"\n");
					}
					pDialog.setConfirmText("知道了");
					 // 是否可以点击其他区域消失 参数[布尔类型]
					 pDialog.setCancelable(false);
					pDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With Wi-Fi off, the address comes from NetUtil. Otherwise the connection's address is
	 * converted from its packed int form.
	 */
	private String getIp() {

		//获取wifi服务
		WifiManager wifiManager = (WifiManager)act.getSystemService(act.WIFI_SERVICE);
		//判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			return NetUtil.getLocalIp();
	   }
	   WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	   int ipAddress = wifiInfo.getIpAddress();
	   String ip = intToIp(ipAddress);
	   return ip;
   }
   private String intToIp(int i) {
	   return (i & 0xFF)+ "." +
	   ((i >> 8 ) & 0xFF) + "." +
	   ((i >> 16) & 0xFF) + "." +
	   (i >> 24 & 0xFF);
	}
}
