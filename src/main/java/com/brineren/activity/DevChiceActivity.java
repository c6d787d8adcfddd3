/*
 * Lets the user pick one card-reader device from a list filtered by a resource string, then opens
 * a bind screen for it. setRootView fills the sdks list through getsdklist before initWidget hands
 * that list to the adapter in init. Row taps record the chosen list position in type and move the
 * check icon. The confirm button reads type, stores the chosen entry's type code in the inherited
 * static sdk field, and passes it with fromAct (initialised to -1) in the bundle.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.Myadapter.SdkselectAdapter;
import com.brineren.R;
import com.brineren.activity.bindposactivity.BbposBindActivity;
import com.brineren.activity.bindposactivity.BindAicPosActivity;
import com.brineren.activity.bindposactivity.BindBlueDevActivity;
import com.brineren.activity.bindposactivity.BindNewLandPosActivity;
import com.brineren.beans.KSdk;
import com.brineren.utils.LogUtils;

import java.util.ArrayList;

public class DevChiceActivity extends ExActivity {
	/**
	 * Holds only the entries named in R.string.hassdk, in that resource's order, so the positions
	 * here are what type refers to.
	 */
	ArrayList<KSdk> sdks = new ArrayList<KSdk>();
	private SdkselectAdapter adapter;
	/**
	 * Position in sdks of the selected row, or -1 while nothing is picked; confirm refuses to go
	 * on at -1.
	 */
	private int type = -1;
	private int fromAct=-1;
	private ListView lv_sdk;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_dev_chice);
		setWindows();
		setTitle("设备选择");
		getsdklist();
	}


	@Override
	public void initWidget() {
		super.initWidget();
		lv_sdk = (ListView) findViewById(R.id.lv_sdk);
		TextView btnConfirm=(TextView)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnConfirm:
			if(type==-1){
				showTip("请选择设备","好的",null);
			}else{
				// The bind screen is chosen by row position, not by the entry's type code:
				// position 1 opens BbposBindActivity, 0 BindBlueDevActivity, 2 BindAicPosActivity
				// and 3 BindNewLandPosActivity, while any other position does nothing.
				if(type==1) {
					sdk = sdks.get(type).getType();
					Bundle b=new Bundle();
					b.putInt("fromAct",fromAct);
					b.putInt("sdk",sdk);
					skipActivity(aty, BbposBindActivity.class,b);
				}else if(type==0) {
					sdk = sdks.get(type).getType();
					Bundle b=new Bundle();
					b.putInt("fromAct",fromAct);
					b.putInt("sdk",sdk);
					skipActivity(aty, BindBlueDevActivity.class,b);
				}else if(type==2) {
					sdk = sdks.get(type).getType();
					Bundle b=new Bundle();
					b.putInt("fromAct",fromAct);
					b.putInt("sdk",sdk);
					skipActivity(aty, BindAicPosActivity.class,b);
				}else if(type==3) {
					sdk = sdks.get(type).getType();
					Bundle b=new Bundle();
					b.putInt("fromAct",fromAct);
					b.putInt("sdk",sdk);
					skipActivity(aty, BindNewLandPosActivity.class,b);
				}
			}
			break;

		default:
			break;
		}

	}

	private void init() {
		adapter = new SdkselectAdapter(this);
		adapter.setList(sdks);
		lv_sdk.setAdapter(adapter);

		lv_sdk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				KSdk sdk = sdks.get(position);
				ListView lv = (ListView) arg0;
				// Turns the previous selection's list position into an index among the rows on
				// screen, e.g. type 3 with first visible row 2 gives child 1. A negative result
				// means nothing was picked yet or the old row scrolled above view, and getChildAt
				// gives null when it is below view; both cases skip clearing the old icon.
				int childId = type - lv.getFirstVisiblePosition();
				if (childId >= 0) {
					View item = lv.getChildAt(childId);
					if (null != item) {
						ImageView ivcheck = (ImageView)item.findViewById(R.id.ivcheck);
						ivcheck.setBackgroundResource(R.mipmap.add_icon_no);
					}
				}

				ImageView ivcheck = (ImageView) view.findViewById(R.id.ivcheck);
				// type only changes when the tapped row actually has a check icon.
				if (!(ivcheck == null)) {
					ivcheck.setBackgroundResource(R.mipmap.add_icon_ok);
					type = position;
				}

				LogUtils.e(""+type);

			}
		});

	}


	private void getsdklist() {
		KSdk sdk3=new KSdk("LePay MPOS",R.mipmap.bbnposkapay,BBPOSMPOS);
		KSdk sdk0=new KSdk("LePay 蓝牙卡头",R.mipmap.bbposblue,DONGLIAN);
		KSdk sdk4=new KSdk("LePay 02",R.mipmap.lizi2,AICSDK);
		KSdk sdk5=new KSdk("LePay 01",R.mipmap.lizi5,NEWLAND);

		// Each comma-separated entry must parse as an int or parseInt throws; codes matching none
		// of the four devices are skipped, and a repeated code adds the same object again.
		String[] sdkss=getResources().getString(R.string.hassdk).split(",");
		for (int i = 0; i < sdkss.length; i++) {
			int s=Integer.parseInt(sdkss[i]);
			if(s== sdk0.getType()){
				sdk0.setName(sdk0.getName());
				sdks.add(sdk0);
			}else if(s==sdk3.getType()){
				sdk3.setName(sdk3.getName());
				sdks.add(sdk3);
			}else if(s==sdk5.getType()){
				sdk5.setName(sdk5.getName());
				sdks.add(sdk5);
			}else if(s==sdk4.getType()){
				sdk4.setName(sdk4.getName());
				sdks.add(sdk4);
			}
		}		
	}
}
