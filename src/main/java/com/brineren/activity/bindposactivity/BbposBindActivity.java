/*
 * Drives a scan, connect, read-info, validate and hand-off sequence over the WisePad controller,
 * and the inner listener moves every controller callback onto the UI thread. foundDevices and
 * mDatas are parallel lists rebuilt together, so a tapped row's index in mDatas picks the same
 * BluetoothDevice. isScanning decides whether a stop must be sent. closeDev nulls the controller,
 * so work guarded by a null check is skipped after a close.
 */
package com.brineren.activity.bindposactivity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bbpos.wisepad.WisePadController;
import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.ExActivity;
import com.brineren.beans.DevBean;
import com.brineren.receiver.WisePadControllerListener;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.UiCommon;
import com.brineren.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * Binding screen for the BBPOS WisePad (LePay MPOS): it scans over Bluetooth, connects to the
 * tapped device, reads its KSN ("emvKsn", first 14 characters) and passes it to
 * ActivateDeviceActivity under the key "Posid".
 */
public class BbposBindActivity extends ExActivity {
    /**
     * This name list is handed to every startScan call, together with the timeout value 120.
     */
    protected static final String[] DEVICE_NAMES = new String[]{"WisePad", "WP", "MPOS", "M360", "M368", "M188", "M380", "M388"};
    /**
     * Obtained in initWidget and set to null by closeDev; after a device fails the prefix check, a
     * fresh instance is fetched with the same listener.
     */
    private WisePadController bbposController;
    private BbposListener bbposListener;
    /**
     * click = true routes taps on this button to this activity's onClick.
     */
    @BindView(id = R.id.simButton, click = true)
    private Button simButton;
    @BindView(id = R.id.discoveredDeviceList)
    private ListView discoveredDeviceList;
    @BindView(id = R.id.progressBar1)
    private ProgressBar mProgressBar;
    @BindView(id = R.id.tv_message)
    private TextView tv_message;

    /**
     * True from startScan until a timeout, stop or close; stopScan and closeDev send a stop to the
     * controller only while it is set.
     */
    private boolean isScanning = false;
    /**
     * Replaced rather than cleared on each scan start and each result, so it stays in step with
     * mDatas row for row.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    private List<DevBean> mDatas = new ArrayList<DevBean>();
    private CommonAdapter<DevBean> mAdapter;

    @Override
    public void setRootView() {
        super.setRootView();
        setWindows();
        setContentView(R.layout.activity_bbpos_bind);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("设备绑定");
        bbposListener = new BbposListener();
        bbposController = WisePadController.getInstance(aty.getApplicationContext(), bbposListener);
        // Each row's click finds its index with indexOf on mDatas, and connect uses that index to
        // pick the device from foundDevices.
        discoveredDeviceList.setAdapter(mAdapter = new CommonAdapter<DevBean>(aty, mDatas, R.layout.dev_item) {
            @Override
            public void convert(ViewHolder holder, final DevBean devBean) {
                holder.setText(R.id.mksn, aty.getString(R.string.xuliehao) + devBean.getKsn());
                holder.setText(R.id.devtype, getString(R.string.xinghao) + devBean.getType());
                holder.setOnClickListener(R.id.mitem, new View.OnClickListener() {
                    public void onClick(View v) {
                        connect(mDatas.indexOf(devBean));
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the device and finishes here, then still passes the key to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDev();
            aty.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.simButton:// 开启/停止扫描蓝牙设备
                if (isScanning) {
                    stopScan();
                } else {
                    startScan();
                }
                break;
            case R.id.btn_back:// 关闭设备并退出
                closeDev();
                break;
        }
    }

    private void startScan() {
        // Starting from an empty device list and cleared rows means stale devices from an earlier
        // scan cannot be tapped while this one runs.
        foundDevices = new ArrayList<BluetoothDevice>();
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        isScanning = true;
        mProgressBar.setVisibility(View.VISIBLE);
        simButton.setText("停止搜索蓝牙设备");
        tv_message.setText("正在搜索蓝牙设备...");
        bbposController.startScan(DEVICE_NAMES, 120);
    }

    private void stopScan() {
        // A stop is sent only for a running scan with a live controller, but scanEnded resets the
        // UI either way.
        if (isScanning && bbposController != null) {
            bbposController.stopScan();
        }
        scanEnded();
    }

    /**
     * Only the scanning flag and the widgets are reset; the controller is left untouched.
     */
    private void scanEnded() {
        isScanning = false;
        mProgressBar.setVisibility(View.GONE);
        simButton.setText("重新搜索蓝牙设备");
    }

