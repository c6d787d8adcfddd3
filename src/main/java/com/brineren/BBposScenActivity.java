/*
 * Lets the user find a card reader over Bluetooth, connect to it and hand its KSN to the phone
 * activation screen. A tap on the scan button starts a scan, and the inner listener puts the
 * results into a list by device name. Tapping a row stops the scan and connects on a worker
 * thread. Once connected, the listener asks for device info, cuts the KSN to 14 characters and
 * checks its first 4 with UiCommon. A match opens ActivationPhoneActivity with the KSN and
 * fromAct; a mismatch shows a toast and scans again. The list rows and FoundDevices must stay in
 * the same order, because a row position is used as an index into FoundDevices.
 */
package com.brineren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.brineren.activity.ActivationPhoneActivity;
import com.brineren.activity.ExActivity;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BBposScenActivity extends ExActivity implements View.OnClickListener {

	/** 蓝牙搜索 */
	private WisePadController bbposController;
	private WisePadControllerListener bbposListener;
	/**
	 * Name filters passed to startScan; the same array is used for every scan this screen starts.
	 */
	protected static final String[] DEVICE_NAMES = new String[] { "WisePad", "WP", "MPOS", "M360", "M368", "M188", "M380", "M388" };
	private Button simButton;
	private BluetoothDevice bluetoothDevice;
	/**
	 * Last list delivered by onReturnScanResults; the row click reads it by position, which works
	 * only because the adapter is refilled from this list in the same order.
	 */
	protected List<BluetoothDevice> FoundDevices;
	private Activity act;
	protected ArrayAdapter<String> arrayAdapter;
	/** 页面顶部 */
	private TextView tv_title;
	private ImageView img_back;

	/** 日志标签 */
	private static final String TAG = "康康说:";
	private ProgressBar progressBar1;
	
	/** 标识从哪里跳转过来绑定POS */
	private int fromAct=-1;		
	/**
	 * Created when a row is tapped and dismissed on connect or disconnect; it stays null until the
	 * first tap.
	 */
	public  ProgressDialog myDialog = null;
	/**
	 * Holds the first 14 characters of the device's emvKsn; onReturnDeviceInfo sets it before
	 * calling checkKSN, which reads it.
	 */
	private String ksn;
	private boolean is = false;
	private String darver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos_scen);
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 获取Bundle中的数据，注意类型和key
        if (bundle != null) {
            // Without this extra, fromAct stays -1, and that is the value checkKSN forwards to the
            // next screen.
            if (bundle.containsKey("fromAct")) {
                fromAct=bundle.getInt("fromAct"); 
                
            }
        } 
		// stupview sets act, which initcollor needs for the application context, so this order
		// must be kept.
		stupview();
		//设置监听
		initcollor();
	}
 
	/**
	 * 设置页面
	 */
	private void stupview() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设备绑定");
		act = this;
		simButton = (Button) findViewById(R.id.simButton);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		simButton.setOnClickListener(this);
	}

	
	public void closeDev() {
	}
	

	/**
	 * 初始化连接监听
	 */
	private void initcollor() {
	
		bbposListener = new MyWisePadControllerListener();
		// The controller is obtained with this screen's listener, so scan, connect and device-info
		// callbacks arrive in MyWisePadControllerListener.
		bbposController = WisePadController.getInstance(act.getApplicationContext(), bbposListener);

		if (bbposController.isDevicePresent()) {
			closeDev();
		}

		// After the presence check, a new listener is created and passed to getInstance again.
		bbposListener = new MyWisePadControllerListener();
		bbposController = WisePadController.getInstance(act.getApplicationContext(), bbposListener);

	}

	/**
	 * 获取扫描的蓝牙设置
	 */
	private void startscen() {
		Log.e("已运行到", "startscen");
		// The button is greyed here and disabled by onClick; only setbutton, run on a connection,
		// restores both.
		simButton.setBackgroundColor(getResources().getColor(R.color.c_a8));
		bbposController.startScan(DEVICE_NAMES, 120);
		progressBar1.setVisibility(android.view.View.VISIBLE);

		// 设备列表
		arrayAdapter = new ArrayAdapter<String>(act, R.layout.item);
		ListView listView2 = (ListView) findViewById(R.id.discoveredDeviceList);
		listView2.setAdapter(arrayAdapter);
		listView2.setDivider(null);
		//点击连接设备
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The scan is stopped before connecting; the progress bar stays visible until
				// onConnected hides it.
				bbposController.stopScan();

				CharSequence strDialogTitle = "请稍候片刻...";
				CharSequence strDialogBody = "正在连接蓝牙设备中...";
				bluetoothDevice = FoundDevices.get(position);
				// 把进度转圈...
				myDialog = ProgressDialog.show(act, strDialogTitle, strDialogBody, true);
				// connect runs off the UI thread so the progress dialog can show; an exception is
				// only printed, and the dialog stays open until a connect or disconnect callback
				// arrives.
				new Thread() {
					public void run() {
						try {
							bbposController.connect(FoundDevices.get(position));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.simButton:
			// 开始搜索
			startscen();
			simButton.setEnabled(false);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 监听搜索刷卡器sdk
	 */
	class MyWisePadControllerListener implements WisePadControllerListener {

		/**
		 * The callbacks that this screen doesn't use are empty.
		 */
		@Override
		public void onWaitingForCard(CheckCardMode checkCardMode) {

		}

		@Override
		public void onAudioDeviceNotFound() {

		}

		/**
		 * 搜索到设备
		 * @param foundDevices
		 */
		@Override
		public void onReturnScanResults(List<BluetoothDevice> foundDevices) {

			// Results that arrive before startscen has created the adapter are dropped, and
			// FoundDevices is not updated then.
			if (arrayAdapter != null) {
				arrayAdapter.clear();

				FoundDevices = foundDevices;

				// Names are added in list order, so row i names FoundDevices.get(i); for example,
				// a list [WP-1, M368-2] gives row 0 for WP-1 and row 1 for M368-2.
				for (int i = 0; i < FoundDevices.size(); i++) {
					Log.e("搜索到的设备", FoundDevices.get(i).getName() + "");
					arrayAdapter.add(FoundDevices.get(i).getName());
					arrayAdapter.notifyDataSetChanged();
				}

				arrayAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onDisconnected() {
			// Only the dialog is closed; the button stays disabled and the progress bar stays
			// visible.
			if (myDialog != null) {
				myDialog.dismiss();
			}
		}

		/**
		 * 连接到设备
		 */
		@Override
		public void onConnected(BluetoothDevice device) {
			// The row click sets myDialog before it starts connect, so on this path the dialog
			// exists.
			myDialog.dismiss();
			setbutton();
			progressBar1.setVisibility(android.view.View.GONE);
			// This request leads to onReturnDeviceInfo, which continues the binding.
			bbposController.getDeviceInfo();
		}
		/**
		 * 设置按钮
		 */
		private void setbutton() {
			simButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			simButton.setEnabled(true);
		}
		/**
		 * 获取ksn
		 */
		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
			
			// emvKsn must be present and at least 14 characters long, or get returns null or
			// substring throws. Example: emvKsn "12345678901234567890" gives ksn "12345678901234",
			// and checkKSN then tests "1234".
			ksn = deviceInfoData.get("emvKsn").substring(0, 14);
			checkKSN();
		}
		/**
		 * 检查ksn码
		 */
		private void checkKSN() {
			//匹配的ksn码
			if (UiCommon.INSTANCE.isCheckCsNo(act, ksn.substring(0, 4))) {
				Log.e("darverdarver", "darver="+darver);
				Bundle b = new Bundle(); // 创建Bundle对象
				// The 14-character KSN goes to the next screen as posid, and fromAct is passed
				// through unchanged.
				b.putString("posid", ksn);
				b.putInt("fromAct",fromAct);
				Intent myIntent = new Intent(); // 通过Intent呼叫其他页面
				myIntent.putExtras(b);
				myIntent.setClass(act, ActivationPhoneActivity.class);
				startActivity(myIntent);
				// Finishing here removes this screen, so going back from the activation screen
				// does not return to scanning.
				act.finish();
				
			} else {
				// A mismatch starts a fresh scan, which greys the button again and clears the list
				// by installing a new adapter.
				Toast toast = Toast.makeText(act, "\n不匹配的设备,无法绑定\n", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// 继续搜索
				startscen();
			}
		}

		@Override
		public void onDevicePlugged() {

		}

		@Override
		public void onDeviceUnplugged() {

		}

		@Override
		public void onError(WisePadController.Error errorState, String errorMessage) {

		}

		@Override
		public void onReturnReversalData(String reversalData) {

		}

		@Override
		public void onReturnBatchData(String tlv) {

		}

		@Override
		public void onReturnTransactionLog(String tlv) {

		}

		@Override
		public void onReturnPowerOnIccResult(boolean success, String ksn, String ATR, int atrLength) {

		}

		@Override
		public void onReturnPowerOffIccResult(boolean success) {

		}

		@Override
		public void onReturnApduResult(boolean success, String apduResponse, int apduResponseLength) {

		}

		@Override
		public void onReturnApduResultWithPkcs7Padding(boolean success, String apduResponse) {

		}

		@Override
		public void onReturnAmountConfirmResult(boolean isSuccess) {

		}

		@Override
		public void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNo) {

		}

		@Override
		public void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber) {

		}

		@Override
		public void onBatteryLow(BatteryStatus batteryStatus) {

		}

		@Override
		public void onReturnPrintResult(PrintResult printResult) {

		}

		@Override
		public void onReturnTransactionResult(TransactionResult transactionResult) {

		}

		@Override
		public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {

		}

		@Override
		public void onRequestSetAmount() {

		}

		@Override
		public void onRequestSelectApplication(ArrayList<String> applicationLabelList) {

		}

		@Override
		public void onRequestCheckServerConnectivity() {

		}

		/**
		 * Timeout and stop are ignored, so if a scan ends without a connection the button stays
		 * disabled and the progress bar stays visible.
		 */
		@Override
		public void onScanTimeout() {

		}

		@Override
		public void onScanStopped() {

		}

		@Override
		public void onRequestInsertCard() {

		}

		@Override
		public void onReturnAmount(Hashtable<String, String> arg0) {

		}

		@Override
		public void onReturnCancelCheckCardResult(boolean arg0) {

		}

		@Override
		public void onReturnCheckCardResult(CheckCardResult arg0, Hashtable<String, String> arg1) {

		}

		@Override
		public void onReturnEmvCardBalance(boolean arg0, String arg1) {

		}

		@Override
		public void onReturnEmvCardDataResult(boolean arg0, String arg1) {

		}

		@Override
		public void onReturnEmvCardNumber(String arg0) {

		}

		@Override
		public void onReturnEmvLoadLog(String[] arg0) {

		}

		@Override
		public void onReturnEncryptDataResult(boolean arg0, Hashtable<String, String> arg1) {

		}

		@Override
		public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {

		}

		@Override
		public void onReturnInjectSessionKeyResult(boolean arg0, Hashtable<String, String> arg1) {

		}

		@Override
		public void onReturnPinEntryResult(PinEntryResult arg0, Hashtable<String, String> arg1) {

		}

		@Override
		public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0, String arg1) {

		}

		@Override
		public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {

		}

		@Override
		public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {

		}

		@Override
		public void onRequestVerifyID(String arg0) {

		}

		@Override
		public void onRequestClearDisplay() {

		}

		@Override
		public void onRequestDisplayText(DisplayText arg0) {

		}

		@Override
		public void onRequestFinalConfirm() {

		}

		@Override
		public void onRequestAdviceProcess(String arg0) {

		}

		@Override
		public void onRequestOnlineProcess(String arg0) {

		}

		@Override
		public void onRequestPinEntry(PinEntrySource arg0) {

		}

		@Override
		public void onRequestReferProcess(String arg0) {

		}

		@Override
		public void onRequestPrintData(int arg0, boolean arg1) {

		}

		@Override
		public void onReturnEmvTransactionLog(String[] arg0) {

		}

		@Override
		public void onRequestTerminalTime() {

		}

		@Override
		public void onReturnDisableInputAmountResult(boolean arg0) {

		}

		@Override
		public void onReturnEnableInputAmountResult(boolean arg0) {

		}

		@Override
		public void onPrintDataCancelled() {

		}

		@Override
		public void onPrintDataEnd() {

		}

		@Override
		public void onReturnViposBatchExchangeApduResult(
				Hashtable<Integer, String> arg0) {
			
		}

		@Override
		public void onReturnViposExchangeApduResult(String arg0) {
			
		}

		@Override
		public void onWaitingReprintOrPrintNext() {
			
		}
	}

}
