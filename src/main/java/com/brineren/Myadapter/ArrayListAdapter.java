package com.brineren.Myadapter;

import android.app.Activity;

/**
 * The same list adapter base as com.brineren.adapter.ArrayListAdapter, for the adapters of this
 * package.
 */
public abstract class ArrayListAdapter<T> extends com.brineren.adapter.ArrayListAdapter<T> {

	public ArrayListAdapter(Activity context) {
		super(context);
	}
}
