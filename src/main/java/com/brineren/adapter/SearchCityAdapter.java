/*
 * Filters a fixed city list by typed text and shows the matches. getFilter creates one Filter on
 * first use and returns that same one afterwards. performFiltering runs matches over mAllCitys,
 * and publishResults swaps in the new mResults, which getCount, getItem and getView read. Rows
 * reuse the city item layout with its group title hidden.
 */
package com.brineren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brineren.beans.City;
import com.brineren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * City search results. A city matches when its name contains the typed text, or its pinyin
 * initial or code starts with it (case ignored).
 */
public class SearchCityAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater mInflater;
	private final List<City> mAllCitys;
	/**
	 * Starts empty, so nothing is listed until the first filter run publishes. The list is always
	 * replaced as a whole, never changed in place.
	 */
	private List<City> mResults = new ArrayList<City>();
	private Filter mFilter;

	public SearchCityAdapter(Context context, List<City> allCitys) {
		mInflater = LayoutInflater.from(context);
		mAllCitys = allCitys;
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a new result list is published.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_city_item, parent, false);
			convertView.findViewById(R.id.group_title).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.column_title)).setText(mResults.get(position).getCity());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<City> found = new ArrayList<City>();
					// Null, empty or whitespace-only input becomes an empty key. An empty key
					// yields an empty result rather than every city, and a null source list also
					// yields none.
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
					if (key.length() > 0 && mAllCitys != null) {
						for (City city : mAllCitys) {
							if (matches(city, key)) {
								found.add(city);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// An empty result calls notifyDataSetInvalidated rather than
					// notifyDataSetChanged, which tells the list view that the data is no longer
					// valid.
					mResults = (List<City>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}

	private static boolean matches(City city, String key) {
		// Key and fields are both lowercased with Locale.ROOT, so matching does not depend on the
		// device language. The name may match anywhere, while the pinyin initial and the code must
		// match at the start. For example, the key jing matches a city named Beijing through its
		// name, but matches by initial or code only if those begin with jing.
		return (city.getCity() != null && city.getCity().toLowerCase(Locale.ROOT).contains(key))
				|| (city.getFirstPY() != null && city.getFirstPY().toLowerCase(Locale.ROOT).startsWith(key))
				|| (city.get_code() != null && city.get_code().toLowerCase(Locale.ROOT).startsWith(key));
	}
}
