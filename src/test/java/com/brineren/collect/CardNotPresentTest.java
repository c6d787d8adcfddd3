/*
 * Pays by UnionPay without the card present: from the amount screen through the card list, the
 * card number, holder data and SMS code to the result screen, then checks the server's order,
 * balance and kept cards. @Before gives each test a member with a terminal, a second phone for the
 * card and one fixed card number. listScreen logs in once per test, guarded by loggedIn, and opens
 * the card list for an amount. newCardPayScreen continues from there to the confirmation screen,
 * once the code has been sent. The first test pays again with the kept card and then deletes it;
 * the others check a wrong code and an unknown number.
 */
package com.brineren.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.QRCodeActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.bankcardactivity.BankCardAddActivity;
import com.brineren.activity.bankcardactivity.BankCardListActivity;
import com.brineren.activity.bankcardactivity.BankCardNumberActivity;
import com.brineren.activity.bankcardactivity.BankCardPayActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 无卡支付 (UnionPay, card not present): 输入金额 → 银联 → 银行卡列表 → 使用新银行卡 → card number →
 * holder data → 确认支付 with the SMS code the card's phone got → 交易成功. The card is then listed for
 * the next payment, and can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CardNotPresentTest {
	private static final String PASSWORD = "abc12345";

	private StandInServer server;
	private String phone;
	/**
	 * The phone typed as the card's phone; the server sends the SMS codes for payments to it.
	 */
	private String cardPhone;
	private String card;
	/**
	 * Set by the first listScreen call, so a test that opens the list twice logs in only once.
	 */
	private boolean loggedIn;

	@Before
	public void member() {
		server = AppDriver.server();
		phone = AppDriver.memberWithTerminal(PASSWORD);
		cardPhone = AppDriver.freshPhone();
		card = "6253308157209410"; // a credit card of 中国工商银行 (BIN 625330)
	}

	@Test
	public void payByCardNumberWithTheSmsCode() {
		Activity pay = newCardPayScreen("150.00");
		assertEquals("150.00", AppDriver.text(pay, R.id.lepayTV_getCode_Amount));
		// The confirmation screen shows the card phone from its eighth character on.
		assertEquals(cardPhone.substring(7), AppDriver.text(pay, R.id.lepayTV_PhoneLast));
		String code = server.smsCodeFor(cardPhone);
		AppDriver.type(pay, R.id.lepayET_PhoneCode, code);
		AppDriver.click(pay, R.id.lepay_getCode_Submit);
		Activity done = AppDriver.nextWhen(10000);
		assertTrue(done instanceof SuccessPayActivity);
		assertEquals("交易成功", AppDriver.text(done, R.id.tv_successpay));
		assertEquals("￥150.00", AppDriver.text(done, R.id.textView3));
		// Each payment writes an order; status 1 here and 0 after a wrong code mark success and
		// failure.
		StandInServer.OrderView order = server.orders(phone).get(0);
		assertEquals("4001", order.bizCode);
		assertEquals(1, order.status);
		// The balance goes from zero to the paid amount.
		assertEquals("150.00", server.member(phone).balance);

		// the card is kept: the list offers it, paying with it needs a new code
		Activity list = listScreen("80.00");
		ListView cards = list.findViewById(R.id.lepayLTV_bankCardListView);
		AppDriver.waitFor(() -> cards.getChildCount() == 1, 10000);
		assertTrue(AppDriver.text(list, R.id.lepayTV_bankCard_cardNumber).startsWith("625330"));
		// Cleared so waitForToast below sees only the toast sent for this payment.
		ShadowToast.reset();
		AppDriver.tapText(list, AppDriver.text(list, R.id.lepayTV_bankCard_cardNumber));
		Activity again = AppDriver.next();
		assertTrue(again instanceof BankCardPayActivity);
		AppDriver.waitForToast("短信发送成功", 10000);
		// Paying with a kept card sends a new code, which must differ from the first.
		assertNotEquals(code, server.smsCodeFor(cardPhone));
		AppDriver.type(again, R.id.lepayET_PhoneCode, server.smsCodeFor(cardPhone));
		AppDriver.click(again, R.id.lepay_getCode_Submit);
		assertEquals("交易成功", AppDriver.text(AppDriver.nextWhen(10000), R.id.tv_successpay));
		// 150.00 and 80.00 make the 230.00 balance.
		assertEquals("230.00", server.member(phone).balance);

		// long press offers 删除
		list = listScreen("80.00");
		ListView cards2 = list.findViewById(R.id.lepayLTV_bankCardListView);
		AppDriver.waitFor(() -> cards2.getChildCount() == 1, 10000);
		cards2.getChildAt(0).findViewById(R.id.lepayRV_AddCard_CardInfo).performLongClick();
		AppDriver.tapText(list, "删除");
		AppDriver.waitForToast("删除成功", 10000);
		// After deletion the list is either hidden or empty.
		AppDriver.waitFor(() -> cards2.getVisibility() == View.GONE || cards2.getAdapter().getCount() == 0, 10000);
		assertTrue(server.member(phone).quickCards.isEmpty());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		Activity pay = newCardPayScreen("66.00");
		String code = server.smsCodeFor(cardPhone);
		// The typed code is chosen so it can never equal the one sent.
		AppDriver.type(pay, R.id.lepayET_PhoneCode, code.equals("000000") ? "111111" : "000000");
		AppDriver.click(pay, R.id.lepay_getCode_Submit);
		Activity done = AppDriver.nextWhen(10000);
		assertTrue(done instanceof SuccessPayActivity);
		assertEquals("交易失败", AppDriver.text(done, R.id.tv_successpay));
		assertEquals("支付失败,验证码错误", AppDriver.text(done, R.id.tv_result));
		assertEquals(0, server.orders(phone).get(0).status);
		assertEquals("0.00", server.member(phone).balance);
		// A failed payment keeps neither money nor the card.
		assertTrue(server.member(phone).quickCards.isEmpty());
	}

	@Test
	public void unknownCardNumberIsRefused() {
		Activity list = listScreen("66.00");
		AppDriver.tapText(list, "使用新银行卡");
		Activity number = AppDriver.next();
		AppDriver.type(number, R.id.lepayET_addCard_Number, "6253301234567890");
		AppDriver.click(number, R.id.lepayBT_addCard_submitButton);
		AppDriver.waitForToast("银行卡号无效", 10000);
		// An invalid number only toasts; no screen is started.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	/** Logged in; the host opens 输入金额; 银联 T+1 with the amount opens 银行卡列表. */
	private Activity listScreen(String amount) {
		if (!loggedIn) {
			AppDriver.loginAs(phone, PASSWORD);
			loggedIn = true;
		}
		// The amount screen is started by class name.
		Activity qr = AppDriver.start(new Intent().setClassName(AppDriver.app(), QRCodeActivity.class.getName()));
		AppDriver.type(qr, R.id.gathering, amount);
		AppDriver.click(qr, R.id.unionpayT1);
		Activity list = AppDriver.next();
		assertTrue(list instanceof BankCardListActivity);
		assertEquals("银行卡列表", AppDriver.text(list, R.id.title));
		return list;
	}

	/** From 银行卡列表 with a new card to 确认支付, where the SMS code has been sent. */
	private Activity newCardPayScreen(String amount) {
		Activity list = listScreen(amount);
		AppDriver.tapText(list, "使用新银行卡");
		Activity number = AppDriver.next();
		assertTrue(number instanceof BankCardNumberActivity);
		AppDriver.type(number, R.id.lepayET_addCard_Number, card);
		AppDriver.click(number, R.id.lepayBT_addCard_submitButton);
		Activity add = AppDriver.nextWhen(10000);
		assertTrue(add instanceof BankCardAddActivity);
		assertEquals("中国工商银行", AppDriver.text(add, R.id.lepayTV_bankCard_name));
		assertEquals("张三", AppDriver.text(add, R.id.lepayET_addCard_Name));
		assertEquals(AppDriver.idNumberFor(phone), AppDriver.text(add, R.id.lepayET_addCard_IdCard));
		AppDriver.type(add, R.id.lepayET_addCard_BackNumber, "123");
		AppDriver.type(add, R.id.lepayET_addCard_Phone, cardPhone);
		// 有效期: the date dialog, year and month of the card
		AppDriver.click(add, R.id.lepayET_addCard_Validity);
		Dialog d = AppDriver.dialog();
		DatePicker picker = AppDriver.find(d.getWindow().getDecorView(), DatePicker.class);
		// The card expires three years on, in June: Calendar months count from 0, so 5 is June.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 3, 5, 1);
		AppDriver.dialogButton("确定");
		// Validity shows two digits of year and then the month, here 06.
		assertTrue(AppDriver.text(add, R.id.lepayET_addCard_Validity).matches("\\d{2}06"));
		// Cleared so the agreement toast is read fresh.
		ShadowToast.reset();
		AppDriver.click(add, R.id.lepayBT_addCard_submitButton);
		AppDriver.assertToast("请先阅读并同意相关协议");
		// The agreement box must be ticked, or submit only toasts.
		AppDriver.click(add, R.id.lepayIV_AddCard_checkbox);
		AppDriver.click(add, R.id.lepayBT_addCard_submitButton);
		Activity pay = AppDriver.next();
		assertTrue(pay instanceof BankCardPayActivity);
		AppDriver.waitForToast("短信发送成功", 10000);
		return pay;
	}
}
