/*
 * Caches a list row's inflated view and its child views so an adapter can reuse rows. get either
 * builds a holder, which inflates the layout and stores itself as the row's tag, or takes the
 * holder from a recycled row's tag and updates its position. The setters find their child through
 * getView, which looks each id up once and then keeps it, and each setter returns the holder so
 * calls can be chained.
 */
package com.brineren.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter: inflates the row once, keeps its child views by id, and the
 * position it currently shows.
 */
public final class ViewHolder {

	/**
	 * Child views by id, filled lazily by getView the first time each id is asked for.
	 */
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get recognizes a recycled row as one of these holders; without it every
		// call would inflate a fresh row.
		mConvertView.setTag(this);
	}

	/** The holder of convertView (its position updated), or a new row when there is none. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A row whose tag is not a ViewHolder is not reused; a new row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Only the position changes on reuse; the cached child views stay valid because the row
		// view is the same.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * The cast is unchecked, so asking for the wrong type fails with a ClassCastException at the
	 * caller's assignment, as in setText when the id is not a TextView.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
		View view = getView(viewId);
		view.setBackgroundResource(backgroundRes);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// Hidden means GONE, so the view also gives up its space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		View view = getView(viewId);
		view.setOnLongClickListener(listener);
		return this;
	}
}
