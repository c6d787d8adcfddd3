package com.brineren.payment;

import static com.brineren.payment.CardPaymentTest.dump;
import static com.brineren.payment.CardPaymentTest.next;
import static com.brineren.payment.CardPaymentTest.nextWhen;
import static com.brineren.payment.CardPaymentTest.start;
import static com.brineren.payment.CardPaymentTest.showing;
import static com.brineren.payment.CardPaymentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.payment.CardPaymentTest.Member;
import com.brineren.payment.CardPaymentTest.Reader;
import com.brineren.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.CardReaderStandIn;

/** Issue 8, older flow: 账户充值 from the home grid through CSwiperActivity, ShuaKaPay and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class OlderCardPaymentTest {

	@Test
	public void explore() {
		Member m = new Member("13900139201");
		int n = 0;
		StringBuilder out = new StringBuilder();
		Object[][] sdks = {{5, Reader.NEWLAND}, {4, Reader.AIC}, {3, Reader.BBPOS}, };
		for (Object[] sdk : sdks) {
			try {
				m.loggedInWith((Reader) sdk[1], "9040000001250" + n++);
				if ((int) sdk[0] == 0) CardReaderStandIn.setBluetoothName("MPOS-" + "9040000001250".substring(6) + (n - 1));
				Constants.sdk = (int) sdk[0];
				CardPaymentTest.skipStarted();
				((android.view.ViewGroup) m.home.findViewById(R.id.indicator)).getChildAt(0).performClick();
				GridView grid = m.home.findViewById(R.id.gridview);
				grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
				Activity recharge = next();
				AppDriver.type(recharge, R.id.edPrice, "100");
				AppDriver.click(recharge, R.id.btnSubmit);
				Activity swiper = nextWhen(10000);
				CardReaderStandIn.insertCard("6222020000000000018", null, null, false, CardPaymentTest.PIN_BLOCK);
				Activity pay;
				try {
					pay = nextWhen(10000);
				} catch (AssertionError e) {
					dump(swiper);
					throw e;
				}
				System.out.println("sdk " + sdk[0] + " opened " + pay.getClass().getSimpleName());
				AppDriver.type(pay, R.id.edPassword, "123456");
				AppDriver.click(pay, R.id.btnSubmit);
				Activity success = m.signAndConfirm("100");
				out.append("sdk " + sdk[0] + ": " + AppDriver.text(success, R.id.tv_successpay) + " " + AppDriver.text(success, R.id.tv_result) + "\n");
			} catch (Throwable e) {
				out.append("sdk " + sdk[0] + " FAILED " + e + "\n");
				e.printStackTrace(System.out);
			}
		}
		System.out.println("RESULTS\n" + out);
	}
}
