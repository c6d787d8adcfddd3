package com.brineren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.SelectCityActivity;
import com.brineren.activity.SelectDateActivity;
import com.brineren.activity.airtickorder.AirticketOrderActivity;
import com.brineren.activity.airtickorder.AirticketOrderListActivity;
import com.brineren.utils.UiCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Air and train tickets from the 首页 grid (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class TicketServicesTest {

	@Test
	public void explore() {
		String phone = "13900139401";
		StandInServer server = AppDriver.server();
		TimeZone tz = ServiceSteps.sellingHours();
		System.out.println("DBG isBook=" + UiCommon.INSTANCE.isBook() + " " + new java.util.Date());
		Activity home = ServiceSteps.homeWithReader(phone);
		ServiceSteps.grid(home, 11);
		AirticketOrderActivity air = ServiceSteps.expect(AirticketOrderActivity.class);
		View submit = air.findViewById(R.id.btnSubmit);
		AppDriver.waitFor(submit::isClickable, 10000);
		city(air, R.id.rel_go, "北京");
		city(air, R.id.rel_arriv, "上海(虹桥)");
		ServiceSteps.dump(air);
		day(air, R.id.rel_click_date, 3);
		ServiceSteps.dump(air);
		AppDriver.click(air, R.id.btnSubmit);
		AirticketOrderListActivity list = ServiceSteps.expect(AirticketOrderListActivity.class);
		ExpandableListView flights = list.findViewById(R.id.list_tickets);
		try {
			AppDriver.waitFor(() -> flights.getExpandableListAdapter().getGroupCount() > 0, 10000);
		} finally {
			ServiceSteps.dump(list);
		}
		ServiceSteps.settle();
		ServiceSteps.dump(list);
		System.out.println("DBG h=" + flights.getHeight() + " groups=" + flights.getExpandableListAdapter().getGroupCount() + " root=" + list.getWindow().getDecorView().getHeight());
		flights.expandGroup(0);
		ServiceSteps.settle();
		ServiceSteps.dump(list);
		View cabin = list.findViewById(R.id.rel_1);
		cabin.performClick();
		AppDriver.idle();
		com.brineren.activity.airtickorder.AirticketOrderDetailActivity detail = ServiceSteps.expect(com.brineren.activity.airtickorder.AirticketOrderDetailActivity.class);
		ServiceSteps.settle();
		ServiceSteps.dump(detail);
		TimeZone.setDefault(tz);
	}

	/** Opens the date list behind that view and taps the day so many days from today. */
	private static void day(Activity form, int opener, int daysAhead) {
		AppDriver.click(form, opener);
		SelectDateActivity dates = ServiceSteps.expect(SelectDateActivity.class);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		String month = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		String dayText = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		ListView months = dates.findViewById(R.id.calendar_view);
		for (int m = 0; m < months.getChildCount(); m++) {
			List<TextView> cells = ServiceSteps.texts(months.getChildAt(m));
			if (cells.get(0).getText().toString().equals(month)) {
				for (TextView cell : cells) {
					if (cell.getText().toString().equals(dayText) && cell.isEnabled()) {
						cell.performClick();
						AppDriver.idle();
						ServiceSteps.back(dates, form);
						return;
					}
				}
			}
		}
		throw new AssertionError("no day " + month + dayText + " to tap");
	}

	/** Opens the city list behind that row, searches for the text and taps the first match. */
	private static void city(Activity form, int row, String search) {
		AppDriver.click(form, row);
		SelectCityActivity cities = ServiceSteps.expect(SelectCityActivity.class);
		AppDriver.type(cities, R.id.search_edit, search);
		ListView found = cities.findViewById(R.id.search_list);
		AppDriver.waitFor(() -> found.getChildCount() > 0, 5000);
		ServiceSteps.dump(cities);
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		AppDriver.idle();
		ServiceSteps.back(cities, form);
	}
}
