package com.brineren.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.MediaStand;
import com.brineren.R;
import com.brineren.activity.AddCardActivity;
import com.brineren.activity.BankCardImgActivity;
import com.brineren.activity.BranchGetActivity;
import com.brineren.activity.Home2Activity;
import com.brineren.activity.MyPayMentCardActivity;
import com.brineren.activity.SelectBankActivity;
import com.brineren.activity.SelectBranchActivity;
import com.brineren.activity.SubmitBankActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.cardmanage.CardManage2Activity;
import com.brineren.activity.cardmanage.CardManageActivity;
import com.brineren.activity.cardmanage.SubmitBankCardActivity;
import com.brineren.beans.BankCard;
import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.UiCommon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * 结算卡: MyPayMentCardActivity (bank, branch search, card number twice, reserved phone; the bank's check
 * or 人工审核 with a card photo), and the other screens that bind a settlement card.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/**
	 * The one password given to every member this class creates; verifiedMember and every loginAs
	 * use it.
	 */
	private static final String PWD = "abc12345";

	@Test
	public void cardGoesToManualReviewThenShowsBound() throws Exception {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		// The member id is kept because approveBankCard needs it after the manual review.
		long id = verifiedMember(server, phone, "王五");
		String card = AppDriver.cardNumber("622202", "020012345678");
		// the bank knows the card with another reserved phone: its check refuses, a person reviews
		server.addBankRecord(card, "王五", AppDriver.idNumberFor(phone), "13911112222", "100.00");

		Activity home = AppDriver.loginAs(phone, PWD);
		Activity form = openFromPrompt(home);
		// The form shows the name the member was created with in verifiedMember.
		assertEquals("王五", AppDriver.text(form, R.id.tv_name));
		pickBank(form, "中国工商银行");
		Activity branches = searchBranch(form, "深圳");
		pickBranch(form, branches, "中国工商银行深圳中心支行");
		// The picked branch is written back into edAdrr, the same field that held the search
		// keyword.
		assertEquals("中国工商银行深圳中心支行", AppDriver.text(form, R.id.edAdrr));
		// The reserved phone typed here differs from the one on the bank record, so the bank check
		// refuses with the phone mismatch.
		fill(form, card, card, "13800138000");
		AppDriver.click(form, R.id.btnSubmit);

		String refused = AppDriver.waitForDialog("绑定失败", 15000);
		assertTrue(refused, refused.contains("手机号与银行预留手机号不一致"));
		// A refused check leaves bankCardState at 1, the value every test here sees before a card
		// is bound.
		assertEquals(1, server.member(phone).bankCardState);
		AppDriver.dialogButton("人工审核");
		Activity photo = AppDriver.next();
		assertTrue(photo instanceof BankCardImgActivity);
		assertEquals("王五", AppDriver.text(photo, R.id.tv_name));
		AppDriver.click(photo, R.id.btnRegister);
		// Submitting the photo screen before a picture exists only raises a toast; nothing is
		// sent.
		assertEquals("请先拍照", AppDriver.toast());
		MediaStand.takePhoto(photo, R.id.idCard_img_updata, Color.ORANGE);
		AppDriver.click(photo, R.id.btnRegister);

		assertTrue(AppDriver.waitForDialog("绑定成功", 15000).contains("银行卡已绑定成功"));
		StandInServer.MemberView m = server.member(phone);
		// After manual review the state is 2, where the bank-agrees path in later tests ends at 4.
		assertEquals(2, m.bankCardState);
		assertEquals(card, m.cardNo);
		assertEquals("中国工商银行", m.bankName);
		assertEquals("王五", m.cardHolder);
		assertNotNull(server.storedObject(Uri.parse(m.cardImageUrl).getPath()));
		// The card is also saved in the phone's local database, read back here through
		// DataHelperImpl.
		assertEquals(card, new DataHelperImpl().getUser(AppDriver.app()).getCard().getCardNumber());
		AppDriver.dialogButton("好的");
		assertTrue(AppDriver.next() instanceof Home2Activity);

		// A new login re-reads the member, so the account tab sees state 2 and shows the
		// under-review dialog.
		home = AppDriver.loginAs(phone, PWD);
		AppDriver.tab(home, "账户信息");
		assertTrue(AppDriver.waitForDialog("审核", 10000).contains("您的银行卡正在审核中，请等待审核结果"));
		AppDriver.dialogButton("好的");
		// Recharge is tapped only after the tab's refresh has shown balances; tapped earlier, the
		// check on the settlement account may not have run.
		waitForAccount(home);
		AppDriver.click(home, R.id.btnRecharge); // 账户充值
		assertTrue(AppDriver.waitForDialog("结算账户", 5000).contains("您的结算账户正在审核中"));
		AppDriver.dialogButton("好的");

		// Once the server approves, a new login lets recharge open the payment screen with no card
		// dialog.
		server.approveBankCard(id);
		home = AppDriver.loginAs(phone, PWD);
		AppDriver.tab(home, "账户信息");
		waitForAccount(home);
		AppDriver.click(home, R.id.btnRecharge);
		// The first screen started after recharge must be LightPaymentActivity, compared by the
		// name drainStarted returns.
		assertEquals("LightPaymentActivity", AppDriver.drainStarted().get(0));
		assertFalse(AppDriver.dialogText().contains("银行卡"));
		AppDriver.tab(home, "卡管理");
		// home is reassigned above, so the lambda below needs this effectively final copy.
		Activity h = home;
		AppDriver.waitFor(() -> card.equals(AppDriver.text(h, R.id.tv_cardnumber)), 10000);
		assertEquals("中国工商银行", AppDriver.text(home, R.id.tv_cardname));
		assertEquals("王五", AppDriver.text(home, R.id.tv_cardholder));
		// The card_number view shows the member's branch code, not the card number.
		assertEquals(m.branchCode, AppDriver.text(home, R.id.card_number));
	}

	/**
	 * Every refusal here is raised on the phone. The test ends with no screen started and the
	 * state still at 1.
	 */
	@Test
	public void formRefusesMissingBankOrBranchAndNumbersThatDiffer() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		String card = AppDriver.cardNumber("622202", "020012345670");
		Activity form = openFromPrompt(AppDriver.loginAs(phone, PWD));

		// The card is filled before any bank is picked, so the first refusal is the missing bank;
		// the checks run bank, branch, equal numbers, phone.
		fill(form, card, card, "13800138000");
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("请选择银行", AppDriver.toast());
		// The branch search is refused too while no bank is chosen.
		AppDriver.click(form, R.id.btn_js);
		assertEquals("请选择银行,再检索", AppDriver.toast());
		pickBank(form, "中国工商银行");
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("请选择支行", AppDriver.toast());
		pickBranch(form, searchBranch(form, "杭州"), "中国工商银行杭州分行营业部");
		// The second field gets the first 18 characters and a 9, which the test expects to differ
		// from the first field.
		fill(form, card, card.substring(0, 18) + "9", "13800138000");
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("两次输入的卡号不一致", AppDriver.toast());
		// An empty reserved phone is the last check, reached only when both numbers match.
		fill(form, card, card, "");
		AppDriver.click(form, R.id.btnSubmit);
		assertEquals("请输入银行预留手机号", AppDriver.toast());
		assertTrue(AppDriver.drainStarted().isEmpty());
		assertEquals(1, server.member(phone).bankCardState);
	}

	@Test
	public void branchSearchFiltersByKeyword() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		Activity form = openFromPrompt(AppDriver.loginAs(phone, PWD));
		pickBank(form, "招商银行");

		// The search for 深圳 returns exactly these three 招商银行 branches, in this order.
		List<String> sz = branchNames(searchBranch(form, "深圳"));
		assertEquals(List.of("招商银行深圳分行营业部", "招商银行深圳中心支行", "招商银行深圳开发区支行"), sz);
		List<String> dev = branchNames(searchBranch(form, "开发区"));
		// The 开发区 search matches five branches, each of the chosen bank, so results are filtered
		// by bank as well as keyword.
		assertEquals(5, dev.size());
		for (String n : dev) {
			assertTrue(n, n.startsWith("招商银行") && n.endsWith("开发区支行"));
		}
		// With no match the list stays empty and con_not_view is shown; awaitAnswer returns on
		// that view.
		Activity none = searchBranch(form, "拉萨");
		assertTrue(branchNames(none).isEmpty());
		assertEquals(View.VISIBLE, none.findViewById(R.id.con_not_view).getVisibility());
	}

	@Test
	public void serverRefusesCardsItCannotSettleToThenBindsAtOnceWhenTheBankAgrees() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		String ccb = AppDriver.cardNumber("621700", "123456789012");
		String unknown = AppDriver.cardNumber("999999", "123456789012");
		String credit = AppDriver.cardNumber("625330", "1234567890");
		String icbc = AppDriver.cardNumber("622208", "123456789012");
		// Only the icbc card has a bank record, with the reserved phone typed below, so it alone
		// can pass the bank check.
		server.addBankRecord(icbc, "王五", AppDriver.idNumberFor(phone), "13800138000", "10.00");
		Activity form = openFromPrompt(AppDriver.loginAs(phone, PWD));
		pickBank(form, "中国工商银行");
		pickBranch(form, searchBranch(form, "北京"), "中国工商银行北京分行营业部");

		// Each case pairs a card number with the refusal text the server must give, checked while
		// 中国工商银行 is the chosen bank.
		String[][] cases = {{ccb, "银行卡与所选银行不符"}, {unknown, "暂不支持该银行卡"}, {credit, "结算卡须为借记卡"},
				{icbc.substring(0, 18) + (icbc.charAt(18) == '0' ? "1" : "0"), "银行卡号无效"}};
		for (String[] c : cases) {
			fill(form, c[0], c[0], "13800138000");
			AppDriver.click(form, R.id.btnSubmit);
			assertTrue(c[1], AppDriver.waitForDialog("绑定失败", 15000).contains(c[1]));
			// 更换卡信息 closes the dialog and leaves the form open for the next case; the state must
			// still be 1.
			AppDriver.dialogButton("更换卡信息");
			assertEquals(1, server.member(phone).bankCardState);
		}

		fill(form, icbc, icbc, "13800138000");
		AppDriver.click(form, R.id.btnSubmit);
		assertTrue(AppDriver.waitForDialog("绑定成功", 15000).contains("银行卡已绑定成功"));
		StandInServer.MemberView m = server.member(phone);
		// When the bank agrees the state goes straight to 4 and no photo is stored, so
		// cardImageUrl is empty.
		assertEquals(4, m.bankCardState);
		assertEquals(icbc, m.cardNo);
		assertEquals("", m.cardImageUrl);
		// the phone keeps the whole card, not only its branch
		BankCard saved = new DataHelperImpl().getUser(AppDriver.app()).getCard();
		assertEquals(icbc, saved.getCardNumber());
		assertEquals("中国工商银行", saved.getCardname());
		assertEquals("王五", saved.getCardholder());
	}

	@Test
	public void addCardScreenStartedByTheHostBindsAfterTheFourElementCheck() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		String card = AppDriver.cardNumber("621700", "223344556677");
		server.addBankRecord(card, "王五", AppDriver.idNumberFor(phone), "13800138000", "10.00");
		AppDriver.loginAs(phone, PWD);
		// AddCardActivity is started directly by intent, as no screen in this flow opens it.
		Activity add = AppDriver.start(new Intent(AppDriver.app(), AddCardActivity.class));
		assertEquals("王五", AppDriver.text(add, R.id.tv_cardholder));
		AppDriver.click(add, R.id.btnSubmit);
		assertEquals("请选择银行", AppDriver.toast());
		// This screen uses its own bank row and label ids, so the four-argument pickBank is used.
		pickBank(add, R.id.lin_bank, R.id.tv_bank, "中国建设银行");
		AppDriver.click(add, R.id.btn_js);
		// An empty keyword is refused with its own toast before any list opens.
		assertEquals("请输入分行或支行名称,再重新检索!!!", AppDriver.toast());
		AppDriver.type(add, R.id.edAdrr, "上海");
		AppDriver.click(add, R.id.btn_js);
		// The keyword was typed by hand, so the opened screen is waited on directly with
		// awaitAnswer, skipping searchBranch's type and title checks.
		pickBranch(add, awaitAnswer(AppDriver.openForResult(add)), "中国建设银行上海中心支行");
		assertEquals("中国建设银行上海中心支行", AppDriver.text(add, R.id.tv_cardbank));
		AppDriver.type(add, R.id.edPassword, card);
		// The repeat field drops the first digit, so the two numbers do not match.
		AppDriver.type(add, R.id.edPassword_1, card.substring(1));
		AppDriver.click(add, R.id.btnSubmit);
		assertEquals("两次输入的卡号不匹配", AppDriver.toast());
		AppDriver.type(add, R.id.edPassword_1, card);
		AppDriver.click(add, R.id.btnSubmit);

		Activity submit = AppDriver.next();
		assertTrue(submit instanceof SubmitBankActivity);
		assertEquals(card, AppDriver.text(submit, R.id.tv_cardnumber));
		assertEquals("王五", AppDriver.text(submit, R.id.tv_cardholder));
		// On this screen the reserved phone is typed on the second screen, after the card number
		// is accepted.
		AppDriver.type(submit, R.id.ev_phone, "13900139000");
		AppDriver.click(submit, R.id.btnSubmit);
		assertTrue(AppDriver.waitForDialog("绑定失败", 15000).contains("手机号与银行预留手机号不一致"));
		// 知道了 leaves the submit screen open, so the phone can be corrected and sent again.
		AppDriver.dialogButton("知道了");
		assertEquals(1, server.member(phone).bankCardState);
		AppDriver.type(submit, R.id.ev_phone, "13800138000");
		AppDriver.click(submit, R.id.btnSubmit);
		assertTrue(AppDriver.waitForDialog("绑定成功", 15000).contains("银行卡已绑定成功"));
		StandInServer.MemberView m = server.member(phone);
		assertEquals(4, m.bankCardState);
		assertEquals(card, m.cardNo);
		assertEquals("中国建设银行", m.bankName);
		AppDriver.dialogButton("好的");
		assertTrue(AppDriver.next() instanceof Home2Activity);
	}

	/**
	 * Here the card tab opens CardManage2Activity. Its branch list is BranchGetActivity, and
	 * success leads to SuccessPayActivity instead of a dialog.
	 */
	@Test
	public void olderCardManagementFromTheCardTabBindsThroughTheAccountCheck() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		String card = AppDriver.cardNumber("622848", "123456789012");
		server.addBankRecord(card, "王五", AppDriver.idNumberFor(phone), "13800138000", "10.00");
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.tab(home, "卡管理");
		AppDriver.tapText(home, "更换结算卡");
		CardManage2Activity manage = AppDriver.nextOf(CardManage2Activity.class, 5000);
		assertEquals("王五", AppDriver.text(manage, R.id.tv_cardholder));
		AppDriver.click(manage, R.id.btn_js);
		assertEquals("请选择银行,再检索", AppDriver.toast());
		pickBank(manage, R.id.lin_bank, R.id.tv_bank, "中国农业银行");
		AppDriver.type(manage, R.id.edAdrr, "广州");
		AppDriver.click(manage, R.id.btn_js);
		Activity branches = AppDriver.openForResult(manage);
		assertTrue(branches instanceof BranchGetActivity);
		ListView list = branches.findViewById(R.id.myList);
		// This list is read once it has more than one row; tapRow then taps by shown text, as
		// pickBranch only reads SelectBranchActivity's row layout.
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000);
		tapRow(list, "中国农业银行广州开发区支行");
		AppDriver.returnResult(manage, branches);
		assertEquals("中国农业银行广州开发区支行", AppDriver.text(manage, R.id.tv_cardbank));
		AppDriver.type(manage, R.id.edPassword, card);
		AppDriver.type(manage, R.id.edPassword_1, card);
		AppDriver.click(manage, R.id.btnSubmit);

		SubmitBankCardActivity submit = AppDriver.nextOf(SubmitBankCardActivity.class, 5000);
		assertEquals(card, AppDriver.text(submit, R.id.tv_cardnumber));
		// tv_user shows the login phone.
		assertEquals(phone, AppDriver.text(submit, R.id.tv_user));
		AppDriver.type(submit, R.id.ev_phone, "13911112222");
		AppDriver.click(submit, R.id.btnSubmit);
		// A wrong reserved phone gets only a general toast here, and the state stays 1.
		AppDriver.waitForToast("请确认您填写的信息是否正确", 15000);
		assertEquals(1, server.member(phone).bankCardState);
		AppDriver.type(submit, R.id.ev_phone, "13800138000");
		AppDriver.click(submit, R.id.btnSubmit);
		SuccessPayActivity done = AppDriver.nextOf(SuccessPayActivity.class, 15000);
		// The submit screen finishes once the success screen opens.
		assertTrue(submit.isFinishing());
		StandInServer.MemberView m = server.member(phone);
		assertEquals(4, m.bankCardState);
		assertEquals(card, m.cardNo);
		assertEquals("中国农业银行", m.bankName);
		assertEquals("银行卡绑定成功", AppDriver.text(done, R.id.tv_successpay));
		// the phone keeps the new card: the tabs' refresh reads the user back from the database
		User bound = UiCommon.INSTANCE.getiUser();
		AppDriver.tab(home, "账户信息");
		AppDriver.waitFor(() -> UiCommon.INSTANCE.getiUser() != bound, 10000);
		assertEquals(card, UiCommon.INSTANCE.getiUser().getCard().getCardNumber());
	}

	/**
	 * CardManageActivity fills tv_cardbank from the typed number and offers no branch picker, so
	 * the server refuses with 请选择开户支行 and the state stays 1.
	 */
	@Test
	public void cardManageStartedByTheHostNamesTheBankButTheServerWantsABranch() {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		verifiedMember(server, phone, "王五");
		String card = AppDriver.cardNumber("622588", "123456789");
		String debit = AppDriver.cardNumber("621799", "123456789012");
		server.addBankRecord(debit, "王五", AppDriver.idNumberFor(phone), "13800138000", "10.00");
		AppDriver.loginAs(phone, PWD);
		Activity manage = AppDriver.start(new Intent(AppDriver.app(), CardManageActivity.class));
		AppDriver.type(manage, R.id.edPassword, card);
		AppDriver.type(manage, R.id.edPassword_1, card);
		// The bank name appears in tv_cardbank only after both number fields are typed; the test
		// waits up to 10 s for it.
		AppDriver.waitFor(() -> "招商银行".equals(AppDriver.text(manage, R.id.tv_cardbank)), 10000);
		// Changing only the first field makes the two numbers differ, so lin_next refuses.
		AppDriver.type(manage, R.id.edPassword, debit);
		AppDriver.click(manage, R.id.lin_next);
		assertEquals("两次输入的卡号不匹配", AppDriver.toast());
		AppDriver.type(manage, R.id.edPassword_1, debit);
		AppDriver.waitFor(() -> "中国邮政储蓄银行".equals(AppDriver.text(manage, R.id.tv_cardbank)), 10000);
		AppDriver.click(manage, R.id.lin_next);

		SubmitBankCardActivity submit = AppDriver.nextOf(SubmitBankCardActivity.class, 5000);
		assertEquals("中国邮政储蓄银行", AppDriver.text(submit, R.id.tv_cardname));
		AppDriver.type(submit, R.id.ev_phone, "13800138000");
		AppDriver.click(submit, R.id.btnSubmit);
		AppDriver.waitForToast("请选择开户支行", 15000);
		assertEquals(1, server.member(phone).bankCardState);
	}

	// ---- helpers of this class

	/** A verified member (ID number from the phone) with a virtual terminal. */
	private static long verifiedMember(StandInServer server, String phone, String name) {
		MediaStand.install();
		// The ID number is derived from the phone by AppDriver.idNumberFor, the same call tests
		// use for bank records, so the two stay equal.
		long id = server.createMember(phone, PWD, null, name, AppDriver.idNumberFor(phone));
		AppDriver.virtualTerminalFor(phone);
		return id;
	}

	/** The account tab's prompt 您还未绑定结算卡, answered with 立即绑定: the settlement-card form. */
	private static Activity openFromPrompt(Activity home) {
		AppDriver.tab(home, "账户信息");
		// This prompt appears only while the member has no settlement card; the helper fails if it
		// does not come within 10 s.
		AppDriver.waitForDialog("您还未绑定结算卡", 10000);
		AppDriver.dialogButton("立即绑定");
		Activity form = AppDriver.next();
		assertTrue(form instanceof MyPayMentCardActivity);
		assertEquals("结算卡信息", AppDriver.text(form, R.id.title));
		return form;
	}

	/** The account tab has shown the member's balances (its refresh is done). */
	private static void waitForAccount(Activity home) {
		// tvPrice starts with ￥ once the account tab has loaded the member's balances.
		AppDriver.waitFor(() -> AppDriver.text(home, R.id.tvPrice).startsWith("￥"), 10000);
	}

	/**
	 * Types into MyPayMentCardActivity's three fields. again may differ from card and phone may be
	 * empty, which the refusal tests rely on.
	 */
	private static void fill(Activity form, String card, String again, String phone) {
		AppDriver.type(form, R.id.ed_cardOfNumber_1, card);
		AppDriver.type(form, R.id.ed_cardOfNumber_2, again);
		AppDriver.type(form, R.id.ed_phone_Number, phone);
	}

	private static void pickBank(Activity form, String bank) {
		pickBank(form, R.id.select_Bank, R.id.bank_name, bank);
	}

	/**
	 * row opens the bank list for a result. The list is read once its adapter has a row, and shows
	 * must then display the chosen bank.
	 */
	private static void pickBank(Activity form, int row, int shows, String bank) {
		AppDriver.click(form, row);
		Activity banks = AppDriver.openForResult(form);
		assertTrue(banks instanceof SelectBankActivity);
		ListView list = banks.findViewById(R.id.list_banklist);
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 10000);
		tapRow(list, bank);
		AppDriver.returnResult(form, banks);
		assertEquals(bank, AppDriver.text(form, shows));
	}

	/** Types the keyword, taps search; returns the branch list screen once it has its answer. */
	private static Activity searchBranch(Activity form, String keyword) {
		AppDriver.type(form, R.id.edAdrr, keyword);
		AppDriver.click(form, R.id.btn_js);
		// The branch list is opened for a result, so the picked branch comes back to the form
		// through returnResult.
		Activity branches = AppDriver.openForResult(form);
		assertTrue(branches instanceof SelectBranchActivity);
		assertEquals("选择银行网点", AppDriver.text(branches, R.id.title));
		return awaitAnswer(branches);
	}

	/** The branch list screen once its search has been answered. */
	private static Activity awaitAnswer(Activity branches) {
		ListView list = branches.findViewById(R.id.list_banklist);
		View none = branches.findViewById(R.id.con_not_view);
		// Either answer ends the wait: a list adapter set, or the no-result view shown.
		AppDriver.waitFor(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE, 10000);
		return branches;
	}

	/** Taps the list row that shows the text (rows looked up through the list's adapter). */
	private static void tapRow(ListView list, String text) {
		// Each row's view is built from the adapter to compare its text; performItemClick must
		// return true, meaning a listener handled it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.shows(list.getAdapter().getView(i, null, list), text)) {
				assertTrue(list.performItemClick(null, i, list.getAdapter().getItemId(i)));
				// idle lets the work started by the click run before the caller returns the
				// result.
				AppDriver.idle();
				return;
			}
		}
		// Reached only when no row shows the text.
		throw new AssertionError("no row shows " + text);
	}

	private static List<String> branchNames(Activity branches) {
		ListView list = branches.findViewById(R.id.list_banklist);
		List<String> names = new ArrayList<>();
		// A null adapter, as after a search with no result, yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
		}
		return names;
	}

	private static void pickBranch(Activity form, Activity branches, String name) {
		ListView list = branches.findViewById(R.id.list_banklist);
		int at = branchNames(branches).indexOf(name);
		assertTrue("no branch " + name + " in " + branchNames(branches), at >= 0);
		// The click goes to ll_item inside a freshly built view for that position, not through the
		// list's item click.
		list.getAdapter().getView(at, null, list).findViewById(R.id.ll_item).performClick();
		AppDriver.returnResult(form, branches);
	}
}
