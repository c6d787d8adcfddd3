/*
 * Downloads a package file from a URL on its own thread, saves it as an .apk under UiCommon's
 * upload path and then starts the system package installer for it. As chunks arrive, each one
 * sends message code 4662 to the activity's iHandler with the percent done in arg1. Success sends
 * code 4673 and then launches the installer. Any exception sends code 4660 instead, returns false
 * and skips the install step, so the installer only runs after the whole body has been written.
 */
package com.brineren.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.brineren.R;
import com.brineren.activity.ExActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadThread extends Thread {

	private String updateurl;
	private ExActivity act;

	public DownLoadThread(String url, ExActivity act) {
		this.updateurl = url;
		this.act = act;
	}

	@Override
	public void run() {
		dlAndInstallPkg();
	}

	private boolean dlAndInstallPkg() {
		InputStream is = null;
		File myTempFile;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		try {
			int curLen = 0;
			URL myURL = new URL(updateurl);
			conn = (HttpURLConnection) myURL
					.openConnection();
			conn.setConnectTimeout(15000);// 设置超时间为15秒
			// The read timeout applies to each read call. A stall longer than one second throws an
			// IOException, which is handled as a failed download.
			conn.setReadTimeout(1000);
			is = conn.getInputStream();
			// This is -1 when the server sends no Content-Length, so the percentage below is then
			// not meaningful.
			int totalLen = conn.getContentLength();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File temp = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
			if (!temp.exists()) {
				temp.mkdirs();
			}
			// The name comes from a string resource. createNewFile leaves an existing file alone,
			// and the FileOutputStream then truncates it, so a previous download is overwritten.
			myTempFile = new File(UiCommon.INSTANCE.DEFAULT_UPLOAD_IMG_PATH
					+ "/" + act.getResources().getString(R.string.downloadapk)
					+ ".apk");
			myTempFile.createNewFile();
			fos = new FileOutputStream(myTempFile);
			byte buf[] = new byte[1024];
			do {
				int numread = is.read(buf);
				if (numread < 0) {
					break;
				}
				fos.write(buf, 0, numread);
				curLen += numread;
				Message m = new Message();
				m.what = 4662;
				// The long arithmetic keeps curLen*100 from overflowing int for bodies over about
				// 21 MB. For example, 512000 of 1024000 bytes gives 51200000/1024000 = 50.
				m.arg1 = (int) (curLen * 100L / totalLen);
				act.iHandler.sendMessage(m);
			} while (true);
			fos.close();
		} catch (MalformedURLException e) {
			msg_no_net();
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			msg_no_net();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			msg_no_net();
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			msg_no_net();
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("dlAndInstallPkg", "##error: " + e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("dlAndInstallPkg", "##error: " + e.getMessage(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// 下载完成通知安装
		Message m = new Message();
		m.what = 4673;
		act.iHandler.sendMessage(m);
		SystemClock.sleep(500);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(myTempFile),
				"application/vnd.android.package-archive");
		// The installer is started from whatever activity UiCommon reports as current, not from
		// act. NEW_TASK lets it start from this worker thread's context.
		Activity acti = UiCommon.INSTANCE.getCurrActivity();
		acti.startActivity(intent);

		try {
			is.close();
		} catch (Exception e) {
			Log.e("dlAndInstallPkg", "##error: " + e.getMessage(), e);
		}
		return true;
	}

	private void msg_no_net() {
		Message m = new Message();
		m.what = 4660;
		act.iHandler.sendMessage(m);
	}

}
