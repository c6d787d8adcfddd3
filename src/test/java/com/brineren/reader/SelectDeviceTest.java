package com.brineren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.LightPaymentActivity;
import com.brineren.activity.Selector_Dev_Activity;
import com.brineren.beans.Ipos;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.StaticPath;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * 选择设备 (Selector_Dev_Activity), which the payment screens open to bind a reader in place: a
 * member with only a virtual terminal taps 账户充值 → 去支付, picks a reader there and is back on
 * the payment screen with the reader bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {
	private static final String PW = "abc12345";

	@Test
	public void bluetoothMposBindsInPlace() {
		String phone = "13700070101";
		StandInServer server = AppDriver.server();
		Activity selector = openSelector(server, phone);
		CardReaderStandIn.setBluetoothName("MPOS-00070101");
		CardReaderStandIn.setSerial("90400000070101");
		AppDriver.tapReaderTile(selector, StaticPath.BBPOS_TYPE);
		assertEquals("Lepay - 蓝牙刷卡器", AppDriver.text(selector, R.id.dev_title));
		Readers.tapFound(selector, "MPOS-00070101");
		assertBoundInPlace(server, phone, selector, "90400000070101", StaticPath.BBPOS_TYPE);
	}

	@Test
	public void audioReaderBindsInPlace() {
		String phone = "13700070102";
		StandInServer server = AppDriver.server();
		Activity selector = openSelector(server, phone);
		// The reader reports 18 characters; the test expects the first 14, 90400000070102, to be
		// bound.
		CardReaderStandIn.setSerial("904000000701020001");
		AppDriver.tapReaderTile(selector, StaticPath.NEWLAND_TYPE);
		assertEquals("Lepay - 01音频卡头", AppDriver.text(selector, R.id.dev_title));
		assertEquals("请插入音频设备", AppDriver.text(selector, R.id.scen_msg));
		CardReaderStandIn.plugAudio(selector);
		assertBoundInPlace(server, phone, selector, "90400000070102", StaticPath.NEWLAND_TYPE);
	}

	/** A member with a settlement card and a virtual terminal logs in and wants to take a card payment. */
	private static Activity openSelector(StandInServer server, String phone) {
		AppDriver.member(phone, PW);
		AppDriver.virtualTerminalFor(phone);
		server.setBankCard(phone, "6222020000000000003", "102100000011");
		Activity home = AppDriver.loginAs(phone, PW);
		// Waits for the account tab to load before 账户充值 is tapped.
		Readers.accountSerial(home);
		AppDriver.click(home, R.id.btnRecharge);
		Activity pay = AppDriver.next();
		assertTrue(pay.getClass().getSimpleName(), pay instanceof LightPaymentActivity);
		AppDriver.click(pay, R.id.gotopay);
		Activity selector = AppDriver.next();
		assertTrue(selector.getClass().getSimpleName(), selector instanceof Selector_Dev_Activity);
		assertEquals("选择设备", AppDriver.text(selector, R.id.title));
		// Bluetooth is off: the screen opens the phone's Bluetooth settings, where the user switches it on
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(AppDriver.app()).getNextStartedActivity().getAction());
		// Enabling the adapter afterwards must not start any further screen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		return selector;
	}

	private static void assertBoundInPlace(StandInServer server, String phone, Activity selector, String ksn, int type) {
		// The selector finishes itself once bound, which hands control back to the payment screen
		// instead of opening a new one.
		AppDriver.waitFor(selector::isFinishing, 8000);
		ShadowActivity s = shadowOf(selector);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(type, StaticPath.DEV_TYPE);
		List<StandInServer.DeviceView> devices = server.devices(phone);
		// Compares the last entry of the server's device list, not the first.
		assertEquals(ksn, devices.get(devices.size() - 1).termId);
		// getIpos reads the reader kept in the app's local database. Any exception from it is
		// rethrown as AssertionError, so the test fails with that exception as the cause.
		try {
			Ipos saved = new DataHelperImpl().getIpos(selector);
			assertEquals(ksn, saved.getPos_id());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
