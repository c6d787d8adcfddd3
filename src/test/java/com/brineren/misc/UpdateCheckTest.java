/*
 * Sets the release the server advertises and checks the update offer shown by the launch screen. A
 * newer release shows a dialog that holds back the next screen until dismissed. A release no newer
 * than this build is not offered. 立即更新 downloads the package and starts the installer with it. A
 * failed forced download shows the offer again. backToThisVersion() resets the advertised release
 * after each test.
 */
package com.brineren.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brineren.AppDriver;
import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.RootActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The update check the launch screen runs (yumei.terminal.client.update.check). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/** This build's version as the update check names it (version code 100). */
	private static final String THIS_VERSION = "1.0.0";
	/**
	 * Package address advertised by the newer releases; only the download test publishes bytes for
	 * it.
	 */
	private static final String APK_URL = "http://download.example/app/pos-1.1.0.apk";

	@After
	public void backToThisVersion() {
		// the stand-in outlives the test: later starts must not be offered this test's release
		AppDriver.server().setAppVersion(THIS_VERSION, "http://download.example/app/pos.apk", "", false);
	}

	@Test
	public void newerVersionIsOfferedAndTheStartGoesOnLater() {
		AppDriver.server().setAppVersion("1.0.1", APK_URL, "修复了若干问题", false);
		Activity root = AppDriver.launch();
		assertTrue(root instanceof RootActivity);
		String shown = AppDriver.dialogText();
		assertTrue(shown, shown.contains("更新"));
		assertTrue(shown, shown.contains("修复了若干问题"));
		assertTrue(shown, shown.contains("立即更新"));
		assertFalse("nothing opens while the offer shows", root.isFinishing());
		assertTrue(AppDriver.drainStarted().isEmpty());

		AppDriver.dialogButton("以后再说");
		// Choosing later lets the launch go on: the launch screen finishes and the login screen
		// follows.
		AppDriver.waitFor(root::isFinishing, 3000);
		AppDriver.nextOf(LoginUserActivity.class, 5000);
	}

	@Test
	public void equalOrOlderVersionIsNotOffered() {
		AppDriver.server().setAppVersion(THIS_VERSION, APK_URL, "同一版本", false);
		Activity root = AppDriver.launch();
		// An equal or older release finishes the launch screen at once, with no dialog.
		assertTrue(root.isFinishing());
		assertEquals("", AppDriver.dialogText());
		AppDriver.nextOf(LoginUserActivity.class, 5000);

		AppDriver.server().setAppVersion("0.9.9", APK_URL, "旧版本", false);
		root = AppDriver.launch();
		assertTrue(root.isFinishing());
		assertEquals("", AppDriver.dialogText());
		AppDriver.nextOf(LoginUserActivity.class, 5000);
	}

	@Test
	public void updateNowDownloadsThePackageAndOpensTheInstaller() throws Exception {
		StandInServer server = AppDriver.server();
		byte[] apk = new byte[50 * 1024];
		for (int i = 0; i < apk.length; i++) {
			// i * 31 cast to a byte gives a varying pattern (i = 9 gives 279, stored as 23), so a
			// short, padded or reordered download fails the byte comparison.
			apk[i] = (byte) (i * 31);
		}
		server.publishApp("1.1.0", APK_URL, "新增扫码收款", false, apk);
		Activity root = AppDriver.launch();
		AppDriver.dialogButton("立即更新");

		Intent install = waitForInstaller();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer Intent's data is a file path, and that file must hold exactly the
		// published bytes.
		File file = new File(install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		AppDriver.waitFor(root::isFinishing, 3000);
	}

	@Test
	public void forcedUpdateThatCannotDownloadIsOfferedAgain() {
		// a forced release whose package the file host does not have
		AppDriver.server().setAppVersion("2.0.0", "http://download.example/app/missing.apk", "必须更新", true);
		Activity root = AppDriver.launch();
		String shown = AppDriver.dialogText();
		assertTrue(shown, shown.contains("必须更新"));
		assertTrue(shown, shown.contains("退出"));
		assertFalse(shown, shown.contains("以后再说"));
		// A forced release's offer has no later option and cannot be cancelled.
		assertFalse(shadowOf(AppDriver.dialog()).isCancelable());

		AppDriver.dialogButton("立即更新");
		AppDriver.waitForToast("新版本下载失败，请检查网络后重试", 10000);
		AppDriver.waitForDialog("必须更新", 3000);
		// After the failure the launch screen stays and nothing else is started, so the offer
		// cannot be passed.
		assertFalse(root.isFinishing());
		assertTrue(AppDriver.drainStarted().isEmpty());
	}

	/** The installer Intent the app starts once the package is downloaded (other screens passed over). */
	private static Intent waitForInstaller() {
		Intent[] found = new Intent[1];
		AppDriver.waitFor(() -> {
			// Started Intents are popped until one is ACTION_VIEW or the queue is empty. Testing
			// found[0] first stops popping once the installer is found, and the one-slot array
			// carries it out of the lambda.
			for (Intent i; found[0] == null && (i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}
}
