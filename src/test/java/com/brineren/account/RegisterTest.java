/*
 * Runs two registration flows against StandInServer, each with a fresh phone so members from other
 * tests never interfere. The newer flow starts at the login screen through openRegister, asks for
 * an SMS code, fills code, password twice and the agreement box through fill, and must end on
 * CheckUserIdActivity with an active member whose id matches the locally saved user. The older
 * flow starts RegisteredUserActivity directly, submits phone, passwords, a name and an ID number
 * through fillOlder, then activates on RegisterCodeActivity with the texted code. Refusal tests
 * check the message shown and that the server holds no active member.
 */
package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AgreementActivity;
import com.brineren.activity.CheckUserIdActivity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.ReadActivity;
import com.brineren.activity.RegisterActivity;
import com.brineren.activity.RegisterCodeActivity;
import com.brineren.activity.RegisteredUserActivity;
import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** 注册 from the login screen: SMS code, password twice, the agreement, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void newPhoneRegistersAndLandsLoggedIn() throws Exception {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity reg = openRegister();

		// The agreement screen is opened and closed first, so registration must still work after
		// coming back from it.
		AppDriver.click(reg, R.id.read);
		Activity agreement = AppDriver.next();
		assertTrue(agreement instanceof AgreementActivity);
		assertTrue(AppDriver.text(agreement, R.id.title).endsWith("使用协议"));
		assertTrue(AppDriver.shows(agreement.getWindow().getDecorView(), agreement.getString(R.string.scr_agreement_text)));
		AppDriver.click(agreement, R.id.btn_back);
		assertTrue(agreement.isFinishing());

		AppDriver.type(reg, R.id.phone, phone);
		AppDriver.click(reg, R.id.tvGet);
		AppDriver.loaded();
		// The code is read from the server only after AppDriver.loaded() returns; it must exist
		// before it can be typed in.
		String code = server.smsCodeFor(phone);
		assertNotNull(code);
		fill(reg, code, "abc12345", "abc12345", true);
		AppDriver.click(reg, R.id.btn_register);

		// Registration logs the member in by itself: the next screen is CheckUserIdActivity, not
		// the login screen.
		Activity next = AppDriver.nextWhen(10000);
		assertTrue(next instanceof CheckUserIdActivity);
		StandInServer.MemberView m = server.member(phone);
		assertTrue(m.active);
		assertEquals("abc12345", m.loginPassword);
		// The member id saved in the local database must equal the server's id; going through a
		// string and Long.parseLong makes the comparison independent of the getter's type.
		User saved = new DataHelperImpl().getUser(AppDriver.app());
		assertEquals(m.id, Long.parseLong(saved.getMemberId() + ""));
	}

	@Test
	public void emptyFieldsDifferingPasswordsAndAnUntickedAgreementAreRefusedBeforeRegistering() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity reg = openRegister();
		// Refusals are checked in the order the screen validates: missing phone, then missing
		// password, then differing passwords.
		AppDriver.click(reg, R.id.btn_register);
		AppDriver.assertToast(reg.getString(R.string.input_tel_no));

		AppDriver.type(reg, R.id.phone, phone);
		AppDriver.click(reg, R.id.btn_register);
		AppDriver.assertToast(reg.getString(R.string.input_pad));
		// The code 123456 was never requested; the differing passwords are refused before the
		// server sees it, so no member appears.
		fill(reg, "123456", "abc12345", "abc12346", true);
		AppDriver.click(reg, R.id.btn_register);
		AppDriver.assertToast(reg.getString(R.string.pad_different));
		assertNull(server.member(phone));

		// Now with an issued code and matching passwords, the unticked box is the only fault; the
		// refusal is checked by the text 协议.
		AppDriver.click(reg, R.id.tvGet);
		AppDriver.loaded();
		fill(reg, server.smsCodeFor(phone), "abc12345", "abc12345", false);
		AppDriver.click(reg, R.id.btn_register);
		AppDriver.assertToast("协议");
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		// Passes whether the server holds no member for the phone or only an inactive one.
		assertFalse(server.member(phone) != null && server.member(phone).active);
	}

	@Test
	public void wrongSmsCodeIsRefusedByTheServer() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity reg = openRegister();
		AppDriver.type(reg, R.id.phone, phone);
		AppDriver.click(reg, R.id.tvGet);
		AppDriver.loaded();
		String code = server.smsCodeFor(phone);
		// A six-digit code sure to differ from the issued one: 000000, or 111111 when 000000 is
		// the real code.
		String wrong = code.equals("000000") ? "111111" : "000000";
		fill(reg, wrong, "abc12345", "abc12345", true);
		AppDriver.click(reg, R.id.btn_register);
		// The refusal comes from the server as a dialog titled 注册异常 whose text must contain 验证码错误.
		String shown = AppDriver.waitForDialog("注册异常", 10000);
		assertTrue(shown, shown.contains("验证码错误"));
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertTrue(server.member(phone) == null || !server.member(phone).active);
	}

	@Test
	public void phoneAlreadyRegisteredGetsNoCode() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		// A member already on the server under this phone makes the code request fail with a
		// 获取验证码异常 dialog, and no code is issued.
		server.createMember(phone, "old12345");
		Activity reg = openRegister();
		AppDriver.type(reg, R.id.phone, phone);
		AppDriver.click(reg, R.id.tvGet);
		String shown = AppDriver.waitForDialog("获取验证码异常", 10000);
		assertTrue(shown, shown.contains("该手机号已注册"));
		assertNull(server.smsCodeFor(phone));
	}

	// ---- the older pair, started by the host: 注册账户 (name, ID number) → 用户激活 with the texted code

	@Test
	public void olderRegistrationActivatesWithTheTextedCode() {
		// RegisteredUserActivity is started directly here rather than reached from the login
		// screen.
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity reg = AppDriver.start(new Intent(AppDriver.app(), RegisteredUserActivity.class));
		assertEquals("注册账户", AppDriver.text(reg, R.id.tv_title));

		AppDriver.click(reg, R.id.tvAgreement);
		Activity read = AppDriver.next();
		assertTrue(read instanceof ReadActivity);
		assertEquals(read.getString(R.string.app_name) + "使用协议", AppDriver.text(read, R.id.tv_title));
		assertTrue(AppDriver.shows(read.getWindow().getDecorView(), read.getString(R.string.scr_agreement_text)));
		AppDriver.click(read, R.id.img_back);
		assertTrue(read.isFinishing());

		// idNumberFor gives an ID number for this phone that the screen accepts; the next test
		// shows another number being refused.
		fillOlder(reg, phone, "abc12345", "abc12345", AppDriver.idNumberFor(phone));
		AppDriver.click(reg, R.id.btnSubmit);
		// Submitting creates the member inactive and moves to the activation screen, which shows
		// the phone.
		Activity activate = AppDriver.nextWhen(10000);
		assertTrue(activate instanceof RegisterCodeActivity);
		assertEquals(phone, AppDriver.text(activate, R.id.tvPhone));
		assertFalse(server.member(phone).active);

		// Only after the texted code is entered and the screen finishes is the member active, with
		// the submitted name, ID number and password.
		AppDriver.type(activate, R.id.edCode, server.smsCodeFor(phone));
		AppDriver.click(activate, R.id.btnRegister);
		AppDriver.waitFor(activate::isFinishing, 10000);
		StandInServer.MemberView m = server.member(phone);
		assertTrue(m.active);
		assertEquals("李四", m.name);
		assertEquals(AppDriver.idNumberFor(phone), m.idNo);
		assertEquals("abc12345", m.loginPassword);
	}

	@Test
	public void olderRegistrationChecksItsFieldsAndTheCode() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		Activity reg = AppDriver.start(new Intent(AppDriver.app(), RegisteredUserActivity.class));
		// Refusals in the screen's check order: no phone, differing passwords, then an ID number
		// it rejects; none reaches the server.
		AppDriver.click(reg, R.id.btnSubmit);
		AppDriver.assertToast("请输入手机号码");
		fillOlder(reg, phone, "abc12345", "abc54321", AppDriver.idNumberFor(phone));
		AppDriver.click(reg, R.id.btnSubmit);
		AppDriver.assertToast("两次密码输入不一致");
		fillOlder(reg, phone, "abc12345", "abc12345", "110101199003070000");
		AppDriver.click(reg, R.id.btnSubmit);
		AppDriver.assertToast("请输入正确的身份证号码");
		assertNull(server.member(phone));

		fillOlder(reg, phone, "abc12345", "abc12345", AppDriver.idNumberFor(phone));
		AppDriver.click(reg, R.id.btnSubmit);
		Activity activate = AppDriver.nextWhen(10000);
		// On the activation screen an empty code is refused locally and a wrong one by the
		// server's 激活异常 dialog, which leaves the screen open and the member inactive.
		AppDriver.click(activate, R.id.btnRegister);
		AppDriver.assertToast("请输入手机验证码");
		String code = server.smsCodeFor(phone);
		AppDriver.type(activate, R.id.edCode, code.equals("000000") ? "111111" : "000000");
		AppDriver.click(activate, R.id.btnRegister);
		String shown = AppDriver.waitForDialog("激活异常", 10000);
		assertTrue(shown, shown.contains("验证码错误"));
		assertFalse(activate.isFinishing());
		assertFalse(server.member(phone).active);
	}

	// ---- helpers of this class

	private static Activity openRegister() {
		// Launching must open LoginUserActivity; its register button then opens RegisterActivity,
		// which is returned.
		AppDriver.launch();
		Activity login = AppDriver.next();
		assertTrue(login instanceof LoginUserActivity);
		AppDriver.click(login, R.id.btnRegister);
		Activity reg = AppDriver.next();
		assertTrue(reg instanceof RegisterActivity);
		return reg;
	}

	/**
	 * Clicks the agreement box only when its state differs from agree, so one helper can both tick
	 * and untick it, and repeated calls keep the wanted state.
	 */
	private static void fill(Activity reg, String code, String pwd, String again, boolean agree) {
		AppDriver.type(reg, R.id.checkCode, code);
		AppDriver.type(reg, R.id.mpassword, pwd);
		AppDriver.type(reg, R.id.pwdagin, again);
		CheckBox box = reg.findViewById(R.id.agreement);
		if (box.isChecked() != agree) {
			box.performClick();
		}
	}

	/**
	 * Unlike fill, the box is only ever ticked, and the name is always the same value, which the
	 * activation test expects to find on the server.
	 */
	private static void fillOlder(Activity reg, String phone, String pwd, String again, String idNo) {
		AppDriver.type(reg, R.id.edTel, phone);
		AppDriver.type(reg, R.id.edPassword, pwd);
		AppDriver.type(reg, R.id.edPasswordR, again);
		AppDriver.type(reg, R.id.edName, "李四");
		AppDriver.type(reg, R.id.edID, idNo);
		CheckBox box = reg.findViewById(R.id.cbAgree);
		if (!box.isChecked()) {
			box.performClick();
		}
	}
}
