/*
 * Binds an audio-jack Newland reader by reading its CSN and passing a matching ID to the
 * activation screen. At start only the headset-plug receiver is registered. A plug event with a
 * microphone initialises the DeviceController for the audio port and starts a worker thread that
 * connects, reads the device info and takes the first 14 CSN characters as the ID. An ID starting
 * with "9040" is bundled with the Newland type and, after closeDev, sent to
 * ActivateDeviceActivity; any other ID destroys only the controller and shows a mismatch message.
 * While processing is set, a read request resets the device instead.
 */
package com.brineren.activity.bindposactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.Ipos.utils.DeviceController;
import com.brineren.Ipos.utils.DeviceControllerImpl;
import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.ExActivity;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import org.kymjs.kjframe.ui.BindView;

public class BindNewLandPosActivity extends ExActivity {

    @BindView(id = R.id.img_shuaka)
    private ImageView img_shuaka;
    @BindView(id = R.id.tv_message)
    private TextView tv_message;

    private String ksn;
    private ServiceReceiver serviceReceiver;
    /**
     * Obtained once from DeviceControllerImpl.getInstance() when the activity is created. It is
     * initialised again on every plug event that has a microphone.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();
    /**
     * processing marks an unfinished device operation and is cleared after a reset. isProcessing
     * is set once a matching device is found.
     */
    private boolean processing = false;

    private boolean isProcessing = false;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bind_new_land_pos);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("设备绑定");
        // Nothing touches the device here; the first init and read wait for a plug broadcast.
        openDev();

    }


    private void openDev() {
        registerServiceReceiver();
    }

    /**
     * The null guard means repeated calls register only one receiver.
     */
    public void registerServiceReceiver() {
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            aty.registerReceiver(serviceReceiver, intentFilter);
        }
    }

    /**
     * The guard avoids unregistering a receiver that is not registered, which Android rejects with
     * IllegalArgumentException.
     */
    public void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            aty.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * The codes mean 0 = read info, 1 = swipe and 3 = reset. For example, operation_stay(0) with
     * processing true only calls operation_stay(3), which resets on a thread and clears the flag.
     * The info read is not repeated afterwards, so another plug or close-failure event is needed
     * to read.
     */
    private void operation_stay(int i) {

        switch (i) {
            case 0://读取设备信息
                if (processing) {
                    operation_stay(3);//存在未完成的操作,先reset设备
                } else {
                    // getDeviceinfo runs off the calling thread, which is why it posts its message
                    // updates through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceinfo();
                        }
                    }).start();
                }
                break;
            case 1://刷卡
                if (processing) {
                    operation_stay(3);//存在未完成的操作,先reset设备
                }
                break;
            case 3:    //重置设备

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A reset is attempted only while the device is connected, and exceptions
                        // from it are ignored. Without a connection, the user is asked to insert
                        // the device.
                        if (DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState()) {
                            try {
                                controller.reset();
                            } catch (Exception e) {
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_message.setText("请插入设备");
                                }
                            });
                        }
                        // The flag is cleared whether or not a reset happened.
                        processing = false;
                    }
                }).start();
            // Case 3 has no break and falls into default, which only breaks, so the fall-through
            // has no effect.
            default:
                break;
        }
    }

    private void getDeviceinfo() {
        try {
            connectDevice();
            DeviceInfo deviceInfo = controller.getDeviceInfo();
            // The first 14 characters of the CSN form the ID. A CSN shorter than 14 characters
            // throws, and the catch below reports the failure.
            ksn = deviceInfo.getCSN().substring(0, 14);
            // For example, a CSN of "904012345678901234" gives the ID "90401234567890", whose
            // first four characters "9040" match and lead to binding.
            if (ksn.substring(0, 4).equals("9040")) {
                // Marks that a matching device was found and handed over.
                isProcessing = true;
                Bundle bundle = new Bundle();
                bundle.putString("Posid", ksn);
                bundle.putInt("devType", StaticPath.NEWLAND_TYPE);
                // This runs on the worker thread. It destroys the controller and unregisters the
                // receiver before switching screens, so later plug events are no longer handled.
                closeDev();
                skipActivity(aty, ActivateDeviceActivity.class, bundle);
            } else {
                // Only the controller is destroyed (before the message, which its close event
                // would overwrite): the receiver stays registered, so plugging a reader in again
                // repeats init and read.
                controller.destroy();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_message.setText("不匹配的设备，不能绑定");
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here is reported; plugging the reader in again starts a new read.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_message.setText("请插入设备");
                }
            });
        }
    }


    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An unplug shows the reader prompt, and a plug without a microphone is only logged.
            // Only a plug with a microphone starts init and a read.
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int audioplugstate;
                int HasMicrophone;
                audioplugstate = intent.getExtras().getInt("state");
                HasMicrophone = intent.getExtras().getInt("microphone");
                if (audioplugstate == 0) {
                    LogUtils.e("未检测到耳机插入");
                    tv_message.setText(aty.getString(R.string.shuakaqi));
                } else if (audioplugstate == 1) {
                    tv_message.setText("设备连接中...");
                    if (HasMicrophone == 1) {
                        LogUtils.e("带麦克风的耳机插入");
                        // The controller must be initialised before operation_stay(0), because the
                        // read that follows connects through it.
                        initMe3xDeviceController(new AudioPortV100ConnParams());
                        operation_stay(0);
                    } else {
                        LogUtils.e("无麦克风的耳机插入");
                    }

                }
            }

        }
    }

    ;

    /**
     * The controller is destroyed without a null or state check, while the receiver is released
     * only if it is still registered.
     */
    private void closeDev() {

        controller.destroy();

        unregisterServiceReceiver();
    }

    private void initMe3xDeviceController(AudioPortV100ConnParams connParams) {
        // The listener handles connection-close events: a successful close only shows the insert
        // prompt, while a failed close starts a new read through operation_stay(0).
        controller.init(aty, "com.newland.me.ME11Driver", connParams, new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                if (event.isSuccess()) {
                    tv_message.setText("请插入设备");
                }
                if (event.isFailed()) {
                    // A failed close goes through the same path as a fresh plug event, including a
                    // reset first when processing is set.
                    operation_stay(0);
                    tv_message.setText("请插入设备");
                }
            }

            @Override
            public Handler getUIHandler() {
                return null;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after a successful bind, in which case the receiver is already gone and only
        // the destroy call repeats.
        closeDev();
    }

    public void connectDevice() {
        try {
            controller.connect();
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failed connect is not retried here; the device-info read that follows fails and
            // reports it.
        }

    }
}
