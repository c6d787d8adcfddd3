/*
 * Binds an audio-jack card reader by reading its KSN and handing it to the activation screen.
 * initWidget registers a headset-plug receiver and creates the CSwiper controller, whose listener
 * writes each reader state into tv_message. When the reader reports it is plugged in and returns a
 * KSN, the KSN and the AIC device type go into a Bundle, closeDev releases the controller and the
 * receiver, and skipActivity opens ActivateDeviceActivity. closeDev is also called from onDestroy,
 * and its null checks make the second call do nothing.
 */
package com.brineren.activity.bindposactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ActivateDeviceActivity;
import com.brineren.activity.ExActivity;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;

import org.kymjs.kjframe.ui.BindView;

public class BindAicPosActivity extends ExActivity {

    @BindView(id = R.id.img_shuaka)
    private ImageView img_shuaka;
    @BindView(id = R.id.tv_message)
    private TextView tv_message;

    /**
     * Set from the controller in onDevicePlugged and sent on as the Posid extra.
     */
    private String Ksn;

    /**
     * Non-null from openDev until closeDev deletes it.
     */
    private CSwiper cSwiperControllerForAC;
    private AiCCSwiperListener cswiperListenerForAC;
    /**
     * Null whenever the receiver is not registered, which is what the register and unregister
     * guards test.
     */
    private ServiceReceiver serviceReceiver;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bind_aic_pos);
        setWindows();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("设备绑定");
        // The plug receiver is registered before the controller exists, and closeDev releases both
        // together.
        registerServiceReceiver();
        openDev();

    }

    /**
     * Safe to call more than once: each resource is released only while its field is non-null, and
     * the field is then cleared.
     */
    private void closeDev() {
        if (cSwiperControllerForAC != null) {
            cSwiperControllerForAC.deleteCSwiper();
            // Clearing the field stops the later onDestroy call from deleting the swiper a second
            // time.
            cSwiperControllerForAC = null;
        }
        unregisterServiceReceiver();
    }

    private void openDev() {
        cswiperListenerForAC = new AiCCSwiperListener();
        // The listener's callbacks write straight to tv_message, so the view must already be bound
        // when this runs.
        cSwiperControllerForAC = CSwiper.GetInstance(aty, cswiperListenerForAC);
        // Only the first message depends on whether a device is present; after that, the listener
        // callbacks keep the text current.
        if (cSwiperControllerForAC.isDevicePresent()) {
            tv_message.setText("设备已连接");
        } else {
            tv_message.setText("请插入设备");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onDevicePlugged already closed the device, this call has nothing left to release.
        closeDev();
    }



    /**
     * 监听器：监听设备状态改变事件
     * 检测不到设备，等待连接设备，等待刷卡，刷卡检测到，因error中断等
     */
    private class AiCCSwiperListener implements CSwiperStateChangedListener {
        @Override
        public void onDevicePlugged() {
            tv_message.setText("设备已连接");
            // With a null KSN the screen stays on "device connected" and nothing navigates, so a
            // later plug event is needed to move on.
            Ksn = cSwiperControllerForAC.getKSN();
            if (Ksn != null) {
                LogUtils.e(Ksn);
                Bundle bundle = new Bundle();
                bundle.putString("Posid", Ksn);
                bundle.putInt("devType", StaticPath.AIC_TYPE);
                // The reader and the receiver are released before the activity switch, so neither
                // stays active after leaving this screen.
                closeDev();

                skipActivity(aty, ActivateDeviceActivity.class, bundle);
            }
        }

        @Override
        public void onDeviceUnplugged() {
            tv_message.setText("设备已断开连接");

        }

        @Override
        public void onWaitingForDevice() {
            tv_message.setText("请插入设备");
        }

        @Override
        public void onNoDeviceDetected() {
            tv_message.setText("未检测到刷卡设备");
        }

        @Override
        public void onWaitingForCardSwipe() {
            tv_message.setText("请刷卡或者插卡");
        }

        @Override
        public void onCardSwipeDetected() {
            tv_message.setText("用户已刷卡");
        }

        @Override
        public void onDecodingStart() {
            tv_message.setText("开始解码");

        }

        @Override
        public void onError(int errcode, String paramString) {
            tv_message.setText("错误:" + paramString);
        }

        @Override
        public void onInterrupted() {
            tv_message.setText("操作中断");

        }

        @Override
        public void onTimeout() {
            tv_message.setText("操作已超时");

        }

        @Override
        public void onDecodeCompleted(String formatID, String ksn,
                                      String encTracks, int track1Length, int track2Length,
                                      int track3Length, String randomNumber, String maskedPAN,
                                      String pan, String expiryDate, String cardHolderName,
                                      String mac, int cardType, byte cardSeriNo[], byte ic55Data[]) {
            tv_message.setText("正在读取卡数据");
        }

        @Override
        public void onICResponse(int i, byte[] bytes, byte[] bytes1) {
            tv_message.setText("IC卡数据返回");
        }

        @Override
        public void EmvOperationWaitiing() {
            tv_message.setText("IC卡已插入，正在读取，请勿拔出");

        }

        @Override
        public void onDecodeError(DecodeResult paramDecodeResult) {
            // A plain swipe failure leaves the swiper running, and every other decode result stops
            // it first.
            if (paramDecodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
                cSwiperControllerForAC.stopCSwiper();
            }

            // Results other than the four checked here leave the current message unchanged.
            if (paramDecodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
                tv_message.setText("刷卡失败");

            } else if (paramDecodeResult == DecodeResult.DECODE_CRC_ERROR) {
                tv_message.setText("校验和错误");

            } else if (paramDecodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
                tv_message.setText("未知错误");

            } else if (paramDecodeResult == DecodeResult.DECODE_COMM_ERROR) {
                tv_message.setText("通讯错误");

            }

        }


    }

    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // By the Android broadcast contract, state 0 means unplugged and 1 means plugged, and
            // microphone is 1 when the plug has a mic. Here the broadcast only updates the message
            // and the log and never touches the controller.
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
                    } else {
                        LogUtils.e("无麦克风的耳机插入");
                    }

                }
            }

        }
    }

    ;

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

    ;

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
}
