package com.brineren.payment;

import static com.brineren.payment.CardPaymentTest.next;
import static com.brineren.payment.CardPaymentTest.nextWhen;
import static com.brineren.payment.CardPaymentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.MediaStand;
import com.brineren.R;
import com.brineren.activity.CreditcardAuthentication2Activity;
import com.brineren.activity.CreditcardAuthentication3Activity;
import com.brineren.activity.CreditcardAuthenticationActivity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.SelectPicPopupWindowActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.T_0_v2Activity;
import com.brineren.activity.ViewphotoActivity;
import com.brineren.payment.CardPaymentTest.Member;
import com.brineren.payment.CardPaymentTest.Reader;
import com.brineren.utils.Constants;

import java.awt.Color;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * Older screens: 信用卡认证 (CreditcardAuthenticationActivity 90 → CreditcardAuthentication2Activity
 * 91, the card read through CSwiperActivity), 闪电付 with the card (T_0_v2Activity 92 → CSwiperActivity),
 * and the re-upload of a rejected picture (CreditcardAuthentication3Activity 93, when started).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCreditCardTest {

	static final String CARD = LightningPayTest.CREDIT_CARD;

	@Test
	public void addCardThenLightningPayOnTheOlderScreens() throws Exception {
		Member m = new Member("13900139301").loggedInWith(Reader.NEWLAND, "90400000012601");
		Constants.sdk = 5; // the Newland reader, as the older device choice keeps it
		String id = AppDriver.idNumberFor(m.phone);
		m.server.addBankRecord(CARD, "张三", id, m.phone, "20000");

		// 首页 → 闪电付 (信用卡认证) → 添加信用卡
		Activity list = OlderCardPaymentTest.fromHomeGrid(m, 2);
		assertTrue(list instanceof CreditcardAuthenticationActivity);
		assertEquals("信用卡认证", AppDriver.text(list, R.id.tv_title));
		AppDriver.click(list, R.id.lin_addcard);
		Activity add = next();
		assertTrue(add instanceof CreditcardAuthentication2Activity);

		// the photo choices: the example picture, and a preview before any photo was taken
		AppDriver.click(add, R.id.lin_camera4);
		choosePhotoOption(add, R.id.btn_example);
		assertTrue(next() instanceof ViewphotoActivity);
		AppDriver.click(add, R.id.lin_camera4);
		choosePhotoOption(add, R.id.btn_preview);
		AppDriver.waitForDialog("没有拍照，请先拍照", 5000);
		AppDriver.dialogButton("确定");

		// read the card through the reader (the swipe screen answers with the card)
		AppDriver.click(add, R.id.lin_addcard);
		Activity swiper = next();
		assertTrue(swiper instanceof CSwiperActivity);
		CardReaderStandIn.insertCard(CARD, null, null, false, CardPaymentTest.PIN_BLOCK);
		AppDriver.waitFor(swiper::isFinishing, 10000);
		AppDriver.returnResult(add, swiper);
		assertEquals(CARD, AppDriver.text(add, R.id.tv_name));
		AppDriver.type(add, R.id.name_, "张三");
		AppDriver.type(add, R.id.idcard_, id);
		AppDriver.type(add, R.id.mob, m.phone);
		AppDriver.click(add, R.id.btnSubmit);
		AppDriver.waitForDialog("卡已绑定成功", 10000);
		AppDriver.dialogButton("确定");
		Activity added = next();
		assertTrue(added instanceof SuccessPayActivity);
		assertEquals("卡已绑定成功", AppDriver.text(added, R.id.tv_successpay));
		StandInServer.CardView card = m.server.member(m.phone).t0Cards.get(0);
		assertEquals(CARD, card.cardNo);
		assertEquals("approved after the four-element check", 2, card.status);

		// 卡管理 → 同步闪电付&极速收款结算帐户: the settlement account that 闪电付 pays out to
		AppDriver.drainStarted();
		((ViewGroup) m.home.findViewById(R.id.indicator)).getChildAt(2).performClick();
		AppDriver.passAppTime(3000);
		AppDriver.loaded(); // the member query answers yes or no
		AppDriver.click(m.home, R.id.Lightning);
		AppDriver.waitForDialog("开通闪电付", 10000);
		AppDriver.dialogButton("确定");
		AppDriver.waitFor(() -> m.server.hyjrAccount("G2600001" + m.phone) != null, 10000);
		AppDriver.passAppTime(1000);

		// 闪电付 with the card, ways A and B of the same amount: amount, swipe, PIN, signature, receipt
		Activity success = lightningPay(m, R.id.tv_A);
		assertEquals("交易成功", AppDriver.text(success, R.id.tv_successpay));
		List<StandInServer.WithdrawView> w = m.server.withdraws(m.phone);
		assertEquals("paid out to the settlement card", 3, w.get(w.size() - 1).status);
		assertEquals("6222020000000000000", w.get(w.size() - 1).cardNo);
		assertEquals(0, m.server.member(m.phone).balanceCents);
		assertEquals("A: 0.5%", "298.50", w.get(w.size() - 1).arrive);
		lightningPay(m, R.id.tv_B);
		w = m.server.withdraws(m.phone);
		assertEquals("B: 0.6% and 2.00 a payment", "296.20", w.get(w.size() - 1).arrive);

		// staff reject the card's picture; the card's re-upload screen takes it again
		m.server.rejectT0CardPicture(card.id, "803", "信用卡照片不清晰");
		Intent i = new Intent(AppDriver.app(), CreditcardAuthentication3Activity.class).putExtra("card_id", card.id);
		Activity again = start(i);
		AppDriver.waitFor(() -> AppDriver.text(again, R.id.tv_fail3).contains("信用卡照片不清晰"), 10000);
		AppDriver.click(again, R.id.btnSubmit);
		assertEquals("请补全上传资料", AppDriver.toast());
		MediaStand.install();
		AppDriver.click(again, R.id.lin_camera3);
		MediaStand.answerCamera(again, Color.BLUE);
		AppDriver.waitFor(() -> again.findViewById(R.id.tv_fail3).getVisibility() == android.view.View.GONE, 10000);
		assertTrue(m.server.storedPaths().stream().anyMatch(p -> p.startsWith("/upload/" + m.server.member(m.phone).id + "/")
				&& p.endsWith("bankcard.jpg")));
		AppDriver.drainStarted();
		AppDriver.click(again, R.id.btnSubmit);
		Activity resubmitted = nextWhen(10000);
		assertTrue(resubmitted instanceof SuccessPayActivity);
		assertEquals("back under review", 1, m.server.member(m.phone).t0Cards.get(0).status);
	}

	/** 首页 → 闪电付 → the card → 300 by that way (tv_A / tv_B) → the card swiped, PIN, signed: the result screen. */
	static Activity lightningPay(Member m, int way) {
		Activity list = OlderCardPaymentTest.fromHomeGrid(m, 2);
		ListView cards = list.findViewById(R.id.listview);
		AppDriver.waitFor(() -> cards.getAdapter().getCount() > 0, 10000);
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		Activity t0 = next();
		assertTrue(t0 instanceof T_0_v2Activity);
		AppDriver.waitFor(() -> AppDriver.text(t0, R.id.card).equals("6222020000000000000"), 10000);
		AppDriver.type(t0, R.id.edPrice, "300");
		AppDriver.click(t0, way);
		assertTrue(nextWhen(10000) instanceof CSwiperActivity);
		CardReaderStandIn.insertCard(CARD, null, null, false, CardPaymentTest.PIN_BLOCK);
		OlderCardPaymentTest.keyPinOnThePad();
		return m.signAndConfirm("300.00");
	}

	/** 拍照上传 of the fourth picture opens the photo choice; taps one of its buttons and hands the choice back. */
	static void choosePhotoOption(Activity from, int button) {
		Activity popup = AppDriver.openForResult(from);
		assertTrue(popup instanceof SelectPicPopupWindowActivity);
		AppDriver.click(popup, button);
		AppDriver.returnResult(from, popup);
	}
}
