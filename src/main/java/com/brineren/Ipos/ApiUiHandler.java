/*
 * Lets the Ipos package use the sdk message handler under its own name, adding no behavior.
 */
package com.brineren.Ipos;

import android.app.Activity;

/**
 * 刷卡服务与界面之间的消息通道（同com.brineren.sdk.ApiUiHandler）
 */
public class ApiUiHandler extends com.brineren.sdk.ApiUiHandler {

    public ApiUiHandler(Activity activity) {
        super(activity);
    }
}
