/*
 * Covers screens that only show a message or collect an amount. One is the mall entry from the
 * home grid; the others are opened straight from an Intent. The recharge flow is followed from
 * amount entry to the order it creates on the server and the card screen it hands off to. The
 * top-up screen is checked for the amount and rate it returns to its caller. loggedIn() must run
 * before any test reads home.
 */
package com.brineren.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.CaifczActivity;
import com.brineren.activity.CaifczSureActivity;
import com.brineren.activity.DoingPutActivity;
import com.brineren.activity.PalmMallActivity;
import com.dorrobex.activity.topup.TopUpActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The leftover screens: 掌上商城 from the home grid, and those only the host starts (交易中, 彩富充值,
 * the plug-in's 充值 with its rate choice).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderScreensTest {

	private static final String PWD = "abc12345";

	/**
	 * Set only by loggedIn(), and null in tests that never call it, such as the top-up test.
	 */
	private Activity home;

	private String loggedIn() {
		String phone = AppDriver.memberWithTerminal(PWD);
		home = AppDriver.loginAs(phone, PWD);
		// Intents queued by the login are thrown away, so later checks of started activities see
		// only what the test itself caused.
		AppDriver.drainStarted();
		return phone;
	}

	private static Activity hostOpens(Class<? extends Activity> cls) {
		// The activity is built from a bare Intent, with no extras and no screen of this app
		// before it.
		return AppDriver.start(new Intent(AppDriver.app(), cls));
	}

	@Test
	public void palmMallAndDoingPutTellTheUserAndGoBack() {
		loggedIn();
		AppDriver.tapText(home, "掌上商城");
		Activity mall = AppDriver.nextOf(PalmMallActivity.class, 3000);
		assertEquals("掌上商城", AppDriver.text(mall, R.id.tv_title));
		assertEquals("此功能正在完善中，稍后开放", AppDriver.text(mall, R.id.tv_tip));
		AppDriver.click(mall, R.id.img_back);
		assertTrue(mall.isFinishing());

		Activity doing = hostOpens(DoingPutActivity.class);
		assertEquals("交易中", AppDriver.text(doing, R.id.tv_title));
		AppDriver.click(doing, R.id.btnSubmit);
		assertTrue(doing.isFinishing());
	}

	@Test
	public void caifuRechargeCreatesTheOrderAndAsksForTheCard() {
		StandInServer server = AppDriver.server();
		String phone = loggedIn();
		Activity amount = hostOpens(CaifczActivity.class);
		assertEquals("彩富充值", AppDriver.text(amount, R.id.tv_title));
		AppDriver.type(amount, R.id.edPrice, "50");
		AppDriver.click(amount, R.id.btnSubmit);
		Activity sure = AppDriver.nextOf(CaifczSureActivity.class, 3000);
		// The typed 50 is shown with two decimals, as 50.00.
		assertTrue(AppDriver.text(sure, R.id.tv_money).contains("50.00"));

		AppDriver.click(sure, R.id.btnSubmit);
		// Peeking waits without taking the Intent, so the next line can still pop it and check it.
		AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000);
		Intent swipe = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(CSwiperActivity.class.getName(), swipe.getComponent().getClassName());
		List<StandInServer.OrderView> orders = server.orders(phone);
		assertEquals(1, orders.size());
		assertEquals("1001", orders.get(0).bizCode);
		assertEquals("50.00", orders.get(0).amount);
		// The order is still at status 0 when the card screen opens. That screen gets the order's
		// trade number and the 50.00 amount as extras.
		assertEquals(0, orders.get(0).status);
		assertEquals(orders.get(0).tradeNo, swipe.getStringExtra("trade_no"));
		assertEquals("50.00", swipe.getStringExtra("pric"));
	}

	@Test
	public void caifuRechargeWithoutAnAmountStays() {
		StandInServer server = AppDriver.server();
		String phone = loggedIn();
		Activity amount = hostOpens(CaifczActivity.class);
		AppDriver.click(amount, R.id.btnSubmit);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		AppDriver.type(amount, R.id.edPrice, "0");
		AppDriver.click(amount, R.id.btnSubmit);
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Neither refused submit may start a screen or create an order.
		assertTrue(AppDriver.drainStarted().isEmpty());
		assertTrue(server.orders(phone).isEmpty());
	}

	@Test
	public void topUpTakesTheAmountAndTheChosenRate() {
		// No login is done here; the top-up screen works from the Intent alone.
		Activity topUp = hostOpens(TopUpActivity.class);
		assertEquals("费率：通道A", AppDriver.text(topUp, R.id.tv_fl));
		AppDriver.click(topUp, R.id.tv_fl);
		String shown = AppDriver.waitForDialog("请选择费率", 3000);
		assertTrue(shown, shown.contains("通道B"));
		AppDriver.dialogButton("通道B");
		AppDriver.dialogButton("确定");
		assertEquals("费率：通道B", AppDriver.text(topUp, R.id.tv_fl));

		AppDriver.click(topUp, R.id.btnSubmit);
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		AppDriver.type(topUp, R.id.et_money, "12.5");
		AppDriver.click(topUp, R.id.btnSubmit);
		assertTrue(topUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(topUp).getResultCode());
		assertEquals("12.50", shadowOf(topUp).getResultIntent().getStringExtra("amount"));
		// The rate comes back as B, the letter of the chosen option, and 12.5 comes back formatted
		// as 12.50.
		assertEquals("B", shadowOf(topUp).getResultIntent().getStringExtra("fl"));
	}
}
