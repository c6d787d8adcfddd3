// Stand-in for SuperID's face sign-in SDK (not served by Maven Central). There is no face service
// here: no user ever has a face authorised. Answers arrive on the main thread, through the app's
// callbacks or, for the face screens, through the activity's onActivityResult result code.
package com.isnc.facesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class SuperID {

    /** Answer of isUidAuthorized: the user has no face authorised. */
    private static final int NOT_AUTHORISED = 2;
    /** Answer of userCancelAuthorization: nothing stays authorised. */
    private static final int CANCELLED = 1;
    /** Result code of faceBundleWithPhone: the face was not authorised. */
    private static final int BIND_FAILED = 105;
    /** Result code of faceVerify: the face was not verified. */
    private static final int VERIFY_FAILED = 124;
    /** Request code the face screens answer with. */
    private static final int REQUEST_FACE = 2330;

    public interface IntSuccessCallback {
        void onSuccess(int code);
    }

    public interface IntFailCallback {
        void onFail(int code);
    }

    public static void userCancelAuthorization(Context context, final IntSuccessCallback success,
                                               IntFailCallback fail) {
        post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    success.onSuccess(CANCELLED);
                }
            }
        });
    }

    public static void isUidAuthorized(Context context, String uid, final IntSuccessCallback success,
                                       IntFailCallback fail) {
        post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    success.onSuccess(NOT_AUTHORISED);
                }
            }
        });
    }

    /** Would open the face-binding screen; answers "not authorised" to the activity instead. */
    public static void faceBundleWithPhone(Activity activity, String uid, String name, String phone) {
        answer(activity, BIND_FAILED);
    }

    /** Would open the face-check screen; answers "not verified" to the activity instead. */
    public static void faceVerify(Activity activity, int mode) {
        answer(activity, VERIFY_FAILED);
    }

    private static void answer(final Activity activity, final int resultCode) {
        post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_FACE, resultCode, new Intent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
