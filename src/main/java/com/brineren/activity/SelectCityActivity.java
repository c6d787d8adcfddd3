/*
 * Shows a city picker: a grouped, letter-indexed list of every city in UiCommon.INSTANCE.allCitys,
 * plus a search panel that filters the same list as the user types. onCreate reads the
 * "citychange" extra into type, then setupView wires the listeners, and initPageData builds the
 * section data through setinitListDates before handing it to AllCityAdapter. mSections, mMap,
 * mPositions and mIndexer are shared state: the adapter draws its groups from them and the side
 * letter bar jumps using mIndexer. Tapping a city in either list returns it to the caller under
 * "city" with result code 336 and closes the screen.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.AllCityAdapter;
import com.brineren.adapter.SearchCityAdapter;
import com.brineren.beans.City;
import com.brineren.utils.UiCommon;
import com.brineren.widget.cityview.BladeView;
import com.brineren.widget.cityview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends ExActivity implements
		View.OnClickListener, TextWatcher {

	// 定义Context对象
	private Context mContext;
	private PinnedHeaderListView citys_list; // 所有的城市的列表
	private EditText search_edit; // 输入要搜索的城市关键字编辑框
	private ListView mSearchListView;
	private View search_content_container; // 搜索结果的panel
	private RelativeLayout city_content_container; // 所有城市的panel
	private SearchCityAdapter mSearchCityAdapter;
	private AllCityAdapter allCityAdapter;
	private BladeView mLetter;
	/**
	 * Maps each section key to the cities shown under it. Keys are a first-letter key, the GPS
	 * label or the hot label.
	 */
	private Map<String, List<City>> mMap;
	private List<String> mSections;
	/**
	 * Start position of each section in the flat list, in the same order as mSections.
	 */
	private List<Integer> mPositions;
	/**
	 * Maps each section key to its start position, so the letter bar can jump straight to a group.
	 */
	private Map<String, Integer> mIndexer;
	private ImageView img_back;
	private TextView tv_title;
	private InputMethodManager mInputMethodManager;
	/**
	 * From the "citychange" extra, 0 if absent. It picks the title (0 or 2 give gocity, others
	 * arrivecity) and whether letter-bar keys are lowercased (2 and 3).
	 */
	private int type;
	/**
	 * Matches when the first character is an ASCII letter or a comma, the comma being a literal
	 * inside the class; cities whose key fails this get no letter section.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity);
		mContext = this;
		type = this.getIntent().getIntExtra("citychange", 0);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		setupView();
		// Must run after setupView, because it sets the adapter on citys_list, which setupView
		// looks up.
		initPageData();
		// Assigns the inherited iHandler field.
		addMessageHandler();
	}

	/**
	 * 实例化界面控件
	 */
	private void setupView() {
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		if (type == 0 || type == 2) {
			tv_title.setText(this.getResources().getString(R.string.gocity));
		} else {
			tv_title.setText(this.getResources().getString(R.string.arrivecity));
		}
		citys_list = (PinnedHeaderListView) this.findViewById(R.id.citys_list);
		mLetter = (BladeView) findViewById(R.id.citys_bladeview);
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String word) {
				// mIndexer stays null when allCitys was null at startup, so taps on the letter bar
				// do nothing.
				if (mIndexer == null) {
					return;
				}
				// For types 0 and 1 the tapped letter is used as-is; types 2 and 3 look it up
				// lowercased; any other type never jumps.
				if (type == 0 || type == 1) {
					if (null != mIndexer.get(word)) {
						citys_list.setSelection(mIndexer.get(word));
					}
				} else if (type == 2 || type == 3) {
					if (null != mIndexer.get(word.toLowerCase())) {
						citys_list.setSelection(mIndexer.get(word.toLowerCase()));
					}
				}

			}
		});
		citys_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// pos is the flat position across all sections.
				City cityBean = (City) allCityAdapter.getItem(pos);
				Intent intent = new Intent();
				intent.putExtra("city", cityBean);
				setResult(336, intent);
				finish();
			}
		});
		search_edit = (EditText) this.findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(this);
		mSearchListView = (ListView) this.findViewById(R.id.search_list);
		mSearchListView.setEmptyView(this.findViewById(R.id.search_empty));
		city_content_container = (RelativeLayout) this
				.findViewById(R.id.city_content_container);
		search_content_container = this
				.findViewById(R.id.search_content_container);
		search_content_container.setVisibility(View.GONE);
		// Returning false lets the list still scroll and take clicks after the keyboard is hidden.
		mSearchListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				mInputMethodManager.hideSoftInputFromWindow(
						search_edit.getWindowToken(), 0);
				return false;
			}
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				City cityBean = (City) mSearchCityAdapter.getItem(pos);
				Intent intent = new Intent();
				intent.putExtra("city", cityBean);
				setResult(336, intent);
				finish();
			}
		});

	}

	/**
	 * 初始化城市列表数据
	 */
	private void initPageData() {
		// With no city data nothing is built, so the list stays empty and mIndexer stays null.
		if (UiCommon.INSTANCE.allCitys != null) {
			setinitListDates();
			allCityAdapter = new AllCityAdapter(this, mMap, mPositions,
					mSections);
			citys_list.setAdapter(allCityAdapter);
			// Called after setAdapter, so the adapter gets the full city list once it is attached.
			allCityAdapter.setList(UiCommon.INSTANCE.allCitys);
			citys_list.setOnScrollListener(allCityAdapter);
			// The pinned header reuses the group-row layout; the adapter, set as scroll listener,
			// keeps it in step with the visible section.
			citys_list.setPinnedHeaderView(LayoutInflater.from(this).inflate(
					R.layout.cityselect_group_item, citys_list, false));
		}
	}

	/**
	 * 实例化Handler
	 */
	private void addMessageHandler() {
		iHandler = new Handler() {
			public void handleMessage(Message msg) {
				// No message kinds are handled; every message falls through to the base class.
				switch (msg.what) {
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * Builds the sections in three passes: letter groups, an optional GPS group and a hot group.
	 * For example, cities keyed b, a, b, with one GPS match and two hot cities, give mSections
	 * [GPS label, hot label, a, b] and mPositions [0, 1, 3, 4].
	 */
	private void setinitListDates() {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<City>>();
		mIndexer = new HashMap<String, Integer>();
		mPositions = new ArrayList<Integer>();
		for (City _City : UiCommon.INSTANCE.allCitys) {
			String _PY = _City.getFirstPY();
			if (_PY.matches(FORMAT)) {
				// A linear search of the section list; the first city with a new key opens its
				// group.
				if (mSections.contains(_PY)) {
					List<City> _List = mMap.get(_PY);
					_List.add(_City);

				} else {
					mSections.add(_PY);
					List<City> _List = new ArrayList<City>();
					_List.add(_City);
					mMap.put(_PY, _List);
				}
			}
		}

		int position = 0;
		// Only the letter sections are sorted; the special sections are added afterwards.
		Collections.sort(mSections);
		ArrayList<String> othersIndex = new ArrayList<String>();
		// Runs only when a located city name is set.
		if (!UiCommon.cityName.equals("")) {
			if (UiCommon.INSTANCE.getAllCitys() != null) {
				for (int i = 0; i < UiCommon.INSTANCE.getAllCitys().size(); i++) {
					// Matches when this city's name is a substring of the located name; the break
					// keeps only the first match.
					if (UiCommon.cityName.indexOf(UiCommon.INSTANCE
							.getAllCitys().get(i).getCity()) > -1) {
						othersIndex.add("GPS定位当前城市");
						City cityBean = UiCommon.INSTANCE.getAllCitys().get(i);
						List<City> citysGPS = new ArrayList<City>();
						citysGPS.add(cityBean);
						// The GPS label is always the first entry of othersIndex, so get(0) is its
						// key.
						mMap.put(othersIndex.get(0), citysGPS);
						break;
					}
				}
			}
		}
		// Hot cities are grouped whether or not their key passed FORMAT, so a city can appear in
		// both the hot and a letter group.
		for (City _City : UiCommon.INSTANCE.allCitys) {
			boolean _HOT = _City.isHot();
			if (_HOT) {
				if (othersIndex.contains("热门")) {
					List<City> _List = mMap.get("热门");
					_List.add(_City);
				} else {
					othersIndex.add("热门");
					List<City> _List = new ArrayList<City>();
					_List.add(_City);
					mMap.put("热门", _List);
				}
			}
		}
		// Puts the special sections in front, GPS before hot, ahead of the sorted letters.
		mSections.addAll(0, othersIndex);
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);
			// 存入listView参数，作为分组的index用
			mPositions.add(position);
			// A running total: each section starts where the previous ones end.
			position += mMap.get(mSections.get(i)).size();// 加上每段的个数，以便确定点击分组时的位置
		}
	}

	/**
	 * A new adapter over the full city list is built on every text change, so each filter starts
	 * from all cities.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (UiCommon.INSTANCE.allCitys != null) {
			mSearchCityAdapter = new SearchCityAdapter(this,
					UiCommon.INSTANCE.allCitys);
			mSearchListView.setAdapter(mSearchCityAdapter);
			mSearchListView.setTextFilterEnabled(true);
			// Empty text brings back the full grouped list; otherwise the search panel is shown.
			if (UiCommon.INSTANCE.allCitys.size() < 1
					|| TextUtils.isEmpty(s)) {
				city_content_container.setVisibility(View.VISIBLE);
				search_content_container.setVisibility(View.INVISIBLE);
			} else {
				city_content_container.setVisibility(View.INVISIBLE);
				search_content_container.setVisibility(View.VISIBLE);
				// Android filters run in the background and publish their results to the list
				// later.
				mSearchCityAdapter.getFilter().filter(s);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
