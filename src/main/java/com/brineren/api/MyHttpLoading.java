/*
 * Progress callback for KJFrame HTTP requests: it shows a non-cancelable progress dialog when the
 * request starts, and turns it into a warning if the request fails. Byte results are decoded and
 * forwarded to onSuccess(String), which does nothing here, so subclasses override it. onPreStart
 * must run first, because it creates the dialog that the other callbacks use.
 */
package com.brineren.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brineren.utils.CustomProgressDialog;

import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 用于统一加载处理框 
 */
public class MyHttpLoading extends HttpCallBack{
	private ProgressDialog progressDialog;
    private CustomProgressDialog mProgressDialog;
    private SweetAlertDialog pDialog;
    private int index = -1;
    private boolean failed;
    private Context context;
    
    public MyHttpLoading(Context context){
    	this.context = context;
    }

    @Override
    public void onPreStart() {
    	// Resetting the flag lets a reused callback dismiss its dialog again after an earlier
    	// failure.
    	failed = false;
    	pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("拼命加载中...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public void onSuccessInAsync(byte[] t) {
    }

    @Override
    public void onSuccess(String t) {
    }

    @Override
    public void onSuccess(byte[] t) {
        if (t != null) {
            // Decodes with the platform default charset.
            String str = new String(t);
            onSuccess(str);
        }
    }

    @Override
    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    @Override
    public void onSuccess(Bitmap t) {
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
    	// Setting failed stops onFinish from dismissing the dialog, so the warning stays until the
    	// user confirms it.
    	failed = true;
    	pDialog.setTitleText("网络异常!")
		.setContentText("请检查您的网络是否已打开")
		.setConfirmText("好的")
		.changeAlertType(SweetAlertDialog.WARNING_TYPE);
    }

    @Override
    public void onFinish() {
    	if (!failed) {
    		pDialog.dismiss();
    	}
    }

    @Override
    public void onLoading(long count, long current) {
    }
}
