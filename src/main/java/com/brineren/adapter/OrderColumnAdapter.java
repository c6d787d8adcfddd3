/*
 * Shows the Module list from which home functions are chosen, one adapter_column_item row per
 * module through a ViewHolder. Every field of a row is rewritten on each call, so flipping a
 * module's isSelect flag and redrawing its row is enough to update the mark.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.Module;

/**
 * The home functions a member can put on the home screen: icon, name and a mark that shows
 * whether the function is chosen (add_icon_ok) or not (add_icon_add).
 */
public class OrderColumnAdapter extends ArrayListAdapter<Module> {

	public OrderColumnAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_column_item, null);
			holder = new ViewHolder();
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_isSelect = (ImageView) convertView.findViewById(R.id.img_isSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Module module = mList.get(position);
		// An image id of 0 means the module has no icon. The image is cleared so that a recycled
		// row does not keep the icon of the module it showed before.
		if (module.getImg_id() != 0) {
			holder.img_icon.setImageResource(module.getImg_id());
		} else {
			holder.img_icon.setImageDrawable(null);
		}
		holder.tv_name.setText(module.getModuleName());
		// The mark is set on every call, so it always follows the module's current isSelect value,
		// even on a reused row.
		holder.img_isSelect.setImageResource(module.isSelect() ? R.drawable.add_icon_ok : R.drawable.add_icon_add);
		return convertView;
	}

	static class ViewHolder {
		ImageView img_icon, img_isSelect;
		TextView tv_name;
	}
}
