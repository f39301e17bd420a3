// Stands in for the iFlytek speech SDK's RecognizerResult (not served): one piece of recognised text.
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
