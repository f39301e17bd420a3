/* Stand-in for the iFlytek MSC SDK's logger com.iflytek.msc.a.g. */
package com.iflytek.msc.a;

import android.util.Log;

public class g {

	public static void a(String msg) {
		Log.d("MSC", msg);
	}
}
