// Stand-in for Alibaba OSS v1's OSSLog (not served by Maven Central): the switch of the storage log;
// the stand-in writes no log of its own, so the switch is only kept.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }
}
