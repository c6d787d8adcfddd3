/*
 * Shows the flight order form for a one-way or round-trip booking and submits the order. onCreate
 * reads the legs from the Intent, setupView binds two copies of the same leg layout (outbound
 * lin_go, return lin_back) plus the contact, passenger and receipt sections, and initDate fills
 * them and creates the empty passenger list. Passenger and contact choices come back through
 * onActivityResult, and a handler message removes passengers. When the passenger list is replaced
 * or shrinks, getallPrice recomputes allPrice. Tapping the bottom bar runs Netordertask, which
 * sends the contact, passengers, total and legs to Get2Api.order_Create and routes by the result
 * code.
 */
package com.brineren.activity.airtickorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.brineren.beans.FlightInfos;
import com.brineren.beans.OrderResult;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.DateUtis;
import com.brineren.utils.UiCommon;
import com.brineren.widget.BaseListview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Description:机票订单详情及填写
 */
public class AirticketOrderDetailActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;

	// 上个页面传来的数据type=0说明为单程，type=1为往返
	private int type;
	/**
	 * Single-trip leg, or the outbound leg of a round trip; read from the Intent in onCreate and
	 * dereferenced by initDate without a null check.
	 */
	private FlightInfos one_flightInfos;
	/**
	 * Return leg, set only when type is not 0; code that reads it is guarded by type != 0,
	 * including getallPrice's round-trip branch.
	 */
	private FlightInfos two_flightInfos;
	/**
	 * lin_go and lin_back contain the same child ids, so each leg view below is looked up inside
	 * its own container rather than on the whole activity.
	 */
	private LinearLayout lin_go;
	private LinearLayout lin_back;
	private TextView go_tv_date;
	private TextView go_tv_week;
	private TextView go_tv_destination;
	private TextView go_tv_go_time;
	private TextView go_tv_arrive_time;
	private TextView go_tv_go;
	private TextView go_tv_arrive;
	private TextView go_tv_jipiaojia;
	private TextView go_tv_jijian;
	private TextView go_tv_ranyoufei;
	private TextView go_tv_airline;
	private TextView go_tv_planetype;
	private TextView go_tv_cangweiandzhekou;
	private LinearLayout go_lin_rule;
	private ImageView go_img_rule;
	private LinearLayout go_lin_detail_rule;

	private TextView back_tv_date;
	private TextView back_tv_week;
	private TextView back_tv_destination;
	private TextView back_tv_go_time;
	private TextView back_tv_arrive_time;
	private TextView back_tv_go;
	private TextView back_tv_arrive;
	private TextView back_tv_jipiaojia;
	private TextView back_tv_jijian;
	private TextView back_tv_ranyoufei;
	private TextView back_tv_airline;
	private TextView back_tv_planetype;
	private TextView back_tv_cangweiandzhekou;
	private LinearLayout back_lin_rule;
	private ImageView back_img_rule;
	private LinearLayout back_lin_detail_rule;

	/**
	 * onClick shows one of lin_notpingzheng and lin_yespingzheng and hides the other when
	 * lin_notcharge or lin_yescharge is tapped.
	 */
	private LinearLayout lin_notpingzheng;
	private LinearLayout lin_yespingzheng;
	private LinearLayout lin_notcharge;
	private LinearLayout lin_yescharge;

	private LinearLayout lin_btn_dengjiren;
	private BaseListview lv_personlist;

	private LinearLayout lin_recharge;
	private TextView tv_lianxiren;

	private TextView tv_price;
	private RelativeLayout bottom;

	private SimpleDateFormat weekdf;

	private DengjiPersonAdapter dengjiAdapter;

	/**
	 * Selected passengers; starts empty in initDate, is replaced wholesale by the list returned
	 * under request 292, edited in place under 546, and shrunk by handler message 547. The order
	 * button requires it to be non-empty.
	 */
	private ArrayList<AirPerson> dengjipersonList;
	/**
	 * Contact person; null until one is returned under request 291 or 293, and the order button
	 * refuses to submit while it is null.
	 */
	private AirPerson lianxiPerson;

	private Context mContext;
	/**
	 * Created lazily on the background thread the first time an order is submitted, then reused.
	 */
	private Get2Api server;
	/**
	 * Total for all passengers, written only by getallPrice. Submitting needs at least one
	 * passenger, and that list only arrives through request 292, which recomputes the total, so by
	 * then it matches the current list size.
	 */
	private float allPrice;
	/**
	 * Legs passed to order_Create: the outbound or single leg first, then the return leg for a
	 * round trip.
	 */
	private ArrayList<FlightInfos> infos;
	private CustomProgressDialog mProgressDialog;
	private RelativeLayout lin_denjiren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.airticketorderdetail);
		mContext = this;

		// The extra keys differ by trip type: a single trip uses singleticket, a round trip uses
		// double_go and double_back; a missing type defaults to 0, the single-trip path.
		Intent aintent = getIntent();
		type = aintent.getIntExtra("type", 0);
		if (type == 0) {
			one_flightInfos = (FlightInfos) aintent
					.getSerializableExtra("singleticket");
		} else {
			one_flightInfos = (FlightInfos) aintent
					.getSerializableExtra("double_go");
			two_flightInfos = (FlightInfos) aintent
					.getSerializableExtra("double_back");
		}

		// setupView must run first because initDate writes into the views it binds and attaches
		// the adapter to lv_personlist.
		setupView();
		initDate();
		addMessageHandler();

	}

	/**
	 * Binds the views, registers this activity as click listener for the interactive ones, and
	 * applies static styling and visibility; of the trip data only type is read here.
	 */
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.orderdetail_1));

		// The bottom bar acts as the submit button; see the bottom branch of onClick.
		bottom = (RelativeLayout) findViewById(R.id.bottom_1);
		bottom.setOnClickListener(this);
		lin_go = (LinearLayout) findViewById(R.id.lin_go);
		go_tv_date = (TextView) lin_go.findViewById(R.id.tv_date);
		go_tv_week = (TextView) lin_go.findViewById(R.id.tv_week);
		go_tv_destination = (TextView) lin_go.findViewById(R.id.tv_destination);
		go_tv_go_time = (TextView) lin_go.findViewById(R.id.tv_go_time);
		go_tv_arrive_time = (TextView) lin_go.findViewById(R.id.tv_arrive_time);
		go_tv_go = (TextView) lin_go.findViewById(R.id.tv_go);
		go_tv_arrive = (TextView) lin_go.findViewById(R.id.tv_arrive);
		go_tv_jipiaojia = (TextView) lin_go.findViewById(R.id.tv_jipiaojia);
		go_tv_jijian = (TextView) lin_go.findViewById(R.id.tv_jijian);
		go_tv_ranyoufei = (TextView) lin_go.findViewById(R.id.tv_ranyoufei);
		go_lin_rule = (LinearLayout) lin_go.findViewById(R.id.lin_rule);
		go_tv_airline = (TextView) lin_go.findViewById(R.id.tv_airline);
		go_tv_planetype = (TextView) lin_go.findViewById(R.id.tv_planetype);
		go_tv_cangweiandzhekou = (TextView) lin_go
				.findViewById(R.id.tv_cangweiandzhekou);
		go_lin_rule.setOnClickListener(this);
		go_img_rule = (ImageView) lin_go.findViewById(R.id.img_rule);
		go_lin_detail_rule = (LinearLayout) lin_go
				.findViewById(R.id.lin_detail_rule);

		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		back_tv_date = (TextView) lin_back.findViewById(R.id.tv_date);
		back_tv_week = (TextView) lin_back.findViewById(R.id.tv_week);
		back_tv_destination = (TextView) lin_back
				.findViewById(R.id.tv_destination);
		back_tv_go_time = (TextView) lin_back.findViewById(R.id.tv_go_time);
		back_tv_arrive_time = (TextView) lin_back
				.findViewById(R.id.tv_arrive_time);
		back_tv_go = (TextView) lin_back.findViewById(R.id.tv_go);
		back_tv_arrive = (TextView) lin_back.findViewById(R.id.tv_arrive);
		back_tv_jipiaojia = (TextView) lin_back.findViewById(R.id.tv_jipiaojia);
		back_tv_jijian = (TextView) lin_back.findViewById(R.id.tv_jijian);
		back_tv_ranyoufei = (TextView) lin_back.findViewById(R.id.tv_ranyoufei);
		back_lin_rule = (LinearLayout) lin_back.findViewById(R.id.lin_rule);
		back_tv_airline = (TextView) lin_back.findViewById(R.id.tv_airline);
		back_tv_planetype = (TextView) lin_back.findViewById(R.id.tv_planetype);
		back_tv_cangweiandzhekou = (TextView) lin_back
				.findViewById(R.id.tv_cangweiandzhekou);
		back_lin_rule.setOnClickListener(this);
		back_img_rule = (ImageView) lin_back.findViewById(R.id.img_rule);
		back_lin_detail_rule = (LinearLayout) lin_back
				.findViewById(R.id.lin_detail_rule);

		lin_notpingzheng = (LinearLayout) findViewById(R.id.lin_notpingzheng);
		lin_yespingzheng = (LinearLayout) findViewById(R.id.lin_yespingzheng);
		lin_notcharge = (LinearLayout) findViewById(R.id.lin_notcharge);
		lin_yescharge = (LinearLayout) findViewById(R.id.lin_yescharge);
		lin_notcharge.setOnClickListener(this);
		lin_yescharge.setOnClickListener(this);

		// Only the return block gets a different frame, side strips and flight icon, so the two
		// otherwise identical leg layouts look distinct.
		LinearLayout lin_waikuang = (LinearLayout) lin_back
				.findViewById(R.id.lin_waikuang);
		lin_waikuang.setBackgroundResource(R.drawable.shape_line_f4ce8d);
		LinearLayout lin_repeat_1 = (LinearLayout) lin_back
				.findViewById(R.id.lin_repeat_1);
		LinearLayout lin_repeat_2 = (LinearLayout) lin_back
				.findViewById(R.id.lin_repeat_2);
		lin_repeat_1.setBackgroundResource(R.drawable.repeat_sidebar_2);
		lin_repeat_2.setBackgroundResource(R.drawable.repeat_sidebar_2);
		ImageView img_flight = (ImageView) lin_back
				.findViewById(R.id.img_flight);
		img_flight.setImageResource(R.drawable.icon_flight_number2);

		lin_btn_dengjiren = (LinearLayout) findViewById(R.id.lin_btn_dengjiren);
		lin_btn_dengjiren.setOnClickListener(this);
		lv_personlist = (BaseListview) findViewById(R.id.lv_personlist);
		lin_recharge = (LinearLayout) findViewById(R.id.lin_recharge_2);
		lin_recharge.setOnClickListener(this);

		tv_lianxiren = (TextView) findViewById(R.id.tv_lianxiren);
		tv_lianxiren.setOnClickListener(this);
		// For a single trip the return block is hidden; its views are still bound, but initDate
		// does not fill them.
		if (type == 0) {
			lin_back.setVisibility(View.GONE);
		}
		// The receipt section starts in the no-receipt state.
		lin_yespingzheng.setVisibility(View.GONE);

		tv_price = (TextView) findViewById(R.id.tv_price);
		lin_denjiren = (RelativeLayout) findViewById(R.id.lin_denjiren);

		go_tv_agree1 = (TextView) lin_go.findViewById(R.id.tv_agree1);
		go_tv_agree4 = (TextView) lin_go.findViewById(R.id.tv_agree4);

		// Both legs show the same two agreement lines, each ending with the demand_tel string.
		go_tv_agree1.setText(getResources().getString(R.string.agreeair1)
				+ getResources().getString(R.string.demand_tel));
		go_tv_agree4.setText(getResources().getString(R.string.agreeair4)
				+ getResources().getString(R.string.demand_tel));

		back_tv_agree1 = (TextView) lin_back.findViewById(R.id.tv_agree1);
		back_tv_agree4 = (TextView) lin_back.findViewById(R.id.tv_agree4);

		back_tv_agree1.setText(getResources().getString(R.string.agreeair1)
				+ getResources().getString(R.string.demand_tel));
		back_tv_agree4.setText(getResources().getString(R.string.agreeair4)
				+ getResources().getString(R.string.demand_tel));

		// 点击乘机人列表条目
		lv_personlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a passenger sends that entry of dengjipersonList with neworedit set to 1
				// through showActivityForResult; the reply is handled under code 546 in
				// onActivityResult.
				Bundle aBundle = new Bundle();
				aBundle.putInt("neworedit", 1);
				aBundle.putSerializable("airperson",
						dengjipersonList.get(position));
				UiCommon.INSTANCE.showActivityForResult(25, aBundle, 546);
			}
		});

	}

	private TextView back_tv_agree4;

	private TextView back_tv_agree1;

	private TextView go_tv_agree4;

	private TextView go_tv_agree1;

	/**
	 * Fills both leg blocks from the flight objects, builds infos in leg order, and creates the
	 * adapter and the empty passenger list.
	 */
	private void initDate() {
		go_tv_destination.setText(one_flightInfos.getGo_city().getCity() + "-"
				+ one_flightInfos.getArrive_city().getCity());
		go_tv_jipiaojia.setText("￥"
				+ one_flightInfos.getSelectCabinInfos().getFare());
		go_tv_airline.setText(one_flightInfos.getAirline());
		go_tv_planetype.setText(one_flightInfos.getPlaneType());
		go_tv_jijian.setText("￥" + one_flightInfos.getAirportTax());
		// A discount rate of 100 or more shows the cabin name plus 全价; otherwise, for example,
		// "85" becomes 85 / 10.0 = 8.5 followed by 折.
		if (Integer.parseInt(one_flightInfos.getSelectCabinInfos()
				.getDiscountRate()) >= 100) {
			go_tv_cangweiandzhekou.setText(UiCommon.INSTANCE.charToCangweiName(one_flightInfos.getSelectCabinInfos().getCabinName()) + "全价");
		} else {
			go_tv_cangweiandzhekou.setText(UiCommon.INSTANCE.charToCangweiName(one_flightInfos.getSelectCabinInfos().getCabinName())+ (Float.valueOf(one_flightInfos.getSelectCabinInfos().getDiscountRate()) / 10.0) + "折");
		}
		// Departure and arrival strings are split on a single space: index 0 is the date part,
		// shown as the date and converted to a weekday, index 1 is the clock time.
		String[] times = one_flightInfos.getDepartureTime().split(" ");
		go_tv_date.setText(times[0]);
		String[] times_1 = one_flightInfos.getArrivalTime().split(" ");
		go_tv_go_time.setText(times[1]);
		go_tv_arrive_time.setText(times_1[1]);
		// Pattern E gives the short weekday name in the default locale; the same formatter is
		// reused for the return leg.
		weekdf = new SimpleDateFormat("E");
		go_tv_week.setText(weekdf.format(DateUtis.getDate(times[0])));
		go_tv_go.setText(one_flightInfos.getGo_city().getCity());
		go_tv_arrive.setText(one_flightInfos.getArrive_city().getCity());
		go_tv_ranyoufei.setText("￥"
				+ String.valueOf(one_flightInfos.getSelectCabinInfos()
						.getOilFee()));

		infos = new ArrayList<FlightInfos>();
		infos.add(one_flightInfos);

		// Mirrors the block above for the return leg and appends it to infos after the outbound
		// leg.
		if (type != 0) {
			back_tv_destination.setText(two_flightInfos.getGo_city().getCity()
					+ "-" + two_flightInfos.getArrive_city().getCity());
			back_tv_jipiaojia.setText("￥"
					+ two_flightInfos.getSelectCabinInfos().getFare());
			back_tv_airline.setText(two_flightInfos.getAirline());
			back_tv_planetype.setText(two_flightInfos.getPlaneType());
			back_tv_jijian.setText("￥" + two_flightInfos.getAirportTax());
			if (Integer.parseInt(two_flightInfos.getSelectCabinInfos()
					.getDiscountRate()) >= 100) {
				back_tv_cangweiandzhekou.setText(UiCommon.INSTANCE.charToCangweiName(two_flightInfos.getSelectCabinInfos().getCabinName()) + "全价");
			} else {
				back_tv_cangweiandzhekou.setText(UiCommon.INSTANCE.charToCangweiName(two_flightInfos.getSelectCabinInfos().getCabinName())+ (Float.valueOf(two_flightInfos.getSelectCabinInfos().getDiscountRate()) / 10.0)
								+ "折");
			}
			times = two_flightInfos.getDepartureTime().split(" ");
			back_tv_date.setText(times[0]);
			times_1 = two_flightInfos.getArrivalTime().split(" ");
			back_tv_go_time.setText(times[1]);
			back_tv_arrive_time.setText(times_1[1]);

			back_tv_week.setText(weekdf.format(DateUtis.getDate(times[0])));
			back_tv_go.setText(two_flightInfos.getGo_city().getCity());
			back_tv_arrive.setText(two_flightInfos.getArrive_city().getCity());
			back_tv_ranyoufei
					.setText("￥"
							+ String.valueOf(two_flightInfos
									.getSelectCabinInfos().getOilFee()));
			
			infos.add(two_flightInfos);
		}

		// The adapter starts without data; setList is called on it each time this screen changes
		// dengjipersonList.
		dengjiAdapter = new DengjiPersonAdapter(this);
		lv_personlist.setAdapter(dengjiAdapter);

		dengjipersonList = new ArrayList<AirPerson>();
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares the clicked view against stored fields; the go and back rule rows
		// share layout ids, so only object identity tells them apart.
		if (v == lin_btn_dengjiren) {
			// 添加登机人
			if (dengjipersonList != null && dengjipersonList.size() > 0) {
				Bundle aBundle = new Bundle();
				aBundle.putSerializable("dengjirenlist", dengjipersonList);
				UiCommon.INSTANCE.showActivityForResult(15, aBundle, 292);
			} else {
				UiCommon.INSTANCE.showActivityForResult(15, null, 292);
			}
		} else if (v == go_lin_rule) {
			// 查看退签改规则
			if (go_lin_detail_rule.getVisibility() == View.GONE) {
				go_lin_detail_rule.setVisibility(View.VISIBLE);
				go_img_rule.setImageResource(R.drawable.icon_collect1);
			} else {
				go_lin_detail_rule.setVisibility(View.GONE);
				go_img_rule.setImageResource(R.drawable.icon_open1);
			}
		} else if (v == back_lin_rule) {
			// 查看退签改规则
			if (back_lin_detail_rule.getVisibility() == View.GONE) {
				back_lin_detail_rule.setVisibility(View.VISIBLE);
				back_img_rule.setImageResource(R.drawable.icon_collect1);
			} else {
				back_lin_detail_rule.setVisibility(View.GONE);
				back_img_rule.setImageResource(R.drawable.icon_open1);
			}
		} else if (v == lin_notcharge) {
			// 点击无报销凭证
			lin_notpingzheng.setVisibility(View.GONE);
			lin_yespingzheng.setVisibility(View.VISIBLE);
		} else if (v == lin_yescharge) {
			// 点击有报销凭证
			lin_notpingzheng.setVisibility(View.VISIBLE);
			lin_yespingzheng.setVisibility(View.GONE);
		} else if (v == bottom) {
			// 下订单
			if (UiCommon.INSTANCE.isBook()) {
				if (lianxiPerson != null && dengjipersonList != null
						&& dengjipersonList.size() > 0) {
					new Netordertask().execute();
				} else {
					UiCommon.INSTANCE.showTip("登机人和联系人必选", "");
				}
			} else {
				UiCommon.INSTANCE.showTip("请在9:00-20:30之间下订单", "");
			}
		} else if (v == tv_lianxiren) {
			// 联系人
			if (lianxiPerson != null) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("type", 1);// 表示联系人
				aBundle.putSerializable("airperson", lianxiPerson);
				UiCommon.INSTANCE.showActivityForResult(21, aBundle, 293);
			}
		} else if (v == lin_recharge) {
			// 选择联系人
			Bundle aBundle = new Bundle();
			// persontype 1 and the current contact, if any, go with the request; the chosen
			// contact comes back under 291.
			aBundle.putInt("persontype", 1);
			if(lianxiPerson != null){
				aBundle.putSerializable("airperson", lianxiPerson);
			} 
			UiCommon.INSTANCE.showActivityForResult(15, aBundle, 291);
		} else if (v == img_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes replies by request code: 291 and 293 both replace the contact on result code 305,
		// 292 replaces the passenger list on 275, and 546 merges one edited passenger on 274.
		// Other result codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 291) {
			if (resultCode == 305) {
				if (data != null) {
					// 返回填写后的数据
					lianxiPerson = (AirPerson) data
							.getSerializableExtra("airperson");
					tv_lianxiren.setText(lianxiPerson.getName());
				}
			}
		}else if(requestCode == 292){
			if (resultCode == 275) {
					// The returned list replaces the old one entirely, then the passenger header
					// visibility, the adapter and the total are brought in line with its size.
					dengjipersonList = (ArrayList<AirPerson>) data
							.getSerializableExtra("dengjirenlist");
					if (dengjipersonList.size() > 0) {
						lin_denjiren.setVisibility(View.VISIBLE);
					} else {
						lin_denjiren.setVisibility(View.GONE);
					}
					dengjiAdapter.setList(dengjipersonList);
					// Example: one way with fare 500, tax 50, oil fee 20 and 2 passengers gives
					// (500 + 50 + 20) * 2 = 1140, which is also written to tv_price.
					allPrice = getallPrice(type, dengjipersonList.size(),
							one_flightInfos, two_flightInfos);
			}
		}else if(requestCode == 293){
			if (resultCode == 305) {
				if (data != null) {
					// 返回填写后的数据
					lianxiPerson = (AirPerson) data
							.getSerializableExtra("airperson");
					tv_lianxiren.setText(lianxiPerson.getName());
				}
			}
		}else if(requestCode == 546){
			if (resultCode == 274) {
				AirPerson person = (AirPerson) data .getSerializableExtra("airperson");
				// Every entry whose id equals the returned passenger's id gets its email,
				// identity, ID type, name and passenger type copied and is marked selected; the
				// list size is unchanged, so allPrice is not recomputed.
				for (int i = 0; i < dengjipersonList.size(); i++) {
					if(person.getId()==dengjipersonList.get(i).getId()){
						dengjipersonList.get(i).setEmail(person.getEmail());
						dengjipersonList.get(i).setIdentity(person.getIdentity());
						dengjipersonList.get(i).setIDtype(person.getIDtype());
						dengjipersonList.get(i).setName(person.getName());
						dengjipersonList.get(i).setPassengerType(person.getPassengerType());
						dengjipersonList.get(i).setSelect(true);
						
					}
				}
				dengjiAdapter.setList(dengjipersonList);
			}
		}
	}

	/**
	 * Handles message 547 by removing the passenger at index msg.arg1, then refreshing the adapter
	 * and total; exceptions raised inside, such as an index out of range, are printed and
	 * swallowed.
	 */
	private void addMessageHandler() {
		iHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 547:
						// 移除登机人
						dengjipersonList.remove(msg.arg1);
						dengjiAdapter.setList(dengjipersonList);
						allPrice = getallPrice(type, dengjipersonList.size(),
								one_flightInfos, two_flightInfos);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	// type=0说明为单程票，不为0为往返票
	private float getallPrice(int type, int persons,
			FlightInfos one_flightInfos, FlightInfos two_flightInfos) {
		// Per-person price is fare plus airport tax plus oil fee, summed over the legs, then
		// multiplied by persons. Round-trip example: (500+50+20) + (400+50+20) = 1040 per person,
		// so 3 persons give 3120. The parameters shadow the fields of the same name, and the
		// result is also written to tv_price.
		float allPrice;
		if (type == 0) {
			allPrice = (one_flightInfos.getSelectCabinInfos().getFare()
					+ one_flightInfos.getAirportTax() + one_flightInfos
					.getSelectCabinInfos().getOilFee())
					* persons;
			tv_price.setText("￥" + String.valueOf(allPrice));
		} else {
			allPrice = (one_flightInfos.getSelectCabinInfos().getFare()
					+ one_flightInfos.getAirportTax()
					+ one_flightInfos.getSelectCabinInfos().getOilFee()
					+ two_flightInfos.getSelectCabinInfos().getFare()
					+ two_flightInfos.getAirportTax() + two_flightInfos
					.getSelectCabinInfos().getOilFee())
					* persons;
			tv_price.setText("￥" + String.valueOf(allPrice));
		}
		return allPrice;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Submits the order off the UI thread: shows a blocking dialog, calls order_Create with the
	 * contact, passengers, total as a string, legs and type, then dismisses the dialog and acts on
	 * the result back on the UI thread.
	 */
	private class Netordertask extends AsyncTask<Void, Void, OrderResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays
			// blocked until onPostExecute dismisses it.
			mProgressDialog = new CustomProgressDialog(mContext, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected OrderResult doInBackground(Void... params) {
			// If order_Create throws JSONException or WSError, null is returned, and onPostExecute
			// shows the load-failure tip.
			OrderResult result = null;
			// server is created once here and kept in the field for later submissions.
			if (server == null) {
				server = new Get2ApiImpl();
			}
			try {
				result = server.order_Create(lianxiPerson, dengjipersonList,
						String.valueOf(allPrice), infos, type);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any navigation or tip is shown.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null result or code -1 shows the generic load-failure text; code 0 or isSuccess()
			// opens the next screen with the order data; code 29 opens another screen with no
			// data; any other code shows the server's message.
			if (result != null && result.getCode() != -1) {
				if (result.getCode() == 0
						|| result.isSuccess()) {
					// The outbound leg is always sent under singleticket, and type tells whether
					// double_back is also present; the round trip does not use the double_go key
					// here.
					Bundle aBundle = new Bundle();
					aBundle.putString("ordernumber", result.getTrade_no());
					aBundle.putSerializable("airperson", lianxiPerson);
					aBundle.putSerializable("dengjirenlist", dengjipersonList);
					// money is the same allPrice value that was submitted, as a string.
					aBundle.putString("money", String.valueOf(allPrice));
					if (type == 0) {
						aBundle.putInt("type", 0);
						aBundle.putSerializable("singleticket",
								one_flightInfos);
					} else {
						aBundle.putInt("type", 1);
						aBundle.putSerializable("singleticket",
								one_flightInfos);
						aBundle.putSerializable("double_back", two_flightInfos);
					}
					UiCommon.INSTANCE.showActivity(22, aBundle);
				} else if (result.getCode() == 29) {
					UiCommon.INSTANCE.showActivity(5, null);
				} else {
					UiCommon.INSTANCE.showTip(result.getMsg(), "");
				}
			} else {
				UiCommon.INSTANCE.showTip(
						getResources().getString(R.string.load_fail), "");
			}
		}

	}
}
