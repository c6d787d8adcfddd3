package com.brineren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brineren.activity.Home2Activity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.utils.StaticPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;
import standin.device.CardReaderStandIn;

/** Drives the app as its host and a user would: starts screens from Intents the app sends, waits for its work. */
public final class AppDriver {
	private static StandInServer server;

	private AppDriver() {
	}

	/** The stand-in backend, reached by the app through the HTTP proxy setting. */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = StandInServer.start();
			server.setAppCredentials(StaticPath.app_key, StaticPath.app_secret);
			server.followAppClock();
		}
		CardReaderStandIn.reset();
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the program as the host does: the package's launcher Intent. Returns when the launch
	 * screen has done its start-up work (it checks for a newer version first): it has moved on, or
	 * it shows a new dialog (the update offer).
	 */
	public static Activity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		int dialogs = ShadowDialog.getShownDialogs().size();
		Activity root = start(i);
		waitFor(() -> root.isFinishing() || ShadowDialog.getShownDialogs().size() > dialogs, 10000);
		return root;
	}

	/** Creates, starts and resumes the activity that an Intent names. */
	public static Activity start(Intent i) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			idle();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i);
			withClockRunning(c::setup);
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs a host step that runs the main looper itself (opening a screen, running a service): meanwhile the app's
	 * clock moves on (8 ms a ms), so work that re-posts itself until the clock moves (the
	 * pull-to-refresh scroller) comes to its end there too.
	 */
	public static void withClockRunning(Runnable step) {
		AtomicBoolean done = new AtomicBoolean();
		Thread clock = new Thread(() -> {
			while (!done.get()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "app-clock");
		clock.setDaemon(true);
		clock.start();
		try {
			step.run();
		} finally {
			done.set(true);
			try {
				clock.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The next screen the app started, opened; fails if it started none within 5 s (a screen may
	 * start the next one after background work, as the launcher does after its update check).
	 */
	public static Activity next() {
		return nextWhen(5000);
	}

	/** The next screen the app started, opened, after waiting for it. */
	public static Activity nextWhen(long millis) {
		try {
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, millis);
		} catch (AssertionError e) {
			throw new AssertionError("no activity was started");
		}
		return start(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * Waits until the app starts a screen of that class and opens it; screens of other classes
	 * started meanwhile are passed over (not opened).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextOf(Class<T> cls, long millis) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, millis);
		return (T) start(found[0]);
	}

	/** Names (simple) of the screens the app has started and nobody opened yet; the queue is emptied. */
	public static List<String> drainStarted() {
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			String c = i.getComponent() != null ? i.getComponent().getClassName() : String.valueOf(i.getAction());
			names.add(c.substring(c.lastIndexOf('.') + 1));
		}
		return names;
	}

	/**
	 * Runs what the main thread has due. Time passes as on a device (a frame every 50 tasks), so
	 * work that re-posts itself until a clock moves on (scrollers, animations) comes to its end;
	 * one that never ends is left running for the next wait.
	 */
	public static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int ran = 1; !main.isIdle(); ran++) {
			if (ran > 20000) {
				return;
			}
			main.runOneTask();
			if (ran % 50 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds (background work and HTTP calls included).
	 * The app's clock moves on as the wait goes, so work it posted with a delay runs too.
	 */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		idle();
		while (true) {
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			idle();
		}
	}

	/**
	 * Lets that much app time pass at once, without waiting: the main looper's tasks run in their time
	 * order, the clock moving on with them (delayed posts, the pull-to-refresh scroller).
	 */
	public static void passAppTime(long millis) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		for (int i = 0; i < 20000; i++) {
			Duration next = main.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > end) {
				break;
			}
			main.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
		if (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
	}

	/** Lets the app run for that long (its clock too), e.g. to see that nothing more happens. */
	public static void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			throw new AssertionError("nothing handled the click on " + a.getResources().getResourceEntryName(id));
		}
		idle();
	}

	/**
	 * From the program's start (launcher → login screen) types the member id and password, taps 登录
	 * and returns the home screen it opens.
	 */
	public static Activity loginAs(String phone, String password) {
		server();
		launch();
		Activity login = next();
		if (!(login instanceof LoginUserActivity)) {
			throw new AssertionError("the launcher opened " + login.getClass().getSimpleName() + ", not the login screen");
		}
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.btn_login);
		Activity home = nextWhen(10000);
		if (!(home instanceof Home2Activity)) {
			throw new AssertionError("login opened " + home.getClass().getSimpleName() + ", not the home screen");
		}
		// the home screen refreshes the user 100 ms after it opens and stores it anew: let that land first
		pass(200);
		AtomicBoolean queued = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> queued.set(true));
		waitFor(queued::get, 10000);
		idle();
		return home;
	}

	private static long nextPhone = 13700000000L;

	/**
	 * A mobile number the stand-in holds no member for. The stand-in lives as long as the test JVM,
	 * so each test takes its own numbers.
	 */
	public static synchronized String freshPhone() {
		String p;
		do {
			p = String.valueOf(nextPhone++);
		} while (server().member(p) != null);
		return p;
	}

	/** A member the stand-in holds, active and real-name verified (name and ID number set); returns its id. */
	public static long member(String phone, String password) {
		return server().createMember(phone, password, null, "张三", idNumberFor(phone));
	}

	/** A new member whose (virtual) terminal another new member bound as referrer; returns its phone. */
	public static String memberWithTerminal(String password) {
		String phone = freshPhone();
		member(phone, password);
		virtualTerminalFor(phone);
		return phone;
	}

	/** A new member with a terminal logs in: the home screen (the screens it opened on its own dropped). */
	public static Activity homeOfNewMember(String password) {
		Activity home = loginAs(memberWithTerminal(password), password);
		drainStarted();
		return home;
	}

	/** The member gets a virtual terminal from a new member's referral code; returns the terminal's id. */
	public static String virtualTerminalFor(String phone) {
		String referrer = freshPhone();
		server().createMember(referrer, "ref12345");
		return server().bindVirtualDevice(phone, referrer);
	}

	/** A card number of that BIN with its Luhn check digit appended to body. */
	public static String cardNumber(String bin, String body) {
		String s = bin + body;
		int sum = 0;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(s.length() - 1 - i) - '0';
			if (i % 2 == 0) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return s + (10 - sum % 10) % 10;
	}

	/** A well-formed ID number (check digit included), different for each phone's last five digits. */
	public static String idNumberFor(String phone) {
		String d = "00000" + phone.replaceAll("\\D", "");
		int n = Integer.parseInt(d.substring(d.length() - 5));
		String id17 = "110101" + (1900 + n / 1000) + "0307" + String.format("%03d", n % 1000);
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id17.charAt(i) - '0') * w[i];
		}
		return id17 + "10X98765432".charAt(sum % 11);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the home screen's tab with that title (首页, 账户信息, 卡管理, 交易记录). */
	public static void tab(Activity home, String title) {
		ViewGroup tabs = home.findViewById(R.id.indicator);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View t = tabs.getChildAt(i);
			if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				t.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Taps the view showing that text (or the nearest clickable view holding it) within the screen. */
	public static void tapText(Activity a, String text) {
		tapText(a.getWindow().getDecorView(), text);
	}

	/** Taps the view showing that text (or the nearest clickable view holding it) within root. */
	public static void tapText(View root, String text) {
		for (TextView t : texts(root)) {
			if (t.isShown() && text.equals(t.getText().toString().trim())) {
				View v = t;
				while (!v.isClickable() && v.getParent() instanceof View) {
					if (v.getParent() instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) v.getParent();
						int pos = list.getPositionForView(v);
						if (!list.performItemClick(v, pos, list.getItemIdAtPosition(pos))) {
							throw new AssertionError("nothing handled the tap on " + text);
						}
						idle();
						return;
					}
					v = (View) v.getParent();
				}
				if (!v.performClick()) {
					throw new AssertionError("nothing handled the tap on " + text);
				}
				idle();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Waits until no request of the screens is running: no progress dialog (ProgressDialog, SweetAlert's) shows. */
	public static void loaded() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && (d instanceof ProgressDialog
				|| d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.PROGRESS_TYPE)), 10000);
	}

	/** The newest toast shows that text. */
	public static void assertToast(String part) {
		String t = ShadowToast.getTextOfLatestToast();
		if (t == null || !t.contains(part)) {
			throw new AssertionError("toast: " + t + ", not \"" + part + "\"");
		}
	}

	/** The newest toast's text, trimmed ("" when none showed). */
	public static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t.trim();
	}

	/** Waits until the newest toast shows that text (the answer of a request). */
	public static void waitForToast(String part, long millis) {
		try {
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part), millis);
		} catch (AssertionError e) {
			assertToast(part);
		}
	}

	/** The dialog on top (the one shown last, if still showing; else the newest one still showing), or null. */
	public static Dialog dialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest.isShowing()) {
			return latest;
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The texts of the dialog on top, joined by newlines ("" when none shows). */
	public static String dialogText() {
		Dialog d = dialog();
		if (d == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (TextView t : texts(d.getWindow().getDecorView())) {
			if (t.isShown() && t.getText().length() > 0) {
				b.append(t.getText()).append('\n');
			}
		}
		return b.toString();
	}

	/** Waits until a dialog shows a text containing part; returns the dialog's texts. */
	public static String waitForDialog(String part, long millis) {
		try {
			waitFor(() -> dialogText().contains(part), millis);
		} catch (AssertionError e) {
			throw new AssertionError("no dialog shows \"" + part + "\"; on top: \"" + dialogText() + "\"");
		}
		return dialogText();
	}

	/** Taps the button of the dialog on top that shows that text. */
	public static void dialogButton(String text) {
		Dialog d = dialog();
		if (d == null) {
			throw new AssertionError("no dialog shows");
		}
		tapText(d.getWindow().getDecorView(), text);
	}

	/**
	 * The screen that caller started for a result, opened as the host does (hand its result back with
	 * returnResult).
	 */
	public static Activity openForResult(Activity caller) {
		ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		if (req == null) {
			throw new AssertionError("nothing started for a result");
		}
		Intent i = shadowOf(app()).getNextStartedActivity();
		if (!req.intent.equals(i)) {
			throw new AssertionError("the app started " + i + " after " + req.intent);
		}
		return start(i);
	}

	/** Hands what a finished screen set as its result back to the screen that started it (the host's part). */
	public static void returnResult(Activity caller, Activity callee) {
		if (!callee.isFinishing()) {
			throw new AssertionError(callee.getClass().getSimpleName() + " is still open");
		}
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/**
	 * The screen shows again after the screens above it closed, as the host brings it back (pause,
	 * resume: its fragments resume too).
	 */
	public static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		idle();
	}

	/** The rows the screen's list (myList) shows, each its texts joined, once it shows at least min of them. */
	public static List<String> listRows(Activity screen, int min) {
		ListView lv = screen.findViewById(R.id.myList);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() >= min, 10000);
		idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			StringBuilder b = new StringBuilder();
			for (TextView t : texts(lv.getAdapter().getView(i, null, lv))) {
				b.append(t.getText()).append(' ');
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** Taps the tile of that reader kind (StaticPath.*_TYPE) in the screen's reader strip. */
	public static void tapReaderTile(Activity a, int devType) {
		AdapterView<?> tiles = a.findViewById(R.id.horizon_listview);
		waitFor(() -> tiles.getChildCount() > devType - tiles.getFirstVisiblePosition(), 2000);
		tiles.performItemClick(tiles.getChildAt(devType - tiles.getFirstVisiblePosition()), devType, devType);
		idle();
	}

	/** Whether a view within root shows exactly that text (trimmed). */
	public static boolean shows(View root, String text) {
		for (TextView t : texts(root)) {
			if (text.equals(t.getText().toString().trim())) {
				return true;
			}
		}
		return false;
	}

	/** The text views within root, in layout order. */
	public static List<TextView> texts(View root) {
		List<TextView> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/** The first view of that type within root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
