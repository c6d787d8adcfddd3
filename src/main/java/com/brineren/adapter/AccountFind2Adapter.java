/*
 * Turns account records into rows showing summary, signed amount and creation time. Each row view
 * is inflated only when no recycled view is supplied, and its child views are cached in a
 * ViewHolder stored as the view's tag. Row backgrounds alternate by position, and the trade type
 * chooses the amount's sign.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.AccountRow;

/**
 * 账户操作记录查看的列表
 */
public class AccountFind2Adapter extends ArrayListAdapter<AccountRow> {

	public AccountFind2Adapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list offers no view to recycle; a recycled view
		// already carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.account_find_row, null);
			holder = new ViewHolder();

			holder.lRow = (LinearLayout) convertView.findViewById(R.id.lRow);

			holder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);// 详情
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);// 金额
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);// 时间

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions 0, 2, 4 get c_c and positions 1, 3, 5 get c_a, giving striped rows.
		if (position % 2 == 0) {
			holder.lRow.setBackgroundResource(R.color.c_c);
		} else {
			holder.lRow.setBackgroundResource(R.color.c_a);
		}

		holder.tvDis.setText(mList.get(position).getSummary());

		String jj;
		// Trade types 2 and 5 are shown as outgoing with "-", and every other type with "+"; for
		// example, type 5 with amount 30 shows "-30" and type 1 shows "+30".
		if (mList.get(position).getTrade_type() ==2 || mList.get(position).getTrade_type()==5) {
			jj = "-";
		} else {
			jj = "+";
		}
		holder.tvPrice.setText(new StringBuilder(jj).append(
				mList.get(position).getAmount()).toString());

		holder.tvTime.setText(mList.get(position).getGmt_create());
		return convertView;
	}

	static class ViewHolder {
		LinearLayout lRow;
		TextView tvDis;// 详情
		TextView tvPrice;// 金额
		TextView tvTime;// 时间
	}

}
