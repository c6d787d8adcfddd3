/*
 * Renders JIAOYIrow items of the transaction query into adapter_jiaoyi_item rows through a
 * ViewHolder, and stripes the rows by even or odd position. The description line merges the
 * business name with the summary. The time and state are shown as given, and the amount gets a ￥
 * prefix.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.JIAOYIrow;

/**
 * Transaction list of the query screen: business name and summary, time, amount and state.
 */
public class JiaoYiChaXunAdapter extends ArrayListAdapter<JIAOYIrow> {

	public JiaoYiChaXunAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_jiaoyi_item, null);
			holder = new ViewHolder();
			holder.lRow = (LinearLayout) convertView.findViewById(R.id.lRow);
			holder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// alternate the row colours as the account record list does
		holder.lRow.setBackgroundResource(position % 2 == 0 ? R.color.c_c : R.color.c_a);
		JIAOYIrow row = mList.get(position);
		// A null business name becomes empty so the length checks below work without null tests.
		String name = row.getBiz_name() == null ? "" : row.getBiz_name();
		// The summary is added only if it is non-empty and differs from the name. A name of
		// Transfer with a summary of Rent gives "Transfer Rent". An empty name gives "Rent" alone.
		// A summary equal to the name is not repeated.
		if (row.getSummary() != null && row.getSummary().length() > 0 && !row.getSummary().equals(name)) {
			name = name.length() > 0 ? name + " " + row.getSummary() : row.getSummary();
		}
		holder.tvDis.setText(name);
		holder.tvTime.setText(row.getGmt_create());
		// A null amount shows nothing rather than the text ￥null.
		holder.tvPrice.setText(row.getAmount() == null ? "" : "￥" + row.getAmount());
		holder.tvStatus.setText(row.getStatus_msg());
		return convertView;
	}

	static class ViewHolder {
		LinearLayout lRow;
		TextView tvDis, tvTime, tvPrice, tvStatus;
	}
}
