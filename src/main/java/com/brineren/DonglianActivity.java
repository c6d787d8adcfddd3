/*
 * Lets the user pick a P27 Bluetooth card reader to bind. The button toggles a scan on a
 * CDCSwiperController, and the P27Listener callbacks fill foundNames and the list adapter in step.
 * Tapping a row passes that device name to bind, which checks its first four characters with
 * UiCommon. On a match, bind releases the controller and opens ActivationPhoneActivity with the
 * name as posid and the incoming fromAct. The bind, timeout, back and destroy exits all go through
 * closeDev, which nulls the controller, so the next startScan builds a fresh one.
 */
package com.brineren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.activity.ActivationPhoneActivity;
import com.brineren.activity.ExActivity;
import com.brineren.receiver.P27ControllerListener;
import com.brineren.utils.UiCommon;
import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.lib.inter.CDCSwiperController;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备绑定（蓝牙卡头 P27）：搜索名字以 "L00" 开头的蓝牙卡头，用户点选后以设备名为 KSN，
 * 经 UiCommon.isCheckCsNo 检查后转到 ActivationPhoneActivity（posid, fromAct）。
 */
public class DonglianActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Null after closeDev; startScan rebuilds it through initController when it finds it null.
	 */
	private CDCSwiperController p27Controller;
	private P27Listener p27Listener;
	private Button simButton;
	private ProgressBar progressBar1;
	private TextView tv_title, tv_message;
	private ImageView img_back;
	private ListView discoveredDeviceList;
	private ArrayAdapter<String> arrayAdapter;
	/** 列表中各行对应的设备名 */
	private List<String> foundNames = new ArrayList<String>();
	private Activity act;
	/**
	 * Decides whether the button stops or starts a scan; closeDev and the scan-stopped callback
	 * also clear it.
	 */
	private boolean isScanning = false;

	/** 标识从哪里跳转过来绑定POS */
	private int fromAct = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donglian);
		Bundle bundle = getIntent().getExtras();
		// fromAct stays -1 when the launching intent carries no fromAct, and the value is
		// forwarded unchanged to whichever screen is opened next.
		if (bundle != null && bundle.containsKey("fromAct")) {
			fromAct = bundle.getInt("fromAct");
		}
		// act must be set before setupView and initController, because the adapter and
		// P27Listener's super(act, 0) both read it.
		act = this;
		setupView();
		initController();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设备绑定");
		tv_message = (TextView) findViewById(R.id.tv_message);
		simButton = (Button) findViewById(R.id.simButton);
		simButton.setOnClickListener(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		arrayAdapter = new ArrayAdapter<String>(act, R.layout.item);
		discoveredDeviceList = (ListView) findViewById(R.id.discoveredDeviceList);
		discoveredDeviceList.setAdapter(arrayAdapter);
		discoveredDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// foundNames and the adapter rows are filled in the same order, so the row
				// position indexes the name; the guard skips positions beyond the current name
				// list.
				if (position < foundNames.size()) {
					bind(foundNames.get(position));
				}
			}
		});
	}

	/**
	 * A controller that already reports a connection is closed and replaced, so scanning starts
	 * from a disconnected one.
	 */
	private void initController() {
		p27Listener = new P27Listener();
		p27Controller = new CDCSwiperController(getApplicationContext(), p27Listener);
		if (p27Controller.isConnected()) {
			closeDev();
			p27Controller = new CDCSwiperController(getApplicationContext(), p27Listener);
		}
	}

	private void closeDev() {
		if (p27Controller != null) {
			// The scan is stopped before the device is disconnected and the controller reset.
			// Afterwards the field is null, so nothing may use it until initController runs again.
			p27Controller.stopScan();
			p27Controller.disconnectDevice();
			p27Controller.resetSwiperController();
			p27Controller = null;
		}
		isScanning = false;
	}

	private void startScan() {
		if (p27Controller == null) {
			initController();
		}
		// Old results are dropped before the new scan, so row positions keep matching foundNames.
		foundNames.clear();
		arrayAdapter.clear();
		isScanning = true;
		progressBar1.setVisibility(View.VISIBLE);
		simButton.setText("停止搜索蓝牙设备");
		tv_message.setText("正在搜索蓝牙设备...");
		// No name filter is passed here; the L00 filtering happens in onDeviceListRefresh. 300L is
		// the timeout argument handed to the library.
		p27Controller.startScan(null, 300L);
	}

	private void stopScan() {
		// The library is told to stop only while a scan is running, but the button text and
		// progress bar are reset either way.
		if (p27Controller != null && isScanning) {
			p27Controller.stopScan();
		}
		isScanning = false;
		progressBar1.setVisibility(View.GONE);
		simButton.setText("重新搜索蓝牙设备");
	}

	/**
	 * 以设备名为 KSN 检查厂商编号，匹配则进入激活（idx 28）。
	 */
	private void bind(String ksn) {
		stopScan();
		// Example: a listed name "L00123" sends the prefix "L001" to isCheckCsNo. The length test
		// keeps substring(0, 4) from throwing on shorter names.
		if (ksn.length() >= 4 && UiCommon.INSTANCE.isCheckCsNo(act, ksn.substring(0, 4))) {
			// The controller is released before this activity finishes, so no connection is left
			// open behind it.
			closeDev();
			Bundle b = new Bundle();
			b.putString("posid", ksn);
			b.putInt("fromAct", fromAct);
			Intent myIntent = new Intent();
			myIntent.putExtras(b);
			myIntent.setClass(act, ActivationPhoneActivity.class);
			startActivity(myIntent);
			act.finish();
		} else {
			// On a mismatch the scan stays stopped and the list stays filled, so the user can tap
			// another row or search again.
			Toast toast = Toast.makeText(act, "\n不匹配的设备,不能绑定\n", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/** 搜索超时：提示后回到设备选择（idx 96） */
	private void timeout() {
		closeDev();
		Toast toast = Toast.makeText(act, "\n操作超时,请重试。\n", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Bundle b = new Bundle();
		b.putInt("fromAct", fromAct);
		UiCommon.INSTANCE.showActivity(96, b);
		act.finish();
	}

	private void goBack() {
		closeDev();
		finish();
		// Only when fromAct is 0 does leaving also check entry 6 of UiCommon.INSTANCE.iAllActi,
		// opening activity 6 if that entry is null.
		if (fromAct == 0) {
			Activity home = UiCommon.INSTANCE.iAllActi.get(6);
			if (home == null) {
				UiCommon.INSTANCE.showActivity(6, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			goBack();
			break;
		case R.id.simButton:
			if (isScanning) {
				stopScan();
			} else {
				startScan();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the back key, so goBack's handling replaces the default
			// finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeDev skips the controller calls when it is already null, so destroy after bind or
		// goBack only clears isScanning.
		closeDev();
	}

	/**
	 * P27 回调：只用到设备列表、搜索停止与超时，在本界面显示（不像基类 receiver.P27ControllerListener
	 * 那样广播设备列表）；其余回调同基类，为空。
	 */
	class P27Listener extends P27ControllerListener {

		P27Listener() {
			super(act, 0);
		}

		@Override
		public void onDeviceScanStopped() {
			// Library callbacks are moved onto the UI thread before they touch views and the
			// shared name list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isScanning = false;
					progressBar1.setVisibility(View.GONE);
					simButton.setText("重新搜索蓝牙设备");
					tv_message.setText(foundNames.isEmpty() ? "未搜索到蓝牙卡头，请确认设备已开机后重新搜索" : "请点选要绑定的设备");
				}
			});
		}

		@Override
		public void onDeviceListRefresh(final List<DcBleDevice> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each refresh rebuilds both lists from the full device list instead of
					// appending to them.
					foundNames.clear();
					arrayAdapter.clear();
					for (int i = 0; i < list.size(); i++) {
						// A name must be non-null, start with L00 and have at least four
						// characters. A bare "L00" is dropped while "L001" is kept, which also
						// guarantees bind its four-character prefix.
						String name = list.get(i).getDeviceName();
						// 只列出蓝牙卡头：名字以 "L00" 开头
						if (name != null && name.length() >= 4 && name.substring(0, 3).equals("L00")) {
							foundNames.add(name);
							arrayAdapter.add(name);
						}
					}
					arrayAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onTimeout() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With nothing found the screen is left through timeout(); otherwise the scan
					// is only stopped, so the user can still choose from the list.
					if (foundNames.isEmpty()) {
						timeout();
					} else {
						stopScan();
					}
				}
			});
		}
	}
}
