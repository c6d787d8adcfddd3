/*
 * Drives the train-ticket order form. initDate reads the chosen Schedules and TrianSeatInfo from
 * the launching intent and fills the journey and seat views. onClick opens contact and passenger
 * pickers with fixed request codes, and onActivityResult stores what they return in lianxiPerson
 * and dengjipersonList. allPrice is recomputed whenever the passenger list changes, either from a
 * picker result or from a 547 message on iHandler. Submitting runs GetTrianOrder in the background
 * with the contact, passengers, total, schedule and seat name, and on success passes the same data
 * on to the next screen.
 */
package com.brineren.activity.trainticketorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.DengjiPersonAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.AirPerson;
import com.brineren.beans.OrderResult;
import com.brineren.beans.Schedules;
import com.brineren.beans.TrianSeatInfo;
import com.brineren.utils.DateUtis;
import com.brineren.utils.UiCommon;
import com.brineren.widget.BaseListview;
import com.brineren.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 列车订单填写页
 * 
 */
public class TrainOrderSecondActivity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private LinearLayout lin_back;
	private TextView tv_title;
	private LinearLayout lin_go;
	private TextView go_tv_date, go_tv_week, go_tv_destination;
	private TextView tv_go_time, tv_arrive_time, tv_go, tv_arrive, tv_airline;
	private ImageView img_flight;
	private LinearLayout go_lin_rule;
	private ImageView go_img_rule;
	private TextView go_tv_agreetran1, go_tv_agreetran6;
	private LinearLayout lin_trian, lin_air;

	private TextView tv_detail;// 列车乘车须知
	private LinearLayout lin_trian_detail_rule;// 列车详细乘车须知
	private TextView tv_cangweiandzhekou;
	private LinearLayout lin_recharge;
	private BaseListview lv_personlist;// 登记人列表
	private LinearLayout lin_btn_dengjiren;

	/**
	 * Passenger list shown through dengjiAdapter. initDate starts it empty, and the list returned
	 * for request 292 replaces it wholesale, so any change must be followed by setList to keep the
	 * rows in step.
	 */
	private ArrayList<AirPerson> dengjipersonList;// 登机人数据
	/**
	 * Stays null until a contact picker returns one. While null, it changes which picker the
	 * contact text opens and blocks submission.
	 */
	private AirPerson lianxiPerson;// 联系人

	private DengjiPersonAdapter dengjiAdapter;
	private SimpleDateFormat weekdf;
	private Schedules dules;
	private TextView tv_lianxiren, tv_piaojia;
	private RelativeLayout lin_denjiren;

	private TextView tv_chengke, tv_price;
	private RelativeLayout bottom;
	private TrianSeatInfo info;
	/**
	 * Created lazily on the first submission in doInBackground and reused after that.
	 */
	private Get2Api server;
	/**
	 * Total for all passengers including the per-passenger fee. It is held as a double and becomes
	 * a string only when shown, sent or passed on, for example "315.0".
	 */
	private double allPrice;
	private TextView tv_addchengke;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketorderdetail);
		// setupView must run before initDate, which writes into the views it looks up; the handler
		// is added last, after the passenger list exists.
		setupView();
		initDate();
		addMessageHandler();
	}

	/**
	 * 设置界面控件
	 */
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.trianorder));
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		lin_back.setVisibility(View.GONE);

		lin_go = (LinearLayout) findViewById(R.id.lin_go);

		go_tv_date = (TextView) lin_go.findViewById(R.id.tv_date);
		go_tv_week = (TextView) lin_go.findViewById(R.id.tv_week);
		go_tv_destination = (TextView) lin_go.findViewById(R.id.tv_destination);
		tv_go_time = (TextView) findViewById(R.id.tv_go_time);
		tv_arrive_time = (TextView) findViewById(R.id.tv_arrive_time);
		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_arrive = (TextView) findViewById(R.id.tv_arrive);
		img_flight = (ImageView) findViewById(R.id.img_flight);
		tv_airline = (TextView) findViewById(R.id.tv_airline);

		tv_cangweiandzhekou = (TextView) findViewById(R.id.tv_cangweiandzhekou);

		// The layout holds both a train block and an air block; only the train block is shown
		// here.
		lin_trian = (LinearLayout) findViewById(R.id.lin_trian);
		lin_trian.setVisibility(View.VISIBLE);
		lin_air = (LinearLayout) findViewById(R.id.lin_air);
		lin_air.setVisibility(View.GONE);

		tv_detail = (TextView) findViewById(R.id.tv_detail);

		go_lin_rule = (LinearLayout) lin_go.findViewById(R.id.lin_rule);
		go_lin_rule.setOnClickListener(this);

		lin_trian_detail_rule = (LinearLayout) findViewById(R.id.lin_trian_detail_rule);

		go_img_rule = (ImageView) lin_go.findViewById(R.id.img_rule);

		lin_recharge = (LinearLayout) findViewById(R.id.lin_recharge_2);
		lin_recharge.setOnClickListener(this);

		tv_lianxiren = (TextView) findViewById(R.id.tv_lianxiren);
		tv_lianxiren.setOnClickListener(this);

		lv_personlist = (BaseListview) findViewById(R.id.lv_personlist);
		lin_btn_dengjiren = (LinearLayout) findViewById(R.id.lin_btn_dengjiren);
		lin_btn_dengjiren.setOnClickListener(this);

		tv_piaojia = (TextView) findViewById(R.id.tv_piaojia);
		lin_denjiren = (RelativeLayout) findViewById(R.id.lin_denjiren);
		tv_chengke = (TextView) findViewById(R.id.tv_chengke);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_chengke.setText("乘客");

		tv_addchengke = (TextView) findViewById(R.id.tv_addchengke);
		tv_addchengke.setText("添加乘客");

		bottom = (RelativeLayout) findViewById(R.id.bottom_1);
		bottom.setOnClickListener(this);

		go_tv_agreetran1 = (TextView) lin_go.findViewById(R.id.tv_agreetran1);
		go_tv_agreetran6 = (TextView) lin_go.findViewById(R.id.tv_agreetran6);

		// Both agreement texts end with the demand_tel string appended.
		go_tv_agreetran1.setText(getResources().getString(R.string.agreetran1)
				+ getResources().getString(R.string.demand_tel));
		go_tv_agreetran6.setText(getResources().getString(R.string.agreetran6)
				+ getResources().getString(R.string.demand_tel));

	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		img_flight.setImageResource(R.drawable.icon_train_detail);
		tv_detail.setText("收起取票,退票说明,预订须知");
		Intent intent = getIntent();
		// Both extras are required, because dules and info are dereferenced below with no null
		// check.
		dules = (Schedules) intent.getSerializableExtra("schedules");

		info = (TrianSeatInfo) intent.getSerializableExtra("trianSeatInfo");

		// The departure value is expected as a date and a time separated by one space. The date
		// part fills the date and weekday views, and the time part fills the departure time.
		String[] times = (dules.getDeparture_time()).split(" ");
		go_tv_date.setText(times[0]);
		// Pattern "E" formats the parsed date as the short weekday name in the device's default
		// locale.
		weekdf = new SimpleDateFormat("E");
		go_tv_week.setText(weekdf.format(DateUtis.getDate(times[0])));
		go_tv_destination.setText(dules.getDeparture() + "-"
				+ dules.getArrival());
		tv_go_time.setText(times[1]);
		// Only the time part of the arrival value is shown.
		String[] times2 = (dules.getArrival_time()).split(" ");
		tv_arrive_time.setText(times2[1]);
		tv_go.setText(dules.getDeparture());
		tv_arrive.setText(dules.getArrival());
		tv_airline.setText(dules.getTrain_code());

		tv_cangweiandzhekou.setText(info.getName());
		tv_piaojia.setText("￥" + info.getPrice());

		dengjiAdapter = new DengjiPersonAdapter(this);
		lv_personlist.setAdapter(dengjiAdapter);

		dengjipersonList = new ArrayList<AirPerson>();

		// position indexes dengjipersonList, which the adapter receives through setList, so rows
		// and list share one order. The edited passenger comes back under request code 546.
		lv_personlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("neworedit", 1);
				aBundle.putInt("trian", 1);
				aBundle.putSerializable("airperson",
						dengjipersonList.get(position));
				UiCommon.INSTANCE.showActivityForResult(
						25, aBundle,
						546);
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.lin_rule:
			// Toggles the detailed rules; the icon is collect1 while they are open and open1 while
			// they are closed.
			if (lin_trian_detail_rule.getVisibility() == View.GONE) {
				lin_trian_detail_rule.setVisibility(View.VISIBLE);
				go_img_rule.setImageResource(R.drawable.icon_collect1);
			} else {
				lin_trian_detail_rule.setVisibility(View.GONE);
				go_img_rule.setImageResource(R.drawable.icon_open1);
			}
			break;

		case R.id.tv_lianxiren:
			// With a contact already chosen, this opens screen 21 with that contact under request
			// 293. Otherwise it opens the picker with persontype 1 under request 291. Both results
			// set the contact the same way.
			if (lianxiPerson != null) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("type", 1);
				aBundle.putSerializable("airperson", lianxiPerson);
				UiCommon.INSTANCE.showActivityForResult(
						21, aBundle,
						293);
			} else {
				Bundle aBundle = new Bundle();
				aBundle.putInt("persontype", 1);
				UiCommon.INSTANCE.showActivityForResult(
						15, aBundle,
						291);
			}
			break;

		case R.id.lin_recharge_2:
			// Always uses request 291 and passes the current contact only when there is one.
			Bundle aBundle = new Bundle();
			aBundle.putInt("persontype", 1);
			if (lianxiPerson != null) {
				aBundle.putSerializable("airperson", lianxiPerson);
			}
			UiCommon.INSTANCE.showActivityForResult(
					15, aBundle,
					291);
			break;

		case R.id.bottom_1:
			// Submission checks isBook first, then the contact, then that at least one passenger
			// exists. A missing contact and an empty passenger list show the same tip.
			if (UiCommon.INSTANCE.isBook()) {
				if (lianxiPerson != null) {
					if (dengjipersonList != null && dengjipersonList.size() > 0) {
						new GetTrianOrder(this, R.string.loading,
								R.string.load_fail, true).execute();

					} else {

						UiCommon.INSTANCE.showTip("登机人和联系人必选", "");
					}

				} else {

					UiCommon.INSTANCE.showTip("登机人和联系人必选", "");
				}

			} else {
				UiCommon.INSTANCE.showTip("请在9:00-20:30之间下订单", "");
			}

			break;

		case R.id.lin_btn_dengjiren:
			// Both branches use request 292 with trian 1; the current list is passed along only
			// when it is non-empty.
			if (dengjipersonList != null && dengjipersonList.size() > 0) {
				Bundle aBundle2 = new Bundle();
				aBundle2.putSerializable("dengjirenlist", dengjipersonList);
				aBundle2.putInt("trian", 1);
				UiCommon.INSTANCE.showActivityForResult(
						15, aBundle2,
						292);
			} else {
				Bundle aBundle3 = new Bundle();
				aBundle3.putInt("trian", 1);
				UiCommon.INSTANCE.showActivityForResult(
						15, aBundle3,
						292);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 返回值处理函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result is applied only with the expected result code: 305 for contact requests 291 and
		// 293, 275 for the passenger list and 274 for a passenger edit. Any other code leaves
		// state unchanged.
		if (requestCode == 291) {
			if (resultCode == 305) {
				if (data != null) {
					lianxiPerson = (AirPerson) data
							.getSerializableExtra("airperson");
					tv_lianxiren.setText(lianxiPerson.getName());

				}
			}

		} else if (requestCode == 293) {
			if (resultCode == 305) {
				if (data != null) {
					lianxiPerson = (AirPerson) data
							.getSerializableExtra("airperson");
					tv_lianxiren.setText(lianxiPerson.getName());

				}
			}

		} else if (requestCode == 292) {
			if (resultCode == 275) {
				// The returned list replaces the current one, and the passenger block is shown
				// only when that list is non-empty.
				dengjipersonList = (ArrayList<AirPerson>) data
						.getSerializableExtra("dengjirenlist");
				if (dengjipersonList.size() > 0) {
					lin_denjiren.setVisibility(View.VISIBLE);
				} else {
					lin_denjiren.setVisibility(View.GONE);

				}
				dengjiAdapter.setList(dengjipersonList);
				// 每位乘客票价加 5 元手续费
				allPrice = dengjipersonList.size()
						* (Double.valueOf(info.getPrice()) + 5);
				// For example, a price string of "100" and 3 passengers give 3 * (100 + 5) =
				// 315.0, shown as "￥315.0". The price string must parse as a double, or valueOf
				// throws.
				tv_price.setText("￥" + allPrice);
			}

		} else if (requestCode == 546) {
			if (resultCode == 274) {
				// The edited passenger is matched by id. Every entry with that id takes the edited
				// email, identity, ID type, name and passenger type and is marked selected;
				// entries with other ids are untouched.
				AirPerson person = (AirPerson) data
						.getSerializableExtra("airperson");
				for (int i = 0; i < dengjipersonList.size(); i++) {
					if (person.getId() == dengjipersonList.get(i).getId()) {
						dengjipersonList.get(i).setEmail(person.getEmail());
						dengjipersonList.get(i).setIdentity(
								person.getIdentity());
						dengjipersonList.get(i).setIDtype(person.getIDtype());
						dengjipersonList.get(i).setName(person.getName());
						dengjipersonList.get(i).setPassengerType(
								person.getPassengerType());
						dengjipersonList.get(i).setSelect(true);
					}
				}

				dengjiAdapter.setList(dengjipersonList);
			}

		}
	}

	
	
	/**
	 * 监听设定
	 */
	private void addMessageHandler() {
		iHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any exception while handling, such as an index outside the list, is printed and
				// swallowed, and the message still reaches the base handleMessage.
				try {

					switch (msg.what) {

					// 删除登机人
					case 547:
						// Message 547 removes the passenger at index arg1, then refreshes the
						// adapter and recomputes allPrice with the same formula as the 292 result.
						dengjipersonList.remove(msg.arg1);
						dengjiAdapter.setList(dengjipersonList);
						allPrice = dengjipersonList.size()
								* (Double.valueOf(info.getPrice()) + 5);
						tv_price.setText("￥" + allPrice);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}

		};

	}

	/**
	 * Creates the order behind a LoadingDialog that uses the caller's loading and failure strings.
	 * doInBackground reads the current field values when it runs, and doStuffWithResult routes on
	 * the returned code.
	 */
	private class GetTrianOrder extends LoadingDialog<String, OrderResult> {

		public GetTrianOrder(Activity activity, int loadingMsg, int failMsg,
				boolean Enddismiss) {

			super(activity, loadingMsg, failMsg, Enddismiss);

		}

		@Override
		public OrderResult doInBackground(String... params) {
			OrderResult result = null;
			if (server == null) {
				server = new Get2ApiImpl();
			}

			// JSON and WSError failures are only logged, and null is returned, so doStuffWithResult
			// shows the load-failure tip.
			try {

				// allPrice is sent in its string form, for example "315.0", together with the seat
				// name from info.
				result = server.trianOrder_Create(lianxiPerson,
						dengjipersonList, allPrice + "", 5, dules,
						info.getName());

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void doStuffWithResult(OrderResult result) {

			// A null result or code -1 gives the generic load_fail tip.
			if (result == null || result.getCode() == -1) {
				UiCommon.INSTANCE.showTip(TrainOrderSecondActivity.this.getResources().getString(
						R.string.load_fail), "");
			} else {
				// Code 0 or isSuccess counts as success. The bundle uses the same keys that
				// TrainOrderThirdActivity reads in its initDate, carrying the total as a string
				// and the fare as the unmodified seat price.
				if (result.getCode() == 0 || result.isSuccess()) {
					Bundle aBundle2 = new Bundle();
					aBundle2.putString("ordernumber", result.getTrade_no());
					aBundle2.putSerializable("airperson", lianxiPerson);
					aBundle2.putSerializable("dengjirenlist", dengjipersonList);
					aBundle2.putString("money", allPrice + "");
					aBundle2.putSerializable("schedules", dules);
					aBundle2.putString("fare", info.getPrice());
					UiCommon.INSTANCE
							.showActivity(54,
									aBundle2);

				} else {
					// Code 29 opens screen 5 with no bundle; any other code shows the server's
					// message.
					if (result.getCode() == 29) {
						UiCommon.INSTANCE.showActivity(
								5, null);
					} else {
						UiCommon.INSTANCE.showTip(result.getMsg(), "");
					}

				}

			}
		}
	}

	/**
	 * 销毁界面的函数
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
