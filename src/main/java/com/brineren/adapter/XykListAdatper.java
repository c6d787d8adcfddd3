/*
 * Lists bank cards from the inherited mList, one row each, showing only the card number and
 * reusing each row's view holder through its tag. A card that reports itself as selected gets the
 * c_s background; any other card gets the btn_list_selectorl_2 drawable.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankCard;

public class XykListAdatper extends ArrayListAdapter<BankCard> {
	private LayoutInflater inflater;

	public XykListAdatper(Activity context) {
		super(context);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xyk_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_cardname = (TextView) convertView
					.findViewById(R.id.tv_cardname);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankCard info = mList.get(position);
		viewHolder.tv_cardname.setText(info.getCardNumber());// 卡号

		// Both branches set the background so a recycled row never keeps a previous card's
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
	}
}
