package com.solritro.citroen.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solritro.citroen.R;
import com.solritro.citroen.api.NaviProtcolAPI;
import com.solritro.citroen.api.TMCApi;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.service.UpdateFeedbackService;
import com.solritro.citroen.service.WifiRemoteService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.WifiAdmin;
import com.solritro.citroen.utils.WifiApAdmin;
import com.solritro.citroen.view.TMCActivity;

import org.json.JSONObject;

/**
 * The application: the shared objects of the app (preferences, the head unit protocol, the
 * Bluetooth link, the Wi-Fi helpers) and what runs for the whole process (the feedback check and
 * the network change broadcast).
 */
public class NaviAsstApp extends Application {

	public static NaviAsstApp app = null;
	public static Context mContext = null;
	public static SharedPreferences mPref = null;
	/** True while no TMC check is waiting for its reply; SearchAPI.Tmc_Check clears it when it asks. */
	public static boolean isCheck = true;
	/** The failure sink of the API calls, and the receiver of the TMC check reply. */
	public static AsyncHttpResponseHandler handler = null;

	public BMapManager mLbsBMapManager = null;

	private static final String NOTIFICATION_CHANNEL = "naviasst";
	private static final int NOTIFICATION_ID = 1;

	private static NaviProtcolAPI mAPI = null;
	private static BluetoothService mBTService = null;
	private static WifiAdmin mWifiAdmin = null;
	private static WifiApAdmin mWifiApAdmin = null;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		mContext = getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Only the TMC check hands this handler a reply; the other calls report failures.
				onTmcCheckReply(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LOG.d("request failed: " + error + " " + content);
				// isCheck false means the TMC check is the request waiting, so its failure must
				// also free the inputs.
				if (!isCheck) {
					// the TMC check is the one waiting: it failed
					isCheck = true;
					unlockTmcInput();
				}
				// Shown for every failed call, whether or not it was the check.
				ToastUtil.showToast("网络异常，请稍后重试", Toast.LENGTH_SHORT);
			}
		};
		// The shared objects belong to this application; the Bluetooth service follows the adapter
		// and the screens from the start.
		isCheck = true;
		// The getters below create these on first use with the application context.
		mAPI = null;
		mWifiAdmin = null;
		mWifiApAdmin = null;
		mBTService = new BluetoothService(this);
		startService(new Intent(this, UpdateFeedbackService.class));
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Registering for this action delivers the last sticky broadcast at once. Skipping
				// it passes on only changes made after start.
				if (isInitialStickyBroadcast())
					return;
				sendBroadcast(new Intent("com.solritro.citroen.network.connect"));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * A good reply ({"status":"200","validateid":...}) starts the TMC service and its timer; any
	 * other reply unlocks the TMC inputs again.
	 */
	private void onTmcCheckReply(String content) {
		LOG.d("TMC check reply: " + content);
		// Cleared before parsing, so a malformed reply still lets the next check go out.
		isCheck = true;
		String validateid = null;
		try {
			JSONObject obj = new JSONObject(content);
			// Only status "200" with a non-empty validateid counts. A parse error leads to the
			// unlock path below.
			if ("200".equals(obj.optString("status"))) {
				validateid = obj.optString("validateid", null);
			}
		} catch (Exception e) {
			validateid = null;
		}
		if (validateid == null || validateid.length() == 0) {
			unlockTmcInput();
			ToastUtil.showToast("TMC验证失败，请检查型号和序列号", Toast.LENGTH_SHORT);
			return;
		}
		// Must be set before the timer starts, since every TMC fetch sends it.
		TMCApi.validateid = validateid;
		TMCService.tContext = mContext;
		startService(new Intent(this, TMCService.class));
		// TMCService.onStart clears its started flag, so the timer starts once the service is up.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				TMCService.StartTimer();
				// ServiceActivity shows the TMC link as connected
				sendBroadcast(new Intent("com.example.action2"));
			}
		}, 1000);
	}

	private static void unlockTmcInput() {
		CommonData.getInstance().SetInputFlag(true);
		// edit_xh is null while the TMC screen has not been built, and then there is no screen
		// state to reset.
		if (TMCActivity.edit_xh != null) {
			TMCActivity.SetNoCheckState();
		}
	}

	public static NaviProtcolAPI getAPI() {
		// mContext is set in onCreate, so the getters must not be called before it.
		if (mAPI == null) {
			mAPI = new NaviProtcolAPI(mContext);
		}
		return mAPI;
	}

	public static BluetoothService getShareBTService() {
		if (mBTService == null) {
			mBTService = new BluetoothService(mContext);
		}
		return mBTService;
	}

	public static WifiAdmin getWifiAdmin() {
		if (mWifiAdmin == null) {
			mWifiAdmin = new WifiAdmin(mContext);
		}
		return mWifiAdmin;
	}

	public static WifiApAdmin getWifiApAdmin() {
		if (mWifiApAdmin == null) {
			mWifiApAdmin = new WifiApAdmin(mContext);
		}
		return mWifiApAdmin;
	}

	/**
	 * Stops the POI sync with the head unit. NaviProtcolAPI sends no bookmarks (PostBookmark
	 * answers false), so no sync is ever running and there is nothing to stop.
	 */
	public void cancelSyncPoi() {
	}

	/**
	 * Shows the text in the status bar; an icon of -1 is the app's own icon.
	 */
	public void showNotification(String text, int icon) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a notification needs a channel or it is not shown. Making it
			// again with the same id is harmless.
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(NOTIFICATION_CHANNEL);
		}
		builder.setSmallIcon(icon == -1 ? getApplicationInfo().icon : icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true);
		// A fixed id, so each text replaces the one before, and onTerminate cancels it by the same
		// id.
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * The last step of leaving the app: the head unit links (Bluetooth and the Wi-Fi service) end
	 * and the notification goes.
	 */
	@Override
	public void onTerminate() {
		getShareBTService().stop();
		stopService(new Intent(this, WifiRemoteService.class));
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onTerminate();
	}

	/**
	 * Hears the outcome of the panorama key check of BMapManager.init.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		public void onGetPermissionState(int iError) {
			// 0 is success. Any other code is logged and shown.
			if (iError != 0) {
				LOG.d("panorama permission error " + iError);
				ToastUtil.showToast("全景授权失败: " + iError, Toast.LENGTH_LONG);
			}
		}
	}
}
