package com.brineren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brineren.AppDriver;
import com.brineren.R;
import android.content.Intent;

import com.brineren.activity.ActivateActivity;
import com.brineren.activity.AgreeRepayActivity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.ZZHKActivity;
import com.brineren.activity.ZZHKdetailActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCardActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCardListActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCard_2Activity;
import com.brineren.activity.blance.BankCardBlanceActivity;
import com.brineren.activity.blance.BlanceResultActivity;
import com.brineren.activity.zhuanzhanghuikuan.AgreezzhkActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkDetailActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/** Transfer to a bank card, credit-card repayment and the balance enquiry, from the 首页. */
@RunWith(RobolectricTestRunner.class)
public class BankCardServicesTest {

	@Test
	public void transferToACardIsPaidThroughTheReader() {
		String phone = "15800582011";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);
		server.addBankRecord("6222020000000000034", "张三", null, phone, "5000.00");

		ServiceSteps.grid(home, 6); // 转账汇款
		ZzHkActivity form = ServiceSteps.expect(ZzHkActivity.class);
		fillTransfer(form, "6228480000000000018", "1200");
		// Ticking this box is what puts the payee into 选择常用收款人 later in this test.
		AppDriver.click(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);

		ZzHkDetailActivity detail = ServiceSteps.expect(ZzHkDetailActivity.class);
		assertEquals("6228480000000000018", AppDriver.text(detail, R.id.tv_cardnumber));
		assertEquals("李四", AppDriver.text(detail, R.id.tv_cardname));
		AppDriver.click(detail, R.id.lin_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		// The reader pays with the payer's card registered above, not with the payee's.
		ServiceSteps.payWithReader(swiper, "6222020000000000034");

		List<StandInServer.OrderView> orders = server.orders(phone);
		assertEquals(1, orders.size());
		StandInServer.OrderView o = orders.get(0);
		// Transfers carry business code 0004. Once the reader payment succeeds, status 1 and the
		// amount in cents, 1200 × 100 = 120000, are expected.
		assertEquals("0004", o.bizCode);
		assertEquals(1, o.status);
		assertEquals(120000, o.amountCents);
		// toCardNo joins the payee's card and name with hyphens and goes on after them, so only
		// that prefix is compared.
		assertTrue(String.valueOf(o.detail.get("toCardNo")).startsWith("6228480000000000018-李四-"));
		// 5000.00 less the 1200 transfer leaves 3800.00 on the payer's card.
		assertEquals("3800.00", server.bankBalance("6222020000000000034"));

		// the payee is kept: the next transfer picks them from 选择常用收款人
		ServiceSteps.grid(home, 6);
		ZzHkActivity again = ServiceSteps.expect(ZzHkActivity.class);
		AppDriver.click(again, R.id.tv_select);
		ZzHkListActivity payees = ServiceSteps.expect(ZzHkListActivity.class);
		ServiceSteps.waitRow(payees, R.id.list_zzhk, "李四");
		// Going back from the payee list must fill both the card field and the name on the form.
		ServiceSteps.back(payees, again);
		assertEquals("6228480000000000018", AppDriver.text(again, R.id.ed_cardofnumber_1));
		assertEquals("李四", AppDriver.text(again, R.id.ed_name));
	}

	@Test
	public void transferFromTheCurrentScreenIsPaidOnTheReaderScreen() {
		String phone = "15800582015";
		StandInServer server = AppDriver.server();
		// Here the reader is bound through the current screens, and the payment below runs on
		// ActivateActivity, not CSwiperActivity.
		ServiceSteps.homeWithCurrentReader(phone);

		// nothing in the program opens the current 转账汇款 screen: the host starts it
		ZZHKActivity form = (ZZHKActivity) AppDriver.start(new Intent(AppDriver.app(), ZZHKActivity.class).putExtra("title", "转账汇款"));
		assertEquals("转账汇款", AppDriver.text(form, R.id.title));
		fillTransfer(form, "6228480000000000018", "300");
		ServiceSteps.tick(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);
		ZZHKdetailActivity detail = ServiceSteps.expect(ZZHKdetailActivity.class);
		assertEquals("李四", AppDriver.text(detail, R.id.tv_cardname));
		AppDriver.click(detail, R.id.lin_shuakapay);
		ActivateActivity reader = ServiceSteps.expect(ActivateActivity.class);
		ServiceSteps.payOnCurrentReader(reader, "6222020000000000117");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0004", o.bizCode);
		assertEquals(1, o.status);
		// 300 × 100 = 30000 cents.
		assertEquals(30000, o.amountCents);
		assertTrue(String.valueOf(o.detail.get("toCardNo")).startsWith("6228480000000000018-李四-"));
	}

