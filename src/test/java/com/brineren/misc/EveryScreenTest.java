/*
 * Starts every activity the package manager lists for the app, one after another, for a logged-in
 * member. Failures are collected instead of stopping at the first, and one assertion at the end
 * reports them all. Each screen goes through extrasFor (keyed by the simple class name),
 * AppDriver.start, a check that the content frame has children, settle to run the work it posted,
 * and drainStarted to drop screens it opened. cause reduces any throwable to its root and the
 * first frame from the app's own packages. The server and phone fields must be set before the
 * loop, because several extras create server orders or read the phone.
 */
package com.brineren.misc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brineren.AppDriver;
import com.brineren.beans.AirPerson;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.Bill;
import com.brineren.beans.BillInfo;
import com.brineren.beans.CabinInfos;
import com.brineren.beans.City;
import com.brineren.beans.CreditCard;
import com.brineren.beans.FlightInfos;
import com.brineren.beans.Schedules;
import com.brineren.beans.TrianSeatInfo;
import com.brineren.beans.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Every screen the manifest declares, started by the host for a logged-in member, comes up with
 * its content view. A screen that reads extras its caller always passes gets those extras (named
 * with the caller); every other screen gets a plain Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	/**
	 * Used both to create the member and to log it in.
	 */
	private static final String PWD = "abc12345";

	/** Screens whose first-commit code sets no content view: they only have to open. */
	private static final Set<String> NO_LAYOUT = new HashSet<>(Arrays.asList("SelectAirticketPersonActivity"));

	/**
	 * Assigned inside the test rather than at construction; extrasFor and its builders read them,
	 * so they must be set before the first screen is started.
	 */
	private StandInServer server;
	private String phone;

	@Test
	public void everyDeclaredScreenOpensWithItsContentView() throws Exception {
		// One member with a terminal logs in once, and every screen is started in that same
		// session.
		server = AppDriver.server();
		phone = AppDriver.memberWithTerminal(PWD);
		AppDriver.loginAs(phone, PWD);
		// Screens opened by the login are dropped, so none of them is mistaken for one started by
		// a screen under test.
		AppDriver.drainStarted();

		// GET_ACTIVITIES is needed for the activities array to be filled from the manifest.
		ActivityInfo[] screens = AppDriver.app().getPackageManager()
				.getPackageInfo(AppDriver.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Every screen is still tried after a failure; each failure adds one line, naming the
		// screen and the cause.
		List<String> failed = new ArrayList<>();
		for (ActivityInfo screen : screens) {
			// The text after the last dot, e.g. "com.brineren.activity.QRCodePayActivity" gives
			// "QRCodePayActivity"; a name with no dot gives index -1 + 1 = 0, the whole name. This
			// key selects extras and is checked against NO_LAYOUT.
			String name = screen.name.substring(screen.name.lastIndexOf('.') + 1);
			Intent i = new Intent().setClassName(AppDriver.app(), screen.name);
			Bundle extras = extrasFor(name);
			if (extras != null) {
				i.putExtras(extras);
			}
			try {
				// android.R.id.content is the frame setContentView fills, so a null frame or zero
				// children means the screen set no layout.
				Activity a = AppDriver.start(i);
				ViewGroup content = a.findViewById(android.R.id.content);
				if (!NO_LAYOUT.contains(name) && (content == null || content.getChildCount() == 0)) {
					failed.add(name + ": no content view");
				}
			} catch (Throwable t) {
				failed.add(name + ": " + cause(t));
			}
			// Work the screen posted runs now, so a crash there is charged to this screen and not
			// to the next one.
			settle(name, failed);
			// Screens this one opened are discarded before the next start.
			AppDriver.drainStarted();
		}
		// The message gives the failure count against the total and one line per failure.
		assertTrue(failed.size() + " of " + screens.length + " screens crash:\n" + String.join("\n", failed),
				failed.isEmpty());
	}

	/** The extras the screen's caller passes, or null for a plain Intent. */
	private Bundle extrasFor(String screen) {
		// A new bundle on each call, so extras from one screen never reach another.
		Bundle b = new Bundle();
		// Each case name is a simple class name; its trailing comment names the caller whose
		// extras it copies.
		switch (screen) {
		case "BankCardImgActivity": // MyPayMentCardActivity, 人工审核
			b.putString("str_branch_code", "102100099996");
			b.putString("str_bank_name", "中国工商银行");
			b.putString("user_name", "张三");
			b.putString("str_ed_cardOfNumber_2", "6222021234567890128");
			b.putString("login_id", "");
			b.putString("uid", AppDriver.idNumberFor(phone));
			b.putString("type", "1");
			b.putString("str_ed_phone_Number", phone);
			b.putSerializable("bankCard", bankCard());
			return b;
		case "CSwiperActivity": // CaifczSureActivity (UiCommon 24)
			b.putInt("type", 0);
			b.putString("pric", "50.00");
			// A real order is created on the server, so trade_no names an order the screen can
			// query.
			b.putString("trade_no", order("1001"));
			b.putInt("result", 22);
			return b;
		case "FastWithdrawDetialActivity": // HistoryWithdrawalActivity (UiCommon 86)
			b.putString("order_no", "W0000001");
			return b;
		case "LightPaymentActivity": // FragmentPage2, 充值
			b.putInt("type", 1);
			return b;
		case "QRCodePayActivity": // QRCodeActivity, 微信T0
			b.putString("price", "50.00");
			b.putString("bizCode", "30012");
			b.putBoolean("qrCodeWhose", true);
			return b;
		case "SelectDateActivity": // FragmentPage5, 结束日期
			b.putInt("airticket", 0);
			b.putInt("fromAct", 2);
			b.putString("title", "结束日期");
			return b;
		case "ShuaKaPayActivity": // AICSwiperService, after the card is read (UiCommon 26)
			b.putSerializable("cardinfo", cardRead());
			b.putString("pric", "50.00");
			b.putString("trade_no", order("1001"));
			return b;
		case "SignatureActivity": // ShuaKaPayActivity (UiCommon 73)
			b.putSerializable("cardinfo", cardRead());
			b.putString("pric", "50.00");
			b.putString("price", "50.00");
			b.putString("type", "");
			b.putString("trade_no", order("1001"));
			return b;
		case "SignatureListActivity": // SignatureActivity
			b.putString("pric", "50.00");
			b.putSerializable("cardinfo", cardRead());
			b.putString("trade_no", order("1001"));
			b.putString("type", "");
			return b;
		case "ShuiDianMeiDetailActivity": // DianFeiActivity (UiCommon 55)
			b.putSerializable("billinfo", bill());
			b.putString("biz_type", "1");
			b.putString("charge_inst", "0001");
			b.putString("phone", phone);
			return b;
		case "SubmitBankActivity": // AddCardActivity
			b.putSerializable("cardinfo", bankCard());
			return b;
		case "SuccessPayActivity": // WithdrawTrueActivity
			b.putString("result", "账户余额提现");
			b.putString("issuccess", "提现成功");
			b.putInt("type", 2);
			b.putString("charger", "0");
			b.putString("price", "100.00");
			return b;
		case "T0V3CreatActivity": // LightningPayMentActivity
		// Fall-through: both screens take the same credit-card extra.
		case "T_0_v2Activity": // CreditcardAuthenticationActivity (UiCommon 92)
			b.putSerializable("xyk", creditCard());
			return b;
		case "WithdrawTrueActivity": // WithdrawActivity
			b.putString("money", "100.00");
			b.putSerializable("cardinfo", userInfo());
			b.putString("trade_no", order("1001"));
			b.putString("charger", "10");
			return b;
		case "AirticketOrderListActivity": // AirticketOrderActivity (UiCommon 16)
			b.putInt("airticketlist", 0);
			b.putSerializable("go_city", city("北京", "PEK"));
			b.putSerializable("arrive_city", city("上海", "SHA"));
			b.putSerializable("go_date", new Date());
			return b;
		case "AirticketOrderDetailActivity": // AirticketOrderListActivity (UiCommon 20)
			b.putInt("type", 0);
			b.putSerializable("singleticket", flight());
			return b;
		case "TrainOrderListActivity": // TrainOrderFirstActivity (UiCommon 51)
			b.putSerializable("go_city", city("北京", "BJP"));
			b.putSerializable("arrive_city", city("上海", "SHH"));
			b.putSerializable("go_date", new Date());
			return b;
		case "TrainOrderSecondActivity": // TrainTicketExpendListAdapter (UiCommon 53)
			// The seat extra is the first seat of the same schedules object, so the two extras
			// agree.
			Schedules s = schedules();
			b.putSerializable("schedules", s);
			b.putSerializable("trianSeatInfo", s.getInfos().get(0));
			return b;
		case "TrainOrderThirdActivity": // TrainOrderSecondActivity (UiCommon 54)
			AirPerson p = new AirPerson();
			p.setName("张三");
			p.setIdentity(AppDriver.idNumberFor(phone));
			p.setTel(phone);
			ArrayList<AirPerson> riders = new ArrayList<>();
			riders.add(p);
			b.putString("ordernumber", "T0000001");
			b.putSerializable("airperson", p);
			b.putSerializable("dengjirenlist", riders);
			b.putString("money", "558.0");
			b.putSerializable("schedules", schedules());
			b.putString("fare", "553.0");
			return b;
		case "BankCardListActivity": // QRCodeActivity, 银联T0
			b.putString("price", "50.00");
			b.putString("bizCode", "4002");
			return b;
		case "BankCardNumberActivity": // BankCardListActivity, 添加银行卡
			b.putString("price", "50.00");
			b.putString("biz_code", "4002");
			return b;
		case "BankCardAddActivity": // BankCardNumberActivity
			b.putString("amount", "50.00");
			b.putString("biz_code", "4002");
			b.putString("bankName", "招商银行");
			b.putString("acctNo", "6225881234567890");
			b.putString("card_type", "CREDIT");
			return b;
		case "BankCardPayActivity": // BankCardListActivity, a saved card
			b.putString("amount", "50.00");
			b.putString("acctNo", "6225881234567890");
			b.putString("creditCardID", "1");
			b.putString("phoneNo", phone);
			b.putString("biz_code", "4002");
			b.putInt("type", 1);
			return b;
		// Unknown names get null, and the caller then starts a plain Intent.
		default:
			return null;
		}
	}

	/**
	 * Adds a 50.00 order of the given business code for the member, stamped with the current time,
	 * and returns its trade number.
	 */
	private String order(String bizCode) {
		return server.addOrder(phone, bizCode, "50.00", false,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private static BankCard bankCard() {
		BankCard c = new BankCard();
		c.setCardname("中国工商银行");
		c.setCardNumber("6222021234567890128");
		c.setCardholder("张三");
		c.setBank_branch_code("102100099996");
		return c;
	}

	/** A card as a reader hands it over (masked number, encrypted tracks, working key). */
	private static BankCardInfo cardRead() {
		BankCardInfo c = new BankCardInfo();
		c.setMaskedPAN("622202******0128");
		c.setEncWorkingKey("0123456789ABCDEF0123456789ABCDEF");
		c.setEncTrack2("A1B2C3D4E5F60718");
		c.setTrack2Length("37");
		c.setTrack3Length("37@0");
		c.setExpiryDate("2812");
		c.setKsn("00000000000000000001");
		return c;
	}

	private static CreditCard creditCard() {
		CreditCard c = new CreditCard();
		c.setCard_id("1");
		c.setCard_no("6225881234567890");
		c.setBank_name("招商银行");
		c.setStatus(1);
		return c;
	}

	private UserInfo userInfo() {
		UserInfo u = new UserInfo();
		u.setPhone(phone);
		u.setName("张三");
		u.setAmount("500.00");
		u.setToCashAmount("500.00");
		u.setBank_name("中国工商银行");
		u.setCard_no("6222021234567890128");
		return u;
	}

	private BillInfo bill() {
		Bill one = new Bill();
		one.setBill_user_name("张三");
		one.setBill_key("0100123456");
		one.setBill_date("201801");
		one.setAmount("86.50");
		ArrayList<Bill> bills = new ArrayList<>();
		bills.add(one);
		BillInfo info = new BillInfo();
		info.setCity("北京");
		info.setProvince("北京");
		info.setCharge_inst_name("北京电力");
		info.setBiz_type("1");
		info.setBill(bills);
		return info;
	}

	/**
	 * A city with its display name and code, used for both flights and trains.
	 */
	private static City city(String name, String code) {
		City c = new City();
		c.setCity(name);
		c.set_code(code);
		return c;
	}

	/**
	 * A flight dated today with one cabin, which also serves as the cheapest and the selected
	 * cabin.
	 */
	private static FlightInfos flight() {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		CabinInfos cabin = new CabinInfos();
		cabin.setCabinName("Y");
		cabin.setDiscountRate("100");
		cabin.setFare(1240);
		cabin.setOilFee(50);
		cabin.setAirportFee(50);
		ArrayList<CabinInfos> cabins = new ArrayList<>();
		cabins.add(cabin);
		FlightInfos f = new FlightInfos();
		f.setGo_city(city("北京", "PEK"));
		f.setArrive_city(city("上海", "SHA"));
		f.setAirline("中国国际航空");
		f.setFlightNo("CA1501");
		f.setPlaneType("330");
		f.setAirportTax(50);
		f.setDepartureTime(day + " 08:30");
		f.setArrivalTime(day + " 10:45");
		f.setCabinInfosList(cabins);
		f.setSmallFare(cabin);
		f.setSelectCabinInfos(cabin);
		return f;
	}

	/**
	 * A train dated today with a single seat class, so get(0) in the caller always finds it.
	 */
	private static Schedules schedules() {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		TrianSeatInfo seat = new TrianSeatInfo();
		seat.setName("二等座");
		seat.setPrice("553.0");
		seat.setTickets("99");
		ArrayList<TrianSeatInfo> seats = new ArrayList<>();
		seats.add(seat);
		Schedules s = new Schedules();
		s.setTrain_code("G1");
		s.setTrain_type("G");
		s.setDeparture("北京南");
		s.setArrival("上海虹桥");
		s.setDeparture_time(day + " 09:00");
		s.setArrival_time(day + " 13:28");
		s.setCost_hour("4");
		s.setCost_minute("28");
		s.setCan_be_reserve(true);
		s.setInfos(seats);
		return s;
	}

	/** Runs what the screen left on the main thread; a crash there counts against the screen. */
	private static void settle(String name, List<String> failed) {
		// Each idle that throws is recorded and then retried, because tasks still queued behind
		// the one that failed may still need to run. The first idle that completes ends the loop;
		// after 50 throws it gives up with 50 entries.
		for (int n = 0; n < 50; n++) {
			try {
				AppDriver.idle();
				return;
			} catch (Throwable t) {
				failed.add(name + " (after start): " + cause(t));
			}
		}
	}

	/**
	 * Prints the full trace, then walks the cause chain to its root, stopping if a throwable names
	 * itself as its cause. It then finds the first stack frame from either of the app's package
	 * prefixes. E.g. a RuntimeException wrapping a NullPointerException thrown in an app class
	 * gives "java.lang.NullPointerException at" followed by that frame.
	 */
	private static String cause(Throwable t) {
		t.printStackTrace();
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StackTraceElement at = null;
		for (StackTraceElement e : root.getStackTrace()) {
			if (e.getClassName().startsWith("com.brineren") || e.getClassName().startsWith("com.dorrobex")) {
				at = e;
				break;
			}
		}
		// Without an app frame only the root's description is returned.
		return root + (at != null ? " at " + at : "");
	}
}
