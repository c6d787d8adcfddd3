/*
 * Services build messages with the three get*Message factories and post them. handleMessage runs
 * on the activity's main looper and passes each message to a protected hook. The hooks here do
 * nothing, so a subclass must override them.
 */
package com.brineren.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 刷卡服务与界面之间的消息通道：服务在任意线程发送文字、动画代码或提示，界面在主线程显示
 */
public class ApiUiHandler extends Handler {

    /**
     * Message.what codes that pair each factory with its hook; any other code falls through to
     * Handler's default.
     */
    private static final int WHAT_TEXT = 1;
    private static final int WHAT_ANIM = 2;
    private static final int WHAT_TIP = 3;

    public ApiUiHandler(Activity activity) {
        super(activity.getMainLooper());
    }

    public Message getTextMessage(String text) {
        return obtainMessage(WHAT_TEXT, text);
    }

    public Message getAnimMessage(int code) {
        // The int code is boxed into msg.obj as an Integer.
        return obtainMessage(WHAT_ANIM, code);
    }

    public Message getTipMessage(String tip) {
        return obtainMessage(WHAT_TIP, tip);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_TEXT:
                showText(msg);
                break;
            case WHAT_ANIM:
                showAnimation(msg);
                break;
            case WHAT_TIP:
                showTip(msg);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /** 显示文字，msg.obj为文字 */
    protected void showText(Message msg) {
    }

    /** 显示动画，msg.obj为动画代码 */
    protected void showAnimation(Message msg) {
    }

    /** 显示提示，msg.obj为提示文字 */
    protected void showTip(Message msg) {
    }
}
