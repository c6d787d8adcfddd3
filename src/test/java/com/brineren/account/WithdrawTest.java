/*
 * Takes a member through withdrawal, on the account tab and on the older confirmation screen,
 * checking the amounts each screen shows and the balances StandInServer holds. Before each test a
 * fresh member gets login and payment passwords, a virtual terminal, a bank card, a balance of
 * 1000.00 and a withdrawable amount of 800.00. withdrawScreen opens the account tab through
 * accountTab and waits until WithdrawActivity shows 800.00; confirmScreen goes on to
 * WithdrawTrueActivity. settled waits on a condition together with an idle main looper, because
 * the tab refreshes itself.
 */
package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.WithdrawActivity;
import com.brineren.activity.WithdrawSureActivity;
import com.brineren.activity.WithdrawTrueActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		AppDriver.virtualTerminalFor(phone);
		server.setBankCard(phone, "6222020200123456788", "102100000011"); // 中国工商银行 debit card, a Beijing branch
		// A withdrawal lowers both figures by the amount: 300 takes them from 1000.00 and 800.00
		// to 700.00 and 500.00.
		server.setBalance(phone, "1000.00", "800.00");
	}

	@Test
	public void withdrawalLowersTheBalanceShownOnTheAccountTab() {
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		// Beside the balance, tvPrice2 on the tab shows the withdrawable amount.
		accountTab(home, "1000.00");
		assertTrue(AppDriver.text(home, R.id.tvPrice2).contains("800.00"));

		Activity withdraw = withdrawScreen(home);
		AppDriver.type(withdraw, R.id.edPrice, "300");
		AppDriver.click(withdraw, R.id.btnSubmit);
		Activity confirm = AppDriver.nextWhen(10000);
		assertTrue(confirm instanceof WithdrawTrueActivity);
		// The typed 300 comes back with two decimals here, while the success page below shows ￥300
		// without them.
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
		// The newest order on the server is the withdrawal, with biz code 1002 and status 1.
		StandInServer.OrderView order = server.orders(phone).get(server.orders(phone).size() - 1);
		assertEquals("1002", order.bizCode);
		assertEquals(1, order.status);

		// the success page offers another withdrawal; back on the account tab, which refreshes itself
		AppDriver.tapText(done, "提现");
		// 提现 on the success page opens a new WithdrawActivity; the test leaves it and resumes
		// home, whose tab must show 700.00 and 500.00 without being reopened.
		assertTrue(AppDriver.next() instanceof WithdrawActivity);
		AppDriver.resume(home);
		settled(() -> AppDriver.text(home, R.id.tvPrice).contains("700.00"));
		assertTrue(AppDriver.text(home, R.id.tvPrice2).contains("500.00"));
	}

	@Test
	public void wrongPaymentPasswordIsRefused() {
		Activity confirm = confirmScreen("200");
		AppDriver.type(confirm, R.id.edPassword, "000000");
		AppDriver.click(confirm, R.id.btnSubmit);
		AppDriver.waitForToast("支付密码错误", 10000);
		// A wrong password starts no activity and leaves both amounts as set up.
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("1000.00", server.member(phone).balance);
		assertEquals("800.00", server.member(phone).toCash);
	}

	@Test
	public void amountsOutsideTheLimitsAreRefused() {
		Activity withdraw = withdrawScreen(AppDriver.loginAs(phone, PASSWORD));

		AppDriver.type(withdraw, R.id.edPrice, "900");
		AppDriver.click(withdraw, R.id.btnSubmit);
		// Above the withdrawable 800.00, below the 100 minimum, and zero each get their own toast,
		// wrapped in newlines and read without waiting; zero gets its own message rather than the
		// minimum one.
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
		// The screen still holds 800.00, so 600 passes its own check and the 可提现余额不足 refusal comes
		// from the server, with the balance unchanged.
		AppDriver.type(withdraw, R.id.edPrice, "600");
		AppDriver.click(withdraw, R.id.btnSubmit);
		AppDriver.waitForToast("可提现余额不足", 10000);
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("1000.00", server.member(phone).balance);
	}

	@Test
	public void olderConfirmScreenWithdrawsWhenStarted() {
		// the withdrawal order the 账户提现 screen makes; the host starts the older 确认提现 (UiCommon 42) with it
		Activity withdraw = withdrawScreen(AppDriver.loginAs(phone, PASSWORD));
		AppDriver.type(withdraw, R.id.edPrice, "250");
		AppDriver.click(withdraw, R.id.btnSubmit);
		// Waits until 账户提现 has started its next activity, then copies that Intent with its extras
		// and points it at WithdrawSureActivity instead.
		AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000);
		Intent order = shadowOf(AppDriver.app()).getNextStartedActivity();
		Activity sure = AppDriver.start(new Intent(order).setClassName(AppDriver.app(), WithdrawSureActivity.class.getName()));
		assertEquals("确认提现", AppDriver.text(sure, R.id.tv_title));
		// Both amount fields on the older screen show the 250 typed, with two decimals.
		assertEquals("￥250.00", AppDriver.text(sure, R.id.tvPrice2));
		assertEquals("￥250.00", AppDriver.text(sure, R.id.tv_dzmoney));

		AppDriver.type(sure, R.id.edPassword, "999999");
		AppDriver.click(sure, R.id.btnSubmit);
		AppDriver.waitForToast("支付密码错误", 10000);
		assertEquals("1000.00", server.member(phone).balance);

		// After a refused try the same screen accepts the right password: 1000.00 − 250 = 750.00
		// and 800.00 − 250 = 550.00.
		AppDriver.type(sure, R.id.edPassword, PAY_PASSWORD);
		AppDriver.click(sure, R.id.btnSubmit);
		Activity done = AppDriver.nextWhen(10000);
		assertTrue(done instanceof SuccessPayActivity);
		assertEquals("提现成功", AppDriver.text(done, R.id.tv_successpay));
		assertTrue(sure.isFinishing());
		assertEquals("750.00", server.member(phone).balance);
		assertEquals("550.00", server.member(phone).toCash);
	}

	/** The account tab's 账户提现: the withdrawal screen, once it shows what can be withdrawn. */
	private static Activity withdrawScreen(Activity home) {
		// Expects the 1000.00 balance set before each test; the 800.00 waited for is the
		// withdrawable amount the screen loads.
		accountTab(home, "1000.00");
		AppDriver.tapText(home, "账户提现");
		Activity withdraw = AppDriver.next();
		assertTrue(withdraw instanceof WithdrawActivity);
		AppDriver.waitFor(() -> AppDriver.text(withdraw, R.id.tvPrice).equals("800.00"), 10000);
		return withdraw;
	}

	/** From the start to the 确认提现 screen for an amount. */
	private Activity confirmScreen(String amount) {
		// Not static because it logs in with this test's phone; it stops on the confirmation
		// screen without typing a password.
		Activity withdraw = withdrawScreen(AppDriver.loginAs(phone, PASSWORD));
		AppDriver.type(withdraw, R.id.edPrice, amount);
		AppDriver.click(withdraw, R.id.btnSubmit);
		Activity confirm = AppDriver.nextWhen(10000);
		assertTrue(confirm instanceof WithdrawTrueActivity);
		return confirm;
	}

	/** Opens the account tab and waits until it shows the balance and has settled. */
	private static void accountTab(Activity home, String balance) {
		AppDriver.tab(home, "账户信息");
		settled(() -> AppDriver.text(home, R.id.tvPrice).contains(balance));
	}

	/** Waits until the condition holds and the screen has nothing more to do (pull-to-refresh closed). */
	private static void settled(BooleanSupplier condition) {
		// Both parts must hold at once, so a condition met while the main looper still has queued
		// work does not count; the limit given to waitFor is 15000.
		AppDriver.waitFor(() -> condition.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle(), 15000);
	}
}
