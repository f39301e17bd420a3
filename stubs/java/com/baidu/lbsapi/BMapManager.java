// Stands in for the Baidu panorama SDK's com.baidu.lbsapi.BMapManager: a plain stand-in. The key check
// is a licence check that can't be passed here: init tells the listener, on the main looper, that the
// key is refused (a non-zero code).
package com.baidu.lbsapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	private static final int KEY_REFUSED = 300;

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(KEY_REFUSED);
			}
		});
		return true;
	}
}
