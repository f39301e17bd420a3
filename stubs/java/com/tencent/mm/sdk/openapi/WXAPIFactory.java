// Stands in for the old WeChat SDK's WXAPIFactory (not served; the served WeChat SDK is a later line
// under another package). There is no WeChat here: registerApp on the API it makes only records the
// app ID registered, which getRegisteredAppId (not in the SDK) returns for tests (null until then).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static volatile String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}
		};
	}

	public static String getRegisteredAppId() {
		return registeredAppId;
	}
}
