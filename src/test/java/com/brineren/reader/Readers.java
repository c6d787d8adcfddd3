package com.brineren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.DevChiceActivity;
import com.brineren.activity.Home2Activity;
import com.brineren.api.HttpOrderBy;
import com.brineren.utils.StaticPath;

import java.lang.reflect.Field;

/** What the reader tests do as a user: pick a reader kind, tap a found device, confirm the binding. */
final class Readers {
	private Readers() {
	}

	/**
	 * Each test is a new start of the program; Robolectric keeps static fields between tests, so
	 * the request builder's context (taken once per process from the first application) is pointed
	 * at this test's application and the chosen reader type starts unset.
	 */
	static void newProcess() {
		try {
			Field f = HttpOrderBy.class.getDeclaredField("context");
			f.setAccessible(true);
			f.set(null, AppDriver.app());
			StaticPath.DEV_TYPE = -1;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** On the 设备选择 screen the app opened after login: taps the reader kind and 确定; returns the bind screen. */
	static Activity choose(String label) {
		Activity chice = AppDriver.nextWhen(5000);
		assertTrue(chice.getClass().getSimpleName(), chice instanceof DevChiceActivity);
		return chooseOn(chice, label);
	}

	static Activity chooseOn(Activity chice, String label) {
		tapRow((ListView) chice.findViewById(R.id.lv_sdk), label);
		AppDriver.click(chice, R.id.btnConfirm);
		return AppDriver.next();
	}

	/** Taps the row of a list that shows the text. */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Waits until the bind screen lists the device, then taps it. */
	static void tapFound(Activity bind, String name) {
		ListView list = bind.findViewById(R.id.discoveredDeviceList);
		AppDriver.waitFor(() -> shows(list, name), 5000);
		AppDriver.tapText(list, bind.getString(R.string.xuliehao) + name);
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

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
