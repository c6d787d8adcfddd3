/*
 * Drives the home screen after login through AppDriver against the server. Each test creates a
 * member under a fresh phone number and seeds its server state (terminal, bank card, balances, a
 * card rejection). It then logs in and checks the account tab's fields, the settlement-card dialog
 * it raises, or the screen a grid tap opens. The seeding comes before loginAs, so the screens'
 * queries after login find that state. The tabs helper reads the indicator's titles in order for
 * comparison.
 */
package com.brineren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.DevChoiceActivity;
import com.brineren.activity.MyPayMentCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The home screen after login: its tabs, the account tab's balance and states, the settlement-card prompts, the grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One password both creates the member and logs it in, so they must stay equal.
	 */
	private static final String PWD = "abc12345";
	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets its own phone number
	 * and starts with a member of its own.
	 */
	private final StandInServer server = AppDriver.server();
	private final String phone = AppDriver.freshPhone();

	/**
	 * Collects the text of each TextView under the tab indicator, in the order AppDriver.texts
	 * yields them, so the assertion checks both the titles and their order.
	 */
	private static List<String> tabs(Activity home) {
		List<String> titles = new ArrayList<>();
		AppDriver.texts(home.findViewById(R.id.indicator)).forEach(t -> titles.add(t.getText().toString()));
		return titles;
	}

	@Test
	public void accountTabShowsTheMembersBalanceAndStates() {
		// The returned member id is what the account tab shows in tvPhone, not the phone number.
		long id = AppDriver.member(phone, PWD);
		String termId = AppDriver.virtualTerminalFor(phone);
		// With a card set before login, the account tab has no settlement-card prompt to raise;
		// the other tests leave it unbound or rejected.
		server.setBankCard(phone, "6222021234567890128", "102100099996");
		// The first amount appears in tvPrice and the second in tvPrice2, each formatted as "￥…
		// 元".
		server.setBalance(phone, "1234.50", "1000.00");
		Activity home = AppDriver.loginAs(phone, PWD);
		assertEquals(List.of("首页", "账户信息", "卡管理", "交易记录"), tabs(home));

		AppDriver.tab(home, "账户信息");
		// The balance arrives after the tab switch, so the test waits on a partial match before
		// asserting the exact text.
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPrice).contains("1234.50"), 10000);
		assertEquals("￥1234.50 元", AppDriver.text(home, R.id.tvPrice));
		assertEquals("￥1000.00 元", AppDriver.text(home, R.id.tvPrice2));
		assertEquals(String.valueOf(id), AppDriver.text(home, R.id.tvPhone));
		assertEquals(termId, AppDriver.text(home, R.id.tv_csnumber));
		assertEquals("已认证", AppDriver.text(home, R.id.shimingMsg));
		// the card is bound: no settlement-card prompt
		AppDriver.pass(500);
		// The half-second pause gives a prompt time to appear; the dialog text is passed as the
		// message so a failure shows what was on screen.
		assertFalse(AppDriver.dialogText(), AppDriver.dialogText().contains("结算卡"));
		assertFalse(AppDriver.dialogText(), AppDriver.dialogText().contains("银行卡"));
	}

	@Test
	public void unboundSettlementCardIsPromptedAndLeadsToBindingIt() {
		// No setBankCard here, so the member has no settlement card and the account tab prompts
		// for one.
		AppDriver.member(phone, PWD);
		AppDriver.virtualTerminalFor(phone);
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.tab(home, "账户信息");
		AppDriver.waitForDialog("您还未绑定结算卡", 10000);
		AppDriver.dialogButton("立即绑定");
		// The binding screen receives the member's name in the "user_name" extra.
		Activity bind = AppDriver.nextOf(MyPayMentCardActivity.class, 5000);
		assertEquals("张三", bind.getIntent().getStringExtra("user_name"));
	}

	@Test
	public void rejectedSettlementCardIsPromptedAndCanBeLeft() {
		long id = AppDriver.member(phone, PWD);
		AppDriver.virtualTerminalFor(phone);
		server.setBankCard(phone, "6222021234567890128", "102100099996");
		// The card is set and then rejected with a reason, which yields the "未通过审核" prompt instead
		// of the unbound one.
		server.rejectBankCard(id, "卡号与姓名不符");
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.tab(home, "账户信息");
		AppDriver.waitForDialog("您的银行卡未通过审核", 10000);
		AppDriver.dialogButton("返回首页");
		// Leaving the dialog puts the pager back on its first page, 首页, and closes the dialog.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
		assertFalse(AppDriver.dialogText().contains("未通过审核"));
	}

	@Test
	public void gridItemWithoutADeviceLeadsToTheDeviceChoice() {
		// No virtualTerminalFor here: a member without a device is what sends the grid tap to the
		// device choice.
		AppDriver.member(phone, PWD);
		Activity home = AppDriver.loginAs(phone, PWD);
		// Screens the login opened on its own are dropped, so nextOf only finds what the tap
		// opens.
		AppDriver.drainStarted();
		AppDriver.tapText(home, "掌上商城");
		assertTrue(AppDriver.nextOf(DevChoiceActivity.class, 5000) instanceof DevChoiceActivity);
	}
}
