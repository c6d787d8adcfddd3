package com.brineren.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.utils.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.device.CardReaderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SvcExploreTest {

	static void grid(Activity home, int pos) {
		AdapterView<?> g = home.findViewById(R.id.gridview);
		g.performItemClick(null, pos, pos);
		AppDriver.idle();
	}

	static void row(Activity a, int listId, String text) {
		android.widget.ListView l = a.findViewById(listId);
		for (int k = 0; k < l.getChildCount(); k++) {
			View c = l.getChildAt(k);
			java.util.List<TextView> ts = new java.util.ArrayList<>();
			texts(c, ts);
			for (TextView t : ts) if (t.getText().toString().trim().equals(text)) {
				int pos = l.getFirstVisiblePosition() + k;
				l.performItemClick(c, pos, l.getItemIdAtPosition(pos));
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void texts(View v, java.util.List<TextView> out) {
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), out);
	}

	static Activity step(String what) {
		long t0 = System.currentTimeMillis();
		Activity a;
		try {
			a = AppDriver.nextWhen(15000);
		} catch (AssertionError e) {
			System.out.println("XX timeout at " + what + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + AppDriver.dialogText());
			throw e;
		}
		System.out.println("XX " + what + " -> " + a.getClass().getName() + " " + (System.currentTimeMillis() - t0) + "ms");
		dump(a);
		return a;
	}


	static Activity readyHome(String phone) {
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, "abc12345");
		Activity home = AppDriver.loginAs(phone, "abc12345");
		Intent i0;
		while ((i0 = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) System.out.println("XX drained: " + i0);
		grid(home, 4);
		Activity dev = step("grid4");
		row(dev, R.id.lv_sdk, "LePay 01");
		AppDriver.click(dev, R.id.btnConfirm);
		Activity act = step("devchoice");
		CardReaderStandIn.setSerial("904000" + phone.substring(3));
		CardReaderStandIn.plugAudio(act);
		AppDriver.idle();
		Activity ph = step("activation");
		AppDriver.click(ph, R.id.btnSubmit);
		Activity ok = step("activationphone");
		while ((i0 = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) System.out.println("XX drained: " + i0);
		return home;
	}

	static void module(Activity home, int id) {
		View v = home.findViewById(id);
		v.performClick();
		AppDriver.idle();
	}

	@Test
	public void air() throws Exception {
		Activity home = readyHome("13900139102");
		grid(home, 11);
		Activity a = step("air");
		AppDriver.waitFor(() -> AppDriver.text(a, R.id.btnSubmit) != null && a.findViewById(R.id.btnSubmit).isClickable(), 10000);
		dump(a);
		AppDriver.click(a, R.id.rel_go);
		Activity c = step("rel_go");
		AppDriver.type(c, R.id.search_edit, "北京");
		dump(c);
	}

	@Test
	public void train() throws Exception {
		Activity home = readyHome("13900139103");
		grid(home, 10);
		Activity a = step("train");
		AppDriver.waitFor(() -> a.findViewById(R.id.btnSubmit).isClickable(), 10000);
		dump(a);
		AppDriver.click(a, R.id.btnSubmit);
		Activity l = step("train submit");
		AppDriver.waitFor(() -> false, 3000);
	}

	@Test
	public void balance() throws Exception {
		StandInServer server = AppDriver.server();
		Activity home = readyHome("13900139104");
		server.addBankRecord("6222020000000000029", "张三", null, "13900139104", "321.45");
		module(home, 9);
		Activity b = step("balance");
		AppDriver.click(b, R.id.tvGet);
		Activity sw = step("tvGet");
		CardReaderStandIn.insertCard("6222020000000000029", null, null, false, null);
		AppDriver.waitFor(() -> sw.isFinishing(), 10000);
		dump(b);
	}

	@Test
	public void transfer() throws Exception {
		Activity home = readyHome("13900139105");
		grid(home, 6);
		Activity z = step("zzhk");
	}

	@Test
	public void repay() throws Exception {
		Activity home = readyHome("13900139106");
		grid(home, 5);
		Activity z = step("repay");
	}

	@Test
	public void bills() throws Exception {
		Activity home = readyHome("13900139107");
		grid(home, 19);
		Activity l = step("living");
		AppDriver.click(l, R.id.lin_dian);
		Activity d = step("dianfei");
		AppDriver.click(d, R.id.btnProvince);
		Activity e = step("province");
		AppDriver.waitFor(() -> false, 2000);
		dump(e);
	}

	@Test
	public void explore() throws Exception {
		String phone = "13900139101";
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, "abc12345");
		Activity home = AppDriver.loginAs(phone, "abc12345");
		Intent i0;
		while ((i0 = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) System.out.println("XX drained: " + i0);
		System.out.println("XX user term=" + UiCommon.INSTANCE.getiUser().getTerm_id());
		grid(home, 4);
		Activity dev = step("grid4");
		row(dev, R.id.lv_sdk, "LePay 01");
		AppDriver.click(dev, R.id.btnConfirm);
		Activity act = step("devchoice");
		CardReaderStandIn.plugAudio(act);
		AppDriver.idle();
		Activity ph = step("activation");
		AppDriver.click(ph, R.id.btnSubmit);
		Activity ok = step("activationphone");
		System.out.println("XX user term=" + UiCommon.INSTANCE.getiUser().getTerm_id() + " pos=" + UiCommon.INSTANCE.getiUser().getPos_id());
		Intent i;
		while ((i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) System.out.println("XX started: " + i);
		grid(home, 4);
		Activity cc = step("grid4 again");
		AppDriver.type(cc, R.id.ed_telnumber, "13800138000");
		AppDriver.waitFor(() -> AppDriver.text(cc, R.id.tvGet).length() > 0, 10000);
		dump(cc);
		AppDriver.click(cc, R.id.cbSaveUser);
		AppDriver.click(cc, R.id.btnSubmit);
		Activity order = step("chargecall submit");
		AppDriver.click(order, R.id.tv_shuakapay);
		Activity sw = step("order");
		CardReaderStandIn.insertCard("6222020000000000011", null, null, false, null);
		Activity pay = step("swiper");
		AppDriver.type(pay, R.id.edPassword, "123456");
		AppDriver.click(pay, R.id.btnSubmit);
		Activity sign = step("shuakapay");
		View v = sign.findViewById(R.id.myView);
		for (int s = 0; s < 4; s++) {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10 + s * 40, 0));
			for (int k = 1; k <= 10; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 10 + k * 50, 10 + s * 40, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 510, 10 + s * 40, 0));
		}
		AppDriver.idle();
		AppDriver.click(sign, R.id.tv_ok);
		System.out.println("XX dialog " + AppDriver.dialogText());
		AppDriver.dialogButton("确认");
		Activity list = step("sign");
		AppDriver.click(list, R.id.btnGo);
		AppDriver.waitForDialog("交易完成", 15000);
		AppDriver.dialogButton("查看交易结果");
		Activity done = step("list");
		System.out.println("XX orders " + server.orders(phone).get(0).status + " " + server.orders(phone).get(0).detail);
	}

	static void dump(Activity a) {
		StringBuilder out = new StringBuilder("XX == " + a.getClass().getSimpleName() + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + AppDriver.dialogText().replace('\n', '|') + "\n");
		collect(a.getWindow().getDecorView(), out, "");
		System.out.println(out);
	}

	private static void collect(View v, StringBuilder out, String ind) {
		String id = "";
		try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
		if (v.getVisibility() != View.VISIBLE) return;
		out.append(ind).append(v.getClass().getSimpleName()).append(' ').append(id);
		if (v instanceof TextView) out.append(" '").append(((TextView) v).getText()).append("'");
		out.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) collect(g.getChildAt(k), out, ind + "  ");
		}
	}
}
