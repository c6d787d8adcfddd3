/*
 * Shows withdrawal records from the inherited mList, one row each, with a recycled row reusing the
 * view holder kept in its tag. Each row's status picks one of two layouts: status 6 shows the
 * block named for failure and puts the status message in its memo, and any other status shows the
 * success block. The amount is prefixed with "￥" and the creation time is shown as given.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.WithdrawItem;

public class WithdrawalAdapter extends ArrayListAdapter<WithdrawItem> {

	public WithdrawalAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fastwithdrawal_item, null);
			viewHolder = new ViewHolder();

			viewHolder.lin_fail = (LinearLayout)convertView.findViewById(R.id.lin_fail);
			viewHolder.lin_success = (LinearLayout)convertView.findViewById(R.id.lin_success);
			viewHolder.tv_memo1 = (TextView)convertView.findViewById(R.id.tv_memo1);
			viewHolder.tv_memo2 = (TextView)convertView.findViewById(R.id.tv_memo2);

			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WithdrawItem info = mList.get(position);
		// Both branches set the visibility of both blocks and the background, because a recycled
		// row may still show the other state.
		if (info.getStatus() == 6) {
			viewHolder.lin_fail.setVisibility(View.VISIBLE);
			viewHolder.lin_success.setVisibility(View.GONE);
			viewHolder.tv_memo2.setText(info.getStatus_msg());
			convertView.setBackgroundResource(R.color.c_a);
		}else {
			viewHolder.lin_fail.setVisibility(View.GONE);
			viewHolder.lin_success.setVisibility(View.VISIBLE);
			viewHolder.tv_memo1.setText(info.getStatus_msg());
			convertView.setBackgroundResource(R.color.c_c);
		}
		// The amount is appended after the yen sign unformatted, so its text is whatever the
		// value's string form gives.
		viewHolder.tvPrice.setText("￥"+info.getAmount());
		viewHolder.tvTime.setText(info.getGmt_create());
		return convertView;
	}

	static class ViewHolder {
		LinearLayout lin_fail;
		LinearLayout lin_success;
		TextView tv_memo1;
		TextView tv_memo2;
		
		TextView tvPrice;
		TextView tvTime;
	}
}
