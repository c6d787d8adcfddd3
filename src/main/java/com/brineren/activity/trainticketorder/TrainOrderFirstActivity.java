/*
 * Collects a departure city, an arrival city and a departure date for a train search and passes
 * them to another screen. onCreate builds the views, installs the handler and then starts a
 * background parse of "triancity.xml" with that handler. When message 547 arrives, initPageData
 * fills the cities and date from shared preferences or fallbacks, and only then is submit enabled.
 * Tapping a city or the date opens a picker for a result, and onActivityResult stores each pick in
 * both the fields and shared preferences, so choices and swaps carry over to the next visit.
 */
package com.brineren.activity.trainticketorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TrainOrderFirstActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back, img_city_swap;
	private TextView tv_title;
	private LinearLayout lin_in_go;
	private RelativeLayout rel_in_itme1_go,rel_in_item1_arrive,rel_go,rel_arriv;
	private TextView tv_go_city,tv_arrive_city,tv_godate,tv_goweek,tv_chufachengshi_go,tv_chufachengshi_arrive;
	private TextView btnSubmit;
	private Context mContext;
	private City go_city, arrive_city;
	private SharedPreferencesUtils shUtils;
	private Date  go_date;
	/**
	 * df formats dates as yyyy-MM-dd for both the date label and the stored preference string;
	 * weekdf's "E" pattern gives the short day-of-week name in the default locale.
	 */
	private SimpleDateFormat df, weekdf;
		
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainorderfirst);
		shUtils = new SharedPreferencesUtils(TrainOrderFirstActivity.this);
		df = new SimpleDateFormat("yyyy-MM-dd");
		weekdf = new SimpleDateFormat("E");
		mContext = TrainOrderFirstActivity.this;
		setupView();
		// The handler must exist before the task starts, because doInBackground hands iHandler to
		// the parser.
		addMessageHandler();
		new CityXMLAsynck().execute();
	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.trian_order));
		img_back.setOnClickListener(this);

		img_city_swap = (ImageView) findViewById(R.id.img_city_swap);
		lin_in_go = (LinearLayout) findViewById(R.id.lin_in_go);
		
		rel_in_itme1_go =(RelativeLayout) findViewById(R.id.rel_in_itme1_go);
		tv_chufachengshi_go = (TextView) rel_in_itme1_go.findViewById(R.id.tv_chufachengshi);
		tv_chufachengshi_go.setText(getResources().getString(R.string.gocity));
		tv_go_city = (TextView) rel_in_itme1_go.findViewById(R.id.tv_go);
		/// arrive city
		rel_in_item1_arrive = (RelativeLayout) findViewById(R.id.rel_in_item1_arrive);
		tv_chufachengshi_arrive = (TextView) rel_in_item1_arrive.findViewById(R.id.tv_chufachengshi);
		tv_chufachengshi_arrive.setText(getResources().getString(R.string.arrivecity));
		tv_arrive_city = (TextView) rel_in_item1_arrive.findViewById(R.id.tv_go);
		//go date
		tv_godate = (TextView) lin_in_go.findViewById(R.id.tv_godate);
		tv_goweek = (TextView) lin_in_go.findViewById(R.id.tv_goweek);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		rel_go = (RelativeLayout) findViewById(R.id.rel_go);
		rel_arriv = (RelativeLayout) findViewById(R.id.rel_arriv);
		lin_in_go.setOnClickListener(this);
		rel_go.setOnClickListener(this);
		rel_arriv.setOnClickListener(this);
		img_city_swap.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// This comes after setOnClickListener because that call makes the view clickable;
		// isClickable then acts as the "data loaded" flag checked in onClick.
		btnSubmit.setClickable(false);
	}
	
	/**
	 * The departure city comes from preferences when both name and code are stored. Otherwise a
	 * fixed default is used if there is no located city name or city list. If both exist, the
	 * first list entry whose name appears inside UiCommon.cityName is used, e.g. a located "杭州市"
	 * matches the entry "杭州". With no match, go_city stays the empty City created here. None of
	 * these fallbacks is written back to preferences.
	 */
	private void initPageData() {
		go_city = new City();
		arrive_city = new City();
		if(!shUtils.getShareP_triango_city().equals("")&&!shUtils.getShareP_triango_city_code().equals("")){
			go_city.setCity(shUtils.getShareP_triango_city());
			go_city.set_code(shUtils.getShareP_triango_city_code());
		}else{
			if(UiCommon.cityName.equals("")||UiCommon.INSTANCE.getAllCitys()==null){
				go_city.setCity("杭州");
				go_city.set_code("HGH");
			}else{
				for(int i=0;i<UiCommon.INSTANCE.getAllCitys().size();i++){
					if(UiCommon.cityName.indexOf(UiCommon.INSTANCE.getAllCitys().get(i).getCity())>-1){
						go_city=UiCommon.INSTANCE.getAllCitys().get(i);
						break;
					}
				}
			}
			
		}
		tv_go_city.setText(go_city.getCity());
		if(!shUtils.getShareP_trianarrive_city().equals("")&&!shUtils.getShareP_trianarrive_city_code().equals("")){
			arrive_city.setCity(shUtils.getShareP_trianarrive_city());
			arrive_city.set_code(shUtils.getShareP_trianarrive_city_code());
		}else{
			arrive_city.setCity("北京");
			arrive_city.set_code("PEK");
		}
		tv_arrive_city.setText(arrive_city.getCity());
		date_to_date();
	}
	
	/**
	 * With nothing stored, today is shown and saved. When comparTwoDate returns -1 or 0 for the
	 * stored string, today replaces it and is saved. Otherwise the stored string is parsed, shown
	 * as is and left in preferences. On ParseException, go_date and the labels keep whatever they
	 * held before.
	 */
	private void date_to_date() {
		String go_Strdate = shUtils.getShareP_triangoDate();
		if (go_Strdate.equals("")) {
			go_date = new Date();
			tv_godate.setText(df.format(go_date));
			tv_goweek.setText(weekdf.format(go_date));
			shUtils.setShareP_triangoDate(df.format(go_date));
		} else {
			try {
				if (DateUtis.comparTwoDate(go_Strdate) == -1 || DateUtis.comparTwoDate(go_Strdate) == 0) {
					go_date = new Date();
					tv_godate.setText(df.format(go_date));
					tv_goweek.setText(weekdf.format(go_date));
					shUtils.setShareP_triangoDate(df.format(go_date));
				} else {
					go_date = DateUtis.getDate(go_Strdate);
					tv_godate.setText(go_Strdate);
					tv_goweek.setText(weekdf.format(go_date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			Bundle aBundle = new Bundle();
			// Ignores taps until the city data has loaded and initPageData has set go_city,
			// arrive_city and go_date.
			if (btnSubmit.isClickable()) {
				aBundle.putSerializable("go_city", go_city);
				aBundle.putSerializable("arrive_city", arrive_city);
				aBundle.putSerializable("go_date", go_date);
				UiCommon.INSTANCE.showActivity(51, aBundle);
			}
			break;
		case R.id.rel_go:
			// Both city rows open screen 7; the request code, 0x130 here or 0x140 below, is what
			// onActivityResult uses to decide which city the result replaces.
			Bundle cityBundle = new Bundle();
			cityBundle.putInt("citychange", 2);
			UiCommon.INSTANCE.showActivityForResult(7, cityBundle, 0x130);
			break;
		case R.id.rel_arriv:
			Bundle cityBundle2 = new Bundle();
			cityBundle2.putInt("citychange", 3);
			UiCommon.INSTANCE.showActivityForResult(7, cityBundle2, 0x140);
			break;
		case R.id.img_city_swap:
			swap_city();
			break;
			case R.id.lin_in_go:
				// The date picker uses request code 0x1230, and its result is accepted only with
				// result code 0x170.
				Bundle aBundle2 = new Bundle();
				aBundle2.putInt("airticket", 0);
				UiCommon.INSTANCE.showActivityForResult(8, aBundle2, 0x1230);
				break;
		default:
			break;
		}
	}
	/**
	 * Returns early while the cities are unset, since initPageData has not yet run before the city
	 * data loads. After a swap, both cities are written to preferences so that initPageData
	 * restores the swapped order next time.
	 */
	private void swap_city(){
		if (go_city == null || arrive_city == null) {
			return;
		}
		City swap_city = go_city;
		go_city = arrive_city;
		arrive_city = swap_city;
		tv_go_city.setText(go_city.getCity());
		shUtils.setShareP_triango_city(go_city.getCity());
		shUtils.setShareP_triango_city_code(go_city.get_code());
		tv_arrive_city.setText(arrive_city.getCity());
		shUtils.setShareP_trianarrive_city(arrive_city.getCity());
		shUtils.setShareP_trianarrive_city_code(arrive_city.get_code());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data leaves everything unchanged. City results are taken for any
		// result code, while the date needs 0x170. Because each pick is also saved to preferences,
		// a pick made before initPageData runs is kept when initPageData later reads preferences.
		if (data != null) {
			if (requestCode == 0x1230) {
				if (resultCode == 0x170) {
					go_date = (Date) data.getSerializableExtra("date");
					tv_godate.setText(df.format(go_date));
					tv_goweek.setText(weekdf.format(go_date));
					shUtils.setShareP_triangoDate(df.format(go_date));

				}
			}else if (requestCode == 0x130) {
				go_city = (City) data.getSerializableExtra("city");
				shUtils.setShareP_triango_city(go_city.getCity());
				shUtils.setShareP_triango_city_code(go_city.get_code());
				tv_go_city.setText(go_city.getCity());
			} else if (requestCode == 0x140) {
				arrive_city = (City) data.getSerializableExtra("city");
				shUtils.setShareP_trianarrive_city(arrive_city.getCity());
				shUtils.setShareP_trianarrive_city_code(arrive_city.get_code());
				tv_arrive_city.setText(arrive_city.getCity());
			}
			
		}
	}

	// 加载城市
	private void addMessageHandler() {
		// This handler is created in onCreate, so handleMessage runs on the main thread where
		// views can be touched. If initPageData throws, the exception is logged and submit stays
		// unclickable.
		iHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// 547 is the only message acted on; any other what value just passes to
					// super.handleMessage.
					case 547:
						initPageData();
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

	/**
	 * Runs the XML parse off the main thread. Parse exceptions are only printed, and nothing here
	 * enables submit when one occurs.
	 */
	private class CityXMLAsynck extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			CityXMLParser parser = new CityXMLParser(mContext, iHandler);
			try {
				parser.parse("triancity.xml");
			} catch (ParserConfigurationException e2) {
				e2.printStackTrace();
			} catch (SAXException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}
	}

}
