/*
 * Tests the air and train ticket screens opened from the 首页 grid: searching a route and day,
 * sorting and filtering trains, booking a flight or a train for a new passenger and contact and
 * paying through the reader, and refusing a return date before the departure. `flightForm`,
 * `searchFlights` and `searchTrains` fill the forms through the `city` and `day` pickers and wait
 * for results. `groups` and `column` read only the result rows currently laid out. `cabin`,
 * `passenger` and `contact` handle the order screens. A `@Before`/`@After` pair moves the default
 * time zone into selling hours and puts it back.
 */
package com.brineren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.SelectCityActivity;
import com.brineren.activity.SelectDateActivity;
import com.brineren.activity.airtickorder.AddAirticketPersonActivity;
import com.brineren.activity.airtickorder.AirTicketDetailActivity;
import com.brineren.activity.airtickorder.AirticketOrderActivity;
import com.brineren.activity.airtickorder.AirticketOrderDetailActivity;
import com.brineren.activity.airtickorder.AirticketOrderListActivity;
import com.brineren.activity.airtickorder.LinkPersonMsgActivity;
import com.brineren.activity.airtickorder.XinZengPersonActivity;
import com.brineren.activity.trainticketorder.ShuaiXuanActivity;
import com.brineren.activity.trainticketorder.TrainOrderFirstActivity;
import com.brineren.activity.trainticketorder.TrainOrderListActivity;
import com.brineren.activity.trainticketorder.TrainOrderSecondActivity;
import com.brineren.activity.trainticketorder.TrainOrderThirdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Air and train tickets from the 首页 grid. */
@RunWith(RobolectricTestRunner.class)
public class TicketServicesTest {
	/**
	 * The default zone before `sellingHours` changed it, restored after each test.
	 */
	private TimeZone zone;

	@Before
	public void duringSellingHours() {
		// Outside 10:00–19:00 local, `sellingHours` moves the zone so that it is midday now: at
		// 23:00 UTC, `utcMinute` is 1380, the offset is ((720 − 1380) mod 1440 + 1440) mod 1440 =
		// 780 minutes, which is within 840 and so is kept, and UTC+13 reads 12:00.
		zone = ServiceSteps.sellingHours();
	}

	@After
	public void zoneBack() {
		// Restores the zone so later tests in the same JVM see the original default.
		TimeZone.setDefault(zone);
	}

	@Test
	public void searchShowsExactlyTheFlightsAndTrainsOfTheRouteAndDay() {
		Activity home = ServiceSteps.homeWithReader("15800584011");

		AirticketOrderListActivity flights = searchFlights(home, "北京", "上海(虹桥)", 3);
		assertEquals("北京(首都)-上海(虹桥)", AppDriver.text(flights, R.id.tv_title));
		// Only laid-out group rows carry `tv_go_date`, so this is the visible flights in list
		// order.
		assertEquals(Arrays.asList("08:00 CA", "13:00 MU"), groups(flights, R.id.tv_go_date, R.id.tv_typeofair));
		// The flight list is closed before the grid is used again for trains.
		flights.finish();

		TrainOrderListActivity trains = searchTrains(home, "北京", "上海", 2);
		assertEquals("北京-上海", AppDriver.text(trains, R.id.tv_title));
		assertEquals(Arrays.asList("G1 09:00:00", "G7 14:00:00", "D311 19:35:00", "T109 19:33:00"),
				groups(trains, R.id.tv_triantype, R.id.tv_godate));

		// 价格 sorts by the lowest fare of each train, first from dear to cheap, then the other way
		AppDriver.click(trains, R.id.moneyorder);
		// Lets the list lay out its re-sorted rows before they are read.
		ServiceSteps.settle();
		assertEquals(Arrays.asList("G1 553.00", "G7 553.00", "D311 409.00", "T109 177.00"),
				groups(trains, R.id.tv_triantype, R.id.tv_money));
		AppDriver.click(trains, R.id.moneyorder);
		ServiceSteps.settle();
		assertEquals(Arrays.asList("T109 177.00", "D311 409.00", "G1 553.00", "G7 553.00"),
				groups(trains, R.id.tv_triantype, R.id.tv_money));

		// 筛选 → 高铁/动车 keeps the G, D and C trains
		AppDriver.click(trains, R.id.lin_shaixuan);
		AppDriver.click(trains, R.id.rel_shuaixuan);
		ShuaiXuanActivity filter = ServiceSteps.expect(ShuaiXuanActivity.class);
		AppDriver.click(filter, R.id.lin_gd);
		// The filter's result reaches the train list through `back`. T109 is the only train left
		// out, and the remaining rows are expected in the order shown.
		ServiceSteps.back(filter, trains);
		ServiceSteps.settle();
		assertEquals(Arrays.asList("D311", "G1", "G7"), column(trains, R.id.tv_triantype));
	}

