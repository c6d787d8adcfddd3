/*
 * Shows the confirmation of a placed train order and starts payment. initDate reads the order
 * number, contact, passenger list, total, per-ticket fare and Schedules from the intent and fills
 * the summary views. onClick then passes the order number and total to one of two payment screens,
 * chosen only by which row is tapped.
 */
package com.brineren.activity.trainticketorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.AirPerson;
import com.brineren.beans.Schedules;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

public class TrainOrderThirdActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private LinearLayout lin_back;
	private TextView tv_title;
	private TextView tv_detail_1, tv_detail_2, tv_detail_3, tv_detail_4;
	private TextView tv_dindanhao_value, tv_lianxiname, tv_go_city,
			tv_go_type_1, tv_go_type_2, tv_go_date, tv_go_time, tv_go_dengjiren,
			tv_go_danjia, tv_totalprices;

	private LinearLayout lin_shuakapay;
	private LinearLayout lin_zhanghupay;
	private Schedules dules;
	private AirPerson lianxiPerson;
	private ArrayList<AirPerson> dengjiPersonList;
	private String trade_no;
	private String allPrice;
	private String fare;
	private TextView tv_tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketdetailsubmit);
		setupView();
		initDate();
	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.orderdetail));

		tv_detail_1 = (TextView) findViewById(R.id.tv_detail_1);
		tv_detail_2 = (TextView) findViewById(R.id.tv_detail_2);
		tv_detail_3 = (TextView) findViewById(R.id.tv_detail_3);
		tv_detail_4 = (TextView) findViewById(R.id.tv_detail_4);
		// The detail labels are set for a train trip: cities, train number, times and passengers.
		tv_detail_1.setText("始末城市:");
		tv_detail_2.setText("车次:");
		tv_detail_3.setText("始末时间:");
		tv_detail_4.setText("乘客:");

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
		lin_back.setVisibility(View.GONE);

		tv_totalprices = (TextView) findViewById(R.id.tv_totalprices);

		lin_shuakapay = (LinearLayout) findViewById(R.id.lin_shuakapay);
		lin_zhanghupay = (LinearLayout) findViewById(R.id.lin_zhanghupay);

		lin_shuakapay.setOnClickListener(this);
		lin_zhanghupay.setOnClickListener(this);

		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		tv_tishi.setVisibility(View.VISIBLE);

	}

	private void initDate() {
		Intent intent = getIntent();
		// dules is required because it is dereferenced without a check; the order number, contact
		// and passenger list are applied only when present.
		dules = (Schedules) intent.getSerializableExtra("schedules");
		trade_no = intent.getStringExtra("ordernumber");
		lianxiPerson = (AirPerson) intent.getSerializableExtra("airperson");
		dengjiPersonList = (ArrayList<AirPerson>) intent
				.getSerializableExtra("dengjirenlist");
		allPrice = intent.getStringExtra("money");
		fare = intent.getStringExtra("fare");
		if (trade_no != null) {
			tv_dindanhao_value.setText(trade_no);
		}
		if (lianxiPerson != null) {
			tv_lianxiname.setText(lianxiPerson.getName());
		}

		tv_go_city.setText(dules.getDeparture() + "-" + dules.getArrival());
		tv_totalprices.setText(allPrice);
		// Both schedule times pass through formatGet2; the date view gets the departure value and
		// the time view gets the arrival value.
		tv_go_date
				.setText(UiCommon.INSTANCE.formatGet2(dules.getDeparture_time()));
		tv_go_time
				.setText(UiCommon.INSTANCE.formatGet2(dules.getArrival_time()));
		tv_go_type_1.setText((dules.getTrain_code()));
		if (dengjiPersonList != null) {
			String dengjigroup = "";
			// Names are joined with "/" and then cut at the last slash, so passengers A and B give
			// "A/B".
			for (int i = 0; i < dengjiPersonList.size(); i++) {

				dengjigroup += dengjiPersonList.get(i).getName() + "/";
			}

			dengjigroup = dengjigroup.substring(0,
					dengjigroup.lastIndexOf("/"));
			tv_go_dengjiren.setText(dengjigroup);
		}
		// The fee in this text is a fixed 5, matching the per-passenger fee added to the total on
		// the order form.
		tv_go_danjia.setText("票价:￥ " + fare + "; 手续费:￥ " + 5);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;

		// Both payment rows send the same trade_no and total under the keys "trade_no" and "pric".
		// Only the screen opened differs: 24 for this row and 23 for lin_zhanghupay.
		case R.id.lin_shuakapay:
			Bundle aBundle1 = new Bundle();
			aBundle1.putString("trade_no", trade_no);
			aBundle1.putString("pric", allPrice);
			UiCommon.INSTANCE.showActivity(
					24, aBundle1);
			break;

		case R.id.lin_zhanghupay:
			Bundle aBundle = new Bundle();
			aBundle.putString("trade_no", trade_no);
			aBundle.putString("pric", allPrice);
			UiCommon.INSTANCE.showActivity(
					23, aBundle);
			break;

		default:
			break;
		}
	}

}
