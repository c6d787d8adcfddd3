package com.brineren.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.brineren.R;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.UpdateVersionResult;
import com.brineren.utils.DownLoadThread;
import com.brineren.utils.UiCommon;
import com.brineren.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 启动引导页 (UiCommon index 0), the launcher: does the start-up work that the other screens read
 * and nothing else sets, checks for a newer version (yumei.terminal.client.update.check), then
 * opens the login screen. UiCommon's update dialog and DownLoadThread answer through iHandler:
 * 4661 立即更新 (download), 4662 download progress (arg1 %), 4673 downloaded (DownLoadThread starts
 * the install), 4660 download failed, 4663 以后再说.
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
		UiCommon.MY_PID = android.os.Process.myPid();
		UiCommon.INSTANCE.setDEFAULT_DATA_DB(getDatabasePath("lyjinfo.db").getAbsolutePath());
		iHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onUpdateMessage(msg);
			}
		};
		new UpdateCheckTask().execute();
	}

	private UpdateVersionResult update;
	private ProgressDialog download;

	private void goOn() {
		if (!isFinishing()) {
			skipActivity(aty, LoginUserActivity.class);
		}
	}

	private void onUpdateMessage(Message msg) {
		switch (msg.what) {
		case 4661:
			download = new ProgressDialog(aty);
			download.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			download.setMessage("正在下载新版本");
			download.setMax(100);
			download.setCancelable(false);
			download.show();
			new DownLoadThread(update.getDownload_url(), this).start();
			break;
		case 4662:
			if (download != null) {
				download.setProgress(msg.arg1);
			}
			break;
		case 4673:
			if (download != null) {
				download.dismiss();
			}
			// the installer opens over the next screen; a forced update leaves nothing else to do
			if (!update.isIs_enforce_update()) {
				goOn();
			}
			break;
		case 4660:
			if (download != null) {
				download.dismiss();
			}
			UiCommon.INSTANCE.showTip("新版本下载失败，请检查网络后重试");
			if (update.isIs_enforce_update()) {
				UiCommon.INSTANCE.showUpdateTip(true, update.getMomo());
			} else {
				goOn();
			}
			break;
		case 4663:
			goOn();
			break;
		default:
			break;
		}
	}

	/** Asks for the newest version; a newer one than this app's is offered, else the start goes on. */
	private class UpdateCheckTask extends LoadingDialog<Void, UpdateVersionResult> {

		UpdateCheckTask() {
			super(aty, R.string.loading, 0, false);
		}

		@Override
		public UpdateVersionResult doInBackground(Void... params) {
			try {
				return new Get2ApiImpl().updateCheck(UiCommon.app_key, UiCommon.INSTANCE.getCurrVersionName());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WSError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void doStuffWithResult(UpdateVersionResult result) {
			if (isFinishing()) {
				return;
			}
			if (result != null && result.getFinal_version() != null
					&& UiCommon.INSTANCE.checkVersionNumber(result.getFinal_version())) {
				update = result;
				UiCommon.INSTANCE.showUpdateTip(result.isIs_enforce_update(), result.getMomo());
			} else {
				goOn();
			}
		}
	}
}
