/*
 * Checks the older statement screens for one month against orders placed on StandInServer. A fresh
 * member with login and payment passwords, a name and an ID number gets a virtual terminal and is
 * logged in, then AccountActivity is started directly and followed to AccountFindActivity. The
 * period that screen shows is read back and used to date two orders on its first and last day and
 * one the day before, so exactly two lines are expected on AccountFind2Activity. A second
 * AccountActivity must then show the balance the server holds.
 */
package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountActivity;
import com.brineren.activity.AccountFind2Activity;
import com.brineren.activity.AccountFindActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * 账户帐务明细 (older screens): 账户信息 (AccountActivity, started by the host) → 账户明细 → the month
 * (AccountFindActivity) → 查询 → the statement lines of the month (AccountFind2Activity).
 */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {
	private static final String PASSWORD = "abc12345";

	@Test
	public void statementListsTheMonthsMovementsAndTheBalanceMatches() throws Exception {
		StandInServer server = AppDriver.server();
		String phone = AppDriver.freshPhone();
		server.createMember(phone, PASSWORD, "112233", "张三", AppDriver.idNumberFor(phone));
		AppDriver.virtualTerminalFor(phone);

		AppDriver.loginAs(phone, PASSWORD);
		Activity account = AppDriver.start(new Intent().setClassName(AppDriver.app(), AccountActivity.class.getName()));
		// The fresh member's balance must read ￥0.00 before 账户明细 is tapped, so the screen has
		// finished loading.
		AppDriver.waitFor(() -> AppDriver.text(account, R.id.tvPrice).equals("￥0.00"), 10000);
		AppDriver.tapText(account, "账户明细");
		Activity find = AppDriver.next();
		assertTrue(find instanceof AccountFindActivity);
		assertEquals("账户帐务明细", AppDriver.text(find, R.id.tv_title));
		// The period is taken from the screen itself rather than computed, so the orders fit
		// whatever month the screen defaults to.
		String begin = AppDriver.text(find, R.id.tvBegin);
		String end = AppDriver.text(find, R.id.tvEnd);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar before = Calendar.getInstance();
		before.setTime(day.parse(begin));
		before.add(Calendar.DATE, -1);
		// 10:00 on the first day and 00:10 on the last day sit at the edges of the period; the
		// order of the day before must stay out.
		server.addOrder(phone, "1001", "300.00", true, begin + " 10:00:00");
		server.addOrder(phone, "30011", "45.50", true, end + " 00:10:00");
		server.addOrder(phone, "1001", "99.00", true, day.format(before.getTime()) + " 10:00:00");

		AppDriver.tapText(find, "查询");
		Activity lines = AppDriver.next();
		assertTrue(lines instanceof AccountFind2Activity);
		List<String> rows = AppDriver.listRows(lines, 2);
		assertEquals(rows.toString(), 2, rows.size());
		// Lines come newest first, each with its amount signed with a plus and its full timestamp.
		assertTrue(rows.toString(), rows.get(0).contains("+45.50") && rows.get(0).contains(end + " 00:10:00"));
		assertTrue(rows.toString(), rows.get(1).contains("+300.00") && rows.get(1).contains(begin + " 10:00:00"));

		// the account screen shows what the stand-in holds
		Activity again = AppDriver.start(new Intent().setClassName(AppDriver.app(), AccountActivity.class.getName()));
		// 444.50 is 300.00 + 45.50 + 99.00, so the order outside the period still counts in the
		// balance even though the statement leaves it out.
		AppDriver.waitFor(() -> AppDriver.text(again, R.id.tvPrice).equals("￥" + server.member(phone).balance), 10000);
		assertEquals("444.50", server.member(phone).balance);
	}
}
