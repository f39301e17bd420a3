/*
 * Stand-in for the iFlytek online TTS session com.iflytek.msc.d.a: it stands in for the speech server.
 * The text sent in is handed back as audio, two bytes (one 16-bit sample) a character, one character a
 * chunk, with the audio position reached.
 */
package com.iflytek.msc.d;

import android.content.Context;

public class a {

	private int chars = 0;
	private int sent = 0;
	private int up = 0;
	private int down = 0;

	/** Sets the default session parameters; none are needed here. */
	public static void a(Context context, String params) {
	}

	/** Opens the session; true once connected. */
	public boolean a(Context context, String params, String encoding) {
		return true;
	}

	/** Sends the text to synthesise (gb2312 bytes). */
	public void a(byte[] data) {
		up += data.length;
		try {
			chars = new String(data, "gb2312").length();
		} catch (java.io.UnsupportedEncodingException e) {
			chars = data.length;
		}
	}

	/** The next audio chunk, or null. */
	public byte[] c() {
		if (sent >= chars)
			return null;
		int sample = (sent * 331) & 0xffff;
		sent++;
		down += 2;
		return new byte[] { (byte) sample, (byte) (sample >> 8) };
	}

	/** The audio position reached, in bytes. */
	public int d() {
		return sent * 2;
	}

	/** True when all the audio has been handed back. */
	public boolean e() {
		return chars > 0 && sent >= chars;
	}

	/** The traffic figure asked for ("upflow\0" or "downflow\0"). */
	public int b(String name) {
		return name.startsWith("up") ? up : down;
	}

	/** Ends the session; the hint is not needed here. */
	public void a(String hint) {
	}
}
