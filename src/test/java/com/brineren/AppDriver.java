package com.brineren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brineren.utils.StaticPath;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Starts the program as the host does: the package's launcher Intent. */
	public static Activity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(i);
	}

	/** Creates, starts and resumes the activity that an Intent names. */
	public static Activity start(Intent i) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen the app started, opened; fails if it started none. */
	public static Activity next() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no activity was started");
		}
		return start(i);
	}

	/** The next screen the app started, opened, after waiting for it. */
	public static Activity nextWhen(long millis) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, millis);
		return next();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work and HTTP calls included). */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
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
		}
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

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
