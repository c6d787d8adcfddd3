/*
 * Binds a list of train schedules to a two-level expandable list: each group row summarises one
 * schedule, and each child row shows up to two of that schedule's seat options side by side. The
 * list stays empty until setSchedulesLists supplies data, and the group count treats a null list
 * as zero groups. Tapping a seat half reads its "group:seatIndex" tag and passes both the schedule
 * and the chosen seat to UiCommon.INSTANCE.showActivity in a Bundle. Expanding one group collapses
 * the others through the ExpandableListView given to setListExpandableListView, so that view must
 * be set before any group expands.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.Schedules;
import com.brineren.beans.TrianSeatInfo;
import com.brineren.utils.UiCommon;

import java.util.List;

public class TrainTicketExpendListAdapter extends BaseExpandableListAdapter {
	
	protected Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Null until setSchedulesLists is called; each element's getInfos() list holds the seats that
	 * getChildView lays out in pairs.
	 */
	private List<Schedules> SchedulesLists;
	
	/**
	 * One listener is shared by every seat half; each half's tag identifies it instead.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is "group:seatIndex", where seatIndex points into the seat list, not into
			// the child row; for example "2:3" selects seat 3 of schedule 2.
			String tag = (String) v.getTag();//groupPosition:seatIndex
			String[] tags = tag.split(":");
			int gpPos = Integer.valueOf(tags[0]).intValue();
			int chPos = Integer.valueOf(tags[1]).intValue();
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("schedules", SchedulesLists.get(gpPos));
			bundle.putSerializable("trianSeatInfo", SchedulesLists.get(gpPos).getInfos().get(chPos));
			
			UiCommon.INSTANCE.showActivity(53, bundle);
		}
	};
	
	public TrainTicketExpendListAdapter(Activity context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public List<Schedules> getSchedulesLists() {
		return SchedulesLists;
	}

	/**
	 * Replacing the list and notifying redraws every row; passing null empties the list.
	 */
	public void setSchedulesLists(List<Schedules> schedulesLists) {
		this.SchedulesLists = schedulesLists;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return SchedulesLists==null ? 0 : SchedulesLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each child row holds two seats, so the count is the seat count divided by two and
		// rounded up: 4 seats give 2 rows and 5 seats give 3. A null schedule or a null seat list
		// gives no rows.
		return SchedulesLists.get(groupPosition)==null 
			|| SchedulesLists.get(groupPosition).getInfos()==null 
			? 0 : (SchedulesLists.get(groupPosition).getInfos().size()%2 == 0 ? SchedulesLists.get(groupPosition).getInfos().size()/2 : SchedulesLists.get(groupPosition).getInfos().size()/2 + 1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return SchedulesLists==null ? null : SchedulesLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return SchedulesLists.get(groupPosition).getInfos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they change whenever the data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder viewGroupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trianorderlist_item, null);
			viewGroupHolder = new ViewGroupHolder();
			
			viewGroupHolder.tv_triantype = (TextView) convertView.findViewById(R.id.tv_triantype);
			viewGroupHolder.tv_godate = (TextView) convertView.findViewById(R.id.tv_godate);
			viewGroupHolder.tv_arrivedate = (TextView) convertView.findViewById(R.id.tv_arrivedate);
			viewGroupHolder.tv_alltime = (TextView) convertView.findViewById(R.id.tv_alltime);
			viewGroupHolder.tv_gocity = (TextView) convertView.findViewById(R.id.tv_gocity);
			viewGroupHolder.tv_arrivecity = (TextView) convertView.findViewById(R.id.tv_arrivecity);
			viewGroupHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewGroupHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			
			convertView.setTag(viewGroupHolder);
		} else {
			viewGroupHolder = (ViewGroupHolder) convertView.getTag();
		}
		// Even and odd groups alternate backgrounds; a recycled row is recoloured here for its new
		// position.
		if (groupPosition % 2 == 0) {
			convertView.setBackgroundResource(R.color.se_f4f4f4);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		Schedules schedules = SchedulesLists.get(groupPosition);
		viewGroupHolder.tv_triantype.setText(schedules.getTrain_code());//车次
		viewGroupHolder.tv_gocity.setText(schedules.getDeparture());//出发地
		viewGroupHolder.tv_arrivecity.setText(schedules.getArrival());//目的地
		// The duration text is hours followed by "小时" (hours) and minutes followed by "分"
		// (minutes), for example 5 and 30 give "5小时30分".
		viewGroupHolder.tv_alltime.setText(String.valueOf(schedules.getCost_hour())+"小时"+schedules.getCost_minute()+"分");
		// The departure and arrival values must contain a space; only the part after the first
		// space is shown, so "d t" shows "t". A value with no space makes index 1 throw.
		String[] times1 = schedules.getDeparture_time().split(" ");
		viewGroupHolder.tv_godate.setText(times1[1]);//出发时间
		String[] times2 = schedules.getArrival_time().split(" ");
		viewGroupHolder.tv_arrivedate.setText(times2[1]);//到达时间
		viewGroupHolder.tv_money.setText(String.valueOf(schedules.getLowPrice()));//票价
		viewGroupHolder.tv_type.setText(String.valueOf(schedules.getLowType()));//座位类型
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder viewChildHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.airticketorder_item_item_1, null);
			viewChildHolder = new ViewChildHolder();
			
			viewChildHolder.rel_1 = (RelativeLayout)convertView.findViewById(R.id.rel_1);
			viewChildHolder.tv_type_airticket_1 = (TextView)convertView.findViewById(R.id.tv_type_airticket_1);
			viewChildHolder.tv_ticketprice_1 = (TextView)convertView.findViewById(R.id.tv_ticketprice_1);
			viewChildHolder.tv_ticket_count_1 = (TextView)convertView.findViewById(R.id.tv_ticket_count_1);
			
			viewChildHolder.rel_2 = (RelativeLayout)convertView.findViewById(R.id.rel_2);
			viewChildHolder.tv_type_airticket_2 = (TextView)convertView.findViewById(R.id.tv_type_airticket_2);
			viewChildHolder.tv_ticket_count_2 = (TextView)convertView.findViewById(R.id.tv_ticket_count_2);
			viewChildHolder.tv_ticketprice_2 = (TextView)convertView.findViewById(R.id.tv_ticketprice_2);
			viewChildHolder.img_yy = (ImageView)convertView.findViewById(R.id.img_yy);
			convertView.setTag(viewChildHolder);
		} else {
			viewChildHolder = (ViewChildHolder) convertView.getTag();
		}
		// The image is shown only in a group's first child row. Both branches set it because
		// recycled rows keep their old visibility.
		if (childPosition == 0) {
			viewChildHolder.img_yy.setVisibility(View.VISIBLE);
		}else {
			viewChildHolder.img_yy.setVisibility(View.GONE);
		}
		// Child row n shows seat 2n on the left and seat 2n+1 on the right, so row 1 of a 4-seat
		// schedule shows seats 2 and 3.
		TrianSeatInfo trianSeatInfo = SchedulesLists.get(groupPosition).getInfos().get(childPosition*2);
		viewChildHolder.tv_type_airticket_1.setText(trianSeatInfo.getName());
		viewChildHolder.tv_ticketprice_1.setText("￥"+trianSeatInfo.getPrice());
		
		// The ticket count must parse as an integer or this throws. Counts above 9 show ">9张" and
		// all others show the number followed by "张".
		if (Integer.parseInt(trianSeatInfo.getTickets()) > 9) {
			viewChildHolder.tv_ticket_count_1.setText(">9张");
		}else {
			viewChildHolder.tv_ticket_count_1.setText(String.valueOf(trianSeatInfo.getTickets())+"张");
		}
		
		// Tagging the half with its seat index, not the row index, lets the shared click listener
		// find the seat.
		viewChildHolder.rel_1.setTag(String.valueOf(groupPosition)+":"+childPosition*2);
		viewChildHolder.rel_1.setOnClickListener(itemClickListener);
		
		// The right half is filled only when a seat exists for it; with 5 seats, row 2 holds only
		// seat 4.
		if ((childPosition*2 + 1) < SchedulesLists.get(groupPosition).getInfos().size()) {
			viewChildHolder.rel_2.setVisibility(View.VISIBLE);
			trianSeatInfo = SchedulesLists.get(groupPosition).getInfos().get(childPosition*2 + 1);
			viewChildHolder.tv_type_airticket_2.setText(trianSeatInfo.getName());
			viewChildHolder.tv_ticketprice_2.setText("￥"+trianSeatInfo.getPrice());
			
			if (Integer.parseInt(trianSeatInfo.getTickets()) > 9) {
				viewChildHolder.tv_ticket_count_2.setText(">9张");
			}else {
				viewChildHolder.tv_ticket_count_2.setText(String.valueOf(trianSeatInfo.getTickets())+"张");
			}
			viewChildHolder.rel_2.setTag(String.valueOf(groupPosition)+":"+(childPosition*2 + 1));
			viewChildHolder.rel_2.setOnClickListener(itemClickListener);
		}else {
			// INVISIBLE rather than GONE keeps the empty right half's space, so the left half
			// stays the same width as in full rows.
			viewChildHolder.rel_2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		for (int i = 0; i < getGroupCount(); i++) {
			if(groupPosition != i && listExpandableListView.isGroupExpanded(groupPosition)){
				listExpandableListView.collapseGroup(i);
			}
		}
	}
	
	/**
	 * Needed by onGroupExpanded; set it through setListExpandableListView before a group can
	 * expand.
	 */
	private ExpandableListView listExpandableListView;
	
	public void setListExpandableListView(ExpandableListView listExpandableListView) {
		this.listExpandableListView = listExpandableListView;
	}
	
	/**
	 * Caches the group row's views in the row's tag so recycled rows skip the findViewById calls.
	 */
	static class ViewGroupHolder {
		TextView tv_triantype;
		TextView tv_godate;
		TextView tv_arrivedate;
		TextView tv_alltime;
		TextView tv_gocity;
		TextView tv_arrivecity;
		TextView tv_money;
		TextView tv_type;
	}

	/**
	 * Child-row view cache; the "_1" fields belong to the left seat half and the "_2" fields to
	 * the right.
	 */
	static class ViewChildHolder {
		RelativeLayout rel_1;
		RelativeLayout rel_2;
		TextView tv_type_airticket_1;
		TextView tv_type_airticket_2;
		TextView tv_ticketprice_1;
		TextView tv_ticketprice_2;
		TextView tv_ticket_count_1;
		TextView tv_ticket_count_2;
		ImageView img_yy;
	}
}
