package com.brineren.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ActivateActivity;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.ActivationActivity;
import com.brineren.activity.ActivationOKActivity;
import com.brineren.activity.ActivationPhoneActivity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.DevChiceActivity;
import com.brineren.activity.DevChoiceActivity;
import com.brineren.activity.Home2Activity;
import com.brineren.activity.ShuaKaPayActivity;
import com.brineren.activity.SignatureActivity;
import com.brineren.activity.SignatureListActivity;
import com.brineren.activity.SuccessPayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;


import standin.device.CardReaderStandIn;

/**
 * What a member does around the service screens, for the service tests of this package: log in
 * and bind a reader (through the 首页 grid's 选择设备, or the prompt after login), open 首页
 * functions, go back to a screen with its result, pay on the older reader screen (CSwiper →
 * ShuaKaPay → signature) or on the current one (ActivateActivity → signature).
 */
final class ServiceSteps {
	static final String PASSWORD = "abc12345";

	private ServiceSteps() {
	}

	/**
	 * A verified member logs in and binds an audio card reader (serial derived from the phone) the
	 * way the 首页 grid leads a member without one: 选择设备 "LePay 01" → 设备绑定 → 绑定. Returns
	 * the home screen.
	 */
	static Activity homeWithReader(String phone) {
		AppDriver.member(phone, PASSWORD);
		Activity home = AppDriver.loginAs(phone, PASSWORD);
		AppDriver.drainStarted();
		grid(home, 4);
		Activity choice = expect(DevChoiceActivity.class);
		row(choice, R.id.lv_sdk, "LePay 01");
		AppDriver.click(choice, R.id.btnConfirm);
		Activity activation = expect(ActivationActivity.class);
		CardReaderStandIn.setSerial(readerOf(phone));
		CardReaderStandIn.plugAudio(activation);
		AppDriver.idle();
		Activity bind = expect(ActivationPhoneActivity.class);
		AppDriver.click(bind, R.id.btnSubmit);
		expect(ActivationOKActivity.class);
		AppDriver.drainStarted();
		return home;
	}

