/*
 * Builds the rows of the recharge channel list from the TD_Channel items in the inherited mList.
 * Row views are recycled through a ViewHolder kept in the view tag. Each row shows the channel
 * title, a limit line (single limit, fee rate and an optional cap) and the channel's detail text.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.TD_Channel;

/**
 * Recharge channels. The first row starts chosen (btn_remember5), the others not (btn_remember4);
 * the screen moves the mark itself when another row is tapped.
 */
public class ChannelsListAdatper extends ArrayListAdapter<TD_Channel> {

	public ChannelsListAdatper(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_channel_item, null);
			holder = new ViewHolder();
			holder.img_channelA = (ImageView) convertView.findViewById(R.id.img_channelA);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_channel_title);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_channel_limit);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_channel_detail);
			convertView.setTag(holder);
			// The mark is set only when a row view is first inflated, not when a view is reused.
			// Later changes the screen makes to a row's mark are therefore not overwritten each
			// time getView runs again for that row.
			holder.img_channelA.setBackgroundResource(position == 0 ? R.drawable.btn_remember5 : R.drawable.btn_remember4);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TD_Channel channel = mList.get(position);
		holder.tv_title.setText("通道" + channel.getTitle());
		// the single limit is in units of 10000 yuan (AccountRecharge2Activity checks amount <= limit * 10000)
		StringBuilder limit = new StringBuilder("单笔限额").append(channel.getSinglemoney()).append("万元，费率")
				.append(channel.getProrate()).append("%");
		// The cap is appended only when promax is positive. For example, singlemoney 5, prorate
		// 0.38 and promax 20 give 单笔限额5万元，费率0.38%，封顶20元. With promax 0 the line ends after the
		// rate.
		if (channel.getPromax() > 0) {
			limit.append("，封顶").append(channel.getPromax()).append("元");
		}
		holder.tv_limit.setText(limit.toString());
		holder.tv_detail.setText(channel.getDetail());
		return convertView;
	}

	static class ViewHolder {
		ImageView img_channelA;
		TextView tv_title, tv_limit, tv_detail;
	}
}
