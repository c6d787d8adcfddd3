// Stand-in for MeChat's MCUserConfig (not served by Maven Central): the visitor details sent with a
// conversation. With no chat service here they go nowhere; the callback (the app passes null) is not called.
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.Map;

public class MCUserConfig {

    public MCUserConfig() {
    }

    public void setUserInfo(Context context, Map<String, String> userInfo,
                            Map<String, String> userInfoExtra, Object callback) {
    }
}
