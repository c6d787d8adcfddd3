package com.brineren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.DevChiceActivity;
import com.brineren.activity.Home2Activity;

/** What the reader tests do as a user: pick a reader kind, tap a found device, confirm the binding. */
final class Readers {
	private Readers() {
	}

	/** On the 设备选择 screen the app opened after login: taps the reader kind and 确定; returns the bind screen. */
	static Activity choose(String label) {
		Activity chice = AppDriver.nextWhen(5000);
		assertTrue(chice.getClass().getSimpleName(), chice instanceof DevChiceActivity);
		AppDriver.tapText(chice.findViewById(R.id.lv_sdk), label);
		AppDriver.click(chice, R.id.btnConfirm);
		return AppDriver.next();
	}

	/** Waits until the bind screen lists the device, then taps it. */
	static void tapFound(Activity bind, String name) {
		ListView list = bind.findViewById(R.id.discoveredDeviceList);
		String row = bind.getString(R.string.xuliehao) + name;
		AppDriver.waitFor(() -> AppDriver.shows(list, row), 5000);
		AppDriver.tapText(list, row);
	}

	/** On 绑定设备 (opened by the bind screen): checks the serial, binds, confirms; returns the home screen. */
	static Activity activate(String posid) {
		Activity activate = AppDriver.nextWhen(5000);
		assertTrue(activate.getClass().getSimpleName(), activate instanceof ActivateDeviceActivity);
		assertEquals(posid, AppDriver.text(activate, R.id.tvPosid));
		AppDriver.click(activate, R.id.btnSubmit);
		AppDriver.waitForDialog("设备绑定成功", 8000);
		AppDriver.dialogButton("知道了");
		Activity home = AppDriver.nextWhen(5000);
		assertTrue(home.getClass().getSimpleName(), home instanceof Home2Activity);
		return home;
	}

	/** The serial the account tab shows once it has loaded. */
	static String accountSerial(Activity home) {
		AppDriver.tab(home, "账户信息");
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPhone).length() > 0, 8000);
		return AppDriver.text(home, R.id.tv_csnumber);
	}
}
