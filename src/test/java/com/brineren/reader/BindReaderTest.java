package com.brineren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.DevChiceActivity;
import com.brineren.activity.bindposactivity.BbposBindActivity;
import com.brineren.activity.bindposactivity.BindAicPosActivity;
import com.brineren.activity.bindposactivity.BindBlueDevActivity;
import com.brineren.activity.bindposactivity.BindNewLandPosActivity;
import com.brineren.utils.StaticPath;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

/**
 * 设备选择 → the bind screen of the chosen reader → 绑定设备 → home, for each of the four readers
 * the app offers; then the reader shows on the account tab and the server holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindReaderTest {
	/**
	 * Password shared by every member these tests create and log in with.
	 */
	private static final String PW = "abc12345";

	@Test
	public void bluetoothCardHeadP27() {
		String phone = "13700070001";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay 蓝牙卡头");
		assertTrue(bind instanceof BindBlueDevActivity);
		CardReaderStandIn.setBluetoothName("L00070001001");
		AppDriver.click(bind, R.id.simButton);
		Readers.tapFound(bind, "L00070001001");
		assertBoundAndShown(server, phone, "L00070001001", StaticPath.DONGLIAN_TYPE);
	}

	@Test
	public void bluetoothMposBbpos() {
		String phone = "13700070002";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay MPOS");
		assertTrue(bind instanceof BbposBindActivity);
		CardReaderStandIn.setBluetoothName("MPOS-00070002");
		// For the MPOS the bound serial comes from setSerial, not from the Bluetooth name, as the
		// expected ksn below shows.
		CardReaderStandIn.setSerial("90400000070002");
		AppDriver.click(bind, R.id.simButton);
		Readers.tapFound(bind, "MPOS-00070002");
		assertBoundAndShown(server, phone, "90400000070002", StaticPath.BBPOS_TYPE);
	}

	@Test
	public void audioReaderAic02() {
		String phone = "13700070003";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay 02");
		assertTrue(bind instanceof BindAicPosActivity);
		// Before a reader is plugged, the screen only prompts for one and reads nothing.
		assertEquals("请插入设备", AppDriver.text(bind, R.id.tv_message));
		CardReaderStandIn.setSerial("80200000070003");
		CardReaderStandIn.plugAudio(bind);
		assertBoundAndShown(server, phone, "80200000070003", StaticPath.AIC_TYPE);
	}

	@Test
	public void audioReaderNewland01() {
		String phone = "13700070004";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay 01");
		assertTrue(bind instanceof BindNewLandPosActivity);
		// The reader reports 18 characters; the test expects the first 14 to be bound, here
		// 90400000070004.
		CardReaderStandIn.setSerial("904000000700040001");
		CardReaderStandIn.plugAudio(bind);
		assertBoundAndShown(server, phone, "90400000070004", StaticPath.NEWLAND_TYPE);
	}

	@Test
	public void confirmWithoutChoosingAsksForADevice() {
		loggedIn("13700070005");
		// No reader kind is picked: 确定 is tapped on the choice screen straight after login.
		Activity chice = AppDriver.nextWhen(5000);
		assertTrue(chice instanceof DevChiceActivity);
		assertEquals("设备选择", AppDriver.text(chice, R.id.title));
		AppDriver.click(chice, R.id.btnConfirm);
		assertTrue(AppDriver.dialogText().contains("请选择设备"));
		// The prompt must keep the user on the choice screen, so no activity start may be queued.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void newlandScreenRefusesAnotherMakersReader() {
		String phone = "13700070006";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay 01");
		// A serial of the same form as the 02 reader's in audioReaderAic02, plugged into the 01
		// screen.
		CardReaderStandIn.setSerial("80200000070006");
		CardReaderStandIn.plugAudio(bind);
		AppDriver.waitFor(() -> AppDriver.text(bind, R.id.tv_message).equals("不匹配的设备，不能绑定"), 5000);
		AppDriver.waitFor(() -> CardReaderStandIn.awaitIdle(0), 2000);
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertTrue(server.devices(phone).isEmpty());

		// out and in again: the screen reads the reader once more (and refuses it again)
		CardReaderStandIn.unplugAudio(bind);
		// Idling lets the unplug reach the screen, which then shows the shuakaqi prompt again
		// before the second plug.
		AppDriver.idle();
		assertEquals(bind.getString(R.string.shuakaqi), AppDriver.text(bind, R.id.tv_message));
		CardReaderStandIn.plugAudio(bind);
		AppDriver.waitFor(() -> AppDriver.text(bind, R.id.tv_message).equals("不匹配的设备，不能绑定"), 5000);
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void cardHeadScanListsNoOtherBluetoothReader() {
		String phone = "13700070009";
		StandInServer server = loggedIn(phone);
		Activity bind = Readers.choose("LePay 蓝牙卡头");
		// An L-prefixed name was listed in bluetoothCardHeadP27; this name must not appear in the
		// card head's scan list at all.
		CardReaderStandIn.setBluetoothName("P00070009001");
		AppDriver.click(bind, R.id.simButton);
		AppDriver.waitFor(() -> CardReaderStandIn.awaitIdle(0), 5000);
		AppDriver.idle();
		assertEquals(0, ((ListView) bind.findViewById(R.id.discoveredDeviceList)).getCount());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertTrue(server.devices(phone).isEmpty());
	}

	@Test
	public void scanThatFindsNothing() {
		loggedIn("13700070007");
		Activity bind = Readers.choose("LePay MPOS");
		CardReaderStandIn.setBluetoothName(null);
		// A 300 ms scan timeout lets the empty search end well inside the 5 second wait below.
		CardReaderStandIn.setTimeoutMillis(300);
		AppDriver.click(bind, R.id.simButton);
		// While searching, the button offers to stop; once the search ends with nothing found, it
		// offers to search again.
		assertEquals("停止搜索蓝牙设备", ((TextView) bind.findViewById(R.id.simButton)).getText().toString());
		AppDriver.waitFor(() -> AppDriver.text(bind, R.id.tv_message).startsWith("未搜索到设备"), 5000);
		assertEquals("重新搜索蓝牙设备", ((TextView) bind.findViewById(R.id.simButton)).getText().toString());
		assertEquals(0, ((ListView) bind.findViewById(R.id.discoveredDeviceList)).getCount());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void readerBoundToAnotherMemberIsRefusedByTheServer() {
		// A second member is created and the serial is bound to them on the server first, without
		// logging in as them.
		StandInServer server = AppDriver.server();
		AppDriver.member("13700070018", PW);
		server.bindDevice("13700070018", "80200000070008");
		String phone = "13700070008";
		loggedIn(phone);
		Activity bind = Readers.choose("LePay 02");
		CardReaderStandIn.setSerial("80200000070008");
		CardReaderStandIn.plugAudio(bind);
		// The audio read succeeds and 绑定设备 opens; the refusal only comes back from the server once
		// btnSubmit is sent.
		Activity activate = AppDriver.nextWhen(5000);
		assertTrue(activate instanceof ActivateDeviceActivity);
		AppDriver.click(activate, R.id.btnSubmit);
		String shown = AppDriver.waitForDialog("绑定失败", 8000);
		assertTrue(shown, shown.contains("该设备已被其他用户绑定"));
		AppDriver.dialogButton("重新选择设备");
		// After the refusal the app must return to the choice screen, add nothing on the server
		// and hold -1 as the reader kind.
		assertTrue(AppDriver.next() instanceof DevChiceActivity);
		assertTrue(server.devices(phone).isEmpty());
		assertEquals(-1, StaticPath.DEV_TYPE);
	}

	private static StandInServer loggedIn(String phone) {
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, PW);
		AppDriver.loginAs(phone, PW);
		return server;
	}

	/** 绑定设备 confirmed: home shows the reader on the account tab, the app keeps its kind, the server holds it. */
	private static void assertBoundAndShown(StandInServer server, String phone, String ksn, int devType) {
		// Readers.activate has to come first: it waits for 绑定设备, confirms it and returns the home
		// screen whose account tab is read next.
		Activity home = Readers.activate(ksn);
		assertEquals(ksn, Readers.accountSerial(home));
		assertEquals(devType, StaticPath.DEV_TYPE);
		List<StandInServer.DeviceView> devices = server.devices(phone);
		assertEquals(1, devices.size());
		assertEquals(ksn, devices.get(0).termId);
		// Each reader kind is expected to be stored by the server with type IPOS, and with the
		// bound serial as termId.
		assertEquals("IPOS", devices.get(0).type);
	}

}
