// Stands in for the AutoNavi location SDK's Utils (not served): doToast shows a short Toast, on the
// main thread even when called from a worker thread.
package com.autonavi.aps.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {

	public static void doToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
