/*
 * Shows a submitted flight order from intent extras: order number, contact name, outbound flight,
 * passengers, total price and, for a round trip, the return flight. onCreate binds the views
 * first, then reads the extras, then fills the views, and setviewtoValue needs both earlier steps
 * done. Two payment rows each open a payment screen with the order number and price.
 */
package com.brineren.activity.airtickorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.AirPerson;
import com.brineren.beans.FlightInfos;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

public class AirTicketDetailActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title, tv_dindanhao_value, tv_lianxiname;

	// 去程信息
	private TextView tv_go_city, tv_go_type_1, tv_go_type_2, tv_go_date,
			tv_go_time, tv_go_dengjiren, tv_go_danjia;

	// 回程信息
	private LinearLayout lin_back;
	private TextView tv_back_city, tv_back_type_1, tv_back_type_2, tv_back_date,
			tv_back_time, tv_back_dengjiren, tv_back_danjia;

	private LinearLayout lin_shuakapay, lin_zhanghupay;
	private TextView tv_totalprices;

	private int type;
	private String orderNumber;
	private FlightInfos one_flightInfos, two_flightInfos;// 去程机票,回程机票
	private AirPerson lianxiPerson;// 联系人
	private ArrayList<AirPerson> dengjiPersonList;// 登机人
	private String allPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketdetailsubmit);
		setupView();
		initDate();
		setviewtoValue();
	}

	private void initDate() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		orderNumber = intent.getStringExtra("ordernumber");
		one_flightInfos = (FlightInfos) intent
				.getSerializableExtra("singleticket");
		lianxiPerson = (AirPerson) intent.getSerializableExtra("airperson");
		dengjiPersonList = (ArrayList<AirPerson>) intent
				.getSerializableExtra("dengjirenlist");
		allPrice = intent.getStringExtra("money");
		// Any type other than 0 is a round trip; otherwise two_flightInfos stays null and the
		// return block is never filled.
		if (type != 0) {// 往返机票
			two_flightInfos = (FlightInfos) intent
					.getSerializableExtra("double_back");
		}
	}

	private void setviewtoValue() {
		// type == 0 -- 单程
		if (orderNumber != null) {
			tv_dindanhao_value.setText(orderNumber);
		}
		if (lianxiPerson != null) {
			tv_lianxiname.setText(lianxiPerson.getName());
		}
		tv_totalprices.setText(allPrice);
		// The outbound block is filled only when a cabin was chosen, since the fare and fuel fee
		// come from getSelectCabinInfos().
		if (one_flightInfos != null
				&& one_flightInfos.getSelectCabinInfos() != null) {
			tv_go_city.setText(one_flightInfos.getGo_city().getCity()
					+ "机场 - "
					+ one_flightInfos.getArrive_city().getCity() + "机场");
			tv_go_type_1.setText(one_flightInfos.getAirline());
			tv_go_type_2.setText(one_flightInfos.getPlaneType());

			// Departure and arrival values must be "date time" separated by a space. For example,
			// departure "<date> 08:30" and arrival "<date> 10:45" give the date from index 0 and
			// the time text "08:30-10:45".
			String[] date_1 = one_flightInfos.getDepartureTime().split(" ");
			String[] date_2 = one_flightInfos.getArrivalTime().split(" ");

			tv_go_date.setText(date_1[0]);
			tv_go_time.setText(date_1[1] + "-" + date_2[1] + "");

			if (dengjiPersonList != null) {
				// Joins the names with "/" and then cuts at the last "/"; for example, names A and
				// B build "A/B/" and display as "A/B".
				String dengjigroup = "";
				for (int i = 0; i < dengjiPersonList.size(); i++) {
					dengjigroup += dengjiPersonList.get(i).getName() + "/";
				}
				dengjigroup = dengjigroup.substring(0, dengjigroup
						.lastIndexOf("/"));
				tv_go_dengjiren.setText(dengjigroup);
			}
			// The fare and fuel fee come from the selected cabin, but the airport tax comes from
			// the flight itself.
			tv_go_danjia.setText("机票价:￥ "
					+ one_flightInfos.getSelectCabinInfos().getFare() + "; 机建:￥ "
					+ one_flightInfos.getAirportTax() + "; 燃油:￥"
					+ one_flightInfos.getSelectCabinInfos().getOilFee());
		}
		// Hidden first and shown only for a round trip; the return views stay empty if the return
		// flight or its cabin is missing.
		lin_back.setVisibility(View.GONE);
		if (type != 0) {// 往返机票
			lin_back.setVisibility(View.VISIBLE);
			if (two_flightInfos != null
					&& two_flightInfos.getSelectCabinInfos() != null) {

				tv_back_city.setText(two_flightInfos.getGo_city().getCity()
						+ "机场 - "
						+ two_flightInfos.getArrive_city().getCity() + "机场");

				tv_back_type_1.setText(two_flightInfos.getAirline());
				tv_back_type_2.setText(two_flightInfos.getPlaneType());

				String[] date_1 = two_flightInfos.getDepartureTime()
						.split(" ");
				String[] date_2 = two_flightInfos.getArrivalTime().split(" ");

				tv_back_date.setText(date_1[0]);
				tv_back_time.setText(date_1[1] + "-" + date_2[1] + "");

				// The same passenger list is shown for the return leg, since every passenger flies
				// both ways.
				if (dengjiPersonList != null) {
					String dengjigroup = "";
					for (int i = 0; i < dengjiPersonList.size(); i++) {
						dengjigroup += dengjiPersonList.get(i).getName() + "/";
					}
					dengjigroup = dengjigroup.substring(0, dengjigroup
							.lastIndexOf("/"));
					tv_back_dengjiren.setText(dengjigroup);
				}

				tv_back_danjia.setText("机票价:￥ "
						+ two_flightInfos.getSelectCabinInfos().getFare()
						+ "; 机建:￥ " + two_flightInfos.getAirportTax()
						+ "; 燃油:￥"
						+ two_flightInfos.getSelectCabinInfos().getOilFee());
			}

		}
	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(this.getResources().getString(R.string.orderdetail));

		tv_dindanhao_value = (TextView) findViewById(R.id.tv_dindanhao_value);
		tv_lianxiname = (TextView) findViewById(R.id.tv_lianxiname);

		tv_go_city = (TextView) findViewById(R.id.tv_go_city);
		tv_go_type_1 = (TextView) findViewById(R.id.tv_go_type_1);
		tv_go_type_2 = (TextView) findViewById(R.id.tv_go_type_2);

		tv_go_date = (TextView) findViewById(R.id.tv_go_date);
		tv_go_time = (TextView) findViewById(R.id.tv_go_time);

		tv_go_dengjiren = (TextView) findViewById(R.id.tv_go_dengjiren);
		tv_go_danjia = (TextView) findViewById(R.id.tv_go_danjia);

		lin_back = (LinearLayout) findViewById(R.id.lin_back);

		tv_back_city = (TextView) findViewById(R.id.tv_back_city);
		tv_back_type_1 = (TextView) findViewById(R.id.tv_back_type_1);
		tv_back_type_2 = (TextView) findViewById(R.id.tv_back_type_2);

		tv_back_date = (TextView) findViewById(R.id.tv_back_date);
		tv_back_time = (TextView) findViewById(R.id.tv_back_time);

		tv_back_dengjiren = (TextView) findViewById(R.id.tv_back_dengjiren);
		tv_back_danjia = (TextView) findViewById(R.id.tv_back_danjia);

		tv_totalprices = (TextView) findViewById(R.id.tv_totalprices);

		lin_shuakapay = (LinearLayout) findViewById(R.id.lin_shuakapay);
		lin_zhanghupay = (LinearLayout) findViewById(R.id.lin_zhanghupay);

		lin_shuakapay.setOnClickListener(this);
		lin_zhanghupay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_shuakapay:// 刷卡支付
			Bundle aBundle = new Bundle();
			// Both payment rows send the same "trade_no" and "pric" extras; only the screen number
			// passed to showActivity differs, 24 for card and 23 for account balance.
			aBundle.putString("trade_no", orderNumber);
			aBundle.putString("pric", allPrice);
			UiCommon.INSTANCE.showActivity(24, aBundle);
			break;
		case R.id.lin_zhanghupay:// 账户余额支付
			Bundle aBundle_1 = new Bundle();
			aBundle_1.putString("trade_no", orderNumber);
			aBundle_1.putString("pric", allPrice);
			UiCommon.INSTANCE.showActivity(23, aBundle_1);
			break;
		default:
			break;
		}
	}
}
