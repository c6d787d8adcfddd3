/*
 * Runs the flight search form: the user picks a departure and arrival city, a departure date and,
 * in round-trip mode, a return date, then submits them in a Bundle through
 * UiCommon.INSTANCE.showActivity(16, ...). onCreate builds the views and date formatters, installs
 * iHandler, then starts CityXMLAsynck to parse city.xml off the main thread. Only when iHandler
 * receives message 547 does initPageData fill in the cities and dates and enable submit. Picker
 * screens return cities and dates through onActivityResult, matched by request code. The cities
 * and the departure date are saved in SharedPreferencesUtils, so the next visit starts from them.
 */
package com.brineren.activity.airtickorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.City;
import com.brineren.utils.CityXMLParser;
import com.brineren.utils.DateUtis;
import com.brineren.utils.SharedPreferencesUtils;
import com.brineren.utils.UiCommon;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AirticketOrderActivity extends ExActivity implements OnClickListener {

	/**
	 * Request codes for the two date pickers; onActivityResult uses them to tell which date row a
	 * returned date belongs to.
	 */
	public static final int REQUEST_CODE_GO_DATE = 0x1230;
	public static final int REQUEST_CODE_ARRIVE_DATE = 0x1231;

	/**
	 * SINGLE hides the return-date row and submits only go_date; DOUBLE shows it and also submits
	 * back_date.
	 */
	public enum SelectionMode {
		SINGLE, DOUBLE
	}

	private TextView tv_title;

	private Context mContext;

	// 本页控件
	private TextView tv_godate, tv_goweek, tv_arriveweek, tv_arrivedate,
			btnSubmit;
	private ImageView img_back, img_city_swap;
	private SharedPreferencesUtils shUtils;
	/**
	 * Both dates are null until date_to_date runs from the parse-complete message; back_date is
	 * always derived from go_date there and may then be replaced by the picker.
	 */
	private Date go_date, back_date;

	/**
	 * Null until initPageData runs, which is why swap_city checks for null.
	 */
	private City go_city, arrive_city;

	private SimpleDateFormat df, weekdf;
	SelectionMode selectionMode;

	// 单程、往返
	private LinearLayout lin_single, lin_double, lin_in_go, lin_in_back;
	private TextView tv_single, tv_double;
	private TextView tv_date_tag_go, tv_date_tag_arrive;
	private RelativeLayout rel_go, rel_arriv;
	private RelativeLayout rel_click_date_go, rel_click_date_arrive;
	private RelativeLayout rel_in_itme1_go,rel_in_item1_arrive;
	private TextView tv_chufachengshi_go,tv_chufachengshi_arrive;
	private TextView tv_go_city,tv_arrive_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airticketorder);

		mContext = this;

		// 设置View
		setupView();

		// 默认为单选
		selectionMode = SelectionMode.SINGLE;

		shUtils = new SharedPreferencesUtils(mContext);
		// The "yyyy-MM-dd" form is used both for display and for the stored departure date, so
		// both must keep the same pattern for DateUtis to read it back; "E" gives the short
		// weekday name in the default locale.
		df = new SimpleDateFormat("yyyy-MM-dd");
		weekdf = new SimpleDateFormat("E");

		// 根据往返选择去变换界面
		this.swap_go_View();

		// 监听
		this.addMessageHandler();
		// 解析城市XMl文件
		new CityXMLAsynck().execute();
	}

	private void initPageData() {
		go_city = new City();
		arrive_city = new City();
		// Saved values are used only when both the name and the code are non-empty; otherwise the
		// default is set and may be overridden by a located city.
		if (!shUtils.getShareP_go_city().equals("") && !shUtils.getShareP_go_city_code().equals("")) {
			go_city.setCity(shUtils.getShareP_go_city());
			go_city.set_code(shUtils.getShareP_go_city_code());
		}else{
			go_city.setCity("杭州");
			go_city.set_code("HGH");
			// Picks the first city in the parsed list whose name occurs inside UiCommon.cityName;
			// for example, a cityName of "杭州市" matches an entry named "杭州". The list element
			// itself becomes go_city, and this choice is not written to preferences.
			if (!UiCommon.cityName.equals("")&&UiCommon.INSTANCE.getAllCitys() != null) {
				for(int i=0;i<UiCommon.INSTANCE.getAllCitys().size();i++){
					int index = UiCommon.cityName.indexOf(UiCommon.INSTANCE.getAllCitys().get(i).getCity());
					if (index > -1) {
						go_city = UiCommon.INSTANCE.getAllCitys().get(i);
						break;
					}
				}
			}else{
				go_city.setCity("杭州");
				go_city.set_code("HGH");
			}
		}
		tv_go_city.setText(go_city.getCity());
		
		if (!shUtils.getShareP_arrive_city().equals("") && !shUtils.getShareP_arrive_city_code().equals("")) {
			arrive_city.setCity(shUtils.getShareP_arrive_city());
			arrive_city.set_code(shUtils.getShareP_arrive_city_code());
		}else {
			arrive_city.setCity("北京(首都)");
			arrive_city.set_code("PEK");
		}
		tv_arrive_city.setText(arrive_city.getCity());
		
		// 判断存储日期
		this.date_to_date();
	}

	/**
	 * Every listener is wired here, before any city or date data exists, so handlers that read
	 * go_city or the dates rely on the guards elsewhere.
	 */
	public void setupView() { 
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);

		tv_title.setText(getResources().getString(R.string.airticket_order));

		// 单选双选按钮的背景
		lin_single = (LinearLayout) findViewById(R.id.lin_single);
		lin_double = (LinearLayout) findViewById(R.id.lin_double);
		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_double = (TextView) findViewById(R.id.tv_double);

		// 单程
		lin_in_go = (LinearLayout) findViewById(R.id.lin_in_go);
		// The go and return rows reuse one layout with the same ids, so each lookup is scoped to
		// its container (lin_in_go or lin_in_back) to get the right instance.
		tv_godate = (TextView) lin_in_go.findViewById(R.id.tv_godate);
		tv_goweek = (TextView) lin_in_go.findViewById(R.id.tv_goweek);
		rel_go = (RelativeLayout) findViewById(R.id.rel_go);
		rel_arriv = (RelativeLayout) findViewById(R.id.rel_arriv);

		tv_date_tag_go = (TextView) lin_in_go.findViewById(R.id.tv_date_tag);
		tv_date_tag_go.setText(getResources().getString(R.string.go_date));
		rel_click_date_go = (RelativeLayout) lin_in_go
				.findViewById(R.id.rel_click_date);
		rel_click_date_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				// The "airticket" extra (0 for departure, 1 for return) goes to the picker, and
				// the request code routes the reply back to the matching row.
				aBundle.putInt("airticket", 0);
				UiCommon.INSTANCE.showActivityForResult(8, aBundle,
						REQUEST_CODE_GO_DATE);
			}
		});

		// 往返
		lin_in_back = (LinearLayout) findViewById(R.id.lin_in_back);
		tv_arrivedate = (TextView) lin_in_back.findViewById(R.id.tv_godate);
		tv_arriveweek = (TextView) lin_in_back.findViewById(R.id.tv_goweek);

		tv_date_tag_arrive = (TextView) lin_in_back
				.findViewById(R.id.tv_date_tag);
		tv_date_tag_arrive.setText(getResources()
				.getString(R.string.arrive_date));
		rel_click_date_arrive = (RelativeLayout) lin_in_back
				.findViewById(R.id.rel_click_date);
		rel_click_date_arrive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 1);
				UiCommon.INSTANCE.showActivityForResult(8, aBundle,
						REQUEST_CODE_ARRIVE_DATE);
			}
		});

		// 中间切换按钮
		img_city_swap = (ImageView) findViewById(R.id.img_city_swap);

		rel_in_itme1_go = (RelativeLayout) findViewById(R.id.rel_in_itme1_go);
		tv_chufachengshi_go = (TextView) rel_in_itme1_go.findViewById(R.id.tv_chufachengshi);
		tv_chufachengshi_go.setText(getResources().getString(R.string.gocity));
		
		rel_in_item1_arrive = (RelativeLayout) findViewById(R.id.rel_in_item1_arrive);
		tv_chufachengshi_arrive = (TextView) rel_in_item1_arrive.findViewById(R.id.tv_chufachengshi);
		tv_chufachengshi_arrive.setText(getResources().getString(R.string.arrivecity));
		
		//出发地、目的地
		tv_go_city = (TextView) rel_in_itme1_go.findViewById(R.id.tv_go);
		tv_arrive_city = (TextView) rel_in_item1_arrive.findViewById(R.id.tv_go);
		
		lin_single.setOnClickListener(this);
		lin_double.setOnClickListener(this);
		img_city_swap.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		rel_go.setOnClickListener(this);
		rel_arriv.setOnClickListener(this);
		
		// setOnClickListener makes a view clickable, so this call must come after the listener is
		// set to leave submit disabled until the city data has loaded.
		btnSubmit.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btnSubmit:
			// Submit counts only once the handler has re-enabled clickability after initPageData.
			if (btnSubmit.isClickable()) {
				if (selectionMode == SelectionMode.SINGLE) {
					Bundle aBundle = new Bundle();
					aBundle.putInt("airticketlist", 0);
					aBundle.putSerializable("go_city", go_city);
					aBundle.putSerializable("arrive_city", arrive_city);
					aBundle.putSerializable("go_date", go_date);
					UiCommon.INSTANCE.showActivity(16, aBundle);
				}else{
					// A round trip proceeds only when DateUtis.comparTwoDate returns exactly 1;
					// any other result shows the toast and opens nothing.
					if(DateUtis.comparTwoDate(go_date, back_date) == 1){
						Bundle aBundle = new Bundle();
						aBundle.putInt("airticketlist", 1);
						aBundle.putSerializable("go_city", go_city);
						aBundle.putSerializable("arrive_city", arrive_city);
						aBundle.putSerializable("go_date", go_date);
						aBundle.putSerializable("back_date", back_date);
						UiCommon.INSTANCE.showActivity(16, aBundle);
					}else{
						Toast.makeText(mContext, "返程时间大于出发时间", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		case R.id.rel_go: {
			Bundle aBundle = new Bundle();
			aBundle.putInt("citychange", 0);
			// City picker request codes 0x130 and 0x140 are literals that must match the branches
			// in onActivityResult; the "citychange" extra tells the picker which end is being
			// chosen.
			UiCommon.INSTANCE.showActivityForResult(7, aBundle, 0x130);
			break;
		}
		case R.id.rel_arriv: {
			Bundle aBundle = new Bundle();
			aBundle.putInt("citychange", 1);
			UiCommon.INSTANCE.showActivityForResult(7, aBundle, 0x140);
			break;
		}
		case R.id.img_city_swap: {
			this.swap_city();
			break;
		}
		case R.id.lin_single: {
			// Redraws only on a real mode change, so tapping the active segment does nothing.
			if (selectionMode != SelectionMode.SINGLE) {
				selectionMode = SelectionMode.SINGLE;
				this.swap_go_View();
			}
			break;
		}
		case R.id.lin_double: {
			if (selectionMode != SelectionMode.DOUBLE) {
				selectionMode = SelectionMode.DOUBLE;
				this.swap_go_View();
			}
			break;
		}
		}
	}

	/**
	 * The selected segment gets not_pitch_on_1 with the 555555 text style, and the other gets
	 * not_pitch_on_2 with white text.
	 */
	private void swap_go_View() {
		if (selectionMode == SelectionMode.SINGLE) {
			lin_single.setBackgroundResource(R.drawable.not_pitch_on_1);
			tv_single.setTextAppearance(mContext, R.style.TextAppear_Theme_Size15_se_555555);
			lin_double.setBackgroundResource(R.drawable.not_pitch_on_2);
			tv_double.setTextAppearance(mContext, R.style.TextAppear_Theme_Size15_white);
			lin_in_back.setVisibility(View.GONE);
		} else {
			lin_single.setBackgroundResource(R.drawable.not_pitch_on_2);
			tv_single.setTextAppearance(mContext, R.style.TextAppear_Theme_Size15_white);
			lin_double.setBackgroundResource(R.drawable.not_pitch_on_1);
			tv_double.setTextAppearance(mContext, R.style.TextAppear_Theme_Size15_se_555555);
			lin_in_back.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Replies without an Intent are ignored. Date replies also need result code 0x170, while
		// city replies are taken whatever their result code.
		if (data != null) {
			if (requestCode == REQUEST_CODE_GO_DATE) {
				if (resultCode == 0x170) {
					go_date = (Date) data.getSerializableExtra("date");
					tv_godate.setText(df.format(go_date));
					tv_goweek.setText(weekdf.format(go_date));
					// Only the departure date is saved; the return date is recomputed from it on
					// the next load.
					shUtils.setShareP_goDate(df.format(go_date));
				}

			} else if (requestCode == REQUEST_CODE_ARRIVE_DATE) {
				if (resultCode == 0x170) {
					back_date = (Date) data.getSerializableExtra("date");
					tv_arrivedate.setText(df.format(back_date));
					tv_arriveweek.setText(weekdf.format(back_date));
				}

			} else if (requestCode == 0x130) {
				go_city = (City) data.getSerializableExtra("city");
				shUtils.setShareP_go_city(go_city.getCity());
				shUtils.setShareP_go_city_code(go_city.get_code());
				tv_go_city.setText(go_city.getCity());

			} else if (requestCode == 0x140) {
				arrive_city = (City) data.getSerializableExtra("city");
				shUtils.setShareP_arrive_city(arrive_city.getCity());
				tv_arrive_city.setText(arrive_city.getCity());
				shUtils.setShareP_arrive_city_code(arrive_city.get_code());
			}
		}
	}

	/**
	 * A stored departure date is kept only if it is later than today; otherwise today is used and
	 * saved. The return date is then reset from go_date, discarding any earlier pick.
	 */
	public void date_to_date() {

		// 出发日期
		String go_Strdate = shUtils.getShareP_goDate();
		if (go_Strdate.equals("")) {
			go_date = new Date();
			tv_godate.setText(df.format(go_date));
			tv_goweek.setText(weekdf.format(go_date));
			shUtils.setShareP_goDate(df.format(go_date));
		} else {
			try {
				// 存储的日期不晚于今天时改用今天
				if (DateUtis.comparTwoDate(go_Strdate) == -1
						|| DateUtis.comparTwoDate(go_Strdate) == 0) {
					go_date = new Date();
					tv_godate.setText(df.format(go_date));
					tv_goweek.setText(weekdf.format(go_date));
					shUtils.setShareP_goDate(df.format(go_date));
				} else {
					go_date = DateUtis.getDate(go_Strdate);
					tv_godate.setText(go_Strdate);
					tv_goweek.setText(weekdf.format(go_date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// 到达日期
		back_date = DateUtis.addTWODay(go_date);
		tv_arrivedate.setText(df.format(back_date));
		tv_arriveweek.setText(weekdf.format(back_date));
	}

	/**
	 * Swaps the City references and writes both ends back to preferences so the swap survives the
	 * next visit.
	 */
	private void swap_city(){
		if (go_city == null || arrive_city == null) {
			return;
		}
		City swap_city = go_city;
		go_city = arrive_city;
		arrive_city = swap_city;
		
		tv_go_city.setText(go_city.getCity());
		shUtils.setShareP_go_city(go_city.getCity());
		shUtils.setShareP_go_city_code(go_city.get_code());
		
		tv_arrive_city.setText(arrive_city.getCity());
		shUtils.setShareP_arrive_city(arrive_city.getCity());
		shUtils.setShareP_arrive_city_code(arrive_city.get_code());
	}

	private void addMessageHandler() {
		// iHandler is an inherited field. It must be created before CityXMLAsynck starts, because
		// doInBackground hands it to the parser. Created in onCreate, it handles messages on the
		// main thread, so touching views here is allowed.
		this.iHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 547:
						// 城市XML解析完成
						initPageData();
						// If initPageData throws, this line is skipped and submit stays inert.
						btnSubmit.setClickable(true);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			}
		};
	}
	//解析城市XML文件
	private class CityXMLAsynck extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Parse exceptions are only printed, and the task returns null without an
			// onPostExecute, so the page reacts only to messages sent on iHandler.
			CityXMLParser parser = new CityXMLParser(mContext, iHandler);
			try {
				parser.parse("city.xml");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
