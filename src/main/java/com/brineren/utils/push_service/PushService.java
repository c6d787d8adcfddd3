/*
 * Turns each pushed message into a stored message and a notification. onStartCommand handles the
 * intent on the main thread and then stops the service for that start. onHandleIntent takes a
 * title and text from the JSON, or keeps the raw string, saves the combined text through
 * DataHelperImpl, and notify posts a notification that opens MessageActivity. A failed save is
 * only logged, so the notification still shows.
 */
package com.brineren.utils.push_service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brineren.R;
import com.brineren.activity.MessageActivity;
import com.brineren.beans.MessageBean;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushed messages (the class given to PushAgent.setPushIntentServiceClass; the push
 * agent starts it with the message JSON in the extra "body"). Each message is stored through
 * DataHelper.saveMessageBean, which MessageActivity lists, and shown as a notification that
 * opens that list.
 * The JSON is the push message: {"msg_id":..,"body":{"title":..,"text":..,"custom":..},..};
 * a body that is not JSON is kept as the text itself.
 */
public class PushService extends Service {

	public static final String EXTRA_BODY = "body";
	/**
	 * One fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 0x5053;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			onHandleIntent(intent);
		} finally {
			// In finally so the service ends even when handling throws; stopSelf(startId) stops it
			// only if no later start has arrived.
			stopSelf(startId);
		}
		// If the process is killed, the system does not recreate the service unless new starts are
		// pending.
		return START_NOT_STICKY;
	}

	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String raw = intent.getStringExtra(EXTRA_BODY);
		if (raw == null || raw.trim().length() == 0) {
			return;
		}
		String title = null;
		String text = raw;
		try {
			JSONObject msg = new JSONObject(raw);
			JSONObject body = msg.optJSONObject("body");
			// A message without a "body" object is read as the body itself, so a flat
			// {"title":..,"text":..} also works.
			if (body == null) {
				body = msg;
			}
			title = emptyToNull(body.optString("title"));
			text = emptyToNull(body.optString("text"));
			// Text falls back in order: text, custom, ticker, then title. For example
			// {"body":{"title":"A","custom":"B"}} gives title A and text B.
			if (text == null) {
				text = emptyToNull(body.optString("custom"));
			}
			if (text == null) {
				text = emptyToNull(body.optString("ticker"));
			}
			if (text == null) {
				text = title;
			}
		} catch (JSONException e) {
			// Parsing failed: the title stays null and the text is the raw string set above.
			LogUtils.e("push message is plain text");
		}
		// Reached only when the JSON had none of text, custom, ticker or title; such a message is
		// dropped.
		if (text == null) {
			return;
		}
		MessageBean bean = new MessageBean();
		// Title and text are joined by a newline unless the title is missing or equal to the text,
		// which happens when the text fell back to the title.
		bean.setMessage(title != null && !title.equals(text) ? title + "\n" + text : text);
		try {
			DataHelper dataHelper = new DataHelperImpl();
			dataHelper.saveMessageBean(getApplicationContext(), bean);
		} catch (Exception e) {
			LogUtils.e("push message not saved " + e);
		}
		notify(title, text);
	}

	private void notify(String title, String text) {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm == null) {
				return;
			}
			Intent open = new Intent(this, MessageActivity.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification n = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(title != null ? title : getString(R.string.app_name))
					.setContentText(text)
					.setTicker(text)
					.setAutoCancel(true)
					.setContentIntent(pi)
					.build();
			nm.notify(NOTIFY_ID, n);
		} catch (RuntimeException e) {
			LogUtils.e("push notification " + e);
		}
	}

	private static String emptyToNull(String s) {
		// optString gives an empty string for an absent key, so absent and blank values both
		// become null.
		return s == null || s.trim().length() == 0 ? null : s;
	}
}
