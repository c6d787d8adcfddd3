package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.KSdk;

/**
 * The card reader kinds to choose from: picture, name and a check mark. Rows start unchecked;
 * the screen sets the mark of the tapped row.
 */
public class SdkselectAdapter extends ArrayListAdapter<KSdk> {

	/** Background of an unchecked mark. */
	protected int uncheckedRes = R.drawable.btn_unchecked;

	public SdkselectAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_sdk_item, null);
			holder = new ViewHolder();
			holder.ivsdk = (ImageView) convertView.findViewById(R.id.ivsdk);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
			convertView.setTag(holder);
			holder.ivcheck.setBackgroundResource(uncheckedRes);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KSdk sdk = mList.get(position);
		holder.ivsdk.setImageResource(sdk.getImg());
		holder.tv_name.setText(sdk.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivsdk, ivcheck;
		TextView tv_name;
	}
}
