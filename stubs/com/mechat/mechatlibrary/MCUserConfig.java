// Stand-in for MeChat's MCUserConfig (not served by Maven Central): the visitor details sent with a
// conversation. The stand-in keeps them; the callback (the app passes null) is not called.
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MCUserConfig {

    private final Map<String, String> userInfo = new HashMap<String, String>();
    private final Map<String, String> userInfoExtra = new HashMap<String, String>();

    public MCUserConfig() {
    }

    public void setUserInfo(Context context, Map<String, String> userInfo,
                            Map<String, String> userInfoExtra, Object callback) {
        if (userInfo != null) {
            this.userInfo.putAll(userInfo);
        }
        if (userInfoExtra != null) {
            this.userInfoExtra.putAll(userInfoExtra);
        }
    }
}
