// Stands in for the Umeng social share SDK's SocializeConfig (not served), what
// UMSocialService.getConfig() returns: the WeChat platforms are always there in the stand-in,
// so adding them does nothing.
package com.umeng.socialize.bean;

import android.content.Context;

public class SocializeConfig {

	public void supportWXPlatform(Context context, String appId, String contentUrl) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
	}
}
