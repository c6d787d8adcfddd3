// Stand-in for Alibaba OSS v1's TokenGenerator (not served by Maven Central): the app's signer of
// storage requests; its result is sent as the Authorization header.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                         String resource);
}
