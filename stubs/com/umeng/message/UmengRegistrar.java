// Stand-in for Umeng push's UmengRegistrar (not served by Maven Central): gives the device token
// that push registration produced, or "" before PushAgent.enable() registered the device.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class UmengRegistrar {

    private static volatile String registrationId = "";

    public static String getRegistrationId(Context context) {
        return registrationId;
    }

    /** Called by PushAgent.enable(): the device gets one token for the life of the process. */
    static synchronized void register() {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
    }
}
