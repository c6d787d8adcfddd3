/*
 * Drives the phone top-up, electricity bill and prepaid card flows end to end on Robolectric, from
 * a logged-in member with a bound reader to a paid order read back from the StandInServer. Each
 * test uses its own phone, so `server.orders(phone).get(0)` is that test's order, and the test
 * checks its business code, status, amount in cents and detail fields. `billForm` and `pick` walk
 * the electricity form through its region and company lists. `billForm` stores the company list's
 * `uniqu_key` in `uniquKey`, which the bill test reuses to ask the server for the code of a later
 * check picture.
 */
package com.brineren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountPayActivity;
import com.brineren.activity.ActivateActivity;
import com.brineren.activity.AgreeTelActivity;
import com.brineren.activity.AgreesdmActivity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.ChargeTelActivity;
import com.brineren.activity.ChargeTelOrderActivity;
import com.brineren.activity.DianFeiActivity;
import com.brineren.activity.EbppActivity;
import com.brineren.activity.LivingPaymentActivity;
import com.brineren.activity.ShuiDianMeiDetailActivity;
import com.brineren.activity.phone.ChargeCallActivity;
import com.brineren.activity.phone.ChargeCallOrderActivity;
import com.brineren.activity.yufuka.AgreeYFKActivity;
import com.brineren.activity.yufuka.YufukaActivity;
import com.brineren.activity.yufuka.Yufuka_1_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Phone top-up, utility bills and the prepaid card. */
@RunWith(RobolectricTestRunner.class)
public class LifeServicesTest {
	/**
	 * Written by `billForm` from the company list's result, then read by the bill test to fetch
	 * the code of the second check picture, so `billForm` must run first.
	 */
	private String uniquKey;

