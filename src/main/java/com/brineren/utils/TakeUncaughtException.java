package com.brineren.utils;

import android.content.Context;
import android.os.Build;

import com.brineren.application.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash handler: logs an uncaught exception and writes it to files/crash/ in the app's storage,
 * then hands it to the handler that was there before (which ends the app).
 */
public class TakeUncaughtException implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefault;

	private TakeUncaughtException(Thread.UncaughtExceptionHandler previous) {
		this.mDefault = previous;
	}

	public static void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof TakeUncaughtException) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new TakeUncaughtException(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			pw.println("thread: " + thread.getName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.flush();
			String report = sw.toString();
			LogUtils.e(report);
			Context ctx = MyApplication.getAppContext();
			if (ctx != null) {
				File dir = new File(ctx.getFilesDir(), "crash");
				if (dir.exists() || dir.mkdirs()) {
					File f = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
					FileWriter w = new FileWriter(f);
					w.write(report);
					w.close();
				}
			}
		} catch (Throwable ignored) {
			// writing the report must not hide the crash itself
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
