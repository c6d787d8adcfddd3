/*
 * Shows a single-choice list of card devices, built from the comma-separated type codes in the
 * hassdk string resource, with a check mark on the chosen row. Confirming writes that device's
 * type code to Constants.sdk and opens screen 27, passing fromAct along. fromAct comes from the
 * intent extras and also decides what the Back key does.
 */
package com.brineren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.SdkselectAdapter;
import com.brineren.beans.KSdk;
import com.brineren.utils.Constants;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

public class DevChoiceActivity extends ExActivity implements View.OnClickListener{
	private ListView lv_sdk;
	private ImageView img_back;
	private TextView tv_title;
	private SdkselectAdapter adapter;
	ArrayList<KSdk> sdks=new ArrayList<KSdk>();
	/**
	 * Index into sdks of the checked row, or -1 while nothing is chosen. Confirm is refused at -1,
	 * and the item listener uses it to find the old row to uncheck.
	 */
	private int type=-1;
	/**
	 * Read from the "fromAct" extra and forwarded on confirm. A value of 0 makes Back open screen
	 * 6 before finishing.
	 */
	private int fromAct=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devchoice);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			if(bundle.containsKey("fromAct")){
				fromAct=bundle.getInt("fromAct");
			}
		}
		setupView();
		// sdks must be filled before init hands it to the adapter.
		getsdklist();
		init();
	}
	
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择设备");
		
		lv_sdk =(ListView)findViewById(R.id.lv_sdk);
		
		TextView btnConfirm =(TextView)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		
	}
	
	
	private void init() {
		adapter =new SdkselectAdapter(this);
		adapter.setList(sdks);
		lv_sdk.setAdapter(adapter);
		lv_sdk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				KSdk sdk=sdks.get(position);
				ListView lv=(ListView)parent;
				// clear the check mark on the previously selected row if it is visible
				int childId=type-lv.getFirstVisiblePosition();
				// The index is negative when the old row is scrolled above the visible ones, or
				// when nothing was chosen yet. getChildAt returns null when the row is below them.
				// For example, type 5 with first visible 3 gives child 2.
				if(childId>=0){
					View mLastView=lv.getChildAt(childId);
					if(mLastView!=null){
						((ImageView)mLastView.findViewById(R.id.ivcheck)).setBackgroundResource(R.drawable.btn_unchecked);
					}
				}
				
				ImageView ivcheck=(ImageView) view.findViewById(R.id.ivcheck);
				if(ivcheck!=null){
					ivcheck.setBackgroundResource(R.drawable.btn_selected);
					type=position;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnConfirm:
			if(type==-1){
				UiCommon.INSTANCE.showTip("请选择设备");
				return;
			}else{
				// The choice is passed on through the static field, not the bundle.
				Constants.sdk = sdks.get(type).getType();
				Bundle b = new Bundle();
				b.putInt("fromAct", fromAct);
				UiCommon.INSTANCE.showActivity(27, b);
				finish();
			}
			break;
		}
		
	}
	
	/**
	 * Adds devices in the order their codes appear in the resource; for example "5,3" adds the
	 * type-5 device, then type 3. Unknown codes are skipped, a repeated code adds the same object
	 * twice, and a non-numeric entry throws NumberFormatException.
	 */
	private void getsdklist(){
		//LePay的设备
		KSdk sdk3=new KSdk("LePay MPOS", R.drawable.bbnposkapay, 3);
		KSdk sdk2=new KSdk("LePay 蓝牙卡头", R.drawable.bbposblue, 6);
		KSdk sdk4=new KSdk("LePay 02", R.drawable.lizi2, 4);
		KSdk sdk5=new KSdk("LePay 01", R.drawable.lizi5, 5);
		String[] sdkss=getResources().getString(R.string.hassdk).split(",");
		for(int i=0;i<sdkss.length;i++){
			int s=Integer.parseInt(sdkss[i]);
			if(s==sdk3.getType()){
				sdk3.setName(sdk3.getName());
				sdks.add(sdk3);
			}else if(s==sdk2.getType()){
				sdk2.setName(sdk2.getName());
				sdks.add(sdk2);
			}else if(s==sdk5.getType()){
				sdk5.setName(sdk5.getName());
				sdks.add(sdk5);
			}else if(s==sdk4.getType()){
				sdk4.setName(sdk4.getName());
				sdks.add(sdk4);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; only fromAct 0 opens another screen first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromAct==0){
				UiCommon.INSTANCE.showActivity(6, null);
				finish();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
