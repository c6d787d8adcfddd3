/*
 * Drives the older binding screens, which the tests start through the host instead of reaching
 * them by the app's own flow. loggedIn creates the member, logs in, stores the home screen in the
 * static home field and finishes the device choice screen the app opened. chooseOld then starts
 * DevChoiceActivity and returns whichever screen follows 确定, and searchAndTap drives the scan
 * screens. finishOld confirms ActivationPhoneActivity and checks the server, the user's pos_id and
 * that 完成 leaves only home open. home is state shared between helpers, so finishOld relies on
 * loggedIn having run earlier in the same test.
 */
package com.brineren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.BBposScenActivity;
import com.brineren.DonglianActivity;
import com.brineren.R;
import com.brineren.activity.ActivationActivity;
import com.brineren.activity.ActivationCodeActivity;
import com.brineren.activity.ActivationOKActivity;
import com.brineren.activity.ActivationPhoneActivity;
import com.brineren.activity.DevChoiceActivity;
import com.brineren.utils.Constants;
import com.brineren.utils.UiCommon;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * The older binding screens, as the host starts them: 选择设备 (DevChoiceActivity) → 设备绑定
 * (ActivationActivity, then the scan screen of the reader) → ActivationPhoneActivity → 激活成功 →
 * home; and the SMS-code binding screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OldBindTest {
	private static final String PW = "abc12345";
	/**
	 * Home screen from the latest loggedIn call; finishOld checks that it is still open after the
	 * binding screens close.
	 */
	private static Activity home;

	@Test
	public void wisePadThroughTheOldScreens() {
		String phone = "13700070201";
		StandInServer server = loggedIn(phone);
		Activity scan = chooseOld("LePay MPOS");
		assertTrue(scan.getClass().getSimpleName(), scan instanceof BBposScenActivity);
		CardReaderStandIn.setBluetoothName("MPOS-00070201");
		CardReaderStandIn.setSerial("90400000070201");
		searchAndTap(scan, "MPOS-00070201");
		finishOld(server, phone, "90400000070201");
		// The progress dialog the scan screen keeps in myDialog must be closed once the binding is
		// done.
		assertFalse(((BBposScenActivity) scan).myDialog.isShowing());
	}

	@Test
	public void wisePadThatDoesNotConnect() {
		loggedIn("13700070207");
		BBposScenActivity scan = (BBposScenActivity) chooseOld("LePay MPOS");
		CardReaderStandIn.setBluetoothName("MPOS-00070207");
		AppDriver.click(scan, R.id.simButton);
		ListView list = scan.findViewById(R.id.discoveredDeviceList);
		AppDriver.waitFor(() -> AppDriver.shows(list, "MPOS-00070207"), 5000);
		// The name is cleared after the device was listed, so the tap finds no reader to connect
		// to; the test only waits for the dialog to close.
		CardReaderStandIn.setBluetoothName(null);
		AppDriver.tapText(list, "MPOS-00070207");
		AppDriver.waitFor(() -> !scan.myDialog.isShowing(), 5000);
	}

	@Test
	public void cardHeadThroughTheOldScreens() {
		String phone = "13700070202";
		StandInServer server = loggedIn(phone);
		Activity scan = chooseOld("LePay 蓝牙卡头");
		assertTrue(scan.getClass().getSimpleName(), scan instanceof DonglianActivity);
		assertEquals("设备绑定", AppDriver.text(scan, R.id.tv_title));
		CardReaderStandIn.setBluetoothName("L00070202001");
		searchAndTap(scan, "L00070202001");
		finishOld(server, phone, "L00070202001");
	}

	@Test
	public void cardHeadScanThatFindsNothing() {
		loggedIn("13700070203");
		Activity scan = chooseOld("LePay 蓝牙卡头");
		CardReaderStandIn.setBluetoothName(null);
		// A 300 ms scan timeout ends the empty search well inside the 5 second wait.
		CardReaderStandIn.setTimeoutMillis(300);
		AppDriver.click(scan, R.id.simButton);
		AppDriver.waitFor(() -> AppDriver.text(scan, R.id.tv_message).startsWith("未搜索到蓝牙卡头"), 5000);
		assertEquals(0, ((ListView) scan.findViewById(R.id.discoveredDeviceList)).getCount());
	}

	@Test
	public void audioReaderThroughTheOldScreens() {
		String phone = "13700070204";
		StandInServer server = loggedIn(phone);
		Activity activation = chooseOld("LePay 02");
		assertTrue(activation.getClass().getSimpleName(), activation instanceof ActivationActivity);
		CardReaderStandIn.setSerial("80200000070204");
		CardReaderStandIn.plugAudio(activation);
		finishOld(server, phone, "80200000070204");
	}

	@Test
	public void newlandReaderThroughTheOldScreens() {
		String phone = "13700070206";
		StandInServer server = loggedIn(phone);
		Activity activation = chooseOld("LePay 01");
		assertTrue(activation.getClass().getSimpleName(), activation instanceof ActivationActivity);
		// The 18-character serial is expected to be bound as its first 14 characters,
		// 90400000070206.
		CardReaderStandIn.setSerial("904000000702060001");
		CardReaderStandIn.plugAudio(activation);
		finishOld(server, phone, "90400000070206");
	}

	@Test
	public void bindingWithTheTextedCode() {
		String phone = "13700070205";
		StandInServer server = loggedIn(phone);
		// pos_id carries the serial to bind and phone the number the screen shows; no reader is
		// read on this path.
		Intent i = new Intent(AppDriver.app(), ActivationCodeActivity.class);
		i.putExtra("phone", phone);
		i.putExtra("pos_id", "90400000070205");
		Activity code = AppDriver.start(i);
		assertEquals(phone, AppDriver.text(code, R.id.tvPhone));
		// Advances the main looper by 61 seconds, so anything the screen scheduled on opening has
		// run before tvGet is expected to read 获取验证码.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", AppDriver.text(code, R.id.tvGet));
		AppDriver.click(code, R.id.tvGet);
		// The texted code is read back from the server, so the test polls until the request sent
		// by tvGet has reached it.
		AppDriver.waitFor(() -> server.smsCodeFor(phone) != null, 5000);
		AppDriver.type(code, R.id.edCode, server.smsCodeFor(phone));
		AppDriver.click(code, R.id.btnSubmit);
		Activity ok = AppDriver.nextWhen(8000);
		assertTrue(ok.getClass().getSimpleName(), ok instanceof ActivationOKActivity);
		assertEquals("90400000070205", server.devices(phone).get(0).termId);
	}

	private static StandInServer loggedIn(String phone) {
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, PW);
		// home must be set here before any finishOld call in the same test.
		home = AppDriver.loginAs(phone, PW);
		// the new device choice the home screen opens is left for the older one
		AppDriver.nextWhen(5000).finish();
		return server;
	}

	/** The host starts 选择设备; the reader kind is tapped and 确定; returns the screen that then shows. */
	private static Activity chooseOld(String label) {
		Activity choice = AppDriver.start(new Intent(AppDriver.app(), DevChoiceActivity.class));
		assertEquals("选择设备", AppDriver.text(choice, R.id.tv_title));
		AppDriver.tapText(choice.findViewById(R.id.lv_sdk), label);
		AppDriver.click(choice, R.id.btnConfirm);
		Activity activation = AppDriver.next();
		assertTrue(activation.getClass().getSimpleName(), activation instanceof ActivationActivity);
		// For Constants.sdk values 3 and 6, ActivationActivity is expected to finish itself and
		// start the scan screen, which is returned instead. For any other value,
		// ActivationActivity itself takes the plugged reader.
		if (Constants.sdk == 3 || Constants.sdk == 6) {
			assertTrue(activation.isFinishing());
			return AppDriver.next();
		}
		return activation;
	}

	/** 搜索 on the scan screen; the reader is tapped once the list shows it. */
	private static void searchAndTap(Activity scan, String name) {
		AppDriver.click(scan, R.id.simButton);
		ListView list = scan.findViewById(R.id.discoveredDeviceList);
		// The list fills asynchronously, so the tap waits up to 5 seconds for the row to show.
		AppDriver.waitFor(() -> AppDriver.shows(list, name), 5000);
		AppDriver.tapText(list, name);
	}

	/**
	 * ActivationPhoneActivity must show ksn. After it is confirmed, 激活成功, the server's first
	 * device and the logged-in user's pos_id must all equal ksn.
	 */
	private static void finishOld(StandInServer server, String phone, String ksn) {
		Activity confirm = AppDriver.nextWhen(5000);
		assertTrue(confirm.getClass().getSimpleName(), confirm instanceof ActivationPhoneActivity);
		assertEquals(ksn, AppDriver.text(confirm, R.id.tvPosid));
		AppDriver.click(confirm, R.id.btnSubmit);
		Activity ok = AppDriver.nextWhen(8000);
		assertTrue(ok.getClass().getSimpleName(), ok instanceof ActivationOKActivity);
		assertEquals(ksn, server.devices(phone).get(0).termId);
		assertEquals(ksn, UiCommon.INSTANCE.getiUser().getPos_id());
		// 完成 closes the binding screens and leaves the home screen that is still open
		AppDriver.click(ok, R.id.btnSubmit);
		assertTrue(ok.isFinishing());
		assertTrue(confirm.isFinishing());
		assertFalse(home.isFinishing());
		// Nothing further may be started: 完成 only closes screens.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}
}