	@Test
	public void flightIsBookedForAPassengerAndPaidThroughTheReader() {
		String phone = "15800584012";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);
		AirticketOrderListActivity flights = searchFlights(home, "北京", "上海(虹桥)", 3);
		ExpandableListView list = flights.findViewById(R.id.list_tickets);
		// Group 1 is the 13:00 MU flight, going by the order checked in the search test.
		list.expandGroup(1); // MU 13:00
		// Scrolling to the group's second child makes its last cabins laid out and shown, which
		// `cabin` requires.
		list.setSelectedChild(1, 1, true); // scrolled to its last cabins
		ServiceSteps.settle();
		cabin(flights, "经济舱7.5折");

		AirticketOrderDetailActivity detail = ServiceSteps.expect(AirticketOrderDetailActivity.class);
		// The `false` flag expects the add screen to be titled 新增登机人.
		passenger(detail, "王小明", AppDriver.idNumberFor("13900139488"), false);
		contact(detail, "王小明", "13800138000");
		assertEquals("￥980.0", AppDriver.text(detail, R.id.tv_price)); // 930 fare + 50 airport fee
		AppDriver.click(detail, R.id.bottom_1);

		AirTicketDetailActivity order = ServiceSteps.expect(AirTicketDetailActivity.class);
		// The order screen shows the same total without the ￥ sign.
		assertEquals("980.0", AppDriver.text(order, R.id.tv_totalprices));
		AppDriver.click(order, R.id.lin_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000091");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0007", o.bizCode);
		assertEquals(1, o.status);
		// 980.0 yuan is stored as 98000 cents.
		assertEquals(98000, o.amountCents);
		assertEquals("王小明", o.detail.get("link_name"));
		Map<?, ?> segment = (Map<?, ?>) ((List<?>) o.detail.get("segments")).get(0);
		assertEquals("MU5102", segment.get("flightNo"));
		// The 经济舱7.5折 cabin is expected to be sent as cabin code M on MU5102.
		assertEquals("M", segment.get("cabin"));
		Map<?, ?> passenger = (Map<?, ?>) ((List<?>) o.detail.get("passengers")).get(0);
		assertEquals("王小明", passenger.get("name"));
	}

	@Test
	public void trainIsBookedForAPassengerAndPaidThroughTheReader() {
		String phone = "15800584013";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);
		TrainOrderListActivity trains = searchTrains(home, "北京", "上海", 2);
		ExpandableListView list = trains.findViewById(R.id.list_tickets);
		// Group 0 is G1 in the search order.
		list.expandGroup(0); // G1
		ServiceSteps.settle();
		cabin(trains, "二等座");

		TrainOrderSecondActivity second = ServiceSteps.expect(TrainOrderSecondActivity.class);
		passenger(second, "李小红", AppDriver.idNumberFor("13900139477"), true);
		contact(second, "李小红", "13800138001");
		AppDriver.click(second, R.id.bottom_1);

		TrainOrderThirdActivity order = ServiceSteps.expect(TrainOrderThirdActivity.class);
		AppDriver.click(order, R.id.lin_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000109");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0008", o.bizCode);
		assertEquals(1, o.status);
		assertEquals(55800, o.amountCents); // 553 + 5 service fee
		assertEquals("G1", o.detail.get("train_code"));
		// 二等座 is expected to be sent as seat code `rz_2`.
		assertEquals("rz_2", o.detail.get("seat"));
	}

	@Test
	public void returnDateBeforeTheDepartureIsRefused() {
		Activity home = ServiceSteps.homeWithReader("15800584014");
		AirticketOrderActivity form = flightForm(home, "北京", "上海(虹桥)", 5);
		// Switches the form to a round trip, so the return date row `lin_in_back` is used.
		AppDriver.click(form, R.id.lin_double);
		// The return day is 2 days ahead, before the departure 5 days ahead.
		day(form, form.findViewById(R.id.lin_in_back).findViewById(R.id.rel_click_date), 2);
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("返程时间大于出发时间", AppDriver.toast());
		// The shadow application holds no further started activity, so the refused submit opened
		// nothing.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	/** 首页 → 机票: cities and the departure day picked, ready to search. */
	private static AirticketOrderActivity flightForm(Activity home, String from, String to, int daysAhead) {
		// Grid cell 11 opens 机票.
		ServiceSteps.grid(home, 11); // 机票
		AirticketOrderActivity form = ServiceSteps.expect(AirticketOrderActivity.class);
		View submit = form.findViewById(R.id.btnSubmit);
		AppDriver.waitFor(submit::isClickable, 10000); // the city list is read
		city(form, R.id.rel_go, from);
		city(form, R.id.rel_arriv, to);
		// The flight form's date opener is `rel_click_date` inside `lin_in_go`, while the train
		// form uses `lin_in_go` itself.
		day(form, form.findViewById(R.id.lin_in_go).findViewById(R.id.rel_click_date), daysAhead);
		return form;
	}

	private static AirticketOrderListActivity searchFlights(Activity home, String from, String to, int daysAhead) {
		AirticketOrderActivity form = flightForm(home, from, to, daysAhead);
		AppDriver.click(form, R.id.btnSubmit);
		AirticketOrderListActivity list = ServiceSteps.expect(AirticketOrderListActivity.class);
		ExpandableListView flights = list.findViewById(R.id.list_tickets);
		// Results arrive asynchronously. Once there is a group, `settle` lets the rows be laid out
		// so the callers can read them.
		AppDriver.waitFor(() -> flights.getExpandableListAdapter().getGroupCount() > 0, 10000);
		ServiceSteps.settle();
		return list;
	}

	/** 首页 → 火车票: cities and day picked, 查询. */
	private static TrainOrderListActivity searchTrains(Activity home, String from, String to, int daysAhead) {
		// Grid cell 10 opens 火车票, and the wait below plays the same role as in `flightForm`.
		ServiceSteps.grid(home, 10); // 火车票
		TrainOrderFirstActivity form = ServiceSteps.expect(TrainOrderFirstActivity.class);
		View submit = form.findViewById(R.id.btnSubmit);
		AppDriver.waitFor(submit::isClickable, 10000);
		city(form, R.id.rel_go, from);
		city(form, R.id.rel_arriv, to);
		day(form, form.findViewById(R.id.lin_in_go), daysAhead);
		AppDriver.click(form, R.id.btnSubmit);
		TrainOrderListActivity list = ServiceSteps.expect(TrainOrderListActivity.class);
		ExpandableListView trains = list.findViewById(R.id.list_tickets);
		AppDriver.waitFor(() -> trains.getExpandableListAdapter().getGroupCount() > 0, 10000);
		ServiceSteps.settle();
		return list;
	}

	/** The rows of a result list, each as the texts of two of its views. */
	private static List<String> groups(Activity a, int first, int second) {
		ExpandableListView list = a.findViewById(R.id.list_tickets);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView one = row.findViewById(first);
			if (one != null) {
				out.add(one.getText() + " " + ((TextView) row.findViewById(second)).getText());
			}
		}
		return out;
	}

	/** One text of each row of a result list. */
	private static List<String> column(Activity a, int id) {
		ExpandableListView list = a.findViewById(R.id.list_tickets);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Taps the cabin / seat of the open flight or train that shows that name. */
	private static void cabin(Activity list, String name) {
		ViewGroup rows = list.findViewById(R.id.list_tickets);
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int slot : new int[] {R.id.rel_1, R.id.rel_2}) {
				View cell = rows.getChildAt(i).findViewById(slot);
				if (cell != null && cell.isShown() && AppDriver.texts(cell).get(0).getText().toString().equals(name)) {
					cell.performClick();
					AppDriver.idle();
					return;
				}
			}
		}
		throw new AssertionError("no cabin " + name);
	}

	/** On the order form: 添加登机人/乘客 → 新增 (name, ID card) → tick the new one → 确定. */
	private static void passenger(Activity form, String name, String idNo, boolean train) {
		AppDriver.click(form, R.id.lin_btn_dengjiren);
		AddAirticketPersonActivity people = ServiceSteps.expect(AddAirticketPersonActivity.class);
		AppDriver.click(people, R.id.lin_xinzeng);
		XinZengPersonActivity add = ServiceSteps.expect(XinZengPersonActivity.class);
		// The same add screen serves both services, and its title tells them apart.
		assertEquals(train ? "新增乘客" : "新增登机人", AppDriver.text(add, R.id.tv_title));
		AppDriver.type(add, R.id.et_name, name);
		AppDriver.type(add, R.id.ed_credentials, idNo);
		AppDriver.click(add, R.id.btnSubmit);
		ServiceSteps.back(add, people);
		ServiceSteps.waitRow(people, R.id.lv_personlist, name);
		AppDriver.click(people, R.id.btnSubmit);
		ServiceSteps.back(people, form);
	}

	/** On the order form: 联系人 → 新增 (name, mobile) → tick it → 确定. */
	private static void contact(Activity form, String name, String mobile) {
		AppDriver.click(form, R.id.lin_recharge_2);
		AddAirticketPersonActivity contacts = ServiceSteps.expect(AddAirticketPersonActivity.class);
		AppDriver.click(contacts, R.id.lin_xinzeng);
		LinkPersonMsgActivity link = ServiceSteps.expect(LinkPersonMsgActivity.class);
		((TextView) link.findViewById(R.id.lin_first).findViewById(R.id.et_name)).setText(name);
		((TextView) link.findViewById(R.id.lin_second).findViewById(R.id.et_name)).setText(mobile);
		AppDriver.click(link, R.id.btnSubmit);
		ServiceSteps.back(link, contacts);
		ServiceSteps.waitRow(contacts, R.id.lv_personlist, name);
		AppDriver.click(contacts, R.id.btnSubmit);
		ServiceSteps.back(contacts, form);
		// After both screens return, the form shows the chosen contact's name.
		assertEquals(name, AppDriver.text(form, R.id.tv_lianxiren));
	}

	/** Opens the city list behind that row, searches for the text and taps the first match. */
	private static void city(Activity form, int row, String search) {
		AppDriver.click(form, row);
		SelectCityActivity cities = ServiceSteps.expect(SelectCityActivity.class);
		AppDriver.type(cities, R.id.search_edit, search);
		ListView found = cities.findViewById(R.id.search_list);
		AppDriver.waitFor(() -> found.getChildCount() > 0, 5000);
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		AppDriver.idle();
		ServiceSteps.back(cities, form);
	}

	/** Opens the date list behind that view and taps the day so many days from today. */
	private static void day(Activity form, View opener, int daysAhead) {
		assertTrue(opener.performClick());
		AppDriver.idle();
		SelectDateActivity dates = ServiceSteps.expect(SelectDateActivity.class);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		// `MONTH` is zero-based, hence the +1. The header is the year, 年, the month and 月.
		String month = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		String dayText = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		ListView months = dates.findViewById(R.id.calendar_view);
		for (int m = 0; m < months.getChildCount(); m++) {
			List<TextView> cells = AppDriver.texts(months.getChildAt(m));
			// The first text in each month block is taken to be its header, and only the block
			// matching the target month is searched.
			if (cells.get(0).getText().toString().equals(month)) {
				for (TextView cell : cells) {
					// Disabled cells are skipped, so an enabled cell with the same day number must
					// exist in that month.
					if (cell.getText().toString().equals(dayText) && cell.isEnabled()) {
						cell.performClick();
						AppDriver.idle();
						ServiceSteps.back(dates, form);
						return;
					}
				}
			}
		}
		// Fails when the target month is not laid out or has no enabled cell for the day.
		throw new AssertionError("no day " + month + dayText + " to tap");
	}
}
