/* Stand-in for the iFlytek SDK's built-in resources com.iflytek.resource.a: default texts and link. */
package com.iflytek.resource;

public class a {

	/** The built-in link of the given index. */
	public static String c(int index) {
		return "about:blank";
	}

	/** The built-in prompt texts for the device. */
	public static String[] d(int deviceCode) {
		return new String[] { "请说话" };
	}
}
