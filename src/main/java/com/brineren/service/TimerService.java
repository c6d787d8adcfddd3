/*
 * Background service that polls today's orders every five seconds until a matching payment
 * appears, then posts a notification and stops itself. Each start resets a five-second delay on a
 * Handler message; handling that message runs QueryPay over the current day's range. The result
 * callback either schedules the next poll or stops the service. The service stops on a null
 * result, code -1 or any nonzero code, and also after notifying on a successful first row with one
 * of four known biz codes.
 */
package com.brineren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.JIAOYI;
import com.brineren.beans.JIAOYIrow;
import com.brineren.beans.JSONFunctions;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerService extends Service {
    public static final String ACTION = "com.brineren.service.TimerService";
    /**
     * The what value of the single delayed message that drives every poll.
     */
    private final int REFRESH_PAY = 1;
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("<---", "Service onCreate 创造");
        // Created in onCreate so onStartCommand, onDestroy and the query callback all share it.
        // The callback handles only REFRESH_PAY and reports every message as handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_PAY:
                        Log.d("<---", "Service onCreate 处理");
                        // The query covers the whole current day in the default locale. A date
                        // formatted as yyyy-MM-dd becomes that date plus " 00:00:00" as the start
                        // and plus " 23:59:59" as the end.
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        new QueryPay(TimerService.this, false).execute(
                                date + " 00:00:00",
                                date + " 23:59:59",
                                "1");
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("<---", "Service onStartCommand");
        // Removing the pending message first means repeated starts restart the five-second
        // countdown instead of queueing extra polls.
        handler.removeMessages(REFRESH_PAY);
        handler.sendEmptyMessageDelayed(REFRESH_PAY, 5 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("<---", "Service onDestroy");
        // Dropping the pending message keeps the handler from starting a poll after the service is
        // gone.
        handler.removeMessages(REFRESH_PAY);
    }

    /**
     * Builds an auto-cancelling notification with default sound, vibration and lights for the
     * given amount. It is posted under the fixed id 2, so a later payment replaces the earlier
     * notice instead of stacking.
     */
    private void simpleNotify(String amount) {
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setTicker("成功收款" + amount + "元");//第一次提示消息
        builder.setContentTitle("扫码付");//标题
        builder.setContentText("收款成功");//内容
        builder.setSubText(amount + "元");

        builder.setAutoCancel(true);//点击后通知自动消失

        builder.setSmallIcon(R.mipmap.icon);//设置显示图标
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));//设置大图标

        builder.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL));//点击效果
        builder.setDefaults(Notification.DEFAULT_ALL);//设置通知时的音效,震动,灯光效果

        Notification notification = builder.build();

        //参数一:  id确保唯一,可以删除和更新
        manger.notify(2, notification);
    }

    /**
     * Wraps an empty Intent as a service PendingIntent with request code 1; the caller passes
     * Notification.FLAG_AUTO_CANCEL as the flags.
     */
    public PendingIntent getDefalutIntent(int flags) {

        PendingIntent pending = PendingIntent.getService(this, 1, new Intent(),
                flags);

        return pending;
    }

    private class QueryPay extends OkHttpLoading<String, JIAOYI> {

        public QueryPay(Context context) {
            super(context);
        }

        public QueryPay(Context context, boolean b) {
            super(context, b);
        }

        @Override
        public JIAOYI doInBackground(String... params) {
            Log.d("<---", "Service QueryPay");
            JIAOYI jiaoyi = null;
            try {
                HttpApi api = new HttpApiImpl();
                String result = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",
                        api.QueryPage(params[0], params[1], params[2], "20").getUrlParams().toString().substring(1));
                jiaoyi = JSONFunctions.querypaging(new JSONObject(result),
                        "yumei.trade.order.querypaging");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jiaoyi;
        }

        @Override
        public void doNullResult(SweetAlertDialog pDialog) {
            // When the base task reports a null result, the service stops and no further poll is
            // scheduled.
            stopSelf();
        }

        @Override
        public void doStuffWithResult(JIAOYI ret) throws JSONException {
            // A missing result or code -1 ends polling at once.
            if (ret == null || ret.code == -1) {
                Log.d("<---", "stopSelf");
                stopSelf();
                return;
            }
            // Only the first row of the returned list is examined.
            if (ret.code == 0 && ret.getList() != null && !ret.getList().isEmpty()) {
                JIAOYIrow row = (JIAOYIrow) ret.getList().get(0);
                if ("交易成功".equals(row.getStatus_msg())) {
                    int DC = -1;
                    String biz_code = row.getBiz_code();
                    // Only four biz codes map to a DC value from 0 to 3. For example, "30012"
                    // gives 2 and leads to a notification, while an unlisted code leaves DC at -1.
                    switch (biz_code) {
                        case "30011":
                            DC = 3;
                            break;
                        case "30012":
                            DC = 2;
                            break;
                        case "20012":
                            DC = 1;
                            break;
                        case "20011":
                            DC = 0;
                            break;
                    }
                    // Any mapped code notifies with the row amount, cancels pending polls and
                    // stops; an unmapped code polls again in five seconds.
                    switch (DC) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            simpleNotify(row.getAmount());
                            handler.removeMessages(REFRESH_PAY);
                            Log.d("<---", "stopSelf");
                            stopSelf();
                            break;
                        default:
                            handler.sendEmptyMessageDelayed(REFRESH_PAY, 5 * 1000);
                            break;
                    }
                } else {
                    // A first row without the success status text keeps polling.
                    handler.sendEmptyMessageDelayed(REFRESH_PAY, 5 * 1000);
                }
            } else if (ret.code == 0) {
                // Code 0 with a null or empty list keeps polling.
                handler.sendEmptyMessageDelayed(REFRESH_PAY, 5 * 1000);
            } else {
                // Any other nonzero code stops the service without notifying.
                stopSelf();
            }
        }

    }
}
