/*
 * Checks how the app opens and updates a member's settlement account on the server from three
 * places: the service screen, the card tab of the home screen and an older card screen. It also
 * checks the face sign-in switch. Each test sets up a member on the server, logs in, clears the
 * queued Intents, drives one screen and reads the account map back from the server. The service
 * screen files the account under a different key prefix from the card screens, so the tests look
 * up both. Switch state comes from on().
 */
package com.brineren.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.cardmanage.CardManage2Activity;
import com.brineren.activity.ServiceTipActivity;
import com.brineren.activity.cardmanage.CardOfBoundActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 服务认证: the 闪电付/极速收款 settlement account (Hyjr) opened and synced from the service screen
 * and the 卡管理 tab, and the face sign-in switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCertificationTest {

	private static final String PWD = "abc12345";
	/**
	 * The branch code given with the first card; bankNo on the account is compared against it.
	 */
	private static final String BRANCH = "102100000011";

	/** A debit card number of the bank's BIN (622202 ICBC, 622848 ABC) made from the phone. */
	private static String card(String bin, String phone) {
		// Only the last 11 characters of the phone are used, after a 2: for 13900139001 the second
		// argument is 213900139001, so the number follows the member's phone.
		return AppDriver.cardNumber(bin, "2" + phone.substring(phone.length() - 11));
	}

	/** A verified member with an approved settlement card and a (virtual) terminal. */
	private static String memberWithCard(StandInServer server) {
		String phone = AppDriver.memberWithTerminal(PWD);
		// Must match what card("622202", phone) returns later, since acctNo on the account is
		// compared with that call.
		server.setBankCard(phone, card("622202", phone), BRANCH);
		return phone;
	}

	/** The service screen (idx 98) as the host opens it; nothing in the current program starts it. */
	private static Activity serviceScreen() {
		Activity a = AppDriver.start(new Intent(AppDriver.app(), ServiceTipActivity.class));
		AppDriver.loaded();
		return a;
	}

	private static boolean on(Activity a, int switchId) {
		// A switch reads as on when the horizontal part of its layout's gravity is RIGHT.
		// RIGHT|CENTER_VERTICAL masks to RIGHT and gives true; LEFT or CENTER_HORIZONTAL gives
		// false.
		return (((LinearLayout) a.findViewById(switchId)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
	}

	@Test
	public void serviceScreenOpensTheSettlementAccount() {
		StandInServer server = AppDriver.server();
		String phone = memberWithCard(server);
		AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();
		String cardNo = card("622202", phone);

		Activity tip = serviceScreen();
		assertEquals("服务认证", AppDriver.text(tip, R.id.tv_title));
		assertTrue("real-name switch shows approved", on(tip, R.id.lin_switch));
		assertFalse(on(tip, R.id.lin_switch1));

		AppDriver.click(tip, R.id.lin_switch1);
		AppDriver.waitForDialog("您是否需要开通闪电付&极速收款功能", 5000);
		AppDriver.dialogButton(tip.getString(R.string.confirm));
		// The account may appear on the server only after a while, so the test waits up to ten
		// seconds under the service screen's key.
		AppDriver.waitFor(() -> server.hyjrAccount("YOUR_AGENT_ID" + phone) != null, 10000);
		AppDriver.loaded();

		Map<String, String> account = server.hyjrAccount("YOUR_AGENT_ID" + phone);
		assertEquals(cardNo, account.get("acctNo"));
		assertEquals("张三", account.get("acctName"));
		assertEquals(BRANCH, account.get("bankNo"));
		assertEquals("中国工商银行", account.get("bankName"));
		assertEquals(AppDriver.idNumberFor(phone), account.get("certNo"));
		assertEquals(phone, account.get("mobilePhoneNo"));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// Once the server accepts the account, the same screen shows the switch on without being
		// reopened.
		assertTrue(on(tip, R.id.lin_switch1));

		// opened again, the screen finds the account and shows the switch on for good
		Activity again = serviceScreen();
		assertTrue(on(again, R.id.lin_switch1));
		assertFalse(again.findViewById(R.id.lin_switch1).isEnabled());
	}

	@Test
	public void cardTabOpensThenSyncsTheSettlementAccount() {
		StandInServer server = AppDriver.server();
		String phone = memberWithCard(server);
		String cardNo = card("622202", phone);
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();

		AppDriver.tab(home, "卡管理");
		AppDriver.loaded();
		assertEquals(cardNo, AppDriver.text(home, R.id.tv_cardnumber));
		// With a card and no account yet, the button offers to open one.
		assertEquals("开通闪电付&极速收款", AppDriver.text(home, R.id.Lightning));
		AppDriver.click(home, R.id.Lightning);
		AppDriver.waitForDialog("开通闪电付&极速收款", 5000);
		AppDriver.dialogButton(home.getString(R.string.confirm));
		AppDriver.waitFor(() -> server.hyjrAccount("G2600001" + phone) != null, 10000);
		AppDriver.loaded();
		Map<String, String> account = server.hyjrAccount("G2600001" + phone);
		assertEquals(cardNo, account.get("acctNo"));
		// The card tab sends the holder name as outMemenberName, not as acctName as the service
		// screen does.
		assertEquals("张三", account.get("outMemenberName"));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		// staff change the settlement card; the next start offers 同步, which sends the new card
		String card2 = card("622848", phone);
		server.setBankCard(phone, card2, "103100000011");
		Activity home2 = AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();
		AppDriver.tab(home2, "卡管理");
		AppDriver.loaded();
		// The account still holds the old card, so the button now offers a sync instead.
		assertEquals("同步闪电付&极速收款结算帐户", AppDriver.text(home2, R.id.Lightning));
		AppDriver.click(home2, R.id.Lightning);
		AppDriver.waitForDialog("同步结算账户", 5000);
		AppDriver.dialogButton(home2.getString(R.string.confirm));
		// The account already exists, so the wait is for its acctNo to become the second card.
		AppDriver.waitFor(() -> card2.equals(server.hyjrAccount("G2600001" + phone).get("acctNo")), 10000);
		account = server.hyjrAccount("G2600001" + phone);
		// The sync also sends the second card's branch code and bank name, with modifyType 0.
		assertEquals("103100000011", account.get("bankNo"));
		assertEquals("中国农业银行", account.get("bankName"));
		assertEquals("0", account.get("modifyType"));
	}

	@Test
	public void boundCardScreenOpensTheSettlementAccount() {
		StandInServer server = AppDriver.server();
		String phone = memberWithCard(server);
		AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();

		// the older 卡管理 screen (idx 58): nothing in the current program starts it, the host does
		Activity bound = AppDriver.start(new Intent(AppDriver.app(), CardOfBoundActivity.class));
		AppDriver.loaded();
		assertEquals(card("622202", phone), AppDriver.text(bound, R.id.tv_cardnumber));
		AppDriver.click(bound, R.id.Lightning);
		AppDriver.waitForDialog("开通闪电付&极速收款", 5000);
		AppDriver.dialogButton(bound.getString(R.string.confirm));
		AppDriver.waitFor(() -> server.hyjrAccount("G2600001" + phone) != null, 10000);
		// The older screen files under the same key as the card tab and sends the first branch
		// code.
		assertEquals(BRANCH, server.hyjrAccount("G2600001" + phone).get("bankNo"));
	}

	@Test
	public void withoutASettlementCardTheScreensAskForOne() {
		StandInServer server = AppDriver.server();
		String phone = AppDriver.memberWithTerminal(PWD);
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();

		AppDriver.tab(home, "卡管理");
		AppDriver.loaded();
		// Without a settlement card the card tab's button is disabled.
		assertFalse(home.findViewById(R.id.Lightning).isEnabled());

		Activity tip = serviceScreen();
		AppDriver.click(tip, R.id.lin_switch1);
		// On the service screen the same switch instead closes the screen and opens the card
		// screen to add a card.
		assertTrue(tip.isFinishing());
		assertNotNull(AppDriver.nextOf(CardManage2Activity.class, 3000));
		assertNull(server.hyjrAccount("YOUR_AGENT_ID" + phone));
		assertNull(server.hyjrAccount("G2600001" + phone));
	}

	@Test
	public void aRefusedAccountLeavesTheSwitchOff() {
		StandInServer server = AppDriver.server();
		String phone = memberWithCard(server);
		String cardNo = card("622202", phone);
		// the card's bank knows another holder: the settlement service refuses the account
		server.addBankRecord(cardNo, "李四", AppDriver.idNumberFor(phone), phone, "0");
		AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();

		Activity tip = serviceScreen();
		AppDriver.click(tip, R.id.lin_switch1);
		AppDriver.waitForDialog("您是否需要开通", 5000);
		AppDriver.dialogButton(tip.getString(R.string.confirm));
		// The server's refusal reaches the user as this toast, and no account is stored under
		// either key.
		AppDriver.waitForToast("持卡人姓名与银行预留信息不一致", 10000);
		assertFalse(on(tip, R.id.lin_switch1));
		assertNull(server.hyjrAccount("YOUR_AGENT_ID" + phone));
	}

	@Test
	public void faceSignInReportsNoFaceAuthorised() {
		StandInServer server = AppDriver.server();
		String phone = memberWithCard(server);
		AppDriver.loginAs(phone, PWD);
		AppDriver.drainStarted();
		Activity tip = serviceScreen();

		AppDriver.click(tip, R.id.lin_shualian);
		AppDriver.waitForDialog("请输入您的支付密码", 3000);
		EditText pwd = AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), EditText.class);
		pwd.setText("123");
		AppDriver.dialogButton("确认");
		// A three-character password is refused with this toast.
		assertEquals("开通失败,密码长度不符合", ShadowToast.getTextOfLatestToast());

		AppDriver.click(tip, R.id.lin_shualian);
		AppDriver.waitForDialog("请输入您的支付密码", 3000);
		AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), EditText.class).setText(PWD);
		AppDriver.dialogButton("确认");
		// Even with the right payment password, face sign-in ends in 授权失败, and the switch stays
		// off.
		AppDriver.waitForToast("授权失败", 3000);
		assertFalse(on(tip, R.id.lin_shualian));
	}
}
