/*
 * Feeds push payloads to the app and reads them back through the message centre's list, and checks
 * that notices fetched at login appear as dialogs on the home screen. Messages enter only through
 * push(). It delivers the JSON, takes the service Intent that delivery started and runs that
 * service, so each message is stored before messageList() opens the screens. Rows are read through
 * the adapter, not through laid-out views.
 */
package com.brineren.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.IAccountActivity;
import com.brineren.activity.MessageActivity;
import com.brineren.utils.UiCommon;
import com.brineren.utils.push_service.PushService;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Pushed messages in 消息中心, and the notices the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static final String PWD = "abc12345";

	@Before
	public void newProcess() {
		// the home screen fetches notices once a process; each test here is a new start of the app
		UiCommon.isNotice = false;
	}

	/** The push server delivers a message: the push agent starts the app's service, which runs. */
	private static void push(String json) {
		assertNotNull("push is enabled and a service registered", PushAgent.deliver(AppDriver.app(), json));
		Intent started = shadowOf(AppDriver.app()).getNextStartedService();
		// The Intent is checked for PushService before it is built, so a delivery that started
		// some other service fails here instead of running the wrong code.
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// The service goes through create, one start command (flags 0, start id 1) and destroy, so
		// whatever it writes is in place when push returns.
		AppDriver.withClockRunning(() -> Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).destroy());
	}

	/** 我 (the head picture) → 消息中心: its list of messages. */
	private static ListView messageList(Activity home) {
		AppDriver.click(home, R.id.ivHead);
		Activity me = AppDriver.nextOf(IAccountActivity.class, 5000);
		AppDriver.click(me, R.id.btn_message);
		Activity messages = AppDriver.nextOf(MessageActivity.class, 3000);
		assertEquals("消息中心", AppDriver.text(messages, R.id.title));
		return messages.findViewById(R.id.listview);
	}

	private static String row(ListView list, int position) {
		// Passing null as the recycled view makes the adapter build a fresh row on each call. The
		// message view holds the title and the text joined by a newline.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void pushedMessageIsListedInTheMessageCentre() {
		Activity home = AppDriver.homeOfNewMember(PWD);

		push("{\"msg_id\":\"m1\",\"body\":{\"title\":\"到账通知\",\"text\":\"您有一笔100.00元款项到账\"}}");
		push("{\"msg_id\":\"m2\",\"body\":{\"title\":\"系统消息\",\"text\":\"结算卡审核通过\"}}");

		ListView list = messageList(home);
		assertEquals(2, list.getAdapter().getCount());
		// The later push is row 0: the newest message comes first.
		assertEquals("系统消息\n结算卡审核通过", row(list, 0));
		assertEquals("到账通知\n您有一笔100.00元款项到账", row(list, 1));
	}

	@Test
	public void messageWithoutTextIsNotStored() {
		Activity home = AppDriver.homeOfNewMember(PWD);

		push("{\"msg_id\":\"m3\",\"body\":{}}");
		push("   ");
		push("账户安全提醒");

		ListView list = messageList(home);
		assertEquals(1, list.getAdapter().getCount());
		// Of the three pushes only the plain string is kept, and it shows as it came, with no
		// title line.
		assertEquals("账户安全提醒", row(list, 0));
	}

	@Test
	public void homeShowsTheNoticesAfterLogin() {
		StandInServer server = AppDriver.server();
		String phone = AppDriver.memberWithTerminal(PWD);
		server.pushNotice("系统维护", "<b>今晚</b>23:00至24:00暂停服务");
		AppDriver.loginAs(phone, PWD);
		AlertDialog[] notice = new AlertDialog[1];
		AppDriver.waitFor(() -> (notice[0] = notice("系统维护")) != null, 5000);
		// The notice body is sent with HTML tags and must show with them stripped; the one-slot
		// array lets the lambda above hand the dialog out.
		assertEquals("今晚23:00至24:00暂停服务", shadowOf(notice[0]).getMessage().toString());
		notice[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(notice[0].isShowing());
	}

	/** The notice dialog showing that title (other dialogs of the home screen may be over it). */
	private static AlertDialog notice(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing count. String.valueOf turns a missing title into the text
			// null, so an untitled dialog is skipped rather than throwing.
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
