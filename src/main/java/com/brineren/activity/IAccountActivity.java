/*
 * Shows the signed-in user's account screen. It reads the stored user through DataHelperImpl,
 * fills in the name, member id and card-status text, and starts a background task that fetches the
 * head image. If no stored user is found, it opens the login screen instead. Clicks on the
 * settings rows open other screens. The exit row opens a confirmation dialog whose confirm handler
 * posts a logout request; on result code 0 it deletes the stored user and device records, resets
 * StaticPath.DEV_TYPE and returns to login.
 */
package com.brineren.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.R;
import com.brineren.api.ApiHttpUrlToGo;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.api.MyHttpLoading;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.StaticPath;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.RoundImageView;

public class IAccountActivity extends ExActivity {

	@BindView(id = R.id.tvName)
	private TextView tvName;
	@BindView(id = R.id.tvPhone)
	private TextView tvPhone;
	@BindView(id = R.id.tvCardnumber)
	private TextView tvCardnumber;

	@BindView(id = R.id.img_head)
	private RoundImageView img_head;
	@BindView(id = R.id.btnGesturePw, click = true)
	private LinearLayout btnGesturePw;

	@BindView(id = R.id.btnAccountSecurity, click = true)
	private LinearLayout btnAccountSecurity;
	@BindView(id = R.id.btn_message, click = true)
	private LinearLayout btn_message;
	@BindView(id = R.id.btnAbout, click = true)
	private LinearLayout btnAbout;
	@BindView(id = R.id.btnGoOut, click = true)
	private TextView btnGoOut;
	private DataHelper dataHelper;

	private SweetAlertDialog pDialog;

	/**
	 * Head image URL, set in initWidget before downloadPic is started; the background task reads
	 * this field, so it must be assigned first.
	 */
	private String User_Head_Url;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.iaccount);
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("我");
		dataHelper = new DataHelperImpl();
		try {
			// Any exception thrown while reading the user or its fields is only printed, which can
			// leave some views unfilled.
			User user = dataHelper.getUser(aty);
			if (user != null) {
				// 获取用户头像信息
				User_Head_Url = user.getHeadUrl();
				if (User_Head_Url != null) {
					new downloadPic().execute();
				}
				// The literal text "null" is treated the same as a missing name.
				if ((user.getName() != null && !user.getName().equals("null"))) {
					tvName.setText(user.getName());
				} else {
					tvName.setText("尚未进行实名认证");
				}
				// Concatenating with "" turns the member id into display text.
				tvPhone.setText(user.getMemberId() + "");

				// Only str2 values "1" to "4" set the card line; any other value leaves the
				// layout's text unchanged.
				if (user.getStr2().equals("4")) {
					tvCardnumber.setText(user.getCard().getCardNumber());
				}
				if (user.getStr2().equals("3")) {
					tvCardnumber.setText("卡未通过审核");
				}
				if (user.getStr2().equals("2")) {
					tvCardnumber.setText("银行卡正在审核中");
				}
				if (user.getStr2().equals("1")) {
					tvCardnumber.setText("未绑定银行卡");
				}
			} else {
				skipActivity(aty, LoginUserActivity.class);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnAccountSecurity:
			showActivity(aty, AccountSecurityActivity.class);// 账号安全
			break;
		case R.id.btn_message:
			showActivity(aty, MessageActivity.class);// 消息中心
			break;
		case R.id.btnAbout:
			showActivity(aty, AboutActivity.class);// 关于我们
			break;
		case R.id.btnGoOut:// 退出登陆
			pDialog = new SweetAlertDialog(aty, SweetAlertDialog.WARNING_TYPE);
			pDialog.setTitleText("退出登录");
			pDialog.setContentText("您确认要注销登录吗？");
			pDialog.setConfirmText("确定");
			pDialog.setCancelText("取消");
			pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(
						SweetAlertDialog sweetAlertDialog) {
					// The dialog closes before the request is sent; the reply is handled later in
					// the MyHttpLoading callback.
					pDialog.dismiss();
					HttpApi api = new HttpApiImpl();
					HttpParams httpParams;
					try {
						httpParams = api.Logont();
						KJHttp kjHttp = ApiHttpUrlToGo.initHttpConfig();
						kjHttp.post(
								"http://gateway.example:9008/opengw/router/rest.htm?",
								httpParams, new MyHttpLoading(aty) {
									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										try {
											JSONObject obj = new JSONObject(
													t);
											com.brineren.beans.Result res = JSONFunctions
													.GetBaseResult(
															obj,
															"yumei.user.oauth.logout");
											// A null result or code -1 shows a connection error.
											// Code 0 clears local data and signs off. Code 29 goes
											// to login without clearing anything. Any other code
											// shows the server's message.
											if (res != null
													&& res.code != -1) {
												if (res.code == 0) {
													DataHelper dataHelper = new DataHelperImpl();
													dataHelper
															.deleteUser(aty);
													dataHelper
															.deleteIpos(aty);// 删除用户数据库，删除刷卡器数据库
													// Resets the shared static device type to -1
													// together with the deleted device records.
													StaticPath.DEV_TYPE = -1;

													MobclickAgent
															.onProfileSignOff();
													skipActivity(
															aty,
															LoginUserActivity.class);
												} else if (res.code == 29) {
													skipActivity(
															aty,
															LoginUserActivity.class);
												} else {
													showToast(res.msg);
												}
											} else {
												showToast("服务器连接异常");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Not cancelable, so only the confirm or cancel button can close the dialog.
			pDialog.setCancelable(false);
			pDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the head bitmap off the UI thread; onPostExecute runs on the UI thread, and a null
	 * bitmap leaves the current image in place.
	 */
	private class downloadPic extends AsyncTask<Void, Void, Bitmap> {

		@Override
		public Bitmap doInBackground(Void... params) {
			return ApiHttpUrlToGo.downloadPic2(User_Head_Url, 1);
		}

		@Override
		protected void onPostExecute(Bitmap ret) {
			super.onPostExecute(ret);
			if (ret != null) {
				img_head.setImageBitmap(ret);
			}
		}
	}

}
