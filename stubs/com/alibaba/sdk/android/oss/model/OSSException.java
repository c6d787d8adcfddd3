// Stand-in for Alibaba OSS v1's OSSException (not served by Maven Central): why a storage request failed.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
