/* Stand-in for the iFlytek MSC SDK's helper class com.iflytek.msc.a.f (byte, parameter and link helpers). */
package com.iflytek.msc.a;

import java.net.URLEncoder;
import java.util.Random;

public class f {

	private static final Random random = new Random();

	/** The little-endian 4-byte int at the offset. */
	public static int a(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
				| (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
	}

	/** A random int in [from, to). */
	public static int a(int from, int to) {
		return from + random.nextInt(to - from);
	}

	/** The int value of key (such as "timeout=") in a comma-separated params string, else the default. */
	public static int a(String params, String key, int defaultValue) {
		if (params == null)
			return defaultValue;
		for (String part : params.split(",")) {
			part = part.trim();
			if (part.startsWith(key)) {
				try {
					return Integer.parseInt(part.substring(key.length()).trim());
				} catch (NumberFormatException e) {
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	/** The link with the extra query appended, URL-encoded when asked. */
	public static String b(String link, String extra, boolean encode) {
		if (encode) {
			try {
				extra = URLEncoder.encode(extra, "utf-8");
			} catch (java.io.UnsupportedEncodingException e) {
				// utf-8 is always there
			}
		}
		return link + (link.indexOf('?') >= 0 ? "&" : "?") + extra;
	}
}
