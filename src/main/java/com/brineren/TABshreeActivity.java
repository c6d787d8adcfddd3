/*
 * A fragment that shows three switches: one for a face-authorization service, one for a service
 * opened with the bound bank card, and one driven by the user's account state. On creation it
 * starts two loading tasks. Yesorno asks a server whether this phone is already a member, then
 * calls stupview, which wires every view and so must wait until yesorno is set. initTask refreshes
 * the shared user's card and state. Static fields hold the host activity, the face switch and the
 * password strings, so the static face methods and setbutton can reach them. Face-binding results
 * arrive through onActivityResult or setbutton, which store the passwords and rebind the face
 * switch through pwd().
 */
package com.brineren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.UserInfo;
import com.brineren.service.httpConnectionhight;
import com.brineren.service.httpConnectionlight;
import com.brineren.service.httpConnectionright;
import com.brineren.utils.NetUtil;
import com.brineren.utils.LocationUtil;
import com.brineren.utils.SPUtils;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;
import com.brineren.widget.MyToast;
import com.isnc.facesdk.SuperID;

import org.json.JSONException;
import org.json.JSONObject;

public class TABshreeActivity extends Fragment {
	/**
	 * Static so the static face methods and setbutton can use it. It is set in onAttach, so those
	 * methods only work once the fragment has been attached.
	 */
	static Activity act;
	/**
	 * Stays null until Yesorno finishes. It becomes "yes" when the server answered RspCd "00" and
	 * "no" otherwise. stupview and CarditaddTask call equals on it, so both must run after that
	 * point.
	 */
	private String yesorno=null;
	private Get2Api server;
	/**
	 * Only the back button reads this. When it is 0, a back press first shows activity 6 if no
	 * activity is registered in that slot of iAllActi.
	 */
	private int fromAct=-1;
	/**
	 * Tracks whether lin_switch is drawn as on; each click flips it and redraws the switch.
	 */
	private boolean isSave1;
	private ImageView btnLeft;
	/**
	 * pwd holds the password typed in the shualianfuwu dialog. mpwd mirrors the value stored under
	 * "pwd"+phone, and a non-empty mpwd means the face switch is on. myPwd is read from the key
	 * made of the phone alone and is copied into "pwd"+phone after a successful binding.
	 */
	private static String pwd,mpwd,myPwd;
	private LinearLayout lin_switch,lin_switch1;
	/**
	 * Static because the static face callbacks redraw it after binding or unbinding.
	 */
	private static LinearLayout lin_shualian;
	private View view;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.act=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activity_service_tip, container, false);
		// Yesorno calls stupview when it completes, so view wiring waits on that request. initTask
		// runs alongside it and only updates the shared user.
		new Yesorno(act, R.string.loading, R.string.load_fail).execute();
		new initTask(act, R.string.loading, R.string.load_fail).execute();
		return view;
	    }
	
	
	// 解除刷脸授权
	static void jieban() {
		// Revokes the face authorization. On success both stored values for this phone are cleared
		// and mpwd becomes empty, so pwd() rebinds the switch to the opening dialog instead of
		// this revoke path.
		SuperID.userCancelAuthorization(act, new SuperID.IntSuccessCallback() {
			@Override
			public void onSuccess(int code) {
				Toast.makeText(act, "您已成功关闭刷脸服务", 0).show();
				SPUtils.put(act, "pwd"+ UiCommon.INSTANCE.getiUser().getPhone(), "");
				SPUtils.put(act, "withdraw"+ UiCommon.INSTANCE.getiUser().getPhone(), "");
				mpwd="";
				lin_shualian.setGravity(Gravity.LEFT);
	            lin_shualian.setBackgroundResource(R.drawable.sild_off_bg);
	            pwd();
			}
		 },
			new SuperID.IntFailCallback() {
				@Override
				public void onFail(int code) {
					// Codes 1000 and 1007 get their own messages; any other failure code shows
					// nothing and the switch stays on.
					switch (code) {
					case 1000:
						Toast.makeText(act, "解绑失败,网络连接错误", 0).show();
						break;
					case 1007:
						Toast.makeText(act, "解绑失败,access_token过期", 0).show();
					default:
						break;
					}
				}
			});
	}
	
	/**
	 * Binds the click on lin_shualian to match mpwd. A non-empty mpwd draws the switch on, and a
	 * click then checks authorization for the member id, revoking through jieban only when the SDK
	 * reports 1. An empty mpwd leaves the drawing as the caller set it, and a click opens
	 * shualianfuwu. The two checks are separate ifs, but mpwd does not change between them, so for
	 * a non-null mpwd one of the two bindings applies.
	 */
	private static void pwd(){
		if(!mpwd.equals("")){
			lin_shualian.setGravity(Gravity.RIGHT);
            lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
            lin_shualian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			SuperID.isUidAuthorized(TABshreeActivity.act,UiCommon.INSTANCE.getiUser().getMemberId()+"", new SuperID.IntSuccessCallback() {
				
					@Override
					public void onSuccess(int code) {
						// 1 means the member id is authorized, so the click revokes; 2 only
						// reports that nothing is authorized.
						switch (code) {
						case 1:
							jieban();
							break;
						case 2:
							Toast.makeText(act, "未授权", 0).show();
						default:
							break;
						}
						
					}
				},
				new SuperID.IntFailCallback() {
					@Override
					public void onFail(int code) {
						switch (code) {
						case 1000:
							Toast.makeText(act, "网络连接错误", 0).show();
							break;
						case 1006:
							Toast.makeText(act, "用户已经太久没操作，请重新登录", 0).show();
							break;
						default:
							break;
						}		
					}
				});
				
			}
		});	
		}if(mpwd.equals("")){
			lin_shualian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shualianfuwu();
					
				}
			});
	
		}
	}
	/**
	 * Wires every view, reading yesorno, so it is only called from Yesorno's result handler once
	 * that field is set. It first loads mpwd and myPwd for the current phone and calls pwd(), so
	 * the face switch reflects the stored state.
	 */
	private void stupview() {
		((TextView) view.findViewById(R.id.tv_title)).setText("服务认证");
		lin_switch=(LinearLayout) view.findViewById(R.id.lin_switch);
		lin_switch1=(LinearLayout) view.findViewById(R.id.lin_switch1);
		lin_shualian=(LinearLayout) view.findViewById(R.id.lin_shualian);
		mpwd=SPUtils.get(act, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),"");
		myPwd=SPUtils.get(act, UiCommon.INSTANCE.getiUser().getPhone()+"","");
	    pwd();
	    btnLeft = (ImageView) view.findViewById(R.id.img_back);
		btnLeft.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromAct==0){
					Activity act=UiCommon.INSTANCE.iAllActi.get(6);
					if(act==null){
						UiCommon.INSTANCE.showActivity(6, null);
					}
				}
				act.finish();
			}
		});	  
	    // A member the server already knows gets lin_switch1 fixed on and disabled. Otherwise a
	    // click with no bound card number shows activity 66 and closes this activity; with a card
	    // number it asks for confirmation through showTip.
	    if(yesorno.equals("yes")){
			lin_switch1.setGravity(Gravity.RIGHT);
			lin_switch1.setBackgroundResource(R.drawable.sild_on_bg);
			lin_switch1.setEnabled(false);
		}else {
			lin_switch1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UiCommon.INSTANCE.getiUser().getCard()==null||UiCommon.INSTANCE.getiUser().getCard()
							.getCardNumber() == null || "".equals(UiCommon.INSTANCE.getiUser().getCard().getCardNumber())) {
						UiCommon.INSTANCE.showActivity(66, null);
						act.finish();
					} else {
						showTip();
						// The switch is drawn on before the user answers. The dialog's cancel
						// button or a failed CarditaddTask draws it off again.
						lin_switch1.setGravity(Gravity.RIGHT);
						lin_switch1.setBackgroundResource(R.drawable.sild_on_bg);
					}
				}
			});
		}
	    // 状态为4时开关置为开启并禁用
		if(UiCommon.INSTANCE.getiUser().getState()==4){
			lin_switch.setGravity(Gravity.RIGHT);
			lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
			lin_switch.setEnabled(false);
		}
		lin_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSave1) {
					lin_switch.setGravity(Gravity.LEFT);
					lin_switch.setBackgroundResource(R.drawable.sild_off_bg);
					isSave1=false;
				} else {	
					lin_switch.setGravity(Gravity.RIGHT);
					lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
					// Turning on routes by account state: 1 or 2 shows activity 13 and 3 shows
					// activity 50, each closing this activity. Other states only redraw the switch
					// and set isSave1.
					if (UiCommon.INSTANCE.getiUser().getState() == 1||UiCommon.INSTANCE.getiUser().getState() == 2) {
						UiCommon.INSTANCE.showActivity(13, null);
						act.finish();
					} else if (UiCommon.INSTANCE.getiUser().getState() == 3) {
						UiCommon.INSTANCE.showActivity(50, null);
						act.finish();
					}
					isSave1=true;
				}
			}
		});
    }

	/**
	 * 弹出闪电付提示对话框
	 */
	private void showTip() {
		// Confirming sends the open request through CarditaddTask; cancelling draws lin_switch1
		// off.
		new AlertDialog.Builder(act).setTitle("提示").setMessage("您是否需要开通闪电付&极速收款功能？首次开通需要十分钟后方可使用闪电付&极速收款功能。")
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new CarditaddTask(act, R.string.loading, R.string.load_fail).execute();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						lin_switch1.setGravity(Gravity.LEFT);
						lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
					}
				}).show();
	}

	/**
	 * Returns the device's IPv4 address for the registration request. With Wi-Fi off it falls back
	 * to NetUtil.getLocalIp(); otherwise it converts the Wi-Fi address.
	 */
	private String getIp() {
		WifiManager wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		// 检查wifi是否开启 
		if (!wm.isWifiEnabled())
			return NetUtil.getLocalIp();
		WifiInfo wi = wm.getConnectionInfo();
		 //获取32位整型IP地址
		int ipAdd = wi.getIpAddress();
		//把整型地址转换成“*.*.*.*”地址
		String ip = intToIp(ipAdd);
		return ip;
	}
	private String intToIp(int i) { 
		return (i & 0xFF) + "." +
		    ((i >> 8) & 0xFF) + "." +
		    ((i >> 16) & 0xFF) + "." +
		    ( i >> 24 & 0xFF);
	}
	
	 /**
	  * Asks for the payment password. An empty entry, or one shorter than 6 characters, stops with
	  * a message. Otherwise the text is kept in the static pwd and face binding starts for the
	  * member id and phone. The binding result comes back through onActivityResult or setbutton,
	  * which store pwd.
	  */
	 private static  void shualianfuwu(){
		// 从文本框中获取用户输入的内容
		final EditText inputServer = new EditText(act);
		inputServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Editable etable = inputServer.getText(); 
		inputServer.setHint("请输入您的支付密码");
		inputServer.setTextSize(18);
		inputServer.setBackgroundColor(act.getResources().getColor(R.color.white));
		Selection.setSelection(etable, etable.length());
		final AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("请输入您的支付密码").setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pwd = inputServer.getText().toString();

						if (!pwd.equals("")) {
							if (pwd.length()<6) {
								lin_shualian.setEnabled(true);
								MyToast.makeText(act,"开通失败,密码长度不符合",1000);
								return;
							}
							SuperID.faceBundleWithPhone(act, UiCommon.INSTANCE.getiUser().getMemberId() + "", "",UiCommon.INSTANCE.getiUser().getPhone() + "");
						} else {	
							MyToast.makeText(act, "开通失败,密码不能为空", 1000);
						}
					}
				});
		builder.show();
	}
	/**
	 * Handles the same result codes as onActivityResult and reads only resultCode: 101 and 109
	 * both count as success, 105 as failure and 110 as cancellation.
	 */
	public static void setbutton(int requestCode, int resultCode, Intent data) {
		Log.e("提示", "真的来了？");
		switch (resultCode) {
		case 101:
			Toast.makeText(act, "授权成功", 0).show();
			// Success stores myPwd under "pwd"+phone and the typed password under
			// "withdraw"+phone. It then sets mpwd, so pwd() binds the revoke path.
			SPUtils.put(act, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(act, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(act,"开通成功,如输入的密码与实际支付密码不符合将无法使用免密支付服务",1000);
			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
            lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 105:
			Toast.makeText(act, "授权失败", 0).show();
			break;
		case 109:
			Toast.makeText(act, "授权成功", 0).show();
			SPUtils.put(act, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(act, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(act,"开通成功,如输入的密码与实际支付密码不符合将无法使用免密支付服务",1000);
			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
            lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 110:
			Toast.makeText(act, "取消授权", 0).show();
			break;
		default:
			break;
		}
	}
	
//	 进行刷脸时的返回 成功和失败
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   Log.e("提示", "返回成功");
		// Same resultCode handling as setbutton. The branches must stay in step so that both entry
		// points leave the stored values and the switch in the same state.
		switch (resultCode) {
		case 101:
			Toast.makeText(act, "授权成功", 0).show();
			SPUtils.put(act, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(act, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(act,"开通成功,如输入的密码与实际支付密码不符合将无法使用免密支付服务",1000);
			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
            lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 105:
			Toast.makeText(act, "授权失败", 0).show();
			break;
		case 109:
			Toast.makeText(act, "授权成功", 0).show();
			SPUtils.put(act, "pwd"+UiCommon.INSTANCE.getiUser().getPhone(),myPwd);
			SPUtils.put(act, "withdraw"+UiCommon.INSTANCE.getiUser().getPhone(),pwd);
			MyToast.makeText(act,"开通成功,如输入的密码与实际支付密码不符合将无法使用免密支付服务",1000);
			mpwd=myPwd;
			lin_shualian.setGravity(Gravity.RIGHT);
            lin_shualian.setBackgroundResource(R.drawable.sild_on_bg);
			pwd();
			break;
		case 110:
			Toast.makeText(act, "取消授权", 0).show();
			break;
		default:
			break;
		}
	   /**
	    * 银行卡信息
	    */
	   if (requestCode==2336&& resultCode==2320) {
		   new initTask(act, R.string.loading, R.string.load_fail).execute();
	   }
   }
	/**
	 * Fetches the current member's info. JSON and server errors are printed and turn into a null
	 * result, which the result handler reports as a load failure.
	 */
	private class initTask extends LoadingDialog<Void, UserInfo> {
		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... voids) {
			UserInfo ret = null;
			// The API client is created once and kept in the fragment for later tasks.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				ret = server.UserInfo(UiCommon.INSTANCE.getiUser().getMemberId()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {
			// Code 0 copies card and state fields into the shared user, touching card fields only
			// when a card object already exists. Code 29 shows activity 5 for request 2336, and
			// other codes show the server message.
			if (ret == null || ret.code == -1) {
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
			} else if (ret.code == 0) {
				if (UiCommon.INSTANCE.getiUser().getCard() != null) {
					UiCommon.INSTANCE.getiUser().getCard().setCardholder(ret.getCard_holder());
					UiCommon.INSTANCE.getiUser().getCard().setCardname(ret.getBank_name());
					UiCommon.INSTANCE.getiUser().getCard().setCardNumber(ret.getCard_no());
				}
				UiCommon.INSTANCE.getiUser().setState(ret.getState());
				UiCommon.INSTANCE.getiUser().setMsg(ret.getMsg());
				UiCommon.INSTANCE.getiUser().setHeadUrl(ret.getHeadUrl());
				UiCommon.INSTANCE.getiUser().setMemo(ret.getMemo());
				UiCommon.INSTANCE.getiUser().setState_msg(ret.getState_msg());
				UiCommon.INSTANCE.getiUser().setStr1(ret.getBank_branch_code());
			} else if (ret.code == 29) {
				UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
			}else{
				UiCommon.INSTANCE.showTip(ret.msg);
			}
		}
	}
	/**
	 * Asks the server whether this phone is already a member and records the answer in yesorno
	 * before calling stupview. A reply that is not valid JSON is treated as "no", so the view is
	 * still wired.
	 */
	private class Yesorno extends LoadingDialog<Void, String> {
		public Yesorno(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... voids) {
			String xurl = "http://203.0.113.10:8002/Hyjr/QueryMemberExist";
			// The request key is a fixed prefix followed by the user's phone; CarditaddTask builds
			// the same key.
			String param1 = "G2600001"+UiCommon.INSTANCE.getiUser().getPhone();
			String res = httpConnectionright.httpUrlConnectionright(xurl, param1);
			return res;
		}

		@Override
		public void doStuffWithResult(String ret) {
			try {
				JSONObject jsonobject = new JSONObject(ret);
				if (jsonobject != null) {
					if (jsonobject.getString("RspCd").equals("00")) {
						yesorno = "yes";
					} else {
						yesorno = "no";
					}
					stupview();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
				yesorno = "no";
				stupview();
			}
		}
	}

	/**
	 * Opens the service. An existing member (yesorno "yes") gets an update request with new state
	 * "0" and the bound card details. Others get a registration request that also carries the
	 * card, the device IP and a location string.
	 */
	private class CarditaddTask extends LoadingDialog<Void, String> {
		public CarditaddTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Void... voids) {
			String res = "";
			String param = "";
			if (yesorno.equals("yes")) {
				String url_bindcardinfo = "http://203.0.113.10:8002/Hyjr/MemberUpdate";
				param = "G2600001" + UiCommon.INSTANCE.getiUser().getPhone();
				String newState = "0";
				res = httpConnectionhight.httpUrlConnectionhight(url_bindcardinfo, param,
						newState, UiCommon.INSTANCE.getiUser().getCard().getCardNumber(),
						UiCommon.INSTANCE.getiUser().getName(), UiCommon.INSTANCE.getiUser().getStr1(),
						UiCommon.INSTANCE.getiUser().getCard().getCardname(), UiCommon.INSTANCE.getiUser().getPos_id());
			} else {
				String url_bindcardinfo = "http://203.0.113.10:8002/Hyjr/MemberRegiset";
				param = "P0000026";
				// Location is sent as latitude and longitude joined by "-"; without a known
				// location a fixed string is sent instead.
				if (LocationUtil.MY_LOCATION != null) {
					res = httpConnectionlight.httpUrlConnectionlight(url_bindcardinfo,param, "G2600001","G2600001","G2600001","G2600001"+UiCommon.INSTANCE.getiUser().getPhone(),
							UiCommon.INSTANCE.getiUser().getPhone() + "", UiCommon.INSTANCE.getiUser().getName(),  UiCommon.INSTANCE.getiUser().getUid(),
							UiCommon.INSTANCE.getiUser().getCard().getCardNumber(), UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getStr1(),
							UiCommon.INSTANCE.getiUser().getCard().getCardname(), getIp(), +LocationUtil.MY_LOCATION.getLatitude() + "-" + LocationUtil.MY_LOCATION.getLongitude());
				} else {
					res = httpConnectionlight.httpUrlConnectionlight(url_bindcardinfo, param, "G2600001","G2600001","G2600001","G2600001"+UiCommon.INSTANCE.getiUser().getPhone(),
							UiCommon.INSTANCE.getiUser().getPhone()+ "", UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getUid(),
					UiCommon.INSTANCE.getiUser().getCard().getCardNumber(), UiCommon.INSTANCE.getiUser().getName(),UiCommon.INSTANCE.getiUser().getStr1(),
					UiCommon.INSTANCE.getiUser().getCard().getCardname(), getIp(), "316.0-209.0");
				}
			}
			return res;
		}

		@Override
		public void doStuffWithResult(String ret) {
			try {
				JSONObject jsonobject = new JSONObject(ret);
				// 判断json是否为空
				if (jsonobject != null) {
					String Code = jsonobject.getString("RspCd");
					String msg = jsonobject.getString("RspMsg");
					UiCommon.INSTANCE.showTip(msg, "");
					if (Code.equals("00")) {
					} else {
						lin_switch1.setGravity(Gravity.LEFT);
						lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
				lin_switch1.setGravity(Gravity.LEFT);
				lin_switch1.setBackgroundResource(R.drawable.sild_off_bg);
			}
		}
	}
	}
