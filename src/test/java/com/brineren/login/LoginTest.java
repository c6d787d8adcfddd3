/*
 * Checks login, logout, auto-login and session expiry by driving the real screens through
 * AppDriver. Each test creates a member, then inspects the three places a session lives: the
 * server's session count, the user that DataHelperImpl saves, and the user held by
 * UiCommon.INSTANCE. The auto-login tests launch the app twice and call drainStarted between the
 * launches. That way the second launch's screens are the ones next and nextOf find.
 * homeWithTerminal gives the member a virtual terminal before login and drops the screens the home
 * opened itself.
 */
package com.brineren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.Home2Activity;
import com.brineren.activity.IAccountActivity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Logging in, staying logged in, logging out, and a session the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String PWD = "abc12345";
	/**
	 * A fresh number for each test instance, so session counts and saved users never carry over
	 * between tests.
	 */
	private final String phone = AppDriver.freshPhone();

	@Test
	public void memberLogsInAndReachesTheHome() {
		StandInServer server = AppDriver.server();
		long id = AppDriver.member(phone, PWD);
		Activity home = AppDriver.loginAs(phone, PWD);

		assertTrue(home instanceof Home2Activity);
		// One login opens exactly one session on the server.
		assertEquals(1, server.sessionCount(phone));
		// The user saved on the device carries the same member id and a non-empty token.
		User saved = new DataHelperImpl().getUser(home);
		assertEquals(id, saved.getMemberId());
		assertTrue(saved.getToken().length() > 0);
		// the older screens see the same user
		assertEquals(id, UiCommon.INSTANCE.getiUser().getMemberId());
		assertEquals(saved.getToken(), UiCommon.INSTANCE.getiUser().getToken());
		assertEquals("张三", AppDriver.text(home, R.id.tvName));
	}

	@Test
	public void wrongPasswordOrUnknownMemberIsRefusedWithTheServersMessage() {
		AppDriver.member(phone, PWD);
		// launch starts the app from scratch; next returns its first screen, the login screen.
		AppDriver.launch();
		Activity login = AppDriver.next();
		AppDriver.type(login, R.id.username, phone);
		AppDriver.type(login, R.id.password, "wrong123");
		AppDriver.click(login, R.id.btn_login);
		String shown = AppDriver.waitForDialog("登录失败", 10000);
		// The dialog must show the server's message text unchanged, including the remaining-tries
		// count.
		assertTrue(shown, shown.contains("密码错误,还可尝试4次"));
		AppDriver.dialogButton("知道了");

		// A number for which no member was created in this test, so the server answers that the
		// user does not exist.
		AppDriver.type(login, R.id.username, "13900000000");
		AppDriver.type(login, R.id.password, PWD);
		AppDriver.click(login, R.id.btn_login);
		shown = AppDriver.waitForDialog("用户不存在", 10000);
		assertTrue(shown, shown.contains("登录失败"));

		// Neither refusal may open a screen, save a user or open a session on the server.
		assertTrue(AppDriver.drainStarted().isEmpty());
		assertNull(new DataHelperImpl().getUser(login));
		assertEquals(0, AppDriver.server().sessionCount(phone));
	}

	@Test
	public void autoLoginLogsInAgainOnTheNextStart() {
		StandInServer server = AppDriver.server();
		long id = AppDriver.member(phone, PWD);
		AppDriver.launch();
		Activity login = AppDriver.next();
		AppDriver.type(login, R.id.username, phone);
		AppDriver.type(login, R.id.password, PWD);
		// Ticks the auto-login box before logging in; without it the next start asks for the
		// password.
		AppDriver.click(login, R.id.autoLogin);
		AppDriver.click(login, R.id.btn_login);
		AppDriver.nextOf(Home2Activity.class, 10000);
		// Kept so the second start can be shown to get a new token rather than reuse this one.
		String firstToken = UiCommon.INSTANCE.getiUser().getToken();
		AppDriver.drainStarted();

		// the next start: nothing typed
		AppDriver.launch();
		Activity again = AppDriver.next();
		// The second start still opens LoginUserActivity first, which then moves to the home
		// screen with no input.
		assertTrue(again instanceof LoginUserActivity);
		Activity home = AppDriver.nextOf(Home2Activity.class, 10000);
		assertEquals(id, UiCommon.INSTANCE.getiUser().getMemberId());
		// A new token and a second server session: the auto-login performs a full login with the
		// saved credentials.
		assertNotEquals(firstToken, UiCommon.INSTANCE.getiUser().getToken());
		assertEquals(2, server.sessionCount(phone));
		assertTrue(home instanceof Home2Activity);
	}

	@Test
	public void withoutAutoLoginTheNextStartAsksForThePassword() {
		long id = AppDriver.member(phone, PWD);
		AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();

		AppDriver.launch();
		Activity login = AppDriver.next();
		// The username field is prefilled with the member id, not the phone number, and the
		// password is left empty.
		assertEquals(String.valueOf(id), AppDriver.text(login, R.id.username));
		assertEquals("", AppDriver.text(login, R.id.password));
		// Half a second with no screen started shows no automatic login happened.
		AppDriver.pass(500);
		assertTrue(AppDriver.drainStarted().isEmpty());
	}

	@Test
	public void logOutFromMe() {
		StandInServer server = AppDriver.server();
		long id = AppDriver.member(phone, PWD);
		// The account screen is reached from the head picture, so the member needs the home screen
		// with a terminal.
		Activity home = homeWithTerminal();

		// 我: the head picture on 首页
		AppDriver.click(home, R.id.ivHead);
		Activity me = AppDriver.nextOf(IAccountActivity.class, 5000);
		assertEquals(String.valueOf(id), AppDriver.text(me, R.id.tvPhone));
		assertEquals("张三", AppDriver.text(me, R.id.tvName));
		AppDriver.tapText(me, "退出登录");
		AppDriver.waitForDialog("您确认要注销登录吗", 5000);
		AppDriver.dialogButton("确定");
		Activity login = AppDriver.nextOf(LoginUserActivity.class, 10000);

		// Logging out finishes the account screen, closes the server session and clears the saved
		// user, the saved terminal and the shared token.
		assertTrue(me.isFinishing());
		assertEquals(0, server.sessionCount(phone));
		assertNull(new DataHelperImpl().getUser(login));
		assertNull(new DataHelperImpl().getIpos(login));
		assertFalse(UiCommon.INSTANCE.getiUser().getToken() != null && !UiCommon.INSTANCE.getiUser().getToken().isEmpty());
	}

	@Test
	public void staleTokenSendsTheUserBackToLogin() {
		StandInServer server = AppDriver.server();
		long id = AppDriver.member(phone, PWD);
		Activity home = homeWithTerminal();

		// The server drops the member's sessions; switching to the account tab makes a query with
		// the old token, and its refusal sends the user to login.
		server.expireSessions(id);
		AppDriver.tab(home, "账户信息");
		Activity login = AppDriver.nextOf(LoginUserActivity.class, 10000);
		assertTrue(login instanceof LoginUserActivity);
	}

	/** The member, given a virtual terminal, logs in: the home screen (screens it opened on its own dropped). */
	private Activity homeWithTerminal() {
		// The terminal is registered before login so the home screen's later queries find one.
		AppDriver.virtualTerminalFor(phone);
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();
		return home;
	}
}
