/*
 * Shows the train schedules between two cities for one day, loaded in the background into an
 * expandable list. The origin, destination and date come from the launching Intent.
 * GetTrainSchedule fetches the list, and getlowPrice fills in each schedule's lowest fare. The
 * result is kept in SchedulesList, the list on screen, and in SchedulesList_1, the full load.
 * Click handlers shift the date, sort the shown list by time, duration or fare, or open other
 * screens whose results arrive in onActivityResult to change the date, retry the load or filter by
 * train type.
 */
package com.brineren.activity.trainticketorder;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.TrainTicketExpendListAdapter;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.City;
import com.brineren.beans.Schedules;
import com.brineren.beans.SchedulesListResult;
import com.brineren.beans.TrianSeatInfo;
import com.brineren.utils.ComparatorTrainHaoshiTime;
import com.brineren.utils.ComparatorTrainHaoshiTime2;
import com.brineren.utils.ComparatorTrianFare;
import com.brineren.utils.ComparatorTrianFare2;
import com.brineren.utils.ComparatorTrianTime;
import com.brineren.utils.ComparatorTrianTime2;
import com.brineren.utils.CustomProgressDialog;
import com.brineren.utils.DateUtis;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 车票信息列表页面
 * @ClassName: TrainOrderListActivity 
 */
