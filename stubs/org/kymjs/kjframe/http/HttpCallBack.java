// Stand-in for KJFrame's HttpCallBack (not served by Maven Central): the steps of a KJHttp request.
// onPreStart runs on the caller's thread, onSuccessInAsync on the worker, the rest on the main thread.
package org.kymjs.kjframe.http;

import android.graphics.Bitmap;

import java.util.Map;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onSuccessInAsync(byte[] t) {
    }

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        if (t != null) {
            onSuccess(new String(t));
        }
    }

    public void onSuccess(String t) {
    }

    public void onSuccess(Bitmap t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }

    public void onLoading(long count, long current) {
    }
}
