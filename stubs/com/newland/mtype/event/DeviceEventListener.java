/* Stand-in for the Newland ME11 SDK's DeviceEventListener: receives reader events, on getUIHandler() when it gives one. */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
