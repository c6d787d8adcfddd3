/*
 * Application subclass whose onCreate sets up process-wide helpers before any screen runs, and
 * which exposes itself through static accessors. It first stores itself in two static fields, then
 * starts text-to-speech, display metrics, the crash handler, the image loader, the
 * customer-service chat SDK and the HTTP client. Next it copies the signing key and secret into
 * UiCommon, loads the saved user, starts object storage and finally enables push. The static
 * getters depend on onCreate having run.
 */
package com.brineren.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.DisplayUtil;
import com.brineren.utils.LogUtils;
import com.brineren.utils.NetUtil;
import com.brineren.utils.OkUtils;
import com.brineren.utils.OssUtils;
import com.brineren.utils.StaticPath;
import com.brineren.utils.TTS;
import com.brineren.utils.TakeUncaughtException;
import com.brineren.utils.UiCommon;
import com.brineren.utils.push_service.PushService;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.uilimageloader.UILImageLoader;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.kymjs.kjframe.ui.ViewInject;

public class MyApplication extends MultiDexApplication {
    /**
     * Filled only by initData, which onCreate does not call, so it reads 0 until initData is
     * called.
     */
    public static int mNetWorkState;
    private static Application mApplication;
    private static MyApplication mcontext;
    private static final long CWJ_HEAP_SIZE = (long) 26 * 1024 * 1024;
    /**
     * Returns null until onCreate has run.
     */
    public static synchronized Application getInstance(){
        return mApplication;
    }
    public static String appVersion;

    @Override
    @TargetApi(23)
    public void onCreate() {
        super.onCreate();
        // Set before every other step so the static accessors return this instance from here on.
        mApplication = this;
        mcontext = this;
        TTS.getInstanceTTS();
        DisplayUtil.init(getApplicationContext());
        TakeUncaughtException.init();
        //ImageLoder
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .build();
        ImageLoader.getInstance().init(imageConfig);
        //美恰客服
        MQConfig.init(this, "MEIQIA_APP_KEY_PLACEHOLDER", new UILImageLoader(), new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                ViewInject.toast("初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                ViewInject.toast("初始化失败");
            }
        });
        // Timeouts are in milliseconds: 60 * 1000 = 60000, one minute each for connect and write.
        OkUtils.Build build = new OkUtils.Build()
                .setConnectTimeout(60 * 1000)
                .setWriteTimeout(60 * 1000);
        OkUtils.init(build, StaticPath.httpHeaders, true, null);
        // The older screens sign with UiCommon's key (one source: StaticPath) and read the saved user there
        UiCommon.app_key = StaticPath.app_key;
        UiCommon.app_secret = StaticPath.app_secret;
        User user = new DataHelperImpl().getUser(this);
        // Falls back to an empty User when nothing is saved, so UiCommon holds a non-null user
        // after startup.
        UiCommon.INSTANCE.setiUser(user != null ? user : new User());
        OssUtils.init(this);

        PushAgent mPushAgent = PushAgent.getInstance(mcontext);
        //开启推送服务
        mPushAgent.enable();
        mPushAgent.setMessageChannel("Umeng_Push");
        // Incoming push messages are handed to PushService; the device token read next is only
        // logged.
        mPushAgent.setPushIntentServiceClass(PushService.class);
        String device_token = UmengRegistrar.getRegistrationId(mcontext);
        LogUtils.e("device_token=" + device_token);
    }

    public static Context getAppContext() {
        return mcontext;

    }

    public static Resources getAppResources() {
        // Throws NullPointerException if called before onCreate assigns mcontext.
        return mcontext.getResources();
    }

    /** 初始化网络状态 **/
    public void initData() {
        // Stores the state in the shared static so other code can read it without a Context.
        mNetWorkState = NetUtil.getNetworkState(this);
    }
}
