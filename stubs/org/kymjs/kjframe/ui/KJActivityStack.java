// Stand-in for KJFrame's KJActivityStack (not served by Maven Central): the process-wide stack of
// open KJActivity screens, newest on top.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class KJActivityStack {

    private static final KJActivityStack INSTANCE = new KJActivityStack();

    private final List<Activity> stack = new ArrayList<Activity>();

    private KJActivityStack() {
    }

    public static KJActivityStack create() {
        return INSTANCE;
    }

    /** Pushes a screen (KJActivity does this in onCreate). */
    public synchronized void addActivity(Activity activity) {
        stack.remove(activity);
        stack.add(activity);
    }

    /** The newest screen, or null when none is open. */
    public synchronized Activity topActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The newest open screen of that class, or null. */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass().equals(cls)) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** Takes the screen off the stack and finishes it unless it is already going. */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        stack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /** Finishes every screen that is not of the given class. */
    public synchronized void finishOthersActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(stack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(stack)) {
            finishActivity(activity);
        }
        stack.clear();
    }

    /** Closes every screen. The process is left running (the host decides when it ends). */
    public void appExit(Context context) {
        finishAllActivity();
    }
}
