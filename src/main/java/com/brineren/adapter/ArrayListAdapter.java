package com.brineren.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base of the list adapters that show one ArrayList. The list is kept by reference: screens add
 * rows to the same list and hand it in again with setList, which redraws the rows. Subclasses
 * write getView over mList and inflate with mContext.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Activity mContext;
	protected ListView mListView;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	/** getView can run before the first setList, so an absent list counts as empty. */
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		if (mList == null || position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/** The list view the rows are shown in. */
	public void setListView(ListView listView) {
		this.mListView = listView;
	}
}
