// Stand-in for Meiqia's MQConfig (not served by Maven Central): initialises the chat SDK. There is no
// chat service here; init reports success on the main thread with a client id made for this device.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.uilimageloader.UILImageLoader;

import java.util.UUID;

public class MQConfig {

    private static String clientId;

    public static void init(Context context, String appKey, UILImageLoader imageLoader,
                            final OnInitCallback callback) {
        synchronized (MQConfig.class) {
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (callback == null) {
            return;
        }
        final String id = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id);
            }
        });
    }
}
