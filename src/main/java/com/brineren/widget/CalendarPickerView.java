/*
 * Shows a vertical list of month grids between two dates and reports a tapped day to the date
 * screen. init must be called first: it moves both dates to midnight, sets the first month shown
 * and counts the months up to the last pickable day. The FluentInitializer it returns can
 * preselect a day. MonthAdapter turns each list position into a month by adding it to firstMonth.
 * MonthView fills a six-by-seven grid and tags each pickable cell with its Date, so a click passes
 * the day to onDayClicked, which redraws the list and sends the message.
 */
package com.brineren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.activity.ExActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * A scrolling list of months to pick a day from. Days from the first date up to (not including)
 * the last date given to init can be tapped; a tap marks the day and sends message 352 with the
 * Date to ExActivity.handler, the date screen's way of getting the choice back.
 */
public class CalendarPickerView extends ListView {

	/** Sent to ExActivity.handler with the chosen Date as obj. */
	public static final int MSG_DATE_SELECTED = 352;

	/** How days are picked; one day at a time. */
	public enum SelectionMode {
		SINGLE
	}

	/**
	 * Column labels start on Sunday, matching the lead offset bind computes from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_THEME = Color.parseColor("#2B8CDB");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");

	private final MonthAdapter adapter = new MonthAdapter();
	/**
	 * Midnight of the first pickable day; it is null until init, and selectable then treats no day
	 * as pickable.
	 */
	private Calendar minCal;
	/**
	 * Midnight of the first day that can no longer be picked.
	 */
	private Calendar maxCal;
	/** First day of the first month shown. */
	private Calendar firstMonth;
	/**
	 * Number of list rows; it is zero before init, so the list stays empty.
	 */
	private int monthCount;
	/**
	 * Midnight of the chosen day, compared with equals in bind; null means no day is chosen.
	 */
	private Date selectedDate;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setCacheColorHint(Color.TRANSPARENT);
		setBackgroundColor(Color.WHITE);
		setAdapter(adapter);
	}

	/** Sets the range of days that can be picked: minDate included, maxDate excluded. */
	public FluentInitializer init(Date minDate, Date maxDate) {
		// Only the instants are compared, so two times on the same day pass this check but leave
		// no pickable day.
		if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate");
		}
		minCal = dayStart(minDate);
		maxCal = dayStart(maxDate);
		firstMonth = (Calendar) minCal.clone();
		firstMonth.set(Calendar.DAY_OF_MONTH, 1);
		// Counted up to the day before maxCal, the last pickable day, so a range ending on the 1st
		// of a month does not show that month. With min on the 15th of January and max on the 1st
		// of March of the same year, the last day falls in February, giving 0*12 + 1 - 0 + 1 = 2
		// months.
		Calendar lastDay = (Calendar) maxCal.clone();
		lastDay.add(Calendar.DATE, -1);
		monthCount = (lastDay.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
				+ lastDay.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH) + 1;
		// A new range drops any earlier choice.
		selectedDate = null;
		adapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	/** Further settings after init. */
	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			return this;
		}

		/** Marks the day as chosen (without reporting it) and scrolls to its month. */
		public FluentInitializer withSelectedDate(Date date) {
			// A date outside the range is ignored, leaving no day selected.
			if (date != null && selectable(dayStart(date))) {
				selectedDate = dayStart(date).getTime();
				adapter.notifyDataSetChanged();
				final int month = monthIndex(dayStart(date));
				setSelection(month);
				// The posted repeat runs after the pending layout, so the scroll also lands when
				// this is called before the list has been measured.
				post(new Runnable() {
					@Override
					public void run() {
						setSelection(month);
					}
				});
			}
			return this;
		}
	}

	/**
	 * The same day at 00:00:00.000 in the default time zone, so comparisons and equals ignore the
	 * time of day.
	 */
	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private boolean selectable(Calendar day) {
		// Half-open range: minCal is included and maxCal is excluded.
		return minCal != null && !day.before(minCal) && day.before(maxCal);
	}

	/**
	 * The list row that holds day's month. With firstMonth in November and day in February of the
	 * next year: 1*12 + 1 - 10 = 3, since Calendar months count from 0.
	 */
	private int monthIndex(Calendar day) {
		return (day.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
				+ day.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
	}

	private void onDayClicked(Date day) {
		selectedDate = day;
		adapter.notifyDataSetChanged();
		// The handler is a static field of ExActivity; when it is null the day is marked but not
		// reported.
		Handler handler = ExActivity.handler;
		if (handler != null) {
			// obtainMessage puts the Date in the message's obj field for the date screen to read.
			handler.sendMessage(handler.obtainMessage(MSG_DATE_SELECTED, day));
		}
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monthCount;
		}

		@Override
		public Object getItem(int position) {
			// Work on a clone so that adding months never moves firstMonth itself.
			Calendar month = (Calendar) firstMonth.clone();
			month.add(Calendar.MONTH, position);
			return month;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound rather than rebuilt, because building a month grid creates
			// 50 text views.
			MonthView view = convertView instanceof MonthView ? (MonthView) convertView
					: new MonthView(getContext());
			view.bind((Calendar) getItem(position));
			return view;
		}
	}

	/** One month: a title, the week day names and six weeks of day cells. */
	private class MonthView extends LinearLayout implements View.OnClickListener {

		private final TextView title;
		/**
		 * Six weeks of seven days is enough for any month: a 31-day month starting on a Saturday
		 * needs (6 + 31 + 6) / 7 = 6 rows.
		 */
		private final TextView[] cells = new TextView[42];

		MonthView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setPadding(dp(8), dp(8), dp(8), dp(8));
			title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(COLOR_TEXT);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setPadding(0, dp(6), 0, dp(6));
			addView(title);
			LinearLayout week = newRow(context);
			for (String name : WEEK) {
				TextView tv = newCell(context);
				tv.setText(name);
				tv.setTextColor(Color.GRAY);
				week.addView(tv);
			}
			addView(week);
			for (int r = 0; r < 6; r++) {
				LinearLayout row = newRow(context);
				for (int c = 0; c < 7; c++) {
					TextView tv = newCell(context);
					tv.setOnClickListener(this);
					cells[r * 7 + c] = tv;
					row.addView(tv);
				}
				addView(row);
			}
		}

		private LinearLayout newRow(Context context) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			return row;
		}

		private TextView newCell(Context context) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Zero width with weight 1 splits each row into seven equal columns.
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, dp(40), 1f));
			return tv;
		}

		void bind(Calendar month) {
			title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
			Calendar day = (Calendar) month.clone();
			day.set(Calendar.DAY_OF_MONTH, 1);
			// Blank cells before the 1st: 0 when the 1st is a Sunday, 6 when it is a Saturday.
			int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			// Rows needed, rounded up. For example, lead 3 and 30 days give (3 + 30 + 6) / 7 = 5,
			// so the sixth row is hidden.
			int weeks = (lead + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
			// Start from the Sunday on or before the 1st, so cell i is that Sunday plus i days.
			day.add(Calendar.DATE, -lead);
			int monthNo = month.get(Calendar.MONTH);
			for (int i = 0; i < cells.length; i++) {
				TextView cell = cells[i];
				// At the first cell of each row, show or hide the whole row.
				if (i % 7 == 0) {
					((View) cell.getParent()).setVisibility(i / 7 < weeks ? View.VISIBLE : View.GONE);
				}
				// Days of the neighbouring months are left blank and cannot be clicked.
				if (day.get(Calendar.MONTH) != monthNo) {
					cell.setText("");
					cell.setTag(null);
					cell.setEnabled(false);
					cell.setBackgroundColor(Color.TRANSPARENT);
				} else {
					Date date = day.getTime();
					boolean enabled = selectable(day);
					boolean selected = date.equals(selectedDate);
					cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
					// Only pickable days carry their Date, so onClick ignores every other cell.
					cell.setTag(enabled ? date : null);
					cell.setEnabled(enabled);
					// The selected colouring takes priority over the disabled colouring.
					cell.setTextColor(selected ? Color.WHITE : enabled ? COLOR_TEXT : COLOR_DISABLED);
					cell.setBackgroundColor(selected ? COLOR_THEME : Color.TRANSPARENT);
				}
				day.add(Calendar.DATE, 1);
			}
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Date) {
				onDayClicked((Date) tag);
			}
		}
	}
}
