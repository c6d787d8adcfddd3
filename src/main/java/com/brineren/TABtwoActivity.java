/*
 * Shows the signed-in member's account screen as a fragment: phone, balance and withdrawable
 * amount, plus taps that open the recharge, withdraw, statement, payment-password and member
 * screens through numeric codes passed to UiCommon. An initTask fetches the member's account data
 * on a background thread when the view is built, and again when certain screens return. It writes
 * the result into the views and into the shared user object from UiCommon.INSTANCE.getiUser(),
 * which the withdraw handler reads later. A confirm dialog clears the stored card-reader binding,
 * saves the cleared user and then closes the host activity.
 */
package com.brineren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.BankCard;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.builder.SharedPrefsUtil;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.Constants;
import com.brineren.utils.SharedPreferencesUtils;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

public class TABtwoActivity extends Fragment {

	/**
	 * Back icon; it is made invisible in setupView because this screen sits inside another
	 * activity's tab rather than being opened on its own.
	 */
	private ImageView btnLeft;
	private LinearLayout btnRecharge, btnWithdraw, btnAccounts,btnChangezfpw,MembAccounts,huiyline;
	/**
	 * Created on the first background load and reused by every later initTask.
	 */
	private Get2Api server;
	/**
	 * Card number from the last load that returned code 0; it stays null until then.
	 */
	private String card_no;
	private TextView tvPhone, tvPrice, tvPrice2,tv_changecsbtn,tv_csnumber;
	private View view;
	/**
	 * Host activity saved in onAttach; the load task, its failure tip and the confirm dialog all
	 * use it instead of getActivity().
	 */
	private Activity act;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so act is already set when the first initTask is
		// built.
		this.act = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.account, container, false);
		setupView();
		// Each time the view is rebuilt, the account data is fetched again.
		new initTask(act, R.string.loading, R.string.load_fail).execute();
		return view;
	}

	private void setupView() {
		((TextView) view.findViewById(R.id.tv_title)).setText("账户信息");
		btnLeft = (ImageView) view.findViewById(R.id.img_back);
		btnLeft.setVisibility(View.INVISIBLE);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
		btnRecharge = (LinearLayout) view.findViewById(R.id.btnRecharge);
		btnWithdraw = (LinearLayout) view.findViewById(R.id.btnWithdraw);
		btnAccounts = (LinearLayout) view.findViewById(R.id.btnAccounts);
		MembAccounts = (LinearLayout) view.findViewById(R.id.MembAccounts);
		huiyline = (LinearLayout) view.findViewById(R.id.huiyline);
		btnChangezfpw = (LinearLayout) view.findViewById(R.id.btnChangezfpw);
		tv_changecsbtn = (TextView) view.findViewById(R.id.tv_changecsbtn);
		tv_changecsbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTip();
			}
		});
		// Boolean.valueOf gives true only for the text "true" in any letter case; any other
		// resource value leaves the member row and its divider visible.
		if (Boolean.valueOf(getResources().getString(R.string.AccountActivity_one))) {
			MembAccounts.setVisibility(View.GONE);
			huiyline.setVisibility(View.GONE);
		}
        tv_csnumber = (TextView) view.findViewById(R.id.tv_csnumber);		
        // Shows the reader id cached on the shared user; showTip sets it to an empty string.
        tv_csnumber.setText(UiCommon.INSTANCE.getiUser().getPos_id());
		btnRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiCommon.INSTANCE.showActivity(77, null);
			}
		});
		btnWithdraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state comes from the shared user, which initTask updates after each
				// successful load; a state other than 1 to 4 makes the tap do nothing.
				if (UiCommon.INSTANCE.getiUser().getState() == 3) {//已绑定待审核
					UiCommon.INSTANCE.showActivity(13, null);
				}else if(UiCommon.INSTANCE.getiUser().getState() == 4){//没绑定
					// If the first load has not finished yet, card_no is still null and the tap
					// falls through to code 66.
					if (card_no != null && !card_no.equals("")) {
					UiCommon.INSTANCE.showActivity(41, null);
					} else {
					UiCommon.INSTANCE.showActivity(66, null);
					}
				}else if(UiCommon.INSTANCE.getiUser().getState() == 2){//审核失败
					UiCommon.INSTANCE.showActivity(13, null);
				}else if (UiCommon.INSTANCE.getiUser().getState() == 1) {//已绑定审核通过
					UiCommon.INSTANCE.showActivity(13, null);
				}

			}
		});
		btnAccounts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("goAct", 40);
				b.putString("title", "账户帐务明细");
				UiCommon.INSTANCE.showActivity(35, b);
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnChangezfpw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiCommon.INSTANCE.showActivity(64, null);
			}
		});
		MembAccounts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 819 makes onActivityResult reload the account data when that screen
				// closes.
				UiCommon.INSTANCE.showActivityForResult(75, null, 819);
			}
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336 is the request code used by initTask when the server returns code 29; the data is
		// reloaded only if that screen reports 2320.
		if(requestCode==2336){
			if (resultCode == 2320) {
				new initTask(act, R.string.loading, R.string.load_fail).execute();
			}
		}else if (requestCode == 819) {
			// Any result from the member screen triggers a reload.
			new initTask(act, R.string.loading, R.string.load_fail).execute();
		}
	}

	private class initTask extends LoadingDialog<Void, UserInfo> {

		public initTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public UserInfo doInBackground(Void... params) {
			UserInfo ret = null;
			// A null check, not a lock; loads start from the UI thread one at a time here, so the
			// field is created once.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// The member id is turned into a string by concatenating it with an empty string.
				ret = server.UserInfo("" + UiCommon.INSTANCE.getiUser().getMemberId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(UserInfo ret) {
			// A null result or code -1 both count as a failed load; code 0 is success, and 29
			// opens screen 5.
			if (ret != null && ret.code != -1) {
				if (ret.code == 0) {
					card_no = ret.getCard_no();
					tvPhone.setText(ret.getPhone());
					tvPrice.setText("￥" + ret.getAmount());
					tvPrice2.setText("￥" + ret.getToCashAmount());
					// Creates the shared user's card object if it is missing, so the four setters
					// below do not run on null.
					if (UiCommon.INSTANCE.getiUser().getCard() == null) {
						UiCommon.INSTANCE.getiUser().setCard(new BankCard());
					}
					UiCommon.INSTANCE.getiUser().getCard()
							.setCardholder(ret.getCard_holder());
					UiCommon.INSTANCE.getiUser().getCard()
							.setCardname(ret.getBank_name());
					UiCommon.INSTANCE.getiUser().getCard()
							.setCardNumber(ret.getCard_no());
					UiCommon.INSTANCE.getiUser().getCard()
							.setBank_branch_code(ret.getBank_branch_code());
					UiCommon.INSTANCE.getiUser().setState(ret.getState());
					UiCommon.INSTANCE.getiUser().setMsg(ret.getMsg());
					UiCommon.INSTANCE.getiUser().setHeadUrl(ret.getHeadUrl());
					UiCommon.INSTANCE.getiUser().setMemo(ret.getMemo());
					UiCommon.INSTANCE.getiUser().setState_msg(ret.getState_msg());

				} else if (ret.code == 29) {
					UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
				} else {
					// Any other code shows the server's own message.
					UiCommon.INSTANCE.showTip(ret.msg);
				}
			} else {
				UiCommon.INSTANCE.showTip(act.getString(R.string.load_fail));
			}
		}
	}
	private void showTip() {
		// The dialog asks the user to confirm switching the card-reader head; cancelling does
		// nothing.
		AlertDialog.Builder build = new AlertDialog.Builder(act)
				.setTitle("提示")
				.setMessage("更换刷卡头后,只能使用新卡头,如要使用原来的刷卡头,须重新绑定,你确定要更换刷卡头吗?")
				.setPositiveButton(getResources().getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								// Clears the reader's saved address, the BLE entries and the SDK
								// value in preferences, and sets the matching static fields in
								// Constants to null or -1.
								SharedPreferencesUtils sp = new SharedPreferencesUtils(act);
								SharedPrefsUtil.putValue(act, "mac", "");
								tv_csnumber.setText("");
								sp.setBLE2("");
								sp.setBLE4("");
								sp.setSDK(-1);
								Constants.bt4_add = null;
								Constants.bt2_add = null;
								Constants.sdk = -1;
								
								// These are cleared before the User copy is built, so the saved
								// record carries empty terminal fields with the existing phone and
								// save flag.
								UiCommon.INSTANCE.getiUser().setTerm_id("");
								UiCommon.INSTANCE.getiUser().setTerm_mac("");
								UiCommon.INSTANCE.getiUser().setPos_id("");
								User u = new User();
								u.setTerm_id(UiCommon.INSTANCE.getiUser().getTerm_id());
								u.setTerm_mac(UiCommon.INSTANCE.getiUser().getTerm_mac());
								u.setIsSave(UiCommon.INSTANCE.getiUser().getIsSave());
								u.setPhone(UiCommon.INSTANCE.getiUser().getPhone());
								u.setPos_id(UiCommon.INSTANCE.getiUser().getPos_id());
								
								// Stores the cleared record so the empty binding persists beyond
								// the in-memory user.
								new DatabaseImpl(act).addUser(u);
								UiCommon.INSTANCE.showActivity(96, null);
								// Finishes the hosting activity, not just this fragment, after
								// opening screen 96.
								act.finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null);
		build.show();
	}
}
