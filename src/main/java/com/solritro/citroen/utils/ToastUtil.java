package com.solritro.citroen.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solritro.citroen.app.NaviAsstApp;

/**
 * Toasts on the application context, so callers need no Context; callable from any thread (the
 * toast is shown on the main thread).
 */
public class ToastUtil {

	public static void showToast(int resId, int duration) {
		// The string is looked up on the caller's thread, so an unknown id throws here, not on the
		// main thread.
		showToast(NaviAsstApp.mContext.getString(resId), duration);
	}

	public static void showToast(final String text, final int duration) {
		// Off the main thread the toast is posted there, so it shows a little later rather than at
		// once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(NaviAsstApp.mContext, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(NaviAsstApp.mContext, text, duration).show();
				}
			});
		}
	}
}
