package com.brineren;

import com.brineren.application.MyApplication;
import com.brineren.utils.Constants;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.UiCommon;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The program's application under test. Robolectric creates a new application for every test in
 * one JVM, where a phone starts a new process: this resets the static state that a new process
 * starts without (OkUtils allows one init per process; HttpOrderBy keeps the first application's
 * context; the chosen reader type; UiCommon's open screens), then runs MyApplication as it is.
 */
public class TestApplication extends MyApplication {
	@Override
	public void onCreate() {
		StaticPath.DEV_TYPE = -1;
		Constants.sdk = -1;
		Collections.fill(UiCommon.INSTANCE.iAllActi, null);
		try {
			Field f = OkUtils.class.getDeclaredField("sIsInit");
			f.setAccessible(true);
			f.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		super.onCreate();
		try {
			// HttpOrderBy keeps the application context of its process in a static (read for the token)
			Field c = com.brineren.api.HttpOrderBy.class.getDeclaredField("context");
			c.setAccessible(true);
			c.set(null, this);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
