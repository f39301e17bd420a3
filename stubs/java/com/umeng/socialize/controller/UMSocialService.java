// Stands in for the Umeng social share SDK's UMSocialService (not served): a plain share service
// that keeps the share content and, on postShare, reports the share to the listener as done.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

	SocializeConfig getConfig();

	void setShareContent(String content);

	void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
