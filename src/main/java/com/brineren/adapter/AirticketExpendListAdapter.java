/*
 * Shows a list of flights as expandable groups. Each group row summarises the flight's fare from
 * getSmallFare, and each child row shows two cabin fares side by side from the flight's cabin
 * list. setListExpandableListView must be called before setFlightLists, which collapses the groups
 * and re-expands the first flight that already has a selected cabin. A tap on a cabin cell sends
 * its "group:cabinIndex" tag to the current AirticketOrderListActivity's handler, with a message
 * code chosen by the TypeMode set through setType. The selected cabin stored on each FlightInfos
 * decides which cell is highlighted when child rows are drawn.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.airtickorder.AirticketOrderListActivity;
import com.brineren.activity.airtickorder.AirticketOrderListActivity.TypeMode;
import com.brineren.beans.CabinInfos;
import com.brineren.beans.FlightInfos;
import com.brineren.utils.UiCommon;

import java.util.List;

public class AirticketExpendListAdapter extends BaseExpandableListAdapter {
	protected Activity mContext;
	private List<FlightInfos> flightLists;
	private LayoutInflater inflater;

	/**
	 * These two start at -1 and are only read or written through their accessors; nothing in this
	 * adapter uses them when drawing or handling clicks.
	 */
	private int parentPosition = -1;
	private int child_Postion = -1;
	/**
	 * Chooses the message code in itemClickListener; while it is null no branch matches and taps
	 * send nothing.
	 */
	private TypeMode type;

	public AirticketExpendListAdapter(Activity mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	public int getChild_Postion() {
		return child_Postion;
	}

	public void setChild_Postion(int child_Postion) {
		this.child_Postion = child_Postion;
	}

	public TypeMode getType() {
		return type;
	}

	public void setType(TypeMode type) {
		this.type = type;
	}

	/**
	 * Used by onGroupExpanded and setFlightLists without a null check, so it must be set before
	 * data is given or a group expands.
	 */
	private ExpandableListView listExpandableListView;

	public void setListExpandableListView(
			ExpandableListView listExpandableListView) {
		this.listExpandableListView = listExpandableListView;
	}

	@Override
	public int getGroupCount() {
		if (flightLists != null) {
			return flightLists.size();
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each child row holds two cabins, so the count is the cabin total halved and rounded up:
		// 4 cabins give 2 rows, 5 give 5/2 + 1 = 3 rows, and a missing flight or cabin list gives
		// 0.
		if (flightLists.get(groupPosition) != null
				&& flightLists.get(groupPosition).getCabinInfosList() != null) {
			if (flightLists.get(groupPosition).getCabinInfosList().size() % 2 == 0) {
				return flightLists.get(groupPosition).getCabinInfosList()
						.size() / 2;
			} else {
				return flightLists.get(groupPosition).getCabinInfosList()
						.size() / 2 + 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (flightLists == null) {
			return null;
		} else {
			return (FlightInfos) flightLists.get(groupPosition);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return flightLists.get(groupPosition).getCabinInfosList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.airticketorder_list_item_1,
					null);
			holder = new ViewGroupHolder();
			holder.tv_go_date = (TextView) convertView
					.findViewById(R.id.tv_go_date);
			holder.tv_arrive_date = (TextView) convertView
					.findViewById(R.id.tv_arrive_date);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_airpot_go = (TextView) convertView
					.findViewById(R.id.tv_airpot_go);
			holder.tv_airpot_arrive = (TextView) convertView
					.findViewById(R.id.tv_airpot_arrive);
			holder.tv_typeofair = (TextView) convertView
					.findViewById(R.id.tv_typeofair);
			holder.tv_airticketdiscount = (TextView) convertView
					.findViewById(R.id.tv_airticketdiscount);
			holder.tv_airticketcounts = (TextView) convertView
					.findViewById(R.id.tv_airticketcounts);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}
		// The background alternates by even and odd position and is set on every bind, because a
		// recycled row keeps whatever background it had before.
		if (groupPosition % 2 == 0) {
			convertView.setBackgroundResource(R.color.se_f4f4f4);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		FlightInfos flight = flightLists.get(groupPosition);
		// The departure and arrival strings must hold a space-separated second part; only that
		// part (the time after the date) is shown.
		String[] time1 = flight.getDepartureTime().split(" ");
		holder.tv_go_date.setText(time1[1]);
		String[] time2 = flight.getArrivalTime().split(" ");
		holder.tv_arrive_date.setText(time2[1]);
		holder.tv_price.setText("" + flight.getSmallFare().getFare());
		holder.tv_airpot_go.setText(flight.getGo_city().getCity());
		holder.tv_airpot_arrive.setText(flight.getArrive_city().getCity());
		holder.tv_typeofair.setText(flight.getAirline());
		// The discount rate is a string parsed as an integer, and a non-numeric value throws
		// NumberFormatException. At 100 or more it shows as full price (全价); otherwise it is
		// divided by ten, so "85" shows as 8.5 followed by 折.
		if (Integer.parseInt(flight.getSmallFare().getDiscountRate()) >= 100) {
			holder.tv_airticketdiscount.setText(UiCommon.INSTANCE
					.charToCangweiName(flight.getSmallFare().getCabinName())
					+ "全价");
		} else {
			holder.tv_airticketdiscount.setText(UiCommon.INSTANCE
					.charToCangweiName(flight.getSmallFare().getCabinName())
					+ (Float.valueOf(flight.getSmallFare().getDiscountRate()) / 10.0)
					+ "折");
		}
		// Cabin info "A" shows as more than nine tickets; any other value is shown as the ticket
		// count itself.
		if (flight.getSmallFare().getCabinInfo().equals("A")) {
			holder.tv_airticketcounts.setText(">9张");
		} else {
			holder.tv_airticketcounts.setText(""
					+ flight.getSmallFare().getCabinInfo() + "张");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.airticketorder_item_item_1,
					null);
			childHolder = new ViewChildHolder();
			childHolder.rel_1 = (RelativeLayout) convertView
					.findViewById(R.id.rel_1);
			childHolder.tv_type_airticket_1 = (TextView) convertView
					.findViewById(R.id.tv_type_airticket_1);
			childHolder.tv_ticketprice_1 = (TextView) convertView
					.findViewById(R.id.tv_ticketprice_1);
			childHolder.tv_ticket_count_1 = (TextView) convertView
					.findViewById(R.id.tv_ticket_count_1);
			childHolder.img_jiantou_1 = (ImageView) convertView
					.findViewById(R.id.img_jiantou_1);
			childHolder.rel_2 = (RelativeLayout) convertView
					.findViewById(R.id.rel_2);
			childHolder.tv_type_airticket_2 = (TextView) convertView
					.findViewById(R.id.tv_type_airticket_2);
			childHolder.tv_ticket_count_2 = (TextView) convertView
					.findViewById(R.id.tv_ticket_count_2);
			childHolder.tv_ticketprice_2 = (TextView) convertView
					.findViewById(R.id.tv_ticketprice_2);
			childHolder.img_jiantou_2 = (ImageView) convertView
					.findViewById(R.id.img_jiantou_2);
			childHolder.img_yy = (ImageView) convertView
					.findViewById(R.id.img_yy);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ViewChildHolder) convertView.getTag();
		}
		// img_yy is visible only on the first child row of a group.
		if (childPosition == 0) {
			childHolder.img_yy.setVisibility(View.VISIBLE);
		} else {
			childHolder.img_yy.setVisibility(View.GONE);
		}
		// Cabin index 2*childPosition is the left cell and 2*childPosition+1 is the right cell, so
		// a selected index of 5 highlights the right cell of row 2. Both cells are reset to the
		// unselected look on every bind so that a recycled row drops an old highlight.
		if (flightLists.get(groupPosition).getSelectCabinInfos() != null) {// 判断是否有选择
			if (flightLists.get(groupPosition).getSelectCabinInfos()
					.getIsPosition() == 2 * childPosition) {
				childHolder.rel_1.setBackgroundResource(R.color.se_489fdc);
				childHolder.tv_ticketprice_1.setTextColor(mContext
						.getResources().getColor(R.color.white));
				childHolder.img_jiantou_1
						.setImageResource(R.drawable.icon_jiantou2);
			} else {
				childHolder.rel_1
						.setBackgroundResource(R.drawable.select_coler_stateful);
				childHolder.tv_ticketprice_1.setTextColor(mContext
						.getResources().getColor(R.color.se_f57f00));
				childHolder.img_jiantou_1
						.setImageResource(R.drawable.icon_jiantou);
			}
			if (flightLists.get(groupPosition).getSelectCabinInfos()
					.getIsPosition() == 2 * childPosition + 1) {
				childHolder.rel_2.setBackgroundResource(R.color.se_489fdc);
				childHolder.tv_ticketprice_2.setTextColor(mContext
						.getResources().getColor(R.color.white));
				childHolder.img_jiantou_2
						.setImageResource(R.drawable.icon_jiantou2);
			} else {
				childHolder.rel_2
						.setBackgroundResource(R.drawable.select_coler_stateful);
				childHolder.tv_ticketprice_2.setTextColor(mContext
						.getResources().getColor(R.color.se_f57f00));
				childHolder.img_jiantou_2
						.setImageResource(R.drawable.icon_jiantou);
			}
		} else {// 没选择
			childHolder.rel_1
					.setBackgroundResource(R.drawable.select_coler_stateful);
			childHolder.tv_ticketprice_1.setTextColor(mContext.getResources()
					.getColor(R.color.se_f57f00));
			childHolder.img_jiantou_1.setImageResource(R.drawable.icon_jiantou);
			childHolder.rel_2
					.setBackgroundResource(R.drawable.select_coler_stateful);
			childHolder.tv_ticketprice_2.setTextColor(mContext.getResources()
					.getColor(R.color.se_f57f00));
			childHolder.img_jiantou_2.setImageResource(R.drawable.icon_jiantou);
		}
		// The left cell always has a cabin because getChildrenCount rounds up only to give an odd
		// last cabin its own row.
		CabinInfos infos = flightLists.get(groupPosition).getCabinInfosList()
				.get(2 * childPosition);
		if (Integer.parseInt(infos.getDiscountRate()) >= 100) {
			childHolder.tv_type_airticket_1.setText(UiCommon.INSTANCE
					.charToCangweiName(infos.getCabinName()) + "全价");
		} else {
			childHolder.tv_type_airticket_1.setText(UiCommon.INSTANCE
					.charToCangweiName(infos.getCabinName())
					+ (Float.valueOf(infos.getDiscountRate()) / 10.0) + "折");
		}
		if (infos.getCabinInfo().equals("A")) {
			childHolder.tv_ticket_count_1.setText(">9张");
		} else {
			childHolder.tv_ticket_count_1.setText("" + infos.getCabinInfo()
					+ "张");
		}
		childHolder.tv_ticketprice_1.setText("￥" + infos.getFare());
		// The tag "group:cabinIndex", for example "3:4", is what itemClickListener splits to fill
		// the message arguments.
		childHolder.rel_1.setTag(groupPosition + ":" + 2 * childPosition);
		childHolder.rel_1.setOnClickListener(itemClickListener);
		// The right cell is shown only when a cabin follows the left one. With 5 cabins, row 2
		// would need index 5, which is out of range, so rel_2 is made INVISIBLE; it keeps its
		// space and the left cell stays in place.
		if (2 * childPosition + 1 < flightLists.get(groupPosition)
				.getCabinInfosList().size()) {
			childHolder.rel_2.setVisibility(View.VISIBLE);
			infos = flightLists.get(groupPosition).getCabinInfosList()
					.get(2 * childPosition + 1);
			if (Integer.parseInt(infos.getDiscountRate()) >= 100) {
				childHolder.tv_type_airticket_2.setText(UiCommon.INSTANCE
						.charToCangweiName(infos.getCabinName()) + "全价");
			} else {
				childHolder.tv_type_airticket_2.setText(UiCommon.INSTANCE
						.charToCangweiName(infos.getCabinName())
						+ (Float.valueOf(infos.getDiscountRate()) / 10.0) + "折");
			}
			if (infos.getCabinInfo().equals("A")) {
				childHolder.tv_ticket_count_2.setText(">9张");
			} else {
				childHolder.tv_ticket_count_2.setText("" + infos.getCabinInfo()
						+ "张");
			}
			childHolder.tv_ticketprice_2.setText("￥" + infos.getFare());
			childHolder.rel_2.setTag(groupPosition + ":"
					+ (2 * childPosition + 1));
			childHolder.rel_2.setOnClickListener(itemClickListener);
		} else {
			childHolder.rel_2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the group row's views in the row's tag so findViewById runs only when a new row is
	 * inflated.
	 */
	static class ViewGroupHolder {
		TextView tv_go_date, tv_arrive_date, tv_price, tv_airpot_go,
				tv_airpot_arrive, tv_typeofair, tv_airticketdiscount,
				tv_airticketcounts;
	}

	/**
	 * Holds both cells' views for a child row, plus img_yy, which only the first row shows.
	 */
	static class ViewChildHolder {
		RelativeLayout rel_1, rel_2;
		TextView tv_type_airticket_1, tv_ticket_count_1, tv_ticketprice_1;
		TextView tv_type_airticket_2, tv_ticket_count_2, tv_ticketprice_2;
		ImageView img_jiantou_1, img_jiantou_2, img_yy;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * If listExpandableListView reports groupPosition as expanded, every other group is collapsed,
	 * so expanding one flight closes the others.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		for (int i = 0; i < getGroupCount(); i++) {
			if (groupPosition != i) {
				if (true == listExpandableListView.isGroupExpanded(groupPosition)) {
					listExpandableListView.collapseGroup(i);
				}
			}
		}
	}

	// 事件回调
	private OnClickListener itemClickListener = new OnClickListener() {

		// Maps the mode to a message code: SINGLE sends 0, DOUBLE_GO sends 1 and DOUBLE_BACK sends
		// 2. arg1 is the group and arg2 the cabin index, parsed from the cell tag, so tag "3:5" in
		// DOUBLE_GO sends what=1, arg1=3, arg2=5. Nothing is sent when there is no current
		// activity.
		@Override
		public void onClick(View v) {
			String evl = "";
			if (type == TypeMode.SINGLE) {// 单程
				AirticketOrderListActivity act = (AirticketOrderListActivity) UiCommon.INSTANCE
						.getCurrActivity();
				if (act != null) {
					Message m = new Message();
					m.what = 0;
					evl = (String) v.getTag();
					String[] abc = evl.split(":");
					m.arg1 = Integer.valueOf(abc[0]);
					m.arg2 = Integer.valueOf(Integer.valueOf(abc[1]));
					act.iHandler.sendMessage(m);
				}
			} else if (type == TypeMode.DOUBLE_GO) {// 往返去
				AirticketOrderListActivity act = (AirticketOrderListActivity) UiCommon.INSTANCE
						.getCurrActivity();
				if (act != null) {
					Message m = new Message();
					m.what = 1;
					evl = (String) v.getTag();
					String[] abc = evl.split(":");
					m.arg1 = Integer.valueOf(abc[0]);
					m.arg2 = Integer.valueOf(Integer.valueOf(abc[1]));
					act.iHandler.sendMessage(m);
				}
			} else if (type == TypeMode.DOUBLE_BACK) {// 往返回
				AirticketOrderListActivity act = (AirticketOrderListActivity) UiCommon.INSTANCE
						.getCurrActivity();
				if (act != null) {
					Message m = new Message();
					m.what = 2;
					evl = (String) v.getTag();
					String[] abc = evl.split(":");
					m.arg1 = Integer.valueOf(abc[0]);
					m.arg2 = Integer.valueOf(Integer.valueOf(abc[1]));
					act.iHandler.sendMessage(m);
				}
			}
		}
	};

	public List<FlightInfos> getFlightLists() {
		return flightLists;
	}

	public void setFlightLists(List<FlightInfos> flightLists) {
		// The list must not be null, since its size is read at once. The method finds the first
		// flight with a selected cabin, collapses the groups, and expands that flight so an
		// earlier choice stays visible; notifyDataSetChanged comes last so the redraw uses the new
		// data.
		this.flightLists = flightLists;
		boolean isSelect = false;
		int agoposition = -1;
		for (int i = 0; i < flightLists.size(); i++) {
			if (flightLists.get(i).getSelectCabinInfos() != null) {
				isSelect = true;
				agoposition = i;
				break;
			}
		}
		// 该收该展开了
		for (int i = 0; i < listExpandableListView.getCount(); i++) {
			listExpandableListView.collapseGroup(i);
		}

		// Collapsing first leaves only the selected flight open, and the range check keeps
		// expandGroup within getGroupCount.
		if (isSelect && agoposition >= 0
				&& agoposition < getGroupCount()) {
			listExpandableListView.expandGroup(agoposition);
		}
		notifyDataSetChanged();
	}

}
