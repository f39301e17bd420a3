/* Stand-in for the iFlytek MSC SDK's traffic counter com.iflytek.msc.a.c: counts received audio chunks. */
package com.iflytek.msc.a;

public class c {

	private static int chunks = 0;

	public static synchronized void b() {
		chunks++;
	}
}
