/*
 * Shows three selectable rows, highlights the one matching the incoming "type" extra, and returns
 * the tapped row's index to the caller. Tapping a row puts 0, 1 or 2 into "type" and finishes with
 * result code 0x111, while the back image finishes without setting a result.
 */
package com.brineren.activity.trainticketorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;

public class ShuaiXuanActivity extends ExActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private LinearLayout lin_quanbu, lin_gd, lin_putong;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuaixuan);
		setupView();
		getIntentDate();
	}

	public void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back.setOnClickListener(this);
		tv_title.setText("按车次类型筛选");
		lin_quanbu = (LinearLayout) findViewById(R.id.lin_quanbu);
		lin_gd = (LinearLayout) findViewById(R.id.lin_gd);
		lin_putong = (LinearLayout) findViewById(R.id.lin_putong);
		lin_quanbu.setOnClickListener(this);
		lin_gd.setOnClickListener(this);
		lin_putong.setOnClickListener(this);
	}

	/**
	 * Reads "type" with a default of 0, so a caller that passes nothing gets the lin_quanbu row
	 * highlighted; any value other than 0, 1 or 2 leaves every row unhighlighted.
	 */
	private void getIntentDate() {
		type = getIntent().getIntExtra("type", 0);
		if (type == 0)
			lin_quanbu.setBackgroundResource(R.color.c_s);
		else if(type==1)
			lin_gd.setBackgroundResource(R.color.c_s);
		else if(type==2)
			lin_putong.setBackgroundResource(R.color.c_s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_quanbu:
			Intent intent = new Intent();
			intent.putExtra("type", 0);
			// The result code is 0x111 for all three rows, so the caller tells them apart only by
			// the "type" extra.
			setResult(0x111, intent);
			finish();
			break;
		case R.id.lin_gd:
			Intent intent2 = new Intent();
			intent2.putExtra("type", 1);
			setResult(0x111, intent2);
			finish();
			break;
		case R.id.lin_putong:
			Intent intent3 = new Intent();
			intent3.putExtra("type", 2);
			setResult(0x111, intent3);
			finish();
			break;
		default:
			break;
		}

	}
}
