// Stands in for the Baidu panorama SDK's com.baidu.lbsapi.BMapManager: a plain stand-in; init accepts
// the key and tells the listener so (code 0) on the main looper.
package com.baidu.lbsapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(0);
			}
		});
		return true;
	}
}
