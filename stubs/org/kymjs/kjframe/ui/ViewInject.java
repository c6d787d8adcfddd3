// Stand-in for KJFrame's ViewInject (not served by Maven Central): shows a short toast from any
// thread, over the top screen or else the application; failures are swallowed.
package org.kymjs.kjframe.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ViewInject {

    public static void toast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = KJActivityStack.create().topActivity();
                    if (context == null) {
                        context = currentApplication();
                    }
                    if (context != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // a toast that cannot be shown is dropped
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
