/*
 * Shows a two-tab screen whose tabs, tagged "single" and "double", switch between
 * Airticket_SingleFragment and Airticket_DoubleFragment inside R.id.realtabcontent. The TabHost
 * tabs carry only DummyTabContent; on each tab change the listener opens one transaction, detaches
 * both fragments if present, then adds or re-attaches the selected one. The shared ft field
 * carries that open transaction into isSingle_TAB and isDouble_TAB, so those helpers are only
 * valid while the listener is running. onCreate must call tabHost.setup() before initTab adds
 * tabs.
 */
package com.brineren.activity.airtickorder;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.FragmentExActivity;
import com.brineren.framgent.Airticket_DoubleFragment;
import com.brineren.framgent.Airticket_SingleFragment;
import com.brineren.utils.DummyTabContent;

/**
 * 预约机票第一步
 * 
 */

public class AirticketOrder_First_Activity extends FragmentExActivity {
	private TabHost tabHost;
	private TabWidget tabWidget;
	private Airticket_SingleFragment single_fragment;// 单程
	private Airticket_DoubleFragment double_fragment;// 往返

	private LinearLayout tabIndicator_single, tabIndicator_double;

	private FragmentTransaction ft;

	private String single_tag = "single", double_tag = "double";

	private int CURRENT_TAB = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketorder_first);

		setupView();

		tabHost.setup();

		// The listener is registered before the tabs are added, so the selection of the first tab
		// during addTab already reaches it and places the single-trip fragment.
		setonListener();
		initTab();

		tabHost.setCurrentTab(0);
	}

	private void setupView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		tabIndicator_single = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.top_tab_indicator_left, tabWidget, false);
		tabIndicator_double = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.top_tab_indicator_right, tabWidget, false);

		((TextView) tabIndicator_single.getChildAt(0)).setText("单程");
		((TextView) tabIndicator_double.getChildAt(0)).setText("往返");
	}

	// 监听tab切换
	private void setonListener() {
		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getSupportFragmentManager();
				// Fragments are looked up by tag rather than from the fields, so instances already
				// held by the fragment manager are reused instead of duplicated.
				single_fragment = (Airticket_SingleFragment) fm
						.findFragmentByTag(single_tag);
				double_fragment = (Airticket_DoubleFragment) fm
						.findFragmentByTag(double_tag);
				ft = fm.beginTransaction();
				// Detach, unlike remove, keeps each fragment in the manager so its instance can be
				// re-attached on the next switch.
				if (single_fragment != null) {
					ft.detach(single_fragment);
				}
				if (double_fragment != null) {
					ft.detach(double_fragment);
				}
				// Tab ids are the same tag strings used for the fragments, which ties each tab to
				// its fragment.
				if (tabId.equalsIgnoreCase(single_tag)) {
					isSingle_TAB();
				} else if (tabId.equalsIgnoreCase(double_tag)) {
					isDouble_TAB();
				}
				ft.commit();
			}
		};

		tabHost.setOnTabChangedListener(tabChangeListener);
	}

	private void initTab() {
		TabSpec SpecSingle = tabHost.newTabSpec(single_tag);
		SpecSingle.setIndicator(tabIndicator_single);
		SpecSingle.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(SpecSingle);

		TabSpec SpecDouble = tabHost.newTabSpec(double_tag);
		SpecDouble.setIndicator(tabIndicator_double);
		SpecDouble.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(SpecDouble);
	}

	private void isSingle_TAB() {
		if (single_fragment == null) {
			ft.add(R.id.realtabcontent, new Airticket_SingleFragment(),
					single_tag);
		} else {
			ft.attach(single_fragment);
		}
	}

	private void isDouble_TAB() {
		if (double_fragment == null) {
			ft.add(R.id.realtabcontent, new Airticket_DoubleFragment(),
					double_tag);
		} else {
			ft.attach(double_fragment);
		}
	}
}
