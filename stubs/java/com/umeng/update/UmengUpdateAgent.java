// Stands in for the Umeng update SDK's UmengUpdateAgent (not served). It asks the replacement
// server (the setting "navi.server", path /umeng/update, see stubserver.AppServer) for the
// latest version and compares its versionCode with the app's own; the listener hears
// UpdateStatus.Yes, No, or Timeout when the setting is unset or the server cannot be reached, on
// the main thread. Its dialog reports the button pressed; an ignored version is remembered in
// SharedPreferences.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {

	private static final String PREFS = "umeng_update";
	private static final String KEY_IGNORE = "ignore_version_code";

	private static boolean autoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateAutoPopup(boolean auto) {
		autoPopup = auto;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getInt(KEY_IGNORE, -1) == response.versionCode;
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
		if (response != null)
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putInt(KEY_IGNORE, response.versionCode).commit();
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null)
			return;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version + "\n" + response.updateLog)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(UpdateStatus.Update);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(UpdateStatus.NotNow);
					}
				})
				.setNeutralButton("忽略该版本", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreUpdate(context, response);
						report(UpdateStatus.Ignore);
					}
				})
				.show();
	}

	private static void report(int status) {
		if (dialogListener != null)
			dialogListener.onClick(status);
	}

	private static void check(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = UpdateStatus.Timeout;
				UpdateResponse response = null;
				String server = System.getProperty("navi.server");
				if (server != null && server.length() > 0) {
					try {
						JSONObject latest = new JSONObject(get("http://" + server + "/umeng/update"));
						response = new UpdateResponse();
						response.versionCode = latest.getInt("versionCode");
						response.version = latest.optString("version");
						response.updateLog = latest.optString("updateLog");
						int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						response.hasUpdate = response.versionCode > current;
						status = response.hasUpdate ? UpdateStatus.Yes : UpdateStatus.No;
					} catch (Exception e) {
						response = null;
						status = UpdateStatus.Timeout;
					}
				}
				final int result = status;
				final UpdateResponse info = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null)
							updateListener.onUpdateReturned(result, info);
						if (autoPopup && result == UpdateStatus.Yes && !isIgnore(context, info))
							showUpdateDialog(context, info);
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		try {
			if (con.getResponseCode() != 200)
				throw new Exception("HTTP " + con.getResponseCode());
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
