package com.brineren.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ActivateActivity;
import com.brineren.activity.BBposSDKActivity;
import com.brineren.activity.LightPaymentActivity;
import com.brineren.activity.P27SDKActivity;
import com.brineren.activity.P84SDKActivity;
import com.brineren.activity.SignatureActivity;
import com.brineren.activity.SignatureListActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.beans.Ipos;
import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.StaticPath;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/** 刷卡收款 / 账户充值 with a card reader, from the account tab to the success page. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

	static final String PASSWORD = "abc12345";
	static final String PIN_BLOCK = "06123456FFFFFFFF";

	/** One of the readers, with what the phone and the reader stand-in need for it. */
	enum Reader {
		NEWLAND(StaticPath.NEWLAND_TYPE, ActivateActivity.class),
		AIC(StaticPath.AIC_TYPE, ActivateActivity.class),
		BBPOS(StaticPath.BBPOS_TYPE, BBposSDKActivity.class),
		P27(StaticPath.DONGLIAN_TYPE, P27SDKActivity.class),
		P84(StaticPath.DONGLIANP84_TYPE, P84SDKActivity.class);

		final int devType;
		final Class<? extends Activity> screen;

		Reader(int devType, Class<? extends Activity> screen) {
			this.devType = devType;
			this.screen = screen;
		}

		/** The serial the app binds: the KSN, or for the Dynamicode readers their Bluetooth name. */
		String posId(String serial) {
			return this == P27 ? "L00" + serial.substring(6) : this == P84 ? "P00" + serial.substring(6) : serial;
		}

		/** Puts the reader next to the phone: in the audio jack, or advertising over Bluetooth. */
		void present(String serial) {
			CardReaderStandIn.setSerial(serial);
			if (this == NEWLAND || this == AIC) {
				CardReaderStandIn.setBluetoothName(null);
				CardReaderStandIn.plugAudio(AppDriver.app());
			} else if (this == BBPOS) {
				CardReaderStandIn.setBluetoothName("MPOS-" + serial.substring(6));
			} else {
				CardReaderStandIn.setBluetoothName(posId(serial));
			}
		}

		boolean pinOnPhone() {
			return this == NEWLAND || this == AIC || this == P27;
		}
	}

	@Test
	public void cardPaymentWithTheNewlandReader() {
		Member m = new Member("13900139001").loggedInWith(Reader.NEWLAND, "90400000012345");
		Activity success = m.pay(Reader.NEWLAND, "100", "6222020000000000018");

		assertEquals("充值成功", AppDriver.text(success, R.id.title));
		assertEquals("交易成功", AppDriver.text(success, R.id.tv_successpay));
		assertEquals("￥100", AppDriver.text(success, R.id.textView3));
		List<StandInServer.OrderView> orders = m.server.orders(m.phone);
		assertEquals(1, orders.size());
		StandInServer.OrderView order = orders.get(0);
		assertEquals("1001", order.bizCode);
		assertEquals(1, order.status);
		assertEquals("PAY_IPOS", order.channel);
		assertEquals("622202*********0018", order.detail.get("payCard"));
		assertNotNull("the signed receipt reached the server", m.server.storedObject("/sign/" + order.tradeNo + ".png"));
		assertEquals(10000, m.server.member(m.phone).balanceCents);

		// the account tab shows the grown balance
		AppDriver.click(success, R.id.tvSubmit);
		Activity home = m.home;
		pullToRefresh(home);
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPrice).contains("100.00"), 10000);
		AppDriver.passAppTime(3000);
		assertEquals("￥100.00 元", AppDriver.text(home, R.id.tvPrice));

		// the next payment charges the next card put in, not the one the reader read before
		m.pay(Reader.NEWLAND, "50", "6222020000000000026");
		assertEquals("622202*********0026", m.server.orders(m.phone).get(1).detail.get("payCard"));
	}

	@Test
	public void samePaymentWithEachOtherReader() {
		Member m = new Member("13900139002");
		long expected = 0;
		int n = 0;
		for (Reader r : new Reader[]{Reader.AIC, Reader.BBPOS, Reader.P27, Reader.P84}) {
			String serial = "9040000001230" + n++;
			m.loggedInWith(r, serial);
			Activity success = m.pay(r, "250.5", "6222020000000000018");
			assertEquals(r.name(), "交易成功", AppDriver.text(success, R.id.tv_successpay));
			expected += 25050;
			assertEquals(r.name(), expected, m.server.member(m.phone).balanceCents);
			StandInServer.OrderView last = m.server.orders(m.phone).get(n - 1);
			assertEquals(r.name(), 1, last.status);
		}
	}

	@Test
	public void amountOutsideTheLimitIsRefused() {
		Member m = new Member("13900139003").loggedInWith(Reader.P84, "90400000012350");
		LightPaymentActivity pad = m.openRecharge();
		typeAmount(pad, "60000");
		AppDriver.click(pad, R.id.gotopay);
		AppDriver.waitForToast("金额不能大于50000.0元", 10000);
		for (int i = 0; i < 5; i++) {
			AppDriver.click(pad, R.id.clear_maney);
		}
		typeAmount(pad, "1");
		AppDriver.click(pad, R.id.gotopay);
		AppDriver.waitForToast("金额必须大于1.0元", 10000);
		// 00 after the tenths digit adds no third decimal
		AppDriver.click(pad, R.id.clear_maney);
		typeAmount(pad, "12.5");
		AppDriver.click(pad, R.id.zerozero);
		assertEquals("12.5", AppDriver.text(pad, R.id.msg1));
		assertNull("no reader screen opened", shadowOf(AppDriver.app()).peekNextStartedActivity());
		assertTrue("no order was made", m.server.orders(m.phone).isEmpty());
	}

	@Test
	public void readerTimeOutLeavesTheOrderUnpaid() {
		Member m = new Member("13900139004").loggedInWith(Reader.P84, "90400000012360");
		CardReaderStandIn.setTimeoutMillis(300);
		Activity reader = m.readerScreen("100");
		assertTrue(reader instanceof P84SDKActivity);
		AppDriver.waitFor(() -> "操作超时".equals(AppDriver.text(reader, R.id.tv_message)), 10000);
		assertNull("no signature screen", shadowOf(AppDriver.app()).peekNextStartedActivity());
		StandInServer.OrderView order = m.server.orders(m.phone).get(0);
		assertEquals(0, order.status);
		assertEquals(0, m.server.member(m.phone).balanceCents);
	}

	@Test
	public void cardWithoutPinBlockIsRefused() {
		// The P84's keypad: no PIN, no payment.
		Member m = new Member("13900139005").loggedInWith(Reader.P84, "90400000012370");
		Activity reader = m.readerScreen("100");
		CardReaderStandIn.insertCard("6222020000000000018", null, null, false, null);
		AppDriver.waitFor(() -> "密码取消输入".equals(AppDriver.text(reader, R.id.tv_message)), 10000);
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

		// A chip card read by the WisePad without a PIN goes to the server with no PIN block: refused.
		m.loggedInWith(Reader.BBPOS, "90400000012371");
		Activity wisePad = m.readerScreen("100");
		assertTrue(wisePad instanceof BBposSDKActivity);
		CardReaderStandIn.insertCard("6222020000000000018", null, null, true, null);
		Activity result = m.signAndConfirm("100");
		assertEquals("交易失败", AppDriver.text(result, R.id.tv_successpay));
		assertEquals("缺少银行卡密码,请输入密码后重新交易", AppDriver.text(result, R.id.tv_result));
		List<StandInServer.OrderView> orders = m.server.orders(m.phone);
		assertEquals(0, orders.get(orders.size() - 1).status);
		assertEquals(0, m.server.member(m.phone).balanceCents);
	}

	// ------------------------------------------------------------------ helpers

	/** A member of the stand-in with an approved settlement card, logged in with one bound reader. */
	static final class Member {
		final String phone;
		final StandInServer server;
		Activity home;

		Member(String phone) {
			opened.clear();
			this.phone = phone;
			this.server = AppDriver.server();
			AppDriver.member(phone, PASSWORD);
			server.setBankCard(phone, "6222020000000000000", "102100000011");
		}

		/**
		 * Binds the reader on the stand-in as staff would and keeps it on the phone as the bind screens
		 * do (DataHelper.saveIpos, the user's term_id/term_mac, StaticPath.DEV_TYPE); logs in the first time.
		 */
		Member loggedInWith(Reader r, String serial) {
			String posId = r.posId(serial);
			String mac = server.bindDevice(phone, posId);
			DataHelperImpl db = new DataHelperImpl();
			Ipos ipos = new Ipos();
			ipos.setResult_code("00");
			ipos.setPos_id(posId);
			ipos.setPos_mac(mac);
			db.saveIpos(AppDriver.app(), ipos);
			StaticPath.DEV_TYPE = r.devType;
			if (home == null) {
				home = AppDriver.loginAs(phone, PASSWORD);
				// the account tab refreshes itself once opened: let it finish (and its header close)
				AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPrice).contains("元"), 10000);
				AppDriver.passAppTime(3000);
			}
			User u = db.getUser(AppDriver.app());
			u.setTerm_id(posId);
			u.setPos_id(posId);
			u.setTerm_mac(mac);
			db.saveUser(AppDriver.app(), u);
			CardReaderStandIn.reset();
			r.present(serial);
			return this;
		}

		/** 账户信息 → 充值: the amount pad of 刷卡收款. */
		LightPaymentActivity openRecharge() {
			((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(1).performClick();
			AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPrice).contains("元"), 10000);
			AppDriver.passAppTime(3000); // the pull-to-refresh header closes
			AppDriver.drainStarted();
			AppDriver.click(home, R.id.btnRecharge);
			return (LightPaymentActivity) next();
		}

		/** 充值 with that amount, 去支付: the reader screen that opens. */
		Activity readerScreen(String amount) {
			LightPaymentActivity pad = openRecharge();
			typeAmount(pad, amount);
			AppDriver.click(pad, R.id.gotopay);
			return nextWhen(10000);
		}

		/** Enters the amount, pays with the card through the reader, signs and confirms the receipt. */
		Activity pay(Reader r, String amount, String pan) {
			Activity reader = readerScreen(amount);
			assertEquals(r.screen, reader.getClass());
			CardReaderStandIn.insertCard(pan, null, null, false, PIN_BLOCK);
			if (r.pinOnPhone()) {
				enterPinOnPhone(reader, r, "123456");
			}
			return signAndConfirm(amount);
		}

		/** Signs on the signature screen that the reader screen opens and confirms the receipt. */
		Activity signAndConfirm(String amount) {
			return signAndConfirm(nextWhen(10000), amount);
		}

		/** Signs on the signature screen given and confirms the receipt. */
		Activity signAndConfirm(Activity sign, String amount) {
			assertTrue(sign.getClass().getSimpleName(), sign instanceof SignatureActivity);
			assertEquals(amount, AppDriver.text(sign, R.id.tv_price));
			drawSignature(sign);
			AppDriver.click(sign, R.id.tv_ok);
			confirmSweetDialog();
			Activity receipt = next();
			assertTrue(receipt instanceof SignatureListActivity);
			assertEquals(amount + "元", AppDriver.text(receipt, R.id.tv_price));
			AppDriver.click(receipt, R.id.btnGo);
			AppDriver.waitForDialog("查看交易结果", 10000);
			confirmSweetDialog();
			Activity success = next();
			assertTrue(success instanceof SuccessPayActivity);
			return success;
		}
	}

	/** The next screen the app started, opened (see next) once it started one. */
	static Activity nextWhen(long millis) {
		AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, millis);
		return next();
	}

	/** Screens opened here, so that the host can end them once they finish. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Opens the activity an Intent names, as the host does. */
	static Activity start(Intent i) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			opened.add(c);
			AppDriver.idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen the app started, opened; fails if it started none. */
	static Activity next() {
		Intent i = shadowOf(AppDriver.app()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no activity was started; dialog: " + AppDriver.dialogText() + " toast: " + AppDriver.toast());
		}
		reap();
		return start(i);
	}

	/** Ends (pause, stop, destroy) the screens that finished, as the host does. */
	static void reap() {
		for (java.util.Iterator<ActivityController<? extends Activity>> it = opened.iterator(); it.hasNext(); ) {
			ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing()) {
				it.remove();
				c.pause().stop().destroy();
			}
		}
	}

	/** Pulls the account tab down to refresh it. */
	static void pullToRefresh(Activity home) {
		View ptr = home.findViewById(R.id.ptr_main);
		long t = android.os.SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 30) {
			ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
	}

	static void typeAmount(Activity pad, String amount) {
		for (char c : amount.toCharArray()) {
			int id = c == '.' ? R.id.dian : new int[]{R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
					R.id.six, R.id.seven, R.id.eight, R.id.nine}[c - '0'];
			AppDriver.click(pad, id);
		}
	}

	/** The audio readers' password pad on the payment screen, or the P27's PIN dialog. */
	static void enterPinOnPhone(Activity reader, Reader r, String pin) {
		if (r == Reader.P27) {
			AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			EditText field = AppDriver.find(d.getWindow().getDecorView(), EditText.class);
			field.setText(pin);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.idle();
			return;
		}
		AppDriver.waitFor(() -> reader.findViewById(R.id.passwordView).getVisibility() == View.VISIBLE, 10000);
		EditText field = reader.findViewById(R.id.Empy_EditText);
		for (char c : pin.toCharArray()) {
			field.append(String.valueOf(c));
		}
		AppDriver.click(reader, R.id.btn_submite);
	}

	/** Three strokes across the signature pad. */
	static void drawSignature(Activity a) {
		View pad = a.findViewById(R.id.myView);
		long t = android.os.SystemClock.uptimeMillis();
		for (int k = 0; k < 3; k++) {
			float y = 40 + 60 * k;
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
			for (int x = 20; x <= 620; x += 40) {
				pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x,
						y + (x % 80 == 0 ? 10 : -10), 0));
			}
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 620, y, 0));
		}
		AppDriver.idle();
	}

	/** Taps the confirm button of the SweetAlert dialog on top. */
	static void confirmSweetDialog() {
		AppDriver.dialog().findViewById(R.id.confirm_button).performClick();
		AppDriver.idle();
	}
}
