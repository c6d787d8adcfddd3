// Stand-in for Alibaba OSS v1's ClientConfiguration (not served by Maven Central): network settings;
// the app keeps the defaults, which this stand-in has built in.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    public ClientConfiguration() {
    }
}
