package com.brineren;

import com.brineren.application.MyApplication;
import com.brineren.utils.OkUtils;

import java.lang.reflect.Field;

/**
 * The program's application under test. Robolectric creates a new application for every test in
 * one JVM, where a phone starts a new process: this drops the HTTP client that the previous
 * "process" initialised (OkUtils allows one init per process), then runs MyApplication as it is.
 */
public class TestApplication extends MyApplication {
	@Override
	public void onCreate() {
		try {
			Field f = OkUtils.class.getDeclaredField("sIsInit");
			f.setAccessible(true);
			f.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		super.onCreate();
	}
}
