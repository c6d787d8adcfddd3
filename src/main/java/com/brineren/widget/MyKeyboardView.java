package com.brineren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen PIN pad of the card payment screens (keys and actions come from
 * utils.KeyboardUtil). The confirm key is drawn in the theme colour so it stands out from the
 * digits.
 */
public class MyKeyboardView extends KeyboardView {

	private final Paint mDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDonePaint.setColor(Color.parseColor("#2B8CDB"));
		mLabelPaint.setColor(Color.WHITE);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Keyboard keyboard = getKeyboard();
		if (keyboard == null) {
			return;
		}
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes != null && key.codes.length > 0 && key.codes[0] == Keyboard.KEYCODE_DONE) {
				Rect r = new Rect(key.x, key.y, key.x + key.width, key.y + key.height);
				canvas.drawRect(r, mDonePaint);
				if (key.label != null) {
					mLabelPaint.setTextSize(key.height * 0.4f);
					canvas.drawText(key.label.toString(), r.exactCenterX(),
							r.exactCenterY() + mLabelPaint.getTextSize() / 3, mLabelPaint);
				}
			}
		}
	}
}
