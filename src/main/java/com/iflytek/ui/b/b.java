/*
 * Holds advertising info unpacked from one byte buffer: a length prefix, a UTF-8 JSON block, then
 * raw animation bytes. parse reads a version, ad links, texts and an animation link from the JSON
 * and pairs that link with the trailing bytes; on any exception it falls back to the defaults from
 * reset. The getters return the parsed values, and the texts and ad-link getters fall back to
 * com.iflytek.resource.a when nothing was parsed.
 */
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

	/**
	 * The ad link and the animation link share the key name "link", but each is looked up inside a
	 * different nested object.
	 */
	private static String versionKey = "version";
	private static String adLinksKey = "adlinks";
	private static String adLinkKey = "link";
	private static String textsKey = "lstexts";
	private static String textKey = "text";
	private static String animationKey = "animation";
	private static String animationLinkKey = "link";

	private String version = "0.0";

	private ArrayList<String> adLinks = new ArrayList<String>();

	private String[] texts = null;

	private c animation = null;

	private Context context = null;

	/**
	 * Starts with defaults only: version "0.0", no links, no texts and no animation.
	 */
	public b(Context context) {
		this.context = context;
		reset();
	}

	/**
	 * A null buffer gives the same defaults as the Context constructor; this path leaves context
	 * null.
	 */
	public b(byte[] adInfo) {
		if (adInfo != null)
			parse(adInfo);
		else
			reset();
	}

	private void parse(byte[] adInfo) {
		try {
			// json length, followed by the json text from byte 4
			int jsonLength = f.a(adInfo, 0);
			String adsStr = new String(adInfo, 4, jsonLength, "utf-8");

			g.a("json length = " + jsonLength
					+ "Str = " + adsStr);

			// Parser version
			JSONTokener jsonTokener = new JSONTokener(adsStr);
			JSONObject roJsonObject = new JSONObject(jsonTokener);
			// getString throws when "version" is absent, which sends parsing to the catch and
			// reset.
			version = roJsonObject.getString(versionKey);

			// parser ad links
			if (roJsonObject.has(adLinksKey)) {
				JSONArray adsArray = roJsonObject.getJSONArray(adLinksKey);
				for (int adIndex = 0; adIndex < adsArray.length(); ++adIndex) {
					JSONObject adInfoObject = adsArray.getJSONObject(adIndex);
					String adLink = adInfoObject.getString(adLinkKey);
					adLinks.add(adLink);
				}
			}

			// parser paop texts
			if (roJsonObject.has(textsKey)) {
				JSONArray textArray = roJsonObject.getJSONArray(textsKey);
				// An entry without a "text" key throws, and the whole parse falls back to reset.
				texts = new String[textArray.length()];
				for (int textIndex = 0; textIndex < textArray.length(); ++textIndex) {
					JSONObject textObject = textArray.getJSONObject(textIndex);
					String text = textObject.getString(textKey);
					texts[textIndex] = text;
				}
			}

			// parser animation info
			if (roJsonObject.has(animationKey)) {
				JSONObject animObject = roJsonObject
						.getJSONObject(animationKey);
				String animLink = animObject.getString(animationLinkKey);

				// The animation bytes are whatever follows the JSON; for example, a 100-byte
				// buffer with jsonLength 60 gives 100 - 4 - 60 = 36 bytes copied from offset 64.
				int bytesLen = adInfo.length - 4 - jsonLength;
				byte[] animData = new byte[bytesLen];
				System.arraycopy(adInfo, 4 + jsonLength, animData, 0, bytesLen);
				animation = new c(animLink, animData);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			g.a(e.toString());
			// Any failure, including bad JSON or a length beyond the buffer, wipes the version,
			// links and texts parsed so far, so callers see defaults.
			reset();
		}
	}

	private void reset() {
		version = "0.0";
		adLinks.clear();
		texts = null;
	}

	public String a() {
		return version;
	}

	/**
	 * An empty "lstexts" array also falls back to the resource texts for deviceCode.
	 */
	public String[] a(int deviceCode) {
		if (texts != null && texts.length > 0)
			return texts;
		else
			return com.iflytek.resource.a.d(deviceCode);
	}

	public c b() {
		return animation;
	}

	/**
	 * True only when an animation block was parsed and its own d() check passes.
	 */
	public boolean c() {
		return animation != null && animation.d();
	}

	/**
	 * Takes the link at the index f.a returns for 0 and the list size, or resource link 0 when
	 * none was parsed.
	 */
	public String d() {
		String adLink = "";
		if (adLinks != null && adLinks.size() > 0) {
			int adIndex = f.a(0, adLinks.size());
			adLink = adLinks.get(adIndex);
		} else
			adLink = com.iflytek.resource.a.c(0);

		// append extra value to the link when present
		if (!TextUtils.isEmpty(com.iflytek.speech.b.b()))
			adLink = f.b(adLink, com.iflytek.speech.b.b(), false);

		return adLink;
	}
}
