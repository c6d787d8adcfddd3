// Stand-in for MeChat's MCClient (not served by Maven Central): the chat client. There is no chat
// service or conversation screen here: init reports success on the main thread and starting a
// conversation opens nothing.
package com.mechat.mechatlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mechat.mechatlibrary.callback.OnInitCallback;

public class MCClient {

    private static final String SDK_VERSION = "stand-in";
    private static final MCClient INSTANCE = new MCClient();

    private MCClient() {
    }

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(SDK_VERSION);
            }
        });
    }

    public static MCClient getInstance() {
        return INSTANCE;
    }

    /** Would open the chat screen; the stand-in has none. */
    public void startMCConversationActivity(MCOnlineConfig config) {
    }
}
