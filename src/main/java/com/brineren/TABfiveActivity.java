/*
 * Lets the user pick a date range for a transaction query and then opens the query screen with it.
 * Both dates are filled in by default, and tapping either one opens date-picker screen 8 with
 * request code 4656 or 4657. The picked date comes back through a broadcast that carries
 * requestCode, resultCode and the date, and is handled by a receiver registered in onCreate and
 * unregistered in onDestroy. Submit checks the range with Time2Beyang and opens screen goAct with
 * full-day timestamps.
 */
package com.brineren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.api.Get2Api;
import com.brineren.utils.UiCommon;
import com.brinerenH.broadcast.BroadcastConst;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TABfiveActivity extends Fragment{

	private SimpleDateFormat df;
	private Activity act;
	private View view;
	private Get2Api server;
	private TextView tvBegin;
	private TextView tvEnd;
	private ImageView btnLeft;

	private MyBroadcastReceiver mBroadcast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBroadcast = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinerenH.transactionRecord");
		// The receiver is registered on the activity, so it outlives view recreation and must be
		// paired with the unregister in onDestroy.
		act.registerReceiver(mBroadcast, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		act.unregisterReceiver(mBroadcast);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.account_find, container, false);
		// goAct and title must be set before setupView reads them; otherwise their initial values
		// 0 and "" would apply.
		goAct = 11;
		title = "交易查询";
		// df formats both the default end date and the dates received by the broadcast receiver.
		df = new SimpleDateFormat("yyyy-MM-dd");
		setupView();
		return view;
	}
	private int goAct =0;
	private String title ="";
	private void setupView() {
		SimpleDateFormat dfOne = new SimpleDateFormat("yyyy-MM");
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		btnLeft = (ImageView) view.findViewById(R.id.img_back);
		tvBegin = (TextView) view.findViewById(R.id.tvBegin);
		// The month format plus "-01" gives the first day of the current month; the end date
		// defaults to today.
		tvBegin.setText(dfOne.format(new Date())+"-01");
		tvEnd = (TextView) view.findViewById(R.id.tvEnd);
		tvEnd.setText(df.format(new Date()));
		tvBegin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				aBundle.putInt("fromAct", 1);
				aBundle.putString("title", "开始日期");
				UiCommon.INSTANCE.showActivityForResult(8, aBundle, 4656);

			}

		});

		tvEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				aBundle.putInt("fromAct", 1);
				aBundle.putString("title", "结束日期");
				UiCommon.INSTANCE.showActivityForResult(8, aBundle, 4657);

			}

		});

		TextView btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The branches treat 0 as valid, 1 as a range that crosses months and 2 as an end
				// before the start, each error shown as a tip; other values do nothing.
				int type = UiCommon.INSTANCE.Time2Beyang(tvBegin.getText().toString(),tvEnd.getText().toString());
				if(type==0){
					Bundle b = new Bundle();
					// The time suffixes make both end days inclusive, covering the whole day.
					b.putString("gmt_start",tvBegin.getText().toString()+" 00:00:00");
					b.putString("gmt_end",tvEnd.getText().toString()+" 23:59:59");

					UiCommon.INSTANCE.showActivity(goAct, b);
				}else if(type==1){
					UiCommon.INSTANCE.showTip("日期不能跨月，请重新选择");
				}else if(type==2){
					UiCommon.INSTANCE.showTip("结束日期不能小于开始日期");
				}
			}
		});
		btnLeft.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}
	class MyBroadcastReceiver extends BroadcastReceiver implements BroadcastConst{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.brinerenH.transactionRecord".equals(action)){
				int requestCode = intent.getIntExtra("requestCode", 0);
				int resultCode = intent.getIntExtra("resultCode", 0);
				// A missing or non-Date extra becomes null, and the event is then ignored.
				Object dateExtra = intent.getSerializableExtra("date");
				Date selectDate = dateExtra instanceof Date ? (Date) dateExtra : null;
				if (selectDate != null) {
					if (requestCode == 4656) {

						// Only result code 368 with the matching request code updates a field;
						// 4656 sets the start date and 4657 the end date.
						if (resultCode == 368) {
							tvBegin.setText(df.format(selectDate));
						}
					} else if (requestCode == 4657) {

						if (resultCode == 368) {
							tvEnd.setText(df.format(selectDate));
						}
					}

				}
			}
		}

	}
}
