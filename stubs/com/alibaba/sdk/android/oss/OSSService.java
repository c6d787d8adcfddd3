// Stand-in for Alibaba OSS v1's OSSService (not served by Maven Central): holds the storage host,
// the request signer and the clock correction, and makes the bucket and object handles. Objects live
// at http://<bucket>.<host id>/<key>; see OSSData.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {

    private volatile String hostId;
    private volatile TokenGenerator tokenGenerator;
    private volatile long clockOffsetMs;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    /** Only ORIGIN_AKSK (requests signed by the token generator) exists in this stand-in. */
    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
        this.tokenGenerator = generator;
    }

    /** The server's time now, in epoch seconds; request dates are corrected by the difference. */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        clockOffsetMs = epochSec * 1000L - System.currentTimeMillis();
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSData getOssData(OSSBucket bucket, String key) {
        return new OSSData(hostId, bucket, key, tokenGenerator, clockOffsetMs);
    }
}
