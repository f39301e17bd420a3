/* Stand-in for the iFlytek SDK's TTS listener com.iflytek.speech.c. */
package com.iflytek.speech;

import java.util.ArrayList;

public interface c {

	/** Audio chunks covering the text from beginPos to endPos, with the share done so far. */
	void a(ArrayList<byte[]> audio, int percent, int beginPos, int endPos);

	/** The end of the session; null when no error. */
	void a(SpeechError error);
}
