/*
 * Walks a transfer between two members through the older account screens. Before each test two
 * fresh members are created, only the payer with a payment password, both are bound through
 * bindVirtualDevice, and the payer's balance is set to 500.00. transferScreen logs the payer in,
 * starts AccountActivity and opens AccountTransferActivity once both show ￥500.00; lookUp types
 * the payee's phone twice and waits for a name. The tests check the confirmation screen, the
 * refusals for an unknown payee, amounts out of range and a wrong payment password, and the
 * balances the server holds afterwards.
 */
package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountActivity;
import com.brineren.activity.AccountTransfePayActivity;
import com.brineren.activity.AccountTransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 会员转账 (older screens): 账户信息 (AccountActivity, started by the host) → 会员转账 → payee looked up,
 * amount → 确认转账 with the payment password; the stand-in moves the amount between the members.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	private static final String PASSWORD = "abc12345";
	private static final String PAY_PASSWORD = "246800";

	private StandInServer server;
	private String payer;
	private String payee;

	@Before
	public void members() {
		server = AppDriver.server();
		payer = AppDriver.freshPhone();
		server.createMember(payer, PASSWORD, PAY_PASSWORD, "张三", AppDriver.idNumberFor(payer));
		payee = AppDriver.freshPhone();
		server.createMember(payee, PASSWORD, null, "李四", AppDriver.idNumberFor(payee));
		server.bindVirtualDevice(payer, payee);
		server.setBalance(payer, "500.00", "500.00");
	}

	@Test
	public void transferMovesTheAmountToTheOtherMember() {
		Activity transfer = transferScreen();
		lookUp(transfer, payee);
		// The payee's name is shown masked: an asterisk followed by its last character.
		assertEquals("*四", AppDriver.text(transfer, R.id.tv_memberName));
		// the amount is read as whole yuan: the field takes no decimal point
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) transfer.findViewById(R.id.ed_paymoney)).getInputType());
		AppDriver.type(transfer, R.id.ed_paymoney, "120");
		AppDriver.tapText(transfer, "下一步");
		Activity pay = AppDriver.nextWhen(10000);
		assertTrue(pay instanceof AccountTransfePayActivity);
		assertEquals(payee, AppDriver.text(pay, R.id.tv_member));
		// The confirmation repeats the payee's phone and the amount exactly as typed, with no
		// decimals added.
		assertEquals("120", AppDriver.text(pay, R.id.tv_transfem));

		AppDriver.type(pay, R.id.edPassword, PAY_PASSWORD);
		AppDriver.click(pay, R.id.btnSubmit);
		AppDriver.waitForToast("会员转账成功", 10000);
		assertTrue(pay.isFinishing());
		// Success finishes the payment screen with result code 819 for its caller.
		assertEquals(819, shadowOf(pay).getResultCode());
		// The payer goes from 500.00 to 380.00, and the payee, who starts at 0.00, ends with the
		// 120 transferred.
		assertEquals("380.00", server.member(payer).balance);
		assertEquals("120.00", server.member(payee).balance);
	}

	@Test
	public void unknownPayeeLargeAmountAndWrongPasswordAreRefused() {
		Activity transfer = transferScreen();
		String nobody = AppDriver.freshPhone();
		// Both phone fields take the same number; an unknown member brings the 该用户不存在 toast and
		// leaves the name field empty.
		AppDriver.type(transfer, R.id.ed_member1, nobody);
		AppDriver.type(transfer, R.id.ed_member2, nobody);
		AppDriver.tapText(transfer, "验证会员账号");
		AppDriver.waitForToast("该用户不存在", 10000);
		assertEquals("", AppDriver.text(transfer, R.id.tv_memberName));

		lookUp(transfer, payee);
		// 600 is above the 500.00 balance and 5 below the minimum of 10; both are refused on the
		// screen, read from the latest toast without waiting, and start no activity.
		AppDriver.type(transfer, R.id.ed_paymoney, "600");
		AppDriver.tapText(transfer, "下一步");
		assertEquals("转账金额不能大于账户余额", ShadowToast.getTextOfLatestToast());
		AppDriver.type(transfer, R.id.ed_paymoney, "5");
		AppDriver.tapText(transfer, "下一步");
		assertEquals("转账金额不能少于10元", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());

		// 100 passes the checks; a wrong payment password then keeps the payment screen open and
		// leaves both balances as set up.
		AppDriver.type(transfer, R.id.ed_paymoney, "100");
		AppDriver.tapText(transfer, "下一步");
		Activity pay = AppDriver.nextWhen(10000);
		AppDriver.type(pay, R.id.edPassword, "111111");
		AppDriver.click(pay, R.id.btnSubmit);
		AppDriver.waitForToast("支付密码错误", 10000);
		assertTrue(!pay.isFinishing());
		assertEquals("500.00", server.member(payer).balance);
		assertEquals("0.00", server.member(payee).balance);
	}

	/** Logged in, the host opens 账户信息 (AccountActivity); its 会员转账 opens the transfer screen. */
	private Activity transferScreen() {
		// Waits for ￥500.00 on both screens, so the balance the amount is checked against has been
		// loaded.
		AppDriver.loginAs(payer, PASSWORD);
		Activity account = AppDriver.start(new Intent().setClassName(AppDriver.app(), AccountActivity.class.getName()));
		AppDriver.waitFor(() -> AppDriver.text(account, R.id.tvPrice).equals("￥500.00"), 10000);
		AppDriver.tapText(account, "会员转账");
		Activity transfer = AppDriver.next();
		assertTrue(transfer instanceof AccountTransferActivity);
		AppDriver.waitFor(() -> AppDriver.text(transfer, R.id.blanceMo).equals("￥500.00"), 10000);
		return transfer;
	}

	private static void lookUp(Activity transfer, String phone) {
		// Types the phone twice, taps 验证会员账号 and waits until a member name is shown.
		AppDriver.type(transfer, R.id.ed_member1, phone);
		AppDriver.type(transfer, R.id.ed_member2, phone);
		AppDriver.tapText(transfer, "验证会员账号");
		AppDriver.waitFor(() -> AppDriver.text(transfer, R.id.tv_memberName).length() > 0, 10000);
	}
}
