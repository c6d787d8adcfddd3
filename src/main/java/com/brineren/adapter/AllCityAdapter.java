/*
 * Flattens a map from section name to city list into one scrolling list. The row count is summed
 * over mSections, and each row is placed by finding the last section that starts at or before it.
 * onScroll drives the PinnedHeaderListView, which asks getPinnedHeaderState and
 * configurePinnedHeader how to draw the floating title.
 */
package com.brineren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.City;
import com.brineren.widget.cityview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sectioned city list: "GPS定位当前城市", "热门", then the letters. Rows follow sections, positions
 * and map as the screen built them (its letter index jumps to the same positions); the first row
 * of each section carries the section title, and the title of the top section stays pinned.
 */
public class AllCityAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private final LayoutInflater mInflater;
	private final Map<String, List<City>> mMap;
	/**
	 * mPositions.get(i) must be the first row of mSections.get(i), ascending and equal to the
	 * summed sizes of the earlier sections; getItem and the header logic depend on this.
	 */
	private final List<Integer> mPositions;
	private final List<String> mSections;

	public AllCityAdapter(Context context, Map<String, List<City>> map, List<Integer> positions,
			List<String> sections) {
		mInflater = LayoutInflater.from(context);
		mMap = map;
		mPositions = positions;
		mSections = sections;
	}

	/** Redraws the rows (citys is the full list the sections were built from). */
	public void setList(ArrayList<City> citys) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is zero until both sections and map exist, and a section with no map entry
		// adds no rows.
		if (mSections == null || mMap == null) {
			return 0;
		}
		int count = 0;
		for (String section : mSections) {
			List<City> citys = mMap.get(section);
			count += citys == null ? 0 : citys.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		if (section < 0) {
			return null;
		}
		List<City> citys = mMap.get(mSections.get(section));
		// This is the offset inside the section; for example, position 7 in a section starting at
		// 5 gives citys.get(2), and an offset out of range yields null.
		int index = position - mPositions.get(section);
		return citys == null || index < 0 || index >= citys.size() ? null : citys.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_city_item, parent, false);
		}
		TextView group = (TextView) convertView.findViewById(R.id.group_title);
		TextView name = (TextView) convertView.findViewById(R.id.column_title);
		int section = getSectionForPosition(position);
		// For example, with positions [0, 1, 11], rows 0, 1 and 11 show their section title and
		// every other row hides it.
		if (section >= 0 && getPositionForSection(section) == position) {
			group.setVisibility(View.VISIBLE);
			group.setText(title(section));
		} else {
			group.setVisibility(View.GONE);
		}
		City city = (City) getItem(position);
		name.setText(city == null ? "" : city.getCity());
		return convertView;
	}

	private String title(int section) {
		String s = mSections.get(section);
		// Single-letter sections are upper-cased, while longer names such as 热门 stay as they are.
		return s.length() == 1 ? s.toUpperCase() : s;
	}

	@Override
	public Object[] getSections() {
		return mSections == null ? new Object[0] : mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (mPositions == null || section < 0 || section >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mPositions == null || position < 0 || position >= getCount()) {
			return -1;
		}
		int section = -1;
		// For example, positions [0, 1, 11] and position 7 give section 1; if the first start is
		// above position, the loop never runs and the result is -1.
		for (int i = 0; i < mPositions.size() && mPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}
		// This is the start of the following section, or -1 after the last one, because
		// getPositionForSection rejects an index out of range.
		int next = getPositionForSection(getSectionForPosition(position) + 1);
		// The last row before the next section pushes the header up; for example, row 10 when the
		// next section starts at 11.
		if (next != -1 && position == next - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		TextView title = (TextView) header.findViewById(R.id.group_title);
		// When the position has no section, the header keeps its previous text.
		if (title != null && section >= 0) {
			title.setText(title(section));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The header is repositioned only when this listener is attached to a
		// PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
