/*
 * Drives the 交易记录 tab of a logged-in member: each test picks a start and end day in the calendar
 * screen, taps 查询, and checks either the listed orders or the refusal toast. The pick helper opens
 * SelectDateActivity for one date field, scrolls the CalendarPickerView to the wanted month,
 * clicks that day's cell and resumes the home activity. lastDay and cells find day cells by
 * walking the view tree for enabled TextViews tagged with a Date. Orders are placed on the server
 * relative to the calendar's last selectable day, so no test depends on a fixed date. server and
 * phone are set up again before every test.
 */
package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.JiaoYiChaXunActivity;
import com.brineren.activity.SelectDateActivity;
import com.brineren.widget.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** 交易记录 tab: start and end date from the calendar, 查询 → the member's orders of that period. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
	private static final String PASSWORD = "abc12345";
	/**
	 * One shared day pattern, so the tab's date labels, the order timestamps and the calendar
	 * cells' Date tags can be compared by day.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private StandInServer server;
	private String phone;

	/**
	 * Runs before each test, so every test gets its own member; the returned phone is the login
	 * name used with PASSWORD.
	 */
	@Before
	public void member() {
		server = AppDriver.server();
		phone = AppDriver.memberWithTerminal(PASSWORD);
	}

	@Test
	public void queryListsExactlyThePeriodsOrders() {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		AppDriver.tab(home, "交易记录");
		// With no day given, pick only opens and backs out of the begin-date calendar, to learn
		// today; the orders below are dated from it.
		Calendar today = pick(home, R.id.lin_Begin, null);
		Calendar first = (Calendar) today.clone();
		// first is the 1st of this month and lastMonth the day before, so the previous month's
		// last day: for the 15th of a month, first is the 1st and lastMonth is the last day of the
		// month before.
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar lastMonth = (Calendar) first.clone();
		lastMonth.add(Calendar.DATE, -1);
		// Two orders fall inside the period, at 09:00 on its first day and 00:30 on today, and one
		// on the previous month's last day must stay out; the true and false flags show up below
		// as 交易成功 and 待支付.
		String inside1 = server.addOrder(phone, "1001", "250.00", true, DAY.format(first.getTime()) + " 09:00:00");
		String inside2 = server.addOrder(phone, "30011", "88.00", false, DAY.format(today.getTime()) + " 00:30:00");
		server.addOrder(phone, "1001", "120.00", true, DAY.format(lastMonth.getTime()) + " 20:00:00");

		pick(home, R.id.lin_Begin, first);
		pick(home, R.id.lin_End, today);
		// The tab's labels must echo the picked days before 查询 is tapped.
		assertEquals(DAY.format(first.getTime()), AppDriver.text(home, R.id.tvBegin));
		assertEquals(DAY.format(today.getTime()), AppDriver.text(home, R.id.tvEnd));
		AppDriver.tapText(home, "查询");
		Activity list = AppDriver.next();
		assertTrue(list instanceof JiaoYiChaXunActivity);
		List<String> rows = AppDriver.listRows(list, 2);
		assertEquals(2, rows.size());
		// Rows come newest first: today's unpaid 88.00 order before the 250.00 order of the 1st,
		// and the 120.00 order of the previous month is absent.
		assertTrue(rows.toString(), rows.get(0).contains("￥88.00") && rows.get(0).contains("待支付"));
		assertTrue(rows.toString(), rows.get(1).contains("会员充值") && rows.get(1).contains("￥250.00") && rows.get(1).contains("交易成功")
				&& rows.get(1).contains(DAY.format(first.getTime()) + " 09:00:00"));
		// The server still holds all 3 orders in the order they were added, inside1 at index 0, so
		// the newest-first order of the list comes from the query.
		assertEquals(3, server.orders(phone).size());
		assertEquals(inside2, server.orders(phone).get(1).tradeNo);
		assertEquals(inside1, server.orders(phone).get(0).tradeNo);

		// last month on its own
		AppDriver.resume(home);
		// firstOf(lastMonth) to lastMonth spans exactly one whole month, so this query passes the
		// same-month check and must list the single 120.00 order.
		pick(home, R.id.lin_Begin, firstOf(lastMonth));
		pick(home, R.id.lin_End, lastMonth);
		AppDriver.tapText(home, "查询");
		List<String> before = AppDriver.listRows(AppDriver.next(), 1);
		assertEquals(1, before.size());
		assertTrue(before.toString(), before.get(0).contains("￥120.00"));
	}

	@Test
	public void datesAcrossMonthsOrBackwardsAreRefused() {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		AppDriver.tab(home, "交易记录");
		// Here today is learned through the end-date calendar, which also checks that calendar's
		// 结束日期 title.
		Calendar today = pick(home, R.id.lin_End, null);
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		lastMonth.add(Calendar.DATE, -1);

		// The previous month's last day to today spans two months, so 查询 must show the 跨月 toast
		// and start no activity.
		pick(home, R.id.lin_Begin, lastMonth);
		pick(home, R.id.lin_End, today);
		AppDriver.tapText(home, "查询");
		assertEquals("日期不能跨月，请重新选择", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		// End on the 1st of the previous month, then begin 5 days later on the 6th: same month,
		// but the end comes before the begin. The end is picked first, so both picks stay in the
		// previous month.
		Calendar early = firstOf(lastMonth);
		pick(home, R.id.lin_End, early);
		Calendar later = (Calendar) early.clone();
		later.add(Calendar.DATE, 5);
		pick(home, R.id.lin_Begin, later);
		AppDriver.tapText(home, "查询");
		assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	/**
	 * Returns a copy set to the 1st of the same month; the argument itself is left unchanged.
	 */
	private static Calendar firstOf(Calendar day) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/**
	 * Taps the date field (开始日期 or 结束日期), and in the calendar that opens the day given (scrolling to its month);
	 * back on the tab. Returns today, the last day the calendar offers. With no day given, leaves the calendar
	 * with the back key.
	 */
	private static Calendar pick(Activity home, int field, Calendar day) {
		AppDriver.click(home, field);
		Activity select = AppDriver.next();
		assertTrue(select instanceof SelectDateActivity);
		// The title tells which field opened the calendar; any field other than lin_Begin is
		// expected to show 结束日期.
		assertEquals(field == R.id.lin_Begin ? "开始日期" : "结束日期", AppDriver.text(select, R.id.title));
		CalendarPickerView calendar = select.findViewById(R.id.calendar_view);
		ListAdapter months = calendar.getAdapter();
		// lastDay scrolls to the final month, so it runs before the back-out and before scrolling
		// to the wanted month.
		Calendar last = lastDay(calendar);
		if (day == null) {
			// Back-out path: no day is chosen, so the tab keeps the dates it had.
			select.onBackPressed();
			AppDriver.resume(home);
			return last;
		}
		// Scrolls to the adapter entry whose year and month match day; with no match the list
		// stays where lastDay left it and the cell search below finds no cell.
		for (int i = 0; i < months.getCount(); i++) {
			Calendar m = (Calendar) months.getItem(i);
			if (m.get(Calendar.YEAR) == day.get(Calendar.YEAR) && m.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
				calendar.setSelection(i);
			}
		}
		String want = DAY.format(day.getTime());
		// A one-element array lets the lambda hand the found cell out, since locals captured by a
		// lambda must be effectively final.
		TextView[] found = new TextView[1];
		// Day cells only exist once the list has laid out the scrolled-to month, so the search is
		// repeated through waitFor with a limit of 5000 instead of being run once.
		AppDriver.waitFor(() -> {
			for (TextView cell : cells(calendar)) {
				// Compared as formatted days, so the time of day inside the Date tag does not
				// matter.
				if (DAY.format((Date) cell.getTag()).equals(want)) {
					found[0] = cell;
					return true;
				}
			}
			return false;
		}, 5000);
		// If no cell ever matched, found[0] is still null here and the click throws.
		found[0].performClick();
		AppDriver.idle();
		// Choosing a day must close the calendar by itself; only then is the home tab resumed.
		assertTrue(select.isFinishing());
		AppDriver.resume(home);
		return last;
	}

	/** The last day the calendar lets the user pick (today). */
	private static Calendar lastDay(CalendarPickerView calendar) {
		// Scrolls to the final month and waits until a shown cell belongs to it, then takes the
		// latest Date among all enabled cells. Cells of the earlier month still on screen are
		// older, and disabled cells are not collected, so the result is the last day the user can
		// tap.
		ListAdapter months = calendar.getAdapter();
		calendar.setSelection(months.getCount() - 1);
		AppDriver.waitFor(() -> {
			for (TextView cell : cells(calendar)) {
				Calendar c = Calendar.getInstance();
				c.setTime((Date) cell.getTag());
				Calendar m = (Calendar) months.getItem(months.getCount() - 1);
				if (c.get(Calendar.MONTH) == m.get(Calendar.MONTH) && c.get(Calendar.YEAR) == m.get(Calendar.YEAR)) {
					return true;
				}
			}
			return false;
		}, 5000);
		Date last = null;
		// If no enabled cell exists, last stays null and Calendar.setTime throws below.
		for (TextView cell : cells(calendar)) {
			Date d = (Date) cell.getTag();
			if (last == null || d.after(last)) {
				last = d;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTime(last);
		return c;
	}

	/** The day cells the calendar shows that can be tapped. */
	private static List<TextView> cells(View v) {
		// Depth-first walk, parent before children, collecting enabled TextViews whose tag is a
		// Date; disabled cells are left out, so only days the user could tap count.
		List<TextView> out = new ArrayList<>();
		if (v instanceof TextView && v.isEnabled() && v.getTag() instanceof Date) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(cells(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
