/*
 * Sends the broadcast WeChat uses to refresh apps. After 10 ms of idling, the manifest's receiver
 * must have registered the app id that WXAPIFactory reports.
 */
package com.solritro.citroen.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solritro.citroen.Harness;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	/** WeChat's refresh broadcast reaches the manifest's receiver, which registers the app. */
	@Test
	public void wechatBroadcastRegistersTheApp() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		Harness.idle(10);
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getRegisteredAppId());
	}
}
