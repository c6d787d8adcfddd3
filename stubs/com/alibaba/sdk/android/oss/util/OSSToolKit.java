// Stand-in for Alibaba OSS v1's OSSToolKit (not served by Maven Central): signs a request text the
// documented OSS v1 way, "OSS <access key>:<Base64 of HMAC-SHA1(secret key, text)>".
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes("UTF-8"), "HmacSHA1"));
            byte[] sig = mac.doFinal(content.getBytes("UTF-8"));
            return "OSS " + accessKey + ":" + Base64.encodeToString(sig, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the request", e);
        }
    }
}
