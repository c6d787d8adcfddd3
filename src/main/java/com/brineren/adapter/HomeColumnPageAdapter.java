/*
 * Feeds a fixed list of ready-made page views to a ViewPager. Each page object is the View itself,
 * which is why isViewFromObject compares by identity and destroyItem casts the object back to a
 * View to remove it.
 */
package com.brineren.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the home function grid: one page per view, no wrap-around (the page dots count them).
 */
public class HomeColumnPageAdapter extends PagerAdapter {

	private List<View> views;

	public HomeColumnPageAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A page still attached to an earlier parent is detached first, because addView throws
		// when the view already has a parent.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
