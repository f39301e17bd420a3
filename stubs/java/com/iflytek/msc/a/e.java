/* Stand-in for the iFlytek MSC SDK's initialiser com.iflytek.msc.a.e: marks the library as set up. */
package com.iflytek.msc.a;

import android.content.Context;

import com.iflytek.msc.a_2;

public class e {

	public static void a(Context context) {
		a_2.b = true;
	}
}
