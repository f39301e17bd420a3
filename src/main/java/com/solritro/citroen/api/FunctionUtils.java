/*
 * Sends commands to the Wi-Fi remote service by starting it, and stops it, using an explicit
 * intent built from the service's action string. Both send methods put an integer command code
 * under WIFI_SERVICE and, when it is not null, a text or byte-array payload under WIFI_WRITE. Each
 * startService call delivers that intent to the running or newly started service.
 */
package com.solritro.citroen.api;

import android.content.Context;
import android.content.Intent;

import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.Constants;

public class FunctionUtils {
	
	
	public static void sendMsg2WiFiService(Context context, int code, String msg) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.solritro.citroen.service.WifiRemoteService");
		// CommonUtils.getExplicitIntent turns the action-only intent into an explicit one, since
		// recent Android versions reject startService with an implicit intent.
		Intent eintent = new Intent(CommonUtils.getExplicitIntent(context, mIntent));
		eintent.putExtra(Constants.WIFI_SERVICE, code);
		// A null payload leaves WIFI_WRITE unset, so the service receives only the code.
		if( msg != null )
			eintent.putExtra(Constants.WIFI_WRITE, msg);
		context.startService(eintent);
	}

	public static void sendByteMsg2WiFiService(Context context, int code, byte[] msg) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.solritro.citroen.service.WifiRemoteService");
		Intent eintent = new Intent(CommonUtils.getExplicitIntent(context, mIntent));
		eintent.putExtra(Constants.WIFI_SERVICE, code);
		if( msg != null )
			eintent.putExtra(Constants.WIFI_WRITE, msg);
		context.startService(eintent);
	}
	
	public static void stopWiFiService(Context context) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.solritro.citroen.service.WifiRemoteService");
		Intent eintent = new Intent(CommonUtils.getExplicitIntent(context, mIntent));
		// stopService resolves the same explicit component, so it stops the service that the send
		// methods started.
		context.stopService(eintent);
	}

}
