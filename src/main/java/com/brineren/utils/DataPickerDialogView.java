/*
 * Shows a dialog with two stacked spinner date pickers, one for a start date and one for an end
 * date, both set to the same initial date. Each picker gets its own centred caption above it. On
 * the positive button the dialog reads both pickers and passes them, with their year, month and
 * day, to the listener. The negative button has no listener, so it only closes the dialog. When
 * days are hidden, the day wheel is found through the platform's "day" view id and set to GONE.
 */
package com.brineren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with two date spinners, a start date and an end date. isDayVisible false leaves
 * only year and month (card expiry). 确定 passes both dates to the listener.
 */
public class DataPickerDialogView extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * Months arrive as DatePicker reports them, zero-based: 0 is January and 11 is December.
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;
	private final OnDateSetListener mCallBack;

	/**
	 * monthOfYear goes straight into DatePicker.init, so it is zero-based too; pass 5 for June.
	 */
	public DataPickerDialogView(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setTitle("请选择日期");
		setButton(BUTTON_POSITIVE, "确定", this);
		// With a null listener the button only dismisses the dialog, and nothing reaches
		// mCallBack.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		mDatePicker_start = addPicker(context, root, "开始日期", year, monthOfYear, dayOfMonth, isDayVisible);
		// Both pickers start at the same date, and nothing here compares them, so an end date
		// before the start date reaches the listener unchanged.
		mDatePicker_end = addPicker(context, root, "结束日期", year, monthOfYear, dayOfMonth, isDayVisible);
		setView(root);
	}

	private static DatePicker addPicker(Context context, LinearLayout root, String label, int year, int month,
			int day, boolean isDayVisible) {
		TextView tv = new TextView(context);
		tv.setText(label);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 16, 0, 0);
		root.addView(tv);
		// the spinner style (year / month / day wheels) rather than a calendar
		DatePicker picker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		picker.setCalendarViewShown(false);
		picker.init(year, month, day, null);
		if (!isDayVisible) {
			// getIdentifier returns 0 when the platform has no such id; the lookup is then skipped
			// and the day wheel stays visible. getDayOfMonth still reports the initial day.
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			View dayView = dayId != 0 ? picker.findViewById(dayId) : null;
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
		root.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits a number still being typed into a spinner's text field, so
			// the getters below read it rather than the previous value.
			mDatePicker_start.clearFocus();
			mDatePicker_end.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth(), mDatePicker_end, mDatePicker_end.getYear(),
					mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
		}
	}
}
