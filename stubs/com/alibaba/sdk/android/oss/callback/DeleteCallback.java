// Stand-in for Alibaba OSS v1's DeleteCallback (not served by Maven Central): the outcome of
// OSSData.deleteInBackground, told on the worker thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class DeleteCallback {

    public abstract void onSuccess(String objectKey);

    public abstract void onFailure(String objectKey, OSSException ossException);
}
