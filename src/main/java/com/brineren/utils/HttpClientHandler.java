/*
 * Handles the messages that HttpClients posts. DO_START shows an indeterminate progress dialog,
 * and DO_ERROR dismisses it and logs the exception carried in msg.obj. DO_SUCCEED logs the
 * response string and passes it to succeed, which dismisses the dialog. The no-argument Handler
 * constructor binds to the constructing thread's looper, so the dialog work runs on that thread.
 */
package com.brineren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HttpClientHandler extends Handler {

	private ProgressDialog progressDialog;
	private Context context;

	public HttpClientHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Protected so subclasses can change the start behaviour. A subclass that overrides succeed
	 * should still dismiss the dialog.
	 */
	protected void startClient() {
		progressDialog = ProgressDialog.show(context, "Please Wait...", "processing...", true);
		Log.d(HttpClients.TAG, "Http connection Start...");
	}

	protected void succeed(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HttpClients.DO_START:
			this.startClient();
			break;

		case HttpClients.DO_ERROR:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Exception e = (Exception) msg.obj;
			e.printStackTrace();
			Log.e(HttpClients.TAG, "Error:" + e.getMessage());
			break;

		case HttpClients.DO_SUCCEED:
			String result = (String) msg.obj;
			Log.d(HttpClients.TAG, "Http return :" + result);
			this.succeed(result);
			break;

		default:
			break;
		}
	}
}
