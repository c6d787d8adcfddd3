// Stand-in for Alibaba OSS v1's OSSLog (not served by Maven Central): the switch of the storage log;
// the stand-in writes no log of its own, so there is nothing to switch.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    public static void enableLog() {
    }

    public static void disableLog() {
    }
}
