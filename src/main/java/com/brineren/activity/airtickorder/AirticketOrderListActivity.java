/*
 * Shows flight search results for a one-way trip or for either leg of a round trip, and lets the
 * user sort them, change the travel date and choose a cabin. The intent's type extra sets
 * typeMode, which then decides which date, which stored list and which sort flag every click,
 * fetch and result handler uses. Each fetch runs NetListFlightsAsynck, whose result is annotated
 * by getsmalCabin and kept in the list for the current leg before going to the adapter. Cabin
 * picks arrive as handler messages: a one-way pick opens screen 20 at once, while a round-trip
 * pick switches to the other leg until both legs hold a cabin.
 */
package com.brineren.activity.airtickorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.AirticketExpendListAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.CabinInfos;
import com.brineren.beans.City;
import com.brineren.beans.FlightInfos;
import com.brineren.beans.FlightInfosResult;
import com.brineren.utils.ComparatorFare;
import com.brineren.utils.ComparatorFare2;
import com.brineren.utils.ComparatorTime;
import com.brineren.utils.ComparatorTime2;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.DateUtis;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 机票列表
 */
public class AirticketOrderListActivity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_single;
	private TextView tv_double;
	private LinearLayout lin_single;
	private LinearLayout lin_double;
	private LinearLayout lin_time_order;
	private LinearLayout lin_charge_order;
	private LinearLayout lin_task;
	private ExpandableListView list_tickets;
	private ImageView img_time_change_1;
	private ImageView img_time_change_2;
	private TextView tv_time_change;
	private Context mContext;
	private LinearLayout lin_buttoncheck;
	private ImageView img_jiage_compar;
	private ImageView img_shijian_compar;
	private Get2Api server;
	private CustomProgressDialog mProgressDialog;
	private City go_city = null;// 出发城市
	private City arrive_city = null;// 抵达城市
	private AirticketExpendListAdapter expendListAdapter;
	private FlightInfos single_flightInfos;// 单程
	private FlightInfos go_flightInfos;// 往程
	private FlightInfos back_flightInfos;// 返程
	private Date go_date; // 往程日期
	private Date back_date;// 返程日期
	/**
	 * Last fetched list for each leg; they are kept so that switching between the round-trip tabs
	 * can show an earlier list again without a new request.
	 */
	private List<FlightInfos> singlegroupsFlights;
	private List<FlightInfos> gogroupsFlights;
	private List<FlightInfos> backgroupsFlights;
	private TextView tv_null;

	/**
	 * Request code for the date-picking screen; onActivityResult matches on it.
	 */
	private static final int REQUESTSELECTDATE = 0X123;

	/**
	 * SINGLE is a one-way search, DOUBLE_GO the outbound leg of a round trip and DOUBLE_BACK its
	 * return leg.
	 */
	public enum TypeMode {
		SINGLE, DOUBLE_GO, DOUBLE_BACK
	}

	private LinearLayout lin_getfail;
	private TextView tv_getfail;
	/**
	 * Current leg. Switching it without also updating the adapter type and the tab views leaves
	 * the screen out of step with the data.
	 */
	TypeMode typeMode;
	/**
	 * SINGLE and DOUBLE_GO share the two Go flags, so a sort direction chosen in one mode carries
	 * over to the other.
	 */
	private boolean isGoJiageComp = true;// 往程是否升序，降序排序
	private boolean isBackJiageComp = true;// 返程是否升序，降序排序
	private boolean isGoShijianComp = true;// 往程是否升序，降序排序
	private boolean isBackShijianComp = true;// 返程是否升序，降序排序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketorder_list);
		mContext = this;
		// setupview must run first, since getIntentDate writes into tv_time_change. getIntentDate
		// must come before initPageData, which reads the cities and typeMode.
		setupview();
		getIntentDate();
		initPageData();
		addMessageHandler();
	}

	/**
	 * An absent or unknown type falls back to SINGLE, but only type 0 creates single_flightInfos.
	 * Both round-trip types create go and back FlightInfos up front, because the handler reads
	 * their selected cabins without null checks on the objects themselves.
	 */
	private void getIntentDate() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("airticketlist", 0);
		go_city = (City) intent.getSerializableExtra("go_city");
		arrive_city = (City) intent.getSerializableExtra("arrive_city");
		go_date = (Date) intent.getSerializableExtra("go_date");
		// go_date is always shown first; for DOUBLE_BACK the text is replaced by back_date below.
		tv_time_change.setText(DateUtis.getDate(go_date));
		if (type == 0) {
			typeMode = TypeMode.SINGLE;
			single_flightInfos = new FlightInfos();
		} else if (type == 1) {
			typeMode = TypeMode.DOUBLE_GO;
			go_flightInfos = new FlightInfos();
			back_flightInfos = new FlightInfos();
			back_date = (Date) intent.getSerializableExtra("back_date");
		} else if (type == 2) {
			typeMode = TypeMode.DOUBLE_BACK;
			go_flightInfos = new FlightInfos();
			back_flightInfos = new FlightInfos();
			back_date = (Date) intent.getSerializableExtra("back_date");
			tv_time_change.setText(DateUtis.getDate(back_date));
		} else {
			typeMode = TypeMode.SINGLE;
		}
	}

	private void setupview() {
		lin_buttoncheck = (LinearLayout) findViewById(R.id.lin_buttoncheck);
		lin_time_order = (LinearLayout) findViewById(R.id.lin_time_order);
		lin_charge_order = (LinearLayout) findViewById(R.id.lin_charge_order);
		lin_task = (LinearLayout) findViewById(R.id.lin_task);
		lin_single = (LinearLayout) findViewById(R.id.lin_single);
		lin_double = (LinearLayout) findViewById(R.id.lin_double);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		list_tickets = (ExpandableListView) findViewById(R.id.list_tickets);
		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_double = (TextView) findViewById(R.id.tv_double);
		tv_single.setText(getResources().getString(R.string.qucheng));
		tv_double.setText(getResources().getString(R.string.fancheng));
		tv_time_change = (TextView) findViewById(R.id.tv_time_change);
		img_time_change_1 = (ImageView) findViewById(R.id.img_time_change_1);
		img_time_change_2 = (ImageView) findViewById(R.id.img_time_change_2);
		img_back.setOnClickListener(this);
		lin_single.setOnClickListener(this);
		lin_double.setOnClickListener(this);
		lin_time_order.setOnClickListener(this);
		tv_time_change.setOnClickListener(this);
		img_time_change_1.setOnClickListener(this);
		img_time_change_2.setOnClickListener(this);
		lin_charge_order.setOnClickListener(this);
		img_jiage_compar = (ImageView) findViewById(R.id.img_jiage_compar);
		img_shijian_compar = (ImageView) findViewById(R.id.img_shijian_compar);
		tv_null = (TextView) findViewById(R.id.tv_null);
		lin_getfail = (LinearLayout) findViewById(R.id.lin_getfail);
		tv_getfail = (TextView) findViewById(R.id.tv_getfail);
		// Underlines the retry text that appears inside the failure panel after a failed load.
		tv_getfail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_null.setVisibility(View.GONE);
		lin_getfail.setVisibility(View.GONE);
		tv_getfail.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initPageData() {
		// The title is always shown as departure city, then arrival city, whichever leg is
		// currently displayed.
		tv_title.setText(go_city.getCity() + "-" + arrive_city.getCity());

		if (typeMode == TypeMode.SINGLE) {
			lin_task.setVisibility(View.GONE);
		} else {
			lin_task.setVisibility(View.VISIBLE);
		}
		expendListAdapter = new AirticketExpendListAdapter(this);
		list_tickets.setAdapter(expendListAdapter);
		expendListAdapter.setListExpandableListView(list_tickets);
		expendListAdapter.setType(typeMode);
		// The back-arrow state must follow the date of the leg shown. The same comparTwoDate test
		// decides, in img_time_change_1, whether a step back is allowed.
		Date shownDate = typeMode == TypeMode.DOUBLE_BACK ? back_date : go_date;
		if (DateUtis.comparTwoDate(new Date(), shownDate) == 1) {
			img_time_change_1.setImageResource(R.drawable.left_arrow2);
		} else {
			img_time_change_1.setImageResource(R.drawable.left_arrow1);
		}

		// First fetch for the initial leg. The result fills the adapter asynchronously once
		// onPostExecute runs.
		new NetListFlightsAsynck().execute();
		// 设置ExpandableListView的点击事件
		list_tickets.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets ExpandableListView do its default expand or collapse of the
				// group.
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.lin_single:
			// 如果点击的是双程往程
			if (typeMode != TypeMode.DOUBLE_GO) {
				typeMode = TypeMode.DOUBLE_GO;
				swap_go_View();
				// 且往程列表已经请求到数据
				if (go_flightInfos.getSelectCabinInfos() != null) {
					// 那么设置往程列表为这个item内的往程列表
					expendListAdapter.setFlightLists(gogroupsFlights);
					expendListAdapter.setType(typeMode);
				} else {
					// 否则重新请求网络的数据为往程数据
					new NetListFlightsAsynck().execute();
				}

			}
			break;
		case R.id.lin_double:
			// 如果点击的是双程返程
			if (typeMode != TypeMode.DOUBLE_BACK) {
				typeMode = TypeMode.DOUBLE_BACK;
				swap_go_View();
				// 且返程列表已经请求到数据
				if (back_flightInfos.getSelectCabinInfos() != null) {
					// 那么设置返程程列表为这个item内的返程列表
					expendListAdapter.setFlightLists(backgroupsFlights);
					expendListAdapter.setType(typeMode);
				} else {
					// 否则重新请求网络的数据为返程数据
					new NetListFlightsAsynck().execute();
				}

			}
			break;
		case R.id.lin_time_order:
			ComparatorTime comTime = new ComparatorTime();
			ComparatorTime2 comTime2 = new ComparatorTime2();
			if (typeMode == TypeMode.SINGLE) {
				// 时间排序
				if (singlegroupsFlights != null) {
					// Each tap alternates comparators: the first sorts with ComparatorTime2 and
					// shows the down arrow, the next with ComparatorTime and the plain arrow.
					// Collections.sort reorders the stored list itself, so the order remains when
					// the leg is shown again.
					if (isGoShijianComp) {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(singlegroupsFlights, comTime2);
						expendListAdapter.setFlightLists(singlegroupsFlights);
						isGoShijianComp = false;
					} else {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(singlegroupsFlights, comTime);
						expendListAdapter.setFlightLists(singlegroupsFlights);
						isGoShijianComp = true;
					}
				}
			} else if (typeMode == TypeMode.DOUBLE_GO) {
				// 时间排序
				if (gogroupsFlights != null) {
					if (isGoShijianComp) {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(gogroupsFlights, comTime2);
						expendListAdapter.setFlightLists(gogroupsFlights);
						isGoShijianComp = false;
					} else {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(gogroupsFlights, comTime);
						expendListAdapter.setFlightLists(gogroupsFlights);
						isGoShijianComp = true;
					}
				}
			} else if (typeMode == TypeMode.DOUBLE_BACK) {
				// 时间排序
				if (backgroupsFlights != null) {
					if (isBackShijianComp) {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(backgroupsFlights, comTime2);
						expendListAdapter.setFlightLists(backgroupsFlights);
						isBackShijianComp = false;
					} else {
						img_shijian_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(backgroupsFlights, comTime);
						expendListAdapter.setFlightLists(backgroupsFlights);
						isBackShijianComp = true;
					}
				}
			}

			break;
		case R.id.lin_charge_order:
			ComparatorFare comparator = new ComparatorFare();
			ComparatorFare2 comparator2 = new ComparatorFare2();
			if (typeMode == TypeMode.SINGLE) {
				// 价格排序
				if (singlegroupsFlights != null) {
					// Price sorting follows the same toggle as time sorting, using ComparatorFare2
					// first and ComparatorFare on the next tap, with separate flags for the Go and
					// Back legs.
					if (isGoJiageComp) {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(singlegroupsFlights, comparator2);
						expendListAdapter.setFlightLists(singlegroupsFlights);
						isGoJiageComp = false;
					} else {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(singlegroupsFlights, comparator);
						expendListAdapter.setFlightLists(singlegroupsFlights);
						isGoJiageComp = true;
					}
				}
			} else if (typeMode == TypeMode.DOUBLE_GO) {
				// 价格排序
				if (gogroupsFlights != null) {
					if (isGoJiageComp) {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(gogroupsFlights, comparator2);
						expendListAdapter.setFlightLists(gogroupsFlights);
						isGoJiageComp = false;
					} else {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(gogroupsFlights, comparator);
						expendListAdapter.setFlightLists(gogroupsFlights);
						isGoJiageComp = true;
					}
				}
			} else if (typeMode == TypeMode.DOUBLE_BACK) {
				// 价格排序
				if (backgroupsFlights != null) {
					if (isBackJiageComp) {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow_down);
						Collections.sort(backgroupsFlights, comparator2);
						expendListAdapter.setFlightLists(backgroupsFlights);
						isBackJiageComp = false;
					} else {
						img_jiage_compar
								.setImageResource(R.drawable.icon_sorting_arrow);
						Collections.sort(backgroupsFlights, comparator);
						expendListAdapter.setFlightLists(backgroupsFlights);
						isBackJiageComp = true;
					}
				}
			}
			break;
		case R.id.tv_time_change:
			Bundle aBundle = new Bundle();
			// Tells screen 8 whether an outbound date (0) or a return date (1) is being chosen.
			// The picked date comes back through onActivityResult under REQUESTSELECTDATE.
			if (typeMode == TypeMode.SINGLE || typeMode == TypeMode.DOUBLE_GO) {
				aBundle.putInt("airticket", 0);
			} else {
				aBundle.putInt("airticket", 1);
			}
			UiCommon.INSTANCE.showActivityForResult(8, aBundle,
					REQUESTSELECTDATE);
			break;
		case R.id.img_time_change_1:
			if (typeMode == TypeMode.SINGLE) {
				// Steps back one day only when comparTwoDate(today, date) returns 1. The same test
				// on the new date sets left_arrow2 when a further step is allowed, and left_arrow1
				// when it is not.
				if (DateUtis.comparTwoDate(new Date(), go_date) == 1) {
					go_date = DateUtis.downOneDay(go_date);
					if (DateUtis.comparTwoDate(new Date(), go_date) == 1) {
						img_time_change_1.setImageResource(R.drawable.left_arrow2);
					} else {
						img_time_change_1.setImageResource(R.drawable.left_arrow1);
					}
					tv_time_change.setText(DateUtis.getDate(go_date));
					new NetListFlightsAsynck().execute();
				}
			} else if (typeMode == TypeMode.DOUBLE_GO) {
				// 之前时间一定大于今天
				if (DateUtis.comparTwoDate(new Date(), go_date) == 1) {
					go_date = DateUtis.downOneDay(go_date);
					if (DateUtis.comparTwoDate(new Date(), go_date) == 1) {
						img_time_change_1.setImageResource(R.drawable.left_arrow2);
					} else {
						img_time_change_1.setImageResource(R.drawable.left_arrow1);
					}
					tv_time_change.setText(DateUtis.getDate(go_date));
					// 出发日期改变 那么往程也要改变
					go_flightInfos.setSelectCabinInfos(null);
					new NetListFlightsAsynck().execute();
				}
			} else if (typeMode == TypeMode.DOUBLE_BACK) {
				// 如果之前时间大于现在时间
				if (DateUtis.comparTwoDate(new Date(), back_date) == 1) {
					back_date = DateUtis.downOneDay(back_date);
					if (DateUtis.comparTwoDate(new Date(), back_date) == 1) {
						img_time_change_1.setImageResource(R.drawable.left_arrow2);
					} else {
						img_time_change_1.setImageResource(R.drawable.left_arrow1);
					}
					tv_time_change.setText(DateUtis.getDate(back_date));
					// 返程日期改变 那么回程也要改变 那么重新查询列表全部
					back_flightInfos.setSelectCabinInfos(null);
					new NetListFlightsAsynck().execute();
				}
			}
			break;
		case R.id.img_time_change_2:
			// After a step forward, the back arrow is set to left_arrow2, the icon used when a
			// step back is allowed.
			img_time_change_1.setImageResource(R.drawable.left_arrow2);
			if (typeMode == TypeMode.SINGLE) {
				go_date = DateUtis.addOneDay(go_date);
				tv_time_change.setText(DateUtis.getDate(go_date));
				new NetListFlightsAsynck().execute();
			} else if (typeMode == TypeMode.DOUBLE_GO) {
				// 出发日期改变 那么所选往程改变
				go_flightInfos.setSelectCabinInfos(null);
				go_date = DateUtis.addOneDay(go_date);
				tv_time_change.setText(DateUtis.getDate(go_date));
				new NetListFlightsAsynck().execute();
			} else if (typeMode == TypeMode.DOUBLE_BACK) {
				// 返程日期改变 那么所选回程改变
				back_flightInfos.setSelectCabinInfos(null);
				back_date = DateUtis.addOneDay(back_date);
				tv_time_change.setText(DateUtis.getDate(back_date));
				new NetListFlightsAsynck().execute();
			}
			break;
		case R.id.tv_getfail:
			new NetListFlightsAsynck().execute();
			break;
		}
	}

	/**
	 * 切换往程和返程时的界面效果
	 */
	private void swap_go_View() {
		// Highlights the active tab by swapping backgrounds and text styles, resets both sort
		// icons to the plain arrow, and shows that leg's date. The sort flags themselves are left
		// unchanged.
		if (typeMode == TypeMode.DOUBLE_GO) {
			lin_single.setBackgroundResource(R.drawable.not_pitch_on_1);
			tv_single.setTextAppearance(mContext,
					R.style.TextAppear_Theme_Size15_se_555555);
			lin_double.setBackgroundResource(R.drawable.not_pitch_on_2);
			tv_double.setTextAppearance(mContext,
					R.style.TextAppear_Theme_Size15_white);
			img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow);
			img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow);
			tv_time_change.setText(DateUtis.getDate(go_date));
		} else if (typeMode == TypeMode.DOUBLE_BACK) {
			lin_task.setVisibility(View.VISIBLE);
			lin_single.setBackgroundResource(R.drawable.not_pitch_on_2);
			tv_single.setTextAppearance(mContext,
					R.style.TextAppear_Theme_Size15_white);
			lin_double.setBackgroundResource(R.drawable.not_pitch_on_1);
			tv_double.setTextAppearance(mContext,
					R.style.TextAppear_Theme_Size15_se_555555);
			img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow);
			img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow);
			tv_time_change.setText(DateUtis.getDate(back_date));
		}
	}

	/**
	 * 获取机票列表异步线程
	 */
	private class NetListFlightsAsynck extends
			AsyncTask<Void, Void, FlightInfosResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created for each run and stored in the shared field;
			// setCancelable(false) keeps it from being dismissed with the back button while
			// loading.
			mProgressDialog = new CustomProgressDialog(mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected FlightInfosResult doInBackground(Void... params) {
			FlightInfosResult ret = null;
			// A single API client is created lazily and reused by every later fetch.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				// typeMode is read on the worker thread when the task runs. Outbound and one-way
				// requests use go_date and pass arrive_city's code before go_city's; the return
				// leg uses back_date and passes the two codes in the opposite order.
				if (typeMode == TypeMode.SINGLE || typeMode == TypeMode.DOUBLE_GO) {
					ret = server.jipiao_get("", arrive_city.get_code(),
							go_city.get_code(),
							DateUtis.getDate(go_date), "", "");
				} else {
					ret = server.jipiao_get("", go_city.get_code(),
							arrive_city.get_code(), DateUtis.getDate(back_date),
							"", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(FlightInfosResult result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null result or code -1 hides the empty notice and shows the failure panel, whose
			// link starts the same fetch again.
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				tv_null.setVisibility(View.GONE);
				lin_getfail.setVisibility(View.VISIBLE);
				return;
			}
			lin_getfail.setVisibility(View.GONE);
			if (result.isSuccess()) {

				if (typeMode == TypeMode.SINGLE) {
					// getsmalCabin annotates the list in place and returns the same list, which is
					// stored for the current leg so that sorting and cabin picks index into it.
					singlegroupsFlights = getsmalCabin(result
							.getFlightInfosList());
					if (singlegroupsFlights.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						expendListAdapter.setFlightLists(singlegroupsFlights);
					} else {
						tv_null.setVisibility(View.GONE);
						expendListAdapter.setFlightLists(singlegroupsFlights);
					}
				} else if (typeMode == TypeMode.DOUBLE_GO) {
					gogroupsFlights = getsmalCabin(result.getFlightInfosList());
					if (gogroupsFlights.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						expendListAdapter.setFlightLists(gogroupsFlights);
					} else {
						tv_null.setVisibility(View.GONE);
						expendListAdapter.setFlightLists(gogroupsFlights);
					}
				} else {
					backgroupsFlights = getsmalCabin(result
							.getFlightInfosList());
					if (backgroupsFlights.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						expendListAdapter.setFlightLists(backgroupsFlights);
					} else {
						tv_null.setVisibility(View.GONE);
						expendListAdapter.setFlightLists(backgroupsFlights);
					}
				}
				// The adapter type is set after the list so that it matches the leg whose data was
				// just loaded.
				expendListAdapter.setType(typeMode);
			} else {
				// Code 29 opens screen 5 with request code 2336. onActivityResult starts a new
				// fetch only when that screen returns result code 2320; any other code shows the
				// server message and the empty notice.
				if (result.code == 29) {
					UiCommon.INSTANCE.showActivityForResult(5, new Bundle(),
							2336);
				} else {
					UiCommon.INSTANCE.showTip(result.msg);
					tv_null.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * The handler is stored in the inherited iHandler. In each message, arg1 is the flight index
	 * and arg2 the cabin index within the list of the matching leg.
	 */
	private void addMessageHandler() {
		iHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any exception raised by these lookups, such as an index past the end of the
				// current list, is caught below and only logged. Fields assigned before the
				// failing step keep their new values.
				try {
					switch (msg.what) {
					case 0:
						// 单程列表选中位置
						Bundle aBundle = new Bundle();
						aBundle.putInt("type", 0);
						// A one-way pick goes straight to screen 20 and returns early, skipping
						// the round-trip check and super.handleMessage.
						single_flightInfos = singlegroupsFlights.get(msg.arg1);
						single_flightInfos.setSelectCabinInfos(single_flightInfos
								.getCabinInfosList().get(msg.arg2));
						aBundle.putSerializable("singleticket",
								single_flightInfos);
						UiCommon.INSTANCE.showActivity(20, aBundle);
						return;
					case 1:
						// 双程往程列表选中位置
						go_flightInfos = gogroupsFlights.get(msg.arg1);
						go_flightInfos.setSelectCabinInfos(go_flightInfos
								.getCabinInfosList().get(msg.arg2));
						// Round-trip picks also record the cabin index on the selected cabin
						// itself.
						go_flightInfos.getSelectCabinInfos().setIsPosition(
								msg.arg2);
						break;
					case 2:
						// 双程返程列表选中位置
						back_flightInfos = backgroupsFlights.get(msg.arg1);
						back_flightInfos.setSelectCabinInfos(back_flightInfos
								.getCabinInfosList().get(msg.arg2));
						back_flightInfos.getSelectCabinInfos().setIsPosition(
								msg.arg2);
						break;
					}
					// Both legs picked opens screen 20 with type 1 and both legs. Otherwise the
					// screen switches to the leg still missing a cabin and always fetches its list
					// again, even if a stored list exists.
					if (go_flightInfos.getSelectCabinInfos() != null
							&& back_flightInfos.getSelectCabinInfos() != null) {
						// 如果往程和返程都选定了
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putSerializable("double_go", go_flightInfos);
						bundle.putSerializable("double_back", back_flightInfos);
						UiCommon.INSTANCE.showActivity(20, bundle);

					} else if (go_flightInfos.getSelectCabinInfos() == null) {
						// 如果只选定了返程，那么自动切换到往程列表
						typeMode = TypeMode.DOUBLE_GO;
						expendListAdapter.setType(typeMode);
						swap_go_View();
						tv_time_change
								.setText(DateUtis.getDate(go_date));
						new NetListFlightsAsynck().execute();
					} else if (back_flightInfos.getSelectCabinInfos() == null) {
						// 如果只选定了往程，那么回程应该自动变成返程
						typeMode = TypeMode.DOUBLE_BACK;
						expendListAdapter.setType(typeMode);
						swap_go_View();
						tv_time_change
								.setText(DateUtis.getDate(back_date));
						new NetListFlightsAsynck().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTSELECTDATE:
			// Only result code 368 carries a new date. Any other result leaves the date and the
			// list unchanged.
			if (resultCode == 368) {
				if (typeMode == TypeMode.SINGLE || typeMode == TypeMode.DOUBLE_GO) {
					go_date = (Date) data.getSerializableExtra("date");
					tv_time_change.setText(DateUtis.getDate(go_date));
					// Replacing the leg's FlightInfos drops the cabin picked for the old date,
					// because the earlier pick lived on the old object.
					go_flightInfos = new FlightInfos();
					single_flightInfos = null;
					new NetListFlightsAsynck().execute();
				} else {
					back_date = (Date) data.getSerializableExtra("date");
					tv_time_change.setText(DateUtis.getDate(back_date));
					back_flightInfos = new FlightInfos();
					new NetListFlightsAsynck().execute();
				}
			}
			break;
		case 2336:
			// 登录返回后重新请求
			if (resultCode == 2320) {
				new NetListFlightsAsynck().execute();
			}
			break;
		}
	}

	/**
	 * 保存每条卖票信息内符合条件的最小价格座位
	 */
	private ArrayList<FlightInfos> getsmalCabin(
			ArrayList<FlightInfos> flightInfosList) {
		// Finds, for each flight, the index of its cheapest cabin by a linear scan. The strict
		// comparison keeps the earliest cabin on ties: fares 800, 650, 650, 900 give index 1.
		int min;
		int size = flightInfosList.size();
		for (int i = 0; i < size; i++) {
			FlightInfos nowFlightInfos = flightInfosList.get(i);
			min = 0;
			// Each flight needs at least one cabin, since index 0 is read even when the cabin list
			// is empty.
			for (int n = 1; n < nowFlightInfos.getCabinInfosList().size(); n++) {
				if (nowFlightInfos.getCabinInfosList().get(min).getFare() > nowFlightInfos
						.getCabinInfosList().get(n).getFare()) {
					min = n;
				}
			}
			nowFlightInfos.setSmallFare(nowFlightInfos.getCabinInfosList().get(
					min));
		}
		// The same list object is returned, with each flight's smallest-fare cabin now set.
		return flightInfosList;
	}

}
