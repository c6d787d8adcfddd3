package com.brineren.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brineren.beans.LocationBean;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;

import java.util.List;

/**
 * Last known position of the phone. MY_LOCATION is read by the payment and settlement screens
 * (null = no fix yet); service.LBSService fills it, and keeps the fix for
 * DataHelper.getLocation too.
 */
public class LocationUtil {

	public static Location MY_LOCATION;

	/** Takes a new fix: MY_LOCATION and the stored LocationBean. */
	public static void setLocation(Context context, Location location) {
		if (location == null) {
			return;
		}
		MY_LOCATION = location;
		if (context == null) {
			return;
		}
		try {
			LocationBean bean = new LocationBean();
			bean.setLatitude(location.getLatitude());
			bean.setLongitude(location.getLongitude());
			DataHelper dataHelper = new DataHelperImpl();
			dataHelper.saveLocation(context, bean);
		} catch (Exception e) {
			LogUtils.e("LocationUtil: location not saved " + e);
		}
	}

	/** The newest last-known fix of any enabled provider, or null. */
	public static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		try {
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			LogUtils.e("LocationUtil: no location permission");
		}
		return best;
	}
}