	/**
	 * Tickets are sold between 9:00 and 20:30 (the phone's local time). When it is outside those
	 * hours here, the phone is set to a time zone where it is midday now. Returns the zone to put
	 * back afterwards.
	 */
	static TimeZone sellingHours() {
		TimeZone saved = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(saved);
		c.setTimeInMillis(now);
		int h = c.get(Calendar.HOUR_OF_DAY);
		if (h < 10 || h >= 19) {
			int utcMinute = (int) (now / 60000 % (24 * 60));
			int offset = ((12 * 60 - utcMinute) % (24 * 60) + 24 * 60) % (24 * 60);
			if (offset > 14 * 60) {
				offset -= 24 * 60;
			}
			TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "midday"));
		}
		return saved;
	}

	/**
	 * A verified member logs in and binds an audio card reader the way the current screens ask
	 * right after login: 设备选择 "LePay 01" → the reader plugged in → 绑定设备 → 绑定 → 知道了.
	 * Returns the home screen.
	 */
	static Activity homeWithCurrentReader(String phone) {
		AppDriver.member(phone, PASSWORD);
		AppDriver.loginAs(phone, PASSWORD);
		DevChiceActivity choice = expect(DevChiceActivity.class);
		row(choice, R.id.lv_sdk, "LePay 01");
		AppDriver.click(choice, R.id.btnConfirm);
		Activity bind = AppDriver.next();
		CardReaderStandIn.setSerial(readerOf(phone));
		CardReaderStandIn.plugAudio(bind);
		ActivateDeviceActivity activate = expect(ActivateDeviceActivity.class);
		AppDriver.click(activate, R.id.btnSubmit);
		AppDriver.waitForDialog("设备绑定成功", 8000);
		AppDriver.dialogButton("知道了");
		Activity home = expect(Home2Activity.class);
		AppDriver.drainStarted();
		return home;
	}

	/** The serial (KSN) of the reader a member of that phone binds. */
	static String readerOf(String phone) {
		return "904000" + phone.substring(3);
	}

	/** Taps a cell of the 首页 function grid. */
	static void grid(Activity home, int position) {
		AdapterView<?> g = home.findViewById(R.id.gridview);
		g.performItemClick(null, position, position);
		AppDriver.idle();
	}

	/** Taps a column module of the 首页 (by module id, e.g. 9 = 余额查询). */
	static void module(Activity home, int id) {
		View v = home.findViewById(id);
		assertTrue("no module " + id, v != null && v.performClick());
		AppDriver.idle();
	}

	/** The next screen the app opened, which must be of that class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T expect(Class<T> cls) {
		Activity a;
		try {
			a = AppDriver.nextWhen(15000);
		} catch (AssertionError e) {
			throw new AssertionError("no " + cls.getSimpleName() + " opened; toast: " + AppDriver.toast()
					+ "; dialog: " + AppDriver.dialogText(), e);
		}
		if (!cls.isInstance(a)) {
			throw new AssertionError("opened " + a.getClass().getSimpleName() + ", not " + cls.getSimpleName());
		}
		return (T) a;
	}

	/** The screen that child returns to: its result is delivered to caller, which resumes. */
	static void back(Activity child, Activity caller) {
		AppDriver.waitFor(child::isFinishing, 10000);
		AppDriver.returnResult(caller, child);
		AppDriver.resume(caller);
	}

	/** Lets the screens draw (layout passes run on the next frames). */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Ticks a check box (some screens only read it when submitting). */
	static void tick(Activity a, int id) {
		CheckBox box = a.findViewById(id);
		box.performClick();
		AppDriver.idle();
		assertTrue(box.isChecked());
	}

	/** Taps the form's agreement link: the agreement page opens with that title; back to the form. */
	static void agreement(Activity form, Class<? extends Activity> page, String title) {
		AppDriver.click(form, R.id.tv_agree);
		Activity shown = expect(page);
		assertTrue(title, AppDriver.shows(shown.getWindow().getDecorView(), title));
		shown.finish();
		AppDriver.resume(form);
	}

	/** Waits until a list shows a row with that text, then taps it. */
	static void waitRow(Activity a, int listId, String text) {
		AppDriver.waitFor(() -> {
			for (String r : rows(a, listId)) {
				if ((" " + r + " ").contains(" " + text + " ")) {
					return true;
				}
			}
			return false;
		}, 10000);
		row(a, listId, text);
	}

	/** Taps the row of a list that shows that text. */
	static void row(Activity a, int listId, String text) {
		ListView l = a.findViewById(listId);
		for (int k = 0; k < l.getChildCount(); k++) {
			View c = l.getChildAt(k);
			for (TextView t : AppDriver.texts(c)) {
				if (t.getText().toString().trim().equals(text)) {
					int pos = l.getFirstVisiblePosition() + k;
					l.performItemClick(c, pos, l.getItemIdAtPosition(pos));
					AppDriver.idle();
					return;
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of a list's rows, one string per row. */
	static List<String> rows(Activity a, int listId) {
		ListView l = a.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int k = 0; k < l.getChildCount(); k++) {
			StringBuilder b = new StringBuilder();
			for (TextView t : AppDriver.texts(l.getChildAt(k))) {
				if (t.isShown()) {
					b.append(t.getText()).append(' ');
				}
			}
			out.add(b.toString().trim());
		}
		return out;
	}

	/**
	 * On the reader screen (CSwiperActivity, card payment) the member swipes the card, keys in the
	 * PIN, signs and confirms the slip. Returns the result screen.
	 */
	static SuccessPayActivity payWithReader(CSwiperActivity swiper, String pan) {
		CardReaderStandIn.insertCard(pan, null, null, false, null);
		ShuaKaPayActivity pin = expect(ShuaKaPayActivity.class);
		AppDriver.type(pin, R.id.edPassword, "123456");
		AppDriver.click(pin, R.id.btnSubmit);
		return signAndConfirm(expect(SignatureActivity.class));
	}

	/**
	 * On the current payment screen (ActivateActivity) with the audio reader: the member inserts
	 * the card, keys the PIN into the screen's pad, signs and confirms the slip. Returns the
	 * result screen.
	 */
	static SuccessPayActivity payOnCurrentReader(ActivateActivity reader, String pan) {
		CardReaderStandIn.insertCard(pan, null, null, false, "06123456FFFFFFFF");
		AppDriver.waitFor(() -> reader.findViewById(R.id.passwordView).getVisibility() == View.VISIBLE, 10000);
		EditText field = reader.findViewById(R.id.Empy_EditText);
		for (char c : "123456".toCharArray()) {
			field.append(String.valueOf(c));
		}
		AppDriver.click(reader, R.id.btn_submite);
		return signAndConfirm(expect(SignatureActivity.class));
	}

	/** Signs on the signature pad, confirms, and confirms the slip; returns the result screen. */
	static SuccessPayActivity signAndConfirm(SignatureActivity sign) {
		View pad = sign.findViewById(R.id.myView);
		for (int s = 0; s < 4; s++) {
			long t = SystemClock.uptimeMillis();
			int y = 20 + s * 40;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			for (int k = 1; k <= 10; k++) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 10 + k * 50, y, 0));
			}
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 510, y, 0));
		}
		AppDriver.idle();
		AppDriver.click(sign, R.id.tv_ok);
		AppDriver.dialogButton("确认");
		SignatureListActivity slip = expect(SignatureListActivity.class);
		AppDriver.click(slip, R.id.btnGo);
		AppDriver.waitForDialog("查看交易结果", 15000);
		AppDriver.dialogButton("查看交易结果");
		return expect(SuccessPayActivity.class);
	}
}
