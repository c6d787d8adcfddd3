/*
 * Maps the touch's height to one of 26 equal letter rows and calls the listener when the row
 * differs from the last one reported. mChoose and mPressed drive the highlighted letter and the
 * dimmed background in onDraw, and both reset when the finger lifts.
 */
package com.brineren.widget.cityview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar beside the city list. Touching or sliding over it reports the letter under the
 * finger (upper case) to the listener, once per letter change.
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnItemClickListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row of the last reported letter, or -1 while not touched.
	 */
	private int mChoose = -1;
	private boolean mPressed;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPressed) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		float itemHeight = height / (float) LETTERS.length;
		// Letters take 70 % of a row's height, but no more than 60 % of the width and no less than
		// 10 px.
		mPaint.setTextSize(Math.max(10f, Math.min(itemHeight * 0.7f, width * 0.6f)));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#2B8CDB") : Color.parseColor("#666666"));
			// Adding a third of the text size to the row's middle roughly centres the glyphs on
			// it.
			float y = itemHeight * i + itemHeight / 2 + mPaint.getTextSize() / 3;
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = Math.max(1, getHeight());
		// For example, y 130 in a 520 px view gives 6.5, so row 6, "G". The cast truncates toward
		// zero, so a touch just above the top still counts as row 0.
		int index = (int) (event.getY() / height * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mPressed = true;
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onItemClick(LETTERS[index]);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			// Cleared so that touching the same letter again reports it again.
			mChoose = -1;
			invalidate();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
