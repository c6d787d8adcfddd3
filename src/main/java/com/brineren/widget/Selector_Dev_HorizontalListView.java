/*
 * Shows every adapter item as a child placed side by side and shifted left by mOffset pixels.
 * Touches go through a GestureDetector: drags move mOffset directly, flings start mScroller, and
 * both only request a layout. onLayout then does all the work: it rebuilds the children after a
 * data change, takes the scroller's current position, clamps mOffset to 0..mMaxOffset and places
 * the children. While a fling is still running it keeps asking for another layout.
 */
package com.brineren.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling row of adapter views (the card reader picker). Dragging and flinging
 * scroll it; a tap on a tile reports that position to the OnItemClickListener.
 */
public class Selector_Dev_HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels the row is scrolled to the left; the first child's left edge sits at -mOffset.
	 */
	private int mOffset;
	/**
	 * Computed in onLayout as total child width minus view width. For example, three 200 px tiles
	 * in a 480 px view give 600 - 480 = 120.
	 */
	private int mMaxOffset;
	/**
	 * Starts true so the first layout builds the children; the observer and setAdapter set it
	 * again.
	 */
	private boolean mDataChanged = true;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public Selector_Dev_HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling as soon as a finger lands. Returning true is needed, or
				// the detector reports no scroll or fling for this gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollToOffset(mOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated so a leftward swipe (negative velocityX) raises the
				// offset. The fling is bounded to 0..mMaxOffset.
				mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, mMaxOffset, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is used as the adapter position, which holds because
						// onLayout adds one child for every item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Old children belong to the previous adapter, so none are passed on for reuse.
		removeAllViewsInLayout();
		mOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			// getLeft() already includes the -mOffset shift, so adding mOffset gives the child's
			// start in the unscrolled row. A child at left -40 with mOffset 240 gives 200.
			scrollToOffset(child.getLeft() + mOffset);
		}
	}

	private void scrollToOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, mMaxOffset));
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector still sees every event even when a child
		// consumed it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		if (mDataChanged) {
			mDataChanged = false;
			int count = mAdapter.getCount();
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < count; i++) {
				// The view that held the same index before is handed back as convertView.
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// Each child may be at most as wide as this view and as tall as it; the measured
				// widths decide the scroll range.
				child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			}
		}
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		mMaxOffset = Math.max(0, total - (right - left));
		mOffset = Math.max(0, Math.min(mOffset, mMaxOffset));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centres a child vertically; one taller than the view is placed at the top.
			int y = Math.max(0, (height - h) / 2);
			child.layout(x, y, x + w, y + h);
			x += w;
		}
		if (!mScroller.isFinished()) {
			// Posted rather than called, so the next step of the fling runs on a later pass of the
			// main loop.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
