// Stand-in for Alibaba OSS v1's OSSServiceProvider (not served by Maven Central): hands out the one
// OSSService of the process.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
