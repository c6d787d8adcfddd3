package com.brineren.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the tabs only switch, the screen itself shows the content.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private final Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
