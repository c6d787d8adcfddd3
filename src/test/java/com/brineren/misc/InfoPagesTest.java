/*
 * Drives the app through its information screens and checks what each shows. The about link on the
 * login screen loads a fixed page into a WebView. The about entry under the member's account
 * screen shows the version and turns the service-line row into a dial Intent. The help gallery
 * numbers its pictures and wraps from the last back to the first.
 */
package com.brineren.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.AboutActivity;
import com.brineren.activity.GalleryPicActivity;
import com.brineren.activity.IAccountActivity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.WebActivity;
import com.brineren.utils.StaticPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 关于 from the login screen and from 我, and the help pictures. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	private static final String PWD = "abc12345";

	@Test
	public void aboutOnTheLoginScreenOpensTheWebPage() {
		AppDriver.server();
		AppDriver.launch();
		Activity login = AppDriver.nextOf(LoginUserActivity.class, 3000);
		AppDriver.click(login, R.id.aboutlechinepay);
		Activity web = AppDriver.nextOf(WebActivity.class, 3000);
		assertEquals("关于我们", AppDriver.text(web, R.id.title));
		WebView page = web.findViewById(R.id.webview);
		// Robolectric's WebView shadow records the URL last passed to loadUrl, so the address is
		// checked without any page being fetched.
		assertEquals(StaticPath.WEB_ABOUTUS, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutFromMeShowsTheVersionAndDialsTheServiceLine() {
		Activity home = AppDriver.homeOfNewMember(PWD);
		AppDriver.click(home, R.id.ivHead);
		Activity me = AppDriver.nextOf(IAccountActivity.class, 5000);
		AppDriver.click(me, R.id.btnAbout);
		Activity about = AppDriver.nextOf(AboutActivity.class, 3000);
		assertEquals("关于我们", AppDriver.text(about, R.id.title));
		assertEquals("1.0", AppDriver.text(about, R.id.tv_version));

		AppDriver.click(about, R.id.rel_tel);
		// The dial Intent is only recorded by the application's shadow and is not carried out;
		// getNextStartedActivity takes it off that queue.
		Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void helpShowsItsPicturesPageByPage() {
		Activity home = AppDriver.homeOfNewMember(PWD);
		AppDriver.tapText(home, "帮助");
		Activity help = AppDriver.nextOf(GalleryPicActivity.class, 3000);
		assertEquals("帮助", AppDriver.text(help, R.id.tv_title));
		assertEquals("1/3", AppDriver.text(help, R.id.tv_page));
		ViewPager pages = help.findViewById(R.id.vp_help);
		// From page 1 of 3, two steps forward must read 3/3, and one more must read 1/3 again; the
		// final label check relies on that wrap.
		pages.setCurrentItem(pages.getCurrentItem() + 2);
		AppDriver.idle();
		assertEquals("3/3", AppDriver.text(help, R.id.tv_page));
		pages.setCurrentItem(pages.getCurrentItem() + 1);
		AppDriver.idle();
		assertEquals("the pictures go round", "1/3", AppDriver.text(help, R.id.tv_page));
		AppDriver.click(help, R.id.img_back);
		assertTrue(help.isFinishing());
	}
}
