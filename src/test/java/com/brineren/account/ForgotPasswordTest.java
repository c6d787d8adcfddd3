package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ForgetPW2Activity;
import com.brineren.activity.ForgetPWActivity;
import com.brineren.activity.Home2Activity;
import com.brineren.activity.LoginUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** 忘记密码 from the login screen: SMS code, then a new login password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void resetPasswordLogsInAndTheOldOneIsRefused() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, "old12345");
		Activity login = openLogin();
		AppDriver.click(login, R.id.btnForgetPW);
		Activity forget = AppDriver.next();
		assertTrue(forget instanceof ForgetPWActivity);

		AppDriver.type(forget, R.id.edTel, phone);
		AppDriver.click(forget, R.id.tv_getYZM);
		AppDriver.loaded();
		// Read after loaded(), so the server has answered the code request first.
		String code = server.smsCodeFor(phone);
		assertNotNull(code);
		AppDriver.type(forget, R.id.edYZM, code);
		AppDriver.click(forget, R.id.btn_next);
		// Checking the code goes through the server, so the next screen is awaited (limit 10000);
		// the first page finishes behind it.
		Activity reset = AppDriver.nextWhen(10000);
		assertTrue(reset instanceof ForgetPW2Activity);
		assertTrue(forget.isFinishing());

		AppDriver.type(reset, R.id.edPW, "new12345");
		AppDriver.type(reset, R.id.edPW2, "new12345");
		AppDriver.click(reset, R.id.btnSubmit);
		AppDriver.waitFor(reset::isFinishing, 10000);
		AppDriver.assertToast("密码设置成功");
		assertEquals("new12345", server.member(phone).loginPassword);

		// back on the login screen: the old password is refused, the new one opens the home
		AppDriver.type(login, R.id.username, phone);
		AppDriver.type(login, R.id.password, "old12345");
		AppDriver.click(login, R.id.btn_login);
		AppDriver.waitForDialog("登录失败", 10000);
		// A refused login starts no screen; the dialog is dismissed before the retry.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		AppDriver.dialog().dismiss();

		AppDriver.type(login, R.id.password, "new12345");
		AppDriver.click(login, R.id.btn_login);
		// peek waits without taking the intent, so the following get can check that the home was
		// the screen started.
		AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000);
		assertEquals(Home2Activity.class.getName(),
				shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongSmsCodeStaysOnTheFirstPage() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, "old12345");
		Activity forget = openForget();

		// The two empty-code messages depend on order: before a code is requested the screen asks
		// for one, and afterwards it asks for the code to be filled in.
		AppDriver.click(forget, R.id.btn_next);
		AppDriver.assertToast("请先获取验证码");
		AppDriver.type(forget, R.id.edTel, phone);
		AppDriver.click(forget, R.id.tv_getYZM);
		AppDriver.loaded();
		AppDriver.click(forget, R.id.btn_next);
		AppDriver.assertToast("请填写验证码");

		String code = server.smsCodeFor(phone);
		// Any code other than the one sent: if the server sent 000000 the test types 111111,
		// otherwise it types 000000.
		AppDriver.type(forget, R.id.edYZM, code.equals("000000") ? "111111" : "000000");
		AppDriver.click(forget, R.id.btn_next);
		AppDriver.loaded();
		AppDriver.assertToast("验证码错误");
		// A wrong code starts no screen and leaves the password as it was.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("old12345", server.member(phone).loginPassword);
	}

	@Test
	public void unknownPhoneGetsNoCode() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity forget = openForget();
		// Ten digits are refused with no loaded() before the toast, unlike the registration check
		// below.
		AppDriver.type(forget, R.id.edTel, "1380013800");
		AppDriver.click(forget, R.id.tv_getYZM);
		AppDriver.assertToast("请正确填写手机号码");
		// No member is created for this phone here, so the server answers 该手机号未注册 and stores no
		// code.
		AppDriver.type(forget, R.id.edTel, phone);
		AppDriver.click(forget, R.id.tv_getYZM);
		AppDriver.loaded();
		AppDriver.assertToast("该手机号未注册");
		assertNull(server.smsCodeFor(phone));
	}

	@Test
	public void newPasswordsThatDifferOrAreEmptyAreRefused() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		AppDriver.member(phone, "old12345");
		Activity forget = openForget();
		AppDriver.type(forget, R.id.edTel, phone);
		AppDriver.click(forget, R.id.tv_getYZM);
		AppDriver.loaded();
		AppDriver.type(forget, R.id.edYZM, server.smsCodeFor(phone));
		AppDriver.click(forget, R.id.btn_next);
		Activity reset = AppDriver.nextWhen(10000);

		// Both fields are empty first, then two passwords that differ by one digit; each is
		// refused and the screen stays open.
		AppDriver.click(reset, R.id.btnSubmit);
		AppDriver.assertToast("请填写新密码");
		AppDriver.type(reset, R.id.edPW, "new12345");
		AppDriver.type(reset, R.id.edPW2, "new12346");
		AppDriver.click(reset, R.id.btnSubmit);
		AppDriver.assertToast("两次输入密码不一致");
		assertFalse(reset.isFinishing());
		assertEquals("old12345", server.member(phone).loginPassword);
	}

	// ---- helpers of this class

	private static Activity openLogin() {
		// The root screen from launch is not needed; the screen it opens next is the login screen.
		AppDriver.launch();
		Activity login = AppDriver.next();
		assertTrue(login instanceof LoginUserActivity);
		return login;
	}

	private static Activity openForget() {
		Activity login = openLogin();
		AppDriver.click(login, R.id.btnForgetPW);
		Activity forget = AppDriver.next();
		assertTrue(forget instanceof ForgetPWActivity);
		return forget;
	}
}
