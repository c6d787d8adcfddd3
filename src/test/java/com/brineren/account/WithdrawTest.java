package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.WithdrawActivity;
import com.brineren.activity.WithdrawTrueActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** 提现: account tab 账户提现 → 账户提现 (amount) → 确认提现 (payment password) → 提现成功. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	private static final String PASSWORD = "abc12345";
	private static final String PAY_PASSWORD = "135790";

	private StandInServer server;
	private String phone;

	/** A verified member with a settlement card, a virtual terminal and 1000.00 of which 800.00 can be withdrawn. */
	@Before
	public void member() {
		server = AppDriver.server();
		phone = AppDriver.freshPhone();
		server.createMember(phone, PASSWORD, PAY_PASSWORD, "张三", AppDriver.idNumberFor(phone));
		String referrer = AppDriver.freshPhone();
		AppDriver.member(referrer, PASSWORD);
		server.bindVirtualDevice(phone, referrer);
		server.setBankCard(phone, card("622202", 19), "102100000011");
		server.setBalance(phone, "1000.00", "800.00");
	}

	@Test
	public void withdrawalLowersTheBalanceShownOnTheAccountTab() {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		accountTab(home, "1000.00");
		assertTrue(AppDriver.text(home, R.id.tvPrice2).contains("800.00"));

		AppDriver.tapText(home, "账户提现");
		Activity withdraw = AppDriver.next();
		assertTrue(withdraw instanceof WithdrawActivity);
		AppDriver.waitFor(() -> AppDriver.text(withdraw, R.id.tvPrice).equals("800.00"), 10000);
		AppDriver.type(withdraw, R.id.edPrice, "300");
		AppDriver.click(withdraw, R.id.btnSubmit);
		Activity confirm = AppDriver.nextWhen(10000);
		assertTrue(confirm instanceof WithdrawTrueActivity);
		assertEquals("￥300.00", AppDriver.text(confirm, R.id.tvPrice2));

		AppDriver.type(confirm, R.id.edPassword, PAY_PASSWORD);
		AppDriver.click(confirm, R.id.btnSubmit);
		Activity done = AppDriver.nextWhen(10000);
		assertTrue(done instanceof SuccessPayActivity);
		assertEquals("提现成功", AppDriver.text(done, R.id.tv_successpay));
		assertEquals("￥300", AppDriver.text(done, R.id.textView3));

		StandInServer.MemberView m = server.member(phone);
		assertEquals("700.00", m.balance);
		assertEquals("500.00", m.toCash);
		StandInServer.OrderView order = server.orders(phone).get(server.orders(phone).size() - 1);
		assertEquals("1002", order.bizCode);
		assertEquals(1, order.status);

		// back on the account tab, which refreshes itself
		resume(home);
		settled(() -> AppDriver.text(home, R.id.tvPrice).contains("700.00"));
		assertTrue(AppDriver.text(home, R.id.tvPrice2).contains("500.00"));
	}

	@Test
	public void wrongPaymentPasswordIsRefused() {
		Activity confirm = confirmScreen("200");
		AppDriver.type(confirm, R.id.edPassword, "000000");
		AppDriver.click(confirm, R.id.btnSubmit);
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("支付密码错误"), 10000);
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("1000.00", server.member(phone).balance);
		assertEquals("800.00", server.member(phone).toCash);
	}

	@Test
	public void amountsOutsideTheLimitsAreRefused() {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		accountTab(home, "1000.00");
		AppDriver.tapText(home, "账户提现");
		Activity withdraw = AppDriver.next();
		AppDriver.waitFor(() -> AppDriver.text(withdraw, R.id.tvPrice).equals("800.00"), 10000);

		AppDriver.type(withdraw, R.id.edPrice, "900");
		AppDriver.click(withdraw, R.id.btnSubmit);
		assertEquals("\n输入的金额不能超过可提现金额\n", ShadowToast.getTextOfLatestToast());
		AppDriver.type(withdraw, R.id.edPrice, "50");
		AppDriver.click(withdraw, R.id.btnSubmit);
		assertEquals("\n提现金额必须大于100元\n", ShadowToast.getTextOfLatestToast());
		AppDriver.type(withdraw, R.id.edPrice, "0");
		AppDriver.click(withdraw, R.id.btnSubmit);
		assertEquals("\n金额不能为0\n", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());

		// the balance shrinks after the screen read it: the stand-in refuses the order
		server.setBalance(phone, "1000.00", "150.00");
		AppDriver.type(withdraw, R.id.edPrice, "600");
		AppDriver.click(withdraw, R.id.btnSubmit);
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("可提现余额不足"), 10000);
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("1000.00", server.member(phone).balance);
	}

	@Test
	public void successPageOffersAnotherWithdrawal() {
		Activity confirm = confirmScreen("150");
		AppDriver.type(confirm, R.id.edPassword, PAY_PASSWORD);
		AppDriver.click(confirm, R.id.btnSubmit);
		Activity done = AppDriver.nextWhen(10000);
		AppDriver.tapText(done, "提现");
		assertTrue(AppDriver.next() instanceof WithdrawActivity);
		assertEquals("850.00", server.member(phone).balance);
	}

	/** From the start to the 确认提现 screen for an amount. */
	private Activity confirmScreen(String amount) {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		accountTab(home, "1000.00");
		AppDriver.tapText(home, "账户提现");
		Activity withdraw = AppDriver.next();
		AppDriver.waitFor(() -> AppDriver.text(withdraw, R.id.tvPrice).equals("800.00"), 10000);
		AppDriver.type(withdraw, R.id.edPrice, amount);
		AppDriver.click(withdraw, R.id.btnSubmit);
		Activity confirm = AppDriver.nextWhen(10000);
		assertTrue(confirm instanceof WithdrawTrueActivity);
		return confirm;
	}

	/** Opens the account tab and waits until it shows the balance and has settled. */
	private static void accountTab(Activity home, String balance) {
		AppDriver.tab(home, "账户信息");
		try {
			settled(() -> AppDriver.text(home, R.id.tvPrice).contains(balance));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " price=" + AppDriver.text(home, R.id.tvPrice) + " dialog=" + AppDriver.dialogText() + " started=" + AppDriver.drainStarted());
		}
	}

	/** Waits until the condition holds and the screen has nothing more to do (pull-to-refresh closed). */
	private static void settled(BooleanSupplier condition) {
		try {
			AppDriver.waitFor(() -> condition.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle(), 15000);
		} catch (AssertionError e) {
			throw new AssertionError("condition " + condition.getAsBoolean() + " idle " + shadowOf(Looper.getMainLooper()).isIdle()
					+ " next " + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime() + " now " + android.os.SystemClock.uptimeMillis());
		}
	}

	/** The host brings the screen back to the front (the screens above it are gone). */
	private static void resume(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		AppDriver.idle();
	}

	/** A card number of that length with a valid check digit. */
	static String card(String prefix, int length) {
		StringBuilder b = new StringBuilder(prefix);
		while (b.length() < length - 1) {
			b.append((b.length() * 7) % 10);
		}
		for (int d = 0; d < 10; d++) {
			String c = b.toString() + d;
			int sum = 0;
			for (int i = 0; i < c.length(); i++) {
				int x = c.charAt(c.length() - 1 - i) - '0';
				if (i % 2 == 1) {
					x *= 2;
					if (x > 9) {
						x -= 9;
					}
				}
				sum += x;
			}
			if (sum % 10 == 0) {
				return c;
			}
		}
		throw new AssertionError();
	}
}
