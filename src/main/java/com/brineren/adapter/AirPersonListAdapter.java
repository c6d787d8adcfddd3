/*
 * Renders AirPerson entries as rows with a name, a second text line and a selection mark. The type
 * field chooses the second line: identity when type is 0, telephone otherwise. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.AirPerson;

public class AirPersonListAdapter extends ArrayListAdapter<AirPerson>{

	/**
	 * Built in a field initializer, which runs after the superclass constructor returns, so it
	 * uses whatever mContext that constructor set.
	 */
	private LayoutInflater inflater = LayoutInflater.from(mContext);
	/**
	 * Defaults to 0, so rows show the identity field until setType is called with another value.
	 */
	private int type;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AirPersonListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.person_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_icon3 = (ImageView) convertView.findViewById(R.id.img_icon3);
			holder.tv_digital = (TextView) convertView.findViewById(R.id.tv_digital);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AirPerson ap = mList.get(position);
		// Type 0 shows getIdentity, and any other value, such as 1, shows getTel.
		if (type == 0) {
			holder.tv_digital.setText(ap.getIdentity());
		} else {
			holder.tv_digital.setText(ap.getTel());
		}
		
		if(ap.isSelect()){
			holder.img_icon3.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so rows stay the same layout
			// whether selected or not.
			holder.img_icon3.setVisibility(View.INVISIBLE);
		}
		
		holder.tv_name.setText(ap.getName());
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name,tv_digital;
		ImageView img_icon3;
	}

}
