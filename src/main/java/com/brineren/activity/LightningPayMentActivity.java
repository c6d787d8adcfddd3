/*
 * Shows the signed-in member's credit cards in a list and opens a creation screen for the card the
 * user taps. initCard posts a paging query built from the stored member id and shows a progress
 * dialog; setItem parses the JSON reply on a new thread, and setList posts back through the
 * handler to close the dialog and then fill the adapter, send the user to login on code 29, or
 * show a message. stupview must run before initCard so the adapter exists when setList fills it.
 * The submit button moves to the add-card screen.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.CreditcardsAdapter;
import com.brineren.api.ApiHttpUrlToGo;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.api.MyHttpLoading;
import com.brineren.beans.CreditCard;
import com.brineren.beans.CreditCardResult;
import com.brineren.beans.JSONFunctions;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class LightningPayMentActivity extends ExActivity {

	@BindView(id = R.id.listview)
	private ListView listview;

	@BindView(id = R.id.btn_submit, click = true)
	private TextView btn_submit;

	private ArrayList<CreditCard> list;
	private CreditcardsAdapter adapter;
	/**
	 * Last parsed query result, written on setItem's worker thread and also passed straight to
	 * setList.
	 */
	private CreditCardResult creditCard;
	/**
	 * Built inside initCard's runnable and cancelled on every outcome path: HTTP failure, JSON
	 * error, thrown exception, or setList.
	 */
	private CustomProgressDialog mProgressDialog;

	private HttpApi api;
	private DataHelper dataHelper;

	@Override
	public void setRootView() {
		super.setRootView();
		this.setContentView(R.layout.activity_lightning_pay_ment);
		// Created on the main thread, so the runnables that setList posts here may touch the
		// dialog and the adapter.
		handler = new Handler();
		setWindows();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle(getString(R.string.str_lightningpay_title));
		// The adapter is created here and must exist before setList calls adapter.setList.
		stupview();
		initCard();
		api = new HttpApiImpl();
		dataHelper = new DataHelperImpl();
	}

	private void initCard() {
		Handler hand = new Handler();
		// The post runs the request on the main looper after initWidget returns, so the dialog is
		// shown from the UI thread.
		hand.post(new Runnable() {
			@Override
			public void run() {
				DataHelper Data = new DataHelperImpl();
				HttpApi serve = new HttpApiImpl();
				KJHttp kjh = ApiHttpUrlToGo.initHttpConfig();
				try {

					// If getUser returns null, getMemberId throws, the outer catch runs before any
					// dialog exists, and the user sees the connection-failure toast.
					HttpParams httpParams = serve
							.CreditCardT0V2QueryPager(""
									+ Data.getUser(aty)
											.getMemberId());
					mProgressDialog = new CustomProgressDialog(
							aty, "获取银行卡信息中...");
					mProgressDialog.show();
					kjh.post("http://gateway.example:9008/opengw/router/rest.htm?", httpParams,
							new MyHttpLoading(aty) {

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									try {
										JSONObject json = new JSONObject(t);
										// The dialog stays open here; setList cancels it once
										// parsing finishes.
										setItem(json);
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not JSON never reaches setList, so the
										// dialog has to be closed here.
										mProgressDialog.cancel();
										showToast("连接服务器失败");
									}
								}

								@Override
								public void onFailure(int errorNo, String strMsg) {
									super.onFailure(errorNo, strMsg);
									mProgressDialog.cancel();
									showToast(strMsg);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					// The exception may be thrown before the dialog is built, so it can still be
					// null.
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
					}
					showToast("连接服务器失败");
				}
			}
		});
	}

	private void setItem(final JSONObject json) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsing runs off the main thread; its result is handed to setList, which posts
				// back to the UI.
				creditCard = JSONFunctions.creditcardt0v2querypaging(json,
						"yumei.member.creditcard.t0.v2.querypaging");
				setList(creditCard);
			}
		});

		thread.start();
	}

	private void setList(final CreditCardResult creditCard) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.cancel();
				// A null result or code -1 both count as a connection failure and get the generic
				// toast.
				if (creditCard != null && creditCard.code != -1) {
					if (creditCard.isSuccess()) {
						if (creditCard.getCreditlist().size() > 0) {
							for (int i = 0; i < creditCard.getCreditlist()
									.size(); i++) {
								if (creditCard.getCreditlist().get(i)
										.getStatus() == 2) {
								}
							}
						}
						// The adapter gets the whole list, even when it is empty.
						adapter.setList(creditCard.getCreditlist());
					} else {
						// Code 29 sends the user to the login screen instead of showing the server
						// message.
						if (creditCard.code == 29) {
							skipActivity(aty, LoginUserActivity.class);
						} else {
							showToast(creditCard.msg);
						}
					}
				} else {
					showToast("连接服务器失败");
				}
			}
		});
	}

	private void stupview() {
		adapter = new CreditcardsAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CreditCard creditCard = (CreditCard) adapter.getItem(position);
				Bundle aBundle = new Bundle();
				// The tapped card is passed under the key "xyk", which the creation screen must
				// read back.
				aBundle.putSerializable("xyk", creditCard);
				showActivity(aty, T0V3CreatActivity.class, aBundle);
			}
		});

		// An invisible footer button takes up space after the last card without being seen.
		Button buttonFooter = new Button(this);
		buttonFooter.setText("下面的按钮");
		buttonFooter.setVisibility(View.INVISIBLE);
		listview.addFooterView(buttonFooter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:

			// The list is filled only through initCard, so the add-card screen is reached without
			// touching the adapter.
			skipActivity(aty, AddxingyongCardActivity.class);

			break;

		default:
			break;
		}
	}

}
