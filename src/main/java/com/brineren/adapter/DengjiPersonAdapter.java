/*
 * Lists registered passengers by name and identity number, and each row offers a two-step delete.
 * Tapping img_btn_delete0 switches between its two images and swaps which of the two right-hand
 * buttons is visible. Tapping btn_rightdel_0, once it is shown, sends message 547 with the row
 * position to the current ExActivity's handler. Every bind returns the row to the first state.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.AirPerson;
import com.brineren.utils.UiCommon;

public class DengjiPersonAdapter extends ArrayListAdapter<AirPerson> {

	private LayoutInflater inflater;

	public DengjiPersonAdapter(Activity context) {
		super(context);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dengjiren, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_idCard = (TextView) convertView
					.findViewById(R.id.tv_idCard);
			holder.img_btn_delete0 = (ImageView) convertView
					.findViewById(R.id.img_btn_delete0);
			holder.btn_rightdel_0 = (ImageView) convertView
					.findViewById(R.id.btn_rightdel_0);
			holder.btn_rightdel_1 = (ImageView) convertView
					.findViewById(R.id.btn_rightdel_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The toggle button carries the row's holder so its listener can reach the sibling buttons
		// without a lookup, and btn_rightdel_0 carries the row position. Both tags are set again
		// on every bind because rows are recycled.
		holder.img_btn_delete0.setTag(holder);
		holder.img_btn_delete0.setImageResource(R.drawable.btn_delete0);
		holder.btn_rightdel_0.setVisibility(View.GONE);
		holder.btn_rightdel_1.setVisibility(View.VISIBLE);
		holder.img_btn_delete0.setOnClickListener(itemAClickListener);
		holder.btn_rightdel_0.setTag(position);
		holder.btn_rightdel_0.setOnClickListener(itemBClickListener);
		AirPerson ap = mList.get(position);
		holder.tv_name.setText(ap.getName());
		holder.tv_idCard.setText(ap.getIdentity());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name, tv_idCard;
		ImageView img_btn_delete0, btn_rightdel_0, btn_rightdel_1;
	}

	// 事件回调
	private OnClickListener itemAClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The visibility of btn_rightdel_0 serves as the toggle state: GONE means the first
			// state, so a press reveals it and hides btn_rightdel_1, and a second press puts both
			// back.
			ViewHolder holder = (ViewHolder) v.getTag();
			ImageView btn_rightdel_0 = holder.btn_rightdel_0;
			ImageView btn_rightdel_1 = holder.btn_rightdel_1;
			if (btn_rightdel_0.getVisibility() == View.GONE) {
				((ImageView) v).setImageResource(R.drawable.btn_delete0_1);
				btn_rightdel_0.setVisibility(View.VISIBLE);
				btn_rightdel_1.setVisibility(View.GONE);
			} else {
				((ImageView) v).setImageResource(R.drawable.btn_delete0);
				btn_rightdel_0.setVisibility(View.GONE);
				btn_rightdel_1.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	// 事件回调
	private OnClickListener itemBClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is sent when there is no current activity; otherwise the handler gets
			// what=547 and arg1 set to the row position, for example 2 for the third row.
			ExActivity act = (ExActivity) UiCommon.INSTANCE.getCurrActivity();
			if (act != null) {
				Message m = new Message();
				m.what = 547;
				int evl = (Integer) v.getTag();
				m.arg1 = evl;
				act.iHandler.sendMessage(m);
			}
		}
	};

}
