/*
 * Lists cards from the inherited mList, one row each, with the getShoukname value above the card
 * number, reusing each row's view holder through its tag. A card that reports itself as selected
 * gets the c_s background; any other card gets the btn_list_selectorl_2 drawable.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.HKInfo;

public class ZzHkListAdatper extends ArrayListAdapter<HKInfo> {
	private LayoutInflater inflater;

	public ZzHkListAdatper(Activity context) {
		super(context);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zzhk_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_cardname = (TextView) convertView
					.findViewById(R.id.tv_cardname);
			viewHolder.tv_cardnumber = (TextView) convertView
					.findViewById(R.id.tv_cardnumber);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HKInfo info = mList.get(position);
		viewHolder.tv_cardname.setText(info.getShoukname());
		viewHolder.tv_cardnumber.setText(info.getCardNumber());// 卡号

		// The background is set in both branches, so a row recycled from a selected card loses its
		// highlight.
		if (info.isSelect()) {
			convertView.setBackgroundResource(R.color.c_s);
		} else {
			convertView
					.setBackgroundResource(R.drawable.btn_list_selectorl_2);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_cardname;
		TextView tv_cardnumber;
	}
}
