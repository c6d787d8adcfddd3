package com.brineren.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.brineren.AppDriver;
import com.brineren.MediaStand;
import com.brineren.R;
import com.brineren.activity.CheckUserIdActivity;
import com.brineren.activity.MyPayMentCardActivity;
import com.brineren.activity.PhotoView2Activity;
import com.brineren.activity.PhotoView3Activity;
import com.brineren.activity.PhotoViewActivity;
import com.brineren.activity.SelectPicPopupWindowActivity;
import com.brineren.activity.ShiMingRenZhengActivity;
import com.brineren.activity.ShiMingTipActivity;
import com.brineren.check.CheckIdActivity;
import com.brineren.api.HttpOrderBy;
import com.brineren.check.SelectPicPopupWindow;
import com.brineren.utils.UiCommon;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * 实名认证: the account tab's CheckUserIdActivity (name, ID number, two camera photos uploaded to
 * storage, then staff review), and the older screens that do the same job.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	/**
	 * Password given to every member these tests create and then used to log in.
	 */
	private static final String PWD = "abc12345";

	@Test
	public void submittedVerificationIsUnderReviewThenVerified() throws Exception {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		// A null name makes newMember create an unverified member, so the account tab starts at
		// 未认证.
		long id = newMember(server, phone, null);
		Activity home = AppDriver.loginAs(phone, PWD);
		waitForState(home, "未认证");

		Activity check = openCheckUserId(home);
		AppDriver.type(check, R.id.edName, "李四");
		AppDriver.type(check, R.id.mid, AppDriver.idNumberFor(phone));
		// Blue for the ID photo and green for the handheld photo, so the later storage checks can
		// tell the two slots apart.
		MediaStand.takePhoto(check, R.id.idCard_img_updata, Color.BLUE);
		MediaStand.takePhoto(check, R.id.idCardAndI_img_updata, Color.GREEN);
		AppDriver.click(check, R.id.btnRegister);

		// submitted: the app goes on to the settlement card
		assertTrue(AppDriver.nextWhen(15000) instanceof MyPayMentCardActivity);
		StandInServer.MemberView m = server.member(phone);
		// Submission leaves the member in state 2, which the tab shows as 审核中 after the next
		// login.
		assertEquals(2, m.realNameState);
		assertEquals("李四", m.name);
		assertEquals(AppDriver.idNumberFor(phone), m.idNo);
		assertPictureStored(server, m.idImageUrl, Color.BLUE);
		assertPictureStored(server, m.headImageUrl, Color.GREEN);
		assertFalse(m.idImageUrl.equals(m.headImageUrl));

		// Logging in again reloads the account tab, so it reflects the server's current state.
		home = AppDriver.loginAs(phone, PWD);
		waitForState(home, "审核中");
		AppDriver.click(home, R.id.btn_shimrenzheng);
		assertTrue(AppDriver.waitForDialog("正在审核中", 5000).contains("您的实名认证正在审核中"));

		// Approval changes only the server; a fresh login is needed before the tab can show 已认证.
		server.approveRealName(id);
		home = AppDriver.loginAs(phone, PWD);
		waitForState(home, "已认证");
	}

	@Test
	public void screenRefusesEmptyNameAndBadIdNumberAndServerChecksTheCheckDigit() throws Exception {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		newMember(server, phone, null);
		Activity home = AppDriver.loginAs(phone, PWD);
		waitForState(home, "未认证");
		Activity check = openCheckUserId(home);

		// Each click yields the toast of the first failing check, in the order name, ID number
		// shape, ID photo, handheld photo, so the test fixes them one at a time.
		AppDriver.click(check, R.id.btnRegister);
		assertEquals("姓名格式不正确", AppDriver.toast());
		// Latin letters fail the name check just as an empty name does.
		AppDriver.type(check, R.id.edName, "Li Si");
		AppDriver.click(check, R.id.btnRegister);
		assertEquals("姓名格式不正确", AppDriver.toast());
		AppDriver.type(check, R.id.edName, "李四");
		// Fourteen digits fail the screen's shape check.
		AppDriver.type(check, R.id.mid, "11010119900307");
		AppDriver.click(check, R.id.btnRegister);
		assertEquals("身份证号码格式不正确", AppDriver.toast());
		String good = AppDriver.idNumberFor(phone);
		// Keeps the first 17 characters and replaces the last with a different digit: a final '1'
		// becomes '2', anything else becomes '1', so the result always differs from the valid
		// number.
		String wrongCheckDigit = good.substring(0, 17) + (good.charAt(17) == '1' ? "2" : "1");
		AppDriver.type(check, R.id.mid, wrongCheckDigit);
		AppDriver.click(check, R.id.btnRegister);
		// The wrong check digit passes the screen, since the next complaint is the missing photo.
		assertEquals("身份证照片不能为空", AppDriver.toast());
		MediaStand.takePhoto(check, R.id.idCard_img_updata, Color.BLUE);
		AppDriver.click(check, R.id.btnRegister);
		assertEquals("手持身份证照片不能为空", AppDriver.toast());
		// None of the refused clicks started another screen.
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

		// the shape passes the screen; the server checks the check digit
		MediaStand.takePhoto(check, R.id.idCardAndI_img_updata, Color.GREEN);
		AppDriver.click(check, R.id.btnRegister);
		String refused = AppDriver.waitForDialog("很遗憾", 15000);
		assertTrue(refused, refused.contains("身份证号码格式不正确"));
		StandInServer.MemberView m = server.member(phone);
		// After the server refuses, the state stays at 1 and no name is saved.
		assertEquals(1, m.realNameState);
		assertEquals("", m.name);
	}

	@Test
	public void olderScreenFromTheHomeGridResubmitsPicturesAfterARejection() throws Exception {
		String phone = rejectedMember("赵六");
		Activity home = AppDriver.loginAs(phone, PWD);
		AppDriver.tapText(home.findViewById(R.id.gridview), "实名认证");
		// rejectedMember gives the member a name, which this screen shows.
		ShiMingRenZhengActivity screen = AppDriver.nextOf(ShiMingRenZhengActivity.class, 5000);
		assertEquals("赵六", AppDriver.text(screen, R.id.tvName));

		// the picture popup: 示例 (2) shows the sample, 预览 (3) without a photo says so, 取消 (0) does nothing
		choose(screen, R.id.btnIdPic, SelectPicPopupWindowActivity.class, R.id.btn_example, "2");
		// The example picture opens a viewer chosen by slot: PhotoView3Activity for the ID
		// picture, PhotoView2Activity for the personal one.
		assertTrue(AppDriver.next() instanceof PhotoView3Activity);
		choose(screen, R.id.btnMyPic, SelectPicPopupWindowActivity.class, R.id.btn_example, "2");
		assertTrue(AppDriver.next() instanceof PhotoView2Activity);
		choose(screen, R.id.btnIdPic, SelectPicPopupWindowActivity.class, R.id.btn_preview, "3");
		assertTrue(AppDriver.dialogText().contains("没有拍照，请先拍照"));
		AppDriver.dialogButton("确定");
		choose(screen, R.id.btnMyPic, SelectPicPopupWindowActivity.class, R.id.btn_cancel, "0");
		// Cancel returns code "0" and the screen starts nothing.
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

		// Take-photo returns code "1"; answerCamera then delivers a blue picture as the camera
		// result.
		choose(screen, R.id.btnIdPic, SelectPicPopupWindowActivity.class, R.id.btn_take_photo, "1");
		MediaStand.answerCamera(screen, Color.BLUE);
		choose(screen, R.id.btnIdPic, SelectPicPopupWindowActivity.class, R.id.btn_preview, "3");
		// Once a photo exists, preview opens PhotoViewActivity instead of the no-photo dialog.
		Activity preview = AppDriver.next();
		assertTrue(preview instanceof PhotoViewActivity);
		choose(screen, R.id.btnMyPic, SelectPicPopupWindowActivity.class, R.id.btn_take_photo, "1");
		MediaStand.answerCamera(screen, Color.GREEN);
		assertSubmittedForReview(screen, phone);
	}

	@Test
	public void middleScreenStartedByTheHostSubmitsBothPictures() throws Exception {
		String phone = rejectedMember("钱七");
		AppDriver.loginAs(phone, PWD);
		// The screen is started directly by intent rather than from a menu.
		Activity screen = AppDriver.start(new Intent(AppDriver.app(), CheckIdActivity.class));
		assertEquals("钱七", AppDriver.text(screen, R.id.tvName));

		AppDriver.click(screen, R.id.btnSubmit); // no photos yet: nothing happens
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
		AppDriver.click(screen, R.id.btnIdPic);
		Activity popup = AppDriver.openForResult(screen);
		assertTrue(popup instanceof SelectPicPopupWindow);
		// Pressing back on the popup still sets buttonCode "0", the same code as cancel.
		popup.onBackPressed();
		assertEquals("0", shadowOf(popup).getResultIntent().getStringExtra("buttonCode"));
		AppDriver.returnResult(screen, popup);
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

		choose(screen, R.id.btnIdPic, SelectPicPopupWindow.class, R.id.btn_take_photo, "1");
		MediaStand.answerCamera(screen, Color.BLUE);
		choose(screen, R.id.btnMyPic, SelectPicPopupWindow.class, R.id.btn_take_photo, "1");
		MediaStand.answerCamera(screen, Color.GREEN);
		assertSubmittedForReview(screen, phone);

		// After submission the same button finishes the screen.
		AppDriver.click(screen, R.id.btnSubmit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tipScreenStartedByTheHostShowsTheReviewState() {
		// The rejection reason given in rejectedMember is what tv_detail shows.
		AppDriver.loginAs(rejectedMember("孙八"), PWD);
		Activity tip = AppDriver.start(new Intent(AppDriver.app(), ShiMingTipActivity.class));
		assertEquals("审核未通过", AppDriver.text(tip, R.id.tv_successpay));
		assertEquals("照片不清晰", AppDriver.text(tip, R.id.tv_detail));
		AppDriver.click(tip, R.id.lin_submit); // 重新上传
		assertTrue(AppDriver.next() instanceof ShiMingRenZhengActivity);
	}

	// ---- helpers of this class

	/** An active member with a virtual terminal; with a name, already verified (ID number from the phone). */
	private static long newMember(StandInServer server, String phone, String name) {
		MediaStand.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a phone without pictures left from earlier runs (the screens keep temp1.jpg/temp2.jpg there)
		for (String dir : new String[] {UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH, HttpOrderBy.DEFAULT_UPLOAD_IMG_PATH}) {
			// The return value of delete is ignored, so files that are already absent are fine.
			new File(dir, "temp1.jpg").delete();
			new File(dir, "temp2.jpg").delete();
		}
		// With a name, the member is created already verified, with the ID number derived from the
		// phone.
		long id = name == null ? server.createMember(phone, PWD)
				: server.createMember(phone, PWD, null, name, AppDriver.idNumberFor(phone));
		AppDriver.virtualTerminalFor(phone);
		return id;
	}

	/** A new member of that name whose verification staff rejected (照片不清晰); returns the phone. */
	private static String rejectedMember(String name) {
		String phone = AppDriver.freshPhone();
		StandInServer server = AppDriver.server();
		// Rejection needs the member id that newMember returns.
		server.rejectRealName(newMember(server, phone, name), "照片不清晰");
		return phone;
	}

	/** 提交 on the older screens: the screen shows the pictures are under review, the server holds them. */
	private static void assertSubmittedForReview(Activity screen, String phone) throws Exception {
		AppDriver.click(screen, R.id.btnSubmit);
		// The button label switching to "确 定" (with a space) marks the end of the upload; tabInfo2
		// then replaces tabInfo1.
		AppDriver.waitFor(() -> "确 定".equals(AppDriver.text(screen, R.id.btnSubmit)), 15000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tabInfo2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tabInfo1).getVisibility());
		StandInServer.MemberView m = AppDriver.server().member(phone);
		assertEquals(2, m.realNameState);
		assertPictureStored(AppDriver.server(), m.idImageUrl, Color.BLUE);
		assertPictureStored(AppDriver.server(), m.headImageUrl, Color.GREEN);
	}

	private static void waitForState(Activity home, String state) {
		try {
			// Polls the account tab's state label for up to 10 seconds.
			AppDriver.waitFor(() -> state.equals(AppDriver.text(home, R.id.shimingMsg)), 10000);
		} catch (AssertionError e) {
			// The rethrown error adds the tab text, any dialog text and the started activities.
			throw new AssertionError("account tab shows " + AppDriver.text(home, R.id.shimingMsg) + ", dialog "
					+ AppDriver.dialogText() + ", started " + AppDriver.drainStarted(), e);
		}
	}

	private static Activity openCheckUserId(Activity home) {
		AppDriver.click(home, R.id.btn_shimrenzheng);
		Activity check = AppDriver.next();
		assertTrue(check instanceof CheckUserIdActivity);
		assertEquals("实名认证", AppDriver.text(check, R.id.title));
		return check;
	}

	/** The stored picture is the photo taken in that colour: the ID photo and the personal photo keep their slots. */
	private static void assertPictureStored(StandInServer server, String url, Color colour) throws Exception {
		// Storage is looked up by the URL's path only, so scheme and host play no part.
		byte[] b = server.storedObject(Uri.parse(url).getPath());
		assertNotNull("not in storage: " + url, b);
		// Samples the pixel at (10,10) and requires green and blue each within 30 of the expected
		// colour; red is not compared. Blue (0,0,255) against green (0,255,0) differs by 255 in
		// both channels, so swapped slots fail.
		Color shown = new Color(ImageIO.read(new ByteArrayInputStream(b)).getRGB(10, 10));
		assertTrue(url + " shows " + shown, Math.abs(shown.getGreen() - colour.getGreen()) < 30
				&& Math.abs(shown.getBlue() - colour.getBlue()) < 30);
	}

	/** The picture button opens the picture popup; there a button is tapped, and the popup's buttonCode goes back. */
	private static void choose(Activity caller, int pictureButton, Class<?> popupClass, int button, String buttonCode) {
		AppDriver.click(caller, pictureButton);
		Activity popup = AppDriver.openForResult(caller);
		assertTrue(popupClass.isInstance(popup));
		AppDriver.click(popup, button);
		// The result intent is read from the popup before returnResult delivers it to the caller.
		assertEquals(buttonCode, shadowOf(popup).getResultIntent().getStringExtra("buttonCode"));
		AppDriver.returnResult(caller, popup);
	}
}
