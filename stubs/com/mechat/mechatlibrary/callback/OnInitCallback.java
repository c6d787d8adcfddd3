// Stand-in for MeChat's OnInitCallback (not served by Maven Central): the result of MCClient.init.
package com.mechat.mechatlibrary.callback;

public interface OnInitCallback {
    void onSuccess(String sdkVersion);

    void onFailed(String errorMessage);
}
