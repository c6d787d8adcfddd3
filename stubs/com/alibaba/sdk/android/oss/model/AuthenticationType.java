// Stand-in for Alibaba OSS v1's AuthenticationType (not served by Maven Central): how requests are
// signed; ORIGIN_AKSK means by the app's TokenGenerator with its access key pair.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
