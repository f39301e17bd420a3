// Stands in for the Umeng social share SDK's UMServiceFactory (not served). The service it makes
// posts nothing anywhere: postShare keeps the text shared (getLastShareContent, not in the SDK,
// lets tests read it back) and calls the listener's onStart, then onComplete with the SDK's
// success code 200.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMServiceFactory {

	private static final int ST_CODE_SUCCESSED = 200;

	private static String lastShareContent;

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();
			private String shareContent;

			@Override
			public SocializeConfig getConfig() {
				return config;
			}

			@Override
			public void setShareContent(String content) {
				shareContent = content;
			}

			@Override
			public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
				listener.onStart();
				lastShareContent = shareContent;
				listener.onComplete(platform, ST_CODE_SUCCESSED, new SocializeEntity());
			}
		};
	}

	public static String getLastShareContent() {
		return lastShareContent;
	}
}
