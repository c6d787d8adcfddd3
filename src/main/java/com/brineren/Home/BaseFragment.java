package com.brineren.Home;

import android.support.v4.app.Fragment;

/**
 * A page of the home screen's tab bar: the tab shows the page's title and icon
 * (Home2Activity's pager adapter reads them through getPageTitle/getIconResId).
 */
public abstract class BaseFragment extends Fragment {

	private String title;
	private int iconId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
