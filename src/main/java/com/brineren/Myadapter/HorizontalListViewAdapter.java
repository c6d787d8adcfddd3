package com.brineren.Myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;

/**
 * The card reader tiles of the device picker, one per picture; the tile at the selected index is
 * drawn highlighted. Positions are the StaticPath device kinds.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final String[] mTitles;
	private final int[] mIconIDs;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, String[] titles, int[] ids) {
		mInflater = LayoutInflater.from(context);
		mTitles = titles;
		mIconIDs = ids;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public int getCount() {
		return mIconIDs == null ? 0 : mIconIDs.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_horizontal_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_list_item);
		TextView title = (TextView) convertView.findViewById(R.id.text_list_item);
		image.setImageResource(mIconIDs[position]);
		title.setText(mTitles != null && position < mTitles.length ? mTitles[position] : "");
		boolean selected = position == selectIndex;
		convertView.setSelected(selected);
		convertView.setBackgroundResource(selected ? R.color.c_s : android.R.color.transparent);
		image.setAlpha(selected ? 1f : 0.6f);
		return convertView;
	}
}
