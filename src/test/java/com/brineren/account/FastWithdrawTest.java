package com.brineren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AccountFindActivity;
import com.brineren.activity.FastWithdrawDetialActivity;
import com.brineren.activity.FastWithdrawalActivity;
import com.brineren.activity.HistoryWithdrawalActivity;
import com.brineren.activity.SelectFastdrawalA_B_Activity;
import com.brineren.activity.SuccessPayActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 实时到账 (older fast withdrawal; the host opens its first screen): way A → amount and four pictures
 * → 提交申请 makes the withdrawal order, paid next by card (刷卡, not part of this job). A picture the
 * reviewer rejects is replaced from 提现历史 → the record → 重新提交.
 */
@RunWith(RobolectricTestRunner.class)
public class FastWithdrawTest {
	private static final String PASSWORD = "abc12345";
	private static final String[] SLOTS = {"身份证正面照", "身份证反面照", "银行卡正面照", "手持身份证照"};

	@Test
	public void fastWithdrawalWithPicturesAndARejectedOneReplaced() throws IOException {
		StandInServer server = AppDriver.server();
		String phone = AppDriver.memberWithTerminal(PASSWORD);
		server.setBankCard(phone, "6222020200123456788", "102100000011");

		AppDriver.loginAs(phone, PASSWORD);
		Activity select = AppDriver.start(new Intent().setClassName(AppDriver.app(), SelectFastdrawalA_B_Activity.class.getName()));
		assertEquals("实时到账", AppDriver.text(select, R.id.tv_title));
		Activity fast = fastWithdrawal(select, "A类：实时到账");
		AppDriver.type(fast, R.id.edPrice, ".");
		AppDriver.tapText(fast, "提交申请");
		AppDriver.assertToast("请正确填写提现金额");
		AppDriver.type(fast, R.id.edPrice, "10000");
		AppDriver.tapText(fast, "提交申请");
		assertEquals("请补全上传资料", ShadowToast.getTextOfLatestToast());
		submitWithPictures(server, fast);
		AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000);
		Intent swipe = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals("com.brineren.activity.CSwiperActivity", swipe.getComponent().getClassName());
		List<StandInServer.WithdrawView> w = server.withdraws(phone);
		assertEquals(1, w.size());
		assertEquals(w.get(0).tradeNo, swipe.getStringExtra("trade_no"));
		assertEquals("10000.00", swipe.getStringExtra("pric"));
		assertEquals("10000.00", w.get(0).amount);
		assertEquals("A: 0.5%", "9950.00", w.get(0).arrive);

		// the reviewer rejects the hand-held picture; the record offers to replace it
		server.rejectFastWithdrawImage(w.get(0).orderNo, "head", "照片不清晰");
		AppDriver.tapText(fast, "提现历史");
		Activity find = AppDriver.next();
		assertTrue(find instanceof AccountFindActivity);
		assertEquals("历史到账查询", AppDriver.text(find, R.id.tv_title));
		AppDriver.tapText(find, "查询");
		Activity history = AppDriver.next();
		assertTrue(history instanceof HistoryWithdrawalActivity);
		List<String> rows = AppDriver.listRows(history, 1);
		assertEquals(1, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("￥10000.00") && rows.get(0).contains("审核不通过"));
		ListView list = history.findViewById(R.id.myList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppDriver.next();
		assertTrue(detail instanceof FastWithdrawDetialActivity);
		AppDriver.waitFor(() -> AppDriver.text(detail, R.id.tv_fail4).contains("照片不清晰"), 10000);
		pickPicture(server, detail, "手持身份证照");
		AppDriver.tapText(detail, "重新提交");
		Activity done = AppDriver.nextWhen(10000);
		assertTrue(done instanceof SuccessPayActivity);
		assertEquals("补全资料提交成功", AppDriver.text(done, R.id.tv_successpay));
		assertEquals(1, server.withdraws(phone).get(0).status);

		// way B, the same amount: 0.6% capped at 30.00, and 2.00 a withdrawal, as its screen states
		AppDriver.drainStarted();
		submitWithPictures(server, fastWithdrawal(select, "B类：次日到账"));
		AppDriver.waitFor(() -> server.withdraws(phone).size() == 2, 10000);
		assertEquals("9968.00", server.withdraws(phone).get(1).arrive);
	}

	/** That way on the choice screen, and 10000 as the amount once the screen has loaded. */
	private static Activity fastWithdrawal(Activity select, String way) {
		AppDriver.tapText(select, way);
		Activity fast = AppDriver.next();
		assertTrue(fast instanceof FastWithdrawalActivity);
		AppDriver.waitFor(() -> AppDriver.dialog() == null, 10000);
		AppDriver.type(fast, R.id.edPrice, "10000");
		return fast;
	}

	/** The four pictures, then 提交申请. */
	private static void submitWithPictures(StandInServer server, Activity fast) throws IOException {
		for (String slot : SLOTS) {
			pickPicture(server, fast, slot);
		}
		AppDriver.tapText(fast, "提交申请");
	}

	/** Taps the picture slot, 从相册选择, and the album answers with a photo; waits for the upload. */
	private static void pickPicture(StandInServer server, Activity screen, String slot) throws IOException {
		int stored = server.storedPaths().size();
		AppDriver.tapText(screen, slot);
		AppDriver.tapText(AppDriver.dialog().getWindow().getDecorView(), "从相册选择");
		Intent pick = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(screen.getCacheDir(), "photo" + stored + ".jpg");
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			img.setRGB(x, x % 48, 0x3366CC);
		}
		ImageIO.write(img, "jpg", photo);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// uploaded, and the screen has taken the answer (its progress dialog is gone)
		AppDriver.waitFor(() -> server.storedPaths().size() > stored && AppDriver.dialog() == null, 10000);
	}
}