	@Test
	public void payeeCardNumbersThatDifferAreRefused() {
		String phone = "15800582012";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);
		ServiceSteps.grid(home, 6);
		ZzHkActivity form = ServiceSteps.expect(ZzHkActivity.class);
		// The repeat card ends in 026 while the first field holds the number ending in 018, so the
		// two differ.
		fillTransfer(form, "6228480000000000026", "1200");
		// Even with the agreement viewed and 保存 ticked, the mismatched numbers alone are expected
		// to stop the submit.
		ServiceSteps.agreement(form, AgreezzhkActivity.class, "转账汇款协议");
		AppDriver.click(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("两次输入的卡号不匹配", AppDriver.toast());
		// The refusal is only a toast: no screen is started and no order reaches the server.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertTrue(server.orders(phone).isEmpty());
	}

	/** The transfer form: the payee's card 6228480000000000018 and again (cardAgain), name, ID number, amount. */
	private static void fillTransfer(Activity form, String cardAgain, String amount) {
		// The ID number is the one AppDriver derives for 13900139299, a fixed number, not the
		// member's phone.
		AppDriver.type(form, R.id.ed_cardofnumber_1, "6228480000000000018");
		AppDriver.type(form, R.id.ed_cardofnumber_2, cardAgain);
		AppDriver.type(form, R.id.ed_name, "李四");
		AppDriver.type(form, R.id.edID, AppDriver.idNumberFor("13900139299"));
		AppDriver.type(form, R.id.ed_paymoney, amount);
	}

	@Test
	public void creditCardIsRepaidThroughTheReader() {
		String phone = "15800582013";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);

		ServiceSteps.grid(home, 5); // 信用卡还款
		RepaymentOfCardActivity form = ServiceSteps.expect(RepaymentOfCardActivity.class);
		AppDriver.type(form, R.id.ed_cardofnumber_1, "6225880000000000010");
		// Both card fields match here, unlike in payeeCardNumbersThatDifferAreRefused.
		AppDriver.type(form, R.id.ed_cardofnumber_2, "6225880000000000010");
		AppDriver.type(form, R.id.ed_paymoney, "880.50");
		AppDriver.type(form, R.id.ed_tel, phone);
		ServiceSteps.agreement(form, AgreeRepayActivity.class, "信用卡还款协议");
		AppDriver.click(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);

		RepaymentOfCard_2Activity confirm = ServiceSteps.expect(RepaymentOfCard_2Activity.class);
		assertEquals("6225880000000000010", AppDriver.text(confirm, R.id.tv_cardnumber));
		AppDriver.click(confirm, R.id.lin_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000042");

		StandInServer.OrderView o = server.orders(phone).get(0);
		// Repayments carry business code 0003. 880.50 becomes 88050 cents, and toCardNo is the
		// bare card number, with no name appended as for transfers.
		assertEquals("0003", o.bizCode);
		assertEquals(1, o.status);
		assertEquals(88050, o.amountCents);
		assertEquals("6225880000000000010", o.detail.get("toCardNo"));

		// the card is kept: the next repayment picks it from 选择常用卡
		ServiceSteps.grid(home, 5);
		RepaymentOfCardActivity again = ServiceSteps.expect(RepaymentOfCardActivity.class);
		AppDriver.click(again, R.id.tv_select);
		RepaymentOfCardListActivity cards = ServiceSteps.expect(RepaymentOfCardListActivity.class);
		ServiceSteps.waitRow(cards, R.id.list_zzhk, "6225880000000000010");
		ServiceSteps.back(cards, again);
		// The card picked from the list is checked in the repeat field, ed_cardofnumber_2.
		assertEquals("6225880000000000010", AppDriver.text(again, R.id.ed_cardofnumber_2));
	}

	@Test
	public void balanceEnquiryShowsTheBanksFigure() {
		String phone = "15800582014";
		StandInServer server = AppDriver.server();
		// the reader bound where the program asks right after login serves the 首页 services too
		Activity home = ServiceSteps.homeWithCurrentReader(phone);
		server.addBankRecord("6222020000000000059", "张三", null, phone, "321.45");

		ServiceSteps.module(home, 9); // 余额查询
		BankCardBlanceActivity enquiry = ServiceSteps.expect(BankCardBlanceActivity.class);
		AppDriver.click(enquiry, R.id.tvGet);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		// The card is inserted with no PIN block; the password is typed on the enquiry screen
		// afterwards.
		CardReaderStandIn.insertCard("6222020000000000059", null, null, false, null);
		// Going back hands the swiper's result to the enquiry screen, which then shows the card
		// that was read.
		ServiceSteps.back(swiper, enquiry);
		assertEquals("6222020000000000059", AppDriver.text(enquiry, R.id.tv_cardnumber));
		AppDriver.type(enquiry, R.id.edPassword, "123456");
		AppDriver.click(enquiry, R.id.btnSubmit);

		BlanceResultActivity result = ServiceSteps.expect(BlanceResultActivity.class);
		assertEquals("6222020000000000059", AppDriver.text(result, R.id.tv_cardnumber));
		// The bank's 321.45 is shown with the ￥ sign and two decimals.
		assertEquals("￥321.45", AppDriver.text(result, R.id.tv_amount));
	}
}
