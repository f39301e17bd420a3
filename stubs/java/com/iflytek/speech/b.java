/* Stand-in for the iFlytek SDK's settings com.iflytek.speech.b: the extra value for ad links (none set). */
package com.iflytek.speech;

public class b {

	private static String extra = null;

	public static String b() {
		return extra;
	}
}
