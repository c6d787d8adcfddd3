package com.brineren.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.QRCodeActivity;
import com.brineren.activity.QRCodePayActivity;
import com.brineren.activity.bankcardactivity.BankCardListActivity;
import com.brineren.activity.bankcardactivity.NoCard3Activity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 扫码收款: 输入金额 (QRCodeActivity; nothing in the app opens it, so the host does) → 微信/支付宝 →
 * 收款 (QRCodePayActivity) shows the order's QR code and starts TimerService, which polls the orders
 * until the payer has paid, then notifies.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCollectTest {
	private static final String PASSWORD = "abc12345";

	private StandInServer server;
	private String phone;

	@Before
	public void member() {
		server = AppDriver.server();
		phone = AppDriver.memberWithTerminal(PASSWORD);
	}

	@Test
	public void weChatCodeIsPaidAndThePollingReportsIt() {
		Activity amount = amountScreen();
		AppDriver.type(amount, R.id.gathering, "25.50");
		AppDriver.click(amount, R.id.wechartT1);
		Activity pay = AppDriver.next();
		assertTrue(pay instanceof QRCodePayActivity);
		assertEquals("微信收款", AppDriver.text(pay, R.id.receipt));
		assertTrue(AppDriver.text(pay, R.id.content).contains("张三正在向您发起一笔资金为25.50元的微信收款"));
		AppDriver.waitFor(() -> AppDriver.text(pay, R.id.order_num).length() > 0, 10000);
		String tradeNo = AppDriver.text(pay, R.id.order_num);
		assertEquals("￥25.50", AppDriver.text(pay, R.id.tv_price));
		StandInServer.OrderView order = server.order(tradeNo);
		assertEquals("30011", order.bizCode);
		assertEquals(0, order.status);
		assertEquals("25.50", order.amount);
		// the code drawn for the order (no SD card: kept with the app's files), shown on the screen
		AppDriver.waitFor(() -> qrFile(pay) != null && qrFile(pay).length() > 0, 10000);
		waitForCodeShown(pay);

		// the phone has no SD card: saving the code is refused
		AppDriver.tapText(pay, "保存二维码");
		assertTrue(AppDriver.dialogText().contains("二维码保存到系统相册失败,因为手机不存在sd卡"));
		AppDriver.dialogButton("确定");

		Service poller = startedService();
		later(6000);
		assertEquals(0, notifications().length);
		assertTrue(server.markQrOrderPaid(tradeNo));
		AppDriver.waitFor(() -> {
			later(1000);
			return notifications().length > 0;
		}, 20000);
		Notification n = notifications()[0];
		assertEquals("成功收款25.50元", String.valueOf(n.tickerText));
		assertTrue(shadowOf(poller).isStoppedBySelf());
		assertEquals("25.50", server.member(phone).balance);
	}

	@Test
	public void codeIsSavedAndWeChatOpened() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		Activity amount = amountScreen();
		AppDriver.type(amount, R.id.gathering, "12.00");
		AppDriver.click(amount, R.id.wechartT0);
		Activity pay = AppDriver.next();
		AppDriver.waitFor(() -> qrFile(pay) != null, 10000);
		waitForCodeShown(pay);
		AppDriver.tapText(pay, "保存二维码");
		assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("二维码保存到系统相册成功"));
		AppDriver.dialogButton("确定");
		AppDriver.tapText(pay, "前往微信");
		assertTrue(AppDriver.dialogText().contains("即将前往微信"));
		AppDriver.drainStarted();
		AppDriver.dialogButton("确定");
		Intent weChat = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weChat.getAction());
		assertEquals("weixin://", weChat.getDataString());
	}

	@Test
	public void amountsUnderTheMinimumAreRefused() {
		Activity amount = amountScreen();
		AppDriver.click(amount, R.id.alipayT1);
		assertEquals("\n请先输入金额\n", ShadowToast.getTextOfLatestToast());
		AppDriver.type(amount, R.id.gathering, "8");
		AppDriver.click(amount, R.id.alipayT0);
		assertEquals("\n单笔最低额度必须大于10.0元,请重新输入\n", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		// the stand-in has its own limits: under 1.00 yuan no QR order is made
		AppDriver.type(amount, R.id.gathering, "0.5");
		AppDriver.click(amount, R.id.alipayT1);
		Activity pay = AppDriver.next();
		AppDriver.waitForToast("单笔金额须在1.00元至5000.00元之间", 10000);
		assertEquals("", AppDriver.text(pay, R.id.order_num));
		assertTrue(server.orders(phone).isEmpty());
	}

	@Test
	public void noCardScreenOffersTheSameCollections() {
		AppDriver.loginAs(phone, PASSWORD);
		// what the reader binding (ConnectFragment) opens
		Activity noCard = AppDriver.start(new Intent().setClassName(AppDriver.app(), NoCard3Activity.class.getName()));
		AppDriver.type(noCard, R.id.ed_price, "20");
		assertEquals("20.00", AppDriver.text(noCard, R.id.TV_price));
		AppDriver.tapText(noCard, "微信");
		AppDriver.click(noCard, R.id.btnSubmit);
		Activity pay = AppDriver.next();
		assertTrue(pay instanceof QRCodePayActivity);
		AppDriver.waitFor(() -> AppDriver.text(pay, R.id.order_num).length() > 0, 10000);
		assertEquals("30012", server.order(AppDriver.text(pay, R.id.order_num)).bizCode);
		waitForCodeShown(pay);

		AppDriver.click(noCard, R.id.lin_left);
		AppDriver.tapText(noCard, "银联钱包");
		AppDriver.click(noCard, R.id.btnSubmit);
		Intent list = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(BankCardListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("4001", list.getStringExtra("bizCode"));
		assertEquals("20", list.getStringExtra("price"));
	}

	/** The drawn code is on the screen: its drawing thread has handed it to the screen, so no post outlives the test. */
	private static void waitForCodeShown(Activity pay) {
		AppDriver.waitFor(() -> ((ImageView) pay.findViewById(R.id.qrcode)).getDrawable() != null, 10000);
	}

	/** Logged in; the host opens 输入金额. */
	private Activity amountScreen() {
		AppDriver.loginAs(phone, PASSWORD);
		Activity amount = AppDriver.start(new Intent().setClassName(AppDriver.app(), QRCodeActivity.class.getName()));
		assertEquals("输入金额", AppDriver.text(amount, R.id.title));
		return amount;
	}

	/** The service the screen started, started as the host starts it. */
	private static Service startedService() {
		Intent i = shadowOf(AppDriver.app()).getNextStartedService();
		assertNotNull("no service started", i);
		ResolveInfo r = AppDriver.app().getPackageManager().resolveService(i, 0);
		assertNotNull("no service answers " + i, r);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(r.serviceInfo.name);
			Service s = Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
			AppDriver.idle();
			return s;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** App time passes (the poller waits 5 s between queries), and its query gets its answer. */
	private static void later(long millis) {
		AppDriver.passAppTime(millis);
		AppDriver.pass(300);
	}

	/** The QR picture the screen wrote, or null. */
	private static File qrFile(Activity pay) {
		for (File dir : new File[]{pay.getFilesDir(), pay.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}) {
			File[] found = dir == null ? null : dir.listFiles((d, name) -> name.startsWith("qr_"));
			if (found != null && found.length > 0) {
				return found[0];
			}
		}
		return null;
	}

	private static Notification[] notifications() {
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
	}
}
