/* Stand-in for the iFlytek SDK's ad animation com.iflytek.ui.b.c: its link and data. */
package com.iflytek.ui.b;

public class c {

	private final String link;
	private final byte[] data;

	public c(String link, byte[] data) {
		this.link = link;
		this.data = data;
	}

	/** True when there is animation data to show. */
	public boolean d() {
		return data != null && data.length > 0;
	}
}
