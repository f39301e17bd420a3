package com.solritro.citroen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.solritro.citroen.app.NaviAsstApp;

import java.lang.reflect.Method;

/**
 * The phone's hotspot (NaviAsstApp.getWifiApAdmin()), through WifiManager's setWifiApEnabled and
 * isWifiApEnabled. Only older Android versions let an app call them; elsewhere the hotspot counts
 * as off and cannot be opened from here. The name and key last asked for are kept in the
 * preferences.
 */
public class WifiApAdmin {

	private static final String ACTION_OPEN_SUCCESS = "com.solritro.WifiApAdmin.opensuccess";
	private static final String PREF_SSID = "WIFIAP_SSID";
	private static final String PREF_KEY = "WIFIAP_PRESHAREDKEY";

	private final Context mContext;
	private final WifiManager mWifiManager;

	public WifiApAdmin(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isApEnabled() {
		try {
			// Any failure, including a missing method, a refused call or a null result, reads as
			// off.
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(mWifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Keeps the name and key, opens the hotspot with them (WPA2 key) and sends
	 * "com.solritro.WifiApAdmin.opensuccess" once it is on.
	 */
	public void startWifiAp(String ssid, String key) {
		// Saved before trying, so the kept name and key are the ones last asked for, even when
		// opening fails.
		NaviAsstApp.mPref.edit().putString(PREF_SSID, ssid).putString(PREF_KEY, key).commit();
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = key;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		try {
			// Looked up before Wi-Fi is turned off, so where the method is missing, Wi-Fi stays
			// on.
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// the hotspot and the Wi-Fi client do not run together
			mWifiManager.setWifiEnabled(false);
			// Wi-Fi is already off when this answers false.
			if (!(Boolean) method.invoke(mWifiManager, config, true)) {
				ToastUtil.showToast("热点开启失败", Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception e) {
			LOG.d("setWifiApEnabled: " + e);
			ToastUtil.showToast("热点开启失败", Toast.LENGTH_SHORT);
			return;
		}
		new Thread() {
			public void run() {
				// the hotspot takes a few seconds to come up
				for (int i = 0; i < 30; i++) {
					if (isApEnabled()) {
						mContext.sendBroadcast(new Intent(ACTION_OPEN_SUCCESS));
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt ends the wait without a broadcast.
						return;
					}
				}
				LOG.d("hotspot did not come up");
			}
		}.start();
	}

	public void closeWifiAp() {
		try {
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// Turning off needs no configuration. Failures are only logged.
			method.invoke(mWifiManager, null, false);
		} catch (Exception e) {
			LOG.d("setWifiApEnabled: " + e);
		}
	}

	/** The kept hotspot name, or null. */
	public String getSavedSSID() {
		return NaviAsstApp.mPref.getString(PREF_SSID, null);
	}

	public String getSavedpreSharedKey() {
		return NaviAsstApp.mPref.getString(PREF_KEY, null);
	}
}