	@Test
	public void phoneTopUpIsPaidThroughTheReader() {
		String phone = "15800583011";
		StandInServer server = AppDriver.server();
		Activity home = ServiceSteps.homeWithReader(phone);

		// With a reader now bound, the same grid cell 4 that sent `homeWithReader` to device
		// choice opens the top-up form.
		ServiceSteps.grid(home, 4); // 话费充值
		ChargeCallActivity form = ServiceSteps.expect(ChargeCallActivity.class);
		AppDriver.type(form, R.id.ed_telnumber, "13800138000");
		// The region lookup for the typed number fills `tvGet` later, so the test polls for up to
		// 10 seconds before checking it.
		AppDriver.waitFor(() -> AppDriver.text(form, R.id.tvGet).length() > 0, 10000);
		assertEquals("北京", AppDriver.text(form, R.id.tvGet));
		ServiceSteps.agreement(form, AgreeTelActivity.class, "手机充值协议");
		AppDriver.click(form, R.id.lin_right); // the second face value
		AppDriver.click(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);

		ChargeCallOrderActivity order = ServiceSteps.expect(ChargeCallOrderActivity.class);
		assertEquals("13800138000", AppDriver.text(order, R.id.tv_tel));
		// The expected face value is read from the same string resource the screen shows, so the
		// checks below follow whatever `amount_2` holds.
		String face = form.getString(R.string.amount_2);
		assertEquals("￥" + face, AppDriver.text(order, R.id.tv_amount));
		AppDriver.click(order, R.id.tv_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000067");

		// The phone is unique to this test, so the first order of this phone is the one just paid.
		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0001", o.bizCode);
		assertEquals(1, o.status);
		// The face is in yuan and the server keeps cents, so a face of 50 must be stored as 5000.
		assertEquals(Long.parseLong(face) * 100, o.amountCents);
		assertEquals("13800138000", o.detail.get("phone"));
		// The operator is derived from the topped-up number: 13800138000 is expected to give 移动,
		// and 18600000000 in the next test 联通.
		assertEquals("移动", o.detail.get("operator"));
		assertEquals("true", o.detail.get("topped_up"));
	}

	@Test
	public void phoneTopUpFromTheCurrentScreenIsPaidOnTheReaderScreen() {
		String phone = "15800583015";
		StandInServer server = AppDriver.server();
		ChargeTelOrderActivity order = currentTopUpOrder(phone);
		AppDriver.click(order, R.id.tv_shuakapay);
		// On the current screens the 刷卡 button opens `ActivateActivity` rather than
		// `CSwiperActivity`, so payment uses `payOnCurrentReader`.
		ActivateActivity reader = ServiceSteps.expect(ActivateActivity.class);
		ServiceSteps.payOnCurrentReader(reader, "6222020000000000125");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0001", o.bizCode);
		assertEquals(1, o.status);
		assertEquals("联通", o.detail.get("operator"));
		assertEquals("true", o.detail.get("topped_up"));
	}

	@Test
	public void phoneTopUpFromTheCurrentScreenGoesOnToAccountPayment() {
		ChargeTelOrderActivity order = currentTopUpOrder("15800583016");
		AppDriver.click(order, R.id.tv_zhanghupay); // 账户余额支付
		ServiceSteps.expect(AccountPayActivity.class);
	}

	/** The current 话费充值 screen's order for 18600000000, reached from a home with the current reader. */
	private static ChargeTelOrderActivity currentTopUpOrder(String phone) {
		// The returned home screen is not needed, because the top-up form is started directly
		// below.
		ServiceSteps.homeWithCurrentReader(phone);
		// nothing in the program opens the current 话费充值 screen: the host starts it
		Intent i = new Intent(AppDriver.app(), ChargeTelActivity.class).putExtra("title", "话费充值").putExtra("user_id", phone);
		ChargeTelActivity form = (ChargeTelActivity) AppDriver.start(i);
		AppDriver.type(form, R.id.ed_telnumber, "18600000000");
		AppDriver.waitFor(() -> AppDriver.text(form, R.id.tvGet).length() > 0, 10000);
		assertEquals("广东广州", AppDriver.text(form, R.id.tvGet));
		// Uses `tick`, which also asserts the box ended up checked.
		ServiceSteps.tick(form, R.id.cbSaveUser);
		AppDriver.click(form, R.id.btnSubmit);
		ChargeTelOrderActivity order = ServiceSteps.expect(ChargeTelOrderActivity.class);
		assertEquals("18600000000", AppDriver.text(order, R.id.tv_tel));
		return order;
	}

	@Test
	public void utilityBillIsFoundAndPaidAfterARefusedQuery() {
		String phone = "15800583012";
		StandInServer server = AppDriver.server();
		// Two unpaid months for the same account: 88.60 + 10.10 = 98.70, which the detail screen
		// shows as ￥98.7 and the order stores as 9870 cents.
		server.addUtilityBill("BJDL01", "0100070001", "王五", "88.60", "2024-07");
		server.addUtilityBill("BJDL01", "0100070001", "王五", "10.10", "2024-08");
		Activity home = ServiceSteps.homeWithReader(phone);
		// The form is first filled with an account that has no bill, so the first query is
		// refused.
		DianFeiActivity form = billForm(server, home, "0100079999", phone);
		ServiceSteps.agreement(form, AgreesdmActivity.class, "水电煤缴费协议");
		ImageView picture = form.findViewById(R.id.img_yanzhengma);
		AppDriver.waitFor(() -> picture.getDrawable() != null, 10000);
		// The first bitmap is kept so the wait below can tell when a different picture object has
		// replaced it.
		Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		AppDriver.click(form, R.id.btnSubmit);
		AppDriver.waitForToast("未查询到欠费账单", 10000);
		// A refused query must not create an order.
		assertTrue(server.orders(phone).isEmpty());

		// a new check picture comes; the second query with its code finds the bill
		AppDriver.waitFor(() -> {
			Bitmap b = ((BitmapDrawable) picture.getDrawable()).getBitmap();
			return b != null && b != first;
		}, 10000);
		((EditText) ((LinearLayout) form.findViewById(R.id.lin_add)).getChildAt(0).findViewById(R.id.ed_detail)).setText("0100070001");
		// The new picture belongs to the same `uniqu_key`, so the server returns the code now
		// current for it.
		AppDriver.type(form, R.id.edyanzhengma, server.ebppCheckCode(uniquKey));
		AppDriver.click(form, R.id.btnSubmit);

		ShuiDianMeiDetailActivity bill = ServiceSteps.expect(ShuiDianMeiDetailActivity.class);
		assertEquals("国网北京市电力公司", AppDriver.text(bill, R.id.tv_shoufeidanwei));
		assertEquals("王五", AppDriver.text(bill, R.id.tv_owner));
		assertEquals("0100070001", AppDriver.text(bill, R.id.tv_number));
		assertEquals("￥98.7", AppDriver.text(bill, R.id.tv_money));
		AppDriver.click(bill, R.id.tv_shuakapay);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000075");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0002", o.bizCode);
		assertEquals(1, o.status);
		assertEquals(9870, o.amountCents);
		assertEquals("0100070001", o.detail.get("bill_key"));
	}

