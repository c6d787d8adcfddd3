package com.brineren.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views in a ViewPager and loops endlessly when there is more than one. With
 * several views the page count is Integer.MAX_VALUE and each position maps to views.get(position %
 * size), so with 3 views position 7 shows view 1. A single view gives exactly one page and no
 * looping.
 */
public class GuideFirstHeadPageAdapter extends PagerAdapter {

	private List<View> views;

	public GuideFirstHeadPageAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		if (views.size() == 1) {
			return views.size();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (views.size() == 1) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		} else {
			try {
				((ViewPager) container)
						.addView(views.get(position % views.size()), 0);
			} catch (Exception e) {
			}
			return views.get(position % views.size());
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (views.size() == 1) {
			container.removeView(views.get(position));
		} else {
			container.removeView(views.get(position % views.size()));
		}
	}

}
