// Stand-in for Meiqia's OnInitCallback (not served by Maven Central): the result of MQConfig.init.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
