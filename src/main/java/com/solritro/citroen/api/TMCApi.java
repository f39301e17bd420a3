package com.solritro.citroen.api;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.Constants;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Fetches the TMC (traffic) data of the fix's city for the head unit and hands it on, once per run
 * of TMCService's timer (which runs only once there is a fix). The reply is
 * {"status":"200","batchtime":"...","data":"<kml>...</kml>"}: data is the message for the head
 * unit, batchtime names the batch; status "401" means the validateid is no longer known.
 */
public class TMCApi {

	/** What the TMC check reply gave: the id to fetch with. */
	public static String validateid = null;

	/** The batch time of the last data received, sent back as former_batchtime. */
	public static String timespan = null;
	/** The batch time of the reply at hand. */
	public static String nowtime = null;
	/** The batch time of the data last handed to the head unit. */
	public static String lastnowtime = null;
	/**
	 * False once the server no longer knows the validateid: the timer is stopped, and the stop
	 * asks for the check once more (TMCService.StopTimer), which sets it back to true.
	 */
	public static boolean TMC_flag = true;

	/**
	 * Sent once the data has reached the head unit; ServiceActivity and others can listen for it.
	 */
	private static final String ACTION_SENT = "com.example.action1";

	private Context mContext;

	public TMCApi(Context context) {
		mContext = context;
	}

	public void HttpgetData() {
		SearchAPI.getInstance().Tmc_Info(validateid, CommonData.getInstance().getCityName(), timespan, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Checked before batchtime is read, so timespan keeps naming the last good
					// batch.
					if ("401".equals(obj.optString("status"))) {
						TMC_flag = false;
						TMCService.StopTimer();
						return;
					}
					if (!"200".equals(obj.optString("status"))) {
						LOG.d("TMC data refused: " + content);
						return;
					}
					// With no batchtime, nowtime is null and never matches lastnowtime, so such
					// data is always sent.
					nowtime = obj.optString("batchtime", null);
					// Set even when the data below is empty or repeated, so the next fetch names
					// this batch as former_batchtime.
					timespan = nowtime;
					String data = obj.optString("data", "");
					// a batch already handed on is not sent again
					if (data.length() == 0 || (nowtime != null && nowtime.equals(lastnowtime))) {
						return;
					}
					// lastnowtime only moves when the send worked, so a batch that failed over
					// Bluetooth is tried again on the next run.
					if (sendToHeadUnit(data)) {
						lastnowtime = nowtime;
						mContext.sendBroadcast(new Intent(ACTION_SENT));
					}
				} catch (Exception e) {
					LOG.d("TMC data: " + e);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LOG.d("TMC data failed: " + error);
			}
		});
	}

	/**
	 * Over Bluetooth when the car is linked that way (connectWay 2), else through the Wi-Fi service.
	 */
	private boolean sendToHeadUnit(String data) {
		CarTypeInfo carTypeInfo = UserData.getInstance().getCar_type_info();
		if (carTypeInfo != null && 2 == carTypeInfo.connectWay) {
			return NaviAsstApp.getShareBTService().sendMessage(data);
		}
		FunctionUtils.sendByteMsg2WiFiService(mContext, Constants.WRITE_BYTE, data.getBytes(Charset.forName("UTF-8")));
		// The Wi-Fi path gives no outcome, so it always counts as sent.
		return true;
	}
}
