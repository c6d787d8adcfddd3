/*
 * Checks that launching from the package's launcher Intent opens RootActivity, which fills
 * UiCommon's user and screen width, then starts the login screen and finishes itself.
 */
package com.brineren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.RootActivity;
import com.brineren.utils.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheLoginScreen() {
		AppDriver.server();
		Activity root = AppDriver.launch();
		assertTrue(root instanceof RootActivity);
		assertNotNull(UiCommon.INSTANCE.getiUser());
		assertTrue(UiCommon.widthPixels > 0);

		// next waits up to 5 s, because the launch screen starts login only after that start-up
		// work.
		Activity login = AppDriver.next();
		assertTrue(login instanceof LoginUserActivity);
		assertTrue(root.isFinishing());
		assertNotNull(login.findViewById(R.id.username));
		assertNotNull(login.findViewById(R.id.password));
		assertNotNull(login.findViewById(R.id.btn_login));
		assertEquals("登录", AppDriver.text(login, R.id.title));
	}
}
