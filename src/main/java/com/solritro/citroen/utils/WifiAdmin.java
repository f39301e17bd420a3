package com.solritro.citroen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone as a Wi-Fi client (NaviAsstApp.getWifiAdmin()): whether it is on a wireless network,
 * which one, and its address there.
 */
public class WifiAdmin {

	private final Context mContext;
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context, so this object holds no Activity.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks only about Wi-Fi: on mobile data alone the answer is false.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The name of the network, without the quotes the platform puts around it.
	 */
	public String getSSID() {
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		// The length check keeps a lone quote character as it is instead of cutting it.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The phone's address on the network, dotted ("192.168.1.5").
	 */
	public String getIpAddress() {
		int ip = mWifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
