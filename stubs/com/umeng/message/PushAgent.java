// Stand-in for Umeng push's PushAgent (not served by Maven Central): keeps the push settings of the
// app and hands pushed messages to the intent service class the app registered.
// A test or run pushes a message with PushAgent.deliver(context, messageJson): when push is enabled
// and a service class is registered, that service is started with an Intent whose string extra
// PushAgent.EXTRA_MESSAGE ("body") holds the message JSON.
package com.umeng.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PushAgent {

    /** Intent extra that carries the pushed message (JSON text) to the registered service. */
    public static final String EXTRA_MESSAGE = "body";

    private static PushAgent instance;

    private volatile boolean enabled;
    private volatile Class<?> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Turns push on; from now on the device has a registration id. */
    public void enable() {
        enabled = true;
        UmengRegistrar.register();
    }

    /** Marks that the app was opened (counted by the real service; nothing to do here). */
    public void onAppStart() {
    }

    /** The app's distribution channel (used by the real service's statistics; nothing to do here). */
    public void setMessageChannel(String channel) {
    }

    /** The service that receives pushed messages. */
    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    /**
     * Pushes one message to this app, as the push server would: starts the registered intent
     * service with an Intent carrying the message JSON in EXTRA_MESSAGE. Returns the started
     * Intent, or null when push is not enabled or no service class was registered.
     * Not a member of the real SDK: the entry point for tests and runs.
     */
    public static Intent deliver(Context context, String messageJson) {
        PushAgent agent;
        synchronized (PushAgent.class) {
            agent = instance;
        }
        if (agent == null || !agent.enabled || agent.pushIntentServiceClass == null) {
            return null;
        }
        Intent intent = new Intent(context, agent.pushIntentServiceClass);
        intent.putExtra(EXTRA_MESSAGE, messageJson);
        ComponentName started = context.startService(intent);
        return started != null ? intent : null;
    }
}
