package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.Bank;
import com.brineren.beans.Branch;
import com.brineren.beans.City;
import com.brineren.beans.Provinces;

/**
 * Shows one name per row for a list that may mix Bank, Provinces, City and Branch items, choosing
 * the field to show by each item's runtime type. Bank, province and city rows take the c_s colour
 * background when their isSelect flag is set and the selector drawable otherwise. Branch rows
 * always use the selector. Rows reuse a holder stored in the view's tag.
 */
public class SelectAdatper extends ArrayListAdapter{

	private LayoutInflater inflater;

	public SelectAdatper(Activity context) {
		super(context);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bank_item, null);
			holder = new ViewHolder();
			holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is set in each branch because a recycled row would otherwise keep the
		// highlight of the item it showed last.
		if (mList.get(position) instanceof Bank) {
			Bank bank = (Bank)mList.get(position);
			holder.tv_bankname.setText(bank.getBankName());
			if (bank.isSelect()) {
				convertView.setBackgroundResource(R.color.c_s);
			} else {
				convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
			}
		}else if (mList.get(position) instanceof Provinces) {
			Provinces province = (Provinces)mList.get(position);
			holder.tv_bankname.setText(province.getName());
			if (province.isSelect()) {
				convertView.setBackgroundResource(R.color.c_s);
			} else {
				convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
			}
		}else if (mList.get(position) instanceof City) {
			City city = (City)mList.get(position);
			holder.tv_bankname.setText(city.getCity());
			if (city.isSelect()) {
				convertView.setBackgroundResource(R.color.c_s);
			} else {
				convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
			}
		}else if (mList.get(position) instanceof Branch) {
			Branch branch = (Branch)mList.get(position);
			holder.tv_bankname.setText(branch.getName());
			convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_bankname;
	}

}
