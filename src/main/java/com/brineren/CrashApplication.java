/*
 * Runs once at app start: stores itself for getInstance, sets UiCommon's database path and API key
 * pair, and starts the MCClient chat SDK with callbacks that do nothing on success or failure.
 */
package com.brineren;

import android.app.Application;
import android.os.Environment;

import com.brineren.utils.UiCommon;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.callback.OnInitCallback;

import java.io.File;

public class CrashApplication extends Application{
	
	private static CrashApplication INSTANCE = null;
	
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        // getInstance returns null until this line has run.
	        INSTANCE = this;
	        // Environment.getDataDirectory() is normally /data, so the path becomes
	        // /data/data/<package name>/lyjinfo.db.
	        UiCommon.INSTANCE.setDEFAULT_DATA_DB("/data"+Environment.getDataDirectory().getAbsolutePath()
					+ File.separator + getApplicationContext().getPackageName()
					+ File.separator + "lyjinfo.db");
	        UiCommon.app_key = com.brineren.utils.StaticPath.app_key;
	        UiCommon.app_secret = com.brineren.utils.StaticPath.app_secret;


	        MCClient.init(this, "YOUR_MECHAT_APP_KEY", new OnInitCallback() {
				@Override
				public void onSuccess(final String SDKVersion) {
				}
				@Override
				public void onFailed(String errorMessage) {
				}
			});

	    }

	   public static CrashApplication getInstance(){
	         
	         return  INSTANCE;
	    }
}
