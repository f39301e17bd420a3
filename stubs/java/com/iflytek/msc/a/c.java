/* Stand-in for the iFlytek MSC SDK's traffic counter com.iflytek.msc.a.c: called for each received audio chunk, counts nothing here. */
package com.iflytek.msc.a;

public class c {

	public static synchronized void b() {
	}
}
