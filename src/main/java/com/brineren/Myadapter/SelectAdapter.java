/*
 * List adapter that renders every item as a single text row, choosing the text by the item's
 * runtime type: bank name, province, city or branch. Rows are built from bank_item and reused
 * through a ViewHolder. Provinces and cities show a highlight colour when their select flag is
 * set. Branch rows and unselected rows use the normal selector background. The list and context
 * come from ArrayListAdapter.
 */
package com.brineren.Myadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankName;
import com.brineren.beans.Branch;
import com.brineren.beans.City;
import com.brineren.beans.Provinces;

public class SelectAdapter extends ArrayListAdapter {
    private LayoutInflater inflater;

    public SelectAdapter(Activity context) {
        super(context);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its TextView looked up only once; recycled rows get the cached
        // holder back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bank_item, null);
            holder = new ViewHolder();
            holder.tv_bankname = (TextView) convertView
                    .findViewById(R.id.tv_bankname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mList.get(position) instanceof BankName) {
            BankName bank = (BankName) mList.get(position);
            holder.tv_bankname.setText(bank.getBankName());
        } else if (mList.get(position) instanceof Provinces) {
            Provinces province = (Provinces) mList.get(position);
            holder.tv_bankname.setText(province.getName());
            // Both branches set a background because a recycled row keeps its previous one, so a
            // highlight could otherwise leak into another row.
            if (province.isSelect()) {
                convertView.setBackgroundResource(R.color.c_s);
            } else {
                convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
            }
        } else if (mList.get(position) instanceof City) {
            City city = (City) mList.get(position);
            holder.tv_bankname.setText(city.getCity());
            if (city.isSelect()) {
                convertView.setBackgroundResource(R.color.c_s);
            } else {
                convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
            }
        } else if (mList.get(position) instanceof Branch) {
            Branch branch = (Branch) mList.get(position);
            holder.tv_bankname.setText(branch.getName());
            // Branches have no selection state, so they always reset to the normal selector.
            convertView.setBackgroundResource(R.drawable.btn_list_selectorl_2);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_bankname;
    }
}