    private void connect(int position) {
        // An index outside foundDevices is ignored, including -1 when the tapped bean is no longer
        // in mDatas.
        if (position < 0 || position >= foundDevices.size()) {
            return;
        }
        // The scan is stopped first, and the button stays disabled until onDisconnected, onError
        // or a failed KSN check enables it again.
        stopScan();
        simButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        tv_message.setText("正在连接蓝牙设备中...");
        final BluetoothDevice device = foundDevices.get(position);
        // The connect call runs on its own thread so it does not block the UI thread; a thrown
        // exception is only printed.
        new Thread() {
            public void run() {
                try {
                    bbposController.connect(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stops the scan and drops the connection; later calls do nothing.
     */
    private void closeDev() {
        if (bbposController != null) {
            if (isScanning) {
                bbposController.stopScan();
                isScanning = false;
            }
            // The controller disconnects only in a Bluetooth connection mode; other modes go
            // straight to dropping the reference.
            WisePadController.ConnectionMode connectionMode = bbposController.getConnectionMode();
            if (connectionMode == WisePadController.ConnectionMode.BLUETOOTH_2
                    || connectionMode == WisePadController.ConnectionMode.BLUETOOTH_4) {
                bbposController.disconnect();
            }
            // Back and onDestroy both call closeDev, so the second call finds null here.
            bbposController = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDev();
    }

    /**
     * Shows the scan results and the device's KSN on this screen instead of broadcasting them as
     * its base, receiver.WisePadControllerListener, does; the other callbacks stay empty as there.
     */
    class BbposListener extends WisePadControllerListener {

        BbposListener() {
            super(aty);
        }

        @Override
        public void onReturnScanResults(final List<BluetoothDevice> devices) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reported list is copied on the UI thread, and mDatas is rebuilt from the
                    // copy in the same order, so row i is device i.
                    foundDevices = new ArrayList<BluetoothDevice>(devices);
                    mDatas.clear();
                    for (BluetoothDevice d : foundDevices) {
                        LogUtils.e("搜索到的设备" + d.getName());
                        mDatas.add(new DevBean(d.getName(), "LePay MPOS", d.getAddress()));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onScanTimeout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On a timeout the scan UI is reset, and the no-device message appears only
                    // when the list is empty; otherwise tv_message keeps its current text.
                    scanEnded();
                    if (mDatas.isEmpty()) {
                        tv_message.setText("未搜索到设备，请确认设备已开机后重新搜索");
                    }
                }
            });
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_message.setText("设备连接成功，正在读取设备信息...");
                    // The reply arrives in onReturnDeviceInfo.
                    if (bbposController != null) {
                        // This is skipped when closeDev has already dropped the controller before
                        // this runnable ran.
                        bbposController.getDeviceInfo();
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the controls are re-enabled; the message keeps whatever text the last
                    // step set.
                    mProgressBar.setVisibility(View.GONE);
                    simButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onReturnDeviceInfo(final Hashtable<String, String> deviceInfoData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String emvKsn = deviceInfoData.get("emvKsn");
                    // A missing KSN, or one shorter than 14 characters, is rejected with the
                    // controls re-enabled so the user can tap a device again.
                    if (emvKsn == null || emvKsn.length() < 14) {
                        mProgressBar.setVisibility(View.GONE);
                        simButton.setEnabled(true);
                        tv_message.setText("读取设备序列号失败，请重试");
                        return;
                    }
                    // For example, a 20-character emvKsn keeps its first 14 characters, and the
                    // first 4 of those are checked by isCheckCsNo.
                    String ksn = emvKsn.substring(0, 14);
                    if (!UiCommon.INSTANCE.isCheckCsNo(aty, ksn.substring(0, 4))) {
                        // A device that fails the check is released, and a new controller is
                        // obtained with the same listener, so the user can scan again without
                        // leaving the screen.
                        closeDev();
                        bbposController = WisePadController.getInstance(aty.getApplicationContext(), bbposListener);
                        mProgressBar.setVisibility(View.GONE);
                        simButton.setEnabled(true);
                        tv_message.setText("不匹配的设备,不能绑定");
                        showToast("不匹配的设备,不能绑定");
                        return;
                    }
                    // The connection is released before moving on with the device's KSN.
                    closeDev();
                    // Posid carries the 14-character KSN, and devType marks a BBPOS device for
                    // ActivateDeviceActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("Posid", ksn);
                    bundle.putInt("devType", StaticPath.BBPOS_TYPE);
                    skipActivity(aty, ActivateDeviceActivity.class, bundle);
                }
            });
        }

        @Override
        public void onError(WisePadController.Error errorState, String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any controller error resets the controls to a retryable state; the error
                    // state and message are not shown.
                    mProgressBar.setVisibility(View.GONE);
                    simButton.setEnabled(true);
                    tv_message.setText("设备出错了，请重试");
                }
            });
        }
    }
}
