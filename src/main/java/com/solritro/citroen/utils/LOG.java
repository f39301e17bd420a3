package com.solritro.citroen.utils;

import android.util.Log;

/**
 * The app's debug log: every message goes to android.util.Log under one tag.
 */
public class LOG {

	/**
	 * One tag for every message, so filtering the log on it shows the whole app.
	 */
	private static final String TAG = "NaviAsst";

	/**
	 * A null message is logged as "null" rather than thrown on.
	 */
	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
