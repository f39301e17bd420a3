/* Stand-in for the iFlytek SDK's com.iflytek.speech.SpeechError. */
package com.iflytek.speech;

public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, int subCode) {
		super("error " + errorCode);
		this.errorCode = errorCode;
	}

	public SpeechError(Exception e) {
		super(e);
		this.errorCode = 0;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
