/*
 * Lets the user pick a start and end date and then opens the screen given by the goAct extra,
 * passing the range as whole-day gmt_start and gmt_end strings. The fields default to the first of
 * the current month and today. Tapping either one opens a date picker through UiCommon, and
 * onActivityResult writes the picked date back as yyyy-MM-dd. Submit checks the pair with
 * Time2Beyang before opening the next screen.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.Get2Api;
import com.brineren.utils.UiCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountFindActivity extends ExActivity {
	private ImageView btnLeft;
	private Get2Api server;
	private TextView tvBegin,tvEnd;
	/**
	 * The yyyy-MM-dd pattern is shared by the end default and the picked dates, the form the
	 * submit handler appends times to.
	 */
	private SimpleDateFormat df;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.account_find);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				goAct =bundle.getInt("goAct");
				title = bundle.getString("title");
			}
			df = new SimpleDateFormat("yyyy-MM-dd");
			setupView();
			
	}
	/**
	 * These defaults apply when no extras are given; field initializers run at construction,
	 * before onCreate overwrites them.
	 */
	private int goAct = 0;
	private String title = "";
	
	
	private void setupView() {
		final SimpleDateFormat dfOne = new SimpleDateFormat("yyyy-MM");
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		btnLeft= (ImageView)findViewById(R.id.img_back);
		tvBegin=(TextView)findViewById(R.id.tvBegin);
		// Formatting as yyyy-MM and appending -01 gives the first day of the current month in the
		// same yyyy-MM-dd form.
		tvBegin.setText(dfOne.format(new Date())+"-01");
		tvEnd=(TextView)findViewById(R.id.tvEnd);
		tvEnd.setText(df.format(new Date()));
		tvBegin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				aBundle.putInt("fromAct", 1);
				aBundle.putString("title", "开始日期");
				// Request code 4656 marks a start-date pick in onActivityResult; the end field
				// uses 4657.
				UiCommon.INSTANCE.showActivityForResult(
						8, aBundle,
						4656);
			}
		});
		tvEnd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				aBundle.putInt("fromAct", 1);
				aBundle.putString("title", "结束日期");
				UiCommon.INSTANCE.showActivityForResult(
						8, aBundle,
						4657);
			}
		});
		TextView btnSubmit= (TextView)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only type 0 opens the next screen; 1 and 2 show tips for a range spanning months
				// and an end before the start, and other values do nothing.
				int type = UiCommon.INSTANCE.Time2Beyang(tvBegin
						.getText().toString(), tvEnd.getText().toString());
				if (type == 0) {
					Bundle b = new Bundle();
					// Times are appended to cover whole days, from 00:00:00 on the start day to
					// 23:59:59 on the end day.
					b.putString("gmt_start",tvBegin.getText().toString()+" 00:00:00");
					b.putString("gmt_end",tvEnd.getText().toString()+" 23:59:59");
					UiCommon.INSTANCE.showActivity(goAct, b);
				}else if(type == 1){
					UiCommon.INSTANCE.showTip("日期不能跨月，请重新选择");
				}else if(type == 2){
					UiCommon.INSTANCE.showTip("结束日期不能小于开始日期");
				}
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data leaves both fields unchanged.
		if (data != null) {
			if (requestCode == 4656) {// 开始时间
				// Only result 368 is read, taking the Date from the date extra.
				if (resultCode == 368) {
					java.util.Date date1 = (java.util.Date) data
							.getSerializableExtra("date");
					Log.e("date1", ""+date1);
					tvBegin.setText(df.format(date1));
				}
			}
			if (requestCode == 4657) {// 结束时间
				if (resultCode == 368) {
					java.util.Date date2 = (java.util.Date) data
							.getSerializableExtra("date");
					Log.e("date2", ""+date2);
					tvEnd.setText(df.format(date2));
				}
			}
		}
	}
}
