package com.brineren.payment;

import static com.brineren.payment.CardPaymentTest.next;
import static com.brineren.payment.CardPaymentTest.nextWhen;
import static com.brineren.payment.CardPaymentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountRecharge2Activity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.SelectrateActivity;
import com.brineren.activity.ShoukuangActivity;
import com.brineren.activity.ShuaKaPayActivity;
import com.brineren.activity.SignrequisitionsActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.payment.CardPaymentTest.Member;
import com.brineren.payment.CardPaymentTest.Reader;
import com.brineren.utils.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * Older screens: 账户充值 (AccountRecharge2Activity, from the home grid or SelectrateActivity)
 * and 极速收款 (RapidlyActivity) through CSwiperActivity with the older reader services, ShuaKaPay's
 * PIN pad, the signature and the receipt; the signing slip SignrequisitionsActivity when started.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCardPaymentTest {

	static final String CARD = "6222020000000000018";

	@Test
	public void accountRechargeWithEachOlderReaderService() {
		Member m = new Member("13900139201");
		// Constants.sdk as the older device choice (DevChoiceActivity) keeps it: 5 Newland, 4 AIC, 3 WisePad
		Object[][] readers = {{5, Reader.NEWLAND}, {4, Reader.AIC}, {3, Reader.BBPOS}};
		long expected = 0;
		int n = 0;
		for (Object[] r : readers) {
			m.loggedInWith((Reader) r[1], "9040000001250" + n++);
			Constants.sdk = (int) r[0];
			Activity recharge;
			if (n == 2) {
				// rate A of the two-rate choice
				Activity rates = start(new Intent(AppDriver.app(), SelectrateActivity.class));
				AppDriver.click(rates, R.id.lin_a);
				recharge = next();
			} else {
				recharge = fromHomeGrid(m, 1);
			}
			assertTrue(recharge instanceof AccountRecharge2Activity);
			AppDriver.type(recharge, R.id.edPrice, "120");
			AppDriver.click(recharge, R.id.btnSubmit);
			Activity swiper = nextWhen(10000);
			assertTrue(swiper instanceof CSwiperActivity);
			assertEquals("刷卡支付", AppDriver.text(swiper, R.id.tv_title));
			CardReaderStandIn.insertCard(CARD, null, null, false, CardPaymentTest.PIN_BLOCK);
			Activity after = nextWhen(10000);
			Activity success;
			if (r[1] == Reader.BBPOS) {
				// the WisePad takes the PIN on its own keypad
				success = m.signAndConfirm(after, "120");
			} else {
				assertTrue(after instanceof ShuaKaPayActivity);
				assertEquals("￥120", AppDriver.text(after, R.id.tv_money));
				AppDriver.type(after, R.id.edPassword, "123456");
				AppDriver.click(after, R.id.btnSubmit);
				success = m.signAndConfirm("120");
			}
			assertEquals("sdk " + r[0], "交易成功", AppDriver.text(success, R.id.tv_successpay));
			expected += 12000;
			assertEquals("sdk " + r[0], expected, m.server.member(m.phone).balanceCents);
		}
		List<StandInServer.OrderView> orders = m.server.orders(m.phone);
		assertEquals("1001", orders.get(0).bizCode);
		assertEquals("10011 is rate B only", "1001", orders.get(1).bizCode);
	}

	@Test
	public void rapidCollectionMakesAT0OrderAndPaysIt() {
		Member m = new Member("13900139202").loggedInWith(Reader.NEWLAND, "90400000012510");
		Constants.sdk = 5;
		Activity pad = fromHomeGrid(m, 3);
		assertEquals("com.brineren.RapidlyActivity", pad.getClass().getName());
		for (int id : new int[]{R.id.num5, R.id.num0, R.id.num0}) {
			AppDriver.click(pad, id);
		}
		// a credit card that is not yet one of the member's T0 cards (and no other test's): the risk check asks for its holder
		String card = "6225880000000000051";
		m.server.addBankRecord(card, "张三", AppDriver.idNumberFor(m.phone), m.phone, "20000");
		AppDriver.click(pad, R.id.receipt);
		Activity swiper = nextWhen(10000);
		assertEquals("极速收款", AppDriver.text(swiper, R.id.tv_title));
		// the reader screen loads the member's details first (its T0 order needs them): the card goes in once that is done
		AppDriver.loaded();
		CardReaderStandIn.insertCard(card, null, null, false, CardPaymentTest.PIN_BLOCK);
		LightningPayTest.authenticateInDialog(m, "张三", "该卡尚未通过银行卡风险认证");
		keyPinOnThePad();
		Activity success = m.signAndConfirm("500");
		assertEquals("交易成功", AppDriver.text(success, R.id.tv_successpay));
		StandInServer.OrderView order = m.server.orders(m.phone).get(0);
		assertEquals("10029", order.bizCode);
		assertEquals(1, order.status);
		assertEquals(2, m.server.member(m.phone).t0Cards.get(0).status);
		StandInServer.WithdrawView paidOut = m.server.withdraws(m.phone).get(0);
		assertEquals(3, paidOut.status);
		assertEquals("less 0.6% and 2.00", "495.00", paidOut.arrive);
		assertEquals(0, m.server.member(m.phone).balanceCents);
	}

	@Test
	public void signingSlipPaysTheOrderWhenStarted() {
		Member m = new Member("13900139203").loggedInWith(Reader.NEWLAND, "90400000012520");
		Constants.sdk = 5;
		Activity recharge = fromHomeGrid(m, 1);
		AppDriver.type(recharge, R.id.edPrice, "80");
		AppDriver.click(recharge, R.id.btnSubmit);
		nextWhen(10000);
		CardReaderStandIn.insertCard(CARD, null, null, false, CardPaymentTest.PIN_BLOCK);
		keyPinOnThePad();
		// the older signature screen (idx 73) would have opened the signing slip with the same extras
		Intent toSign = shadowOf(AppDriver.app()).peekNextStartedActivity();
		assertNotNull(toSign);
		Activity slip = start(new Intent(toSign).setClass(AppDriver.app(), SignrequisitionsActivity.class));
		assertEquals("签购单", AppDriver.text(slip, R.id.tv_title));
		assertEquals("80元", AppDriver.text(slip, R.id.tv_price));
		AppDriver.drainStarted();
		AppDriver.click(slip, R.id.btnGo);
		Activity success = nextWhen(10000);
		assertTrue(success instanceof SuccessPayActivity);
		assertEquals("支付成功", AppDriver.text(success, R.id.tv_successpay));
		StandInServer.OrderView order = m.server.orders(m.phone).get(0);
		assertEquals(1, order.status);
		assertNotNull("the signed slip reached the server", m.server.storedObject("/sign/" + order.tradeNo + ".png"));
		assertEquals(8000, m.server.member(m.phone).balanceCents);
	}

	@Test
	public void collectionKeypadWhenStarted() {
		Activity pad = start(new Intent(AppDriver.app(), ShoukuangActivity.class));
		for (int id : new int[]{R.id.num1, R.id.num2, R.id.point, R.id.num5}) {
			AppDriver.click(pad, id);
		}
		assertEquals("12.5", AppDriver.text(pad, R.id.result));
	}

	/** The older PIN pad (ShuaKaPayActivity) that the swipe screen opens: the PIN keyed in and confirmed. */
	static void keyPinOnThePad() {
		Activity pin = nextWhen(10000);
		assertTrue(pin instanceof ShuaKaPayActivity);
		AppDriver.type(pin, R.id.edPassword, "123456");
		AppDriver.click(pin, R.id.btnSubmit);
	}

	/** 首页 → one of the home grid's entries (position). */
	static Activity fromHomeGrid(Member m, int position) {
		((ViewGroup) m.home.findViewById(R.id.indicator)).getChildAt(0).performClick();
		AppDriver.passAppTime(3000);
		AppDriver.drainStarted();
		GridView grid = m.home.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return next();
	}
}