public class TrainOrderListActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;//返回按钮
	private TextView tv_title;//标题
	private ExpandableListView list_tickets;//显示车票列表
	private TrainTicketExpendListAdapter adapter;//车票列表适配器
	/**
	 * Created lazily on the background thread by the first GetTrainSchedule run and reused by
	 * every later run.
	 */
	private Get2Api server;
	private List<Schedules> SchedulesList;//车票信息
	private TextView tv_time;//出发时间显示
	private LinearLayout lin_timeorder;//按时间排序
	private LinearLayout haoshiorder;//按耗时排序
	private LinearLayout moneyorder;//按价格排序
	private LinearLayout lin_shaixuan;//筛选
	private ImageView img_time_left;//时间减少
	private ImageView img_time_right;//时间增加
	private LinearLayout lin_getfail;//请求数据失败
	private CustomProgressDialog mProgressDialog;
	private TextView tv_null;//空数据显示
	private Date go_date;//出发时间
	private City arrive_city;//到达目的地
	private City go_city;//出发目的地
	/**
	 * Each of these three flags is true when the next press of its sort button will use the
	 * comparator whose name ends in 2 and show the down arrow; pressing one sort button resets the
	 * other two flags to true.
	 */
	private boolean isShijianComp=true;//现在是迟还是早
	private boolean isJiageComp=true;//现在是低还是高
	private boolean isHaoshiComp=true;//现在是快还是慢
	private ImageView img_shijian_compar;//时间标记
	private ImageView img_jiage_compar;//价格标记
	private ImageView img_haoshi_compar;//耗时标记
	private RelativeLayout rel_shuaixuan;//类型同行显示区域
	/**
	 * Filter choice: 0 shows all trains, 1 only types G, D and C, 2 every other type; any other
	 * value is labelled 全部 in the filter bar.
	 */
	private int type;//列车类型
	private TextView tv_type_name;//类型名称
	/**
	 * Right after a load this holds the same list object as SchedulesList, so sorting while
	 * unfiltered also reorders it; every filter in onActivityResult rebuilds from it, so picking
	 * one filter after another does not narrow cumulatively.
	 */
	private List<Schedules> SchedulesList_1;//防止排序错乱所做记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainorderlist);
		// Views must be bound and the Intent read before initPageData, which uses both.
		setupView();
		getIntentDate();
		initPageData();
	}
	
	/**
	 * Binds the views and routes their clicks to onClick; the failure panel, empty-data text and
	 * filter bar start hidden until a load or the filter button shows them.
	 */
	public void setupView(){
		img_back=(ImageView) findViewById(R.id.img_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		img_back.setOnClickListener(this);
		list_tickets=(ExpandableListView) findViewById(R.id.list_tickets);
		tv_time=(TextView) findViewById(R.id.tv_time);
		lin_timeorder=(LinearLayout) findViewById(R.id.lin_timeorder);
		haoshiorder=(LinearLayout) findViewById(R.id.haoshiorder);
		lin_shaixuan=(LinearLayout) findViewById(R.id.lin_shaixuan);
		moneyorder=(LinearLayout) findViewById(R.id.moneyorder);
		img_time_left=(ImageView) findViewById(R.id.img_time_left);
		img_time_right=(ImageView) findViewById(R.id.img_time_right);
		lin_getfail=(LinearLayout) findViewById(R.id.lin_getfail);
		tv_null=(TextView) findViewById(R.id.tv_null);
		img_shijian_compar=(ImageView) findViewById(R.id.img_shijian_compar);
		img_jiage_compar=(ImageView) findViewById(R.id.img_jiage_compar);
		img_haoshi_compar=(ImageView) findViewById(R.id.img_haoshi_compar);
		rel_shuaixuan=(RelativeLayout) findViewById(R.id.rel_shuaixuan);
		tv_type_name=(TextView) findViewById(R.id.tv_type_name);
		
		tv_null.setVisibility(View.GONE);
		
		lin_timeorder.setOnClickListener(this);
		haoshiorder.setOnClickListener(this);
		lin_shaixuan.setOnClickListener(this);
		moneyorder.setOnClickListener(this);
		img_time_left.setOnClickListener(this);
		img_time_right.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		lin_getfail.setOnClickListener(this);
		lin_getfail.setVisibility(View.GONE);
		rel_shuaixuan.setOnClickListener(this);
		rel_shuaixuan.setVisibility(View.GONE);
		
	}
	
	/**
	 * None of the three extras is checked for null, and initPageData and every fetch dereference
	 * them, so the caller must supply go_city, arrive_city and go_date.
	 */
	private void getIntentDate(){
		Intent intent=getIntent();
		go_city=(City) intent.getSerializableExtra("go_city");
		arrive_city=(City) intent.getSerializableExtra("arrive_city");
		go_date=(Date) intent.getSerializableExtra("go_date");
	}
	
	private void initPageData(){
		tv_title.setText(go_city.getCity()+"-"+arrive_city.getCity());
		tv_time.setText(DateUtis.getDate(go_date));
		// Uses the same test as the back-a-day click: a result of 1 from comparTwoDate(now,
		// go_date) shows left_arrow2, any other result shows left_arrow1.
		if(DateUtis.comparTwoDate(new Date(), go_date)==1){
			img_time_left.setImageResource(R.drawable.left_arrow2);
		}else{
			img_time_left.setImageResource(R.drawable.left_arrow1);
		}
		
		
		
		// The adapter is attached before the first fetch so that onPostExecute can push data into
		// it.
		adapter=new TrainTicketExpendListAdapter(this);
		adapter.setListExpandableListView(list_tickets);
		list_tickets.setAdapter(adapter);
		new GetTrainSchedule().execute();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the failure panel retries the fetch with the current cities and date.
		case R.id.lin_getfail:
			new GetTrainSchedule().execute();
			break;
		case R.id.img_time_left:
			rel_shuaixuan.setVisibility(View.GONE);
			// The day moves back only when comparTwoDate(now, go_date) returns 1, otherwise the
			// tap does nothing; the test is repeated after the step to pick the arrow image for
			// the new date.
			if(DateUtis.comparTwoDate(new Date(), go_date)==1){
				go_date=DateUtis.downOneDay(go_date);
				if(DateUtis.comparTwoDate(new Date(), go_date)==1){
					img_time_left.setImageResource(R.drawable.left_arrow2);
				}else{
					img_time_left.setImageResource(R.drawable.left_arrow1);
				}
				tv_time.setText(DateUtis.getDate(go_date));
				new GetTrainSchedule().execute();
			}
			break;
		case R.id.img_time_right:
			rel_shuaixuan.setVisibility(View.GONE);
			// Moving forward has no limit here, and the left arrow is always set to left_arrow2
			// afterwards.
			img_time_left.setImageResource(R.drawable.left_arrow2);
			go_date=DateUtis.addOneDay(go_date);
			tv_time.setText(DateUtis.getDate(go_date));
			new GetTrainSchedule().execute();
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.moneyorder:
			rel_shuaixuan.setVisibility(View.GONE);
			// Sorting acts on whichever list is shown, filtered or not, and is skipped when no
			// data is loaded.
			if(SchedulesList!=null){
				img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isShijianComp=true;
				img_haoshi_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isHaoshiComp=true;
				ComparatorTrianFare comparator=new ComparatorTrianFare();
				ComparatorTrianFare2 comparator2=new ComparatorTrianFare2();
				// Example of the toggle: the first press sorts with ComparatorTrianFare2 and shows
				// the down arrow, the second uses ComparatorTrianFare and the plain arrow, and the
				// third returns to ComparatorTrianFare2.
				if(isJiageComp){
					img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow_down);
					Collections.sort(SchedulesList, comparator2);
					adapter.setSchedulesLists(SchedulesList);
					isJiageComp=false;
				}else{
					img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow);
					Collections.sort(SchedulesList, comparator);
					adapter.setSchedulesLists(SchedulesList);
					isJiageComp=true;
				}
			}
			break;
		case R.id.lin_shaixuan:
			// This button only toggles the filter bar and labels it with the current type; the
			// type itself is chosen in the screen opened by tapping rel_shuaixuan.
			if(rel_shuaixuan.getVisibility()==View.GONE){
				rel_shuaixuan.setVisibility(View.VISIBLE);
				if(type==0){
					tv_type_name.setText("全部");
				}else if(type==1){
					tv_type_name.setText("高铁/动车(G/D/C)");
				}else if(type==2){
					tv_type_name.setText("普通(Z/K/T/数字等开头)");
				}else{
					tv_type_name.setText("全部");
				}
			}else{
				rel_shuaixuan.setVisibility(View.GONE);
			}
			break;
		case R.id.haoshiorder:
			rel_shuaixuan.setVisibility(View.GONE);
			// Follows the same toggle as fare sorting, here with the duration comparators.
			if(SchedulesList!=null){
				img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isJiageComp=true;
				img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isShijianComp=true;
				ComparatorTrainHaoshiTime haoshiTime=new ComparatorTrainHaoshiTime();
				ComparatorTrainHaoshiTime2 haoshiTime2=new ComparatorTrainHaoshiTime2();
				if(isHaoshiComp){
					img_haoshi_compar.setImageResource(R.drawable.icon_sorting_arrow_down);
					Collections.sort(SchedulesList, haoshiTime2);
					adapter.setSchedulesLists(SchedulesList);
					isHaoshiComp=false;
				}else{
					img_haoshi_compar.setImageResource(R.drawable.icon_sorting_arrow);
					Collections.sort(SchedulesList, haoshiTime);
					adapter.setSchedulesLists(SchedulesList);
					isHaoshiComp=true;
				}
			}
			break;
		case R.id.lin_timeorder:
			rel_shuaixuan.setVisibility(View.GONE);
			if(SchedulesList!=null){
				img_jiage_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isJiageComp=true;
				img_haoshi_compar.setImageResource(R.drawable.icon_sorting_arrow);
				isHaoshiComp=true;
				ComparatorTrianTime comTime=new ComparatorTrianTime();
				ComparatorTrianTime2 comTime2=new ComparatorTrianTime2();
				if(isShijianComp){
					img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow_down);
					Collections.sort(SchedulesList, comTime2);
					adapter.setSchedulesLists(SchedulesList);
					isShijianComp=false;
				}else{
					img_shijian_compar.setImageResource(R.drawable.icon_sorting_arrow);
					Collections.sort(SchedulesList, comTime);
					adapter.setSchedulesLists(SchedulesList);
					isShijianComp=true;
				}
			}
			break;
		case R.id.tv_time:
			rel_shuaixuan.setVisibility(View.GONE);
			Bundle bundle=new Bundle();
			bundle.putInt("airticket", 0);
			// Opens screen 8 with request code 274; onActivityResult accepts only result code 368
			// and reads the new date from the "date" extra.
			UiCommon.INSTANCE.showActivityForResult(8, bundle, 274);
			break;
		case R.id.rel_shuaixuan:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", type);
			// Passes the current type to screen 57 under request code 819; the chosen type returns
			// with result code 273.
			UiCommon.INSTANCE.showActivityForResult(57, bundle2, 819);
			break;
		default:
			break;
		}
	}
	/**
	 * Each load creates a new instance because an AsyncTask can be executed only once.
	 */
	private class GetTrainSchedule extends AsyncTask<Void, Void, SchedulesListResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled, so it blocks further taps until
			// onPostExecute dismisses it.
			mProgressDialog = new CustomProgressDialog(TrainOrderListActivity.this, "请稍候...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected SchedulesListResult doInBackground(Void... params) {
			SchedulesListResult schedulesListResult=null;
			if(server==null){
				server=new Get2ApiImpl();
			}
			// JSON and service errors are only printed, so the task returns null and onPostExecute
			// treats that as a load failure.
			try {
				schedulesListResult=server.trainScheduleGet(go_city.getCity(), arrive_city.getCity(), DateUtis.getDate(go_date));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return schedulesListResult;
		}

		@Override
		protected void onPostExecute(SchedulesListResult result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// There are three outcomes. Null or code -1 shows the failure tip and panel. Success
			// shows the list or the empty text. Any other code either opens screen 5 when it is
			// 29, or shows the server message with the failure panel.
			if(result == null || result.getCode()==-1){
				UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
				tv_null.setVisibility(View.GONE);
				lin_getfail.setVisibility(View.VISIBLE);
				SchedulesList = null;
				adapter.setSchedulesLists(null);
			}else{
				if(result.isSuccess()){
					// A successful load always starts unfiltered, so type returns to 0 even if a
					// filter was picked for the previous date.
					type = 0;
					lin_getfail.setVisibility(View.GONE);
				 	if(result.getSchedulesList()!=null  &&  result.getSchedulesList().size()>0){
				 		// getlowPrice fills each schedule's lowest fare in place and returns the
				 		// same list.
				 		SchedulesList=getlowPrice(result.getSchedulesList());
			 			tv_null.setVisibility(View.GONE);
			 			adapter.setSchedulesLists(SchedulesList);
			 			SchedulesList_1 = SchedulesList;
				 	}else{
			 			tv_null.setVisibility(View.VISIBLE);
			 			SchedulesList = null;
			 			adapter.setSchedulesLists(null);
				 	}
				}else{
					if (result.code == 29){
						// For code 29 the shown list and panels stay as they were;
						// onActivityResult refetches when screen 5 returns result code 2320.
						UiCommon.INSTANCE.showActivityForResult(5, new Bundle(), 2336);
					}else{
						UiCommon.INSTANCE.showTip(result.msg);
						lin_getfail.setVisibility(View.VISIBLE);
						SchedulesList = null;
						adapter.setSchedulesLists(null);
					}
				}
			}
		}};
		
		

	/**
	 * Any request code or result code that does not match below is ignored, leaving the date, list
	 * and filter unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==274){
			if(resultCode==368){
				go_date=(Date) data.getSerializableExtra("date");
				tv_time.setText(DateUtis.getDate(go_date));
				new GetTrainSchedule().execute();
			}
		}else if(requestCode==2336){
			if(resultCode==2320){
				new GetTrainSchedule().execute();
			}
		}else if(requestCode==819){
			if(resultCode==273){
				type = data.getIntExtra("type", 0);
				rel_shuaixuan.setVisibility(View.GONE);
				// With no list loaded the chosen type is still stored, but nothing is filtered.
				if(SchedulesList != null){
					if(type == 0){
						// Type 0 restores the full loaded list, keeping any order that sorting
						// gave it while it was shown.
						SchedulesList = SchedulesList_1;
						adapter.setSchedulesLists(SchedulesList);
					}else if (type == 1){
						SchedulesList = new ArrayList<Schedules>();
						for(int i = 0; i < SchedulesList_1.size(); i++){
							// Example: for types G, K, D and Z, type 1 keeps G and D and type 2
							// keeps K and Z. Each schedule needs a non-null train type, because it
							// is the receiver of equals.
							if(SchedulesList_1.get(i).getTrain_type().equals("G") || 
									SchedulesList_1.get(i).getTrain_type().equals("D") || 
									SchedulesList_1.get(i).getTrain_type().equals("C")){
								SchedulesList.add(SchedulesList_1.get(i));
							}
						}
						adapter.setSchedulesLists(SchedulesList);
					}else if (type == 2){
						SchedulesList = new ArrayList<Schedules>();
						for(int i = 0; i < SchedulesList_1.size(); i++){
							if(!SchedulesList_1.get(i).getTrain_type().equals("G") && 
							   !SchedulesList_1.get(i).getTrain_type().equals("D") && 
							   !SchedulesList_1.get(i).getTrain_type().equals("C")	){
								
								SchedulesList.add(SchedulesList_1.get(i));
							}
						}
						adapter.setSchedulesLists(SchedulesList);
					}
				}
				
			}

		}
		
	}
	
	
	
	/**如何计算低价格**/
	private List<Schedules> getlowPrice(List<Schedules> list){
		// For each schedule this finds the seat with the smallest price, parsed as a double, and
		// copies that seat's price and name into lowPrice and lowType; a schedule with no seats is
		// left as it was.
		for(int i=0; i<list.size();i++){
			Schedules schedules=list.get(i);
			int temp=0;
			if(schedules.getInfos().size()>0 ){
				for(int j=1; j<schedules.getInfos().size();j++){
					// The strict greater-than keeps the first cheapest seat on ties: prices "300",
					// "150", "150" move temp to 1 at j=1 and leave it there at j=2. A price that
					// is not numeric makes Double.valueOf throw NumberFormatException.
					if(Double.valueOf(((TrianSeatInfo) schedules.getInfos().get(temp)).getPrice()) > Double.valueOf(((TrianSeatInfo) schedules.getInfos().get(j)).getPrice())){
						temp=j;
					}
				}
				schedules.setLowPrice(((TrianSeatInfo) schedules.getInfos().get(temp)).getPrice()); 
				schedules.setLowType(((TrianSeatInfo) schedules.getInfos().get(temp)).getName());
			}  
		}
		return list;
		
	}
	

}
