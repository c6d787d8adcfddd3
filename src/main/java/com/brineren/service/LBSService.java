/*
 * Publishes the last known fix at once, then registers one listener on every enabled provider
 * except the passive one and arms a timer. The first fresh fix or the timer's expiry calls
 * stopSelf. onDestroy then cancels the timer and unregisters the listener, so no callback outlives
 * the service.
 */
package com.brineren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brineren.utils.LocationUtil;
import com.brineren.utils.LogUtils;

import java.util.List;

/**
 * Gets a position fix (started with action "com.brineren.service.LBSService"): takes the last
 * known one at once, asks the enabled providers for a fresh one, keeps it through
 * LocationUtil (MY_LOCATION and DataHelper.saveLocation), then stops. Gives up after a minute.
 */
public class LBSService extends Service {

	/**
	 * Sixty seconds, counted from the latest start command.
	 */
	private static final long TIMEOUT = 60 * 1000;

	private LocationManager locationManager;
	/**
	 * Main-looper handler, so the timer runs on the same thread that receives the fixes.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationUtil.setLocation(LBSService.this, location);
			stopSelf();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			LogUtils.e("LBSService: no fix in time");
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Location last = LocationUtil.getLastKnownLocation(this);
		if (last != null) {
			LocationUtil.setLocation(this, last);
		}
		// Stays false when no provider is enabled, when only the passive one is, or when the first
		// request throws; the service then stops at once.
		boolean asked = false;
		try {
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				// Zero time and zero distance deliver every update, and the first one ends the
				// run.
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				asked = true;
			}
		} catch (SecurityException e) {
			LogUtils.e("LBSService: no location permission");
		} catch (IllegalArgumentException e) {
			LogUtils.e("LBSService: " + e);
		}
		if (!asked) {
			stopSelf();
		} else {
			// Cleared before posting so repeated starts keep a single pending timer.
			handler.removeCallbacks(timeout);
			handler.postDelayed(timeout, TIMEOUT);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the timer could still fire after destruction.
		handler.removeCallbacks(timeout);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (SecurityException e) {
				LogUtils.e("LBSService: " + e);
			}
		}
		super.onDestroy();
	}
}
