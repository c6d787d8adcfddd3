/*
 * Builds the dialog's layout in code: a dark rounded panel with an indeterminate spinner above the
 * message. Each shown dialog is recorded in a static list of weak references, together with the
 * context it was made with. del uses that context as the screen's identity, so it can find and
 * close all of that screen's dialogs at once.
 */
package com.brineren.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Modal spinner with one line of text ("请稍候..."). del() closes it, and any earlier one of the
 * same screen still showing (screens that open a new one per device state keep only the last).
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Weak references, so closed dialogs left here are not kept alive; every access locks the list
	 * itself.
	 */
	private static final List<WeakReference<CustomProgressDialog>> sOpen = new ArrayList<WeakReference<CustomProgressDialog>>();

	private final Context owner;

	public CustomProgressDialog(Context context, String strMessage) {
		super(context);
		this.owner = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = dp(context, 20);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(dp(context, 8));
		root.setBackgroundDrawable(bg);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		root.addView(bar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
		TextView tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setPadding(0, dp(context, 10), 0, 0);
		tvMsg.setText(strMessage);
		root.addView(tvMsg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new GradientDrawable());
		}
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// A dialog on a finishing activity is neither shown nor recorded.
		if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
			return;
		}
		super.show();
		synchronized (sOpen) {
			sOpen.add(new WeakReference<CustomProgressDialog>(this));
		}
	}

	/** Closes this dialog and the earlier ones of the same screen; safe when not showing. */
	public void del() {
		List<CustomProgressDialog> toClose = new ArrayList<CustomProgressDialog>();
		synchronized (sOpen) {
			Iterator<WeakReference<CustomProgressDialog>> it = sOpen.iterator();
			while (it.hasNext()) {
				CustomProgressDialog d = it.next().get();
				// Example: screen A shows d1 then d2, and d2.del() is called. Both entries and any
				// cleared reference are dropped, and d1 and d2 are closed, while screen B's
				// dialogs stay.
				if (d == null || d == this || d.owner == owner) {
					it.remove();
					if (d != null) {
						toClose.add(d);
					}
				}
			}
		}
		// Added even when unrecorded, as after a skipped show; if it is already in the list, the
		// second dismiss is skipped by isShowing.
		toClose.add(this);
		// Dismissed outside the lock.
		for (CustomProgressDialog d : toClose) {
			d.safeDismiss();
		}
	}

	private void safeDismiss() {
		try {
			if (isShowing()) {
				dismiss();
			}
		} catch (RuntimeException e) {
			LogUtils.e("CustomProgressDialog " + e);
		}
	}

	private static int dp(Context context, float dp) {
		// Example: 20 dp at density 2.0 gives 40 px; the cast truncates fractions.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
