package com.solritro.citroen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solritro.citroen.api.TMCApi;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.view.HomeActivity;
import com.solritro.citroen.view.TMCActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a once-a-minute traffic query on a Timer while a Bluetooth or Wi-Fi AP check passes.
 * StartTimer builds the TMCApi from tContext on first use, so tContext must be set before that. A
 * helper thread then clears TMCApi's time fields and schedules the task, which calls HttpgetData
 * only when HomeActivity.Loc_flag and isStart are set and lock is clear. When the check fails, the
 * task calls StopTimer, which cancels everything and starts TMCActivity's HTTP path if
 * TMCApi.TMC_flag is false. All state is static and shared by the service instance and outside
 * callers.
 */
public class TMCService extends Service {

	private static TMCApi tmc_api = null;
	private static Timer timer = null;
	private static TimerTask task = null;
	/**
	 * Set around each HttpgetData call and cleared again by StartTimer.
	 */
	private static boolean lock = false;
	public static boolean isStart = false;
	public static Thread tmcThread = null;
	public static Context tContext;
	
	public TMCService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override  
    public void onStart(Intent intent, int startId) {  
        // Clears isStart, so an already scheduled task skips its query until StartTimer runs
        // again.
        isStart = false;  
        super.onStart(intent, startId);  
    }  

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the shared static timer, so a restart needs another StartTimer call.
		StopTimer();
		super.onDestroy();

	}

	public static void StartTimer() {

		if (tmc_api == null) {
			tmc_api = new TMCApi(tContext);
		}
		isStart = true;
		lock = false;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				CarTypeInfo tmpCarTypeInfo = UserData.getInstance().getCar_type_info();
				if (tmpCarTypeInfo != null) {
					// connectWay 2 selects the Bluetooth state check; any other value selects the
					// Wi-Fi AP check.
					if (2 == tmpCarTypeInfo.connectWay) {
						if (NaviAsstApp.getShareBTService().getState() != BluetoothService.STATE_CONNECTED) {//蓝牙连接状态
							// Cancels this task's own timer from inside the run; the current run
							// then returns without querying.
							StopTimer();
						} else {
							if ((HomeActivity.Loc_flag == true) && (lock == false) && (isStart)
									&& (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED)) {
								lock = true;
								Log.e("NaviAsstApp", "time = " + System.currentTimeMillis());
								tmc_api.HttpgetData();
								lock = false;
							}
						}
					} else {
						if (!CommonData.getInstance().getWifiApUseFul()) {
							StopTimer();
						} else {
							if ((HomeActivity.Loc_flag == true) && (lock == false) && (isStart) && (CommonData.getInstance().getWifiApUseFul())) {
								lock = true;
								Log.e("NaviAsstApp", "time = " + System.currentTimeMillis());
								tmc_api.HttpgetData();
								lock = false;
							}
						}
					}
				}
			}
		};
		// 通过线程运行路况查询，每分钟一次
		tmcThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("In Thread Time:", "time = " + System.currentTimeMillis());
				TMCApi.timespan = null;
				TMCApi.nowtime = null;
				TMCApi.lastnowtime = null;
				// A delay of 0 and a period of 60000 ms mean the first run happens at once and
				// then every minute, on the Timer's own thread; this helper thread ends after
				// scheduling.
				timer.schedule(task, 0, 60000);
			}
		});
		tmcThread.start();
	}

	public static void StopTimer() {

		if (tmcThread != null && tmcThread.isInterrupted() != true) {
			tmcThread.interrupt();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		isStart = false;
		// While TMC_flag is false, StartHttp runs and the flag is set true, so later StopTimer
		// calls skip this step until something resets the flag.
		if (TMCApi.TMC_flag != true) {
			TMCActivity.StartHttp();
			TMCApi.TMC_flag = true;
		}
	}

	public static boolean GetisStart() {
		return isStart;
	}
}
