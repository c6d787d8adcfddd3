// Stand-in for zcw's ToggleButton (not served by Maven Central): an on/off switch view. A click flips
// it and tells the OnToggleChanged listener; setToggleOn/Off change it silently. The state is the
// view's selected state (isSelected()).
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.rgb(0x4e, 0xbb, 0x5a);
    private static final int OFF_COLOR = Color.rgb(0xd8, 0xd8, 0xd8);
    private static final int KNOB_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                if (listener != null) {
                    listener.onToggle(isSelected());
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        setSelected(true);
    }

    public void setToggleOff() {
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    /**
     * The knob is drawn straight at its end position, in fixed colours; zcw's view animates the
     * knob and takes its colours from XML attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = h / 2f;
        boolean on = isSelected();
        paint.setColor(on ? ON_COLOR : OFF_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        float inset = Math.max(2f, h / 14f);
        float knobX = on ? w - r : r;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, r, r - inset, paint);
    }
}
