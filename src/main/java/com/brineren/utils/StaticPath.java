package com.brineren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.Headers;

import java.util.Date;
import java.util.UUID;

/**
 * Values read across the app (chosen reader type, gateway key, common request headers, dates
 * picked in SelectDateActivity, voice-prompt switch) and small helpers.
 */
public class StaticPath {

	public static final String OUQIKANG_TAG = "OUQIKANG";

	/**
	 * Card-reader types. They are the positions of the device tiles in Selector_Dev_Activity and
	 * ConnectFragment, which store the tapped position straight into DEV_TYPE.
	 */
	public static final int BBPOS_TYPE = 0;
	public static final int DONGLIANP84_TYPE = 1;
	public static final int DONGLIAN_TYPE = 2;
	public static final int NEWLAND_TYPE = 3;
	public static final int AIC_TYPE = 4;
	/** Virtual terminal bound by referral code: no card reader. */
	public static final int VIRTUAL_SN = 5;

	/** Chosen reader type; -1 = none chosen yet. */
	public static int DEV_TYPE = -1;

	/**
	 * Gateway key and secret (HttpOrderBy signs every router request with the secret); the
	 * applications and RootActivity copy them into UiCommon for the older screens.
	 */
	public static String app_key = "10001";
	public static String app_secret = "brineren-dev-secret";

	/**
	 * Headers sent with every OkUtils request. OkUtils.doPost(url, String) posts "k=v&..." with
	 * no media type, so the form type comes from here.
	 */
	public static Headers httpHeaders = new Headers.Builder()
			.add("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
			.add("Accept", "application/json, text/plain, */*")
			.build();

	/** Dates picked in SelectDateActivity for the transaction query. */
	public static Date STARTDATA;
	public static Date ENDDATA;

	/** Voice prompts: 0 = on, 1 = off (switch on the settings tab). */
	public static int CLOSE_YYTS = 0;

	/** Phone-number lookup, number appended (same service as Constants.attributionUrl). */
	public static String attributionUrl = Constants.attributionUrl;

	/** About page shown from the login screen. */
	public static String WEB_ABOUTUS = WebUrlConst.LOGIN_ABOUT_US;

	private static final String PREFS = "static_path";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * "tag:hexvalue" to the TLV string tag + one-byte length + value, e.g. "9F02:000000000100"
	 * gives "9F0206000000000100".
	 */
	public static String getTLV2Str(String tlv) {
		String[] tlvs = tlv.split(":");
		String value = tlvs.length > 1 ? tlvs[1] : "";
		return tlvs[0] + getLen(value.length()) + value;
	}

	private static String getLen(int valueLen) {
		String ret = Integer.toHexString(valueLen >> 1).toUpperCase();
		if (ret.length() == 1) {
			ret = "0" + ret;
		}
		return ret;
	}

	/**
	 * Identifies this phone to the gateway (device_id of the terminal activation): the IMEI when
	 * it can be read, else ANDROID_ID, else an id made once and kept.
	 */
	public static String getDeviceIdentification(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (isBlank(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		if (isBlank(id)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			id = sp.getString(KEY_DEVICE_ID, null);
			if (isBlank(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}

	private static boolean isBlank(String s) {
		// an emulator reports an IMEI of all zeros
		return s == null || s.trim().length() == 0 || s.matches("0+");
	}

	/** versionName of the installed app, "" when it can't be read. */
	public static String getVersion(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** UiCommon.computeSampleSize: inSampleSize for at most maxNumOfPixels pixels (-1 = no limit). */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		return UiCommon.INSTANCE.computeSampleSize(options, minSideLength, maxNumOfPixels);
	}

	/**
	 * UiCommon.Time2Beyang: a query range of two "yyyy-MM-dd" dates, 0 = fine, 1 = not within one
	 * month, 2 = end before begin.
	 */
	public static int Time2Beyang(String bTime, String endTime) {
		return UiCommon.INSTANCE.Time2Beyang(bTime, endTime);
	}
}
