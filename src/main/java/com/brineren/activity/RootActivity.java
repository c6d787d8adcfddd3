package com.brineren.activity;

import android.util.DisplayMetrics;

import com.brineren.R;
import com.brineren.beans.User;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.StaticPath;
import com.brineren.utils.UiCommon;

/**
 * 启动引导页 (UiCommon index 0), the launcher: does the start-up work that the other screens read
 * and nothing else sets, then opens the login screen.
 */
public class RootActivity extends ExActivity {

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_root);
	}

	@Override
	public void initData() {
		super.initData();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		UiCommon.widthPixels = dm.widthPixels;
		UiCommon.heightPixels = dm.heightPixels;
		UiCommon.MY_PID = android.os.Process.myPid();
		// The older API classes sign with UiCommon's key; the current ones with StaticPath's: one source
		UiCommon.app_key = StaticPath.app_key;
		UiCommon.app_secret = StaticPath.app_secret;
		UiCommon.INSTANCE.setDEFAULT_DATA_DB(getDatabasePath("lyjinfo.db").getAbsolutePath());
		// The older screens read the logged-in user here: the one the login screen saved
		User user = new DataHelperImpl().getUser(aty);
		UiCommon.INSTANCE.setiUser(user != null ? user : new User());
		skipActivity(aty, LoginUserActivity.class);
	}
}
