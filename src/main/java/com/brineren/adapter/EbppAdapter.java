/*
 * Lists picker entries of any type as plain text in the bank_item row and hides the branch line.
 * The entry whose text equals the string passed to setIsSelect is highlighted. The row's TextView
 * itself is stored as the view tag, so no holder class is needed.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineren.R;

/**
 * Provinces, cities or bill companies of the utility-bill picker, each shown by its toString().
 * The row whose text equals the current choice (setIsSelect) is highlighted.
 */
public class EbppAdapter extends ArrayListAdapter<Object> {

	private String isSelect;

	public EbppAdapter(Activity context) {
		super(context);
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
		// Redraws the list at once so the highlight moves to the new choice.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_bankname;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_item, null);
			tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			View branch = convertView.findViewById(R.id.tv_bankBranch);
			if (branch != null) {
				branch.setVisibility(View.GONE);
			}
			convertView.setTag(tv_bankname);
		} else {
			tv_bankname = (TextView) convertView.getTag();
		}
		// String.valueOf turns a null item into the text "null" instead of throwing.
		String text = String.valueOf(mList.get(position));
		tv_bankname.setText(text);
		// Both branches set the background, so a recycled row never keeps the highlight from its
		// earlier position. A null isSelect matches no row.
		if (text.equals(isSelect)) {
			convertView.setBackgroundResource(R.color.c_s);
		} else {
			convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
		}
		return convertView;
	}
}
