/*
 * Renders each BankCard in the list as one row, reusing recycled rows through a ViewHolder kept in
 * the view's tag.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.BankCard;
import com.brineren.database.Bank;

/**
 * The member's other bound bank cards: bank logo, bank name, holder and the masked card number.
 */
public class CardofBoundListAdatper extends ArrayListAdapter<BankCard> {

	public CardofBoundListAdatper(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with a null parent, so the layout_ attributes on the XML root
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bound_card_item, null);
			holder = new ViewHolder();
			holder.img_bank = (ImageView) convertView.findViewById(R.id.img_bank);
			holder.tv_cardname = (TextView) convertView.findViewById(R.id.tv_cardname);
			holder.tv_cardholder = (TextView) convertView.findViewById(R.id.tv_cardholder);
			holder.tv_cardnumber = (TextView) convertView.findViewById(R.id.tv_cardnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mList is read directly, so getView needs setList to have supplied a list that covers
		// position.
		BankCard card = mList.get(position);
		// The logo is looked up by the card's bank name, the same string shown in tv_cardname.
		holder.img_bank.setImageDrawable(Bank.getDrawable(card.getCardname(), mContext));
		holder.tv_cardname.setText(card.getCardname());
		holder.tv_cardholder.setText(card.getCardholder());
		// A null card number shows as empty instead of being passed to Bank.convertString.
		holder.tv_cardnumber.setText(card.getCardNumber() == null ? "" : Bank.convertString(card.getCardNumber()));
		return convertView;
	}

	/**
	 * Holds the four row views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		ImageView img_bank;
		TextView tv_cardname, tv_cardholder, tv_cardnumber;
	}
}
