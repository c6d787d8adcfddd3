// Stand-in for Alibaba OSS v1's GetBytesCallback (not served by Maven Central): the outcome of
// OSSData.getInBackground, told on the download's worker thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class GetBytesCallback {

    public abstract void onSuccess(String objectKey, byte[] data);

    public abstract void onProgress(String objectKey, int byteCount, int totalSize);

    public abstract void onFailure(String objectKey, OSSException ossException);
}
