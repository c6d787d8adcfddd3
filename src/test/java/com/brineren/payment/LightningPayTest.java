/*
 * Exercises the app's 闪电付 flow and credit-card authentication end to end under Robolectric. Each
 * test creates a Member with its own phone, seeds bank records on that member's server, walks the
 * screens with AppDriver and the screen helpers shared from CardPaymentTest, and then checks the
 * server's views of card authentications, orders and withdrawals. The helpers at the bottom open
 * screens as the host would, insert a card through CardReaderStandIn and answer the authentication
 * dialog. Each helper expects the screen left open by the previous step, so they must be called in
 * screen order.
 */
package com.brineren.payment;

import static com.brineren.payment.CardPaymentTest.confirmSweetDialog;
import static com.brineren.payment.CardPaymentTest.next;
import static com.brineren.payment.CardPaymentTest.nextWhen;
import static com.brineren.payment.CardPaymentTest.start;
import static com.brineren.payment.CardPaymentTest.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.MediaStand;
import com.brineren.R;
import com.brineren.activity.ActivateActivity;
import com.brineren.activity.BankCardImgActivity;
import com.brineren.activity.LightPaymentActivity;
import com.brineren.payment.CardPaymentTest.Member;
import com.brineren.payment.CardPaymentTest.Reader;

import java.awt.Color;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/** 闪电付 (credit card → T0 cash-out to the settlement card) and credit-card authentication. */
@RunWith(RobolectricTestRunner.class)
public class LightningPayTest {

	/**
	 * Tests that expect the card to verify add a bank record for this number first.
	 */
	static final String CREDIT_CARD = "6225880000000000010";
	/**
	 * No test here adds a bank record for this number, so its authentication cannot be verified
	 * and falls through to the card-photo review path.
	 */
	static final String OTHER_CREDIT_CARD = "6225880000000000028";

	@Test
	public void lightningPayAuthenticatesTheCardOn811() {
		Member m = new Member("13900139101").loggedInWith(Reader.NEWLAND, "90400000012401");
		// the card's bank knows the card and its holder
		m.server.addBankRecord(CREDIT_CARD, "张三", AppDriver.idNumberFor(m.phone), m.phone, "20000");
		// The reader screen is kept so the test can check that it finishes once the payment
		// succeeds.
		Activity reader = swipeForLightningPay(m, Reader.NEWLAND, "500", CREDIT_CARD);

		// The authentication dialog comes up on the reader screen after the card goes in, so it
		// must be answered before signing.
		authenticateOn811(m, "张三");
		Activity success = m.signAndConfirm("500");
		assertEquals("闪电付成功", AppDriver.text(success, R.id.title));
		assertEquals("闪电付成功", AppDriver.text(success, R.id.tv_successpay));
		assertEquals("￥500", AppDriver.text(success, R.id.textView3));
		assertTrue(reader.isFinishing());

		StandInServer.MemberView mv = m.server.member(m.phone);
		// This is the member's only authentication record, created by the dialog submission; 4 is
		// also the status the account-tab test sees after "信用卡认证成功".
		assertEquals(4, mv.cardAuths.get(0).status);
		StandInServer.OrderView order = m.server.orders(m.phone).get(0);
		// 10023 is the business code that lightningPayOnEachReaderScreen pairs with the 0.5% rate
		// of way A.
		assertEquals("10023", order.bizCode);
		assertEquals(1, order.status);
		StandInServer.WithdrawView paidOut = m.server.withdraws(m.phone).get(0);
		assertEquals("paid to the settlement card", 3, paidOut.status);
		// The payout goes to the member's settlement card, not to the swiped credit card; that
		// number is not set anywhere in this test.
		assertEquals("6222020000000000000", paidOut.cardNo);
		assertEquals("500.00", paidOut.amount);
		// Nothing is left in the balance because the whole amount is paid out.
		assertEquals("0.00", mv.balance);
	}

	@Test
	public void unverifiedCardGoesToPhotoReview() throws Exception {
		Member m = new Member("13900139102").loggedInWith(Reader.NEWLAND, "90400000012402");
		Activity reader = swipeForLightningPay(m, Reader.NEWLAND, "500", OTHER_CREDIT_CARD);

		authenticateOn811(m, "张三");
		// the stand-in cannot verify the card: the photo of the card goes to manual review
		Activity photos = nextWhen(10000);
		assertTrue(photos instanceof BankCardImgActivity);
		assertEquals("信用卡认证", AppDriver.text(photos, R.id.title));
		assertEquals("张三", AppDriver.text(photos, R.id.tv_name));
		MediaStand.install();
		MediaStand.takePhoto(photos, R.id.idCard_img_updata, Color.BLUE);
		AppDriver.click(photos, R.id.btnRegister);
		AppDriver.waitFor(() -> photos.isFinishing(), 10000);
		// This result code is what returnResult later hands back to the reader screen.
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());

