/* Stand-in for the iFlytek MSC SDK's state com.iflytek.msc.a_2: whether the library is set up. */
package com.iflytek.msc;

public class a_2 {

	public static boolean b = false;

	public static boolean a(String params) {
		return b;
	}
}
