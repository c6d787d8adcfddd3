package com.brineren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brineren.api.HttpOrderBy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The card holder's signature pad. It records the strokes, measures their total length (the
 * signature screen refuses short scribbles) and saves the drawing as a picture under the trade
 * number, where the receipt screen reads it with HttpOrderBy.GetSignPic.
 */
public class MyView extends View {

	private Paint mPaint;
	/** Every stroke drawn since the last clear. */
	private final Path mPath = new Path();
	private float mLastX, mLastY;
	private double mLength;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(8);
	}

	public void setPaint(Paint paint) {
		if (paint != null) {
			mPaint = paint;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			lineTo(x, y);
			break;
		default:
			return super.onTouchEvent(event);
		}
		invalidate();
		return true;
	}

	private void lineTo(float x, float y) {
		mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
		mLength += Math.hypot(x - mLastX, y - mLastY);
		mLastX = x;
		mLastY = y;
	}

	/** Wipes the pad and the measured length. */
	public void clearImage() {
		mPath.reset();
		mLength = 0;
		invalidate();
	}

	/** Total length of the strokes, in pixels. */
	public double getlong() {
		return mLength;
	}

	/**
	 * Writes the signature (black strokes on white) as a PNG named by the MD5 of the trade number
	 * into HttpOrderBy.DEFAULT_DATA_IMAGEPATH.
	 */
	public void saveImage(String tradeNo) {
		if (tradeNo == null) {
			return;
		}
		int w = getWidth() > 0 ? getWidth() : 480;
		int h = getHeight() > 0 ? getHeight() : 320;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(mPath, mPaint);
		File dir = new File(HttpOrderBy.DEFAULT_DATA_IMAGEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, HttpOrderBy.toMd5(tradeNo.getBytes()));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
	}
}