	/**
	 * 生活缴费 → 电费, region and company picked from the lists, the account and the phone typed,
	 * the code of the check picture typed, the agreement ticked.
	 */
	private DianFeiActivity billForm(StandInServer server, Activity home, String account, String phone) {
		// Grid cell 19 opens 生活缴费, and its electricity entry leads to `DianFeiActivity`.
		ServiceSteps.grid(home, 19); // 生活缴费
		LivingPaymentActivity living = ServiceSteps.expect(LivingPaymentActivity.class);
		AppDriver.click(living, R.id.lin_dian);
		DianFeiActivity form = ServiceSteps.expect(DianFeiActivity.class);
		// Province, then city, then company: each list is returned to the form before the next
		// button is tapped.
		pick(form, R.id.btnProvince, "北京市");
		pick(form, R.id.btnCity, "北京市");
		// The company list is kept because its result intent carries the `uniqu_key` of the check
		// picture.
		EbppActivity companies = pick(form, R.id.btnCompany, "国网北京市电力公司");
		assertEquals("国网北京市电力公司", AppDriver.text(form, R.id.tvCompany));
		LinearLayout fields = form.findViewById(R.id.lin_add);
		// Choosing the company builds the account input fields, so the test waits until exactly
		// one has been added.
		AppDriver.waitFor(() -> fields.getChildCount() == 1, 10000);
		((EditText) fields.getChildAt(0).findViewById(R.id.ed_detail)).setText(account);
		AppDriver.type(form, R.id.ed_tel, phone);
		// the member reads the code off the check picture the company sent
		Intent picked = shadowOf(companies).getResultIntent();
		// Stored in the field so the caller can fetch a fresh code for the same key after a
		// refused query.
		uniquKey = picked.getStringExtra("uniqu_key");
		String code = server.ebppCheckCode(uniquKey);
		assertNotNull(code);
		AppDriver.type(form, R.id.edyanzhengma, code);
		ServiceSteps.tick(form, R.id.cbSaveUser);
		return form;
	}

	/** Opens the region / company list behind that button, waits for it and taps the row. */
	private static EbppActivity pick(DianFeiActivity form, int button, String row) {
		AppDriver.click(form, button);
		EbppActivity list = ServiceSteps.expect(EbppActivity.class);
		// `rows` joins a row's visible texts, so the wait needs a row whose joined text equals the
		// name exactly, whereas `row` then matches any single text view.
		AppDriver.waitFor(() -> ServiceSteps.rows(list, R.id.myList).contains(row), 10000);
		ServiceSteps.row(list, R.id.myList, row);
		// `back` waits for the list to finish and delivers its result, so the form's label and
		// fields are updated before the next pick.
		ServiceSteps.back(list, form);
		return list;
	}

	@Test
	public void prepaidCardIsOrderedAndPaid() {
		String phone = "15800583014";
		StandInServer server = AppDriver.server();
		ServiceSteps.homeWithReader(phone);

		// nothing in the program opens 预付卡: the host starts it
		Intent i = new Intent(AppDriver.app(), YufukaActivity.class);
		// The prepaid form is started without extras.
		YufukaActivity form = (YufukaActivity) AppDriver.start(i);
		// The typed 5 is expected to appear as ￥500.00 on the confirmation screen.
		AppDriver.type(form, R.id.ed_jine, "5");
		AppDriver.type(form, R.id.edName, "赵六");
		AppDriver.type(form, R.id.edAddress, "杭州市西湖区文三路100号");
		AppDriver.type(form, R.id.edTel, "13800138000");
		ServiceSteps.agreement(form, AgreeYFKActivity.class, "预付费卡协议");
		AppDriver.click(form, R.id.cbSaveUser);
		// `lin_next` only leads on after the agreement page was visited and the save box clicked.
		AppDriver.click(form, R.id.lin_next);

		Yufuka_1_Activity confirm = ServiceSteps.expect(Yufuka_1_Activity.class);
		assertEquals("￥500.00", AppDriver.text(confirm, R.id.tv_money));
		// With the ￥2.50 fee the total is 502.50 yuan, which the server stores as 50250 cents.
		assertEquals("￥2.50", AppDriver.text(confirm, R.id.tv_shouxu));
		AppDriver.click(confirm, R.id.lin_next);
		CSwiperActivity swiper = ServiceSteps.expect(CSwiperActivity.class);
		ServiceSteps.payWithReader(swiper, "6222020000000000083");

		StandInServer.OrderView o = server.orders(phone).get(0);
		assertEquals("0006", o.bizCode);
		assertEquals(1, o.status);
		assertEquals(50250, o.amountCents);
		assertEquals("赵六", o.detail.get("name"));
		assertEquals("true", o.detail.get("shipped"));
	}
}
