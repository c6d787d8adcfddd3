/*
 * Uploads, downloads and deletes objects in one OSS bucket in the background and reports each
 * outcome to an Android Handler as a Message. The static init reads the access key, secret key and
 * bucket name from the app's manifest meta-data. It then configures the shared service with a
 * signing token generator. Instances created afterwards bind the bucket and three Handler-backed
 * callbacks. Each public operation returns false and does nothing until init has succeeded, and
 * returns true once the background call has started; the real result arrives later through the
 * Handler.
 */
package com.brineren.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class OssUtils {

	private static final String 	GLOBAL_HOST_ID = "oss-cn-hangzhou.aliyuncs.com";

	private static OSSService sOssService;
	private static boolean sIsInit;
	/**
	 * Per-instance callbacks and bucket; all stay null if the instance was built before init
	 * succeeded.
	 */
	private DeleteCallback mDelCallBack;
	private ResCallBack mResCallBack;
	private RespCallBack mRespCallBack;
	private OSSBucket mBucket;
	/**
	 * Filled by initKey from manifest meta-data and read by the token generator for every signed
	 * request.
	 */
	private static String sAccessKey, sScrectKey,sBucketName;
	
	public static final String HTTP_HEAD = "http://demo-bucket.oss-cn-hangzhou.example/";
	public static final String HTTP_PATH = "lxf/bank_card/android/";
	public static final String HTTP_IDPATH = "lxf/ID_card/android/";
	public static final String PIC_DIR = "O2O_Image/";
	/**
	 * Message what codes: REQ_* for uploads, RESP_* for downloads and DEL_* for deletes, with the
	 * *_PEC codes used for progress. Distinct values let one Handler tell the operations apart.
	 */
	public static final int RESP_OK = 32;
	public static final int RESP_PEC = 33;
	public static final int RESP_ERR = 34;
	public static final int REQ_OK = 16;
	public static final int REQ_PEC = 17;
	public static final int REQ_ERR = 18;
	public static final int DEL_OK = 48;
	public static final int DEL_ERR = 49;
	/**
	 * Bundle keys that RESP_OK messages use for the object key and the downloaded bytes.
	 */
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_DATA = "FILE_DATA";

	/**
	 * Sets up the bucket and callbacks only when init has already succeeded, so create instances
	 * after calling OssUtils.init.
	 */
	public OssUtils(Handler mHandler) {
		if(isInit()) {
			mBucket = sOssService.getOssBucket(sBucketName);
			mResCallBack = new ResCallBack(mHandler);
			mRespCallBack = new RespCallBack(mHandler);
			mDelCallBack = new DelCallBack(mHandler);
		}
	}
	/**
	 * Upload callback. REQ_OK and REQ_ERR carry the key as obj, and REQ_PEC puts bytes sent in
	 * arg1 and the total size in arg2. The no-arg constructor leaves mHandler null, so every event
	 * is dropped.
	 */
	class ResCallBack extends SaveCallback{
		private Handler mHandler;
		public ResCallBack() {
		}
		public ResCallBack(Handler handler) {
			this.mHandler = handler;
		}
		@Override
		public void onSuccess(String key) {
			if(mHandler != null) mHandler.obtainMessage(REQ_OK, key).sendToTarget();
		}
		@Override
		public void onProgress(String key, int byteCount, int totalSize) {
			if(mHandler != null) mHandler.obtainMessage(REQ_PEC,byteCount, totalSize,key).sendToTarget();
		}
		@Override
		public void onFailure(String key, OSSException e) {
			if(mHandler != null) mHandler.obtainMessage(REQ_ERR, key).sendToTarget();
		}
	}
	/**
	 * Download callback. On success the key and bytes go into a Bundle under FILE_NAME and
	 * FILE_DATA, sent as obj of a RESP_OK message.
	 */
	class RespCallBack extends GetBytesCallback{
		private Handler mHandler;
		public RespCallBack() {
		}
		public RespCallBack(Handler handler) {
			this.mHandler = handler;
		}
		@Override
		public void onSuccess(String key, byte[] data) {
			if(mHandler != null) {
				Bundle obj = new Bundle();
				obj.putString(FILE_NAME, key);
				obj.putByteArray(FILE_DATA, data);
				mHandler.obtainMessage(RESP_OK, obj).sendToTarget();
			}
		}
		@Override
		public void onProgress(String key, int byteCount, int totalSize) {
			if(mHandler != null) mHandler.obtainMessage(RESP_PEC,byteCount, totalSize,key).sendToTarget();
		}
		@Override
		public void onFailure(String key, OSSException e) {
			if(mHandler != null) mHandler.obtainMessage(RESP_ERR,key).sendToTarget();
		}
	}
	/**
	 * Delete callback that sends DEL_OK or DEL_ERR with the object key as obj.
	 */
	class DelCallBack extends DeleteCallback{
		private Handler mHandler;
		public DelCallBack() {
		}
		public DelCallBack(Handler handler) {
			this.mHandler = handler;
		}
		@Override
		public void onSuccess(String objectKey) {
			if(mHandler != null) mHandler.obtainMessage(DEL_OK,objectKey).sendToTarget();
		}
		@Override
		public void onFailure(String objectKey, OSSException ossException) {
			if(mHandler != null) mHandler.obtainMessage(DEL_ERR,objectKey).sendToTarget();
		}
	}
	/**
	 * Returns false when not initialised or when the image cannot be turned into bytes; otherwise
	 * returns whatever myAsyncUpload returns.
	 */
	public boolean myAsyncUploadPic(String key, String url, boolean compress) {
		boolean result = false;
		if(isInit()) {
			byte[] bytes;
			try {
				bytes = filePath2BmpBytesEnh(url);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			result = myAsyncUpload(key, bytes);
		}
		return result;
	}
	/**
	 * If the first conversion throws, it retries once with the first "storage" in the path
	 * replaced by "mnt/shell"; a second failure propagates to the caller.
	 */
	private byte[] filePath2BmpBytesEnh(String url) throws Exception{
		byte[] bytes;
		try {
			bytes = Bimp.bmp2bytes(Bimp.revitionImageSize(url));
		} catch (Exception e) {
			bytes = Bimp.bmp2bytes(Bimp.revitionImageSize(url.replaceFirst("storage", "mnt/shell")));
		}
		return bytes;
	}
	/**
	 * Returns false on a read failure, and also when closing the stream throws, because the return
	 * in finally then skips the upload.
	 */
	public boolean myAsyncUploadFile(String key, String url) {
		boolean result = false;
		if(isInit()) {
			FileInputStream fis = null;
			byte[] bytes;
			try {
				fis = getEnhanceFis(url);
				bytes = new byte[fis.available()];
				fis.read(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			} finally{
				try {
					if(fis != null) fis.close();
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
			result = myAsyncUpload(key, bytes);
		}
		return result;
	}
	/**
	 * Uses the same path rewrite as filePath2BmpBytesEnh, but only after a FileNotFoundException.
	 */
	private FileInputStream getEnhanceFis(String url) throws Exception{
		FileInputStream fis;
		try {
			fis = new FileInputStream(url);
		} catch (FileNotFoundException e) {
			fis = new FileInputStream(url.replaceFirst("storage", "mnt/shell"));
		}
		return fis;
	}
	/**
	 * Tags all data as text/plain whatever it holds; progress and the result go to mResCallBack.
	 */
	public boolean myAsyncUpload(String key, byte[] bytes) {
		if(!isInit()) return false;
		OSSData ossData = sOssService.getOssData(mBucket, key);
		ossData.setData(bytes, "text/plain");
		ossData.uploadInBackground(mResCallBack);
		return true;
	}
	public boolean myAsyncGetData(String key) {
		if(!isInit()) return false;
		OSSData ossData = sOssService.getOssData(mBucket, key);
		ossData.getInBackground(mRespCallBack);
		return true;
	}
	public boolean myAsynDelData(String key) {
		if(!isInit()) return false;
		OSSData ossData = sOssService.getOssData(mBucket, key);
		ossData.deleteInBackground(mDelCallBack);
		return true;
	}
	/**
	 * Null is ignored, so the Handler-backed default callback stays in place.
	 */
	public void setResCallBack(ResCallBack callBack) {
		if(callBack != null) this.mResCallBack = callBack;
	}
	public void setRespCallBack(RespCallBack callBack) {
		if(callBack != null) this.mRespCallBack = callBack;
	}
	public void setDelCallBack(DelCallBack callBack) {
		if(callBack != null) this.mDelCallBack = callBack;
	}
	/**
	 * sIsInit becomes true only when the key lookup succeeds. If the package is not found it stays
	 * false, and every operation then returns false.
	 */
	public static void init(Context context) {
		if(initKey(context)) {
			initOssService(context);
			sIsInit = true;
		}
	}
	private static boolean isInit() {
		return sIsInit;
	}
	public static void logOpen() {
		OSSLog.enableLog();
	}
	public static void logClose() {
		OSSLog.disableLog();
	}
	private static boolean initKey(Context context) {
		boolean result = false;
		try {
			// Each lookup reads the manifest meta-data again; a missing entry yields null rather
			// than an exception.
			sAccessKey = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.alibaba.app.ossak");
			sScrectKey = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.alibaba.app.osssk");
			sBucketName = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.alibaba.app.ossbucketname");
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	private static void initOssService(Context context) {
		sOssService = OSSServiceProvider.getService();
		sOssService.setApplicationContext(context);
		sOssService.setGlobalDefaultHostId(GLOBAL_HOST_ID);
		sOssService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		// Signs each request with the access and secret keys. The signed string is method, MD5,
		// content type and date, each followed by a newline, then the OSS headers and the resource
		// joined directly.
		sOssService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(sAccessKey, sScrectKey, content);
			}
		});

		// Sets the service's reference time once, from the device clock in whole epoch seconds;
		// for example, 1500 ms truncates to 1 s.
		sOssService.setCustomStandardTimeWithEpochSec(System
				.currentTimeMillis() / 1000);
		ClientConfiguration conf = new ClientConfiguration();
		sOssService.setClientConfiguration(conf);
	}
}
