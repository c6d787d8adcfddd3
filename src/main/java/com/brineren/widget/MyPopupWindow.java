/*
 * Shows a short text message in a centered popup that hides itself after a delay. The constructor
 * inflates the layout and shows the popup at once. showPopup replaces the text and cancels any
 * pending hide. dismissPopup schedules the hide 300 ms later on the given Handler, so a showPopup
 * inside that window keeps the popup on screen.
 */
package com.brineren.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

/**
 * 自动消失的消息提示PopupWindow
 *
 *
 */
public class MyPopupWindow {

    private PopupWindow mPopupWindow;
    private Handler iHandler;
    private TextView tv;
    private View anchor;
    public MyPopupWindow(Handler handler, Context context, View v){
        iHandler=handler;
        View view= LayoutInflater.from(context).inflate(R.layout.alert,null,false);
        // An alpha of 100 out of 255 makes the background partly transparent.
        view.getBackground().setAlpha(100);
        tv=(TextView)view.findViewById(R.id.tv_alert);
        // The popup is 204 by 52 dp, converted to pixels for the current screen density.
        mPopupWindow =new PopupWindow(view,(int) UiCommon.INSTANCE.convertDip2Pixel(204),(int)UiCommon.INSTANCE.convertDip2Pixel(52));
        // Anchoring to the root view lets Gravity.CENTER place the popup in the middle of the
        // whole window rather than relative to v.
        anchor=v.getRootView();
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER,0,0);
    }

    public void showPopup(String msg){
        tv.setText(msg);
        // Removing the pending runnable stops an earlier dismissPopup from hiding this new
        // message.
        iHandler.removeCallbacks(dismissRunnable);
        // The check avoids calling showAtLocation again on a popup that is already visible.
        if(!mPopupWindow.isShowing()){
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER,0,0);
        }
    }

    public void dismissPopup(){
        // Earlier posts are not cancelled here, so two calls queue two dismisses;
        // PopupWindow.dismiss returns early when the popup is not showing.
        iHandler.postDelayed(dismissRunnable,300);
    }

    /**
     * As a field initializer this runs before the constructor body, so the runnable exists before
     * any call can post or remove it.
     */
    private Runnable dismissRunnable=new Runnable() {
        @Override
        public void run() {
            if(mPopupWindow!=null){
                mPopupWindow.dismiss();
            }
        }
    };
}
