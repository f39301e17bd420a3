// Stands in for the Umeng analytics SDK's MobclickAgent (not served): events are counted by nobody,
// so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
