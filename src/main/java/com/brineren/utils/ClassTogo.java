package com.brineren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brineren.beans.Ipos;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;

/**
 * Navigation helpers of the current screens.
 */
public class ClassTogo {

	/** Opens target with the given intent (its extras kept) from context. */
	public static void togo(Class<?> target, Intent intent, Context context) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, target);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Whether the logged-in user has a card reader (or virtual terminal) bound: a stored device
	 * with a pos_id. The callers send the user to the device choice otherwise.
	 */
	public static boolean checkIpos(Activity activity) {
		if (activity == null) {
			return false;
		}
		try {
			DataHelper dataHelper = new DataHelperImpl();
			Ipos ipos = dataHelper.getIpos(activity);
			return ipos != null && ipos.getPos_id() != null && ipos.getPos_id().trim().length() > 0;
		} catch (Exception e) {
			LogUtils.e("checkIpos " + e);
			return false;
		}
	}
}
