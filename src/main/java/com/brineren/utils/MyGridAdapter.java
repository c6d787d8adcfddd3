/*
 * Feeds the home function grid from two parallel arrays, NAMES for labels and ICONS for drawables,
 * both indexed by adapter position. Each cell is built in code as a vertical LinearLayout holding
 * a 40dp icon and a 13sp label. Its height is the grid width divided by COLUMNS, so cells come out
 * about square when the grid has that many columns. A recycled view is reused only when it has
 * this two-child shape, and icon and text are set again for every position.
 */
package com.brineren.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;

/**
 * Function grid of the home tab (TABoneActivity): 20 cells, 4 a row. The positions are the ones
 * its click switch handles; positions it leaves unhandled are "敬请期待".
 */
public class MyGridAdapter extends BaseAdapter {

	/**
	 * Used only to compute cell height here; the GridView's own column count is not set in this
	 * class.
	 */
	private static final int COLUMNS = 4;

	/**
	 * getCount uses this length and getView indexes ICONS with the same position, so both arrays
	 * must keep the same length and order. A cell added to one array alone shifts every icon after
	 * it, or throws for the last position.
	 */
	private static final String[] NAMES = {
			"掌上商城", "账户充值", "实名认证", "极速收款",
			"话费充值", "信用卡还款", "转账汇款", "帮助",
			"敬请期待", "敬请期待", "火车票", "机票",
			"电影票", "敬请期待", "更多", "敬请期待",
			"敬请期待", "敬请期待", "敬请期待", "生活缴费" };

	private static final int[] ICONS = {
			R.drawable.function1, R.drawable.function10, R.drawable.utils_grid_smrz, R.drawable.function15,
			R.drawable.function4, R.drawable.function3, R.drawable.function6, R.drawable.function16,
			R.drawable.utils_grid_none, R.drawable.utils_grid_none, R.drawable.utils_grid_train, R.drawable.utils_grid_air,
			R.drawable.utils_grid_movie, R.drawable.utils_grid_none, R.drawable.utils_grid_more, R.drawable.utils_grid_none,
			R.drawable.utils_grid_none, R.drawable.utils_grid_none, R.drawable.utils_grid_none, R.drawable.utils_grid_life };

	private final Activity mContext;

	public MyGridAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the cell's label string, and the id below is the position itself.
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell;
		ImageView icon;
		TextView name;
		// Any other convertView is ignored and a fresh cell is built, so casting its children to
		// ImageView and TextView is safe only for views built below.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			cell = (LinearLayout) convertView;
			icon = (ImageView) cell.getChildAt(0);
			name = (TextView) cell.getChildAt(1);
		} else {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// Before the first layout the parent's width is 0, and the screen width from UiCommon
			// is used instead. For 1080 px a cell is 1080 / 4 = 270 px high.
			int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : UiCommon.widthPixels;
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / COLUMNS));
			icon = new ImageView(mContext);
			int side = dp(40);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.addView(icon, new LinearLayout.LayoutParams(side, side));
			name = new TextView(mContext);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			name.setTextColor(Color.parseColor("#333333"));
			name.setGravity(Gravity.CENTER);
			name.setPadding(0, dp(6), 0, 0);
			cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Set on both paths, so a reused cell never keeps the icon or label of its previous
		// position.
		icon.setImageResource(ICONS[position]);
		name.setText(NAMES[position]);
		return cell;
	}

	private int dp(float dp) {
		// The cast truncates: 40dp on a 1.5 density screen gives 60 px, and 6dp on 1.33 gives 7
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
	}
}
