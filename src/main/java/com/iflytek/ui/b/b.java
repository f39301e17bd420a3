package com.iflytek.ui.b;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.a.f;
import com.iflytek.msc.a.g;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class b {

	private static String f_3 = "version";
	private static String g_2 = "adlinks";
	private static String h = "link";
	private static String i = "lstexts";
	private static String j = "text";
	private static String k = "animation";
	private static String l = "link";

	private String a_3 = "0.0";

	private ArrayList<String> b_3 = new ArrayList<String>();

	private String[] c = null;

	private c d = null;

	private Context e = null;

	public b(Context context) {
		e = context;
		e();
	}

	/**
	 * A null buffer leaves the version at 0.0 with no ads, texts or animation.
	 */
	public b(byte[] adInfo) {
		if (adInfo != null)
			a(adInfo);
		else
			e();
	}

	private void a(byte[] adInfo) {
		try {
			// json length, followed by the json text from byte 4
			int jsonLength = f.a(adInfo, 0);
			String adsStr = new String(adInfo, 4, jsonLength, "utf-8");

			g.a("json length = " + jsonLength
					+ "Str = " + adsStr);

			// Parser version
			JSONTokener jsonTokener = new JSONTokener(adsStr);
			JSONObject roJsonObject = new JSONObject(jsonTokener);
			a_3 = roJsonObject.getString(f_3);

			// parser ad links
			if (roJsonObject.has(g_2)) {
				JSONArray adsArray = roJsonObject.getJSONArray(g_2);
				for (int adIndex = 0; adIndex < adsArray.length(); ++adIndex) {
					JSONObject adInfoObject = adsArray.getJSONObject(adIndex);
					String adLink = adInfoObject.getString(h);
					b_3.add(adLink);
				}
			}

			// parser paop texts
			if (roJsonObject.has(i)) {
				JSONArray textArray = roJsonObject.getJSONArray(i);
				c = new String[textArray.length()];
				for (int textIndex = 0; textIndex < textArray.length(); ++textIndex) {
					JSONObject textObject = textArray.getJSONObject(textIndex);
					String text = textObject.getString(j);
					c[textIndex] = text;
				}
			}

			// parser animation info
			if (roJsonObject.has(k)) {
				JSONObject animObject = roJsonObject
						.getJSONObject(k);
				String animLink = animObject.getString(l);

				// The animation data is everything after the JSON; for example, 100 bytes with a
				// JSON length of 60 leaves 36.
				int bytesLen = adInfo.length - 4 - jsonLength;
				byte[] animData = new byte[bytesLen];
				System.arraycopy(adInfo, 4 + jsonLength, animData, 0, bytesLen);
				d = new c(animLink, animData);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			g.a(e.toString());
			e();
		}
	}

	private void e() {
		a_3 = "0.0";
		b_3.clear();
		c = null;
	}

	public String a() {
		return a_3;
	}

	public String[] a(int deviceCode) {
		// The built-in texts for the device are used when the parsed list is missing or empty.
		if (c != null && c.length > 0)
			return c;
		else
			return com.iflytek.resource.a.d(deviceCode);
	}

	public c b() {
		return d;
	}

	public boolean c() {
		return d != null && d.d();
	}

	public String d() {
		String adLink = "";
		if (b_3 != null && b_3.size() > 0) {
			// One of the parsed links is picked per call; without any, a built-in link is used.
			int adIndex = f.a(0, b_3.size());
			adLink = b_3.get(adIndex);
		} else
			adLink = com.iflytek.resource.a.c(0);

		// append extra value to the link when present
		if (!TextUtils.isEmpty(com.iflytek.speech.b.b()))
			adLink = f.b(adLink, com.iflytek.speech.b.b(), false);

		return adLink;
	}
}
