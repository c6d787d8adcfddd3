package com.brineren.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brineren.application.MyApplication;
import com.brineren.utils.LogUtils;
import com.brineren.utils.NetUtil;

import java.util.ArrayList;

/**
 * Network changes (declared in the manifest for CONNECTIVITY_ACTION): keeps
 * MyApplication.mNetWorkState and tells the registered screens, which show or hide their
 * "no network" bar.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		MyApplication.mNetWorkState = NetUtil.getNetworkState(context);
		ArrayList<netEventHandler> copy = new ArrayList<netEventHandler>(mListeners);
		for (netEventHandler handler : copy) {
			try {
				handler.onNetChange();
			} catch (RuntimeException e) {
				// a screen that is gone
				LogUtils.e("onNetChange " + e);
				mListeners.remove(handler);
			}
		}
	}

	public interface netEventHandler {
		void onNetChange();
	}
}
