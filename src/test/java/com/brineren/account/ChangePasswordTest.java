package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountSecurityActivity;
import com.brineren.activity.ChangeLoginPwd;
import com.brineren.activity.ChangeZFPWDActivity;
import com.brineren.activity.FragmentPage2;
import com.brineren.activity.IAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * 修改登录密码 and 修改支付密码: from 账户信息 (the home's tab) → 实名认证 (我) → 账户安全, and from the
 * tab's own 修改支付密码 row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Test
	public void loginPasswordChangesFromAccountSecurity() {
		String phone = AppDriver.freshPhone();
		StandInServer server = signedUpMember(phone, "log12345", "pay12345");
		Activity security = openAccountSecurity(AppDriver.loginAs(phone, "log12345"));

		Activity change = open(security, R.id.btndlpassword, ChangeLoginPwd.class);
		assertEquals("修改登录密码", AppDriver.text(change, R.id.title));
		submit(change, "log12345", "new12345", "new12345");
		// The screen finishing within the 10000 limit is the sign that the server accepted the
		// change; only then are the toast and the stored password checked.
		AppDriver.waitFor(change::isFinishing, 10000);
		AppDriver.assertToast("密码修改成功");
		assertEquals("new12345", server.member(phone).loginPassword);

		// the old password is now refused by the stand-in
		change = open(security, R.id.btndlpassword, ChangeLoginPwd.class);
		submit(change, "log12345", "abc12345", "abc12345");
		// loaded() lets the server's answer arrive before the toast is read; unlike the success
		// case, the screen must stay open.
		AppDriver.loaded();
		AppDriver.assertToast("原登录密码错误");
		assertFalse(change.isFinishing());
		assertEquals("new12345", server.member(phone).loginPassword);
	}

	@Test
	public void payPasswordChangesFromTheAccountTabAndFromAccountSecurity() {
		String phone = AppDriver.freshPhone();
		StandInServer server = signedUpMember(phone, "log12345", "pay12345");
		Activity home = AppDriver.loginAs(phone, "log12345");
		View tab = accountTab(home);

		tab.findViewById(R.id.btnChangezfpw).performClick();
		Activity change = AppDriver.next();
		assertTrue(change instanceof ChangeZFPWDActivity);
		assertEquals("修改支付密码", AppDriver.text(change, R.id.title));
		submit(change, "pay12345", "pay67890", "pay67890");
		AppDriver.waitFor(change::isFinishing, 10000);
		AppDriver.assertToast("支付密码修改成功");
		assertEquals("pay67890", server.member(phone).payPassword);
		// Changing the pay password leaves the login password as it was.
		assertEquals("log12345", server.member(phone).loginPassword);

		// 账户安全 → 修改支付密码: the old one is refused, the current one works
		Activity security = openAccountSecurity(home);
		change = open(security, R.id.btnzfpassword, ChangeZFPWDActivity.class);
		submit(change, "pay12345", "pay24680", "pay24680");
		AppDriver.loaded();
		AppDriver.assertToast("原支付密码错误");
		assertEquals("pay67890", server.member(phone).payPassword);
		// The refusal left the same screen open, so this second submit, with the current pay67890,
		// goes through it.
		submit(change, "pay67890", "pay24680", "pay24680");
		AppDriver.waitFor(change::isFinishing, 10000);
		assertEquals("pay24680", server.member(phone).payPassword);
	}

	@Test
	public void emptyOrDifferingNewPasswordsAreRefusedBeforeAnyRequest() {
		String phone = AppDriver.freshPhone();
		StandInServer server = signedUpMember(phone, "log12345", "pay12345");
		Activity security = openAccountSecurity(AppDriver.loginAs(phone, "log12345"));
		// Both change screens get the same four bad inputs. No loaded() comes between submit and
		// toast here, and the stored passwords are checked as unchanged after the loop.
		for (int button : new int[] {R.id.btndlpassword, R.id.btnzfpassword}) {
			Class<? extends Activity> screen = button == R.id.btndlpassword ? ChangeLoginPwd.class : ChangeZFPWDActivity.class;
			Activity change = open(security, button, screen);
			submit(change, "", "new12345", "new12345");
			AppDriver.assertToast("请输入完整后再修改");
			// New12345 differs from new12345 only in case, and it still counts as a mismatch.
			submit(change, "log12345", "New12345", "new12345");
			AppDriver.assertToast("两次新密码不一致");
			submit(change, "log12345", "new12345", "new12346");
			AppDriver.assertToast("两次新密码不一致");
			// These match but are only four characters long; the eight-character new12345 is
			// accepted in the other tests.
			submit(change, "log12345", "new1", "new1");
			AppDriver.assertToast("密码长度不符合");
			assertFalse(change.isFinishing());
			// Finished so that the next pass starts from a new screen opened from the same 账户安全
			// screen.
			change.finish();
		}
		assertEquals("log12345", server.member(phone).loginPassword);
		assertEquals("pay12345", server.member(phone).payPassword);
	}

	// ---- helpers of this class

	/** A verified member with a virtual terminal (so the 账户信息 tab opens), referred by another member. */
	private static StandInServer signedUpMember(String phone, String loginPwd, String payPwd) {
		StandInServer server = AppDriver.server();
		server.createMember(phone, loginPwd, payPwd, "张三", AppDriver.idNumberFor(phone));
		AppDriver.virtualTerminalFor(phone);
		return server;
	}

	/** The 账户信息 tab, once it has loaded the member. */
	private static View accountTab(Activity home) {
		AppDriver.tab(home, "账户信息");
		// Keeps the last FragmentPage2 among the home's fragments; the assertion fails if the tab
		// added none.
		FragmentPage2 page = null;
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentPage2) {
				page = (FragmentPage2) f;
			}
		}
		assertNotNull(page);
		View v = page.getView();
		TextView phone = v.findViewById(R.id.tvPhone);
		// An empty tvPhone means the member has not loaded yet; the view is returned only once it
		// shows text.
		AppDriver.waitFor(() -> phone.getText().length() > 0, 10000);
		return v;
	}

	/** 账户信息 → 实名认证 (我, for a verified member) → 账户安全. */
	private static Activity openAccountSecurity(Activity home) {
		View tab = accountTab(home);
		tab.findViewById(R.id.btn_shimrenzheng).performClick();
		Activity me = AppDriver.next();
		assertTrue(me instanceof IAccountActivity);
		return open(me, R.id.btnAccountSecurity, AccountSecurityActivity.class);
	}

	private static Activity open(Activity from, int button, Class<? extends Activity> expected) {
		AppDriver.click(from, button);
		Activity a = AppDriver.next();
		// The failure message names the class actually opened, to show where navigation went.
		assertTrue(a.getClass().getSimpleName(), expected.isInstance(a));
		return a;
	}

	private static void submit(Activity change, String old, String pwd, String again) {
		AppDriver.type(change, R.id.edOldPW, old);
		AppDriver.type(change, R.id.edPW, pwd);
		AppDriver.type(change, R.id.edPW2, again);
		AppDriver.click(change, R.id.btnSubmit);
	}
}