		StandInServer.CardView auth = m.server.member(m.phone).cardAuths.get(0);
		assertEquals("under review", 2, auth.status);
		assertTrue(m.server.storedPaths().stream().anyMatch(p -> p.startsWith("/lxf/bank_card/android/" + m.phone)));
		// Payment stops at review, so no order exists yet.
		assertTrue(m.server.orders(m.phone).isEmpty());

		// Handing the photo screen's result to the reader screen is what makes it show the
		// submission dialog.
		AppDriver.returnResult(reader, photos);
		AppDriver.waitForDialog("银行卡认证提交成功", 5000);
	}

	@Test
	public void addCreditCardAndPayWithItOnEachReader() {
		// The card is added while logged in with P27, so that pass of the loop reaches the card
		// list with next(), while the other readers log in again and reopen the list.
		Member m = new Member("13900139103").loggedInWith(Reader.P27, "90400000012403");
		String id = AppDriver.idNumberFor(m.phone);
		m.server.addBankRecord(CREDIT_CARD, "张三", id, m.phone, "50000");

		Activity add = addCreditCard(m, id);
		AppDriver.waitForDialog("信用卡添加成功", 10000);
		confirmSweetDialog();
		assertEquals("招商银行", AppDriver.text(add, R.id.bank_name));
		StandInServer.CardView added = m.server.member(m.phone).t0Cards.get(0);
		assertEquals(CREDIT_CARD, added.cardNo);
		assertEquals("approved after the four-element check", 2, added.status);

		// n makes each re-login's second argument distinct. P27 skips the login and takes n from 0
		// to 1, so BBPOS gets suffix 1 and P84 gets suffix 2.
		long n = 0;
		for (Reader r : new Reader[]{Reader.P27, Reader.BBPOS, Reader.P84}) {
			Activity list;
			if (r == Reader.P27) {
				list = next();
			} else {
				m.loggedInWith(r, "9040000001241" + n);
				list = openCreditCards();
			}
			n++;
			ListView lv = list.findViewById(R.id.listview);
			// The test waits until the list has more than one row before clicking the first row.
			AppDriver.waitFor(() -> lv.getAdapter().getCount() > 1, 10000);
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			Activity amount = next();
			assertEquals("闪电付", AppDriver.text(amount, R.id.title));
			assertEquals("招商银行", AppDriver.text(amount, R.id.card_name));
			AppDriver.type(amount, R.id.edPrice, "300");
			AppDriver.click(amount, R.id.tv_A);
			Activity reader = nextWhen(10000);
			assertTrue(r.name(), reader instanceof ActivateActivity);
			// Every reader gets the same PIN block, and readers whose pinOnPhone() is true also
			// need the PIN typed on the phone.
			CardReaderStandIn.insertCard(CREDIT_CARD, null, null, false, CardPaymentTest.PIN_BLOCK);
			if (r.pinOnPhone()) {
				CardPaymentTest.enterPinOnPhone(reader, Reader.NEWLAND, "123456");
			}
			Activity success = m.signAndConfirm("300.00");
			assertEquals(r.name(), "闪电付成功", AppDriver.text(success, R.id.tv_successpay));
			List<StandInServer.WithdrawView> w = m.server.withdraws(m.phone);
			// Each pass adds one withdrawal, so the pass's own withdrawal is the last one.
			assertEquals(r.name(), 3, w.get(w.size() - 1).status);
		}
	}

	@Test
	public void lightningPayOnEachReaderScreen() {
		Member m = new Member("13900139104");
		// The authentication is approved directly on the server, so this test never answers an
		// authentication dialog.
		m.server.approveCardAuth(m.server.member(m.phone).id, CREDIT_CARD);
		int n = 0;
		for (Reader r : new Reader[]{Reader.AIC, Reader.BBPOS, Reader.P27, Reader.P84}) {
			// The post-increment gives AIC suffix 0 and leaves n equal to the number of payments
			// made so far, which the size check below relies on.
			m.loggedInWith(r, "9040000001242" + n++);
			swipeForLightningPay(m, r, "200", CREDIT_CARD);
			Activity success = m.signAndConfirm("200");
			assertEquals(r.name(), "闪电付成功", AppDriver.text(success, R.id.tv_successpay));
			List<StandInServer.WithdrawView> w = m.server.withdraws(m.phone);
			assertEquals(r.name(), n, w.size());
			assertEquals(r.name(), 3, w.get(n - 1).status);
			// Tracing the amount: 200 × 0.5% = 1.00, so 199.00 arrives.
			assertEquals(r.name(), "199.00", w.get(n - 1).arrive); // 10023, way A: 0.5%
		}
		// After four payouts the balance is still zero, because each payment is paid out and not
		// credited.
		assertEquals("the balance is not credited", 0, m.server.member(m.phone).balanceCents);
	}

	@Test
	public void addingACreditCardIsRefused() {
		Member m = new Member("13900139105").loggedInWith(Reader.P27, "90400000012430");
		String id = AppDriver.idNumberFor(m.phone);
		// The bank's record carries a phone other than the member's, which triggers the mismatch
		// dialog.
		m.server.addBankRecord(CREDIT_CARD, "张三", id, "13700137000", "50000");
		// the bank has another phone number for the card
		Activity add = addCreditCard(m, id);
		AppDriver.waitForDialog("手机号与银行预留手机号不一致", 10000);
		confirmSweetDialog();
		// a debit card is no credit card
		AppDriver.type(add, R.id.ev_cardNum, "6222020000000000018");
		AppDriver.click(add, R.id.btnSubmit);
		AppDriver.waitForDialog("请使用信用卡", 10000);
		// Neither refused attempt stores a T0 card.
		assertTrue(m.server.member(m.phone).t0Cards.isEmpty());
	}

	@Test
	public void creditCardAuthenticationFromTheAccountTab() throws Exception {
		Member m = new Member("13900139106").loggedInWith(Reader.P27, "90400000012440");
		String id = AppDriver.idNumberFor(m.phone);
		m.server.addBankRecord(CREDIT_CARD, "张三", id, m.phone, "50000");
		// The position is set before openPayCardCheck, because that screen starts the position
		// service.
		givePhoneAPosition();

		Activity check = openPayCardCheck(m);
		fillPayCardCheck(check, CREDIT_CARD, id, m.phone);
		AppDriver.click(check, R.id.btnSubmit);
		AppDriver.waitForDialog("信用卡认证成功", 10000);
		assertEquals(4, m.server.member(m.phone).cardAuths.get(0).status);
		confirmSweetDialog();
		assertTrue(check.isFinishing());

		// a card the stand-in cannot verify: refused, then the card's photo goes to review
		check = openPayCardCheck(m);
		fillPayCardCheck(check, OTHER_CREDIT_CARD, id, m.phone);
		AppDriver.click(check, R.id.btnSubmit);
		AppDriver.waitForDialog("您的银行卡需要提交图片审核", 10000);
		// The second authentication is index 1: it is refused (3) first and moves to 2 once the
		// photo is uploaded.
		StandInServer.CardView refused = m.server.member(m.phone).cardAuths.get(1);
		assertEquals(OTHER_CREDIT_CARD, refused.cardNo);
		assertEquals("refused", 3, refused.status);
		confirmSweetDialog();
		Activity photos = next();
		assertTrue(photos instanceof BankCardImgActivity);
		MediaStand.install();
		MediaStand.takePhoto(photos, R.id.idCard_img_updata, Color.BLUE);
		AppDriver.click(photos, R.id.btnRegister);
		AppDriver.waitFor(() -> photos.isFinishing(), 10000);
		assertEquals(2, m.server.member(m.phone).cardAuths.get(1).status);
		AppDriver.returnResult(check, photos);
		AppDriver.waitForDialog("信用卡认证审核中", 5000);
	}

	// ------------------------------------------------------------------ helpers

	/** 闪电付's credit cards → 添加: the card, its holder, ID number and the member's phone → 提交. */
	static Activity addCreditCard(Member m, String id) {
		// The list screen's submit button leads to the add form, which is filled with CREDIT_CARD
		// regardless of the member.
		Activity cards = openCreditCards();
		AppDriver.click(cards, R.id.btn_submit);
		Activity add = next();
		assertEquals("添加新信用卡", AppDriver.text(add, R.id.title));
		AppDriver.type(add, R.id.ev_cardNum, CREDIT_CARD);
		AppDriver.type(add, R.id.ev_name, "张三");
		AppDriver.type(add, R.id.idcard_, id);
		AppDriver.type(add, R.id.mob, m.phone);
		AppDriver.click(add, R.id.btnSubmit);
		return add;
	}

	/** 账户信息 → 信用卡认证; the host runs the position service the screen starts. */
	static Activity openPayCardCheck(Member m) {
		((android.view.ViewGroup) m.home.findViewById(R.id.indicator)).getChildAt(1).performClick();
		// Text containing "元" shows the account tab has loaded its figures before time is advanced
		// and earlier starts are drained.
		AppDriver.waitFor(() -> AppDriver.text(m.home, R.id.tvPrice).contains("元"), 10000);
		AppDriver.passAppTime(3000);
		AppDriver.drainStarted();
		AppDriver.click(m.home, R.id.btnCard_hight);
		Activity check = next();
		// The title check confirms that next() returned the screen opened by the click.
		assertEquals("信用卡认证", AppDriver.text(check, R.id.title));
		// Robolectric does not run started services itself, so the intent the check screen started
		// is taken and the service is built and started with it by hand.
		Intent service = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals("com.brineren.service.LBSService", service.getAction());
		Robolectric.buildService(com.brineren.service.LBSService.class, service).create().startCommand(0, 1);
		AppDriver.idle();
		return check;
	}

	static void fillPayCardCheck(Activity check, String card, String id, String phone) {
		AppDriver.type(check, R.id.ed_name, "张三");
		AppDriver.type(check, R.id.ed_idCard, id);
		AppDriver.type(check, R.id.ed_cardofnumber_1, card);
		// Both card-number fields get the same number.
		AppDriver.type(check, R.id.ed_cardofnumber_2, card);
		AppDriver.type(check, R.id.ed_phone_number, phone);
	}

	/** The phone knows where it is (GPS). */
	static void givePhoneAPosition() {
		android.location.LocationManager lm = (android.location.LocationManager) AppDriver.app()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(31.2304);
		l.setLongitude(121.4737);
		// The fix is stamped with the current time and fed in only after the GPS provider is
		// enabled.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** The credit cards of 闪电付 (LightningPayMentActivity), as the host opens it. */
	static Activity openCreditCards() {
		// Earlier starts are drained so that start() returns the fresh list screen.
		AppDriver.drainStarted();
		return start(new Intent(AppDriver.app(), com.brineren.activity.LightningPayMentActivity.class));
	}

	/** 闪电付's amount pad, as the host opens it (nothing in the app starts it with type 2). */
	static LightPaymentActivity openLightningPay() {
		AppDriver.drainStarted();
		Intent i = new Intent(AppDriver.app(), LightPaymentActivity.class);
		// Type 2 with this title is what puts LightPaymentActivity into its 闪电付 mode.
		i.putExtra("type", 2);
		i.putExtra("title", "闪电付");
		return (LightPaymentActivity) start(i);
	}

	/** Enters the amount in 闪电付, swipes the credit card and enters the PIN: the reader screen. */
	static Activity swipeForLightningPay(Member m, Reader r, String amount, String card) {
		LightPaymentActivity pad = openLightningPay();
		assertEquals("闪电付", AppDriver.text(pad, R.id.title));
		typeAmount(pad, amount);
		AppDriver.click(pad, R.id.gotopay);
		Activity reader = nextWhen(10000);
		// Each Reader names the screen class it expects after the pad's pay button is pressed.
		assertEquals(r.screen, reader.getClass());
		CardReaderStandIn.insertCard(card, null, null, false, CardPaymentTest.PIN_BLOCK);
		if (r.pinOnPhone()) {
			CardPaymentTest.enterPinOnPhone(reader, r, "123456");
		}
		return reader;
	}

	/** "您的银行卡需进行银联认证" → 提交认证 → the holder's details → submitted. */
	static void authenticateOn811(Member m, String name) {
		authenticateInDialog(m, name, "您的银行卡需进行银联认证才可使用");
	}

	/** The reader screen's question (message) → 提交认证 → the holder's details → submitted. */
	static void authenticateInDialog(Member m, String name, String message) {
		// The test waits until a dialog is showing, has a positive button and carries the expected
		// message; String.valueOf avoids a failure while the message is still null.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message), 10000);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(ask).getMessage().toString();
		assertTrue(shown, shown.contains(message));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// The form is the dialog opened by the positive button, not the question dialog.
		Dialog form = AppDriver.dialog();
		// Asserting that the mid field exists first makes a wrong dialog fail here, rather than at
		// a cast.
		assertNotNull(form.findViewById(R.id.mid));
		((EditText) form.findViewById(R.id.name)).setText(name);
		((EditText) form.findViewById(R.id.phone)).setText(m.phone);
		((EditText) form.findViewById(R.id.mid)).setText(AppDriver.idNumberFor(m.phone));
		// Submitting sends name, phone and ID number, and idle() lets the request finish before
		// the caller goes on.
		form.findViewById(R.id.positiveButton).performClick();
		AppDriver.idle();
	}
}
