package com.brineren.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ChangeReferrerActivity;
import com.brineren.activity.OpenScanCodeActivity;
import com.brineren.activity.bankcardactivity.NoCard3Activity;
import com.brineren.utils.StaticPath;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * 开通扫码支付 (OpenScanCodeActivity; nothing in the app opens it, so the host does): 输入推荐码 binds a
 * virtual terminal with another member's referral code, 连接设备 binds a card reader and goes on to the
 * amount screen. 更换推荐人 on the account tab changes the referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScanCodeTest {
	private static final String PASSWORD = "abc12345";

	private StandInServer server;
	private String phone;
	private String referrer;

	@Before
	public void members() {
		server = AppDriver.server();
		phone = AppDriver.freshPhone();
		AppDriver.member(phone, PASSWORD);
		referrer = AppDriver.freshPhone();
		AppDriver.member(referrer, PASSWORD);
	}

	@Test
	public void referralCodeBindsAVirtualTerminal() {
		AppDriver.loginAs(phone, PASSWORD);
		Activity open = AppDriver.start(new Intent().setClassName(AppDriver.app(), OpenScanCodeActivity.class.getName()));
		assertEquals("开通扫码支付", AppDriver.text(open, R.id.title));
		AppDriver.type(open, R.id.referralCode, server.member(referrer).inviteCode);
		AppDriver.tapText(open, "确定");
		// A valid code finishes the screen, so the test waits for that before reading the server.
		AppDriver.waitFor(open::isFinishing, 10000);

		StandInServer.MemberView m = server.member(phone);
		assertEquals(Long.valueOf(server.member(referrer).id), m.referrerId);
		assertEquals(1, m.devices.size());
		assertTrue(m.devices.get(0).virtual);
		// the terminal is the member's now: after the next login the account tab shows it
		AppDriver.drainStarted();
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		AppDriver.tab(home, "账户信息");
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tv_csnumber).equals(m.devices.get(0).termId), 10000);
	}

	@Test
	public void unknownOrEmptyCodeIsRefused() {
		AppDriver.loginAs(phone, PASSWORD);
		Activity open = AppDriver.start(new Intent().setClassName(AppDriver.app(), OpenScanCodeActivity.class.getName()));
		AppDriver.tapText(open, "确定");
		// An empty code is refused at once on the phone, so the latest toast is read without
		// waiting.
		assertEquals("推荐码不能为空", ShadowToast.getTextOfLatestToast());
		AppDriver.type(open, R.id.referralCode, "ZZ9999");
		AppDriver.tapText(open, "确定");
		AppDriver.waitForToast("推荐码不存在", 10000);
		assertFalse(open.isFinishing());
		// The member's own code is refused by the server.
		AppDriver.type(open, R.id.referralCode, server.member(phone).inviteCode);
		AppDriver.tapText(open, "确定");
		AppDriver.waitForToast("不能填写自己的推荐码", 10000);
		// No refusal sets a referrer or adds a device.
		assertNull(server.member(phone).referrerId);
		assertTrue(server.member(phone).devices.isEmpty());
	}

	@Test
	public void readerBoundOnTheConnectTabOpensTheAmountScreen() {
		// The shadowed Bluetooth adapter is switched on first, so the connect tab can go on to the
		// device list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AppDriver.loginAs(phone, PASSWORD);
		// Drained so nextWhen below sees the screen opened by the reader.
		AppDriver.drainStarted();
		Activity open = AppDriver.start(new Intent().setClassName(AppDriver.app(), OpenScanCodeActivity.class.getName()));
		AppDriver.tapText(open, "连接设备");
		assertEquals("请选择设备", AppDriver.text(open, R.id.dev_title));
		AppDriver.tapReaderTile(open, StaticPath.NEWLAND_TYPE);
		assertEquals("请插入音频设备", AppDriver.text(open, R.id.scen_msg));
		// The serial is set before the audio plug so the reader reports it when plugged.
		CardReaderStandIn.setSerial("904000000771230001");
		CardReaderStandIn.plugAudio(open);
		Activity amount = AppDriver.nextWhen(10000);
		assertTrue(amount.getClass().getSimpleName(), amount instanceof NoCard3Activity);
		// Binding sets the static StaticPath.DEV_TYPE, which stays set after this screen.
		assertEquals(StaticPath.NEWLAND_TYPE, StaticPath.DEV_TYPE);
		List<StandInServer.DeviceView> devices = server.devices(phone);
		assertEquals(1, devices.size());
		assertFalse(devices.get(0).virtual);
	}

	@Test
	public void referrerIsChangedFromTheAccountTab() {
		// The terminal and first referrer are bound on the server, before any login.
		server.bindVirtualDevice(phone, referrer);
		String other = AppDriver.freshPhone();
		AppDriver.member(other, PASSWORD);
		String termId = server.member(phone).devices.get(0).termId;

		Activity home = AppDriver.loginAs(phone, PASSWORD);
		AppDriver.tab(home, "账户信息");
		// Tapping waits until the terminal id is shown and the main looper is idle, so the tab's
		// refresh is done.
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tv_csnumber).equals(termId)
				&& shadowOf(Looper.getMainLooper()).isIdle(), 10000);
		AppDriver.tapText(home, "更换推荐人");
		Activity change = AppDriver.next();
		assertTrue(change instanceof ChangeReferrerActivity);
		assertEquals("更换推荐人", AppDriver.text(change, R.id.title));

		AppDriver.type(change, R.id.referralCode, "888");
		AppDriver.click(change, R.id.confirm);
		// The refusal text names 888 and the current code alike, as the next step shows.
		assertEquals("\n推荐码不能与原推荐码一致,推荐码不可输入888\n", ShadowToast.getTextOfLatestToast());
		AppDriver.type(change, R.id.referralCode, server.member(referrer).inviteCode);
		AppDriver.click(change, R.id.confirm);
		// The current referrer's code gets the same toast, and the screen stays open.
		assertEquals("\n推荐码不能与原推荐码一致,推荐码不可输入888\n", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		AppDriver.type(change, R.id.referralCode, server.member(other).inviteCode);
		AppDriver.click(change, R.id.confirm);
		AppDriver.waitFor(change::isFinishing, 10000);
		StandInServer.MemberView m = server.member(phone);
		assertEquals(Long.valueOf(server.member(other).id), m.referrerId);
		assertEquals(1, m.devices.size());
		// Changing the referrer keeps the one terminal and its id.
		assertEquals(termId, m.devices.get(0).termId);
	}
}
