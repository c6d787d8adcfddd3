package com.brineren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Current network: NETWORN_NONE (0), NETWORN_WIFI or NETWORN_MOBILE; the phone's own address.
 */
public class NetUtil {

	/**
	 * Any connected network that is not Wi-Fi, for example Ethernet or VPN, comes back as
	 * NETWORN_MOBILE, because that value is the fallback.
	 */
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	public static int getNetworkState(Context context) {
		if (context == null) {
			return NETWORN_NONE;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORN_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected yet, for example while connecting, counts as
		// none.
		if (info == null || !info.isConnected()) {
			return NETWORN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORN_WIFI;
		}
		return NETWORN_MOBILE;
	}

	/** The first IPv4 address that is not loopback (as on mobile data), else "0.0.0.0". */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface ni : nis == null ? new ArrayList<NetworkInterface>() : Collections.list(nis)) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped. Interfaces are visited in the order the system
					// lists them, so the first match wins even when Wi-Fi is also up.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "0.0.0.0";
	}
}
