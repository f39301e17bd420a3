/* Stand-in for the iFlytek SDK's TTS settings com.iflytek.speech.d: the default session parameters. */
package com.iflytek.speech;

public class d {

	public static String a() {
		return "";
	}
}
